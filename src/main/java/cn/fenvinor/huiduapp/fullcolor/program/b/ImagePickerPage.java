/*
 * Loads the device's media paths off the UI thread and shows them as a grid of pickable cells.
 * loadImages attaches the adapter, cancels any earlier LoadImagesTask and starts a new one. In the
 * background, the task reads image or video paths from MediaScanner, chosen by sourceType from
 * setLayout, and builds one MediaItem per kept path. Back on the UI thread, an uncancelled result
 * clears the loading flag and replaces the contents of the shared items list from ProgramListPage.
 * ImageAdapter then sizes and binds each cell through ItemViewHolder.
 */
package cn.fenvinor.huiduapp.fullcolor.program.b;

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

public class ImagePickerPage extends ProgramListPage{
    /**
     * Latest load started by loadImages; any earlier task is cancelled before this field is
     * replaced.
     */
    private LoadImagesTask loadTask;

    public ImagePickerPage(Context context, ProgramCallback callback, RecyclerView recyclerView){
        super(context, callback,recyclerView);
        adapter = new ImageAdapter();
    }

    public void loadImages() {
        // Attaching the adapter first lets the list show whatever items already holds until the
        // new load finishes.
        recyclerView.setAdapter(adapter);
        if (loadTask != null) {
            // cancel(false) does not interrupt a running doInBackground. AsyncTask then calls
            // onCancelled instead of onPostExecute, so a superseded result never reaches items.
            loadTask.cancel(false);
        }
        loadTask = new LoadImagesTask();
        loadTask.execute();
    }

    public void cancelLoading(){
        if (loadTask != null) {
            loadTask.cancel(false);
        }
    }

    // region 异步加载图片

    private class LoadImagesTask extends AsyncTask<Integer,Void,List<MediaItem>> {
        /**
         * True from onPreExecute until onLoaded, both of which run on the UI thread.
         */
        private boolean running;

        @Override
        protected List<MediaItem> doInBackground(Integer... params) {
            // Runs off the UI thread, so the callback and MediaScanner are called from a worker
            // thread here.
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(List<MediaItem> items) {
            onLoaded(items);
        }

        /**
         * Returns the text after the last slash: "/sdcard/DCIM/a.jpg" gives start 13 and "a.jpg".
         * A path with no slash gives start 0 and comes back whole, one ending in a slash gives
         * start equal to the length and also comes back whole, and null or empty gives null.
         */
        private String fileName(String fullName){
            if(fullName==null||fullName.length()==0){
                return null;
            } else {
                int start = fullName.lastIndexOf("/") + 1;
                if(start >= 0 && start<fullName.length()){
                    return fullName.substring(start,fullName.length());
                } else {
                    return fullName;
                }
            }
        }

        /**
         * sourceType 0 lists every image path; any other value lists video paths and keeps only
         * those the callback reports as in the program. An exception is printed and the items
         * built so far are returned, so onLoaded always gets a list, possibly empty.
         */
        protected List<MediaItem> loadItems(Integer... params){
            List<MediaItem> images = new ArrayList<>();
            try {
                if(sourceType==0) {
                    List<String> imageList = MediaScanner.getImagePaths(getContext());
                    for (String i : imageList) {
                        MediaItem item = new MediaItem();
                        item.path = i;
                        item.fileName = fileName(i);
                        item.inProgram = false;
                        // Selection comes from the callback, so paths picked earlier appear
                        // checked.
                        item.selected = callback.isSelected(i);
                        images.add(item);
                    }
                }else{
                    List<String> imageList = MediaScanner.getVideoPaths(getContext());
                    for (String i : imageList) {
                        if (callback.isInProgram(i)) {
                            MediaItem item = new MediaItem();
                            item.path = i;
                            item.fileName = fileName(i);
                            // inProgram makes ItemViewHolder fetch the thumbnail through the
                            // callback and show the play icon.
                            item.inProgram = true;
                            item.selected = callback.isSelected(i);
                            images.add(item);
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return images;
        }

        @Override
        protected void onPreExecute() {
            running = true;
        }

        protected void onLoaded(List<MediaItem> items) {
            running = false;
            if(!isCancelled()){
                callback.setLoading(false);
                // Clearing and refilling keeps the same list object that ItemViewHolder passes to
                // onPreview, instead of swapping the reference.
                ImagePickerPage.this.items.clear();
                ImagePickerPage.this.items.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
    }
    // endregion

    private class ImageAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder is the only source of holders for this
            // adapter.
            bindItem((ItemViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            return items==null?0:items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater= LayoutInflater.from(getContext());
            // Inflating against parent without attaching gives rootView layout params, which the
            // next line needs to be non-null.
            View rootView = inflater.inflate(R.layout.item_fc_image_picker, parent, false);
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // Square cells of itemSize pixels; itemSize is 0 until setLayout runs.
            params.width = itemSize;
            params.height = itemSize;
            return new ItemViewHolder(rootView);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            holder.bind(ImagePickerPage.this.items.get(position));
        }
    }
}
