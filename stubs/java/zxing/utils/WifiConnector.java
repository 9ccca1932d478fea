package zxing.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the scanner module's Wi-Fi connector (outside code): joins a network through
 * WifiManager and reports the outcome once, when the phone is connected, the password is refused,
 * or 15 s pass.
 */
public class WifiConnector {
    private static final long TIMEOUT_MS = 15000;

    public enum SecurityMode {
        OPEN, WEP, WPA, WPA2
    }

    public interface WifiConnectListener {
        void OnWifiConnectCompleted(boolean isConnected, boolean isPasswordError);
    }

    private final Context context;
    private final WifiConnectListener listener;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver receiver;

    public WifiConnector(Context context, WifiConnectListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void connect(String ssid, String password, SecurityMode mode) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (mode == SecurityMode.OPEN) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (mode == SecurityMode.WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        connect(wifiManager.addNetwork(config));
    }

    public void connect(int networkId) {
        if (networkId == -1) {
            finish(false, false);
            return;
        }
        listen(networkId);
        if (!wifiManager.enableNetwork(networkId, true)) {
            finish(false, false);
        }
    }

    private void listen(final int networkId) {
        stopListening();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                    if (error == WifiManager.ERROR_AUTHENTICATING) {
                        finish(false, true);
                    }
                } else {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info != null && info.isConnected()
                            && wifiManager.getConnectionInfo() != null
                            && wifiManager.getConnectionInfo().getNetworkId() == networkId) {
                        finish(true, false);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(false, false);
        }
    };

    private void finish(boolean connected, boolean passwordError) {
        stopListening();
        listener.OnWifiConnectCompleted(connected, passwordError);
    }

    private void stopListening() {
        handler.removeCallbacks(timeout);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
