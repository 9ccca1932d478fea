/*
 * Describes one row of a program's settings menu. The constructor fixes the group id, group size,
 * position in the group and name, and none of these has a setter. Extra text, border bitmap, show
 * flag and Type can change afterwards. Type is not a constructor argument, so it stays null until
 * setType is called.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import android.graphics.Bitmap;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 节目里的更多菜单
 */

public class ProgramMoreModel extends RecyclerViewDataModel {
    //设置的类型
    public enum Type {
        DATE_START, //日期开始
        DATE_STOP,//日期结束
        TIME_START,//时间开始
        TIME_STOP,//时间结束
        WEEK, //周期
        DURATION, //持续时长
        DURATION_TIME,//持续时间
        BORDER //边框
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
    private boolean mShow;
    private Type mType;

    /**
     * Stores the six arguments unchanged, with no range check of indexOfGroup against groupSize.
     */
    public ProgramMoreModel(int groupId, int groupSize, int indexOfGroup, String name, String extraInfo, boolean show) {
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
