/*
 * Lists the phone's images and videos in two pages of four-column grids and opens
 * PictureShowActivity with the chosen item, a hold time and the card's id. It can also take a new
 * photo first. On creation it starts and binds ThrowImageService, then runs ImageLoadTask, plus
 * VideoLoadTask when the card supports throwing, on background threads; their results land in
 * imageList and videoList through updateImageList and updateVideoList. The service listener posts
 * messages to handler, which writes the card's current send status into progressButton. The hold
 * time is set in a dialog and carried to every PictureShowActivity launch.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.HandlerSendListener;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.PictureShowActivity;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.SendParams;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.ThrowImageService;
import cn.fenvinor.huiduapp.ledart.util.ImageLoader;
import cn.fenvinor.view.CustomViewPager;
import cn.fenvinor.view.PositionedDialog;

import com.bumptech.glide.Glide;
import com.galtedex.fullcolorprogram.text.UriUtils;
import com.galtedex.fullcolorprogram.view.ProgressButton;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlingActivity extends BaseSettingActivity implements View.OnClickListener {

    /**
     * Image paths shown by ImageAdapter. Adapter position p maps to index p - 1, because cell 0 is
     * always the camera cell.
     */
    private List<SendParams> imageList;
    /**
     * Video entries shown by VideoAdapter at the same index as their adapter position. Each
     * carries the path plus the width and height read in VideoLoadTask.
     */
    private List<SendParams> videoList;
    private ImageAdapter imageAdapter;
    private VideoAdapter videoAdapter;
    private FullColorCard card;
    private final int columnCount = 4;
    /**
     * Side length in pixels of every square grid cell, set once in initData from the screen width.
     */
    private float thumbnailSize;
    private float density;
    private int spacing;
    private CustomViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private View imagePage;
    /**
     * Passed to PictureShowActivity. It is true only for the launch that follows a fresh camera
     * photo, and every tap on an existing image or video resets it to false.
     */
    private boolean withImmediateEffect = false;
    private View videoPage;
    private List<View> pages;
    /**
     * Index of the selected pager page, updated by PageChangeListener: 0 is images, 1 is videos.
     */
    private int currentPage = 0;
    /**
     * Kept in the range 1..255, because it is always derived as SeekBar progress (0..254) plus
     * one.
     */
    public int holdTime = 5;//默认停留时间
    private ProgressButton progressButton;
    private PositionedDialog stopDialog;
    private TextView stopValueText;
    private SeekBar stopSeekBar;
    /**
     * MediaStore row created before the camera starts. onActivityResult reads it to find the
     * photo, or deletes it when no photo was taken.
     */
    private Uri cameraUri;
    private ImageLoader thumbnailLoader;
    /**
     * Fallback id sent to PictureShowActivity when card is null.
     */
    private String cardId;
    private View scrollTool;
    private ThrowImageService.ServiceBinder throwBinder;
    /**
     * Set when the connection is made and cleared on disconnect or destroy. The unbind decision in
     * onDestroy does not read it.
     */
    private boolean serviceBound;
    private HandlerSendListener throwListener;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is kept for the whole connection. Without a card no listener is
            // registered and the button keeps its text, but the service still counts as bound.
            throwBinder = (ThrowImageService.ServiceBinder) service;
            if (card != null) {
                throwBinder.registerListener(throwListener);
                cardId = card.getCardId();//通过cardId获取发送状态
                int result = throwBinder.getSendStatus(card.getCardId());
                progressButton.setText("" + result);
            }
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the listener so the service stops posting status messages through handler for
            // this screen.
            throwBinder.removeListener(throwListener);
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initViews. It casts the card and creates the
        // pages list, and initViews adds to that list and checks card.isSupportThrow(). The
        // load tasks' onPostExecute runs later on the main thread, so by then both adapters set up
        // in initViews exist.
        if (device != null && (device instanceof FullColorCard)) {
            initData();
            initViews();
        } else {
            Log.w("FcThrowAFlingActivity", "Card is null!");
            finish();
        }
    }

    /**
     * Runs on the main thread, so it can touch progressButton directly. It is the target that
     * HandlerSendListener is built around in initData.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int result;
            Log.i("FcThrowAFlingActivity", "handleMessage!!!");
            // Only messages with what == 1 refresh the button, and only while a binder and a card
            // exist. Any other message is just logged.
            if (msg.what == 1 && throwBinder != null && card != null) {
                result = throwBinder.getSendStatus(card.getCardId());
                progressButton.setText(String.valueOf(result));
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Registration is repeated here because onPause removes the listener. On the first resume
        // the binder is usually still null, and onServiceConnected does the first registration
        // instead.
        if (throwBinder != null) {
            throwBinder.registerListener(throwListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops status updates while the screen is hidden. onResume registers the listener again.
        if (throwBinder != null) {
            throwBinder.removeListener(throwListener);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // throwListener is set just before bindService, so unbind runs whenever a bind was
        // requested, whether or not the connection was made.
        if (throwListener != null) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.shutdown();
        }
        // Cleared so a late handler message finds no binder and skips the status query.
        throwBinder = null;
    }

    private void initData() {
        // onCreate has already checked that device is a FullColorCard, so this cast cannot fail.
        card = (FullColorCard) device;
        imageList = new ArrayList<SendParams>();
        videoList = new ArrayList<SendParams>();
        pages = new ArrayList<View>();

        // compute thumbnail size
        density = getResources().getDisplayMetrics().density;
        int screenWidth = activity.getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();
        // Example: at density 3.0, spacing = (int)(12.5) = 12 px. On a 1080 px screen the outer
        // margins take 2 * 12 and the three inner gaps take 3 * 12, so thumbnailSize = (1080 - 60)
        // / 4 = 255 px.
        spacing = (int) (4.0f * density + 0.5f);
        thumbnailSize = ((float) screenWidth - ((2 * spacing) + (columnCount - 1) * spacing)) / columnCount;

        if (card != null) {
            cardId = card.getCardId();
        }

        // The listener has to exist before bindService, because onServiceConnected registers it
        // and onDestroy uses it as the sign that a bind was requested.
        throwListener = new HandlerSendListener(handler);
        Intent i = new Intent(getApplicationContext(), ThrowImageService.class);
        // The uuid extra from the launching intent is passed on to the service. Starting the
        // service as well as binding keeps it running after this activity unbinds.
        i.putExtra("uuid", getIntent().getStringExtra("uuid"));
        activity.startService(i);
        activity.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        // image loader
        new ImageLoadTask(this).execute();
        // The thumbnail loader and the video task exist only for cards that support throwing. This
        // must agree with the same check in initViews, because updateVideoList uses
        // videoAdapter and videoPage, and VideoAdapter uses thumbnailLoader.
        if (card != null && card.isSupportThrow()) {
            thumbnailLoader = new ImageLoader(activity);
            new VideoLoadTask(this).execute();
        }
    }

    private void initViews() {
        inflateContent(R.layout.activity_ledart_fc_fling);
        findViewById(R.id.rl_back).setOnClickListener(this);
        progressButton = (ProgressButton) findViewById(R.id.progressButton);
        findViewById(R.id.stopSetting).setOnClickListener(this);
        // create view pager
        viewPager = (CustomViewPager) findViewById(R.id.throwViewPager);
        LayoutInflater flater = getLayoutInflater();
        imagePage = flater.inflate(R.layout.fc_throw_picture, null);
        // This local RecyclerView shadows the imageList field inside initViews, so the field list
        // is not touched here.
        RecyclerView imageList = (RecyclerView) imagePage.findViewById(R.id.rv_images);
        // The span count of 4 must match columnCount, which is used for the thumbnail size.
        // Otherwise cells would not fill a row exactly.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        imageList.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter();
        imageList.setAdapter(imageAdapter);
        pages.add(imagePage);
        scrollTool = findViewById(R.id.scrollTool);
        // Without throwing support only the image page exists, so the pager holds one page and the
        // tab strip is hidden.
        if (card != null && card.isSupportThrow()) {
            videoPage = flater.inflate(R.layout.fc_throw_video, null);
            RecyclerView videoList = (RecyclerView) videoPage.findViewById(R.id.rv_video);
            layoutManager = new GridLayoutManager(activity, 4);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            videoList.setLayoutManager(layoutManager);

            videoAdapter = new VideoAdapter();
            videoList.setAdapter(videoAdapter);
            pages.add(videoPage);
            scrollTool.setVisibility(View.VISIBLE);
        } else {
            scrollTool.setVisibility(View.GONE);
        }

        pagerAdapter = new PagerTabAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps currentPage and the two tab dots in step with swipes as well as with tab taps.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        findViewById(R.id.flt_ImageTag).setOnClickListener(this);
        findViewById(R.id.flt_VideoTag).setOnClickListener(this);
    }


    private class PagerTabAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows the pages list: one page for images, or two when the video
            // page was added.
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the default, which tells ViewPager that the pages never move or disappear
            // after creation.
            return super.getItemPosition(object);

        }

        /**
         * Pages are kept in the pages list and only detached here, so a page keeps its
         * RecyclerView state when it comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        /**
         * The page view itself serves as the key object, which is why isViewFromObject can compare
         * by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));

            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            currentPage = index;
            // Page 0 gives the picture dot the blue drawable. Any other index gives it to the
            // video dot.
            if (currentPage == 0) {
                ((ImageView) findViewById(R.id.pictureTag))
                        .setImageResource(R.drawable.oval_bg_find_wifi_blue);
                ((ImageView) findViewById(R.id.videoTag))
                        .setImageResource(R.drawable.oval_bg_find_wifi_other);
            } else {
                ((ImageView) findViewById(R.id.pictureTag))
                        .setImageResource(R.drawable.oval_bg_find_wifi_other);
                ((ImageView) findViewById(R.id.videoTag))
                        .setImageResource(R.drawable.oval_bg_find_wifi_blue);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.flt_ImageTag:
                // Moving the pager fires onPageSelected, which updates the tab dots.
                viewPager.setCurrentItem(0);
                break;
            case R.id.flt_VideoTag:
                viewPager.setCurrentItem(1);
                break;
            case R.id.stopSetting:
                showStopSettingDialog();
                break;
            case R.id.btnStopSetting:
                saveHoldTime();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the SeekBar only if a dialog was ever built, then stores progress + 1. For example,
     * progress 4 gives the default of 5.
     */
    private void saveHoldTime() {
        if (stopSeekBar != null) {
            holdTime = stopSeekBar.getProgress() + 1;
        }
        if (stopDialog != null) {
            stopDialog.dismiss();
        }
    }

    private void showStopSettingDialog() {
        View stopSetView = LayoutInflater.from(activity).inflate(R.layout.fc_throw_stop_setting, null);
        stopDialog = new PositionedDialog(activity, stopSetView, R.style.round_dialog);
        stopDialog.setPosition(0, 0);
        stopDialog.applyInsetLayout(Gravity.CENTER, 100, false);
        stopDialog.show();

        stopSeekBar = (SeekBar) stopSetView.findViewById(R.id.throwStop);
        // A maximum of 254 with the +1 offset used throughout limits the hold time to 1..255.
        stopSeekBar.setMax(254);
        // setProgress runs before the listener is attached and before stopValueText points at this
        // dialog's view. It therefore triggers no text update, and the line below sets the text
        // explicitly.
        stopSeekBar.setProgress(holdTime - 1);
        stopSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the value that saveHoldTime will store. holdTime itself changes only when
                // the update button is pressed.
                stopValueText.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        stopValueText = (TextView) stopSetView.findViewById(R.id.txtStopValue);
        stopValueText.setText(String.valueOf(holdTime));
        Button updateBtn = (Button) stopSetView.findViewById(R.id.btnStopSetting);
        // The update button is routed to onClick, which stores the hold time through saveHoldTime.
        updateBtn.setOnClickListener(this);
    }


    /**
     * Replaces the contents rather than the list object, because the adapters and click handlers
     * read the imageList field directly.
     */
    private void updateImageList(List<SendParams> list) {
        imageList.clear();
        imageList.addAll(list);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only for cards that support throwing, since VideoLoadTask is started only then and
     * videoAdapter and videoPage exist only then. It hides the loading indicator and shows the
     * empty-state view when no video passed the filters.
     */
    private void updateVideoList(List<SendParams> list) {
        videoList.clear();
        videoList.addAll(list);
        videoAdapter.notifyDataSetChanged();
        videoPage.findViewById(R.id.loadingVideo).setVisibility(View.GONE);
        if (videoList != null && videoList.size() > 0) {
            videoPage.findViewById(R.id.noMatchVideo).setVisibility(View.GONE);
        } else {
            videoPage.findViewById(R.id.noMatchVideo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan comparing against SendParams.text. A null list counts as empty, but path must
     * not be null, because equals is called on it.
     */
    private static boolean containsPath(List<SendParams> list, String path) {
        list = list != null ? list : new ArrayList<SendParams>();
        for (SendParams param : list) {
            if (path.equals(param.text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for request 1 deletes the pending MediaStore row, so an
        // empty entry for a cancelled capture is not left behind.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) {
            if (cameraUri != null) {
                activity.getContentResolver().delete(cameraUri, null, null);
            }
            return;
        }
        if (cameraUri != null) {
            // Converts the content Uri from the camera insert into a file path, matching the path
            // format that the loader tasks store.
            String path = UriUtils.getPath(cameraUri, activity);
            synchronized (FlingActivity.class) {
                SendParams param = new SendParams();
                param.text = path;
                // Inserting at index 0 places the new photo directly after the camera cell in the
                // grid.
                imageList.add(0, param);
            }
            // Asks the media scanner to index the new file so it appears in later MediaStore
            // queries.
            MediaScannerConnection.scanFile(activity, new String[]{path},
                    null, null);
            imageAdapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.setClass(activity, PictureShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("child_curindex", 0);
            // Sends at most the first 101 paths. For example, with 350 images endPos is 100; with
            // 40 images it is 39. The new photo is index 0, which is why child_curindex is 0.
            int endPos = imageList.size() - 1 > 100 ? 100 : imageList.size() - 1;
            ArrayList<CharSequence> list = new ArrayList<CharSequence>();
            for (int i = 0; i <= endPos; i++) {
                list.add(this.imageList.get(i).text);
            }
            bundle.putCharSequenceArrayList("child_uri", list);
            bundle.putInt("holdTime", holdTime);
            bundle.putString("uuid", card != null ? card.getCardId() : cardId);
            bundle.putString("mediaType", "image");
            // Only this camera path asks PictureShowActivity to apply the image immediately.
            withImmediateEffect = true;
            bundle.putBoolean("withImmediateEffect", withImmediateEffect);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The image grid has one extra leading cell, view type 0, that launches the camera. Every
     * other cell shows imageList.get(position - 1).
     */
    protected class ImageAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageHolder realHolder = (ImageHolder) holder;
            bindHolder(realHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ImageHolder createHolder(ViewGroup parent, int viewType) {
            ImageView view = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.throwfling_image, parent, false);
            // Only the camera cell gets the icon, centred scaling and background at creation. Both
            // types get the same square size.
            if (viewType == 0) {
                view.setImageResource(R.drawable.throw_camera);
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setBackgroundResource(R.drawable.throw_camera_background);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) thumbnailSize;
            params.height = (int) thumbnailSize;
            view.setLayoutParams(params);
            return new ImageHolder(view);
        }

        public void bindHolder(ImageHolder holder, int position) {
            // Position 0 reapplies the camera look because RecyclerView may hand this holder a
            // recycled view.
            if (position == 0) {
                holder.thumbnail.setImageResource(R.drawable.throw_camera);
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                holder.thumbnail.setBackgroundResource(R.drawable.throw_camera_background);
            } else {
                String path = FlingActivity.this.imageList.get(position - 1).text;
                // Glide loads the file asynchronously with its memory cache left on, showing
                // empty_photo until the image arrives.
                Glide.with(FlingActivity.this)
                        .load(new File(path))
                        .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false)
                                .placeholder(R.drawable.empty_photo))
                        .into(holder.thumbnail);
            }
            // The holder stores its adapter position so its click listener knows whether it is the
            // camera cell and which image index to open.
            holder.position = position;
        }

        @Override
        public int getItemCount() {
            // One more than the image count, for the camera cell. Before the first load this is 1.
            return imageList != null ? imageList.size() + 1 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Shows videoList with no extra cells, so position equals list index. Thumbnails come from
     * thumbnailLoader, which exists only when the card supports throwing, the same condition under
     * which this adapter is created.
     */
    protected class VideoAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VideoHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public VideoHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.throwfling_video, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) thumbnailSize;
            params.height = (int) thumbnailSize;
            view.setLayoutParams(params);
            return new VideoHolder(view);
        }

        public void bindHolder(VideoHolder holder, int position) {
            SendParams param = videoList.get(position);
            String path = param.text;
            // The tag records which path this view currently shows. applyThumbnail compares
            // against it so a late result for a recycled view is dropped.
            holder.thumbnail.setTag(path);
            holder.position = position;
            // A bitmap returned right away is shown at once. Otherwise the placeholder is set, and
            // later results go through the callback to applyThumbnail.
            Bitmap bitmap = thumbnailLoader.loadImage(path, (image, loadedPath) -> {
                applyThumbnail(holder, image, loadedPath);
            });
            if (bitmap != null) {
                holder.thumbnail.setImageDrawable(new BitmapDrawable(bitmap));
            } else {
                holder.thumbnail.setImageResource(R.drawable.empty_photo);
            }
        }

        private void applyThumbnail(VideoHolder holder, Bitmap bitmap, String path) {
            // Applies the bitmap only if the holder still shows the path it was requested for.
            if (holder.thumbnail.getTag().toString().equals(path)) {
                holder.thumbnail.setImageDrawable(new BitmapDrawable(bitmap));
            }
        }

        @Override
        public int getItemCount() {
            // Zero until VideoLoadTask delivers its result.
            return videoList != null ? videoList.size() : 0;
        }
    }

    protected class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private int position = 0;

        /**
         * Passes the whole videoList as one Serializable, with this holder's position as the start
         * index and immediate effect turned off.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("FcThrowAFlingActivity", "onClick curDirIndex:" + position);
                Intent intent = new Intent();
                intent.setClass(activity, PictureShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("child_curindex", position);
                // The list is passed as a single Serializable value, which requires the SendParams
                // entries to be serializable as well.
                bundle.putSerializable("child_uri", (Serializable) videoList);
                bundle.putInt("holdTime", holdTime);
                bundle.putString("uuid", card != null ? card.getCardId() : cardId);
                bundle.putString("mediaType", "video");
                withImmediateEffect = false;
                bundle.putBoolean("withImmediateEffect", withImmediateEffect);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        };

        public VideoHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.videoPreview);
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * The holder's position field is read when it is tapped: 0 starts the camera, and any other
     * value opens the viewer on a window of images.
     */
    protected class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private int position = 0;

        public ImageHolder(ImageView imageView) {
            super(imageView);
            thumbnail = imageView;
            thumbnail.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Creates the MediaStore row first so the camera writes into it through
                // EXTRA_OUTPUT. onActivityResult then reads the same row, or deletes it.
                if (position == 0) {
                    String dateFormat = "yyyyMMdd_hhmmss";
                    // The file name comes from the current date and time plus .jpg and is stored
                    // only as the row's title.
                    String fileName = DateFormat.format(dateFormat, Calendar.getInstance()) + ".jpg";
                    cameraUri = null;
                    ContentResolver cr = activity.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put(MediaStore.Images.Media.DESCRIPTION, "");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    cameraUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                    try {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cameraUri != null) {
                            cr.delete(cameraUri, null, null);
                            cameraUri = null;
                        }
                        Toast.makeText(activity, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, PictureShowActivity.class);
                    Bundle bundle = new Bundle();
                    // Sends at most 100 paths on each side of the tapped image. For example, with
                    // 500 images, tapping position 251 gives index 250, startPos 150, endPos 350
                    // and curIndex 100, which is item 250 within the 201 sent. Tapping position 6
                    // gives index 5, startPos 0 and curIndex 5.
                    int endPos = imageList.size() - 1;
                    endPos = endPos - (position - 1) > 100 ? (position - 1) + 100
                            : endPos;
                    int startPos = (position - 1) > 100 ? (position - 1) - 100
                            : 0;
                    int curIndex = (position - 1) > 100 ? 100 : (position - 1);
                    ArrayList<CharSequence> list = new ArrayList<CharSequence>();
                    for (int i = startPos; i <= endPos; i++) {
                        list.add(imageList.get(i).text);
                    }
                    bundle.putCharSequenceArrayList("child_uri", list);
                    bundle.putInt("child_curindex", curIndex);
                    bundle.putInt("holdTime", holdTime);
                    // Unlike the other launches, this line has no cardId fallback. It relies on
                    // card being set, as onCreate guarantees.
                    bundle.putString("uuid", card.getCardId());
                    bundle.putString("mediaType", "image");
                    withImmediateEffect = false;
                    bundle.putBoolean("withImmediateEffect", withImmediateEffect);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }
        };

    }

    /**
     * Reads image paths from MediaStore on a background thread. The task holds only a weak
     * reference to the activity so a running query does not keep a finished activity alive.
     */
    protected static class ImageLoadTask extends AsyncTask<Void, Void, List<SendParams>> {

        private WeakReference<FlingActivity> activityRef;

        public ImageLoadTask(FlingActivity activity) {
            activityRef = new WeakReference<FlingActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<SendParams> doInBackground(Void... params) {
            FlingActivity activity = activityRef.get();
            // If the activity is already gone, null is returned and notifyActivity will also find
            // the reference cleared and skip the update.
            if (null == activity) return null;
            List<SendParams> images = new ArrayList<SendParams>();
            try {
                ContentResolver mContentResolver = activity.getContentResolver();

                String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

                // Rows are sorted by _ID descending, so images with the highest row id come first.
                Cursor cursor = mContentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media._ID + " DESC");
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int dataColum = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    do {
                        try {
                            String path = cursor.getString(dataColum);
                            File file = new File(path);
                            // Keeps only paths to existing, non-empty files that are not already
                            // in the list. A null path makes new File throw, and the inner catch
                            // then skips that row.
                            if (file.exists() && file.length() != 0 && !TextUtils.isEmpty(path) && !containsPath(images, path)) {
                                SendParams param = new SendParams();
                                param.text = path;
                                images.add(param);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed here rather than in a finally block. An exception thrown
                // before this point goes to the outer catch without closing it.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<SendParams> result) {
            notifyActivity(result);
        }

        protected void notifyActivity(List<SendParams> result) {
            FlingActivity activity = activityRef.get();
            if (null == activity)
                return;
            activity.updateImageList(result);
        }
    }

    /**
     * Like ImageLoadTask, but for videos. It also opens each file with MediaMetadataRetriever and
     * keeps only videos whose frame size the card accepts.
     */
    protected static class VideoLoadTask extends AsyncTask<Void, Void, List<SendParams>> {

        private WeakReference<FlingActivity> activityRef;

        public VideoLoadTask(FlingActivity activity) {
            activityRef = new WeakReference<FlingActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<SendParams> doInBackground(Void... params) {
            FlingActivity activity = activityRef.get();
            if (null == activity) return null;
            List<SendParams> videos = new ArrayList<SendParams>();
            ContentResolver mContentResolver = activity.getContentResolver();

            String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
            Cursor cursor = null;
            // A failed query leaves cursor null, so the task returns an empty list and the
            // empty-state view is shown.
            try {
                cursor = mContentResolver
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                projection, null, null, MediaStore.Video.Media._ID + " DESC");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int dataCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                do {
                    String path = cursor.getString(dataCol);
                    // The cheaper path and existence checks run before the metadata read, because
                    // each retriever has to open the file.
                    if (!TextUtils.isEmpty(path) && new File(path).exists() && !containsPath(videos, path)) {
                        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                        try {
                            metadataRetriever.setDataSource(path);
                            String widthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String heightStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            // Videos with no width or height metadata are skipped. Text that is
                            // not a number makes Integer.valueOf throw NumberFormatException,
                            // which the RuntimeException catch handles.
                            if (widthStr != null && !"".equals(widthStr) && heightStr != null && !"".equals(heightStr)) {
                                int width = Integer.valueOf(widthStr);
                                int height = Integer.valueOf(heightStr);
                                // Inside a do-while, continue jumps to cursor.moveToNext(). The
                                // finally block still releases the retriever first.
                                if (!activity.isValidSize(height, width)) {
                                    continue;
                                }
                                SendParams param = new SendParams();
                                param.text = path;
                                param.width = width;
                                param.height = height;
                                videos.add(param);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // Released in finally so each row's retriever is freed whether the
                                // row was kept, skipped or failed.
                                metadataRetriever.release();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return videos;
        }

        @Override
        protected void onPostExecute(List<SendParams> result) {
            notifyActivity(result);
        }

        protected void notifyActivity(List<SendParams> result) {
            FlingActivity activity = activityRef.get();
            if (null == activity)
                return;
            activity.updateVideoList(result);
        }
    }

    /**
     * Accepts frame sizes from 64 up to 1280x720 for cards whose model type starts with "D", and
     * up to 1920x1088 for any other model. For example, 1920x1080 passes only for the second
     * group, and 32x32 fails for both. A null card rejects everything.
     */
    private boolean isValidSize(int height, int width) {
        if (card == null) {
            return false;
        }
        if (card.getCardModelType().startsWith("D")) {
            return (width >= 64 && width <= 1280)
                    && (height >= 64 && height <= 720);
        }
        return (width >= 64 && width <= 1920) &&
                (height >= 64 && height <= 1088);
    }

    @Override
    protected CardType getCardType() {
        return CardType.FULL_COLOR;
    }
}
