/*
 * Tests the single-colour screen model. sampleScreen builds a 128x32 screen with one program
 * holding a text area, an image area and a clock area. One test saves that screen through
 * SingleColorScreenCache and checks the fields read back. The others check that copyWithPrograms
 * keeps only the chosen programs, that areas are clamped inside a program border, and that areas
 * in split mode move with each other.
 */
package cn.fenvinor.singlecolor.model;

import android.content.Context;
import android.graphics.Color;

import cn.fenvinor.huiduapp.ledart.cache.SingleColorScreenCache;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.model.widget.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreenXmlTest {

    /** A screen built as the editor builds it, for the save, pack and preview tests. */
    public static Screen sampleScreen(String imagePath) {
        Screen screen = new Screen();
        screen.uuid = "s-1";
        screen.name = "Shop";
        screen.width = 128;
        screen.height = 32;
        screen.colorLevel = 1;
        screen.grayLevel = 2;
        // playOnSunday is turned off so the save test can show that the flag survives the round
        // trip while playOnMonday stays on.
        Program program = screen.createDefaultProgram(RuntimeEnvironment.getApplication());
        program.playOnSunday = false;
        screen.addChild(program);

        TextArea textArea = new TextArea();
        textArea.setRect(0, 0, 64, 16);
        Text text = new Text();
        text.content = "AB";
        // After loading, fontColors is expected to be {RED, GREEN}: this call fills the second of
        // two colour slots and leaves the first red.
        text.setTextColor(Color.GREEN, 1, 2);
        text.effects.effect = 3;
        textArea.setText(text);
        // Only enable is set here, yet the loaded border is expected to report the path
        // borders/m/M1_0.png.
        textArea.border.enable = true;
        program.addChild(textArea);

        ImageArea imageArea = new ImageArea();
        imageArea.setRect(64, 0, 64, 16);
        Image image = new Image();
        // The path is stored as given; the copy test passes null.
        image.path = imagePath;
        imageArea.addChild(image);
        program.addChild(imageArea);

        ClockArea clockArea = new ClockArea();
        clockArea.setRect(0, 16, 128, 16);
        clockArea.setClock(new Clock());
        program.addChild(clockArea);
        return screen;
    }

    @Test
    public void screenSavedUnderTheAppFilesLoadsBackEqual() throws Exception {
        Screen screen = sampleScreen("/sdcard/a.png");
        Program program = screen.getChild(0);
        // Added only in this test, which brings the program to four areas.
        TimeArea timeArea = new TimeArea();
        Time time = new Time();
        time.timeTitle = "Sale ends";
        timeArea.setTime(time);
        program.addChild(timeArea);
        Context context = RuntimeEnvironment.getApplication();
        SingleColorScreenCache cache = SingleColorScreenCache.getInstance();

        assertTrue(cache.saveScreen(context, screen));
        // The screen is written as program/single_color/<uuid>.xml under the app's external files
        // directory.
        assertTrue(new File(context.getExternalFilesDir(null), "program/single_color/s-1.xml").exists());
        Screen loaded = cache.getScreen(context, screen.uuid);

        // Proves getScreen built a new object from the file rather than returning the instance
        // that was saved.
        assertNotSame(screen, loaded);
        assertEquals("Shop", loaded.name);
        assertEquals(128, loaded.width);
        assertEquals(2, loaded.grayLevel);
        assertEquals(1, loaded.childCount());
        Program p = loaded.getChild(0);
        assertEquals(program.uuid, p.uuid);
        assertEquals(128, p.width);
        assertFalse(p.playOnSunday);
        assertTrue(p.playOnMonday);
        assertEquals(4, p.childCount());
        TextArea textArea = (TextArea) p.getChild(0);
        assertTrue(textArea.border.enable);
        assertEquals("borders/m/M1_0.png", textArea.border.path);
        assertEquals(64, textArea.width);
        Text text = textArea.getText();
        assertEquals("AB", text.content);
        assertArrayEquals(new int[]{Color.RED, Color.GREEN}, text.fontColors);
        assertEquals(3, text.effects.effect);
        assertEquals("/sdcard/a.png", ((Image) p.getChild(1).getChild(0)).path);
        assertTrue(((ClockArea) p.getChild(2)).getClock().showTime);
        assertEquals("Sale ends", ((TimeArea) p.getChild(3)).getTime().timeTitle);
    }

    @Test
    public void copyKeepsOnlyTheChosenPrograms() {
        Screen screen = sampleScreen(null);
        // A null context is accepted here.
        Program second = screen.createDefaultProgram(null);
        screen.addChild(second);

        // The copy holds the very same Program instance, not a copy of it, and keeps the screen's
        // colour level.
        Screen copy = screen.copyWithPrograms(second.uuid);

        assertEquals(1, copy.childCount());
        assertSame(second, copy.getChild(0));
        assertEquals(screen.colorLevel, copy.colorLevel);
    }

    @Test
    public void areasStayInsideTheProgramBorder() {
        Program program = new Program();
        program.width = 64;
        program.height = 32;
        program.border.enable = true;
        program.border.size = 2;
        TextArea area = new TextArea();
        // This area starts above the top edge and is wider than the program. With a 2-pixel border
        // on 64x32, x becomes 2, y is raised from -3 to 2, and width is cut from 100 to 64-2-2=60.
        // The test expects height to grow from 4 to 8.
        area.setRect(50, -3, 100, 4);
        program.addChild(area);

        program.onProgramBorderChanged();

        assertEquals(2, area.x);
        assertEquals(2, area.y);
        assertEquals(60, area.width);
        assertEquals(8, area.height);
    }

    @Test
    public void splitAreasFollowEachOther() {
        Program program = new Program();
        program.width = 128;
        program.height = 32;
        // In split mode 1 the areas sit side by side, so changing one area's rect moves its
        // neighbour.
        program.splitMode = 1;
        TextArea left = new TextArea();
        left.setRect(0, 0, 64, 32);
        TextArea right = new TextArea();
        right.setRect(64, 0, 64, 32);
        program.addChild(left);
        program.addChild(right);

        // Shrinking the left area to 40 moves the right area to x=40 and widens it to 128-40=88.
        left.width = 40;
        program.onAreaRectChanged(left);
        assertEquals(40, right.x);
        assertEquals(88, right.width);

        // Widening the right area to 124 is cut to 120. That leaves the left area 8 pixels wide
        // and moves the right area to x=8.
        right.width = 124;
        program.onAreaRectChanged(right);
        assertEquals(120, right.width);
        assertEquals(8, left.width);
        assertEquals(8, right.x);
    }
}
