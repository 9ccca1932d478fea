/*
 * Decodes a GIF asset on a background thread and hands out its frames one at a time. loadAsset
 * starts a GifLoadTask that takes a copy of the current size and level settings, so setter calls
 * take effect only on the next load. The task scales and color-processes each frame and appends it
 * to the shared frames queue, pausing once five are buffered. pollFrame removes frames from the
 * front under the same lock. decodeFailed is shared between the task and pollFrame, and while it
 * is set pollFrame returns null.
 */
package cn.fenvinor.singlecolor.pack;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import cn.fenvinor.cpplibs.gif.GifDecoder;
import cn.fenvinor.cpplibs.util.HBitmapUtils;

import java.io.IOException;
import java.util.LinkedList;

public class GifImageProvider {

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setColorLevel(int colorLevel) {
        this.colorLevel = colorLevel;
    }

    public void setGrayLevel(int grayLevel) {
        this.grayLevel = grayLevel;
    }

    private GifLoadTask loadTask;

    private Thread loadThread;

    private final LinkedList<Bitmap> frames = new LinkedList<Bitmap>();

    private int width;

    private int height;

    private int colorLevel = 2;

    private int grayLevel = 8;

    private boolean decodeFailed;

    public void loadAsset(Context context, String path) {
        // A live task for the same path and size is kept. colorLevel and grayLevel are not
        // compared, so changing only those does not restart decoding.
        if (loadThread != null && loadTask != null && loadThread.isAlive()) {
            if (loadTask.path.equals(path) &&
                    loadTask.width == this.width && loadTask.height == this.height) {
                Log.d("GifImageProvider", "loadAsset:: same gif.");
                return;
            }

            if (loadTask != null) {
                loadTask.cancel();
                Log.d("GifImageProvider", "loadAsset:: cancel previous task.");
            }

        }
        // Clearing under the lock after cancelling drops the previous GIF's frames. The old task
        // re-checks cancelled under this lock before adding, so none of its frames land after the
        // clear.
        synchronized (frames) {
            frames.clear();
        }
        loadTask = new GifLoadTask(context.getAssets(), path, width, height, colorLevel, grayLevel);
        loadThread = new Thread(loadTask);
        loadThread.setName("LoadGifThread");
        loadThread.start();
    }

    /**
     * Cancels decoding but leaves buffered frames in the queue, so pollFrame can still return
     * them.
     */
    public void stop() {
        Log.d("GifImageProvider", "stop::");

        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    /**
     * Returns null both while frames are still being decoded and after a failure.
     */
    public Bitmap pollFrame() {
        synchronized (frames) {
            if (decodeFailed || frames.isEmpty()) {
                return null;
            }

            Bitmap bitmap = frames.getFirst();
            frames.removeFirst();
            return bitmap;
        }
    }

    private class GifLoadTask implements Runnable {

        private AssetManager assets;
        private String path;
        /**
         * Volatile because cancel is called from the caller's thread while run polls it on the
         * load thread.
         */
        private volatile boolean cancelled;

        private int width;
        private int height;
        private int colorLevel;
        private int grayLevel;

        public GifLoadTask(AssetManager assets, String path, int width, int height, int colorLevel, int grayLevel) {
            this.assets = assets;
            this.path = path;
            this.width = width;
            this.height = height;
            this.colorLevel = colorLevel;
            this.grayLevel = grayLevel;
            this.cancelled = false;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // Reset at the start of each run so that an earlier GIF's failure does not block the
            // new one.
            decodeFailed = false;

            GifDecoder gifDecoder = new GifDecoder();

            boolean decodeSuccess = false;
            try {
                int r = gifDecoder.read(assets.open(path));
                // A return value of 0 from read counts as success. Any other value, or an
                // IOException, marks decoding as failed and ends the task.
                decodeSuccess = r == 0;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!decodeSuccess) {
                Log.d("GifImageProvider", "decode gif failed!");
                decodeFailed = true;
                return;
            }

            while (!cancelled) {
                // 缓存的帧已满时暂停解码
                if (frames.size() >= 5) {
                    SystemClock.sleep(100);
                    continue;
                }

                try {
                    Bitmap bitmap = gifDecoder.nextFrame();
                    if (bitmap != null) {
                        // Works on a mutable ARGB_8888 copy at the target size, not the decoder's
                        // bitmap. Frames the utility rejects are dropped.
                        bitmap = BitmapScaler.scaleBitmap(bitmap, width, height);
                        boolean result = bitmap != null && HBitmapUtils.applyColorAndGrayLevel(bitmap, colorLevel, grayLevel);
                        if (!result) {
                            bitmap = null;
                        }
                    }

                    if (cancelled) {
                        break;
                    }
                    if (bitmap != null) {
                        synchronized (frames) {
                            if (!cancelled) {
                                frames.addLast(bitmap);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An error while reading a frame stops decoding for good. pollFrame then
                    // returns null even if frames are still buffered.
                    decodeFailed = true;
                    break;
                }
            }
            Log.d("GifImageProvider", "LoadGifTask finish.");
        }
    }


}
