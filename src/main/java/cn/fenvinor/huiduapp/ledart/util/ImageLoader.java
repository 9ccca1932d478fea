/*
 * Loads video thumbnails asynchronously behind an in-memory LRU cache keyed by path. loadImage
 * returns a cached bitmap at once. Otherwise it returns null, decodes on a pool of five threads
 * and delivers the result to the listener on the calling thread's Looper. The result is also
 * cached for later calls. shutdown stops the pool, and a later load creates a new one.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private LruCache<String, Bitmap> memoryCache;

    private ExecutorService executor = null;

    public ImageLoader(Context context) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Budget in bytes, since sizeOf reports bytes; for example a 256 MiB heap limit gives a 32
        // MiB cache.
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Bytes per row times rows gives the bitmap's pixel memory, which is charged
                // against the budget.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Created lazily on first load, and again after shutdown cleared it.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(5);
                }
            }
        }

        return executor;
    }

    private void putMemoryCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a key; null results are never cached, so a failed path
        // is retried on the next call.
        if (getMemoryCache(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    private Bitmap getMemoryCache(String key) {
        return memoryCache.get(key);
    }

    public interface OnImageLoadListener {
        void onImageLoader(Bitmap bitmap, String source);
    }

    public Bitmap loadImage(final String path, final OnImageLoadListener listener) {
        // The key is the full path, so distinct paths never share a cache entry.
        final String key = path;
        Bitmap bitmap = getMemoryCache(key);
        if (bitmap != null) {
            return bitmap;
        } else {
            // Created per call on the calling thread, so that thread needs a Looper and receives
            // the callback.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The listener gets a null bitmap when no thumbnail could be made.
                    listener.onImageLoader((Bitmap) msg.obj, path);
                }
            };

            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = createThumbnail(path);
                    Message message = handler.obtainMessage();
                    message.obj = bitmap;
                    handler.sendMessage(message);
                    // Cached only after decoding, so two loads of one path that overlap both
                    // decode it.
                    putMemoryCache(key, bitmap);
                }
            });
        }
        return null;
    }

    private Bitmap createThumbnail(String path) {
        // MICRO_KIND asks the platform for its smallest thumbnail size.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    public synchronized void shutdown() {
        if (this.executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones, so some listeners may
            // never be called.
            this.executor.shutdownNow();
            this.executor = null;
        }
    }
}
