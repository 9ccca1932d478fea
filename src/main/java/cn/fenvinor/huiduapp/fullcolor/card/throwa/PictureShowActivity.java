/*
 * Shows a full-screen pager of pictures or videos and sends the visible item to a card, either
 * after a strong enough phone shake or, on video pages, after a long upward swipe. onCreate turns
 * the intent extras into ThrowFlingModel entries, starts and binds the throw service, and
 * registers for accelerometer events. The service connection supplies the AIDL interface that
 * onFlingUp uses to queue a path, and that mHandler queries to refresh the progress button. Video
 * pages each store their SurfaceTexture by position, and one shared MediaPlayer plays only the
 * current page. A background task reads each video's codec, so canSendVideo can refuse unsupported
 * formats; while flingStatus is RUNNING, shakes are ignored.
 */
package cn.fenvinor.huiduapp.fullcolor.card.throwa;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import cn.fenvinor.huiduapp.fullcolor.throwAFling.IThrowFlingAidlInterface;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.SViewPager;
import cn.fenvinor.view.photoview.PhotoView;

import com.galtedex.fullcolorprogram.view.ProgressButton;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.mediainfo.android.MediaInfo;
import org.mediainfo.android.VideoCodingFormat;

/**
 * 此类用于Fling图片
 */
public class PictureShowActivity extends AppCompatActivity
        implements View.OnClickListener, SensorEventListener {
    private static final String TAG = "PictureShowActivity";

    /**
     * Set in onServiceConnected and cleared in onDestroy; onFlingUp, onPause and onResume skip
     * their remote calls while it is null.
     */
    private IThrowFlingAidlInterface iThrowFlingAidlInterface;

    /**
     * Path most recently handed to the service by onFlingUp.
     */
    private String sendingPath;

    /**
     * 待投送的媒体模型
     */
    private List<ThrowFlingModel> mModels;

    /**
     * 节目停留时间
     */
    public int holdTime = 5;

    /**
     * Its text shows how many items the service still has queued for this card, and its progress
     * comes from MSG_STATE_UPDATE messages.
     */
    private ProgressButton progressButton;

    /**
     * Card found through the "uuid" extra; its card id scopes every throw and every queue-count
     * query sent to the service.
     */
    private FullColorCard mDevice;

    public TextView mresultMessage;

    /**
     * Value of the "mediaType" extra. Only "video" switches paging, playback and send checks to
     * the video path; any other value, null included, is handled as pictures.
     */
    private String mMediaType;

    private boolean  mWithImmediateEffect;//是否有使用立即生效效果

    ViewPager pager;

    /**
     * Fling 状态（正常，正在fling，fling完成）
     */
    public enum FlingStatus {
        FLING_STATUS_NORMAL, FLING_STATUS_RUNNING, FLING_STATUS_END
    }

    /**
     * 当前fling 状态
     */
    public FlingStatus flingStatus = FlingStatus.FLING_STATUS_NORMAL;


    /**
     * Source of shake detection; the listener is registered in onCreate, onStart and onResume, and
     * unregistered in onStop.
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;
    // 手机上一个位置时重力感应坐标
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * Callback given to the service and built around mHandler. It is registered on connect and on
     * resume, and unregistered on pause and on disconnect.
     */
    private SendImageStateListener mSendImageStateListener;

    // 检测的时间间隔
    private static final int    UPTATE_INTERVAL_TIME            = 70;
    // 上次检测时间
    private long                lastUpdateTime;
    private static final int    SPEED_SHRESHOLD                 = 3000;                                       // 移动速度阀值
    // 执行的次数
    private int mFlingCount = 0;
    // 执行震动需要的检测次数
    private static final int    EXECUTE_NEED_COUNT              = 4;

    /**
     * Loaded once in onCreate from R.anim.rocket and reused by every flingAnimation call.
     */
    private Animation mRocketAnimation;

    /**
     * Screen size in pixels, read in onCreate. The width sizes the video TextureViews and the
     * height sets the swipe-up distance.
     */
    private int mWindowWidth;
    private int mWindowHeight;

    private float mScale;

    /**
     * One player shared by all video pages, so a page change stops and resets it before the new
     * page plays. onStop may release it and set it to null; onStart then creates a new one for
     * video content.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Codec name per video position, filled in by VideoTypeTask. A null entry means the task has
     * not written it yet, and canSendVideo then refuses to send.
     */
    private String[] mVideoType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so the no-title and
        // fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 屏幕的宽度
        mWindowWidth = wm.getDefaultDisplay().getWidth();
        // 屏幕高度
        mWindowHeight = wm.getDefaultDisplay().getHeight();
        mScale = getResources().getDisplayMetrics().density;

        // initView needs only the intent extras and the layout, so it can run before the card and
        // the service are set up.
        initView(getIntent());

        mDevice = (FullColorCard) CardManager.getInstance().getCard(getIntent().getExtras().getString("uuid"));

        mSendImageStateListener = new SendImageStateListener(mHandler);

        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy.
        Intent intent = new Intent(getApplicationContext(), ThrowImageService.class);
        intent.putExtra("uuid", getIntent().getExtras().getString("uuid"));
        startService(intent);
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mSensorManager == null) {

            Log.d(TAG, "deveice not support SensorManager");

        }
        // Registered again in onStart and onResume; onStop is the only place that unregisters it.
        mSensorManager.registerListener(this,
                mSensor,
                SensorManager.SENSOR_DELAY_GAME);

        mRocketAnimation = AnimationUtils.loadAnimation(PictureShowActivity.this,
                R.anim.rocket);

        mresultMessage = (TextView) findViewById(R.id.resultMessage);

        // When true, onServiceConnected plays the rocket animation and sends the current item as
        // soon as the service is bound.
        mWithImmediateEffect = getIntent().getExtras().getBoolean("withImmediateEffect");


    }

    /**
     * Builds mModels from the "child_uri" extra. For video it is a serialized List of
     * ThrowFlingModel carrying width and height; for pictures it is a list of file paths, each
     * wrapped in a model with only path set. A missing or empty picture list gives an empty pager.
     */
    protected void initView(Intent intent) {
        Bundle bundle = intent.getExtras();
        nCurrentIndex = bundle.getInt("child_curindex", 0);
        mMediaType = bundle.getString("mediaType");
        if ("video".equals(mMediaType)) {
            mVideoThumbnail = (ImageView) findViewById(R.id.videoThumbnail);
            Serializable path = bundle.getSerializable("child_uri");
            if (path instanceof List) {
                mModels = (List<ThrowFlingModel>) path;
            }
            // Arrays are sized to the model count, so a page position indexes surface, codec and
            // model alike.
            mSurfaceTextures = new SurfaceTexture[mModels.size()];
            mVideoType = new String[mModels.size()];
        }else {
            ArrayList<CharSequence> pathList = bundle.getCharSequenceArrayList("child_uri");
            mModels = new ArrayList<>();
            if (null != pathList && 0 < pathList.size()) {
                for (CharSequence filePaht : pathList) {
                    ThrowFlingModel throwFlingModel = new ThrowFlingModel();
                    throwFlingModel.path = String.valueOf(filePaht);
                    mModels.add(throwFlingModel);
                }
            }
        }

        // Falls back to 5 seconds when the extra is absent; onFlingUp overrides it with the clip
        // duration for videos.
        holdTime = bundle.getInt("holdTime", 5);

        pager = (ViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(mModels);
        pager.setAdapter(mAdapter);
        // The page-change listener is added after this call, so selecting the initial page does
        // not reach onPageSelected. Playback of that page starts from VideoRenderer once its
        // surface exists.
        pager.setCurrentItem(nCurrentIndex);

        pager.addOnPageChangeListener(mOnPageChangeListener);

        findViewById(R.id.imgGoBack).setOnClickListener(this);

        progressButton = (ProgressButton) findViewById(R.id.progressButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgGoBack:
                onBackPressed();
                break;
        }


    }

    /**
     * Surface per video page, stored when that page's TextureView becomes available; a null slot
     * makes playVideo and playVideoAgain play nothing.
     */
    private SurfaceTexture[] mSurfaceTextures;

    private ImageView mVideoThumbnail;

    /**
     * Playback position in milliseconds, saved by onStop and used by playVideoAgain to resume. It
     * is reset to 0 whenever another page is selected.
     */
    private int mVideoPosition;

    /**
     * Bound to one page position. It records that page's SurfaceTexture and starts playback only
     * if the page is the current one, because the pager also builds the pages next to it.
     */
    private class VideoRenderer implements TextureView.SurfaceTextureListener {

        private int position;

        public VideoRenderer(int position) {
            this.position = position;
        }

        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture,
                                              int width, int height) {
            mSurfaceTextures[position] = surfaceTexture;
            // Neighbouring pages only store their surface; onPageSelected plays them later.
            if (position==nCurrentIndex){
                playVideo(position);
                // Codec detection runs off the UI thread and fills mVideoType[position] for
                // canSendVideo.
                VideoTypeTask videoTypeTask = new VideoTypeTask(position);
                videoTypeTask.execute();
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                                int width, int height) {


        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

            // Returning false means the TextureView does not release the SurfaceTexture itself,
            // and the array slot keeps its reference.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    private int nCurrentIndex = 0;

    /**
     * Stops and resets the shared player, then plays the page's file from the start in a loop if
     * the page has a surface. When setting the source, preparing or starting throws, a frame taken
     * with MediaMetadataRetriever is shown in mVideoThumbnail instead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void playVideo(int position) {
        SurfaceTexture surfaceTexture = mSurfaceTextures[position];
        // The player is stopped when it is playing, and always reset.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // reset returns the player to the idle state, the only state in which setDataSource is
        // accepted.
        mediaPlayer.reset();
        // Without a surface nothing plays; VideoRenderer calls this again once the surface exists.
        if (surfaceTexture != null) {
            mVideoThumbnail.setVisibility(View.GONE);
            mediaPlayer.setSurface(new Surface(surfaceTexture));

            try {
                mediaPlayer.setDataSource(mModels.get(position).path);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();

            } catch (Exception e) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(mModels.get(position).path);
                Bitmap bmp = mmr.getFrameAtTime();
                try {
                    mmr.release();
                } catch (IOException ignored) {
                }
                mVideoThumbnail.setImageDrawable(new BitmapDrawable(bmp));
                mVideoThumbnail.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Works like playVideo but seeks to mVideoPosition after prepare, so playback continues where
     * onStop left off. It resets only a playing player; onStart always passes it a fresh
     * MediaPlayer, which is already idle.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void playVideoAgain(int position) {
        SurfaceTexture surfaceTexture = mSurfaceTextures[position];
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        if (surfaceTexture != null) {
            mVideoThumbnail.setVisibility(View.GONE);
            mediaPlayer.setSurface(new Surface(surfaceTexture));

            try {
                mediaPlayer.setDataSource(mModels.get(position).path);
                mediaPlayer.prepare();
                // seekTo has to follow prepare; with mVideoPosition at 12000, playback resumes at
                // 12 s.
                mediaPlayer.seekTo(mVideoPosition);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();

            } catch (Exception e) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(mModels.get(position).path);
                Bitmap bmp = mmr.getFrameAtTime();
                mVideoThumbnail.setImageDrawable(new BitmapDrawable(bmp));
                mVideoThumbnail.setVisibility(View.VISIBLE);
            }
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // nCurrentIndex decides which model a shake or a swipe sends.
            nCurrentIndex = position;
            if ("video".equals(mMediaType)) {
                // A newly selected page always starts from 0; only the onStop and onStart pair
                // resumes mid-clip.
                mVideoPosition = 0;
                playVideo(position);
                VideoTypeTask videoTypeTask = new VideoTypeTask(position);
                videoTypeTask.execute();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }


    };

    /**
     * Picture loading shows a placeholder while loading and for empty or failed URIs, caches on
     * disk only, applies EXIF rotation, waits 100 ms before loading and fades the image in over
     * 100 ms.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty_photo).showImageForEmptyUri(R.drawable.empty_photo)
            .showImageOnFail(R.drawable.empty_photo).cacheInMemory(false)
            .cacheOnDisc(true).considerExifParams(true).delayBeforeLoading(100)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(100)).build();

    /**
     * Inflates one page per model: a TextureView for video, or a PhotoView filled through
     * ImageLoader for pictures.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<ThrowFlingModel> images = null;
        private LayoutInflater inflater;

        /**
         * Starts at -1 so the first setPrimaryItem call always counts as a change.
         */
        private int mCurrentPosition = -1;

        public ImagePagerAdapter(List<ThrowFlingModel> images) {
            this.images = images;
            this.inflater = getLayoutInflater();

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * The pager calls this repeatedly, so work is done only when the primary position changes.
         * The container is cast to SViewPager, so the layout's pager has to be that class.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {

            super.setPrimaryItem(container, position, object);
            if (mCurrentPosition != position) {
                SViewPager viewPager = (SViewPager) container;
                mCurrentPosition = position;


                if ("video".equals(mMediaType)) {
                    viewPager.currentView = ((View) object)
                            .findViewById(R.id.video);

                } else {
                    // For pictures, the zoom of the previously current PhotoView is reset before
                    // currentView moves to the new page.
                    if (viewPager.currentView != null) {
                        ((PhotoView) viewPager.currentView).resetScale();
                    }
                    viewPager.currentView = ((View) object)
                            .findViewById(R.id.image);

                }

            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout;

            if ("video".equals(mMediaType)) {
                imageLayout = inflater.inflate(R.layout.item_video_page, view, false);
                TextureView textureView = (TextureView) imageLayout.findViewById(R.id.video);
                textureView.setOpaque(false);
                textureView.setAlpha(0.8f);
                ThrowFlingModel flingModel = mModels.get(position);
                // Aspect ratio as a float; for example, 1920 by 1080 gives about 1.78, so on a
                // 1080 px wide screen the view becomes 1080 by 607 px.
                float scale = flingModel.widht / (flingModel.height * 1.f);
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                layoutParams.width = mWindowWidth;
                layoutParams.height = (int) (mWindowWidth / scale);
                textureView.setLayoutParams(layoutParams);
                textureView.setSurfaceTextureListener(new VideoRenderer(position));

                // Touches on a video page go to OnTextureViewTouchListener, which detects the
                // upward swipe that sends the video.
                imageLayout.setOnTouchListener(new OnTextureViewTouchListener());

            } else {
                imageLayout = inflater.inflate(R.layout.item_picture_page, view, false);
                PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
                photoView.path = images.get(position).path;
                String url = "file://" + photoView.path;

                photoView.setTag(url);
                ImageLoader.getInstance().displayImage(url, photoView, options);


            }


            ((ViewPager) view).addView(imageLayout, 0);

            return imageLayout;
        }

    }

    /**
     * Unregisters the state listener so progress updates stop while the activity is paused;
     * onResume registers it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.unRegisterSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.registerSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        if (mSensorManager != null) {
            mSensorManager.registerListener(this,
                    mSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }

    }

    /**
     * Unbinds the service and releases the player if onStop has not already released it and set it
     * to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        // Cleared so the remote interface is not used after unbinding.
        iThrowFlingAidlInterface = null;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * The same binder is used two ways: it is cast to the local binder to give the service this
     * activity, and wrapped as the AIDL interface for the throw calls. The cast works only when
     * the service runs in this process.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ThrowImageService throwImageService = ((ThrowImageService.LocalBinder) service).getThrowImageServiceService();
            throwImageService.setActivity(PictureShowActivity.this);
            iThrowFlingAidlInterface = IThrowFlingAidlInterface.Stub.asInterface(service);
            try {
                iThrowFlingAidlInterface.registerSendStateListener(mSendImageStateListener);
                int currentThrowingImageCount = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                // Shows the current queue count right away, before any progress message arrives.
                progressButton.setText(currentThrowingImageCount + "");
                if (mWithImmediateEffect){

                    flingAnimation();

                    // With immediate effect, the item at the initial index is sent without a shake
                    // or swipe and without the canSendVideo check.
                    onFlingUp(mModels.get(nCurrentIndex).path);

                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                iThrowFlingAidlInterface.unRegisterSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Created as a field on the main thread, so its messages are handled there and can update the
     * progress button. Each MSG_STATE_UPDATE reads the queue count from the service again and
     * applies the bundle's "progress" value.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i(TAG, "handleMessage!!!");
            switch (msg.what) {
                case SendImageStateListener.MSG_STATE_UPDATE:
                    Bundle bundle = msg.getData();

                    try {
                        int progress = bundle.getInt("progress");
                        int currentThrowingImageCount = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                        progressButton.setText(currentThrowingImageCount + "");
                        progressButton.setProgress(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which is empty for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Every finish, including the back button, slides the activity out to the right.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left,
                R.anim.exit_to_right);
    }


    /**
     * For video, holdTime becomes the clip duration in whole seconds, so 65400 ms gives 65; if the
     * metadata cannot be read or parsed it falls back to 1. The path is then queued for this card
     * and the progress button is reset to 0 with the new queue count.
     */
    public void onFlingUp(String path) {

        if ("video".equals(mMediaType)) {
            try{
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            int durationMs = Integer.parseInt(durationText);
            holdTime = durationMs / 1000;
            }catch (Exception e){
                holdTime = 1;
            }

        }
        Log.d(TAG, "onFlingUp: " + path);
        // Marks the send as running, which makes onSensorChanged ignore shakes.
        flingStatus = FlingStatus.FLING_STATUS_RUNNING;
        mFlingCount = 0;
        sendingPath = path;

        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.throwImage(path,mDevice.getCardId());
                int currentThrowingImageCount = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                progressButton.setText(currentThrowingImageCount + "");
                progressButton.setProgress(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {

            // The service is not bound yet, so the status goes back to normal to allow another
            // shake, and the user is asked to retry.
            flingStatus = FlingStatus.FLING_STATUS_NORMAL;
            Toast.makeText(this, this.getString(R.string.try_again_latter), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps the MediaInfo codec string to VideoCodingFormat and accepts only DEFAULT, H263,
     * REALVIDEO4, VC1 and AVC. Null or empty strings are rejected before the mapping.
     */
    private boolean isSupportFormat(String codeType) {
        if (codeType == null || codeType.equals(""))
            return false;
        boolean result = false;
        VideoCodingFormat videoFormat = VideoCodingFormat
                .toVideoCodingFormat(codeType);
        switch (videoFormat) {
            case DEFAULT:
            case H263:
            case REALVIDEO4:
            case VC1:
            case AVC:
                result = true;
                break;
        }
        return result;
    }


    public void onFlingDown(String path) {
        Log.i("throw", "down path;" + path);

    }

    /**
     * Shows the rocket overlay and starts the shared animation on the image; onAnimationEnd hides
     * the overlay again. The listener is replaced on each call.
     */
    public void flingAnimation() {
        findViewById(R.id.rltAnimation).setVisibility(View.VISIBLE);

        findViewById(R.id.imgAnimation).startAnimation(
                mRocketAnimation);
        ((RelativeLayout) findViewById(R.id.rltAnimation))
                .setAnimationCacheEnabled(false);

        mRocketAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((RelativeLayout) findViewById(R.id.rltAnimation))
                        .setVisibility(View.GONE);
                mRocketAnimation.cancel();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-enables shake detection each time the activity becomes visible, matching the
        // unregister in onStop.
        if (mSensorManager != null) {
            mSensorManager.registerListener(this,
                    mSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        if ("video".equals(mMediaType)) {
            // onStop may release the player and set it to null; any player still held is
            // released, and a fresh one is needed before playing again.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // Resumes the current page at mVideoPosition. On the first start the page surfaces are
            // not available yet, so nothing plays here and VideoRenderer starts playback later.
            playVideoAgain(nCurrentIndex);
        }
    }

    /**
     * Unregisters the accelerometer. For a playing video it saves the position before stopping and
     * releasing the player, so onStart can resume there.
     */
    @Override
    protected void onStop() {
        mSensorManager.unregisterListener(this);

        if ("video".equals(mMediaType) && mediaPlayer.isPlaying()){
            mVideoPosition=mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onStop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        // Once a send is running, shakes are ignored entirely, and no sample or timestamp is
        // recorded.
        if (flingStatus == FlingStatus.FLING_STATUS_RUNNING) {
            return;
        }
        // 现在检测时间
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME)
            return;
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime;
        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // 将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;
        // Change in acceleration per millisecond, scaled by 10000. A change of 25 m/s² over a 70
        // ms interval gives 25 / 70 * 10000, about 3571, which is above the 3000 threshold. The
        // first sample is compared against lastX, lastY and lastZ at 0.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        // 达到速度阀值，累计次数，次数足够时震动并发送
        if (speed >= SPEED_SHRESHOLD) {
            // Four qualifying samples, each at least 70 ms apart, trigger a send. Slower samples
            // do not clear the counter, so the four need not be consecutive.
            mFlingCount++;
            if (mFlingCount >= EXECUTE_NEED_COUNT) {
                mFlingCount = 0;
                // The counter is already cleared, so a video that cannot be sent needs another
                // four strong samples.
                if (canSendVideo()) {
                    Vibrator vibrator = (Vibrator) this
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern {0, 100} with repeat -1 vibrates once for 100 ms.
                    vibrator.vibrate(new long[]{0, 100}, -1);
                    final String filePath = mModels.get(nCurrentIndex).path;
                onFlingUp(filePath);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Returns true for every event, so the view keeps receiving the gesture through ACTION_UP.
     */
    private class OnTextureViewTouchListener implements View.OnTouchListener{
        private float mPosY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPosY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float currentY = event.getY();
                    // A negative delta means the finger moved up. On a 1920 px tall screen it must
                    // end more than 640 px above where it went down, a third of the height in
                    // integer division.
                    float deltaY = currentY - mPosY;
                    // 上滑超过屏幕高度的三分之一时发送
                    if (deltaY < 0 - (mWindowHeight / 3)) {
                    if (canSendVideo()) {
                            flingAnimation();
                            final String filePath = mModels.get(nCurrentIndex).path;
                            onFlingUp(filePath);
                        }
                    }

                    break;
            }

return true;
        }
    }


    /**
     * Reads the "Codec" field of the first video stream with MediaInfo on a background thread and
     * stores it under the position. There is no onPostExecute, so canSendVideo sees null until the
     * write is done.
     */
    private class VideoTypeTask extends AsyncTask<Void,Void,Void>{
        private int position;
        public VideoTypeTask(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            MediaInfo mI = new MediaInfo();
            String sVideoCodec = mI.get(mModels.get(position).path, MediaInfo.StreamKind.VIDEO, 0, "Codec");
            mVideoType[position] = sVideoCodec;
            return null;
        }
    }

    /**
     * Pictures always pass. A video passes only when its codec has been read and isSupportFormat
     * accepts it. An unread or empty codec is refused with no message, and an unsupported one
     * shows a toast.
     */
    public boolean canSendVideo(){
        boolean  canSend = true;
        if ("video".equals(mMediaType)){
            String s = mVideoType[nCurrentIndex];

            if (s != null && !"".equals(s)){

                if (!isSupportFormat(s)) {
                    Toast.makeText(this, this.getResources().getString(R.string.video_type_unsupport), Toast.LENGTH_SHORT).show();
                    canSend = false;
                }
            }else {

                canSend = false;
            }
        }
        return canSend;
    }

}
