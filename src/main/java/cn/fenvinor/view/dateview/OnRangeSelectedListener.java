package cn.fenvinor.view.dateview;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when the user selects a range of dates
 * 时间区间选择
*/
public interface OnRangeSelectedListener {

    /**
     * Called with the collection of the selected days.
     *
     * @param widget this mcv
     * @param dates  collection of selected dates
     */
    void onRangeSelected(@NonNull final MaterialCalendarView widget,
                         @NonNull final List<CalendarDay> dates);

}
