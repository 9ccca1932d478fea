package cn.fenvinor.singlecolor.model.widget;

import android.graphics.Color;
import android.graphics.Typeface;

import cn.fenvinor.singlecolor.model.Node;

import java.util.TimeZone;

/**
 * Digital (type 0) or dial (type 1) clock. timeZoneId 0 is the phone's zone; timeZoneOffset is in
 * seconds. The position fields are written by the packer and the preview.
 */
public class Clock extends Node {

    public int type;
    public int clockStyle;
    public int dateStyle;
    public int weekStyle;
    public int timeStyle;
    /** 0 single line, 1 multi line, 2 double line */
    public int lineCount = 1;
    public int space;
    public int fontSize = 12;
    public int timeZoneId;
    public int timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    public boolean showDate = true;
    public boolean showWeek = true;
    public boolean showTime = true;
    public boolean showAmPm;
    public boolean showTitle;
    public boolean changePosition;
    public String title = "";
    public int timeColor = Color.RED;
    public int dateColor = Color.RED;
    public int weekColor = Color.RED;
    public int ampmColor = Color.RED;
    public int titleColor = Color.RED;
    public int hourColor = Color.RED;
    public int minuteColor = Color.RED;
    public int secondColor = Color.RED;
    public int hourWidth = 3;
    public int minuteWidth = 2;
    public int secondWidth = 1;
    public int datePositionX;
    public int datePositionY;
    public int weekPositionX;
    public int weekPositionY;
    public int ampmPositionX;
    public int ampmPositionY;
    public transient Typeface typeface;

    public Clock() {
    }
}
