package com.fenvinor.applibs.config.fullcolor.appextern.sdk;

import android.os.Handler;

import com.fenvinor.applibs.appextern.TimeSyncRequest;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

/**
 * Card time for cards of main version 5.3 and up. The SDK wire format is not in this code, so the
 * request runs over the time exchange the code knows.
 */
public class FcTimeRequest extends TimeSyncRequest {

    public FcTimeRequest(Handler handler, int what) {
        super(handler, what);
    }

    public void setTimeInfo(TimeInfo info) {
        requestSetTime(info.getTime());
    }

    public void requestTime() {
        requestGetTime();
    }
}
