package cn.fenvinor.singlecolor.model.widget;

import android.graphics.Color;
import android.graphics.Typeface;

import cn.fenvinor.singlecolor.model.Node;

/**
 * Timer: type 0 counts down to dateStamp + timeStamp (seconds), type 1 counts up from it, other
 * types show the fixed span effectiveDateStamp + effectiveTimeStamp.
 */
public class Time extends Node {

    public int type;
    public String timeTitle = "";
    public int timeTitleColor = Color.RED;
    public int timeStyle;
    public int timeColor = Color.RED;
    public int fontSize = 12;
    /** 0 left, 1 right, 2 centre */
    public int alignType;
    public boolean timeAccumulation;
    public boolean cycleTime;
    public long dateStamp;
    public int timeStamp;
    public long effectiveDateStamp;
    public int effectiveTimeStamp;
    public boolean showDay = true;
    public boolean showHour = true;
    public boolean showMinute = true;
    public boolean showSecond = true;
    public boolean showMs;
    public int titlePositionX;
    public int titlePositionY;
    public transient Typeface typeface;

    public Time() {
    }
}
