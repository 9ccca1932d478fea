/*
 * Holds one piece of hardware's configuration, with a checked flag for selection lists. Values
 * come from one of three chained constructors and can then be changed through setters. The id has
 * no setter and is fixed once built.
 */
package com.fenvinor.applibs.common.model;

import com.fenvinor.applibs.entity.model.Checkable;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.Serializable;
import java.util.Date;

/**
 * 硬件配置信息
 * 1.cardId: 硬件id
 * 2.cardName：硬件名称，用来区分硬件。
 *
 */
public class CardConfig implements Checkable, Serializable {
    //硬件id
    private String cardId;
    //硬件名称
    private String cardName;
    //屏幕宽度
    private int width;
    //屏幕高度
    private int height;
    //彩色模式
    private SimpleColorCard.ColorMode colorMode;
    //灰度等级
    private SimpleColorCard.GrayMode grayMode;
    //更新时间
    private Date updateTime;
    //硬件类型
    private int cardType;
    //所属的型号Id
    private int modelId;
    //在线状态
    private String isOnline;
    //运行状态
    private int runState;
    //IP地址
    private String ip;
    //硬件型号名称
    private String modelName;
    //固件版本
    private String firmwareVersion;

    /**
     * Note the parameter order, which takes height before width. This constructor leaves
     * colorMode, grayMode, updateTime and firmwareVersion null and modelId 0.
     */
    public CardConfig(String cardId, String cardName, String ip, int height, int width, String modelName, int cardType, String isOnline, int runState) {
        this.cardId = cardId;
        this.cardName = cardName;
        this.ip = ip;
        this.height = height;
        this.width = width;
        this.modelName = modelName;
        this.cardType = cardType;
        this.isOnline = isOnline;
        this.runState = runState;
    }

    /**
     * Same as the base constructor, plus the update time.
     */
    public CardConfig(String cardId, String cardName, String ip, int height, int width, String modelName, Date updateTime, int cardType, String isOnline, int runState) {
        this(cardId, cardName, ip, height, width, modelName, cardType, isOnline, runState);
        this.updateTime = updateTime;
    }

    /**
     * Adds the color and gray modes to the base fields. Either mode may be passed as null, and
     * getColorMode or getGrayMode will then return null.
     */
    public CardConfig(String cardId, String cardName, String ip, int height, int width, String modelName, Date updateTime, int cardType, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode, String isOnline, int runState) {
        this(cardId, cardName, ip, height, width, modelName, cardType, isOnline, runState);
        this.colorMode = colorMode;
        this.grayMode = grayMode;
        this.updateTime = updateTime;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getIp() {
        return ip;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getModelName() {
        return modelName;
    }

    public SimpleColorCard.ColorMode getColorMode() {
        return colorMode;
    }

    /**
     * Returns the stored Date object itself, so changing it through a caller also changes this
     * config.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Stays 0 unless setModelId is called, because no constructor assigns it.
     */
    public int getModelId() {
        return modelId;
    }

    /**
     * Online state is kept as text, not as a boolean, so callers compare strings.
     */
    public String getIsOnline() {
        return isOnline;
    }

    /**
     * Run state is a raw int code, and this class does no range checks on it.
     */
    public int getRunState() {
        return runState;
    }

    /**
     * Null until setFirmwareVersion is called, because no constructor takes a version.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public SimpleColorCard.GrayMode getGrayMode() {
        return grayMode;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    /**
     * Stores the given reference without copying it, so the caller and this config share one Date.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setColorMode(SimpleColorCard.ColorMode colorMode) {
        this.colorMode = colorMode;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setGrayMode(SimpleColorCard.GrayMode grayMode) {
        this.grayMode = grayMode;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * 是否选中此次硬件
     */
    private boolean isChecked;

    /**
     * A new config starts unchecked. The flag is not transient, so it is serialized with the other
     * fields.
     */
    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
