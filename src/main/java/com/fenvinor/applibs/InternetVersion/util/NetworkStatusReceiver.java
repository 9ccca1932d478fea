/*
 * Reacts to connectivity-change broadcasts by reading the current Wi-Fi and mobile-data state and
 * pushing it into the shared UserService instance. Each broadcast sets the Wi-Fi, mobile and
 * overall network flags, sends a change notification tagged with the preferred connection type,
 * and then asks UserService to check whether the server can be reached.
 */
package com.fenvinor.applibs.InternetVersion.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.common.util.LogUtils;

public class NetworkStatusReceiver extends BroadcastReceiver {


    private static String TAG = "NetworkStatusReceiver";
    private UserService userService;
    /**
     * Takes the UserService singleton once, when the receiver is built, and uses that same
     * instance for every broadcast it handles.
     */
    public NetworkStatusReceiver (){
        userService = UserService.getmInstance();
    }

    /**
     * Ignores the intent's contents and queries the state fresh from ConnectivityManager on each
     * broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent){
        LogUtils.d(TAG,"网络状态发生变化");
        ConnectivityManager connMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // a device without Wi-Fi or mobile data hardware reports no info for that type
        boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        boolean dataConnected = dataNetworkInfo != null && dataNetworkInfo.isConnected();

        //TODO 没有排除掉手机连接wifi是无法上网的情况

        //WIFI网络已连接，移动数据已连接
        if(wifiConnected && dataConnected) {
            // When both links are up, the notification reports WIFI, so Wi-Fi takes precedence
            // over mobile data.
            userService.setWifi(true);
            userService.setMobile(true);

            userService.setNetwork(true);
            userService.networkStautusChangedNotification(UserService.UserServiceNetworkType.WIFI,true);
            userService.hasNetworkConnectionToServer();
            LogUtils.d(TAG, "WIFI已连接,移动数据已连接");
        }
        //WIFI已连接，移动数据已断开
        else if(wifiConnected && !dataConnected) {
            userService.setWifi(true);
            userService.setMobile(false);

            userService.setNetwork(true);
            userService.networkStautusChangedNotification(UserService.UserServiceNetworkType.WIFI,true);
            userService.hasNetworkConnectionToServer();
            LogUtils.d(TAG,"WIFI已连接,移动数据已断开");
        }
        //WIFI已断开，移动数据已连接
        else if(!wifiConnected && dataConnected) {
            userService.setWifi(false);
            userService.setMobile(true);

            userService.setNetwork(true);
            userService.networkStautusChangedNotification(UserService.UserServiceNetworkType.MOBILE,true);
            userService.hasNetworkConnectionToServer();
            LogUtils.d(TAG,"WIFI已断开,移动数据已连接");
        }
        //WIFI已断开，移动数据已断开
        else {
            // The overall network flag is false and the type is NONE only when neither link is
            // connected. The server check still runs in this case.
            userService.setWifi(false);
            userService.setMobile(false);

            userService.setNetwork(false);
            userService.networkStautusChangedNotification(UserService.UserServiceNetworkType.NONE,false);
            userService.hasNetworkConnectionToServer();
            LogUtils.d(TAG,"WIFI已断开,移动数据已断开");
        }

    }

}
