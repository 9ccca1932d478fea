/*
 * Holds one border effect entry for a grouped RecyclerView list: the group's id, name and size,
 * the entry's index in that group, an effect name with an int value, and whether it is selected.
 * Every field is private with a plain getter and setter and no validation, so the index is never
 * checked against the group size.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

public class BorderEffectModel extends RecyclerViewDataModel {

    private int mGroupId;

    private int mGroupSize;

    private String mGroupName;

    private int mIndexOfGroup;

    private String mEffectName;

    /**
     * Zero until setValue runs; the class puts no range on it.
     */
    private int mValue;

    private boolean mSelectedState;


    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }

    public int getGroupSize() {
        return mGroupSize;
    }

    public void setGroupSize(int mGroupSize) {
        this.mGroupSize = mGroupSize;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public int getIndexOfGroup() {
        return mIndexOfGroup;
    }

    public void setIndexOfGroup(int mIndexOfGroup) {
        this.mIndexOfGroup = mIndexOfGroup;
    }

    public String getEffectName() {
        return mEffectName;
    }

    public void setEffectName(String mEffectName) {
        this.mEffectName = mEffectName;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int mValue) {
        this.mValue = mValue;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(boolean mSelectedState) {
        this.mSelectedState = mSelectedState;
    }
}
