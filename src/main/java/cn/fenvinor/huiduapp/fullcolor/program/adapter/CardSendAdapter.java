/*
 * Keeps a list of cards found for sending a program, and shows each card's details with a send
 * state that decides which button or icon is visible. updateCards merges a new scan into the list
 * by card id. markError, updateProgress and markSendOk move a single card to failed, sending or
 * sent as the transfer reports back. Taps feed into the same states: Send is passed to a
 * SendListener, tapping the sent icon returns the card to idle, and tapping the warning shows the
 * error and offers a resend. Each state change refreshes only the affected row, except
 * updateCards, which refreshes all rows.
 */
package cn.fenvinor.huiduapp.fullcolor.program.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.ledart.entity.model.CardForSendModel;

import java.util.ArrayList;
import java.util.List;

public class CardSendAdapter extends RecyclerView.Adapter<CardSendAdapter.CardViewHolder> {

    /**
     * Cards in the order they were first found. updateCards only appends or updates, never
     * removes.
     */
    private List<CardForSendModel> cards;
    private SendListener listener;

    public CardSendAdapter() {
        cards = new ArrayList<>();
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    /**
     * A card whose id is new, or null, is appended. A known id keeps its existing model, and only
     * that model's state may change, so the name, IP and other details from the new scan are not
     * copied.
     */
    public void updateCards(List<CardForSendModel> found) {
        for (int i = 0; i < found.size(); i++) {
            CardForSendModel model = found.get(i);
            CardForSendModel mine = findByCardId(model.getCardId());
            if (mine == null) {
                cards.add(model);
            } else {
                mergeState(mine, model);
            }
        }
        notifyDataSetChanged();
    }

    private void mergeState(CardForSendModel thiz, CardForSendModel thaz) {
        // Only an idle (0) or offline (1) card takes over the new state
        int state = thiz.getState();
        // A card that is sending (2) keeps 2 even if the scan reports it offline. An idle card
        // seen offline becomes 1.
        if (state == 0
                || state == 1) {
            thiz.setState(thaz.getState());
        }
    }

    /**
     * Returns null for a null id, so such cards never match and are always appended.
     */
    private CardForSendModel findByCardId(String cardId) {
        if (cardId == null) {
            return null;
        }
        for (int i = 0; i < cards.size(); i++) {
            CardForSendModel model = cards.get(i);
            if (cardId.equals(model.getCardId())) {
                return model;
            }
        }
        return null;
    }

    /**
     * The first card with this id becomes failed and stores the message that is shown when its
     * warning is tapped. An unknown id changes nothing and refreshes nothing.
     */
    public void markError(String cardId, String errorMessage) {
        for (int i = 0; i < cards.size(); i++) {
            CardForSendModel model = cards.get(i);
            if (model.getCardId().equals(cardId)) {
                model.setState(3);
                model.setErrorMessage(errorMessage);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Every report sets state 2 again, so a card that had failed goes back to sending on its next
     * progress value.
     */
    public void updateProgress(String cardId, int progress) {
        for (int i = 0; i < cards.size(); i++) {
            CardForSendModel model = cards.get(i);
            if (model.getCardId().equals(cardId)) {
                model.setState(2);
                model.setProgress(progress);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * The sent state hides the button and shows the sent icon.
     */
    public void markSendOk(String cardId) {
        for (int i = 0; i < cards.size(); i++) {
            CardForSendModel model = cards.get(i);
            if (model.getCardId().equals(cardId)) {
                model.setState(4);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_fc_send_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        holder.bind(cards.get(position));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }


    class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView modelText;
        private TextView nameText;
        private TextView idText;
        private TextView ipText;

        private TextView sendButton;
        private ImageView sendOkIcon;
        private ImageView warningIcon;
        private ImageView offlineIcon;

        private CardForSendModel card;

        public CardViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            modelText = itemView.findViewById(R.id.tv_card_model);
            nameText = itemView.findViewById(R.id.tv_card_name);
            idText = itemView.findViewById(R.id.tv_card_id);
            ipText = itemView.findViewById(R.id.tv_card_ip);

            sendButton = itemView.findViewById(R.id.send);
            sendOkIcon = itemView.findViewById(R.id.send_ok);
            warningIcon = itemView.findViewById(R.id.waring);
            offlineIcon = itemView.findViewById(R.id.offline);

            // The offline icon gets no click listener. Only send, sent and warning react to taps.
            sendButton.setOnClickListener(this::onSendButtonClick);

            sendOkIcon.setOnClickListener(this::onSendOkClick);
            warningIcon.setOnClickListener(this::onWarningClick);
        }


        private void onSendButtonClick(View view) {
            sendCard();
        }

        private void onSendOkClick(View view) {
            resetState();
        }

        private void onWarningClick(View view) {
            showError();
        }

        public void bind(CardForSendModel card) {
            this.card = card;

            modelText.setText(card.getCardModel());
            nameText.setText(card.getCardName());
            idText.setText(card.getCardId());
            ipText.setText(card.getCardIp());

            updateButtons(card.getState(), card.getProgress());
        }

        // States: 0 idle, 1 offline, 2 sending, 3 failed, 4 sent, 5 ready to resend
        private void updateButtons(int state, int progress) {
            // Idle and ready-to-resend differ only in their label. While sending, the button stays
            // visible but cannot be clicked and shows the percentage; progress 45 gives "45%".
            // States 1, 3 and 4 hide the button.
            if (state == 0) {
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setClickable(true);
                sendButton.setText(R.string.program_send_button);
            } else if (state == 5) {
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setClickable(true);
                sendButton.setText(R.string.program_send_restart);
            } else if (state == 2) {
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setClickable(false);
                sendButton.setText(progress + "%");
            } else {
                sendButton.setVisibility(View.GONE);
            }

            // States 4, 3 and 1 each show exactly one icon. States 0, 2 and 5 show none.
            sendOkIcon.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
            warningIcon.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
            offlineIcon.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }

        private void sendCard() {
            if (listener != null) {
                listener.onSendClick(card);
            }
        }

        /**
         * Changes the model directly and refreshes only this row, so the card offers Send again.
         */
        private void resetState() {
            card.setState(0);
            notifyItemChanged(getAdapterPosition());
        }

        /**
         * Shows the stored error, then moves the card to 5 so the warning hides and the resend
         * label appears.
         */
        private void showError() {
            ToastUtil.showIfEnabled(card.getErrorMessage());
            card.setState(5);
            notifyItemChanged(getAdapterPosition());
        }
    }

    /**
     * Receives the card whose Send button was tapped. The card's state does not change until
     * updateProgress or another mark call arrives.
     */
    public interface SendListener {
        void onSendClick(CardForSendModel card);
    }


}
