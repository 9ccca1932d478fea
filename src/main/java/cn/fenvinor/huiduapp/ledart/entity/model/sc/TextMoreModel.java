/*
 * Holds one row of grouped text settings: group id, group size and index in the group, a name,
 * extra info, an optional border bitmap, a background flag with an integer effect value, a show
 * flag and a kind from the nested enum. Only the position in the group is fixed at construction;
 * every other field has a setter. Unlike ProgramMoreModel, the name can be changed after
 * construction.
 */
package cn.fenvinor.huiduapp.ledart.entity.model.sc;

import android.graphics.Bitmap;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

public class TextMoreModel extends RecyclerViewDataModel {
    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mName;
    private String mExtraInfo;
    /**
     * Null until setBorderBitmap is called.
     */
    private Bitmap mBorderBitmap = null;
    /**
     * Background starts hidden with effect value 0; both change only through their setters, never
     * through the constructor.
     */
    private boolean mBackgroundShow = false;
    private int mBackgroundEffectValue = 0;
    private boolean mShow;
    /**
     * Null until setType is called.
     */
    private TextMoreModel.Type mType;

    public TextMoreModel(int groupId, int groupSize, int indexOfGroup, String name, String extraInfo, boolean isShow) {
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

    public void setName(String name){
        mName = name;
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

    public boolean isBackgroundShow()
    {
        return mBackgroundShow;
    }

    public void setBackgroundShow(boolean bgShow){
        mBackgroundShow = bgShow;
    }


    public int getBackgroundEffectValue(){
        return mBackgroundEffectValue;
    }

    public void setBackgroundEffectValue(int effectValue){
        mBackgroundEffectValue = effectValue;
    }


    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean selectedState) {
        this.mShow = selectedState;
    }

    public void setType(TextMoreModel.Type type){
        this.mType = type;
    }

    public TextMoreModel.Type getType(){
        return mType;
    }


    /**
     * Kinds of text setting a row can stand for, stored in mType.
     */
    public enum Type{
        EFFECT,
        SPEED,
        HOLD_TIME,
        BORDER,
        BACKGROUND
    }
}
