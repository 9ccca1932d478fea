/*
 * Runs FullColorDeviceService jobs against a StandInCard and checks both the status messages the
 * service sends to a Handler and what the card received. The rule supplies each test's card, and
 * discoverCard looks it up through CardManager by its id before building the service; stopCard
 * closes the service's remote connection. The handler copies messages into the messages list on
 * the main looper, and awaitStatus drives that looper until a status arrives, skipping progress
 * reports when asked. The tests cover setting and reading the time, remote keys with and without a
 * lock password, passing a camera stream to the card, and a card that is not listening.
 */
package com.fenvinor.applibs.appextern;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;
import com.fenvinor.applibs.service.ProgramSender;
import com.fenvinor.applibs.service.ProgramSenderManager;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Full-colour card jobs through FullColorDeviceService (TCP 9527), against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class FullColorCardTest {

    private StandInCard card;
    /**
     * The rule's callback stores each test's card in the card field, which discoverCard and the
     * tests then use.
     */
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);
    private FullColorDeviceService service;
    /**
     * Holds copies of the messages the handler received, in arrival order, and awaitStatus removes
     * each one it returns.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Looper recycles a message after handleMessage returns, so the handler keeps a
            // copy instead of the original.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void discoverCard() throws Exception {
        FullColorCard device = (FullColorCard) CardManager.getInstance().findCard(card.fcId);
        service = new FullColorDeviceService(device, RuntimeEnvironment.getApplication());
    }

    @After
    public void stopCard() {
        service.closeRemote();
    }

    private Message awaitStatus() throws InterruptedException {
        return awaitStatus(false);
    }

    /**
     * Runs the main looper until a status message arrives; with progress, the AppExternSender's
     * progress reports (success with arg2 0..100) are left in messages.
     */
    private Message awaitStatus(boolean progress) throws InterruptedException {
        // Gives the card up to 20 seconds to answer.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Message m : messages) {
                // Without progress, the first message is taken. With progress, a success message
                // whose arg2 is 0 or more but not 1000 is skipped: success with arg2 50 stays in
                // the list, while success with arg2 1000, a negative arg2 or any other status is
                // returned.
                if (!progress || m.arg2 < 0 || m.arg2 == 1000 || m.arg1 != ConnectionStatus.success.ordinal()) {
                    messages.remove(m);
                    // Returning right after the removal ends the loop, so the list is not walked
                    // any further after it has changed.
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the card");
    }

    private static ConnectionStatus status(Message m) {
        // arg1 holds the ordinal of a ConnectionStatus.
        return ConnectionStatus.values()[m.arg1];
    }

    @Test
    public void timeSetIsTimeReadBack() throws Exception {
        TimeInfo info = new TimeInfo();
        // The time is 1700000000000 ms since the epoch.
        info.setTime(1700000000000L);
        service.setTime(info, handler, 7, null);
        assertEquals(ConnectionStatus.success, status(awaitStatus()));

        service.queryTime(handler, 7);
        Message answer = awaitStatus();
        assertEquals(ConnectionStatus.success, status(answer));
        long read = ((TimeInfo) answer.obj).getTime();
        // The time read back may be up to 10 seconds ahead of the time that was set.
        assertTrue("read " + read, read >= 1700000000000L && read < 1700000010000L);
    }

    @Test
    public void lockedCardTakesTheRememberedPasswordOnly() throws Exception {
        card.lockPassword = "1234";
        DeviceLock remembered = new DeviceLock();
        remembered.setCardId(card.fcId);
        remembered.setDeviceLockPassword("1234");
        remembered.setRememberLockPassword(1);
        // The remembered password is saved to the lock database and then read back from it, and
        // that read value is what gets sent.
        new DeviceLockDbManager().saveDeviceLock(remembered);
        String password = new DeviceLockDbManager().findByCardId(card.fcId).getDeviceLockPassword();

        service.sendRemoteKey("Ok", handler, password);
        // awaitStatus(true) waits past the progress reports for the final status.
        assertEquals(ConnectionStatus.appExternSendSuccess, status(awaitStatus(true)));
        service.closeRemote();
        // After the remote connection is closed, a new service is built to send the wrong
        // passwords.
        service = new FullColorDeviceService((FullColorCard) CardManager.getInstance().findCard(card.fcId), RuntimeEnvironment.getApplication());
        service.sendRemoteKey("Left", handler, "0000");
        // "0000" does not match the card's "1234".
        assertEquals(ConnectionStatus.passwordWrong, status(awaitStatus(true)));
        service.sendRemoteKey("Right", handler, "");
        // An empty password is reported as not set.
        assertEquals(ConnectionStatus.passwordNotSet, status(awaitStatus(true)));
        // Only the key sent with the right password reached the card.
        assertEquals(Arrays.asList("Ok"), card.remoteKeys);
    }

    @Test
    public void remoteKeysInARowReachTheCard() throws Exception {
        // No lock password is set in this test, so null is passed.
        service.sendRemoteKey("Ok", handler, null);
        assertEquals(ConnectionStatus.appExternSendSuccess, status(awaitStatus(true)));
        service.sendRemoteKey("Left", handler, null);
        assertEquals(ConnectionStatus.appExternSendSuccess, status(awaitStatus(true)));
        assertEquals(Arrays.asList("Ok", "Left"), card.remoteKeys);
    }

    @Test
    public void cameraStreamIsHandedToTheCard() throws Exception {
        FullColorCard device = (FullColorCard) CardManager.getInstance().findCard(card.fcId);
        // The template path lies in a new temporary directory.
        String template = Files.createTempDirectory("rtsp").resolve("config.xml").toString();
        ProgramSender sender = ProgramSenderManager.getInstance().getSender();
        AppExternSender transit = sender.createSender("{\"state\":\"play\",\"url\":\"rtsp://10.0.0.2:8086\"}", template, device, handler);
        assertEquals(ConnectionStatus.appExternSendSuccess, status(awaitStatus(true)));
        // Closing the sender is expected to leave a stop request in the card's files, which is
        // checked below.
        transit.close();
        String play = new String(card.fcFiles.get("transit/3"), StandardCharsets.UTF_8);
        assertTrue(play, play.contains("play") && play.contains("rtsp://10.0.0.2:8086"));
        assertTrue(new String(card.fcFiles.get("transit/4"), StandardCharsets.UTF_8).contains("stop"));
    }

    @Test
    public void cardThatDoesNotListenGivesConnectError() throws Exception {
        // Once the card is stopped, nothing is listening for the service's connection.
        card.stop();
        service.queryTime(handler, 7);
        assertEquals(ConnectionStatus.connectError, status(awaitStatus()));
    }
}
