/*
 * Carries the outcome of an operation on one card, keyed by card id. It holds a success flag, a
 * TransmitState, an optional ReplyState, two int slots, an object payload, error text, a result
 * code, a card type and a Context. Each constructor fills a different subset and leaves the rest
 * to setters. getErrorMessage turns this state into a localized string through string resources
 * and StateMessages.
 */
package com.fenvinor.applibs.entity.model;

import android.content.Context;

import com.fenvinor.applibs.R;
import com.fenvinor.applibs.transmit.StateMessages;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;

import java.io.Serializable;

public class ResultMsg implements Serializable {

    private boolean success;
    private String cardId;
    private TransmitState state;
    /**
     * arg1, arg2 and obj are untyped extra slots; their meaning is set by whoever builds the
     * message.
     */
    private int arg1;
    private int arg2;
    private Object obj;
    private ReplyState replyState;
    private Context context;
    private CardType cardType;
    /**
     * getErrorMessage builds its text from success, state and replyState; it does not read
     * errorMsg or code.
     */
    private String errorMsg;
    private ResultCode code;

    public ResultMsg() {
    }

    public ResultMsg(String cardId) {
        this.cardId = cardId;
    }

    public ResultMsg(String cardId, Object obj) {
        this.cardId = cardId;
        this.obj = obj;
    }

    public ResultMsg(String cardId, boolean success, TransmitState state) {
        this.success = success;
        this.cardId = cardId;
        this.state = state;
    }

    /** The old service layer's form (CardTask): outcome with a note and a result code. */
    public ResultMsg(String cardId, Object obj, boolean success, String errorMsg, ResultCode code, TransmitState state) {
        // Delegates to the three-argument constructor so that success, cardId and state are
        // assigned in one place.
        this(cardId, success, state);
        this.obj = obj;
        this.errorMsg = errorMsg;
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getCardId() {
        return cardId;
    }

    public TransmitState getState() {
        return state;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getObj() {
        return obj;
    }

    public ReplyState getReplyState() {
        return replyState;
    }

    public Context getContext() {
        return context;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setState(TransmitState state) {
        this.state = state;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setReplyState(ReplyState replyState) {
        this.replyState = replyState;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCode(ResultCode code) {
        this.code = code;
    }

    /**
     * 获取结果消息.
     */
    public String getErrorMessage(Context resources){
        // Success is checked first: success=true returns the success string even when state is
        // REPLY_ERROR. Only when success is false and state is REPLY_ERROR does the text come from
        // replyState, which is null unless setReplyState was called. Every other failure uses the
        // transmit state text.
        if(success){
            return resources.getString(R.string.error_SUCCESS);
        }else if(this.state == TransmitState.REPLY_ERROR) {
            return StateMessages.getReplyStateText(replyState,resources);
        }else {
            return StateMessages.getTransmitStateText(state,resources);
        }
     }
}
