package com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.transmit.fullColor.DataUtils;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HSwitchScreen;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import java.io.File;
import java.io.IOException;

/**
 * Screen on/off request of the SDK path, over the switch file exchange (see PnDeviceTime); the
 * file lies in a temporary place and the result is posted as a ScreenOnOffInfo.
 */
public class PnSwitchScreen extends HSwitchScreen {
    public PnSwitchScreen(Handler handler, int serverType) {
        super(handler, serverType);
    }

    public void setSwitchScreen(ScreenOnOffInfo info) {
        String path = tempFile();
        if (path != null) {
            DataUtils.saveSwitchScreen(path, info);
            SetSwitchScreen(path);
        }
    }

    public void getSwitchScreen() {
        String path = tempFile();
        if (path != null) {
            GetSwitchScreen(path);
        }
    }

    private String tempFile() {
        try {
            return File.createTempFile("switch", ".xml").getPath();
        } catch (IOException e) {
            SetErrorCode(HTcpClient.HErrorCode.openFileFail);
            return null;
        }
    }
}
