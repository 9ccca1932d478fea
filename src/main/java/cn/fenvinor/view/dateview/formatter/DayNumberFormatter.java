/*
 * Labels each calendar day with its day-of-month number in the default locale.
 */
package cn.fenvinor.view.dateview.formatter;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import android.support.annotation.NonNull;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Uses {@linkplain DateFormat} to generate day labels
 */
public class DayNumberFormatter implements DayFormatter{

    private final DateFormat formatter;

    public DayNumberFormatter() {
        // Pattern "d" prints the day of month without a leading zero, so the 5th gives "5". The
        // locale is fixed when the formatter is constructed.
        formatter = new SimpleDateFormat("d", Locale.getDefault());
    }

    @Override
    @NonNull
    public String format(@NonNull CalendarDay day) {
        return formatter.format(day.getDate());
    }
}
