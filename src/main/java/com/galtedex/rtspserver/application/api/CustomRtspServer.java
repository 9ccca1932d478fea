/*
 * Subclass of RtspServer with no members of its own, so it behaves exactly as RtspServer.
 */
package com.galtedex.rtspserver.application.api;

import com.galtedex.rtspserver.streaming.rtsp.RtspServer;

public class CustomRtspServer extends RtspServer {
	
}
