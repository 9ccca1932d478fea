/*
 * Pairs a Calendar time with an optional Card. The one-argument constructor leaves card null.
 * getDate returns the stored Calendar reference itself, so changes a caller makes to it show up in
 * this model.
 */
package com.fenvinor.applibs.entity.model;

import com.fenvinor.applibs.entity.Card;

import java.io.Serializable;
import java.util.Calendar;

public class TimeSettingsModel implements Serializable {
    private Calendar time;
    private Card card;

    public TimeSettingsModel(Calendar time) {
        this.time = time;
    }

    public TimeSettingsModel(Card card, Calendar time) {
        this.card = card;
        this.time = time;
    }

    public Calendar getDate() {
        return this.time;
    }

    public Card getCard() {
        return card;
    }
}
