/*
 * connect and connectNetwork lead to start, which cancels any earlier attempt, turns Wi-Fi on if
 * needed, enables the network, registers a supplicant receiver and posts checkConnected. finish
 * stops the poll and the receiver and then calls the listener. Because start calls stop first, an
 * instance runs one attempt at a time, and ssid, deadline and receiverRegistered belong to that
 * attempt.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

/**
 * Joins a Wi-Fi network (a card's own access point) through WifiManager and reports the result
 * once: success, or failure with a reason (1 rejected, e.g. a wrong key; 2 timed out; 3 Wi-Fi is
 * off and cannot be turned on; 4 the network could not be added or enabled). It checks every
 * half second on the main thread whether the phone is on the network.
 */
public class WifiConnector {
    public static final int REASON_REJECTED = 1;
    public static final int REASON_TIMEOUT = 2;
    public static final int REASON_WIFI_OFF = 3;
    public static final int REASON_OTHER = 4;

    /**
     * 20 s of checks 500 ms apart gives about 40 polls before REASON_TIMEOUT.
     */
    private static final long TIMEOUT = 20000;
    private static final long CHECK_INTERVAL = 500;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnConnectListener listener;
    private String ssid;
    private long deadline;
    /**
     * Guards stop, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered;

    /**
     * A single Runnable instance, so removeCallbacks in stop cancels whichever check start or
     * checkConnected posted.
     */
    private final Runnable check = this::checkConnected;

    private final BroadcastReceiver supplicantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Only an authentication error ends the attempt early; other supplicant changes are
            // left to the poll.
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                finish(false, REASON_REJECTED);
            }
        }
    };

    public WifiConnector(Context context) {
        // The application context keeps the receiver registration from holding an Activity.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.listener = listener;
    }

    /**
     * The id of the saved network with this SSID, or -1.
     */
    public int getNetworkId(String ssid) {
        List<WifiConfiguration> configs = null;
        try {
            // Without the needed permission this throws SecurityException; configs then stays null
            // and the method returns -1.
            configs = wifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved configs hold the SSID in double quotes, so the plain name is quoted before
                // comparing.
                if (quoted(ssid).equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    /**
     * Joins the saved network netId.
     */
    public void connectNetwork(String ssid, int netId) {
        start(ssid, netId);
    }

    /**
     * Adds a WPA2 network with this key and joins it.
     */
    public void connect(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        config.preSharedKey = quoted(password);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int netId = wifiManager.addNetwork(config);
        // -1 means the system refused the config; the listener then gets REASON_OTHER at once, on
        // the calling thread, with no polling.
        if (netId == -1) {
            this.ssid = ssid;
            finish(false, REASON_OTHER);
            return;
        }
        start(ssid, netId);
    }

    private void start(String ssid, int netId) {
        // Cancels the poll and receiver of an earlier attempt, so calling again restarts the 20 s
        // window.
        stop();
        this.ssid = ssid;
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            finish(false, REASON_WIFI_OFF);
            return;
        }
        // true as the second argument disables the other saved networks, so the phone tries this
        // one.
        if (!wifiManager.enableNetwork(netId, true)) {
            finish(false, REASON_OTHER);
            return;
        }
        wifiManager.reconnect();
        context.registerReceiver(supplicantReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        receiverRegistered = true;
        // elapsedRealtime ignores wall-clock changes, so changing the phone's time cannot shorten
        // or stretch the wait.
        deadline = SystemClock.elapsedRealtime() + TIMEOUT;
        handler.postDelayed(check, CHECK_INTERVAL);
    }

    private void checkConnected() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // getSSID reports the name in quotes, hence the quoted comparison; COMPLETED requires the
        // handshake to have finished, not just association.
        if (info != null && quoted(ssid).equals(info.getSSID()) && info.getSupplicantState() == SupplicantState.COMPLETED) {
            finish(true, 0);
        } else if (SystemClock.elapsedRealtime() >= deadline) {
            finish(false, REASON_TIMEOUT);
        } else {
            handler.postDelayed(check, CHECK_INTERVAL);
        }
    }

    private void stop() {
        handler.removeCallbacks(check);
        if (receiverRegistered) {
            context.unregisterReceiver(supplicantReceiver);
            receiverRegistered = false;
        }
    }

    private void finish(boolean success, int reason) {
        // stop runs first, so a later broadcast or poll cannot report a second result.
        stop();
        if (listener != null) {
            listener.onConnectResult(success, reason);
        }
    }

    private static String quoted(String text) {
        return "\"" + text + "\"";
    }

    public interface OnConnectListener {
        void onConnectResult(boolean success, int reason);
    }
}
