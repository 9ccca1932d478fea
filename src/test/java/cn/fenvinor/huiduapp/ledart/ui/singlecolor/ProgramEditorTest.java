/*
 * Robolectric tests that drive the single-colour program editor through taps, much as a user
 * would. Each test stores a fresh screen with one program and opens ScProgramActivity on it. It
 * then adds areas through the add button and kind picker and edits them through their pages and
 * dialogs. Finally it finishes the activity and reads the screen back from ScreenManager, so the
 * assertions check what was persisted. The helpers share one timing rule: each tap is preceded by
 * just over a second of main-looper time, and the static ScreenHelper instance is cleared on every
 * open. Other tests cover ScreenParamActivity's input checks and sending a program to a card found
 * by TickServiceTest.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.entity.holder.PictureSelectionHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.PictureSelectionModel;
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity;
import cn.fenvinor.huiduapp.ledart.ui.PictureSelectionActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.AreaPositionFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.ClockFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.CountFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.DecimalEditFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.ImageFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.ProgramFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TemperatureHumidityFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TextInputFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TimingFragment;
import cn.fenvinor.huiduapp.ledart.ui.dialog.ItemSelectPopup;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.Time;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.ColorTextInputFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TextFragment;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.TextArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.service.imp.TickServiceTest;
import standin.card.StandInCard;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-colour program editor (ScProgramActivity and its pages), as ProgramFragment opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramEditorTest {

    /** A stored screen with one empty program. */
    static Screen storedScreen() {
        // Uses a 64 by 32 screen, the size most tests need.
        return storedScreen(64, 32);
    }

    /**
     * Builds a screen with a random uuid, adds its default program as child 0, and saves it; a
     * false return from saving fails the test at once.
     */
    static Screen storedScreen(int width, int height) {
        Context context = RuntimeEnvironment.getApplication();
        Screen screen = new Screen();
        screen.uuid = UUID.randomUUID().toString();
        screen.name = "Shop";
        screen.width = width;
        screen.height = height;
        // The program must be added before saving, because open() and saved() both read child 0 of
        // the screen.
        Program program = screen.createDefaultProgram(context);
        screen.addChild(program);
        assertTrue(ScreenManager.saveSingleColorScreen(context, screen));
        return screen;
    }

    static ActivityController<ScProgramActivity> open(Screen screen) throws Exception {
        // ScreenHelper's one-tap-a-second guard lives as long as the process; each test starts a new clock
        Field instance = ScreenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null; clearing it drops the guard object an
        // earlier test left behind.
        instance.set(null, null);
        // ProgramId is taken from child 0, the program storedScreen added, so the editor opens
        // that program on the stored screen.
        Intent intent = new Intent().putExtra("ScreenId", screen.uuid).putExtra("ProgramId", ((Program) screen.getChild(0)).uuid);
        // setup() runs the activity through create, start and resume, so its views and first pages
        // exist when the test starts tapping.
        return Robolectric.buildActivity(ScProgramActivity.class, intent).setup();
    }

    /** Lets the editor's one-tap-a-second guards (ScreenHelper, ClickThrottleListener) pass. */
    static void later() {
        // Advances Robolectric's clock by 1100 ms, just past one second, and runs any tasks that
        // fall due in that time.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    static void tap(View view) {
        later();
        // Clicks the view directly, skipping touch dispatch, so the view need not be laid out or
        // visible on screen.
        view.performClick();
        // Runs work the click posted, such as fragment transactions and dialogs, before the caller
        // looks up the views they create.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row at position of a list (laid out first, as a list on screen is). */
    static void tapItem(RecyclerView list, int position) {
        // A RecyclerView binds no rows until it is measured and laid out; 720 px wide by at most
        // 4000 px high fits every row position these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, so the
        // position must fall within the measured height.
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Adds an area through the add button and the area picker (button id of the kind). */
    static <T extends Fragment> T addArea(ScProgramActivity activity, int kindButton, Class<T> page) {
        // The add handler sits behind the same one-second guard as taps, so the clock is moved on
        // before calling it.
        later();
        activity.onAddClick();
        // Lets the area picker appear before its kind button is looked up.
        ShadowLooper.idleMainLooper();
        tap(activity.findViewById(kindButton));
        // Gives the page for the new area time to attach and build its view.
        later();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Requires a view as well as a matching class, so a page of that kind that is not
            // shown is skipped; the first match in the fragment list wins.
            if (page.isInstance(f) && f.getView() != null) {
                return page.cast(f);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    static Program saved(ScProgramActivity activity, Screen screen) {
        // Finishing first means the program is read back from storage rather than taken from the
        // editor's in-memory objects.
        activity.finish();
        // Areas come back as children of the program, in the order they were added.
        return (Program) ScreenManager.getSingleScreen(activity, screen.uuid).getChild(0);
    }

    /** Counts lit (non-black) pixels of the LED preview. */
    static int litPixels(ScProgramActivity activity) {
        View preview = activity.findViewById(R.id.screen_view);
        // The bitmap takes the preview's laid-out size, so the preview must already have a nonzero
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because the class runs in native graphics mode.
        preview.draw(new Canvas(bitmap));
        int lit = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Counts only strongly red pixels: Color.RED (255, 0, 0) counts, but white (255,
                // 255, 255) does not, because its green is 80 or more.
                if (Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) lit++;
            }
        }
        return lit;
    }

    @Test
    public void textIsWrittenGivenAnEffectSavedAndShown() throws Exception {
        Screen screen = storedScreen();
        ScProgramActivity activity = open(screen).get();
        TextFragment page = addArea(activity, R.id.btn_add_text, TextFragment.class);
        // The count before typing is kept so the check below sees a change, not just any lit
        // preview.
        int before = litPixels(activity);
        tap(page.getView().findViewById(R.id.tv_txt_preview));
        // The tap above shows the text input dialog, and tap's idling commits it, so the dialog
        // can be found by its tag.
        ColorTextInputFragment input = (ColorTextInputFragment) activity.getSupportFragmentManager().findFragmentByTag("InputEditDialogFragment");
        ((EditText) input.getView().findViewById(R.id.edit_control_menu)).setText("SALE");
        tap(input.getView().findViewById(R.id.fl_sure));
        tap(page.getView().findViewById(R.id.ll_effect_name));
        // Opens the effect list and picks its first row; the assertion below expects that row to
        // store a nonzero effect.
        tapItem(page.getView().findViewById(R.id.recycler_view), 0);
        int after = litPixels(activity);
        assertTrue("the preview shows the new text", after > 0 && after != before);

        // The text area is the first area added, so it is child 0 of the saved program.
        TextArea area = (TextArea) saved(activity, screen).getChild(0);
        assertEquals("SALE", area.getText().content);
        assertTrue(area.getText().effects.effect != 0);
    }

    @Test
    public void colorfulStylesOpenForAStoredStyleNoLongerListed() throws Exception {
        Screen screen = storedScreen();
        ScProgramActivity activity = open(screen).get();
        TextFragment page = addArea(activity, R.id.btn_add_text, TextFragment.class);
        TextArea area = (TextArea) activity.getArea();
        // Writes straight onto the live area from getArea to mimic a stored colourful style whose
        // path is not in the bundled list.
        area.extBackground.enableColorful = true;
        area.extBackground.colorfulImagePath = "colorful/gone.gif";
        tap(page.getView().findViewById(R.id.ll_colorful_word));
        // More than one row means the style list is still built in full for a path it does not
        // contain.
        assertTrue(((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 1);
    }

    @Test
    public void pickedImageAndClassicClockAreShown() throws Exception {
        Screen screen = storedScreen();
        ScProgramActivity activity = open(screen).get();
        ImageFragment images = addArea(activity, R.id.btn_add_image, ImageFragment.class);
        tapItem(images.getView().findViewById(R.id.recycler_view_img), 0);
        // Tapping the first image row must start PictureSelectionActivity; its intent is read here
        // to take back the request's tag.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectionActivity.class.getName(), picker.getComponent().getClassName());
        // what the picture picker posts for the picked file
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureSelectionModel picked = new PictureSelectionModel();
        picked.picturePath = file.getPath();
        // Replies with the int the picker intent carried as "tag" (0 if absent), so the event
        // matches the editor's own request.
        EventBus.getDefault().post(new PictureSelectionHolder(picker.getIntExtra("tag", 0), Collections.singletonList(picked)));
        // Gives work triggered by the posted event time to run before the preview is drawn.
        later();
        assertTrue("the image lights the preview", litPixels(activity) > 0);

        ClockFragment clock = addArea(activity, R.id.btn_add_clock, ClockFragment.class);
        tap(clock.getView().findViewById(R.id.img_classic));

        Program program = saved(activity, screen);
        // The image area is child 0 and its picture widget is its own child 0; the stored path
        // must be the temp file's.
        assertEquals(file.getPath(), ((Image) program.getChild(0).getChild(0)).path);
        // The clock area is the second one added, so it is child 1; tapping the classic image is
        // expected to store type 1.
        assertEquals(1, ((ClockArea) program.getChild(1)).getClock().type);
    }

    @Test
    public void clockAndTimerColourListsOfferTheScreensColours() throws Exception {
        // a one-colour screen of gray level 1 shows red and black
        ScProgramActivity activity = open(storedScreen()).get();
        ClockFragment clock = addArea(activity, R.id.btn_add_clock, ClockFragment.class);
        // Opens the date settings, then the first menu entry, whose list is the colour choice
        // checked below.
        tap(clock.getView().findViewById(R.id.ll_date));
        tap(clock.getView().findViewById(R.id.fl_menu_1));
        assertEquals(2, ((RecyclerView) clock.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        TimingFragment timer = addArea(activity, R.id.btn_add_time, TimingFragment.class);
        tap(timer.getView().findViewById(R.id.time_color_layout));
        // The timer's colour choice opens as a popup window rather than a list in the page, so it
        // is fetched as the latest popup shown.
        ItemSelectPopup colours = (ItemSelectPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(2, colours.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void plainTextInputReportsTypedAndConfirmedText() throws Exception {
        ScProgramActivity activity = open(storedScreen()).get();
        TextInputFragment input = new TextInputFragment();
        // An array, because the anonymous listener cannot assign the test's local variables; index
        // 0 holds the last typed text and index 1 the confirmed text.
        String[] reported = new String[2];
        input.setInputListener(new TextInputFragment.TextInputListener() {
            @Override
            public void onInputTextChanged(String content) {
                reported[0] = content;
            }

            @Override
            public void onInputConfirmed(String content) {
                reported[1] = content;
            }
        });
        // The listener is set before the dialog is shown, and the clock moves on first so the show
        // is not held back by a guard.
        later();
        activity.showDialogFragment(input);
        ShadowLooper.idleMainLooper();
        ((EditText) input.getView().findViewById(R.id.edit_control_menu)).setText("OPEN");
        // Moves the clock on before the check, so a change report that is delivered later still
        // arrives.
        later();
        assertEquals("OPEN", reported[0]);
        tap(input.getView().findViewById(R.id.fl_sure));
        assertEquals("OPEN", reported[1]);
    }

    @Test
    public void timerCounterAndTemperatureSettingsAreKept() throws Exception {
        Screen screen = storedScreen();
        ScProgramActivity activity = open(screen).get();
        TimingFragment timer = addArea(activity, R.id.btn_add_time, TimingFragment.class);
        // One tap on the switch flips accumulation from its default.
        tap(timer.getView().findViewById(R.id.accumulate_switch));
        CountFragment counter = addArea(activity, R.id.btn_add_count, CountFragment.class);
        tap(counter.getView().findViewById(R.id.stepping_edit_text));
        // The counter's step dialog uses the same tag as the text input dialog, so it is looked up
        // the same way.
        DecimalEditFragment step = (DecimalEditFragment) activity.getSupportFragmentManager().findFragmentByTag("InputEditDialogFragment");
        ((EditText) step.getView().findViewById(R.id.edit_control_menu)).setText("2.5");
        tap(step.getView().findViewById(R.id.fl_sure));
        TemperatureHumidityFragment sensor = addArea(activity, R.id.btn_add_temp_humidity, TemperatureHumidityFragment.class);
        tap(sensor.getView().findViewById(R.id.right_unit_btn));

        Program program = saved(activity, screen);
        Time time = ((TimeArea) program.getChild(0)).getTime();
        // Compared with a new Time's default, so the test holds whichever way that default is set.
        assertTrue(time.timeAccumulation != new Time().timeAccumulation);
        // A delta of 0 asks for an exact match, which works because 2.5 is exactly representable
        // as a float.
        assertEquals(2.5f, ((CountArea) program.getChild(1)).getCount().stepping, 0f);
        // Tapping the right unit button is expected to store temperature unit 1.
        assertEquals(1, ((TemperatureHumidityArea) program.getChild(2)).getTemperatureHumidity().temperatureUnit);
    }

    @Test
    public void timerSwitchTurnedOnStaysOnWhenTheProgramIsOpenedAgain() throws Exception {
        Screen screen = storedScreen();
        ScProgramActivity activity = open(screen).get();
        TimingFragment timer = addArea(activity, R.id.btn_add_time, TimingFragment.class);
        tap(timer.getView().findViewById(R.id.accumulate_switch));
        // Saves once, then reopens from the stored copy, so the second editor starts from what the
        // first one persisted.
        saved(activity, screen);

        ScProgramActivity again = open(ScreenManager.getSingleScreen(activity, screen.uuid)).get();
        // Gives the reopened editor a second before it is finished and its program read back.
        later();
        assertTrue(((TimeArea) saved(again, screen).getChild(0)).getTime().timeAccumulation);
    }

    static ProgramFragment programPage(ScProgramActivity activity) {
        // Moves the clock on so pages added during setup are in the fragment list; unlike addArea,
        // the page need not have a view.
        later();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgramFragment) return (ProgramFragment) f;
        }
        throw new AssertionError("no program page");
    }

    /** Picks a day on the program page's calendar and closes the panel, as the title bar's back does. */
    private static void pickDay(ScProgramActivity activity, ProgramFragment page, int row, int year, int month, int day) {
        RecyclerView rows = page.getView().findViewById(R.id.recycler_view_first);
        // Opens the date row; the calendar is then driven by calling onDateSelected directly
        // rather than tapping a day cell.
        tapItem(rows, row);
        MaterialCalendarView calendar = page.getView().findViewById(R.id.material_calendar_view);
        page.onDateSelected(calendar, CalendarDay.from(year, month, day), true);
        // Closes the panel as the title bar's back does, then runs one second of main-looper time
        // so the close finishes.
        activity.onSecondMenuClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void playDatesKeepTheirOrderAndABorderIsSet() throws Exception {
        Screen screen = storedScreen();
        ScProgramActivity activity = open(screen).get();
        ProgramFragment page = programPage(activity);
        RecyclerView rows = page.getView().findViewById(R.id.recycler_view_first);
        tapItem(rows, 0);
        // Switches on play-by-date in the first row; this clicks directly, with no wait or idling.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_selected).performClick();
        // Row 1 sets the start date and row 2 the end date, on the tenth and then on the first of
        // the same month.
        pickDay(activity, page, 1, 2030, 4, 10);
        // an end before the start pulls the start back to it
        pickDay(activity, page, 2, 2030, 4, 1);
        // Row 9 opens the border options, and position 2 of that list is expected to enable the
        // border.
        tapItem(rows, 9);
        tapItem(page.getView().findViewById(R.id.recycler_view), 2);

        Program program = saved(activity, screen);
        assertTrue(program.playByDate);
        assertEquals(program.endDate, program.startDate);
        Calendar end = Calendar.getInstance();
        // The stored date is in seconds with the time-zone offset added, so the offset is taken
        // off and the result scaled to milliseconds; 1000L keeps the product in long arithmetic.
        end.setTimeInMillis((program.endDate - DateUtils.getTimeZoneOffset()) * 1000L);
        // Day 1 shows the start was pulled back to the end date, rather than the end being moved
        // up to the tenth.
        assertEquals(1, end.get(Calendar.DAY_OF_MONTH));
        assertTrue(program.border.enable);
    }

    @Test
    public void areasStayWithinTheirLimits() throws Exception {
        Screen screen = storedScreen(384, 32);
        ScProgramActivity activity = open(screen).get();
        addArea(activity, R.id.btn_add_text, TextFragment.class);
        // On a 384-pixel-wide screen a new area is capped at 256 wide.
        assertEquals("a new area is at most 256 wide", 256, ((Area) activity.getArea()).width);
        tap(activity.findViewById(R.id.tv_area_info));
        // Tapping the area info line opens the position dialog, found by its tag.
        AreaPositionFragment position = (AreaPositionFragment) activity.getSupportFragmentManager().findFragmentByTag("ControlAreaDialogFragment");
        // Each axis button selects which value the shared edit field sets, so the width is typed
        // after W and the x position after X.
        tap(position.getView().findViewById(R.id.W_control_menu));
        ((EditText) position.getView().findViewById(R.id.edit_control_menu)).setText("500");
        tap(position.getView().findViewById(R.id.X_control_menu));
        ((EditText) position.getView().findViewById(R.id.edit_control_menu)).setText("200");
        tap(position.getView().findViewById(R.id.fl_sure));
        saved(activity, screen);

        // the stored rectangle is kept inside the screen when the program is shown again
        ScProgramActivity again = open(ScreenManager.getSingleScreen(activity, screen.uuid)).get();
        Area area = (Area) saved(again, screen).getChild(0);
        // Width 500 at x 200 does not fit a 384-wide screen; when the program is opened again the
        // area comes back at the full 384 width with x at 0.
        assertEquals(384, area.width);
        assertEquals(0, area.x);
    }

    @Test
    public void lookingAtTheSizeOfABorderedAreaKeepsIt() throws Exception {
        Screen screen = storedScreen(128, 32);
        ScProgramActivity activity = open(screen).get();
        addArea(activity, R.id.btn_add_text, TextFragment.class);
        Area area = (Area) activity.getArea();
        area.border.enable = true;
        // A 2-pixel border is set on the live area before the size dialog opens.
        area.border.size = 2;
        int width = area.width;
        tap(activity.findViewById(R.id.tv_area_info));
        AreaPositionFragment position = (AreaPositionFragment) activity.getSupportFragmentManager().findFragmentByTag("ControlAreaDialogFragment");
        // Taps width, then x, then confirm without typing anything, so only looking at the values
        // takes place; the width must not change.
        tap(position.getView().findViewById(R.id.W_control_menu));
        tap(position.getView().findViewById(R.id.X_control_menu));
        tap(position.getView().findViewById(R.id.fl_sure));
        assertEquals(width, area.width);
    }

    @Test
    public void screenParametersAreCheckedAndStored() throws Exception {
        Screen screen = storedScreen();
        // The intent describes the stored 64 by 32 screen with colour level 0 and gray level 1.
        Intent intent = new Intent().putExtra("Id", screen.uuid).putExtra("Name", screen.name).putExtra("Width", 64)
                .putExtra("Height", 32).putExtra("ColorLevel", 0).putExtra("GrayLevel", 1);
        ScreenParamActivity activity = Robolectric.buildActivity(ScreenParamActivity.class, intent).setup().get();
        ButtonGroup buttons = activity.findViewById(R.id.btn_cancel_confirm);
        ((EditText) activity.findViewById(R.id.edt_screen_width)).setText("9000");
        CardSettingScreensTest.tap(buttons.getChildAt(2));
        // Confirming with width 9000 must leave the activity open.
        assertTrue("a width over 8192 is refused", !activity.isFinishing());
        ((EditText) activity.findViewById(R.id.edt_screen_width)).setText("128");
        // Choosing two colours sets colour level 1, checked on the stored screen below.
        tap(activity.findViewById(R.id.layout_two_color));
        CardSettingScreensTest.tap(buttons.getChildAt(2));
        assertTrue(activity.isFinishing());

        Screen stored = ScreenManager.getSingleScreen(activity, screen.uuid);
        assertEquals(128, stored.width);
        assertEquals(1, stored.colorLevel);
        // The result intent sent back to the caller must carry the new width as well.
        assertEquals(128, shadowOf(activity).getResultIntent().getIntExtra("Width", 0));
    }

    @Test
    public void programIsSentToThePickedCardWithProgress() throws Exception {
        // Starts the tick service with a card the test can inspect; the finally block stops it
        // even when an assertion fails.
        StandInCard card = TickServiceTest.startAndDiscover();
        try {
            Screen screen = storedScreen();
            ScProgramActivity activity = open(screen).get();
            // the weekday rule: Sunday off
            ProgramFragment page = programPage(activity);
            // Row 6 of the program page opens the weekday list, and row 6 of that list is the one
            // switched.
            tapItem(page.getView().findViewById(R.id.recycler_view_first), 6);
            RecyclerView days = page.getView().findViewById(R.id.recycler_view);
            tapItem(days, 6);
            days.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.switch_selected).performClick();
            activity.onSecondMenuClick();
            TextFragment text = addArea(activity, R.id.btn_add_text, TextFragment.class);
            // The send button first asks which card to use, by starting DeviceListActivity.
            tap(activity.findViewById(R.id.tv_send));
            Intent devices = shadowOf(activity).getNextStartedActivity();
            assertEquals(DeviceListActivity.class.getName(), devices.getComponent().getClassName());
            // the device list answers with the card the user picked
            shadowOf(activity).receiveResult(devices, Activity.RESULT_OK, new Intent().putExtra("CardId", card.scId));
            ShadowLooper.idleMainLooper();
            View sending = activity.findViewById(R.id.txt_send_state);
            // Sending runs off the main thread, so the test waits until the state text is shown
            // before checking it.
            CardSettingScreensTest.await(() -> sending.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.send_success), ((TextView) sending).getText().toString());
            assertEquals("100%", ((TextView) activity.findViewById(R.id.txt_progress)).getText().toString());
            // The card must have received a program whose first two bytes are 'H' and 'C'.
            assertTrue(card.program != null && card.program[0] == 'H' && card.program[1] == 'C');
            // the program header's weekday mask (bit 0 Sunday) follows the play rules
            int header = new String(card.program, "ISO-8859-1").indexOf("HP");
            // 0x7E is binary 0111 1110, bits 1 to 6 set and bit 0 clear, so the mask has only
            // Sunday off; it fits a signed byte, so the byte compares equal.
            assertEquals(0x7E, card.program[header + 16]);
        } finally {
            TickServiceTest.stop(card);
        }
    }
}
