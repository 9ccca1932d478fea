/*
 * Describes one border type option in a grouped RecyclerView list: group id, name and size, index
 * within the group, a map of border details, and a selected flag. The getters and setters work
 * directly on the fields, with no checks.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import java.util.Map;

public class BorderTypeModel extends RecyclerViewDataModel {

    private int mGroupId;

    private int mGroupSize;

    private String mGroupName;

    private int mIndexOfGroup;

    /**
     * Stored and returned by reference, so edits through getBorderInfo change this model's data.
     * It is null until set, and its keys and value types are not fixed here.
     */
    private Map<String, Object> mBorderInfo;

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

    public Map<String, Object> getBorderInfo() {
        return mBorderInfo;
    }

    public void setBorderInfo(Map<String, Object> mBorderInfo) {
        this.mBorderInfo = mBorderInfo;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(boolean mSelectedState) {
        this.mSelectedState = mSelectedState;
    }
}
