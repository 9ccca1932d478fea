/*
 * Binds a mixed list of program-setting rows to a RecyclerView: toggle rows backed by
 * ProgramSwitchModel and tappable rows backed by ProgramMoreModel. getItemViewType returns the
 * ordinal of each model's ItemType, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder picks the holder by its class and casts the model to match, so a model's
 * ItemType must agree with its class. Each holder sends user actions to the one OnProgramClick
 * listener in mListener, choosing the callback by the model's own Type, and then sizes and
 * decorates its row. Rows whose model reports isShow() false shrink to zero size but stay in the
 * list. Handlers are only attached while a row is being bound, so setListener must be called
 * before binding for them to appear.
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
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ProgramMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ProgramSwitchModel;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ProgramAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from the constructor, so changes the caller makes to this list are what
     * binding and getItemCount see.
     */
    private List<RecyclerViewDataModel> mDatas;
    private LayoutInflater mInflate;
    /**
     * Optional; while null, rows show text and switch state but get no click or switch handlers.
     */
    private OnProgramClick mListener;

    public ProgramAdapter(Context context, List<RecyclerViewDataModel> datas) {
        mInflate = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the PROGRAM_SWITCH and PROGRAM_MORE ordinals produce a holder here.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ItemType.PROGRAM_SWITCH.ordinal()) {
            View view = mInflate.inflate(R.layout.item_switch, parent, false);
            holder = new SwitchViewHolder(view);

        } else if (viewType == ItemType.PROGRAM_MORE.ordinal()) {
            View view = mInflate.inflate(R.layout.item_sc_progrem_more, parent, false);
            holder = new MoreViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecyclerViewDataModel model = mDatas.get(position);
        // Dispatch goes by holder class, not view type; the cast relies on the model at this
        // position having the ItemType that created this holder, so a PROGRAM_MORE row must hold a
        // ProgramMoreModel.
        if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            moreViewHolder.refreshData((ProgramMoreModel) model);
        } else if (holder instanceof SwitchViewHolder) {
            SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
            switchViewHolder.refreshData((ProgramSwitchModel) model);
        }
    }

    @Override
    public int getItemCount() {
        // size() is only reached once EmptyUtils.isEmpty has judged the list non-empty; otherwise
        // the count is 0.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This ordinal is the key that onCreateViewHolder compares against, so both sides stay
        // consistent as long as each uses ordinal().
        return mDatas.get(position).getItemType().ordinal();
    }

    public void setListener(OnProgramClick listener) {
        mListener = listener;
    }

    /**
     * One callback per row Type: switch callbacks receive the new checked state plus the model,
     * and item callbacks receive only the tapped model.
     */
    public interface OnProgramClick {
        // 日期开关
        void onDateSwitch(boolean isSelected, ProgramSwitchModel model);

        // 时间开关
        void onTimeSwitch(boolean isSelected, ProgramSwitchModel model);

        // 持续时间开关
        void onDurationSwitch(boolean isSelected, ProgramSwitchModel model);

        // 生效日期
        void onDateStartItemClick(ProgramMoreModel model);

        // 失效日期
        void onDateStopItemClick(ProgramMoreModel model);

        // 生效时间
        void onTimeStartItemClick(ProgramMoreModel model);

        // 失效时间
        void onTimeStopItemClick(ProgramMoreModel model);

        // 设置星期
        void onWeekItemClick(ProgramMoreModel model);

        // 设置持续播放时间
        void onDurationItemClick(ProgramMoreModel model);

        // 设置边框
        void onBorderItemClick(ProgramMoreModel model);
    }

    /**
     * Holder for tappable rows: a name on the left, either text or a bitmap on the right, and two
     * dashed divider views that only some row types show.
     */
    class MoreViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private TextView mTvExtraInfo;
        private ImageView mImgExtraInfo;
        private View mDashTopLine;
        private View mDashBottomLine;

        public MoreViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_info_left);
            mTvExtraInfo = itemView.findViewById(R.id.tv_info_right);
            mImgExtraInfo = itemView.findViewById(R.id.img_info_right);
            mDashTopLine = itemView.findViewById(R.id.v_dashed_line_top);
            mDashBottomLine = itemView.findViewById(R.id.v_dashed_line);
        }

        /**
         * Colours and right-hand visibility are reset on every bind before the type switch adjusts
         * them, because a recycled holder keeps whatever the previous row set.
         */
        public void refreshData(ProgramMoreModel model) {
            final ProgramMoreModel.Type type = model.getType();
            mTvName.setText(model.getName());

            mTvExtraInfo.setText(model.getExtraInfo());
            mTvName.setTextColor(Color.parseColor("#333333"));
            mTvExtraInfo.setTextColor(Color.parseColor("#333333"));
            mTvExtraInfo.setVisibility(View.VISIBLE);
            mImgExtraInfo.setVisibility(View.GONE);
            // Click handlers, the grey name colour and setItemBorder all sit inside this check, so
            // without a listener a row keeps its default colours and its layout params unchanged.
            if (null != mListener) {
                switch (type) {
                    case DATE_START:
                        // The date, time and duration rows grey their label; WEEK keeps the dark
                        // label, and BORDER greys its right-hand text instead.
                        mTvName.setTextColor(Color.parseColor("#999999"));
                        // The lambda captures this bind's model, so binding a recycled holder
                        // again replaces the handler with one for the new model.
                        itemView.setOnClickListener(v -> mListener.onDateStartItemClick(model));
                        break;
                    case DATE_STOP:
                        mTvName.setTextColor(Color.parseColor("#999999"));
                        itemView.setOnClickListener(v -> mListener.onDateStopItemClick(model));
                        break;
                    case TIME_START:
                        mTvName.setTextColor(Color.parseColor("#999999"));
                        itemView.setOnClickListener(v -> mListener.onTimeStartItemClick(model));
                        break;
                    case TIME_STOP:
                        mTvName.setTextColor(Color.parseColor("#999999"));
                        itemView.setOnClickListener(v -> mListener.onTimeStopItemClick(model));
                        break;
                    case WEEK:
                        itemView.setOnClickListener(v -> mListener.onWeekItemClick(model));
                        break;
                    case DURATION_TIME:
                        mTvName.setTextColor(Color.parseColor("#999999"));
                        itemView.setOnClickListener(v -> mListener.onDurationItemClick(model));
                        break;
                    case BORDER:
                        mTvExtraInfo.setTextColor(Color.parseColor("#999999"));
                        // When a border bitmap exists, the image takes the place of the text;
                        // without one, the defaults set above keep the text visible and the image
                        // gone.
                        if (null != model.getBorderBitmap()) {
                            mTvExtraInfo.setVisibility(View.GONE);
                            mImgExtraInfo.setVisibility(View.VISIBLE);
                            mImgExtraInfo.setImageBitmap(model.getBorderBitmap());
                        }
                        itemView.setOnClickListener(v -> mListener.onBorderItemClick(model));
                        break;
                }
                setItemBorder(model);
            }
        }

        /**
         * Sets size, margins, dividers and background from the model's type. Both dividers start
         * hidden, so only the types that want them turn them back on.
         */
        private void setItemBorder(ProgramMoreModel model) {
            mDashTopLine.setVisibility(View.GONE);
            mDashBottomLine.setVisibility(View.GONE);
            // 10 dp converted to pixels, used only for the BORDER row's top and bottom margins.
            int margin10 = DensityUtil.dip2px(FenvinorApplication.getApp(), 10);
            // The cast holds because the row was inflated with the RecyclerView as parent, which
            // gives it RecyclerView.LayoutParams.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // A hidden row stays in the adapter but measures 0 x 0, so changing isShow and binding
            // again shows or hides it without shifting positions; a shown row is full width and 40
            // dp tall.
            if (model.isShow()) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(FenvinorApplication.getApp(), 40);
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }

            // Start rows show both dashed lines on white and stop rows end with a bottom stroke,
            // so DATE_START with DATE_STOP and TIME_START with TIME_STOP each read as one block.
            if (model.getType() == ProgramMoreModel.Type.DATE_START) {
                mDashTopLine.setVisibility(View.VISIBLE);
                mDashBottomLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.DATE_STOP) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.TIME_START) {
                mDashTopLine.setVisibility(View.VISIBLE);
                mDashBottomLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.TIME_STOP) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.WEEK) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.DURATION_TIME) {
                mDashTopLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
                // This resource replaces the white colour set on the line before, so the row ends
                // up with the bottom-stroke drawable.
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.BORDER) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
                // BORDER stands apart, with strokes on top and bottom and 10 dp gaps above and
                // below.
                layoutParams.setMargins(0, margin10, 0, margin10);
            }
            // Setting the params again requests a new layout, so the size and margin changes take
            // effect.
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holder for the date, time and duration toggle rows; its dashed and solid lines are hidden
     * once at creation and not touched during binding.
     */
    class SwitchViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private CustomSwitch mSwitchState;
        private View mDashedLine;
        private View mSolidLine;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mSwitchState = itemView.findViewById(R.id.switch_selected);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
            mSolidLine = itemView.findViewById(R.id.v_solid_line);
            mDashedLine.setBackgroundResource(R.drawable.bg_dashed_line_f2);
            mDashedLine.setVisibility(View.GONE);
            mSolidLine.setVisibility(View.GONE);
        }

        public void refreshData(ProgramSwitchModel model) {
            mTvName.setText(model.getName());
            mSwitchState.setChecked(model.isSelectedState());
            // Unlike MoreViewHolder, setItemBorder below runs even when no listener is set.
            if (null != mListener) {
                final ProgramSwitchModel.Type type = model.getType();
                switch (type) {
                    case DATE:
                        mTvName.setTextColor(Color.parseColor("#333333"));
                        mSwitchState.setOnCheckedChangeListener((view, isChecked) ->
                                mListener.onDateSwitch(isChecked, model));
                        break;
                    case TIME:
                        mTvName.setTextColor(Color.parseColor("#333333"));
                        mSwitchState.setOnCheckedChangeListener((view, isChecked) ->
                                mListener.onTimeSwitch(isChecked, model));
                        break;
                    case DURATION:
                        mTvName.setTextColor(Color.parseColor("#333333"));
                        mSwitchState.setOnCheckedChangeListener((view, isChecked) ->
                                mListener.onDurationSwitch(isChecked, model));
                        break;
                }
            }
            setItemBorder(model);
        }

        /**
         * The background follows the switch state: a row whose switch is on drops its bottom
         * stroke, and one whose switch is off draws it.
         */
        private void setItemBorder(ProgramSwitchModel model) {
            final ProgramSwitchModel.Type type = model.getType();
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.isShow()) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(FenvinorApplication.getApp(), 40);
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }

            int margin10 = DensityUtil.dip2px(FenvinorApplication.getApp(), 10);
            switch (type) {
                case DATE:
                    // DATE opens the section, so only it gets a 10 dp top margin and a top stroke.
                    layoutParams.setMargins(0, margin10, 0, 0);
                    if (model.isSelectedState()) {
                        itemView.setBackgroundResource(R.drawable.bg_rectangle_only_top_ff_stroke_e4);
                    } else {
                        itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
                    }
                    break;
                case TIME:
                    layoutParams.setMargins(0, 0, 0, 0);
                    if (model.isSelectedState()) {
                        itemView.setBackgroundColor(Color.WHITE);
                    } else {
                        itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    }
                    break;
                case DURATION:
                    layoutParams.setMargins(0, 0, 0, 0);
                    if (model.isSelectedState()) {
                        itemView.setBackgroundColor(Color.WHITE);
                    } else {
                        itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    }
                    break;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }
}
