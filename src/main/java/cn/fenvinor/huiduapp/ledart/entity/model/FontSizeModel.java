/*
 * One row of the font-size list: the size it offers and whether it is the chosen one; the
 * inherited item type picks the row's view type.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 字号选择
 */

public class FontSizeModel extends RecyclerViewDataModel {

    private int mSize;
    private boolean mSelectState;

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }
}
