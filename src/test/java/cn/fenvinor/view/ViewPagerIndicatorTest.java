/*
 * Measures the height of the indicator's triangle by laying the view out 100 pixels high, drawing
 * it into a bitmap and finding the highest painted row. The height at 600 pixels wide must equal
 * the height after a second size change to 400 pixels wide, at xhdpi density.
 */
package cn.fenvinor.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The tab row's triangle, drawn along its bottom edge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPagerIndicatorTest {

    /** Rows from the bottom edge up to the highest painted pixel. */
    private static int triangleHeight(ViewPagerIndicator indicator, int width) {
        indicator.layout(0, 0, width, 100);
        Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // Scanning from the top, the first non-transparent pixel is the triangle's tip; a tip at y
        // = 90 gives a height of 10. An empty drawing gives 0.
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < width; x++)
                if (bitmap.getPixel(x, y) != 0) return 100 - y;
        return 0;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void triangleKeepsItsHeightWhenTheSizeChangesAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPagerIndicator indicator = new ViewPagerIndicator(activity);
        int first = triangleHeight(indicator, 600);
        assertEquals(first, triangleHeight(indicator, 400));
    }
}
