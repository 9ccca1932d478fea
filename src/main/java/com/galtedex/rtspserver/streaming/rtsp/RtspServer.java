/*
 * Runs an RTSP server as an Android service; each accepted connection gets its own worker thread
 * running a read-answer loop. A client's session is built from its URL on the first DESCRIBE and
 * is kept in a map keyed by its socket; SETUP sets a track's UDP destination and PLAY starts the
 * session. stop() closes the listening socket and every client socket. This makes each worker's
 * blocking read fail, so its finally block stops and unregisters that session. Listener callbacks
 * run on the worker or caller thread while the listener list is locked.
 */
package com.galtedex.rtspserver.streaming.rtsp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galtedex.rtspserver.streaming.Session;
import com.galtedex.rtspserver.streaming.Stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RTSP/1.0 server (RFC 2326) through which the card pulls the phone's camera stream: it answers
 * OPTIONS, DESCRIBE, SETUP (RTP over UDP), PLAY, PAUSE and TEARDOWN on its port (preference
 * rtsp_port, default 8086) and sends each client the session its URL asks for. Bound by the
 * camera screens through LocalBinder; they hear of errors and state changes through
 * CallbackListener.
 */
public class RtspServer extends Service {
    private static final String TAG = "RtspServer";
    public static final String KEY_PORT = "rtsp_port";
    public static final int DEFAULT_RTSP_PORT = 8086;

    /** The server could not bind its port. */
    public static final int ERROR_BIND_FAILED = 0x00;
    /** The camera (a stream) could not be started. */
    public static final int ERROR_START_FAILED = 0x01;

    /** A client started streaming. */
    public static final int MESSAGE_STREAMING_STARTED = 0X00;
    /** The last client stopped streaming. */
    public static final int MESSAGE_STREAMING_STOPPED = 0X01;
    /** The camera is about to be opened: its preview must let go of it. */
    public static final int MESSAGE_CAMERA_OPENING = 0X02;

    public interface CallbackListener {
        void onError(RtspServer server, Exception e, int error);

        void onMessage(RtspServer server, int message);
    }

    public class LocalBinder extends Binder {
        public RtspServer getService() {
            return RtspServer.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<CallbackListener> listeners = new LinkedList<>();
    private final Map<Socket, Session> sessions = new HashMap<>();
    private ServerSocket serverSocket;
    private int port = DEFAULT_RTSP_PORT;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string; a value that is not a number throws
        // NumberFormatException here.
        port = Integer.parseInt(prefs.getString(KEY_PORT, String.valueOf(DEFAULT_RTSP_PORT)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public void addCallbackListener(CallbackListener listener) {
        synchronized (listeners) {
            // Adding the same listener twice leaves a single entry, so it is notified once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeCallbackListener(CallbackListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * True when any connected client has at least one track sending.
     */
    public boolean isStreaming() {
        synchronized (sessions) {
            for (Session session : sessions.values()) {
                if (session.isStreaming()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the port and serves clients until stop(); a bind failure is told as ERROR_BIND_FAILED. */
    public synchronized void start() {
        // A second start() while the port is open does nothing.
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            postError(e, ERROR_BIND_FAILED);
            return;
        }
        // The accept thread keeps its own reference because stop() nulls the field; closing that
        // socket makes accept() throw, which ends the loop.
        final ServerSocket listening = serverSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket client = listening.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "RtspWorker").start();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }, "RtspServer").start();
    }

    /** Closes the port and ends every client's session. */
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            serverSocket = null;
        }
        synchronized (sessions) {
            // Closing a client socket makes its worker's readLine throw; that worker's finally
            // then removes the entry, after this lock is released.
            for (Socket client : sessions.keySet()) {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void serve(Socket client) {
        // Created lazily on the first DESCRIBE and reused for the rest of the connection; SETUP
        // and PLAY before DESCRIBE find it null.
        Session session = null;
        boolean playing = false;
        // Try-with-resources closes the connection on every way out of the loop, including
        // TEARDOWN and I/O failure.
        try (Socket socket = client) {
            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            OutputStream output = socket.getOutputStream();
            Request request;
            // Request.parse returns null when the client closes its side, which ends the loop
            // normally.
            while ((request = Request.parse(input)) != null) {
                Response response = new Response(request);
                String method = request.method;
                // A request line that is not RTSP/1.x leaves uri null, and gets 400 whatever the
                // method.
                if (request.uri == null) {
                    response.status = Response.STATUS_BAD_REQUEST;
                } else if ("OPTIONS".equals(method)) {
                    response.headers.put("Public", "DESCRIBE,SETUP,TEARDOWN,PLAY,PAUSE");
                } else if ("DESCRIBE".equals(method)) {
                    // A repeated DESCRIBE keeps the existing session, so tracks already set up
                    // keep their ports.
                    if (session == null) {
                        session = UriParser.parse(request.uri);
                        synchronized (sessions) {
                            sessions.put(socket, session);
                        }
                    }
                    response.headers.put("Content-Base", request.uri.split("\\?")[0] + "/");
                    response.headers.put("Content-Type", "application/sdp");
                    // The SDP origin is this side's address on the connection, and its c= line
                    // carries the client's address.
                    response.body = session.getSessionDescription(socket.getLocalAddress().getHostAddress(),
                            socket.getInetAddress().getHostAddress());
                } else if ("SETUP".equals(method)) {
                    setup(request, response, session, socket);
                } else if ("PLAY".equals(method)) {
                    if (session == null) {
                        response.status = Response.STATUS_SESSION_NOT_FOUND;
                    } else if (!session.isStreaming()) {
                        // Posted before start() so the camera preview can release the camera
                        // first.
                        postMessage(MESSAGE_CAMERA_OPENING);
                        try {
                            session.start();
                            // Set only after a successful start, so only a connection that began
                            // streaming can later report STREAMING_STOPPED.
                            playing = true;
                            postMessage(MESSAGE_STREAMING_STARTED);
                        } catch (IOException | RuntimeException e) {
                            postError(e, ERROR_START_FAILED);
                            response.status = Response.STATUS_INTERNAL_SERVER_ERROR;
                        }
                    }
                } else if ("PAUSE".equals(method) || "TEARDOWN".equals(method)) {
                    // A client that tears down is answered, then its connection closes.
                } else {
                    response.status = Response.STATUS_BAD_REQUEST;
                }
                response.send(output);
                if ("TEARDOWN".equals(method)) {
                    break;
                }
            }
        } catch (IOException e) {
            // Also reached when stop() closes this socket under a blocked read.
            Log.d(TAG, "client gone: " + e.getMessage());
        } finally {
            synchronized (sessions) {
                sessions.remove(client);
            }
            if (session != null) {
                session.stop();
            }
            // Checked after this session has stopped, so the message goes out only when no other
            // client is still sending.
            if (playing && !isStreaming()) {
                postMessage(MESSAGE_STREAMING_STOPPED);
            }
        }
    }

    private static final Pattern TRACK = Pattern.compile("trackID=(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Accepts a port pair such as client_port=5000-5001, or a single port, client_port=5000.
     */
    private static final Pattern CLIENT_PORT = Pattern.compile("client_port=(\\d+)(?:-(\\d+))?", Pattern.CASE_INSENSITIVE);

    /** SETUP of one track over RTP/UDP; interleaved (RTP over the RTSP connection) is not offered. */
    private void setup(Request request, Response response, Session session, Socket socket) {
        Matcher track = TRACK.matcher(request.uri);
        // A URI without trackID selects track 0, the video slot.
        int trackId = track.find() ? Integer.parseInt(track.group(1)) : 0;
        if (session == null || !session.trackExists(trackId)) {
            response.status = Response.STATUS_SESSION_NOT_FOUND;
            return;
        }
        String transport = request.headers.get("transport");
        // A missing Transport header is matched as an empty string, so it ends in 461 like a
        // header without client_port.
        Matcher ports = CLIENT_PORT.matcher(transport != null ? transport : "");
        if (!ports.find()) {
            response.status = Response.STATUS_UNSUPPORTED_TRANSPORT;
            return;
        }
        int rtp = Integer.parseInt(ports.group(1));
        // With one port the RTCP port is the next one: client_port=5000 gives 5000 and 5001.
        int rtcp = ports.group(2) != null ? Integer.parseInt(ports.group(2)) : rtp + 1;
        Stream stream = session.getTrack(trackId);
        // RTP goes to the address of the RTSP connection, not to any destination named in the
        // Transport header.
        InetAddress destination = socket.getInetAddress();
        stream.setDestinationAddress(destination);
        stream.setDestinationPorts(rtp, rtcp);
        response.headers.put("Transport", "RTP/AVP/UDP;unicast;destination=" + destination.getHostAddress()
                + ";client_port=" + rtp + "-" + rtcp
                + ";ssrc=" + Integer.toHexString(stream.getSSRC()) + ";mode=play");
        // The same id is sent to every client, because Response takes it from a static value.
        response.headers.put("Session", response.sessionId);
        response.headers.put("Cache-Control", "no-cache");
    }

    /**
     * Listeners run on the calling thread, usually a client worker, while the list lock is held.
     */
    private void postMessage(int message) {
        synchronized (listeners) {
            for (CallbackListener l : listeners) {
                l.onMessage(this, message);
            }
        }
    }

    private void postError(Exception e, int error) {
        synchronized (listeners) {
            for (CallbackListener l : listeners) {
                l.onError(this, e, error);
            }
        }
    }

    /** One RTSP request: method, URI and headers (names lower case). */
    static class Request {
        private static final Pattern REQUEST_LINE = Pattern.compile("(\\w+)\\s+(\\S+)\\s+RTSP/1\\.\\d");
        private static final Pattern HEADER = Pattern.compile("([^:]+):\\s*(.*)");
        String method;
        String uri;
        final Map<String, String> headers = new HashMap<>();

        /**
         * Reads up to the blank line that ends a request; null at the end of the stream. A
         * request line that is no RTSP/1.0 line gives a request without uri.
         */
        static Request parse(BufferedReader input) throws IOException {
            String line = input.readLine();
            // Blank lines between requests are skipped, so stray CRLFs from the client do not
            // count as a request.
            while (line != null && line.isEmpty()) {
                line = input.readLine();
            }
            if (line == null) {
                return null;
            }
            Request request = new Request();
            Matcher matcher = REQUEST_LINE.matcher(line);
            if (matcher.matches()) {
                // Upper-casing lets "describe" match the comparisons in serve().
                request.method = matcher.group(1).toUpperCase(Locale.US);
                request.uri = matcher.group(2);
            }
            while ((line = input.readLine()) != null && !line.isEmpty()) {
                Matcher header = HEADER.matcher(line);
                if (header.matches()) {
                    // Names are lower-cased so lookups like "cseq" and "transport" ignore case; a
                    // repeated header keeps its last value.
                    request.headers.put(header.group(1).trim().toLowerCase(Locale.US), header.group(2).trim());
                }
            }
            return request;
        }
    }

    /** The answer to one request; the CSeq is echoed and the body is SDP where there is one. */
    static class Response {
        static final String STATUS_OK = "200 OK";
        static final String STATUS_BAD_REQUEST = "400 Bad Request";
        static final String STATUS_SESSION_NOT_FOUND = "454 Session Not Found";
        static final String STATUS_UNSUPPORTED_TRANSPORT = "461 Unsupported Transport";
        static final String STATUS_INTERNAL_SERVER_ERROR = "500 Internal Server Error";
        /**
         * Masking the sign bit keeps the hex id positive and at most eight digits, with no leading
         * ffffffff.
         */
        private static final String SESSION_ID = Integer.toHexString(new Random().nextInt() & 0x7fffffff);

        /**
         * Every handler that sets no status answers 200.
         */
        String status = STATUS_OK;
        String body = "";
        final String sessionId = SESSION_ID;
        final Map<String, String> headers = new java.util.LinkedHashMap<>();
        private final Request request;

        Response(Request request) {
            this.request = request;
        }

        void send(OutputStream output) throws IOException {
            StringBuilder text = new StringBuilder("RTSP/1.0 ").append(status).append("\r\n")
                    .append("Server: Fenvinor RTSP Server\r\n");
            String cseq = request.headers.get("cseq");
            // The client's CSeq is echoed so it can pair the answer with its request; a request
            // without one gets 0.
            text.append("CSeq: ").append(cseq != null ? cseq : "0").append("\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            byte[] content = body.getBytes("UTF-8");
            // The length counts the UTF-8 bytes of the body, and is 0 when there is no SDP.
            text.append("Content-Length: ").append(content.length).append("\r\n\r\n");
            output.write(text.toString().getBytes("UTF-8"));
            output.write(content);
            output.flush();
        }
    }
}
