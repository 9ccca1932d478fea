/*
 * Holds decoded bitmaps in one process-wide LRU cache keyed by string and sized by the bytes each
 * bitmap uses. Callers reach it through getInstance and use putBitmap and getBitmap.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap cache for this app.
 * This class uses singleton pattern.
 */
public class BitmapCache {
    private static BitmapCache INSTANCE = new BitmapCache();

    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        initCache();
    }

    private void initCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is an eighth of the VM heap limit in bytes, so a 256 MB limit gives 32 MB.
        // Entries are weighed by getByteCount, so eviction follows real memory use.
        int cacheMemory = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // Check if value already exists
        if (getBitmap(key) == null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }
}
