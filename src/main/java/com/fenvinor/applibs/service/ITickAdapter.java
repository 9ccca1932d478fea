package com.fenvinor.applibs.service;

import com.fenvinor.applibs.entity.SyncMsg;

import java.net.DatagramPacket;

/**
 * Adapts one card family's UDP discovery protocol; the shown implementations are
 * FullColorTickAdapter and SimpleColorTickAdapter.
 */
public interface ITickAdapter {
    /**
     * Turns one received datagram into a SyncMsg; the shown implementations return null for
     * packets they cannot parse.
     */
    SyncMsg receive(DatagramPacket udpRPacket);

    int getType();

    DatagramPacket getFindCardPacket();
}
