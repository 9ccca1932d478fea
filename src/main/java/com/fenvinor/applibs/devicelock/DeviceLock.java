package com.fenvinor.applibs.devicelock;

@org.a.b.a.b_2(a = "SCDeviceLock")
public class DeviceLock {
    public static final String CARD_ID_COLUMN = "cardId";

    @org.a.b.a.a_2(a = CARD_ID_COLUMN, c = true)
    private String cardId;

    @org.a.b.a.a_2(a = "deviceLockPassword")
    private String deviceLockPassword;

    /**
     * Stored as an int, not a boolean.
     */
    @org.a.b.a.a_2(a = "rememberLockPwd")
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

    /**
     * Equality uses cardId only, so the password and the remember flag never affect it. A null or
     * non-DeviceLock argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceLock)) {
            return false;
        }
        DeviceLock deviceLock = (DeviceLock)o;
        if (deviceLock.cardId.equals(cardId)) {
            return true;
        }
        return false;
    }
}
