package com.fenvinor.applibs.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Pictures of a screen, plain or blurred, for the backgrounds of the detail and dialog screens.
 * The blurred picture is small (an eighth of the view's size), so it can travel in an Intent.
 */
public class ViewBlurHelper {
    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    /** The view as drawn now; a 1 x 1 bitmap while it has no size. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getBlurredBitmap(View view) {
        Bitmap shot = captureView(view);
        Bitmap small = Bitmap.createScaledBitmap(shot, Math.max(1, shot.getWidth() / SCALE),
                Math.max(1, shot.getHeight() / SCALE), true);
        int width = small.getWidth();
        int height = small.getHeight();
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                        int px = Math.min(width - 1, Math.max(0, x + dx));
                        int py = Math.min(height - 1, Math.max(0, y + dy));
                        int c = pixels[py * width + px];
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                blurred[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(blurred, 0, width, 0, 0, width, height);
        return result;
    }

    /** Lays the blurred picture of the source view under the target view (a dialog's backdrop). */
    public static void showBlurredBackground(Context context, View source, View target) {
        target.setBackground(new BitmapDrawable(context.getResources(), getBlurredBitmap(source)));
    }
}
