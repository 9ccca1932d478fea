/*
 * Shows HDNumberPicker rows built from NumberChooseModel items and forwards each pick change as a
 * speed change. Each holder registers itself as its picker's listener once, when it is created.
 * bind swaps in the current model, that model's number list and its middle index.
 * onSelectedItemChanged then reports the model currently held together with the picked index.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.view.HDNumberPicker;

import java.util.List;

public class SpeedChooseAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Every entry must be a NumberChooseModel, because onBindViewHolder casts it before binding.
     */
    private List<RecyclerViewDataModel> models;
    private OnSpeedChangedListener listener;

    public interface OnSpeedChangedListener {
        void onSpeedChanged(NumberChooseModel model, int index);
    }

    public SpeedChooseAdapter(Context context, List<RecyclerViewDataModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.colorful_speed_choose, parent, false);
        return new SpeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel model = models.get(position);
        if (holder instanceof SpeedViewHolder) {
            ((SpeedViewHolder) holder).bind((NumberChooseModel) model);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void setOnSpeedChangedListener(OnSpeedChangedListener listener) {
        this.listener = listener;
    }

    class SpeedViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnSelectedItemChangedListener {

        private HDNumberPicker picker;
        private NumberChooseModel model;

        public SpeedViewHolder(View itemView) {
            super(itemView);
            picker = (HDNumberPicker) itemView.findViewById(R.id.num_choose);
            // The picker shows seven entries at a time.
            picker.setDisplayCount(7);
            // Registered once at creation; the model field, replaced on every bind, tells the
            // callback which item this holder currently shows.
            picker.setOnSelectedItemChangedListener(this);
        }

        public void bind(NumberChooseModel model) {
            // The model is stored before the picker is updated, so a change callback fired during
            // setItemList or setSelectedIndex would report against the new model.
            this.model = model;
            this.picker.setItemList(model.getNumberChooseData());
            this.picker.setSelectedIndex(model.getMiddleIndex());
        }

        @Override
        public void onSelectedItemChanged(View view, int index) {
            // Before the first bind the model is null, and any change is dropped; a missing
            // listener also drops it.
            if (listener != null && this.model != null) {
                listener.onSpeedChanged(this.model, index);
            }
        }
    }
}
