/*
 * Builds a settings list from two kinds of rows: switch rows that toggle the date, time and
 * duration options, and rows that report taps for the start and stop dates and times, the weekday,
 * the duration and a border. Each model picks its view type through its item type ordinal, and the
 * matching holder casts it to the model class it expects. Rows whose model is not shown stay in
 * the list but are collapsed to zero size, and each row type sets its own margins and background.
 * User actions go to ProgramActionListener. Without a listener the rows are still displayed but
 * are not interactive, and the adapter never changes the models itself.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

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
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramSwitchModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.view.CustomSwitch;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ProgramAdapter extends RecyclerView.Adapter {

    private ProgramActionListener listener;
    private LayoutInflater inflater;

    /**
     * The list is held as given and only read here, so the host must change the models and notify
     * the adapter for rows to refresh.
     */
    private List<RecyclerViewDataModel> models;

    public ProgramAdapter(Context context, List<RecyclerViewDataModel> models) {
        inflater = LayoutInflater.from(context);
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ItemType ordinals, the same values getItemViewType returns.
        if (viewType == ItemType.PROGRAM_SWITCH.ordinal()) {
            View view = inflater.inflate(R.layout.item_switch, parent, false);
            return new SwitchViewHolder(view);
        }
        if (viewType == ItemType.PROGRAM_MORE.ordinal()) {
            View view = inflater.inflate(R.layout.item_sc_progrem_more, parent, false);
            return new MoreViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is chosen by item type, so a PROGRAM_MORE item must be a ProgramMoreModel and
        // a PROGRAM_SWITCH item a ProgramSwitchModel. Otherwise the cast below throws
        // ClassCastException.
        RecyclerViewDataModel model = models.get(position);
        if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).bind((ProgramMoreModel) model);
            return;
        }

        if (holder instanceof SwitchViewHolder) {
            ((SwitchViewHolder) holder).bind((ProgramSwitchModel) model);
            return;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        return models.get(position).getItemType().ordinal();
    }

    public void setListener(ProgramActionListener listener) {
        this.listener = listener;
    }

    /**
     * 点击更多的处理
     */
    class MoreViewHolder extends RecyclerView.ViewHolder {

        private TextView leftText;     //左侧选项的字符串
        private TextView rightText;    //右侧具体的描述信息
        private ImageView rightImage;    //右边图片
        private View topDashedLine;
        private View dashedLine;  //包含虚线的view

        public MoreViewHolder(View itemView) {
            super(itemView);

            leftText = (TextView) itemView.findViewById(R.id.tv_info_left);
            rightText = (TextView) itemView.findViewById(R.id.tv_info_right);
            rightImage = (ImageView) itemView.findViewById(R.id.img_info_right);
            topDashedLine = itemView.findViewById(R.id.v_dashed_line_top);
            dashedLine = itemView.findViewById(R.id.v_dashed_line);
        }

        public void bind(ProgramMoreModel model) {
            ProgramMoreModel.Type type = model.getType();
            leftText.setText(model.getName());
            rightText.setText(model.getExtraInfo());

            //初始化默认样式和状态
            leftText.setTextColor(Color.parseColor("#333333"));
            // Holders are recycled, so colours and visibility left by a previous row are reset
            // here before the type-specific changes below.
            rightText.setTextColor(Color.parseColor("#333333"));
            rightText.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);

            if (listener == null) { //不可使用
                // Click handlers and the layout pass at the end are both skipped in this case, so
                // the row shows only its texts.
                return;
            }

            switch (type) {
                case DATE_START: {  //开始日期
                    leftText.setTextColor(Color.parseColor("#999999"));
                    itemView.setOnClickListener(view -> dispatchDateStart(model, view));
                    break;
                }
                case DATE_STOP: {  //结束日期
                    leftText.setTextColor(Color.parseColor("#999999"));
                    itemView.setOnClickListener(view -> dispatchDateStop(model, view));
                    break;
                }
                case TIME_START: { //开始时间
                    leftText.setTextColor(Color.parseColor("#999999"));
                    itemView.setOnClickListener(view -> dispatchTimeStart(model, view));
                    break;
                }
                case TIME_STOP: { //结束时间
                    leftText.setTextColor(Color.parseColor("#999999"));
                    itemView.setOnClickListener(view -> dispatchTimeStop(model, view));
                    break;
                }
                // Unlike the date, time and duration rows, the weekday row keeps its left text in
                // the darker default colour.
                case WEEK: { //周几
                    itemView.setOnClickListener(view -> dispatchWeek(model, view));
                    break;
                }
                case DURATION_TIME: { //持续时间
                    leftText.setTextColor(Color.parseColor("#999999"));
                    itemView.setOnClickListener(view -> dispatchDuration(model, view));
                    break;
                }
                case BORDER: { //边框
                    rightText.setTextColor(Color.parseColor("#999999"));
                    // When a border bitmap exists, it replaces the right-hand text.
                    if (model.getBorderBitmap() != null) {
                        rightText.setVisibility(View.GONE);
                        rightImage.setVisibility(View.VISIBLE);
                        rightImage.setImageBitmap(model.getBorderBitmap());
                    }
                    itemView.setOnClickListener(view -> dispatchBorder(model, view));
                    break;
                }
            }

            // Runs after the switch so that size, margins and background match the row type and
            // its visibility.
            applyLayout(model);
        }

        //开始日期
        private void dispatchDateStart(ProgramMoreModel model, View view) {
            listener.onDateStartClick(model);
        }

        //结束日期
        private void dispatchDateStop(ProgramMoreModel model, View view) {
            listener.onDateStopClick(model);
        }

        //开始时间
        private void dispatchTimeStart(ProgramMoreModel model, View view) {
            listener.onTimeStartClick(model);
        }

        //结束时间
        private void dispatchTimeStop(ProgramMoreModel model, View view) {
            listener.onTimeStopClick(model);
        }

        //周
        private void dispatchWeek(ProgramMoreModel model, View view) {
            listener.onWeekClick(model);
        }

        //持续时间
        private void dispatchDuration(ProgramMoreModel model, View view) {
            listener.onDurationClick(model);
        }

        //边框
        private void dispatchBorder(ProgramMoreModel model, View view) {
            listener.onBorderClick(model);
        }

        private void applyLayout(ProgramMoreModel model) {
            // Both dashed lines start hidden, so a recycled row shows only the lines its own type
            // asks for.
            topDashedLine.setVisibility(View.GONE);
            dashedLine.setVisibility(View.GONE);
            // This is 10 dp in pixels, used only for the border row's top and bottom margins.
            int bottomMargin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 10);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // A hidden row stays in the adapter but is collapsed to zero width and height. A shown
            // row is full width and 40 dp tall.
            if (model.isShow()) {
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 40);
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }

            // The start rows for dates and times open a group, with both dashed lines on a white
            // background. The stop and weekday rows close it with a bottom-only stroke.
            if (model.getType() == ProgramMoreModel.Type.DATE_START) {
                topDashedLine.setVisibility(View.VISIBLE);
                dashedLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
                // Margins are set for every type, so a recycled holder never keeps the border
                // row's spacing.
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.DATE_STOP) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.TIME_START) {
                topDashedLine.setVisibility(View.VISIBLE);
                dashedLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.TIME_STOP) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.WEEK) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.DURATION_TIME) {
                topDashedLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (model.getType() == ProgramMoreModel.Type.BORDER) {
                // The border row stands on its own: it is outlined top and bottom and spaced 10 dp
                // from its neighbours.
                itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
                layoutParams.setMargins(0, bottomMargin, 0, bottomMargin);
            }
            // Reassigning the params makes the view lay out again with the new size and margins.
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 点击开关的处理
     */
    class SwitchViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private CustomSwitch switchView;

        private View dashedLine;
        private View solidLine;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            switchView = (CustomSwitch) itemView.findViewById(R.id.switch_selected);
            dashedLine = itemView.findViewById(R.id.v_dashed_line);
            solidLine = itemView.findViewById(R.id.v_solid_line);

            // This holder never shows either line: both are hidden once at creation, and bind
            // leaves them untouched.
            dashedLine.setBackgroundResource(R.drawable.bg_dashed_line_f2);
            dashedLine.setVisibility(View.GONE);
            solidLine.setVisibility(View.GONE);
        }

        public void bind(ProgramSwitchModel model) {
            nameView.setText(model.getName());
            // The old listener, which may belong to the model shown here before, is removed before
            // the stored state is restored. This way setting the checked state cannot be reported
            // as a user toggle.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(model.isSelectedState());

            // Without a listener the switch still shows its state but has no change handler.
            if (listener != null) {
                ProgramSwitchModel.Type type = model.getType();
                switch (type) {
                    case DATE: { //日期
                        nameView.setTextColor(Color.parseColor("#333333"));
                        // The model's selected state is not updated here. The host receives the
                        // new value and must update the model and rebind, so that the background
                        // chosen in applyLayout follows.
                        switchView.setOnCheckedChangeListener((checkBox, isChecked) -> {
                            onDateSwitchChanged(model, checkBox, isChecked);
                        });
                        break;
                    }
                    case TIME: { //时间
                        nameView.setTextColor(Color.parseColor("#333333"));
                        switchView.setOnCheckedChangeListener((checkBox, isChecked) -> {
                            onTimeSwitchChanged(model, checkBox, isChecked);
                        });
                        break;
                    }
                    case DURATION: { //持续时间
                        nameView.setTextColor(Color.parseColor("#333333"));
                        switchView.setOnCheckedChangeListener((checkBox, isChecked) -> {
                            onDurationSwitchChanged(model, checkBox, isChecked);
                        });
                        break;
                    }
                }
            }
            applyLayout(model);
        }

        private void onDateSwitchChanged(ProgramSwitchModel model, CustomSwitch checkBox, boolean isChecked) {
            listener.onDateSwitched(isChecked, model);
        }

        private void onTimeSwitchChanged(ProgramSwitchModel model, CustomSwitch checkBox, boolean isChecked) {
            listener.onTimeSwitched(isChecked, model);
        }

        private void onDurationSwitchChanged(ProgramSwitchModel model, CustomSwitch checkBox, boolean isChecked) {
            listener.onDurationSwitched(isChecked, model);
        }

        private void applyLayout(ProgramSwitchModel model) {
            ProgramSwitchModel.Type type = model.getType();

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Uses the same collapse rule as the other rows: a hidden switch shrinks to zero size.
            if (model.isShow()) {
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 40);   //开关的高度40dp
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            int topMargin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 10);  //10dp

            switch (type) {
                case DATE: { //日期
                    // The date switch opens its section with a 10 dp gap above. When on, only the
                    // top is stroked so the date rows below continue the block. When off, the row
                    // is closed top and bottom.
                    layoutParams.setMargins(0, topMargin, 0, 0);
                    if (model.isSelectedState()) {    //选中状态；
                        itemView.setBackgroundResource(R.drawable.bg_rectangle_only_top_ff_stroke_e4);
                    } else {//未选中状态；
                        itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
                    }
                    break;
                }
                case TIME: { //时间
                    // When on, the row stays white and joins the rows that follow. When off, a
                    // bottom stroke closes it. The duration switch follows the same rule.
                    layoutParams.setMargins(0, 0, 0, 0);
                    if (model.isSelectedState()) {    //选中状态；
                        itemView.setBackgroundColor(Color.WHITE);
                    } else {//未选中状态；
                        itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    }
                    break;
                }
                case DURATION: { //持续时间
                    layoutParams.setMargins(0, 0, 0, 0);
                    if (model.isSelectedState()) {    //选中状态；
                        itemView.setBackgroundColor(Color.WHITE);
                    } else {//未选中状态；
                        itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    }
                    break;
                }
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Switch callbacks pass the new checked state first and then the row's model. Click callbacks
     * pass only the model of the tapped row.
     */
    public interface ProgramActionListener {

        void onDateSwitched(boolean isChecked, ProgramSwitchModel model);

        void onDateStartClick(ProgramMoreModel model);

        void onDateStopClick(ProgramMoreModel model);

        void onTimeSwitched(boolean isChecked, ProgramSwitchModel model);

        void onTimeStartClick(ProgramMoreModel model);

        void onTimeStopClick(ProgramMoreModel model);

        void onDurationSwitched(boolean isChecked, ProgramSwitchModel model);

        void onWeekClick(ProgramMoreModel model);

        void onDurationClick(ProgramMoreModel model);

        void onBorderClick(ProgramMoreModel model);

    }

}
