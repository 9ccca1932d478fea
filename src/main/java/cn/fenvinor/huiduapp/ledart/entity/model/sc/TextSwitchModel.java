/*
 * Holds one toggle row of grouped text settings: group id, group size and index in the group, a
 * name, a selected state, a show flag and a kind from the nested enum. The constructor sets
 * everything but the kind, which stays null until setType is called; name, selected state and show
 * flag can change later, while the group position stays fixed.
 */
package cn.fenvinor.huiduapp.ledart.entity.model.sc;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

public class TextSwitchModel extends RecyclerViewDataModel {
    private int mGroupId;
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mName;
    private boolean mSelectedState;
    private boolean mShow;
    private TextSwitchModel.Type mType;


    public TextSwitchModel(int groupId, int groupSize, int indexOfGroup, String name, boolean selectedState, boolean isShow) {
        mGroupId = groupId;
        mGroupSize = groupSize;
        mIndexOfGroup = indexOfGroup;
        mName = name;
        mSelectedState = selectedState;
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

    public void setName(String name) {
        this.mName = name;
    }

    public String getName(){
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

    public void setType(TextSwitchModel.Type type){
        this.mType = type;
    }

    public TextSwitchModel.Type getType(){
        return mType;
    }


    /**
     * The two kinds a row can carry in mType.
     */
    public enum Type{
        IMMEDIATELY_CLEAR,
        HEAD_TAIL_CONTINUE
    }
}
