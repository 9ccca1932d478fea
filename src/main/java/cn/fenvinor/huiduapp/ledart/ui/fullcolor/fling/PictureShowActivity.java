/*
 * Shows the items passed in the launching intent as a full-screen swipeable pager of pictures or
 * looping videos, and sends the current item to a full-colour card through a started and bound
 * ThrowImageService. onCreate builds the views, reads the extras, registers the accelerometer and
 * binds the service. Once connected, the service reports send progress through progressHandler. A
 * send can start from a PhotoView fling, an upward swipe on a video page, a run of strong shakes,
 * or binding when immediate effect was requested. Each of these funnels into onFlingUp, which
 * first runs a connection and password check whose result passwordHandler turns into a retry or a
 * password dialog. currentIndex, pendingPath, passwordReady, flingStatus and the single shared
 * MediaPlayer are the state these paths have in common.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling;

import com.umeng.analytics.MobclickAgent;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockPwdDialog;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;
import cn.fenvinor.view.photoview.PhotoView;

import com.galtedex.fullcolorprogram.view.ProgressButton;
import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.mediainfo.android.MediaInfo;
import org.mediainfo.android.VideoCodingFormat;

/**
 * 图片展示界面
 * 本类流程：加载视图控件和传递的参数 → 初始化，绑定发送进度监听，绑定传送服务 → 初始化ViewPager的Adapter并加载 → 根据条目滑动的位置决定播放什么样的视频
 */
public class PictureShowActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener
{
    /**
     * States of a send. onFlingUp sets RUNNING, and onSensorChanged ignores every shake while the
     * state is RUNNING. The field is public, so classes outside this one can also set it.
     */
    public enum FlingStatus
    {
        FLING_STATUS_NORMAL,
        FLING_STATUS_RUNNING,
        FLING_STATUS_END
    }

    private ViewPager viewPager;    //滑动控件
    public TextView resultMessageView;
    private ProgressButton progressButton;  //进度条
    private ImageView thumbnailView;
    private RelativeLayout animationLayout;
    private ImageView animationImage;
    /**
     * Index of the page on screen. It is seeded from the "child_curindex" extra and updated in
     * onPageSelected, and it indexes items, surfaceTextures and videoCodecs alike.
     */
    private int currentIndex = 0;
    private String mediaType;
    /**
     * Each entry's text is a file path. In video mode its width and height also size the page's
     * TextureView.
     */
    private List<SendParams> items;
    /**
     * Starts from the "holdTime" extra, default 5. For videos, onFlingUp replaces it with the clip
     * duration in whole seconds.
     */
    public int holdTime = 5; //持续时间
    public FlingStatus flingStatus = FlingStatus.FLING_STATUS_NORMAL;

    private FullColorCard card;
    /**
     * When true, onServiceConnected sends the current item as soon as binding completes.
     */
    private boolean withImmediateEffect;
    private ServiceConnection serviceConnection;
    /**
     * Null until onServiceConnected runs and again after onDestroy, so every use is guarded by a
     * null check.
     */
    private ThrowImageService.ServiceBinder throwServiceBinder;
    private ThrowImageService throwImageService;

    /**
     * Built around progressHandler, whose messages update progressButton. It is registered with
     * the binder on connect and in onResume, and removed in onPause.
     */
    private HandlerSendListener throwProgressListener;     //进度监听
    /**
     * Read once in initViews; used to size video pages and to set the swipe-up threshold.
     */
    private int screenWidth, screenHeight;
    private float density;

    /**
     * One slot per video item, filled by VideoSurfaceListener when that page's surface becomes
     * available. A null slot means no surface yet, and playback is skipped. The array is only
     * allocated in video mode.
     */
    private SurfaceTexture[] surfaceTextures;
    /**
     * A single player shared by all video pages. It is released in onStop while playing, recreated
     * in onStart, and released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Playback position in milliseconds, saved in onStop so onStart can resume there. It is reset
     * to 0 whenever a new page is selected.
     */
    private int seekPosition;

    private Animation rocketAnimation;
    /**
     * Codec name per video item, written by CodecDetectTask. A slot stays null until detection
     * finishes, and isVideoSupported treats that as not supported.
     */
    private String[] videoCodecs;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);

        // initViews must run before readArguments, because readArguments installs the adapter on
        // viewPager.
        initViews();
        readArguments(getIntent()); //获取传过来的Intent

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null)
        {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        // On connect, the service gets this activity and the progress listener is registered. The
        // card's current send count is then shown, defaulting to 0 when no card was found.
        serviceConnection = new ServiceConnection()
        {
            @Override public void onServiceConnected(ComponentName name, IBinder service)
            {
                ThrowImageService.ServiceBinder serviceBinder = ((ThrowImageService.ServiceBinder) service);
                serviceBinder.getService().setActivity(PictureShowActivity.this);
                throwServiceBinder = serviceBinder;
                throwServiceBinder.registerListener(throwProgressListener);  //返回进度

                throwImageService = throwServiceBinder.getService();
                int count = 0;
                if (card != null)
                {
                    count = throwServiceBinder.getSendStatus(card.getCardId());
                }
                progressButton.setText("" + count);
                // Requested by the launcher: play the rocket animation and send the current item
                // straight away, without waiting for a gesture.
                if (withImmediateEffect)
                {
                    showAnimation();
                    onFlingUp(items.get(currentIndex).text);
                }
            }

            @Override public void onServiceDisconnected(ComponentName componentName)
            {
                throwServiceBinder.removeListener(throwProgressListener);
            }
        };

        // Created before bindService, because onServiceConnected registers this object and must
        // not see null.
        throwProgressListener = new HandlerSendListener(progressHandler);
        Intent intent = new Intent(getApplicationContext(), ThrowImageService.class);
        // The service receives an empty uuid when readArguments found no card.
        String uuid = "";
        if (card != null)
        {
            uuid = card.getCardId();
        }
        intent.putExtra("uuid", uuid);

        // Starting as well as binding keeps the service running after unbindService in onDestroy.
        startService(intent);   //启动服务
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);   //绑定服务
    }

    private void initViews()
    {
        viewPager = (ViewPager) findViewById(R.id.pager);   //滑动窗口
        progressButton = (ProgressButton) findViewById(R.id.progressButton);
        thumbnailView = (ImageView) findViewById(R.id.videoThumbnail);
        resultMessageView = (TextView) findViewById(R.id.resultMessage);
        animationLayout = (RelativeLayout) findViewById(R.id.rltAnimation);
        animationImage = (ImageView) findViewById(R.id.imgAnimation);

        findViewById(R.id.imgGoBack).setOnClickListener(this);

        rocketAnimation = AnimationUtils.loadAnimation(this, R.anim.rocket);

        // Screen size is captured once here; later rotation does not refresh it.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        density = getResources().getDisplayMetrics().density;
    }

    protected void readArguments(Intent intent)
    {
        // Missing extras are replaced with an empty bundle, so every key falls back to its
        // default.
        Bundle args = intent.getExtras();
        if (args == null)
        {
            args = new Bundle();
        }
        holdTime = args.getInt("holdTime", 5); //默认持续时间为5秒
        withImmediateEffect = args.getBoolean("withImmediateEffect");
        mediaType = args.getString("mediaType");    //类型：图片或视频
        currentIndex = args.getInt("child_curindex", 0);    //播放到第几个
        String uuid = args.getString("uuid");   //UUID
        items = new ArrayList<>();
        // Video items arrive as a serialized List of SendParams. Picture items arrive as a
        // CharSequence list of paths, each wrapped into a SendParams carrying only text. If
        // "child_uri" is missing or has the wrong type, items stays empty.
        if ("video".equals(mediaType))
        {
            Serializable object = args.getSerializable("child_uri");
            if (object instanceof List)
            {
                items.addAll((List<SendParams>) object);
            }
            // Sized to the item count only in video mode; in picture mode both arrays stay null,
            // so video-only paths must not run.
            surfaceTextures = new SurfaceTexture[items.size()];
            videoCodecs = new String[items.size()]; //视频的编码
        }
        else
        {
            ArrayList<CharSequence> paths = args.getCharSequenceArrayList("child_uri");
            if (paths != null && paths.size() > 0)
            {
                for (CharSequence path : paths)
                {
                    SendParams param = new SendParams();
                    param.text = String.valueOf(path);
                    items.add(param);
                }
            }
        }
        // setCurrentItem runs before the listener is added, so the first page never reaches
        // onPageSelected. Its playback starts instead from VideoSurfaceListener when its surface
        // appears.
        viewPager.setAdapter(new PicturePagerAdapter(items));
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(pageChangeListener);
        //获取卡片
        card = (FullColorCard) CardManager.getInstance().findCard(uuid);
        // The store must exist before loadRecord queries it.
        recordStore = new DeviceLockDbManager();
        loadRecord(uuid);
    }

    private DeviceLock currentRecord;

    private DeviceLockDbManager recordStore;

    /**
     * Writes the lock record; onPasswordEntered calls this after recording the user's choice.
     */
    private void saveRecord()
    {
        if (currentRecord != null)
        {
            recordStore.saveDeviceLock(currentRecord);
        }
    }

    /**
     * With a stored record, the saved password is used only when the remember flag is 1; otherwise
     * devicePassword becomes "". With no record, a new one is created with remember = 1, and
     * devicePassword stays null until the user enters one.
     */
    private void loadRecord(String cardId)
    {
        currentRecord = recordStore.findByCardId(cardId);
        if (currentRecord != null)
        {
            if (currentRecord.getRememberLockPassword() == 1)
            {
                devicePassword = currentRecord.getDeviceLockPassword();
            }
            else
            {
                devicePassword = "";
            }
        }
        else
        {
            currentRecord = new DeviceLock();
            currentRecord.setRememberLockPassword(1);
            currentRecord.setCardId(cardId);
        }
    }

    /**
     * Path waiting to be sent. It is set by onFlingUp, checkDevicePassword and onDeviceReady, and
     * replayed after a successful check or a dialog answer.
     */
    private String pendingPath;
    private boolean deviceReady = false;

    public void onDeviceReady(String path)
    {

        // The path is always remembered. It is sent only when deviceReady is true, and the flag is
        // cleared first so one ready signal sends once.
        pendingPath = path;
        if (deviceReady)
        {
            deviceReady = false;
            onFlingUp(pendingPath);
        }
    }

    /**
     * The dialog's callback forwards the entered password and remember choice, together with
     * isOpened, to onPasswordEntered.
     */
    private void showPasswordDialog(String cardId, final boolean isOpened)
    {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null)
        {
            final DeviceLockPwdDialog deviceLockedPwdDialog = DeviceLockPwdDialog.newInstance(cardId);
            deviceLockedPwdDialog.setListener(
                (opPassword, opRemember) -> onPasswordEntered(isOpened, opPassword, opRemember));
            deviceLockedPwdDialog.show(fm, "DeviceLockedPwdDialog");
        }
    }

    private void onPasswordEntered(boolean isOpened, String opPassword, Boolean opRemember)
    {
        // Remember stores the password; otherwise the stored password is blanked. devicePassword
        // holds the entered value either way for this session.
        currentRecord.setRememberLockPassword(opRemember ? 1 : 0);
        devicePassword = opPassword;
        currentRecord.setDeviceLockPassword(opRemember ? opPassword : "");
        saveRecord();

        if (isOpened)
        {
            deviceReady = false;
        }

        // passwordReady is still false here, so onFlingUp runs checkDevicePassword again, this
        // time with the new password.
        onFlingUp(pendingPath);
    }

    @Override public void onClick(View v)
    {
        if (v.getId() == R.id.imgGoBack)
        {
            onBackPressed();
        }
    }

    @TargetApi(16) private void startVideoPlayback(int position)
    {
        // When this page's surface does not exist yet, nothing plays; VideoSurfaceListener calls
        // back here once it appears.
        SurfaceTexture surfaceTexture = surfaceTextures[position];
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
        }
        else
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            // reset returns the player to the idle state, which setDataSource requires before a
            // player can be reused.
            mediaPlayer.reset();
        }

        if (surfaceTexture != null)
        {
            thumbnailView.setVisibility(View.GONE);
            mediaPlayer.setSurface(new Surface(surfaceTexture));
            try
            {
                mediaPlayer.setDataSource(items.get(position).text);
                // prepare is synchronous and runs on the main thread. Any failure in these steps
                // shows a still frame instead of video.
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            catch (Exception e)
            {
                showVideoThumbnail(position);
            }
        }
    }

    /**
     * 停止后再次恢复播放视频
     */
    @TargetApi(16) private void resumeVideoPlayback(int position)
    {
        // Unlike startVideoPlayback, this seeks to seekPosition after prepare. It only stops and
        // resets a player that is playing; onStart hands it a fresh one.
        SurfaceTexture surfaceTexture = surfaceTextures[position];
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        if (surfaceTexture != null)
        {
            thumbnailView.setVisibility(View.GONE);
            mediaPlayer.setSurface(new Surface(surfaceTexture));
            try
            {
                mediaPlayer.setDataSource(items.get(position).text);
                mediaPlayer.prepare();
                mediaPlayer.seekTo(seekPosition);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            catch (Exception e)
            {
                showVideoThumbnail(position);
            }
        }
    }

    private void showVideoThumbnail(int position)
    {
        // getFrameAtTime with no argument returns a representative frame of the clip. Errors are
        // printed and the retriever is always released.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(items.get(position).text);
            Bitmap frame = retriever.getFrameAtTime();
            thumbnailView.setImageDrawable(new BitmapDrawable(frame));
            thumbnailView.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            releaseRetriever(retriever);
        }
    }

    /**
     * Release errors are swallowed so that they cannot escape the finally blocks that call this.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever)
    {
        try
        {
            retriever.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private Handler progressHandler = new Handler(new Handler.Callback()
    {
        @Override public boolean handleMessage(Message msg)
        {
            Log.i("PictureShowActivity", "handleMessage!!!");
            // what 2 only refreshes the send count. what 1 also applies the "progress" value from
            // the message bundle. Both do nothing until the binder and card exist.
            switch (msg.what)
            {
                case 2:
                {
                    if (throwServiceBinder != null && card != null)
                    {
                        int count = throwServiceBinder.getSendStatus(card.getCardId());
                        progressButton.setText(String.valueOf(count));
                    }
                    break;
                }
                case 1:
                {
                    int progress = msg.getData().getInt("progress");
                    if (throwServiceBinder != null && card != null)
                    {
                        int count = throwServiceBinder.getSendStatus(card.getCardId());
                        progressButton.setText(String.valueOf(count));
                        progressButton.setProgress(progress);
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    @Override protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        // Progress updates stop while paused; onResume registers the listener again. The
        // accelerometer stays registered until onStop.
        if (throwServiceBinder != null)
        {
            throwServiceBinder.removeListener(throwProgressListener);
        }
    }

    @Override protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        if (throwServiceBinder != null)
        {
            throwServiceBinder.registerListener(throwProgressListener);
        }

        if (sensorManager != null)
        {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        if (serviceConnection != null)
        {
            // After unbinding, the binder is nulled so late callbacks and handlers see no service.
            unbindService(serviceConnection);
        }
        throwServiceBinder = null;

        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override public void finish()
    {
        super.finish();
        // Plays the left-to-right transition on every way this activity finishes.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    public void onFlingUp(String path)
    {
        // Without a card there is no target, so a toast is shown and nothing is sent.
        if (card == null)
        {
            Log.d("PictureShowActivity", "onFlingUp::Device == null!");
            Toast.makeText(this, getString(R.string.device_isNotOnline), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(path))
        {
            return;
        }

        // The first send in this activity goes through the device check; passwordHandler calls
        // back here with pendingPath on success. Nothing in this class sets passwordReady back to
        // false.
        if (!passwordReady)
        {
            checkDevicePassword(path);
            return;
        }
        pendingPath = path;

        if ("video".equals(mediaType))
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                retriever.setDataSource(path);
                // Duration is read in milliseconds and divided with integer division. For example,
                // 12500 ms gives 12 and 900 ms gives 0. A missing or unparsable duration falls
                // back to 1.
                holdTime = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            }
            catch (Exception e)
            {
                //读取时长失败时默认1秒
                holdTime = 1;
            }
            finally
            {
                releaseRetriever(retriever);
            }
        }
        Log.d("PictureShowActivity", "onFlingUp: " + path);
        // RUNNING makes onSensorChanged ignore shakes, and the shake count restarts from zero.
        flingStatus = FlingStatus.FLING_STATUS_RUNNING;
        shakeCount = 0;
        if (throwServiceBinder != null)
        {
            throwServiceBinder.sendImage(path, card.getCardId());
            int count = throwServiceBinder.getSendStatus(card.getCardId());

            progressButton.setText("" + count);
            progressButton.setProgress(0);
        }
        else
        {
            // The service is not connected yet, so the state returns to NORMAL and the user is
            // asked to retry.
            flingStatus = FlingStatus.FLING_STATUS_NORMAL;
            Toast.makeText(this, getString(R.string.try_again_latter), Toast.LENGTH_LONG).show();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        // In video mode, each newly selected page plays from the start and has its codec detected
        // again. In picture mode only the index changes.
        @Override public void onPageSelected(int position)
        {
            currentIndex = position;
            if ("video".equals(mediaType))
            {
                seekPosition = 0;
                startVideoPlayback(position);
                new CodecDetectTask(position).execute();
            }
        }

        @Override public void onPageScrollStateChanged(int state) { }
    };

    public void onFlingDown(String path)
    {
        // Downward flings are only logged.
        Log.i("throw", "down path;" + path);
    }

    /**
     * Counts samples that reach the shake threshold. It is cleared when a send triggers and in
     * onFlingUp.
     */
    private int shakeCount = 0;

    private void showMessage(String msg)
    {
        // Messages are dropped until the service has connected.
        if (throwImageService == null)
        {
            return;
        }
        throwImageService.showMessage(msg);
    }

    /**
     * Password passed to the device check. It is null unless loadRecord or the dialog supplied
     * one.
     */
    public String devicePassword;

    /**
     * Reads the codec of the item's first video stream off the main thread and stores it in
     * videoCodecs at the index captured when the task was created.
     */
    private class CodecDetectTask extends AsyncTask<Void, Void, Void>
    {
        private int index;

        public CodecDetectTask(int index)
        {
            this.index = index;
        }

        @Override protected Void doInBackground(Void... params)
        {
            MediaInfo mediaInfo = new MediaInfo();
            String codec = mediaInfo.get(items.get(index).text, MediaInfo.StreamKind.VIDEO, 0, "Codec");
            videoCodecs[index] = codec;

            return null;
        }
    }

    private void checkDevicePassword(String path)
    {
        pendingPath = path;
        // A new device service is built for each check, and its result is posted to
        // passwordHandler along with devicePassword.
        FullColorDeviceService fullColorDeviceService = new FullColorDeviceService(card, this);
        fullColorDeviceService.sendResult(passwordHandler, 0, devicePassword);
    }

    private boolean passwordReady = false;
    //密码处理 连接LED屏时的错误处理
    private Handler passwordHandler = new Handler(new Handler.Callback()
    {
        @Override public boolean handleMessage(Message msg)
        {
            // arg1 carries the connection result code. Success marks the password as accepted and
            // replays pendingPath. A locked device only shows a message. A missing password opens
            // the dialog. A wrong password shows a message and opens the dialog. Any other status
            // only shows its message.
            DeviceConnection.ConnectionStatus connectionResult = ErrorMessages.toConnectionStatus(msg.arg1);

            final String text = ErrorMessages.getMessage(FenvinorApplication.getAppContext(), connectionResult);
            if (connectionResult == DeviceConnection.ConnectionStatus.success)
            {
                passwordReady = true;
                onFlingUp(pendingPath);
            }
            else if (connectionResult == DeviceConnection.ConnectionStatus.deviceLocked)
            {
                showMessage(text);
            }
            else if (connectionResult == DeviceConnection.ConnectionStatus.passwordNotSet)
            {
                showPasswordDialog(card.getCardId(), false);
            }
            else if (connectionResult == DeviceConnection.ConnectionStatus.passwordWrong)
            {
                showMessage(text);
                showPasswordDialog(card.getCardId(), false);
            }
            else
            {
                showMessage(text);
            }
            return false;
        }
    });

    private boolean isSupportedCodec(String codec)
    {
        // null or empty codec names are rejected before the lookup.
        if (codec == null || codec.equals(""))
        {
            return false;
        }
        // Only AVC, DEFAULT, H263, REALVIDEO4 and VC1 count as supported; any other format returns
        // false.
        VideoCodingFormat codingFormat = VideoCodingFormat.toVideoCodingFormat(codec);
        switch (codingFormat)
        {
            case AVC:
            case DEFAULT:
            case H263:
            case REALVIDEO4:
            case VC1:
                return true;
        }

        return false;
    }

    private class PicturePagerAdapter extends PagerAdapter
    {
        /**
         * Starts at -1 so the first setPrimaryItem call always runs.
         */
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        private List<SendParams> items;

        public PicturePagerAdapter(List<SendParams> items)
        {
            this.items = items;
            inflater = getLayoutInflater();
        }

        @Override public boolean isViewFromObject(View view, Object o)
        {
            // Each page object is its inflated layout view.
            return view.equals(o);
        }

        @Override public int getCount()
        {
            return items.size();
        }

        @Override public Object instantiateItem(ViewGroup container, int position)
        {
            View pageLayout = null;
            if ("video".equals(mediaType))
            {
                pageLayout = inflater.inflate(R.layout.item_video_page, container, false);
                TextureView videoView = (TextureView) pageLayout.findViewById(R.id.video);
                videoView.setOpaque(false);
                videoView.setAlpha(0.8f);
                SendParams params = items.get(position);
                // The TextureView fills the screen width, with its height from the item's aspect
                // ratio. For example, a 1920x1080 item on a screen 1080 px wide gives a ratio of
                // 1.78 and a height of 607 px.
                float ratio = params.width / (params.height * 1.0f);
                ViewGroup.LayoutParams videoLayoutParams = videoView.getLayoutParams();
                videoLayoutParams.width = screenWidth;
                videoLayoutParams.height = (int) ((float) screenWidth / ratio);
                videoView.setLayoutParams(videoLayoutParams);
                // The surface listener is bound to this position so it can fill the matching
                // surfaceTextures slot. The touch listener detects swipe-up sends.
                videoView.setSurfaceTextureListener(new VideoSurfaceListener(position));
                pageLayout.setOnTouchListener(new FlingTouchListener());
            }
            else
            {
                pageLayout = inflater.inflate(R.layout.item_picture_page, container, false);
                PhotoView imageView = (PhotoView) pageLayout.findViewById(R.id.image);
                // PhotoView reports flings with its own path. An upward fling sends that path and
                // plays the rocket animation.
                imageView.setOnPhotoFlingListener(new PhotoView.OnPhotoFlingListener()
                {
                    @Override public void onFlingUp(String path)
                    {//甩图片动画
                        PictureShowActivity.this.onFlingUp(path);
                        showAnimation();
                    }

                    @Override public void onFlingDown(String path)
                    {
                        PictureShowActivity.this.onFlingDown(path);
                    }
                });
                imageView.path = items.get(position).text;
                String imagePath = imageView.path;
                Log.d("PictureShowActivity", "instantiateItem: ++++甩一甩图片路径" + imagePath);
                // Glide loads the file into the PhotoView asynchronously.
                com.bumptech.glide.Glide.with(PictureShowActivity.this).load(new File(imagePath)).into(imageView);
            }
            container.addView(pageLayout, 0);
            return pageLayout;
        }

        @Override public void setPrimaryItem(ViewGroup container, final int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls this repeatedly for the same page, so work is done only when the
            // primary page changes.
            if (selectedPosition == position)
            {
                return;
            }
            // The container is cast to SViewPager, so the layout's pager must be of that type.
            SViewPager pager = (SViewPager) container;
            selectedPosition = position;
            if ("video".equals(mediaType))
            {
                pager.currentView = (View) ((View) object).findViewById(R.id.video);
            }
            else
            {
                // In picture mode, the previously current PhotoView is reset before the pager
                // points at the new one.
                if (pager.currentView != null)
                {
                    ((PhotoView) pager.currentView).reset();
                }
                pager.currentView = (View) ((View) object).findViewById(R.id.image);
            }
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

    public void showAnimation()
    {
        animationLayout.setVisibility(View.VISIBLE);
        animationLayout.setAnimationCacheEnabled(false);
        // The listener is attached after the animation starts and replaced on every call. At the
        // end it hides the overlay again.
        animationImage.startAnimation(rocketAnimation);
        rocketAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation)
            {

            }

            @Override public void onAnimationEnd(Animation animation)
            {
                animationLayout.setVisibility(View.GONE);
                rocketAnimation.cancel();
            }

            @Override public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Time and axis values of the previous accepted sample; the next sample's deltas are taken
     * against these.
     */
    private long lastSensorTime;
    private float lastX, lastY, lastZ;

    @Override protected void onStart()
    {
        super.onStart();
        // The existing listener registration and player are refreshed each time the activity
        // becomes visible.
        if (sensorManager != null)
        {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if ("video".equals(mediaType))
        {
            // Any player still held is released, so a fresh one is created before resuming at
            // seekPosition.
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            resumeVideoPlayback(currentIndex);   //恢复播放
        }
    }

    @Override protected void onStop()
    {
        // The sensor is unregistered first, so no shake can send while the activity is stopped.
        sensorManager.unregisterListener(this);
        if ("video".equals(mediaType))
        {
            // Position is saved and the player released only while it is playing; otherwise
            // seekPosition keeps its earlier value.
            if (mediaPlayer.isPlaying())
            {
                seekPosition = mediaPlayer.getCurrentPosition();    //抛到后台时记住当前播放的位置
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        super.onStop();
    }

    @Override public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor == null)
        {
            return;
        }

        if (flingStatus == FlingStatus.FLING_STATUS_RUNNING)
        {
            return;
        }

        long now = System.currentTimeMillis();
        long intervals = now - lastSensorTime;

        // Samples less than 70 ms after the last accepted one are dropped. The very first sample
        // passes because lastSensorTime starts at 0.
        if (intervals < 70)
        {
            return;
        }

        lastSensorTime = now;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        //摇动速度连续4次超过阈值时甩出当前条目
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / intervals * 10000;
        if (speed >= 3000)
        {
            if (++shakeCount >= 4)
            {
                shakeCount = 0;
                // In picture mode the check always passes. The vibration runs once for 100 ms with
                // no delay.
                if (isVideoSupported())
                {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[] { 0, 100 }, -1);
                    onFlingUp(items.get(currentIndex).text);
                }
            }
        }
    }

    public boolean isVideoSupported()
    {
        // An unknown codec (detection still running or failed) rejects silently. A known but
        // unsupported codec also shows a toast.
        if ("video".equals(mediaType))
        {
            String codec = videoCodecs[currentIndex];
            if (codec == null || "".equals(codec))
            {
                return false;
            }
            if (!isSupportedCodec(codec))
            {//视频不支持
                Toast.makeText(PictureShowActivity.this, getResources().getString(R.string.video_type_unsupport),
                    Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    private class FlingTouchListener implements View.OnTouchListener
    {
        /**
         * The swipe counts only when it ends more than a third of the screen above where it began.
         * For example, with a 1920 px screen the limit is -640, so dragging from 1500 to 800
         * (-700) sends. Returning true claims the whole gesture, so ACTION_UP arrives here.
         */
        private float startY;

        @Override @SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:   //获取开始移动的Y坐标
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:     //获取结束移动的Y坐标
                    float moveHeight = event.getY() - startY;
                    if (moveHeight < 0 - (screenHeight / 3))    //滑动距离超过屏幕的1/3
                    {
                        if (!isVideoSupported())
                        {   //类型错误
                            return true;
                        }
                        showAnimation();    //显示动画
                        String path = items.get(currentIndex).text; //更新路径
                        onFlingUp(path);
                    }
                    break;
            }
            return true;
        }
    }

    private class VideoSurfaceListener implements TextureView.SurfaceTextureListener
    {
        private int index;

        public VideoSurfaceListener(int index)
        {
            this.index = index;
        }

        @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            // Only the current page starts playback and codec detection here; this covers the
            // first page, whose selection never reaches onPageSelected.
            surfaceTextures[index] = surface;
            if (index == currentIndex)
            {
                startVideoPlayback(index);
                new CodecDetectTask(index).execute();
            }
        }

        @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {

        }

        @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            // Returning false tells the TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {

        }
    }
}
