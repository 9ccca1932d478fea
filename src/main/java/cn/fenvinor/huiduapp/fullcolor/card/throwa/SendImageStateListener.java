/*
 * Forwards send-state callbacks from a remote ISendStateListener binder onto the Handler given at
 * construction, so the Handler's owner handles them on its own thread. Progress updates become
 * MSG_STATE_UPDATE messages and failures become MSG_SEND_FAILED messages, each carrying a Bundle.
 * Image-count changes are ignored.
 */
package cn.fenvinor.huiduapp.fullcolor.card.throwa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.fenvinor.huiduapp.fullcolor.throwAFling.ISendStateListener;

public class SendImageStateListener extends  ISendStateListener.Stub {
    public static final int MSG_STATE_UPDATE = 1;
    public static final int MSG_SEND_FAILED = 2;
    private Handler mHandler;
    private static final String TAG = SendImageStateListener.class.getSimpleName();
    /**
     * The handler must be non-null, because every message is created with it as target and sent
     * there with sendToTarget.
     */
    public SendImageStateListener(Handler handler){
        mHandler = handler;
    }
    @Override
    public void onSendStateUpdate(String pcUuid, String url,int progress) throws RemoteException {
        Log.i(TAG,"onSendStateUpdate!!!");
        Message message = Message.obtain(mHandler,MSG_STATE_UPDATE);
        Bundle bundle =new Bundle();
        bundle.putString("uuid",pcUuid);
        bundle.putString("url",url);
        bundle.putInt("progress",progress);
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void onSendImageCountChange(String pcUuid, int countOfSending) throws RemoteException {

    }

    @Override
    public void onSendImageFailed(String pcUuid, String path) throws RemoteException {
        Log.i(TAG,"onSendImageFailed!!!!");
        Message message = Message.obtain(mHandler,MSG_SEND_FAILED);
        Bundle bundle = new Bundle();
        bundle.putString("uuid",pcUuid);
        // The failed file path goes under the same "url" key that progress updates use, so a
        // receiver reads one key for both message types.
        bundle.putString("url",path);
        message.setData(bundle);
        message.sendToTarget();
    }
}
