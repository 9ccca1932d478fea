/*
 * Fills the picker grid with images or videos found on the device. display() attaches a plain
 * adapter and starts a background task that scans paths by type and builds one model per kept path
 * with its file name and its selection as reported by the delegate. Back on the UI thread the task
 * replaces the shared list and refreshes the grid. Each new display() or cancel() cancels the
 * running task without interrupting it, and a cancelled task's results are dropped.
 */
package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.MediaScanner;

import java.util.ArrayList;
import java.util.List;

public class LocalResourceController extends AbsResourceController {

    /**
     * At most one scan is tracked; a new one replaces the reference after the old one is
     * cancelled.
     */
    private LoadLocalResTask mLoadLocalResTask;

    public LocalResourceController(Context context, ImagePickerDelegate delegate, RecyclerView recyclerView) {
        super(context, delegate, recyclerView);
        mAdapter = new LocalResAdapter();
    }

    @Override
    public void display() {
        mRecyclerView.setAdapter(mAdapter);
        if (mLoadLocalResTask != null) {
            // cancel(false) lets the old scan run to its end but keeps its results from being
            // applied.
            mLoadLocalResTask.cancel(false);
        }
        mLoadLocalResTask = new LoadLocalResTask();
        mLoadLocalResTask.execute();
    }

    @Override
    public void cancel() {
        if (mLoadLocalResTask != null) {
            mLoadLocalResTask.cancel(false);
        }
    }

    private class LocalResAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // A single item type: no footer row, unlike the cloud grid.
            return 0;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_fc_image_picker, parent, false);
            ViewGroup.LayoutParams p = v.getLayoutParams();
            p.width = mItemSize;
            p.height = mItemSize;
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindModel(mItemModels.get(position));
        }

        @Override
        public int getItemCount() {
            return mItemModels == null ? 0 : mItemModels.size();
        }
    }

    private class LoadLocalResTask extends AsyncTask<Integer, Integer, List<PickerItemModel>> {

        /**
         * True from onPreExecute until onPostExecute.
         */
        private boolean mLoading;

        private String getFileNameByPath(String filePath) {
            String fileName = filePath;
            // A null or empty path gives null.
            if (fileName == null || fileName.length() == 0) {
                fileName = null;
            } else {
                int start = fileName.lastIndexOf("/");
                int end = fileName.length();
                // Example: /sdcard/a/b.jpg gives b.jpg; a path without a slash is returned whole
                // because start+1 is 0, and one ending in a slash is returned unchanged.
                if (start + 1 >= 0 && start + 1 < end) {
                    start += 1;
                    fileName = fileName.substring(start, end);
                }
            }

            return fileName;
        }

        @Override
        protected List<PickerItemModel> doInBackground(Integer... params) {
            List<PickerItemModel> itemModels = new ArrayList<>();
            List<String> result;
            try {
                // Runs on a worker thread, so the delegate's isItemSelected and isVideoSupport are
                // called off the UI thread.
                if (mType == ImagePickerDelegate.TYPE_IMAGE) {
                    result = MediaScanner.getImagePaths(getContext());
                    PickerItemModel itemModel;
                    for (String res : result) {
                        itemModel = new PickerItemModel();
                        itemModel.path = res;
                        itemModel.name = getFileNameByPath(itemModel.path);
                        itemModel.isVideo = false;
                        itemModel.isSelected = mDelegate.isItemSelected(itemModel.path);
                        itemModels.add(itemModel);
                    }
                } else {
                    result = MediaScanner.getVideoPaths(getContext());
                    PickerItemModel itemModel;
                    for (String res : result) {
                        // Videos the delegate rejects are left out; every image path is kept.
                        if (mDelegate.isVideoSupport(res)) {
                            itemModel = new PickerItemModel();
                            itemModel.path = res;
                            itemModel.name = getFileNameByPath(itemModel.path);
                            itemModel.isVideo = true;
                            itemModel.isSelected = mDelegate.isItemSelected(itemModel.path);
                            itemModels.add(itemModel);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure ends the scan; models built before it are still returned.
                e.printStackTrace();
            }

            return itemModels;
        }

        @Override
        protected void onPreExecute() {
            mLoading = true;
        }

        @Override
        protected void onPostExecute(List<PickerItemModel> result) {
            mLoading = false;
            // A task cancelled by a later display() or cancel() leaves the list untouched.
            if (!isCancelled()) {
                // The delegate is told before the list is replaced and the adapter notified.
                mDelegate.onDisplayFinish(false);
                // Clearing and adding keeps the same list object, which holders pass on to the
                // detail view.
                mItemModels.clear();
                mItemModels.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
        }

        public boolean isLoading() {
            return mLoading;
        }
    }
}
