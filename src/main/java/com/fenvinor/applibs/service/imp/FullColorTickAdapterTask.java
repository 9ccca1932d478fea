/*
 * Handles UDP discovery of full-colour cards: it holds one broadcast find-card packet for port
 * 9527 and turns received datagrams into SyncMsg objects. receive reads a little-endian header of
 * a 4-byte version and a 2-byte command, then parses find-card replies, card-info replies and
 * card-sent info feedback. A find-card reply gets a reply packet asking for card info. An info
 * packet fills msg.obj with net, version and card JSON, and feedback also gets an acknowledgement.
 * Packets too short for their header or body yield null.
 */
package com.fenvinor.applibs.service.imp;

import android.util.Log;

import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.service.ITickAdapter;
import com.fenvinor.applibs.transmit.fullColor.Misc;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class FullColorTickAdapterTask implements ITickAdapter{

    // UDP头4字节：版本号+大小端控制
    private static final int UDP_VAR = 16777216 + 3;
    private static final String TAG = "FC.TickAdapter";

    /**
     * Used only for the broadcast; replies go back to the sender's own address and port.
     */
    private static final int PORT = 9527;

    /**
     * Codes come in request and reply pairs. receive acts on REP_FIND_CARD, REP_GET_INFO and
     * CMD_CARD_INFO_FB, the last arriving from the card and answered with REP_CARD_INFO_FB.
     */
    private static final short CMD_FIND_CARD = (short) 0x01;
    private static final short REP_FIND_CARD = (short) 0x02;
    private static final short CMD_GET_INFO = (short) 0x03;
    private static final short REP_GET_INFO = (short) 0x04;
    private static final short CMD_CARD_INFO_FB = (short) 0x05;
    private static final short REP_CARD_INFO_FB = (short) 0x06;
    private static final short CMD_SET_NET_ADDR = (short) 0x07;
    private static final short REP_SET_NET_ADDR = (short) 0x08;
    private static final short CMD_GET_NET_ADDR = (short) 0x09;
    private static final short REP_GET_NET_ADDR = (short) 0x0A;

    private static final byte[] FIND_CARD_DATA = { 0x02, 0x00, 0x00, 0x01, 0x01, 0x00 };
    private DatagramPacket mFindCardPacket;

    public FullColorTickAdapterTask() {
        try {
            // Built once; stays null if the lookup throws.
            mFindCardPacket = new DatagramPacket(FIND_CARD_DATA, FIND_CARD_DATA.length,
                    InetAddress.getByName("255.255.255.255"), PORT);
        } catch (UnknownHostException e) {
        }
    }

    @Override
    public DatagramPacket getFindCardPacket() {
        return mFindCardPacket;
    }

    @Override public SyncMsg receive(DatagramPacket datagramPacket) {
        // getData returns the whole receive buffer, so the limit stops reads at the bytes actually
        // received.
        ByteBuffer b = ByteBuffer.wrap(datagramPacket.getData());
        ((Buffer) b).limit(datagramPacket.getLength());
        b.order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() < 4 + 2) {
            return null;
        }
        int iVersion = b.getInt(); // UDP版本号+大小端控制

        short cmd = b.getShort();

        SyncMsg msg = new SyncMsg();
        msg.ipAddress = datagramPacket.getAddress();
        msg.port = datagramPacket.getPort();
        msg.cardType = CardType.FULL_COLOR;

        // Unknown commands still return a message holding only address, port and card type.
        try {
            switch (cmd) {
                case REP_FIND_CARD:
                    parseFindCard(b, msg);
                    break;
                case REP_GET_INFO:
                    parseCardInfo(b, msg, iVersion);
                    break;
                case CMD_CARD_INFO_FB:
                    parseCardInfoFeedback(b, msg, iVersion);
                    break;
                default:
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            msg = null;
        } catch (BufferUnderflowException e) {
            Log.e(TAG, e.toString());
            msg = null;
        }

        return msg;
    }

    /**
     * Replies with a 21-byte CMD_GET_INFO request, made of a 4-byte version, a 2-byte command and
     * 15 id bytes, sent back to the sender.
     */
    private void parseFindCard(ByteBuffer b, SyncMsg msg) {
        msg.isTick = true;
        msg.cardId = Misc.parseCardID(b);
        // 声明并初始化回应包
        ByteBuffer bf = ByteBuffer.allocate(4 + 2 + 15);
        resetBuffer(bf, CMD_GET_INFO, msg.cardId);

        msg.reply = new DatagramPacket(bf.array(), bf.capacity(), msg.ipAddress, msg.port);
    }

    /**
     * Reads in this order: card id, model byte, reported IP, MAC, mask, gateway, DNS, 4 skipped
     * bytes, FPGA version, 16 skipped bytes, main version, width, height, one skipped byte and
     * name. When iVersion is at least UDP_VAR, a length-prefixed XML block follows.
     */
    private void parseCardInfo(ByteBuffer b, SyncMsg msg, int iVersion) throws JSONException {
        JSONObject jCard = new JSONObject();
        msg.cardId = Misc.parseCardID(b);
        jCard.put("model", b.get());
        try {

            JSONObject jNet = new JSONObject();
            // The reported address is skipped; the packet's sender address is used instead
            Misc.parseIpAddress(b);
            String ip = msg.ipAddress.toString();
            ip = ip.replace("/", "");
            jNet.put("ip", ip);
            jNet.put("mac", Misc.parseMacAddress(b));
            jNet.put("netMask", Misc.parseIpAddress(b));
            jNet.put("gateway", Misc.parseIpAddress(b));
            jNet.put("dns", Misc.parseIpAddress(b));
            msg.obj.put("net", jNet);
        } catch (UnknownHostException e) {
            Log.w(TAG, e.toString());
        }

        JSONObject jVersion = new JSONObject();
        // Checked explicitly because moving position past the limit throws
        // IllegalArgumentException, which receive does not catch.
        if (b.remaining() < 4) {
            throw new BufferUnderflowException();
        }
        ((Buffer) b).position(b.position() + 4);
        jVersion.put("fpga", Misc.parseVersion(b));
        if (b.remaining() < 16) {
            throw new BufferUnderflowException();
        }
        ((Buffer) b).position(b.position() + 16);
        jVersion.put("main", Misc.parseVersion(b));
        msg.obj.put("version", jVersion);

        JSONObject jSize = new JSONObject();
        int width = b.getShort();
        int height = b.getShort();
        jSize.put("width", width);
        jSize.put("height", height);
        jCard.put("size", jSize);

        b.get();
        jCard.put("name", Misc.parseName(b));
        //解析设备类型
        if(iVersion >= UDP_VAR){
            // This buffer belongs to one receive call, so the byte-order switch affects only the
            // rest of this packet.
            b.order(ByteOrder.BIG_ENDIAN);
            int leng = b.getShort();
            try {
                // This throw and any XML failure are caught below, so the card entry is still
                // stored without the keys not yet added.
                if (leng < 0 || leng > b.remaining()) {
                    throw new BufferUnderflowException();
                }
                byte[] tmp = new byte[leng];
                b.get(tmp);
                String xml = new String(tmp);
                int cpuType = XMLResolve.parseXmlString(xml, "CPUType");
                jCard.put("cpuType", cpuType);
                int isScreenOpen = XMLResolve.parseXmlString(xml, "ScreenOnOff");
                jCard.put("isScreenOpen", isScreenOpen);
                int rotate = XMLResolve.parseXmlString(xml, "ScreenR");
                jCard.put("ScreenR", rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        msg.obj.put("card", jCard);
    }

    private void parseCardInfoFeedback(ByteBuffer b, SyncMsg msg, int iVersion)
            throws JSONException {
        // The card's tag is read before the info body and echoed in the acknowledgement.
        int tag = b.getInt();
        parseCardInfo(b, msg, iVersion);
        // 声明并初始化回应包
        ByteBuffer bf = ByteBuffer.allocate(4 + 2 + 15 + 4);
        // The 25-byte buffer is the 21-byte header plus the tag, which lands at offsets 21–24
        // because resetBuffer leaves position at 21.
        resetBuffer(bf, REP_CARD_INFO_FB, msg.cardId);
        bf.putInt(tag);

        msg.reply = new DatagramPacket(bf.array(), bf.array().length, msg.ipAddress, msg.port);
    }

    /**
     * Forces position to 21 so later fields sit at a fixed offset. A shorter id leaves zero bytes,
     * and the id must fit in 15 bytes.
     */
    private void resetBuffer(ByteBuffer b, short cmd, String cardId) {
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(UDP_VAR);
        b.putShort(cmd);
        b.put(cardId.getBytes());
        ((Buffer) b).position(21);
    }

}
