package cn.fenvinor.view.dateview.formatter;

/**
 * Weekday formatter built off an array of chars, where each character corresponds to one day of the week.
 */
public class ArrayWeekdayFormatter implements WeekdayFormatter {

  private final CharSequence[] labels;

  /**
   * @param labels must not be null and have a size of 7.
   */
  public ArrayWeekdayFormatter(CharSequence[] labels) {
    if (labels == null) {
      throw new IllegalArgumentException("Cannot be null");
    }
    if (labels.length != 7) {
      throw new IllegalArgumentException("Array must contain exactly 7 elements");
    }
    // The array is kept as passed in, not copied.
    this.labels = labels;
  }

  @Override
  public CharSequence getLabel(int dayOfWeek) {
    // Calendar.DAY_OF_WEEK runs 1 to 7 with Sunday as 1, so labels[0] is Sunday's label; values
    // outside 1 to 7 throw.
    return labels[dayOfWeek - 1];
  }
}
