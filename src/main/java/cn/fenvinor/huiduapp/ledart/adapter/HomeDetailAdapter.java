/*
 * Shows home screen entries of two kinds, chosen by each model's getViewType(): 1 gives a tile
 * with background, icon and name, and any other value gives a blank placeholder. Only tiles get a
 * click handler, which is wrapped in ClickThrottleListener. Tile clicks reach the
 * ItemClickListener with the tile's root view and its index.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.listener.ClickThrottleListener;
import cn.fenvinor.huiduapp.ledart.listener.ItemClickListener;
import cn.fenvinor.huiduapp.ledart.entity.model.HomeDetailItemModel;

import java.util.List;

public class HomeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    // 列表数据项
    private List<HomeDetailItemModel> items;
    // 点击监听
    private ItemClickListener listener;

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list change
     * what is shown once the adapter is notified.
     */
    public HomeDetailAdapter(Context context, List<HomeDetailItemModel> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Any view type other than 1, including 0 or a negative value, falls through to the
        // placeholder layout.
        if (viewType == 1) {
            holder = new HomeDetailViewHolder(inflater.inflate(R.layout.item_home_detail, parent, false));
        } else {
            holder = new PlaceholderViewHolder(inflater.inflate(R.layout.item_home_detail_placeholder, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HomeDetailViewHolder) {
            HomeDetailViewHolder item = (HomeDetailViewHolder) holder;
            HomeDetailItemModel model = items.get(position);

            // A new throttled listener is created on every bind so it carries this bind's
            // position. The background is applied only when the model supplies a resource id, and
            // the icon and name are set on every bind.
            item.itemView.setOnClickListener(new ClickThrottleListener(v -> onItemClick(item, position, v)));
            if (model.getBackgroundResId() != null) {
                item.backgroundLayout.setBackgroundResource(model.getBackgroundResId());
            }
            item.iconView.setBackgroundResource(model.getResId());
            item.nameView.setText(model.getStringId());
        }
    }

    /**
     * 列表子项单击
     *
     * @param item  被点击的子项
     * @param index 子项位置
     * @param view  被点击的视图
     */
    private void onItemClick(HomeDetailViewHolder item, int index, View view) {
        // Reports the tile's root view instead of the view argument, together with the index
        // captured when the tile was bound.
        if (listener != null) {
            listener.onItemClick(item.itemView, index);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero items, so the adapter can be built before any data arrives.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        return items.get(position).getViewType();
    }

    /**
     * 设置集合数据项
     *
     * @param items 数据项
     */
    public void setItems(List<HomeDetailItemModel> items) {
        // Replaces the reference only; no change notification is sent here.
        this.items = items;
    }

    class HomeDetailViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout backgroundLayout;
        private ImageView iconView;
        private TextView nameView;

        public HomeDetailViewHolder(View itemView) {

            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.fl_item_background);
            iconView = itemView.findViewById(R.id.img_item_icon);
            nameView = itemView.findViewById(R.id.tv_item_name);
        }
    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        private Space placeholderSpace;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);

            placeholderSpace = itemView.findViewById(R.id.placeholder);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.listener = listener;
    }
}
