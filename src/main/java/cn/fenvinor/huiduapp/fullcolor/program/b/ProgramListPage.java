/*
 * Base for a RecyclerView page of media thumbnails. It owns the shared items list, which is
 * created empty and filled by subclasses, along with the callback, the adapter and the layout
 * values from setLayout. ItemViewHolder binds one MediaItem: inProgram items get their thumbnail
 * from callback.loadThumbnail and show a play icon, and other items are loaded from the file by
 * Glide. A tap on the mark toggles selection through the callback; a tap on the image passes the
 * whole list and the tapped position to onPreview.
 */
package cn.fenvinor.huiduapp.fullcolor.program.b;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.fenvinor.huiduapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ProgramListPage {
    protected Context context;
    protected ProgramCallback callback;
    protected RecyclerView recyclerView;
    /**
     * Null until a subclass assigns it; ImagePickerPage does so in its constructor, before
     * notifyDataChanged can use it.
     */
    protected RecyclerView.Adapter adapter;
    /**
     * 0 makes ImagePickerPage load images; any other value loads videos that are in the program.
     */
    protected int sourceType;
    /**
     * Cell width and height in pixels, 0 until setLayout runs.
     */
    protected int itemSize;
    protected int spacing;
    protected int padding;
    /**
     * Never null after construction; subclasses refill it in place so holders and preview share
     * one object.
     */
    protected List<MediaItem> items;

    public ProgramListPage(Context context, ProgramCallback callback, RecyclerView recyclerView){
        this.context=context;
        this.callback=callback;
        this.recyclerView=recyclerView;
        items = new ArrayList<>();
    }

    /**
     * Must run before a load starts, since the loader reads sourceType and cell creation reads
     * itemSize.
     */
    public void setLayout(int sourceType, int spacing, int padding, int itemSize){
        this.sourceType=sourceType;
        this.itemSize = itemSize;
        this.spacing=spacing;
        this.padding=padding;
    }

    public void notifyDataChanged(){
        this.adapter.notifyDataSetChanged();
    }

    protected Context getContext(){
        return this.context;
    }

    public int getSpanCount(int viewType){
        return 1;
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View rootView;
        private ImageView imageView;
        private ImageView staticCloudIcon;
        private ImageView uploadCloudIcon;
        private ImageView selectedMark;
        private ProgressBar uploadProgress;
        private ImageView playIcon;
        private MediaItem item;

        public ItemViewHolder(View rootView) {
            super(rootView);
            {
                this.rootView = rootView;
                imageView = (ImageView) rootView.findViewById(R.id.image);
                staticCloudIcon = (ImageView) rootView.findViewById(R.id.static_cloud);
                uploadCloudIcon = (ImageView) rootView.findViewById(R.id.upload_cloud);
                selectedMark = (ImageView) rootView.findViewById(R.id.selected_mark);
                uploadProgress = (ProgressBar) rootView.findViewById(R.id.upload_progress);
                playIcon = (ImageView) rootView.findViewById(R.id.play_icon);
                // Both the mark and the image report here; onClick tells them apart by view id.
                selectedMark.setOnClickListener(this);
                imageView.setOnClickListener(this);
            }
        }

        public void bind(MediaItem item) {
            this.item = item;
            if(this.item.inProgram){
                String fileKey = this.item.path;
                // The file path doubles as the thumbnail key.
                callback.loadThumbnail(fileKey,imageView);
                playIcon.setVisibility(View.VISIBLE);
            }else{
                String fileUri = "file://" + this.item.path;
                final File image = new File(this.item.path);
                // The empty_photo placeholder shows until the file decodes;
                // skipMemoryCacheOf(false) leaves Glide's memory cache in use.
                com.bumptech.glide.Glide.with(context)
                        .load(image)
                        .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false)
                                .placeholder(R.drawable.empty_photo))
                        .into(imageView);
                playIcon.setVisibility(View.GONE);
            }
            setSelected(this.item.selected);
            hideBadges();
        }

        public void setSelected(boolean selected) {
            // Writes into the shared MediaItem, so later binds and the preview pages see the same
            // flag.
            this.item.selected = selected;
            if (selected) {
                selectedMark.setImageResource(R.drawable.checked);
            } else {
                selectedMark.setImageResource(R.drawable.uncheck);
            }
        }

        public void hideBadges() {
            staticCloudIcon.setVisibility(View.GONE);
            uploadCloudIcon.setVisibility(View.GONE);
            uploadProgress.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selected_mark:
                    boolean isSelected = !item.selected; {
                    // The mark shows the state the callback returns, not the one requested.
                    boolean newState = callback.toggleSelection(item, isSelected);
                    setSelected(newState);
                }
                    break;
                case R.id.image:
                    // During a data change the holder may have no position; the tap is then
                    // ignored instead of opening a wrong index.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Passes the shared items list itself along with the adapter position.
                        callback.onPreview(items, getAdapterPosition());
                    }
                    break;
            }
        }
    }

}
