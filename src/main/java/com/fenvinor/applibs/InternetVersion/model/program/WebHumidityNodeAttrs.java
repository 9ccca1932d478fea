/*
 * Public mutable fields for a humidity display: top text and Humid font, size and colour, plus the
 * value, adjustment, spacing, level and display switches, with no validation.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebHumidityNodeAttrs {
    public String Type;
    public String FileList;
    public int SwapPos;
    public int Space;
    public int AdjustValue;
    public String Humidfontname;
    public int Humidfontsize;
    public int Humidcolor;
    public String toptextfontname;
    public int toptextfontsize;
    public int toptextcolor;
    public String toptext;
    public int Humid;
    public int Level;
    public int MultiDisplay;
}
