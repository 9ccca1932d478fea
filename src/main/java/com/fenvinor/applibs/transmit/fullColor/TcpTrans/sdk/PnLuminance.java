package com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.transmit.fullColor.DataUtils;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HLuminance;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import java.io.File;
import java.io.IOException;

/**
 * Brightness request of the SDK path, over the luminance file exchange (see PnDeviceTime); the
 * file lies in a temporary place and the result is posted as a LightInfo.
 */
public class PnLuminance extends HLuminance {
    public PnLuminance(Handler handler, int serverType) {
        super(handler, serverType);
    }

    public void setLuminance(LightInfo lightInfo) {
        String path = tempFile();
        if (path != null) {
            DataUtils.saveLightInfo(path, lightInfo);
            SetLuminance(path);
        }
    }

    public void getLuminance() {
        String path = tempFile();
        if (path != null) {
            GetLuminance(path);
        }
    }

    private String tempFile() {
        try {
            return File.createTempFile("light", ".xml").getPath();
        } catch (IOException e) {
            SetErrorCode(HTcpClient.HErrorCode.openFileFail);
            return null;
        }
    }
}
