/*
 * Describes one background choice for a RecyclerView list: a display name, a drawable resource id,
 * its index within a group, the group's size and a selection flag. Each field is a plain value
 * with a matching getter and setter, starting at 0, null or false.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import android.support.annotation.DrawableRes;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

public class BackgroundModel extends RecyclerViewDataModel {

    private int mGroupSize;

    private int mIndexOfGroup;

    /**
     * DrawableRes lets lint check drawable ids where annotated code passes them. The int itself is
     * stored unchecked.
     */
    @DrawableRes
    private int mImgRedId;

    private String mName;

    private boolean mSelectedState;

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

    public int getImgRedId() {
        return mImgRedId;
    }

    public void setImgRedId(int mImgRedId) {
        this.mImgRedId = mImgRedId;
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


}
