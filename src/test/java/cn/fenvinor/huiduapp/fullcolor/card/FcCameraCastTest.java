package cn.fenvinor.huiduapp.fullcolor.card;

import android.content.Intent;

import com.fenvinor.applibs.service.imp.TickServiceTest;
import com.galtedex.rtspserver.application.api.CustomRtspServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.fenvinor.huiduapp.CameraCast;
import standin.card.StandInCard;

/** The old camera cast screen: the card is told to play the phone's stream, pulls it, and the cast stops. */
@RunWith(RobolectricTestRunner.class)
public class FcCameraCastTest {
    /**
     * Set by the rule's callback before the test body runs; the test reads its id, name and host
     * from it.
     */
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);
    private ServiceController<CustomRtspServer> server;

    @Before
    public void start() throws Exception {
        server = CameraCast.startServerOnWifi();
    }

    @After
    public void stop() {
        // Tears down the server controller that start() made, so each test works with its own
        // server.
        server.destroy();
    }

    @Test
    public void castStartsWhenTheCardPullsTheStreamAndStops() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FcCameraActivity.class)
                .putExtra("uuid", card.fcId).putExtra("cardName", card.fcName).putExtra("ip", card.host);
        CameraCast.castAndStop(Robolectric.buildActivity(FcCameraActivity.class, intent).setup().get(), card);
    }
}
