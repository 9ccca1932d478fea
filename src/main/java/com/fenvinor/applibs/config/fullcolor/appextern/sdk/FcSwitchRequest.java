package com.fenvinor.applibs.config.fullcolor.appextern.sdk;

import android.os.Handler;

import com.fenvinor.applibs.appextern.FileSender;
import com.fenvinor.applibs.config.XmlConfigUtils;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;

import java.io.File;
import java.io.IOException;

/**
 * Screen on/off schedule for cards of main version 5.3 and up. The SDK wire format is not in this
 * code, so the request moves the switch-screen file the code knows, through a temporary local
 * copy.
 */
public class FcSwitchRequest extends FileSender {

    public FcSwitchRequest(Handler handler, int what) {
        super(handler, what);
    }

    public void setScreenInfo(ScreenOnOffInfo info) {
        String path = tempPath();
        XmlConfigUtils.saveScreenOnOffInfo(path, info);
        startUpload(path);
    }

    public void requestSwitch() {
        startDownload(tempPath());
    }

    private String tempPath() {
        try {
            return File.createTempFile("switchScreen", ".xml").getAbsolutePath();
        } catch (IOException e) {
            return new File(System.getProperty("java.io.tmpdir"), "switchScreen.xml").getAbsolutePath();
        }
    }
}
