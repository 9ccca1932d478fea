/*
 * Runs single-colour card jobs through CardSettings, FileSender, the smart-setting services and
 * FirmwareUpgrader, then checks what the StandInCard recorded. Progress is posted to a main-looper
 * handler that copies each message into a list, and progress() drains that list. The checksum test
 * puts a UDP relay between sender and card and runs the senders on their own thread under a time
 * limit.
 */
package com.fenvinor.applibs.transmit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.imp.TickServiceTest;
import com.fenvinor.applibs.transmit.simpleColor.SingleColorSocket;
import com.fenvinor.applibs.transmit.simpleColor.TransmitFileService;
import com.fenvinor.applibs.transmit.simpleColor.TransmitSmartSettingsService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import standin.card.StandInCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Single-colour card jobs through the app's transmit classes, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class SingleColorCardTest {

    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);
    private SimpleColorCard device;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles msg after dispatch.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void discoverCard() throws Exception {
        device = (SimpleColorCard) CardManager.getInstance().findCard(card.scId);
    }

    private static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    @Test
    public void renameTimeAndScreenParametersReachTheCard() {
        // Each CardSettings call returns its ResultMsg once the job is done, so the card's fields
        // can be checked right after.
        CardSettings settings = new CardSettings();
        assertTrue(settings.setCardName(device, "Hall 2").isSuccess());
        assertEquals("Hall 2", card.scName);

        Calendar time = at(10, 20);
        assertTrue(settings.setTime(new TimeSettingsModel(device, time)).isSuccess());
        // The card's clock is the host clock plus scClockOffset seconds. toMillis counts local
        // wall-clock time as UTC, so a card set to 10:20 counts 10:20 as if it were UTC. Five
        // seconds allow for time spent between the calls.
        long cardSeconds = System.currentTimeMillis() / 1000 + card.scClockOffset;
        assertTrue(Math.abs(cardSeconds - DateUtils.toMillis(time) / 1000) < 5);

        // Width 128 and height 32, as the read-back shows; getScreenSetting asks the card again
        // with a ResultMsg naming the card id.
        assertTrue(settings.setScreenParameter(device, 128, 32, SimpleColorCard.ColorMode.DOUBLE, null).isSuccess());
        ScreenSettingViewModel screen = (ScreenSettingViewModel) settings.getScreenSetting(new ResultMsg(device.getCardId()));
        assertEquals(128, screen.getWidth());
        assertEquals(32, screen.getHeight());
        assertEquals(SimpleColorCard.ColorMode.DOUBLE, screen.getColorMode());
    }

    /**
     * Delivers the posted messages by idling the main looper, then returns each message's arg1 in
     * posting order.
     */
    private int[] progress() {
        ShadowLooper.idleMainLooper();
        return messages.stream().mapToInt(m -> m.arg1).toArray();
    }

    @Test
    public void programUploadResendsWhatTheCardLost() throws Exception {
        byte[] program = new byte[2500];
        new Random(2).nextBytes(program);
        File file = File.createTempFile("program", ".bin");
        Files.write(file.toPath(), program);
        card.loseDataPacket = 1;

        // The upload is finished when execute returns, since the program is compared before the
        // looper is idled. Even with packet 1 lost, every step lies in 1..100 and ends at 100, so
        // the resend is not reported as a failure.
        new CardSettings().execute(device, handler, file.getAbsolutePath());
        assertArrayEquals(program, card.program);
        int[] steps = progress();
        assertEquals(100, steps[steps.length - 1]);
        assertTrue(Arrays.stream(steps).allMatch(p -> p > 0 && p <= 100));
    }

    @Test
    public void programOver8MiBIsRefusedUnsent() throws Exception {
        File file = File.createTempFile("program", ".bin");
        try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
            // 8 * 1024 * 1024 + 1 = 8388609 bytes, one more than 8 MiB; setLength makes the file
            // that long without writing data.
            big.setLength(8 * 1024 * 1024 + 1);
        }
        ResultMsg result = new FileSender(device, file.getAbsolutePath(), handler).sendFile();
        assertEquals(TransmitState.FileLengthExceedMax, result.getState());
        assertNull(card.program);
        // The refused send leaves the busy flag cleared, and its first progress report is -1.
        assertFalse(BusyTimeout.isBusy());
        assertEquals(-1, progress()[0]);
    }

    @Test
    public void uploadsEndWhenTheCardKeepsFindingABadChecksum() throws Exception {
        // a link to the card that spoils the checksum of every packet but the smart-setting head
        DatagramSocket link = new DatagramSocket(new InetSocketAddress(TickServiceTest.loopback(), 6101));
        Thread relay = new Thread(() -> {
            byte[] buf = new byte[2048];
            try (DatagramSocket toCard = new DatagramSocket()) {
                // setLength(2048) runs before each receive, because receive shrinks the packet
                // length to the data received and would otherwise cut later packets short.
                for (DatagramPacket p = new DatagramPacket(buf, 2048); ; p.setLength(2048)) {
                    link.receive(p);
                    // Incrementing the second-to-last byte spoils the checksum. Each packet then
                    // goes to the card, and the card's one reply goes back to the sender's
                    // address.
                    if (buf[6] != 0x1E) buf[p.getLength() - 2]++;
                    toCard.send(new DatagramPacket(buf, p.getLength(), InetAddress.getByName(card.host), 6101));
                    DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
                    toCard.receive(reply);
                    link.send(new DatagramPacket(reply.getData(), reply.getLength(), p.getSocketAddress()));
                }
            } catch (IOException closed) {
            }
        });
        // host is the link's random loopback address. Packets the app sends to port 6101 there
        // reach the relay, which forwards them to the card's own address on 6101.
        String host = link.getLocalAddress().getHostAddress();
        // A second card object with the same id but the relay's address, so device keeps its own.
        SimpleColorCard linked = new SimpleColorCard(device.getCardId());
        linked.getNetParams().loadFromJson(new JSONObject().put("ip", host));
        File file = File.createTempFile("program", ".bin");
        Files.write(file.toPath(), new byte[10]);
        // Four senders in turn, each with 10 bytes; every one must end with CHECKSUM_ERROR.
        ResultMsg[] result = new ResultMsg[4];
        Thread send = new Thread(() -> {
            result[0] = new FileSender(linked, file.getAbsolutePath(), handler).sendFile();
            result[1] = new TransmitFileService(linked, file.getAbsolutePath(), handler).run();
            result[2] = new TransmitSmartSettingsService(host, new byte[10], device.getCardId()).run();
            result[3] = new SmartSettingSender(host, new byte[10], device.getCardId()).sendFile();
        });
        // Daemon threads, so a relay or sender still blocked does not keep the JVM alive.
        relay.setDaemon(true);
        send.setDaemon(true);
        relay.start();
        send.start();
        // Waits at most 15 seconds; the isAlive check then shows the senders gave up by themselves
        // instead of retrying without end.
        send.join(15000);
        // Closing the link makes the relay's blocked receive throw, which ends its thread.
        link.close();
        assertFalse(send.isAlive());
        for (ResultMsg r : result) assertEquals(ReplyState.CHECKSUM_ERROR, r.getReplyState());
        assertFalse(BusyTimeout.isBusy());
        assertFalse(SingleColorSocket.isSocketBusy());
    }

    @Test
    public void smartSettingWizardSendsItsFramesAndFile() throws Exception {
        // The wizard steps are sent in this order. The card records each frame in smartFrames and
        // the setting data in smartFile.
        SmartSettingService wizard = new SmartSettingService(card.host, device.getCardId(), 1);
        wizard.exitSetting();
        wizard.enterUnitWidthSetting();
        wizard.setUnitWidth(20);
        wizard.applyUnitWidth();
        byte[] hardware = new byte[2300];
        new Random(5).nextBytes(hardware);
        wizard.sendSettingData(hardware);
        wizard.saveAndReboot();
        // rebootMode may be set after saveAndReboot returns, so this polls every 20 ms for up to
        // 20 seconds until it reads 6.
        for (long end = System.currentTimeMillis() + 20000; card.rebootMode != 6 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(6, card.rebootMode);
        assertEquals(10, card.smartFrames.size());
        // register 0x0E: dots per colour (20) in bytes 1 and 3, value little-endian
        byte[] dots = {(byte) 0xA5, 0x0E, 0x20, 20, 0x20, 20, (byte) 0xA5};
        assertArrayEquals(dots, card.smartFrames.get(8));
        assertArrayEquals(hardware, card.smartFile);
    }

    @Test
    public void smartSettingFileKeepsTheLastRowOfARoundDotPanel() {
        SmartSettingService wizard = new SmartSettingService(card.host, device.getCardId(), 1);
        // the card's trace file: 61-byte header, then 4 bytes per point of a 4 x 2 panel in 2 scan
        // lines, the second row holding points 4 to 7
        ByteBuffer file = ByteBuffer.allocate(61 + 8 * 4).order(ByteOrder.LITTLE_ENDIAN);
        file.put(3, (byte) 61).put(9, (byte) 2).put(10, (byte) 2).put(12, (byte) 4);
        // Each point's entry starts with its own index as a little-endian short, so converted
        // entries can be told apart.
        for (int point = 0; point < 8; point++) {
            file.putShort(61 + point * 4, (short) point);
        }
        // The check reads entry 1 at offset 61 + 4 through ByteBuffer.wrap, which is big-endian,
        // unlike the little-endian buffer that built the input.
        byte[] converted = wizard.convertReceivedData(file.array());
        // entry 1 is the second row's group: row 1 in the high half, group 0
        assertEquals(0x10000, ByteBuffer.wrap(converted, 61 + 4, 4).getInt());
    }

    @Test
    public void firmwareForAnotherModelLeavesTheCardOutOfTheBootloader() {
        byte[] image = new byte[2000];
        image[0] = 'H';
        image[1] = 'D';
        // Byte 18 holds the card's model id plus one, so the image names another model and
        // transmitFirmware refuses it with FileDataCheckError.
        image[18] = (byte) (device.getModel().getId() + 1);
        ResultMsg result = new FirmwareUpgrader(device, image, handler).transmitFirmware();
        assertEquals(TransmitState.FileDataCheckError, result.getState());
        assertEquals(-1, card.rebootMode);
    }
}
