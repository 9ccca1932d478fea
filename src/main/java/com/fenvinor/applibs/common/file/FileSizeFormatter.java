/*
 * Turns a byte count into short text, using steps of 1024 and two decimals in the largest unit the
 * count reaches.
 */
package com.fenvinor.applibs.common.file;

import java.text.DecimalFormat;

/**
 * 文件大小转换工具类
 */
public class FileSizeFormatter {

    /**
     * 文件大小转换
     *
     * @param size 文件大小
     * @return 以 B、KB、MB 或 GB 为单位的大小
     */
    public static String formatSize(long size) {
        String sizeStr = "";
        // For example, 1536 bytes is 1536 / 1024 = 1.5, which prints as "1.50 KB", and 5 bytes
        // prints as "5.00 B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size >= 1024 * 1024 * 1024) {
            sizeStr = df.format(size * 1.0 / (1024 * 1024 * 1024)) + " GB";
        } else if (size >= 1024 * 1024) {
            sizeStr = df.format(size * 1.0 / (1024 * 1024)) + " MB";
        } else if (size >= 1024) {
            sizeStr = df.format(size * 1.0 / 1024) + " KB";
        } else {
            // Zero gets its own text because this pattern would print it as ".00".
            if (0.0 == size) {
                sizeStr = "0 B";
            } else {
                sizeStr = df.format(size * 1.0) + " B";
            }
        }
        return sizeStr;
    }
}
