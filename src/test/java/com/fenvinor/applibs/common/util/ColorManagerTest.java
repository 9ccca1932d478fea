/*
 * Checks which colours ColorManager offers for each pair of card settings, comparing the colour
 * values in order.
 */
package com.fenvinor.applibs.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColorManagerTest {

    /**
     * Keeps each map's colorValue entry in list order, so the toString comparisons also check
     * order.
     */
    private static List<String> values(List<Map<String, Object>> colors) {
        List<String> list = new ArrayList<>();
        for (Map<String, Object> color : colors) {
            list.add((String) color.get("colorValue"));
        }
        return list;
    }

    @Test
    public void aCardIsOfferedOnlyTheColoursItsColourAndGrayLevelsShow() {
        ColorManager manager = ColorManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("[#ff0000, #000000]", values(manager.getContentColors(0, 1)).toString());
        assertEquals("[#ff0000, #000000, #00ff00, #ffff00]", values(manager.getContentColors(1, 8)).toString());
        // Setting 2 offers eight colours with a second argument of 1, and the whole getAllColors
        // palette with 8.
        assertEquals(8, manager.getContentColors(2, 1).size());
        assertEquals(manager.getAllColors().size(), manager.getContentColors(2, 8).size());
    }
}
