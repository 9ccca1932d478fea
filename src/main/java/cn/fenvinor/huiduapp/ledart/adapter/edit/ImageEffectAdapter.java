/*
 * Shows a list of image effects in a RecyclerView. Each row shows a name and a radio-style
 * selection icon, and taps go to an OnEffectClickListener. Items are RecyclerViewDataModel entries
 * whose ItemType ordinal serves as the view type. Only the IMAGE_EFFECT type is inflated here, and
 * its items are treated as EffectModel. Rows are styled by their index within a group: rows inside
 * a group get a dashed separator, and the last row of a group gets a bottom-border background
 * instead.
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

public class ImageEffectAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflate;
    private List<RecyclerViewDataModel> mDatas;
    private OnEffectClickListener mListener;

    public ImageEffectAdapter(Context context, List<RecyclerViewDataModel> datas) {
        mInflate = LayoutInflater.from(context);
        mDatas = datas;
    }

    /**
     * Copies the given items into the list the adapter already holds instead of swapping the
     * reference. Empty input and the same list instance are ignored. No notify method is called
     * here, so the caller must notify the adapter before the change is drawn.
     */
    public void setData(List<RecyclerViewDataModel> datas) {
        if (EmptyUtils.isNotEmpty(datas) && datas != mDatas) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The view type is the item's ItemType ordinal, from getItemViewType, so only items typed
        // IMAGE_EFFECT get an EffectViewHolder here.
        if (viewType == ItemType.IMAGE_EFFECT.ordinal()) {
            View view = mInflate.inflate(R.layout.item_sc_image_effect, parent, false);
            viewHolder = new EffectViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel model = mDatas.get(position);
        if (holder instanceof EffectViewHolder) {
            EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
            // Items whose view type is IMAGE_EFFECT are assumed to be EffectModel instances. Any
            // other class would make this cast throw ClassCastException.
            effectViewHolder.refreshData((EffectModel) model);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the ItemType ordinal, which is the value onCreateViewHolder compares against.
        return mDatas.get(position).getItemType().ordinal();
    }

    public void setListener(OnEffectClickListener listener) {
        mListener = listener;
    }

    public interface OnEffectClickListener {
        void onEffectItemClick(EffectModel model);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private ImageView mImgState;
        private View mDashedLine;

        public EffectViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mImgState = itemView.findViewById(R.id.img_selected_state);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
        }

        public void refreshData(EffectModel model) {
            mTvName.setText(model.getEffectName());
            mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
            if (mListener != null) {
                // The lambda captures this bind's model and reads mListener at tap time, so it
                // always reports the model currently shown.
                itemView.setOnClickListener(v -> mListener.onEffectItemClick(model));
            }
            handleBorder(model);
        }

        private void handleBorder(EffectModel model) {
            // Example with a group size of 3: indices 0 and 1 get the dashed line and a white
            // background. Index 2, the last row, gets the bottom-stroke background and no dashed
            // line. A negative index also falls into the else branch.
            if (model.getIndexOfGroup() >= 0 && model.getIndexOfGroup() < model.getGroupSize() - 1) {
                mDashedLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            }
        }
    }
}
