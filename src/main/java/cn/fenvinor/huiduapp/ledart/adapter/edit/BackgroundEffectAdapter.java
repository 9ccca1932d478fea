/*
 * Shows a list of background effect choices. Each row is bound from a BackgroundModel cast out of
 * the shared data list, so every entry must be a BackgroundModel. onCreateViewHolder inflates one
 * row layout, and onBindViewHolder tags the row with its position before the holder fills it. A
 * tapped row hands its model to the registered listener. The list is held by reference, not
 * copied, so the caller's later changes appear after the next notify call.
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
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class BackgroundEffectAdapter extends RecyclerView.Adapter<BackgroundEffectAdapter.BackgroundViewHolder> {
    private Context mContext;
    /**
     * Held exactly as the caller passed it; null is allowed and counts as zero items in
     * getItemCount.
     */
    private List<RecyclerViewDataModel> mDatas;

    private OnBackgroundEffectClickListener mListener;
    private LayoutInflater mInflate;

    public BackgroundEffectAdapter(Context context, List<RecyclerViewDataModel> dataList) {
        this.mContext = context;
        this.mInflate = LayoutInflater.from(context);
        this.mDatas = dataList;
    }


    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(mInflate.inflate(R.layout.item_bacgound, parent,false));
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        holder.mExtrasPosition.setTag(position);
        holder.refreshData((BackgroundModel) mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgProhibit;
        private ImageView mImgBackground;
        private TextView  mTxtBackground;
        private ImageView mImgSelected;

        private View      mExtrasPosition;

        public BackgroundViewHolder(View itemView) {
            super(itemView);

            mImgProhibit      = (ImageView) (itemView.findViewById(R.id.img_prohibit));
            mImgBackground    = (ImageView) (itemView.findViewById(R.id.img_background));
            mTxtBackground    = (TextView)  (itemView.findViewById(R.id.txt_background));
            mImgSelected      = (ImageView) (itemView.findViewById(R.id.img_state));

            mExtrasPosition   = itemView.findViewById(R.id.v_extras_position);
        }

        /**
         * Group index 0 shows the prohibit icon and no text. Any other index hides the icon and
         * shows the model's name. In both cases the selection mark follows isSelectedState.
         */
        public void refreshData(BackgroundModel backgroundModel) {
            if (backgroundModel.getIndexOfGroup() == 0) {
                mImgProhibit.setVisibility(View.VISIBLE);
                mImgBackground.setVisibility(View.GONE);
                mTxtBackground.setVisibility(View.GONE);
            } else {
                mImgProhibit.setVisibility(View.GONE);
                mImgBackground.setVisibility(View.GONE);
                mTxtBackground.setVisibility(View.VISIBLE);
                mTxtBackground.setText(backgroundModel.getName());
            }
            mImgSelected.setVisibility(backgroundModel.isSelectedState() ? View.VISIBLE : View.GONE);

            // The click handler is attached only if a listener exists at bind time. A listener set
            // after rows are bound takes effect only when they are rebound, and a recycled row
            // keeps any handler from an earlier binding.
            if (null != mListener){
                itemView.setOnClickListener(v -> mListener.onEffectItemClick(backgroundModel));
            }

        }
    }


    /**
     * Replaces the listener; see the bind-time rule in refreshData for when it reaches existing
     * rows.
     */
    public void setListener(OnBackgroundEffectClickListener mListener) {
        this.mListener = mListener;
    }


    /**
     * 点击监听
     */
    public interface OnBackgroundEffectClickListener{
        void onEffectItemClick(BackgroundModel backgroundModel);
    }
}
