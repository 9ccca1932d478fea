/*
 * Drives a mixed settings list of section headers, a number picker row and border effect choices,
 * and forwards picks and taps to DetailSettingListener. The view type is the ordinal of each
 * model's ItemType. onCreateViewHolder maps three ordinals to layouts and holders.
 * onBindViewHolder chooses the bind path by holder class and casts the model to the matching type.
 * Border effect rows are shaped into grouped cards by their index within the group. The number row
 * is either shown at a fixed height or collapsed to zero size, depending on its model.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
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
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.view.HDNumberPicker;

import java.util.List;

public class DetailSettingAdapter2 extends RecyclerView.Adapter{
    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor. A null or empty list means zero rows.
     */
    private List<RecyclerViewDataModel> mItems;
    private DetailSettingListener mListener;
    private Context mContext;

    public void setListener(DetailSettingListener listener) {
        mListener = listener;
    }

    public DetailSettingAdapter2(Context context, List<RecyclerViewDataModel> items) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mItems = items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Left null for any view type other than section, number choose or border effect.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if(viewType == ItemType.SECTION.ordinal()) {
            view = mInflater.inflate(R.layout.item_detail_setting_section, parent, false);
            viewHolder = new SectionViewHolder(view);

        }else if(viewType == ItemType.NUMBER_CHOOSE.ordinal()) {
            view = mInflater.inflate(R.layout.item_number_choose, parent, false);
            viewHolder = new NumberChooseViewHolder(view);

        }else if(viewType == ItemType.BORDER_EFFECT.ordinal()) {
            view = mInflater.inflate(R.layout.item_single_effect, parent, false);
            viewHolder = new BorderEffectViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerViewDataModel itemModel = mItems.get(position);
        if(viewHolder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;
            sectionViewHolder.bind((SectionModel) itemModel);

        }else if(viewHolder instanceof NumberChooseViewHolder) {
            NumberChooseViewHolder numberChooseViewHolder = (NumberChooseViewHolder) viewHolder;
            numberChooseViewHolder.bind((NumberChooseModel) itemModel);

        }else if(viewHolder instanceof BorderEffectViewHolder) {
            BorderEffectViewHolder borderEffectViewHolder = (BorderEffectViewHolder) viewHolder;
            // Must be set before bind, which reads this tag back and unboxes it to int. A missing
            // tag would fail there.
            borderEffectViewHolder.extrasPosition.setTag(position);
            borderEffectViewHolder.bind((BorderEffectModel) itemModel);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mItems) ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ItemType ordinal serves as the view type that onCreateViewHolder compares against.
        return mItems.get(position).getItemType().ordinal();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView sectionNameView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionNameView = (TextView) itemView.findViewById(R.id.tv_group_section);
        }

        public void bind(SectionModel sectionModel) {
            // A missing model or name clears the text, so a recycled header shows no stale name.
            if (sectionModel != null && sectionModel.getSectionName() != null) {
                sectionNameView.setText(sectionModel.getSectionName());
            }else {
                sectionNameView.setText("");
            }
        }
    }

    class BorderEffectViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectStatusView;
        private TextView nameView;
        private View dashedLine;
        private View extrasPosition;

        public BorderEffectViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectStatusView = (ImageView) itemView.findViewById(R.id.img_select_status);
            dashedLine = itemView.findViewById(R.id.v_dashed_line);
            extrasPosition = itemView.findViewById(R.id.v_extras_position);
        }

        public void bind(BorderEffectModel borderEffectModel) {
            nameView.setText(borderEffectModel.getEffectName());
            selectStatusView.setImageResource(
                    borderEffectModel.isSelectedState() ?
                            R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);

            int position = (int)extrasPosition.getTag(); //当前的positions
            // The listener field is read again at tap time. If it is null at bind time, no handler
            // is attached.
            if (mListener != null) {
                itemView.setOnClickListener(v -> {
                    onItemClick(borderEffectModel, v);
                });
            }
            updateLayout(borderEffectModel);
        }

        private void onItemClick(BorderEffectModel borderEffectModel, View v) {
            mListener.onBorderEffectClick(borderEffectModel);
        }

        /**
         * In a group of 3, index 0 gets a top-rounded card top with 15 dp side margins. Index 1
         * gets side strokes only. Index 2 gets a bottom-rounded background, a 15 dp bottom margin
         * and no dashed line. Indexes at or beyond groupSize - 1 take the last case, and a
         * one-item group takes the first.
         */
        private void updateLayout(BorderEffectModel borderEffectModel) {
            // Restores visibility that a recycled holder may have turned off while showing a
            // group's last row.
            dashedLine.setVisibility(View.VISIBLE);
            // The margins are changed on the view's current params object in place.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (borderEffectModel.getIndexOfGroup() == 0) {
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
                lp.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0,
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0);
            }else if(borderEffectModel.getIndexOfGroup() > 0 &&
                    borderEffectModel.getIndexOfGroup() < borderEffectModel.getGroupSize() - 1) {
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

    class NumberChooseViewHolder extends RecyclerView.ViewHolder
            implements HDNumberPicker.OnSelectedItemChangedListener {
        private HDNumberPicker picker;
        private NumberChooseModel model;

        public NumberChooseViewHolder(View itemView) {
            super(itemView);
            picker = (HDNumberPicker) itemView.findViewById(R.id.num_choose);
            // The picker shows seven entries at a time and reports changes to this holder. This is
            // set once per holder, not on every bind.
            picker.setDisplayCount(7);
            picker.setOnSelectedItemChangedListener(this);
        }

        public void bind(NumberChooseModel model) {
            // Kept so that onSelectedItemChanged can report which model the pick belongs to.
            this.model = model;
            picker.setItemList(model.getNumberChooseData());
            // Each bind starts the picker at the model's middle index.
            picker.setSelectedIndex(model.getMiddleIndex());
            updateLayout(model);
        }

        private void updateLayout(NumberChooseModel model) {
            RecyclerView.LayoutParams lp =(RecyclerView.LayoutParams)itemView.getLayoutParams();
            // A hidden row keeps its place in the list but takes zero width and height. A shown
            // row spans the full width at 40 dp tall.
            if(model.isShow()) {
                lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                lp.height = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 40F);
            }else {
                lp.width = 0;
                lp.height = 0;
            }
            itemView.setLayoutParams(lp);
        }

        @Override
        public void onSelectedItemChanged(View view, int index) {
            // Before the first bind the model is null, so changes made then are dropped, as are
            // changes made while no listener is set.
            if (mListener != null && model != null) {
                mListener.onNumberChosen(model, index);
            }
        }
    }

    public interface DetailSettingListener {
        //边框选择--单/双/三线对应的边框界面点击事件
        void onBorderEffectClick(BorderEffectModel model);

        //数字选择事件
        void onNumberChosen(NumberChooseModel model, int index);

    }
}
