/*
 * Helpers for the camera cast screen tests. The test plays the card's side of a cast and drives
 * the phone's RTSP server through real sockets. startServerOnWifi must be called before the screen
 * binds: it stores a free port in the preferences, creates the server service, registers its
 * binder for bindService, and makes Wi-Fi the active network at 127.0.0.1. castAndStop then taps
 * the cast button, polls StandInCard.fcFiles for the program that names the stream, and sends
 * DESCRIBE, SETUP, PLAY and TEARDOWN by hand. Between those steps it waits for each status text
 * the screen should show.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.galtedex.rtspserver.application.api.CustomRtspServer;
import com.galtedex.rtspserver.streaming.rtsp.RtspServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.card.StandInCard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the two camera cast screens' tests share: the phone's RTSP server on a free port, the phone
 * on Wi-Fi at this machine's address, and the card's side of the cast (the test pulls the stream
 * as the card would).
 */
public final class CameraCast {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CameraCast() {
    }

    /** Binds the app's RTSP server service on a free port and puts the phone on Wi-Fi at 127.0.0.1. */
    public static ServiceController<CustomRtspServer> startServerOnWifi() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The probe socket closes before the server is
        // built, which leaves that port to the server.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Application app = RuntimeEnvironment.getApplication();
        // The port is stored as a string, and commit() writes it synchronously, before the service
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(RtspServer.KEY_PORT, String.valueOf(port)).commit();
        ServiceController<CustomRtspServer> server = Robolectric.buildService(CustomRtspServer.class).create();
        // Any bindService to CustomRtspServer from the screen now receives the binder of this one
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomRtspServer.class), server.get().onBind(null));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // setInetAddress is not public API, so it is called through reflection.
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        return server;
    }

    /**
     * Taps the screen's cast button, waits for the card to get the play program that names the
     * phone's stream, pulls that stream, then taps again and hangs up as the card would.
     */
    public static void castAndStop(Activity screen, StandInCard card) throws Exception {
        TextView message = screen.findViewById(R.id.msgText);
        screen.findViewById(R.id.pushControl).performClick();

        // Group 1 is the server port. The h264 parameter takes any digits and dashes.
        Pattern url = Pattern.compile("rtsp://127\\.0\\.0\\.1:(\\d+)\\?h264=[0-9-]+");
        String[] play = new String[1];
        // Every poll rescans all files. The wait ends only when the program has arrived and the
        // screen also shows the waiting text.
        runUntil(() -> {
            for (byte[] file : card.fcFiles.values()) {
                String text = new String(file, StandardCharsets.UTF_8);
                if (text.contains("rtsp://")) {
                    play[0] = text;
                }
            }
            return play[0] != null && "Waiting for the card…".contentEquals(message.getText());
        });
        Matcher m = url.matcher(play[0]);
        // On failure, the program text becomes the assertion message.
        assertTrue(play[0], m.find());

        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(m.group(1)))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            assertTrue(request(in, out, "DESCRIBE", m.group(), "").startsWith("RTSP/1.0 200 OK"));
            // SETUP names track 0 and asks for RTP on client ports 40000-40001. The reply headers
            // are kept so the Session header can be checked at the end.
            String session = request(in, out, "SETUP", "rtsp://127.0.0.1:" + m.group(1) + "/trackID=0",
                    "Transport: RTP/AVP/UDP;unicast;client_port=40000-40001\r\n");
            assertTrue(request(in, out, "PLAY", m.group(), "").startsWith("RTSP/1.0 200 OK"));
            runUntil(() -> "Connected".contentEquals(message.getText()));

            // stopping waits for the card to hang up
            screen.findViewById(R.id.pushControl).performClick();
            // The second tap only moves the screen to Stopping. It does not reach Disconnected
            // until the client sends TEARDOWN.
            runUntil(() -> "Stopping…".contentEquals(message.getText()));
            request(in, out, "TEARDOWN", m.group(), "");
            runUntil(() -> "Disconnected".contentEquals(message.getText()));
            assertTrue(session, session.contains("Session: "));
        }
    }

    /**
     * Checks the condition before each round, so it returns at once if it already holds. Otherwise
     * it runs the pending main-looper tasks, sleeps 20 ms and checks again, and it fails with
     * "timed out" once 20 s have passed.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Every request carries CSeq 1. A non-empty header must end with \r\n, because the final \r\n
     * ends the header block.
     */
    private static String request(BufferedReader in, OutputStream out, String method, String uri, String header) throws Exception {
        out.write((method + " " + uri + " RTSP/1.0\r\nCSeq: 1\r\n" + header + "\r\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder answer = new StringBuilder();
        int length = 0;
        // Reads header lines up to the blank line, or up to the end of the stream, and returns
        // them joined with newlines.
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            answer.append(line).append('\n');
            if (line.startsWith("Content-Length:")) {
                // 15 is the length of "Content-Length:". For example, "Content-Length: 120" gives
                // " 120", which trims to 120.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        // Reading past the body, such as the SDP after DESCRIBE, means the next request's reply
        // starts at its status line.
        for (int i = 0; i < length; i++) {
            in.read();
        }
        return answer.toString();
    }
}
