package com.fenvinor.applibs.entity.enumeration;

import android.content.Context;

import com.fenvinor.applibs.R;

/**
 * How a card reaches the cloud server, from the server's "InternetAccess" code.
 */
public class InternetAccess {

    public enum Type {
        Unknown,
        Ethernet,
        WiFi,
        Mobile
    }

    /** Codes 1 to 3 are Ethernet, WiFi and Mobile; anything else is Unknown. */
    public static Type getNetworkType(int value) {
        return value > 0 && value < Type.values().length ? Type.values()[value] : Type.Unknown;
    }

    public static String getNetworkType(Type type, Context context) {
        if (type == Type.Ethernet) {
            return context.getString(R.string.internet_access_ethernet);
        } else if (type == Type.WiFi) {
            return context.getString(R.string.internet_access_wifi);
        } else if (type == Type.Mobile) {
            return context.getString(R.string.internet_access_mobile);
        }
        return context.getString(R.string.internet_access_unknown);
    }
}
