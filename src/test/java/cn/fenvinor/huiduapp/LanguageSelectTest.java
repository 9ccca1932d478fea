/*
 * Drives the language picker under Robolectric and reads back the app's configuration and the
 * "lock" preferences. The first test picks row 1 and confirms it. It checks the locale, the stored
 * keys, that the screen finishes and that it starts MainActivity. It then switches the app to US
 * English and starts WelcomeActivity to show that the kept choice wins. The second test changes
 * the JVM default locale, picks row 0, and restores the default in a finally block so later tests
 * see it unchanged.
 */
package cn.fenvinor.huiduapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import cn.fenvinor.view.ButtonGroup;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old language choice is applied, kept in prefs "lock" and applied again by the old welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSelectTest {

    /**
     * Reads the application's resources, not an activity's, so it sees the locale WelcomeActivity
     * applied after the picker screen is gone.
     */
    private static String appLanguage() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage();
    }

    @Test
    public void chosenLanguageIsKeptAndAppliedAtTheNextStart() {
        LanguageSelect activity = Robolectric.buildActivity(LanguageSelect.class).setup().get();
        ListView list = activity.findViewById(R.id.LanguageList);
        // With a null view, position 1 and id 1 select the second row, which the assertions below
        // expect to be Chinese ("zh").
        list.performItemClick(null, 1, 1);
        // Button index 1 of base_action_group applies the choice.
        press((ButtonGroup) activity.findViewById(R.id.base_action_group), 1);

        assertEquals("zh", activity.getResources().getConfiguration().locale.getLanguage());
        SharedPreferences lock = activity.getSharedPreferences("lock", 0);
        assertEquals("zh", lock.getString("country", ""));
        assertEquals("1", lock.getString("select", ""));
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Forces en-US first, so a final "zh" can only come from WelcomeActivity applying the kept
        // "country" value again.
        com.fenvinor.applibs.common.util.LangHelper.switchLanguage(RuntimeEnvironment.getApplication(), Locale.US);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("zh", appLanguage());
    }

    @Test
    public void systemOptionKeepsTheDeviceLanguage() {
        Locale device = Locale.getDefault();
        // Row 0 follows Locale.getDefault(), so setting German makes "de" the expected result.
        Locale.setDefault(Locale.GERMAN);
        try {
            LanguageSelect activity = Robolectric.buildActivity(LanguageSelect.class).setup().get();
            ListView list = activity.findViewById(R.id.LanguageList);
            list.performItemClick(null, 0, 0);
            press((ButtonGroup) activity.findViewById(R.id.base_action_group), 1);

            assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
            assertEquals("ram0", activity.getSharedPreferences("lock", 0).getString("item", ""));
        } finally {
            Locale.setDefault(device);
        }
    }
}
