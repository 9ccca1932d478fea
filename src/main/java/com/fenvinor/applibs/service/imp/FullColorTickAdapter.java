/*
 * Discovery adapter for full-color cards: it broadcasts a fixed request to UDP port 9527 and turns
 * each little-endian reply into a DiscoveredCard. parsePacket reads a version int and a function
 * short, then dispatches on the function: 0x02 yields a valid card carrying a 0x03 reply, 0x04
 * fills card details into the card's JSON, and 0x05 does the same after a reply id and prepares a
 * 0x06 reply echoing it. TickService decides whether to report the card or send that reply.
 */
package com.fenvinor.applibs.service.imp;

import android.util.Log;

import com.fenvinor.applibs.common.util.XmlDomUtils;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.config.CardHost;
import com.fenvinor.applibs.entity.DiscoveredCard;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.config.PacketFieldReader;
import com.fenvinor.applibs.service.TickAdapter;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FullColorTickAdapter implements TickAdapter {

    private static final byte[] HEADER = new byte[]{0x02, 0x00, 0x00, 0x01, 0x01, 0x00};

    private DatagramPacket broadcastPacket;

    public FullColorTickAdapter() {
        try {
            // Built once and reused for every tick; if the host fails to resolve, the field stays
            // null.
            broadcastPacket = new DatagramPacket(HEADER, HEADER.length, InetAddress.getByName(CardHost.resolve("255.255.255.255")), 9527);
        } catch (UnknownHostException e) {
            /// wow, this should never happen.
        }
    }

    /**
     * Fills a 21-byte reply header: a 4-byte int, the 2-byte function, then the card id bytes from
     * offset 6, so the id must fit in 15 bytes or put overflows; position(21) leaves unused id
     * bytes zero and puts the cursor where any extra field goes.
     */
    private void writeHeader(ByteBuffer bb, short function, String cardId) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(0x01000003);
        bb.putShort(function);
        bb.put(cardId.getBytes());
        bb.position(21);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public DatagramPacket getRequestPacket() {
        return broadcastPacket;
    }

    @Override
    public DiscoveredCard parsePacket(DatagramPacket packet) {
        // The limit is set to the received length because the backing array is the whole receive
        // buffer, so reads past the datagram throw instead of seeing stale bytes.
        ByteBuffer bb = ByteBuffer.wrap(packet.getData());
        bb.limit(packet.getLength());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        int version = bb.getInt(); // Version
        short cmd = bb.getShort(); // Function
        DiscoveredCard card = new DiscoveredCard();
        card.address = packet.getAddress();
        card.port = packet.getPort();
        card.cardType = CardType.FULL_COLOR;
        // Unknown function codes fall through and return a card with only address, port and type
        // set; a JSONException in either info branch makes the result null.
        switch (cmd) {
            case 0x02:
                parseCardAck(bb, card);
                break;
            case 0x04:
                try {
                    parseCardInfo(bb, card, version);
                } catch (JSONException e) {
                    Log.e("FC.TickAdapter", e.toString());
                    card = null;
                }
                break;
            case 0x05:
                try {
                    parseCardInfoWithReply(bb, card, version);
                } catch (JSONException e) {
                    Log.e("FC.TickAdapter", e.toString());
                    card = null;
                }
                break;
        }
        return card;
    }

    /**
     * Marks the card valid, reads its id and prepares a 21-byte 0x03 reply addressed back to the
     * sender.
     */
    private void parseCardAck(ByteBuffer bb, DiscoveredCard card) {
        card.valid = true;
        card.cardId = PacketFieldReader.readFixedString(bb);
        bb = ByteBuffer.allocate(21);
        writeHeader(bb, (short) 0x03, card.cardId);
        card.packet = new DatagramPacket(bb.array(), bb.capacity(), card.address, card.port);
    }

    /**
     * Fields are read in strict order, so each read depends on the exact byte count of the ones
     * before it.
     */
    private void parseCardInfo(ByteBuffer bb, DiscoveredCard card, int version) throws JSONException {
        JSONObject jsonCard = new JSONObject();
        card.cardId = PacketFieldReader.readFixedString(bb);
        jsonCard.put("model", bb.get());
        try {
            JSONObject jsonNet = new JSONObject();
            // the IP field is skipped, the sender address is used instead
            PacketFieldReader.readIp(bb);
            jsonNet.put("ip", card.address.getHostAddress());
            jsonNet.put("mac", PacketFieldReader.readMac(bb));
            jsonNet.put("netMask", PacketFieldReader.readIp(bb));
            jsonNet.put("gateway", PacketFieldReader.readIp(bb));
            jsonNet.put("dns", PacketFieldReader.readIp(bb));
            card.json.put("net", jsonNet);
        } catch (UnknownHostException e) {
            Log.w("FC.TickAdapter", e.getMessage());
        }
        // The fixed 4- and 16-byte skips step over fields not stored here, keeping the two version
        // reads aligned.
        JSONObject jsonVer = new JSONObject();
        bb.position(bb.position() + 4);
        jsonVer.put("fpga", PacketFieldReader.readVersion(bb));
        bb.position(bb.position() + 16);
        jsonVer.put("main", PacketFieldReader.readVersion(bb));
        card.json.put("version", jsonVer);
        JSONObject jsonSize = new JSONObject();
        short w = bb.getShort();
        short h = bb.getShort();
        jsonSize.put("width", w);
        jsonSize.put("height", h);
        jsonCard.put("size", jsonSize);
        byte nameSize = bb.get();
        jsonCard.put("name", PacketFieldReader.readLengthString(bb));
        // Only replies whose version int is at least 0x01000003 carry a trailing XML block, whose
        // 2-byte size is read big-endian unlike the rest of the packet.
        if (version >= 0x01000003) {
            bb.order(ByteOrder.BIG_ENDIAN);
            short xmlSize = bb.getShort();
            // A size larger than what remains means no extended XML, so the block is skipped; a
            // negative size fails at array creation and is swallowed by the catch below, as are
            // XML parse errors.
            if (xmlSize > bb.remaining()) {
                // 没有扩展的XML配置
            } else {
                try {
                    byte[] xmlBytes = new byte[xmlSize];
                    bb.get(xmlBytes);
                    Document document = XmlDomUtils.loadFromString(new String(xmlBytes));
                    if (document != null) {
                        Element element = document.getDocumentElement();
                        int cpuType = XMLResolve.getIntValue(element, "CPUType", "Value");
                        int isScreenOpen = XMLResolve.getIntValue(element, "ScreenOnOff", "Value");
                        int screenR = XMLResolve.getIntValue(element, "ScreenR", "Value");
                        jsonCard.put("cpuType", cpuType);
                        jsonCard.put("isScreenOpen", isScreenOpen);
                        jsonCard.put("ScreenR", screenR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        card.json.put("card", jsonCard);
    }

    /**
     * The 4-byte reply id comes before the normal info body; it is echoed after the 21-byte
     * header, giving a 25-byte 0x06 reply.
     */
    private void parseCardInfoWithReply(ByteBuffer bb, DiscoveredCard card, int version) throws JSONException {
        int replyId = bb.getInt();
        parseCardInfo(bb, card, version);
        bb = ByteBuffer.allocate(25);
        writeHeader(bb, (short) 0x06, card.cardId);
        bb.putInt(replyId);
        card.packet = new DatagramPacket(bb.array(), bb.array().length, card.address, card.port);
    }

}
