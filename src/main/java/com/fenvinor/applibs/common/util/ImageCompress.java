/*
 * Decodes a picture twice with the same BitmapFactory.Options: first only its bounds, to pick a
 * power-of-two sample size, then its pixels at that size. The result is then scaled down exactly
 * to fit the box. A file path is used when it names an existing file; otherwise the content URI is
 * opened. A zero or negative maximum skips all shrinking.
 */
package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture no larger than a given size, from its file or else its content URI, so that
 * big photos fit in memory before they are drawn for a card.
 */
public class ImageCompress {

    public static class CompressOptions {
        public String filePath;
        public String uriPath;
        public int maxWidth;
        public int maxHeight;
        public Bitmap.CompressFormat imgFormat = Bitmap.CompressFormat.JPEG;
        public int quality = 100;
    }

    /** The picture scaled, aspect kept, to fit maxWidth x maxHeight; null when it cannot be read. */
    public Bitmap compressFromUri(Context context, CompressOptions options) {
        BitmapFactory.Options decode = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // kept.
        decode.inJustDecodeBounds = true;
        decode(context, options, decode);
        if (decode.outWidth <= 0 || decode.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Halves again only while the next halving still leaves a side at or above its limit, so
        // the decoded picture never becomes smaller than the box. For 4000x3000 into 1000x1000:
        // 2000 and then 1000 still reach 1000, but 500 and 375 do not, so the sample size is 4.
        while (options.maxWidth > 0 && options.maxHeight > 0
                && (decode.outWidth / (sample * 2) >= options.maxWidth || decode.outHeight / (sample * 2) >= options.maxHeight)) {
            sample *= 2;
        }
        decode.inJustDecodeBounds = false;
        decode.inSampleSize = sample;
        Bitmap bitmap = decode(context, options, decode);
        if (bitmap == null || options.maxWidth <= 0 || options.maxHeight <= 0) {
            return bitmap;
        }
        // Continuing the example, the 1000x750 result gives a scale of min(1.0, 1.33) = 1, so it
        // is returned as decoded.
        float scale = Math.min((float) options.maxWidth / bitmap.getWidth(), (float) options.maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can hand back the same bitmap, which must not be recycled in that
        // case.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(Context context, CompressOptions options, BitmapFactory.Options decode) {
        if (options.filePath != null && new File(options.filePath).isFile()) {
            return BitmapFactory.decodeFile(options.filePath, decode);
        }
        if (options.uriPath == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(options.uriPath))) {
            return BitmapFactory.decodeStream(in, null, decode);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
