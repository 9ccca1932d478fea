/*
 * Opens DeviceListActivity on its Wi-Fi section with two WPA2 networks in the scan results, taps
 * the card's network and inspects the ConnectWifiDialog that comes up. With the network already
 * saved, the phone joins without adding a configuration. Otherwise the dialog adds configurations
 * with "12345678" and then "88888888". After both keys are refused, it shows a key field, and the
 * typed key becomes the next configuration. reject and joined feed the dialog the supplicant error
 * broadcast and the connected state that the shadow Wi-Fi manager reports.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity;
import cn.fenvinor.huiduapp.ledart.util.WifiConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Joining a card's own access point from the device list: saved network, default keys, then a key asked for. */
@RunWith(RobolectricTestRunner.class)
public class ConnectWifiDialogTest {
    private static final String CARD_AP = "C15-STANDIN";
    private WifiManager wifi;
    private ShadowWifiManager shadowWifi;
    private FragmentActivity activity;

    @Before
    public void nearbyNetworks() {
        Context app = RuntimeEnvironment.getApplication();
        // The always-connect preference is turned off before each test, so one test's setting
        // cannot change how the next one joins.
        WifiConfigUtil.setAlwaysConnectWifi(app, false);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowWifi = shadowOf(wifi);
        wifi.setWifiEnabled(true);
        // Two access points with equal security and channel, told apart only by SSID and signal,
        // so the row search must match the SSID text.
        shadowWifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance(CARD_AP, "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -60, 2412)));
    }

    @Test
    public void aSavedNetworkIsJoinedWithoutAKey() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration holds SSIDs in double quotes, so a saved entry must be quoted to match
        // the scanned name.
        saved.SSID = "\"" + CARD_AP + "\"";
        wifi.addNetwork(saved);
        View dialog = pickCardNetwork();

        // Still one configuration after the tap: the saved network is used as it is, with no new
        // entry.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        joined(CARD_AP);
        assertEquals(activity.getString(R.string.connect_success_scan_device),
                ((TextView) dialog.findViewById(R.id.txt_loading)).getText().toString());
    }

    @Test
    public void triesTheDefaultKeysThenAsksForOne() throws Exception {
        View dialog = pickCardNetwork();
        // Keys are also quoted as WifiConfiguration expects; each attempt adds a configuration,
        // and the last one holds the newest key.
        assertEquals("\"12345678\"", lastKey());
        reject();
        assertEquals("\"88888888\"", lastKey());
        reject();
        // After two refusals, the dialog shows the key input instead of trying further.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_input_pwd).getVisibility());

        ((EditText) dialog.findViewById(R.id.edt_wifi_pwd)).setText("card-secret");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("\"card-secret\"", lastKey());
        joined(CARD_AP);
        assertEquals(activity.getString(R.string.connect_success_scan_device),
                ((TextView) dialog.findViewById(R.id.txt_loading)).getText().toString());
    }

    /** Opens the device list on its Wi-Fi section and taps the card's network. */
    private View pickCardNetwork() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class).putExtra("showDevice", false);
        activity = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View row = null;
        // Polls for up to 5 s of real time with 20 ms sleeps, because the scan list fills
        // asynchronously.
        for (long end = System.currentTimeMillis() + 5000; row == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            // Each pass measures and lays out the list at 1080 × 1920 by hand, so the adapter's
            // rows become children that can be searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView ssid = list.getChildAt(i).findViewById(R.id.txt_wifi_name);
                if (ssid != null && CARD_AP.equals(ssid.getText().toString())) {
                    row = list.getChildAt(i);
                }
            }
        }
        assertNotNull("the card's network is listed", row);
        // Advances the main looper by a second before the tap so delayed work on the list can run
        // first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is shown under the tag "ConnectWiFiDialog"; its view holds the loading text,
        // the key field and the confirm button.
        ConnectWifiDialog dialog = (ConnectWifiDialog) activity.getSupportFragmentManager().findFragmentByTag("ConnectWiFiDialog");
        assertNotNull(dialog);
        return dialog.getView();
    }

    private String lastKey() {
        List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
        // Relies on added configurations being listed in the order they were added, as the key
        // order assertions do.
        return configs.get(configs.size() - 1).preSharedKey;
    }

    /** The access point refuses the key. */
    private void reject() {
        // The error extra ERROR_AUTHENTICATING on a supplicant state broadcast is how a refused
        // key is reported; idling delivers it to the dialog's receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        ShadowLooper.idleMainLooper();
    }

    /** The phone is on the network. */
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowWifi.setConnectionInfo(info);
        // Idling a second of looper time lets the dialog's delayed connection check see the
        // COMPLETED state and SSID.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
