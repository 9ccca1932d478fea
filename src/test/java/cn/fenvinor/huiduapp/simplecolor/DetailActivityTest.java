/*
 * Drives two single-colour card screens against a card object that a JUnit rule supplies. First,
 * the detail page must show its remote button and start the clock screen with the card's id. Then
 * the clock screen must get the picked time, or the automatic time, to the card. Each test turns
 * automatic time off, picks an hour two ahead in the time dialog and presses the second action
 * tab. It waits for the screen to finish, then compares the card's clock offset in seconds with
 * the expected one, allowing less than 5 seconds of drift.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.CustomSwitch;
import standin.card.StandInCard;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.await;
import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old single-colour card page shows the card and opens its clock screen, which sets the picked time on the card. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Assigned through the rule's callback; the tests read the card's id, host and clock offset
     * from it.
     */
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    @Test
    public void cardPageOpensTheClockScreenWhichSetsThePickedTime() throws Exception {
        // The page is opened by its action string, with the card's id, card type 0 and host as
        // extras.
        Intent page = new Intent(".simplecolor.DetailActivity").putExtra("uuid", card.scId).putExtra("cardType", 0).putExtra("ip", card.host);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRemote).getVisibility());
        detail.findViewById(R.id.btn_datetime).performClick();
        Intent clock = shadowOf(detail).getNextStartedActivity();
        assertEquals(".simplecolor.DateTimeActivity", clock.getAction());
        assertEquals(card.scId, clock.getStringExtra("uuid"));

        DateTimeActivity activity = Robolectric.buildActivity(DateTimeActivity.class, clock).setup().get();
        ((CustomSwitch) activity.findViewById(R.id.auto_switch)).setChecked(false);
        activity.findViewById(R.id.row_time).performClick();
        Calendar now = Calendar.getInstance();
        // Two hours ahead, wrapped past midnight: at 23:xx this gives (23 + 2) % 24 = 1, which is
        // then set on today's date.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the main looper run what the dialog's button posted before the save tab is pressed.
        ShadowLooper.idleMainLooper();
        press(activity.findViewById(R.id.base_action_group), 1);
        // Idles the main looper every 20 ms, for up to 10 seconds, until the screen closes; the
        // card's offset is read only after that.
        await(activity::isFinishing);

        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        // The expected offset is the picked time minus now, in seconds, plus the zone's UTC offset
        // in seconds. For example, at 10:20:30 in a UTC+8 zone, picking 12:00 gives 5970 + 28800 =
        // 34770.
        long wanted = (expected.getTimeInMillis() - now.getTimeInMillis()) / 1000 + now.getTimeZone().getOffset(now.getTimeInMillis()) / 1000;
        // The 5 second window absorbs the time between reading now and the card taking the
        // command.
        assertTrue("card clock offset " + card.scClockOffset + ", wanted " + wanted, Math.abs(card.scClockOffset - wanted) < 5);
    }

    @Test
    public void automaticTimeSendsThePhonesTimeNotAnEarlierPick() throws Exception {
        Intent clock = new Intent(".simplecolor.DateTimeActivity").putExtra("uuid", card.scId).putExtra("ip", card.host);
        DateTimeActivity activity = Robolectric.buildActivity(DateTimeActivity.class, clock).setup().get();
        CustomSwitch auto = (CustomSwitch) activity.findViewById(R.id.auto_switch);
        auto.setChecked(false);
        activity.findViewById(R.id.row_time).performClick();
        Calendar now = Calendar.getInstance();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime((now.get(Calendar.HOUR_OF_DAY) + 2) % 24, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Turning automatic time back on after a pick must drop the earlier pick.
        auto.setChecked(true);
        press(activity.findViewById(R.id.base_action_group), 1);
        await(activity::isFinishing);

        // Only the zone offset is expected, since the card must get the phone's current time; for
        // example, 28800 in a UTC+8 zone.
        long wanted = now.getTimeZone().getOffset(now.getTimeInMillis()) / 1000;
        assertTrue("card clock offset " + card.scClockOffset + ", wanted " + wanted, Math.abs(card.scClockOffset - wanted) < 5);
    }
}
