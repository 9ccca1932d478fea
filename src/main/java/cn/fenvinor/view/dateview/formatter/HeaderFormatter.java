package cn.fenvinor.view.dateview.formatter;


import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Converts a day to a descriptive string used as the header of the calendar
 */
public interface HeaderFormatter {
  /**
   * Convert the day into a human readable string for the title bar
   *
   * @param day the day
   * @return a human readable form of the day
   */
  CharSequence format(CalendarDay day);
}
