package cn.fenvinor.huiduapp.fullcolor;

import android.app.Activity;
import android.content.Intent;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.card.RemoteDeviceFullColorActivity;
import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older full-colour card screens (fullcolor/card), each started by its own intent, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class OldFullColorCardScreensTest {
    private StandInCard card;

    @Before
    public void discoverCard() throws Exception {
        card = TickServiceTest.startAndDiscover();
    }

    @After
    public void stopCard() {
        card.stop();
        System.clearProperty("fenvinor.card.host");
    }

    /** Runs the main looper until the condition holds (the card calls run on their own threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private <T extends Activity> T start(Class<T> screen) {
        Intent intent = new Intent().putExtra("uuid", card.fcId).putExtra("cardName", "FC").putExtra("ip", card.host);
        return Robolectric.buildActivity(screen, intent).setup().get();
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
}
