/*
 * Serializable record of a listed device: guid, card id and name, InetDeviceType, branch, update
 * time, online state, version, screen size and a screen-on flag. One constructor fills all of
 * these; a shorter one fills only the identifying fields, type, online text and size. Only version
 * can be changed after construction.
 */
package com.fenvinor.applibs.InternetVersion.model;

import com.fenvinor.applibs.entity.enumeration.InetDeviceType;

import java.io.Serializable;
import java.util.Date;

public class DeviceModel implements Serializable {

    private String guid;
    private String cardId;
    private String cardName;
    private InetDeviceType type;
    private String branchName;
    private Date updateTime;
    /**
     * Online state is a string here and is passed through as given, not a boolean.
     */
    private String isOnline;
    private String version;
    private int width;
    private int height;
    private boolean screenOn;

    public DeviceModel(String guid, String cardId, String cardName, InetDeviceType type,String branchName, Date updateTime, String isOnline, String version, int width, int height,boolean screenOn) {
        this.guid = guid;
        this.cardId = cardId;
        this.cardName = cardName;
        this.type = type;
        this.branchName=branchName;
        this.updateTime = updateTime;
        this.isOnline = isOnline;
        this.version = version;
        this.width=width;
        this.height=height;
        this.screenOn = screenOn;
    }
    /**
     * Leaves branchName, updateTime and version null and screenOn false, so callers of
     * getBranchName, getUpdateTime or getVersion must handle null.
     */
    public DeviceModel(String guid, String cardId, String cardName, InetDeviceType type, String isOnline, int width, int height) {
        this.guid = guid;
        this.cardId = cardId;
        this.cardName = cardName;
        this.type = type;
        this.isOnline = isOnline;
        this.width=width;
        this.height=height;
    }

    public String getGuid() {
        return guid;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public InetDeviceType getType() {
        return type;
    }

    public String getBranchName() {
        return branchName;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getIsOnline() {
        return isOnline;
    }

    //设置后对象更新数据
    public void setVersion(String version) {
        this.version = version;
    }
    public String getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

}
