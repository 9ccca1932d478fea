/*
 * Lists border effect settings made of section headers, number pickers that can be collapsed, and
 * effect rows drawn as grouped cards with a radio mark. Each model's ItemType ordinal is its view
 * type and selects both the layout and the cast used when binding. Number picks and effect taps
 * are not applied here. The adapter passes either the model and index or the tapped effect model
 * to OnBorderEffectItemClickListener, which makes any state changes.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.view.HDNumberPicker;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class BorderEffectAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BorderEffectAdapter";
    private Context mContext;
    /**
     * This is the caller's own list. setData clears and refills it in place, so the caller sees
     * the same contents.
     */
    private List<RecyclerViewDataModel> mDatas;

    private OnBorderEffectItemClickListener mListener;
    private LayoutInflater mInflate;

    public BorderEffectAdapter(Context context, List<RecyclerViewDataModel> dataList) {
        this.mContext = context;
        this.mInflate = LayoutInflater.from(context);
        this.mDatas = dataList;
    }

    public void setData(List<RecyclerViewDataModel> dataList){
        // Null or empty input is ignored and the current items stay, so this method cannot clear
        // the list. It makes no notify call.
        if (EmptyUtils.isNotEmpty(dataList)){
            mDatas.clear();
            mDatas.addAll(dataList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Unknown view types yield a null holder, so every model must report SECTION,
        // NUMBER_CHOOSE or BORDER_EFFECT.
        if (viewType == ItemType.SECTION.ordinal()) {
            View view = mInflate.inflate(R.layout.item_detail_setting_section, parent,false);
            viewHolder = new SectionViewHolder(view);

        } else if (viewType == ItemType.NUMBER_CHOOSE.ordinal()) {
            View view = mInflate.inflate(R.layout.item_number_choose, parent,false);
            viewHolder = new NumberChooseViewHolder(view);

        } else if (viewType == ItemType.BORDER_EFFECT.ordinal()) {
            View view = mInflate.inflate(R.layout.item_single_effect, parent,false);
            viewHolder = new EffectViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel editDetailModel =  mDatas.get(position);

        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.refreshData((SectionModel) editDetailModel);
        } else if (holder instanceof NumberChooseViewHolder) {
            NumberChooseViewHolder chooseViewHolder = (NumberChooseViewHolder) holder;
            chooseViewHolder.refreshData((NumberChooseModel) editDetailModel);
        } else if (holder instanceof EffectViewHolder) {
            EffectViewHolder commonViewHolder = (EffectViewHolder) holder;
            // The tag must be set before refreshData runs, because refreshData reads it back and
            // unboxes it as an int; a missing tag would throw there.
            commonViewHolder.mExtrasPosition.setTag(position);
            commonViewHolder.refreshData((BorderEffectModel) editDetailModel);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getItemType().ordinal();
    }


    class NumberChooseViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnSelectedItemChangedListener{
        private HDNumberPicker mNumChoose;
        private NumberChooseModel mCurrentModel;


        public NumberChooseViewHolder(View itemView) {
            super(itemView);
            mNumChoose = (HDNumberPicker) itemView.findViewById(R.id.num_choose);
            mNumChoose.setDisplayCount(7);

            mNumChoose.setOnSelectedItemChangedListener(this);
        }

        /**
         * Always loads number data, whatever the model type, and then sizes the row by the model's
         * show flag.
         */
        public void refreshData(NumberChooseModel chooseModel) {
            this.mCurrentModel = chooseModel;
            mNumChoose.setItemList(chooseModel.getNumberChooseData());
            mNumChoose.setSelectedIndex(chooseModel.getMiddleIndex());
            handleBorder(mCurrentModel);
        }

        /**
         * Hiding collapses the row to 0 by 0 instead of removing it, so list positions stay the
         * same; a shown row is full width and 40 dp tall. Both branches set width and height, so a
         * recycled row never keeps the other state.
         */
        private void handleBorder(NumberChooseModel numberChooseModel) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (numberChooseModel.isShow()){
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(FenvinorApplication.getApp(), 40);

            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            // Reapplying the params requests a new layout so the size change takes effect.
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void onSelectedItemChanged(View view, int index) {
            // The model's middle index is not updated here. The listener gets the model and the
            // new index and decides what to store.
            if (null != mListener && mCurrentModel != null){
                mListener.onNumberChooseItemPosition(mCurrentModel, index);
            }
        }
    }


    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvSection;

        public SectionViewHolder(View itemView) {
            super(itemView);
            mTvSection = (TextView) itemView.findViewById(R.id.tv_group_section);
        }

        public void refreshData(SectionModel section) {
            if (null != section && null != section.getSectionName()) {
                mTvSection.setText(section.getSectionName());
            } else {
                mTvSection.setText("");
            }
        }
    }


    /**
     * 边框效果
     */
    class EffectViewHolder extends RecyclerView.ViewHolder{
        private TextView  mTvName;
        private ImageView mImgState;
        private View      mDashedLine;
        private View      mExtrasPosition;

        public EffectViewHolder(View itemView) {
            super(itemView);

            mTvName       = (TextView)  itemView.findViewById(R.id.tv_name);
            mImgState     = (ImageView) itemView.findViewById(R.id.img_select_status);
            mDashedLine   = itemView.findViewById(R.id.v_dashed_line);
            mExtrasPosition = itemView.findViewById(R.id.v_extras_position);
        }

        public void refreshData(BorderEffectModel model) {
            this.mTvName.setText(model.getEffectName());
            mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked
                    : R.drawable.circle_radio_unchecked);

            int position = (int) mExtrasPosition.getTag();

            if (null != mListener){
                // Attached only if a listener exists at bind time; rows bound earlier keep
                // whatever click handler they already had.
                itemView.setOnClickListener(v -> mListener.onEffectItemClick(model));
            }

            handleBorder(model);

        }

        /**
         * Draws each effect as part of one card. Index 0 gets a rounded top, indexes between 0 and
         * groupSize - 1 get side strokes only, and anything else counts as the last item: rounded
         * bottom, no dashed divider and a 15 dp bottom margin. For a group of 4, index 0 is the
         * top, 1 and 2 are the middle, and 3 is the bottom; a group of 1 shows only the top style.
         */
        private void handleBorder(BorderEffectModel bodelEffect) {
            // The divider is made visible first because a recycled row may have hidden it while
            // showing a last item.
            mDashedLine.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            if (bodelEffect.getIndexOfGroup() == 0) {
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
                // Every case keeps 15 dp side margins; only the last item adds space below, after
                // the end of its card.
                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(),15), 0, (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0);

            } else if (bodelEffect.getIndexOfGroup() > 0 && bodelEffect.getIndexOfGroup() < (bodelEffect.getGroupSize() - 1)) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(),15), 0, (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0);

            } else {
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(),15), 0,
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(),15),  (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15));
            }
        }
    }

    /**
     * 点击监听
     */
    public void setListener(OnBorderEffectItemClickListener mListener) {
        this.mListener = mListener;
    }


    /**
     * 点击监听
     */
    public interface OnBorderEffectItemClickListener {
        /**
         * Called on every picker change with the bound model and the new index.
         */
        void onNumberChooseItemPosition(NumberChooseModel numberChooseModel, int index);

        /** 边框特效 */
        void onEffectItemClick(BorderEffectModel borderEffect);
    }
}
