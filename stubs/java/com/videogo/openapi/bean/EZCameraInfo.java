package com.videogo.openapi.bean;

import java.io.Serializable;

/* Stand-in for the Ezviz (com.videogo) video SDK, which no registry serves: the members the cloud screens call only. */
public class EZCameraInfo implements Serializable {
    private final String deviceSerial;
    private final int cameraNo;

    public EZCameraInfo(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }
}
