package com.fenvinor.applibs.config.fullcolor.appextern.sdk;

import android.os.Handler;

import com.fenvinor.applibs.appextern.FileTransferRequest;
import com.fenvinor.applibs.config.XmlConfigUtils;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;

import java.io.File;
import java.io.IOException;

/**
 * Card brightness for cards of main version 5.3 and up. The SDK wire format is not in this code,
 * so the request moves the luminance file the code knows, through a temporary local copy.
 */
public class FcLightRequest extends FileTransferRequest {

    public FcLightRequest(Handler handler, int what) {
        super(handler, what);
    }

    public void setLightInfo(LightInfo info) {
        String path = tempPath();
        XmlConfigUtils.saveLightInfo(path, info);
        setReadPath(path);
    }

    public void requestLuminance() {
        setWritePath(tempPath());
    }

    private String tempPath() {
        try {
            return File.createTempFile("luminance", ".xml").getAbsolutePath();
        } catch (IOException e) {
            return new File(System.getProperty("java.io.tmpdir"), "luminance.xml").getAbsolutePath();
        }
    }
}
