/*
 * Shows MyDialog holding a TextView in a FragmentActivity, then recreates the activity the way a
 * rotation does. After recreation no fragment tagged "dialog" may remain, so the restored dialog
 * must close itself instead of throwing.
 */
package cn.fenvinor.view;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The bottom or top sheet dialog that shows a given view. */
@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {

    @Test
    public void dialogRestoredAfterRotationClosesInsteadOfCrashing() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new MyDialog(new TextView(controller.get()), 1).show(controller.get().getSupportFragmentManager(), "dialog");
        // Runs the pending fragment transaction so the dialog is really showing before the
        // activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        // Lets the restored fragments finish their start-up before the fragment manager is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
