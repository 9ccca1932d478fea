/*
 * Shows a list of numbers, each drawn in one of three styles according to its model's selection
 * and highlight flags. The adapter keeps a reference to the caller's list, so changes to that list
 * appear once the caller notifies the adapter. A tap reports the tapped model together with the
 * fromType value passed to setListener, which lets one listener tell apart several lists that use
 * this adapter.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

/**
 * @description 灯线数Adapter
 */
public class HardwareSmartBrightLinesAdapter extends RecyclerView.Adapter<HardwareSmartBrightLinesAdapter.SizeViewHolder> {

    private List<NumberModel> mDatas;
    private final LayoutInflater mInflate;
    private OnNumberItemClickListener mListener;
    /**
     * Passed back unchanged with every click, and stays 0 until setListener is called.
     */
    private int mFromType;

    public interface OnNumberItemClickListener {
        void onNumberItemClick(NumberModel model, int fromType);
    }

    public HardwareSmartBrightLinesAdapter(Context context, List<NumberModel> datas) {
        mDatas = datas;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflate.inflate(R.layout.item_number, parent, false);
        return new SizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SizeViewHolder holder, int position) {
        NumberModel model = mDatas.get(position);
        holder.refreshData(model);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    class SizeViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvSize;

        public SizeViewHolder(View itemView) {
            super(itemView);
            mTvSize = (TextView) itemView.findViewById(R.id.tv_number);
        }

        /**
         * Selection outranks highlight. A selected number gets white text on a solid blue
         * background even if it is also highlighted. A highlighted one gets blue text with a blue
         * outline, and all others get grey text with a grey outline. Text colour and background
         * are both set on each bind, so recycled views carry no old style.
         */
        public void refreshData(NumberModel model) {
            mTvSize.setText(String.valueOf(model.getNum()));
            if (model.isSelectState()) {
                mTvSize.setTextColor(Color.parseColor("#ffffff"));
                mTvSize.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
            } else {
                if (model.isHighlight()) {
                    mTvSize.setTextColor(Color.parseColor("#3366ff"));
                    mTvSize.setBackgroundResource(R.drawable.bg_round_3_rectangle_stroke_3399ff_transparent);
                } else {
                    mTvSize.setTextColor(Color.parseColor("#666666"));
                    mTvSize.setBackgroundResource(R.drawable.bg_round_3_rectangle_stroke_d7_transparent);
                }
            }
            mTvSize.setOnClickListener((view) -> {
                if (mListener != null) {
                    mListener.onNumberItemClick(model, mFromType);
                }
            });
        }
    }

    /**
     * The listener and fromType are set together, and a click reads both when the tap happens.
     */
    public void setListener(OnNumberItemClickListener listener, int fromType) {
        mListener = listener;
        mFromType = fromType;
    }
}
