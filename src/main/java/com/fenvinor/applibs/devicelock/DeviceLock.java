/*
 * Maps one row of the SCDeviceLock table, keyed by card id, holding a lock password and an integer
 * flag for whether that password is remembered; equality compares only the card id.
 */
package com.fenvinor.applibs.devicelock;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SCDeviceLock")
public class DeviceLock {
    public static final String CARD_ID_COLUMN = "cardId";

    /**
     * As the primary key, cardId decides whether saveOrUpdate inserts a new row or replaces the
     * existing one for the same card.
     */
    @Column(name = CARD_ID_COLUMN, isId = true)
    private String cardId;

    @Column(name = "deviceLockPassword")
    private String deviceLockPassword;

    @Column(name = "rememberLockPwd")
    private int rememberLockPassword;

    public int getRememberLockPassword() {
        return rememberLockPassword;
    }

    public void setRememberLockPassword(int rememberLockPassword) {
        this.rememberLockPassword = rememberLockPassword;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getDeviceLockPassword() {
        return this.deviceLockPassword;
    }

    public void setDeviceLockPassword(final String deviceLockPassword) {
        this.deviceLockPassword = deviceLockPassword;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceLock)) {
            return false;
        }
        DeviceLock deviceLock = (DeviceLock)o;
        // This reads the other lock's cardId directly, so comparing against a lock whose id was
        // never set throws NullPointerException.
        if (deviceLock.cardId.equals(cardId)) {
            return true;
        }
        return false;
    }
}
