/*
 * Lazily created singleton that wraps OkHttpUtils GET and POST calls and answers login and
 * connectivity questions. The two-argument getData builds its headers from the user name and
 * password stored in the "user" SharedPreferences. That preferences field is set only by isLogin,
 * getSharedPreferences or resetUserLoginStatus, and getUser dereferences it directly, so one of
 * those methods must run before getUser or the two-argument getData. Connectivity is checked
 * synchronously through ConnectivityManager, or asynchronously by probing port 53 on two resolved
 * hosts and storing the answer in the static isReachable. The network-state flags and a single
 * status listener are plain fields that callers set and read.
 */
package com.fenvinor.applibs.InternetVersion.service.imp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.config.CardHost;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

public class UserService {

    /**
     * Created on the first getmInstance call and reused after that.
     */
    private static UserService mInstance;
    /**
     * Holds the last result of hasNetworkConnectionToServer. It starts true, so it reads as
     * reachable until a probe finishes and reports otherwise.
     */
    public static boolean isReachable = true;

    /**
     * Private, so getmInstance is the way to obtain the instance.
     */
    private UserService() {
    }

    public static UserService getmInstance() {
        if (mInstance == null) {
            mInstance = new UserService();
        }
        return mInstance;
    }

    //发起一个get请求
    public void getDataByGet(String url, OkHttpUtils.ResultCallback callback) {
        OkHttpUtils.get(url, callback);
    }

    //发起一个post请求
    public Call getData(String url, OkHttpUtils.ResultCallback callback, List<OkHttpUtils.Param> params) {
        // getUser is called twice, once for each array element. It needs sharedPreferences to be
        // set already by isLogin, getSharedPreferences or resetUserLoginStatus.
        Headers headers = getHeaders(getUser()[0], getUser()[1]);
        return OkHttpUtils.post(url, callback, headers, params);
    }

    //发起一个post请求
    public Call getData(String url, OkHttpUtils.ResultCallback callback, Headers headers, List<OkHttpUtils.Param> params) {
        // Uses the caller's headers and skips the stored credentials, so this overload does not
        // depend on sharedPreferences.
        return OkHttpUtils.post(url, callback, headers, params);
    }

    //取消请求
    public void cancelAllRequest() {
        OkHttpUtils.cancelAllRequest();
    }

    //设置请求头
    public Headers getHeaders(String userName, String password) {
        // getData passes getUser()[0] as the name and getUser()[1] as the password here.
        return OkHttpUtils.getHeaders(userName, password);
    }

    //获取SharedPreferences里面的内容
    public String[] getUser() {
        // Index 0 is the user name and index 1 the password, matching the order getData uses; a
        // missing key yields the literal "unknown".
        String hdUser = sharedPreferences.getString("HdUser", "unknown");
        String hdPassword = sharedPreferences.getString("HdPassword", "unknown");
        String[] user = {hdUser, hdPassword};
        return user;
    }

    //返回一个调用参数
    public static List<OkHttpUtils.Param> getParams(String... params) {
        return OkHttpUtils.Param.getParams(params);
    }

    /**
     * Cached flags with no logic of their own: they change only through the setters below and are
     * independent of hasNetworkConnection.
     */
    private boolean isNetwork = false, isWifi = false, isMobile = false;

    public boolean isNetwork() {
        return isNetwork;
    }

    public boolean isWifi() {
        return isWifi;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setWifi(boolean wifi) {
        isWifi = wifi;
    }

    public void setMobile(boolean mobile) {
        isMobile = mobile;
    }

    public void setNetwork(boolean network) {
        isNetwork = network;
    }

    /**
     * 判断网络是否可用
     *
     * @param context 上下文
     * @return 正常-true/异常-false
     */
    public boolean isNetwork(Context context) {
        // Unlike the no-argument isNetwork, which returns the cached flag, this queries
        // ConnectivityManager each time and shows the no-network hint when there is no connection.
        boolean b = false;
        if (hasNetworkConnection(context)) {
            b = true;
        } else {
            NetMsgHint.noNetworkHint(context);
        }
        return b;
    }

    /**
     * 判断网络是否可用且已经登录
     *
     * @param context 上下文
     * @return 可用且登录-true/不可用或未登录-false
     */
    public boolean isNetworkAndIsLogin(Context context) {
        boolean b = false;
        // Connectivity is checked before login, so with no network only the no-network hint
        // appears, never the login hint.
        if (hasNetworkConnection(context)) {
            if (isLogin(context)) {
                b = true;
            } else {
                NetMsgHint.noLoginHint(context);
            }
        } else {
            NetMsgHint.noNetworkHint(context);
        }
        return b;
    }

    /**
     * 判断网络是否可用且以及有登录信息
     *
     * @param context 上下文
     * @return 可用且有登录信息-true/不可用或无登录信息-false
     */
    public boolean isNetworkAccessibleAndLogin(Context context) {
        // Same test as isNetworkAndIsLogin but shows no hints; short-circuit && skips isLogin when
        // there is no connection.
        return hasNetworkConnection(context) && isLogin(context);
    }

    /**
     * Set on first use from whichever context is passed and kept for the singleton's lifetime, so
     * later context arguments do not replace it.
     */
    private SharedPreferences sharedPreferences;

    /**
     * 判断是否处于登录状态
     *
     * @param context 上下文
     * @return 是-true/否-false
     */
    public boolean isLogin(Context context) {
        boolean b = false;
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("user", context.MODE_PRIVATE);
        }
        //User saved in Sp
        String status = sharedPreferences.getString("Status", "false");
        // Status is stored as the string "true" or "false", and a missing key reads as "false".
        if ("true".equals(status)) {
            // A missing Date falls back to the epoch, so the elapsed time far exceeds the limit
            // and the user counts as not logged in.
            String date = sharedPreferences.getString("Date", "1970-01-01 00:00:00");
            Date now = new Date();
            Date logintime = DateUtils.stringToDate(date, "yyyy-MM-dd HH:mm:ss");
            long lTime = now.getTime() - logintime.getTime();
            //另外判断有效期
            if (lTime < 15 * 24 * 60 * 60 * 1000) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Returns the same lazily set instance that isLogin and resetUserLoginStatus use, so calling
     * it first also prepares getUser.
     */
    public SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("user", context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * 重设user登录状态
     *
     * @param context 上下文
     */
    public void resetUserLoginStatus(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("user", context.MODE_PRIVATE);
        }
        // Only Status is cleared, so Date and the stored credentials remain and getUser still
        // returns them. commit writes synchronously.
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString("Status", "false");
        e.commit();
    }

    /**
     * 判断当前手机是否有网络连接
     *
     * @param context 上下文
     * @return true :存在 false:不存在
     */
    public boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active. Both null and
        // present-but-not-connected return false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null
                && activeNetworkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * 判断当前手机是否有到特定服务器的网络连接
     */
    public void hasNetworkConnectionToServer() {
        // Runs off the UI thread. The result reaches isReachable through onPostExecute
        // rather than as a return value.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // Starts false and becomes true after the first successful connect; the second
                // host is tried only when the first attempt fails.
                Boolean b = false;

                LogUtils.d("angel", "start");
                InetAddress host;
                Socket socket = new Socket();
                try {
                    // The literal address goes through CardHost.resolve before lookup. The connect
                    // to port 53 with a 5000 ms timeout can then block for up to about five
                    // seconds.
                    host = InetAddress.getByName(CardHost.resolve("8.8.8.8"));
                    SocketAddress socketAddress = new InetSocketAddress(host, 53);
                    socket.connect(socketAddress, 5000);
                    b = true;
                } catch (IOException e) {
                    //do nothing
                } finally {
                    // Runs whether connect succeeded or threw, so the probe socket is closed
                    // either way.
                    closeSocket(socket);
                }

                //google不能访问的情况下尝试连接114
                if (!b) {
                    // A closed socket cannot connect again, so the fallback attempt needs a new
                    // one.
                    socket = new Socket();
                    try {
                        host = InetAddress.getByName(CardHost.resolve("114.114.114.114"));
                        SocketAddress socketAddress = new InetSocketAddress(host, 53);
                        socket.connect(socketAddress, 5000);
                        b = true;
                    } catch (IOException e) {
                        //do nothing
                    } finally {
                        closeSocket(socket);
                    }
                }
                return b;
            }

            // Swallows close errors, so a failed close cannot throw past the probe or change its
            // result.
            private void closeSocket(Socket socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    //do nothing
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // onPostExecute runs on the main thread. Readers see the previous value until it
                // runs, and the static field is shared by every caller.
                isReachable = aBoolean;
                LogUtils.d("angel", "stop:flag---->" + isReachable);
            }
        };
        // Returns at once. Each call starts a new task, and whichever finishes last decides
        // isReachable.
        task.execute();
    }

    /**
     * 网络状态改变的枚举
     */
    public enum UserServiceNetworkType {
        NONE, MOBILE, WIFI
    }

    /**
     * 网络状态改变的监听器
     */
    public interface HDNetworkStatusChangedListener {
        void networkStautusChanged(UserServiceNetworkType type, boolean access);
    }

    /**
     * 网络状态改变时候的回调
     */
    private HDNetworkStatusChangedListener hdNetworkStatusChangedListener;

    /**
     * 网络状态改变时候的通知
     *
     * @param type   网络类型
     * @param access 是否可以连接到外网
     */
    public void networkStautusChangedNotification(UserServiceNetworkType type, boolean access) {
        // Only one listener is held, and when none is set the notification is dropped.
        if (hdNetworkStatusChangedListener != null) {
            hdNetworkStatusChangedListener.networkStautusChanged(type, access);
        }
    }

    /**
     * 设置网络状态监听器
     *
     * @param hdNetworkStatusChangedListener 监听器
     */
    public void setHdNetworkStatusChangedListener(HDNetworkStatusChangedListener hdNetworkStatusChangedListener) {
        // Replaces any previous listener; passing null stops notifications.
        this.hdNetworkStatusChangedListener = hdNetworkStatusChangedListener;
    }

    public static final String AUTHKEY = "YOUR_AUTH_KEY";
}
