/*
 * Turns a byte count into a short readable string with two decimals and a unit of B, KB, MB or GB,
 * picking the largest unit that the count reaches.
 */
package com.fenvinor.applibs.common.util;

import java.text.DecimalFormat;

public class SizeHelper {
    public static String getSize(long size) {
        //如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少无意义
        DecimalFormat df=new DecimalFormat("#.00");
        String dSize;
        // Thresholds are tested from largest to smallest, so each value takes the biggest binary
        // unit it reaches. For example, 1536 fails the GB and MB tests and becomes 1536 / 1024 =
        // 1.5, formatted as "1.50 KB".
        if (size >= 1073741824) { //1024 * 1024 * 1024
            Double result = size * 1.0/1073741824;
            dSize = df.format(result) + " GB";
        } else if (size >= 1048576) { //1024 * 1024
            Double result = size * 1.0/1048576;
            dSize = df.format(result) + " MB";
        } else if (size >= 1024) {
            Double result = size * 1.0/1024;
            dSize = df.format(result) + " KB";
        } else {
            Double result = size * 1.0;
            // Zero gets a fixed string because the pattern "#.00" treats the integer digit as
            // optional and would format 0 as ".00".
            if (0 == result) {
                dSize = "0.00 B";
            } else {
                dSize = df.format(result) + " B";
            }
        }
        return dSize;
    }
}
