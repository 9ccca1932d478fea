/*
 * Turns a calendar day into a title string through a DateFormat. The no-argument constructor uses
 * the default locale with a full standalone month name and a four-digit year.
 */
package cn.fenvinor.view.dateview.format;


import com.prolificinteractive.materialcalendarview.CalendarDay;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Uses DateFormat to format titles
 * 更改日期显示的格式
 *
 */
public class DateFormatTitleFormatter implements TitleFormatter {

    private final DateFormat dateFormat;

    public DateFormatTitleFormatter() {
        this(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()));
    }

    public DateFormatTitleFormatter(DateFormat dateFormat){
        this.dateFormat = dateFormat;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        // The day is converted to a Date so the DateFormat can handle it.
        return dateFormat.format(day.getDate());
    }
}
