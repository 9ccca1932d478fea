/*
 * Runs a camera preview on a SurfaceHolder. Surface creation starts a background thread that opens
 * camera 0, sets focus mode and a 640x480 preview size, and draws into the holder; surface
 * destruction stops and releases the camera. A generation counter, raised under the object lock on
 * destruction, lets a start that finishes after the surface is gone release the camera it just
 * opened. The supported frame rates and preview sizes from the latest start are kept in static
 * lists, sorted highest first, for other code to read.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreview implements SurfaceHolder.Callback {

  /**
   * Static, so every instance shares these lists and each start replaces them; both stay null
   * until a start gets past opening the camera.
   */
  public static List<Integer> frameRates;
  public static List<Camera.Size> previewSizes;
  private Camera camera = null;
  private SurfaceHolder holder = null;
  private CameraErrorCallback errorCallback = null;
  /**
   * Volatile so the start thread reads the latest value when it compares against its snapshot.
   */
  private volatile int generation = 0;

  /**
   * Registering as the holder's callback makes surface creation and destruction drive start and
   * stop.
   */
  public CameraPreview(SurfaceHolder holder) {
    this.holder = holder;
    this.holder.addCallback(this);
  }

  public static List<Integer> getSupportedFrameRates() {
    // Returns null before any start has read the rates.
    Log.d("CameraPreview", "getSupportedPreviewFrameRates frameRates:" + frameRates);
    return frameRates;
  }

  public static List<Camera.Size> getPreviewSizes() {
    // Null here means no start has reached the size query yet, for example because Camera.open
    // threw.
    if (previewSizes == null) {
      Log.e("CameraPreview", "getSupportedPreviewSizes open camera fail");
    } else {
      for (int i = 0; i < previewSizes.size(); i++) {
        Log.d("CameraPreview", "getSupportedPreviewSizes size[" + i + "]:" + previewSizes.get(i).width + "-" + previewSizes.get(i).height);
      }
    }
    return previewSizes;
  }

  public void startPreview() {
    // The snapshot is taken before the thread starts; e.g. it reads 0, surfaceDestroyed raises
    // generation to 1 while the camera opens, and the thread sees 0 != 1 and releases its camera.
    final int startGeneration = generation;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Releases any earlier camera first; stopPreview is synchronized, so it waits for a
          // concurrent stop or error cleanup.
          stopPreview();
          try {
            // Camera.open can block, which is why this runs on the worker thread.
            Camera opened = Camera.open(0);
            synchronized (CameraPreview.this) {
              // The surface was destroyed while the camera was opening.
              if (startGeneration != generation) {
                opened.release();
                return;
              }
              camera = opened;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Continuous video focus is set only if the device lists it.
            if (parameters.getSupportedFocusModes().contains("continuous-video")) {
              Log.d("CameraPreview", "startPreview set FOCUS_MODE_CONTINUOUS_VIDEO");
              parameters.setFocusMode("continuous-video");
            }
            // The returned list is sorted in place and kept in the static field, e.g. [15, 30, 24]
            // becomes [30, 24, 15].
            frameRates = parameters.getSupportedPreviewFrameRates();
            // Highest frame rate first
            Collections.sort(frameRates, new Comparator<Object>() {
              @Override
              public int compare(Object o1, Object o2) {
                Integer rate1 = (Integer) o1;
                Integer rate2 = (Integer) o2;

                if (rate1.intValue() < rate2.intValue()) {
                  return 1;
                }
                if (rate1 == rate2) {
                  return 0;
                }
                if (rate1.intValue() > rate2.intValue()) {
                  return -1;
                }
                return 0;
              }
            });

            if (frameRates.size() > 1) {
              for (int n = 0; n < frameRates.size(); n++) {
                Log.i("CameraPreview", "rate[" + n + "]:" + frameRates.get(n));
              }
            }
            // The preview size is fixed at 640x480 whatever sizes the device lists; setParameters
            // applies focus and size together.
            parameters.setPreviewSize(640, 480);

            camera.setParameters(parameters);
            Log.d("CameraPreview", "frameRates:" + parameters.getSupportedPreviewFrameRates().toString());
            // E.g. widths 320, 1280, 640 become 1280, 640, 320; equal widths compare as 0, and
            // since Collections.sort is stable they keep their order.
            previewSizes = parameters.getSupportedPreviewSizes();
            // Widest preview size first
            Collections.sort(previewSizes, new Comparator<Object>() {
              @Override
              public int compare(Object o1, Object o2) {
                Camera.Size size1 = (Camera.Size) o1;
                Camera.Size size2 = (Camera.Size) o2;

                if (size1.width < size2.width) {
                  return 1;
                }
                if (size1.width == size2.width) {
                  return 0;
                }
                if (size1.width > size2.width) {
                  return -1;
                }
                return 0;
              }
            });

            if (previewSizes.size() > 1) {
              for (int n = 0; n < previewSizes.size(); n++) {
                Log.i("CameraPreview", "size[" + n + "]:" + previewSizes.get(n).width + "-" + previewSizes.get(n).height);
              }
            }
            // The display is attached before startPreview, as the Camera API expects.
            camera.setPreviewDisplay(holder);
            Log.d("CameraPreview", "CameraPreview startPreview");
            camera.startPreview();
          } catch (IOException e) {
            // An IOException is only printed: the opened camera stays in place and errorCallback
            // is not called.
            e.printStackTrace();
          }
        } catch (Exception e2) {
          // Any failure other than an IOException releases the camera and reports error 1
          // to the callback, if one is set.
          e2.printStackTrace();
          synchronized (CameraPreview.this) {
            if (camera != null) {
              camera.release();
            }
            camera = null;
          }
          if (errorCallback != null) {
            errorCallback.onError(1);
          }
        }
      }
    }).start();
  }

  /**
   * Synchronized with the start thread's assignment and error cleanup; the preview callback is
   * cleared before stopping so no frames arrive after release.
   */
  public synchronized void stopPreview() {
    try {
      if (camera != null) {
        Log.d("CameraPreview", "CameraPreview stopPreview");
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setErrorCallback(CameraErrorCallback callback) {
    // Passing null turns error reporting off.
    errorCallback = callback;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Log.d("CameraPreview", "CameraPreview surfaceCreated");
    // Each surface creation starts a new worker thread.
    startPreview();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Raising generation and stopping under one lock means a starting thread has either stored its
    // camera already, so stopPreview releases it, or will see the new generation and release the
    // camera itself.
    synchronized (this) {
      generation++;
      stopPreview();
    }
  }
}
