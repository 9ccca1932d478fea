/*
 * Contract for an outgoing media stream: callers set its destination address, ports and
 * time-to-live, start and stop it, build a session description, and read back ports, bitrate, SSRC
 * and streaming state.
 */
package com.galtedex.rtspserver.streaming;

import java.io.IOException;
import java.net.InetAddress;

public interface Stream {
	
	public abstract void start() throws IllegalStateException, IOException;

	
	public abstract void stop();

	
	public abstract String generateSessionDescription() throws IllegalStateException, IOException;

	
	public abstract int[] getDestinationPorts();
	
	public abstract int[] getLocalPorts();

	
	public abstract void setDestinationAddress(InetAddress dest);

	
	public abstract void setDestinationPorts(int rtpPort, int rtcpPort);

	
	public abstract void setDestinationPorts(int dport);

	
	public abstract long getBitrate();

	
	public abstract int getSSRC();
	
	public abstract boolean isStreaming();

	
	public abstract void setTimeToLive(int ttl) throws IOException;

}
