/*
 * Finds a usable network connection through Android's ConnectivityManager and classifies it by
 * type. findConnectedNetwork returns the first candidate that is non-null, available and
 * connected, and the type checks accept its result directly, treating null as no match.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.logging.Logger;

public class NetworkUtils {
    /**
     * Used only to log the case where no connected network is found.
     */
    private static final Logger logger = Logger
            .getLogger(NetworkUtils.class.getName());

    public static NetworkInfo findConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;

        // The system's active network is tried first; the per-type lookups below run only when it
        // is missing or not connected, in the order Wi-Fi, mobile, WiMAX, Ethernet, which decides
        // which one wins when several are up.
        networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            return networkInfo;
        }

        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            return networkInfo;
        }

        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            return networkInfo;
        }

        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            return networkInfo;
        }

        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            return networkInfo;
        }

        // Null means no candidate passed; isWifi, isMobile and isOfType all return false for it.
        logger.info("Could not find any connected network...");
        return null;
    }

    public static boolean isWifi(NetworkInfo networkInfo) {
        return isOfType(networkInfo, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * WiMAX is counted as mobile alongside cellular data.
     */
    public static boolean isMobile(NetworkInfo networkInfo) {
        return isOfType(networkInfo, ConnectivityManager.TYPE_MOBILE)
                || isOfType(networkInfo, ConnectivityManager.TYPE_WIMAX);
    }

    /**
     * A null networkInfo matches no type.
     */
    public static boolean isOfType(NetworkInfo networkInfo, int type) {
        return networkInfo != null && networkInfo.getType() == type;
    }

}
