/*
 * Converts an ARGB bitmap into packed bit planes, one bit per pixel per plane, eight pixels per
 * byte with the first pixel in the highest bit. Each color channel is quantized to nGrayLevel
 * bits, and each bit gets its own plane, most significant bit first; nColor 0, 1 or 2 selects red
 * only, red and green, or red, green and blue. reDrawImage emits row-ordered data padded in width,
 * and reDrawVImage emits column-ordered data padded in height. Each conversion records in
 * mLastPageValidWidth how far the content reaches, and getLastPageValidWidth returns that value
 * until the next conversion overwrites it.
 */
package cn.fenvinor.programpackage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 图片处理类
 */
public class ProgramBitmapHelper {
    /**
     * Last content column plus one plus two pixels of margin, capped at the area width;
     * overwritten by each conversion.
     */
    private int mLastPageValidWidth;

    /**
     * Meaningful only after reDrawImage or reDrawVImage; before either it is 0.
     */
    public int getLastPageValidWidth() {
        return mLastPageValidWidth;
    }

    /**
     * 图片处理函数,数据以位为单位
     *
     * @param srcbmp      源位图
     * @param nGrayLevel  颜色深度
     * @param nColor      0:单色 1:双色 2:三色
     * @param nXpos       x起始位置
     * @param nBitorderBy 对齐像素数
     * @return 图片数据byte[]
     */
    public byte[] reDrawImage(Bitmap srcbmp, int nGrayLevel, int nColor, int nXpos, int
            nBitorderBy, int areaWidth) {
        int nColorPage = nGrayLevel;
        int nWidth = srcbmp.getWidth();

        // X 调整
        if (nXpos % nBitorderBy != 0) {
            // Example with nBitorderBy 32: width 100 and nXpos 40 give 100 + 8 = 108, which the
            // next step raises to 128.
            nWidth += (nXpos % nBitorderBy);
        }

        // 宽度调整
        if (nWidth % nBitorderBy != 0) {
            // Rounds up to the next multiple so every line is a whole number of alignment units
            // and bytes.
            nWidth += (nBitorderBy - nWidth % nBitorderBy);
        }

        int nHeigth = srcbmp.getHeight();

        // 重新生成位图，并填充
        if (nWidth != srcbmp.getWidth()) {
            // The source is drawn shifted right by nXpos mod nBitorderBy, 8 in the example, so the
            // padding stays transparent, reads as pixel 0 and converts to zero bits.
            Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeigth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint();
            canvas.drawBitmap(srcbmp, nXpos % nBitorderBy, 0.0f, p);
            srcbmp = bitmap;
        }

        // Bytes per line of one plane: 128 pixels give 16.
        int nSingleColorLineSize = nWidth / 8;
        int nSingleColorSize = nSingleColorLineSize * srcbmp.getHeight();
        int nSingleColorPagesSize = nSingleColorSize * nColorPage;
        // Total size is the plane size times gray levels times colors: 128 x 16 pixels with
        // nGrayLevel 2 and nColor 1 give 16 * 16 * 2 * 2 = 1024 bytes.
        int nPagesSize = nSingleColorPagesSize * (nColor + 1);
        // Each source row takes nSingleLineSize bytes: the red plane lines first, then green
        // starting nGrayLevel lines in, then blue starting 2 * nGrayLevel lines in.
        int nSingleLineSize = nSingleColorLineSize * (nColor + 1) * nGrayLevel;

        byte[] charLevel = new byte[256];
        byte[] pOneBmpData = new byte[nPagesSize];
        // Quantizes each channel to nGrayLevel bits: with nGrayLevel 2 the step is 64, so 200 maps
        // to 3 and sets the bit in both planes of that channel.
        int nLevel = (1 << nGrayLevel);
        if (nLevel < 2) {
            nLevel = 2;
        }
        int nStepColor = 256 / nLevel;

        for (int i = 0; i < 256; i++) {
            charLevel[i] = (byte) (i / nStepColor);
        }

        int nLastColumn = 0;
        mLastPageValidWidth = 0;
        for (int h = 0; h < srcbmp.getHeight(); h++) {
            for (int w = 0; w < srcbmp.getWidth(); w++) {
                int pixel = srcbmp.getPixel(w, h);
                final int mask = 0xFF;
                // Stored as a byte, 255 reads back as -1, but every shift below is at most 7 and
                // only bit 0 is kept, so sign extension never changes a plane bit.
                byte r = charLevel[(pixel >> 16) & mask];
                byte g = charLevel[(pixel >> 8) & mask];
                byte b = charLevel[(pixel >> 0) & mask];

                final int mask2 = 0xffffff;
                // Alpha is masked off, and any pixel with non-zero RGB moves the last column
                // right, even if its quantized value is zero.
                if ((pixel & mask2) != 0 && w > nLastColumn) {
                    nLastColumn = w;
                }
                // Both switches fall through: nColor 2 writes blue, green and red, and nColor 1
                // writes green and red; a gray level case writes its plane and every plane below
                // it down to plane 0. Only gray levels 1 to 8 have a case, so any other value
                // writes no bits.
                switch (nColor) {
                    case 2:// 三色
                        switch (nGrayLevel) {
                            case 8:
                                // Case 8 writes plane 7 with bit 0 of the channel, and case 1
                                // writes plane 0 with the highest of the nGrayLevel bits.
                                pOneBmpData[h * nSingleLineSize + nGrayLevel * 2 *
                                        nSingleColorLineSize + nSingleColorLineSize * 7 + w /
                                        8] |= (((b >> (nGrayLevel - 8)) & 1) << (7 - w
                                        % 8));
                            case 7:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel * 2 *
                                        nSingleColorLineSize + nSingleColorLineSize * 6 + w /
                                        8] |= (((b >> (nGrayLevel - 7)) & 1) << (7 - w
                                        % 8));
                            case 6:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel * 2 *
                                        nSingleColorLineSize + nSingleColorLineSize * 5 + w /
                                        8] |= (((b >> (nGrayLevel - 6)) & 1) << (7 - w
                                        % 8));
                            case 5:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel * 2 *
                                        nSingleColorLineSize + nSingleColorLineSize * 4 + w /
                                        8] |= (((b >> (nGrayLevel - 5)) & 1) << (7 - w
                                        % 8));
                            case 4:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel * 2 *
                                        nSingleColorLineSize + nSingleColorLineSize * 3 + w /
                                        8] |= (((b >> (nGrayLevel - 4)) & 1) << (7 - w
                                        % 8));
                            case 3:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel * 2 *
                                        nSingleColorLineSize + nSingleColorLineSize * 2 + w /
                                        8] |= (((b >> (nGrayLevel - 3)) & 1) << (7 - w
                                        % 8));
                            case 2:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel * 2 *
                                        nSingleColorLineSize + nSingleColorLineSize + w /
                                        8] |= (((b >> (nGrayLevel - 2)) & 1) << (7 - w
                                        % 8));
                            case 1:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel * 2 *
                                        nSingleColorLineSize + w / 8] |= (((b >> (nGrayLevel - 1))
                                        & 1) << (7 - w % 8));
                        }
                    case 1:// 双色
                        switch (nGrayLevel) {
                            case 8:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel *
                                        nSingleColorLineSize + nSingleColorLineSize * 7 + w /
                                        8] |= (((g >> (nGrayLevel - 8)) & 1) << (7 - w
                                        % 8));
                            case 7:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel *
                                        nSingleColorLineSize + nSingleColorLineSize * 6 + w /
                                        8] |= (((g >> (nGrayLevel - 7)) & 1) << (7 - w
                                        % 8));
                            case 6:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel *
                                        nSingleColorLineSize + nSingleColorLineSize * 5 + w /
                                        8] |= (((g >> (nGrayLevel - 6)) & 1) << (7 - w
                                        % 8));
                            case 5:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel *
                                        nSingleColorLineSize + nSingleColorLineSize * 4 + w /
                                        8] |= (((g >> (nGrayLevel - 5)) & 1) << (7 - w
                                        % 8));
                            case 4:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel *
                                        nSingleColorLineSize + nSingleColorLineSize * 3 + w /
                                        8] |= (((g >> (nGrayLevel - 4)) & 1) << (7 - w
                                        % 8));
                            case 3:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel *
                                        nSingleColorLineSize + nSingleColorLineSize * 2 + w /
                                        8] |= (((g >> (nGrayLevel - 3)) & 1) << (7 - w
                                        % 8));
                            case 2:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel *
                                        nSingleColorLineSize + nSingleColorLineSize + w /
                                        8] |= (((g >> (nGrayLevel - 2)) & 1) << (7 - w
                                        % 8));
                            case 1:
                                pOneBmpData[h * nSingleLineSize + nGrayLevel *
                                        nSingleColorLineSize + w / 8] |= (((g >> (nGrayLevel - 1))
                                        & 1) << (7 - w % 8));
                        }
                    case 0:// 单色
                        switch (nGrayLevel) {
                            case 8:
                                pOneBmpData[h * nSingleLineSize + nSingleColorLineSize * 7 + w
                                        / 8] |= (((r >> (nGrayLevel - 8)) & 1) << (7 - w
                                        % 8));
                            case 7:
                                pOneBmpData[h * nSingleLineSize + nSingleColorLineSize * 6 + w
                                        / 8] |= (((r >> (nGrayLevel - 7)) & 1) << (7 - w
                                        % 8));
                            case 6:
                                pOneBmpData[h * nSingleLineSize + nSingleColorLineSize * 5 + w
                                        / 8] |= (((r >> (nGrayLevel - 6)) & 1) << (7 - w
                                        % 8));
                            case 5:
                                pOneBmpData[h * nSingleLineSize + nSingleColorLineSize * 4 + w
                                        / 8] |= (((r >> (nGrayLevel - 5)) & 1) << (7 - w
                                        % 8));
                            case 4:
                                pOneBmpData[h * nSingleLineSize + nSingleColorLineSize * 3 + w
                                        / 8] |= (((r >> (nGrayLevel - 4)) & 1) << (7 - w
                                        % 8));
                            case 3:
                                pOneBmpData[h * nSingleLineSize + nSingleColorLineSize * 2 + w
                                        / 8] |= (((r >> (nGrayLevel - 3)) & 1) << (7 - w
                                        % 8));
                            case 2:
                                pOneBmpData[h * nSingleLineSize + nSingleColorLineSize + w /
                                        8] |= (((r >> (nGrayLevel - 2)) & 1) << (7 - w
                                        % 8));
                            case 1:
                                pOneBmpData[h * nSingleLineSize + w / 8] |= (((r >> (nGrayLevel -
                                        1)) & 1) << (7 - w % 8));
                        }
                }
            }
        }

        // cache the last bitmap width information
        nLastColumn += 1;
        // Removes the shift added before drawing to return to source coordinates: last lit column
        // 50 with shift 8 gives 51 - 8 = 43, then 45 after the margin, or areaWidth if that is
        // smaller.
        nLastColumn -= (nXpos % nBitorderBy);
        mLastPageValidWidth = (nLastColumn + 2) <= areaWidth ? (nLastColumn + 2) : areaWidth;

        return pOneBmpData;
    }

    /**
     * 竖向图片处理函数,数据以位为单位
     *
     * @param srcbmp      源位图
     * @param nGrayLevel  灰度值
     * @param nColor      0:单色 1:双色 2:三色
     * @param nBitorderBy 对齐像素数
     * @return 图片数据
     */
    public byte[] reDrawVImage(Bitmap srcbmp, int nGrayLevel, int nColor, int nBitorderBy, int
            areaWidth) {
        int nWidth = srcbmp.getWidth();
        int nHeigth = srcbmp.getHeight();

        // 高度调整
        if (nHeigth % nBitorderBy != 0) {
            // Only the height is padded, at the bottom, and no x shift is applied: height 20
            // becomes 32, giving 4 bytes per column per plane.
            nHeigth += (nBitorderBy - nHeigth % nBitorderBy);
        }

        // 重新生成位图，并填充
        if (nHeigth != srcbmp.getHeight()) {
            Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeigth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint();
            canvas.drawBitmap(srcbmp, 0, 0.0f, p);
            srcbmp = bitmap;
        }

        int nColorPage = nGrayLevel;
        int nSingleColorRowSize = nHeigth / 8;
        int nSingleColorSize = nSingleColorRowSize * nWidth;
        int nSingleColorPagesSize = nSingleColorSize * nColorPage;
        int nPagesSize = nSingleColorPagesSize * (nColor + 1);

        // First-pass layout: red block at 0, green at nSingleColorPagesSize, blue at twice that;
        // within a block plane k starts at nSingleColorSize * k, and column w at w *
        // nSingleColorRowSize within its plane.
        byte[] pOneBmpData = new byte[nPagesSize];

        int nLastColumn = 0;
        mLastPageValidWidth = 0;
        int nfenmu = 1;
        // nfenmu is the quantization step, 256 / 2^nGrayLevel: 64 for nGrayLevel 2, so 200 becomes
        // 3. A gray level above 8 makes it zero, and the divisions below throw
        // ArithmeticException.
        nfenmu = (int) Math.pow(2, nGrayLevel);
        nfenmu = 256 / nfenmu;
        int k = 0;
        // The whole bitmap is read once per plane k; plane k keeps bit nColorPage - k - 1, so
        // plane 0 holds the most significant bit.
        for (k = 0; k < nColorPage; k++) {
            for (int w = 0; w < srcbmp.getWidth(); w++) {
                for (int h = 0; h < srcbmp.getHeight(); h++) {
                    int argbcolor = srcbmp.getPixel(w, h);
                    int r = ((argbcolor & 0xff0000) >> 16) / nfenmu;
                    int g = ((argbcolor & 0xff00) >> 8) / nfenmu;
                    int b = (argbcolor & 0xff) / nfenmu;
                    // Falls through from blue to green to red, so nColor 2 writes all three color
                    // blocks; the break after red ends the chain.
                    switch (nColor) {
                        case 2:// 三色
                            pOneBmpData[nSingleColorPagesSize * 2 + (w *
                                    nSingleColorRowSize + nSingleColorSize * k + (h / 8))] |=
                                    ((1 << (nColorPage - k - 1) & b) > 0 ? (byte) (1 << (7 - h %
                                            8)) : (byte) 0x00);
                            // Unlike reDrawImage, only a non-zero quantized channel that is
                            // written counts as content, so values below one step do not move the
                            // last column.
                            if (b != 0 && w > nLastColumn) {
                                nLastColumn = w;
                            }
                        case 1:// 双色
                            pOneBmpData[(w * nSingleColorRowSize + nSingleColorSize * k + (h /
                                    8)) + nSingleColorPagesSize] |= ((1 << (nColorPage - k - 1) &
                                    g) > 0 ? (byte) (1 << (7 - h % 8)) : (byte) 0x00);
                            if (g != 0 && w > nLastColumn) {
                                nLastColumn = w;
                            }
                        case 0:// 单色
                            pOneBmpData[(w * nSingleColorRowSize + nSingleColorSize * k + h / 8)
                                    ] |= ((1 << (nColorPage - k - 1) & r) > 0 ? (byte) (1 << (7 -
                                    h % 8)) : (byte) 0x00);
                            if (r != 0 && w > nLastColumn) {
                                nLastColumn = w;
                            }
                            break;
                    }
                }
            }
        }

        // Regroups the planes by column: for each column, the nSingleColorRowSize bytes of every
        // plane follow one another, red planes first, then green, then blue.
        byte[] pData = new byte[nPagesSize];
        // nPages is nGrayLevel * (nColor + 1): height 32, nGrayLevel 1 and nColor 1 give 2 pages,
        // so column w takes pData bytes 8w to 8w + 7, red in the first four.
        int nPages = nPagesSize / nSingleColorSize;
        int nCopyOffset = 0;
        for (int w = 0; w < nWidth; w++) {
            for (int n = 0; n < nPages; n++) {
                for (int nIndex = 0; nIndex < nSingleColorRowSize; nIndex++) {
                    pData[nCopyOffset + nIndex] = pOneBmpData[n * nSingleColorSize + w *
                            nSingleColorRowSize + nIndex];
                }
                nCopyOffset += nSingleColorRowSize;
            }
        }

        // cache the last bitmap width information
        mLastPageValidWidth = nLastColumn + 1;
        // Adds two pixels of margin and caps at areaWidth: last column 50 with areaWidth 64 gives
        // 51 + 2 = 53.
        mLastPageValidWidth = (mLastPageValidWidth + 2) <= areaWidth ? (mLastPageValidWidth + 2) :
                areaWidth;

        return pData;
    }
}
