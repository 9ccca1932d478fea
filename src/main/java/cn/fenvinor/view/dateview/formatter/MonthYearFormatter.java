/*
 * Renders the calendar header as the full month name followed by the year, in the default locale.
 */
package cn.fenvinor.view.dateview.formatter;


import com.prolificinteractive.materialcalendarview.CalendarDay;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Uses {@linkplain DateFormat} to convert the CalendarDay into LLLL yyyy
 */
public class MonthYearFormatter implements HeaderFormatter {

  private final DateFormat formatter;

  public MonthYearFormatter() {
    // "LLLL" is the standalone full month name. The locale is read once here.
    formatter = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
  }

  @Override
  public CharSequence format(CalendarDay day) {
    return formatter.format(day.getDate());
  }
}
