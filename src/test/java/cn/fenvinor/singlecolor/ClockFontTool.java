package cn.fenvinor.singlecolor;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;

/**
 * One-off tool (not a test) that made src/main/assets/clock_fonts/font9..36.bhf, the bitmap clock
 * fonts util/FontLibrary reads: 6 unused bytes, the strip width in bits (u16 little-endian), the
 * height (u8), the glyph count (u16 little-endian), one width byte per glyph, the glyphs side by
 * side in one strip at one bit per pixel (rows of strip-width bits, most significant bit first),
 * and a last byte the reader skips. The 67 narrow glyphs come from DejaVu Sans Mono, the 16 wide
 * ones from Droid Sans Fallback (in Robolectric's nativeruntime-dist-compat jar).
 * Run: java -cp target/test-classes cn.fenvinor.singlecolor.ClockFontTool OUTDIR MONO.ttf JAR
 */
public class ClockFontTool {

    private static final String NARROW = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String WIDE = "年月日时分秒時星期天一二三四五六";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Font latin = Font.createFont(Font.TRUETYPE_FONT, new File(args[1]));
        Font cjk;
        try (JarFile jar = new JarFile(args[2]);
             InputStream in = jar.getInputStream(jar.getEntry("fonts/DroidSansFallback.ttf"))) {
            cjk = Font.createFont(Font.TRUETYPE_FONT, in);
        }
        for (int size = 9; size <= 36; size++) {
            Font narrowFont = latin.deriveFont(size / 1.17f);
            Font wideFont = cjk.deriveFont((float) size);
            int narrow = (int) Math.ceil(metrics(narrowFont).charWidth('0'));
            int wide = size;
            int stripWidth = NARROW.length() * narrow + WIDE.length() * wide;
            BufferedImage strip = new BufferedImage(stripWidth, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = strip.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setColor(java.awt.Color.WHITE);
            int x = 0;
            g.setFont(narrowFont);
            for (char c : NARROW.toCharArray()) {
                g.drawString(String.valueOf(c), x, metrics(narrowFont).getAscent());
                x += narrow;
            }
            g.setFont(wideFont);
            int wideBaseline = Math.round(size * 0.88f);
            for (char c : WIDE.toCharArray()) {
                g.drawString(String.valueOf(c), x, wideBaseline);
                x += wide;
            }
            g.dispose();
            int count = NARROW.length() + WIDE.length();
            byte[] data = new byte[11 + count + (stripWidth * size + 7) / 8 + 1];
            data[6] = (byte) stripWidth;
            data[7] = (byte) (stripWidth >> 8);
            data[8] = (byte) size;
            data[9] = (byte) count;
            data[10] = (byte) (count >> 8);
            for (int i = 0; i < count; i++) {
                data[11 + i] = (byte) (i < NARROW.length() ? narrow : wide);
            }
            for (int y = 0; y < size; y++) {
                for (int px = 0; px < stripWidth; px++) {
                    if ((strip.getRGB(px, y) >>> 24) > 127) {
                        int bit = y * stripWidth + px;
                        data[11 + count + bit / 8] |= (byte) (0x80 >> (bit % 8));
                    }
                }
            }
            try (OutputStream out = new FileOutputStream(new File(args[0], "font" + size + ".bhf"))) {
                out.write(data);
            }
        }
    }

    private static FontMetrics metrics(Font font) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics m = g.getFontMetrics(font);
        g.dispose();
        return m;
    }
}
