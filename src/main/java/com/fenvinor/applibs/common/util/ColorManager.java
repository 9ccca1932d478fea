package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The colour palette of the program editors. Each entry holds the colour ("color", ARGB Integer;
 * "colorValue", "#rrggbb") and the least card colour level ("colorlevel": 0 red only, 1 red and
 * green, 2 red, green and blue) and gray level ("graylevel", bits per channel) that can show it.
 * simpleColors are the pure colours a card shows without grays; colors adds the mixed colours of
 * a full-colour card.
 */
public class ColorManager {

    public static List<Map<String, Object>> colors;
    public static List<Map<String, Object>> simpleColors;

    private static ColorManager instance;

    private ColorManager() {
        simpleColors = new ArrayList<>();
        add(simpleColors, "#ff0000", 0, 1);
        add(simpleColors, "#000000", 0, 1);
        add(simpleColors, "#00ff00", 1, 1);
        add(simpleColors, "#ffff00", 1, 1);
        add(simpleColors, "#0000ff", 2, 1);
        add(simpleColors, "#ff00ff", 2, 1);
        add(simpleColors, "#00ffff", 2, 1);
        add(simpleColors, "#ffffff", 2, 1);

        colors = new ArrayList<>(simpleColors);
        add(colors, "#ff8000", 2, 8);
        add(colors, "#8000ff", 2, 8);
        add(colors, "#ff0080", 2, 8);
        add(colors, "#80ff00", 2, 8);
        add(colors, "#0080ff", 2, 8);
        add(colors, "#804000", 2, 8);
        add(colors, "#808080", 2, 8);
    }

    public static synchronized ColorManager getInstance(Context context) {
        if (instance == null) {
            instance = new ColorManager();
        }
        return instance;
    }

    public List<Map<String, Object>> getAllColors() {
        return colors;
    }

    /** The colours a card of this colour level (0, 1, 2) and gray level (1..8) can show. */
    public List<Map<String, Object>> getContentColors(int colorLevel, int grayLevel) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> entry : colors) {
            if ((Integer) entry.get("colorlevel") <= colorLevel && (Integer) entry.get("graylevel") <= grayLevel) {
                list.add(entry);
            }
        }
        return list;
    }

    private static void add(List<Map<String, Object>> list, String value, int colorLevel, int grayLevel) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("color", Color.parseColor(value));
        entry.put("colorValue", value);
        entry.put("colorlevel", colorLevel);
        entry.put("graylevel", grayLevel);
        list.add(entry);
    }
}
