/*
 * Lists clock sub-settings, each with a name and a radio icon taken from the model's selection
 * flag, drawn as grouped cards. A click is sent to one of six OnSubSettingItemClickListener
 * callbacks chosen by the model's type. Every entry in the list is cast to ClockChooseModel when
 * bound, and the adapter never changes selection itself.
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
import cn.fenvinor.huiduapp.ledart.entity.model.ClockChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

/**
 * 时钟子项设置
 */
public class ClockSettingAdapter extends RecyclerView.Adapter<ClockSettingAdapter.MoreViewHolder> {

    /**
     * Holds the caller's list by reference; its entries must be ClockChooseModel or binding throws
     * ClassCastException.
     */
    private List<RecyclerViewDataModel> mDatas;
    private LayoutInflater mInflate;
    private Context mContext;
    private OnSubSettingItemClickListener mListener;

    public ClockSettingAdapter(Context context, List<RecyclerViewDataModel> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflate = LayoutInflater.from(context);
    }


    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, so viewType is not used.
        View view = mInflate.inflate(R.layout.item_single_effect, parent, false);
        return new MoreViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MoreViewHolder holder, int position) {
        RecyclerViewDataModel model = mDatas.get(position);
        holder.refreshData((ClockChooseModel) model);
    }


    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private ImageView mImgState;
        private View mDashedLine;

        public MoreViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mImgState = itemView.findViewById(R.id.img_select_status);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
        }

        public void refreshData(final ClockChooseModel model) {
            mTvName.setText(model.getName());
            mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);

            if (mListener != null) {
                // The type is read at click time from the model bound here; a type that is not one
                // of the six cases does nothing.
                itemView.setOnClickListener(v -> {
                    switch (model.getType()) {
                        case TIMEZONE:
                            mListener.onTimeZoneItemClick(model);
                            break;
                        case CLOCK_STYLE:
                            mListener.onClassicClockStyleItemClick(model);
                            break;
                        case TIME:
                            mListener.onTimeItemClick(model);
                            break;
                        case DATE:
                            mListener.onDateItemClick(model);
                            break;
                        case WEEK:
                            mListener.onWeekItemClick(model);
                            break;
                        case SINGLE_LINE:
                            mListener.onSingleLineItemClick(model);
                            break;
                    }
                });
            }
            // Runs after content binding so margins and background match this row's place in its
            // group.
            handleItemViewBorder(model, itemView);
        }

        /**
         * Index 0 gets 15dp side and top margins and a rounded top, indexes between 0 and
         * groupSize - 1 get side margins only, and any other index gets a 15dp bottom margin, a
         * rounded bottom and no dashed line. With groupSize 4, index 0 is top, 1 and 2 are middle
         * and 3 is bottom. With groupSize 1, index 0 takes the top branch.
         */
        public void handleItemViewBorder(ClockChooseModel model, View itemView) {
            // Reset to visible on every bind because a recycled holder may have hidden it as a
            // bottom row.
            mDashedLine.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.getIndexOfGroup() == 0) {
                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0);
                // The edited params are set again so the new margins take effect.
                itemView.setLayoutParams(layoutParams);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
            } else if (model.getIndexOfGroup() > 0 && model.getIndexOfGroup() < model.getGroupSize() - 1) {
                // Converting 0dp gives a 0px top margin, so middle rows join the card without
                // gaps.
                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 0), (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0);
                itemView.setLayoutParams(layoutParams);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
            } else {
                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0, (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15));
                itemView.setLayoutParams(layoutParams);
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
            }
        }
    }

    /**
     * Clicks read mListener only if it was non-null when the row was bound.
     */
    public void setListener(OnSubSettingItemClickListener listener) {
        this.mListener = listener;
    }


    /**
     * Each callback gets the model of the clicked row; which callback is called depends only on
     * the model's type.
     */
    public interface OnSubSettingItemClickListener {
        void onTimeZoneItemClick(ClockChooseModel model);

        void onClassicClockStyleItemClick(ClockChooseModel model);

        void onTimeItemClick(ClockChooseModel model);

        void onDateItemClick(ClockChooseModel model);

        void onWeekItemClick(ClockChooseModel model);

        void onSingleLineItemClick(ClockChooseModel model);
    }
}
