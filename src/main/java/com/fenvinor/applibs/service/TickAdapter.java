/*
 * Per-card-family discovery strategy: supplies a type code, a broadcast request and a reply
 * parser.
 */
package com.fenvinor.applibs.service;

import com.fenvinor.applibs.entity.DiscoveredCard;

import java.net.DatagramPacket;

public interface TickAdapter {

    int getType();

    DatagramPacket getRequestPacket();

    DiscoveredCard parsePacket(DatagramPacket packet);

}
