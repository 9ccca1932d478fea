package cn.fenvinor.view.dateview.format;


import com.prolificinteractive.materialcalendarview.CalendarUtils;

/**
 * Interface to convert day of week to strings
 * 每周7周表头显示
 *
 */
public interface WeekDayFormatter {

    /**
     * Shared default built once from CalendarUtils.getInstance().
     */
    WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());

    CharSequence format(int dayOfWeek);
}
