/*
 * Covers the device list. The first test walks the add-device dialog in order: model W62, a colour
 * mode, size 64×32 and the name "Hall", then submits. It checks that CardListHelper keeps exactly
 * one card and that submitting starts the ".simplecolor.DetailActivity" action carrying the card
 * id as "uuid". A long press followed by a delete confirmation must then empty both the store and
 * the list. The second test starts discovery from TickServiceTest, waits until both of the found
 * card's ids are listed, and clears CardManager's shared card list afterwards.
 */
package cn.fenvinor.huiduapp;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.card.StandInCard;

import cn.fenvinor.view.ButtonGroup;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.press;
import static cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old device list: a card added by hand is kept, listed and opened; a long press deletes it.
 * The cards that discovery found are listed too.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Idles the main looper first so a dialog posted by the last click is showing before
     * getLatestDialog reads it; otherwise an older dialog or none could come back.
     */
    private static View dialogView() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void addsACardByHandAndDeletesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.adddevice).performClick();
        View dialog = dialogView();
        // device_title_left, then txt_row1 opens the model choice; the idle after it lets the
        // model views exist before the search for the text "W62".
        dialog.findViewById(R.id.device_title_left).performClick();
        dialog.findViewById(R.id.txt_row1).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> models = new ArrayList<>();
        dialog.findViewsWithText(models, "W62", View.FIND_VIEWS_WITH_TEXT);
        models.get(0).performClick();
        // txt_row3 and colorModle1 pick the colour mode; txt_row2 opens the size fields, which
        // fangwei_ok confirms before the name is typed and the form submitted.
        dialog.findViewById(R.id.txt_row3).performClick();
        dialog.findViewById(R.id.colorModle1).performClick();
        dialog.findViewById(R.id.txt_row2).performClick();
        ((EditText) dialog.findViewById(R.id.txt_device_width)).setText("64");
        ((EditText) dialog.findViewById(R.id.txt_device_height)).setText("32");
        dialog.findViewById(R.id.fangwei_ok).performClick();
        ((EditText) dialog.findViewById(R.id.device_add_name)).setText("Hall");
        dialog.findViewById(R.id.txt_device_sumit).performClick();

        List<CardConfig> kept = CardListHelper.getCardConfigList(activity);
        assertEquals(1, kept.size());
        CardConfig card = kept.get(0);
        assertEquals("Hall", card.getCardName());
        assertEquals(64, card.getWidth());
        assertEquals(32, card.getHeight());
        // The detail screen is matched by intent action, not by component class.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(".simplecolor.DetailActivity", opened.getAction());
        assertEquals(card.getCardId(), opened.getStringExtra("uuid"));

        ListView list = activity.findViewById(R.id.main_devices_listview);
        // Adapter positions count header views, so the first card sits at getHeaderViewsCount();
        // with one header, row is 1.
        int row = list.getHeaderViewsCount();
        assertEquals(card.getCardId(), ((CardConfig) list.getAdapter().getItem(row)).getCardId());
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // Button index 1 of device_delete_submit confirms the deletion in the dialog that the long
        // press opened.
        press((ButtonGroup) dialogView().findViewById(R.id.device_delete_submit), 1);
        assertTrue(CardListHelper.getCardConfigList(activity).isEmpty());
        // With no cards left, the adapter holds only header and footer views, so its count equals
        // their sum.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
    }

    @Test
    public void listsTheCardsThatDiscoveryFound() throws Exception {
        // Returns the discovered card whose scId and fcId the list must come to show.
        StandInCard card = TickServiceTest.startAndDiscover();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ListView list = controller.get().findViewById(R.id.main_devices_listview);
            Set<String> listed = new HashSet<>();
            // Polls the adapter, skipping items that are not CardConfig (header and footer rows);
            // ids gather in the set across polls, so both need not appear in the same poll.
            until(() -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof CardConfig) {
                        listed.add(((CardConfig) list.getAdapter().getItem(i)).getCardId());
                    }
                }
                return listed.contains(card.scId) && listed.contains(card.fcId);
            });
        } finally {
            // Stops the activity and the discovery service even when the wait fails.
            controller.pause().stop().destroy();
            TickServiceTest.stop(card);
            // the other test counts the kept cards alone
            CardManager.getInstance().getCardList().clear();
        }
    }
}
