package com.fenvinor.applibs.common.util;

import java.util.regex.Pattern;

/**
 * Text checks and conversions.
 */
public class StringUtils {
    private static final Pattern UUID_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /** True for the 36-character form "8-4-4-4-12" of hex digits that UUID.fromString reads. */
    public static boolean isUUID(String text) {
        return text != null && UUID_PATTERN.matcher(text).matches();
    }

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The number in the text, or 0 when it is null or no whole number. */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
