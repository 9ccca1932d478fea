package cn.fenvinor.view.dateview.format;


import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Interface for title formatters.
 * 主要是返回每个日期项的标题
 *
 */
public interface TitleFormatter {

    /**
     * Returns the header text shown for the given day.
     */
    CharSequence format(CalendarDay day);
}
