/*
 * Shows one labelled switch row per ProgramSwitchModel and reports toggles to a listener. Every
 * position uses the same layout and holder, and the overrides delegate to the public createHolder
 * and bindHolder. A row whose model is not shown stays in the list but is collapsed to zero size,
 * so changing visibility means updating the model and rebinding. The listener is checked when a
 * row is bound, so it must be set before binding for already bound rows to report toggles.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramSwitchModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.view.CustomSwitch;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ProgramSwitchAdapter extends RecyclerView.Adapter {

    private List<RecyclerViewDataModel> models;
    private OnSwitchChangeListener listener;

    public ProgramSwitchAdapter(List<RecyclerViewDataModel> models) {
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast always holds.
        bindHolder((SwitchViewHolder) holder, position);
    }

    public SwitchViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch,
                parent, false);
        return new SwitchViewHolder(itemView);
    }

    public void bindHolder(SwitchViewHolder holder, int position) {
        // Each model in the list must be a ProgramSwitchModel, or the cast throws.
        ProgramSwitchModel switchModel = (ProgramSwitchModel) models.get(position);
        holder.bind(switchModel);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    public void setListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    class SwitchViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private CustomSwitch switchView;
        private View dashedLine;
        private View solidLine;

        public SwitchViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            switchView = itemView.findViewById(R.id.switch_selected);
            dashedLine = itemView.findViewById(R.id.v_dashed_line);
            solidLine = itemView.findViewById(R.id.v_solid_line);

            // The dashed background is set once per holder. Both lines start hidden and are hidden
            // again on every bind in updateLayout.
            dashedLine.setBackgroundResource(R.drawable.bg_dashed_line_f2);
            solidLine.setVisibility(View.GONE);
            dashedLine.setVisibility(View.GONE);
        }

        public void bind(final ProgramSwitchModel switchModel) {

            nameView.setText(switchModel.getName());
            // The checked state is restored with no listener attached, so the restore is not
            // reported (a recycled holder's listener belongs to the model it showed before).
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(switchModel.isSelectedState());

            // The callback is attached only if a listener exists at bind time; a listener set
            // later takes effect only when the row is bound again.
            if (listener != null) {
                switchView.setOnCheckedChangeListener((switchButton, isChecked) -> {
                    onSwitchChecked(switchModel, switchButton, isChecked);
                });
            }

            updateLayout(switchModel);
        }

        /**
         * Passes the new checked state together with the model this row showed at bind time. The
         * model's own selected state is not changed here.
         */
        private void onSwitchChecked(ProgramSwitchModel switchModel, CustomSwitch switchButton, boolean isChecked) {
            listener.onSwitchChanged(isChecked, switchModel);
        }

        private void updateLayout(ProgramSwitchModel switchModel) {
            dashedLine.setVisibility(View.GONE);
            solidLine.setVisibility(View.GONE);

            //去掉列表中item之间存在的间距
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            // A shown row takes the full width and is 40dp tall, converted to pixels. A hidden row
            // gets 0 × 0, so it takes no space but keeps its position.
            if (switchModel.isShow()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 40.0F);
            } else {
                params.width = 0;
                params.height = 0;
            }
            // The background and size are set on every bind because a recycled row may have been
            // collapsed or expanded before.
            itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            // Setting the params back is what requests a new layout with the changed size and
            // margins.
            itemView.setLayoutParams(params);
        }
    }

    public interface OnSwitchChangeListener {

        void onSwitchChanged(boolean isChecked, ProgramSwitchModel item);
    }
}
