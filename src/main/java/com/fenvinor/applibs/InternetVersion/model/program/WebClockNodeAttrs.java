/*
 * Flat holder of clock display settings, covering font names, sizes and colours for the top text,
 * time, date, week and lunar parts, plus hand and scale styles, time zone and mode switches. Every
 * field is public and mutable, and the class has no logic or validation, so all range checks fall
 * to the code that reads it.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebClockNodeAttrs {
    public String Type;
    public String FileList;
    /**
     * start and end are raw strings, and no date or time format is enforced on them here.
     */
    public String start;
    public String end;
    public int space;
    public int swaparea;
    public String toptext;
    public int toptextcolor;
    public String toptexttontname;
    public int toptexttontsize;
    public int displaymode;
    /**
     * timezone and timezoneindex are stored separately, and nothing in this class keeps the two
     * consistent.
     */
    public String timezone;
    public int timezoneindex;
    public int clocktype;
    public int timemode;
    public int timetype;
    /**
     * These switches are ints rather than booleans, so any int value can be stored, not just 0 or
     * 1.
     */
    public int btoptext;
    public int btime;
    public int bweek;
    public int bdate;
    public int blunar;
    public int datetype;
    public int weektype;
    public int lunartype;
    public String datefontname;
    public int datefontsize;
    public String weekfontname;
    public int weekfontsize;
    public String lunarfontname;
    public int lunarfontsize;
    public String timefontname;
    public int timefontsize;
    /**
     * timeadjust is a String, while adjusttype and the other numeric settings are ints.
     */
    public String timeadjust;
    public int timecolor;
    public int datecolor;
    public int weekcolor;
    public int lunarcolor;
    /**
     * houthandstyle is used as spelled; renaming it changes the name that any reflection-based
     * JSON mapping sees.
     */
    public int houthandstyle;
    public int hourhandcolor;
    public int minutehandstyle;
    public int minutehandcolor;
    public int secondhandstyle;
    public int secondhandcolor;
    public int minutescaletype;
    public int minutescalecolor;
    public int hourscaletype;
    public int hourscalecolor;
    public String hourscalefontname;
    public int hourscalefontsize;
    public int adjusttype;
    public int isEnableAmPm;
    public int Level;
    public int isDaylightSavingTime;
    public int timeFormatFontColor;
    public String timeFormatFontName;
    public int timeFormatFontSize;
}
