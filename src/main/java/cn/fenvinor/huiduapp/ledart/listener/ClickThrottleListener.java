/*
 * Wraps another click listener and forwards a click only if a second has passed since the last
 * forwarded one; other clicks are logged and dropped.
 */
package cn.fenvinor.huiduapp.ledart.listener;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

/**
 * 用于防止View响应事件过于频繁
 */
public class ClickThrottleListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private View.OnClickListener delegate;

    public ClickThrottleListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        long currentTime = SystemClock.elapsedRealtime();
        // Only forwarded clicks update lastClickTime: if a click was forwarded at 5000 ms, one at
        // 5600 is dropped and one at 6000 passes.
        if (currentTime < lastClickTime || currentTime - lastClickTime >= 1000L) {
            delegate.onClick(view);
        } else {
            Log.d("ClickProxy", "onClick: invalid click");
            return;
        }

        lastClickTime = currentTime;
    }
}
