package com.fenvinor.applibs.common.file;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the program schedule keeps them, "yyyy-MM-dd".
 */
public class DateUtils {
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /** Today, e.g. "2024-03-01". */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
    }

    /**
     * True when date a is the same day as b or later. Text that is no "yyyy-MM-dd" date counts
     * as not before.
     */
    public static boolean isNotBefore(String a, String b) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        try {
            return !format.parse(a).before(format.parse(b));
        } catch (ParseException | NullPointerException e) {
            return true;
        }
    }
}
