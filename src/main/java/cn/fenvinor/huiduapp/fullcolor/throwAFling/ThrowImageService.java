/*
 * Runs a background queue that sends images to full-color cards. Clients queue an image path and a
 * card uuid through the binder. sendImage takes the first queued row from SendImageDao, scales the
 * image to the card's size as a PNG, passes the file to the program sender and deletes the row.
 * Progress and the final result come back as messages on mHandler, which forwards them to
 * registered ISendStateListener callbacks, updates an attached PictureShowActivity and calls
 * sendImage again. When the queue is empty, it is checked again every five seconds.
 */
package cn.fenvinor.huiduapp.fullcolor.throwAFling;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.SendImageDao;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.ImageCompress;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ThrowImageService extends Service {
    private static final String TAG = ThrowImageService.class.getSimpleName();

    /**
     * Ids for showing and hiding the on-screen result text; handleMessage checks them before the
     * transfer branch, so these messages never reach it.
     */
    private static final int MSG_MESSAGE_SHOW = -305422329;  //提示消息
    private static final int MSG_MESSAGE_GONE = -305422328;  //隐藏提示消息

    private static final int mMaxWidth = 1280;
    private static final int mMaxHeight = 720;

    private int mWindowWidth;
    private int mWindowHeight;
    private MessageTool mMessageTool;//提示消息

    private SendImageDao mSendImageDao;
    private Cursor mCursor;

    private PictureShowActivity mActivity;

    //当前正在发送的图片信息
    //当前正在发送的图片
    private String path;
    //当前正在发送的图片所属卡片uuid
    private String uuid;

    private HAppExtern appExtern;

    /**
     * Listeners may live in other processes; RemoteCallbackList drops dead binders, and each
     * beginBroadcast must be paired with finishBroadcast.
     */
    private RemoteCallbackList<ISendStateListener> mCallbacks = new RemoteCallbackList<ISendStateListener>();

    /**
     * Every message handled here except a progress report, including the show/hide messages and
     * the empty 5-second poll, ends in another sendImage call; this is what keeps the queue draining.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_MESSAGE_SHOW) {
                if (mActivity != null) {
                    mActivity.mresultMessage.setText(String.valueOf(msg.obj));
                    mActivity.mresultMessage.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == MSG_MESSAGE_GONE) {
                if (mActivity != null) {
                    mActivity.mresultMessage.setText("");
                    mActivity.mresultMessage.setVisibility(View.GONE);
                }
            } else if (msg.arg1 == HTcpClient.getServerTypeValue(HTcpClient.ServerType.ThrowImage)) {
                // For transfer messages, what carries the result code and arg2 carries the
                // progress.
                final int result = msg.what;
                final int mRes = msg.arg2;
                int tempResult = -1;
                final HTcpClient.HErrorCode resultCode = GetShowResult.getErrorCode(result);
                // An arg2 from 0 to 999 is a progress report: arg2 = 42 forwards 42 to listeners
                // and marks the activity as running. Returning here skips sendImage, so no other
                // item is started in the middle of a transfer.
                if ((mRes > -1) && (mRes < 1000)) {
                    if (tempResult != mRes && mRes > tempResult) {
                        notifyListener(uuid, path, mRes);
                        if (mActivity != null) {
                            mActivity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_RUNNING;
                        }
                    }
                    return false;
                } else {
                    // Any other arg2 is the final result, and its obj is the connection, which is
                    // closed before the outcome is reported.
                    appExtern = (HAppExtern) msg.obj;
                    if (appExtern != null) {
                        appExtern.Disconnect();
                    }
                    // Success is reported as progress 100 and every other code as a failure; in
                    // both cases the activity is marked as ended.
                    if (HTcpClient.HErrorCode.appExternSendSuccess.ordinal() == result) {
                        notifyListener(uuid, path, 100);
                        if (mActivity != null) {
                            mActivity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_END;
                        }
                    } else {
                        notifySendFailed(uuid, path);
                        if (mActivity != null) {
                            mActivity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_END;
                        }
                    }
                    // The card of the current item is needed only for the card-specific text used
                    // for processExecp.
                    FullColorCard card = (FullColorCard) CardManager.getInstance().getCard(uuid);
                    // A disconnect error shows no text; any other result is shown for three
                    // seconds.
                    if (HTcpClient.HErrorCode.disconnectError != resultCode) {
                        String resultMessage;
                        if (HTcpClient.HErrorCode.processExecp == resultCode) {
                            resultMessage = CardUtil.getErrorMsg(resultCode, ThrowImageService.this, card);
                        } else {
                            resultMessage = GetShowResult.getFCShowResult(ThrowImageService.this, resultCode);
                        }
                        mMessageTool.showMessage(resultMessage, 3);
                    }
                }
            }
            //开始发送
            sendImage();
            return false;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate ThrowImageService !!!");
        mSendImageDao = new SendImageDao(this);
        mSendImageDao.open();
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowWidth = wm.getDefaultDisplay().getWidth();
        mWindowHeight = wm.getDefaultDisplay().getHeight();
        mMessageTool = new MessageTool(mHandler);
        // Starts draining any rows that were already queued when the service is created.
        sendImage();
    }

    /**
     * 发送数据
     */
    private void sendImage() {
        // A new cursor is queried on each pass, so rows added through throwImage since the last
        // pass are seen.
        mCursor = mSendImageDao.getAllSendImage();
        Log.i(TAG,"count = "+mCursor.getCount());
        if (mCursor != null && mCursor.moveToFirst()) {
            // Columns are read by position: 0 is the row id, 1 the card uuid and 2 the image path.
            final long rowId = mCursor.getLong(0);
            uuid = mCursor.getString(1);
            path = mCursor.getString(2);
            Log.i(TAG,"uuid = "+uuid +" path= " + path);
            Card card = CardManager.getInstance().getCard(uuid);
            if(card!=null){
                try {
                    // The temp file is named with a random UUID with its dashes removed, so each
                    // send writes a new file.
                    File desFile = new File(FileHelper.getThrowTempFile(getBaseContext(),card.getCardId(), UUID.randomUUID().toString().replace("-",""),"png"));
                    final ImageCompress imageCompress = new ImageCompress();
                    final ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                    options.filePath = path;
                    // The image is bounded by the size of the target card itself.
                    options.maxWidth = card.getSize().getWidth();
                    options.maxHeight = card.getSize().getHeight();
                    options.imgFormat = Bitmap.CompressFormat.PNG;
                    options.quality = 100;
                    Bitmap bitmap = imageCompress.compressFromUri(this, options);
                    if (bitmap != null) {
                        FileOutputStream fos = new FileOutputStream(desFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        // The transfer result is not returned here; it arrives later as messages
                        // on mHandler.
                        ServiceManager.getInstance().GetProgram().sendFCProgram(getBaseContext(), card, desFile.getAbsolutePath(), 1, mHandler);
                        // The bitmap can be recycled right away because the sender was given the
                        // file path, not the bitmap.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    // A failure while compressing or writing is only logged; the row is still
                    // deleted below.
                    e.printStackTrace();
                }
            }
            Log.i(TAG,"delete Image rowId = " + rowId);
            // The row is deleted whether or not it was sent, so an item with a missing card or an
            // unreadable image is dropped instead of being retried on every pass.
            mSendImageDao.deleteSendImage(rowId);
        } else {
            //5s检查一次新的发送任务
            mHandler.sendEmptyMessageDelayed(0, 5000);
        }
        mCursor.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending hide timer and removes queued messages, including the five-second
        // poll, so sendImage does not run against the closed DAO.
        mMessageTool.timerCancel();
        mHandler.removeCallbacksAndMessages(null);
        mSendImageDao.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends IThrowFlingAidlInterface.Stub {

        @Override
        public void throwImage(String path, String uuid) throws RemoteException {
            // Only queues the item; a later pass of sendImage picks it up, at the latest with the
            // next five-second poll when the queue was empty.
            if (mSendImageDao != null) {
                mSendImageDao.insertSendImage(uuid, path);
            }
        }

        @Override
        public int getCurrentThrowingImageCount(String uuid) throws RemoteException {
            if(mSendImageDao!=null){
                // Returns 0 when the DAO does not exist yet.
                return mSendImageDao.getSendImageCount(uuid);
            }
            return 0;
        }

        @Override
        public void registerSendStateListener(ISendStateListener listener) throws RemoteException {
            if(listener!=null){
                // A null listener is ignored here and in unregister.
                mCallbacks.register(listener);
            }
        }

        @Override
        public void unRegisterSendStateListener(ISendStateListener listener) throws RemoteException {
            if (listener != null) {
                mCallbacks.unregister(listener);
            }
        }

        /**
         * Gives callers in the same process the service object itself, for example to attach an
         * activity with setActivity.
         */
        public ThrowImageService getThrowImageServiceService(){
            return ThrowImageService.this;
        }
    }

    /**
     * 任务进度更新回调
     *
     * @param uuid
     * @param path
     * @param progress
     */
    private void notifyListener(String uuid, String path, int progress) {
        // The count is a snapshot of the registered listeners; a RemoteException from one listener
        // is logged and the remaining listeners are still called.
        final int count = mCallbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onSendStateUpdate(uuid, path, progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * Uses the same broadcast pattern as notifyListener, but calls the failure callback.
     */
    private void notifySendFailed(String uuid, String path) {
        final int count = mCallbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onSendImageFailed(uuid, path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * Passing null detaches the activity; every UI update in handleMessage checks for null.
     */
    public void setActivity(PictureShowActivity activity){
        mActivity = activity;
    }

    /**
     * Showing and hiding are posted as handler messages, so the view is changed on the handler's
     * thread; the Timer thread only posts the hide message.
     */
    private class MessageTool {

        private Timer mTimer;
        private final Handler mHandler;

        public MessageTool(Handler handler) {
            mHandler = handler;
        }

        public void showMessage(String message, int timeSecond) {
            Message msg = Message.obtain();
            msg.what = MSG_MESSAGE_SHOW;
            msg.obj = message;
            mHandler.sendMessage(msg);

            // Cancelling the earlier timer stops a previous hide from cutting the new message
            // short.
            timerCancel();
            // With timeSecond = 3 the text is hidden after 3000 ms; zero or a negative value keeps
            // it until the next message.
            if (timeSecond > 0) {
                // A daemon timer does not keep the process alive.
                mTimer = new Timer(true);
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = MSG_MESSAGE_GONE;
                        mHandler.sendMessage(msg);
                    }
                }, timeSecond * 1000);
            }
        }

        /**
         * Resolves the string resource and then shows it like a plain message.
         */
        public void showMessage(@StringRes int id, int timeSecond) {
            showMessage(getResources().getString(id), timeSecond);
        }

        private void timerCancel() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

}
