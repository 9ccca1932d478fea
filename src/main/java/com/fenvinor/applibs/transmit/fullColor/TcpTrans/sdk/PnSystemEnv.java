package com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk;

import android.os.Handler;

import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

/**
 * Card name request of the SDK path. No exchange in the code carries it, so it reports
 * sdkResponseError to the handler, as config...sdk.FcRemoteRequest does.
 */
public class PnSystemEnv extends HTcpClient {
    public PnSystemEnv(Handler handler, int serverType) {
        super(handler, serverType);
    }

    public void setDeviceName(String deviceName) {
        SetErrorCode(HErrorCode.sdkResponseError);
    }

    public void getDeviceName() {
        SetErrorCode(HErrorCode.sdkResponseError);
    }
}
