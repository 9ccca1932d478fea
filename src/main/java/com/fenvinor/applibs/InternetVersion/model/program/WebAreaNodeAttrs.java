/*
 * Plain holder of public mutable fields: a type string, a video flag, position, size, level and
 * two alpha values.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebAreaNodeAttrs {
    public String Type;
    public boolean bVideo;
    public int X;
    public int Y;
    public int Width;
    public int Height;
    public int Level;
    public int Alpha;
    public int AreaAlpha;
}
