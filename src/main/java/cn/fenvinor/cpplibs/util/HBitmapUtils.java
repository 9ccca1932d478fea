/*
 * Java front end to native bitmap routines in the FenvinorCppLibs library, which is loaded once
 * when the class initializes. Two public methods pass a fresh int array for the native code to
 * fill and convert it, and the third turns a native status code into a boolean.
 */
package cn.fenvinor.cpplibs.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class HBitmapUtils {
    static {
        System.loadLibrary("FenvinorCppLibs");
    }

    /**
     * Fills out with two row values, read back as top then bottom.
     */
    private static native void nCalculateTopAndBottom(Bitmap bitmap, int[] out);

    private static native void nCalculateRealRect(Bitmap bitmap, int[] out);

    private static native int nSetColorLevelAndGrayLevel(Bitmap bitmap, int color, int gray);

    public static int[] getTopAndBottom(Bitmap bitmap) {
        int[] result = new int[2];
        nCalculateTopAndBottom(bitmap, result);
        return result;
    }

    /**
     * 计算图片的有效区域
     */
    public static Rect getRealRect(Bitmap bitmap) {
        int[] data = new int[4];
        nCalculateRealRect(bitmap, data);
        // The array order is left, top, right, bottom, matching the Rect constructor.
        return new Rect(data[0], data[1], data[2], data[3]);
    }

    /**
     * 设置Bitmap的色彩度, 灰度
     *
     * @param bitmap 需要设置的bitmap
     * @param color  设置的色彩
     * @param gray   设置的灰度
     * @return 设置成功为true
     */
    public static boolean applyColorAndGrayLevel(Bitmap bitmap, int color, int gray) {
        // A native status of zero counts as success, and any other value gives false.
        return nSetColorLevelAndGrayLevel(bitmap, color, gray) == 0;
    }
}
