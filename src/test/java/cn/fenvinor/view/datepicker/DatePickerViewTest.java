/*
 * Drives the year, month and day wheels by calling onScrollEnd with the index of the row that
 * holds a value, as if the user let the wheel stop there, then reads the date back. The tests
 * check that the day is cut down to the length of the month it lands in, including the leap-year
 * rules.
 */
package cn.fenvinor.view.datepicker;

import android.app.Activity;
import android.widget.AbsListView;

import cn.fenvinor.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The play-date wheels: year, month and a day column as long as the month. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The user lets a wheel stop on the row showing value. */
    private static void scrollTo(DatePickerView picker, int listId, int value) {
        CustomListView list = picker.findViewById(listId);
        WheelNumberAdapter adapter = (WheelNumberAdapter) list.getAdapter();
        int index = 0;
        // Searches the wheel's rows from the first until one holds the wanted value.
        while (adapter.getValueAt(index) != value) {
            index++;
        }
        picker.onScrollEnd((AbsListView) list, index);
    }

    @Test
    public void movingToAShorterMonthCutsTheDayToItsLength() {
        DatePickerView picker = new DatePickerView(activity);
        int[] changes = new int[1];
        picker.setOnDataChangeListener(() -> changes[0]++);
        picker.setDate(2023, 1, 31);

        scrollTo(picker, R.id.list_view_02, 2);
        assertEquals(2, picker.getMonth());
        // From January 31 in 2023, moving to February cuts the day to 28.
        assertEquals(28, picker.getDay());

        picker.setDate(2024, 1, 31);
        scrollTo(picker, R.id.list_view_02, 2);
        // 2024 is a leap year, so the same move gives 29.
        assertEquals(29, picker.getDay());

        // 2100 is divisible by 100 but not by 400, so it is not a leap year and February has 28
        // days.
        picker.setDate(1900 + 200, 3, 31);
        scrollTo(picker, R.id.list_view_02, 2);
        assertEquals(28, picker.getDay());
        // The listener is expected to have run three times in all over these three setDate calls
        // and three wheel stops.
        assertEquals(3, changes[0]);
    }

    @Test
    public void leavingALeapYearCutsTheTwentyNinthOfFebruary() {
        DatePickerView picker = new DatePickerView(activity);
        picker.setDate(2024, 2, 10);
        scrollTo(picker, R.id.list_view_03, 29);
        assertEquals(29, picker.getDay());
        // Moving from 2024 to 2025 leaves February 29 out of range, so the day drops to 28.
        scrollTo(picker, R.id.list_view_01, 2025);
        assertEquals(2025, picker.getYear());
        assertEquals(28, picker.getDay());
    }
}
