/*
 * Wraps a click listener and drops clicks arriving less than one second after the last forwarded
 * one.
 */
package cn.fenvinor.huiduapp.ledart.listener;

import android.os.SystemClock;
import android.view.View;

public class ClickProxy implements View.OnClickListener {
    private View.OnClickListener mOrigin;

    private long mLastClick = 0;

    private static final long mTimeMS = 1000;

    public ClickProxy(View.OnClickListener origin) {
        mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClick >= mTimeMS) {
            mOrigin.onClick(v);
            // Stamped after the wrapped handler returns, so the one-second window starts when that
            // handler finishes.
            mLastClick = SystemClock.elapsedRealtime();
        }
    }

}
