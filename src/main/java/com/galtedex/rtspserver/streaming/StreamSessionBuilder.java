package com.galtedex.rtspserver.streaming;

/**
 * The name the main camera screen uses for the session builder; getInstance() gives the one
 * SessionBuilder.
 */
public class StreamSessionBuilder extends SessionBuilder {
    private StreamSessionBuilder() {
    }
}
