/*
 * Holds time settings: a time value starting at 0, an enable flag starting true, a time zone
 * label, a summer-time flag and a sync source. SyncType and GPSType each convert between enum and
 * lowercase text; parse maps unknown or null text to a fallback constant, and valueOf(enum) maps
 * null to that fallback's text, so both directions always produce a value.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

/*
 * description:时间相关信息
 */
public class TimeInfo {

    private long mTime = 0;
    private boolean mEnableTime = true; //是否启用
    /**
     * The zone is kept as a display string and is not parsed in this class.
     */
    private String mTimeZone = "(UTC+08:00)Beijing,Chongqing,HongKong,Urumchi";
    private boolean mSummer = false;

    private SyncType mSyncType = SyncType.kNone;

    public boolean isEnableTime() {
        return mEnableTime;
    }

    public void setEnableTime(boolean enable) {
        this.mEnableTime = enable;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public boolean isSummer() {
        return mSummer;
    }

    public void setSummer(boolean summer) {
        this.mSummer = summer;
    }

    public SyncType getSyncType() {
        return mSyncType;
    }

    public void setSyncType(SyncType type) {
        this.mSyncType = type;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public enum SyncType {

        kNone("none"),
        kNetwork("network"),
        kGps("gps"),
        kRF("rf"),
        kAuto("auto");

        String value;

        SyncType(String value) {
            this.value = value;
        }

        /**
         * Each test is an exact, case-sensitive match; the checks run in a different order from
         * the declarations, but the strings are distinct, so the order cannot change the result.
         * For example "GPS" matches nothing and returns kNone.
         */
        public static SyncType parse(String value) {
            if ("none".equals(value)) {
                return kNone;
            }

            if ("network".equals(value)) {
                return kNetwork;
            }

            if ("gps".equals(value)) {
                return kGps;
            }

            if ("auto".equals(value)) {
                return kAuto;
            }

            if ("rf".equals(value)) {
                return kRF;
            }

            return kNone;
        }

        /**
         * Overloads the enum's built-in valueOf(String), which looks up constant names such as
         * "kGps" and throws on "gps"; only this SyncType overload returns the lowercase text.
         */
        public static String valueOf(SyncType syncType) {
            return syncType != null ? syncType.value : "none";
        }

    }

    public enum GPSType {

        kGPSAuto("auto"),
        kRS232("rs232"),
        kUSB("usb"),
        kPCIE("pcie");

        String value;

        GPSType(String value) {
            this.value = value;
        }

        /**
         * Unknown or null text falls back to kGPSAuto, whose text "auto" is the same word SyncType
         * uses for kAuto; the two enums are parsed separately.
         */
        public static GPSType parse(String value) {
            if ("auto".equals(value)) {
                return kGPSAuto;
            }

            if ("rs232".equals(value)) {
                return kRS232;
            }

            if ("usb".equals(value)) {
                return kUSB;
            }

            if ("pcie".equals(value)) {
                return kPCIE;
            }

            return kGPSAuto;
        }

        public static String valueOf(GPSType gpsType) {
            return gpsType != null ? gpsType.value : "auto";
        }
    }

}
