/*
 * Shows the user's images in a RecyclerView with an extra "add" tile after the last image, and
 * supports long-press drag reordering through the IDragSortingHelperAdapter callbacks. Rows 0 to
 * size-1 map to mDatas, and row size is always the add tile. During a drag, onItemSelect enlarges
 * the row, onItemMove swaps list entries and renumbers every model's position, and onItemClear
 * restores the scale and reports the end of the drag. Thumbnails load through Glide from a file
 * path and are cached on the model's bitmap. Each load records its adapter position so a result
 * that arrives after the holder is recycled is dropped.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ImageDragSortingModel;
import cn.fenvinor.huiduapp.ledart.ui.view.IDragSortingHelperAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.Collections;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter implements IDragSortingHelperAdapter {
    /**
     * Width and height, in pixels, that each Glide thumbnail request asks for.
     */
    private static final int IMAGE_COMMON_SIZE = 50;
    /**
     * The 3 dp thumbnail corner radius, converted to pixels when the adapter is created.
     */
    private final int IMAGE_RADIANS = DensityUtil.dip2px(FenvinorApplication.getApp(), 3);
    private LayoutInflater mInflater;
    private List<ImageDragSortingModel> mDatas;
    private ImageDragSortingListener mDragSortingListener;
    /**
     * Master switch checked before any long-press drag is allowed; it starts as true.
     */
    private boolean mCanItemMove = true;
    /**
     * Glide requests are tied to this fragment. When it is null, rows without a cached bitmap keep
     * showing the placeholder and nothing is loaded.
     */
    private Fragment mCurrentFragment;

    public ImageListAdapter(Context context, Fragment fragment, List<ImageDragSortingModel> datas) {
        mInflater = LayoutInflater.from(context);
        mCurrentFragment = fragment;
        // The caller's list is kept by reference, so drag swaps and removals change that same
        // list.
        mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ImageDragSortingModel.Type.COMMON.ordinal()) {
            viewHolder = new ImageViewHolder(mInflater.inflate(R.layout.item_drag_sorting_image_view, parent, false));
        } else if (viewType == ImageDragSortingModel.Type.ADD.ordinal()) {
            viewHolder = new ImageAddViewHolder(mInflater.inflate(R.layout.item_sc_image_add, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only image rows are bound. The add tile at index size has no model, so mDatas.get is
        // never called for it.
        if (holder instanceof ImageViewHolder) {
            ImageDragSortingModel model = mDatas.get(position);
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.refreshData(model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 images: positions 0 to 2 return each model's own type, and position 3
        // returns ADD.
        return (position == mDatas.size() ? ImageDragSortingModel.Type.ADD : mDatas.get(position).getType()).ordinal();
    }

    @Override
    public int getItemCount() {
        // Always one more than the image count. With no images, only the add tile is shown.
        return (EmptyUtils.isEmpty(mDatas) ? 1 : mDatas.size() + 1);
    }

    @Override
    public boolean isLongPressDragEnabled(RecyclerView.ViewHolder viewHolder) {
        boolean result = false;

        if (mCanItemMove) {
            int position = viewHolder.getAdapterPosition();
            // NO_POSITION and the add tile at index size are excluded, and a drag starts only when
            // the model at that row allows it.
            if (position != RecyclerView.NO_POSITION && position < mDatas.size()) {
                ImageDragSortingModel model = mDatas.get(position);
                result = model.isCanLongPressDrag();
            }
        }

        return result;
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int toPosition = target.getAdapterPosition();
        // The swap happens only when the drop target is an image row that is itself draggable.
        // Dragging onto the add tile or onto a locked image does nothing.
        if (toPosition < mDatas.size()) {
            ImageDragSortingModel model = mDatas.get(toPosition);
            if (model.isCanLongPressDrag()) {
                int fromPosition = source.getAdapterPosition();
                if (fromPosition < mDatas.size() && fromPosition < mDatas.size() && toPosition < mDatas.size()) {
                    // Example: with [A, B, C], dragging from 0 onto 2 gives [C, B, A].
                    // notifyItemMoved(0, 2) animates the change, and then positions are
                    // renumbered.
                    Collections.swap(mDatas, fromPosition, toPosition);
                    notifyItemMoved(fromPosition, toPosition);

                    // Renumbering right after the swap keeps each model's position equal to its
                    // index before the listener is told of the move.
                    updateModelPosition();

                    if (mDragSortingListener != null) {
                        // After the swap, this index holds the item that was at fromPosition, and
                        // that item is what the listener receives.
                        ImageDragSortingModel imageDragModel = mDatas.get(toPosition);
                        mDragSortingListener.onDragSortingItemMoved(imageDragModel, fromPosition, toPosition);
                    }
                }
            }
        }
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // The size check keeps the add tile from being removed.
        if (position < mDatas.size()) {
            mDatas.remove(position);

            notifyItemRemoved(position);
        }
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        // The dragged row is enlarged to 1.2x. onItemClear resets it, and refreshData also resets
        // it because the view may be recycled while still scaled.
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        int position = viewHolder.getAdapterPosition();
        // When the drag ends, the listener receives the model now at this holder's row. That model
        // is the one that was dragged, because every swap moves the model along with its holder.
        if (position < mDatas.size() && position != RecyclerView.NO_POSITION && mDragSortingListener != null) {
            mDragSortingListener.onDragSortingItemMovedEnd(mDatas.get(position));
        }
    }

    /**
     * Writes each model's list index into its position field. For example, [C, B, A] gives C 0, B
     * 1 and A 2.
     */
    private void updateModelPosition() {
        for (int i = 0; i < mDatas.size(); i++) {
            ImageDragSortingModel model = mDatas.get(i);
            model.setPosition(i);
        }
    }

    public void setDragSortingListener(ImageDragSortingListener dragSortingListener) {
        mDragSortingListener = dragSortingListener;
    }

    public interface ImageDragSortingListener {
        void onDragSortingItemClick(ImageDragSortingModel model);

        void onDragSortingItemMoved(ImageDragSortingModel model, int oldPosition, int newPosition);

        void onDragSortingItemMovedEnd(ImageDragSortingModel model);

        void onShowDragSortingItemContextMenu(ImageDragSortingModel model, int[] locations);

        /**
         * 添加图片
         */
        void onAddDragSortingItem();
    }

    /**
     * Records the adapter position when the request is made, so callbacks can compare it with the
     * holder's current position. Each request supplies its own onResourceReady.
     */
    private abstract static class ImageLoadTarget extends SimpleTarget<Bitmap> {
        protected int mPosition;

        public ImageLoadTarget(int position) {
            super(IMAGE_COMMON_SIZE, IMAGE_COMMON_SIZE);
            mPosition = position;
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mContainer;
        private ImageView mIcon;
        private ImageView mImgState;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.fl_container);
            mIcon = itemView.findViewById(R.id.img_icon);
            mImgState = itemView.findViewById(R.id.img_select_state);
        }

        public void refreshData(ImageDragSortingModel model) {
            checkItemViewScaleState();
            if (model != null) {
                loadImage(model);
                mImgState.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);
                // Taps do nothing without a listener. A selected image that allows a context menu
                // opens the menu instead of reporting a click.
                mContainer.setOnClickListener(v -> {
                    if (mDragSortingListener != null) {
                        if (!handleContextMenu(mContainer, model)) {
                            mDragSortingListener.onDragSortingItemClick(model);
                        }
                    }
                });
            }
        }

        /**
         * 处理上下文菜单
         */
        private boolean handleContextMenu(View needHandleView, ImageDragSortingModel model) {
            boolean result = false;
            if (model.isSelectState() && model.isCanShowContextMenu()) {
                int[] locations = new int[2];
                // getLocationInWindow fills in the view's top-left corner, and then x is moved to
                // the horizontal center. For example, a view at x 100 with width 60 reports x 130
                // and keeps its top y.
                needHandleView.getLocationInWindow(locations);
                locations[0] = locations[0] + needHandleView.getWidth() / 2;
                mDragSortingListener.onShowDragSortingItemContextMenu(model, locations);
                result = true;
            }
            return result;
        }

        /**
         * 加载图片
         */
        private void loadImage(ImageDragSortingModel model) {
            // With no cached bitmap, the placeholder is shown at once and then loaded from the
            // file. A successful load stores the bitmap on the model, so later binds take the else
            // branch and skip Glide.
            if (model.getBitmap() == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(FenvinorApplication.getApp().getResources(), R.drawable.empty_photo);
                showRoundRectImage(bitmap);

                if (mCurrentFragment != null) {
                    //图片加载
                    Glide.with(mCurrentFragment)
                            .setDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.empty_photo))
                            .asBitmap()
                            .load("file://" + model.getImage().path)
                            .apply(RequestOptions.noTransformation())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                            Target<Bitmap> target, boolean isFirstResource) {
                                    // Glide passes back the target given to into(), so this cast
                                    // holds. If the holder has since moved to another row, the
                                    // placeholder is not drawn over that row's image.
                                    if (((ImageLoadTarget) target).mPosition == getAdapterPosition()) {
                                        Bitmap bitmap = BitmapFactory.decodeResource(FenvinorApplication.getApp().getResources(), R.drawable.empty_photo);
                                        showRoundRectImage(bitmap);
                                    }

                                    // Returning false lets Glide continue its normal failure
                                    // handling and notify the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                               DataSource dataSource, boolean isFirstResource) {

                                    // Returning false lets Glide deliver the bitmap to the
                                    // target's onResourceReady below, where it is cached and
                                    // shown.
                                    return false;
                                }
                            })
                            .into(new ImageLoadTarget(getAdapterPosition()) {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap
                                        > transition) {
                                    // Drops the result when the holder has been rebound to another
                                    // row since the request began. This keeps another image from
                                    // being cached on this model or shown in the wrong row.
                                    if (mPosition == getAdapterPosition()) {
                                        model.setBitmap(resource);
                                        showRoundRectImage(resource);
                                    }
                                }
                            });
                }
            } else {
                showRoundRectImage(model.getBitmap());
            }
        }

        /**
         * 检查缩放的状态
         */
        private void checkItemViewScaleState() {
            // Clears any scale left from a drag before the recycled view shows new data.
            if (itemView.getScaleX() != 1.0f || itemView.getScaleY() != 1.0f) {
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
            }
        }

        /**
         * 显示圆图
         */
        private void showRoundRectImage(Bitmap bitmap) {
            // A new drawable is built on each call from the app's resources, which gives it the
            // screen's density for scaling the bitmap.
            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(FenvinorApplication.getApp().getResources(), bitmap);
            circularBitmapDrawable.setCircular(true);
            circularBitmapDrawable.setCornerRadius(IMAGE_RADIANS);
            mIcon.setImageDrawable(circularBitmapDrawable);
        }
    }


    class ImageAddViewHolder extends RecyclerView.ViewHolder {
        public ImageAddViewHolder(View itemView) {
            super(itemView);
            // The add tile binds no data, so its tap handler is set once, when the holder is
            // created, and reads the listener at tap time.
            itemView.setOnClickListener(v -> {
                if (mDragSortingListener != null) {
                    mDragSortingListener.onAddDragSortingItem();
                }
            });
        }
    }
}
