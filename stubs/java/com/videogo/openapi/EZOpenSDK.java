package com.videogo.openapi;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Ezviz (com.videogo) video SDK, which no registry serves. The video account
 * behind an access token holds the cameras named (serial numbers, comma-separated) by the system
 * property ezviz.devices, one channel each; without a token the list is refused (error 400002).
 */
public class EZOpenSDK {
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new BaseException("no access token", new ErrorInfo(400002, "no access token"));
        }
        List<EZDeviceInfo> devices = new ArrayList<>();
        for (String serial : System.getProperty("ezviz.devices", "").split(",")) {
            if (!serial.trim().isEmpty()) {
                List<EZCameraInfo> cameras = new ArrayList<>();
                cameras.add(new EZCameraInfo(serial.trim(), 1));
                devices.add(new EZDeviceInfo(serial.trim(), cameras));
            }
        }
        int from = Math.min(pageIndex * pageSize, devices.size());
        return new ArrayList<>(devices.subList(from, Math.min(from + pageSize, devices.size())));
    }
}
