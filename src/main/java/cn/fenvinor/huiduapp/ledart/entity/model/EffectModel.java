/*
 * Describes one display effect choice in a grouped RecyclerView list: group id, name and size,
 * index in the group, effect name, int value, selection flag, and a Type that says whether it is a
 * single or continuous effect for text or images. It can be built empty and filled through
 * setters, or built in one step by the six-argument constructor.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 描述:特效实体
 */

public class EffectModel extends RecyclerViewDataModel {

    private int mGroupId;

    private int mGroupSize;

    private String mGroupName;

    private int mIndexOfGroup;

    private String mEffectName;

    private int mValue;

    private boolean mSelectedState;

    /**
     * Null until setType runs, since neither constructor sets it.
     */
    private Type mType;

    /**
     * Leaves every field at 0, null or false.
     */
    public EffectModel() {

    }

    /**
     * Sets every field except group name and type, which stay null until their setters run.
     */
    public EffectModel(int groupId, int groupSize, int indexOfGroup, String effectName, int value, boolean selectedState) {
        this.mGroupId        = groupId;
        this.mGroupSize      = groupSize;
        this.mIndexOfGroup   = indexOfGroup;
        this.mEffectName     = effectName;
        this.mValue          = value;
        this.mSelectedState  = selectedState;
    }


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

    public String getEffectName() {
        return mEffectName;
    }

    public void setEffectName(String mEffectName) {
        this.mEffectName = mEffectName;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int mValue) {
        this.mValue = mValue;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(boolean mSelectedState) {
        this.mSelectedState = mSelectedState;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type mType) {
        this.mType = mType;
    }

    /**
     * Four kinds, crossing text or image with single or continuous play. Ordinals follow this
     * declared order.
     */
    public enum Type {
        // 文字单个特效
        TEXT_SINGLE_EFFECT,
        // 文字连续特效
        TEXT_CONTINUE_EFFECT,
        // 图片单个特效
        IMAGE_SINGLE_EFFECT,
        // 图片连续特效
        IMAGE_CONTINUE_EFFECT
    }



}
