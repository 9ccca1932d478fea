package com.videogo.ui.util;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

/* Stand-in for the Ezviz (com.videogo) video SDK, which no registry serves: the members the cloud screens call only. */
public class EZUtils {
    /** The device's camera at the index, or null when it has none there. */
    public static EZCameraInfo getCameraInfoFromDevice(EZDeviceInfo deviceInfo, int index) {
        return deviceInfo != null && index >= 0 && index < deviceInfo.getCameraNum() ? deviceInfo.getCameraInfoList().get(index) : null;
    }
}
