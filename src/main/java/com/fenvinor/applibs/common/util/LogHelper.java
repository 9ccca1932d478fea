package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log files under the app's files folder "log": errors to error.log, and the program
 * sending test lines to test.log. The first WriteLog call (the app's start) sets the folder.
 */
public class LogHelper {
    private static final String TAG = "LogHelper";
    private static File logDir;

    /**
     * The message is a Throwable (its stack trace is written) or any text; empty text only sets
     * the folder.
     */
    public static void WriteLog(Context context, Object message) {
        logDir = new File(context.getFilesDir(), "log");
        if (message == null || "".equals(message)) {
            return;
        }
        if (message instanceof Throwable) {
            append("error.log", Log.getStackTraceString((Throwable) message));
        } else {
            append("error.log", message.toString());
        }
    }

    public static void writeTestLog(String message) {
        append("test.log", message);
    }

    private static synchronized void append(String fileName, String text) {
        if (logDir == null) {
            Log.w(TAG, text);
            return;
        }
        logDir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(logDir, fileName), true))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text);
        } catch (Exception e) {
            Log.e(TAG, "append: ", e);
        }
    }
}
