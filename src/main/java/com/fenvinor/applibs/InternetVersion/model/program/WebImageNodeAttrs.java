/*
 * Public fields for an image entry: src and preview paths, effect and timing ints, and level;
 * pagetime and pageCount are kept as strings.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebImageNodeAttrs {
    public String Type;
    public String src;
    public String preview;
    public int DispEffect;
    public int ClearEffect;
    public int HoldTime;
    public int DispTime;
    public int ClearTime;
    public String pagetime;
    public String pageCount;
    public int Level;
}
