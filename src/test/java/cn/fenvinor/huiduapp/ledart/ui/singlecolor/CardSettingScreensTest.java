package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel;
import com.fenvinor.applibs.service.imp.TickServiceTest;
import com.fenvinor.applibs.transmit.CardSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.FirmwareAdapter;
import cn.fenvinor.huiduapp.ledart.entity.option.HintMode;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware.HardwareMainActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware.HardwareScanActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware.HardwareSmartActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware.HardwareSmartSaveDialog;
import cn.fenvinor.view.TracePointView;
import cn.fenvinor.huiduapp.ledart.ui.view.HardwareItemMore;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.dateview.PickerView;
import standin.card.StandInCard;
import standin.download.DownloadServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-colour card setting screens of the device tab, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class CardSettingScreensTest {
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    /** The extras a device-tab tile hands its page (SingleDetailFragment.buildSkipIntent). */
    static Intent tileIntent(StandInCard card, HintMode pageType) {
        // The card config comes from CardManager's lookup by `scId`, so the card must already be
        // known to CardManager when this is called.
        return new Intent().putExtra("uuid", card.scId).putExtra("ip", card.host).putExtra("cardName", card.scName)
                .putExtra("cardConfig", CardHelper.createCardConfig(CardManager.getInstance().findCard(card.scId)))
                .putExtra("title", "T").putExtra("pageType", pageType.name());
    }

    /**
     * Checks the condition first, then fails once 15000 ms have passed. Otherwise it runs pending
     * main-looper work and sleeps 20 ms in real time, which lets background threads progress.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Sends a down then an up event at (0, 0) through `dispatchTouchEvent`, so the view's touch
     * handling runs rather than a direct click.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The base page's Submit (tab 1 of its button group; tabs and dividers alternate). */
    static void submit(Activity activity) {
        // Children alternate tab, divider, tab, so child 2 is the second tab.
        tap(((ButtonGroup) activity.findViewById(R.id.base_action_group)).getChildAt(2));
    }

    /** Opens the time picker a row opens, turns its wheels to h:m:s and confirms. */
    static void pickTime(FragmentActivity activity, View row, String tag, int h, int m, int s) {
        // rows take one tap a second (ClickThrottleListener)
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The looper is first advanced 1100 ms, past the one-tap-a-second throttle, so this click
        // is not swallowed.
        row.performClick();
        ShadowLooper.idleMainLooper();
        // The row shows a CalendarPickerDialog under the tag the caller passes, and the test looks
        // it up by that tag.
        CalendarPickerDialog dialog = (CalendarPickerDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        View v = dialog.getView();
        // Values are zero-padded to two digits, so 6 is sent as "06".
        dialog.onPickerSelect(v.findViewById(R.id.hour_pv), String.format("%02d", h));
        dialog.onPickerSelect(v.findViewById(R.id.minute_pv), String.format("%02d", m));
        dialog.onPickerSelect(v.findViewById(R.id.second_pv), String.format("%02d", s));
        v.findViewById(R.id.id_btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * For example, 22:30:00 gives 22 x 3600 + 30 x 60 + 0 = 81000.
     */
    private static int secondsOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    @Test
    public void onOffTimerAcrossMidnightIsSetOnTheCard() throws Exception {
        SwitchActivity activity = Robolectric.buildActivity(SwitchActivity.class, tileIntent(card, HintMode.NORMAL)).setup().get();
        // Controls are touched only after the loading view is no longer visible.
        await(() -> activity.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
        ((CustomSwitch) activity.findViewById(R.id.switch_enable)).setChecked(true);
        // The on time of 22:30 is later in the day than the off time of 06:15, so the timer spans
        // midnight.
        pickTime(activity, activity.findViewById(R.id.switch_on), "switchOn", 22, 30, 0);
        pickTime(activity, activity.findViewById(R.id.switch_off), "switchOff", 6, 15, 0);
        submit(activity);
        await(activity::isFinishing);

        // Reads the timer straight from the card rather than from the screen, so the assertions
        // show what the card holds.
        TimeSwitchViewModel read = (TimeSwitchViewModel) new CardSettings()
                .getTimeSwitch(new ResultMsg(card.scId, activity), GetResultType.FromSyncType.ordinal());
        assertTrue(read.getIsEnable());
        // 81000 s for 22:30 and 6 x 3600 + 15 x 60 = 22500 s for 06:15.
        assertEquals(22 * 3600 + 30 * 60, secondsOfDay(read.getOpenTime()));
        assertEquals(6 * 3600 + 15 * 60, secondsOfDay(read.getCloseTime()));
    }

    @Test
    public void brightnessWithATimePeriodIsSetOnTheCard() throws Exception {
        BrightnessActivity activity = Robolectric.buildActivity(BrightnessActivity.class, tileIntent(card, HintMode.NORMAL)).setup().get();
        await(() -> activity.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
        ((CustomSwitch) activity.findViewById(R.id.switch_period)).setChecked(true);
        // The second period row, which matches index 1 of the read-back list.
        View period = activity.findViewById(R.id.ll_period_2);
        ((CustomSwitch) period.findViewById(R.id.switch_enable)).setChecked(true);
        ((SeekBar) period.findViewById(R.id.seek_value)).setProgress(19);
        pickTime(activity, period.findViewById(R.id.row_time), "brightTime1", 20, 0, 0);
        submit(activity);
        await(activity::isFinishing);

        BrightSettingsViewModel read = (BrightSettingsViewModel) new CardSettings()
                .getBrightness(new ResultMsg(card.scId, activity), GetResultType.FromSyncType.ordinal());
        assertEquals(BrightModel.BrightType.ByTimePeriod, read.getType());
        BrightSettingsViewModel.BrightItemViewModel second = read.getViewModels().get(1);
        assertTrue(second.getIsEnable());
        assertEquals(20, second.getPercent());
        Calendar at = Calendar.getInstance();
        at.setTime(second.getTime());
        // 20:00 is 20 x 3600 = 72000 s into the day.
        assertEquals(20 * 3600, secondsOfDay(at));

        // offline, the screen shows what the commit saved
        TickServiceTest.takeSingleColourCardsOffline();
        // The second screen opens after the cards are taken offline, so its seek bar value of 19
        // can only come from what the commit saved.
        BrightnessActivity offline = Robolectric.buildActivity(BrightnessActivity.class, tileIntent(card, HintMode.NORMAL)).setup().get();
        await(() -> offline.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
        assertEquals(19, ((SeekBar) offline.findViewById(R.id.ll_period_2).findViewById(R.id.seek_value)).getProgress());
    }

    @Test
    public void brightnessSubmitWhileACardThatStoppedAnsweringIsReadIsIgnored() throws Exception {
        card.stop(); // still listed online, so the screen waits out the read's retries
        BrightnessActivity activity = Robolectric.buildActivity(BrightnessActivity.class, tileIntent(card, HintMode.NORMAL)).setup().get();
        // Submit is tapped while the read is still retrying. The test requires only that the
        // loading view is hidden within `await`'s 15 s.
        submit(activity);
        await(() -> activity.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void pickedTimeIsSetOnTheCardClock() throws Exception {
        // With automatic time switched off, the picked time is what gets sent.
        DateTimeActivity activity = Robolectric.buildActivity(DateTimeActivity.class, tileIntent(card, HintMode.HIDE_HINT)).setup().get();
        ((CustomSwitch) activity.findViewById(R.id.auto_switch)).setChecked(false);
        Calendar now = Calendar.getInstance();
        // Two hours ahead, wrapped at midnight: from 23:xx this gives 1.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        pickTime(activity, activity.findViewById(R.id.row_time), "timePicker", hour, 0, 0);
        submit(activity);
        await(activity::isFinishing);

        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        // Seconds from now to the picked time, plus the zone offset in seconds. For example, now
        // 10:15:30 at UTC+8 and a pick of 12:00:00 give 6270 + 28800 = 35070.
        long wanted = (expected.getTimeInMillis() - now.getTimeInMillis()) / 1000 + now.getTimeZone().getOffset(now.getTimeInMillis()) / 1000;
        // the card counts from when the command reached it, up to `late` seconds after `now`
        long late = (System.currentTimeMillis() - now.getTimeInMillis()) / 1000;
        // The card's offset may lie 2 s above `wanted`, and down to 2 s plus the elapsed `late`
        // seconds below it.
        assertTrue("card clock offset " + card.scClockOffset, card.scClockOffset <= wanted + 2 && card.scClockOffset >= wanted - late - 2);
    }

    /** The remote's buttons wait for the previous command; taps are spaced until it is done. */
    private static void press(RemoteActivity activity, View button) throws InterruptedException {
        // The looper is advanced 300 ms and 300 ms of real time also pass, so the previous command
        // can complete before the next tap.
        button.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
    }

    @Test
    public void remoteSwitchesTheScreenPicksAProgramAndCounts() throws Exception {
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class, tileIntent(card, HintMode.HIDE_GROUP)).setup().get();
        // The power button is pressed twice, and the card status is expected to go to 2 and then
        // back to 1.
        press(activity, activity.findViewById(R.id.remoteBtn));
        await(() -> card.status == 2);
        press(activity, activity.findViewById(R.id.remoteBtn));
        await(() -> card.status == 1);
        // Digits 1 and 2 followed by OK must leave the card's current program at 11.
        press(activity, activity.findViewById(R.id.remoteNumber1));
        press(activity, activity.findViewById(R.id.remoteNumber2));
        press(activity, activity.findViewById(R.id.remoteNumberOK));
        await(() -> card.currentProgram == 11);
        press(activity, activity.findViewById(R.id.remoteCountAdd));
        // Any recorded count operation satisfies this check.
        await(() -> card.lastCountOp >= 0);
    }

    /** Three taps on the password pad's digit keys. */
    static void enterCode(Activity activity, int... digits) {
        // Indexed by digit, so `keys[d]` is the button for digit d.
        int[] keys = {R.id.item_button_0, R.id.item_button_1, R.id.item_button_2, R.id.item_button_3, R.id.item_button_4,
                R.id.item_button_5, R.id.item_button_6, R.id.item_button_7, R.id.item_button_8, R.id.item_button_9};
        for (int d : digits) {
            activity.findViewById(keys[d]).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wifiConfigOpensOnlyWithTheCodeAndSendsTheStation() throws Exception {
        WifiSettingActivity activity = Robolectric.buildActivity(WifiSettingActivity.class, tileIntent(card, HintMode.HIDE_GROUP)).setup().get();
        EditText apSsid = activity.findViewById(R.id.edt_ap_ssid);
        // The code 1-2-3 is entered first. After 500 ms of real time and a looper idle, the AP
        // field must still be empty and the fragment container still occupied.
        enterCode(activity, 1, 2, 3);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("a wrong code keeps the page closed", "", apSsid.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) != null);
        enterCode(activity, 8, 8, 8);
        // The AP SSID appears only after the code 8-8-8, filled from the card.
        await(() -> "StandIn-AP".equals(apSsid.getText().toString()));

        ((CustomSwitch) activity.findViewById(R.id.switch_station_enable)).setChecked(true);
        ((EditText) activity.findViewById(R.id.edt_station_ssid)).setText("ShopWifi");
        ((EditText) activity.findViewById(R.id.edt_station_password)).setText("12345678");
        // Child 2 of the action group, the same tab `submit` taps.
        tap(((ButtonGroup) activity.findViewById(R.id.base_action_group)).getChildAt(2));
        await(activity::isFinishing);
        // The card's Wi-Fi JSON doubles as the failure message, so a mismatch shows what was sent.
        assertTrue(card.wifiJson, card.wifiJson.contains("\"station\":{\"enable\":\"true\",\"ssid\":\"ShopWifi\",\"password\":\"12345678\""));

        // the page opens again on the saved station, with the card's own status
        WifiSettingActivity again = Robolectric.buildActivity(WifiSettingActivity.class, tileIntent(card, HintMode.HIDE_GROUP)).setup().get();
        enterCode(again, 8, 8, 8);
        EditText stationSsid = again.findViewById(R.id.edt_station_ssid);
        await(() -> "ShopWifi".equals(stationSsid.getText().toString()));
        // After reopening, the station status shows the not-connected text read from the card.
        assertEquals(again.getString(R.string.wifi_setting_not_connected), ((TextView) again.findViewById(R.id.txt_station_status)).getText().toString());
    }

    @Test
    public void wifiIpWithAnOverlongGroupIsRefused() throws Exception {
        WifiSettingActivity activity = Robolectric.buildActivity(WifiSettingActivity.class, tileIntent(card, HintMode.HIDE_GROUP)).setup().get();
        EditText apSsid = activity.findViewById(R.id.edt_ap_ssid);
        enterCode(activity, 8, 8, 8);
        await(() -> "StandIn-AP".equals(apSsid.getText().toString()));
        ((EditText) activity.findViewById(R.id.edt_ap_ip_address)).setText("192.168.1.10000000000");
        tap(((ButtonGroup) activity.findViewById(R.id.base_action_group)).getChildAt(2));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.illegal_ip_address), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void firmwareIsDownloadedFromTheServerAndUpgradesTheCard() throws Exception {
        // The model id from CardManager is written into FirmwareList.xml, so the list entry
        // matches this card.
        int modelId = ((SimpleColorCard) CardManager.getInstance().findCard(card.scId)).getModel().getId();
        File root = Files.createTempDirectory("fw").toFile();
        File dir = new File(root, "firmware");
        dir.mkdirs();
        // a firmware file as the card's model takes it: 50-byte header, real and preview parts XOR 0x20
        byte[] real = new byte[2500], preview = new byte[1200];
        // Fixed seeds make the real and preview bytes the same on every run.
        new Random(3).nextBytes(real);
        new Random(4).nextBytes(preview);
        ByteBuffer file = ByteBuffer.allocate(50 + real.length + preview.length);
        // Writes 'H' 'D' at offsets 0 and 1, then bytes 2 and 0 at offset 18. The two lengths
        // follow as big-endian ints at offsets 20 and 24, and the rest of the 50-byte header stays
        // zero. The whole file is 50 + 2500 + 1200 = 3750 bytes.
        file.put((byte) 'H').put((byte) 'D').position(18);
        file.put((byte) 2).put((byte) 0).putInt(real.length).putInt(preview.length).position(50);
        for (byte b : real) file.put((byte) (b ^ 0x20));
        for (byte b : preview) file.put((byte) (b ^ 0x20));
        byte[] image = file.array();
        Files.write(new File(dir, "SC_V2.05.bin").toPath(), image);
        Files.write(new File(dir, "FirmwareVersion.xml").toPath(), ("<Versions><V205 version=\"V2.05\" common=\"true\">"
                + "<UpdateLog lang=\"en\">Faster sending</UpdateLog></V205></Versions>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "FirmwareList.xml").toPath(), ("<Firmwares><Item id=\"" + modelId + "\" name=\"SC\">"
                + "<version num=\"V2.05\" FileName=\"SC_V2.05.bin\" FileMD5=\"\">V205</version></Item></Firmwares>").getBytes(StandardCharsets.UTF_8));
        // The server serves `root`, and the system property points the app's downloads at it. Both
        // are undone in `finally`.
        DownloadServer server = DownloadServer.start(root, 0);
        System.setProperty("fenvinor.download.host", server.address());
        try {
            FirmwareActivity activity = Robolectric.buildActivity(FirmwareActivity.class, tileIntent(card, HintMode.NORMAL)).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // The list must hold two items and have laid out at least one row before the row is
            // tapped.
            await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            list.getChildAt(0).performClick();
            // The download counts as done when the stored file is as long as `image` and the first
            // adapter entry reports progress 100.
            await(() -> new File(FileHelper.getExternalFilesDir(activity, "firmware"), "SC_V2.05.bin").length() == image.length
                    && ((FirmwareAdapter) list.getAdapter()).getFirmwareList().get(0).progress == 100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // A second tap on the same row is made before pressing update.
            list.getChildAt(0).performClick();
            activity.findViewById(R.id.btn_update).performClick();
            await(() -> card.firmware != null);
            // The card must receive the un-XORed real part followed by the preview part, each of
            // which is the buffer content XORed with 0x20.
            byte[] expected = Arrays.copyOf(real, real.length + preview.length);
            System.arraycopy(preview, 0, expected, real.length, preview.length);
            assertArrayEquals(expected, card.firmware);
            // A CommonHintDialog is expected to appear after the upgrade.
            await(() -> activity.getSupportFragmentManager().findFragmentByTag("CommonHintDialog") != null);
        } finally {
            // Runs even when an assertion fails, so later tests do not see the server address.
            server.stop();
            System.clearProperty("fenvinor.download.host");
        }
    }

    @Test
    public void hardwareSettingsBehindTheCodeAreSentToTheCard() throws Exception {
        HardwareMainActivity activity = Robolectric.buildActivity(HardwareMainActivity.class, tileIntent(card, HintMode.HIDE_GROUP)).setup().get();
        enterCode(activity, 8, 8, 8);
        await(() -> activity.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
        // the second module's scan file, then data polarity high (the high side of the row's switch)
        ((ViewGroup) activity.findViewById(R.id.hardware_item_radio_group)).getChildAt(1).performClick();
        // The title is recorded after choosing the second module, so the reopened page can be
        // compared with it.
        String file = ((HardwareItemMore) activity.findViewById(R.id.hardware_item_more)).getTitle();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.hardware_item_switch_data)).getChildAt(1)).getChildAt(0).performClick();
        // Child 2 of this page's own button group, the second tab.
        tap(((ButtonGroup) activity.findViewById(R.id.button_group)).getChildAt(2));
        SimpleColorCard device = (SimpleColorCard) CardManager.getInstance().findCard(card.scId);
        String path = FileHelper.getConfigFilePath(activity, device, FileHelper.ConfigType.ScreenSettings);
        // the settings are saved once the card has taken them
        await(() -> card.smartFile != null && new File(path).length() > 0);
        String saved = FileHelper.ReadFile(path);
        // The saved settings file must carry the high data polarity chosen above.
        assertTrue(saved, saved.contains("\"dataPolarity\": \"HighPolarity\""));

        // the page opens again on what the card was sent
        HardwareMainActivity again = Robolectric.buildActivity(HardwareMainActivity.class, tileIntent(card, HintMode.HIDE_GROUP)).setup().get();
        enterCode(again, 8, 8, 8);
        await(() -> again.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
        assertEquals(file, ((HardwareItemMore) again.findViewById(R.id.hardware_item_more)).getTitle());
        TextView high = (TextView) ((ViewGroup) ((ViewGroup) again.findViewById(R.id.hardware_item_switch_data)).getChildAt(1)).getChildAt(0);
        // The high side's text is expected to be white on reopening.
        assertEquals(Color.WHITE, high.getCurrentTextColor());
    }

    @Test
    public void scanFileListOfAnUnknownCardCloses() {
        // The uuid matches no card, and the activity must already be finishing once `setup`
        // returns.
        Intent intent = new Intent().putExtra("uuid", "no-such-card").putExtra("pageType", HintMode.HIDE_GROUP.name());
        assertTrue(Robolectric.buildActivity(HardwareScanActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void savedHardwareSettingsOpenWhileTheCardIsOffline() throws Exception {
        SimpleColorCard device = (SimpleColorCard) CardManager.getInstance().findCard(card.scId);
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // a card kept on the phone, and its settings as this page saves them after a send
        com.fenvinor.applibs.common.util.CardListHelper.addCard(context, CardHelper.createCardConfig(device));
        FileHelper.writeData("{\"sid\": \"" + card.scId + "\",\"fileId\": \"2\",\"colorMode\": \"" + device.getColorMode()
                + "\",\"grayMode\": \"" + device.getGrayMode() + "\",\"hardWareSettingViewModel\": {\"dataPolarity\": \"HighPolarity\","
                + "\"OEPolarity\": \"HighPolarity\",\"lockMemeryPolarity\": \"LowPolarity\",\"CLKPolarity\": \"LowPolarity\","
                + "\"dataMirrorPolarity\": \"LowPolarity\",\"isUsing138\": true,\"clockFrequence\": 6}}",
                FileHelper.getConfigFilePath(context, device, FileHelper.ConfigType.ScreenSettings));
        com.fenvinor.applibs.entity.Card.setAllCardOffline();

        HardwareMainActivity activity = Robolectric.buildActivity(HardwareMainActivity.class, tileIntent(card, HintMode.HIDE_GROUP)).setup().get();
        enterCode(activity, 8, 8, 8);
        await(() -> activity.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
        TextView high = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.hardware_item_switch_data)).getChildAt(1)).getChildAt(0);
        assertEquals(Color.WHITE, high.getCurrentTextColor());
    }

    private static View step(HardwareSmartActivity activity, int n) throws Exception {
        // The field name is built from n, so 4 reads the private field `stepView4`.
        java.lang.reflect.Field f = HardwareSmartActivity.class.getDeclaredField("stepView" + n);
        f.setAccessible(true);
        return (View) f.get(activity);
    }

    /** Taps the number n in a step's grid of line heights. */
    private static void pickNumber(View stepView, int n) {
        RecyclerView grid = stepView.findViewById(R.id.view_pager);
        // Measured exactly at 1080 x 1920 px and laid out, so view holders exist. Adapter position
        // n - 1 holds the number n.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(n - 1).itemView.findViewById(R.id.tv_number).performClick();
    }

    @Test
    public void smartWizardTracesTheModuleAndSavesAScanFile() throws Exception {
        Intent intent = tileIntent(card, HintMode.HIDE_GROUP).putExtra("supportSmartSetting", true);
        HardwareSmartActivity activity = Robolectric.buildActivity(HardwareSmartActivity.class, intent).setup().get();
        // Selects item 0 before stepping through the wizard.
        activity.onItemChecked(null, 0);
        step(activity, 0).findViewById(R.id.btn_next).performClick();
        step(activity, 1).findViewById(R.id.btn_next).performClick();
        step(activity, 2).findViewById(R.id.btn_next).performClick();
        pickNumber(step(activity, 4), 4);
        step(activity, 4).findViewById(R.id.btn_next).performClick();
        pickNumber(step(activity, 5), 4);
        step(activity, 5).findViewById(R.id.btn_next).performClick();
        TracePointView plot = step(activity, 6).findViewById(R.id.excel_view);
        // Adds points row by row across a 16 x 32 grid, (i % 16, i / 16), pressing complete after
        // each one. The loop stops as soon as the save dialog appears or after 512 points.
        for (int i = 0; activity.getSupportFragmentManager().findFragmentByTag("save") == null && i < 16 * 32; i++) {
            plot.addPoint(i % 16, i / 16);
            step(activity, 6).findViewById(R.id.btn_complete).performClick();
            ShadowLooper.idleMainLooper();
        }
        HardwareSmartSaveDialog save = (HardwareSmartSaveDialog) activity.getSupportFragmentManager().findFragmentByTag("save");
        EditText name = save.getView().findViewById(R.id.edit_hardware_smart_name);
        // Appends "shop" to whatever name the dialog suggests.
        name.setText(name.getText() + "shop");
        save.getView().findViewById(R.id.save_hardware_smart).performClick();
        await(activity::isFinishing);
        // Result code 2 is expected when the wizard finishes.
        assertEquals(2, shadowOf(activity).getResultCode());
        await(() -> card.smartFile != null);
    }
}
