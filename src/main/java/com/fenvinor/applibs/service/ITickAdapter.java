package com.fenvinor.applibs.service;

import com.fenvinor.applibs.entity.DiscoveredCard;

import java.net.DatagramPacket;

/**
 * Adapts one card family's UDP discovery protocol; the shown implementations are
 * FullColorTickAdapter and SimpleColorTickAdapter.
 */
public interface ITickAdapter {
    /**
     * Turns one received datagram into a DiscoveredCard; the shown implementations return null for
     * packets they cannot parse.
     */
    DiscoveredCard receive(DatagramPacket udpRPacket);

    int getType();

    DatagramPacket getFindCardPacket();
}
