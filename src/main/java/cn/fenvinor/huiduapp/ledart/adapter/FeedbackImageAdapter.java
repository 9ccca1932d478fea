/*
 * Shows feedback attachment images in a RecyclerView, loading each one from a local file path with
 * Glide into a small bitmap target. The adapter reads the caller's list directly, so the caller
 * edits that list and then refreshes the adapter. Each row shows a delete icon when its model's
 * deleteState is set. Long presses and delete taps go to the listener, which is left to do any
 * removal.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.FeedbackImageModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class FeedbackImageAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list, held by reference; a null or empty list gives zero rows.
     */
    private List<FeedbackImageModel> images;
    /**
     * Requested width and height of each loaded bitmap, passed to SimpleTarget.
     */
    private final int imageSize = 55;
    private OnImageActionListener listener;

    public FeedbackImageAdapter(Activity act,List<FeedbackImageModel> images) {
        this.activity = act;
        this.inflater = LayoutInflater.from(act);
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(images)? 0:images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses the image layout, so this cast holds for every holder this adapter
        // creates.
        bindItem((ImageViewHolder) holder,position);
    }

    public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.item_feedback_center_image, parent, false);
        ImageViewHolder holder = new ImageViewHolder(contentView);
        return holder;
    }

    public void bindItem(ImageViewHolder holder, int position) {
        holder.bind(images.get(position), position);
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView deleteIcon;
        /**
         * Last Glide target started for this holder, kept so that a recycled holder can cancel it.
         */
        private SimpleTarget<Bitmap> target;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.iv_icon);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        }

        public void bind(FeedbackImageModel item, int position) {
            deleteIcon.setVisibility(item.deleteState? View.VISIBLE:View.GONE);
            // Clearing the previous request stops a slow earlier load from landing on a recycled
            // row after the new image is set.
            if (target != null) {
                Glide.with(activity).clear(target);
            }
            // The path gets a file scheme prefix, and empty_photo is the placeholder while
            // loading.
            target = Glide.with(activity)
                    .setDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.empty_photo))
                    .asBitmap()
                    .load("file://" + item.picturePath)
                    .apply(RequestOptions.noTransformation())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                         Object model, Target<Bitmap> target,
                                         boolean isFirstResource) {
                            // On failure the empty_photo bitmap is set directly; returning false
                            // lets Glide go on with its normal failure handling.
                            Bitmap defaultBitmap = BitmapFactory.decodeResource(FenvinorApplication.getAppContext().getResources(),R.drawable.empty_photo);
                            imageView.setImageBitmap(defaultBitmap);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false hands the bitmap on to the target below.
                            return false;
                        }
                    }).into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The target is sized imageSize by imageSize and sets the bitmap on
                            // the row itself.
                            imageView.setImageBitmap(resource);
                        }
                    });

            // Listeners are set again on each bind so they capture the current item, not one from
            // an earlier position.
            itemView.setOnLongClickListener(view->onLongClick(item,view));
            deleteIcon.setOnClickListener(view->onDeleteClick(item,view));
        }

        private boolean onLongClick(FeedbackImageModel item, View view) {
            if(listener != null) {
                listener.onImageLongClicked(item);
            }
            // Returning true consumes the long press, so no normal click follows.
            return true;
        }

        private void onDeleteClick(FeedbackImageModel item, View view) {
            if(listener != null) {
                listener.onImageDeleted(item);
            }
        }
    }

    public interface OnImageActionListener {
        void onImageDeleted(FeedbackImageModel item);

        void onImageLongClicked(FeedbackImageModel item);
    }
}
