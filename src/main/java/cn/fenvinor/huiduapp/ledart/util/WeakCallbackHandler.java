/*
 * Forwards messages to a Handler.Callback held only weakly, so queued messages do not keep the
 * callback alive; once it is collected, messages are silently dropped.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakCallbackHandler extends Handler {
    private WeakReference<Callback> callbackRef;

    public WeakCallbackHandler(Callback callback) {
        this.callbackRef = new WeakReference<Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
