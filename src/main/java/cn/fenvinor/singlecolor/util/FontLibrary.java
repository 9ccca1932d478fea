/*
 * Renders a text string into an ARGB bitmap using bitmap fonts read from asset files, one file per
 * font size. getFontBitmap loads the bytes for a size and reads header fields: the two cell
 * widths, the glyph height, the strip width and the glyph count. It then measures the string and
 * passes everything to getFontBitmaps, which cuts out the glyph bit data and draws each character
 * pixel by pixel. Two-byte header fields are read big-endian and then byte-swapped, so the file
 * stores them little-endian.
 */
package cn.fenvinor.singlecolor.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FontLibrary {

    /**
     * A character's index in this string is its glyph index in the font data. Indices below
     * FONT_NUM_EN_COUNT cover the digits, five punctuation marks and both alphabets; later indices
     * are the wide characters.
     */
    private static final String FONT_SOURCE = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ年月日时分秒時星期天一二三四五六";

    /**
     * Number of narrow glyphs. It is also the width-table entry that holds the wide glyph width.
     */
    private static final int FONT_NUM_EN_COUNT = 67;

    private Context mContext;

    public FontLibrary(Context context) {
        mContext = context;
    }

    /**
     * Returns null for an empty string, a size outside 9 to 36, or a measured width of zero.
     */
    public Bitmap getFontBitmap(String src, int fontSize, int fontColor) {
        if (src == null || "".equals(src)){
            return null;
        }
        // only font sizes 9 to 36 are supported
        if (fontSize < 9 || fontSize > 36) {
            return null;
        }

        byte[] resourceDatas = getResourceDatas(fontSize);
        int singleWidth = getSingleWidth(resourceDatas);
        int chineseWidth = getChineseWidth(resourceDatas);
        int height = getHeight(resourceDatas);

        // For example, "12:30" with singleWidth 6 is five narrow cells, so the bitmap is 30 pixels
        // wide.
        int bitmapWidth = getBitmapWidth(src, singleWidth, chineseWidth);
        if (bitmapWidth <= 0){
            return null;
        }
        List<Bitmap> bitmaps = getFontBitmaps(new String[]{src}, resourceDatas,
                bitmapWidth, singleWidth,
                chineseWidth, height,
                fontColor);
        if (bitmaps == null || bitmaps.size() <= 0){
            return null;
        }

        return bitmaps.get(0);
    }

    /**
     * Each string gets its own bitmap of bitmapWidth by height pixels, with the text centred
     * horizontally.
     */
    public List<Bitmap> getFontBitmaps(String[] src, byte[] resourceDatas,
                                       int bitmapWidth, int singleWidth,
                                       int chineseWidth, int height,
                                       int fontColor) {
        int totalWidth = getTotalWidth(resourceDatas);
        byte[] resultDatas = getResultDatas(resourceDatas);
        List<Bitmap> bitmaps = getBitmaps(src, resultDatas,
                totalWidth, bitmapWidth, height,
                singleWidth, chineseWidth,
                fontColor);
        return bitmaps;
    }

    public int getSingleWidth(byte[] resourceDatas) {
       return getFontsWidth(resourceDatas, 0);
    }

    public int getChineseWidth(byte[] resourceDatas) {
        return getFontsWidth(resourceDatas, FONT_NUM_EN_COUNT);
    }

    public byte[] getResourceDatas(int fontSize) {
        byte[] datas = null;
        try {
            // An out-of-range size falls back to size 12 here, although getFontBitmap already
            // rejects such sizes.
            if (fontSize < 9 || fontSize > 36){
                fontSize = 12;
            }
            InputStream is = mContext.getAssets().open("clock_fonts/font"+String.valueOf(fontSize)+".bhf");
            if(is != null){
                byte[] buffer = new byte[1024];
                int len = -1;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while((len = is.read(buffer)) != -1){
                    baos.write(buffer, 0, len);
                }
                datas = baos.toByteArray();
                is.close();
                baos.close();
            }
        } catch (Exception e) {
            // If the asset cannot be opened or read, the stack trace is printed and null is
            // returned.
            e.printStackTrace();
        }

        return datas;
    }

    private int getTotalWidth(byte[] datas) {
        // Bytes 6 and 7 hold the bit width of one row of the whole glyph strip. For example, bytes
        // 0x40 0x01 read as 0x4001, and the swap turns that into 0x0140, which is 320.
        int totalWidth = byteArrayToInt(datas, 6, 2);
        return getLittleEndingInt(totalWidth);
    }

    public int getHeight(byte[] datas) {
        return byteArrayToInt(datas, 8, 1);
    }

    private int getTotalFonts(byte[] datas) {
        int totalFonts = byteArrayToInt(datas, 9, 2);
        return getLittleEndingInt(totalFonts);
    }

    /**
     * The width table has one byte per glyph and starts at byte 11. Only entries 0 and 67 are
     * read, so all narrow glyphs share one width and all wide glyphs share the other.
     */
    private int getFontsWidth(byte[] datas, int position) {
        int totalFonts = getTotalFonts(datas);
        byte[] widthDatas = clipByteArray(datas, 11, totalFonts);
        return byteArrayToInt(widthDatas, position, 1);
    }

    private byte[] getResultDatas(byte[] datas) {
        int totalFonts = getTotalFonts(datas);
        // The glyph bits start right after the width table, and the file's last byte is left out.
        return clipByteArray(datas, 11+totalFonts, datas.length-11-totalFonts-1);
    }

    private List<Bitmap> getBitmaps(String[] strs, byte[] bytes,
                                    int totalWidth, int dataWidth, int height,
                                    int singleWidth, int chineseWidth,
                                    int fontColor) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for(String str : strs) {
            Bitmap resultBitmap = getResultBitmap(bytes, str,
                    totalWidth, dataWidth, height,
                    singleWidth, chineseWidth,
                    fontColor);
            bitmaps.add(resultBitmap);
        }

        return bitmaps;
    }

    private Bitmap getResultBitmap(byte[] bytes, String chars,
                                   int totalWidth, int dataWidth, int height,
                                   int singleWidth, int chineseWidth,
                                   int fontColor) {
        Bitmap resultBitmap = Bitmap.createBitmap(
                dataWidth, height, Bitmap.Config.ARGB_8888);
        int offset = 0;
        // When the bitmap is wider than the text, the start offset is half the surplus. For
        // example, dataWidth 40 and text width 30 give offset 5.
        int wordsWidth = getBitmapWidth(chars, singleWidth, chineseWidth);
        if (dataWidth > wordsWidth) {
            offset += (dataWidth - wordsWidth) / 2;
        }
        char[] charArray = chars.toCharArray();
        for (char c : charArray) {
            int position = FONT_SOURCE.indexOf(c);
            if (position < 0) {
                // A character not in FONT_SOURCE draws nothing but still takes a narrow cell,
                // which matches how getBitmapWidth measures it.
                offset += singleWidth;
                continue;
            }
            offset = drawChar(resultBitmap, offset, 0, bytes, position, totalWidth, height, singleWidth, chineseWidth, fontColor);
        }
        return resultBitmap;
    }

    private int drawChar(Bitmap bmp, int bmpX, int bmpY, byte[] bytes, int position,
                         int totalWidth, int height,
                         int singleWidth, int chineseWidth, int fontColor){
        int offset;
        int fontWidth;
        // Glyphs lie side by side in one strip, narrow glyphs first and then wide ones, so offset
        // is the glyph's first column in the strip.
        if (position < FONT_NUM_EN_COUNT) {
            offset = position * singleWidth;
            fontWidth = singleWidth;
        } else {
            // For example, with singleWidth 6 and chineseWidth 12, position 69 starts at 6*67 +
            // 2*12 = 426.
            offset = singleWidth * FONT_NUM_EN_COUNT + (position - FONT_NUM_EN_COUNT) * chineseWidth;
            fontWidth = chineseWidth;
        }
        // glyph bits are stored row by row, most significant bit first
        for (int y = 0; y < height; y ++) {
            for (int x = 0; x < fontWidth; x ++) {
                // This is the absolute bit index of the pixel: the row times the strip width, plus
                // the column.
                int bytePosition = (y * totalWidth + x + offset);
                // Bit index 13 falls in byte 1 and is tested with mask 1<<2. Columns past the
                // bitmap's right edge are dropped, and rows need no check because the bitmap
                // height equals the glyph height.
                if ((bytes[bytePosition / 8] & (1 << (8 - bytePosition % 8 -1))) > 0 && bmpX + x < bmp.getWidth()) {
                    bmp.setPixel(bmpX + x, bmpY + y, fontColor);
                }
            }
        }
        // Returns the x position where the next glyph starts.
        return bmpX + fontWidth;
    }

    private int getBitmapWidth(String str, int singleWidth, int chineseWidth){
        int bitmapWidth = 0;
        for (char c : str.toCharArray()) {
            int position = FONT_SOURCE.indexOf(c);
            if (position < 0) {
                bitmapWidth += singleWidth;
                continue;
            }
            if (position < FONT_NUM_EN_COUNT) {
                bitmapWidth += singleWidth;
            } else {
                bitmapWidth += chineseWidth;
            }
        }
        return bitmapWidth;
    }

    // 注意: src为字节数组，offset为开始索引，len为读取的字节数(1-4)
    public static int byteArrayToInt(byte[] src, int offset, int len) {
        // Every byte is masked with 0xff, so the result is unsigned. For example, len 1 gives 0 to
        // 255. A len outside 1 to 4 returns 0.
        int value;
        byte[] temp = new byte[4];
        if (len == 1) {
            temp[0] = 0x00;
            temp[1] = 0x00;
            temp[2] = 0x00;
            temp[3] = src[offset];
        }
        //如果长度是2的话说明高的字节是0,这样可以屏蔽符号位的干扰
        if (len == 2) {
            temp[0] = 0x00;
            temp[1] = 0x00;
            temp[2] = src[offset];
            temp[3] = src[offset + 1];
        }
        if (len == 3) {
            temp[0] = 0x00;
            temp[1] = src[offset];
            temp[2] = src[offset + 1];
            temp[3] = src[offset + 2];
        }
        if (len == 4) {
            temp[0] = src[offset];
            temp[1] = src[offset + 1];
            temp[2] = src[offset + 2];
            temp[3] = src[offset + 3];
        }
        value = (0xff & temp[0]) << 24
                | (0xff & temp[1]) << 16
                | (0xff & temp[2]) << 8
                | (0xff & temp[3]);
        return value;
    }

    public static int getLittleEndingInt(int i){
        // Swaps the low two bytes and drops any higher bits.
        return  ((i & 0xFF) << 8) | ((i & 0xFF00) >> 8);
    }

    public static byte[] clipByteArray(byte[] src, int offset, int len){
        // A negative len or a range past the end of src throws instead of returning.
        byte[] dest = new byte[len];
        System.arraycopy(src, offset, dest, 0, len);
        return dest;
    }

}
