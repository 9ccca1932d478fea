/*
 * Scans for Wi-Fi networks on a worker and posts a WifiScanResult through the HandlerWorker
 * handler. Networks with no SSID are dropped, and the rest are ordered by signal strength. They
 * are then split into device networks, whose SSID starts with a full-color or simple-color model
 * name from CardUtils, and other networks. Device networks come first, and the network the phone
 * is connected to moves to the top. The integer parameter is not read; the device type set by
 * setDeviceType is only copied into the result.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import cn.fenvinor.huiduapp.ledart.entity.model.HDWiFiInfo;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;

import com.fenvinor.applibs.entity.enumeration.CardType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 加载Wi-Fi列表
 */
public class WifiListTask extends HandlerWorker<Integer, WifiListTask.WifiScanResult> {

    private WifiManager wifiManager;

    private WeakReference<Context> contextRef;
    private int deviceType;

    /**
     * Both lists start empty and are filled by loadModelPrefixes; an empty list means not loaded
     * yet.
     */
    private List<String> fullColorPrefixes = new ArrayList<>();
    private List<String> simpleColorPrefixes = new ArrayList<>();

    public WifiListTask(Context context, Handler handler, int messageWhat) {
        super(handler, messageWhat);
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.contextRef = new WeakReference<>(context);
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    protected WifiScanResult doWork(Integer integer) {
        return loadWifiList(integer);
    }

    protected WifiScanResult loadWifiList(Integer param) {
        Log.d("LoadWiFiListTask", "doInBackground::");
        WifiScanResult result = new WifiScanResult();
        result.deviceType = this.deviceType;
        result.wifiList = new ArrayList<>();
        result.wifiEnabled = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
        // With Wi-Fi off, the result has an empty list and no connected SSID.
        if (!result.wifiEnabled) {
            Log.d("LoadWiFiListTask", "doInBackground::Wi-Fi is not enabled.");
            return result;
        }

        // The names are reloaded whenever either list is empty, so a type with no model names is
        // looked up on every scan.
        if (fullColorPrefixes.size() == 0 || simpleColorPrefixes.size() == 0) {
            loadModelPrefixes();
        }

        // If the scan cannot start, an empty list is returned even though Wi-Fi is on.
        if (!wifiManager.startScan()) {
            Log.d("LoadWiFiListTask", "doInBackground::startScan failed.");
            return result;
        }

        List<ScanResult> scanResults = null;
        // getScanResults can throw SecurityException when the app lacks the needed permission; the
        // list then stays null and the result empty.
        try {
            scanResults = wifiManager.getScanResults();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        if (isCancelled() || scanResults == null || scanResults.size() == 0) {
            return result;
        }

        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Strongest first: a network at -40 dBm sorts before one at -70 dBm.
        Collections.sort(scanResults, (scanResult1, scanResult2) -> compareBySignal(scanResult1, scanResult2));

        List<HDWiFiInfo> deviceWiFiList = new ArrayList<>();
        List<HDWiFiInfo> otherWiFiList = new ArrayList<>();
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID == null || scanResult.SSID.length() == 0) {//ssid为空,不显示
                continue;
            }

            HDWiFiInfo wiFiInfo = new HDWiFiInfo(scanResult);
            // Full-color names are tried first, so an SSID matching both lists becomes type 1.
            String modelName = findPrefix(fullColorPrefixes, scanResult.SSID);
            if (modelName != null) {
                wiFiInfo.setWiFiType(1);
                wiFiInfo.setModelName(modelName);
                deviceWiFiList.add(wiFiInfo);
                continue;
            }
            modelName = findPrefix(simpleColorPrefixes, scanResult.SSID);
            if (modelName != null) {
                wiFiInfo.setWiFiType(2);
                wiFiInfo.setModelName(modelName);
                deviceWiFiList.add(wiFiInfo);
                continue;
            }
            wiFiInfo.setWiFiType(0);
            otherWiFiList.add(wiFiInfo);
        }
        // Device networks go before others, and each group keeps its signal order.
        result.wifiList.addAll(deviceWiFiList);
        result.wifiList.addAll(otherWiFiList);

        //找出已经连接的wifi, 并加到列表的最前面
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        HDWiFiInfo connectedWiFi = null;
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            String connectedSsid = wifiInfo.getSSID();
            for (HDWiFiInfo wiFiInfo : result.wifiList) {
                // getSSID returns a UTF-8 name wrapped in double quotes, so the scanned name is
                // quoted before comparing; the first match wins.
                if (connectedSsid.equals("\"" + wiFiInfo.getSSID() + "\"")) {
                    connectedWiFi = wiFiInfo;
                    break;
                }
            }
        }

        if (connectedWiFi != null) {
            // The connected network moves to index 0 and its SSID is recorded; with no match,
            // connectedSsid stays null.
            result.wifiList.remove(connectedWiFi);
            result.wifiList.add(0, connectedWiFi);
            result.connectedSsid = connectedWiFi.getSSID();
        }

        return result;
    }

    private static int compareBySignal(ScanResult scanResult1, ScanResult scanResult2) {
        if (scanResult1.level > scanResult2.level) {
            return -1;
        } else if (scanResult1.level == scanResult2.level) {
            return 0;
        } else {
            return 1;
        }
    }

    private void loadModelPrefixes() {
        fullColorPrefixes = CardUtils.getModelNames(CardType.FULL_COLOR);
        simpleColorPrefixes = CardUtils.getModelNames(CardType.SIMPLE_COLOR);
    }

    /**
     * Returns the first prefix, in list order, that starts the SSID, or null; with prefixes AB and
     * AB-C, the SSID AB-C1 yields AB.
     */
    private String findPrefix(List<String> prefixes, String ssid) {
        for (int i = 0; i < prefixes.size(); i++) {
            String prefix = prefixes.get(i);
            if (ssid.startsWith(prefix)) {
                return prefix;
            }
        }
        return null;
    }


    /**
     * wifiList is never null, and connectedSsid is null unless the connected network was found in
     * the list.
     */
    public static class WifiScanResult {
        public List<HDWiFiInfo> wifiList;
        public String connectedSsid;
        public boolean wifiEnabled;
        public int deviceType;
    }
}
