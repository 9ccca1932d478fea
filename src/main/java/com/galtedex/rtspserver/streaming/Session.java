/*
 * Keeps the per-client tracks in two fixed slots, indexed by SETUP's trackID: slot 0 video, slot 1
 * audio. The RTSP server asks it for the SDP on DESCRIBE, then starts and stops every present
 * track together on PLAY and at disconnect.
 */
package com.galtedex.rtspserver.streaming;

import java.io.IOException;

/**
 * The tracks one RTSP client asked for: track 0 video, track 1 audio (either may be absent).
 */
public class Session {
    /**
     * Always length 2; a null slot means that track was not requested.
     */
    private final Stream[] tracks;

    public Session(Stream video, Stream audio) {
        tracks = new Stream[]{video, audio};
    }

    public boolean trackExists(int id) {
        // Bounds are checked first, so a trackID such as 5 or -1 from a client URI gives false
        // instead of an exception.
        return id >= 0 && id < tracks.length && tracks[id] != null;
    }

    public Stream getTrack(int id) {
        return trackExists(id) ? tracks[id] : null;
    }

    /** SDP (RFC 4566) of the session as served from address origin to client destination. */
    public String getSessionDescription(String origin, String destination) throws IOException {
        StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(System.currentTimeMillis()).append(" 0 IN IP4 ").append(origin).append("\r\n")
                .append("s=Unnamed\r\n")
                .append("i=N/A\r\n")
                .append("c=IN IP4 ").append(destination).append("\r\n")
                .append("t=0 0\r\n")
                .append("a=recvonly\r\n");
        // The track SDP blocks follow the session lines in slot order, so the video block comes
        // before the audio block.
        for (Stream track : tracks) {
            if (track != null) {
                sdp.append(track.generateSessionDescription());
            }
        }
        return sdp.toString();
    }

    /** Starts every track that was set up. */
    public void start() throws IOException {
        for (Stream track : tracks) {
            // A zero RTP port means SETUP never reached this track; skipping it avoids the
            // no-destination exception from MediaStream.start().
            if (track != null && track.getDestinationPorts()[0] != 0) {
                track.start();
            }
        }
    }

    public void stop() {
        for (Stream track : tracks) {
            if (track != null) {
                track.stop();
            }
        }
    }

    public boolean isStreaming() {
        for (Stream track : tracks) {
            if (track != null && track.isStreaming()) {
                return true;
            }
        }
        return false;
    }
}
