package cn.fenvinor.view.dateview.formatter;

import cn.fenvinor.view.dateview.CalendarSource;

import java.util.Calendar;
import java.util.Locale;

/**
 * Uses a {@linkplain Calendar} instance to generate weekday labels
 */
public class CalendarWeekdayFormatter implements WeekdayFormatter {

  private final Calendar calendar;

  /**
   * @param calendar source of the short week day names
   */
  public CalendarWeekdayFormatter(Calendar calendar) {
    // fail early on a null calendar
    calendar.get(Calendar.DAY_OF_WEEK);
    this.calendar = calendar;
  }

  /**
   * Uses the current locale and the default calendar
   */
  public CalendarWeekdayFormatter() {
    this(CalendarSource.get());
  }

  @Override
  public CharSequence getLabel(int dayOfWeek) {
    // This mutates the shared calendar on every call, so one instance should not be used from
    // several threads at once.
    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    // The short name uses the default locale as it is when called.
    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
  }
}
