/*
 * Public fields for a temperature display: top text and Temperature font, size and colour, the
 * value with tempUnit and multiple, spacing, adjustment and level, all unvalidated.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebTempNodeAttrs {
    public String Type;
    public int swapArea;
    public String FileList;
    public int space;
    public int adjust;
    public String toptextfontname;
    public int toptextfontsize;
    public int toptextcolor;
    public String toptext;
    public String Temperaturefontname;
    public int Temperaturefontsize;
    public int Temperaturecolor;
    public int Temperature;
    public int tempUnit;
    public int multiple;
    public int Level;
}
