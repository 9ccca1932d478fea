/*
 * Drives the custom single-colour program editor with frame callbacks paused, advancing the looper
 * by hand. Areas are added by buttons and resized by touch on the control frame, and programs are
 * added from a popup. Borders are switched on and image effects changed, and the edited screen is
 * saved as JSON and reopened by its id. Two tests start a card through TickServiceTest to send a
 * program and list cards. After each test the card field goes to TickServiceTest.stop, null when
 * no card was started. The last tests render digital clock bitmaps and read a written .hds file
 * field by field with the big-endian helper at.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.Image;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramPackage;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.view.CustomSwitch;
import standin.card.StandInCard;

import static cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivityTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom editor's jobs, from its screen: edit areas and programs, send to a card, write to a USB disk folder. */
@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

    /**
     * Used both to resolve the editor in the manifest and to open it.
     */
    private static final String ACTION = "cn.fenvinor.simplecolorprogram.ProgramActivity";
    /**
     * Set only by the tests that start a card; otherwise null when handed to TickServiceTest.stop.
     */
    private StandInCard card;

    @Before
    public void pauseFrames() {
        // With the choreographer paused, frames run only as the clock is advanced, as idle does.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopCard() {
        TickServiceTest.stop(card);
    }

    private static void idle() {
        // Advances the main looper's clock by two seconds, running every task and frame due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ActivityController<ProgramActivity> open(Intent intent) {
        // setup takes the editor through create, start, resume and visible; idle then lets the
        // work it posted settle.
        ActivityController<ProgramActivity> controller = Robolectric.buildActivity(ProgramActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same and meta state is 0; only the action and position
        // matter to the views touched.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void customProgramIsEditedSavedAndReopened() throws Exception {
        Intent intent = new Intent(ACTION).putExtra("width", 64).putExtra("height", 32);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        ActivityController<ProgramActivity> made = open(intent);
        ProgramActivity editor = made.get();
        RelativeLayout content = (RelativeLayout) editor.findViewById(R.id.program_content);

        editor.findViewById(R.id.btn_add_text).performClick();
        idle();
        assertEquals(1, content.getChildCount());
        assertTrue(((FrameLayout) editor.findViewById(R.id.setting_container)).getChildAt(0) instanceof OperationSettingView);

        // drag the frame's bottom-right corner to half the size
        int w = (int) (64 * editor.mScale), h = (int) (32 * editor.mScale);
        View frame = editor.mCustomControlView;
        touch(frame, MotionEvent.ACTION_DOWN, w - 2, h - 2);
        touch(frame, MotionEvent.ACTION_MOVE, w - 2 - 15, h - 2 - 15);
        touch(frame, MotionEvent.ACTION_MOVE, w / 2f, h / 2f);
        touch(frame, MotionEvent.ACTION_UP, w / 2f, h / 2f);
        idle();
        ProgramArea area = editor.screen.programs.get(0).programAreas.get(0);
        // Half of 64 is 32, but the check accepts any width from 16 to 63, so it only proves a
        // shrink.
        assertTrue("width " + area.width, area.width < 64 && area.width >= 16);
        // The view on the page must match the stored width times the scale, within one pixel.
        assertEquals(area.width * editor.mScale, content.getChildAt(0).getLayoutParams().width, 1);

        // the program manager adds a second program, which becomes the edited (empty) one
        editor.findViewById(R.id.btn_program_manager).performClick();
        idle();
        PopupWindow manager = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        manager.getContentView().findViewById(R.id.add_program).performClick();
        idle();
        assertEquals(2, editor.screen.programs.size());
        // The new program becomes the edited one, and the page clears to its zero areas.
        assertEquals(editor.screen.programs.get(1).programID, editor.screen.editProgramID);
        assertEquals(0, content.getChildCount());

        String id = editor.programUUID;
        int width = area.width;
        // Polls the saved JSON until it holds both programs and the resized width, before the
        // editor is closed.
        until(() -> {
            SingleColorScreen saved = ProgramFileHelper.loadProgramFromJsonFile(editor, editor.filePath, id);
            return saved != null && saved.programs.size() == 2 && saved.programs.get(0).programAreas.get(0).width == width;
        });
        // The first editor is torn down fully, and the reopen passes only the UUID, so the
        // reopened screen can only come from the saved file.
        made.pause().stop().destroy();
        ProgramActivity reopened = open(new Intent(ACTION).putExtra("programUUID", id)).get();
        assertEquals(64, reopened.screen.screenWidth);
        assertEquals(2, reopened.screen.programs.size());
        assertTrue(reopened.screen.programs.get(0).programAreas.get(0) instanceof TextArea);
    }

    /** The first view of the type under root, laid out as the screen shows it. */
    private static <T extends View> T firstOf(View root, Class<T> type) {
        // Each recursive call lays out its node at 800 by 800 before testing it and walking its
        // children; the search is depth-first and returns null when nothing matches.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 800);
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = firstOf(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The switch on the first view of the type under root, laid out as the screen shows it. */
    private static CustomSwitch borderSwitch(View root, Class<? extends View> type) {
        // The type must be present under root; otherwise firstOf returns null and this call
        // throws.
        return firstOf(root, type).findViewById(R.id.switchUse);
    }

    @Test
    public void areaAndProgramBordersAreSwitchedOn() {
        ProgramActivity editor = open(new Intent(ACTION).putExtra("width", 64).putExtra("height", 32)).get();
        View settings = editor.findViewById(R.id.setting_container);
        editor.findViewById(R.id.btn_add_image).performClick();
        idle();
        // Switching the image area's border on must reach the model at once, with no idle or save
        // step in between.
        borderSwitch(settings, PictureBorderSettingView.class).setChecked(true);
        assertTrue(editor.screen.programs.get(0).programAreas.get(0).border.showBorder);

        editor.findViewById(R.id.btn_program_border).performClick();
        idle();
        borderSwitch(settings, ProgramBorderSettingView.class).setChecked(true);
        assertTrue(editor.screen.programs.get(0).border.showBorder);
    }

    @Test
    public void programBorderKeepsEveryAreaInside() {
        // the text area's bitmap task runs at once, so that none outlives the test
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ProgramActivity editor = open(new Intent(ACTION).putExtra("width", 64).putExtra("height", 32)).get();
        editor.findViewById(R.id.btn_add_text).performClick();
        editor.findViewById(R.id.btn_add_image).performClick();
        idle();
        editor.findViewById(R.id.btn_program_border).performClick();
        idle();
        borderSwitch(editor.findViewById(R.id.setting_container), ProgramBorderSettingView.class).setChecked(true);
        Program program = editor.screen.programs.get(0);
        // The border's thickness is its bitmap height. Every area must move in by it and shrink by
        // it on both sides; for example, a 2-pixel border gives x 2, width 60 and height 28.
        int border = program.border.borderBitmap.getHeight();
        assertTrue(border > 0);
        for (ProgramArea area : program.programAreas) {
            assertEquals(border, area.initX);
            assertEquals(64 - 2 * border, area.width);
            assertEquals(32 - 2 * border, area.height);
        }
    }

    @Test
    public void imageClearStaysOnWhenTheEffectIsChanged() throws Exception {
        ProgramActivity editor = open(new Intent(ACTION).putExtra("width", 64).putExtra("height", 32)).get();
        editor.findViewById(R.id.btn_add_image).performClick();
        idle();
        Image image = new Image();
        // An empty temporary PNG gives the image area one image whose effects can be set.
        image.imagePath = Files.createTempFile("picture", ".png").toString();
        ((ImageArea) editor.screen.programs.get(0).programAreas.get(0)).images.add(image);
        PictureBasicSettingView basic = firstOf(editor.findViewById(R.id.setting_container), PictureBasicSettingView.class);
        ListView effects = basic.findViewById(R.id.listEffects);

        // Effect 1 is chosen, clear is turned on, then effect 2 is chosen, so the second choice
        // must leave clear on.
        basic.findViewById(R.id.lltEffectsSetting).performClick();
        effects.performItemClick(null, 1, 1);
        ((CustomSwitch) basic.findViewById(R.id.switchClear)).setChecked(true);
        basic.findViewById(R.id.lltEffectsSetting).performClick();
        effects.performItemClick(null, 2, 2);
        idle();
        assertEquals(2, image.effects.singleEffects);
        assertTrue(image.effects.isClear);
    }

    @Test
    public void programIsSentToTheCardAndWrittenToAUsbFolder() throws Exception {
        // The card comes from TickServiceTest.startAndDiscover; the editor is opened by its id and
        // must take the card's screen width.
        card = TickServiceTest.startAndDiscover();
        ProgramActivity editor = open(new Intent(ACTION).putExtra("uuid", card.scId)).get();
        assertEquals(card.width, editor.screen.screenWidth);
        editor.findViewById(R.id.btn_add_clock).performClick();
        idle();
        editor.findViewById(R.id.btn_send).performClick();
        // Polls until the card has received a program; the program's first three bytes must be H,
        // C, 5.
        until(() -> card.program != null);
        assertArrayEquals(new byte[]{'H', 'C', 5}, Arrays.copyOf(card.program, 3));

        File usb = Files.createTempDirectory("usb").toFile();
        // A program file is written directly and its bytes kept, then it is imported into the
        // folder as p.hds.
        String made = editor.createProgramFile();
        byte[] program = Files.readAllBytes(new File(made).toPath());
        USBDeviceHelper.importFileToUSB(editor, usb.getPath(), "p.png", "p.hds", new byte[]{1}, made);
        assertArrayEquals(program, Files.readAllBytes(new File(usb, "p.hds").toPath()));
        // After the import, the source file must no longer exist.
        assertFalse(new File(made).exists());
    }

    @Test
    public void cardFoundWhileTheGivenCardIsOfflineIsListed() throws Exception {
        card = TickServiceTest.startAndDiscover();
        // With cards offline, the send list still starts with one entry, and a card added later
        // must join it.
        TickServiceTest.takeSingleColourCardsOffline();
        ProgramActivity editor = open(new Intent(ACTION).putExtra("uuid", card.scId)).get();
        editor.findViewById(R.id.btn_send).performClick();
        idle();
        ProgramSendView send = (ProgramSendView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView cards = send.findViewById(R.id.singleColorCardList);
        assertEquals(1, cards.getAdapter().getCount());
        // A second card at the loopback address, registered while the send view is open.
        CardConfig kept = new CardConfig("kept-64x32", "kept", TickServiceTest.loopback(), 32, 64, "S1", new Date(), 0,
                SimpleColorCard.ColorMode.SINGLE, SimpleColorCard.GrayMode.OneBit, "false", 0);
        CardListHelper.addCard(editor, kept);
        try {
            // Polls until the list grows to two entries; the finally block removes the card and
            // cancels the view's timer even if this fails.
            until(() -> cards.getAdapter().getCount() == 2);
            assertEquals("kept", ((TextView) cards.getAdapter().getView(1, null, cards).findViewById(R.id.cardName)).getText().toString());
        } finally {
            CardListHelper.remove(editor, kept);
            send.mTimer.cancel();
        }
    }

    /**
     * Each call builds a new 160 by 16 single-line clock showing date and week but no time, so two
     * calls give clocks with equal settings.
     */
    private static DigitalClockView dateAndWeek() {
        DigitalClockView clock = new DigitalClockView(RuntimeEnvironment.getApplication());
        clock.setBit_Width(160);
        clock.setBit_Heigh(16);
        clock.setFontSize(12);
        clock.setDateSelect(true);
        clock.setWeekSelect(true);
        clock.setTimeSelect(false);
        clock.setIsSingleLine(true);
        return clock;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void digitalClockPutsTheDateFirstAgainWhenTheExchangeIsTurnedOff() {
        DigitalClockView clock = dateAndWeek();
        clock.setExChange(true);
        Bitmap exchanged = clock.getDiatalClockBitmap();
        clock.setExChange(false);
        Bitmap plain = clock.getDiatalClockBitmap();
        assertFalse(exchanged.sameAs(plain));
        // Turning the exchange off must give the same pixels as a clock that never had it on.
        assertTrue(plain.sameAs(dateAndWeek().getDiatalClockBitmap()));
    }

    /**
     * Reads length bytes from offset as one big-endian number; for example, 0x00 0x40 gives 64. Up
     * to 4 bytes fit an int, and 4 bytes with the top bit set come out negative.
     */
    private static int at(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /** .hds: screen head, program offsets, each program's head and area offsets, each area's rectangle. */
    @Test
    public void programFileLaysOutProgramsAndAreas() throws Exception {
        SingleColorScreen screen = new SingleColorScreen();
        screen.screenWidth = 64;
        screen.screenHeight = 32;
        screen.grayLevel = 1;
        for (int id = 0; id < 2; id++) {
            Program program = new Program();
            program.programID = id;
            ClockArea clock = new ClockArea();
            // The area x differs per program (8 and 9), so each program's area can be told apart
            // below.
            clock.initX = 8 + id;
            clock.initY = 4;
            clock.width = 32;
            clock.height = 16;
            program.programAreas.add(clock);
            screen.programs.add(program);
        }
        // ProgramPackage is built over an opened editor and writes the file whose path it returns.
        byte[] data = Files.readAllBytes(new File(new ProgramPackage(open(new Intent(ACTION)).get())
                .createProgramFile(screen)).toPath());
        assertArrayEquals(new byte[]{'H', 'C', 5}, Arrays.copyOf(data, 3));
        assertEquals(2, at(data, 3, 2));
        for (int i = 0; i < 2; i++) {
            // Program offsets follow the 2-byte count at 3, four bytes each, so program i's offset
            // is at 5 + 4i, that is 5 and 9.
            int program = at(data, 5 + 4 * i, 4);
            assertEquals('H', data[program]);
            assertEquals('P', data[program + 1]);
            assertEquals(26, at(data, program + 2, 2));
            assertEquals(1, at(data, program + 4, 1));
            assertEquals(0, data[program + 26]); // no program border
            // The area offset at program + 27 is relative to the program start and comes after the
            // 26-byte head and the zero border byte.
            int area = program + at(data, program + 27, 4);
            assertEquals('H', data[area]);
            assertEquals('A', data[area + 1]);
            assertEquals(25, at(data, area + 2, 2));
            // The area head holds x, y, width and height as 2-byte values at +4, +6, +8 and +10.
            assertEquals(8 + i, at(data, area + 4, 2));
            assertEquals(4, at(data, area + 6, 2));
            assertEquals(32, at(data, area + 8, 2));
            assertEquals(16, at(data, area + 10, 2));
        }
    }
}
