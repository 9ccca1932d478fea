/*
 * Backs a single-choice list of cards followed by one extra trailing row. selectCardById copies
 * the given cards and picks the starting index. Tapping a row or its radio button moves
 * selectedIndex, rebinds every row so only that row's radio is checked, and reports the position
 * to the listener. The trailing row only forwards taps to onEditClicked. getSelectedCard reads the
 * same index, so it reflects the latest tap or the last selectCardById call.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.model.CardConfig;

import java.util.ArrayList;
import java.util.List;

public class CardSelectAdapter extends RecyclerView.Adapter {
    private OnItemSelectListener itemSelectListener;
    private Context context;
    /**
     * The adapter's own copy of the caller's list, refilled in place on each selectCardById call.
     */
    private List<CardConfig> cards = new ArrayList<>();
    /**
     * Index into cards of the checked row; a value past the end makes getSelectedCard return null.
     */
    private int selectedIndex;

    public CardSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the index of the first card whose id equals selectedId, or 0 when selectedId is null
     * or no card matches; with cards [a, b] and id "b" it returns 1. It does not notify, so the
     * caller must refresh the list itself. When selectedId is non-null, every card checked needs a
     * non-null id.
     */
    public int selectCardById(@NonNull List<CardConfig> cards, String selectedId) {
        this.cards.clear();
        this.cards.addAll(cards);
        selectedIndex = 0;
        if (selectedId != null) {
            for (int i = 0; i < this.cards.size(); ++i) {
                CardConfig card = this.cards.get(i);
                if (card.getCardId().equals(selectedId)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * For an empty list selectedIndex is 0, which fails the bound check, so this returns null.
     */
    public CardConfig getSelectedCard() {
        if (selectedIndex >= 0 && selectedIndex < cards.size()) {
            return cards.get(selectedIndex);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 is a card row; any other type is the trailing row laid out after all cards.
        if (viewType == 0) {
            View itemLayout = inflater.inflate(R.layout.list_item_select_device, parent, false);
            return new CardItemViewHolder(itemLayout);
        } else {
            View itemLayout = inflater.inflate(R.layout.list_item_select_custom_series, parent, false);
            return new OfflineViewHolder(itemLayout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only card rows take data; the trailing row's content comes from its layout and
        // constructor alone.
        if (holder instanceof CardItemViewHolder) {
            CardConfig card = cards.get(position);
            ((CardItemViewHolder) holder).bind(card, position == selectedIndex);
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the trailing row, so even an empty card list shows one row.
        return cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < cards.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    private void onItemSelected(int position) {
        selectedIndex = position;
        // Full refresh so the previously checked row is rebound unchecked.
        notifyDataSetChanged();
        if (itemSelectListener != null) {
            itemSelectListener.onSelected(position);
        }
    }

    class CardItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView sizeText;
        private TextView cardIdText;
        private RadioButton radioButton;

        public CardItemViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        private void bindView(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_device_name);
            cardIdText = (TextView) view.findViewById(R.id.tv_card_id);
            sizeText = (TextView) view.findViewById(R.id.tv_card_size);
            radioButton = (RadioButton) view.findViewById(R.id.rb_checked);
            // The row and its radio button both route to the same selection, so tapping either
            // gives the same result.
            view.setOnClickListener(v -> onRowClicked(v));
            radioButton.setOnClickListener(v -> onRadioClicked(v));
        }

        private void onRowClicked(View view) {
            onItemSelected(getAdapterPosition());
        }

        private void onRadioClicked(View view) {
            onItemSelected(getAdapterPosition());
        }

        public void bind(CardConfig item, boolean selected) {
            nameText.setText(item.getCardName());
            // Type 0 cards show the model name in the id field; other types show the card id.
            if (item.getCardType() == 0) {
                cardIdText.setText(item.getModelName());
            } else {
                cardIdText.setText(item.getCardId());
            }
            String wh = item.getWidth() + "*" + item.getHeight();
            sizeText.setText(wh);
            radioButton.setChecked(selected);
        }
    }

    class OfflineViewHolder extends RecyclerView.ViewHolder {
        public OfflineViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> onEditClicked(v));
            TextView newText = (TextView) itemView.findViewById(R.id.txt_offline_edit);
            // setFlags replaces the paint's flags, so anti-aliasing is set again alongside the
            // underline.
            newText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        private void onEditClicked(View view) {
            if (itemSelectListener != null) {
                itemSelectListener.onEditClicked();
            }
        }
    }

    public interface OnItemSelectListener {
        void onSelected(int position);

        void onEditClicked();
    }
}
