/*
 * Describes one toggle row for two text options, IMMEDIATELY_CLEAR and HEAD_TAIL_CONTINUE. The
 * constructor fixes the group id, group size and position, while name, selected state, show flag
 * and Type can change.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 节目设置更多
 */

public class TextSwitchModel extends RecyclerViewDataModel {
    public enum Type {
        IMMEDIATELY_CLEAR, //立即清除
        HEAD_TAIL_CONTINUE, //首尾连续
    }

    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mName;
    private boolean mSelectedState;
    private boolean mShow;
    private Type mType;

    /**
     * Unlike ProgramSwitchModel, the show flag here is a constructor argument rather than starting
     * true. Type is not taken, so it stays null until setType is called.
     */
    public TextSwitchModel(int groupId, int groupSize, int indexOfGroup, String name, boolean selectedState, boolean show) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
        mName = name;
        mSelectedState = selectedState;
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
