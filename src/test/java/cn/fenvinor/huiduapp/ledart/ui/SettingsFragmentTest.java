/*
 * Drives the settings tab of HomeActivity through its rows. settingsTab builds a fresh home screen
 * each time it is called and keeps it in the home field. next then follows the intent that a row
 * fired and builds the activity it names. The tests cover choosing a language, showing and
 * clearing the cache size (also while home is destroyed mid-clear), keeping the system Wi-Fi
 * switch across a new home screen, and decoding the share QR code back into a store link.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.Launcher;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.HomeActivity;
import cn.fenvinor.huiduapp.ledart.util.WifiConfigUtil;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.util.LangHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The settings tab of the home screen: language, cache, system Wi-Fi and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Set by settingsTab and by the cache-leaving test; next and the assertions read started
     * intents and strings from it.
     */
    private HomeActivity home;

    /** The home screen with its settings tab shown; the tab's view. */
    private View settingsTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.item_settings).performClick();
        // The tab click commits a fragment change through the main looper; idling runs it so the
        // tab's views exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Any view on the tab gives the root, and findViewById on the root then reaches every row
        // of the tab.
        return home.findViewById(R.id.user_center_linear_shareapp).getRootView();
    }

    /**
     * Fails unless the latest intent started by home targets the given class, then builds that
     * activity from the same intent so its extras carry over.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A ButtonGroup item takes touches only: a press and a release on it. */
    private static void press(View item) {
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp and the point (0, 0), which is enough for a touch-driven
        // click to fire.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void aChosenLanguageIsAppliedToTheAppAndHomeComesBack() {
        settingsTab().findViewById(R.id.user_center_linear_language).performClick();
        LanguageSelectActivity languages = next(LanguageSelectActivity.class);
        ListView list = languages.findViewById(R.id.LanguageList);
        // Position 5 of the adapter must be the "Deutsch" entry; its items are maps whose
        // "ItemText" key holds the shown name.
        int german = 5;
        assertEquals("Deutsch", ((java.util.Map<?, ?>) list.getAdapter().getItem(german)).get("ItemText"));
        list.performItemClick(null, german, german);
        ViewGroup actions = languages.findViewById(R.id.base_action_group);
        // Only the action item whose first child's text equals the confirm string is pressed, so
        // the other action buttons are left alone.
        for (int i = 0; i < actions.getChildCount(); i++) {
            View item = actions.getChildAt(i);
            if (item instanceof ViewGroup && languages.getString(R.string.settings_confirm)
                    .contentEquals(((TextView) ((ViewGroup) item).getChildAt(0)).getText())) {
                press(item);
            }
        }

        // Confirming must store "de" as the app language and change the application's resource
        // locale as well.
        assertEquals("de", LangHelper.getLanguage(languages));
        assertEquals(Locale.GERMAN.getLanguage(),
                RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        Intent back = shadowOf(languages).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // Home is started again with CLEAR_TOP, and the language screen finishes itself.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(languages.isFinishing());
    }

    @Test
    public void theCacheSizeIsShownAndClearingEmptiesIt() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.png");
        // 2048 zero bytes in the cache directory make the shown size anything other than "0 B"
        // when the tab opens.
        Files.write(cached.toPath(), new byte[2048]);
        View tab = settingsTab();
        TextView size = tab.findViewById(R.id.cache_size_text);
        assertFalse(size.getText().toString(), "0 B".contentEquals(size.getText()));

        tab.findViewById(R.id.user_center_linear_clearcache).performClick();
        // Clearing finishes off the test thread. The loop polls up to 200 times 10 ms, about 2 s,
        // and idles the main looper each time so the posted size update and toast can run.
        for (int i = 0; i < 200 && !"0 B".contentEquals(size.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0 B", size.getText().toString());
        assertFalse(cached.exists());
        assertEquals(home.getString(R.string.clearCache_Success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Launcher.RealTimeSleep.class)
    public void leavingHomeWhileTheCacheIsClearedDoesNotCrash() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.png");
        Files.write(cached.toPath(), new byte[2048]);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.item_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.user_center_linear_clearcache).performClick();
        controller.pause().stop().destroy();
        // Waits up to about 2 s of real time for the deletion, then a further 50 ms before idling,
        // so that work posted after the deletion reaches the destroyed activity.
        for (int i = 0; i < 200 && cached.exists(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
    }

    @Test
    public void theSystemWifiSwitchIsKept() {
        CustomSwitch useSystemWifi = settingsTab().findViewById(R.id.switch_use_system_wifi);
        // The test reads the stored flag first so that it works from either starting value.
        boolean before = WifiConfigUtil.isAlwaysConnectWifi(home);
        useSystemWifi.performClick();
        assertEquals(!before, WifiConfigUtil.isAlwaysConnectWifi(home));
        // A second call to settingsTab builds a new home screen, so the switch state here can only
        // come from the value that was stored.
        CustomSwitch again = settingsTab().findViewById(R.id.switch_use_system_wifi);
        assertEquals(!before, again.isChecked());
    }

    @Test
    public void shareShowsTheAppsLinkAsAQrCode() throws Exception {
        settingsTab().findViewById(R.id.user_center_linear_shareapp).performClick();
        QRcodeShareActivity share = next(QRcodeShareActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // getPixels fills a row-major ARGB array of width × height entries, which
        // RGBLuminanceSource takes as input.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns luminance into black and white, and QRCodeReader decodes the
        // single code in the image.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The code must hold the store details link for this app's own package name.
        assertEquals("market://details?id=" + share.getPackageName(), text);
    }
}
