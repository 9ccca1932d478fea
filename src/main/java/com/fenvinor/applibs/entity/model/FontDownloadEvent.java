package com.fenvinor.applibs.entity.model;

/**
 * Posted on EventBus while a font downloads: progress, then success or error.
 */
public class FontDownloadEvent {
    public FontTypefaceModel model;
    public float progress;
    public boolean success;
    public boolean error;
    public String errMsg;
}
