/*
 * Checks what the area previews draw, using Robolectric's native graphics mode so real bitmaps are
 * produced. TextRenderer hands each page or strip to a BitmapCallback, and the tests collect them
 * in a list and check their sizes. LunarUtils.getLunarDate is checked against fixed expected
 * strings.
 */
package com.galtedex.fullcolorprogram.text;

import android.graphics.Bitmap;
import android.text.SpannableString;

import com.galtedex.fullcolorprogram.constant.TextScrollEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The texts of the area previews: text pages the size of the area and the clock's lunar line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewFramesTest {

    @Test
    public void longTextIsCutIntoAreaSizedPages() {
        final List<Bitmap> pages = new ArrayList<>();
        // 64 and 16 are the area width and height. The eight words do not fit on a single 64 by 16
        // page, so more than one page must come back, and every page must be exactly the area's
        // size.
        boolean drawn = new TextRenderer().renderLines(new SpannableString("one two three four five six seven eight"),
                null, 64, 16, 1, 1, new TextRenderer.BitmapCallback() {
                    @Override
                    public void onRendered(Bitmap bitmap) {
                        pages.add(bitmap);
                    }
                });
        assertTrue(drawn);
        assertTrue(pages.size() > 1);
        for (Bitmap page : pages) {
            assertEquals(64, page.getWidth());
            assertEquals(16, page.getHeight());
        }
    }

    @Test
    public void singleLineTextOfOneSpaceIsRendered() {
        final List<Bitmap> strips = new ArrayList<>();
        // Content of a single space must still count as drawn and give at least one strip, 16
        // pixels tall like the area; its width is not checked.
        boolean drawn = new TextRenderer().renderWithTransition(new SpannableString(" "), null, 64, 16, 1, 1, false,
                TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL, new TextRenderer.BitmapCallback() {
                    @Override
                    public void onRendered(Bitmap bitmap) {
                        strips.add(bitmap);
                    }
                });
        assertTrue(drawn);
        assertEquals(16, strips.get(0).getHeight());
    }

    @Test
    public void lunarDateUsesOnlyTheCardsGlyphs() {
        // GregorianCalendar months are zero-based, which is why the Calendar month constants are
        // used; each call must return exactly the expected string.
        assertEquals("农历正月初一", LunarUtils.getLunarDate(new GregorianCalendar(2024, Calendar.FEBRUARY, 10)));
        assertEquals("农历八月十五", LunarUtils.getLunarDate(new GregorianCalendar(2023, Calendar.SEPTEMBER, 29)));
        assertEquals("农历八月二十一", LunarUtils.getLunarDate(new GregorianCalendar(2023, Calendar.OCTOBER, 5)));
        assertEquals("农历十一月初一", LunarUtils.getLunarDate(new GregorianCalendar(2023, Calendar.DECEMBER, 13)));
    }
}
