package cn.fenvinor.view.dateview.formatter;

import cn.fenvinor.view.dateview.CalendarSource;

/**
 * Converts a weekday to a descriptive string
 */
public interface WeekdayFormatter {

  /**
   * Default formatter used if none is supplied
   */
  WeekdayFormatter DEFAULT = new CalendarWeekdayFormatter(CalendarSource.get());

  /**
   * Convert a weekday to a string
   *
   * @param dayOfWeek {@linkplain Calendar#DAY_OF_WEEK} to format
   * @return label for a titlebar
   */
  CharSequence getLabel(int dayOfWeek);
}
