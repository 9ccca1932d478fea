/*
 * Holds a list of color strings for a RecyclerView row and the index of the chosen one.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import java.util.List;

public class ColorChooseModel extends RecyclerViewDataModel {

    private List<String> mColorList;

    /**
     * Starts at 0 and is never checked against the list size, so it can point past the end or into
     * an empty list.
     */
    private int mSelectedIndex;

    public void setColorList(List<String> mColorList) {
        this.mColorList = mColorList;
    }

    public List<String> getColorList() {
        return mColorList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int mSelectedIndex) {
        this.mSelectedIndex = mSelectedIndex;
    }
}
