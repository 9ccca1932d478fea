/*
 * Contract for one card discovery protocol: where to send the probe, its bytes, and how a reply
 * becomes a card.
 */
package com.fenvinor.applibs.service.search;

import com.fenvinor.applibs.entity.DiscoveredCard;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public interface SearchAdapter
{
    SocketAddress getTargetAddress();

    ByteBuffer getRequestBuffer();

    DiscoveredCard parseResponse(InetSocketAddress addr, ByteBuffer buffer);
}
