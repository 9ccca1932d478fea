/*
 * Lists clock setting choices as rows with a name and a radio mark, and routes a tap to the
 * ClockChooseListener method that matches the model's type. onCreateViewHolder and
 * onBindViewHolder delegate to createChoiceViewHolder and bindChoice. Those inflate a single
 * layout and cast every list entry to ClockChooseModel, so the list must hold only that model
 * type. Rows are shaped into grouped cards by their index within a group, with margins and
 * backgrounds set per position.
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
import cn.fenvinor.huiduapp.ledart.entity.model.ClockChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import java.util.List;

public class ClockChooseAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from the constructor. A null or empty list gives a count of zero.
     */
    private List<RecyclerViewDataModel> models;
    /**
     * Built once from the constructor's context and reused to inflate every row.
     */
    private LayoutInflater inflater;
    private ClockChooseListener listener;
    private Context context;

    public void setListener(ClockChooseListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per choice type. dispatchClick picks which one to call from the model's type.
     */
    public interface ClockChooseListener {
        void onTimezoneClick(ClockChooseModel model);
        void onClockStyleClick(ClockChooseModel model);
        void onTimeClick(ClockChooseModel model);
        void onDateClick(ClockChooseModel model);
        void onWeekClick(ClockChooseModel model);
        void onSingleLineClick(ClockChooseModel model);
    }

    class ClockChooseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView selectStatusView;
        private View dashedLine;

        public ClockChooseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectStatusView = (ImageView) itemView.findViewById(R.id.img_select_status);
            dashedLine = itemView.findViewById(R.id.v_dashed_line);
        }

        public void bind(ClockChooseModel model) {
            nameView.setText(model.getName());
            selectStatusView.setImageResource(
                    model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
            // No click handler is attached while the listener is null. The lambda reads the
            // listener field again at tap time.
            if (listener != null) {
                itemView.setOnClickListener(v -> {
                    dispatchClick(model, v);
                });
            }
            updateLayout(model, itemView);
        }

        /**
         * Types not named in the switch are ignored, so a tap on such a row calls no listener
         * method.
         */
        private void dispatchClick(ClockChooseModel model, View v) {
            switch (model.getType()) {
                case TIMEZONE://时区
                    listener.onTimezoneClick(model);
                    break;
                case CLOCK_STYLE://时钟风格
                    listener.onClockStyleClick(model);
                    break;
                case TIME://时间
                    listener.onTimeClick(model);
                    break;
                case DATE://日期
                    listener.onDateClick(model);
                    break;
                case WEEK://星期
                    listener.onWeekClick(model);
                    break;
                case SINGLE_LINE:
                    listener.onSingleLineClick(model);
                    break;
            }
        }

        /**
         * In a group of 3, index 0 gets 15 dp top and side margins with a top-rounded background.
         * Index 1 gets side margins only (dpToPxF of 0 gives 0) with side strokes. Index 2 gets 15
         * dp side and bottom margins, a bottom-rounded background and no dashed line. Any index at
         * or past groupSize - 1 takes the last case, and a one-item group has index 0 and takes
         * the first.
         */
        public void updateLayout(ClockChooseModel model, View itemView) {
            // Made visible first, because a recycled holder may have hidden the line when it last
            // showed a group's final row.
            dashedLine.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.getIndexOfGroup() == 0) {
                lp.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(),15f),(int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(),15f),
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0);
                // Passing the params back makes the view lay out again with the new margins.
                itemView.setLayoutParams(lp);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
            }else if(model.getIndexOfGroup() > 0 &&
                    model.getIndexOfGroup() < model.getGroupSize() - 1) {
                lp.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(),15f),(int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(),0f),
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0);
                itemView.setLayoutParams(lp);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
            }else {
                lp.setMargins((int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f), 0,
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f),
                        (int) DensityUtil.dpToPxF(FenvinorApplication.getAppContext(), 15f));
                itemView.setLayoutParams(lp);
                dashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createChoiceViewHolder is the only holder this adapter creates.
        bindChoice((ClockChooseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChoiceViewHolder(parent, viewType);
    }

    public ClockChooseAdapter(Context context, List<RecyclerViewDataModel> models) {
        this.context = context;
        this.models = models;
        inflater = LayoutInflater.from(context);
    }

    public ClockChooseViewHolder createChoiceViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_single_effect, parent, false);
        return new ClockChooseViewHolder(view);
    }

    public void bindChoice(ClockChooseViewHolder holder, int position) {
        RecyclerViewDataModel model = models.get(position);
        // Throws ClassCastException if an entry is not a ClockChooseModel.
        holder.bind((ClockChooseModel) model);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }
}
