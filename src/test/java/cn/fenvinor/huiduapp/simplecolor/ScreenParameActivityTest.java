/*
 * Tests the single-colour screen-parameter page against a card object from a JUnit rule. Each test
 * first waits for the parameter layout to become visible. The page must show the card's 64 by 32
 * screen and open its settings only after the digits 8, 8, 8. Pressing the second action tab
 * writes the screen back. A second test takes single-colour cards offline first and still expects
 * the card's own width. A third goes through the hardware page, picking a file from its list and
 * toggling a setting, and then expects the card to receive a 64-byte smart file.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenvinor.huiduapp.R;
import standin.card.StandInCard;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.await;
import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old screen-parameter page: behind the 8-8-8 pad, it reads the card's screen and sends it back. */
@RunWith(RobolectricTestRunner.class)
public class ScreenParameActivityTest {
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    /**
     * Clicks the digit buttons in the given order; ids[d] holds the button for digit d, so each
     * digit must be 0 to 9 or the array index throws.
     */
    private static void keys(ScreenParameActivity activity, int... digits) {
        int[] ids = {R.id.item_button_0, R.id.item_button_1, R.id.item_button_2, R.id.item_button_3, R.id.item_button_4,
                R.id.item_button_5, R.id.item_button_6, R.id.item_button_7, R.id.item_button_8, R.id.item_button_9};
        for (int d : digits) {
            activity.findViewById(ids[d]).performClick();
        }
    }

    @Test
    public void unlocksReadsAndSendsTheScreen() throws Exception {
        Intent intent = new Intent().putExtra("uuid", card.scId).putExtra("cardType", 0).putExtra("ip", card.host);
        final ScreenParameActivity activity = Robolectric.buildActivity(ScreenParameActivity.class, intent).setup().get();
        // Waits, idling the main looper, for the read from the card to show the parameter layout
        // before the fields are checked.
        await(() -> activity.findViewById(R.id.sc_screen_params_linear).getVisibility() == View.VISIBLE);
        assertEquals("64", ((TextView) activity.findViewById(R.id.screenweight)).getText().toString());
        assertEquals("32", ((TextView) activity.findViewById(R.id.screenHeight)).getText().toString());

        // A wrong code must leave the settings hidden.
        keys(activity, 1, 2, 3);
        assertEquals(View.GONE, activity.settingContentLayout.getVisibility());
        keys(activity, 8, 8, 8);
        assertEquals(View.VISIBLE, activity.settingContentLayout.getVisibility());

        // Zeroing the card's width first proves that the 64 checked below was written by this send
        // and not left over from before.
        card.width = 0;
        press(activity.findViewById(R.id.base_action_group), 1);
        // Both conditions are polled together, so the sizes are read only once the card has stored
        // the sent parameters.
        await(() -> card.screenParameter != null && card.rebootMode == 0);
        assertEquals(64, card.width);
        assertEquals(32, card.height);
    }

    @Test
    public void anOfflineCardMissingFromTheCardListShowsItsOwnScreen() throws Exception {
        // Single-colour cards are marked offline before the page opens, so the page must still
        // show this card's own screen.
        TickServiceTest.takeSingleColourCardsOffline();
        Intent intent = new Intent().putExtra("uuid", card.scId).putExtra("cardType", 0).putExtra("ip", card.host);
        final ScreenParameActivity activity = Robolectric.buildActivity(ScreenParameActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.sc_screen_params_linear).getVisibility() == View.VISIBLE);
        assertEquals("64", ((TextView) activity.findViewById(R.id.screenweight)).getText().toString());
    }

    @Test
    public void aPickedHardwareFileGoesToTheCardAsSmartSetting() throws Exception {
        Intent intent = new Intent().putExtra("uuid", card.scId).putExtra("cardType", 0).putExtra("ip", card.host);
        final ScreenParameActivity activity = Robolectric.buildActivity(ScreenParameActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.sc_screen_params_linear).getVisibility() == View.VISIBLE);
        keys(activity, 8, 8, 8);

        // the hardware page: the vehicle module file, data polarity toggled
        activity.findViewById(R.id.Screen_default_5).performClick();
        // The page started the hardware screen for a result. Its intent is reused to build that
        // screen and later to deliver the result back.
        Intent toHardware = shadowOf(activity).getNextStartedActivityForResult().intent;
        ScreenSetHardwareActivity hardware = Robolectric.buildActivity(ScreenSetHardwareActivity.class, toHardware).setup().get();
        ListView files = hardware.findViewById(R.id.screen_List_id);
        // Picks the row at position 1; the result must name FPGA-08-04_fpga.hds.
        files.performItemClick(null, 1, 1);
        // Opens the popup of further settings; tapping the data polarity row must change the text
        // it shows.
        hardware.onClickMore(hardware.findViewById(R.id.Screen_right));
        View more = shadowOf(hardware.getApplication()).getLatestPopupWindow().getContentView();
        TextView dataPolarity = more.findViewById(R.id.hardware_txt1_1);
        String shown = dataPolarity.getText().toString();
        more.findViewById(R.id.hardware_Layout1).performClick();
        assertNotEquals(shown, dataPolarity.getText().toString());
        hardware.finish();
        // The result intent is read only after finish, and it carries the picked file under
        // strFilePath.
        Intent result = shadowOf(hardware).getResultIntent();
        assertEquals("FPGA-08-04_fpga.hds", result.getStringExtra("strFilePath"));
        // Hands the result to the parameter page as RESULT_OK against the same intent, as the
        // system would.
        shadowOf(activity).receiveResult(toHardware, Activity.RESULT_OK, result);

        press(activity.findViewById(R.id.base_action_group), 1);
        // Waiting on smartFile rather than screenParameter shows that the pick went to the card as
        // a smart setting.
        await(() -> card.smartFile != null);
        assertEquals(64, card.smartFile.length);
    }
}
