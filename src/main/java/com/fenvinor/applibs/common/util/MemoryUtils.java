package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Memory checks before large bitmaps are made.
 */
public class MemoryUtils {

    /** Whether at least a fifth of the VM's maximum heap is still free. */
    public static boolean isMemoryEnough() {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return free * 5 >= runtime.maxMemory();
    }

    /** The phone's total memory from /proc/meminfo, formatted ("3.8 GB"); "" when unreadable. */
    public static String getTotalMemoryByFile(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            long kb = Long.parseLong(line.replaceAll("\\D+", ""));
            return Formatter.formatFileSize(context, kb * 1024);
        } catch (Exception e) {
            return "";
        }
    }
}
