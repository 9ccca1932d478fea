/*
 * Lets the user pick images from the device's media store in a four-column grid and hands the
 * picks back over EventBus. onCreate sets up sizes and the grid, then LoadPicturesTask queries the
 * store off the main thread, newest first. The task drops rows whose file is missing, empty or
 * already listed, and passes the result to updatePictures. Each cell toggles its model's selected
 * flag, capped at 10 counting pictures the caller reports as already used. Confirming collects the
 * flagged models in grid order, posts them with the caller's tag and closes.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.holder.PictureSelectionHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.PictureSelectionModel;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;
import cn.fenvinor.huiduapp.ledart.util.RateLimiter;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user select images from the media store
 * and posts the selected pictures when confirmed.
 */

public class PictureSelectionActivity extends BaseActivity {
    /**
     * Backing list for the grid. updatePictures replaces its contents as a whole, and the adapter,
     * the holders and the confirm handler all read it.
     */
    private List<PictureSelectionModel> pictures;
    private PictureAdapter adapter;
    private final int spanCount = 4;
    private int selectedCount;//已经被使用过的图片数量

    private int requestTag;//请求来源标志

    //防抖动
    private RateLimiter clickThrottle;

    private int padding;
    /**
     * Width and height of each square cell in pixels, computed once in initData.
     */
    private float itemSize;
    private float density;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickThrottle = new RateLimiter();
        initData();
        initViews();
        // Loading starts only after initViews, so the adapter exists when onPostExecute calls
        // updatePictures.
        new LoadPicturesTask(this).execute();
    }

    private void initData() {
        requestTag = getIntent().getIntExtra("tag",0); //请求来源标志
        pictures = new ArrayList<>();
        // Number of pictures the caller says are already in use. It counts toward the selection
        // cap.
        selectedCount = getIntent().getIntExtra("SelectedPictureCount", 0);
        density = this.getResources().getDisplayMetrics().density;
        int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Converts a 4 dp gap to pixels with rounding. itemSize then subtracts the two outer gaps
        // and the three gaps between four columns. For example, a 1080 px screen at density 2.0
        // gives padding 8 and cells of (1080 - 16 - 24) / 4 = 260 px.
        padding = (int) (density * 4 + 0.5f);
        itemSize = (screenWidth - 2 * padding - (spanCount - 1) * padding) / (float) spanCount;
    }

    private void initViews() {
        setContentView(R.layout.activity_picture_selection);
        SystemBarHelper.integrationStatusBar(this);
        findViewById(R.id.img_close_page).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_confirm).setOnClickListener(this::onConfirmClick);
        RecyclerView liChoiceRv = ((RecyclerView) findViewById(R.id.rv_images));
        liChoiceRv.setLayoutManager(new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false));
        adapter = new PictureAdapter(this);
        liChoiceRv.setAdapter(adapter);
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * find out if there is the same image file in the list
     */
    private boolean containsPicture(List<PictureSelectionModel> list, String pathName) {
        // A null list is treated as empty. pathName must be non-null because equals is called on
        // it. The scan is linear, so filtering n rows during loading costs on the order of n
        // squared comparisons.
        if (list == null) {
            list = new ArrayList<>();
        }

        for (PictureSelectionModel model : list) {
            if (pathName.equals(model.picturePath)) {
                return true;
            }
        }
        return false;
    }


    private void updatePictures(List<PictureSelectionModel> pictures) {
        // A null or empty result, which is also what a failed or abandoned load returns, leaves
        // the current list and grid unchanged.
        if (EmptyUtils.isEmpty(pictures)) {
            return;
        }
        this.pictures.clear();
        this.pictures.addAll(pictures);
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts the selected pictures
     */
    private int countSelected() {
        // Counts only picks made on this screen. onItemClicked adds selectedCount to get the total
        // that is checked against the cap.
        int count = 0;
        for(int i = 0 ; i < pictures.size() ; i++) {
            PictureSelectionModel model = pictures.get(i);
            if (model.selected) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private void onConfirmClick(View v) {
        // When clickThrottle.isWithinInterval(500) returns true the tap is ignored, which keeps
        // repeated taps from posting and finishing again.
        if (clickThrottle.isWithinInterval(500)) {
            return;
        }

        //These are pictures that are selected
        List<PictureSelectionModel> selectedPictures = new ArrayList<>();
        for (int i = 0; i < pictures.size(); i++) {
            PictureSelectionModel model = pictures.get(i);

            if (model.selected) {
                selectedPictures.add(model);
                Log.d("PictureSelection", "confirm: +++单色图片路径" + model.picturePath);
            }
        }

        // Listeners tell callers apart by requestTag. The list follows grid order, newest image
        // first, not the order of taps. An empty list is still posted when nothing is selected.
        EventBus.getDefault().post(new PictureSelectionHolder(requestTag, selectedPictures));

        finish();
    }

    //Holder of one picture item
    private class PictureViewHolder extends RecyclerView.ViewHolder {

        private PictureSelectionModel model;
        private ImageView pictureView;
        private ImageView selectView;

        PictureViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_picture);
            selectView = (ImageView) itemView.findViewById(R.id.img_select_state);
            // A click acts on the model set by the last bind call, so bind must have run before a
            // tap is handled.
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        private void onItemClicked(View v) {
            // getAdapterPosition gives the holder's current position for notifyItemChanged, which
            // redraws only this cell.
            int position = getAdapterPosition();
            if (model.selected) {
                model.selected = false;
            } else {
                // Deselecting is always allowed, but selecting is refused once picks here plus
                // earlier pictures reach 10. For example, selectedCount 7 with 3 picked here gives
                // 10, so a fourth tap only shows the toast, with #count# replaced by 10.
                int currentSelectedCount = countSelected() + selectedCount;
                if (currentSelectedCount >= 10) {
                    ToastUtil.showIfEnabled(getString(R.string.only_add_up_to_99_images).replace("#count#", String.valueOf(10)), Toast.LENGTH_SHORT);
                    return;
                }

                model.selected = true;
            }
            adapter.notifyItemChanged(position);
        }

        public void bind(int position) {
            // Initialize Subview
            model = pictures.get(position);
            // The tick overlay shows only for selected models. GONE removes it from the layout
            // otherwise.
            selectView.setVisibility(model.selected ? View.VISIBLE : View.GONE);

            String dataUrl = model.picturePath;

            // Glide ties the request to this activity and loads the file path into the cell,
            // showing a placeholder meanwhile. skipMemoryCacheOf(false) keeps the memory cache in
            // use, and noTransformation leaves the image untransformed.
            Glide.with(PictureSelectionActivity.this)
                    .setDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.empty_photo))
                    .load(dataUrl)
                    .apply(RequestOptions.noTransformation())
                    .into(pictureView);
        }
    }


    // Graphic adapter
    private class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {

        private LayoutInflater inflater;

        public PictureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        /**
         * Every cell is forced to itemSize in both dimensions, so the grid shows squares whatever
         * size the item layout declares.
         */
        public PictureViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_picture_selection, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = (int) itemSize;
            lp.height = (int) itemSize;
            view.setLayoutParams(lp);
            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(PictureViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return EmptyUtils.isEmpty(pictures) ? 0 : pictures.size();
        }
    }

    /**
     * load pictures from sd card
     */
    private static class LoadPicturesTask extends AsyncTask<Void, Void, List<PictureSelectionModel>>{

        /**
         * The task class is static and holds only a weak reference, so a pending query does not
         * keep a closed activity in memory. Each step checks the reference and gives up if it is
         * gone.
         */
        private WeakReference<PictureSelectionActivity> activityRef;

        public LoadPicturesTask(PictureSelectionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<PictureSelectionModel> doInBackground(Void... params) {
            try {
                PictureSelectionActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }

                List<PictureSelectionModel> imageList = new ArrayList<>();
                ContentResolver contentResolver = activity.getContentResolver();
                String[] projections = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
                // Queries external images, newest id first, asking only for id, file path and MIME
                // type.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projections, null, null, MediaStore.Images.Media._ID + " DESC");


                // Nothing is read when the cursor is null or empty, and the empty list is then
                // returned.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // The DATA column holds the file path. Both column indexes are looked up once,
                    // before the loop.
                    int idIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int typeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

                    do {
                        // Per-row try block. A bad row, such as a null path that makes new File
                        // throw, is logged and skipped without ending the scan.
                        try {
                            String picturePath = cursor.getString(idIndex);
                            String mimeType = cursor.getString(typeIndex);
                            File imageFile = new File(picturePath);

                            // A row is skipped when its file is missing or zero bytes long, its
                            // path is empty, or the same path was already added. Inside this
                            // do/while, continue still goes through cursor.moveToNext, so a skip
                            // does not stall the loop.
                            if (!imageFile.exists()
                                    || imageFile.length() == 0
                                    || TextUtils.isEmpty(picturePath)
                                    || activity.containsPicture(imageList, picturePath)) {
                                continue;
                            }

                            PictureSelectionModel model = new PictureSelectionModel();
                            model.picturePath = picturePath;

                            //Whether the picture is a GIF
                            model.isGif = "image/gif".equals(mimeType);

                            imageList.add(model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return imageList;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the main thread, so updating the list and notifying the adapter here is allowed.
         */
        @Override
        protected void onPostExecute(List<PictureSelectionModel> pictures) {
            PictureSelectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.updatePictures(pictures);
        }
    }
}
