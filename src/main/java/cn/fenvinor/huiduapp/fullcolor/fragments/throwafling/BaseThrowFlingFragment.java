/*
 * Lists image paths as thumbnails in a two-row, horizontally scrolling grid, with the source
 * chosen by the browse type each subclass sets: saved history, camera images or all other device
 * images. onCreate fixes the browse type and prepares a history file. onCreateView builds the grid
 * and starts AsyncScanSdCard, which reloads historyPaths from HistoryImageDatabase, feeds the
 * matching paths into imgList on the UI thread and refreshes the adapter once at the end. Clicking
 * a thumbnail moves its path to the front of historyPaths and rewrites the whole history table
 * from that list; both sides lock on historyPaths.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.throwafling;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BaseThrowFlingFragment extends Fragment {

    public enum BROWSE_TYPE {HISTORY, ALBUM, LOCAL}

    /**
     * Set only through setBrowseType during onCreate; AsyncScanSdCard reads it to decide which
     * paths to publish.
     */
    protected BROWSE_TYPE browse_type;

    private static final String TAG = "BaseThrowFlingFragment";
    private RecyclerView mRecyclerView;
    private PictureAdapter mAdapter;
    private AsyncScanSdCard mAsyncScandSdCard;
    /**
     * Paths backing the adapter. They are added only in onProgressUpdate and never cleared, so a
     * rerun of the scan adds only paths not already present.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Holds the most recently clicked path first. It is shared between the click listener and the
     * scan task, so every access is inside synchronized (historyPaths).
     */
    private LinkedList<String> historyPaths = new LinkedList<>();
    private ContentResolver cr;
    private File historyFile;
    protected abstract void setBrowseType();

    //用于展示图片的配置文件
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty_photo)
            .showImageForEmptyUri(R.drawable.empty_photo)
            .showImageOnFail(R.drawable.empty_photo)
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .delayBeforeLoading(100)//int delayInMillis为你设置的下载前的延迟时间
            .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

    /**
     * Builds the history folder path under the external storage root, creates the folder if it is
     * absent and then an empty image_history.config file inside it. An IOException is printed and
     * otherwise ignored, and historyFile is set either way.
     */
    private void createConfigDir(){
        File sd = Environment.getExternalStorageDirectory();
        File configDir = new File(sd.getPath()+"/fenvinor/data/history");
        if(!configDir.exists() && !configDir.isDirectory()){
            configDir.mkdir();
        }
        historyFile = new File(configDir, "image_history.config");
        try {
            if(!historyFile.exists()) {
                historyFile.createNewFile();
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setBrowseType has to run here, before onCreateView starts the scan that reads
        // browse_type.
        setBrowseType();
        createConfigDir();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fc_album, container, false);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.rv_images);
        // With two rows laid out horizontally, items fill each column top to bottom: positions 0
        // and 1 form the first column, and 2 and 3 the next.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
        mAdapter = new PictureAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));


        // The scan task's doInBackground reads cr, so it is set before execute().
        cr = getActivity().getContentResolver();
        mAsyncScandSdCard = new AsyncScanSdCard();
        mAsyncScandSdCard.execute();

        return view;
    }

    /**
     * Replaces the stored history with the current list: it deletes every row, then inserts each
     * path in list order, so the most recent click is inserted first. Callers hold the
     * historyPaths lock while this iterates.
     */
    private void syncBrowseHistoryToDatabase() {
        HistoryImageDatabase historyImageDatabase = new HistoryImageDatabase(this.getActivity());
        historyImageDatabase.open();
        historyImageDatabase.deleteAllImages();
        for(String path : historyPaths) {
            historyImageDatabase.insertImage(path);
        }
        historyImageDatabase.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {
        private ImageView imageView;
        /**
         * Adapter position of the shown image. onBindViewHolder sets it, and a click reads it to
         * look up the path in imgList.
         */
        private int curDirIndex = 0;

        public ViewHolder(ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
            itemView.setOnClickListener(mOnClickListener);
            itemView.setOnFocusChangeListener(this);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick curDirIndex:" + curDirIndex);
                String path = imgList.get(curDirIndex);
                // Moves the clicked path to the front without duplicating it: history [b, a, c]
                // with a click on a becomes [a, b, c], and a new path d gives [d, a, b, c].
                synchronized (historyPaths) {
                    if(historyPaths.contains(path)) {
                        historyPaths.remove(path);
                    }
                    historyPaths.addFirst(path);
                }
                // Making the view focusable and requesting focus lets onFocusChange paint the red
                // highlight on the clicked thumbnail.
                v.setFocusable(true);
                v.requestFocus();
                synchronized (historyPaths) {
                    syncBrowseHistoryToDatabase();
                }
            }
        };

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Opaque red marks the focused thumbnail; losing focus restores a fully
                // transparent background.
                v.setBackgroundColor(0xFFFF0000);
            } else {
                v.setBackgroundColor(0x00000000); // transparent
            }
        }
    }

    /**
     * 获得历史记录信息
     */
    protected class AsyncScanSdCard extends AsyncTask<Void, String, Void> {
        /**
         * Created in onPreExecute on the UI thread, then opened, read and closed in
         * doInBackground.
         */
        private HistoryImageDatabase mHistoryDatabase;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mHistoryDatabase = new HistoryImageDatabase(getActivity());
        }
        @Override
        protected Void doInBackground(Void... params) {
            HistoryImageDatabase historyImageDatabase = mHistoryDatabase;
            historyImageDatabase.open();
            // Each run reloads historyPaths from the table and drops whatever the list held
            // before, under the lock shared with the click listener.
            synchronized (historyPaths) {
                historyPaths.clear();
                Cursor c = historyImageDatabase.getAllImages();
                if (c.moveToFirst()) {
                    do {
                        String path = c.getString(c.getColumnIndex(HistoryImageDatabase.KEY_PATH));
                        historyPaths.add(path);
                    } while (c.moveToNext());
                }
                c.close();
            }
            historyImageDatabase.close();
            // HISTORY publishes the saved paths in the order the cursor returned them; the other
            // types scan the media store instead.
            if( browse_type == BROWSE_TYPE.HISTORY) {
                synchronized (historyPaths) {
                    for(String image_uri : historyPaths) {
                        publishProgress(image_uri);
                    }
                }
            } else {
                String mProjection[] = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                // Asks only for the id and file path columns, with the newest media store entries
                // first through the descending _ID sort.
                Cursor mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mProjection, null, null,
                        MediaStore.Images.Media._ID + " DESC");
                if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                    int data_Column = mCursor.getColumnIndex(mProjection[1]);
                    do {
                        //按浏览类型筛选（相册：DCIM或Camera目录；本地：其它目录），符合的加入图片队列
                        String image_uri = mCursor.getString(data_Column);
                        Log.i("imageURI", "doInBackground image_uri:" + image_uri);
                        if (!TextUtils.isEmpty(image_uri)) {
                            // Matching is a substring test on the full file path: ALBUM keeps
                            // paths containing "DCIM" or "Camera", and LOCAL keeps only paths
                            // containing neither, so the two sets never overlap. For example, a
                            // path inside a DCIM folder is published for ALBUM and skipped for
                            // LOCAL.
                            if (browse_type == BROWSE_TYPE.ALBUM && (image_uri.indexOf("DCIM") != -1
                                    || image_uri.indexOf("Camera") != -1)) {
                                publishProgress(image_uri);
                            } else if (browse_type == BROWSE_TYPE.LOCAL && image_uri.indexOf("DCIM") == -1
                                    && image_uri.indexOf("Camera") == -1) {
                                publishProgress(image_uri);
                            }
                        }
                    } while (mCursor.moveToNext());
                }
                // The cursor may be null or empty; it is closed whenever it is non-null.
                if (mCursor != null) mCursor.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread and drops duplicate paths, so a path reported twice appears
            // once.
            if(!imgList.contains(values[0])) {
                imgList.add(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The adapter learns of new items only here, after the whole scan has finished.
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 图库显示
     */
    protected class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.throwfling_image, parent, false);
            ViewHolder viewHolder = new ViewHolder((ImageView)v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String imageUri = imgList.get(position);
            ImageLoader.getInstance().displayImage("file://" + imageUri, holder.imageView,  options);
            holder.curDirIndex = position;
        }

        @Override
        public int getItemCount() {
            return imgList == null ? 0 : imgList.size();
        }
    }

    /**
     * 缩略图之间的间距
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space=space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Every item gets space on its right and top; the bottom offset stays zero.
            outRect.right=space;
            outRect.top=space;

            // Only the first column, positions 0 and 1 in the two-row grid, also gets left space,
            // so the left edge is padded once. With space 20, item 0 gets left, top and right 20,
            // while item 2 gets left 0.
            if(parent.getChildLayoutPosition(view)==0||parent.getChildLayoutPosition(view)==1)
                outRect.left=space;
        }
    }

}
