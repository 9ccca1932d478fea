/*
 * Tests the single-colour on/off timer page against a card object from a JUnit rule. With the
 * timer enabled and times of 07:30 and 22:00, pressing the second action tab must write the timer
 * to the card and close the page. A freshly opened page must then show the same switch state and
 * times, read back from the card.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.content.Intent;
import android.view.View;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingRow_Date;
import standin.card.StandInCard;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.await;
import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The old on/off timer screen sends the schedule to the card and reads it back from there. */
@RunWith(RobolectricTestRunner.class)
public class SwitchActivityTest {
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    /**
     * Builds the page for the rule's card and waits, idling the main looper, until its timer
     * layout is visible, so that callers see the values loaded from the card.
     */
    private SwitchActivity open() throws InterruptedException {
        Intent intent = new Intent().putExtra("uuid", card.scId).putExtra("cardType", 0).putExtra("ip", card.host);
        final SwitchActivity activity = Robolectric.buildActivity(SwitchActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.sc_switch_linear).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void sendsTheScheduleAndReadsItBack() throws Exception {
        final SwitchActivity activity = open();
        ((CustomSwitch) activity.findViewById(R.id.switch_enable)).setChecked(true);
        ((SettingRow_Date) activity.findViewById(R.id.switch_on)).setMinorTitle("07:30");
        ((SettingRow_Date) activity.findViewById(R.id.switch_off)).setMinorTitle("22:00");
        press(activity.findViewById(R.id.base_action_group), 1);
        // The card's timer is checked only once the page has closed.
        await(activity::isFinishing);
        assertEquals("the card's timer is on", 1, card.timer[6]);

        // A second page with new views, so the checked values can only have come back from the
        // card.
        SwitchActivity again = open();
        assertTrue(((CustomSwitch) again.findViewById(R.id.switch_enable)).isChecked());
        assertEquals("07:30", ((SettingRow_Date) again.findViewById(R.id.switch_on)).getMinorTitle().getText().toString());
        assertEquals("22:00", ((SettingRow_Date) again.findViewById(R.id.switch_off)).getMinorTitle().getText().toString());
    }
}
