/*
 * Holds one row of grouped program settings: where it sits in its group, a display name, an
 * editable extra-info string, an optional border bitmap, a show flag and a kind drawn from the
 * nested enum. Group position and name are fixed by the constructor, while extra info, bitmap,
 * show flag and kind are changed through setters.
 */
package cn.fenvinor.huiduapp.ledart.entity.model.sc;

import android.graphics.Bitmap;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

public class ProgramMoreModel extends RecyclerViewDataModel {
    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mName;
    private String mExtraInfo;
    /**
     * Null until setBorderBitmap is called, so callers reading it must handle null.
     */
    private Bitmap mBorderBitmap = null;
    private boolean mShow;
    /**
     * Not set by the constructor, so getType returns null until setType has been called.
     */
    private ProgramMoreModel.Type mType;

    public ProgramMoreModel(int groupId, int groupSize, int indexOfGroup, String name, String extraInfo, boolean isShow) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
        mName = name;
        mExtraInfo = extraInfo;
        mShow = isShow;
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

    public  String getName(){
        return mName;
    }


    public void setExtraInfo(String extraInfo){
        mExtraInfo = extraInfo;
    }

    public  String getExtraInfo(){
        return mExtraInfo;
    }


    public Bitmap getBorderBitmap(){
        return mBorderBitmap;
    }

    public void setBorderBitmap(Bitmap borderBitmap){
        mBorderBitmap = borderBitmap;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean selectedState) {
        this.mShow = selectedState;
    }

    public void setType(ProgramMoreModel.Type type){
        this.mType = type;
    }

    public ProgramMoreModel.Type getType(){
        return mType;
    }


    /**
     * Kinds of program setting a row can stand for, stored in mType.
     */
    public enum Type{
        DATE_START,
        DATE_STOP,
        TIME_START,
        TIME_STOP,
        WEEK,
        DURATION,
        DURATION_TIME,
        BORDER
    }
}
