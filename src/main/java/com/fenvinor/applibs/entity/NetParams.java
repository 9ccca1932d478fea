/*
 * Holds a card's network settings as strings. It fills them from the live reply with short keys
 * (loadFromJson), the saved-file layout with m-prefixed keys (loadFromFile), or a USB
 * configuration (setAllFromIp). Keys that are missing leave the current values in place.
 */
package com.fenvinor.applibs.entity;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fenvinor.applibs.common.model.CardConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络参数
 */
public class NetParams implements Serializable {
    /**
     * These defaults stay until a loader sets them; the default IP is the value Card treats as a
     * USB card.
     */
    private String macAddress = "00:00:00:00:00:00";
    private String ipAddress = "0.0.0.0";
    private String netMask = "0.0.0.0";
    private String gateway = "0.0.0.0";
    private String dns = "0.0.0.0";

    public void loadFromJson(@NonNull JSONObject json) {
        try {
            if (json.has("ip")) {
                ipAddress = json.getString("ip");
            }
            if (json.has("mac")) {
                macAddress = json.getString("mac");
            }
            if (json.has("netMask")) {
                netMask = json.getString("netMask");
            }
            if (json.has("gateway")) {
                gateway = json.getString("gateway");
            }
            if (json.has("dns")) {
                dns = json.getString("dns");
            }
        } catch (JSONException e) {
            // A JSONException stops reading at the failing key and keeps the values already set.
            Log.w("NetParams", e.toString());
        }
    }

    public void loadFromFile(@NonNull JSONObject json) {
        try {
            if (json.has("mIpAddress")) {
                ipAddress = json.getString("mIpAddress");
            }
            if (json.has("mMacAddress")) {
                macAddress = json.getString("mMacAddress");
            }
            // The one file key without the m prefix, the same as in the live format.
            if (json.has("netMask")) {
                netMask = json.getString("netMask");
            }
            if (json.has("mGateway")) {
                gateway = json.getString("mGateway");
            }
            if (json.has("mDNS")) {
                dns = json.getString("mDNS");
            }
        } catch (JSONException e) {
            Log.w("NetParams", e.toString());
        }
    }



    //更新USB 通讯的接收卡信息。
    public void setAllFromIp(CardConfig conf) {
        // Copies the configuration's IP into all four address fields and leaves the MAC unchanged.
        // conf must not be null; Card.syncUSBCard checks this before calling.
        dns = gateway = netMask = ipAddress = conf.getIp();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNetMask() {
        return netMask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDNS() {
        return dns;
    }
}
