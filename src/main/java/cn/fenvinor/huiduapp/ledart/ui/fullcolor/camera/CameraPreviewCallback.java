/*
 * Deprecated callback reporting a camera preview result as one integer error code.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

@Deprecated
public interface CameraPreviewCallback {
    public void onPreviewCallback(int error_code);
}
