/*
 * Holds one card's id, name, model name, IP address and send state for the full-colour send list.
 * fromCard sets the fixed fields once from a Card. After that, only state, progress and
 * errorMessage change, through their setters.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import com.fenvinor.applibs.entity.Card;

/**
 * A card in the full-colour send list. State: 0 idle, 1 offline, 2 sending (progress in %),
 * 3 failed (errorMessage), 4 sent, 5 ready to send again.
 */
public class CardForSendModel {
    private String cardId;
    private String cardName;
    private String cardModel;
    private String cardIp;
    private int state;
    private int progress;
    private String errorMessage;

    public static CardForSendModel fromCard(Card card) {
        CardForSendModel model = new CardForSendModel();
        model.cardId = card.getCardId();
        model.cardName = card.getName();
        // A card with no model, or with no network parameters, gets null in that field instead of
        // throwing.
        model.cardModel = card.getModel() == null ? null : card.getModel().getName();
        model.cardIp = card.getNetParams() == null ? null : card.getNetParams().getIpAddress();
        // The starting state comes only from whether the card is online: 0 when online, 1 when
        // not. progress starts at 0 and errorMessage at null.
        model.state = card.isOnline() ? 0 : 1;
        return model;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardModel() {
        return cardModel;
    }

    public String getCardIp() {
        return cardIp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
