/*
 * Checks TextLayout and TextRenderer under native graphics. The render helper lays out a Text for
 * an area size and collects each bitmap that the renderer passes to its callback. The tests cover
 * page splitting, a single scrolling strip, rotation, and font growth for single-line text.
 */
package cn.fenvinor.singlecolor.text;

import android.graphics.Bitmap;

import cn.fenvinor.singlecolor.consts.ContinuousEffectType;
import cn.fenvinor.singlecolor.model.widget.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRendererTest {

    /**
     * Index -1 collects every page and an index collects one page; an index equal to the page
     * count is expected to yield nothing.
     */
    private static List<Bitmap> render(Text text, int width, int height, int index) {
        TextLayout layout = new TextLayout(text, true, false);
        layout.layout(RuntimeEnvironment.getApplication(), width, height);
        List<Bitmap> pages = new ArrayList<>();
        TextRenderer.render(layout, width, height, index, pages::add);
        return pages;
    }

    @Test
    public void pagesStripsAndRotation() {
        Text text = new Text();
        text.content = "one two three four five six";

        List<Bitmap> pages = render(text, 32, 16, -1);
        assertTrue(pages.size() > 1);
        for (Bitmap page : pages) {
            assertEquals(32, page.getWidth());
            assertEquals(16, page.getHeight());
        }
        assertEquals(1, render(text, 32, 16, 1).size());
        assertTrue(render(text, 32, 16, pages.size()).isEmpty());

        // With MOVE_LEFT the text is rendered as one strip, wider than the 32-pixel area but kept
        // at its height.
        text.effects.effect = ContinuousEffectType.MOVE_LEFT;
        List<Bitmap> strip = render(text, 32, 16, -1);
        assertEquals(1, strip.size());
        assertTrue(strip.get(0).getWidth() > 32);
        assertEquals(16, strip.get(0).getHeight());

        text.effects.effect = 0;
        // With the 90-degree rotation the layout is given a 16x32 area, and the page keeps that
        // 16x32 shape.
        text.rotate = 90;
        Bitmap turned = render(text, 16, 32, 0).get(0);
        assertEquals(16, turned.getWidth());
        assertEquals(32, turned.getHeight());
    }

    @Test
    public void singleLineTextFitsTheAreaHeight() {
        Text text = new Text();
        text.content = "Hi";
        text.lineCount = 1;
        TextLayout layout = new TextLayout(text, true, false);
        layout.layout(RuntimeEnvironment.getApplication(), 64, 24);
        // With one line, the layout font size grows past the Text's own size until the line height
        // reaches 24 px, within 1.5 px.
        assertTrue(layout.fontSize > text.fontSize);
        assertEquals(24f, layout.height, 1.5f);
    }
}
