/*
 * Background service that works through a queue of pending image or video sends stored in
 * SendImageDao, one at a time. Clients add rows through the binder's throwImage and register
 * ISendStateListener callbacks. sendImage takes the first row, starts its send and deletes the
 * row. The single mHandler then receives progress and final results, broadcasts them to listeners,
 * updates the attached PictureShowActivity and calls sendImage again for the next row; an empty
 * queue is polled again every 5 seconds. The fields uuid, path and progress hold the state of the
 * current send and are shared by sendImage and the handler.
 */
package cn.fenvinor.huiduapp.fullcolor.card.throwa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.fenvinor.huiduapp.fullcolor.card.FcThrowAFlingActivity;
import cn.fenvinor.huiduapp.fullcolor.throwAFling.ISendStateListener;
import cn.fenvinor.huiduapp.fullcolor.throwAFling.IThrowFlingAidlInterface;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import com.galtedex.fullcolorprogram.util.PictureUtils;
import cn.fenvinor.huiduapp.util.SendImageDao;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.MediaScanHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.ScreenRotate;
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

    private final static String TAG = "ThrowImageService";
    /**
     * Send results also arrive on mHandler with the server type in msg.what, so these values and
     * the poll tick 103 must not clash with server types.
     */
    private static final int MSG_MESSAGE_SHOW = -305422329;
    /**
     * Handled by clearing and hiding the activity's result text; MessageTool's timer posts it
     * after the display time.
     */
    private static final int MSG_MESSAGE_GONE = -305422328;

    private SendImageDao mSendImageDao;
    private Cursor mCursor;
    private boolean unBound;
    /**
     * Listeners registered through the binder; the two notify methods broadcast to them.
     */
    private RemoteCallbackList<ISendStateListener> mCallbacks = new RemoteCallbackList<ISendStateListener>();
    private int mWindowWidth,mWindowHeight;
    private String uuid;
    private String path;
    private HAppExtern appExtern;
    /**
     * Highest progress already broadcast for the current send, with -1 meaning none yet. Updates
     * 10, 5, 30 broadcast only 10 and 30. It is reset after each final result so that the next
     * send starts from 0.
     */
    int progress = -1;
    /**
     * Set through setActivity and may be null; it supplies holdTime and receives status and result
     * text, and each use checks it first.
     */
    private PictureShowActivity mActivity;
    private FcThrowAFlingActivity throwAFlingActivity;
    private MessageTool mMessageTool;
    //定义发送的图片大小
    private final static int mMaxWidth = 1280;
    private final static int mMaxHeight = 720;
    //定义出现的图片类型
    private String[] mImageType = new String[]{"jpg", "png", "bmp", "jpeg", "gif", "jpe"};

    @Override
    public void onCreate() {
        super.onCreate();
        mSendImageDao = new SendImageDao(this);
        mSendImageDao.open();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowWidth = wm.getDefaultDisplay().getWidth();
        mWindowHeight = wm.getDefaultDisplay().getHeight();
        // mHandler is a field initializer, so it already exists when onCreate runs.
        mMessageTool = new MessageTool(mHandler);
        // Starts the loop: this first call either sends the first queued row or schedules a poll
        // in 5 seconds.
        sendImage();
    }

    private void sendImage() {
        mCursor = mSendImageDao.getAllSendImage();
        Log.i(TAG,"count = "+mCursor.getCount());
        if (mCursor != null && mCursor.moveToFirst()) {
            // Columns are read by position: 0 is the row id, 1 the card uuid and 2 the file path.
            // The cursor is closed as soon as they are read.
            long rowId = mCursor.getLong(0);
            uuid = mCursor.getString(1);
            path = mCursor.getString(2);
            mCursor.close();
            Card card = CardManager.getInstance().getCard(uuid);
            if (card != null) {
                // Default used when no activity is attached; otherwise the activity's holdTime is
                // passed to sendFCProgram.
                int holdTime = 5;
                try {
                    if (mActivity != null) {
                        holdTime = mActivity.holdTime;
                    }
                    if (isImage(path)) {
                        // Temporary PNG named from a random UUID with its dashes removed, which
                        // leaves 32 hex characters.
                        File desFile = new File(FileHelper.getThrowTempFile(getBaseContext(), card.getCardId(), UUID.randomUUID().toString().replace("-", ""), "png"));
                        int width = card.getSize().getWidth(),height = card.getSize().getHeight();
                        // For 90 and 270 degree rotation the target size is swapped, so a 128x64
                        // card gets a 64x128 image that fits the rotated screen.
                        if (card.getScreenRotate() == ScreenRotate.k90_RT || card.getScreenRotate() == ScreenRotate.k270_RT) {
                            width = card.getSize().getHeight();
                            height = card.getSize().getWidth();
                        }
                        Bitmap bitmap = PictureUtils.getImageThumbnail(path,width,height);
                        // An image that yields no bitmap gets no send result, so a failure is
                        // broadcast and 103 is posted to move straight to the next row.
                        if (bitmap == null) {
                            notifySendFailed(uuid,path);
                            mHandler.sendEmptyMessage(103);
                        } else {
                            FileOutputStream out ;
                            if (desFile.exists()) {
                                out = new FileOutputStream(desFile);
                            } else {
                                // A media scan for image/png is requested only when the file was
                                // newly created.
                                boolean flag = desFile.createNewFile();
                                if(flag) {
                                    new MediaScanHelper(getBaseContext(),desFile.getAbsolutePath(),"image/png").connect();
                                }
                                out = new FileOutputStream(desFile);
                            }
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
                            out.close();
                            // Progress and the final result of this send arrive later on mHandler.
                            // The last argument is 0 here and 1 in the video task.
                            ServiceManager.getInstance().GetProgram().sendFCProgram(getBaseContext(), card, desFile.getAbsolutePath(), 1, holdTime, mHandler, 0);
                            // The sent file is on disk, so the bitmap's memory is released right
                            // away.
                            if (bitmap != null&& !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    } else {
                        // A path without an image extension is sent as video on a background
                        // thread, and its results come back on the same handler.
                        new SendVideoProgramTask(card,holdTime).execute();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifySendFailed(uuid,path);
                    mHandler.sendEmptyMessage(103);
                }
            } else {
                notifySendFailed(uuid,path);
                mHandler.sendEmptyMessage(103);
            }
            // The row is removed once its send has started or failed, so the next sendImage reads
            // the following row.
            mSendImageDao.deleteSendImage(rowId);
            Log.i(TAG,"delete Image rowId = "+rowId);
        } else {
            // Empty queue: poll again 5000 ms later.
            mHandler.sendEmptyMessageDelayed(103, 5000);
        }
        // Reached with an open cursor only when no row was found, since the row path closes it
        // earlier.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        Log.i(TAG,"cursor close.......");
    }

    /**
     * Runs on the main thread that builds the service. It handles the show and hide messages, the
     * 103 poll tick, and send results whose what is a server type.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_MESSAGE_SHOW) {
                if (mActivity != null && mActivity != null) {
                    mActivity.mresultMessage.setText(String.valueOf(msg.obj));
                    mActivity.mresultMessage.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == MSG_MESSAGE_GONE) {
                if (mActivity != null && mActivity != null) {
                    mActivity.mresultMessage.setText("");
                    mActivity.mresultMessage.setVisibility(View.GONE);
                }
            } else if (msg.what == 103) {
                sendImage();
            } else {
                // Any other message is a send result: what is the server type, arg1 is the result
                // code, and arg2 is progress.
                int serverType = msg.what;
                // Only results for the ThrowImage server type are handled; any other server type
                // is dropped.
                if (serverType == HTcpClient.getServerTypeValue(HTcpClient.ServerType.ThrowImage)) {
                    HTcpClient.HErrorCode resultCode;
                    final int result = msg.arg1;
                    final int mRes = msg.arg2;
                    resultCode = GetShowResult.getErrorCode(result);
                    Log.i(TAG, "getResult: resultCode" + mRes);
                    // An arg2 from 0 to 999 is a progress update; anything else is the final
                    // result. For example, 42 after 30 is broadcast, while -1 or 1000 take the
                    // final branch.
                    if (mRes > -1 && mRes < 1000) {
                        if (mRes > progress) {
                            notifyListener(uuid,path,mRes);
                            progress = mRes;
                            if (mActivity != null) {
                                mActivity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_RUNNING;
                            }
                        }
                    } else {
                        // For a final result obj carries the HAppExtern connection, which is
                        // closed here.
                        appExtern = (HAppExtern) msg.obj;
                        if (appExtern != null) {
                            appExtern.Disconnect();
                        }
                        // The result code is compared with the ordinal of appExternSendSuccess.
                        // Success broadcasts 100, and any other code broadcasts a failure.
                        if (HTcpClient.HErrorCode.appExternSendSuccess.ordinal() == result) {
                            notifyListener(uuid,path,100);
                            if (mActivity != null) {
                                mActivity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_END;
                            }
                        } else {
                            notifySendFailed(uuid,path);
                            if (mActivity != null) {
                                mActivity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_END;
                            }
                        }

                        FullColorCard card = (FullColorCard) CardManager.getInstance().getCard(uuid);

                        // A result message shows for 3 seconds unless the error is
                        // disconnectError. processExecp gets a message specific to the card, and
                        // other codes get the generic text.
                        if (HTcpClient.HErrorCode.disconnectError != resultCode) {

                            String errorMsg ;
                            if(HTcpClient.HErrorCode.processExecp == resultCode){
                                errorMsg = CardUtil.getErrorMsg(resultCode,ThrowImageService.this,card);
                            }else{
                                errorMsg = GetShowResult.getFCShowResult(ThrowImageService.this, resultCode);
                            }
                            mMessageTool.showMessage(errorMsg, 3);

                        }
                        // Resets progress and goes straight to the next row, so the queue keeps
                        // going without waiting for the 103 tick.
                        progress = -1;
                        sendImage();
                    }
                }
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending poll ticks and show or hide messages, so no more sends start after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        mSendImageDao.close();
    }

    /**
     * Binder handed to clients. throwImage only adds a row, which the running loop picks up after
     * the current send or at the next poll. getCurrentThrowingImageCount counts the queued rows
     * for one card uuid.
     */
    public class LocalBinder extends IThrowFlingAidlInterface.Stub {

        @Override
        public void throwImage(String filePath, String pcUuid) throws RemoteException {
            if (mSendImageDao != null) {
                mSendImageDao.insertSendImage(pcUuid, filePath);
            }
        }

        @Override
        public int getCurrentThrowingImageCount(String pcUuid) throws RemoteException {
            int num = 0;
            if (mSendImageDao != null) {
                num = mSendImageDao.getSendImageCount(pcUuid);
            }
            return num;
        }

        @Override
        public void registerSendStateListener(ISendStateListener listener) throws RemoteException {
            if (listener != null) {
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
         * Returns the service object itself, which only a caller in the same process holding this
         * LocalBinder can reach.
         */
        public ThrowImageService getThrowImageServiceService() {
            return ThrowImageService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        unBound = false;
        return new LocalBinder();
    }

    private void notifyListener(String pcUuid,String url ,int progress) {
        // beginBroadcast must be paired with finishBroadcast. A RemoteException from one listener
        // is logged and the loop goes on to the rest.
        final int N = mCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onSendStateUpdate(pcUuid, url ,progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    private void notifySendFailed(String pcUuid, String url) {
        final int N = mCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onSendImageFailed(pcUuid, url);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    public void setActivity(PictureShowActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unBound = true;
        return super.onUnbind(intent);
    }

    /**
     * Compares the lowercased, trimmed text after the last dot with the known image types.
     * "/sd/Photo.JPG " gives "jpg" and is an image, while "clip.mp4" is not. With no dot, the
     * whole path is compared. A null path throws inside sendImage's try and is reported as a
     * failure.
     */
    private boolean isImage(String path) {
        boolean result = false;
        String s = path.toLowerCase().trim();
        String suffix = s.substring(s.lastIndexOf(".") + 1);
        for (String type : mImageType) {
            if (type.equals(suffix)) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Shows a message on the activity through the handler and hides it after a delay. A new
     * showMessage cancels the previous timer, so an earlier hide cannot clear a newer message.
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
            //判断定时器是否还在使用
            timerCancel();
            // A timeSecond of 0 or less leaves the message visible; 3 hides it after 3000 ms. The
            // timer thread only posts to the handler, so the view itself changes on the handler's
            // thread.
            if (timeSecond > 0) {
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
    /**
     * Sends a video program off the main thread using the card and holdTime captured at
     * construction; results arrive on mHandler.
     */
    private class SendVideoProgramTask extends AsyncTask<Void,Void,Void> {
        private Card card;
        private int holdTime;
        public SendVideoProgramTask(Card card,int holdTime) {
            this.card =card;
            this.holdTime = holdTime;
        }
        @Override
        protected Void doInBackground(Void... params) {
                ServiceManager.getInstance().GetProgram().sendFCProgram(getBaseContext(),card ,path,1,holdTime,mHandler,1);
            return null;
        }
    }
}
