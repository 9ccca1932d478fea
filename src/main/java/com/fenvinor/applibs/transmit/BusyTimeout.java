/*
 * Process-wide busy flag that expires after three minutes: setBusy stores the value and stamps the
 * elapsed-realtime clock on every call, and isBusy reports true only until 180000 ms have passed,
 * then clears the flag.
 */
package com.fenvinor.applibs.transmit;

import android.os.SystemClock;

public class BusyTimeout {
    private static long startTime;
    private static boolean busy;

    public synchronized static void setBusy(boolean value) {
        busy = value;
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized static boolean isBusy() {
        if (!busy) {
            return false;
        }

        long currentTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentTime - startTime;

        if (elapsedTime > 180000) {
            busy = false;
            return false;
        }

        return true;
    }
}
