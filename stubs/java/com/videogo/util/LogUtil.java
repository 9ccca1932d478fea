package com.videogo.util;

import android.util.Log;

/* Stand-in for the Ezviz (com.videogo) video SDK, which no registry serves: the members the cloud screens call only. */
public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debugLog(String tag, String message) {
        Log.d(tag, message);
    }
}
