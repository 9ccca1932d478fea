/*
 * Tells whether each call comes less than the given number of milliseconds after the previous
 * call, measured on the elapsed-realtime clock.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;

public class RateLimiter {
    private long lastCallTime;
    private List<Long> history = new LinkedList<>();
    public boolean isWithinInterval(int mills){
        long now = SystemClock.elapsedRealtime();
        boolean result = now - lastCallTime < mills;
        lastCallTime = now;
        return result;
    }
}
