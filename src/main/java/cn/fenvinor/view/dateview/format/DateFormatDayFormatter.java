package cn.fenvinor.view.dateview.format;

/**
 * The calendar widget's day-number formatter under this package's DayFormatter.
 */
public class DateFormatDayFormatter extends com.prolificinteractive.materialcalendarview.format.DateFormatDayFormatter
        implements DayFormatter {
}
