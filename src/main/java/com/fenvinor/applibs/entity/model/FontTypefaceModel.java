/*
 * Holds the state of one font entry: its name, preview image path, font file path and loaded
 * Typeface, plus list flags for edit selection, local-font status, management mode, and a download
 * flag with a progress value. Each field has a plain getter and setter with no checks and no link
 * between fields, so callers must keep the flags consistent themselves, for example clearing
 * mDownloading and resetting progress together.
 */
package com.fenvinor.applibs.entity.model;

import android.graphics.Typeface;

public class FontTypefaceModel {

    private String mFontName;                       //字体名称
    private String mPrePath;                       //预览图路径
    private String mFontPath;                       //字体路径
    private Typeface mTypeface;                     //字体
    private boolean mSelectState;                   //集合编辑时的选中状态
    private boolean mLocalFont;                     //是否为本地字库
    private boolean mManage;                        //是否处于管理界面
    /**
     * Starts at 0 and changes only through setProgress, which stores any float as given, including
     * negative values or values above any expected maximum.
     */
    private float progress = 0;                     //控制手动重新下载时的进度
    /**
     * Independent of progress: setting either one leaves the other unchanged.
     */
    private boolean mDownloading;

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        this.mFontName = fontName;
    }

    public String getFontPath() {
        return mFontPath;
    }

    public void setFontPath(String fontPath) {
        this.mFontPath = fontPath;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }

    public boolean isLocalFont() {
        return mLocalFont;
    }

    public void setLocalFont(boolean localFont) {
        mLocalFont = localFont;
    }

    public boolean isManage() {
        return mManage;
    }

    public void setManage(boolean manage) {
        mManage = manage;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }

    public String getPrePath() {
        return mPrePath;
    }

    public void setPrePath(String prePath) {
        mPrePath = prePath;
    }

}
