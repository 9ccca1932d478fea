/*
 * Finds full-color cards by broadcasting a fixed six-byte probe and turning each reply into a
 * DiscoveredCard. parseResponse reads a little-endian header and command id, then passes the rest
 * to a parser chosen by that id. The basic and extended parsers also build a follow-up request to
 * the replying card and store it in card.packet. The detail parser fills card.json with network,
 * version, size, name and optional XML fields.
 */
package com.fenvinor.applibs.service.search;

import android.util.Log;

import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.config.CardHost;
import com.fenvinor.applibs.entity.DiscoveredCard;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.config.PacketFieldReader;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class FullColorSearchAdapter implements SearchAdapter {
    private static final byte[] requestPayload;

    static {
        requestPayload = new byte[]{0x02, 0x00, 0x00, 0x01, 0x01, 0x00};
    }

    @Override
    public SocketAddress getTargetAddress() {
        return getBroadcastAddress();
    }

    public InetSocketAddress getBroadcastAddress() {
        return new InetSocketAddress(CardHost.resolve("255.255.255.255"), 9527);
    }

    @Override
    public ByteBuffer getRequestBuffer() {
        return ByteBuffer.wrap(requestPayload);
    }

    @Override
    public DiscoveredCard parseResponse(InetSocketAddress address, ByteBuffer buffer) {
        // Forces little-endian order and rewinds to offset 0, so every read starts from the front
        // whatever state the caller left the buffer in.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(0);
        int header, commandId;

        // The 4-byte header and 2-byte command id need six bytes, so a shorter reply is dropped
        // before any read.
        if (buffer.limit() < 6) {
            return null;
        }
        header = buffer.getInt();
        // 消息类型
        commandId = buffer.getShort();
        // Address and port come from the UDP source, not the payload. An unknown command id still
        // returns a card with only these fields set.
        DiscoveredCard card = new DiscoveredCard();
        card.address = address.getAddress();
        card.port = address.getPort();
        card.cardType = CardType.FULL_COLOR;
        try {
            switch (commandId) {
                case (short) 0x0002:
                    parseBasicResponse(buffer, card);
                    break;
                case (short) 0x0004:
                    parseDetailResponse(buffer, card, header);
                    break;
                case (short) 0x0005:
                    parseExtendedResponse(buffer, card, header);
                    break;
                default:
                    break;
            }
        } catch (JSONException ex) {
            // A JSON or buffer-bound failure in any parser discards the whole card, so no
            // half-filled card is returned.
            Log.e("FCSearchAdapter", ex.toString());
            return null;
        } catch (BufferUnderflowException | BufferOverflowException | IndexOutOfBoundsException | IllegalArgumentException ex) {
            Log.w("FCSearchAdapter", ex.toString());
            return null;
        }
        return card;
    }

    /**
     * 写入消息头
     */
    private void writeHeader(ByteBuffer buffer, short commandId, String deviceId) {
        // Writes the header value and command id little-endian, then the device id bytes in the
        // default charset from offset 6. Jumping to 21 leaves unused id bytes zero and puts any
        // following field at offset 21.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0x01000003);
        buffer.putShort(commandId);
        buffer.put(deviceId.getBytes());
        buffer.position(21);
    }

    /**
     * 解析基本响应帧，并根据基本响应帧生成详细信息请求帧
     */
    private void parseBasicResponse(ByteBuffer buffer, DiscoveredCard card) {
        card.valid = true;
        card.cardId = PacketFieldReader.readFixedString(buffer);
        // 21 bytes hold exactly the header, so this request carries only command 0x0003 and this
        // card's id.
        ByteBuffer dest = ByteBuffer.allocate(21);
        // 写入消息头
        writeHeader(dest, (short) 0x0003, card.cardId);
        // 生成相应的报文请求包
        card.packet = new DatagramPacket(dest.array(), dest.capacity(), card.address, card.port);
    }

    /**
     * 解析详细信息响应帧
     */
    private void parseDetailResponse(ByteBuffer buffer, DiscoveredCard card, int header) throws JSONException {
        JSONObject cardJson = new JSONObject();
        card.cardId = PacketFieldReader.readFixedString(buffer);
        cardJson.put("model", buffer.get());
        try {
            JSONObject net = new JSONObject();
            // 跳过报文中的IP，使用来源地址
            PacketFieldReader.readIp(buffer);
            // readIp above only steps over the packet's IP. The stored ip is the reply's source
            // address with any slash removed.
            net.put("ip", card.address.toString().replace("/",""));
            net.put("mac", PacketFieldReader.readMac(buffer));
            net.put("netMask", PacketFieldReader.readIp(buffer));
            net.put("gateway", PacketFieldReader.readIp(buffer));
            net.put("dns", PacketFieldReader.readIp(buffer));
            card.json.put("net", net);
        } catch (UnknownHostException ex) {
            Log.w("FCSearchAdapter", ex.toString());
        }
        JSONObject version = new JSONObject();
        // Skips 4 bytes before the fpga version and 16 more before the main version. The offsets
        // are fixed, so every skip must match the frame layout.
        buffer.position(buffer.position() + 4);
        version.put("fpga", PacketFieldReader.readVersion(buffer));
        buffer.position(buffer.position() + 16);
        version.put("main", PacketFieldReader.readVersion(buffer));
        card.json.put("version", version);
        JSONObject size = new JSONObject();
        short width = buffer.getShort();
        short height = buffer.getShort();
        size.put("width", width);
        size.put("height", height);
        cardJson.put("size", size);
        buffer.get();
        cardJson.put("name", PacketFieldReader.readLengthString(buffer));

        // 控制卡类型
        if (header >= 0x1000003) {
            // A header at or above 0x1000003, such as the 0x01000003 this class writes, adds a
            // big-endian 2-byte length and that much XML text. Any failure here is printed and
            // skipped, so the card keeps what was already read.
            buffer.order(ByteOrder.BIG_ENDIAN);
            final short pktSize = buffer.getShort();

            try {
                byte[] bss = new byte[pktSize];
                buffer.get(bss);
                String str = new String(bss);
                cardJson.put("cpuType", XMLResolve.parseXmlString(str, "CPUType"));
                cardJson.put("isScreenOpen", XMLResolve.parseXmlString(str, "ScreenOnOff"));
                cardJson.put("ScreenR", XMLResolve.parseXmlString(str, "ScreenR"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        card.json.put("card", cardJson);
    }

    /**
     * 解析扩展信息响应帧，提取序列号，并生成带序列号的请求帧
     */
    private void parseExtendedResponse(ByteBuffer buffer, DiscoveredCard card, int header) throws JSONException {
        // The 4-byte sequence comes before the same body as a detail reply, so it must be read
        // first to line up the rest.
        int sequence = buffer.getInt();
        parseDetailResponse(buffer, card, header);
        // 25 bytes are the 21-byte header plus the sequence, written little-endian at offset 21,
        // so it goes back in the byte order it arrived in.
        ByteBuffer dest = ByteBuffer.allocate(25);
        writeHeader(dest, (short) 0x0006, card.cardId);
        // 写入序列号
        dest.putInt(sequence);
        // 构造包
        card.packet = new DatagramPacket(dest.array(), dest.array().length, card.address, card.port);
    }
}
