/*
 * Serializable, read-only snapshot of one device's details: identifiers, name, firmware version,
 * online state, internet access type, screen size, free space and camera ID. Everything is fixed
 * by the constructor, and only getters follow.
 */
package com.fenvinor.applibs.InternetVersion.model;

import com.fenvinor.applibs.entity.enumeration.InternetAccess;

import java.io.Serializable;

public class DeviceDetailModel implements Serializable {
    private String deviceGUID;
    private String deviceID;
    private String deviceName;
    private String version; //固件版本
    /**
     * Kept independently of onlineStatus; nothing here checks that the text and the flag agree.
     */
    private String onlineString; //在线状态字符串
    private int width;
    private int height;
    private boolean onlineStatus; //在线状态
    private InternetAccess.Type internetAccess;
    /**
     * Kept as text, so no unit conversion or numeric check happens here.
     */
    private String deviceFreeSpaceSize; // 联网卡可用大小
    private String cameraId; // 摄像头ID
    /**
     * Parameter order differs from field order: onlineStatus and internetAccess come before width
     * and height. Width must precede height, since two adjacent ints can be swapped without a
     * compile error.
     */
    public DeviceDetailModel(String deviceGUID, String deviceID, String deviceName, String version, String onlineString,boolean onlineStatus, InternetAccess.Type internetAccess,int width,int height,String deviceFreeSpaceSize,String cameraId) {
        this.deviceGUID = deviceGUID;
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        this.version = version;
        this.onlineString = onlineString;
        this.onlineStatus=onlineStatus;
        this.internetAccess=internetAccess;
        this.width=width;
        this.height=height;
        this.deviceFreeSpaceSize=deviceFreeSpaceSize;
        this.cameraId=cameraId;


    }

    public String getDeviceGUID() {
        return deviceGUID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceName() {return deviceName;}

    public String getVersion() {
        return version;
    }

    public String getOnlineString() {return onlineString;}

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    public InternetAccess.Type getInternetAccess() {
        return internetAccess;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public String getDeviceFreeSpaceSize() {
        return deviceFreeSpaceSize;
    }

    public String getCameraId() {
        return cameraId;
    }

}
