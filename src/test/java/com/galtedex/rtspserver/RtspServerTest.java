/*
 * Starts CustomRtspServer as a Robolectric service on a free port stored in the default shared
 * preferences, then plays the card's side of RTSP over a plain TCP socket. request writes one
 * request with an incrementing CSeq and reads back the reply headers and the Content-Length body.
 * The first test runs OPTIONS, DESCRIBE, SETUP, PLAY and TEARDOWN and inspects the first RTP
 * packet on a local UDP socket. The other two check error replies and the bind-failure code.
 * Listener events collect in messages, and onMessage adds to it under the list's lock.
 */
package com.galtedex.rtspserver;

import android.preference.PreferenceManager;

import com.galtedex.rtspserver.application.api.CustomRtspServer;
import com.galtedex.rtspserver.streaming.rtsp.RtspServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The card pulling the camera stream from the phone over RTSP on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RtspServerTest {
    private RtspServer server;
    /**
     * Events are kept in callback order. onError stores -1 - error, so error 2 is stored as -3,
     * which keeps stored errors negative whenever error codes are not negative.
     */
    private final List<Integer> messages = new ArrayList<>();
    private Socket client;
    private BufferedReader in;
    private OutputStream out;
    /**
     * JUnit creates a new instance for each test, so the counter starts at 0 every time.
     */
    private int cseq;

    @Before
    public void setUp() throws Exception {
        int port;
        // The probe only finds a free port; closing it at once lets the server bind the same
        // number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // commit writes synchronously, so the port is stored before the service is created and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RtspServer.KEY_PORT, String.valueOf(port)).commit();
        server = Robolectric.buildService(CustomRtspServer.class).create().get();
        server.addCallbackListener(new RtspServer.CallbackListener() {
            @Override
            public void onError(RtspServer s, Exception e, int error) {
                messages.add(-1 - error);
            }

            @Override
            public void onMessage(RtspServer s, int message) {
                synchronized (messages) {
                    messages.add(message);
                }
            }
        });
        server.start();
        // The 5000 ms timeout makes readLine and read fail instead of blocking when the server
        // sends nothing.
        client = new Socket("127.0.0.1", server.getPort());
        client.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        out = client.getOutputStream();
    }

    @After
    public void tearDown() throws Exception {
        client.close();
        server.stop();
    }

    /** Sends one request and returns the status line, headers and body of the answer. */
    private String request(String method, String uri, String... headers) throws Exception {
        // cseq is incremented first, so the first request carries CSeq 1. Lines end with CRLF, and
        // the blank line appended below ends the request.
        StringBuilder text = new StringBuilder(method + " " + uri + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\n");
        for (String header : headers) {
            text.append(header).append("\r\n");
        }
        out.write(text.append("\r\n").toString().getBytes("UTF-8"));
        StringBuilder answer = new StringBuilder();
        int length = 0;
        // Header lines are read until the empty line that ends them. Content-Length gives the
        // number of body characters; length stays 0 when the header is absent.
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            answer.append(line).append("\n");
            if (line.startsWith("Content-Length:")) {
                // substring(15) skips the 15 characters of "Content-Length:" and trim removes the
                // space before the number.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        char[] body = new char[length];
        // read may return fewer characters than asked for, so the loop continues until length
        // characters have arrived.
        for (int read = 0; read < length; ) {
            read += in.read(body, read, length - read);
        }
        // The reply must echo the request's CSeq, which ties each answer to the request that
        // caused it.
        assertTrue(answer.toString(), answer.toString().contains("CSeq: " + cseq + "\n"));
        // Header lines are joined with \n, while the body is kept raw with its own CRLF endings,
        // which is why the SDP checks look for \r\n.
        return answer.append(body).toString();
    }

    @Test
    public void cardPullsTheCameraStream() throws Exception {
        String base = "rtsp://127.0.0.1:" + server.getPort();
        assertTrue(request("OPTIONS", base).contains("Public: DESCRIBE,SETUP,TEARDOWN,PLAY,PAUSE"));

        // The query asks for H.264 as bitrate-fps-width-height. The SDP must describe one video
        // stream with payload type 96 and frame size 320-240, and no audio.
        String sdp = request("DESCRIBE", base + "?h264=500-15-320-240");
        assertTrue(sdp, sdp.startsWith("RTSP/1.0 200 OK"));
        assertTrue(sdp, sdp.contains("Content-Type: application/sdp"));
        assertTrue(sdp, sdp.contains("m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000"));
        assertTrue(sdp, sdp.contains("a=framesize:96 320-240"));
        assertTrue(sdp, !sdp.contains("m=audio"));

        try (DatagramSocket rtp = new DatagramSocket(0)) {
            rtp.setSoTimeout(5000);
            int port = rtp.getLocalPort();
            // The client port range is the bound UDP port and the one after it, and the reply must
            // echo that same range.
            String setup = request("SETUP", base + "/trackID=0", "Transport: RTP/AVP/UDP;unicast;client_port=" + port + "-" + (port + 1));
            assertTrue(setup, setup.startsWith("RTSP/1.0 200 OK"));
            assertTrue(setup, setup.contains("client_port=" + port + "-" + (port + 1)));
            assertTrue(setup, setup.contains("Session: "));

            assertTrue(request("PLAY", base).startsWith("RTSP/1.0 200 OK"));
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            rtp.receive(packet);
            byte[] data = packet.getData();
            // A first byte of 0x80 means RTP version 2 with no padding, extension or CSRC entries.
            // Masking the marker bit from the second byte leaves payload type 96. Byte 12 is the
            // first payload byte after the 12-byte fixed header.
            assertEquals(0x80, data[0] & 0xFF);
            assertEquals(96, data[1] & 0x7F);
            // 500 kbit/s at 15 fps makes frames larger than a packet: H.264 FU-A fragments.
            assertEquals(28, data[12] & 0x1F);
        }
        // The list is read under the same lock that onMessage uses. Camera opening must be
        // reported before streaming started.
        synchronized (messages) {
            assertEquals(RtspServer.MESSAGE_CAMERA_OPENING, (int) messages.get(0));
            assertEquals(RtspServer.MESSAGE_STREAMING_STARTED, (int) messages.get(1));
        }
        assertTrue(server.isStreaming());
        assertTrue(request("TEARDOWN", base).startsWith("RTSP/1.0 200 OK"));
    }

    @Test
    public void badRequestsGetErrorReplies() throws Exception {
        String base = "rtsp://127.0.0.1:" + server.getPort();
        // RECORD is not among the methods OPTIONS lists, so the server replies 400. SETUP and PLAY
        // sent before any DESCRIBE get 454.
        assertTrue(request("RECORD", base).startsWith("RTSP/1.0 400 Bad Request"));
        assertTrue(request("SETUP", base + "/trackID=0", "Transport: RTP/AVP/UDP;unicast;client_port=5000-5001")
                .startsWith("RTSP/1.0 454 Session Not Found"));
        assertTrue(request("PLAY", base).startsWith("RTSP/1.0 454 Session Not Found"));
        request("DESCRIBE", base + "?h264=500-15-320-240");
        // Even after a DESCRIBE, SETUP of trackID=1 gets 454, and TCP interleaved transport for
        // track 0 gets 461.
        assertTrue(request("SETUP", base + "/trackID=1", "Transport: RTP/AVP/UDP;unicast;client_port=5000-5001")
                .startsWith("RTSP/1.0 454 Session Not Found"));
        assertTrue(request("SETUP", base + "/trackID=0", "Transport: RTP/AVP/TCP;interleaved=0-1")
                .startsWith("RTSP/1.0 461 Unsupported Transport"));
    }

    @Test
    public void portInUseIsReportedAsStartError() throws Exception {
        // taken holds the port for the whole block, so the second server cannot bind it.
        try (ServerSocket taken = new ServerSocket(0)) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(RtspServer.KEY_PORT, String.valueOf(taken.getLocalPort())).commit();
            RtspServer second = Robolectric.buildService(CustomRtspServer.class).create().get();
            // The code starts at -1, so if onError is never called the assertion fails. The
            // assertion comes straight after start, so the error must be reported before start
            // returns.
            final int[] error = {-1};
            second.addCallbackListener(new RtspServer.CallbackListener() {
                @Override
                public void onError(RtspServer s, Exception e, int code) {
                    error[0] = code;
                }

                @Override
                public void onMessage(RtspServer s, int message) {
                }
            });
            second.start();
            assertEquals(RtspServer.ERROR_BIND_FAILED, error[0]);
        }
    }
}
