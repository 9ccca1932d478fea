/*
 * Holds a card's network settings as five strings: MAC, IP, netmask, gateway and DNS. The
 * constructor fills them with zero addresses, sync overwrites whichever of them appear in a JSON
 * object, and the getters return the current values.
 */
package com.fenvinor.applibs.service.imp;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fenvinor.applibs.service.IParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implemented of {@link IParams}
 * <p>Params: mac ipAddress netMask gateway dns</p>
 */
public class NetParams implements IParams {
    private static final String TAG         = "NetParams";
    private static final String DEF_IP_ADDRESS = "0.0.0.0";
    private static final String DEF_MAC_ADDRESS = "00:00:00:00:00:00";

    private String mMacAddress;
    private String mIpAddress;
    private String mNetMask;
    private String mGateway;
    private String mDNS;

    /**
     * Zero addresses mean every getter returns a non-null string even if sync is never called.
     */
    public NetParams(){
        mMacAddress = DEF_MAC_ADDRESS;
        mIpAddress = DEF_IP_ADDRESS;
        mNetMask = DEF_IP_ADDRESS;
        mGateway = DEF_IP_ADDRESS;
        mDNS = DEF_IP_ADDRESS;
    }

    @Override
    public void sync(@NonNull JSONObject object) {
        // Keys are read in the order ip, mac, netMask, gateway, dns, and an absent key leaves its
        // field unchanged. A JSONException on one key logs a warning and skips the keys after it.
        // Fields set before the failure keep their new values.
        try{
            if(object.has("ip")){
                mIpAddress = object.getString("ip");
            }
            if(object.has("mac")){
                mMacAddress = object.getString("mac");
            }
            if(object.has("netMask")){
                mNetMask = object.getString("netMask");
            }
            if(object.has("gateway")){
                mGateway = object.getString("gateway");
            }
            if(object.has("dns")){
                mDNS = object.getString("dns");
            }
        }catch(JSONException e){
            Log.w(TAG, e.toString());
        }
    }

    public String getMacAddress(){
        return mMacAddress;
    }
    public String getIpAddress(){
        return mIpAddress;
    }
    public String getNetMask(){
        return mNetMask;
    }
    public String getGateway(){
        return mGateway;
    }
    public String getDNS(){
        return mDNS;
    }

}
