/*
 * Mutable holder for a program's settings: id, name, screen size, color and gray levels, card
 * type, card model and update time. The fields are public and also have getters and setters. The
 * update time is kept as epoch milliseconds and converted to and from Date at the boundaries.
 */
package com.fenvinor.applibs.common.model;

import java.util.Date;

/**
 * 节目配置信息
 * <p>
 * 1.mProgramId:唯一id
 * 2.mProgramName：节目名称
 * 3.mScreenWidth：屏宽
 * 4.mScreenHeight：屏高
 * 5.mColorLevel：硬件的彩色等级
 * 6.mGrayLevel：硬件的灰度等级
 * 7.mCardType：硬件类型
 * 8.mUpdateTime：更新时间
 * 9.mCardModel：硬件型号
 */
public class ProgramConfig {
    public String mProgramId;
    public String mProgramName;
    public int mScreenWidth;
    public int mScreenHeight;
    public int mColorLevel;
    public int mGrayLevel;
    public int mCardType;
    /**
     * Milliseconds since the epoch, so no Date object is shared with callers. It is 0 after the
     * no-arg constructor, and then getUpdateTime returns the epoch start.
     */
    public long mUpdateTime;
    public String mCardModel;


    /**
     * Leaves the strings null and all numbers 0 until fields or setters fill them in.
     */
    public ProgramConfig() {
    }

    public ProgramConfig(String programId, String programName, int screenWidth, int screenHeight, int colorLevel, int grayLevel, int type, Date updateTime) {
        this.mProgramId = programId;
        this.mProgramName = programName;
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        this.mColorLevel = colorLevel;
        this.mGrayLevel = grayLevel;
        this.mCardType = type;
        // A null updateTime throws NullPointerException here.
        this.mUpdateTime = updateTime.getTime();
    }

    /**
     * This form sets the card model but leaves the color and gray levels at 0.
     */
    public ProgramConfig(String programId, String programName, int screenWidth, int screenHeight, int type, Date updateTime, String cardModel) {
        this.mProgramId = programId;
        this.mProgramName = programName;
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        this.mCardType = type;
        this.mUpdateTime = updateTime.getTime();
        this.mCardModel = cardModel;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public String getProgramName() {
        return mProgramName;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getColorLevel() {
        return mColorLevel;
    }

    public int getGrayLevel() {
        return mGrayLevel;
    }

    public int getType() {
        return mCardType;
    }

    public Date getUpdateTime() {
        // Builds a new Date on each call, so changing the returned value does not change this
        // config.
        return new Date(mUpdateTime);
    }

    public void setProgramId(String programId) {
        this.mProgramId = programId;
    }

    public void setProgramName(String programName) {
        this.mProgramName = programName;
    }

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.mScreenHeight = screenHeight;
    }

    public void setColorLevel(int colorLevel) {
        this.mColorLevel = colorLevel;
    }

    public void setGrayLevel(int grayLevel) {
        this.mGrayLevel = grayLevel;
    }

    public void setType(int type) {
        this.mCardType = type;
    }

    public void setUpdateTime(Date updateTime) {
        // Keeps only the millisecond value, so changes the caller later makes to the Date do not
        // reach this config. Null throws, as in the constructors.
        this.mUpdateTime = updateTime.getTime();
    }

    /**
     * Always false in this class.
     */
    public boolean getIsOrdinaryProgram() {
        return false;
    }

    public String getCardModel() {
        return mCardModel;
    }

    public void setCardModel(String cardModel) {
        this.mCardModel = cardModel;
    }
}
