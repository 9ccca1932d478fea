package cn.fenvinor.view.dateview;

/**
 * Name the date pickers implement for the calendar widget moving to another month.
 */
public interface MonthChangeListener extends OnMonthChangedListener {
}
