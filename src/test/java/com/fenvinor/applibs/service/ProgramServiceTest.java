/*
 * Sends a program file to a single-colour card through ServiceManager.GetProgram and checks what
 * reaches the StandInCard and the progress posted to a main-looper handler. The rule discovers the
 * card before each test, and discover looks it up by id. Messages are only handled when the test
 * idles the main looper, so each test idles it before reading messages.
 */
package com.fenvinor.applibs.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.card.StandInCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The older single-colour program send (ServiceManager.GetProgram) against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class ProgramServiceTest {
    private StandInCard standIn;
    @Rule
    public final TestRule standInCard = TickServiceTest.standInCard(c -> standIn = c);
    private Card card;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message must be a SimpleColorSendProgram result; a failure here is thrown
            // while the test idles the looper.
            assertEquals(ResultCode.SimpleColorSendProgram.ordinal(), msg.what);
            // Copied because the looper recycles msg once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void discover() throws Exception {
        card = CardManager.getInstance().findCard(standIn.scId);
    }

    @Test
    public void sendsTheProgramFileAndResendsALostPacket() throws Exception {
        byte[] program = new byte[2500];
        new Random(7).nextBytes(program);
        File file = File.createTempFile("program", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(program);
        }
        // The StandInCard drops data packet 1 once and then sets the field to -1, which the first
        // assertion checks.
        standIn.loseDataPacket = 1;

        ServiceManager.getInstance().GetProgram().sendProgram(card, handler, file.getPath());
        ShadowLooper.idleMainLooper();

        assertEquals("packet 1 was dropped once", -1, standIn.loseDataPacket);
        assertArrayEquals(program, standIn.program);
        // On success the last message has 100 in arg1 and the card id in obj. On failure it has -1
        // with a ResultMsg in obj.
        Message last = messages.get(messages.size() - 1);
        assertEquals(100, last.arg1);
        assertEquals(standIn.scId, last.obj);
    }

    @Test
    public void aMissingFileIsReportedAsFailed() {
        ServiceManager.getInstance().GetProgram().sendProgram(card, handler, "/nonexistent/program.bin");
        ShadowLooper.idleMainLooper();

        assertNull(standIn.program);
        Message last = messages.get(messages.size() - 1);
        assertEquals(-1, last.arg1);
        assertEquals(TransmitState.FileNotFound, ((ResultMsg) last.obj).getState());
    }
}
