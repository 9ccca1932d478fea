/*
 * Stand-in LED controller card (a device, which is not rebuilt here). It lets the app's card code
 * run on this machine: it answers as one single-colour card (UDP and TCP 6101, its Wi-Fi config
 * over HTTP on 6104) and as one full-colour card (UDP and TCP 9527), written from the app's side
 * of the protocols. It keeps what it is sent (name, time, brightness, on/off schedule, screen
 * parameters, programs, config files, remote keys) and answers queries from that. The full-colour
 * card reports main version 5.2, so the app takes its file-based path.
 *
 *   java stubs/servers/standin/card/StandInCard.java [ADDRESS]      (default 127.0.0.1)
 *
 * Point the app's discovery at it with the system property fenvinor.card.host=ADDRESS.
 */
package standin.card;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInCard {

    // ---- single-colour card state ----
    /** Card id as the app prints it: hex of the 16 UUID bytes. */
    public final byte[] scUuid = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
            (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 0x01, 0x02};
    /** The id the app reads from scUuid (first int and two shorts little-endian, then big-endian). */
    public final String scId = "443322116655887799aabbccddee0102";
    public volatile String scName = "StandIn SC";
    public volatile int scModel = 2; // W62 in the bundled model list
    public volatile int width = 64, height = 32, colorMode = 0, grayMode = 0, screenType = 0, playMode = 0;
    /** 1 screen on, 2 screen off, 4 firmware-upgrade mode. */
    public volatile int status = 1;
    public volatile int currentProgram = 0, lastCountOp = -1, rebootMode = -1;
    public volatile long scClockOffset = 0; // card seconds - this machine's seconds
    public final byte[] timer = new byte[7], brightness = new byte[14], buttons = new byte[4], regions = new byte[24];
    public volatile byte[] screenParameter, program, smartFile, firmware;
    public final List<byte[]> smartFrames = new CopyOnWriteArrayList<>();
    /** Tests set it to a data packet number: the card acknowledges that packet once but loses it. */
    public volatile int loseDataPacket = -1;
    public volatile String wifiJson = "{\"ap\":{\"ssid\":\"StandIn-AP\",\"password\":\"88888888\",\"ip\":\"192.168.100.1\","
            + "\"netmask\":\"255.255.255.0\"},\"station\":{\"enable\":\"false\",\"ssid\":\"\",\"password\":\"\",\"status\":0}}";
    private int fileSession = -1, fileExpected, fileCount, smartCount, realExpected;
    private final ByteArrayOutputStream fileData = new ByteArrayOutputStream(), smartData = new ByteArrayOutputStream(),
            realData = new ByteArrayOutputStream();

    // ---- full-colour card state ----
    public final String fcId = "FC-STANDIN-0001";
    public volatile String fcName = "StandIn FC";
    public volatile int fcModel = 2; // C15
    public final byte[] fcMainVersion = {5, 2, 0, 0};
    /** Lock password of the full-colour card; null while the card is not locked. */
    public volatile String lockPassword;
    public volatile long fcClockOffset = 0; // card milliseconds - this machine's milliseconds
    /** Files on the full-colour card by path (config files, program media). */
    public final Map<String, byte[]> fcFiles = new ConcurrentHashMap<>();
    public final List<String> remoteKeys = new CopyOnWriteArrayList<>();
    public volatile String lastConfig;

    public final String host;
    private final List<AutoCloseable> endpoints = new ArrayList<>();
    private final List<Thread> loops = new ArrayList<>();
    private volatile boolean stopped;

    public StandInCard(String host) {
        this.host = host;
        brightness[2] = 49;
    }

    public static void main(String[] args) throws Exception {
        StandInCard card = new StandInCard(args.length > 0 ? args[0] : "127.0.0.1").start();
        System.out.println("Stand-in card on " + card.host + ": single colour UDP/TCP 6101, HTTP 6104; full colour UDP/TCP 9527");
        Thread.currentThread().join();
    }

    public StandInCard start() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        DatagramSocket scUdp = new DatagramSocket(new InetSocketAddress(address, 6101));
        DatagramSocket fcUdp = new DatagramSocket(new InetSocketAddress(address, 9527));
        ServerSocket scTcp = new ServerSocket(6101, 50, address);
        ServerSocket fcTcp = new ServerSocket(9527, 50, address);
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 6104), 0);
        http.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                wifiJson = takeSettings(wifiJson, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = ("POST".equals(exchange.getRequestMethod()) ? "{\"success\":\"true\"}" : wifiJson).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        endpoints.addAll(Arrays.asList(scUdp, fcUdp, scTcp, fcTcp, () -> http.stop(0)));
        loop(() -> {
            DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
            scUdp.receive(p);
            byte[] reply = scFrame(Arrays.copyOf(p.getData(), p.getLength()));
            if (reply != null) scUdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
        });
        loop(() -> {
            DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
            fcUdp.receive(p);
            byte[] reply = fcDiscovery(ByteBuffer.wrap(p.getData(), 0, p.getLength()).order(ByteOrder.LITTLE_ENDIAN));
            if (reply != null) fcUdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
        });
        loop(() -> {
            Socket s = scTcp.accept();
            daemon(() -> serveSc(s));
        });
        loop(() -> {
            Socket s = fcTcp.accept();
            daemon(() -> new FcSession(s).run());
        });
        return this;
    }

    private static final Pattern BLOCK = Pattern.compile("\"(\\w+)\"\\s*:\\s*\\{((?:\"(?:[^\"\\\\]|\\\\.)*\"|[^\"}])*)\\}"),
            FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,\\s]+)");

    /** The Wi-Fi config with each field the app posts in its ap and station blocks; the others (the station's status) stay the card's. */
    static String takeSettings(String kept, String posted) {
        Map<String, Map<String, String>> config = new LinkedHashMap<>();
        for (String json : new String[]{kept, posted}) {
            for (Matcher block = BLOCK.matcher(json); block.find(); ) {
                for (Matcher field = FIELD.matcher(block.group(2)); field.find(); ) {
                    config.computeIfAbsent(block.group(1), k -> new LinkedHashMap<>()).put(field.group(1), field.group(2));
                }
            }
        }
        StringJoiner all = new StringJoiner(",", "{", "}");
        config.forEach((name, fields) -> {
            StringJoiner block = new StringJoiner(",", "\"" + name + "\":{", "}");
            fields.forEach((key, value) -> block.add("\"" + key + "\":" + value));
            all.add(block.toString());
        });
        return all.toString();
    }

    public void stop() {
        stopped = true;
        for (AutoCloseable c : endpoints) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
        // A socket closed while a thread waits in accept() keeps listening until that thread leaves.
        for (Thread t : loops) {
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    interface Step {
        void run() throws IOException;
    }

    private void loop(Step step) {
        loops.add(daemon(() -> {
            while (!stopped) {
                try {
                    step.run();
                } catch (IOException | RuntimeException e) {
                    if (!stopped) e.printStackTrace();
                }
            }
        }));
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ================= single-colour card: 'H','T' frames in, 'H','R' frames out =================

    private void serveSc(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[6];
            in.readFully(head);
            byte[] frame = Arrays.copyOf(head, ((head[4] & 0xFF) << 8) | (head[5] & 0xFF));
            in.readFully(frame, 6, frame.length - 6);
            byte[] reply = scFrame(frame);
            if (reply != null) socket.getOutputStream().write(reply);
        } catch (IOException ignored) {
        }
    }

    /** Answers one request frame; null for frames that are not for this card. */
    synchronized byte[] scFrame(byte[] f) {
        if (f.length < 30 || f[0] != 'H' || f[1] != 'T') return null;
        int len = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
        if (len != f.length) return null;
        byte[] uuid = Arrays.copyOfRange(f, 7, 23);
        if (!Arrays.equals(uuid, new byte[16]) && !Arrays.equals(uuid, scUuid)) return null;
        int cmd = f[6] & 0xFF;
        int sum = 0;
        for (int i = 0; i < len - 3; i++) sum += f[i] & 0xFF;
        if ((short) sum != (short) (((f[len - 3] & 0xFF) << 8) | (f[len - 2] & 0xFF))) return reply(cmd, 0x0A, new byte[0]);
        ByteBuffer d = ByteBuffer.wrap(f, 27, len - 30).slice();
        switch (cmd) {
            case 0x1B: return reply(cmd, 0, parameters(d));
            case 0x15: d.get(); d.get(brightness); break;
            case 0x14: d.get(); scClockOffset = (d.getInt() & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000; break;
            case 0x0E: d.get(); d.get(timer); break;
            case 0x13: setScreenParameter(d); break;
            case 0x08: scName = utf16(d); break;
            case 0x16: reboot(d.get(1)); break;
            case 0x17: changeProgram(d.getShort(1) & 0xFFFF); break;
            case 0x26: d.position(1); d.get(buttons); playMode = d.get(); break;
            case 0x24: lastCountOp = d.get(1); break;
            case 0x12: program = null; break;
            case 0x02: fileSession = d.getShort(1) & 0xFFFF; fileCount = d.getShort(3); fileExpected = 0; fileData.reset(); break;
            case 0x03: return numbered(cmd, d, fileData, true);
            case 0x04: program = fileData.toByteArray(); break;
            case 0x1D: for (d.position(2); d.remaining() >= 7; ) { byte[] r = new byte[7]; d.get(r); smartFrames.add(r); } break;
            case 0x1E: smartCount = d.getShort(1); smartData.reset(); break;
            case 0x1F:
                smartData.write(f, 28, len - 31);
                if (--smartCount <= 0) smartFile = smartData.toByteArray();
                break;
            case 0x18: realExpected = 0; realData.reset(); break;
            case 0x19: return numbered(cmd, d, realData, false);
            case 0x1A: firmware = realData.toByteArray(); status = 1; break;
            default: return reply(cmd, 0x02, new byte[0]);
        }
        return reply(cmd, 0, new byte[0]);
    }

    /** Data packets [05][session][u16 number][data]: in order, a repeat, or state 6 with the number wanted. */
    private byte[] numbered(int cmd, ByteBuffer d, ByteArrayOutputStream into, boolean program) {
        int no = d.getShort(3) & 0xFFFF;
        int expected = program ? fileExpected : realExpected;
        if (no > expected) {
            return reply(cmd, 0x06, new byte[]{(byte) expected, (byte) (expected >> 8)});
        }
        if (no == expected) {
            if (program && no == loseDataPacket) {
                loseDataPacket = -1;
            } else {
                into.write(d.array(), d.arrayOffset() + 5, d.remaining() - 5);
                if (program) fileExpected++; else realExpected++;
            }
        }
        return reply(cmd, 0, new byte[0]);
    }

    /** 0xFFFF plays the next program, 0xFFFE the one before, anything else that index. */
    private void changeProgram(int index) {
        currentProgram = index == 0xFFFF ? currentProgram + 1 : index == 0xFFFE ? Math.max(0, currentProgram - 1) : index;
    }

    private void reboot(int mode) {
        rebootMode = mode;
        if (mode == 1) status = 4;
        if (mode == 2) status = 2;
        if (mode == 3 || mode == 0) status = 1;
    }

    private void setScreenParameter(ByteBuffer d) {
        byte[] p = new byte[66];
        d.get(p);
        screenParameter = p;
        ByteBuffer b = ByteBuffer.wrap(p);
        width = b.getShort(4);
        height = b.getShort(6);
        System.arraycopy(p, 12, timer, 0, 7);
        System.arraycopy(p, 19, brightness, 0, 14);
        playMode = p[33];
        screenType = p[34];
        System.arraycopy(p, 35, regions, 0, 24);
        colorMode = p[59];
        grayMode = p[60];
    }

    private static String utf16(ByteBuffer d) {
        byte[] b = new byte[d.remaining()];
        d.get(b);
        String s = new String(b, StandardCharsets.UTF_16LE);
        int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }

    /** GET_PARAMETERS: [u16 head length][masks] in, the same head and the asked fields in mask order out. */
    private byte[] parameters(ByteBuffer d) {
        int head = d.getShort(0);
        byte[] masks = new byte[head - 2];
        d.position(2);
        d.get(masks);
        if (masks.length > 3) masks[3] &= 0x7F; // m4 bit 0x80 is no field
        ByteBuffer out = ByteBuffer.allocate(1024);
        out.putShort((short) head).put(masks);
        boolean fileId = false;
        for (int m = 0; m < masks.length; m++) {
            for (int bit = 0; bit < 8; bit++) {
                if ((masks[m] & (1 << bit)) == 0) continue;
                if (m == 4 && bit == 7) fileId = true;
                if (m == 5 && bit == 1) {
                    if (!fileId) out.put(new byte[16]);
                    out.put((byte) smart(60)); // scan frequency
                } else {
                    field(out, m * 8 + bit);
                }
            }
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    private void field(ByteBuffer o, int field) {
        switch (field) {
            case 0: o.putShort((short) width); break;
            case 1: o.putShort((short) height); break;
            case 2: o.put((byte) colorMode); break;
            case 3: o.put((byte) grayMode); break;
            case 4: o.put((byte) screenType); break;
            case 5: o.put((byte) playMode); break;
            // the hardware settings, from the smart-setting file: byte 6 bits 0-4 data polarity, OE polarity,
            // 138 decoding, data mirror, latch polarity; 13-14 clock; 18-21 file id; 53 CLK; 55 line blanking
            case 6: o.put((byte) (smart(6) >> 1 & 1)); break;
            case 7: o.put((byte) (smart(6) & 1)); break;
            case 8: o.put((byte) (smart(6) >> 2 & 1)); break;
            case 8 + 1: o.put((byte) (smart(6) >> 3 & 1)); break;
            case 8 + 2: o.put((byte) (smart(6) >> 4 & 1)); break;
            case 8 + 3: o.put((byte) smart(14)); break;
            case 32: o.put((byte) smart(53)); break;
            case 32 + 4: o.put((byte) smart(55)); break;
            case 8 + 4: o.putInt((int) (System.currentTimeMillis() / 1000 + scClockOffset)); break;
            case 8 + 5: // network: mode, then IP, mask and gateway little-endian, MAC, 2 spare
                byte[] ip = address();
                o.putInt(0).put(new byte[]{ip[3], ip[2], ip[1], ip[0]}).put(new byte[]{0, (byte) 255, (byte) 255, (byte) 255})
                        .put(new byte[]{1, ip[2], ip[1], ip[0]}).put(new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55}).putShort((short) 0);
                break;
            case 16 + 1: o.put(scUuid); break;
            case 16 + 2: o.put(Arrays.copyOf(scName.getBytes(StandardCharsets.UTF_16LE), 72)); break;
            case 16 + 3: o.put(regions); break;
            case 16 + 4: o.putInt(6101).putInt(6101); break;
            case 16 + 5: o.put(timer); break;
            case 16 + 6: o.put(brightness); break;
            case 16 + 7: o.put(buttons); break;
            case 24: o.putShort((short) scModel); break;
            case 24 + 1: o.putShort((short) (program == null ? 0 : 1)); break;
            case 24 + 2: o.putShort((short) currentProgram); break;
            case 24 + 3: o.put((byte) status); break;
            case 24 + 5: o.put(Arrays.copyOf("STANDIN V1.0.0".getBytes(StandardCharsets.US_ASCII), 32)); break;
            case 24 + 6: o.put(new byte[]{20, 24, 1, 1}); break;
            case 32 + 2: o.putShort((short) width); break;
            case 32 + 3: o.putShort((short) height); break;
            case 32 + 5: o.putShort((short) 32); break;
            case 32 + 6: o.putShort((short) 16); break;
            case 32 + 7: o.put(new byte[]{(byte) smart(18), (byte) smart(19), (byte) smart(20), (byte) smart(21)}).put(new byte[12]); break;
            case 16: case 8 + 6: case 8 + 7: case 24 + 4: o.putInt(0); break;
            default: o.put((byte) 0); // the single-byte fields the card keeps at 0
        }
    }

    /** Byte i of the smart-setting file the card was sent; 0 before one came. */
    private int smart(int i) {
        byte[] file = smartFile;
        return file != null && i < file.length ? file[i] & 0xFF : 0;
    }

    private byte[] address() {
        try {
            return InetAddress.getByName(host).getAddress();
        } catch (IOException e) {
            return new byte[4];
        }
    }

    private byte[] reply(int cmd, int state, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(payload.length + 31);
        b.put((byte) 'H').put((byte) 'R').put(scUuid).putShort((short) 28).put((byte) cmd).put((byte) state)
                .putShort((short) payload.length).putInt(0).put(payload);
        int sum = 0;
        for (int i = 0; i < b.position(); i++) sum += b.get(i) & 0xFF;
        b.putShort((short) sum).put((byte) 0xAA);
        return b.array();
    }

    // ================= full-colour card: UDP discovery, TCP [u16 length][u16 type] packets (LE) =================

    private byte[] fcDiscovery(ByteBuffer in) {
        if (in.remaining() < 6) return null;
        in.getInt();
        int function = in.getShort();
        ByteBuffer out = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        if (function == 1) {
            out.putInt(0x01000003).putShort((short) 2).put(Arrays.copyOf(fcId.getBytes(StandardCharsets.US_ASCII), 15));
        } else if (function == 3) {
            byte[] name = fcName.getBytes(StandardCharsets.UTF_8);
            byte[] xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Extend><CPUType Value=\"20\"/><ScreenOnOff Value=\"1\"/><ScreenR Value=\"0\"/></Extend>"
                    .getBytes(StandardCharsets.UTF_8);
            out.putInt(0x01000003).putShort((short) 4).put(Arrays.copyOf(fcId.getBytes(StandardCharsets.US_ASCII), 15))
                    .put((byte) fcModel).put(address()).put(new byte[]{0x02, 0x66, 0x77, (byte) 0x88, (byte) 0x99, 0x00})
                    .put(new byte[]{(byte) 255, (byte) 255, (byte) 255, 0}).put(new byte[4]).put(new byte[4]).put(new byte[4])
                    .put(new byte[]{1, 0, 0, 0}).put(new byte[16]).put(fcMainVersion)
                    .putShort((short) 128).putShort((short) 64).put((byte) 0).put((byte) name.length).put(name)
                    .order(ByteOrder.BIG_ENDIAN).putShort((short) xml.length).put(xml);
        } else {
            return null;
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    static String md5Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One TCP connection from the app. */
    private class FcSession {
        private final Socket socket;
        private OutputStream out;
        private boolean unlocked, listSent;
        private int error, listed;
        private final ByteArrayOutputStream content = new ByteArrayOutputStream(), file = new ByteArrayOutputStream();
        private String openPath;
        private boolean toApp; // direction of the next config file: card to app
        private byte[] outgoing;
        private int outgoingPos;
        /** Program files the card still wants: path attribute, file name on the card, map key (md5). */
    private final List<String[]> wanted = new ArrayList<>();

        FcSession(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                out = s.getOutputStream();
                InputStream in = s.getInputStream();
                byte[] head = new byte[4];
                while (!stopped) {
                    new DataInputStream(in).readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    byte[] body = new byte[(h.getShort(0) & 0xFFFF) - 4];
                    new DataInputStream(in).readFully(body);
                    packet(h.getShort(2) & 0xFFFF, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN));
                }
            } catch (IOException ignored) {
            }
        }

        private void send(int type, Object... fields) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(9216).order(ByteOrder.LITTLE_ENDIAN);
            b.position(4);
            for (Object f : fields) {
                if (f instanceof Integer) b.putInt((Integer) f);
                else if (f instanceof Short) b.putShort((Short) f);
                else if (f instanceof Byte) b.put((Byte) f);
                else if (f instanceof Long) b.putLong((Long) f);
                else b.put((byte[]) f);
            }
            b.putShort(0, (short) b.position()).putShort(2, (short) type);
            out.write(b.array(), 0, b.position());
            out.flush();
        }

        private void packet(int type, ByteBuffer p) throws IOException {
            switch (type) {
                case 0x0B: send(0x0C, 0x01000006); break;
                case 0x5F: send(0x60); break;
                case 0x206: case 0x2F: case 0x35: case 0x7E: send(type + 1, 0); break;
                case 0x40A: send(0x40B, (byte) (lockPassword != null && !unlocked ? 1 : 0)); break;
                case 0x40C:
                    String sent = new String(p.array(), 0, p.limit(), StandardCharsets.US_ASCII).trim();
                    unlocked = lockPassword != null && sent.startsWith(md5Hex(lockPassword + "DEVICE_KEY_PLACEHOLDER"));
                    send(0x40D, (byte) (unlocked ? 1 : 0));
                    break;
                case 0x200:
                    short step = p.getShort();
                    if (step == 1) {
                        send(0x201, step, (short) errorCode());
                    } else {
                        content.reset();
                        send(0x201, step);
                    }
                    break;
                case 0x202:
                    short dataStep = p.getShort();
                    content.write(p.array(), 2, p.limit() - 2);
                    send(0x203, dataStep);
                    break;
                case 0x204:
                    short endStep = p.getShort();
                    contentEnd(endStep);
                    send(0x205, endStep);
                    break;
                case 0x11: fileList(); break;
                case 0x33: case 0x82:
                    toApp = p.get() == 0;
                    send(type + 1, 0);
                    break;
                case 0x17:
                    openPath = new String(p.array(), 0, p.limit() - 1, StandardCharsets.UTF_8);
                    file.reset();
                    if (toApp) {
                        outgoing = fcFiles.getOrDefault(openPath, new byte[0]);
                        outgoingPos = 0;
                    }
                    send(0x18, 0);
                    break;
                case 0x19:
                    file.write(p.array(), 0, p.limit());
                    send(0x1A, 0);
                    break;
                case 0x1A: // the app asks for the next chunk of a file the card sends
                    int n = Math.min(9212, outgoing.length - outgoingPos);
                    send(0x19, n == 0 ? new byte[1] : Arrays.copyOfRange(outgoing, outgoingPos, outgoingPos + n));
                    outgoingPos += n;
                    break;
                case 0x1B:
                    if (!toApp) {
                        fcFiles.put(openPath, file.toByteArray());
                        wanted.removeIf(w -> w[1].equals(openPath));
                    }
                    toApp = false;
                    send(0x1C, 0);
                    break;
                case 0x39:
                    fcClockOffset = p.getLong() - System.currentTimeMillis();
                    send(0x3A, 0);
                    break;
                case 0x3B: send(0x3C, System.currentTimeMillis() + fcClockOffset); break;
                default: // no answer to what the card does not know
            }
        }

        /** 0 success, 0x31 locked, 6 XML format, 0xD a program file that did not arrive. */
        private int errorCode() {
            if (lockPassword != null && !unlocked) return 0x31;
            if (error == 0 && listSent && !wanted.isEmpty()) return 0x0D;
            return error;
        }

        private void contentEnd(int step) {
            String text = new String(content.toByteArray(), StandardCharsets.UTF_8);
            if (step != 0) {
                fcFiles.put("transit/" + step, content.toByteArray());
                return;
            }
            wanted.clear();
            listSent = false;
            listed = 0;
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new java.io.ByteArrayInputStream(content.toByteArray())).getDocumentElement();
                error = 0;
                if (lockPassword != null && !unlocked) return;
                if ("Remote".equals(root.getTagName())) {
                    remoteKeys.add(root.getAttribute("Key"));
                    return;
                }
                lastConfig = text;
                NodeList files = root.getElementsByTagName("file");
                for (int i = 0; i < files.getLength(); i++) {
                    Element f = (Element) files.item(i);
                    String path = f.getAttribute("path"), md5 = f.getAttribute("md5");
                    wanted.add(new String[]{path, path.substring(path.lastIndexOf('/') + 1), md5.isEmpty() ? path : md5});
                }
            } catch (Exception e) {
                error = 6;
            }
        }

        /**
         * Entries [u16 name length][name][0][file name on the card\0][map key\0][start offset\0], as many
         * as one packet holds; the app asks again for the next page until it gets a lone 0.
         */
        private void fileList() throws IOException {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            for (; !listSent && listed < wanted.size(); listed++) {
                String[] w = wanted.get(listed);
                byte[] name = w[0].getBytes(StandardCharsets.UTF_8);
                byte[] rest = (w[1] + "\0" + w[2] + "\0" + "0\0").getBytes(StandardCharsets.UTF_8);
                if (list.size() + 3 + name.length + rest.length > 9212) break;
                list.write(name.length & 0xFF);
                list.write(name.length >> 8);
                list.write(name, 0, name.length);
                list.write(0);
                list.write(rest, 0, rest.length);
            }
            listSent = list.size() == 0;
            send(0x12, listSent ? new byte[1] : list.toByteArray());
        }
    }
}
