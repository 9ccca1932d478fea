package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.Intent;

import com.galtedex.rtspserver.application.api.CustomRtspServer;
import com.fenvinor.applibs.service.imp.TickServiceTest;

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

/**
 * Casting the phone camera: the card is told to play the phone's RTSP stream, pulls it (here the
 * test pulls it as the card would), and the cast is stopped again.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCastTest {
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
        server.destroy();
    }

    @Test
    public void castStartsWhenTheCardPullsTheStreamAndStops() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("uuid", card.fcId).putExtra("cardName", card.fcName).putExtra("ip", card.host);
        CameraCast.castAndStop(Robolectric.buildActivity(CameraActivity.class, intent).setup().get(), card);
    }
}
