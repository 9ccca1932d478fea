/*
 * Shows image paths as a two-row, horizontally scrolling grid of thumbnails. A background scan
 * fills the grid, and the browse type chosen by the subclass decides which paths it uses. onCreate
 * sets browse_type and makes sure the history file exists. onCreateView builds the grid and starts
 * AsyncScanSdCard, which loads history paths from HistoryImageDatabase and then publishes either
 * those paths or MediaStore image paths filtered by folder. Published paths collect in imgList,
 * and the adapter is refreshed once the scan is done. Clicking a tile moves its path to the front
 * of historyPaths and rewrites the database from that list; each access to historyPaths locks on
 * the list, because the scan thread and the UI thread share it.
 */
package cn.fenvinor.huiduapp.fullcolor.card.throwa;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.Iterator;
import java.util.LinkedList;

public abstract class BaseThrowFlingFragment extends Fragment {

    private static final String TAG = "BaseThrowFlingFragment";
    /**
     * Paths shown by the grid, in the order they were published; appended only on the UI thread,
     * with no duplicates.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Most-recent-first history of clicked paths, used by both the scan thread and click handlers,
     * so every access synchronizes on this list.
     */
    private LinkedList<String> historyPaths = new LinkedList<>();
    private RecyclerView mRecyclerView;
    private PictureAdapter mAdapter;
    private ContentResolver cr;
    private AsyncScanSdCard mAsyncScandSdCard;
    private File historyFile;

    /**
     * Assigned by subclasses in setBrowseType before the scan reads it; HISTORY publishes stored
     * history, and ALBUM or LOCAL publish filtered MediaStore images.
     */
    protected BROWSE_TYPE browse_type;

    public enum BROWSE_TYPE {HISTORY, ALBUM, LOCAL}

    /**
     * Loader options: a placeholder while loading and for empty or failed images, disk cache only,
     * stretched to the view, RGB_565 to halve per-pixel memory against ARGB_8888, then a 100 ms
     * delay and a 100 ms fade-in.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty_photo)
            .showImageForEmptyUri(R.drawable.empty_photo)
            .showImageOnFail(R.drawable.empty_photo).cacheInMemory(false)       //设置下载的图片是否缓存在内存中
            .cacheOnDisc(true)              //设置下载的图片是否缓存磁盘
            .considerExifParams(true)       //是否考虑 EXIF 参数
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)    //设置图像的放大类型：进行图像缩放
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .delayBeforeLoading(100)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

    /**
     * Creates the directory and the empty image_history.config if they are missing and keeps the
     * file in historyFile; an IOException on creation is only printed, and historyFile stays set.
     */
    private void createConfigDir() {
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd.getPath() + "/fenvinor/data/history");
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdirs();
        }
        historyFile = new File(dir, "image_history.config");

        try {
            if (!historyFile.exists()) {
                historyFile.createNewFile();
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView starts the scan, or browse_type would still be null when
        // the scan reads it.
        setBrowseType();
        createConfigDir();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_album, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_images);
        // With horizontal orientation, span count 2 means rows, so positions 0 and 1 make up the
        // first column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
        mAdapter = new PictureAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(20));

        cr = getActivity().getContentResolver();
        // A new task is made each time the view is created, because an AsyncTask can execute only
        // once.
        mAsyncScandSdCard = new AsyncScanSdCard();
        mAsyncScandSdCard.execute();

        return view;
    }

    /**
     * Subclasses assign browse_type here; called from onCreate.
     */
    protected abstract void setBrowseType();

    /**
     * Adds space pixels to the right of and above every tile, and to the left only of positions 0
     * and 1, so the first column also gets a leading gap.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;
            outRect.top = space;
            if (parent.getChildLayoutPosition(view) == 0 || parent.getChildLayoutPosition(view) == 1) {
                outRect.left = space;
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
            // History is reloaded into historyPaths on every scan, whatever the browse type, so
            // later clicks reorder what is currently stored.
            HistoryImageDatabase historyImageDatabase = new HistoryImageDatabase(getActivity());
            historyImageDatabase.open();
            synchronized (historyPaths) {
            historyPaths.clear();
            Cursor c = historyImageDatabase.getAllImages();
            if (c.moveToFirst()) {
                do {
                    String path = c.getString(c.getColumnIndex("path"));
                    historyPaths.add(path);
                } while (c.moveToNext());
            }
            c.close();
            }
            historyImageDatabase.close();

            if (browse_type == BROWSE_TYPE.HISTORY) {
                String image_uri;
                synchronized (historyPaths) {
                for (Iterator<String> iterator = historyPaths.iterator(); iterator.hasNext(); ) {
                    image_uri = iterator.next();
                    publishProgress(image_uri);
                }
                }
            } else {
                String[] mProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

                // Newest first by descending _ID; only the DATA column, the file path, is read.
                Cursor mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mProjection, null, null, MediaStore.Images.Media._ID + " DESC");
                if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                    int data_Column = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String image_uri;
                    do {
                        image_uri = mCursor.getString(data_Column);
                        Log.i("imageURI", "doInBackground image_uri:" + image_uri);
                        // Empty paths are skipped. A path containing DCIM or Camera anywhere is
                        // ALBUM, for example /sdcard/DCIM/x.jpg, and any other path is LOCAL, for
                        // example /sdcard/Download/y.png.
                        if (!TextUtils.isEmpty(image_uri)) {
                            // camera pictures belong to the album, everything else is local
                            if (browse_type == BROWSE_TYPE.ALBUM && (image_uri.indexOf("DCIM") != -1 || image_uri.indexOf("Camera") != -1)) {
                                publishProgress(image_uri);
                            } else if (browse_type == BROWSE_TYPE.LOCAL && (image_uri.indexOf("DCIM") == -1 && image_uri.indexOf("Camera") == -1)) {
                                publishProgress(image_uri);
                            }
                        }
                    } while (mCursor.moveToNext());
                }

                if (mCursor != null && !mCursor.isClosed()) mCursor.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread, so imgList is changed only there; repeated paths are dropped.
            if (!imgList.contains(values[0])) {
                imgList.add(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The grid is refreshed only once, after the whole scan. After cancellation AsyncTask
            // skips onPostExecute, so this does not run.
            mAdapter.notifyDataSetChanged();

        }
    }

    protected class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.throwfling_image, parent, false);
            ViewHolder viewHolder = new ViewHolder(imageView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String imageUri = imgList.get(position);
            ImageLoader.getInstance().displayImage("file://" + imageUri, holder.imageView, options);


            // Holds the bound position for the click listener; a recycled holder has it
            // overwritten on each bind.
            holder.curDirIndex = position;

        }

        @Override
        public int getItemCount() {
            return imgList == null ? 0 : imgList.size();
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {

        private ImageView imageView;
        private int curDirIndex = 0;

        public ViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
            itemView.setOnClickListener(mOnClickListener);
            itemView.setOnFocusChangeListener(this);
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(TAG, "onClick curDirIndex:" + curDirIndex);
                String path = imgList.get(curDirIndex);
                synchronized (historyPaths) {
                // Removing before addFirst keeps each path once and puts the clicked one first, so
                // clicking c in [a, b, c] gives [c, a, b].
                if (historyPaths.contains(path)) {
                    historyPaths.remove(path);
                }
                historyPaths.addFirst(path);
                }

                // Taking focus triggers onFocusChange, which paints this tile red and clears the
                // tile that had focus before.
                v.setFocusable(true);
                v.requestFocus();

                // Runs on the UI thread and rewrites the whole table after every click.
                syncBrowseHistoryToDatabase();
            }
        };

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackgroundColor(Color.RED);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Deletes every stored row and then inserts historyPaths in list order, so the table holds
     * exactly the current history, front first.
     */
    private void syncBrowseHistoryToDatabase() {
        HistoryImageDatabase historyImageDatabase = new HistoryImageDatabase(getActivity());
        historyImageDatabase.open();
        historyImageDatabase.deleteAllImages();
        synchronized (historyPaths) {
        for (String path : historyPaths) {
            historyImageDatabase.insertImage(path);
        }
        }
        historyImageDatabase.close();
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets a running doInBackground finish but stops onPostExecute from
        // notifying the adapter of a destroyed view.
        mAsyncScandSdCard.cancel(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
