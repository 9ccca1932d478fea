/*
 * Tracks one card's program-sending status for display: card id, the bound View, sending and error
 * flags, an error message and the card itself. The View is transient, so it is null after
 * deserialization and must be set again with setView, while the card and the other fields are
 * serialized with the object.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import android.view.View;

import java.io.Serializable;

@Deprecated
public class FullColorSendProgramEntity implements Serializable {

    private boolean isSending = false;
    private String cardId;
    /**
     * transient keeps the View out of serialization.
     */
    private transient View view;
    private boolean isError;
    private String errorMsg;
    private FullColorCard mFullColorCard;

    public FullColorSendProgramEntity(String cardId,View view,boolean isSending,boolean isError,FullColorCard fullColorCard){
        this.cardId = cardId;
        this.view = view;
        this.isSending = isSending;
        this.isError = isError;
        // The constructor does not take errorMsg, so it is null until setErrorMsg is called.
        this.mFullColorCard = fullColorCard;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public FullColorCard getmFullColorCard() {
        return mFullColorCard;
    }

    public void setmFullColorCard(FullColorCard mFullColorCard) {
        this.mFullColorCard = mFullColorCard;
    }
}
