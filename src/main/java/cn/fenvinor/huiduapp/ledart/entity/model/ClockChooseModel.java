/*
 * Represents one clock option in a grouped RecyclerView list, with its name, index, group size,
 * selection flag and a Type naming which clock setting it belongs to.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

public class ClockChooseModel extends RecyclerViewDataModel {

    private int mGroupSize;

    private int mIndexOfGroup;

    private String mName;

    private boolean mSelectedState;

    /**
     * Null until setType runs, so a switch on it throws NullPointerException unless that case is
     * handled first.
     */
    private Type mType;

    public int getGroupSize() {
        return mGroupSize;
    }

    public void setGroupSize(int mGroupSize) {
        this.mGroupSize = mGroupSize;
    }

    public int getIndexOfGroup() {
        return mIndexOfGroup;
    }

    public void setIndexOfGroup(int mIndexOfGroup) {
        this.mIndexOfGroup = mIndexOfGroup;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(boolean mSelectedState) {
        this.mSelectedState = mSelectedState;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type mType) {
        this.mType = mType;
    }

    /**
     * Seven kinds of clock option. Ordinals follow the declared order, so reordering the constants
     * changes their ordinal values.
     */
    public enum  Type{
        TIMEZONE,
        CLOCK_STYLE,
        TIME,
        DATE,
        WEEK,
        AM_PM,
        SINGLE_LINE
    }


}
