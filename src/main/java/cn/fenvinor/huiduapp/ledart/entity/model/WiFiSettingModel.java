/*
 * Holds the card's Wi-Fi config as public fields; the equals methods compare two configs field by
 * field, with empty and null text counted as equal.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import android.text.TextUtils;

/**
 * The Wi-Fi config a single-colour card serves over HTTP on port 6104: its own access point and
 * the station (the network it joins).
 */
public class WiFiSettingModel {
    public APModel ap;
    public StationModel station;

    /**
     * Null and empty text count as the same: (null, "") gives true, ("a", null) false, ("a", "a")
     * true.
     */
    static boolean isTextEqual(String str1, String str2) {
        if (TextUtils.isEmpty(str1)) {
            return TextUtils.isEmpty(str2);
        } else {
            return str1.equals(str2);
        }
    }

    public static class APModel {
        public String ssid;
        public String password;
        public String ip;
        public String netmask;

        /**
         * Takes an APModel, so it overloads rather than overrides Object.equals and is chosen only
         * when the argument's static type is APModel; all four fields must match.
         */
        public boolean equals(APModel target) {
            boolean result = false;

            if (target != null && isTextEqual(target.ssid, ssid) &&
                    isTextEqual(target.password, password) &&
                    isTextEqual(target.ip, ip) && isTextEqual(target.netmask, netmask)) {
                result = true;
            }
            return result;
        }
    }

    public static class StationModel {
        public String enable;
        public String ssid;
        public String password;
        public Integer status;

        /**
         * status is left out of the comparison, so two configs that differ only in status compare
         * equal.
         */
        public boolean equals(StationModel target) {
            boolean result = false;

            if (target != null && isTextEqual(target.enable, enable) &&
                    isTextEqual(target.ssid, ssid) &&
                    isTextEqual(target.password, password)) {
                result = true;
            }
            return result;
        }
    }
}
