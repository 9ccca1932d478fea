/*
 * Reports camera start failures from CameraPreview, which passes 1.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

@Deprecated
public interface CameraErrorCallback {
  void onError(int error);
}
