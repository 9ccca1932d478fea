package zxing;

import android.content.Context;
import android.net.wifi.ScanResult;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the scanner module's Wi-Fi helper (outside code): the card SSID prefixes are the
 * model names of the bundled lists, full-colour first, then a marker, then single-colour.
 */
public class WifiHelper {
    private static final String MARKER = "#fenvinor#";

    public static List<String> initSsidList(Context context) {
        List<String> list = new ArrayList<>();
        readNames(context, "full_color_models.json", list);
        list.add(MARKER);
        readNames(context, "simple_color_models.json", list);
        return list;
    }

    /** 1 full-colour card, 2 single/dual-colour card, 3 any other network. */
    public static int getWifiType(String ssid, List<String> ssidList) {
        boolean fullColor = true;
        for (String prefix : ssidList) {
            if (prefix.equals(MARKER)) {
                fullColor = false;
            } else if (ssid.trim().startsWith(prefix)) {
                return fullColor ? 1 : 2;
            }
        }
        return 3;
    }

    /** The card networks among the scan results, strongest first, one per SSID. */
    public static List<ScanResult> matchAndSortSsid(List<ScanResult> scanResults, List<ScanResult> wifiList, List<String> ssidList) {
        if (wifiList == null) {
            wifiList = new ArrayList<>();
        }
        wifiList.clear();
        if (scanResults == null) {
            return wifiList;
        }
        List<ScanResult> sorted = new ArrayList<>(scanResults);
        Collections.sort(sorted, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return Integer.compare(rhs.level, lhs.level);
            }
        });
        Set<String> seen = new HashSet<>();
        for (ScanResult result : sorted) {
            if (result.SSID != null && getWifiType(result.SSID, ssidList) != 3 && seen.add(result.SSID)) {
                wifiList.add(result);
            }
        }
        return wifiList;
    }

    private static void readNames(Context context, String asset, List<String> list) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset)))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            JSONArray models = new JSONArray(text.toString());
            for (int i = 0; i < models.length(); i++) {
                String name = models.getJSONObject(i).optString("name");
                if (name.length() > 0) {
                    list.add(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
