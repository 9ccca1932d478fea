/*
 * Android service that works through a SQLite queue of (card uuid, file path) entries and pushes
 * each file to its LED card. Bound clients enqueue entries and register SendListeners through
 * ServiceBinder. sendNextImage takes the first row and deletes it, then either re-encodes an image
 * as a PNG scaled to the card, or checks a video's size on a worker thread, before starting the
 * device send. Device results arrive as Messages on the handler, which informs listeners and the
 * attached activity and then calls sendNextImage again; when the queue is empty, it is polled
 * every 5 seconds.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.BitmapUtils;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;
import cn.fenvinor.huiduapp.ledart.util.MediaMetadataUtils;

import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.MediaScanHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ThrowImageService extends Service {

    private SendImageDatabase imageDatabase;
    private Cursor cursor;

    /**
     * These identify the entry currently being sent. The handler reports progress and failures
     * against them, and sendToDevice reads path from its worker thread.
     */
    private String uuid;
    private String path;

    private StatusNotifier statusNotifier;
    private List<SendListener> listeners = new ArrayList<>();
    /**
     * This is optional. Every UI use checks it for null, and it also supplies the hold time and
     * the device password.
     */
    private PictureShowActivity activity;
    /**
     * Holds the highest progress already reported for the current send. -1 means none yet, so a
     * first value of 0 passes the arg2 > progress test; it is reset to -1 after each finished
     * send.
     */
    int progress = -1;

    /**
     * Compared against the lowercased text after the last dot in isImageFile.
     */
    private String[] imageExtensions = {"jpg", "png", "bmp", "jpeg", "gif", "jpe"};

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Show code posted by StatusNotifier.showTimedMessage; msg.obj carries the text.
            if (msg.what == -305422329) {
                if(ThrowImageService.this.activity != null) {
                    ThrowImageService.this.activity.resultMessageView.setText(String.valueOf(msg.obj));
                    ThrowImageService.this.activity.resultMessageView.setVisibility(View.VISIBLE);
                }

            } else if (msg.what == -305422328) {
                if(ThrowImageService.this.activity != null) {
                    ThrowImageService.this.activity.resultMessageView.setText("");
                    ThrowImageService.this.activity.resultMessageView.setVisibility(View.GONE);
                }

            } else if (msg.what == 103) {
                //重新检查发送队列
                sendNextImage();
            } else if (msg.what == 4097) {
                //视频尺寸不合规
                notifyFailed(uuid, path);
                if(ThrowImageService.this.activity != null) {
                    ThrowImageService.this.activity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_END;
                }
                statusNotifier.showMessageResource(R.string.video_size_out_of_limit, 2);
                progress = -1;
                //继续发送
                sendNextImage();
            } else if (msg.what == DeviceConnection.DeviceCommand.ThrowImage.ordinal()) {
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                DeviceConnection.ConnectionStatus status = ErrorMessages.toConnectionStatus(arg1);
                // arg2 from 0 to 999 means the send is still running. Any other value, such as -1
                // or 1000, means it has ended, and arg1 then tells whether it succeeded or which
                // error occurred.
                if (arg2 > -1 && arg2 < 1000) {
                    //正在发送
                    if (arg2 > progress) {//进度传递
                        notifyProgress(uuid, path, arg2);
                        progress = arg2;
                        if (ThrowImageService.this.activity != null) {
                            ThrowImageService.this.activity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_RUNNING;
                        }
                    }
                } else {//成功或者错误
                    if (DeviceConnection.ConnectionStatus.appExternSendSuccess.ordinal() == arg1) {//发送成功
                        // Success is reported to listeners as progress 100, not through a separate
                        // callback.
                        notifyProgress(uuid, path, 100);
                        if (ThrowImageService.this.activity != null) {
                            ThrowImageService.this.activity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_END;
                        }
                    } else {
                        notifyFailed(uuid, path);
                        if (ThrowImageService.this.activity != null) {
                            ThrowImageService.this.activity.flingStatus = PictureShowActivity.FlingStatus.FLING_STATUS_END;
                        }
                    }
                    FullColorCard card = (FullColorCard) CardManager.getInstance().findCard(uuid);
                    // A disconnect shows no message; every other status shows one or hands off to
                    // the activity.
                    if (DeviceConnection.ConnectionStatus.disconnectError != status) {
                        String message = ErrorMessages.getMessage(ThrowImageService.this, status);
                        if (DeviceConnection.ConnectionStatus.processExecp == status) {//跟新错误提示
                            message = CardUtils.getStatusMessage(status, ThrowImageService.this, card);
                            statusNotifier.showTimedMessage(message, 2);
                        } else if (status == DeviceConnection.ConnectionStatus.deviceLocked) {//设备被锁定
                            statusNotifier.showTimedMessage(message, 2);
                        } else if (status == DeviceConnection.ConnectionStatus.passwordNotSet) {
                            if (ThrowImageService.this.activity != null)
                                ThrowImageService.this.activity.onDeviceReady(path);
                        } else if (status == DeviceConnection.ConnectionStatus.passwordWrong) {//错误
                            statusNotifier.showTimedMessage(message, 2);
                            if (ThrowImageService.this.activity != null)
                                ThrowImageService.this.activity.onDeviceReady(path);
                        } else {
                            statusNotifier.showTimedMessage(message, 2);
                        }
                    }
                    //继续发送
                    progress = -1;
                    sendNextImage();
                }
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing by
            // default.
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {

        return createBinder(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        imageDatabase = new SendImageDatabase(this);
        // The database is opened before the first sendNextImage, which starts the queue loop.
        imageDatabase.open();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        statusNotifier = new StatusNotifier(handler);// 状态显示工具
        //开始发送
        sendNextImage();
    }

    public void showMessage(String msg) {
        if (statusNotifier != null) {
            statusNotifier.showTimedMessage(msg, 2);
        }
    }

    /**
     * Every path through this method either starts a send, whose result later re-enters through
     * the handler, or posts message 103, so the loop never stops while the service lives.
     */
    public void sendNextImage() {
        cursor = imageDatabase.queryImages();
        Log.i("ThrowImageService", "count = " + cursor.getCount());
        // Only the first row is used, and its id, uuid and path are copied into fields before the
        // cursor closes.
        if (cursor != null && cursor.moveToFirst()) {
            long rowId = cursor.getLong(0);
            uuid = cursor.getString(1);
            path = cursor.getString(2);
            cursor.close();
            Log.i("ThrowImageService", "uuid = " + uuid + " path= " + path);
            Card card = CardManager.getInstance().findCard(uuid);
            boolean started = false;
            // With an unknown card nothing is started, but the row is still deleted below and 103
            // moves on to the next entry.
            if (card != null) {
                try {
                    // Without an attached activity the hold time defaults to 5.
                    int holdTime = (activity != null ? activity.holdTime : 5);
                    if (isImageFile(path)) {//图片文件
                        //生成缓存文件
                        File cache = new File(FileHelper.getThrowTempFile(getBaseContext(), card.getCardId(), UUID.randomUUID().toString().replace("-", ""), "png"));
                        int width = card.getSize().getWidth();
                        int height = card.getSize().getHeight();
                        // The image is decoded to fit the card's pixel size. A null bitmap leaves
                        // started false, so the entry is dropped.
                        Bitmap bitmap = BitmapUtils.decodeScaled(path, width, height);
                        if (bitmap != null) {
                            FileOutputStream out;
                            if (cache.exists()) {
                                out = new FileOutputStream(cache);
                            } else {
                                // The media scanner is notified only for a newly created file.
                                if (cache.createNewFile()) {
                                    new MediaScanHelper(getBaseContext(), cache.getAbsolutePath(), "image/png").connect();
                                }
                                out = new FileOutputStream(cache);
                            }
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                            // The mode argument is 0 here and 1 for videos in sendToDevice;
                            // progress and the result come back through handler.
                            new FullColorDeviceService((FullColorCard) card, getBaseContext()).sendImage(handler, cache.getAbsolutePath(), 0, holdTime, getDevicePassword());
                            started = true;
                        }
                    } else {
                        //视频文件，D15与D35需要判断视频尺寸
                        final int hold = holdTime;
                        // The video's size is read on a worker thread, and its outcome reaches the
                        // main flow only through handler messages.
                        new Thread(() -> {
                            sendToDevice(card, hold);
                        }).start();
                        started = true;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("ThrowImageService", "sendImage: +++rowId" + rowId);
            //发送完毕要删除
            imageDatabase.deleteImage(rowId);
            if (!started) {
                // The next entry is tried through the handler rather than by direct recursion, so
                // a run of bad entries does not grow the stack.
                handler.sendEmptyMessage(103);
            }
        } else {
            //没有数据，隔5秒后再试
            handler.sendEmptyMessageDelayed(103, 5000);
        }
        // This covers the empty-queue branch, where the cursor was not closed above.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    //判断视频尺寸是否超出限制
    private void sendToDevice(Card card, int hold) {
        Point size = MediaMetadataUtils.getVideoSize(path);
        String modelName = card.getModel().getName();
        if (("D15".equals(modelName) || "D35".equals(modelName)) && (size.x > card.getSize().getWidth() * 16 || size.y > card.getSize().getHeight() * 16)) {
            //视频尺寸不合规
            handler.sendEmptyMessage(4097);
            return;
        }
        new FullColorDeviceService((FullColorCard) card, getBaseContext()).sendImage(handler, path, 1, hold, getDevicePassword());
    }

    //获取密码
    private String getDevicePassword() {
        // The password is an empty string when no activity is attached.
        return activity != null ? activity.devicePassword : "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes any pending 103 poll as well, so the queue loop stops; the hide timer is
        // cancelled and the database closed.
        handler.removeCallbacksAndMessages(null);
        statusNotifier.cancelTimer();
        imageDatabase.close();
    }

    public ServiceBinder createBinder(Intent intent) {
        // The intent is ignored, and each bind gets a new binder over the same service.
        return new ServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Shows a status message through the handler and hides it again after a timeout. Both changes
     * go through the handler, so the view is touched only on the handler's thread, even though the
     * timer fires on its own thread.
     */
    private class StatusNotifier {

        private final Handler handler;

        private Timer timer;

        public StatusNotifier(Handler handler) {
            this.handler = handler;
        }

        /**
         * timeout is in seconds: 2 schedules the hide 2000 ms later. The previous timer is
         * cancelled first, so an older timer cannot hide a newer message; a timeout of 0 leaves
         * the message shown.
         */
        public void showTimedMessage(String message, int timeout) {
            Message msg = Message.obtain();
            msg.what = -305422329;
            msg.obj = message;
            handler.sendMessage(msg);

            cancelTimer();
            if (timeout > 0) {
                timer = new Timer(true);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = -305422328;
                        handler.sendMessage(msg);
                    }
                };
                timer.schedule(task, timeout * 1000);
            }

        }

        public void showMessageResource(@StringRes int resId, int timeout) {
            showTimedMessage(getResources().getString(resId), timeout);
        }

        private void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Callbacks run on the service handler's thread, in the order the listeners were registered.
     */
    public interface SendListener {
        void onSendFailed(String uuid, String path);

        void onSendProgress(String uuid, String path, int progress);
    }

    public class ServiceBinder extends Binder {
        public ThrowImageService getService() {
            return ThrowImageService.this;
        }

        //向数据库中插入一条要发送的 作为队列
        public void sendImage(String url, String uuid) {
            if (imageDatabase != null) {
                imageDatabase.insertImage(uuid, url);
            }
        }

        /**
         * Returns how many entries for the card are still waiting. The entry being sent has
         * already been deleted, so it is not counted, and 0 can mean that its send is still
         * running.
         */
        public int getSendStatus(String uuid) {
            if (imageDatabase != null) {
                return imageDatabase.countImages(uuid);
            }
            return 0;
        }

        /**
         * Duplicates are not checked, so a listener added twice is called twice.
         */
        public void registerListener(SendListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        public void removeListener(SendListener listener) {
            // Removes only the first matching registration, so a listener added twice stays once.
            listeners.remove(listener);
        }
    }

    private void notifyProgress(String uuid, String path, int progress) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onSendProgress(uuid, path, progress);
        }
    }

    private void notifyFailed(String uuid, String path) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onSendFailed(uuid, path);
        }
    }

    public void setActivity(PictureShowActivity activity) {
        this.activity = activity;
    }

    //判断是否是图片文件
    private boolean isImageFile(String path) {
        String filePath = path.toLowerCase().trim();//处理路径，全部处理为小写
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1);//获取扩展名
        for (String ext : imageExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
