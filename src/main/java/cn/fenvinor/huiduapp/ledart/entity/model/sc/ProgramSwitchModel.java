/*
 * Holds one toggle row of grouped program settings: its group id, group size and index within the
 * group, an optional name, a selected state, a show flag and a kind from the nested enum. Two
 * constructors exist; the shorter one leaves the name null and the selected state false, so
 * setName is needed before a name can be read back.
 */
package cn.fenvinor.huiduapp.ledart.entity.model.sc;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

public class ProgramSwitchModel extends RecyclerViewDataModel {
    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mName;
    private boolean mSelectedState;
    /**
     * Starts true for both constructors, unlike the other models in this package whose show flag
     * comes from a constructor argument.
     */
    private boolean mShow = true;
    /**
     * Null until setType is called.
     */
    private Type mType;

    public ProgramSwitchModel(int groupId, int groupSize, int indexOfGroup, String name, boolean selectedState) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
        mName = name;
        mSelectedState = selectedState;
    }

    public ProgramSwitchModel(int groupId, int groupSize, int indexOfGroup) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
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

    public  String getName(){
        return mName;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(boolean selectedState) {
        this.mSelectedState = selectedState;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean selectedState) {
        this.mShow = selectedState;
    }

    public Type getType(){
        return mType;
    }

    public void setType(Type type){
        mType = type;
    }

    public enum Type{
        DATE,
        TIME,
        WEEK,
        DURATION,
        MON,
        TUE,
        WED,
        THUR,
        FRI,
        SAT,
        SUN
    }
}
