/*
 * Shows a row of image thumbnails that can be reordered by long-press dragging, followed by one
 * extra cell for adding an image. The item count is the model list size plus one, and the last
 * position always maps to the add cell, so every drag callback first rejects positions at or
 * beyond the list size. The drag callbacks from the sorting helper move or remove entries in the
 * caller's list in place, then rewrite each model's stored position to match its new index.
 * Thumbnails are fetched through Glide and cached on the model. Taps, drags and add requests are
 * reported through ImageActionListener.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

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

public class ImageDragAdapter extends RecyclerView.Adapter implements IDragSortingHelperAdapter {

    private ImageActionListener listener;
    /**
     * This is the caller's own list, not a copy, so moves and removals below change it directly
     * and the owner sees the new order.
     */
    private List<ImageDragSortingModel> models;

    /**
     * Converts 3 dp to pixels once per adapter through the application context; every thumbnail
     * drawable uses this radius.
     */
    private final int cornerRadius = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3f);

    private LayoutInflater inflater;
    private Fragment fragment;

    private boolean dragEnabled = true;

    public ImageDragAdapter(Context context, Fragment fragment, List<ImageDragSortingModel> models) {
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are enum ordinals, the same values getItemViewType returns.
        if (viewType == ImageDragSortingModel.Type.COMMON.ordinal()) {
            return new ImageViewHolder(
                    inflater.inflate(R.layout.item_drag_sorting_image_view, parent, false));
        } else if (viewType == ImageDragSortingModel.Type.ADD.ordinal()) {
            return new AddViewHolder(
                    inflater.inflate(R.layout.item_sc_image_add, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only image cells need binding; the add cell attaches its click handler once in its
        // constructor.
        if (holder instanceof ImageViewHolder) {
            final ImageDragSortingModel model = models.get(position);
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bind(model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the size is the extra trailing cell. For example, three images give
        // a count of four, and position 3 becomes the add cell.
        if (position == models.size()) {
            return ImageDragSortingModel.Type.ADD.ordinal();
        }
        return models.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(models) ? 1 : models
                .size() + 1;   //RecyclerView的count设置为图片的数量加1，允许额外添加一个视图
    }

    @Override
    public boolean isLongPressDragEnabled(RecyclerView.ViewHolder holder) {
        if (!dragEnabled) {
            return false;
        }
        // NO_POSITION is reported while the holder has no current position, for example during
        // pending layout changes. Such holders and the add cell can never start a drag.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= models.size()) {
            return false;
        }
        ImageDragSortingModel item = models.get(position);
        return (position != -1) && item.isCanLongPressDrag();
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder destHolder) {
        int adapterOffsetDst = destHolder.getAdapterPosition();
        //目标位置是末尾的添加项时，不能移动到该项上。
        if (adapterOffsetDst >= models.size()) {
            return;
        }

        //目标item不可拖动时不移动。
        ImageDragSortingModel dstModel = models.get(adapterOffsetDst);
        if (!dstModel.isCanLongPressDrag()) {
            return;
        }
        // The source must also be a real image, so a drag that comes from the add cell is ignored.
        int adapterOffsetSrc = srcHolder.getAdapterPosition();
        if (adapterOffsetSrc >= models.size()) {
            return;
        }
        if (adapterOffsetSrc < models.size() && adapterOffsetDst < models.size()) {
            // Move the source entry to the destination, then renumber every stored position. For
            // example, moving 0 to 2 in [A,B,C] gives [B,C,A] with positions 0,1,2.
            models.add(adapterOffsetDst, models.remove(adapterOffsetSrc));
            notifyItemMoved(adapterOffsetSrc, adapterOffsetDst);
            updatePositions();
            if (listener != null) {
                // After the move the dragged model sits at the destination index, so it is read
                // from there. The from and to values passed on are the indices before the move.
                ImageDragSortingModel model = models.get(adapterOffsetDst);
                listener.onItemMoved(model, adapterOffsetSrc, adapterOffsetDst);
            }
        }
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A swipe on the add cell is ignored. A real entry is removed from the shared list, and
        // the rest are renumbered so stored positions stay contiguous.
        if (position >= models.size()) {
            return;
        }
        models.remove(position);
        notifyItemRemoved(position);
        updatePositions();
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder holder) {
        // Enlarge by 20% while dragging; onItemClear and bind return it to 1.
        holder.itemView.setScaleX(1.2f);
        holder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
        // Scale is restored before any check, so a holder whose position is no longer valid still
        // does not stay enlarged.
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        int position = holder.getAdapterPosition();
        if (position >= models.size()) {
            return;
        }
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Reports the model at the holder's current position, which is where it was dropped.
        if (listener != null) {
            ImageDragSortingModel model = models.get(position);
            listener.onDragFinished(model);
        }
    }

    /**
     * Writes each entry's list index into its model. For example, after removing index 1 from
     * [A,B,C], A stores 0 and C stores 1.
     */
    private void updatePositions() {
        for (int i = 0; i < models.size(); i++) {
            ImageDragSortingModel item = models.get(i);
            item.setPosition(i);
        }
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    //记录发起加载时的位置，用于丢弃视图复用后的加载结果
    private abstract static class PositionedBitmapTarget extends SimpleTarget<Bitmap> {

        /**
         * Holds the holder's adapter position when the request was made. It is compared with the
         * holder's current position when Glide calls back.
         */
        protected int position;

        public PositionedBitmapTarget(int position) {
            // Asks Glide for a 50 by 50 pixel bitmap instead of sizing the request to the view.
            super(50, 50);
            this.position = position;
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView selectIcon;
        private ImageView icon;
        private FrameLayout container;

        public ImageViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.fl_container);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            selectIcon = (ImageView) itemView.findViewById(R.id.img_select_state);
        }

        public void bind(final ImageDragSortingModel model) {
            // A recycled holder may still carry the 1.2 scale from a drag, so scale is reset
            // first, even when the model is null.
            resetScale();
            if (model == null) {
                return;
            }
            loadImage(model);
            selectIcon.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);
            // The click handler is replaced on every bind so it always refers to the model now
            // shown.
            container.setOnClickListener(view -> onItemClick(model, view));
        }

        private void onItemClick(ImageDragSortingModel model, View view) {
            if (listener != null) {
                // A selected item that allows a context menu opens the menu instead of being
                // reported as a click. With no listener the tap does nothing at all.
                boolean result = showContextMenu(container, model);
                if (result) {
                    return;
                }
                listener.onItemClicked(model);
            }
        }

        private boolean showContextMenu(View view, ImageDragSortingModel model) {
            if (model.isSelectState() && model.isCanShowContextMenu()) {
                int[] locations = new int[2];
                view.getLocationInWindow(locations);
                // Takes the window coordinates of the view's top-left corner and moves x to the
                // horizontal centre. A view at x 100 that is 80 px wide reports 140.
                locations[0] += view.getWidth() / 2;
                listener.onShowContextMenu(model, locations);
                return true;
            }
            return false;
        }

        private void loadImage(final ImageDragSortingModel model) {
            // A bitmap already stored on the model is shown directly. Otherwise the placeholder is
            // shown at once and Glide replaces it later. Without a fragment no load starts, so the
            // placeholder remains.
            if (model.getBitmap() == null) {
                setThumbnail(BitmapFactory.decodeResource(FenvinorApplication.getAppContext().getResources(), R.drawable.empty_photo));
                if (fragment == null) {
                    return;
                }
                Glide.with(fragment)
                        .applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.empty_photo))
                        .asBitmap()
                        .load(model.getImage().path)
                        .apply(RequestOptions.centerCropTransform())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap>
                                    target, boolean isFirstResource) {
                                // A failure for a holder that has since been rebound to another
                                // position is ignored, so it cannot overwrite that row's image.
                                // Returning false lets Glide carry on with its normal failure
                                // handling.
                                if (target instanceof PositionedBitmapTarget
                                        && ((PositionedBitmapTarget) target).position == getAdapterPosition()) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(FenvinorApplication.getAppContext().getResources(), R.drawable.empty_photo);
                                    setThumbnail(bitmap);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap>
                                    target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide deliver the bitmap to the target
                                // below.
                                return false;
                            }
                        })
                        .into(new PositionedBitmapTarget(getAdapterPosition()) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // A result that arrives after the holder moved to another position
                                // is dropped. A matching result is cached on the model, so later
                                // binds of that model skip Glide.
                                if (position == getAdapterPosition()) {
                                    model.setBitmap(resource);
                                    setThumbnail(resource);
                                }
                            }
                        });
            } else {
                setThumbnail(model.getBitmap());
            }
        }

        private void resetScale() {
            if (itemView.getScaleX() != 1f || itemView.getScaleY() != 1f) {
                itemView.setScaleX(1f);
                itemView.setScaleY(1f);
            }
        }

        private void setThumbnail(Bitmap bitmap) {
            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(FenvinorApplication.getAppContext().getResources(), bitmap);
            circularBitmapDrawable.setCircular(true);
            circularBitmapDrawable.setCornerRadius(cornerRadius);
            icon.setImageDrawable(circularBitmapDrawable);
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(View itemView) {
            super(itemView);
            // The add cell has no data to bind, so its click handler is attached once, when the
            // holder is created.
            itemView.setOnClickListener(view -> onAddClick(view));
        }

        private void onAddClick(View view) {
            if (listener != null) {
                listener.onAddClicked();
            }
        }
    }

    /**
     * Each call site checks for a null listener first, so the adapter works without one but then
     * reports nothing.
     */
    public interface ImageActionListener {
        void onAddClicked();

        void onItemClicked(ImageDragSortingModel model);

        /**
         * locations holds window x and y, with x at the horizontal centre of the tapped cell and y
         * at its top edge.
         */
        void onShowContextMenu(ImageDragSortingModel model, int[] locations);

        void onDragFinished(ImageDragSortingModel model);

        /**
         * from and to are adapter indices before the move, and model is the entry that was
         * dragged.
         */
        void onItemMoved(ImageDragSortingModel model, int from, int to);
    }


}
