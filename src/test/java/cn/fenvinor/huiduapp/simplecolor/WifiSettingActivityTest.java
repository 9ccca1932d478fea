package cn.fenvinor.huiduapp.simplecolor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.ButtonGroup;
import standin.card.StandInCard;

import static org.junit.Assert.assertTrue;

/** The old card Wi-Fi screen reads and writes the card's own Wi-Fi config over HTTP 6104. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingActivityTest {
    private StandInCard card;

    @Before
    public void startCard() throws Exception {
        card = new StandInCard(TickServiceTest.loopback()).start();
    }

    @After
    public void stopCard() {
        card.stop();
    }

    /** Runs the main looper until the condition holds (the HTTP calls run on their own threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A tap on the button group's tab at index (tabs and dividers alternate). */
    static void press(ButtonGroup group, int index) {
        View tab = group.getChildAt(index * 2);
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void readsTheCardsAccessPointAndSavesAnOpenOne() throws Exception {
        Intent intent = new Intent().putExtra("ip", card.host);
        ActivityController<WifiSettingActivity> controller = Robolectric.buildActivity(WifiSettingActivity.class, intent).setup();
        final WifiSettingActivity activity = controller.get();
        final EditText ssid = activity.findViewById(R.id.edt_ap_ssid);
        await(() -> "StandIn-AP".equals(ssid.getText().toString()));
        assertTrue(((EditText) activity.findViewById(R.id.edt_ap_ip_address)).getText().toString().equals("192.168.100.1"));

        ssid.setText("Shop_Sign");
        // an empty password is an open access point: accepted, not an illegal character
        ((EditText) activity.findViewById(R.id.edt_ap_password)).setText("");
        press(activity.findViewById(R.id.base_action_group), 1);
        await(() -> card.wifiJson.contains("\"ssid\":\"Shop_Sign\""));
        await(activity::isFinishing);
        assertTrue(card.wifiJson.contains("\"password\":\"\""));
        assertTrue(card.wifiJson.contains("\"enable\":\"false\""));
    }
}
