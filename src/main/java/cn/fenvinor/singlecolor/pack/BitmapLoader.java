/*
 * Loads bitmaps off the caller's thread, either decoded from a file with color and gray levels
 * applied or rendered from a text layout at a given index, then scaled and handed to a listener.
 * Both paths first look in a process-wide LRU cache keyed by a SHA-1 hex digest of the request
 * fields, and store the scaled result there on success. The listener is called on the loader's
 * worker thread, with null when decoding, rendering or indexed scaling fails.
 */
package cn.fenvinor.singlecolor.pack;

import android.graphics.Bitmap;
import android.util.LruCache;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.cpplibs.util.HBitmapUtils;
import cn.fenvinor.singlecolor.text.TextLayout;
import cn.fenvinor.singlecolor.text.TextRenderer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BitmapLoader {
    /**
     * One worker thread runs every load in submission order, so loads never run concurrently and a
     * slow decode delays the requests queued after it.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public interface ImageLoadListener {
        void onImageLoad(Bitmap bitmap);
    }

    public static class BitmapCache {
        private static volatile BitmapCache instance;

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock once the
         * single instance exists.
         */
        public static BitmapCache getInstance() {
            if (instance == null) {
                synchronized (BitmapCache.class) {
                    if (instance == null) {
                        instance = new BitmapCache();
                    }
                }
            }
            return instance;
        }

        private LruCache<String, Bitmap> cache;

        private BitmapCache() {
            // Capacity is a tenth of the maximum heap, counted in bytes to match sizeOf; a 256 MB
            // heap gives about 26.8 million bytes.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 10);
            cache = new LruCache<String, Bitmap>(maxMemory) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return bitmapSize(key,value);
                }
                protected int bitmapSize(String key, Bitmap value){
                    return value == null ? 0 : value.getByteCount(); // unit: bytes
                }
            };
        }

        public Bitmap getBitmap(CacheKeyRequest cacheKeyRequest) {
            String key = cacheKeyRequest.getKey();
            return cache.get(key);
        }

        public void putBitmap(CacheKeyRequest cacheKeyRequest, Bitmap bitmap) {
            String key = cacheKeyRequest.getKey();
            cache.put(key, bitmap);
        }
    }

    public static class FileRequest extends CacheKeyRequest {
        public String path;
        public int width;
        public int height;
        public int scale;
        public int grayLevel;
        public int colorLevel;

        @Override
        public String getKey() {
            // Every field that changes the output is part of the key, so the same path at another
            // size, scale or level is cached separately.
            return digest("path=" + path +
                    "&width=" + width +
                    "&height=" + height +
                    "&grayLevel=" + grayLevel +
                    "&colorLevel=" + colorLevel +
                    "&scale=" + scale);
        }
    }

    public static class IndexedRequest extends CacheKeyRequest {
        public TextLayout options;
        public int width;
        public int height;
        public int scale;
        public int index;

        @Override
        public String getKey() {
            // The layout is identified only by its uuid, so options must be non-null and two
            // layouts sharing a uuid share cached bitmaps.
            return digest("options=" + options.uuid +
                    "&width=" + width +
                    "&height=" + height +
                    "&scale=" + scale +
                    "&index=" + index);
        }
    }

    public static abstract class CacheKeyRequest {
        public abstract String getKey();

        protected String digest(String string) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                // getBytes uses the platform default charset; the positive BigInteger drops
                // leading zero nibbles, so the hex key can be shorter than 40 digits.
                byte[] hash = digest.digest(string.getBytes());
                BigInteger bigInt = new BigInteger(1, hash);
                return bigInt.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If SHA1 is unavailable the raw parameter string itself becomes the key.
            return string;
        }
    }

    public static void loadFileImage(FileRequest cacheKeyRequest, ImageLoadListener listener) {
        executor.execute(() -> decodeFileImage(cacheKeyRequest, listener));
    }

    private static void decodeFileImage(FileRequest cacheKeyRequest, ImageLoadListener listener) {
        BitmapCache bitmapCache = BitmapCache.getInstance();
        // A hit skips decoding and coloring entirely, since the cached bitmap is already scaled.
        Bitmap bitmap = bitmapCache.getBitmap(cacheKeyRequest);
        if (bitmap != null) {
            listener.onImageLoad(bitmap);
            return;
        }
        bitmap = BitmapScaler.loadBitmap(cacheKeyRequest.path, cacheKeyRequest.width, cacheKeyRequest.height);
        if (bitmap == null) {
            listener.onImageLoad(null);
            return;
        }
        // Levels are applied to the decoded bitmap before scaling, so the cached result carries
        // them.
        HBitmapUtils.applyColorAndGrayLevel(bitmap, cacheKeyRequest.colorLevel, cacheKeyRequest.grayLevel);
        // The color argument is opaque black here, whereas the indexed path passes the layout's
        // bgColor.
        Bitmap scaled = HScale.scale(bitmap, cacheKeyRequest.scale, 0xFF000000);
        if (scaled == null) {
            // Fall back to the unscaled bitmap, which is not cached
            listener.onImageLoad(bitmap);
            return;
        }
        bitmapCache.putBitmap(cacheKeyRequest, scaled);
        listener.onImageLoad(scaled);
    }

    public static void loadIndexedImage(IndexedRequest cacheKeyRequest, ImageLoadListener listener) {
        executor.execute(() -> decodeIndexedImage(cacheKeyRequest, listener));
    }

    private static void decodeIndexedImage(IndexedRequest cacheKeyRequest, ImageLoadListener listener) {
        BitmapCache bitmapCache = BitmapCache.getInstance();
        Bitmap bitmap = bitmapCache.getBitmap(cacheKeyRequest);
        if (bitmap != null) {
            listener.onImageLoad(bitmap);
            return;
        }
        List<Bitmap> bitmapList = new ArrayList<>();
        // The renderer delivers bitmaps through the list's add method; only the first one is used
        // below.
        boolean success = TextRenderer.render(cacheKeyRequest.options, cacheKeyRequest.width, cacheKeyRequest.height, cacheKeyRequest.index, bitmapList::add);
        if (!success || bitmapList.size() == 0) {
            listener.onImageLoad(null);
            return;
        }
        bitmap = bitmapList.get(0);
        bitmap = HScale.scale(bitmap, cacheKeyRequest.scale, cacheKeyRequest.options.bgColor);
        if (bitmap == null) {
            listener.onImageLoad(null);
            return;
        }
        bitmapCache.putBitmap(cacheKeyRequest, bitmap);
        listener.onImageLoad(bitmap);
    }
}
