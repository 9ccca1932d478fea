package cn.fenvinor.view.dateview;

import java.util.Calendar;

/**
 * Hands the formatters a calendar of the default time zone and locale.
 */
public final class CalendarSource {

    private CalendarSource() {
    }

    public static Calendar get() {
        return Calendar.getInstance();
    }
}
