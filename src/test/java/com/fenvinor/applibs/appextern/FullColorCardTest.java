package com.fenvinor.applibs.appextern;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import standin.card.StandInCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The full-colour card exchanges over TCP 9527, against the stand-in card on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FullColorCardTest {

    private StandInCard card;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    /** A loopback address of its own keeps runs on one machine apart. */
    public static String loopback() {
        Random r = new Random();
        return "127.0." + (1 + r.nextInt(250)) + "." + (2 + r.nextInt(250));
    }

    @Before
    public void startCard() throws Exception {
        card = new StandInCard(loopback()).start();
    }

    @After
    public void stopCard() {
        card.stop();
    }

    private Message awaitStatus() throws InterruptedException {
        return awaitStatus(false);
    }

    /**
     * Runs the main looper until a status message arrives; with progress, the AppExternSender's
     * progress reports (success with arg2 0..100) are left in messages.
     */
    private Message awaitStatus(boolean progress) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Message m : messages) {
                if (!progress || m.arg2 < 0 || m.arg2 == 1000 || m.arg1 != ConnectionStatus.success.ordinal()) {
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the card");
    }

    private static ConnectionStatus status(Message m) {
        return ConnectionStatus.values()[m.arg1];
    }

    @Test
    public void setTimeThenReadItBack() throws Exception {
        long time = 1700000000000L;
        TimeSyncRequest set = new TimeSyncRequest(handler, 7);
        set.setAddress(card.host, 9527);
        set.requestSetTime(time);
        assertEquals(ConnectionStatus.success, status(awaitStatus()));

        TimeSyncRequest get = new TimeSyncRequest(handler, 7);
        get.setAddress(card.host, 9527);
        get.requestGetTime();
        Message answer = awaitStatus();
        assertEquals(ConnectionStatus.success, status(answer));
        long read = ((TimeInfo) answer.obj).getTime();
        assertTrue("read " + read, read >= time && read < time + 10000);
    }

    private AppExternSender remoteKey(String key, String password) {
        AppExternSender sender = new AppExternSender(handler, 100);
        sender.setAddress(card.host, 9527);
        sender.setPassword(password);
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Remote Key=\"" + key + "\"/>").getBytes(StandardCharsets.UTF_8);
        sender.startBufferTransfer(ByteBuffer.wrap(xml), false);
        return sender;
    }

    @Test
    public void remoteKeyReachesTheCard() throws Exception {
        AppExternSender sender = remoteKey("Up", null);
        assertEquals(ConnectionStatus.appExternSendSuccess, status(awaitStatus(true)));
        sender.close();
        assertEquals(Arrays.asList("Up"), card.remoteKeys);
    }

    @Test
    public void lockedCardTakesTheRememberedPasswordOnly() throws Exception {
        card.lockPassword = "1234";
        DeviceLock remembered = new DeviceLock();
        remembered.setCardId(card.fcId);
        remembered.setDeviceLockPassword("1234");
        remembered.setRememberLockPassword(1);
        new DeviceLockDbManager().saveDeviceLock(remembered);
        String password = new DeviceLockDbManager().findByCardId(card.fcId).getDeviceLockPassword();

        AppExternSender sender = remoteKey("Ok", password);
        assertEquals(ConnectionStatus.appExternSendSuccess, status(awaitStatus(true)));
        sender.close();
        sender = remoteKey("Left", "0000");
        assertEquals(ConnectionStatus.passwordWrong, status(awaitStatus(true)));
        sender.close();
        sender = remoteKey("Right", "");
        assertEquals(ConnectionStatus.passwordNotSet, status(awaitStatus(true)));
        sender.close();
        assertEquals(Arrays.asList("Ok"), card.remoteKeys);
    }

    @Test
    public void programUploadSendsEveryFileWithProgress() throws Exception {
        File dir = Files.createTempDirectory("program").toFile();
        byte[] media = new byte[30000];
        new Random(1).nextBytes(media);
        File mediaFile = new File(dir, "picture.png");
        Files.write(mediaFile.toPath(), media);
        File config = new File(dir, "program.xml");
        Files.write(config.toPath(), "<program><image><file path=\"res/picture.png\" md5=\"3a5f\"/></image></program>".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> map = new HashMap<>();
        map.put("3a5f", mediaFile.getAbsolutePath());

        AppExternSender sender = new AppExternSender(handler, 100, card.fcId);
        sender.setAddress(card.host, 9527);
        sender.startMappedTransfer(config.getAbsolutePath(), map);
        Message last = awaitStatus(true);
        sender.close();
        assertEquals(ConnectionStatus.appExternSendSuccess, status(last));
        assertEquals(1000, last.arg2);
        assertEquals(100, messages.get(messages.size() - 1).arg2);
        assertArrayEquals(media, card.fcFiles.get("picture.png"));
        assertTrue(card.lastConfig.contains("picture.png"));
    }

    @Test
    public void cardThatDoesNotListenGivesConnectError() throws Exception {
        card.stop();
        TimeSyncRequest get = new TimeSyncRequest(handler, 7);
        get.setAddress(card.host, 9527);
        get.requestGetTime();
        assertEquals(ConnectionStatus.connectError, status(awaitStatus()));
    }
}
