/*
 * Builds a sectioned scan list from RecyclerViewDataModel items. Each item's ItemType ordinal
 * serves as the view type and picks one of three holders: a section header, a selectable entry, or
 * the smart button row. Binding casts the item to the model class its holder expects, so a SECTION
 * item must be a SectionModel and both HARDWARE_SCAN_USER and HARDWARE_SCAN_LOCAL items must be
 * HardwareScanMoreModel. Entry clicks and smart button clicks both go to the single
 * OnHardwareScanListener.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.HardwareScanMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class HardwareScanAdapter extends RecyclerView.Adapter {

    // layout 解析器
    private LayoutInflater inflater;
    // 屏幕宽度
    private int screenWidth;
    // 数据列表
    private List<RecyclerViewDataModel> items;
    private OnHardwareScanListener listener;


    /**
     * The items argument must not be null. Its contents are copied into a new list, so later
     * changes to the caller's list do not reach the adapter.
     */
    public HardwareScanAdapter(Context context, List<RecyclerViewDataModel> items) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置列表
     *
     * @param list 列表
     */
    public void setItems(List<RecyclerViewDataModel> list) {
        // A null list is ignored and the current items stay, while an empty list clears the
        // screen. The contents are copied and then every row is redrawn.
        if (list == null) {
            return;
        }

        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Types are compared by enum ordinal because that is what getItemViewType returns. The
        // user and local scan entry types share one layout and holder.
        if (viewType == ItemType.SECTION.ordinal()) {
            View view = inflater.inflate(R.layout.item_hardware_scan_section, parent, false);
            return new SectionViewHolder(view);
        }

        if (viewType == ItemType.HARDWARE_SCAN_USER.ordinal()
                || viewType == ItemType.HARDWARE_SCAN_LOCAL.ordinal()) {
            View view = inflater.inflate(R.layout.item_hardware_scan_more, parent, false);
            return new MoreItemViewHolder(view);
        }

        if (viewType == ItemType.HARDWARE_SCAN_SMART_BUTTON.ordinal()) {
            View view = inflater.inflate(R.layout.item_hardware_scan_button, parent, false);
            return new SmartButtonViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The smart button row takes no data from its item; its click handler is wired once in the
        // holder constructor.
        RecyclerViewDataModel item = items.get(position);
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).bind((SectionModel) item);
        } else if (holder instanceof MoreItemViewHolder) {
            ((MoreItemViewHolder) holder).bind((HardwareScanMoreModel) item);
        } else if (holder instanceof SmartButtonViewHolder) {
        }
    }

    @Override
    public int getItemCount() {

        return EmptyUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // For example, an item whose getItemType() is SECTION yields SECTION.ordinal(), which
        // onCreateViewHolder maps back to the header layout.
        return items.get(position).getItemType().ordinal();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView sectionNameView;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);

            sectionNameView = itemView.findViewById(R.id.tv_section);
        }

        public void bind(final SectionModel model) {

            // A null model or a null name shows empty text, so a recycled header never keeps an
            // old title.
            if (model != null && model.getSectionName() != null) {
                sectionNameView.setText(model.getSectionName());
            } else {
                sectionNameView.setText("");
            }
        }
    }

    class MoreItemViewHolder extends RecyclerView.ViewHolder {

        private TextView fileNameView;
        private TextView extraInfoView;
        private ImageView selectIcon;

        public MoreItemViewHolder(@NonNull View itemView) {
            super(itemView);

            fileNameView = itemView.findViewById(R.id.tv_file_name);
            extraInfoView = itemView.findViewById(R.id.tv_extra);
            selectIcon = itemView.findViewById(R.id.img_select_state);
        }

        /**
         * Hides the extra info line when it is null or empty, and shows it otherwise. The radio
         * icon follows isSelectedState, and the adapter never changes that state itself, so the
         * icon changes only when the models change and the row is bound again. The click listener
         * is set on each bind so it reports the current model.
         */
        public void bind(final HardwareScanMoreModel model) {

            fileNameView.setText(model.getFileName());
            if (TextUtils.isEmpty(model.getExtraInfo())) {
                extraInfoView.setVisibility(View.GONE);
            } else {
                extraInfoView.setVisibility(View.VISIBLE);
                extraInfoView.setText(model.getExtraInfo());
            }

            selectIcon.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
            itemView.setOnClickListener(v -> onClick(model, v));

            updateBackground(model);
        }

        private void onClick(HardwareScanMoreModel model, View view) {
            if (listener != null) {
                listener.onMoreItemClick(model);
            }
        }

        /**
         * The first entry of a group, at index 0, gets the background stroked at top and bottom;
         * every later entry gets the bottom-only stroke.
         */
        private void updateBackground(HardwareScanMoreModel model) {
            if (model.getIndexOfGroup() == 0) {
                // 顶部项
                itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_d7);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_d7);
            }
        }
    }

    class SmartButtonViewHolder extends RecyclerView.ViewHolder {

        private Button smartButton;

        public SmartButtonViewHolder(@NonNull View itemView) {
            super(itemView);

            smartButton = itemView.findViewById(R.id.btn_more_smart);
            smartButton.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            if (listener != null) {
                listener.onSmartButtonClick();
            }
        }
    }

    public void setOnHardwareScanListener(OnHardwareScanListener listener) {
        this.listener = listener;
    }

    public interface OnHardwareScanListener {

        /**
         * 点击更多中的某一项
         *
         * @param model 被点击的项
         */
        void onMoreItemClick(HardwareScanMoreModel model);

        /**
         * 点击了智联按钮
         */
        void onSmartButtonClick();
    }
}
