package cn.fenvinor.view.dateview;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 *  日期变化后需要调用
 */
public interface OnMonthChangedListener extends com.prolificinteractive.materialcalendarview.OnMonthChangedListener {

    /**
     * Called when the calendar is scrolled to a new month
     *
     * @param widget the widget which was scrolled
     * @param date   any date in the new month that is currently focused
     */
    void onMonthChanged(final MaterialCalendarView widget, final CalendarDay date);
}
