/*
 * Holds a counter's settings as plain fields with defaults: red title and count, font size 12,
 * counting from 0 to 9999 in steps of 1. The typeface is transient, so Java serialization skips
 * it.
 */
package cn.fenvinor.singlecolor.model.widget;

import android.graphics.Color;
import android.graphics.Typeface;

import cn.fenvinor.singlecolor.model.Node;

/**
 * Counter from countStart to countEnd by stepping, shown with decimalPlaces (0..3).
 */
public class Count extends Node {

    public int type;
    public String countTitle = "";
    public int titleColor = Color.RED;
    public int countColor = Color.RED;
    public int decimalPlaces;
    /**
     * The step and both bounds are floats, so a count can move by fractions, such as 0.5 shown
     * with decimalPlaces 1.
     */
    public float stepping = 1;
    public float countStart;
    public float countEnd = 9999;
    public boolean lastCount;
    public int fontSize = 12;
    /** 0 left, 1 right, 2 centre */
    public int alignType;
    public int titlePositionX;
    public int titlePositionY;
    public transient Typeface typeface;

    public Count() {
    }
}
