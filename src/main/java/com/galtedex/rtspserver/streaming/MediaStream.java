package com.galtedex.rtspserver.streaming;

import com.galtedex.rtspserver.streaming.rtp.RtpSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

/**
 * A stream sent over RTP/UDP to one client: destination, ports, SSRC and the sending thread.
 * Subclasses give the SDP lines, the RTP clock and the frames of their source.
 */
public abstract class MediaStream implements Stream {
    protected final int ssrc = new Random().nextInt();
    protected InetAddress destination;
    protected int rtpPort;
    protected int rtcpPort;
    protected int ttl = 64;
    protected long bitrate;
    private RtpSocket socket;
    private Thread sender;
    private volatile boolean streaming;

    /** The SDP media lines of this stream, ending with a control line for trackId. */
    protected abstract String mediaDescription();

    /** RTP clock rate of the payload. */
    protected abstract int clockRate();

    /** Frames per second sent. */
    protected abstract int frameRate();

    /** Payload of the next frame, or null when the source gives none. */
    protected abstract byte[] nextFrame() throws IOException;

    @Override
    public synchronized void start() throws IllegalStateException, IOException {
        if (destination == null || rtpPort == 0) {
            throw new IllegalStateException("no destination set up");
        }
        if (streaming) {
            return;
        }
        socket = new RtpSocket(destination, rtpPort, ssrc);
        streaming = true;
        // The sender keeps its own reference: stop() clears the field while a frame may be on its
        // way, and sending on the closed socket ends the loop.
        final RtpSocket out = socket;
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                long period = 1000L / Math.max(1, frameRate());
                long timestamp = 0;
                while (streaming) {
                    try {
                        byte[] frame = nextFrame();
                        if (frame != null) {
                            out.send(frame, timestamp);
                        }
                        timestamp += clockRate() / Math.max(1, frameRate());
                        Thread.sleep(period);
                    } catch (InterruptedException | IOException e) {
                        synchronized (MediaStream.this) {
                            if (sender == Thread.currentThread()) {
                                stop();
                            }
                        }
                        break;
                    }
                }
            }
        }, "RtpSender");
        sender.start();
    }

    @Override
    public synchronized void stop() {
        streaming = false;
        if (sender != null) {
            sender.interrupt();
            sender = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public String generateSessionDescription() {
        return mediaDescription();
    }

    @Override
    public int[] getDestinationPorts() {
        return new int[]{rtpPort, rtcpPort};
    }

    @Override
    public int[] getLocalPorts() {
        RtpSocket s = socket;
        int port = s != null ? s.getLocalPort() : 0;
        return new int[]{port, port + 1};
    }

    @Override
    public void setDestinationAddress(InetAddress dest) {
        destination = dest;
    }

    @Override
    public void setDestinationPorts(int rtpPort, int rtcpPort) {
        this.rtpPort = rtpPort;
        this.rtcpPort = rtcpPort;
    }

    @Override
    public void setDestinationPorts(int dport) {
        // An odd port is taken as the RTCP one of the pair.
        setDestinationPorts(dport % 2 == 1 ? dport - 1 : dport, dport % 2 == 1 ? dport : dport + 1);
    }

    @Override
    public long getBitrate() {
        return bitrate;
    }

    @Override
    public int getSSRC() {
        return ssrc;
    }

    @Override
    public boolean isStreaming() {
        return streaming;
    }

    @Override
    public void setTimeToLive(int ttl) {
        this.ttl = ttl;
    }
}
