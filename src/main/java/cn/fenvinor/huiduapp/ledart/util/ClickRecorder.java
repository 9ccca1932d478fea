/*
 * Throttles clicks by elapsed realtime. Both checks store the current click in mLastClick, so they
 * share that state, and reset clears both.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;

/**
 * 点击事件记录类
 */
public class ClickRecorder {
    private long mLastClick;
    private List<Long> mTimeLine = new LinkedList<>();

    public void reset() {
        mLastClick = 0;
        mTimeLine.clear();
    }

    public boolean isTooFast(int interval) {
        long now = SystemClock.elapsedRealtime();
        boolean res = (now - mLastClick) < interval;
        mLastClick = now;
        return res;
    }

    public boolean isTooManyTimes(int times, int time) {
        long now = SystemClock.elapsedRealtime();
        boolean res;
        mTimeLine.add(now);
        while (mTimeLine.size() > 16) {
            mTimeLine.remove(0);
        }
        // True when the times-th latest click, this one included, is less than time ms old, e.g. 5
        // clicks within 1000 ms. At most 16 are kept, so a times above 16 never matches.
        int index = mTimeLine.size() - times;
        res = index >= 0
                && (now - mTimeLine.get(mTimeLine.size() - times)) < time;
        mLastClick = now;
        return res;
    }
}
