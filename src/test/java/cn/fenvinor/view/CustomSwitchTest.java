/*
 * Checks that CustomSwitch reports to its listener only real changes of state, and that a disabled
 * switch ignores taps. newSwitch puts a fresh switch in a new activity and records every listener
 * value in changes, so each test compares the whole sequence at once.
 */
package cn.fenvinor.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomSwitchTest {

    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time.
     */
    private final List<Boolean> changes = new ArrayList<>();

    private CustomSwitch newSwitch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomSwitch view = new CustomSwitch(activity, null);
        activity.setContentView(view);
        view.setOnCheckedChangeListener((v, isChecked) -> changes.add(isChecked));
        return view;
    }

    /** A finger down and up on the switch, as a user's tap reaches it. */
    private static void tap(CustomSwitch view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart; idling afterwards runs anything the switch
        // posts to the main looper.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setCheckedTellsTheListenerOfAChangeOnly() {
        CustomSwitch view = newSwitch();
        view.setChecked(true);
        view.setChecked(true);
        view.setChecked(false);
        // The repeated setChecked(true) leaves the state unchanged, so only two calls are
        // recorded.
        assertEquals(java.util.Arrays.asList(true, false), changes);
    }

    @Test
    public void disabledSwitchIgnoresTaps() {
        CustomSwitch view = newSwitch();
        view.setEnabled(false);
        tap(view);
        assertFalse(view.isChecked());
        assertTrue(changes.isEmpty());
    }
}
