package cn.fenvinor.huiduapp.ledart.entity.model;

import android.net.wifi.ScanResult;

import java.io.Serializable;

/**
 * A nearby Wi-Fi network from a scan. It copies the scan's fields (a ScanResult cannot be put in
 * a Bundle as Serializable). wiFiType: 0 another network, 1 a full-colour card's access point,
 * 2 a single-colour card's access point; modelName is the card model its SSID starts with.
 */
public class HDWiFiInfo implements Serializable {
    private String SSID;
    private String BSSID;
    private String capabilities;
    private int level;
    private int frequency;
    private int wiFiType;
    private String modelName;

    public HDWiFiInfo(ScanResult scanResult) {
        SSID = scanResult.SSID;
        BSSID = scanResult.BSSID;
        capabilities = scanResult.capabilities;
        level = scanResult.level;
        frequency = scanResult.frequency;
    }

    public String getSSID() {
        return SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public int getLevel() {
        return level;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getWiFiType() {
        return wiFiType;
    }

    public void setWiFiType(int wiFiType) {
        this.wiFiType = wiFiType;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
