/*
 * Draws lines of text into bitmaps from a packed 1-bit glyph strip stored in a font asset.
 * loadFontData reads the whole asset for one size. renderLines parses its header to find the row
 * stride and the start of the glyph bits, then renders each line into its own transparent bitmap,
 * centered horizontally. Glyphs are found by their position in a fixed character list, and
 * characters not in it leave a blank gap of otherCharW. The 16-bit header fields are
 * little-endian, so they are read big-endian and then byte-swapped.
 */
package cn.fenvinor.singlecolor.pack;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClockFontRenderer {

    private Context context;

    public ClockFontRenderer(Context context) {
        this.context = context;
    }

    /**
     * Returns one width x lineH bitmap per entry in lines. fontData is expected to be the bytes
     * from loadFontData.
     */
    public List<Bitmap> renderLines(String[] lines, byte[] fontData, int width, int otherCharW, int asciiCharW, int lineH, int color) {
        int bytesPerLine = readWidth(fontData);
        return renderAll(lines, extractGlyphData(fontData), bytesPerLine, width, lineH, otherCharW, asciiCharW, color);
    }

    /**
     * Reads a single byte at offset 0 of the header block that starts at file offset 11.
     */
    public int readFileLength(byte[] fontData) {
        return readGlyphBits(fontData, 0);
    }

    /**
     * Reads a single byte at offset 68 of the same header block.
     */
    public int readGlyphDataOffset(byte[] fontData) {
        return readGlyphBits(fontData, 68);
    }

    /**
     * Sizes outside 9..36 fall back to 12. Returns null if the asset cannot be opened or read,
     * since the exception is only logged.
     */
    public byte[] loadFontData(int size) {
        if (size < 9 || size > 36) {
            size = 12;
        }
        byte[] bytes = null;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = null;
        try {
            InputStream ins = context.getAssets().open("clock_fonts/font" + size + ".bhf");
            if (ins == null) {
                return null;
            }
            output = new ByteArrayOutputStream();
            while (true) {
                int len = ins.read(buffer);
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);
            }
            bytes = output.toByteArray();
            ins.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Reads the little-endian 16-bit field at offset 6: bytes 0x20, 0x01 read as 0x2001 and swap
     * to 0x0120 = 288. drawGlyph uses it as the strip's row length in pixels, one bit each.
     */
    private int readWidth(byte[] data) {
        return swapBytes16(readBigEndianInt(data, 6, 2));
    }

    public int readFlags(byte[] data) {
        return readBigEndianInt(data, 8, 1);
    }

    /**
     * Reads the little-endian 16-bit length of the header block that starts at offset 11.
     */
    private int readDataLength(byte[] bytes) {
        return swapBytes16(readBigEndianInt(bytes, 9, 2));
    }

    private int readGlyphBits(byte[] data, int offset) {
        return readBigEndianInt(copyBytes(data, 11, readDataLength(data)), offset, 1);

    }

    private byte[] extractGlyphData(byte[] original) {
        // Glyph bits start right after the header block and run to the second-to-last byte; the
        // final byte is left out.
        int offset = 11 + readDataLength(original);
        return copyBytes(original, offset, original.length - offset - 1);
    }

    private List<Bitmap> renderAll(String[] textArr, byte[] fontData,
                                   int bytesPerLine, int width, int height, int otherCharW, int asciiCharW, int color) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String text : textArr) {
            bitmaps.add(renderText(fontData, text, bytesPerLine, width, height, otherCharW, asciiCharW, color));
        }
        return bitmaps;
    }

    private Bitmap renderText(byte[] fontData, String text, int bytesPerLine, int width, int height,
                              int otherCharW, int asciiCharW, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Text wider than the bitmap starts at x=0, and drawGlyph clips it on the right.
        int x = measureTextWidth(text, otherCharW, asciiCharW);
        int x0 = 0;
        if (width > x) {
            x0 = (width - x) / 2 + 0;
        }
        int y0 = 0;

        char[] chatArr = text.toCharArray();
        for (char ch : chatArr) {
            // Indexes 0..67 cover the digits, the five symbols, both alphabets and %. Index 68
            // onward covers the CJK characters and the two temperature signs. measureTextWidth
            // uses the same list, so the two lists must change together.
            int i = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ%年月日时分秒時星期天一二三四五六℃℉".indexOf(ch);
            if (i < 0) {
                x0 += otherCharW;
                continue;
            }
            x0 = drawGlyph(bitmap, x0, y0, fontData, i, bytesPerLine, height, otherCharW, asciiCharW, color);
        }
        return bitmap;
    }

    /**
     * The strip holds lineH rows of bytesPerLine pixels, one bit per pixel with the most
     * significant bit leftmost, and the glyphs sit side by side. For example, with otherCharW 8
     * and asciiCharW 12, idx 70 starts at pixel 12*2 + 8*68 = 568. Only set bits are drawn, and
     * rows are not clipped, so lineH must not exceed the bitmap height. Returns the pen position
     * after the glyph.
     */
    private int drawGlyph(Bitmap bitmap, int x0, int y0, byte[] fontData, int idx,
                          int bytesPerLine, int lineH, int otherCharW, int asciiCharW, int color) {
        // 前 68 个字符宽 otherCharW，其后的字符宽 asciiCharW
        int startPixel = 0;
        int fontWidth = otherCharW;
        if (idx < 68) {
            startPixel = otherCharW * idx;
        } else {
            startPixel = asciiCharW * (idx - 68) + otherCharW * 68;
            fontWidth = asciiCharW;
        }
        for (int y = 0; y < lineH; y++) {
            for (int x = 0; x < fontWidth; x++) {
                int pixel = bytesPerLine * y + x + startPixel;
                byte by = fontData[pixel / 8];
                pixel %= 8;
                // by is a signed byte, but it is widened to int before masking, so the 0x80 bit
                // still tests positive.
                if ((by & (1 << (8 - pixel - 1))) > 0 && x0 + x < bitmap.getWidth()) {
                    bitmap.setPixel(x0 + x, y0 + y, color);
                }
            }
        }
        x0 += fontWidth;
        return x0;
    }

    private int measureTextWidth(String text, int otherCharW, int asciiCharW) {
        char[] oChar = text.toCharArray();
        int x = 0;
        for (char c : oChar) {
            int k = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ%年月日时分秒時星期天一二三四五六℃℉".indexOf(c);
            if (k < 0) {
                x += otherCharW;
                continue;
            } else if (k < 68) {
                x += otherCharW;
            } else {
                x += asciiCharW;
            }

        }
        return x;
    }

    /**
     * len is expected to be 1 to 4; any other value yields 0. Bytes are combined big-endian and
     * unsigned, so 0xFF reads as 255.
     */
    public static int readBigEndianInt(byte[] array, int index, int len) {
        byte[] vals = new byte[4];
        if (len == 1) {
            vals[0] = 0;
            vals[1] = 0;
            vals[2] = 0;
            vals[3] = array[index];
        }
        if (len == 2) {
            vals[0] = 0;
            vals[1] = 0;
            vals[2] = array[index];
            vals[3] = array[index + 1];
        }
        if (len == 3) {
            vals[0] = 0;
            vals[1] = array[index];
            vals[2] = array[index + 1];
            vals[3] = array[index + 2];
        }
        if (len == 4) {
            vals[0] = array[index];
            vals[1] = array[index + 1];
            vals[2] = array[index + 2];
            vals[3] = array[index + 3];
        }
        return (0xff & vals[0]) << 24 | (0xff & vals[1]) << 16 | (0xff & vals[2]) << 8 | (0xff & vals[3]);
    }

    public static byte[] copyBytes(byte[] data, int start, int len) {
        byte[] array = new byte[len];
        System.arraycopy(data, start, array, 0, len);
        return array;
    }

    /**
     * Swaps the two low bytes and drops the rest, so 0x1234 becomes 0x3412.
     */
    public static int swapBytes16(int i) {
        return ((i & 0xFF) << 8) | ((i & 0xFF00) >> 8);
    }
}
