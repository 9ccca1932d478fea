/*
 * Receives send callbacks from the service through the AIDL stub and turns them into Messages for
 * the Handler given at construction, so the activity handles them on that Handler's thread.
 * Progress updates carry the card id, path and progress; failures carry the card id and path.
 */
package cn.fenvinor.huiduapp.fullcolor.throwAFling;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public class SendImageStateListener extends ISendStateListener.Stub {

    /**
     * Message codes the activity's Handler checks in msg.what.
     */
    public static final int MSG_STATE_UPDATE = 1;
    public static final int MSG_SEND_FAILED = 2;

    private static final String TAG = SendImageStateListener.class.getSimpleName();
    private Handler mHandler;

    public SendImageStateListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onSendStateUpdate(String deviceCode, String path, int progress) throws RemoteException {
        Log.i(TAG, "onSendStateUpdate!!!");
        // Posting to the Handler moves the work off the binder thread onto the thread that owns
        // the Handler.
        Message message = Message.obtain(mHandler, MSG_STATE_UPDATE);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", deviceCode);
        bundle.putString("url", path);
        bundle.putInt("progress", progress);
        message.setData(bundle);
        message.sendToTarget();

    }

    /**
     * Count changes are ignored; the activity asks the service for the count instead.
     */
    @Override
    public void onSendImageCountChange(String deviceCode, int count) throws RemoteException {

    }

    @Override
    public void onSendImageFailed(String deviceCode, String path) throws RemoteException {
        Log.i(TAG, "onSendImageFailed!!!!");
        Message message = Message.obtain(mHandler, MSG_SEND_FAILED);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", deviceCode);
        bundle.putString("url", path);
        message.setData(bundle);
        message.sendToTarget();

    }
}
