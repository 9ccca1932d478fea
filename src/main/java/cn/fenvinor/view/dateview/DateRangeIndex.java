/*
 * Maps calendar days to positions and back, with a total count.
 */
package cn.fenvinor.view.dateview;

import com.prolificinteractive.materialcalendarview.CalendarDay;

interface DateRangeIndex {

    int getCount();

    int indexOf(CalendarDay day);

    CalendarDay getItem(int position);
}
