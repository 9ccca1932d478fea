/*
 * Shows a mixed list of section headers, a cancel-border row and selectable border rows.
 * getItemViewType turns each model's ItemType into its ordinal, onCreateViewHolder inflates one of
 * three layouts for that ordinal, and onBindViewHolder casts the model to match the holder class
 * it got. Selection comes only from flags on the models; the adapter never changes them and only
 * passes clicked models to the one OnBorderTypeItemClickListener. Border rows are drawn as grouped
 * cards using each model's indexOfGroup and groupSize.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;
import java.util.Map;

public class BorderTypeAdapter extends RecyclerView.Adapter {

    private static final String TAG = BorderTypeAdapter.class.getSimpleName();


    /**
     * Holds the list passed to the constructor by reference, so setData refills the caller's own
     * list in place.
     */
    private List<RecyclerViewDataModel> mDatas;
    private OnBorderTypeItemClickListener mListener;

    public BorderTypeAdapter(List<RecyclerViewDataModel> datas) {
        this.mDatas = datas;
    }

    /**
     * Clears and copies into the existing list without notifying the adapter, so the caller must
     * call a notify method afterwards. A null datas leaves the list empty, and if the constructor
     * got null this call does nothing.
     */
    public void setData(List<RecyclerViewDataModel> datas) {
        if (mDatas != null) {
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the five ItemType values tested below get a holder; any other view type leaves this
        // null.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types are ItemType ordinals, which matches getItemViewType, so both sides stay
        // consistent even if the enum is reordered.
        if (viewType == ItemType.SECTION.ordinal()) {
            View view = inflater.inflate(R.layout.item_detail_setting_section, parent, false);
            holder = new SectionViewHolder(view);
        } else if (viewType == ItemType.CANCEL_BORDER.ordinal()) {
            View view = inflater.inflate(R.layout.item_border_0, parent, false);
            holder = new CancelBorderViewHolder(view);
        } else if (viewType == ItemType.SINGLE_BORDER.ordinal()
                || viewType == ItemType.DOUBLE_BORDER.ordinal()
                || viewType == ItemType.THIRD_BORDER.ordinal()) {
            // The single, double and third border types share one layout and one holder class.
            View view = inflater.inflate(R.layout.item_border_1, parent, false);
            holder = new ChooseBorderViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on getItemViewType having routed this position to the holder for
        // its model class; a model whose ItemType does not match its class throws
        // ClassCastException.
        RecyclerViewDataModel model = mDatas.get(position);
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionBorderViewHolder = (SectionViewHolder) holder;
            sectionBorderViewHolder.refreshData((SectionModel) model);
        } else if (holder instanceof CancelBorderViewHolder) {
            CancelBorderViewHolder cancelBorderViewHolder = (CancelBorderViewHolder) holder;
            cancelBorderViewHolder.refreshData((CancelBorderTypeModel) model);
        } else if (holder instanceof ChooseBorderViewHolder) {
            ChooseBorderViewHolder chooseBorderViewHolder = (ChooseBorderViewHolder) holder;
            // The tag is set again on every bind because a recycled holder may now show a
            // different position.
            chooseBorderViewHolder.mExtrasPosition.setTag(position);
            chooseBorderViewHolder.refreshData((BorderTypeModel) model);
        }
    }


    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Reads the model at this position, so the position must be below getItemCount.
        return mDatas.get(position).getItemType().ordinal();
    }


    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvSection;

        public SectionViewHolder(View itemView) {
            super(itemView);
            mTvSection = (TextView) itemView.findViewById(R.id.tv_group_section);
        }

        /**
         * A null model or name clears the text so a recycled header does not keep an earlier
         * title.
         */
        public void refreshData(SectionModel model) {
            if (model != null
                    && model.getSectionName() != null) {
                mTvSection.setText(model.getSectionName());
            } else {
                mTvSection.setText("");
            }
        }
    }


    class CancelBorderViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgProhibit;
        private TextView mTxtName;
        private ImageView mImgState;

        public CancelBorderViewHolder(View itemView) {
            super(itemView);
            mImgProhibit = (ImageView) itemView.findViewById(R.id.img_prohibit);
            mTxtName = (TextView) itemView.findViewById(R.id.tv_name);
            mImgState = (ImageView) itemView.findViewById(R.id.img_select_state);
        }


        /**
         * Model getters are used directly, so the model must not be null here.
         */
        public void refreshData(final CancelBorderTypeModel model) {

            mImgProhibit.setImageResource(model.getCancelBorderImg());
            mTxtName.setText(model.getCancelBorderTxt());
            mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);

            // The click listener is attached only when a listener exists at bind time; the lambda
            // reads mListener again when clicked and passes the model bound here.
            if (mListener != null) {
                itemView.setOnClickListener(v -> mListener.onCancelBorderItemClick(model));
            }

        }

    }


    class ChooseBorderViewHolder extends RecyclerView.ViewHolder {

        private View mExtrasPosition;

        private ImageView mImgBorder;

        private TextView mTvBorderSize;

        private ImageView mImgState;

        /**
         * Updated on every bind so the click listener, set once in the constructor, reports the
         * row currently shown.
         */
        private BorderTypeModel mBorderTypeModel;

        private View mDashedLine;

        public ChooseBorderViewHolder(View itemView) {
            super(itemView);
            mImgBorder = (ImageView) itemView.findViewById(R.id.img_color_item);
            mTvBorderSize = (TextView) itemView.findViewById(R.id.tv_border_size);
            mImgState = (ImageView) itemView.findViewById(R.id.img_select_state);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
            mExtrasPosition = itemView.findViewById(R.id.v_extras_position);

            // Attached once per holder; mListener is checked at click time, so setListener works
            // whether it is called before or after binding.
            itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onChooseBorderItemCLick(mBorderTypeModel);
                }
            });

        }


        public void refreshData(BorderTypeModel model) {
            mBorderTypeModel = model;
            // The map must hold a Bitmap under "value" and an integer under "height"; a missing
            // "height" fails on unboxing.
            Map<String, Object> borderInfo = model.getBorderInfo();
            mImgBorder.setImageBitmap((Bitmap) borderInfo.get("value"));
            int height = (int) borderInfo.get("height");
            // The shown size is height divided by 6 with integer truncation, e.g. a height of 20
            // shows 3.
            int originHeight = height / 6;
            mTvBorderSize.setText(String.valueOf(originHeight));
            mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
            handleBorder(model);
        }

        /**
         * Draws the row as part of a card: index 0 gets a rounded top, indexes between 0 and
         * groupSize - 1 get side strokes only, and any other index gets a rounded bottom, no
         * dashed line and a 15dp bottom margin. With groupSize 3, indexes 0, 1 and 2 become top,
         * middle and bottom. With groupSize 1, index 0 takes the top branch.
         */
        private void handleBorder(BorderTypeModel model) {
            // Reset on every bind because a recycled holder may have hidden it as a bottom row.
            mDashedLine.setVisibility(View.VISIBLE);
            // Margins are changed on the LayoutParams object the item already carries.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.getIndexOfGroup() == 0) {
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);

                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0, (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0);
            } else if (model.getIndexOfGroup() > 0 && model.getIndexOfGroup() < model.getGroupSize() - 1) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0, (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0);
            } else {
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
                layoutParams.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), 0, (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15), (int) DensityUtil.dpToPxF(FenvinorApplication.getApp(), 15));
            }
        }

    }


    /**
     * Border rows read this field at click time; cancel rows only get a click listener if one was
     * set when they were bound.
     */
    public void setListener(OnBorderTypeItemClickListener listener) {
        this.mListener = listener;
    }


    /**
     * Each callback receives the model bound to the row that was clicked.
     */
    public interface OnBorderTypeItemClickListener {

        void onCancelBorderItemClick(CancelBorderTypeModel model);

        void onChooseBorderItemCLick(BorderTypeModel model);
    }
}
