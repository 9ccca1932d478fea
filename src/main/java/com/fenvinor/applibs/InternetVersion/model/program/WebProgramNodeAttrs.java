/*
 * Public fields for program size, the Shared flag, area count, background colour, alpha, model and
 * image, and level; bVideoP is an int, not a boolean.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebProgramNodeAttrs {
    public String Type;
    public int Width;
    public int Height;
    public boolean Shared;    //是否为共享节目
    public int areaCnt;
    public int BgColor;
    public int BgAlpha;
    public int BgModel;
    public String BgImagePath;
    public String BgImagePreview;
    public int Level;
    public int bVideoP;        //是否需要在节目单run方式播放视频
}
