/*
 * Tests the time wheels and the calendar used to pick a play date. newWheel gives each PickerView
 * a fixed 100x250 layout, and synthetic touches move it, with each pick recorded in a list. The
 * wheel tests cover dragging, a tap while the wheel is still settling, and wrapping past either
 * end of the list. The calendar test limits a MaterialCalendarView to February 2024 and checks
 * that clicking 15 reports and selects that day once.
 */
package cn.fenvinor.view.dateview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play-date and time pickers: the time wheels and the calendar. */
@RunWith(RobolectricTestRunner.class)
public class DatePickingTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private PickerView newWheel(List<String> labels) {
        PickerView wheel = new PickerView(activity, null);
        wheel.setData(labels);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        // A fixed 250-pixel height makes the drag distances in the tests move the wheel by the
        // same number of rows on every run.
        wheel.layout(0, 0, 100, 250);
        return wheel;
    }

    /**
     * A down at (50, 100), one move by dy and an up, followed by 500 ms of looper time so the
     * wheel can settle and report.
     */
    private static void drag(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** An hour wheel, 00 to 23, standing at 10 and adding each pick to picked. */
    private PickerView hourWheelAt10(List<String> picked) {
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        PickerView wheel = newWheel(hours);
        // The cast chooses which listener type the lambda implements.
        wheel.setOnSelectListener((PickerView.PickerSelectListener) (view, text) -> picked.add(text));
        wheel.setSelected(10);
        return wheel;
    }

    @Test
    public void draggingTheHourWheelPicksTheHourItSettlesOn() {
        List<String> picked = new ArrayList<>();
        PickerView wheel = hourWheelAt10(picked);

        // An upward drag of 110 pixels from 10 must settle on 12 and report it once.
        drag(wheel, -110);

        assertEquals(Arrays.asList("12"), picked);
    }

    @Test
    public void tapWhileTheWheelSettlesStillPicksTheHour() {
        List<String> picked = new ArrayList<>();
        PickerView wheel = hourWheelAt10(picked);

        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        // The same 110-pixel upward drag as before, ending at y = -10.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, -10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, -10, 0));
        // A tap 20 ms after release lands while the wheel is still settling; it must not stop the
        // pick of 12 or report a second value.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now + 60, now + 60, MotionEvent.ACTION_DOWN, 50, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now + 60, now + 80, MotionEvent.ACTION_UP, 50, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Arrays.asList("12"), picked);
    }

    @Test
    public void wheelWrapsPastTheEndsOfItsList() {
        PickerView wheel = newWheel(Arrays.asList("00", "01", "02"));
        List<String> picked = new ArrayList<>();
        // Here the lambda is cast to the other listener type, OnSelectListener.
        wheel.setOnSelectListener((PickerView.OnSelectListener) (view, text) -> picked.add(text));

        // On the three labels, dragging down from 00 wraps back to 02; setSelected(2) is not
        // reported, and dragging up from 02 wraps forward to 00.
        drag(wheel, 60);
        wheel.setSelected(2);
        drag(wheel, -60);

        assertEquals(Arrays.asList("02", "00"), picked);
    }

    @Test
    public void tappingADayOnTheCalendarSelectsIt() {
        MaterialCalendarView calendar = new MaterialCalendarView(activity);
        activity.setContentView(calendar, new ViewGroup.LayoutParams(720, 720));
        // getInstance keeps today's time of day; set changes only the year, month and day.
        Calendar first = Calendar.getInstance();
        first.set(2024, Calendar.FEBRUARY, 1);
        Calendar last = Calendar.getInstance();
        last.set(2024, Calendar.FEBRUARY, 29);
        calendar.state().edit().setMinimumDate(first).setMaximumDate(last).commit();
        calendar.setCurrentDate(first.getTime());
        List<CalendarDay> selected = new ArrayList<>();
        // Recorded dates come through this package's DateSelectListener.
        calendar.setOnDateChangedListener((DateSelectListener) (widget, date, isSelected) -> selected.add(date));
        shadowOf(Looper.getMainLooper()).idle();

        // Only enabled cells are accepted, so a day that is shown but cannot be chosen is passed
        // over.
        CheckedTextView day = findDay(calendar, "15");
        assertNotNull(day);
        day.performClick();

        // Exactly one callback, for the clicked day.
        assertEquals(1, selected.size());
        assertEquals(CalendarDay.from(2024, Calendar.FEBRUARY, 15), selected.get(0));
        assertTrue(calendar.getSelectedDates().contains(CalendarDay.from(2024, Calendar.FEBRUARY, 15)));
    }

    /**
     * Depth-first search returning the first enabled CheckedTextView whose text matches, or null
     * if none does.
     */
    private static CheckedTextView findDay(View view, String text) {
        if (view instanceof CheckedTextView && text.contentEquals(((CheckedTextView) view).getText())
                && view.isEnabled()) {
            return (CheckedTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckedTextView found = findDay(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
