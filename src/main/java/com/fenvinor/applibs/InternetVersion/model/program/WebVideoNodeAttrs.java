/*
 * Public fields for a video: the src, videoPreview and preview strings, PlayTimes, the UseRatio
 * flag, level and sel.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class WebVideoNodeAttrs {
    public String Type;
    public String src;

    public String videoPreview;

    /**
     * 视频缩略图
     */
    public String preview;
    public int PlayTimes;
    public boolean UseRatio;
    public int Level;
    public boolean sel;
}
