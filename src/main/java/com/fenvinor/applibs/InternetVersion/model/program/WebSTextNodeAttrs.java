/*
 * Public fields for text given as Html, with display, hold and clear effects and times, Speed,
 * colours, alignment, preview and playback controls; the class has no logic.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebSTextNodeAttrs {
    public String Type;
    public String Html;
    public int DispEffect;
    public int ClearEffect;
    public int DispTime;
    public int HoldTime;
    public int ClearTime;
    public int Speed;
    public int TransBgColor;
    public int EditBgColor;
    public int ContentAlign;
    public String preview;
    public int SingleMode;
    public int Level;
    public int isSingleText;              // 判断单行文本
    public int count;
    /**
     * PlayType is a free string stored next to the ByTime and ByCount ints, and nothing here ties
     * them together.
     */
    public String PlayType;
    public int ByTime;
    public int HeadCloseToTail;   // 头贴尾
    public int ByCount;
}
