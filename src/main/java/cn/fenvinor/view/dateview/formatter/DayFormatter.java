package cn.fenvinor.view.dateview.formatter;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import android.support.annotation.NonNull;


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
