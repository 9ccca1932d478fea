/*
 * Lists screen configurations in a RecyclerView with a single choice, held as a checked flag on
 * each CardConfig rather than in the adapter. setCards fills the list and checks the card matching
 * a previous id, or else the first card. Tapping a row or its radio button sets the flag on that
 * card alone, rebinds all rows and notifies the OnScreenSelectedListener. getCheckedCard reads the
 * result back by scanning the flags.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.model.CardConfig;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;

import java.util.ArrayList;
import java.util.List;

public final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Holds the caller's CardConfig objects, so checked flags written here show on those same
     * objects outside the adapter.
     */
    private ArrayList<CardConfig> cards;
    private OnScreenSelectedListener listener;

    public ScreenAdapter(@NonNull Context context) {
        this.context = context;
        this.cards = new ArrayList<>();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_read_screen, parent, false);
        return new ScreenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Row views are looked up on every bind because ScreenViewHolder caches none.
        CardConfig bean = cards.get(position);
        View view = holder.itemView;
        TextView tv = view.findViewById(R.id.tv_screen_name);
        tv.setText(bean.getCardName());
        // Type 0 shows the model name and the gray mode. Other types show the card id and an empty
        // second field.
        if (bean.getCardType() == 0) {
            ((TextView)view.findViewById(R.id.tv_color)).setTextColor(Color.parseColor("#999999"));
            ((TextView)view.findViewById(R.id.tv_color)).setText(bean.getModelName());
            ((TextView)view.findViewById(R.id.tv_color_deep)).setText(context.getString(CardUtils.grayModeStringRes(bean.getGrayMode())));
        } else {
            ((TextView)view.findViewById(R.id.tv_color)).setTextColor(Color.parseColor("#999999"));
            ((TextView)view.findViewById(R.id.tv_color)).setText(bean.getCardId());
            ((TextView)view.findViewById(R.id.tv_color_deep)).setText("");
        }
        String size = bean.getWidth() + "*" + bean.getHeight();
        TextView tvSize = view.findViewById(R.id.tv_screen_size);
        tvSize.setText(size);
        RadioButton rbCheck = view.findViewById(R.id.rb_check);
        rbCheck.setChecked(bean.isChecked());
        // Both listeners capture the position passed to this bind call.
        rbCheck.setOnClickListener(v -> selectItem(position));
        holder.itemView.setOnClickListener(v -> selectItem(position));
    }

    /**
     * 提交并返回选中的项
     */
    public int setCards(@NonNull List<? extends CardConfig> configs, String oldCardId) {
        // Returns the index of the card whose id equals oldCardId, where TextUtils.equals treats
        // two nulls as a match. When none matches it returns 0 and checks the first card instead.
        // An empty list returns 0 with nothing checked. Every card with a matching id gets
        // checked.
        cards.clear();
        cards.addAll(configs);
        int size = cards.size();
        int ret = 0;
        if (size > 0){
            int index = -1;
            for (CardConfig config : cards ) {
                if (TextUtils.equals(config.getCardId(), oldCardId)){
                    index = cards.indexOf(config);
                    config.setChecked(true);
                }else {
                    config.setChecked(false);
                }
            }
            // 如果未找到，默认选中第一张
            if (index == -1) {
                cards.get(0).setChecked(true);
            } else {
                ret = index;
            }
        }
        return ret;
    }

    /**
     * Returns the first checked card, or null when none is checked, as with an empty list.
     */
    public CardConfig getCheckedCard() {
        for (CardConfig config:cards) {
            if (config.isChecked()) {
                return config;
            }
        }
        return null;
    }

    /**
     * Sets the flag only at position, and notifyDataSetChanged redraws every radio button from the
     * flags before the listener runs.
     */
    private void selectItem(int position) {
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            CardConfig bean = cards.get(i);
            bean.setChecked(i == position);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onScreenSelected(cards.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public interface OnScreenSelectedListener {
        void onScreenSelected(CardConfig bean);
    }

    public static final class ScreenViewHolder extends RecyclerView.ViewHolder {

        public ScreenViewHolder(View itemView) {
            super(itemView);
        }
    }
}
