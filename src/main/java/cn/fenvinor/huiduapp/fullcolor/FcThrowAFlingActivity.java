/*
 * Lists the device's images in a four-column grid with a camera tile first, and shows on a button
 * how many images are being thrown to one selected card. onCreate looks up that card from the
 * "uuid" extra, starts and binds ThrowImageService, and runs AsyncScanSdCard, which collects
 * MediaStore file paths into imgList on the main thread and then refreshes the adapter. Adapter
 * position 0 is the camera tile and position n shows imgList[n-1]. Tapping a photo opens
 * PictureShowActivity with the whole list, while tapping the camera tile pre-creates a MediaStore
 * row that onActivityResult either prepends or deletes. The send-state listener is registered on
 * connect and onResume and unregistered on onPause.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.throwAFling.IThrowFlingAidlInterface;
import cn.fenvinor.huiduapp.fullcolor.throwAFling.PictureShowActivity;
import cn.fenvinor.huiduapp.fullcolor.throwAFling.SendImageStateListener;
import cn.fenvinor.huiduapp.fullcolor.throwAFling.ThrowImageService;
import cn.fenvinor.huiduapp.util.SetSystemBarTint;

import com.galtedex.fullcolorprogram.util.FileUtils;
import com.galtedex.fullcolorprogram.view.ProgressButton;
import com.fenvinor.applibs.entity.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnClickListener only to route the back arrow; grid taps are handled by each
 * ViewHolder's own listener.
 */
public class FcThrowAFlingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "FcThrowAFlingActivity";
    private RecyclerView mRecyclerView;

    private PictureAdapter mAdapter;

    private int curDirIndex = 0;

    private ImageView imageView;

    /**
     * View types returned by getItemViewType: HEAD_VIEW only for adapter position 0 (the camera
     * tile), BODY_VIEW for every photo tile.
     */
    private static final int HEAD_VIEW = 0;
    private static final int BODY_VIEW = 1;
    private float scale;
    /**
     * Gap between tiles in pixels, derived from density in onCreate and shared by the tile-width
     * formula and SpacesItemDecoration.
     */
    private int space;

    private ContentResolver cr;
    public static final String CHILD_URI = "child_uri";
    public static final String CHILD_CURINDEX = "child_curindex";
    /**
     * Absolute image paths, in MediaStore _ID-descending order from the scan, with new camera
     * shots inserted at index 0; adapter positions are offset by one from these indices.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    private AsyncScanSdCard mAsyncScandSdCard;
    public static final int REQUEST_CAMERA = 1;

    /**
     * Shared by the GridLayoutManager, the tile-width formula and the decoration's last-column
     * test, so all three stay consistent.
     */
    private final int columnCount = 4;
    /**
     * Content Uri of the row inserted before launching the camera; onActivityResult uses it to
     * find the file or to delete the row.
     */
    private Uri uritempFile;
    private ProgressButton progressButton;

    private FullColorCard mDevice;
    /**
     * On connect, turns the binder into the AIDL proxy, registers the listener and seeds the
     * button with the current count for mDevice's card id, so the button is right before any state
     * message arrives.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            iThrowFlingAidlInterface = IThrowFlingAidlInterface.Stub.asInterface(service);
            try {
                iThrowFlingAidlInterface.registerSendStateListener(mSendImageStateListener);
                int count = iThrowFlingAidlInterface.getCurrentThrowingImageCount(mDevice.getCardId());
                progressButton.setText(count + "");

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
     * Runs on the main thread and is handed to SendImageStateListener; message what 1 re-reads the
     * count from the service into the button, and any other value is ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i(TAG, "handleMessage!!!");
            switch (msg.what) {
                case 1:
                    try {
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

    private IThrowFlingAidlInterface iThrowFlingAidlInterface;
    private SendImageStateListener mSendImageStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_throw_afling);

        new SetSystemBarTint(this).setSystemBarTint_Color(R.color.common_systembartint);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_images);

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL,false));

        mAdapter = new PictureAdapter();

        mRecyclerView.setAdapter(mAdapter);

        scale = getResources().getDisplayMetrics().density;
        // Converts 4dp to pixels with rounding: at density 2.0 this is 4*2+0.5 = 8.5, cast to 8;
        // at density 1.5 it is 6.5, cast to 6.
        space = (int) (4 * scale + 0.5f);    //根据当前机型转换间距

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(space));

        cr = this.getContentResolver();


        findViewById(R.id.imgGoBack).setOnClickListener(this);

        progressButton = (ProgressButton) findViewById(R.id.progressButton);

        // The same "uuid" extra is forwarded to the service below so both sides refer to the same
        // card.
        mDevice = (FullColorCard) CardManager.getInstance().getCard(getIntent().getStringExtra("uuid"));
        mSendImageStateListener = new SendImageStateListener(mHandler);
        Intent intent = new Intent(getApplicationContext(), ThrowImageService.class);
        intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
        // Starting the service as well as binding it lets it keep running after this activity
        // unbinds in onDestroy.
        startService(intent);

        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        mAsyncScandSdCard = new AsyncScanSdCard();
        // cr must be assigned before this point because doInBackground queries through it.
        mAsyncScandSdCard.execute();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgGoBack:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the proxy is still null and registration happens in
        // onServiceConnected; later resumes re-register what onPause removed.
        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.registerSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null)
            unbindService(serviceConnection);
        // Clearing the proxy makes the null checks in onResume and onPause skip any further remote
        // calls.
        iThrowFlingAidlInterface = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here keeps the listener registered only while the activity is in the
        // foreground.
        if (iThrowFlingAidlInterface != null) {
            try {
                iThrowFlingAidlInterface.unRegisterSendStateListener(mSendImageStateListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onPause(this);
    }

    protected class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return HEAD_VIEW;
            } else {
                return BODY_VIEW;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ImageView imageView = (ImageView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.throwfling_image,
                    viewGroup, false);
            // Only the head tile gets its image here; body tiles get theirs in onBindViewHolder.
            if (viewType == HEAD_VIEW) {
                imageView.setImageResource(R.drawable.throw_camera);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackgroundResource(R.drawable.throw_camera_background);
            }

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Makes tiles square and fills the row after the three gaps, e.g. parent width 1080
            // with space 8 gives (1080 - 24) / 4 = 264; the division is integer before the float
            // conversion.
            float width = ((viewGroup.getWidth() - space * (columnCount - 1)) / columnCount);
            params.width = (int) width;
            params.height = (int) width;
            imageView.setLayoutParams(params);
            return new ViewHolder(imageView);
        }

        /**
         * No memory cache, disk cache on, RGB_565 decoding at 2 bytes per pixel instead of 4, and
         * a 100 ms delay and fade-in for each tile.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)		//设置图片在加载过程中的图片显示
                .showImageForEmptyUri(R.drawable.empty_photo)		//设置图片Uri为空或是错误的时候显示
                .showImageOnFail(R.drawable.empty_photo)				//设置图片加载/解码过程中错误时候显示
                .cacheInMemory(false)							//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)									//设置下载的图片是否缓存在SD卡
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)				//设置图片能解码类型
                .considerExifParams(true)							//设置是否考虑JPEG图像EXIF参数(旋转，翻转)
                .delayBeforeLoading(100)							//int delayInMillis为你设置的下载前的延迟时间
                .resetViewBeforeLoading(true)						//设置下载前是否重置ImageView
                .displayer(new FadeInBitmapDisplayer(100))		//是否图片加载好后渐入的动画时间
                .build();												//构建完成

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            // Position 0 is the camera tile and loads nothing; other positions subtract one to
            // index imgList.
            if (i != 0) {
                String imageUri = imgList.get(i - 1);
                ImageLoader.getInstance().displayImage("file://" + imageUri, viewHolder.imageView, options);

            }
            // Records the bound position so the holder's click listener knows which tile was
            // tapped.
            viewHolder.curDirIndex = i;
        }

        @Override
        public int getItemCount() {
            // Photo count plus one for the camera tile, so an empty list still shows the camera
            // tile alone.
            return imgList == null ? 1 : imgList.size() + 1;
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {


        /**
         * Written by onBindViewHolder and read by mOnClickListener; 0 means the camera tile.
         */
        private int curDirIndex = 0;
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick curDirIndex:" + curDirIndex);
                if (curDirIndex == 0) {
                    DateFormat df = new DateFormat();
                    // File title from the current time with pattern yyyyMMdd_hhmmss, where hh is
                    // the 12-hour clock.
                    String name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance()) + ".jpg";
                    uritempFile = null;
                    ContentResolver cr = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, name);
                    values.put(MediaStore.Images.Media.DESCRIPTION, "");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // Inserting the row first yields a content Uri that the camera app writes the
                    // photo into via EXTRA_OUTPUT.
                    uritempFile = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    String name = imgList.get(curDirIndex - 1);

                    Intent intent = new Intent();
                    // Passes the list index (position minus one) together with the full list so
                    // the viewer can start on the tapped image and page through the rest.
                    intent.putExtra(CHILD_CURINDEX, curDirIndex - 1);
                    intent.putStringArrayListExtra(CHILD_URI, imgList);
                    intent.setClass(FcThrowAFlingActivity.this, PictureShowActivity.class);
                    intent.putExtra("uuid", mDevice.getCardId());
                    startActivity(intent);

                }
            }
        };
        private ImageView imageView;

        public ViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
            imageView.setOnClickListener(mOnClickListener);
        }
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;
            outRect.bottom = space;

            // Drops the right gap on the last column; positions include the camera tile, so with 4
            // columns positions 3, 7, 11 and so on get right = 0.
            if (parent.getChildLayoutPosition(view) % columnCount == (columnCount - 1)) {
                outRect.right = 0;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success, resolves the written file's path, puts it first to match the newest-first
        // order, asks the media scanner to index it and redraws the grid.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (uritempFile != null) {

                String name = FileUtils.getAbsolutePath(uritempFile, this);


                synchronized (FcThrowAFlingActivity.class) {
                    imgList.add(0, name);
                }

                MediaScannerConnection.scanFile(this, new String[]{name}, null, null);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Any other result, including a cancelled capture, deletes the row inserted before the
            // camera launched so no empty entry stays in MediaStore.
            if (uritempFile != null) {
                ContentResolver contentResolver = getContentResolver();
                contentResolver.delete(uritempFile, null, null);
            }
        }
    }

    protected class AsyncScanSdCard extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String[] mProjection = {
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA};
            // Sorting by _ID descending lists the most recently inserted images first.
            Cursor mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mProjection, null, null, MediaStore.Images.Media._ID + " DESC");  //sortOrder是结果集的排序方式
            // A null or empty cursor skips the loop; the cursor is still closed below when it is
            // not null.
            if (null != mCursor && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                int data_Column = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);  //获取数据库中指定字段索引
                do {
                    String image_uri = mCursor.getString(data_Column);
                    Log.i("imageURI", "doInBackground image_uri:" + image_uri);
                    if (!TextUtils.isEmpty(image_uri)) {
                        // Hands each non-empty path to onProgressUpdate on the main thread, so
                        // imgList is only modified there.
                        publishProgress(image_uri);
                    }
                } while (mCursor.moveToNext());
            }
            if (null != mCursor) {
                mCursor.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // Skips a path already present, for example a photo prepended by onActivityResult
            // before the scan reached its row.
            if (!imgList.contains(values[0])) {
                synchronized (FcThrowAFlingActivity.class) {
                    imgList.add(values[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The grid is refreshed once after every row has been published, so photo tiles appear
            // only when the scan finishes.
            mAdapter.notifyDataSetChanged();
        }
    }
}
