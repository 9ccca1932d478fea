/*
 * Reads and writes one boolean in the private WiFiConfig preferences file. It reads true until a
 * value is stored, and the setter uses apply, so the write finishes asynchronously.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;

public class WifiConfigUtil {
    public static boolean isAlwaysConnectWifi(Context context) {
        return context.getSharedPreferences("WiFiConfig", 0)
                .getBoolean("AlwaysConnectWiFiInSystem", true);
    }

    public static void setAlwaysConnectWifi(Context context, boolean bool) {
        context.getSharedPreferences("WiFiConfig", 0).edit()
                .putBoolean("AlwaysConnectWiFiInSystem", bool)
                .apply();
    }
}
