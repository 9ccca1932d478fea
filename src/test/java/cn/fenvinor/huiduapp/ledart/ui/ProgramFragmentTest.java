/*
 * Hosts ProgramFragment in a bare FragmentActivity over screens saved through ScreenManager, and
 * checks three paths. The first adds a program to a picked single-colour screen, which is refused
 * when the screen already holds 99. The second creates a screen through CreateScreenActivity,
 * which forwards to the full- or single-colour form. The third sends checked programs to a
 * discovered card through SendProgressDialog. Screens are saved before the fragment is added; taps
 * go through a helper that moves the main looper past the 500 ms double-tap guard. Rows are found
 * by laying lists out very tall, and card tests stop the StandInCard in a finally block.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenvinor.huiduapp.Launcher;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.FcNewScreenActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScNewScreenActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScProgramActivity;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.huiduapp.ledart.ui.dialog.SendProgressDialog;
import cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.UUID;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program tab: the phone's screens, and a new program on the picked one (at most 99). */
@RunWith(RobolectricTestRunner.class)
public class ProgramFragmentTest {

    @Test
    public void addsAProgramToThePickedScreenAndOpensTheEditorUpTo99() {
        Context context = RuntimeEnvironment.getApplication();
        // Shop starts with one program and Full with 99, the limit.
        Screen shop = saveScreen(context, "Shop", 1);
        Screen full = saveScreen(context, "Full", 99);
        shop.grayLevel = 2;   // what the screen parameter page stores for its gray level "4"
        // Saved again so the stored copy carries the changed gray level before the fragment reads
        // it.
        ScreenManager.saveSingleColorScreen(context, shop);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgramFragment fragment = new ProgramFragment();
        // commitNow attaches the fragment synchronously, so getView() below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.screenList);

        View shopRow = row(list, "Shop");
        // The row shows the gray-level count, not the stored value 2.
        assertEquals("4 gray levels", ((TextView) shopRow.findViewById(R.id.tv_model_size)).getText().toString());
        // The first tap picks the screen; row() is called again afterwards so the lookup uses the
        // list as laid out after that tap.
        tap(shopRow);
        tap(row(list, "Shop").findViewById(R.id.tv_new_program));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScProgramActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(shop.uuid, editor.getStringExtra("ScreenId"));
        // One program before plus the new one makes 2; the editor's ProgramId must be the child at
        // index 1, the one just added.
        assertEquals(2, ScreenManager.getSingleScreen(context, shop.uuid).childCount());
        assertEquals(editor.getStringExtra("ProgramId"), ((Program) ScreenManager.getSingleScreen(context, shop.uuid).getChild(1)).uuid);

        tap(row(list, "Full"));
        tap(row(list, "Full").findViewById(R.id.tv_new_program));
        // At 99 programs no editor is started and no program is added.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(99, ScreenManager.getSingleScreen(context, full.uuid).childCount());
    }

    /**
     * "New screen" hands a chosen card, or a chosen series, on to the form of its colour type,
     * which starts from it: the single-colour form fills the card's size without asking for a
     * card again, the full-colour form saves the card's or the series' model.
     */
    @Test
    public void newScreenOpensTheFormOfTheChosenCardsColourType() throws Exception {
        // The card is stopped in finally so a failing assertion does not leave it running.
        StandInCard card = TickServiceTest.startAndDiscover();
        try {
            // Given only cardId, the full-colour form saves that card's model, C15 here.
            assertEquals("C15", savedModel(form(FcNewScreenActivity.class, new Intent().putExtra("cardId", card.fcId))));
            ScNewScreenActivity sc = form(ScNewScreenActivity.class, new Intent().putExtra("cardId", card.scId));
            // Width and height are compared as one "w x h" string, so a swap also fails.
            assertEquals(card.width + " x " + card.height, ((TextView) sc.findViewById(R.id.edt_screen_width)).getText()
                    + " x " + ((TextView) sc.findViewById(R.id.edt_screen_height)).getText());
            assertNull(sc.getSupportFragmentManager().findFragmentByTag("SelectCardDialog"));
        } finally {
            TickServiceTest.stop(card);
        }
        // cardType 0 with a model name must reach the single-colour form; form() checks only the
        // class.
        form(ScNewScreenActivity.class, new Intent().putExtra("cardType", 0).putExtra("cardModel", "SingleColorCard"));
        // cardType 1 with the D15 series must reach the full-colour form, which then saves D15.
        FcNewScreenActivity fc = form(FcNewScreenActivity.class, new Intent().putExtra("cardType", 1).putExtra("cardModel", "D15"));
        List<String> texts = Launcher.visibleTexts(fc.getWindow().getDecorView());
        // The full-colour title must be visible and the single-colour width label absent; the text
        // list is the failure message.
        assertTrue(texts.toString(), texts.contains(fc.getString(R.string.fc_new_screen_title)) && !texts.contains(fc.getString(R.string.sc_screen_width)));
        assertEquals("D15", savedModel(fc));
    }

    /** Send: the checked programs of the checked screen go to the picked card, with progress, then success. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured and drawn for the card
    public void sendsTheCheckedProgramsToThePickedCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Screen screen = new Screen();
        screen.uuid = UUID.randomUUID().toString();
        screen.name = "Shop";
        screen.width = 64;
        screen.height = 32;
        // The screen holds one default program with a full-size 64 x 32 text area reading "Open".
        Program program = screen.createDefaultProgram(context);
        TextArea area = new TextArea();
        Text text = new Text();
        text.content = "Open";
        area.setText(text);
        area.setRect(0, 0, 64, 32);
        program.addChild(area);
        screen.addChild(program);
        ScreenManager.saveSingleColorScreen(context, screen);

        StandInCard card = TickServiceTest.startAndDiscover();
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ProgramFragment fragment = new ProgramFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // Send opens the dialog tagged SendProgramDialog, which lists the cards to send to.
            tap(fragment.getView().findViewById(R.id.btn_send_program));
            SendProgressDialog dialog = (SendProgressDialog) activity.getSupportFragmentManager().findFragmentByTag("SendProgramDialog");
            RecyclerView cards = dialog.getView().findViewById(R.id.recycler_view);
            // An exact 1080 x 2000 layout attaches the card rows; exactly one card is expected.
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1080, 2000);
            assertEquals(1, cards.getChildCount());
            tap(cards.getChildAt(0));
            TextView progress = dialog.getView().findViewById(R.id.txt_progress);
            // Right after the tap the progress text already ends with a percent sign.
            assertTrue(progress.getText().toString().endsWith("%"));
            TextView result = dialog.getView().findViewById(R.id.txt_result_message);
            // Waits until the result text equals the send-success string.
            WifiSettingActivityTest.await(() -> context.getString(R.string.status_appExternSendSuccess).contentEquals(result.getText()));
            // The card must hold the received program, whose first two bytes are 'H' and 'C'.
            assertTrue(card.program != null && card.program[0] == 'H' && card.program[1] == 'C');
        } finally {
            TickServiceTest.stop(card);
        }
    }

    /**
     * Copies the extras into an intent for CreateScreenActivity, which must finish in onCreate and
     * start the form. The form's class is asserted, and the form is built and resumed from that
     * forwarded intent.
     */
    private static <T extends Activity> T form(Class<T> type, Intent extras) {
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), CreateScreenActivity.class);
        CreateScreenActivity activity = Robolectric.buildActivity(CreateScreenActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Confirms the full-colour form and returns the card model of the screen it saved. */
    private static String savedModel(FcNewScreenActivity form) {
        form.findViewById(R.id.btn_confirm).performClick();
        String id = shadowOf(form).getNextStartedActivity().getStringExtra("ScreenId");
        return ScreenManager.getFullColorScreen(form, id).getCardModel();
    }

    /**
     * Each screen is 64 x 32 with a random UUID and the given number of default programs, saved
     * before it is returned.
     */
    private static Screen saveScreen(Context context, String name, int programs) {
        Screen screen = new Screen();
        screen.uuid = UUID.randomUUID().toString();
        screen.name = name;
        screen.width = 64;
        screen.height = 32;
        for (int i = 0; i < programs; i++) {
            screen.addChild(screen.createDefaultProgram(context));
        }
        ScreenManager.saveSingleColorScreen(context, screen);
        return screen;
    }

    /** Taps within 500 ms of the last one are ignored, so the clock moves on first. */
    private static void tap(View view) {
        // 600 ms clears the 500 ms guard; the idle after the click runs whatever the click posted.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View row(RecyclerView list, String name) {
        // A layout 40000 px tall leaves room for every row to attach, so no row is missed off
        // screen; an unknown name throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_screen_name);
            if (title != null && name.contentEquals(title.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
