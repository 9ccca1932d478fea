/*
 * Exercises the single-colour frame layer against a StandInCard that is started on a loopback host
 * before each test and stopped after it, so every test talks to its own card. Raw UDP exchanges on
 * port 6101 check that a reply frame's checksum and length are validated locally, and that the
 * card answers a spoiled request with a checksum error. The remaining tests drive UdpTransmitter,
 * TransmitCmd and TransmitFile and check the TransmitState each reports. The last two collect
 * those states as message codes from a main-looper Handler.
 */
package com.fenvinor.applibs.transmit;

import android.os.Handler;
import android.os.Looper;

import com.fenvinor.applibs.data.PacketConstants;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.service.IParams;
import com.fenvinor.applibs.service.IParamsSyncByNet;
import com.fenvinor.applibs.transmit.simpleColor.Operate;
import com.fenvinor.applibs.transmit.simpleColor.TransmitCmd;
import com.fenvinor.applibs.transmit.simpleColor.TransmitFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.card.StandInCard;

import static com.fenvinor.applibs.service.imp.TickServiceTest.loopback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Single-colour 'H','T' / 'H','R' frames over UDP and TCP 6101, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class SingleColorFrameTest {

    private StandInCard card;

    @Before
    public void startCard() throws Exception {
        card = new StandInCard(loopback()).start();
    }

    @After
    public void stopCard() {
        card.stop();
    }

    /** One raw exchange, so a test can spoil a frame on either side. */
    private byte[] exchange(byte[] frame) throws Exception {
        // Try-with-resources closes the socket. The 3000 ms timeout makes receive throw
        // SocketTimeoutException instead of blocking forever when the card sends nothing.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(3000);
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(card.host), 6101));
            DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
            socket.receive(reply);
            // The receive buffer is 1024 bytes, so only the first getLength() bytes belong to the
            // reply; copying them gives an array whose length is the real frame size.
            return Arrays.copyOf(reply.getData(), reply.getLength());
        }
    }

    /** A query as the card settings send it: [0][length][masks]. */
    private static byte[] wrap(byte[] masks) {
        // Byte 0 stays zero and byte 1 holds the whole query length, counting these two header
        // bytes; three mask bytes give a five-byte query [0, 5, m0, m1, m2].
        byte[] query = new byte[masks.length + 2];
        query[1] = (byte) query.length;
        System.arraycopy(masks, 0, query, 2, masks.length);
        return query;
    }

    @Test
    public void checksumIsCheckedOnBothSides() throws Exception {
        byte[] request = new CommandPacket(CommandType.GET_PARAMETERS, wrap(PacketConstants.commandD)).getPacketBytes();
        byte[] reply = exchange(request);
        ReplyFrame frame = new ReplyFrame(reply, reply.length);
        assertTrue(frame.isSuccess());
        assertEquals(CommandType.GET_PARAMETERS, frame.getCommandCode());
        assertEquals("443322116655887799aabbccddee0102", frame.getDeviceId());

        // Changing one byte of a valid reply must make local parsing reject it. The next check
        // passes a length of 20, shorter than the reply, and that is rejected as well.
        reply[30]++;
        assertEquals(ReplyState.INVALID_REPLY, new ReplyFrame(reply, reply.length).getReplyState());
        assertEquals(ReplyState.INVALID_REPLY, new ReplyFrame(reply, 20).getReplyState());

        // A request spoiled the same way is still answered by the card, and its refusal parses as
        // CHECKSUM_ERROR rather than INVALID_REPLY.
        request[27]++;
        byte[] refused = exchange(request);
        assertEquals(ReplyState.CHECKSUM_ERROR, new ReplyFrame(refused, refused.length).getReplyState());
    }

    @Test
    public void cardThatDoesNotAnswerTimesOut() {
        // With the card stopped nothing answers, so transmit can only end by timeout; the
        // BusyTimeout check confirms nothing is left marked busy after the failure.
        card.stop();
        // The payload follows the [0][length][masks] layout built by wrap: seven bytes in all,
        // with 7 in byte 1.
        ResultMsg msg = new UdpTransmitter(card.host, new CommandPacket(CommandType.GET_PARAMETERS, new byte[]{0, 7, 0, 0, 0, 0x20, 0})).transmit();
        assertFalse(msg.isSuccess());
        assertEquals(TransmitState.TIME_OUT, msg.getState());
        assertFalse(BusyTimeout.isBusy());
    }

    /** The caller's side of a TCP command: where to connect, and what it is told. */
    private static IParamsSyncByNet device(String host, int port) {
        // Only the address and port matter to these tests; sync always reports success.
        return new IParamsSyncByNet() {
            public String getIPAddress() { return host; }
            public int getPort() { return port; }
            public boolean sync(IParams params) { return true; }
        };
    }

    @Test
    public void tcpCommandToADeviceThatNeverRepliesEndsAsFailure() throws Exception {
        List<Integer> states = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> states.add(m.what));
        // Port 0 picks a free port. This server never accepts or writes, so the command has no
        // reply to read and must give up on its own within the 5000 ms join.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(card.host))) {
            Thread command = new Thread(new TransmitCmd(device(card.host, silent.getLocalPort()), handler,
                    Operate.create(Calendar.getInstance())));
            // As a daemon, a command thread that never finishes cannot keep the test JVM from
            // exiting.
            command.setDaemon(true);
            command.start();
            command.join(5000);
            assertFalse(command.isAlive());
        }
        // The Handler posts to the main looper, and the messages run only when it is idled;
        // without this step, states would still be empty at the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(TransmitState.SOCKET_ERROR.getIntValue()), states);
    }

    @Test
    public void fileTransferOfAMissingFileTellsTheHandler() {
        List<Integer> states = new ArrayList<>();
        // run is called on the test thread, so the transfer has finished before the looper is
        // idled. Exactly one FileNotFound state is expected for a path that does not exist.
        new TransmitFile(device(card.host, 6101), "/no/such/program.bin", new Handler(Looper.getMainLooper(), m -> states.add(m.what))).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(TransmitState.FileNotFound.getIntValue()), states);
    }
}
