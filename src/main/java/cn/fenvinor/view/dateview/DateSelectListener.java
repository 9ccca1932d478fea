package cn.fenvinor.view.dateview;

/**
 * Name the date pickers implement for a day tapped on the calendar widget.
 */
public interface DateSelectListener extends OnDateSelectedListener {
}
