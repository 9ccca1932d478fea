/*
 * Sets the major and minor titles on a SettingRow and on a SettingRow_Date, then reads them back
 * through the getters. This passes only if each getter returns the very view its setter filled.
 */
package cn.fenvinor.view;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The settings rows hand back the title view each setter wrote to. */
@RunWith(RobolectricTestRunner.class)
public class SettingRowTest {

    @Test
    public void settingRowGettersReturnTheViewsTheirSettersFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingRow row = new SettingRow(activity);
        // Two distinct strings, so a getter that returned the other title's view would fail.
        row.setMajorTitle("Start time");
        row.setMinorTitle("07:30");
        assertEquals("Start time", row.getMajorTitle().getText().toString());
        assertEquals("07:30", row.getMinorTitle().getText().toString());
    }

    @Test
    public void dateRowGettersReturnTheViewsTheirSettersFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingRow_Date row = new SettingRow_Date(activity);
        row.setMajorTitle("Start time");
        row.setMinorTitle("07:30");
        assertEquals("Start time", row.getMajorTitle().getText().toString());
        assertEquals("07:30", row.getMinorTitle().getText().toString());
    }
}
