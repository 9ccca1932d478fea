package com.fenvinor.applibs.config.fullcolor.appextern.sdk;

import android.os.Handler;

import com.fenvinor.applibs.appextern.DeviceConnection;

/**
 * Restart for cards of main version 5.3 and up. Its SDK wire format is not in this code and no
 * other exchange carries it, so it reports sdkResponseError.
 */
public class FcRestartRequest extends DeviceConnection {

    public FcRestartRequest(Handler handler, int what) {
        super(handler, what);
    }

    public void sendRestart() {
        reportStatus(ConnectionStatus.sdkResponseError);
    }
}
