/*
 * Shows a full-screen pager of local image files and sends the page on screen to a card when the
 * phone is shaken. onCreate starts and binds ThrowImageService and registers the accelerometer
 * listener. onSensorChanged counts strong shakes and calls onFlingUp, which asks the service to
 * throw the current path. Progress comes back through SendImageStateListener, which posts to
 * mHandler, and mHandler redraws progressButton with the progress and the service's current count.
 * While flingStatus is RUNNING, sensor events are ignored; the field is public, so code outside
 * this class can change it.
 */
package cn.fenvinor.huiduapp.fullcolor.throwAFling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.view.ProgressButton;
import com.fenvinor.applibs.entity.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class PictureShowActivity extends AppCompatActivity implements
        View.OnClickListener, SensorEventListener {

    private final static String TAG = "PictureShowActivity";
    /**
     * Compared with the scaled speed from onSensorChanged; for example, a change of 21 in the
     * acceleration vector over 70 ms gives 21 / 70 * 10000 = 3000, which just reaches it.
     */
    private static final int SPEED_SHRESHOLD = 3000;
    // 两次检测的时间间隔
    private static final int UPTATE_INTERVAL_TIME = 70;
    // 传感器
    private SensorManager mSensorManager;
    // 加速度传感器
    private Sensor mSensor;
    // 上次检测时间
    private long lastUpdateTime;
    // 上次的加速度值
    private float lastX;
    private float lastY;
    private float lastZ;

    private FullColorCard mDevice;

    /**
     * Number of over-threshold samples needed to start a throw; slower samples between them do not
     * reset the count.
     */
    private static final int EXECUTE_NEED_COUNT = 4;

    /**
     * Built in onCreate around mHandler; the same instance is registered with the service and
     * unregistered from it, so the remote side can match the two calls.
     */
    private SendImageStateListener mSendImageStateListener;

    /**
     * Seeded from the "child_curindex" extra and kept in step by mOnPageChangeListener, so a shake
     * throws the page the user is looking at.
     */
    private int nCurrentIndex = 0;

    private Animation mRocketAnimation;
    /**
     * Counts over-threshold samples toward EXECUTE_NEED_COUNT; it is cleared when the count is
     * reached and again in onFlingUp.
     */
    private int mFlingCount = 0;

    ViewPager pager;
    DisplayImageOptions options;

    private ProgressButton progressButton;

    public TextView mresultMessage;

    /**
     * Null until onServiceConnected runs and again after onDestroy; onPause, onResume and
     * onFlingUp check it before use.
     */
    private IThrowFlingAidlInterface iThrowFlingAidlInterface;

    /**
     * File paths from the "child_uri" extra; the adapter builds a page per entry and the shake
     * handler indexes into it with nCurrentIndex.
     */
    private ArrayList<String> imageList;
    /**
     * RUNNING blocks shake detection in onSensorChanged; onFlingUp sets it and puts it back to
     * NORMAL when the service is not bound yet.
     */
    public FlingStatus flingStatus = FlingStatus.FLING_STATUS_NORMAL;

    private String sendingPath;


    public static enum FlingStatus {
        FLING_STATUS_NORMAL,
        FLING_STATUS_RUNNING,
        FLING_STATUS_END,
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);

        // Shows the same placeholder while loading, for an empty URI and on failure; bitmaps are
        // cached on disk but not in memory and fade in over 100 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(false)
                .cacheOnDisc(true).considerExifParams(true).delayBeforeLoading(100).resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        // Needs the layout to be set first, because it looks up the pager and buttons by id.
        initView(getIntent());

        // The card is found by the "uuid" extra; its card id is passed on every throw and count
        // query to the service.
        mDevice = (FullColorCard) CardManager.getInstance().getCard(getIntent().getStringExtra("uuid"));
        mSendImageStateListener = new SendImageStateListener(mHandler);


        // The service is both started and bound, so it keeps running after this activity unbinds
        // in onDestroy.
        Intent serviceIntent = new Intent(getApplicationContext(), ThrowImageService.class);
        serviceIntent.putExtra("uuid",getIntent().getStringExtra("uuid"));
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);


        // 获取传感器管理器的实例
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 加速度传感器
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mSensorManager == null) {
            Log.d(TAG, "deveice not support SensorManager");
        }

        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_GAME);

        mRocketAnimation = AnimationUtils.loadAnimation(this, R.anim.rocket);
        mresultMessage = (TextView) findViewById(R.id.resultMessage);

    }

    /**
     * Reads the image list and start index from the intent, fills the pager and jumps to that
     * index before the listener is added.
     */
    protected void initView(Intent intent) {
        nCurrentIndex = intent.getIntExtra("child_curindex", 0);
        imageList = intent.getStringArrayListExtra("child_uri");

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(imageList));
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
            default:
                break;
        }
    }

    /**
     * Builds a page for each path and tells SViewPager which PhotoView is on screen, so zoom can
     * be reset when the user swipes away.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> images;
        private LayoutInflater inflater;
        /**
         * Starts at -1 so the first setPrimaryItem call counts as a page change.
         */
        private int mCurrentPosition = -1;

        public ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // On a change, the zoom of the previous page is reset before the new PhotoView is
            // stored; the container must be an SViewPager or the cast fails.
            if (mCurrentPosition != position) {
                SViewPager sViewPager = (SViewPager) container;
                if (sViewPager.mCurrentView != null) {
                    sViewPager.mCurrentView.resetScale();
                }
                mCurrentPosition = position;
                sViewPager.mCurrentView = (PhotoView) (((View) object).findViewById(R.id.image));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, then added to the pager by hand below.
            View imageLayout = inflater.inflate(
                    R.layout.item_picture_page, view, false);
            final PhotoView imageView = (PhotoView) imageLayout
                    .findViewById(R.id.image);


            imageView.path = images.get(position);
            String imageUrl = "file://" + imageView.path;
            imageView.setTag(imageUrl);
            String realUrl = "file://" + imageView.path;
            ImageLoader.getInstance().displayImage(realUrl, imageView, options);


            ((ViewPager) view).addView(imageLayout, 0);
            // The page view itself is the key object, which is why isViewFromObject compares the
            // view with it directly.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }


    /**
     * The binder is used two ways: cast to LocalBinder to hand the service this activity, and
     * wrapped by the AIDL stub for the throw and listener calls.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ThrowImageService throwImageService = ((ThrowImageService.LocalBinder) service).getThrowImageServiceService();
            throwImageService.setActivity(PictureShowActivity.this);
            iThrowFlingAidlInterface = IThrowFlingAidlInterface.Stub.asInterface(service);
            try {
                iThrowFlingAidlInterface.registerSendStateListener(mSendImageStateListener);
                // Fills the button with the number of images still being thrown for this card as
                // soon as the binding is made.
                int count = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                progressButton.setText("" + count);

            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Removes the listener when the connection to the service is lost.
            try {
                iThrowFlingAidlInterface.unRegisterSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            nCurrentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // 接收发送进度更新，刷新进度按钮
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Only MSG_STATE_UPDATE is handled; MSG_SEND_FAILED falls through to the default branch
        // and does nothing here.
        @Override
        public boolean handleMessage(Message msg) {
            Log.i(TAG, "handleMessage!!!");
            switch (msg.what) {
                case SendImageStateListener.MSG_STATE_UPDATE:
                    Bundle data = msg.getData();
                    try {
                        // The progress comes from the message, but the count is queried fresh from
                        // the service each time.
                        int progress = data.getInt("progress");
                        int count = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                        progressButton.setText("" + count);
                        progressButton.setProgress(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Stops progress callbacks while the activity is not in front; onResume registers the listener
     * again.
     */
    protected void onPause() {
        super.onPause();
        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.unRegisterSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    protected void onResume() {
        super.onResume();
        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.registerSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Registered again here so shakes are detected after returning from the background.
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Only unbinds; the service keeps running because it was started with startService.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) unbindService(serviceConnection);
        iThrowFlingAidlInterface = null;
    }


    public void onFlingUp(String path) {
        // Set before the remote call, so shake detection stops even if the call fails. It is
        // reset below when the service is not bound yet.
        flingStatus = FlingStatus.FLING_STATUS_RUNNING;
        // Cleared so the next throw needs another full set of shakes.
        mFlingCount = 0;
        sendingPath = path;

        if(iThrowFlingAidlInterface!=null) {
            try {
                iThrowFlingAidlInterface.throwImage(path, mDevice.getCardId());
                int count = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                progressButton.setText("" + count);
                // The bar restarts at 0 for the new send; later values come through mHandler.
                progressButton.setProgress(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            flingStatus = FlingStatus.FLING_STATUS_NORMAL;
            Toast.makeText(this,"please wait and then try again",Toast.LENGTH_LONG).show();
        }
    }


    public void onFlingDown(String path) {
        Log.i("throw", "down path;" + path);
    }


    /**
     * Shows the overlay and plays the rocket animation; the listener hides the overlay again when
     * the animation ends.
     */
    public void flingAnimation() {
        findViewById(R.id.rltAnimation).setVisibility(View.VISIBLE);
        findViewById(R.id.imgAnimation).startAnimation(mRocketAnimation);
        ((RelativeLayout) findViewById(R.id.rltAnimation)).setAnimationCacheEnabled(false);
        mRocketAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.rltAnimation).setVisibility(View.GONE);
                mRocketAnimation.cancel();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }




    @Override
    protected void onStart() {
        super.onStart();
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onStop() {
        // Unregisters this listener from every sensor, undoing the registrations from onCreate,
        // onStart and onResume.
        mSensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // No shakes are counted while a throw is running.
        if (event.sensor == null||flingStatus == FlingStatus.FLING_STATUS_RUNNING) {
            return;
        }
        // Events closer together than UPTATE_INTERVAL_TIME are dropped, and the interval is
        // measured from the last sample that was kept.
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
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

        // The size of the change in acceleration divided by the elapsed milliseconds, scaled by
        // 10000; the first sample measures against the starting values of 0.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;

        // 达到速度阀值，发出提示
        if (speed >= SPEED_SHRESHOLD) {
            // Samples below the threshold leave the count as it is.
            mFlingCount++;
            if (mFlingCount >= EXECUTE_NEED_COUNT) {
                mFlingCount = 0;
                // Vibrate phone
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // No delay, then 100 ms of vibration; -1 means the pattern does not repeat.
                long[] pattern = {0, 100};
                vibrator.vibrate(pattern, -1);

                // Takes the path of the page shown now.
                String imagePath = imageList.get(nCurrentIndex);
                onFlingUp(imagePath);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
