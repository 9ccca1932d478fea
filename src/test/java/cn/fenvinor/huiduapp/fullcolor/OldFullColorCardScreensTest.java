/*
 * Robolectric tests for the older full-colour card activities, each run against a card object that
 * the TickServiceTest rule supplies per test. Most screens are started with the card's uuid, a
 * name and its host in the intent, then driven by clicks, dialog buttons, raw touch events or
 * direct listener calls. Results are checked through what the card object records, such as the
 * clock offset, remote keys and the received config and files. Settings are also checked by
 * deleting the phone's config file and reading the value back on a fresh screen. Card calls run on
 * their own threads, so await polls a condition while idling the main looper, for up to 15 s.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.ProgramListHelper;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.card.FcBrightnessActivity;
import cn.fenvinor.huiduapp.fullcolor.card.FcDateTimeActivity;
import cn.fenvinor.huiduapp.fullcolor.card.FcSwitchActivity;
import cn.fenvinor.huiduapp.fullcolor.card.FcThrowAFlingActivity;
import cn.fenvinor.huiduapp.fullcolor.card.RemoteDeviceFullColorActivity;
import cn.fenvinor.huiduapp.fullcolor.card.throwa.PictureShowActivity;
import cn.fenvinor.huiduapp.fullcolor.card.throwa.ThrowImageService;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.CustomSwitch;
import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older full-colour card screens (fullcolor/card), each started by its own intent, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldFullColorCardScreensTest {
    /**
     * Assigned through the rule's callback; the rule wraps each test, so this field holds that
     * test's card.
     */
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    /** Runs the main looper until the condition holds (the card calls run on their own threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed 15 s after the call. The condition is checked first each round; if
        // it is false, the deadline is asserted and the looper idled, then 20 ms of real time
        // passes before the next check.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private <T extends Activity> T start(Class<T> screen) {
        // Every screen started here gets the same three extras, tying it to this test's card by
        // fcId and host.
        Intent intent = new Intent().putExtra("uuid", card.fcId).putExtra("cardName", "FC").putExtra("ip", card.host);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void oldCardPageOpensByItsActionAndItsTimeTileOpensTheTimeScreen() {
        // The intent names only an action, so resolveActivity has to map it to FcDetailActivity
        // through the manifest.
        Intent open = new Intent(".fullcolor.FcDetailActivity").putExtra("uuid", card.fcId).putExtra("cardName", "FC").putExtra("ip", card.host);
        assertEquals(FcDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        FcDetailActivity page = Robolectric.buildActivity(FcDetailActivity.class, open).setup().get();
        page.findViewById(R.id.btn_datetime).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        // Only the component's class name is compared, not its package.
        assertEquals(cn.fenvinor.huiduapp.fullcolor.card.FcDateTimeActivity.class.getName(), next.getComponent().getClassName());
        // Building the time screen from that same intent checks that it sets up without throwing.
        Robolectric.buildActivity(FcDateTimeActivity.class, next).setup();
    }

    @Test
    public void oldCardPageOfACardNoLongerKnownStaysOpenWhenItsTimeTileIsTapped() {
        // Neither CardManager nor the card knows this uuid, and there is no ip extra.
        Intent open = new Intent(".fullcolor.FcDetailActivity").putExtra("uuid", "gone").putExtra("cardName", "FC");
        FcDetailActivity page = Robolectric.buildActivity(FcDetailActivity.class, open).setup().get();
        page.findViewById(R.id.btn_datetime).performClick();
        // No activity is recorded as started, so the page stays where it is.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void newProgramOnTheOldCardPageIsEditedOnTheCardsScreenAndListedOnceSaved() throws Exception {
        FcDetailActivity page = start(FcDetailActivity.class);
        // The group's first child is pressed with raw down and up touch events rather than
        // performClick.
        View tab = ((ButtonGroup) page.findViewById(R.id.btn_create_program)).getChildAt(0);
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        FcProgramActivity editor = Robolectric.buildActivity(FcProgramActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The card as CardManager holds it, whose size the new screen must match.
        FullColorCard device = (FullColorCard) CardManager.getInstance().getCard(card.fcId);
        assertEquals(device.getSize().getWidth(), editor.getScreen().getWidth());
        assertEquals(device.getSize().getHeight(), editor.getScreen().getHeight());

        // the guide's two steps are closed; leaving then saves the program into the older program list
        for (int step = 0; step < 2; step++) {
            editor.findViewById(R.id.query_layout).performClick();
            ShadowLooper.idleMainLooper();
        }
        editor.onBackPressed();
        await(editor::isFinishing);
        // The first entry of the older program list, read through a new ProgramListHelper on the
        // page.
        ProgramListHelper.ProgramConfig listed = new ProgramListHelper(page).getProgramList().get(0);
        // The listed program has type 1 and the card's width.
        assertEquals(1, listed.getType());
        assertEquals(device.getSize().getWidth(), listed.getScreenWidth());

        // opened from that list, as LocalProgramsFragment opens it, the editor loads it again
        ProgramParams params = new ProgramParams();
        params.programId = listed.getProgramId();
        FcProgramActivity again = Robolectric.buildActivity(FcProgramActivity.class,
                new Intent().putExtra("params", params)).setup().get();
        assertEquals(device.getSize().getHeight(), again.getScreen().getHeight());
        assertEquals(listed.getProgramName(), again.getScreen().getProgramWithId(listed.getProgramId()).getName());
    }

    @Test
    public void theCardsClockIsShownAndADateAndTimePickedByHandAreSetOnIt() throws Exception {
        // The card's clock is moved by the gap between a fixed moment and now. GregorianCalendar
        // months start at 0, so month 4 appears as 05 in the shown text.
        card.fcClockOffset = new GregorianCalendar(2031, 4, 6, 7, 8).getTimeInMillis() - System.currentTimeMillis();
        FcDateTimeActivity time = start(FcDateTimeActivity.class);
        // Waits until the date panel is visible before the card's time text is read.
        await(() -> time.findViewById(R.id.fc_date_linear).getVisibility() == View.VISIBLE);
        assertEquals("05/06/2031 07:08", ((TextView) time.findViewById(R.id.device_time_text)).getText().toString());

        ((CustomSwitch) time.findViewById(R.id.auto_switch)).setChecked(false);
        time.findViewById(R.id.row_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate also takes a 0-based month.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        time.findViewById(R.id.row_time).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(8, 30);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        submit(time);
        await(time::isFinishing);
        // The card's clock as the set call left its offset. It must be within 5 s of the picked
        // moment to allow for the time the test takes.
        long set = System.currentTimeMillis() + card.fcClockOffset;
        assertEquals(new GregorianCalendar(2030, 0, 15, 8, 30).getTimeInMillis(), set, 5000);
    }

    @Test
    public void remoteKeysGoToTheCard() throws Exception {
        RemoteDeviceFullColorActivity remote = start(RemoteDeviceFullColorActivity.class);
        remote.findViewById(R.id.btnProgramNext).performClick();
        await(() -> card.remoteKeys.size() == 1);
        // a key waits for the answer to the one before it
        await(() -> remote.findViewById(R.id.remoteNumber3).performClick() && card.remoteKeys.size() == 2);
        // the keys are the ordinals of the screen's REMOTE_KEY: ProgramNext 4, Number_3 11
        assertEquals(Arrays.asList("4", "11"), card.remoteKeys);
    }

    /** A tap on the action bar's submit tab (tabs and dividers alternate in the group). */
    private static void submit(Activity screen) {
        // Index 2 is the second tab, since index 1 is a divider.
        View tab = ((ButtonGroup) screen.findViewById(R.id.base_action_group)).getChildAt(2);
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The phone's copy of a card config file, removed so that the next screen reads the card. */
    private void forget(FileHelper.ConfigType type) {
        FullColorCard device = (FullColorCard) CardManager.getInstance().getCard(card.fcId);
        // The result of delete is ignored, so a file that was never written does not fail the
        // test.
        new File(FileHelper.getConfigFilePath(RuntimeEnvironment.getApplication(), device, type)).delete();
    }

    @Test
    public void fixedBrightnessIsSentAndReadBack() throws Exception {
        FcBrightnessActivity brightness = start(FcBrightnessActivity.class);
        View page = brightness.findViewById(R.id.fc_brightness_linear);
        await(() -> page.getVisibility() == View.VISIBLE);
        // radio0 selects fixed brightness, which the read-back screen must show checked again.
        brightness.findViewById(R.id.radio0).performClick();
        SeekBar seek = brightness.findViewById(R.id.seekBrightness);
        // what a drag to 35 % reports (progress 0..99 is 1..100 %)
        ((SeekBar.OnSeekBarChangeListener) brightness.getSupportFragmentManager().getFragments().get(0)).onProgressChanged(seek, 34, true);
        submit(brightness);
        await(brightness::isFinishing);

        // The luminance file is removed, so the next screen must show what the card returns.
        forget(FileHelper.ConfigType.Luminance);
        FcBrightnessActivity again = start(FcBrightnessActivity.class);
        // The view may not exist yet while the page loads, hence the null check before its text is
        // read.
        await(() -> again.findViewById(R.id.tv_brightness_value) != null
                && "35%".equals(((TextView) again.findViewById(R.id.tv_brightness_value)).getText().toString()));
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radio0)).isChecked());
    }

    @Test
    public void switchingTheScheduleOnIsSentAndReadBack() throws Exception {
        FcSwitchActivity schedule = start(FcSwitchActivity.class);
        View page = schedule.findViewById(R.id.fc_switch_linear);
        await(() -> page.getVisibility() == View.VISIBLE);
        CustomSwitch master = schedule.findViewById(R.id.switch_enable);
        master.setChecked(true);
        submit(schedule);
        await(schedule::isFinishing);

        forget(FileHelper.ConfigType.Switch);
        FcSwitchActivity again = start(FcSwitchActivity.class);
        // The switch is taken before the wait, and the same view's state is read once the page
        // shows.
        CustomSwitch read = again.findViewById(R.id.switch_enable);
        await(() -> again.findViewById(R.id.fc_switch_linear).getVisibility() == View.VISIBLE);
        assertTrue(read.isChecked());
    }

    /** The fling service, bound as the fling screens bind it. */
    private static void bindFlingService() {
        // The service's binder is registered for its component, so a bindService for that
        // component from a screen receives this binder.
        ThrowImageService service = Robolectric.buildService(ThrowImageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ThrowImageService.class), service.onBind(null));
    }

    @Test
    public void flingScreensVideoScanEndingBeforeItsPageIsLaidOutShowsNoMatchingVideo() {
        bindFlingService();
        // the scans run where they are started, so they end before the pager's first layout
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<FcThrowAFlingActivity> fling = Robolectric.buildActivity(FcThrowAFlingActivity.class,
                new Intent().putExtra("uuid", card.fcId)).create();
        ShadowLooper.idleMainLooper();
        fling.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, fling.get().findViewById(R.id.loadingVideo).getVisibility());
        assertEquals(View.VISIBLE, fling.get().findViewById(R.id.noMatchVideo).getVisibility());
    }

    @Test
    public void aPictureQueuedAfterOneThatCannotBeReadStillReachesTheCard() throws Exception {
        // The service is built and created, but not bound; its binder is used directly below.
        ThrowImageService service = Robolectric.buildService(ThrowImageService.class).create().get();
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThrowImageService.LocalBinder queue = (ThrowImageService.LocalBinder) service.onBind(null);
        // The unreadable file is queued first, so the second file is only handled after it.
        queue.throwImage(broken.getAbsolutePath(), card.fcId);
        queue.throwImage(picture.getAbsolutePath(), card.fcId);

        // the service polls its queue every 5 s; the unreadable picture must not stop it
        await(() -> {
            // Each round also advances the looper 100 ms, so the service's periodic poll comes
            // due; await adds its own idle on top.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Done once a received file ending in .png is named in the card's last config.
            return card.lastConfig != null && card.fcFiles.keySet().stream().anyMatch(n -> n.endsWith(".png") && card.lastConfig.contains(n));
        });
    }

    @Test
    public void aVideoWhoseNameHasNoExtensionReachesTheCard() throws Exception {
        ThrowImageService service = Robolectric.buildService(ThrowImageService.class).create().get();
        // The bytes are kept to compare with what the card received.
        byte[] video = "a video without an extension".getBytes();
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(video);
        }
        ((ThrowImageService.LocalBinder) service.onBind(null)).throwImage(clip.getAbsolutePath(), card.fcId);

        // the copy made beside the config file is what the card is sent
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // A file counts when its name appears as "/name" followed by a quote in the config,
            // the end of a path attribute, and its bytes equal the clip's.
            return card.lastConfig != null && card.fcFiles.entrySet().stream()
                    .anyMatch(e -> card.lastConfig.contains("/" + e.getKey() + "\"") && Arrays.equals(video, e.getValue()));
        });
    }

    @Test
    public void aPictureOpenedToThrowAtOnceReachesTheCard() throws Exception {
        bindFlingService();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "green.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        // A plain green fill, so any pixel sampled from the sent picture should read green.
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<CharSequence> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        Intent intent = new Intent().putExtra("uuid", card.fcId).putExtra("mediaType", "image")
                .putCharSequenceArrayListExtra("child_uri", paths).putExtra("withImmediateEffect", true);
        // withImmediateEffect is set, so opening the screen alone should send the picture with no
        // further tap.
        Robolectric.buildActivity(PictureShowActivity.class, intent).setup();

        // the picture goes out as a PNG named in the config the card is sent
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return card.lastConfig != null && card.fcFiles.keySet().stream().anyMatch(n -> n.endsWith(".png") && card.lastConfig.contains(n));
        });
        // The first matching file; the await above guarantees that at least one exists.
        String name = card.fcFiles.keySet().stream().filter(n -> n.endsWith(".png") && card.lastConfig.contains(n)).findFirst().get();
        Bitmap sent = BitmapFactory.decodeByteArray(card.fcFiles.get(name), 0, card.fcFiles.get(name).length);
        // The sent picture is decoded and sampled at its centre; a 32×16 picture would be sampled
        // at (16, 8).
        assertEquals(Color.GREEN, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
    }
}
