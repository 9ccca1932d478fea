/*
 * Carries one int state next to the constants WIFI_ENABLE (1), WIFI_DISABLED (2) and WIFI_CHANGED
 * (3), and the constructor stores any int without checking it against them.
 */
package cn.fenvinor.huiduapp.ledart.entity.event;

public class WiFiStateChangedEvent {

    public static final int WIFI_ENABLE = 1;
    public static final int WIFI_DISABLED = 2;
    public static final int WIFI_CHANGED = 3;

    private int mState;

    public WiFiStateChangedEvent(int state) {
        mState = state;
    }


    public int getState() {
        return mState;
    }

}
