package cn.fenvinor.view.dateview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import android.support.annotation.NonNull;


/**
 * Defines a formatter for dates.
 * 日期栏内需要显示的数字
 */
public interface DayFormatter {

    /**
     * Default instance of DayFormatter
     */
    DayFormatter DEFAULT = new DateFormatDayFormatter();

    /**
     * Format a day to some string
     *
     * @param day day to format
     * @return string representation of passed in day
     */
    @NonNull
    String format(@NonNull final CalendarDay day);
}
