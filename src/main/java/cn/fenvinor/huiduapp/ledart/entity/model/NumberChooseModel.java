/*
 * Describes one choice row as a mutable item: a Type naming the setting it edits, a list of text
 * options or a list of Integer values, a middle index, and a show flag. The setters store the list
 * references as given and the getters return them, so later changes a caller makes to a list are
 * seen through this model.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import java.util.List;

/**
 * 数字选择
 */

public class NumberChooseModel extends RecyclerViewDataModel {

    /**
     * Starts true, so a new row counts as shown until setShow(false) is called.
     */
    private boolean mShow = true;
    private List<String> mNumberChooseData;
    private List<Integer> mImageChooseData;
    /**
     * Null until setType is called.
     */
    private Type mType;
    /**
     * Plain int that starts at 0, with no bounds check against either list.
     */
    private int mMiddleIndex;

    public enum Type {
        EFFECT_SPEED, //效果速度
        EFFECT_STOP_TIME, //效果停留时间
        BORDER_SPEED, //边框速度
        BACKGROUND_SPEED,//背景速度
        CLOCK_SPACE, //表盘大小
        GIF_PLAY_SPEED, //gif播放速度
        GIF_PLAY_COUNT,
        BACKGROUND_IMAGE //背景图的
    }


    public List<String> getNumberChooseData() {
        return mNumberChooseData;
    }

    public void setNumberChooseData(List<String> numberChooseData) {
        mNumberChooseData = numberChooseData;
    }

    public List<Integer> getImageChooseData() {
        return mImageChooseData;
    }

    public void setImageChooseData(List<Integer> imageChooseData) {
        mImageChooseData = imageChooseData;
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
        mType = type;
    }

    public int getMiddleIndex() {
        return mMiddleIndex;
    }

    public void setMiddleIndex(int middleIndex) {
        mMiddleIndex = middleIndex;
    }
}
