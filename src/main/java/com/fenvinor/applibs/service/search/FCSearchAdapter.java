package com.fenvinor.applibs.service.search;

import android.util.Log;

import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.transmit.fullColor.Misc;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class FCSearchAdapter implements ISearchAdapter {
    private static final String TAG = "FCSearchAdapter";

    /**
     * Written into every outgoing header by resetBuffer, and also the lowest received version for
     * which parseCardInfo expects a trailing XML block.
     */
    private static final int VERSION = 0x01000003;
    private static final String SCAN_HOST = "255.255.255.255";
    private static final int SCAN_PORT = 9527;
    private static final short CMD_FIND_CARD = 0x0001;
    private static final short REP_FIND_CARD = 0x0002;
    private static final short CMD_GET_INFO = 0x0003;
    private static final short REP_GET_INFO = 0x0004;
    private static final short CMD_CARD_INFO_FB = 0x0005;
    private static final short REP_CARD_INFO_FB = 0x0006;
    private static final short CMD_SET_NET_ADDR = 0x0007;
    private static final short REP_SET_NET_ADDR = 0x0008;
    private static final short CMD_GET_NET_ADDR = 0x0009;
    private static final short REP_GET_NET_ADDR = 0x000a;

    /**
     * Sent unchanged as the broadcast probe; unlike the replies it is not built through
     * resetBuffer.
     */
    private static final byte[] FIND_CARD_DATA = {0x02, 0x00, 0x00, 0x01, 0x01, 0x00};

    @Override
    public InetSocketAddress getScanAddress() {
        return new InetSocketAddress(SCAN_HOST, SCAN_PORT);
    }

    @Override
    public ByteBuffer getScanData() {
        return ByteBuffer.wrap(FIND_CARD_DATA);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public SyncMsg onReceive(InetSocketAddress addr, ByteBuffer buffer) {
        // Resetting order and position matters because the same buffer may arrive with a different
        // order or position from earlier use; position 0 makes the header reads absolute.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(0);
        // The header is 4 version bytes plus 2 command bytes, so anything shorter is dropped
        // before a SyncMsg is created.
        if (buffer.remaining() < 6) {
            return null;
        }
        int version = buffer.getInt();
        short command = buffer.getShort();

        SyncMsg msg = new SyncMsg();
        msg.ipAddress = addr.getAddress();
        msg.port = addr.getPort();
        msg.cardType = CardType.FULL_COLOR;
        try {
            // An unrecognised command still returns a SyncMsg, carrying only address, port and
            // card type.
            switch (command) {
                case REP_FIND_CARD:
                    parseFindCard(buffer, msg);
                    break;

                case REP_GET_INFO:
                    parseCardInfo(buffer, msg, version);
                    break;

                case CMD_CARD_INFO_FB:
                    parseCardInfoFeedback(buffer, msg, version);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return null;
        } catch (BufferUnderflowException e) {
            Log.w(TAG, e.toString());
            return null;
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            Log.w(TAG, e.toString());
            return null;
        }
        return msg;
    }

    /**
     * Builds the common reply header: version at offset 0, command at 4 and the card id bytes
     * (platform default charset) from offset 6.
     */
    private void resetBuffer(ByteBuffer buffer, short command, String id) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(VERSION);
        buffer.putShort(command);
        buffer.put(id.getBytes());
        // Forcing position 21 leaves the id area fixed at offsets 6 to 20, so a following putInt
        // lands at 21 whatever the id length; for a 21-byte buffer nothing more fits.
        buffer.position(21);
    }

    private void parseFindCard(ByteBuffer buffer, SyncMsg msg) {
        // Marks the message as a presence tick and queues a 21-byte GET_INFO request for the card
        // that answered.
        msg.isTick = true;
        msg.cardId = Misc.parseCardID(buffer);

        ByteBuffer reply = ByteBuffer.allocate(21);
        resetBuffer(reply, CMD_GET_INFO, msg.cardId);
        msg.reply = new DatagramPacket(reply.array(), reply.capacity(), msg.ipAddress, msg.port);
    }

    /**
     * Reads fields strictly in wire order (id, model byte, network block, versions, size, type,
     * name, optional XML), so a change to any step shifts every field after it.
     */
    private void parseCardInfo(ByteBuffer buffer, SyncMsg msg, int version) throws JSONException {
        JSONObject cardObj = new JSONObject();

        msg.cardId = Misc.parseCardID(buffer);
        cardObj.put("model", buffer.get());

        try {
            JSONObject netObj = new JSONObject();
            // the reported IP is skipped; the sender address is used instead
            Misc.parseIpAddress(buffer);
            // The '/' that InetAddress.toString puts before the address is removed so only the
            // address text is stored.
            String s = msg.ipAddress.toString();
            s = s.replace("/", "");
            netObj.put("ip", s);
            netObj.put("mac", Misc.parseMacAddress(buffer));
            netObj.put("netMask", Misc.parseIpAddress(buffer));
            netObj.put("gateway", Misc.parseIpAddress(buffer));
            netObj.put("dns", Misc.parseIpAddress(buffer));
            msg.obj.put("net", netObj);
        } catch (UnknownHostException e) {
            Log.w(TAG, e.toString());
        }

        JSONObject versionObj = new JSONObject();
        // Four bytes are skipped before the FPGA version and sixteen before the main version.
        buffer.position(buffer.position() + 4);
        versionObj.put("fpga", Misc.parseVersion(buffer));
        buffer.position(buffer.position() + 16);
        versionObj.put("main", Misc.parseVersion(buffer));
        msg.obj.put("version", versionObj);

        JSONObject sizeObj = new JSONObject();
        // Read as signed little-endian shorts, so a raw width of 0x8000 comes out as -32768.
        int width = buffer.getShort();
        int height = buffer.getShort();
        sizeObj.put("width", width);
        sizeObj.put("height", height);
        cardObj.put("size", sizeObj);

        buffer.get(); // card type
        cardObj.put("name", Misc.parseName(buffer));

        //高版本协议
        if (version >= 0x01000003) {
            //Xml 数据
            buffer.order(ByteOrder.BIG_ENDIAN);
            short sizeOfXml = buffer.getShort();
            // Errors inside this block are printed and ignored, so "card" is still stored without
            // the XML keys; the length read above is outside it and an underflow there drops the
            // message.
            try {
                byte[] xmlByte = new byte[sizeOfXml];
                buffer.get(xmlByte);
                String xmlString = new String(xmlByte);

                //CPU型号
                int CPUType = XMLResolve.parseXmlString(xmlString, "CPUType");
                cardObj.put("cpuType", CPUType);

                //屏幕状态
                int isScreenOpen = XMLResolve.parseXmlString(xmlString, "ScreenOnOff");
                cardObj.put("isScreenOpen", isScreenOpen);

                int rotate = XMLResolve.parseXmlString(xmlString, "ScreenR");
                cardObj.put("ScreenR", rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        msg.obj.put("card", cardObj);
    }

    private void parseCardInfoFeedback(ByteBuffer buffer, SyncMsg msg, int version)
            throws JSONException {
        // The feedback index precedes the card info and must be read first so parseCardInfo starts
        // at the card id.
        int idx = buffer.getInt();
        parseCardInfo(buffer, msg, version);

        ByteBuffer reply = ByteBuffer.allocate(25);
        resetBuffer(reply, REP_CARD_INFO_FB, msg.cardId);
        // Fills offsets 21 to 24 of the 25-byte reply, after the header that resetBuffer wrote.
        reply.putInt(idx);
        msg.reply = new DatagramPacket(reply.array(), reply.array().length, msg.ipAddress, msg.port);
    }
}
