/*
 * Builds the calendar header text from a caller-supplied array of month labels: it picks the label
 * by month index, then appends a space and the year.
 */
package cn.fenvinor.view.dateview.formatter;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import android.text.SpannableStringBuilder;


/**
 * Same idea as {@linkplain ArrayWeekdayFormatter} but for the month names in the header
 */
public class ArrayMonthYearFormatter implements HeaderFormatter {

  private final CharSequence[] labels;

  public ArrayMonthYearFormatter(CharSequence[] labels) {
    if (labels == null) {
      throw new IllegalArgumentException("Label array cannot be null");
    }
    // Only a minimum length is enforced, and longer arrays are accepted.
    if (labels.length < 12) {
      throw new IllegalArgumentException("Label array is too short");
    }
    // Keeps the caller's array itself rather than a copy, so later edits to it change the output.
    this.labels = labels;
  }

  @Override
  public CharSequence format(CalendarDay day) {
    // For example, if labels[day.getMonth()] is "Mar", the result is "Mar " followed by the year
    // digits.
    return new SpannableStringBuilder()
        .append(labels[day.getMonth()]).append(" ")
        .append(String.valueOf(day.getYear()));
  }
}
