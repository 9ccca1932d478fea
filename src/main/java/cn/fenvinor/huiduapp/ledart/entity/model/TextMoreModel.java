/*
 * Describes one row of a settings menu whose kinds are effect, speed, hold time, border and
 * background. The constructor fixes the group id, group size and position and sets the first name,
 * extra text and show flag. Name, extra text, border bitmap, background flag, background effect
 * value, show flag and Type can all change later. Type stays null until setType is called.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import android.graphics.Bitmap;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 节目里的更多菜单
 */

public class TextMoreModel extends RecyclerViewDataModel {
    //设置的类型
    public enum Type {
        EFFECT, //特效
        SPEED, //速度
        HOLD_TIME,//停留时间
        BORDER, //边框
        BACKGROUND //背景
    }

    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mName;
    private String mExtraInfo;
    /**
     * Null until setBorderBitmap is called; the bitmap reference is stored as given.
     */
    private Bitmap mBorderBitmap = null;
    /**
     * The background flag and the effect value below start at false and 0 and are set only through
     * their own setters; nothing links the value to the flag.
     */
    private boolean mBackgroundShow = false;
    private int mBackgroundEffectValue = 0;
    private boolean mShow;
    private Type mType;

    /**
     * Stores the arguments unchanged, with no range check of indexOfGroup against groupSize; the
     * background fields keep their defaults.
     */
    public TextMoreModel(int groupId, int groupSize, int indexOfGroup, String name, String extraInfo, boolean show) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
        mName = name;
        mExtraInfo = extraInfo;
        mShow = show;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public int getGroupSize() {
        return mGroupSize;
    }

    public int getIndexOfGroup() {
        return mIndexOfGroup;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setExtraInfo(String extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public Bitmap getBorderBitmap() {
        return mBorderBitmap;
    }

    public void setBorderBitmap(Bitmap borderBitmap) {
        this.mBorderBitmap = borderBitmap;
    }

    public boolean isBackgroundShow() {
        return mBackgroundShow;
    }

    public void setBackgroundShow(boolean show) {
        mBackgroundShow = show;
    }

    public int getBackgroundEffectValue() {
        return mBackgroundEffectValue;
    }

    public void setBackgroundEffectValue(int backgroundEffectValue) {
        this.mBackgroundEffectValue = backgroundEffectValue;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public Type getType() {
        return mType;
    }
}
