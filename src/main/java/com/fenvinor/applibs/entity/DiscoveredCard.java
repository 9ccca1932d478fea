/*
 * Plain holder for a discovered card: the received datagram, sender address and port, card type
 * and id, a JSON object for its data, and a valid flag that starts false.
 */
package com.fenvinor.applibs.entity;

import com.fenvinor.applibs.entity.enumeration.CardType;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.json.JSONObject;

//发现的接收卡的临时类，非存储使用类。
public class DiscoveredCard {
    public final JSONObject json = new JSONObject();
    public boolean valid = false;
    public DatagramPacket packet;
    public CardType cardType;
    public String cardId;
    public InetAddress address;
    public int port;
}
