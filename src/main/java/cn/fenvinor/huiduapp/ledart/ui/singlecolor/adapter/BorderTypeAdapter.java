/*
 * Shows a RecyclerView list of border choices made up of section headers, a cancel-border row and
 * rows for single, double and triple borders, and reports taps through BorderTypeListener.
 * getItemViewType turns each model's ItemType into its ordinal. onCreateViewHolder maps that
 * ordinal to a layout and holder class. onBindViewHolder picks the bind path by holder class and
 * casts the model to match, so each model's item type must agree with its concrete class. The list
 * passed to the constructor is held by reference and shared with the caller. Rows in a group are
 * drawn as one card by choosing background and margins from each row's index within its group.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import java.util.List;
import java.util.Map;

public class BorderTypeAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from the constructor, not copied. If it is null, getItemCount reports
     * zero.
     */
    private List<RecyclerViewDataModel> models;
    private BorderTypeListener listener;

    /**
     * Replaces the contents in place only when the current list is non-empty. When it is null or
     * empty, the call changes nothing. Because the same list object is kept, anyone else holding
     * it sees the new contents.
     */
    public void updateModels(List<RecyclerViewDataModel> models) {
        if(!EmptyUtils.isEmpty(this.models)) {
            this.models.clear();
            this.models.addAll(models);
        }
    }

    public void setListener(BorderTypeListener listener) {
        this.listener = listener;
    }

    public interface BorderTypeListener {
        void onBorderTypeClick(BorderTypeModel model);
        void onCancelBorderClick(CancelBorderTypeModel cancelBorderTypeModel);
    }


    public BorderTypeAdapter(List<RecyclerViewDataModel> models) {
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the ones handled below.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if(viewType == ItemType.SECTION.ordinal()) {
            view = inflater.inflate(R.layout.item_detail_setting_section, parent, false);
            viewHolder = new BorderSectionViewHolder(view);
        }else if(viewType == ItemType.CANCEL_BORDER.ordinal()) {
            view = inflater.inflate(R.layout.item_border_0, parent, false);
            viewHolder = new CancelBorderViewHolder(view);
        }else if(viewType == ItemType.SINGLE_BORDER.ordinal() ||
                viewType == ItemType.DOUBLE_BORDER.ordinal() ||
                viewType == ItemType.THIRD_BORDER.ordinal()) {
            // Single, double and triple borders share one layout and holder class. They differ
            // only in the data bound to them.
            view = inflater.inflate(R.layout.item_border_1, parent, false);
            viewHolder = new BorderTypeViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerViewDataModel model = models.get(position);
        if(viewHolder instanceof BorderSectionViewHolder) {
            BorderSectionViewHolder bsvh = (BorderSectionViewHolder) viewHolder;
            bsvh.bind((SectionModel) model);
        }else if(viewHolder instanceof CancelBorderViewHolder) {
            CancelBorderViewHolder cancelBorderViewHolder = (CancelBorderViewHolder) viewHolder;
            cancelBorderViewHolder.bind((CancelBorderTypeModel) model);
        }else if(viewHolder instanceof BorderTypeViewHolder) {
            BorderTypeViewHolder borderTypeViewHolder = (BorderTypeViewHolder) viewHolder;
            // The adapter position is stored as a tag on the holder's extra view before binding.
            borderTypeViewHolder.extrasPosition.setTag(position);
            borderTypeViewHolder.bind((BorderTypeModel) model);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is used as the view type, which is the same number onCreateViewHolder
        // compares against through ordinal().
        return models.get(position).getItemType().ordinal();
    }


    class BorderSectionViewHolder extends RecyclerView.ViewHolder{
        private TextView sectionNameView;

        public BorderSectionViewHolder(View itemView) {
            super(itemView);
            sectionNameView = (TextView) itemView.findViewById(R.id.tv_group_section);
        }

        public void bind(SectionModel sectionModel) {
            // A missing model or name clears the text, so a recycled header does not show a
            // previous section's name.
            if (sectionModel != null && sectionModel.getSectionName() != null) {
                sectionNameView.setText(sectionModel.getSectionName());
            }else {
                sectionNameView.setText("");
            }
        }
    }


    class CancelBorderViewHolder extends RecyclerView.ViewHolder {
        private ImageView prohibitImage, selectStateImage;
        private TextView nameView;

        public CancelBorderViewHolder(View itemView) {
            super(itemView);
            prohibitImage = (ImageView) itemView.findViewById(R.id.img_prohibit);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectStateImage = (ImageView) itemView.findViewById(R.id.img_select_state);
        }

        public void bind(CancelBorderTypeModel model) {
           prohibitImage.setImageResource(model.getCancelBorderImg());
           nameView.setText(model.getCancelBorderTxt());
           selectStateImage.setImageResource(
                   model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);

            // The click handler is attached only if a listener is set at bind time. The lambda
            // reads the listener field again when the row is tapped.
            if (listener != null) {
                itemView.setOnClickListener(v -> {
                    onItemClick(model, v);
                });
            }
        }

        private void onItemClick(CancelBorderTypeModel model, View itemView) {
            listener.onCancelBorderClick(model);
        }
    }


    class BorderTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorImage, selectStateImage;
        private TextView sizeText;
        private BorderTypeModel model;
        private View dashedLine;
        private View extrasPosition;

        public BorderTypeViewHolder(View itemView) {
            super(itemView);
            colorImage = (ImageView) itemView.findViewById(R.id.img_color_item);
            sizeText = (TextView) itemView.findViewById(R.id.tv_border_size);
            selectStateImage = (ImageView) itemView.findViewById(R.id.img_select_state);
            dashedLine = itemView.findViewById(R.id.v_dashed_line);
            extrasPosition = itemView.findViewById(R.id.v_extras_position);
            // Attached once per holder. A tap reports whichever model the latest bind stored, and
            // the listener is checked at tap time, so a setListener call made after binding still
            // takes effect.
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View itemView) {
            if (listener != null) {
                listener.onBorderTypeClick(model);
            }
        }

        public void bind(BorderTypeModel model) {
            this.model = model;
            // The map is read for a Bitmap under "value" and a number under "height". A missing
            // height fails when it is unboxed to int.
            Map<String, Object> map = model.getBorderInfo();
            colorImage.setImageBitmap((Bitmap) map.get("value"));
            // Integer division by 6: a height of 18 shows 3, and a height of 20 also shows 3.
            int size = (int) map.get("height") / 6;
            sizeText.setText(String.valueOf(size));
            selectStateImage.setImageResource(model.isSelectedState() ?
                    R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
            updateLayout(model);
        }

        /**
         * Picks one of three cases from the row's place in its group. In a group of 3, index 0
         * gets a top-rounded background with no bottom edge. Index 1 gets side strokes only. Index
         * 2 gets a bottom-rounded background, a 15 dp bottom margin and no dashed divider, and so
         * does any index not below groupSize - 1. A one-item group has index 0 and so takes the
         * first case.
         */
        private void updateLayout(BorderTypeModel model) {
            // Reset to visible first, because a recycled holder may have hidden the line when it
            // last showed a group's final row.
            dashedLine.setVisibility(View.VISIBLE);
            // The margins are changed on the view's current params object in place.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.getIndexOfGroup() == 0) {
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
                lp.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0,
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0);
            }else if(model.getIndexOfGroup() > 0 &&
                    model.getIndexOfGroup() < model.getGroupSize() - 1) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
                lp.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0,
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0);
            }else {
                dashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
                lp.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0,
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f),
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f));
            }
        }
    }
}
