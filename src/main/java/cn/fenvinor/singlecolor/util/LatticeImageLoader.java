/*
 * Produces lattice bitmaps from image files or laid-out text on a background thread and keeps the
 * results in an in-memory LRU cache. Each request is keyed by a SHA-1 of every parameter that
 * shapes the output. A cache hit is returned at once. On a miss the source bitmap is decoded or
 * rendered, passed through BitmapUtils.latticeBitmap, stored and delivered. Callbacks fire on the
 * executor thread, not the caller's.
 */
package cn.fenvinor.singlecolor.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.LruCache;

import cn.fenvinor.singlecolor.text.TextLayout;
import cn.fenvinor.singlecolor.text.TextRenderer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LatticeImageLoader {
    private static final String TAG = "LatticeImageLoader";

    /**
     * One worker thread, so requests run one at a time in submission order and the cache is filled
     * by a single thread.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    public interface Callback {
        /**
         * Called on the worker thread; the bitmap is null when loading, rendering or lattice
         * conversion fails.
         */
        void onImageLoad(Bitmap image);
    }

    public static abstract class ILoadParams {
        // Hex SHA-1 of the given string, or the string itself if hashing fails.
        protected String digest(String info) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                byte[] encrypt = digest.digest(info.getBytes());
                // Signum 1 keeps the number non-negative; toString(16) drops leading zeros, so a
                // digest starting with byte 0x0a yields a key starting "a" and shorter than 40
                // chars.
                BigInteger no = new BigInteger(1, encrypt);
                return no.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Falls back to the raw string, which still gives a stable key for the same
            // parameters.
            return info;
        }

        public abstract String getKey();
    }

    public static class ImageLoadParams extends ILoadParams {
        public String path;
        public int width;
        public int height;

        public int grayLevel;
        public int colorLevel;
        public int scale;

        @Override
        public String getKey() {
            StringBuilder info = new StringBuilder();
            // Every field that changes the output is in the key, so differing settings never share
            // a cache entry; the "path=" prefix also keeps these keys apart from text keys.
            info.append("path=").append(path).append("&width=").append(width).append("&height=").append(height)
                    .append("&grayLevel=").append(grayLevel).append("&colorLevel=").append(colorLevel)
                    .append("&scale=").append(scale);

            return digest(info.toString());
        }
    }

    public static class TextLoadParams extends ILoadParams {
        public TextLayout options;
        public int width;
        public int height;
        public int scale;
        public int index;

        @Override
        public String getKey() {
            StringBuilder info = new StringBuilder();
            // Requires options to be non-null, since each field is read directly.
            info.append("text=").append(options.content).append("&fontName=").append(options.fontName)
                    .append("&fontSize=").append(options.fontSize)
                    .append("&fontColor=").append(options.fontColor)
                    .append("&bgColor=").append(options.bgColor)
                    .append("&bold=").append(options.bold)
                    .append("&italic=").append(options.italic)
                    .append("&underline=").append(options.underline)
                    .append("&align=").append(options.align)
                    .append("&mode=").append(options.effect)
                    .append("&clip=").append(options.transparent)
                    .append("&lineCount=").append(options.lineCount)
                    .append("&rotate=").append(options.rotate)
                    .append("&letterSpacing=").append(options.letterSpacing)
                    .append("&lineSpacing").append(options.lineSpacing)
                    .append("&index=").append(index)
                    .append("&width=").append(width).append("&height=").append(height)
                    .append("&scale=").append(scale);

            return digest(info.toString());
        }
    }

    public static void loadImage(ImageLoadParams params, Callback callback) {
        sExecutor.execute(() -> {
            // A hit skips decoding and colour adjustment entirely.
            Bitmap image = ImageCache.getInstance().findCache(params);
            if (image != null) {
                callback.onImageLoad(image);
            } else {
                Bitmap bmp = BitmapUtils.loadBitmap(params.path, params.width, params.height);
                if (bmp != null) {
                    // Adjusts bmp in place before it is converted, since no return value is used.
                    BitmapUtils.setColorLevelAndGrayLevel(bmp, params.colorLevel, params.grayLevel);
                    Bitmap latticeBmp = BitmapUtils.latticeBitmap(bmp, params.scale, Color.BLACK);
                    if (latticeBmp != null) {
                        ImageCache.getInstance().addCache(params, latticeBmp);
                        callback.onImageLoad(latticeBmp);
                    } else {
                        // The unconverted bitmap is delivered but not cached, so the next
                        // identical request tries again.
                        callback.onImageLoad(bmp);
                    }
                } else {
                    callback.onImageLoad(null);
                }
            }
        });
    }

    public static void loadText(TextLoadParams params, Callback callback) {
        sExecutor.execute(() -> {
            Bitmap image = ImageCache.getInstance().findCache(params);
            if (image != null) {
                callback.onImageLoad(image);
            } else {
                List<Bitmap> images = new ArrayList<>();
                // The renderer hands bitmaps to images::add; only the first one is used below.
                boolean success = TextRenderer.render(params.options, params.width, params.height, params.index, images::add);
                if (success && images.size() != 0) {
                    Bitmap latticeBmp = BitmapUtils.latticeBitmap(images.get(0), params.scale, Color.BLACK);
                    if (latticeBmp != null) {
                        ImageCache.getInstance().addCache(params, latticeBmp);
                        callback.onImageLoad(latticeBmp);
                    } else {
                        // Unlike loadImage, there is no fallback to the unconverted rendering.
                        callback.onImageLoad(null);
                    }
                } else {
                    callback.onImageLoad(null);
                }
            }
        });
    }

    public static class ImageCache {
        private LruCache<String, Bitmap> mImageCache;

        private static volatile ImageCache sInstance;

        public static ImageCache getInstance() {
            // Double-checked locking; the volatile field makes the fully constructed instance
            // visible to other threads.
            if (sInstance == null) {
                synchronized (ImageCache.class) {
                    if (sInstance == null) {
                        sInstance = new ImageCache();
                    }
                }
            }

            return sInstance;
        }

        private ImageCache() {
            // Budget is one tenth of the max heap, counted in the units BitmapUtils.sizeOf
            // reports; with a 256 MB heap that is about 26,843,545.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
            mImageCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Weighs each entry by its bitmap size instead of counting entries, so
                    // eviction follows memory use.
                    return BitmapUtils.sizeOf(bitmap);
                }
            };
        }

        public void clearCache() {
            // LruCache.trimToSize is public only from API 17, which is what "greater than
            // JELLY_BEAN" selects; on older devices this does nothing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // A target below zero makes LruCache evict every entry.
                mImageCache.trimToSize(-1);
            }
        }

        public Bitmap findCache(ILoadParams params) {
            // The SHA-1 key is recomputed on every lookup.
            return mImageCache.get(params.getKey());
        }

        public void addCache(ILoadParams params, Bitmap bitmap) {
            // An entry under the same key is replaced.
            mImageCache.put(params.getKey(), bitmap);
        }

    }
}
