/*
 * Static helpers that load and rescale Android bitmaps, enlarge them, estimate their pixel memory,
 * quantize their colors, and pack pixels into bit-plane byte arrays in column order or row order.
 * loadBitmap decodes the file twice, once for bounds and once with a sample size, then passes the
 * result to scaleBitmap. setColorLevelAndGrayLevel rounds channels in place through colorWithGray.
 * The two pack methods divide channels by the same power-of-two step, store each level bit in its
 * own plane, and report the bounding box of non-black pixels through an optional Rect. No state is
 * shared between calls.
 */
package cn.fenvinor.singlecolor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.fenvinor.cpplibs.image.HScale;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    // 图片按比例大小压缩方法
    public static Bitmap loadBitmap(String strFilePath, int screenWidth, int screenHeight) {
        Bitmap bitmap = null;
        // Returns null for a null path or a non-positive target size, and also when the file
        // cannot be decoded.
        if (strFilePath != null && screenWidth > 0 && screenHeight > 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // First pass fills only outWidth and outHeight; no pixels are decoded, so the returned
            // bitmap is null.
            opts.inJustDecodeBounds = true;
            Bitmap bmpTemp = BitmapFactory.decodeFile(strFilePath, opts);
            int w = Math.max(opts.outWidth, opts.outHeight);
            // Sample size is the integer ratio of the longer side to 600, e.g. a 4000x3000 image
            // gives 4000 / 600 = 6; images up to 600 pixels keep the default.
            if (w > 600)
                opts.inSampleSize = w/600;
            opts.inJustDecodeBounds = false;
            // Throwable also catches out-of-memory errors; bmpTemp then stays null from the
            // bounds-only pass, and the null check below handles it.
            try {
                bmpTemp = BitmapFactory.decodeFile(strFilePath, opts);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (bmpTemp == null) {
                Log.w(TAG, "loadBitmap::image not exist!");
            } else {
                // 缩放图片
                bitmap = scaleBitmap(bmpTemp, screenWidth, screenHeight);
            }
        }
        return bitmap;
    }

    /**
     * Stretches the whole source onto a new ARGB_8888 bitmap of exactly screenWidth x
     * screenHeight, ignoring aspect ratio, with bitmap filtering for smoother resampling. Returns
     * null when the target cannot be allocated; the source bitmap is not recycled here.
     */
    public static Bitmap scaleBitmap(Bitmap source_bmp, int screenWidth, int screenHeight) {
        Rect srcRect = new Rect(0, 0, source_bmp.getWidth(), source_bmp.getHeight());
        Rect dstRect = new Rect(0, 0, screenWidth, screenHeight);
        Bitmap bitmap;
        try {
            // Catching Throwable covers out-of-memory errors as well as the
            // IllegalArgumentException that createBitmap throws for a zero or negative size.
            bitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source_bmp, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /**
     * 放大图片并把图片每个像素平均成n*n个颜色相同的像素
     */
    public static Bitmap latticeBitmap(Bitmap src_bitmap, int scale, int mode) {
        Bitmap bitmap = null;
        if (src_bitmap != null) {
            // Scales below 1 are raised to 1, so the requested size never falls below the source
            // size.
            if (scale < 1) {
                scale = 1;
            }
            // The target rectangle is the source size times scale, e.g. a 100x50 source at scale 3
            // gives 300x150.
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = src_bitmap.getWidth() * scale;
            rect.bottom = src_bitmap.getHeight() * scale;
            // An exception here is printed and the method returns null, as it does for a null
            // source.
            try {
                bitmap = HScale.scaleRect(src_bitmap, scale, rect, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Estimates pixel memory as width times height times bytes per pixel for the bitmap's config;
     * a null bitmap gives 0.
     */
    public static int sizeOf(Bitmap data) {
        int nSizeOfData = 0;
        if (data != null) {
            // Any config not listed below keeps this default of 4 bytes.
            int nPixelSize = 4;
            switch(data.getConfig()) {
                case ALPHA_8:
                    nPixelSize = 1;
                    break;
                case RGB_565:
                case ARGB_4444:
                    nPixelSize = 2;
                    break;
                case ARGB_8888:
                    nPixelSize = 4;
                    break;
            }
            // e.g. a 100x100 RGB_565 bitmap gives 100 * 100 * 2 = 20000 bytes.
            nSizeOfData = data.getWidth() * data.getHeight() * nPixelSize;
        }
        return nSizeOfData;
    }

    /**
     * Rewrites every pixel in place, so the bitmap must be mutable, or setPixel throws. Each
     * channel is quantized by colorWithGray, and alpha is forced to 255.
     */
    public static void setColorLevelAndGrayLevel(Bitmap bitmap, int nColorLevel, int nGrayLevel) {
        int r, g, b, color;
        for(int w=0; w < bitmap.getWidth(); w++) {
            for(int h=0; h<bitmap.getHeight(); h++) {
                color = bitmap.getPixel(w, h);
                r = colorWithGray(Color.red(color), nGrayLevel);
                g = colorWithGray(Color.green(color), nGrayLevel);
                b = colorWithGray(Color.blue(color), nGrayLevel);

                // Level 0 keeps only red, level 1 keeps red and green, and level 2 or more keeps
                // all three channels.
                if (nColorLevel <= 0) {
                    g = 0;
                }
                if (nColorLevel <= 1) {
                    b = 0;
                }
                color = Color.argb(255, r, g, b);
                bitmap.setPixel(w, h, color);
            }
        }
    }

    /**
     * Quantizes one 0 to 255 channel value to 2^nGrayLevel steps; levels below 1 are treated as 1.
     */
    private static int colorWithGray(int color, int nGrayLevel) {
        if (nGrayLevel < 1) {
            nGrayLevel = 1;
        }
        // e.g. nGrayLevel 2 gives a step of 256 / 4 = 64.
        int nStepColor = 256 / (1<<nGrayLevel);
        // The division is integer division, so the value is already truncated before Math.round:
        // 200 with step 64 gives 3 * 64 = 192.
        color = Math.round(color / nStepColor) * nStepColor;
        if (color > 255) {
            color = 255;
        }
        return color;
    }

    /**
     * 得到位图数据（竖排）
     * 根据参数1色灰度位图数据，其它为全彩数据
     *
     * @param bitmap      位图指针
     * @param nColorLevel 0:黑白　1:4色　2:8色
     * @param nGrayLevel  灰度等级
     * @return 位图数据指针
     */
    public static byte[] getBitmapDataV(Bitmap bitmap, int nColorLevel, int nGrayLevel, @Nullable Rect contentRect) {
        // Only whole groups of 8 rows are packed, and rows past height rounded down to a multiple
        // of 8 are dropped. Each byte holds 8 vertically adjacent pixels of one column.
        int nDataCellV = bitmap.getHeight() / 8; // 垂直方向数据大小，竖排时，垂直方向共计占用8位
        int nGraySize = nDataCellV * bitmap.getWidth(); // 每页灰度数据大小，以宽度为分母分页
        // Layout before reordering: red planes first, then green, then blue; each color has
        // nGrayLevel planes of nGraySize bytes, most significant level first. e.g. 16x8, gray 2,
        // color level 1: nGraySize 16, nDataSize 16 * 2 * 2 = 64.
        int nDataSize = nGraySize * nGrayLevel * (nColorLevel + 1);// 数据包总打下

        int w, h, k, m;
        int color, mask;
        int r, g, b;
        byte nShift; // 行内偏移

        byte[] imgDataV;
        byte[] data = new byte[nDataSize];

        // The bounding box starts inverted so the first non-black pixel sets all four sides; with
        // no such pixel the Rect ends as left = width, right 0, top = height, bottom 0.
        int left = bitmap.getWidth(), right = 0, top = bitmap.getHeight(), bottom = 0;
        final int nStepColor = 256 / (1 << nGrayLevel);
        // The pixel scan runs once per gray level k, and each pass extracts bit nGrayLevel - 1 - k
        // of every quantized channel.
        for (k=0; k<nGrayLevel; k++) {
            for (w=0; w<bitmap.getWidth(); w++) {
                for (h=0; h<nDataCellV * 8; h++) {
                    color = bitmap.getPixel(w, h);
                    // Alpha is ignored; any pixel with nonzero RGB widens the box.
                    if ((0xffffff & color) != 0) {
                        if (w<left) { left = w; }
                        if (w>right) { right = w; }
                        if (h<top) { top = h; }
                        if (h>bottom) { bottom = h; }
                    }
                    // Dividing by the step maps each channel to 0 .. 2^nGrayLevel - 1, e.g. with 2
                    // levels 200 / 64 = 3, binary 11.
                    r = ((color >> 16) & 0xff) / nStepColor;
                    g = ((color >> 8) & 0xff) / nStepColor;
                    b = (color & 0xff) / nStepColor;

                    // For k = 0 the mask selects the most significant bit.
                    mask = (1 << (nGrayLevel - k - 1));
                    // The top row of each 8-row group maps to bit 7 (0x80), and its last row to
                    // bit 0.
                    nShift = (byte)(1 << (7 - (h % 8)));

                    // Cases fall through: level 2 writes blue, green and red; level 1 writes green
                    // and red; level 0 writes red only; other values write nothing.
                    switch (nColorLevel) {
                        case 2: // B颜色数据位图处理
                            // The index is column * nDataCellV plus the 8-row group, plus plane k,
                            // plus one block of nGraySize * nGrayLevel bytes per preceding color
                            // (green 1, blue 2).
                            m = w * nDataCellV + nGraySize * k + h / 8 + nGraySize * nGrayLevel * 2;
                            data[m] |= ((b & mask) > 0 ? nShift : 0);
                        case 1: // G颜色数据位图处理
                            m = w * nDataCellV + nGraySize * k + h / 8 + nGraySize * nGrayLevel;
                            data[m] |= ((g & mask) > 0 ? nShift : 0);
                        case 0: // R颜色数据位图处理
                            m = w * nDataCellV + nGraySize * k + h / 8;
                            data[m] |= ((r & mask) > 0 ? nShift : 0);
                            break;
                    }
                }
            }
        }
        imgDataV = data;

        // 以垂直向为主的数据重排
        byte[] resultDataV = new byte[nDataSize];
        // nPages equals nGrayLevel * (nColorLevel + 1), one page per plane.
        int nPages = nDataSize / nGraySize; // 页数
        int index = 0;
        // Makes each column's bytes contiguous across planes. e.g. two planes and nDataCellV 1:
        // output is plane0 col0, plane1 col0, plane0 col1, plane1 col1.
        for (w = 0; w < bitmap.getWidth(); w++) {
            for (int n = 0; n < nPages; n++) {
                int start = n * nGraySize + w * nDataCellV;
                System.arraycopy(imgDataV, start, resultDataV, index, nDataCellV);
                index += nDataCellV;
            }
        }
        // The bounds are inclusive pixel coordinates, so right and bottom are the last non-black
        // column and row that were scanned.
        if (contentRect != null) {
            contentRect.left = left;
            contentRect.right = right;
            contentRect.top = top;
            contentRect.bottom = bottom;
        }
        return resultDataV;
    }

    /**
     * 得到位图数据（横排）
     * 根据参数1色灰度位图数据，其它为全彩数据
     *
     * @param bitmap      位图指针
     * @param nColorLevel 0:黑白　1:4色　2:8色
     * @param nGrayLevel  灰度等级
     * @return 位图数据指针
     */
    public static byte[] getBitmapDataH(Bitmap bitmap, int nColorLevel, int nGrayLevel, @Nullable Rect contentRect) {
        // Each byte holds 8 horizontally adjacent pixels of one row; columns past width rounded
        // down to a multiple of 8 are dropped.
        final int nDataCellH = bitmap.getWidth() / 8; // 水平方向数据大小
        // Each row takes nGrayPageH bytes: red planes, then green, then blue, each color with
        // nGrayLevel planes of nDataCellH bytes. e.g. width 16, gray 2, color level 1 gives 2 * 2
        // * 2 = 8 bytes per row.
        final int nGrayPageH = (nColorLevel + 1) * nDataCellH * nGrayLevel; // 以高度为分母数据单元大小
        final int nDataSize = nGrayPageH * bitmap.getHeight();

        int w, h;
        int color, r, g, b;
        byte[] imgDataH = new byte[nDataSize];

        final int nStepColor = 256 / (1 << (nGrayLevel));

        int left = bitmap.getWidth(), right = 0, top = bitmap.getHeight(), bottom = 0;

        // The data comes out row-major already, so unlike the vertical form there is no reorder
        // pass, and all planes are filled in one scan.
        for (h = 0; h < bitmap.getHeight(); h++) {
            for (w = 0; w < nDataCellH * 8; w++) {
                color = bitmap.getPixel(w, h);

                if ((0xffffff & color) != 0) {
                    if (w<left) { left = w; }
                    if (w>right) { right = w; }
                    if (h<top) { top = h; }
                    if (h>bottom) { bottom = h; }
                }

                r = ((color >> 16) & 0xff) / nStepColor;
                g = ((color >> 8) & 0xff) / nStepColor;
                b = (color & 0xff) / nStepColor;

                // The outer switch falls through from blue to green to red. Each inner switch
                // falls through from case nGrayLevel down to 1, writing plane j from bit
                // nGrayLevel - 1 - j of the quantized channel, most significant first.
                switch (nColorLevel) {
                    case 2: // 8色 RRGGBB排列
                        switch (nGrayLevel) {
                            case 8:
                                imgDataH[h * nGrayPageH + nGrayLevel * 2 * nDataCellH + nDataCellH * 7 + w / 8] |= (((b >> (nGrayLevel - 8)) & 1) << (7 - (w % 8)));
                            case 7:
                                imgDataH[h * nGrayPageH + nGrayLevel * 2 * nDataCellH + nDataCellH * 6 + w / 8] |= (((b >> (nGrayLevel - 7)) & 1) << (7 - (w % 8)));
                            case 6:
                                imgDataH[h * nGrayPageH + nGrayLevel * 2 * nDataCellH + nDataCellH * 5 + w / 8] |= (((b >> (nGrayLevel - 6)) & 1) << (7 - (w % 8)));
                            case 5:
                                imgDataH[h * nGrayPageH + nGrayLevel * 2 * nDataCellH + nDataCellH * 4 + w / 8] |= (((b >> (nGrayLevel - 5)) & 1) << (7 - (w % 8)));
                            case 4:
                                imgDataH[h * nGrayPageH + nGrayLevel * 2 * nDataCellH + nDataCellH * 3 + w / 8] |= (((b >> (nGrayLevel - 4)) & 1) << (7 - (w % 8)));
                            case 3:
                                imgDataH[h * nGrayPageH + nGrayLevel * 2 * nDataCellH + nDataCellH * 2 + w / 8] |= (((b >> (nGrayLevel - 3)) & 1) << (7 - (w % 8)));
                            case 2:
                                imgDataH[h * nGrayPageH + nGrayLevel * 2 * nDataCellH + nDataCellH + w / 8] |= (((b >> (nGrayLevel - 2)) & 1) << (7 - (w % 8)));
                            case 1:
                                // The blue block starts after the red and green blocks, at offset
                                // nGrayLevel * 2 * nDataCellH within the row.
                                imgDataH[h * nGrayPageH + nGrayLevel * 2 * nDataCellH + w / 8] |= (((b >> (nGrayLevel - 1)) & 1) << (7 - (w % 8)));
                            default:
                                break;
                        }
                    case 1: // 4色
                        switch (nGrayLevel) {
                            case 8:
                                imgDataH[h * nGrayPageH + nGrayLevel * nDataCellH + nDataCellH * 7 + w / 8] |= (((g >> (nGrayLevel - 8)) & 1) << (7 - (w % 8)));
                            case 7:
                                imgDataH[h * nGrayPageH + nGrayLevel * nDataCellH + nDataCellH * 6 + w / 8] |= (((g >> (nGrayLevel - 7)) & 1) << (7 - (w % 8)));
                            case 6:
                                imgDataH[h * nGrayPageH + nGrayLevel * nDataCellH + nDataCellH * 5 + w / 8] |= (((g >> (nGrayLevel - 6)) & 1) << (7 - (w % 8)));
                            case 5:
                                imgDataH[h * nGrayPageH + nGrayLevel * nDataCellH + nDataCellH * 4 + w / 8] |= (((g >> (nGrayLevel - 5)) & 1) << (7 - (w % 8)));
                            case 4:
                                imgDataH[h * nGrayPageH + nGrayLevel * nDataCellH + nDataCellH * 3 + w / 8] |= (((g >> (nGrayLevel - 4)) & 1) << (7 - (w % 8)));
                            case 3:
                                imgDataH[h * nGrayPageH + nGrayLevel * nDataCellH + nDataCellH * 2 + w / 8] |= (((g >> (nGrayLevel - 3)) & 1) << (7 - (w % 8)));
                            case 2:
                                imgDataH[h * nGrayPageH + nGrayLevel * nDataCellH + nDataCellH + w / 8] |= (((g >> (nGrayLevel - 2)) & 1) << (7 - (w % 8)));
                            case 1:
                                // The green block starts after the red block, at offset nGrayLevel
                                // * nDataCellH within the row.
                                imgDataH[h * nGrayPageH + nGrayLevel * nDataCellH + w / 8] |= (((g >> (nGrayLevel - 1)) & 1) << (7 - (w % 8)));
                            default:
                                break;
                        }
                    case 0: // 黑白
                        switch (nGrayLevel) {
                            case 8:
                                imgDataH[h * nGrayPageH + nDataCellH * 7 + w / 8] |= (((r >> (nGrayLevel - 8)) & 1) << (7 - (w % 8)));
                            case 7:
                                imgDataH[h * nGrayPageH + nDataCellH * 6 + w / 8] |= (((r >> (nGrayLevel - 7)) & 1) << (7 - (w % 8)));
                            case 6:
                                imgDataH[h * nGrayPageH + nDataCellH * 5 + w / 8] |= (((r >> (nGrayLevel - 6)) & 1) << (7 - (w % 8)));
                            case 5:
                                imgDataH[h * nGrayPageH + nDataCellH * 4 + w / 8] |= (((r >> (nGrayLevel - 5)) & 1) << (7 - (w % 8)));
                            case 4:
                                imgDataH[h * nGrayPageH + nDataCellH * 3 + w / 8] |= (((r >> (nGrayLevel - 4)) & 1) << (7 - (w % 8)));
                            case 3:
                                imgDataH[h * nGrayPageH + nDataCellH * 2 + w / 8] |= (((r >> (nGrayLevel - 3)) & 1) << (7 - (w % 8)));
                            case 2:
                                imgDataH[h * nGrayPageH + nDataCellH + w / 8] |= (((r >> (nGrayLevel - 2)) & 1) << (7 - (w % 8)));
                            case 1:
                                // e.g. gray 2, x = 10, r = 3: byte 10 / 8 = 1 of this row's plane
                                // 0 gets bit (3 >> 1) & 1 = 1 at position 7 - 10 % 8 = 5, which is
                                // 0x20.
                                imgDataH[h * nGrayPageH + w / 8] |= (((r >> (nGrayLevel - 1)) & 1) << (7 - (w % 8)));
                            default:
                                break;
                        }
                        break;
                }
            }
        }
        // This is the same inclusive box as in the vertical form, covering only the scanned
        // columns.
        if (contentRect != null) {
            contentRect.left = left;
            contentRect.right = right;
            contentRect.top = top;
            contentRect.bottom = bottom;
        }
        return imgDataH;
    }

}
