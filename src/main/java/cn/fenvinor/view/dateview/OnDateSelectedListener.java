package cn.fenvinor.view.dateview;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import android.support.annotation.NonNull;

/**
 * Interface definition for a callback to be invoked when a date is selected/unselected
 * 日期选中状态改变时调用
 *
 */
public interface OnDateSelectedListener extends com.prolificinteractive.materialcalendarview.OnDateSelectedListener {

    /**
     * Called when a date is selected/unselected
     *
     * @param widget   the widget which was selected
     * @param date     the CalendarDay value that was selected
     * @param selected true if this date is now selected, false otherwise
     */
    void onDateSelected(@NonNull final MaterialCalendarView widget,
                        @NonNull final CalendarDay date, final boolean selected);

}
