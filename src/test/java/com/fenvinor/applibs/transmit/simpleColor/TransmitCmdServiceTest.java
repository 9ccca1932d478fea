package com.fenvinor.applibs.transmit.simpleColor;

import com.fenvinor.applibs.data.PacketConstants;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older single-colour frames (simpleColor.Packet/Operate/Reply) against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class TransmitCmdServiceTest {
    private StandInCard card;

    @Before
    public void startCard() throws Exception {
        card = new StandInCard(TickServiceTest.loopback()).start();
    }

    @After
    public void stopCard() {
        card.stop();
    }

    @Test
    public void queriesTheCardAndSetsItsClock() {
        byte[] query = TransmitParasHelper.getCommandbytes(PacketConstants.commandC);
        ResultMsg msg = new TransmitCmdService(card.host, Operate.createCommand(query, query.length).getPacket()).run();
        assertTrue(msg.isSuccess());
        CardSyncModel model = (CardSyncModel) msg.getObj();
        assertEquals(64, model.getnScreenWidth());
        assertEquals(32, model.getnScreenHeight());

        // SET_TIME carries the local wall-clock seconds of the picked time
        Calendar when = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        when.set(2024, Calendar.MARCH, 1, 8, 30, 0);
        msg = new TransmitCmdService(card.host, Operate.create(when).getPacket()).run();
        assertTrue(msg.isSuccess());
        long cardNow = System.currentTimeMillis() / 1000 + card.scClockOffset;
        assertEquals(when.getTimeInMillis() / 1000, cardNow, 5);
    }
}
