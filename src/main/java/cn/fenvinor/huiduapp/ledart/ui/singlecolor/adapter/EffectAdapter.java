/*
 * Shows a list of named effects with a radio-style checked icon, and inflates a view only for
 * items whose type is IMAGE_EFFECT. getItemViewType returns the model's ItemType ordinal,
 * onCreateViewHolder matches that ordinal against IMAGE_EFFECT, and bind casts the model to
 * EffectModel. The checked state is read from each EffectModel; a click only hands the model to
 * the listener.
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
import cn.fenvinor.huiduapp.ledart.entity.model.EffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {

    /**
     * Mixed list of view models; any position whose type is IMAGE_EFFECT must hold an EffectModel
     * for the cast in onBindViewHolder.
     */
    private List<RecyclerViewDataModel> models;
    private OnEffectSelectedListener listener;
    private LayoutInflater inflater;

    public interface OnEffectSelectedListener {
        void onEffectSelected(EffectModel model);
    }

    public EffectAdapter(Context context, List<RecyclerViewDataModel> models) {
        inflater = LayoutInflater.from(context);
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.IMAGE_EFFECT.ordinal()) {//判断条目类型
            View view = inflater.inflate(R.layout.item_sc_image_effect, parent, false);
            return new EffectViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel model = models.get(position);
        if (holder instanceof EffectViewHolder) {
            ((EffectViewHolder) holder).bind((EffectModel) model);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever EmptyUtils.isEmpty reports the list as empty.
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type, so onCreateViewHolder must compare against the
        // same ItemType values.
        return models.get(position).getItemType().ordinal();//获取enum类Itemtype下编号顺序
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener listener) {
        this.listener = listener;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;//效果名字
        private ImageView selectedStateView;//是否选中图片
        private View dashedLine;//虚线

        public EffectViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectedStateView = (ImageView) itemView.findViewById(R.id.img_selected_state);
            dashedLine = itemView.findViewById(R.id.v_dashed_line);
        }

        public void bind(EffectModel model) {
            nameView.setText(model.getEffectName());//设置效果名字
            //设置是否选中图片
            selectedStateView.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
            // The click handler is attached only if a listener exists at bind time, so the
            // listener should be set before rows are bound.
            if (listener != null) {
                itemView.setOnClickListener((v) -> onItemClicked(model, v));//点击的条目
            }
            //设置是否隐藏虚线还是显示
            updateDivider(model);
        }

        private void onItemClicked(EffectModel model, View v) {
            listener.onEffectSelected(model);
        }

        private void updateDivider(EffectModel model) {
            // Within a group, every item except the last, with indexOfGroup from 0 to groupSize -
            // 2, shows the dashed line on white. The last item, or one with a negative index,
            // hides the line and uses the bottom-stroke background. Example: groupSize 3 draws
            // lines under indices 0 and 1 only.
            if (model.getIndexOfGroup() >= 0 && model.getIndexOfGroup() < (model.getGroupSize() - 1)) {
                dashedLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                dashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            }
        }
    }
}
