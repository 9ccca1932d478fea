/*
 * Scales bitmaps by an integer factor through the native ScalePicture routine from the library
 * loaded once per class. scale fills a full destination rectangle and goes through scaleRect,
 * which allocates the output. scaleInto writes into a bitmap the caller provides. Factors above 6
 * are capped at 6.
 */
package cn.fenvinor.cpplibs.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class HScale
{
    static
    {
        System.loadLibrary("FenvinorCppLibs");
    }

    /**
     * Returns src unchanged for null or a factor below 1, and null if scaleRect throws.
     */
    public static Bitmap scale(Bitmap src, int times, int format)
    {
        if (src == null || times < 1)
        {
            return src;
        }

        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = src.getWidth() * times;
        rect.bottom = src.getHeight() * times;

        Bitmap bmp = null;

        try
        {
            bmp = scaleRect(src, times, rect, format);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return bmp;
    }

    public static Bitmap scaleRect(Bitmap src, int times, Rect rect, int format)
    {
        // Shrinks the rectangle to match the cap; for example, times 8 and right 800 give 100 and
        // then 600.
        if (times > 6)
        {
            // Cap the scale factor at 6
            int rightFix = rect.right / times;
            int bottomFix = rect.bottom / times;

            rect.right = rightFix * 6;
            rect.bottom = bottomFix * 6;
            times = 6;
        }
        // The native call receives the factor, the rectangle edges and the format in this order.
        int[] args = new int[]{times, rect.left, rect.top, rect.right, rect.bottom, format};

        int destination_width = rect.right - rect.left;
        int destination_height = rect.bottom - rect.top;
        Bitmap dst = null;

        try
        {
            // The output is a new ARGB_8888 bitmap the size of the rectangle; on any failure the
            // unscaled src is returned instead.
            dst = (Bitmap) ScalePicture(src, Bitmap.createBitmap(destination_width, destination_height, Bitmap.Config.ARGB_8888), args);
        } catch (Throwable e)
        {
            dst = src;
            e.printStackTrace();
        }

        return dst;
    }

    public static Bitmap scaleInto(Bitmap src, int times, Rect rect, int format, Bitmap dst)
    {
        if (times > 6)
        {
            // Cap the scale factor at 6
            int rightFix = rect.right / times;
            int bottomFix = rect.bottom / times;

            rect.right = rightFix * 6;
            rect.bottom = bottomFix * 6;
            times = 6;
        }
        int[] args = new int[]{times, rect.left, rect.top, rect.right, rect.bottom, format};

        try
        {
            // Unlike scaleRect, a failure here returns null rather than src.
            dst = (Bitmap) ScalePicture(src, dst, args);
        } catch (Throwable e)
        {
            e.printStackTrace();
            dst = null;
        }

        return dst;
    }

    private static native Object ScalePicture(Object src, Object dst, int[] args);
}
