/*
 * Public fields for a timer display: the target date and time, Day, Hour, Minute and SetSecond
 * values, TimeZone, and bold, italic, underline, size and name for three text parts.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebTimerNodeAttrs {
    public String Type;
    /**
     * The target is held twice, as the TargetDate string and the TargetTime long, and nothing here
     * keeps the two in step.
     */
    public String TargetDate;
    public long TargetTime;
    public int Day;
    public int Hour;
    public int Minute;
    public int SetSecond;
    public String TimeZone;
    public int Time_f_bold;
    public int Time_f_italic;
    public int Time_f_undline;
    public int Time_f_size;
    public String Time_f_name;
    public int Space;
    public int TimeMode;
    public int TimeColor;
    public int DisplayMode;
    /**
     * DispalyStyle and DisplayMode are separate fields used as spelled.
     */
    public int DispalyStyle;
    public int TopTextColor;
    public String TopText;
    public int TopText_f_bold;
    public int TopText_f_italic;
    public int TopText_f_undline;
    public int TopText_f_size;
    /**
     * Toptext_f_name differs in case from its TopText_f_ siblings, so any name-based mapping must
     * use it exactly as written.
     */
    public String Toptext_f_name;
    public int TimeText_f_bold;
    public int TimeText_f_italic;
    public int TimeText_f_undline;
    public int TimeText_f_size;
    public String TimeText_f_name;
    public int TimeTextColor;
    public int Level;
    public String FileList;
}
