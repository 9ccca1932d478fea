/*
 * Renders short strings into ARGB bitmaps using a bitmap font read from an asset file chosen by
 * font size. setFontSize must run first: it reads the file, takes the glyph height, the strip
 * width and two glyph widths from its header, and keeps the glyph bits; until then the widths and
 * height are zero and the bit array is null. Each character is looked up in FONT_SOURCE. Its index
 * selects a glyph in one horizontal strip, and the glyph's set bits become pixels of the requested
 * color.
 */
package cn.fenvinor.programpackage;

import android.content.Context;
import android.graphics.Bitmap;

import cn.fenvinor.simplecolorprogram.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>function:</b> font helper for single words
 */
public class FontLibraryHelper {
    /**
     * Width in pixels of one row of the glyph strip, which holds every glyph side by side, so it
     * is also the distance in bits between one glyph row and the next.
     */
    private int mTotalWidth;
    private int mHeight;
    /**
     * Packed glyph bits, eight pixels per byte with the leftmost pixel in the highest bit, rows
     * mTotalWidth bits apart.
     */
    private byte[] mFontsDatas;
    private byte[] mResourceDatas;
    private int mSingleWidth;
    private int mChineseWidth;
    private static final String FONT_SOURCE = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ年月日时分秒時星期天一二三四五六";
    /**
     * The first 67 characters of FONT_SOURCE are the digits, five punctuation marks and the Latin
     * letters in both cases, and they use mSingleWidth; the CJK characters after them use
     * mChineseWidth.
     */
    private static final int FONT_NUM_EN_COUNT = 67;
    /**
     * Cleared when the asset cannot be read or yields no glyph bits; nothing in this class sets it
     * back to true.
     */
    public boolean isSuccess = true;

    // 字库文件
    public void setFontSize(final Context context, int fontSize) {
        // When either check below fails, the width, height and glyph fields keep whatever values
        // they had before.
        mResourceDatas = getResourceDatas(context, fontSize);
        if (mResourceDatas != null && mResourceDatas.length > 0) {
            mFontsDatas = getResultDatas(mResourceDatas);
            if (mFontsDatas != null && mFontsDatas.length > 0) {
                // Only width table entries 0 and 67 are read, so every glyph in a group is drawn
                // with that group's width.
                mSingleWidth = getFontsWidth(mResourceDatas, 0);
                mChineseWidth = getFontsWidth(mResourceDatas, FONT_NUM_EN_COUNT);
                mHeight = Utils.byteArrayToInt(mResourceDatas, 8, 1);
                mTotalWidth = getTotalWidth(mResourceDatas);
            } else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }
    }

    public int getSingleWidth() {
        return mSingleWidth;
    }

    public int getChineseWidth() {
        return mChineseWidth;
    }

    /**
     * 获取总宽度
     *
     * @param datas bhf文件资源数组
     * @return 总宽度
     */
    private int getTotalWidth(byte[] datas) {
        return Utils.getIntFromSmallOrder(Utils.byteArrayToInt(datas, 6, 2), true);
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * 获取字库总数
     *
     * @param datas bhf文件资源数组
     * @return 字库总数
     */
    private int getTotalFonts(byte[] datas) {
        // The glyph count, read from header bytes 9 and 10, is also the length of the
        // one-byte-per-glyph width table that starts at offset 11.
        return Utils.getIntFromSmallOrder(Utils.byteArrayToInt(datas, 9, 2), true);
    }

    /**
     * 获取指定字库宽度
     *
     * @param datas    bhf文件资源数组
     * @param position 字库位置
     * @return 宽度
     */
    private int getFontsWidth(byte[] datas, int position) {
        int totalFonts = getTotalFonts(datas);
        // Cuts the width table out of the header and reads entry position from it, one byte per
        // glyph.
        return Utils.byteArrayToInt(Utils.getNewByteArray(datas, 11, totalFonts), position, 1);
    }

    /**
     * 返回有效数据
     *
     * @param datas bhf文件资源数组
     * @return 有效数据
     */
    private byte[] getResultDatas(byte[] datas) {
        int totalFonts = getTotalFonts(datas);
        // Glyph bits start right after the width table and stop one byte before the end of the
        // file, so the final byte is never used; with 83 glyphs the data starts at offset 94.
        byte[] resultDatas = Utils.getNewByteArray(datas, 11 + totalFonts, datas.length -
                (11 + totalFonts) - 1);
        return resultDatas;
    }

    /**
     * 获取assets中指定字号的bhf文件有效数据
     *
     * @param fontSize 字号
     * @return 有效数据
     */
    private byte[] getResourceDatas(final Context context, int fontSize) {
        byte[] datas = null;
        try {
            // Sizes outside 9 to 36 fall back to 12, so fontSize 40 loads clock_fonts/font12.bhf.
            if (fontSize < 9 || fontSize > 36) {
                fontSize = 12;
            }
            InputStream is = context.getAssets().open("clock_fonts/font" + fontSize + ".bhf");
            if (is != null) {
                byte byteBuffer[] = new byte[1024];
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                int len = -1;
                // Copies the whole stream in 1 KB chunks, since a single read may return fewer
                // bytes than the file holds.
                while ((len = is.read(byteBuffer)) != -1) {
                    bs.write(byteBuffer, 0, len);
                }
                datas = bs.toByteArray();
                is.close();
                bs.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * 生成多张图
     *
     * @param bitmapWidth 位图宽度
     * @param fontColor   字体颜色
     * @return 多张位图数组
     */
    public List<Bitmap> getBitmaps(String[] strs, int bitmapWidth, int fontColor) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // Every string gets the same bitmapWidth, so shorter ones are centred and longer ones are
        // clipped.
        for (String str : strs) {
            Bitmap resultBitmap = getResultBitmap(str, bitmapWidth, fontColor);
            bitmaps.add(resultBitmap);
        }
        return bitmaps;
    }

    /**
     * 生成一张图
     *
     * @param fontColor 字体颜色
     * @return 位图
     */
    public Bitmap getResultBitmap(String words, int fontColor) {
        // Sizes the bitmap to exactly fit the text, so no centring offset applies.
        int bitmapWidth = getBitmapWidth(words);
        return getResultBitmap(words, bitmapWidth, fontColor);
    }

    /**
     * 位图数据组合
     *
     * @param bitmapWidth 位图宽度
     * @param fontColor   字体颜色
     * @return 位图
     */
    public Bitmap getResultBitmap(String words, int bitmapWidth, int fontColor) {
        // Text wider than bitmapWidth is cut at the right edge. A wider bitmap centres the text.
        // Empty words reach here as width 0 through the two-argument overload, which createBitmap
        // rejects.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmapWidth, mHeight, Bitmap.Config.ARGB_8888);
        int offset = 0;
        // Example: bitmapWidth 40 and a text width of 30 start the first glyph at x 5.
        int wordsWidth = getBitmapWidth(words);
        if (bitmapWidth > wordsWidth) {
            offset += (bitmapWidth - wordsWidth) / 2;
        }
        for (char c : words.toCharArray()) {
            int position = FONT_SOURCE.indexOf(c);
            if (position < 0) {
                // unknown characters leave a blank of single width
                offset += mSingleWidth;
                continue;
            }
            // drawChar returns the x where the next glyph starts.
            offset = drawChar(resultBitmap, offset, 0, position, fontColor);
        }

        return resultBitmap;
    }

    /**
     * 拼接单张图
     *
     * @param bmpX     位图的起始位置(x)
     * @param bmpY     位图的起始位置(y)
     * @param position 字库位置
     * @return 字库偏移量
     */
    private int drawChar(Bitmap bmp, int bmpX, int bmpY, int position, int fontColor) {
        int offset, fontWidth;
        // Glyph x in the strip: single-width glyphs come first, so '3' at index 3 with width 6
        // starts at 18, and CJK index 70 with widths 6 and 12 starts at 6 * 67 + 3 * 12 = 438.
        if (position < FONT_NUM_EN_COUNT) {
            offset = (position * mSingleWidth);
            fontWidth = mSingleWidth;
        } else {
            offset = mSingleWidth * FONT_NUM_EN_COUNT + (position -
                    FONT_NUM_EN_COUNT) * mChineseWidth;
            fontWidth = mChineseWidth;
        }
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < fontWidth; x++) {
                // Bit index in the strip: with mTotalWidth 500, row 1 of '3' at x 0 gives 518,
                // which is byte 64 with mask 1 << 1.
                int index = mTotalWidth * y + x + offset;
                // Pixels past the right edge are dropped, and unset bits leave the pixel as
                // created, transparent.
                if ((mFontsDatas[index / 8] & (1 << (8 - (index % 8) - 1))) > 0 && bmpX + x < bmp.getWidth()) {
                    bmp.setPixel(bmpX + x, bmpY + y, fontColor);
                }
            }
        }
        return bmpX + fontWidth;
    }

    /**
     * 获取位图宽度
     *
     * @param str 需要显示的字符
     * @return 位图宽度
     */
    private int getBitmapWidth(String str) {
        int bitmapWidth = 0;
        // Must match the advances used while drawing, or the centring in getResultBitmap is off.
        for (char c : str.toCharArray()) {
            int position = FONT_SOURCE.indexOf(c);
            // Unknown characters count as single width, matching the blank that drawing leaves for
            // them.
            if (position < 0) {
                bitmapWidth += mSingleWidth;
                continue;
            }
            if (position < FONT_NUM_EN_COUNT) {
                // 数字
                bitmapWidth += mSingleWidth;
            } else {
                // 汉字
                bitmapWidth += mChineseWidth;
            }
        }
        return bitmapWidth;
    }
}
