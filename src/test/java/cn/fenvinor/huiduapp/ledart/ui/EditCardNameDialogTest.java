/*
 * Shows EditCardNameDialog on a plain FragmentActivity, with CardId, CardName and CardType
 * arguments taken from the StandInCard's single-colour card. It types a new name, taps send and
 * polls until the dialog's listener has fired. The test then checks the name held by the card
 * object itself, so the rename must reach the card, not only the dialog's text field.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Renaming a card from the device page's pencil, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class EditCardNameDialogTest {
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);
    /**
     * Created fresh before each test so each dialog gets its own fragment manager.
     */
    private FragmentActivity host;
    /**
     * Set to true only by the listener installed in open(); await polls it.
     */
    private boolean saved;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void renamesASingleColourCard() throws Exception {
        // CardType 0 is the value this test passes for the single-colour card.
        EditCardNameDialog dialog = open(card.scId, card.scName, 0);
        type(dialog.getView().findViewById(R.id.edit_card_name), "Hall sign");
        dialog.getView().findViewById(R.id.btn_send_card_name).performClick();
        await(() -> saved);
        assertEquals("Hall sign", card.scName);
    }

    /**
     * Packs the three arguments, installs the listener and shows the dialog, then runs the main
     * looper once so its view exists before callers use getView().
     */
    private EditCardNameDialog open(String id, String name, int type) {
        Bundle args = new Bundle();
        args.putString("CardId", id);
        args.putString("CardName", name);
        args.putInt("CardType", type);
        EditCardNameDialog dialog = new EditCardNameDialog();
        dialog.setArguments(args);
        dialog.setListener(() -> saved = true);
        dialog.show(host.getSupportFragmentManager(), "editCardName");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void type(EditText edit, String text) {
        edit.setText(text);
    }

    /**
     * Polls every 20 ms for up to 10 s, running main-looper tasks each pass so posted callbacks
     * can set the flag. On timeout the last assert fails and its message carries the latest toast,
     * which may show why saving failed.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
        }
        assertTrue("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), done.call());
    }
}
