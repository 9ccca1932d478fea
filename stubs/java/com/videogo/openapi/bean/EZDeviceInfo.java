package com.videogo.openapi.bean;

import java.io.Serializable;
import java.util.List;

/* Stand-in for the Ezviz (com.videogo) video SDK, which no registry serves: the members the cloud screens call only. */
public class EZDeviceInfo implements Serializable {
    private final String deviceSerial;
    private final List<EZCameraInfo> cameraInfoList;

    public EZDeviceInfo(String deviceSerial, List<EZCameraInfo> cameraInfoList) {
        this.deviceSerial = deviceSerial;
        this.cameraInfoList = cameraInfoList;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNum() {
        return cameraInfoList.size();
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }
}
