/*
 * Robolectric tests that run HBitmapUtils and two HScale classes on small bitmaps made in the
 * test. The helper bitmap() builds a bitmap and fills it row by row, and pixels() reads it back in
 * the same order, so each expected array lists pixels left to right, top to bottom. The tests
 * check three things: where the ink lies, how colours are cut to a card type and a number of gray
 * bits, and how scaling turns each source pixel into a block and fills any uncovered area with a
 * given colour.
 */
package cn.fenvinor.cpplibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.cpplibs.util.HBitmapUtils;

/** The native libraries behind the JNI wrappers, on bitmaps made here. */
@RunWith(RobolectricTestRunner.class)
public class NativeLibrariesTest {

    /**
     * Pixels are given row-major and, when present, must number exactly width * height. With none,
     * the bitmap keeps the transparent black it is created with, which the ink tests treat as
     * empty.
     */
    private static Bitmap bitmap(int width, int height, Bitmap.Config config, int... pixels) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        if (pixels.length > 0) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return bitmap;
    }

    /**
     * Reads with a stride of the width, so index y * width + x matches the order bitmap() takes.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void topAndBottomAreTheFirstAndLastInkedRows() {
        Bitmap bitmap = bitmap(20, 30, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(3, 12, Color.RED);
        bitmap.setPixel(17, 25, Color.BLUE);
        // Only rows count here: the marks sit in rows 12 and 25 whatever their columns. A bitmap
        // with no ink at all gives {0, 0}.
        assertArrayEquals(new int[]{12, 25}, HBitmapUtils.getTopAndBottom(bitmap));
        assertArrayEquals(new int[]{0, 0}, HBitmapUtils.getTopAndBottom(bitmap(20, 30, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void realRectBoundsTheInkWithExclusiveRightAndBottom() {
        Bitmap bitmap = bitmap(20, 30, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(5, 12, Color.RED);
        bitmap.setPixel(17, 8, Color.GREEN);
        bitmap.setPixel(3, 25, Color.BLUE);
        // Left 3 and top 8 are the smallest x and y that hold ink, while right 18 = 17 + 1 and
        // bottom 26 = 25 + 1 lie one past the largest. No ink gives an all-zero rect.
        assertEquals(new Rect(3, 8, 18, 26), HBitmapUtils.getRealRect(bitmap));
        assertEquals(new Rect(0, 0, 0, 0), HBitmapUtils.getRealRect(bitmap(20, 30, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void colorAndGrayLevelKeepWhatTheCardShows() {
        Bitmap bitmap = bitmap(2, 1, Bitmap.Config.ARGB_8888, 0xFF80C0FF, 0xFF1F2F3F);
        // red-green card, 4 bits: level = channel / 16, shown as level * 255 / 15
        assertTrue(HBitmapUtils.applyColorAndGrayLevel(bitmap, 1, 4));
        assertArrayEquals(new int[]{0xFF88CC00, 0xFF112200}, pixels(bitmap));

        // RGB card, 1 bit: each channel is off below 128, full from 128
        bitmap = bitmap(2, 1, Bitmap.Config.ARGB_8888, 0xFF7F80FF, 0xFFFF0000);
        // Card 2 keeps all three channels. Red 0x7F = 127 falls just below 128 and goes to 0,
        // while green 0x80 and blue 0xFF both go to 0xFF.
        assertTrue(HBitmapUtils.applyColorAndGrayLevel(bitmap, 2, 1));
        assertArrayEquals(new int[]{0xFF00FFFF, 0xFFFF0000}, pixels(bitmap));

        // red card, 8 bits: red stays, green and blue go
        bitmap = bitmap(1, 1, Bitmap.Config.ARGB_8888, 0xFF7F80FF);
        assertTrue(HBitmapUtils.applyColorAndGrayLevel(bitmap, 0, 8));
        assertArrayEquals(new int[]{0xFF7F0000}, pixels(bitmap));
    }

    @Test
    public void colorAndGrayLevelRefuseBadLevelsAndConfigs() {
        Bitmap bitmap = bitmap(1, 1, Bitmap.Config.ARGB_8888, 0xFF7F80FF);
        // Card type 3 and gray levels 0 and 9 lie outside what is accepted. Each call returns
        // false and leaves the pixel as it was, which the next assertion checks.
        assertFalse(HBitmapUtils.applyColorAndGrayLevel(bitmap, 3, 4));
        assertFalse(HBitmapUtils.applyColorAndGrayLevel(bitmap, 1, 0));
        assertFalse(HBitmapUtils.applyColorAndGrayLevel(bitmap, 1, 9));
        assertArrayEquals(new int[]{0xFF7F80FF}, pixels(bitmap));
        // An RGB_565 bitmap is refused even with a valid card type and a valid level.
        assertFalse(HBitmapUtils.applyColorAndGrayLevel(bitmap(1, 1, Bitmap.Config.RGB_565), 1, 4));
    }

    @Test
    public void scaleMakesEachPixelADotAndFillsTheRest() {
        int r = Color.RED, g = Color.GREEN, b = Color.BLUE, w = Color.WHITE, k = Color.BLACK;
        Bitmap src = bitmap(2, 2, Bitmap.Config.ARGB_8888, r, g, b, w);
        // At scale 2, each source pixel becomes a 2x2 block. The 4x4 result is covered completely,
        // so the fill colour k never shows.
        Bitmap scaled = HScale.scale(src, 2, k);
        assertArrayEquals(new int[]{
                r, r, g, g,
                r, r, g, g,
                b, b, w, w,
                b, b, w, w}, pixels(scaled));

        // a rect wider than the source: the uncovered area takes the given colour
        scaled = HScale.scaleRect(src, 1, new Rect(0, 0, 3, 2), k);
        // At scale 1 the source covers columns 0 and 1 of the 3x2 rect, so column 2 of each row
        // takes k.
        assertArrayEquals(new int[]{r, g, k, b, w, k}, pixels(scaled));

        // an offset rect crops, and an ARGB_4444 target is filled in its own format
        Bitmap dst = bitmap(2, 2, Bitmap.Config.ARGB_4444);
        // At scale 3, red covers x 0..2 and green x 3..5, and the same split holds for y. The rect
        // from (2,2) to (4,4) therefore takes the corner pixel of each block. scaleInto writes
        // into the given dst and returns that same object.
        assertSame(dst, HScale.scaleInto(src, 3, new Rect(2, 2, 4, 4), 0, dst));
        assertArrayEquals(new int[]{r, g, b, w}, pixels(dst));
    }

    @Test
    public void latticeScaleGuardsAZeroScale() throws Exception {
        int r = Color.RED, g = Color.GREEN, k = Color.BLACK;
        Bitmap src = bitmap(2, 1, Bitmap.Config.ARGB_8888, r, g);
        // The lattice variant is a different class with the same simple name, hence the full name.
        // Scale 0 gives the same result as scale 1: the 2x1 source is copied into the top-left of
        // the 3x2 rect, and the rest is k.
        Bitmap scaled = cn.fenvinor.imagelattice.HScale.ScalePicture(src, 0, new Rect(0, 0, 3, 2), k);
        assertArrayEquals(new int[]{r, g, k, k, k, k}, pixels(scaled));
        // Scale 2 into a 4x2 rect doubles each pixel both ways, and the source fills the rect
        // exactly.
        scaled = cn.fenvinor.imagelattice.HScale.ScalePicture(src, 2, new Rect(0, 0, 4, 2), k);
        assertArrayEquals(new int[]{r, r, g, g, r, r, g, g}, pixels(scaled));
    }
}
