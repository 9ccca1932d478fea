/*
 * Serializable record for one card, with a getter and a setter for every field. The two
 * constructors fill different, overlapping sets of fields. One takes display modes, model, address
 * and numeric type codes; the other takes screen state, software version, branch, device type and
 * guid. Both set the id, name, update time, online text, size and cloud flag. Whatever the chosen
 * constructor skips keeps Java's default of null, 0 or false, apart from ip.
 */
package com.fenvinor.applibs.common.model;

import com.fenvinor.applibs.entity.enumeration.InetDeviceType;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.Serializable;
import java.util.Date;

public class GenericCard implements Serializable
{

    /**
     * Leaves screenOn false and leaves version, branchName, type and guid null until their setters
     * are called.
     */
    public GenericCard(String cardId, String cardName, Date updateTime, String isOnline, int width, int height, String modelName, String ip, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode, int cardType,int modelId,int runState,boolean isClouds) {
        this.cardId = cardId;
        this.cardName = cardName;
        this.updateTime = updateTime;
        this.isOnline = isOnline;
        this.width = width;
        this.height = height;
        this.modelName = modelName;
        this.ip = ip;
        this.colorMode = colorMode;
        this.grayMode = grayMode;
        this.cardType = cardType;
        this.modelId = modelId;
        this.runState = runState;
        this.isClouds = isClouds;
    }

    /**
     * Leaves modelName, colorMode and grayMode null and cardType, modelId and runState at 0, while
     * ip keeps its empty-text initializer. The final on the type parameter applies only inside
     * this constructor and has no effect on the field.
     */
    public GenericCard(String cardId,String cardName,Date updateTime,String isOnline,int width,int height,
                       boolean isClouds,boolean isScreenOn,String version,String branchName,final InetDeviceType type,String guid) {
        this.cardId = cardId;
        this.cardName = cardName;
        this.updateTime = updateTime;
        this.isOnline = isOnline;
        this.width = width;
        this.height = height;
        this.isClouds = isClouds;
        this.screenOn = isScreenOn;
        this.version = version;
        this.branchName = branchName;
        this.type = type;
        this.guid = guid;
    }

    private String cardId;
    private String cardName;
    private Date updateTime;
    /**
     * Online status is held as text, not as a boolean, and is passed through unchanged.
     */
    private String isOnline;

    private int width;
    private int height;
    private String modelName;
    /**
     * Starts as empty text rather than null. The first constructor overwrites it with whatever it
     * receives, null included.
     */
    private String ip = "";

    private SimpleColorCard.ColorMode colorMode;
    private SimpleColorCard.GrayMode grayMode;

    private int cardType;
    private int modelId;

    private int runState;

    /**
     * Read and written through isClouds and setClouds, so JavaBeans-style tools that derive
     * property names from accessors see it as clouds.
     */
    private boolean isClouds;

    /**
     * screenOn, version, branchName, guid and type are set only by the second constructor or by
     * their setters.
     */
    private boolean screenOn;
    private String version;
    private String branchName;
    private String guid;
    private InetDeviceType type;


    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getModelName() {
        return modelName;
    }

    public String getIp() {
        return ip;
    }

    public SimpleColorCard.ColorMode getColorMode() {
        return colorMode;
    }

    public SimpleColorCard.GrayMode getGrayMode() {
        return grayMode;
    }

    public int getCardType() {
        return cardType;
    }

    public int getModelId() {
        return modelId;
    }

    public int getRunState() {
        return runState;
    }

    public String getGuid() {
        return guid;
    }

    public InetDeviceType getType() {
        return type;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getVersion() {
        return version;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setColorMode(SimpleColorCard.ColorMode colorMode) {
        this.colorMode = colorMode;
    }

    public void setGrayMode(SimpleColorCard.GrayMode grayMode) {
        this.grayMode = grayMode;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setType(InetDeviceType type) {
        this.type = type;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean isClouds() {
        return isClouds;
    }

    public void setClouds(boolean clouds) {
        isClouds = clouds;
    }
}
