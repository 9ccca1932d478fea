package cn.fenvinor.view.dateview;

import com.prolificinteractive.materialcalendarview.Experimental;

/**
 * Enum for determining how many weeks to show in a {@link MaterialCalendarView}
 */
@Experimental
public enum CalendarMode {

    /**
     * Show five weeks at a time.
     *
     * 展示一个月的日期
     */
    MONTHS(5),

    /**
     * Only show one week at a time.
     *
     * 每次展示一周的日期，及每一行
     */
    WEEKS(1);

    CalendarMode(int visibleWeeksCount){
        this.visibleWeeksCount = visibleWeeksCount;
    }

    /**
     * Number of week rows shown at once: MONTHS shows five, WEEKS one.
     */
    final int visibleWeeksCount;
}
