/*
 * Shows a mixed list of one "auto" font entry and numeric font size entries, and passes taps to a
 * listener. getItemViewType returns the ItemType ordinal of each model. onCreateViewHolder maps
 * the FONT_AUTO and FONT_SIZE ordinals to their layouts and holders, and onBindViewHolder picks
 * the branch by holder class and casts the model at that position. Selection is only displayed: a
 * tap goes to the listener, and the adapter never changes a model or refreshes itself, so the
 * caller must update the models and notify the adapter.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.FontAutoModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so later changes by the caller show up on the next bind once the adapter
     * is notified. getItemViewType and binding index this list directly.
     */
    private List<RecyclerViewDataModel> models;
    private final LayoutInflater inflater;

    /**
     * Read when a tap happens, not when a row is bound, so it can be set before or after the list
     * is shown.
     */
    private OnFontSelectListener listener;

    public FontAdapter(Context context, List<RecyclerViewDataModel> models) {
        this.models = models;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only these two item types are handled; any other type returns null, so the list must
        // hold only FONT_AUTO and FONT_SIZE items.
        if (viewType == ItemType.FONT_AUTO.ordinal()) {
            view = inflater.inflate(R.layout.item_font_auto, parent, false);
            return new FontAutoViewHolder(view);
        } else if (viewType == ItemType.FONT_SIZE.ordinal()) {
            view = inflater.inflate(R.layout.item_font_size, parent, false);
            return new FontSizeViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast must agree with the view type: a FONT_AUTO item has to be a FontAutoModel and a
        // FONT_SIZE item a FontSizeModel, or a ClassCastException is thrown.
        if (holder instanceof FontAutoViewHolder) {
            ((FontAutoViewHolder) holder).bind((FontAutoModel) models.get(position));
        } else if (holder instanceof FontSizeViewHolder) {
            ((FontSizeViewHolder) holder).bind((FontSizeModel) models.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemType type = models.get(position).getItemType();
        return type.ordinal();
    }

    public void setListener(OnFontSelectListener listener) {
        this.listener = listener;
    }

    class FontAutoViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ImageView statusView;

        public FontAutoViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_font_auto);
            statusView = itemView.findViewById(R.id.img_select_status);
        }

        public void bind(FontAutoModel model) {
            // The icon and the status mark are set on every bind, for both states, because a
            // recycled holder still shows whatever its last item had.
            iconView.setImageResource(model.isSelectState() ? R.drawable.font_auto_selected :
                    R.drawable.font_auto_unselected);

            statusView.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);

            // A new click listener is installed on each bind and captures the model now shown, so
            // a recycled row never reports the item it showed before.
            itemView.setOnClickListener(view -> onItemClick(model, view));
        }

        private void onItemClick(FontAutoModel model, View view) {
            if (listener != null) {
                listener.onFontAutoSelected(model);
            }
        }
    }

    class FontSizeViewHolder extends RecyclerView.ViewHolder {

        private TextView sizeText;
        private ImageView selectedIcon;

        public FontSizeViewHolder(View itemView) {
            super(itemView);
            sizeText = itemView.findViewById(R.id.tv_font_size);
            selectedIcon = itemView.findViewById(R.id.img_select_status);
        }

        public void bind(FontSizeModel model) {
            sizeText.setText(String.valueOf(model.getSize()));
            // A selected size is drawn in #0099ff with its mark visible; otherwise it is drawn in
            // #999999 with the mark gone.
            sizeText.setTextColor(model.isSelectState() ? Color.parseColor("#0099ff") : Color.parseColor("#999999"));

            selectedIcon.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(view -> onItemClick(model, view));
        }

        private void onItemClick(FontSizeModel model, View view) {
            if (listener != null) {
                listener.onFontSizeSelected(model);
            }
        }
    }

    public interface OnFontSelectListener {

        void onFontAutoSelected(FontAutoModel model);

        void onFontSizeSelected(FontSizeModel model);
    }
}
