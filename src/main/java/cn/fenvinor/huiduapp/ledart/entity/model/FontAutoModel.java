/*
 * Holds one font choice as a list item, adding to its RecyclerViewDataModel base only a selected
 * flag that callers set and read back.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 字体选择
 */

public class FontAutoModel extends RecyclerViewDataModel {

    private boolean mSelectState;

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }
}
