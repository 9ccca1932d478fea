/*
 * Holds an enable flag for timed screen switching, optionally tied to a Card. The no-arg
 * constructor gives false and a null card. Only the flag can change later, through setIsEnable,
 * and the card stays as constructed.
 */
package com.fenvinor.applibs.entity.model;

import com.fenvinor.applibs.entity.Card;

import java.io.Serializable;

public class TimeSwitchModel implements Serializable {
    private boolean isEnable;
    private Card card;

    public TimeSwitchModel() {
    }

    public TimeSwitchModel(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public TimeSwitchModel(Card card, boolean isEnable) {
        this.card = card;
        this.isEnable = isEnable;
    }

    public boolean getIsEnable() {
        return this.isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public Card getCard() {
        return card;
    }
}
