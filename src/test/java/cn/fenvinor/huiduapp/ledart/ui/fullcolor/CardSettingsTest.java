/*
 * Opens the full-colour card setting screens with the extras a home tile gives them, works them
 * through taps, pickers and popups, and submits. The test then reads the result back from the card
 * with FullColorDeviceService. open waits for loading to end and lays the window out by hand,
 * since rows are only reachable after layout. runUntil and later drive the main looper in real and
 * fake time, so the async replies and the screens' tap guards both pass. Bad input is checked by
 * counting card.fcFiles before and after a refused submit.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CalendarPickerDialog;

import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;
import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.fenvinor.view.CustomSwitch;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-colour card's setting screens, opened as its home tiles open them, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class CardSettingsTest {
    /**
     * Filled by the standInCard rule before each test; its fcId, fcName and host feed every screen
     * intent and query.
     */
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    /** The intent FullDetailFragment builds for a tile of the selected card. */
    static <T extends Activity> T open(Class<T> type, StandInCard card) {
        // cardConfig is built from the card that CardManager knows under fcId, so the card must
        // already be registered when a screen is opened.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("uuid", card.fcId).putExtra("cardName", card.fcName).putExtra("ip", card.host)
                .putExtra("cardConfig", CardHelper.createCardConfig(CardManager.getInstance().findCard(card.fcId)))
                .putExtra("title", type.getSimpleName()).putExtra("pageType", "NORMAL");
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        View loading = activity.findViewById(R.id.ll_progress);
        // The screen queries the card first; it is only usable once the ll_progress view is no
        // longer VISIBLE.
        runUntil(() -> loading.getVisibility() != View.VISIBLE);
        layout(activity);
        return activity;
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor is measured and laid out at a fixed 720 × 1280 so the list and menu children
        // exist and can be clicked.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    static void runUntil(BooleanSupplier done) {
        // Checks the condition, sleeps 20 ms of real time and idles the main looper until the
        // condition holds. It fails with "timed out" after 20 s of wall clock.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); SystemClock.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets the screens' one-tap-a-second guards pass the next tap. */
    static void later() {
        // 1100 ms of looper time is just over one second, which clears a one-tap-per-second guard.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down at (1, 1) and an up 50 ms later inside the view make a touch-driven click, and
        // the idle runs what the tap posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The action bar's second button (Submit). */
    static void submit(Activity activity) {
        // The button is taken by position, child index 2 of the action group, not by its text.
        tap(((ViewGroup) activity.findViewById(R.id.base_action_group)).getChildAt(2));
    }

    /** Picks a time in the picker the screen has just opened. */
    static void chooseTime(FragmentActivity activity, int hour, int minute) {
        // The first idle attaches the picker fragment opened by the last tap, so it can be found
        // by its tag.
        ShadowLooper.idleMainLooper();
        CalendarPickerDialog picker = (CalendarPickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("CalendarPickerDialog");
        picker.setTime(hour, minute, 0);
        picker.getView().findViewById(R.id.id_btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming counts as a tap, so later() lets the next tap through the guard.
        later();
    }

    /**
     * Fixed-size layout makes the children match the adapter. Subtracting the first visible
     * position maps an adapter position to a child index: position 3 with position 1 first on
     * screen is child 2.
     */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Sets a switch window through its row: the row's editor, both time pickers, the row switch. */
    static void setWindow(SwitchActivity screen, int index, int fromHour, int toHour) {
        ListView list = screen.findViewById(R.id.list_view);
        // The row click opens a PopupWindow editor, which is read back as the application's latest
        // popup.
        list.performItemClick(row(list, index), index, index);
        PopupWindow editor = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        later();
        editor.getContentView().findViewById(R.id.setting_switch_on_time).performClick();
        chooseTime(screen, fromHour, 0);
        editor.getContentView().findViewById(R.id.setting_switch_off_time).performClick();
        chooseTime(screen, toHour, 0);
        // The list is laid out again after the editor closes, and then the row switch is looked up
        // fresh.
        editor.dismiss();
        ShadowLooper.idleMainLooper();
        switchOn(row(list, index).findViewById(R.id.btn_switch));
    }

    /** Turns a switch on; it may be on already: within 30 s of a set the screen shows its local copy. */
    static void switchOn(CustomSwitch toggle) {
        // Clicking an already checked switch would turn it off, so the click only happens when it
        // is off.
        if (!toggle.isChecked()) {
            toggle.performClick();
        }
    }

    /** Asks the card through the same service the screens use; returns the answer's object. */
    private Object query(java.util.function.BiConsumer<FullColorDeviceService, Handler> ask) throws InterruptedException {
        AtomicReference<Message> answer = new AtomicReference<>();
        // Replies are delivered on the main looper, which runUntil idles, so handleMessage runs on
        // the test thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns.
                answer.set(Message.obtain(msg));
            }
        };
        FullColorCard device = (FullColorCard) CardManager.getInstance().findCard(card.fcId);
        ask.accept(new FullColorDeviceService(device, RuntimeEnvironment.getApplication()), handler);
        runUntil(() -> answer.get() != null);
        // arg1 carries the ConnectionStatus ordinal; any status other than success fails before
        // obj is used.
        assertEquals(ConnectionStatus.success, ConnectionStatus.values()[answer.get().arg1]);
        return answer.get().obj;
    }

    @Test
    public void switchWindowPastMidnightGoesToTheCard() throws Exception {
        SwitchActivity screen = open(SwitchActivity.class, card);
        switchOn(screen.findViewById(R.id.switch_enable));
        setWindow(screen, 0, 22, 2);
        submit(screen);
        // Submitting a valid setting finishes the screen once the card has accepted it.
        runUntil(screen::isFinishing);

        ScreenOnOffInfo read = (ScreenOnOffInfo) query((s, h) -> s.querySwitchScreen(h, 1));
        assertTrue(read.isEnable());
        ScreenOnOffInfo.ScreenOnOffItem window = read.getPloys().get(0);
        assertTrue(window.isEnable());
        // Times are seconds from midnight: 22:00 is 79200 and 02:00 is 7200, so an end below its
        // start marks a window past midnight.
        assertEquals(22 * 3600, window.getStart());
        assertEquals(2 * 3600, window.getEnd());
    }

    @Test
    public void overlappingWindowsAreFlaggedAndNotSent() throws Exception {
        SwitchActivity screen = open(SwitchActivity.class, card);
        switchOn(screen.findViewById(R.id.switch_enable));
        setWindow(screen, 0, 22, 2);
        setWindow(screen, 1, 1, 3);   // 01:00-02:00 is in both, on the next day of the first
        int files = card.fcFiles.size();
        submit(screen);
        // Nothing should happen here, so the test idles for a fixed 20 rounds of 20 ms instead of
        // waiting on a condition.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        assertFalse(screen.isFinishing());
        // An unchanged fcFiles count on the card shows that the refused submit sent nothing.
        assertEquals(files, card.fcFiles.size());

        setWindow(screen, 1, 3, 5);   // touches nothing now: 02:00 < 03:00
        submit(screen);
        runUntil(screen::isFinishing);
    }

    /** Picks the brightness mode from the screen's mode menu. */
    static void chooseMode(BrightnessActivity screen, int mode) {
        // The mode row opens a popup menu whose RecyclerView is laid out by hand so child i is
        // menu entry i. In the brightness test, 0 gives kDefault, 1 gives kPloys and 2 gives
        // kSensor.
        screen.findViewById(R.id.item_bright_mode).performClick();
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 400, 600);
        menu.getChildAt(mode).performClick();
        ShadowLooper.idleMainLooper();
        layout(screen);
    }

    /** Sets a brightness point through its row: the point editor's time picker and the row switch. */
    static void setPoint(BrightnessActivity screen, int index, int hour, boolean enabled) {
        ListView list = screen.findViewById(R.id.list_view);
        list.performItemClick(row(list, index), index, index);
        // Waits out the tap guard before opening the point editor; the dialog is then read as the
        // latest Dialog.
        later();
        android.app.Dialog editor = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        later();
        editor.findViewById(R.id.setting_time).performClick();
        chooseTime(screen, hour, 0);
        editor.cancel();
        ShadowLooper.idleMainLooper();
        layout(screen);
        View toggle = row(list, index).findViewById(R.id.switch_enable);
        // Clicks the row switch only when its state differs from the one asked for, so the call
        // works in either direction.
        if (((cn.fenvinor.view.CustomSwitch) toggle).isChecked() != enabled) {
            toggle.performClick();
        }
        row(list, index);
    }

    @Test
    public void brightnessIsSetInEachOfTheThreeModes() throws Exception {
        BrightnessActivity screen = open(BrightnessActivity.class, card);
        chooseMode(screen, 0);
        android.widget.SeekBar bar = screen.findViewById(R.id.seekBrightness);
        // Calls the listener directly as if the user had dragged the bar. Progress 34 must reach
        // the card as 35, so the value sent is the progress plus one.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 34, true);
        submit(screen);
        runUntil(screen::isFinishing);
        LightInfo read = (LightInfo) query((s, h) -> s.queryLuminance(h, 1));
        assertEquals(LightInfo.LightInfoMode.kDefault, read.getMode());
        assertEquals(35, read.getDefaultValue());

        screen = open(BrightnessActivity.class, card);
        chooseMode(screen, 1);
        setPoint(screen, 0, 7, true);
        setPoint(screen, 1, 19, true);
        setPoint(screen, 2, 23, false);
        submit(screen);
        runUntil(screen::isFinishing);
        read = (LightInfo) query((s, h) -> s.queryLuminance(h, 1));
        assertEquals(LightInfo.LightInfoMode.kPloys, read.getMode());
        List<Integer> starts = new ArrayList<>();
        // Only enabled points count: 07:00 and 19:00 are kept, giving 25200 and 68400 seconds, and
        // the disabled 23:00 point is skipped.
        for (LightInfo.LightPloyItem point : read.getPloys()) {
            if (point.isEnable()) {
                starts.add(point.getStart());
            }
        }
        assertEquals(List.of(7 * 3600, 19 * 3600), starts);

        screen = open(BrightnessActivity.class, card);
        chooseMode(screen, 2);
        submit(screen);
        runUntil(screen::isFinishing);
        read = (LightInfo) query((s, h) -> s.queryLuminance(h, 1));
        assertEquals(LightInfo.LightInfoMode.kSensor, read.getMode());
    }

    @Test
    public void brightnessPointsAtTheSameTimeAreNotSent() throws Exception {
        BrightnessActivity screen = open(BrightnessActivity.class, card);
        chooseMode(screen, 1);
        setPoint(screen, 0, 8, true);
        // Two enabled points both at 08:00 clash, so the submit must be refused and nothing sent.
        setPoint(screen, 1, 8, true);
        setPoint(screen, 2, 20, true);
        int files = card.fcFiles.size();
        submit(screen);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        assertFalse(screen.isFinishing());
        assertEquals(files, card.fcFiles.size());

        // The point is moved to 12:00 while disabled and then enabled, so the last submit has
        // three distinct enabled times.
        setPoint(screen, 1, 12, false);   // a disabled point at the same time would not clash either
        setPoint(screen, 1, 12, true);
        submit(screen);
        runUntil(screen::isFinishing);
    }

    @Test
    public void remoteKeyReachesTheCard() throws Exception {
        // in automatic brightness the brightness keys are refused
        BrightnessActivity brightness = open(BrightnessActivity.class, card);
        // Sensor mode is stored on the card first; the remote screen then refuses the brightness
        // key with the remote_bright_info toast.
        chooseMode(brightness, 2);
        submit(brightness);
        runUntil(brightness::isFinishing);
        RemoteActivity screen = open(RemoteActivity.class, card);
        screen.findViewById(R.id.btnBrightAdd).performClick();
        assertEquals(screen.getString(R.string.remote_bright_info), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnProgramNext).performClick();
        // The program-next key is sent asynchronously; the card records it as "4".
        runUntil(() -> !card.remoteKeys.isEmpty());
        assertEquals("4", card.remoteKeys.get(0));
    }

    @Test
    public void timeAndZoneAreSetOnTheCard() throws Exception {
        // a card of main version 5.3 is offered the zone, summer time and sync settings (the time alone is sent)
        card.fcMainVersion[1] = 3;
        com.fenvinor.applibs.entity.Card.setAllCardOffline();
        org.robolectric.android.controller.ServiceController<com.fenvinor.applibs.service.imp.TickService> tick =
                Robolectric.buildService(com.fenvinor.applibs.service.imp.TickService.class).create().startCommand(0, 1);
        runUntil(() -> CardManager.getInstance().findCard(card.fcId).isOnline()
                && "5.3.0.0".equals(((FullColorCard) CardManager.getInstance().findCard(card.fcId)).getVersion()));
        tick.destroy();

        DateTimeActivity screen = open(DateTimeActivity.class, card);
        screen.findViewById(R.id.row_time_zone).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        TimeZoneSelectActivity zones = Robolectric.buildActivity(TimeZoneSelectActivity.class, pick).setup().get();
        RecyclerView list = zones.findViewById(R.id.recycler_view);
        // The 4000 px height is tall enough that the Beijing row becomes a child that can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View zone = list.getChildAt(i);
            if (((android.widget.TextView) zone.findViewById(R.id.txt_title)).getText().toString().contains("Beijing")) {
                zone.performClick();
            }
        }
        assertTrue(zones.isFinishing());
        // The picked zone is handed back by hand: the zone screen's result code and intent are
        // delivered to the date-time screen as the answer to its pick intent.
        shadowOf(screen).receiveResult(pick, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        assertEquals("(UTC+08:00)Beijing", ((android.widget.TextView) screen.findViewById(R.id.txt_time_zone)).getText().toString());

        // with no auto sync on the card, the phone's time is set by default
        assertTrue(((cn.fenvinor.view.CustomSwitch) screen.findViewById(R.id.switch_enable_time_set)).isChecked());
        assertTrue(((cn.fenvinor.view.CustomSwitch) screen.findViewById(R.id.switch_use_phone_time)).isChecked());
        // The current time minus the default zone's raw offset; the time read from the card must
        // be within 60 s of it.
        long sent = System.currentTimeMillis() - java.util.TimeZone.getDefault().getRawOffset();
        submit(screen);
        runUntil(screen::isFinishing);
        TimeInfo read = (TimeInfo) query((s, h) -> s.queryTime(h, 1));
        assertTrue("card time " + read.getTime() + " sent " + sent, Math.abs(read.getTime() - sent) < 60000);
    }

    /** The date picker, open while the screen is recreated (a rotation), comes back on its date. */
    @Test
    public void openDatePickerSurvivesRecreation() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CalendarPickerDialog picker = new CalendarPickerDialog();
        // The month is zero-based, as in Calendar: month 4 is May, so the text shows "2030-05-10".
        picker.setDate(2030, 4, 10);
        picker.show(host.get().getSupportFragmentManager(), "CalendarPickerDialog");
        ShadowLooper.idleMainLooper();
        // recreate() destroys and rebuilds the activity, so the picker has to be found again by
        // its tag in the new fragment manager.
        host.recreate();
        picker = (CalendarPickerDialog) host.get().getSupportFragmentManager().findFragmentByTag("CalendarPickerDialog");
        assertEquals("2030-05-10", ((android.widget.TextView) picker.getView().findViewById(R.id.tv_text_min_date)).getText().toString());
    }

    @Test
    public void pickedDateAndTimeAreSetOnTheCard() throws Exception {
        DateTimeActivity screen = open(DateTimeActivity.class, card);
        // Clicking turns phone time off (the other test shows it on by default), which enables the
        // date and time rows.
        screen.findViewById(R.id.switch_use_phone_time).performClick();
        later();
        screen.findViewById(R.id.row_set_date).performClick();
        ShadowLooper.idleMainLooper();
        CalendarPickerDialog picker = (CalendarPickerDialog) screen.getSupportFragmentManager().findFragmentByTag("CalendarPickerDialog");
        MaterialCalendarView month = picker.getView().findViewById(R.id.material_calendar_view);
        Calendar now = Calendar.getInstance();
        // the calendar opens on this month; the card's clock goes up to 2037
        assertEquals(now.get(Calendar.YEAR), month.getCurrentDate().getYear());
        assertEquals(2037, month.getMaximumDate().getYear());
        // CalendarDay.from takes the zero-based Calendar month, so this picks the 10th of the
        // current month.
        picker.onDateSelected(month, CalendarDay.from(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 10), true);
        picker.getView().findViewById(R.id.id_btn_confirm).performClick();
        later();
        screen.findViewById(R.id.row_set_time).performClick();
        chooseTime(screen, 12, 0);
        submit(screen);
        runUntil(screen::isFinishing);
        Calendar set = Calendar.getInstance();
        // Adding the raw offset back undoes the shift seen in the time-zone test, so the calendar
        // fields show the 10th at 12:00 as picked.
        set.setTimeInMillis(((TimeInfo) query((s, h) -> s.queryTime(h, 1))).getTime() + java.util.TimeZone.getDefault().getRawOffset());
        assertEquals(now.get(Calendar.YEAR), set.get(Calendar.YEAR));
        assertEquals(10, set.get(Calendar.DAY_OF_MONTH));
        assertEquals(12, set.get(Calendar.HOUR_OF_DAY));
    }
}
