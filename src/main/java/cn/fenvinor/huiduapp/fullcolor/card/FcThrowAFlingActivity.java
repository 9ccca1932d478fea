/*
 * Shows the phone's gallery photos in a four-column grid, with a camera tile first, and, when the
 * card supports it, a second page of videos whose frame size fits the card's limits. Tapping an
 * item opens PictureShowActivity with the full path list, the chosen index, the hold time, the
 * card id and the media type. In onCreate the activity starts and binds ThrowImageService, and
 * scans the media store on background tasks. The results are merged into the adapters' lists on
 * the main thread. A SendImageStateListener sends messages to mHandler, which asks the bound
 * service how many images are being sent and shows that number on the progress button.
 */
package cn.fenvinor.huiduapp.fullcolor.card;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.card.throwa.PictureShowActivity;
import cn.fenvinor.huiduapp.fullcolor.card.throwa.SendImageStateListener;
import cn.fenvinor.huiduapp.fullcolor.card.throwa.ThrowFlingModel;
import cn.fenvinor.huiduapp.fullcolor.card.throwa.ThrowImageService;
import cn.fenvinor.huiduapp.fullcolor.throwAFling.IThrowFlingAidlInterface;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.view.CustomViewPager;
import cn.fenvinor.view.RoundDialog;

import com.galtedex.fullcolorprogram.text.UriUtils;
import com.galtedex.fullcolorprogram.view.ProgressButton;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for the back arrow, the hold-time button, the two page tabs and the dialog's
 * confirm button through one switch on the view id.
 */
public class FcThrowAFlingActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request code passed to startActivityForResult for the camera capture and checked again in
     * onActivityResult.
     */
    public static final int REQUEST_CAMERA = 1;
    private static final String TAG = "FcThrowAFlingActivity";

    /**
     * Values 0 and 1 match the literal view types that PictureAdapter.getItemViewType returns for
     * the camera tile and for photo cells.
     */
    private static final int HEAD_VIEW = 0;
    private static final int BODY_VIEW = 1;

    /**
     * Same text as the "child_uri" and "child_curindex" keys written by literal strings into the
     * bundles sent to PictureShowActivity.
     */
    public static final String CHILD_URI = "child_uri";
    public static final String CHILD_CURINDEX = "child_curindex";
    /**
     * 设备
     */
    private FullColorCard mDevice;

    private View mPictureView;
    private View mVideoView;
    /**
     * 图片
     */
    private List<ThrowFlingModel> mImageModels;
    /**
     * 视频
     */
    private List<ThrowFlingModel> mVideoModels;
    /**
     * Created only when the card supports the video page. VideoAdapter uses it for thumbnails, and
     * onDestroy shuts it down if it exists.
     */
    private cn.fenvinor.huiduapp.ledart.util.ImageLoader mVideoImageGetHelper;
    /**
     * Wraps mHandler. It is registered with the service on connect and in onResume, and
     * unregistered in onPause.
     */
    private SendImageStateListener mSendImageStateListener;
    /**
     * Set from the bindService result and again on connect. onDestroy unbinds only while it is
     * true.
     */
    private boolean mBound;
    /**
     * 当前正在推送的图片个数
     */
    private ProgressButton progressButton;
    /**
     * Null until onServiceConnected runs, and set back to null in onDestroy. onResume and onPause
     * check it before use.
     */
    private IThrowFlingAidlInterface iThrowFlingAidlInterface;

    /**
     * 拍照Uri
     */
    private Uri takePicUri;
    /**
     * 卡ID
     */
    private String mCardId;
    /**
     * 设置停留时间的提示窗口
     */
    private RoundDialog mRoundDialog;
    /**
     * The dialog's slider. Progress 0..254 maps to a hold time of 1..255 seconds.
     */
    private SeekBar mThrowStop;
    private TextView mTxtStopValue;
    /**
     * 循环的页面布局
     */
    private List<View> mPageList;
    /**
     * viewPage adapter
     */
    private PagerAdapter mPagerAdapter;
    /**
     * 滚动工具
     */
    private View mScrollTool;
    /**
     * 当前页索引
     */
    private int mCurrentPageindex = 0;
    /**
     * 图片width
     */
    private float mItemWidth;
    /**
     * Screen density, used to turn dp values into pixels.
     */
    private float scale;
    /**
     * Gap in pixels, 4 dp rounded to nearest. At density 3.0 it is (int)(12 + 0.5) = 12.
     */
    private int space;

    /**
     * Holds the photo page and, when supported, the video page, in the order they were added to
     * mPageList.
     */
    private CustomViewPager mThrowViewPager;
    private PictureAdapter mPictureAdapter;
    private VideoAdapter mVideoAdapter;
    /**
     * Shared by both scan tasks for their media-store queries.
     */
    private ContentResolver cr;
    /**
     * Column count for both grids and for the cell-width formula.
     */
    private final int columnCount = 4;
    /**
     * True only for a photo that was just taken, so the viewer is told to apply it at once. Grid
     * taps set it to false.
     */
    private boolean mWithImmediateEffect = false;
    /**
     * Hold time in seconds sent as "holdTime" to the viewer. It starts at 5 and the slider keeps
     * it within 1..255.
     */
    public int stopSecond = 5;

    /**
     * Sets up layout, cell size, the service binding, the media scans and the pager. The dark
     * status-bar icons are set before super.onCreate, and the bar integration runs after
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_throw_afling);
        SystemBarHelper.integrationStatusBar(this);
        mImageModels = new ArrayList<>();
        mVideoModels = new ArrayList<>();
        // Cell size: the screen width minus two outer gaps and three inner gaps, split over four
        // columns.
        scale = getResources().getDisplayMetrics().density;
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        space = (int) (4 * scale + 0.5f);
        // Example: a width of 1080 at density 3 gives space 12, so (1080 - 24 - 36) / 4 = 255 px
        // per square cell.
        mItemWidth = (width - this.space * 2 - space * (columnCount - 1)) / (columnCount * 1.0f);
        cr = this.getContentResolver();
        findViewById(R.id.imgGoBack).setOnClickListener(this);
        progressButton = (ProgressButton) findViewById(R.id.progressButton);
        // The card is looked up by the "uuid" extra and may be null. Later code checks for null
        // before reading the card id or testing video support.
        String ui = getIntent().getStringExtra("uuid");
        mDevice = (FullColorCard) CardManager.getInstance().getCard(ui);
        if (mDevice != null) {
            mCardId = mDevice.getCardId();
        }

        // The listener must exist before binding, because onServiceConnected registers it.
        mSendImageStateListener = new SendImageStateListener(mHandler);
        Intent intent = new Intent(this.getApplicationContext(), ThrowImageService.class);
        intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
        // The service is started as well as bound, so its life does not depend only on this
        // binding, which onDestroy removes.
        this.startService(intent);
        mBound = this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The photo scan always runs. The video scan and its thumbnail loader are set up only for
        // cards that report throw support.
        AsyncScanSdCard asyncScandSdCard = new AsyncScanSdCard();
        asyncScandSdCard.execute();

        if (mDevice != null && mDevice.isSupportThrow()) {
            AsyncScanSdCardVideo asyncScandSdCardVideo = new AsyncScanSdCardVideo();
            asyncScandSdCardVideo.execute();
            mVideoImageGetHelper = new cn.fenvinor.huiduapp.ledart.util.ImageLoader(this);
        }
        findViewById(R.id.stopSetting).setOnClickListener(this);

        // Pages are added in order: photos at index 0, then videos at index 1 if present. The tab
        // clicks rely on these indices.
        mPageList = new ArrayList<>();
        mThrowViewPager = (CustomViewPager) findViewById(R.id.throwViewPager);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because ViewPagerAdapter attaches and removes these views
        // itself.
        mPictureView = inflater.inflate(R.layout.fc_throw_picture, null);
        RecyclerView recyclerViewImage = (RecyclerView) mPictureView.findViewById(R.id.rv_images);
        GridLayoutManager layoutManagerImage = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
        recyclerViewImage.setLayoutManager(layoutManagerImage);
        mPictureAdapter = new PictureAdapter();
        recyclerViewImage.setAdapter(mPictureAdapter);
        mPageList.add(mPictureView);

        mScrollTool = findViewById(R.id.scrollTool);
        if (mDevice != null && mDevice.isSupportThrow()) {
            mVideoView = inflater.inflate(R.layout.fc_throw_video, null);
            RecyclerView recyclerViewVideo = (RecyclerView) mVideoView.findViewById(R.id.rv_video);
            GridLayoutManager layoutManagerVideo = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
            recyclerViewVideo.setLayoutManager(layoutManagerVideo);
            mVideoAdapter = new VideoAdapter();
            recyclerViewVideo.setAdapter(mVideoAdapter);
            mPageList.add(mVideoView);
            // The tab strip appears only when there is a second page to switch to.
            mScrollTool.setVisibility(View.VISIBLE);
        } else {
            mScrollTool.setVisibility(View.GONE);
        }
        // The adapter and listener are set after mPageList is full, because getCount reads its
        // size.
        mPagerAdapter = new FcThrowAFlingActivity.ViewPagerAdapter();
        mThrowViewPager.setAdapter(mPagerAdapter);
        mThrowViewPager.setOnPageChangeListener(new FcThrowAFlingActivity.OnPageChangedListener());
        findViewById(R.id.flt_ImageTag).setOnClickListener(this);
        findViewById(R.id.flt_VideoTag).setOnClickListener(this);
    }

    /**
     * Photo-grid display settings: cache in memory only, RGB_565 to halve bitmap memory, stretch
     * exactly to the square cell, a 100 ms delay and a 100 ms fade, and the same placeholder while
     * loading, for an empty address and on failure.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty_photo)
            .showImageForEmptyUri(R.drawable.empty_photo) //资源未找到或空
            .showImageOnFail(R.drawable.empty_photo) //地址加载失败
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .delayBeforeLoading(100)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgGoBack:
                onBackPressed();
                break;
            case R.id.stopSetting:
                showDialog();
                break;
            case R.id.flt_ImageTag:
                mThrowViewPager.setCurrentItem(0);
                break;
            case R.id.flt_VideoTag:
                mThrowViewPager.setCurrentItem(1);
                break;
            // The dialog's confirm button reaches this switch because showDialog sets this
            // activity as its click listener.
            case R.id.btnStopSetting:
                saveStopValue();
                break;
        }
    }

    /**
     * 保存停留时间value
     */
    private void saveStopValue() {
        if (mThrowStop != null) {
            // Slider progress is zero-based, so progress 4 is saved as a 5-second hold time.
            stopSecond = mThrowStop.getProgress() + 1;
        }
        // The saved value is used by the next tap or capture. Nothing is sent when it is saved.
        if (mRoundDialog != null) {
            mRoundDialog.dismiss();
        }
    }

    /**
     * 显示设置停留时间窗口
     */
    private void showDialog() {

        // A new dialog and slider are built on each open, and the fields point at the newest ones.
        View contentView = LayoutInflater.from(this).inflate(R.layout.fc_throw_stop_setting, null);
        mRoundDialog = new RoundDialog(this, contentView, R.style.round_dialog);
        mRoundDialog.setOffSize(0, 0);
        mRoundDialog.setPositionToDispaly_Width(Gravity.CENTER, 100, false);
        mRoundDialog.show();
        mThrowStop = (SeekBar) contentView.findViewById(R.id.throwStop);
        // A maximum of 254 plus the one-second offset gives 1..255 seconds.
        mThrowStop.setMax(254);
        // The progress is set before the change listener is attached. So no callback fires before
        // mTxtStopValue is assigned below.
        mThrowStop.setProgress(stopSecond - 1);
        mThrowStop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the one-based seconds while dragging, for example progress 0 shows "1".
                mTxtStopValue.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mTxtStopValue = (TextView) contentView.findViewById(R.id.txtStopValue);
        mTxtStopValue.setText(String.valueOf(stopSecond));
        Button btnStopSetting = (Button) contentView.findViewById(R.id.btnStopSetting);
        btnStopSetting.setOnClickListener(this);
    }


    /**
     * Linear search for an equal path string. A null list counts as empty. The path itself must be
     * non-null because equals is called on it.
     */
    private boolean isPathExist(List<ThrowFlingModel> lists, String path) {
        if (lists == null) {
            lists = new ArrayList<>();
        }
        boolean isExist = false;
        for (ThrowFlingModel model : lists) {
            if (path.equals(model.path)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Registers the listener again after onPause removed it. On the first resume the interface is
     * usually still null, so registration happens in onServiceConnected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.registerSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onResume(this);
    }

    /**
     * Unbinds only if a binding exists, stops the video thumbnail loader, and drops the interface
     * so no later call uses a stale binder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBound) {
            unbindService(serviceConnection);
            mBound = false;
        }
        if (mVideoImageGetHelper != null) {
            mVideoImageGetHelper.shutdown();
        }
        iThrowFlingAidlInterface = null;

    }

    /**
     * Unregisters the listener so state messages stop while the screen is not in front. It is
     * registered again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.unRegisterSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onPause(this);
    }


    /**
     * Created on the main thread, so messages from the listener are handled on that looper and may
     * touch views. Returning false lets the default handling run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i(TAG, "handleMessage!!!");
            switch (msg.what) {
                case SendImageStateListener.MSG_STATE_UPDATE:
                    try {
                        // Asks the service for the number of images still being sent to this card,
                        // and shows it as plain text on the button.
                        int count = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                        progressButton.setText(count + "");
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
     * Links the service binder to this activity. The listener is registered and the count shown
     * only when a card was found.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the typed interface, whether the service runs in this
            // process or another one.
            iThrowFlingAidlInterface = IThrowFlingAidlInterface.Stub.asInterface(service);
            try {
                if (mDevice != null) {
                    iThrowFlingAidlInterface.registerSendStateListener(mSendImageStateListener);
                    // Refreshes the card id from the device each time a connection is made.
                    mCardId = mDevice.getCardId();
                    int count = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                    progressButton.setText(count + "");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Also set from the bindService result in onCreate, so onDestroy unbinds whenever a binding exists.
            mBound = true;


        }

        // Tries to unregister the listener when the service connection is lost, and logs any
        // remote error.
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
     * On a successful capture, puts the new photo at the front of the list and opens it in the
     * viewer at once. Any other result, when a capture row exists, deletes the media-store row
     * made before the camera started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) { // 从相机返回的照片
            // takePicUri is the row inserted in the camera-tile click. A null value means no row
            // was made, so nothing is added.
            if (takePicUri != null) {
                //获取上传图片路径
                String path = UriUtils.getPath(takePicUri, this);
                // The list change is guarded by the class lock.
                synchronized (FcThrowAFlingActivity.class) {
                    ThrowFlingModel model = new ThrowFlingModel();
                    model.path = path;
                    // List index 0 shows at adapter position 1, just after the camera tile.
                    mImageModels.add(0, model);
                }
                // Asks the media scanner to index the new file so other apps and later scans can
                // find it.
                MediaScannerConnection.scanFile(this, new String[]{path}, null, null);

                mPictureAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setClass(this, PictureShowActivity.class);
                Bundle bundle = new Bundle();
                // The new photo is at index 0, so the viewer opens on it.
                bundle.putInt("child_curindex", 0);
                ArrayList<CharSequence> arrimageUri = new ArrayList<>();
                for (ThrowFlingModel m : mImageModels) {
                    arrimageUri.add(m.path);
                }
                bundle.putCharSequenceArrayList("child_uri", arrimageUri);
                bundle.putInt("holdTime", stopSecond);
                bundle.putString("uuid", mDevice != null? mDevice.getCardId() : mCardId);
                bundle.putString("mediaType", "image");
                // Only this capture path sets immediate effect to true.
                mWithImmediateEffect = true;
                bundle.putBoolean("withImmediateEffect", mWithImmediateEffect);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        } else {
            if (takePicUri != null) {
                ContentResolver cr = getContentResolver();
                cr.delete(takePicUri, null, null);
            }
        }
    }

    /**
     * Adds a slide-out-to-the-right animation every time this screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Position 0 is the camera tile. Position n shows mImageModels[n - 1], so three photos give
     * four items.
     */
    protected class PictureAdapter extends RecyclerView.Adapter<FcThrowAFlingActivity.PictureViewHolder> {


        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public FcThrowAFlingActivity.PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.throwfling_image, parent, false);
            // View type 0 is the camera tile. It is styled as it is created, and again in
            // onBindViewHolder.
            if (viewType == 0) {
                imageView.setImageResource(R.drawable.throw_camera);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackgroundResource(R.drawable.throw_camera_background);
            }

            // Every cell is forced to the square size worked out in onCreate.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = (int) mItemWidth;
            layoutParams.height = (int) mItemWidth;
            imageView.setLayoutParams(layoutParams);
            return new FcThrowAFlingActivity.PictureViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(FcThrowAFlingActivity.PictureViewHolder holder, int position) {
            if (position == 0) {
                holder.imageView.setImageResource(R.drawable.throw_camera);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                holder.imageView.setBackgroundResource(R.drawable.throw_camera_background);
            } else {
                String imageUri = mImageModels.get(position - 1).path;
                ImageLoader.getInstance().displayImage("file://" + imageUri, holder.imageView, options);
            }
            // Saves the adapter position so the holder's click listener knows which cell was
            // tapped.
            holder.curDirIndex = position;
        }

        @Override
        public int getItemCount() {
            if (mImageModels == null) {
                return 1;
            } else {
                return mImageModels.size() + 1;
            }
        }
    }

    /**
     * One ImageView per cell, with its click listener fixed when the holder is made. curDirIndex
     * changes on each bind.
     */
    protected class PictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private int curDirIndex = 0;

        public PictureViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
            itemView.setOnClickListener(mOnClickListener);
        }

        /**
         * Position 0 starts the camera. Any other position opens the viewer on that photo with the
         * whole path list.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick curDirIndex:" + curDirIndex);
                if (curDirIndex == 0) {
                    DateFormat df = new DateFormat();
                    // The title of the new media-store row is built from the current time in the
                    // "yyyyMMdd_hhmmss" pattern, with ".jpg" at the end.
                    String imageFileName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance()) + ".jpg";
                    takePicUri = null;
                    ContentResolver cr = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("title", imageFileName);
                    values.put("description", "");
                    values.put("mime_type", "image/jpeg");
                    // A media-store row is made first so the camera can write into its content
                    // URI. onActivityResult reads or deletes the same URI.
                    takePicUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, takePicUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    // Subtracts one to skip the camera tile when mapping to the list.
                    String imageUri = mImageModels.get(curDirIndex - 1).path;
                    Intent intent = new Intent();
                    intent.setClass(FcThrowAFlingActivity.this, PictureShowActivity.class);
                    Bundle bundle = new Bundle();
                    // The viewer gets a zero-based list index, so tapping adapter position 3 sends
                    // 2.
                    bundle.putInt("child_curindex", curDirIndex - 1);
                    ArrayList<CharSequence> arrimageUri = new ArrayList<>();
                    for (ThrowFlingModel m : mImageModels) {
                        arrimageUri.add(m.path);
                    }
                    bundle.putCharSequenceArrayList("child_uri", arrimageUri);
                    bundle.putInt("holdTime", stopSecond);
                    bundle.putString("uuid", mDevice != null ? mDevice.getCardId() : mCardId);
                    bundle.putString("mediaType", "image");
                    mWithImmediateEffect = false;
                    bundle.putBoolean("withImmediateEffect", mWithImmediateEffect);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Slide-in-from-the-right animation, the reverse of the one in finish.
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }
        };
    }

    /**
     * 数据扫描
     */
    protected class AsyncScanSdCard extends AsyncTask<Void, String, Void> {
        /**
         * Filled off the main thread and copied into mImageModels only in onPostExecute, so the
         * shared list is changed on the main thread.
         */
        private final List<ThrowFlingModel> mScanned = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Asks only for the id and file path, newest first by descending id.
            String[] mProjection = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA};
            Cursor mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mProjection, null, null, MediaStore.Images.Media._ID + " DESC");
            // An empty or null cursor skips the loop. The cursor is still closed below when it
            // exists.
            if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                int data_Column = mCursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                // 获取图片路径
                do {
                    String image_uri = mCursor.getString(data_Column);
                    File ima = new File(image_uri);
                    // Keeps a path only if the file is still on disk, is not empty, and was not
                    // seen earlier in this scan.
                    if (ima.exists() && !TextUtils.isEmpty(image_uri) && !isPathExist(mScanned, image_uri)) {
                        // 如果图片存在。且没被记录,记录下来
                        ThrowFlingModel model = new ThrowFlingModel();
                        model.path = image_uri;
                        mScanned.add(model);
                    }
                } while (mCursor.moveToNext());
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips paths already in the list, such as a photo taken and added at the front before
            // the scan finished.
            for (ThrowFlingModel m : mScanned) {
                if (!isPathExist(mImageModels, m.path)) {
                    mImageModels.add(m);
                }
            }
            mPictureAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Positions map one to one to mVideoModels. There is no leading tile.
     */
    protected class VideoAdapter extends RecyclerView.Adapter<FcThrowAFlingActivity.VideoViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public FcThrowAFlingActivity.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.throwfling_video, parent, false);
            // Only the preview image inside the cell layout is sized to the square cell.
            ImageView imageView = (ImageView) v.findViewById(R.id.videoPreview);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = (int) mItemWidth;
            layoutParams.height = (int) mItemWidth;
            imageView.setLayoutParams(layoutParams);
            return new FcThrowAFlingActivity.VideoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final FcThrowAFlingActivity.VideoViewHolder holder, int position) {
            // The path is stored as the tag so a late thumbnail callback can check that the holder
            // still shows the same video.
            final String imageUri = mVideoModels.get(position).path;
            holder.imageView.setTag(imageUri);
            holder.curDirIndex = position;
            // A non-null bitmap returned at once is shown straight away, otherwise the placeholder
            // is shown. The callback may later provide the bitmap.
            Bitmap bitmap = mVideoImageGetHelper.loadImage(imageUri, new cn.fenvinor.huiduapp.ledart.util.ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoader(Bitmap bitmap, String url) {
                    String imageFilePath = holder.imageView.getTag().toString();
                    // A recycled holder may now carry another video's tag, so a thumbnail for an
                    // older path is dropped.
                    if (imageFilePath.equals(url)) {
                        holder.imageView.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                }
            });
            if (bitmap != null) {
                holder.imageView.setImageDrawable(new BitmapDrawable(bitmap));
            } else {
                holder.imageView.setImageResource(R.drawable.empty_photo);
            }
        }

        @Override
        public int getItemCount() {
            // Zero items when the list is null.
            return mVideoModels == null ? 0 : mVideoModels.size();
        }
    }

    /**
     * 视频类
     */
    protected class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private int curDirIndex = 0;

        /**
         * Takes the preview ImageView from the inflated cell and attaches the click listener that
         * opens the video viewer.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.videoPreview);
            itemView.setOnClickListener(mOnClickListener);
        }

        /**
         * 视频点击事件
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            // Opens the viewer in video mode at the tapped position. It passes the model list
            // itself as a Serializable, not a list of path strings.
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick curDirIndex:" + curDirIndex);
                Intent intent = new Intent();
                intent.setClass(FcThrowAFlingActivity.this, PictureShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("child_curindex", curDirIndex);
                bundle.putSerializable("child_uri", (Serializable) mVideoModels);
                bundle.putInt("holdTime", stopSecond);
                bundle.putString("uuid", mDevice!=null ? mDevice.getCardId() : mCardId);
                bundle.putString("mediaType", "video");
                mWithImmediateEffect = false;
                bundle.putBoolean("withImmediateEffect", mWithImmediateEffect);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        };
    }


    /**
     * sd卡下的视频扫描
     */
    protected class AsyncScanSdCardVideo extends AsyncTask<Void, String, Void> {
        /**
         * Runs only when the card supports throw, so mDevice is non-null inside isSupportVideo.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Same newest-first query as the photo scan, but against the video table.
            String[] mProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
            Cursor mCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection, null, null, MediaStore.Video.Media._ID + " DESC");
            if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                int data_Column = mCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                do {
                    // 获取视频路径
                    String video_uri = mCursor.getString(data_Column);
                    File file = new File(video_uri);
                    // Duplicates are checked against mVideoModels directly, since this task adds
                    // to that list as it goes.
                    if (file.exists() && !TextUtils.isEmpty(video_uri) && !isPathExist(mVideoModels, video_uri)) {
                        //如果视频存在。且没被记录
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        // Opening a file that cannot be read throws here. The error is logged and
                        // the scan moves on to the next row.
                        try {
                            mmr.setDataSource(video_uri);
                            String widthString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String heightString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            // Both size strings must be present and non-empty before they are
                            // parsed.
                            if (widthString != null && !"".equals(widthString) && heightString != null && !"".equals(heightString)) {
                                int width = Integer.valueOf(widthString);
                                int height = Integer.valueOf(heightString);
                                // In a do-while loop, continue jumps to the moveToNext test, and
                                // the finally block still releases the retriever.
                                if (!isSupportVideo(mDevice, height, width)) {
                                    continue;
                                }
                                //如果视频存在。且没被记录,记录下来
                                ThrowFlingModel model = new ThrowFlingModel();
                                model.path = video_uri;
                                // Width and height are kept on the model along with the path.
                                model.widht = width;
                                model.height = height;
                                mVideoModels.add(model);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        } finally {
                            // The retriever is released on every path out of the try block, and
                            // errors from release are only logged.
                            try {
                                mmr.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } while (mCursor.moveToNext());
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Refreshes the grid, hides the loading view, and shows the "no match" view only when
            // no video passed the filters.
            mVideoAdapter.notifyDataSetChanged();
            mVideoView.findViewById(R.id.loadingVideo).setVisibility(View.GONE);
            if (mVideoModels != null && mVideoModels.size() > 0) {
                mVideoView.findViewById(R.id.noMatchVideo).setVisibility(View.GONE);
            } else {
                mVideoView.findViewById(R.id.noMatchVideo).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 视频是否支持
     *
     * @param card
     * @param height
     * @param width
     */
    private boolean isSupportVideo(Card card, int height, int width) {
        // Size limits are inclusive. Model types starting with "D" accept 64..1280 by 64..720; all
        // others accept 64..1920 by 64..1088. So a 1920 by 1080 video is rejected for a "D" card
        // and accepted for other cards.
        if (card.getCardModelType().startsWith("D")) {
            if (width < 64 || width > 1280 || height < 64 || height > 720) {
                return false;
            }
        } else {
            if (width < 64 || width > 1920 || height < 64 || height > 1088) {
                return false;
            }
        }
        return true;
    }


    /**
     * 分隔线
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels added to the right and bottom of each cell.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Every cell gets a right and bottom gap. The right gap is cleared only at position
            // columnCount - 1, which is position 3.
            int columnSpace = space;
            outRect.right = columnSpace;
            outRect.bottom = columnSpace;
            int positon = parent.getChildLayoutPosition(view);
            if (positon == columnCount - 1) {
                outRect.right = 0;
            }
        }
    }

    /**
     * page adapter
     */
    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * Gives one or two pages, depending on whether the video page was added in onCreate.
         */
        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page view itself is the key object returned from instantiateItem, so a direct
            // identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default, which treats every page as unchanged.
            return super.getItemPosition(object);
        }

        /**
         * Removes the same view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageList.get(position));
            return mPageList.get(position);
        }
    }

    /**
     * page Change
     */
    private class OnPageChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stores the page and highlights the matching indicator dot: blue for the selected
            // page, the other style for the rest.
            mCurrentPageindex = position;
            if (mCurrentPageindex == 0) {
                ((ImageView)findViewById(R.id.pictureTag)).setImageResource(R.drawable.oval_bg_find_wifi_blue);
                ((ImageView)findViewById(R.id.videoTag)).setImageResource(R.drawable.oval_bg_find_wifi_other);
            } else {
                ((ImageView)findViewById(R.id.pictureTag)).setImageResource(R.drawable.oval_bg_find_wifi_other);
                ((ImageView)findViewById(R.id.videoTag)).setImageResource(R.drawable.oval_bg_find_wifi_blue);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
