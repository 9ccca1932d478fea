/*
 * Stores one color string, a map of extra data and a selection flag. Unlike most models in this
 * package, it does not extend RecyclerViewDataModel.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import java.util.Map;

/**
 * 描述:颜色实体类
 */

public class ColorModel {

    private String mColor;

    /**
     * Kept by reference and null until set; its keys are not defined here.
     */
    private Map<String, Object> mDatas;

    private boolean mSelectState;

    public String getColor() {
        return mColor;
    }

    public void setColor(String mColor) {
        this.mColor = mColor;
    }

    public Map<String, Object> getDatas() {
        return mDatas;
    }

    public void setDatas(Map<String, Object> mDatas) {
        this.mDatas = mDatas;
    }

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setSelectState(boolean mSelectState) {
        this.mSelectState = mSelectState;
    }
}
