/*
 * Holds the WebSTextNodeAttrs fields except Speed, isSingleText, PlayType, ByTime, HeadCloseToTail
 * and ByCount; all are public and unvalidated.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebTextNodeAttrs {
    public String Type;
    public String Html;
    public int DispEffect;
    public int ClearEffect;
    public int DispTime;
    public int HoldTime;
    public int ClearTime;
    public int TransBgColor;
    public int EditBgColor;
    public int ContentAlign;
    public String preview;
    public int SingleMode;
    public int Level;
    public int count;
}
