/*
 * Holds one number with two independent flags, highlight and selected; the class does not relate
 * them, so a number can have both, either or neither.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

/**
 * 数字的model
 */

public class NumberModel {
    /**
     * Starts at 0, and both flags start false.
     */
    private int mNum;
    private boolean mHighlight;//是否高亮
    private boolean mSelectState;//是否选中

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        mNum = num;
    }

    public boolean isHighlight() {
        return mHighlight;
    }

    public void setHighlight(boolean highlight) {
        mHighlight = highlight;
    }

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }
}
