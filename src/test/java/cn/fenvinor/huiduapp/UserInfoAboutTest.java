/*
 * Builds the User_Info activity through Robolectric's full setup, checks two text views against
 * the app's version name and the English label, then clicks a layout and reads the intent that the
 * shadow activity recorded as started.
 */
package cn.fenvinor.huiduapp;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenvinor.huiduapp.ledart.util.AppVersions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old About screen: version, current language, and the way to the language choice. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoAboutTest {
    @Test
    public void showsVersionAndLanguageAndOpensTheChoice() {
        User_Info activity = Robolectric.buildActivity(User_Info.class).setup().get();
        assertEquals(AppVersions.getVersionName(activity), ((TextView) activity.findViewById(R.id.season_text)).getText().toString());
        // The expected text is the English label, so the check depends on the test running in
        // Robolectric's default English locale.
        assertEquals("English", ((TextView) activity.findViewById(R.id.language_show)).getText().toString());

        activity.findViewById(R.id.shou_Lineaner).performClick();
        // Only the action string of the recorded intent is compared. A click that starts nothing
        // leaves getNextStartedActivity null, and that null fails the test here.
        assertEquals(".simplecolor.LanguageSelect", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
