package cn.fenvinor.view.dateview.format;

import java.util.Calendar;

/**
 * The calendar widget's weekday-name formatter under this package's WeekDayFormatter.
 */
public class CalendarWeekDayFormatter extends com.prolificinteractive.materialcalendarview.format.CalendarWeekDayFormatter
        implements WeekDayFormatter {

    public CalendarWeekDayFormatter(Calendar calendar) {
        super(calendar);
    }
}
