/*
 * Holds the entry used to cancel a border in a RecyclerView list: a drawable id for its image, a
 * string resource id for its label, and a selected flag.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

public class CancelBorderTypeModel extends RecyclerViewDataModel {

    @DrawableRes
    private int mCancelBorderImg;

    /**
     * A string resource id, not the text itself, so the label must be resolved through resources
     * before it is shown.
     */
    @StringRes
    private int mCancelBorderTxt;

    private boolean mSelectedState;

    public int getCancelBorderImg() {
        return mCancelBorderImg;
    }

    public void setCancelBorderImg(int mCancelBorderImg) {
        this.mCancelBorderImg = mCancelBorderImg;
    }

    public int getCancelBorderTxt() {
        return mCancelBorderTxt;
    }

    public void setCancelBorderTxt(int mCancelBorderTxt) {
        this.mCancelBorderTxt = mCancelBorderTxt;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(boolean mSelectedState) {
        this.mSelectedState = mSelectedState;
    }
}
