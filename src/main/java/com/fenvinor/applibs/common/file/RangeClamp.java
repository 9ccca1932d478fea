/*
 * Maps an int through a piecewise table. Negatives give 0, 0..48 pass unchanged, and above 48 each
 * method moves the value by one within its own cap.
 */
package com.fenvinor.applibs.common.file;

public class RangeClamp {

    /**
     * 映射到 0..100：49..51 归为 51，52..97 加一，超过 97 取 100
     */
    public static int incrementClamped(int ch) {
        if (ch < 0) {
            return 0;
        } else if (ch <= 48) {
            return ch;
        } else if (ch > 48 && ch <= 51) {
            return 51;
        } else if (ch <= 97) {
            return ch + 1;
        } else {
            return 100;
        }
    }

    /**
     * 映射到 0..98：49..51 归为 50，52..97 减一，超过 97 取 98
     */
    public static int decrementClamped(int ch) {
        if (ch < 0) {
            return 0;
        } else if (ch <= 48) {
            return ch;
        } else if (ch > 48 && ch <= 51) {
            return 50;
        } else if (ch <= 97) {
            return ch - 1;
        } else {
            return 98;
        }
    }
}
