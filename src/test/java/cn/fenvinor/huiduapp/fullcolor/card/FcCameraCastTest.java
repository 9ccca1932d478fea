package cn.fenvinor.huiduapp.fullcolor.card;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvinor.applibs.service.imp.TickServiceTest;
import com.galtedex.rtspserver.application.api.CustomRtspServer;
import com.galtedex.rtspserver.streaming.rtsp.RtspServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import cn.fenvinor.huiduapp.R;
import standin.card.StandInCard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old camera cast screen: the card is told to play the phone's stream, pulls it, and the cast stops. */
@RunWith(RobolectricTestRunner.class)
public class FcCameraCastTest {
    private StandInCard card;
    private ServiceController<CustomRtspServer> server;

    @Before
    public void start() throws Exception {
        card = TickServiceTest.startAndDiscover();
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(RtspServer.KEY_PORT, String.valueOf(port)).commit();
        server = Robolectric.buildService(CustomRtspServer.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomRtspServer.class), server.get().onBind(null));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void stop() {
        server.destroy();
        card.stop();
        System.clearProperty("fenvinor.card.host");
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String request(BufferedReader in, OutputStream out, String method, String uri, String header) throws Exception {
        out.write((method + " " + uri + " RTSP/1.0\r\nCSeq: 1\r\n" + header + "\r\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder answer = new StringBuilder();
        int length = 0;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            answer.append(line).append('\n');
            if (line.startsWith("Content-Length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        for (int i = 0; i < length; i++) {
            in.read();
        }
        return answer.toString();
    }

    @Test
    public void castStartsWhenTheCardPullsTheStreamAndStops() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FcCameraActivity.class)
                .putExtra("uuid", card.fcId).putExtra("cardName", card.fcName).putExtra("ip", card.host);
        FcCameraActivity screen = Robolectric.buildActivity(FcCameraActivity.class, intent).setup().get();
        TextView message = screen.findViewById(R.id.msgText);
        screen.findViewById(R.id.pushControl).performClick();

        // the card gets the play program, which names the phone's stream
        Pattern url = Pattern.compile("rtsp://127\\.0\\.0\\.1:(\\d+)\\?h264=[0-9-]+");
        String[] play = new String[1];
        runUntil(() -> {
            for (byte[] file : card.fcFiles.values()) {
                String text = new String(file, StandardCharsets.UTF_8);
                if (text.contains("rtsp://")) {
                    play[0] = text;
                }
            }
            return play[0] != null;
        });
        Matcher m = url.matcher(play[0]);
        assertTrue(play[0], m.find());

        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(m.group(1)))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            assertTrue(request(in, out, "DESCRIBE", m.group(), "").startsWith("RTSP/1.0 200 OK"));
            request(in, out, "SETUP", "rtsp://127.0.0.1:" + m.group(1) + "/trackID=0",
                    "Transport: RTP/AVP/UDP;unicast;client_port=40000-40001\r\n");
            assertTrue(request(in, out, "PLAY", m.group(), "").startsWith("RTSP/1.0 200 OK"));
            runUntil(() -> "Connected".contentEquals(message.getText()));

            // stopping waits for the card to hang up
            screen.findViewById(R.id.pushControl).performClick();
            request(in, out, "TEARDOWN", m.group(), "");
            runUntil(() -> "Disconnected".contentEquals(message.getText()));
        }
    }
}
