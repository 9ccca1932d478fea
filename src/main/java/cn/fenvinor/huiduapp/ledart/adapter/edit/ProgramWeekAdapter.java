/*
 * Lists ProgramSwitchModel rows as named toggles and passes each toggle change, with its row's
 * model, to one OnProgramWeekClick listener. All rows share the item_switch layout and one holder
 * type, so onBindViewHolder casts each RecyclerViewDataModel to ProgramSwitchModel, and the list
 * must hold only that class. Rows whose model is not shown shrink to zero size but keep their
 * positions.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ProgramSwitchModel;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ProgramWeekAdapter extends RecyclerView.Adapter<ProgramWeekAdapter.SwitchViewHolder> {

    /**
     * Held by reference from the constructor; the caller's list is what binding and the count
     * read.
     */
    private List<RecyclerViewDataModel> mDatas;

    private OnProgramWeekClick mListener;

    public ProgramWeekAdapter(List<RecyclerViewDataModel> datas) {
        this.mDatas = datas;
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false);
        return new ProgramWeekAdapter.SwitchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        final RecyclerViewDataModel model = mDatas.get(position);
        holder.refreshData((ProgramSwitchModel) model);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    public void setListener(OnProgramWeekClick listener) {
        mListener = listener;
    }

    public interface OnProgramWeekClick {
        void onWeekItemSwitch(boolean isSelected, ProgramSwitchModel model);
    }

    class SwitchViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private CustomSwitch mSwitchState;
        private View mDashedLine;
        private View mSolidLine;

        /**
         * Both line views are hidden here and again on every bind, so week rows never show a
         * divider view.
         */
        public SwitchViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mSwitchState = itemView.findViewById(R.id.switch_selected);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
            mSolidLine = itemView.findViewById(R.id.v_solid_line);
            mDashedLine.setBackgroundResource(R.drawable.bg_dashed_line_f2);
            mSolidLine.setVisibility(View.GONE);
            mDashedLine.setVisibility(View.GONE);
        }

        public void refreshData(ProgramSwitchModel model) {
            mTvName.setText(model.getName());
            mSwitchState.setChecked(model.isSelectedState());
            if (null != mListener) {
                // Attached only when a listener exists; the lambda captures this bind's model, so
                // a recycled holder reports the row it now shows.
                mSwitchState.setOnCheckedChangeListener((view, isChecked) ->
                        mListener.onWeekItemSwitch(isChecked, model));
            }

            setItemBorder(model);
        }

        /**
         * Every row gets the same bottom-stroke background. Only the size depends on isShow():
         * full width and 40 dp tall when shown, 0 x 0 when hidden.
         */
        private void setItemBorder(ProgramSwitchModel model) {
            mDashedLine.setVisibility(View.GONE);
            mSolidLine.setVisibility(View.GONE);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Only the side margins are cleared; the top and bottom margins stay as the layout
            // params already hold them.
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            if (model.isShow()) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(FenvinorApplication.getApp(), 40);
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            itemView.setLayoutParams(layoutParams);
        }
    }
}
