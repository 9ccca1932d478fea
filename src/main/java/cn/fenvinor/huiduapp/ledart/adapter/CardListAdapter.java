/*
 * Shows card configurations in a RecyclerView and tracks one selected card by its id rather than
 * by its position. setCards copies the incoming list and then re-checks selectedCardId, so a
 * chosen id survives a refresh when that card is still present and otherwise falls back to the
 * first card. Each bound row reads selectedCardId to draw its check icon. A click on a different
 * row stores the new id before telling the registered OnCardSelectedListener.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;

import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate rows and to resolve mode strings in bind.
     */
    private Context context;
    private List<CardConfig> cards;
    /**
     * The selection is kept as an id so it still matches after the list is replaced or reordered.
     */
    private String selectedCardId;
    private OnCardSelectedListener listener;


    public CardListAdapter(Context context) {
        this.context = context;
        cards = new ArrayList<>();
    }


    /**
     * The cards are copied into the adapter's own list, so later changes to the caller's list are
     * not seen here, and a null argument leaves the adapter empty. The selection is then
     * re-checked against the new contents.
     */
    public void setCards(List<CardConfig> cards) {
        this.cards.clear();
        if (cards != null) {
            this.cards.addAll(cards);
        }
        updateSelection();
    }

    /**
     * Keeps selectedCardId if some card has that id. Otherwise it takes the first card's id, or
     * null when the list is empty. Example: with "B" selected and new cards [A, C], the selection
     * becomes "A".
     */
    private void updateSelection() {
        CardConfig target = null;
        if (selectedCardId != null) {
            for (int i = 0; i < cards.size(); i++) {
                CardConfig bean = cards.get(i);
                if (selectedCardId.equals(bean.getCardId())) {
                    target = bean;
                    break;
                }
            }
        }
        if (target == null) {
            if (!cards.isEmpty()) {
                selectedCardId = cards.get(0).getCardId();
            }else{
                selectedCardId = null;
            }
        }
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create new views (invoked by the layout manager)
        LayoutInflater inflater = LayoutInflater.from(context);
        return new CardViewHolder(inflater.inflate(R.layout.item_card_list_item, parent, false));
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardHolder = (CardViewHolder) holder;
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        CardConfig info = cards.get(position);
        if (info != null) {
            cardHolder.bind(info);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Only stores the id. It is checked against the list at the next setCards call, so setting it
     * before that call lets the call keep it when the card is present.
     */
    public void setSelectedCardId(String selectedCardId) {
        this.selectedCardId = selectedCardId;
    }

    public void setOnCardSelectedListener(OnCardSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCardSelectedListener {
        void onCardSelected(CardConfig card);
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        private TextView modeText;
        private TextView nameText;
        private TextView firstItemText;
        private TextView secondItemText;
        private TextView thirdItemText;
        private ImageView checkIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            modeText = itemView.findViewById(R.id.device_mode_text);
            nameText = itemView.findViewById(R.id.tv_card_name);
            firstItemText = itemView.findViewById(R.id.first_item);
            secondItemText = itemView.findViewById(R.id.second_item);
            thirdItemText = itemView.findViewById(R.id.third_item);
            checkIcon = itemView.findViewById(R.id.img_check_state);
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            // getAdapterPosition can be negative while the row is being removed or the data is
            // changing, hence the range check before indexing.
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= cards.size()) {
                return;
            }
            CardConfig target = cards.get(pos);
            // Clicking the card that is already selected returns early, so the listener fires only
            // when the selection changes. getCardId must be non-null here.
            if (target.getCardId().equals(selectedCardId)) {
                return;
            } else {
                selectedCardId = target.getCardId();
                if (listener != null) {
                    listener.onCardSelected(target);
                }
            }
        }

        public void bind(CardConfig config) {
            // The card type is stored as an int, so it is compared with the enum's ordinal.
            if (config.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
                modeText.setBackgroundResource(R.drawable.bg_rectangle_corner_ff9900);

                int colorResId = CardUtils.colorModeStringRes(config.getColorMode());
                int grayResId = CardUtils.grayModeStringRes(config.getGrayMode());

                // The CardUtils helpers return -1 when a mode has no string, and that case is
                // shown as "--".
                firstItemText.setText(colorResId == -1? "--" : context.getString(colorResId));
                secondItemText.setText(grayResId == -1? "--" : context.getString(grayResId));
                thirdItemText.setVisibility(View.VISIBLE);
                thirdItemText.setText(config.getWidth()+"x"+config.getHeight());
            }else {
                modeText.setBackgroundResource(R.drawable.bg_rectangle_corner_0099ff);
                // Removes literal two-character backslash-n sequences, not real newlines, and then
                // trims. For example, an id holding a backslash, an n and a trailing space loses
                // all three.
                firstItemText.setText(config.getCardId().replace("\\n","").trim());
                secondItemText.setText(config.getWidth() + "x" + config.getHeight());
                thirdItemText.setVisibility(View.GONE);
            }

            // The label comes from the card's own model name when it is non-empty. Otherwise it
            // comes from the CardModel looked up by type and model id, with "HD-?" when the lookup
            // finds no usable name.
            if (config.getModelName() != null && config.getModelName().length() > 0){
                modeText.setText(config.getModelName());
            }else {
                // 设置标签文字
                int model = config.getModelId();
                CardModel cm = CardModel.get(EnumHelper.valueOf(CardType.class, config.getCardType()), model);
                String ret = "HD-?";
                if (cm != null ){
                    String name = cm.getName();
                    if (name != null && name.length() > 0) {
                        ret = name;
                    }
                }
                modeText.setText(ret);
            }

            // Reads back whichever label was set above, so the PLUS replacement applies to every
            // source. For example, "X2PLUS" becomes "X2+".
            String mode = modeText.getText().toString();
            if (mode.contains("PLUS")){
                mode = mode.replace("PLUS","+");
            }
            modeText.setText(mode);

            // 设置卡名称
            nameText.setText(config.getCardName());

            // 设置是否选中
            if (selectedCardId != null && selectedCardId.equals(config.getCardId())){
                // The icon reflects selectedCardId as it stands when this row is bound.
                checkIcon.setImageResource(R.drawable.circle_radio_checked);
            }else {
                checkIcon.setImageResource(R.drawable.circle_radio_unchecked);
            }

        }
    }
}
