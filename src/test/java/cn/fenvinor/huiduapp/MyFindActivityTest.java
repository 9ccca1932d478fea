/*
 * Covers the Wi-Fi finder. The setup enables Wi-Fi on the shadowed WifiManager and feeds four scan
 * results: one ordinary network, two named after card models, and one with an empty SSID. It then
 * starts MyFindActivity and waits until the counter reads 2. rows() reads the SSIDs the adapter
 * renders, tap() clicks a row and waits for its connect dialog to get past the loading message,
 * and saved() looks up the configuration a join added. close() destroys the activity after every
 * test.
 */
package cn.fenvinor.huiduapp;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old Wi-Fi finder: lists the networks nearby that are named like a card (full colour or
 * single colour model names), lists every network on request, and joins a card's network with
 * that kind of card's default key, or asks for the key of any other network.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFindActivityTest {
    private WifiManager wifi;
    private ActivityController<MyFindActivity> controller;
    private MyFindActivity activity;
    private ListView list;

    @Before
    public void nearbyNetworks() throws Exception {
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Signal levels fix the strongest-first order the tests expect: C15-STANDIN at -40,
        // HomeNet at -50, W62-STANDIN at -60; the empty-SSID result at -30 appears in none of the
        // asserted lists.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("W62-STANDIN", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -60, 2412),
                ShadowScanResult.newInstance("C15-STANDIN", "00:11:22:33:44:77", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("", "00:11:22:33:44:88", "[WPA2-PSK-CCMP]", -30, 2412)));
        controller = Robolectric.buildActivity(MyFindActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.find_wifi_listview);
        final TextView count = activity.findViewById(R.id.txt_wifi_counts);
        // The counter reaching "2", the number of model-named networks, shows the scan has been
        // read, so every test starts with the list filled.
        await(() -> "2".equals(count.getText().toString()));
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The names of the rows the list shows, header and footer left out. */
    private List<String> rows() {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Bounds skip header and footer; with one header, one footer and a count of 4, rows 1 and
        // 2 are read.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.txt_wifi_ssid)).getText().toString());
        }
        return names;
    }

    /** Taps the row of the network and returns the connect dialog it opens. */
    private Dialog tap(String ssid) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so this reads what
            // it renders rather than an on-screen child; rows lacking txt_wifi_ssid, such as the
            // header and footer, fail the null check and are skipped.
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.txt_wifi_ssid);
            if (name != null && ssid.equals(name.getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                final Dialog[] dialog = new Dialog[1];
                // The dialog first shows wifi_get_config_message; waiting until txt_wifi_connect
                // shows other text means the join or key prompt is ready, and the one-element
                // array lets the lambda hand the dialog out.
                await(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                        && dialog[0].findViewById(R.id.txt_wifi_connect) != null
                        && !activity.getString(R.string.wifi_get_config_message).equals(
                                ((TextView) dialog[0].findViewById(R.id.txt_wifi_connect)).getText().toString()));
                return dialog[0];
            }
        }
        throw new AssertionError(ssid + " is not listed");
    }

    private WifiConfiguration saved(String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // WifiConfiguration holds the SSID in double quotes, so the plain name is wrapped
            // before comparing.
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    @Test
    public void listsTheCardNetworksStrongestFirstThenEveryNetwork() {
        assertEquals(Arrays.asList("C15-STANDIN", "W62-STANDIN"), rows());

        // txt_find_more_wifi shows every named network, still strongest first, so HomeNet falls
        // between the two card networks.
        activity.findViewById(R.id.txt_find_more_wifi).performClick();
        assertEquals(Arrays.asList("C15-STANDIN", "HomeNet", "W62-STANDIN"), rows());

        activity.findViewById(R.id.txt_find_filter_wifi).performClick();
        assertEquals(Arrays.asList("C15-STANDIN", "W62-STANDIN"), rows());
    }

    @Test
    public void joinsACardNetworkWithItsDefaultKey() throws Exception {
        // No key is typed: tapping the row alone must save W62-STANDIN with the single-colour
        // default key asserted below.
        tap("W62-STANDIN");
        WifiConfiguration single = saved("W62-STANDIN");
        assertNotNull(single);
        assertEquals("\"88888888\"", single.preSharedKey);
    }

    @Test
    public void joinsAFullColourCardNetworkWithItsDefaultKey() throws Exception {
        tap("C15-STANDIN");
        WifiConfiguration full = saved("C15-STANDIN");
        assertNotNull(full);
        assertEquals("\"12345678\"", full.preSharedKey);
    }

    @Test
    public void asksForTheKeyOfAnyOtherNetwork() throws Exception {
        // HomeNet is listed only after txt_find_more_wifi; without this click tap would throw "is
        // not listed".
        activity.findViewById(R.id.txt_find_more_wifi).performClick();
        Dialog dialog = tap("HomeNet");
        // The first panel asks for the key and nothing is saved yet; after the key is confirmed
        // and the looper idled, the network is saved with the quoted key and the second panel
        // shows.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_find_dialog_1).getVisibility());
        assertEquals(null, saved("HomeNet"));

        ((EditText) dialog.findViewById(R.id.edit_connect_pass)).setText("home-secret");
        dialog.findViewById(R.id.txt_connect_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\"home-secret\"", saved("HomeNet").preSharedKey);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_find_dialog_2).getVisibility());
    }
}
