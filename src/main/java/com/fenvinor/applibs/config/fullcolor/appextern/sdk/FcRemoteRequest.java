package com.fenvinor.applibs.config.fullcolor.appextern.sdk;

import android.os.Handler;

import com.fenvinor.applibs.appextern.DeviceConnection;

/**
 * Card name and command result for cards of main version 5.3 and up. Their SDK wire format is not
 * in this code and no other exchange carries them, so both report sdkResponseError.
 */
public class FcRemoteRequest extends DeviceConnection {

    public FcRemoteRequest(Handler handler, int what) {
        super(handler, what);
    }

    public void setCardName(String name) {
        reportStatus(ConnectionStatus.sdkResponseError);
    }

    public void requestResult() {
        reportStatus(ConnectionStatus.sdkResponseError);
    }
}
