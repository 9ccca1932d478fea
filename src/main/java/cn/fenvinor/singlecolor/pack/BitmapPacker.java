/*
 * Packs a bitmap's pixels into bit planes and reports the bounding box of its non-black pixels.
 * Each channel value is cut down to 2^colorBits levels by integer division. Each bit of that level
 * then goes into its own plane, most significant plane first, with one bit per pixel.
 * encodeColumns packs 8 vertically adjacent pixels per byte and returns the bytes column by
 * column, while encodeRows packs 8 horizontally adjacent pixels per byte and returns them row by
 * row. RGB picks the channels: 0 is red only, 1 adds green and 2 adds blue, stored in red, green,
 * blue order.
 */
package cn.fenvinor.singlecolor.pack;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.Nullable;

public class BitmapPacker {

    /**
     * Result layout: for each column, the height/8 bytes of every red plane (most significant
     * first), then every green and blue plane if RGB asks for them. The top pixel of each 8-row
     * group sits in bit 7. The height is expected to be a multiple of 8, since rows are grouped
     * into whole bytes.
     */
    public static byte[] encodeColumns(Bitmap bitmap, int RGB, int colorBits, @Nullable Rect rect) {
        int modelPointCount = bitmap.getHeight() / 8;
        int modelByteCount = bitmap.getWidth() * modelPointCount;
        int modelRGBCount = modelByteCount * colorBits;
        // These are bytes per column per plane, per plane, per channel and in total. For example,
        // a 2x16 bitmap with colorBits 2 and RGB 0 gives 2, 4, 8 and 8.
        int totalCount = modelRGBCount * (RGB + 1);
        byte[] data = new byte[totalCount];

        int colorTotal = (1 << colorBits);
        // colorBits from 1 to 8 keeps colorStep at least 1. With colorBits 2 the step is 64, so a
        // channel value of 200 becomes level 3 (binary 11).
        int colorStep = 256 / colorTotal;

        int minX = bitmap.getWidth();
        int maxX = 0;
        int minY = bitmap.getHeight();
        int maxY = 0;

        //对每个像素点解析
        for (int k = 0; k < colorBits; k++) {
            // Each pass over the pixels fills plane k of every selected channel. The bounding-box
            // update below runs on every pass but yields the same box each time.
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    int color = bitmap.getPixel(x, y);
                    int c = color & 0x00FFFFFF;
                    // Any pixel whose RGB is nonzero widens the box, whatever its alpha. If none
                    // is found the box stays at minX=width, maxX=0, minY=height, maxY=0.
                    if (c != 0) {
                        if (x < minX) {
                            minX = x;
                        }
                        if (x > maxX) {
                            maxX = x;
                        }
                        if (y < minY) {
                            minY = y;
                        }
                        if (y > maxY) {
                            maxY = y;
                        }
                    }
                    // 求出每个像素点的RGB
                    int r = ((color >> 16) & 0xff) / colorStep;
                    int g = ((color >> 8) & 0xff) / colorStep;
                    int b = ((color) & 0xff) / colorStep;

                    // 当前颜色位的掩码，最高位在前
                    int hb = (1 << (colorBits - k - 1));
                    // 当前字节的掩码
                    int bit = 1 << (7 - (y % 8));
                    // The intermediate layout is channel, then plane, then column, then byte. For
                    // example, with height 16, width 2, x=1, k=1 and y=9, the byte is 1*2 + 4*1 +
                    // 1 = 7 and the bit is 0x40.
                    int index = (x) * modelPointCount + modelByteCount * k + (y / 8);
                    // The cases fall through, so RGB 2 writes blue, green and red, and RGB 1
                    // writes green and red.
                    switch (RGB) {
                        case 2:
                            data[index + 2 * modelRGBCount] |= (b & hb) > 0 ? bit : 0;
                        case 1:
                            data[index + modelRGBCount] |= (g & hb) > 0 ? bit : 0;
                        case 0:
                            data[index] |= (r & hb) > 0 ? bit : 0;
                    }
                }
            }
        }

        byte[] res = new byte[totalCount];
        // groupCount equals colorBits*(RGB+1), the number of planes across all channels. The copy
        // regroups the bytes so that each column's slices from every plane sit together. In the
        // 2x16, colorBits 2 example, res is data[0..1], data[4..5], data[2..3], data[6..7].
        int groupCount = totalCount / modelByteCount;
        int index = 0;
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < groupCount; j++) {
                System.arraycopy(data, i * modelPointCount + j * modelByteCount, res, index, modelPointCount);
                index += modelPointCount;
            }

        }

        // right and bottom receive the last non-black column and row themselves, so the bounds are
        // inclusive.
        if (rect != null) {
            rect.left = minX;
            rect.right = maxX;
            rect.top = minY;
            rect.bottom = maxY;
        }

        return res;
    }

    /**
     * Result layout: for each row, width/8 bytes per plane, red planes first (most significant
     * first), then green and blue planes as RGB asks. The leftmost pixel of each 8-pixel group
     * sits in bit 7. The width needs to be a multiple of 8 for every pixel to get a byte;
     * TextBitmapEncoder pads to that before calling.
     */
    public static byte[] encodeRows(Bitmap bitmap, int RGB, int colorDepth, @Nullable Rect rect) {
        // 每行每个颜色位的字节数
        int modelPointCount = bitmap.getWidth() / 8;

        // 每行的字节数
        int modelRGBCount = (RGB + 1) * modelPointCount * colorDepth;

        int totalCount = modelRGBCount * bitmap.getHeight();
        byte[] data = new byte[totalCount];

        int colorTotal = (1 << colorDepth); // 需要编码的颜色个数
        int colorStep = 256 / colorTotal;


        int minX = bitmap.getWidth();
        int maxX = 0;
        int minY = bitmap.getHeight();
        int maxY = 0;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                int c = color & 0x00FFFFFF;
                if (c != 0) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
                // 求出每个像素点的RGB
                int r = ((color >> 16) & 0xff) / colorStep;
                int g = ((color >> 8) & 0xff) / colorStep;
                int b = ((color) & 0xff) / colorStep;

                // The outer cases fall through: 2 writes blue, then green, then red, and 1 writes
                // green, then red. The break after the blue planes only leaves the inner switch.
                switch (RGB) {
                    case 2:
                        // The inner cases fall through from colorDepth down to 1, writing planes
                        // colorDepth-1 down to 0. Plane p holds bit colorDepth-1-p of the level,
                        // so plane 0 is the most significant. A colorDepth outside 1..8 writes
                        // nothing.
                        switch (colorDepth) {
                            case 8:
                                // Blue planes start after the 2*colorDepth red and green planes of
                                // the row.
                                data[y * modelRGBCount + colorDepth * 2 * modelPointCount + (7) * modelPointCount + (x / 8)] |= ((b >> (colorDepth - 8)) & 0x01) << (7 - (x % 8));
                            case 7:
                                data[y * modelRGBCount + colorDepth * 2 * modelPointCount + (6) * modelPointCount + (x / 8)] |= ((b >> (colorDepth - 7)) & 0x01) << (7 - (x % 8));
                            case 6:
                                data[y * modelRGBCount + colorDepth * 2 * modelPointCount + (5) * modelPointCount + (x / 8)] |= ((b >> (colorDepth - 6)) & 0x01) << (7 - (x % 8));
                            case 5:
                                data[y * modelRGBCount + colorDepth * 2 * modelPointCount + (4) * modelPointCount + (x / 8)] |= ((b >> (colorDepth - 5)) & 0x01) << (7 - (x % 8));
                            case 4:
                                data[y * modelRGBCount + colorDepth * 2 * modelPointCount + (3) * modelPointCount + (x / 8)] |= ((b >> (colorDepth - 4)) & 0x01) << (7 - (x % 8));
                            case 3:
                                data[y * modelRGBCount + colorDepth * 2 * modelPointCount + (2) * modelPointCount + (x / 8)] |= ((b >> (colorDepth - 3)) & 0x01) << (7 - (x % 8));
                            case 2:
                                data[y * modelRGBCount + colorDepth * 2 * modelPointCount + (1) * modelPointCount + (x / 8)] |= ((b >> (colorDepth - 2)) & 0x01) << (7 - (x % 8));
                            case 1:
                                data[y * modelRGBCount + colorDepth * 2 * modelPointCount + (x / 8)] |= ((b >> (colorDepth - 1)) & 0x01) << (7 - (x % 8));
                                break;
                        }
                    case 1:
                        switch (colorDepth) {
                            case 8:
                                data[y * modelRGBCount + colorDepth * modelPointCount + (7) * modelPointCount + (x / 8)] |= ((g >> (colorDepth - 8)) & 0x01) << (7 - (x % 8));
                            case 7:
                                data[y * modelRGBCount + colorDepth * modelPointCount + (6) * modelPointCount + (x / 8)] |= ((g >> (colorDepth - 7)) & 0x01) << (7 - (x % 8));
                            case 6:
                                data[y * modelRGBCount + colorDepth * modelPointCount + (5) * modelPointCount + (x / 8)] |= ((g >> (colorDepth - 6)) & 0x01) << (7 - (x % 8));
                            case 5:
                                data[y * modelRGBCount + colorDepth * modelPointCount + (4) * modelPointCount + (x / 8)] |= ((g >> (colorDepth - 5)) & 0x01) << (7 - (x % 8));
                            case 4:
                                data[y * modelRGBCount + colorDepth * modelPointCount + (3) * modelPointCount + (x / 8)] |= ((g >> (colorDepth - 4)) & 0x01) << (7 - (x % 8));
                            case 3:
                                data[y * modelRGBCount + colorDepth * modelPointCount + (2) * modelPointCount + (x / 8)] |= ((g >> (colorDepth - 3)) & 0x01) << (7 - (x % 8));
                            case 2:
                                data[y * modelRGBCount + colorDepth * modelPointCount + (1) * modelPointCount + (x / 8)] |= ((g >> (colorDepth - 2)) & 0x01) << (7 - (x % 8));
                            case 1:
                                data[y * modelRGBCount + colorDepth * modelPointCount + (x / 8)] |= ((g >> (colorDepth - 1)) & 0x01) << (7 - (x % 8));
                        }
                    case 0:
                        switch (colorDepth) {
                            case 8:
                                data[y * modelRGBCount + (7) * modelPointCount + (x / 8)] |= ((r >> (colorDepth - 8)) & 0x01) << (7 - (x % 8));
                            case 7:
                                data[y * modelRGBCount + (6) * modelPointCount + (x / 8)] |= ((r >> (colorDepth - 7)) & 0x01) << (7 - (x % 8));
                            case 6:
                                data[y * modelRGBCount + (5) * modelPointCount + (x / 8)] |= ((r >> (colorDepth - 6)) & 0x01) << (7 - (x % 8));
                            case 5:
                                data[y * modelRGBCount + (4) * modelPointCount + (x / 8)] |= ((r >> (colorDepth - 5)) & 0x01) << (7 - (x % 8));
                            case 4:
                                data[y * modelRGBCount + (3) * modelPointCount + (x / 8)] |= ((r >> (colorDepth - 4)) & 0x01) << (7 - (x % 8));
                            case 3:
                                data[y * modelRGBCount + (2) * modelPointCount + (x / 8)] |= ((r >> (colorDepth - 3)) & 0x01) << (7 - (x % 8));
                            case 2:
                                data[y * modelRGBCount + (1) * modelPointCount + (x / 8)] |= ((r >> (colorDepth - 2)) & 0x01) << (7 - (x % 8));
                            case 1:
                                // For example, with width 16, RGB 0 and colorDepth 1, a pixel at
                                // x=9, y=3 with red 200 gives level 1 and sets bit 0x40 of
                                // data[3*2 + 1].
                                data[y * modelRGBCount + (x / 8)] |= ((r >> (colorDepth - 1)) & 0x01) << (7 - (x % 8));
                        }
                        break;
                }
            }
        }
        if (rect != null) {
            rect.left = minX;
            rect.right = maxX;
            rect.top = minY;
            rect.bottom = maxY;
        }
        return data;
    }

}
