/*
 * Describes one toggleable row in program settings. Group id, group size and position are fixed at
 * construction, while name, selected state, show flag and Type can change. The Type values cover
 * the DATE, TIME, WEEK and DURATION groups, the seven weekdays, and unit entries from DAY_UNIT to
 * MS_UNIT.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 节目设置更多
 */

public class ProgramSwitchModel extends RecyclerViewDataModel {
    public enum Type {
        DATE, //日期
        TIME,//时间
        WEEK,//周期
        DURATION, //持续时长
        MON,
        TUE,
        WED,
        THUR,
        FRI,
        SAT,
        SUN,
        DAY_UNIT,
        HOUR_UNIT,
        MINUTE_UNIT,
        SECOND_UNIT,
        MS_UNIT
    }

    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mName;
    private boolean mSelectedState;
    /**
     * Starts true, so rows built by either constructor are shown until setShow(false) is called.
     */
    private boolean mShow = true;
    /**
     * Null until setType is called; neither constructor takes a Type.
     */
    private Type mType;

    /**
     * Short form: leaves the name null and the selected state false, so setName and
     * setSelectedState must fill them later.
     */
    public ProgramSwitchModel(int groupId, int groupSize, int indexOfGroup) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
    }

    /**
     * Full form: takes the name and selected state as well, while the show flag still starts true
     * and Type still starts null.
     */
    public ProgramSwitchModel(int groupId, int groupSize, int indexOfGroup, String name, boolean selectedState) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
        mName = name;
        mSelectedState = selectedState;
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

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(boolean selectedState) {
        mSelectedState = selectedState;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        this.mType = type;
    }

}
