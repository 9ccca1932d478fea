package com.fenvinor.applibs.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Addresses of the cloud server's calls: the server's "http://host:port" (HostPort), then
 * "/api/" and the call's name. The server chosen on the server setting screen is kept in the
 * preferences "serverInfo" (server_ipAddr, server_portNum); without one the placeholder server
 * applies.
 */
public class InetURL {
    private static final String DEFAULT_HOST_PORT = "http://cloud.example:80";
    private static InetURL instance;

    /** The live address; null until read from the preferences. */
    public String HostPort;

    public static synchronized InetURL getInstance() {
        if (instance == null) {
            instance = new InetURL();
        }
        return instance;
    }

    public String getHostPort(Context context) {
        if (HostPort == null) {
            SharedPreferences shared = context.getSharedPreferences("serverInfo", 0);
            String ip = shared.getString("server_ipAddr", "");
            HostPort = ip.length() > 0 ? "http://" + ip + ":" + shared.getInt("server_portNum", 80) : DEFAULT_HOST_PORT;
        }
        return HostPort;
    }

    public String ChangePassword(Context context) {
        return getHostPort(context) + "/api/ChangePassword";
    }

    public String CreateProgram(Context context) {
        return getHostPort(context) + "/api/CreateProgram";
    }

    public String DeletePrograms(Context context) {
        return getHostPort(context) + "/api/DeletePrograms";
    }

    public String GetAccessToken(Context context) {
        return getHostPort(context) + "/api/GetAccessToken";
    }

    public String GetBriht(Context context) {
        return getHostPort(context) + "/api/GetBriht";
    }

    public String GetDevices(Context context) {
        return getHostPort(context) + "/api/GetDevices";
    }

    public String GetDevicesDetail(Context context) {
        return getHostPort(context) + "/api/GetDevicesDetail";
    }

    public String GetLastestProgram(Context context) {
        return getHostPort(context) + "/api/GetLastestProgram";
    }

    public String GetMatchProgramList(Context context) {
        return getHostPort(context) + "/api/GetMatchProgramList";
    }

    public String GetProgramList(Context context) {
        return getHostPort(context) + "/api/GetProgramList";
    }

    public String GetSwitch(Context context) {
        return getHostPort(context) + "/api/GetSwitch";
    }

    public String SendMail(Context context) {
        return getHostPort(context) + "/api/SendMail";
    }

    public String SendSMS(Context context) {
        return getHostPort(context) + "/api/SendSMS";
    }

    public String SetBright(Context context) {
        return getHostPort(context) + "/api/SetBright";
    }

    public String SetSwitch(Context context) {
        return getHostPort(context) + "/api/SetSwitch";
    }

    /** Sign-in: the user's name and password in the headers; the reply is the user's information. */
    public String Login(Context context) {
        return getHostPort(context) + "/api/Login";
    }

    public String SetTime(Context context) {
        return getHostPort(context) + "/api/SetTime";
    }
}
