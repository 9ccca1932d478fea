/*
 * Lists text effects, each row showing a name and a radio mark drawn from the model's selected
 * state, and passes taps to a listener. Only the TEXT_EFFECT view type is handled. Dividers and
 * backgrounds depend on each model's index within its group and the group size. The adapter never
 * changes a selection itself, so the caller must update the models and notify it.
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

public class TextEffectAdapter extends RecyclerView.Adapter {

    private List<RecyclerViewDataModel> models;
    private LayoutInflater inflater;
    private OnEffectClickListener listener;

    public TextEffectAdapter(Context context, List<RecyclerViewDataModel> models) {
        inflater = LayoutInflater.from(context);
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other item type returns null, so the list must hold only TEXT_EFFECT items.
        if (viewType == ItemType.TEXT_EFFECT.ordinal()) {
            View view = inflater.inflate(R.layout.item_sc_text_effect, parent, false);
            return new EffectViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An item of type TEXT_EFFECT has to be an EffectModel, or the cast throws.
        RecyclerViewDataModel model = models.get(position);
        if (holder instanceof EffectViewHolder) {
            ((EffectViewHolder) holder).bind((EffectModel) model);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        return models.get(position).getItemType().ordinal();
    }

    public void setListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView stateView;
        private View dividerView;

        public EffectViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            stateView = itemView.findViewById(R.id.img_selected_state);
            dividerView = itemView.findViewById(R.id.v_dashed_line);
        }

        public void bind(EffectModel model) {
            nameView.setText(model.getEffectName());
            stateView.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked
                    : R.drawable.circle_radio_unchecked);
            // A click listener is attached only if one exists at bind time; one set later takes
            // effect when the row is bound again.
            if (listener != null) {
                itemView.setOnClickListener(v -> onItemClick(model, v));
            }

            updateDivider(model);
        }

        private void onItemClick(EffectModel model, View v) {
            listener.onEffectClick(model);
        }

        private void updateDivider(EffectModel model) {
            // Rows before the last in their group get a dashed divider on a white background, and
            // the last row gets a bottom-stroke background instead. Example: with groupSize 3,
            // indexes 0 and 1 show the divider and index 2 does not; a negative index also takes
            // the last-row style.
            if (model.getIndexOfGroup() >= 0 && model.getIndexOfGroup() < model.getGroupSize() - 1) {
                dividerView.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                dividerView.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            }
        }
    }


    public interface OnEffectClickListener {

        void onEffectClick(EffectModel model);
    }
}
