/*
 * Describes one receiving-card model parsed from a JSON entry: id, name, pixel count, maximum
 * size, smart-setting flag, communication channels and hub ports. The constructor parses
 * everything once, setting the support flags only while scanning the communication list. Lookups
 * by type and id go through get.
 */
package com.fenvinor.applibs.entity;

import android.support.annotation.NonNull;

import com.fenvinor.applibs.common.CardModelListManager;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡型号
 */
public class CardModel implements Serializable {
    private static final String TAG = "CardModel";

    private final CardType mCardType;
    private final int mId;
    private final String mName;
    private final int mPixels;
    private final Size mMax;

    private boolean mSupportUSB;
    private boolean mSupportNet;
    private boolean mSupport3G4G;
    private boolean mSupportWiFi;
    private boolean mSupportGPRS;
    private boolean mSupportCOM;
    private final boolean mSmartSetting;
    private final List<String> mCommunication;
    private final List<Hub> mHubList;

    public static class Hub implements Serializable {
        public String type;
        public int count;
    }

    /**
     * The lookup is delegated to CardModelListManager, and its result is returned as is.
     */
    public static CardModel get(CardType type, int id) {
        return CardModelListManager.get(type, id);
    }

    /**
     * Missing or non-numeric id, name or pixels, or a malformed communication or hub entry, abort
     * construction with JSONException. smart_setting defaults to false, and a missing max means a
     * 9999 x 9999 limit. Each hub entry needs both type and count.
     */
    public CardModel(@NonNull CardType cardType, @NonNull JSONObject json) throws JSONException {
        mCardType = cardType;
        mId = json.getInt("id");
        mName = json.getString("name");
        mPixels = json.getInt("pixels");
        // single-colour models with an FPGA: their screen parameters go with the smart-setting file
        mSmartSetting = json.optBoolean("smart_setting");

        if (json.has("max")) {
            JSONObject js = json.getJSONObject("max");
            mMax = new Size(js.getInt("width"), js.getInt("height"));
        } else {
            mMax = new Size(9999, 9999);
        }

        mCommunication = new ArrayList<>();
        if (json.has("communication")) {
            JSONArray array = json.getJSONArray("communication");
            for (int j = 0; j < array.length(); ++j) {
                String c = array.getString(j);

                mCommunication.add(c);

                // Every string is kept in mCommunication, but only the exact, case-sensitive names
                // USB, NET, 3G/4G, WIFI, GPRS and COM set a support flag. Example: "wifi" is
                // listed without enabling Wi-Fi.
                if ("USB".equals(c)) {
                    mSupportUSB = true;
                } else if ("NET".equals(c)) {
                    mSupportNet = true;
                } else if ("3G/4G".equals(c)) {
                    mSupport3G4G = true;
                } else if ("WIFI".equals(c)) {
                    mSupportWiFi = true;
                } else if ("GPRS".equals(c)) {
                    mSupportGPRS = true;
                } else if ("COM".equals(c)) {
                    mSupportCOM = true;
                }
            }
        }

        mHubList = new ArrayList<>();
        if (json.has("hub")) {
            JSONArray array = json.getJSONArray("hub");
            for (int j = 0; j < array.length(); ++j) {
                JSONObject hubJSON = array.getJSONObject(j);
                Hub hub = new Hub();
                hub.type = hubJSON.getString("type");
                hub.count = hubJSON.getInt("count");

                mHubList.add(hub);
            }
        }
    }

    public CardType getCardType() {
        return mCardType;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getPixels() {
        return mPixels;
    }

    public Size getMax() {
        return mMax;
    }

    public int getMaxWidth() {
        return mMax != null ? mMax.getWidth() : 0;
    }

    public int getMaxHeight() {
        return mMax != null ? mMax.getHeight() : 0;
    }

    public boolean getSmartSeting() {
        return mSmartSetting;
    }

    public boolean isSupportUSB() {
        return mSupportUSB;
    }

    public boolean isSupportNet() {
        return mSupportNet;
    }

    public boolean isSupport3G4G() {
        return mSupport3G4G;
    }

    public boolean isSupportWiFi() {
        return mSupportWiFi;
    }

    public boolean isSupportGPRS() {
        return mSupportGPRS;
    }

    public boolean isSupportCOM() {
        return mSupportCOM;
    }


    /**
     * Returns a new list on each call, so callers cannot change the model's list.
     */
    public List<String> getCommunication() {
        return new ArrayList<>(mCommunication);
    }

    /**
     * The list is copied, but the Hub objects inside are the model's own, so changing a hub's type
     * or count changes the model.
     */
    public List<Hub> getHubList() {
        return new ArrayList<>(mHubList);
    }

}
