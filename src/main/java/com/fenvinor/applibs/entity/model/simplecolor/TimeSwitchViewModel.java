/*
 * Carries an enabled flag plus open and close times for the timed-switch settings that
 * `SwitchParams.syncFromModel` turns into seconds of the day. The open and close fields hold
 * whatever Calendar objects are passed in, not copies.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;

import java.io.Serializable;
import java.util.Calendar;

public class TimeSwitchViewModel extends TimeSwitchModel implements Serializable {
    private  Calendar openTime ;
    private  Calendar closeTime;

    public TimeSwitchViewModel() {
        super(false);
        // Only the hour is set, so minutes and seconds come from the creation time: created at
        // 14:37:12, this gives open 10:37:12 and close 23:37:12.
        openTime = Calendar.getInstance();
        openTime.set(Calendar.HOUR_OF_DAY , 10);
        closeTime = Calendar.getInstance();
        closeTime.set(Calendar.HOUR_OF_DAY , 23);
    }

    /**
     * Both times stay null with this constructor.
     */
    public TimeSwitchViewModel(boolean isEnable) {
        super(isEnable);
    }

    public TimeSwitchViewModel(boolean isEnable, Calendar openTime, Calendar closeTime) {
        super(isEnable);
        // The stored Calendars are the caller's own objects, so later changes to them show through
        // the getters.
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    public TimeSwitchViewModel(boolean isEnable, Card card, Calendar openTime, Calendar closeTime) {
        super(card, isEnable);
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    public Calendar getOpenTime() {
        return openTime;
    }

    public Calendar getCloseTime() {
        return closeTime;
    }

}
