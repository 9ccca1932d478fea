/*
 * Drives the simplified single-colour program editor and its send screen under Robolectric. One
 * test builds a text-and-clock program, waits until it is written to its JSON file, then reopens
 * it by UUID and checks the restored areas. A second test checks that the send screen's card list
 * picks up a card added while the screen is open. A third sends a program to a card started
 * through TickServiceTest. The helpers `until` and `start` pump the main looper because the work
 * runs on other threads and the previews animate. Frames are paused before each test, and the card
 * is handed back after each test.
 */
package cn.fenvinor.simplifycolorprogram;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import cn.fenvinor.simplecolorprogram.ProgramFileHelper;
import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import standin.card.StandInCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The simplified editor's jobs, from its screens: make, save and reopen a program; send it to a card. */
@RunWith(RobolectricTestRunner.class)
public class SimplifyColorProgramActivityTest {

    /**
     * Set only by the tests that start a card through TickServiceTest; the first test leaves it
     * unset. stopCard passes it back to TickServiceTest.
     */
    private StandInCard card;

    @Before
    public void pauseFrames() {
        // the previews animate without end: frames run only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopCard() {
        // Runs after every test, including one whose assertions failed, so a card a test started
        // is always handed back to TickServiceTest.
        TickServiceTest.stop(card);
    }

    /** Runs the main looper (and the worker threads) until the condition holds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pass, so the method returns at once if it already
        // holds. Each pass first idles the main looper for 50 ms of virtual time, then sleeps 20
        // ms of real time so that worker threads can move on. The deadline is 20 s of wall-clock
        // time; past it, the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The following 2 s idle
     * lets work posted during startup run before the activity is returned.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static Intent editor() {
        return new Intent(RuntimeEnvironment.getApplication(), SimplifyColorProgramActivity.class);
    }

    @Test
    public void textAndClockProgramIsSavedAndReopened() throws Exception {
        // The activity is built through a kept controller rather than start(), so the test can
        // later pause, stop and destroy this instance. The width and height extras give the new
        // screen its size, and the 64 is checked again after reopening.
        ActivityController<SimplifyColorProgramActivity> made = Robolectric.buildActivity(SimplifyColorProgramActivity.class,
                editor().putExtra("width", 64).putExtra("height", 32)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SimplifyColorProgramActivity editor = made.get();
        // Opens the area-style picker and clicks position 4. The test later expects the saved
        // program to hold two areas, text then clock, and the reopened editor to report style 4.
        editor.findViewById(R.id.rl_area_style).performClick();
        ListView styles = (ListView) editor.container.findViewById(R.id.listview_select);
        styles.performItemClick(styles.getAdapter().getView(4, null, styles), 4, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Typing into the text fragment's content field is what the test waits to see saved. The
        // save completes asynchronously, so the file is polled below until it holds both areas and
        // the typed text.
        EditText text = (EditText) editor.mTextSetFragment.getView().findViewById(R.id.text_content);
        text.setText("Hello LED");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Kept before teardown because the reopened editor is launched with only this id.
        String id = editor.programUUID;
        until(() -> {
            SingleColorScreen saved = ProgramFileHelper.loadProgramFromJsonFile(editor, editor.filePath, id);
            return saved != null && saved.programs.get(0).programAreas.size() == 2
                    && "Hello LED".equals(((TextArea) saved.programs.get(0).programAreas.get(0)).text.content.toString());
        });

        // Full teardown, so the reopened editor is a new instance that must rebuild its screen
        // from what was saved.
        made.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No width or height extras are given here, so the 64 asserted below must come from the
        // saved program.
        SimplifyColorProgramActivity reopened = start(SimplifyColorProgramActivity.class, editor().putExtra("programUUID", id));
        assertEquals(id, reopened.programUUID);
        assertEquals(64, reopened.screen.screenWidth);
        ProgramArea first = reopened.screen.programs.get(0).programAreas.get(0);
        ProgramArea second = reopened.screen.programs.get(0).programAreas.get(1);
        assertEquals("Hello LED", ((TextArea) first).text.content.toString());
        assertTrue(second instanceof ClockArea);
        assertEquals(4, reopened.mCurrentAreaStyle);
    }

    @Test
    public void cardFoundWhileTheGivenCardIsOfflineIsListed() throws Exception {
        card = TickServiceTest.startAndDiscover();
        TickServiceTest.takeSingleColourCardsOffline();
        // The program file must exist before the send screen opens, because that screen is given
        // only the program's UUID.
        SimplifyColorProgramActivity editor = start(SimplifyColorProgramActivity.class, editor().putExtra("width", 80).putExtra("height", 40));
        until(() -> ProgramFileHelper.loadProgramFromJsonFile(editor, editor.filePath, editor.programUUID) != null);
        // The discovered card's scId goes in as "uuid". With single-colour cards taken offline,
        // the list is expected to hold exactly one entry.
        ActivityController<SimplifyColorProgramSendActivity> send = Robolectric.buildActivity(SimplifyColorProgramSendActivity.class,
                new Intent(editor, SimplifyColorProgramSendActivity.class).putExtra("programUUID", editor.programUUID).putExtra("uuid", card.scId)).setup();
        until(() -> send.get().findViewById(R.id.singleColorCardList) != null);
        ListView cards = send.get().findViewById(R.id.singleColorCardList);
        assertEquals(1, cards.getAdapter().getCount());
        CardConfig kept = new CardConfig("kept-80x40", "kept", TickServiceTest.loopback(), 40, 80, "S1", new Date(), 0,
                SimpleColorCard.ColorMode.SINGLE, SimpleColorCard.GrayMode.OneBit, "false", 0);
        // The card is added to the stored card list while the send screen is still open. The list
        // must grow to two, with the new card's name at position 1.
        CardListHelper.addCard(editor, kept);
        try {
            until(() -> cards.getAdapter().getCount() == 2);
            assertEquals("kept", ((TextView) cards.getAdapter().getView(1, null, cards).findViewById(R.id.cardName)).getText().toString());
        } finally {
            send.pause().stop().destroy();
            // Removes the added card even when an assertion fails, so it does not stay in the
            // stored list.
            CardListHelper.remove(editor, kept);
        }
    }

    @Test
    public void programIsSentToTheCard() throws Exception {
        card = TickServiceTest.startAndDiscover();
        // Only the card's scId is given; the assertion checks that the screen width is taken from
        // that card.
        SimplifyColorProgramActivity editor = start(SimplifyColorProgramActivity.class, editor().putExtra("uuid", card.scId));
        assertEquals(card.width, editor.screen.screenWidth);
        editor.findViewById(R.id.send_program).performClick();
        // Robolectric records the started activity instead of launching it, so the test captures
        // the intent here and starts the send screen itself below.
        until(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SimplifyColorProgramSendActivity.class.getName(), next.getComponent().getClassName());

        start(SimplifyColorProgramSendActivity.class, next);
        // Waits for the card to record a received program. Only its first three bytes are
        // compared.
        until(() -> card.program != null);
        assertArrayEquals(new byte[]{'H', 'C', 5}, Arrays.copyOf(card.program, 3));
    }
}
