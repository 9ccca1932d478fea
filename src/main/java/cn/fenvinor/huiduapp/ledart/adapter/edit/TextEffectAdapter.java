/*
 * Lists text effect entries in a RecyclerView, each row showing a name, a checked or unchecked
 * radio image, and either a dashed divider or a bottom border depending on its place in its group.
 * getItemViewType returns the ordinal of each item's ItemType, onCreateViewHolder inflates a row
 * for the TEXT_EFFECT ordinal, and onBindViewHolder casts the item to EffectModel and hands it to
 * the holder. The list given to the constructor is held by reference and refilled in place by
 * setData, and row clicks go to the listener set through setListener.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.EffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class TextEffectAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflate;
    /**
     * The same list object the constructor received, so setData changes the caller's list too.
     */
    private List<RecyclerViewDataModel> mDatas;
    private OnEffectClickListener mListener;

    public TextEffectAdapter(Context context, List<RecyclerViewDataModel> datas) {
        this.mInflate = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    public void setData(List<RecyclerViewDataModel> datas) {
        // Null or empty input keeps the current items, and passing the held list itself is skipped
        // because clearing it first would also empty the source.
        if (EmptyUtils.isNotEmpty(datas) && datas != mDatas) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EffectViewHolder holder = null;
        if (viewType == ItemType.TEXT_EFFECT.ordinal()) {
            View view = mInflate.inflate(R.layout.item_sc_text_effect, parent, false);
            holder = new EffectViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Items are cast to EffectModel, since the only holder created is for TEXT_EFFECT rows.
        RecyclerViewDataModel model = mDatas.get(position);
        if (holder instanceof EffectViewHolder) {
            EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
            effectViewHolder.refreshData((EffectModel) model);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getItemType().ordinal();
    }

    public void setListener(OnEffectClickListener listener) {
        this.mListener = listener;
    }

    public interface OnEffectClickListener {
        void onEffectItemClick(EffectModel effect);
    }


    class EffectViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private ImageView mImgState;
        private View mDashedLine;

        public EffectViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mImgState = (ImageView) itemView.findViewById(R.id.img_selected_state);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
        }

        public void refreshData(EffectModel model) {
            mTvName.setText(model.getEffectName());
            mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked :
                    R.drawable.circle_radio_unchecked);
            // The listener is read when the row is bound, so a row bound while mListener is null
            // gets no new click handler until it is bound again.
            if (mListener != null)
                itemView.setOnClickListener(v -> mListener.onEffectItemClick(model));
            handleBorder(model);
        }

        private void handleBorder(EffectModel model) {
            // Rows with an index from 0 up to groupSize minus 2 get the divider on white. In a
            // group of 3, indices 0 and 1 show it, while index 2 or any negative index hides it
            // and uses the bottom-stroke background.
            if (model.getIndexOfGroup() >= 0 && model.getIndexOfGroup() < (model.getGroupSize() - 1)) {
                mDashedLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                // LastView
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            }
        }
    }
}
