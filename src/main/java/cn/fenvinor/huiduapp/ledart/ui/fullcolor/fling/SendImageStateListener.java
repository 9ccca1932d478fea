/*
 * Turns ThrowImageService send callbacks into Messages for a Handler, so code on that Handler's
 * thread reads "uuid", "url" and, for progress, "progress" from the message Bundle. Count changes
 * are ignored.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SendImageStateListener implements ThrowImageService.ISendStateListener {
    private static final String TAG = SendImageStateListener.class.getSimpleName();
    public static final int MSG_STATE_UPDATE = 1;
    public static final int MSG_SEND_FAILED = 2;

    private Handler mHandler;

    public SendImageStateListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onSendStateUpdate(String uuid, String url, int progress) {
        Log.i(TAG, "onSendStateUpdate!!!");

        // Message.obtain binds the message to mHandler, so sendToTarget queues it on that
        // Handler's looper; the what value tells the receiver which keys to read.
        Message msg = Message.obtain(mHandler, MSG_STATE_UPDATE);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("url", url);
        bundle.putInt("progress", progress);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public void onSendImageCountChange(String uuid, int count) {

    }

    @Override
    public void onSendImageFailed(String uuid, String url) {
        Log.i(TAG, "onSendImageFailed!!!!");

        // Failure messages carry only "uuid" and "url", with no "progress" key.
        Message msg = Message.obtain(mHandler, MSG_SEND_FAILED);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("url", url);
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
