/*
 * Discovery adapter for simple-color cards: it broadcasts a GET_PARAMETERS command on UDP port
 * 6101 and decodes GET_PARAMETERS replies into a DiscoveredCard whose JSON holds 'net' and 'card'
 * objects. parseStatus reads up to six flag bytes at fixed positions, then consumes optional
 * fields one after another, each present only when its bit is set, so the bit order fixes the byte
 * layout. Gaps are filled afterwards: the model is derived from the device id, and screen size
 * gets defaults in one case.
 */
package com.fenvinor.applibs.service.imp;

import android.util.Log;

import com.fenvinor.applibs.data.PacketConstants;
import com.fenvinor.applibs.config.CardHost;
import com.fenvinor.applibs.entity.DiscoveredCard;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.transmit.CommandPacket;
import com.fenvinor.applibs.transmit.CommandType;
import com.fenvinor.applibs.transmit.PacketFieldCodec;
import com.fenvinor.applibs.transmit.ReplyFrame;
import com.fenvinor.applibs.service.TickAdapter;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleColorTickAdapter implements TickAdapter {

    private DatagramPacket packet;

    /**
     * Built once with an empty id string; if resolving the broadcast host fails, the packet stays
     * null.
     */
    public SimpleColorTickAdapter() {
        try {
            byte[] data = CommandPacket.buildPacket(CommandType.GET_PARAMETERS,
                    "",
                    PacketConstants.commandE,
                    PacketConstants.commandE.length);
            this.packet = new DatagramPacket(
                    data, data.length,
                    InetAddress.getByName(CardHost.resolve("255.255.255.255")), 6101);
        } catch (UnknownHostException e) {
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public DatagramPacket getRequestPacket() {
        return this.packet;
    }

    @Override
    public DiscoveredCard parsePacket(DatagramPacket packet) {
        ReplyFrame reply = new ReplyFrame(packet.getData(), packet.getLength());
        reply.isSuccess();
        // Every reply yields a card, even when the command code is not GET_PARAMETERS; a
        // JSONException keeps whatever fields were filled before it.
        DiscoveredCard card = new DiscoveredCard();
        card.cardType = CardType.SIMPLE_COLOR;
        card.cardId = reply.getDeviceId();
        card.address = packet.getAddress();
        card.port = packet.getPort();
        try {
            switch (reply.getCommandCode()) {
                case GET_PARAMETERS:
                    parseStatus(reply.getPayload(), card);
                    break;
            }
        } catch (JSONException e) {
            Log.w("SC.TickAdapter", e.toString());
        }
        return card;
    }

    private void parseStatus(ByteBuffer bb, DiscoveredCard card) throws JSONException {
        // These are absolute indexes into the backing array, read regardless of the buffer's
        // position; the position is moved past the flag header just after.
        byte firstProperty = bb.array()[29];//第一参数
        byte secProperty = bb.array()[30];//第二参数
        byte thirdProperty = bb.array()[31];//第三参数
        byte forthProperty = bb.array()[32];//第四个参数
        byte fiveProperty = bb.array()[33];//第五个参数
        byte sixthProperty = 0;//第六个参数

        // firstProperty sets the header length: 6 means no sixth flag byte, so sixthProperty stays
        // 0, its fields are skipped and the cursor moves 6; 7 or any other value reads the sixth
        // flag from index 34 and moves 7.
        if (7 == firstProperty) {
            sixthProperty = bb.array()[34];
            bb.position(bb.position() + 7);
        } else if (6 == firstProperty) {
            bb.position(bb.position() + 6);
        } else {
            sixthProperty = bb.array()[34];
            bb.position(bb.position() + 7);
        }

        JSONObject card_json = new JSONObject();
        int mask;

        // 分辩率
        JSONObject size_json = new JSONObject();
        // Fields follow in bit order with fixed widths; for example secProperty 0x05 consumes a
        // 2-byte width and then a 1-byte colorMode, with no height entry.
        mask = 0x1;
        if (mask == (secProperty & mask)) {
            // Big-endian is set only here and after the name; if width is absent, height and later
            // multi-byte reads use whatever order the payload buffer already had.
            bb.order(ByteOrder.BIG_ENDIAN);
            size_json.put("width", bb.getShort());
        }
        mask = 0x2;
        if (mask == (secProperty & mask)) {
            size_json.put("height", bb.getShort());
        }
        card_json.put("size", size_json);


        mask = 0x4;
        if (mask == (secProperty & mask)) {
            card_json.put("colorMode", bb.get());
        }

        mask = 0x8;
        if (mask == (secProperty & mask)) {
            card_json.put("grayMode", bb.get());
        }

        mask = 0x10;
        if (mask == (secProperty & mask)) {
            card_json.put("screenMode", bb.get());
        }

        mask = 0x20;
        if (mask == (secProperty & mask)) {
            card_json.put("playMode", bb.get());
        }

        mask = 0x40;
        if (mask == (secProperty & mask)) {
            card_json.put("OEProperty", bb.get());
        }

        mask = 0x80;
        if (mask == (secProperty & mask)) {
            card_json.put("dataProperty", bb.get());
        }

        mask = 0x1;
        if (mask == (thirdProperty & mask)) {
            card_json.put("isUsing138", bb.get());
        }

        mask = 0x4;
        if (mask == (thirdProperty & mask)) {
            card_json.put("lockProperty", bb.get());
        }

        mask = 0x8;
        if (mask == (thirdProperty & mask)) {
            card_json.put("freshFrequence", bb.get());
        }

        mask = 0x20;
        if (mask == (thirdProperty & mask)) {
            // IP设置
            JSONObject ip_json = new JSONObject();
            // A zero first int means DHCP; the reported IP int is then read and dropped in favor
            // of the sender's address, followed by mask, DNS and MAC.
            ip_json.put("dhcp", bb.getInt() == 0);
            ip_json.put("ip", card.address.getHostAddress());
            bb.getInt();
            ip_json.put("netMask", PacketFieldCodec.readIp(bb));  // 子网掩码
            ip_json.put("dns", PacketFieldCodec.readIp(bb));      // DNS
            ip_json.put("mac", PacketFieldCodec.readMac(bb));      // MAC地址
            card.json.put("net", ip_json);
        } else {
            // Without the IP block, the net object still records the sender address.
            JSONObject net_json = new JSONObject();
            net_json.put("ip", card.address.getHostAddress());
            card.json.put("net", net_json);
        }

        mask = 0x4;
        if (mask == (forthProperty & mask)) {
            card_json.put("name", PacketFieldCodec.readName(bb));
            // Reads after the name are big-endian whatever the earlier flags were.
            bb.order(ByteOrder.BIG_ENDIAN);
        }

        mask = 0x8;
        if (mask == (forthProperty & mask)) {
            // 异形屏
            JSONObject crossScreen_json = new JSONObject();
            // Twelve shorts, 24 bytes: x, y, width and height for the top, middle and bottom
            // regions.
            crossScreen_json.put("topX", bb.getShort());
            crossScreen_json.put("topY", bb.getShort());
            crossScreen_json.put("topWidth", bb.getShort());
            crossScreen_json.put("topHeight", bb.getShort());
            crossScreen_json.put("middleX", bb.getShort());
            crossScreen_json.put("middleY", bb.getShort());
            crossScreen_json.put("middleWidth", bb.getShort());
            crossScreen_json.put("middleHeight", bb.getShort());
            crossScreen_json.put("bottomX", bb.getShort());
            crossScreen_json.put("bottomY", bb.getShort());
            crossScreen_json.put("bottomWidth", bb.getShort());
            crossScreen_json.put("bottomHeight", bb.getShort());
            card_json.put("crossScreen", crossScreen_json);
        }

        mask = 0x20;
        if (mask == (forthProperty & mask)) {
            //自动开关显示屏
            JSONObject switchPams_json = new JSONObject();
            // Two 3-byte times converted by byteArray3ToInt, then one enable byte where only the
            // value 1 counts as enabled; the block is 7 bytes.
            byte[] switch_on_time = new byte[3];
            byte[] switch_off_time = new byte[3];
            switch_on_time[0] = bb.get();
            switch_on_time[1] = bb.get();
            switch_on_time[2] = bb.get();
            switchPams_json.put("mSwitchOnTime", CardSyncModel.byteArray3ToInt(switch_on_time));

            switch_off_time[0] = bb.get();
            switch_off_time[1] = bb.get();
            switch_off_time[2] = bb.get();
            switchPams_json.put("mSwitchOffTime", CardSyncModel.byteArray3ToInt(switch_off_time));
            if (bb.get() == 1) {
                switchPams_json.put("mEnable", true);
            } else {
                switchPams_json.put("mEnable", false);
            }
            card_json.put("switchPams", switchPams_json);
        }

        mask = 0x40;
        if (mask == (forthProperty & mask)) {
            // 亮度控制模式
            JSONObject mBrightModel_json = new JSONObject();
            mBrightModel_json.put("brightType", bb.get());
            // Bits 0, 1 and 2 of this byte are the first, second and third enable flags; for
            // example 0x05 sets first and third and clears second.
            byte bright = (byte) bb.get();
            boolean isSecond = (bright >> 1 & 0x1) == 1;
            boolean isThird = (bright >> 2 & 0x1) == 1;
            boolean isFirst = (bright >> 0 & 0x1) == 1;
            mBrightModel_json.put("isFirstBrightEnable", isFirst);
            mBrightModel_json.put("isSecondBrightEnable", isSecond);
            mBrightModel_json.put("isThirdBrightEnable", isThird);
            // The one value byte is stored as both the default and the first brightness.
            byte brightValue = bb.get();
            mBrightModel_json.put("defaultBrightValue", brightValue);
            mBrightModel_json.put("firstBrightValue", brightValue);
            mBrightModel_json.put("secondBrightValue", bb.get());
            mBrightModel_json.put("thirdBrightValue", bb.get());
            // 亮度时间
            byte[] haul = new byte[3];
            haul[0] = bb.get();
            haul[1] = bb.get();
            haul[2] = bb.get();
            mBrightModel_json.put("firstBrightTimeSeconds", CardSyncModel.byteArray3ToInt(haul));
            haul[0] = bb.get();
            haul[1] = bb.get();
            haul[2] = bb.get();
            mBrightModel_json.put("secondBrightTimeSeconds", CardSyncModel.byteArray3ToInt(haul));
            haul[0] = bb.get();
            haul[1] = bb.get();
            haul[2] = bb.get();
            mBrightModel_json.put("thirdBrightTimeSeconds", CardSyncModel.byteArray3ToInt(haul));
            card_json.put("brightNess", mBrightModel_json);
        }
        mask = 0x80;
        if (mask == (forthProperty & mask)) {
            // 映射按钮
            JSONObject buttonUsing_json = new JSONObject();
            buttonUsing_json.put("button1", bb.get());
            buttonUsing_json.put("button2", bb.get());
            buttonUsing_json.put("button3", bb.get());
            buttonUsing_json.put("button4", bb.get());
            card_json.put("buttonUsing", buttonUsing_json);
        }

        mask = 0x1;
        if (mask == (fiveProperty & mask)) {
            // 板卡型号
            card_json.put("model", bb.getShort());
        }

        mask = 0x8;
        if (mask == (fiveProperty & mask)) {
            card_json.put("isScreenOpen", bb.get());
        }

        mask = 0x20;
        if (mask == (fiveProperty & mask)) {
            // Exactly 32 bytes are consumed for the version string, whatever its decoded length.
            byte bytes[] = new byte[32];
            bb.get(bytes);
            card_json.put("sc_version", PacketFieldCodec.decodeString(bytes));
        }

        mask = 0x1;
        if (mask == (sixthProperty & mask)) {
            // 时钟
            card_json.put("clkProperty", bb.get());
        }

        // Sixth-flag fields are reachable only when firstProperty is not 6.
        mask = 0x20;
        if (mask == (sixthProperty & mask)) {
            short singleWidth = bb.getShort();
            card_json.put("singleWidth", singleWidth);
        }

        mask = 0x40;
        if (mask == (sixthProperty & mask)) {
            short singleHeight = bb.getShort();
            card_json.put("singleHeight", singleHeight);
        }

        String cardId = card.cardId;
        // A model read from the payload wins; otherwise it comes from the device id, with -1 when
        // the id check fails.
        if (!card_json.has("model")) {
            short model = decodeCardModel(cardId);
            card_json.put("model", model);
        }
        // size_json is already inside card_json by reference, so these late defaults of 32 by 16
        // still show in the output when isScreenOpen is 4.
        if (card_json.has("isScreenOpen") && card_json.getInt("isScreenOpen") == 4) {
            if (!size_json.has("width")) {
                size_json.put("width", 32);
            }

            if (!size_json.has("height")) {
                size_json.put("height", 16);
            }
        }
        card.json.put("card", card_json);
    }

    /**
     * 解析板卡型号
     *
     * @param sn 单片机 SN
     */
    private short decodeCardModel(String sn) {
        // sn must convert to at least 9 bytes; fewer makes get(8) throw IndexOutOfBoundsException,
        // which parsePacket does not catch.
        byte[] bys = CommandPacket.hexToBytes(sn);
        ByteBuffer buffer = ByteBuffer.allocate(bys.length);
        buffer.put(bys);

        // The low nibble of byte 7 must equal its high nibble XOR 0xD, and the top three bits of
        // byte 8 must match those of the inverted check value shifted left 4; for example byte 7 =
        // 0x3E gives check 0xE, which needs byte 8's top bits to be 000, so 0x1F passes.
        byte _7_verify = (byte) ((buffer.get(7) >> 4 & 0xF) ^ 0xD);
        if (((buffer.get(7) & 0xf) ^ _7_verify) != 0 ||
                (((~_7_verify) << 4 & 0xE0) ^ (buffer.get(8) & 0xE0)) != 0) {
            return (short) -1;
        }
        // Bytes 1 and 3 form a 16-bit value that is bit-inverted; for example byte 1 = 0xFF and
        // byte 3 = 0xFE give 0xFFFE, so the model is 1, and the short cast drops byte 1's sign
        // extension.
        short _2_verify1 = (short) (buffer.get(1) << 8 | (buffer.get(3) & 0xFF));
        short model = (short) ~_2_verify1;
        return model;
    }

}
