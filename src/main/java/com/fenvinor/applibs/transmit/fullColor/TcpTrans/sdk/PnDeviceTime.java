package com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HDeviceTime;

/**
 * Time request of the SDK path (cards from main version 5.3). No exchange in the code carries the
 * SDK format, so it goes over the file-based time exchange, as config...sdk.FcTimeRequest does.
 */
public class PnDeviceTime extends HDeviceTime {
    public PnDeviceTime(Handler handler, int serverType) {
        super(handler, serverType);
    }

    public void setTimeInfo(TimeInfo timeInfo) {
        SetDeviceTime(timeInfo.getTime());
    }

    public void getTimeInfo() {
        GetDeviceTime();
    }
}
