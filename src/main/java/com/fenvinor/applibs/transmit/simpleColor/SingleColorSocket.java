/*
 * Process-wide busy flag that keeps single-color card traffic to one user at a time; every access
 * is synchronized on the class. A flag set more than 180 seconds ago counts as released at the
 * next check.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.SystemClock;

public class SingleColorSocket {
    private static final String TAG = "SingleColorSocket";

    private static boolean sBusy = false;
    private static long sBusyStartTime = 0;



    /**
     * 设置单色卡通讯锁定状态
     * @param busy true： 通讯占用， false：通讯可用
     */
    public static synchronized void setSocketBusy(boolean busy) {
        sBusy = busy;
        // Only setting the flag restarts the 180 s window; clearing it leaves the old timestamp in
        // place.
        if(busy) sBusyStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * 获取单色卡通讯占用状态
     * @return true 通讯占用中， false: 通讯可用
     */
    public static synchronized boolean isSocketBusy() {
        if (sBusy) {
            if(SystemClock.elapsedRealtime() - sBusyStartTime > 180 * 1000) {
                sBusy = false;
            }
            else {
                return true;
            }
        }
        return false;
    }

}
