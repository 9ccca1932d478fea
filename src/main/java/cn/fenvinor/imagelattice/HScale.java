/*
 * Scales a region of a bitmap through a native JNI routine, whose library is loaded when the class
 * is first used. Both public overloads pack the scale factor, the rect corners and the mode into a
 * six-int array. They pass it with a source and a destination bitmap to the native call and cast
 * its returned object back to a Bitmap. The first overload allocates the ARGB_8888 destination
 * itself, but only after a heap check based on Runtime figures. The second writes into a bitmap
 * the caller supplies and does no check. Both may change the caller's Rect.
 */
package cn.fenvinor.imagelattice;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;

public class HScale {

    private static native Object ScalePicture(Object SrcBmp, Object DstBmp, int[] par);

    static {
        // The native method cannot be called until this library is loaded; if loading fails,
        // System.loadLibrary throws and class initialization fails with it.
        System.loadLibrary("ScalePictureJni");
    }

    private static final String TAG = "HScale";

    /**
     * 按 rect 缩放图片；内存不足时返回原图
     *
     * @param ScaleMode 传给底层缩放的第六个参数
     */
    public static Bitmap ScalePicture(Bitmap srcBMP, int ScalePix, Rect rect, int ScaleMode)
            throws IOException {
        Bitmap objectScale = srcBMP;
        // Factors above 6 are clamped to 6, and rect.right and rect.bottom are rescaled in place
        // so the region keeps the same cell count at the smaller factor. For example, ScalePix 8
        // with right 800 gives 800 / 8 = 100 cells, so right becomes 100 * 6 = 600. Left and top
        // are not rescaled.
        if (ScalePix > 6) {
            int nRectWidth = rect.right / ScalePix;
            int nRectHeight = rect.bottom / ScalePix;
            ScalePix = 6;
            rect.right = nRectWidth * ScalePix;
            rect.bottom = nRectHeight * ScalePix;
        }
        // The slots are filled in a fixed order: factor, left, top, right, bottom, then mode.
        int[] param = new int[6];
        int nIndex = 0;
        param[nIndex++] = ScalePix;
        param[nIndex++] = rect.left;
        param[nIndex++] = rect.top;
        param[nIndex++] = rect.right;
        param[nIndex++] = rect.bottom;
        param[nIndex++] = ScaleMode;
        int nBmpWidth = rect.right - rect.left;
        int nBmpHeight = rect.bottom - rect.top;
        // ARGB_8888 uses four bytes per pixel. When the heap cannot hold that many, the source
        // bitmap is returned unchanged instead of a scaled copy.
        if (!isMemoryEnough(nBmpWidth * nBmpHeight * 4)) {
            Log.d(TAG, "ScalePicture: Out of Memory!");
        } else {
            Bitmap outPutBmp = Bitmap.createBitmap(nBmpWidth, nBmpHeight,
                    Bitmap.Config.ARGB_8888);
            objectScale = (Bitmap) ScalePicture(srcBMP, outPutBmp, param);
        }
        return objectScale;
    }

    /**
     * 按 rect 缩放图片到给定的输出位图
     *
     * @param ScaleMode 传给底层缩放的第六个参数
     */
    public static Bitmap ScalePicture(Bitmap srcBMP, int ScalePix, Rect rect,
                                      int ScaleMode, Bitmap outPutBmp) throws IOException {
        Bitmap objectScale = null;
        if (ScalePix > 6) {
            int nRectWidth = rect.right / ScalePix;
            int nRectHeight = rect.bottom / ScalePix;
            ScalePix = 6;
            rect.right = nRectWidth * ScalePix;
            rect.bottom = nRectHeight * ScalePix;
        }
        int[] param = new int[6];
        int nIndex = 0;
        param[nIndex++] = ScalePix;
        param[nIndex++] = rect.left;
        param[nIndex++] = rect.top;
        param[nIndex++] = rect.right;
        param[nIndex++] = rect.bottom;
        param[nIndex++] = ScaleMode;
        objectScale = (Bitmap) ScalePicture(srcBMP, outPutBmp, param);
        return objectScale;
    }

    public static boolean isMemoryEnough(int require) {
        long availableMemory = getAvailableMemory();
        // The comparison is strict, so a request equal to the available heap is refused. A 0 from
        // getAvailableMemory refuses every positive request.
        boolean result = require < availableMemory;
        return result;
    }

    /**
     * 获取剩余可用堆内存大小
     */
    public static long getAvailableMemory() {
        long result = 0;
        try {
            Runtime runtime = Runtime.getRuntime();
            long freeMemory = runtime.freeMemory();
            long totalMemory = runtime.totalMemory();
            long maxMemory = runtime.maxMemory();
            // This is the room the heap can still grow into (max minus total) plus the free space
            // inside the current heap. For example, max 256 MB, total 100 MB and free 20 MB give
            // 176 MB.
            result = maxMemory - totalMemory + freeMemory;
        } catch (Exception ex) {
            // On failure the result stays 0, which makes isMemoryEnough refuse the allocation.
            ex.printStackTrace();
        }
        return result;
    }
}
