package cn.fenvinor.view.dateview.formatter;

import android.support.annotation.NonNull;

import cn.fenvinor.view.dateview.CalendarDay;

/**
 * Converts days to label strings
 */
public interface DayFormatter {

  /**
   * Default formatter used if none is supplied
   */
  DayFormatter DEFAULT = new DayNumberFormatter();

  /**
   * Convert a day to a label string
   *
   * @param day day to format
   * @return label
   */
  @NonNull
  String format(@NonNull CalendarDay day);
}
