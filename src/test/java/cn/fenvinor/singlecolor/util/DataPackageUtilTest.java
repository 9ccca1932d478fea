/*
 * Checks the bytes that DataPackageUtil.generateData packs from a Screen against fixed positions:
 * a file header, a program block, area blocks reached through offset tables, and rows of
 * bit-planes. setUp writes a 64x16 orange PNG into a temporary folder. Each test builds
 * sampleScreen from that PNG, edits the model, packs it, and reads fields back with the big-endian
 * helpers u16 and u32. Offsets stored inside a program or an area count from the start of that
 * block, so each read adds the block's own position first.
 */
package cn.fenvinor.singlecolor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.Clock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static cn.fenvinor.singlecolor.model.ScreenXmlTest.sampleScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The packed bytes against the layout the packer writes: big-endian "HC" file header, "HP"
 * programs, "HA" areas with their offset tables, and bit-planes per colour and gray level.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataPackageUtilTest {

    /**
     * Gives each test a fresh folder, removed after the test, to hold the PNG that sampleScreen
     * loads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private String orangeImage;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // 64x16 is the size the image-area checks expect, and red 255, green 128, blue 0 are the
        // channel values the bit-plane tests decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 128, 0));
        File file = folder.newFile("orange.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        orangeImage = file.getPath();
    }

    /**
     * Joins two bytes high byte first. The & 0xff stops Java's signed bytes from sign-extending,
     * so bytes 0x01, 0xFF give 0x01FF = 511 rather than a negative number.
     */
    private static int u16(byte[] d, int i) {
        return (d[i] & 0xff) << 8 | (d[i + 1] & 0xff);
    }

    /**
     * Joins two 16-bit reads into one int, so a value with its top bit set comes out negative.
     */
    private static int u32(byte[] d, int i) {
        return u16(d, i) << 16 | u16(d, i + 2);
    }

    @Test
    public void screenPacksToTheCardLayout() {
        Screen screen = sampleScreen(orangeImage);

        byte[] d = new DataPackageUtil(context).generateData(screen);

        assertEquals('H', d[0]);
        assertEquals('C', d[1]);
        assertEquals(5, d[2]);
        assertEquals(1, u16(d, 3));
        // The first program is expected at position 9, right after header bytes 0 to 8.
        int prog = u32(d, 5);
        assertEquals(9, prog);
        assertEquals('P', d[prog + 1]);
        assertEquals(26, u16(d, prog + 2));
        // Byte 4 of the program is its area count; the sample screen has a text, an image and a
        // clock area.
        assertEquals(3, d[prog + 4]);
        assertEquals(0x7E, d[prog + 16]);
        assertEquals(0, d[prog + 26]);

        // text area: header, one content, its border right after the offset table
        int text = prog + u32(d, prog + 27);
        assertEquals('A', d[text + 1]);
        assertEquals(64, u16(d, text + 8));
        assertEquals(1, u16(d, text + 12));
        // The area's own offset table starts at text + 17; the entry read there (the background,
        // as the background test shows) is 0 because no background is packed.
        assertEquals(0, u32(d, text + 17));
        int border = text + u32(d, text + 21);
        // The table holds four 4-byte entries from text + 17 to text + 32, so a section placed
        // right after it sits at 33.
        assertEquals(33, border - text);
        assertEquals(1, d[border + 2]);
        assertEquals(16, d[border + 3]);
        // M1 border: 16 LED long, green on its first half, one row of 32 padded pixels as
        // red MSB, red LSB, green MSB, green LSB runs of 4 bytes
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0},
                Arrays.copyOfRange(d, border + 10, border + 26));
        int textContent = text + u32(d, text + 29);
        assertEquals(0x30, d[textContent + 2]);
        int pages = u16(d, textContent + 3);
        // Pixel data starts after a 27-byte content header and one 2-byte entry per page; its
        // length is the 32-bit field at textContent + 11.
        assertEquals(27 + 2 * pages, u32(d, textContent + 15));
        assertEquals(3, d[textContent + 22]);
        byte[] textBits = Arrays.copyOfRange(d, textContent + 27 + 2 * pages, textContent + 27 + 2 * pages + u32(d, textContent + 11));
        // Only shows that the rendered text lit at least one bit, not which ones.
        assertTrue(lit(textBits));

        // image area: one page of 64x16 at 2 bits per channel, RG
        int image = prog + u32(d, prog + 31);
        assertEquals(64, u16(d, image + 4));
        int imageContent = image + u32(d, image + 29);
        assertEquals(1, u16(d, imageContent + 3));
        // 64 pixels give 8 bytes per plane; red and green with two planes each make 32 bytes a
        // row, and 16 rows make 512.
        assertEquals(16 * 32, u32(d, imageContent + 11));
        // One page gives 27 + 2 * 1 = 29, the same formula as the text content.
        assertEquals(29, u32(d, imageContent + 15));

        // clock area: glyph tables follow the clock header at the offsets it names
        int clock = prog + u32(d, prog + 35);
        int clockContent = clock + u32(d, clock + 29);
        assertEquals(0x32, d[clockContent + 2]);
        assertEquals(12, u16(d, clockContent + 29));
        // The first glyph table begins where the clock header ends: the header's distance from the
        // area start plus the header length in its first two bytes.
        assertEquals(clockContent - clock + u16(d, clockContent), u32(d, clockContent + 0x23));
        // The last clock table offset equals the distance to the end of the whole package, so the
        // clock area's data is the last thing written.
        assertEquals(d.length - clock, u32(d, clockContent + 0x49));
    }

    @Test
    public void secondClockTablesCountFromItsOwnStart() {
        Screen screen = sampleScreen(orangeImage);
        ClockArea area = (ClockArea) screen.getChild(0).getChild(2);
        area.addChild(new Clock());

        byte[] d = new DataPackageUtil(context).generateData(screen);

        // 9 is the first program's position, and clock + 33 is the content entry that follows the
        // first clock's entry at clock + 29.
        int clock = 9 + u32(d, 9 + 35);
        int second = clock + u32(d, clock + 33);
        assertEquals(0x32, d[second + 2]);
        // The second clock's tables begin after its own header, not after the first clock's.
        assertEquals(second - clock + u16(d, second), u32(d, second + 0x23));
    }

    /** First row of the packed orange image: per colour, grayLevel runs of 8 bytes, MSB first. */
    private byte[] orangeRow(int colorLevel, int grayLevel) {
        // Leaves only the image area so that its offset is the first table entry at 9 + 27, and
        // returns the bytes of its first row.
        Screen screen = sampleScreen(orangeImage);
        screen.colorLevel = colorLevel;
        screen.grayLevel = grayLevel;
        Program program = screen.getChild(0);
        // The clock (index 2) is removed before the text (index 0), because removing index 0 first
        // would move the clock to index 1.
        program.removeChild(program.getChild(2));
        program.removeChild(program.getChild(0));
        byte[] d = new DataPackageUtil(context).generateData(screen);
        int image = 9 + u32(d, 9 + 27);
        int content = image + u32(d, image + 29);
        // 64 pixels give 8 bytes per plane, times grayLevel planes per colour, times colorLevel +
        // 1 colours; for example (2, 4) gives 8 * 4 * 3 = 96 bytes.
        int row = 8 * grayLevel * (colorLevel + 1);
        return Arrays.copyOfRange(d, content + 29, content + 29 + row);
    }

    /**
     * Turns each bit into an 8-byte run that is all 0xFF or all 0, matching a row of one flat
     * colour.
     */
    private static byte[] runs(int... bits) {
        byte[] row = new byte[bits.length * 8];
        for (int i = 0; i < bits.length; i++) {
            Arrays.fill(row, i * 8, i * 8 + 8, (byte) (bits[i] == 1 ? -1 : 0));
        }
        return row;
    }

    @Test
    public void colourModesAndGrayLevelsGiveTheirBitPlanes() {
        // orange is red 255, green 128, blue 0
        assertArrayEquals(runs(1), orangeRow(0, 1));
        assertArrayEquals(runs(1, 1, 1, 0), orangeRow(1, 2));
        assertArrayEquals(runs(1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0), orangeRow(2, 4));
    }

    @Test
    public void backgroundColourKeepsTheChannelsOfTheColourMode() {
        Screen screen = sampleScreen(orangeImage);
        screen.grayLevel = 4;
        TextArea area = (TextArea) screen.getChild(0).getChild(0);
        area.border.enable = false;
        area.background.enable = true;
        area.background.imageColor = Color.rgb(255, 128, 64);
        // One nibble per channel with gray level 4, red lowest: red 255 gives F, green 128 gives
        // 8, blue 64 gives 4. Level 0 keeps red only (0x0F), level 1 adds green (0x8F), level 2
        // adds blue (0x48F).
        int[] expected = {0x0F, 0x8F, 0x48F};
        for (int level = 0; level < 3; level++) {
            screen.colorLevel = level;
            byte[] d = new DataPackageUtil(context).generateData(screen);
            int text = 9 + u32(d, 9 + 27);
            // The first table entry at text + 17 now points at the background, since the
            // background is enabled.
            int background = text + u32(d, text + 17);
            assertEquals(10, d[background]);
            assertEquals(expected[level], u32(d, background + 5));
        }
    }

    @Test
    public void emptyTextDropsItsAreaAndAnEmptyProgramIsNotPacked() {
        Screen screen = sampleScreen(orangeImage);
        Program program = screen.getChild(0);
        ((TextArea) program.getChild(0)).getText().content = "";

        byte[] d = new DataPackageUtil(context).generateData(screen);
        // After the text is emptied, the program's area count is 2, so the empty text area is left
        // out.
        assertEquals(2, d[9 + 4]);

        program.removeChild(program.getChild(2));
        program.removeChild(program.getChild(1));
        // With the clock and the image also removed, the program has no area left and the whole
        // package comes back null.
        assertNull(new DataPackageUtil(context).generateData(screen));
    }

    /**
     * True as soon as any byte is non-zero.
     */
    private static boolean lit(byte[] bits) {
        for (byte b : bits) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }
}
