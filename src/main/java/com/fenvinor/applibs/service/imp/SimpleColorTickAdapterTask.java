/*
 * Discovers single-color cards over UDP. The constructor builds one GET_PARAMETERS request
 * addressed to the IPv4 limited broadcast address on port 6101, and callers fetch it through
 * getFindCardPacket. Each reply datagram goes to receive, which wraps it in a Reply and fills a
 * SyncMsg with the card ID, sender address and port. For GET_PARAMETERS replies, parseFindCard
 * decodes a flag-driven parameter block into JSON under msg.obj. When the reply omits the model,
 * it is derived from the UUID.
 */
package com.fenvinor.applibs.service.imp;

import android.util.Log;

import com.fenvinor.applibs.constant.ReceiveCmdConstant;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.service.ITickAdapter;
import com.fenvinor.applibs.transmit.simpleColor.Command;
import com.fenvinor.applibs.transmit.simpleColor.Misc;
import com.fenvinor.applibs.transmit.simpleColor.Packet;
import com.fenvinor.applibs.transmit.simpleColor.Reply;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleColorTickAdapterTask implements ITickAdapter {
    private static final String TAG = "SC.TickAdapter";
    /**
     * The packet is built once and reused for every broadcast. It stays null if the broadcast
     * address cannot be resolved.
     */
    private DatagramPacket mFindCardPacket;

    public SimpleColorTickAdapterTask() {
        try {
            byte[] packetByte = Packet.create(Command.GET_PARAMETERS, "", ReceiveCmdConstant.GET_PARAMETERS_FOR_SCANAll, ReceiveCmdConstant.GET_PARAMETERS_FOR_SCANAll.length);
            mFindCardPacket = new DatagramPacket(packetByte, packetByte.length, InetAddress.getByName("255.255.255.255"), 6101);
        } catch (UnknownHostException e) {

        }
    }

    /**
     * Get the broadcast package of sync call.
     */
    @Override
    public DatagramPacket getFindCardPacket() {
        return mFindCardPacket;
    }

    @Override
    public SyncMsg receive(DatagramPacket packet) {
        Reply r = new Reply(packet.getData(), packet.getLength());
        if (!r.isSuccess()) {

        }
        // Address and port come from the datagram itself, so they are those of the replying card,
        // not values from its payload.
        SyncMsg msg = new SyncMsg();
        msg.cardType = CardType.SIMPLE_COLOR;
        msg.cardId = r.getUuid();
        msg.ipAddress = packet.getAddress();
        msg.port = packet.getPort();
        // Only GET_PARAMETERS replies are decoded; other commands return the message without card
        // data. Parse failures are logged and the partly filled message is still returned. Because
        // "card" is added only at the end of parseFindCard, a failure can leave "net" present
        // without "card".
        try {
            switch (r.getCommand()) {
                case GET_PARAMETERS:
                    parseFindCard(r.getMessage(), msg);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        } catch (BufferUnderflowException e) {
            Log.w(TAG, e.toString());
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, e.toString());
        }
        return msg;
    }

    /**
     * Reads a length byte and up to five flag bytes by absolute index in the backing array. It
     * then consumes one field per set flag bit, starting at the buffer's current position. The if
     * blocks below follow the wire order, so reordering or removing one shifts every later read.
     */
    private void parseFindCard(ByteBuffer bb, SyncMsg msg) throws JSONException {
        int returnCmdLenth = bb.array()[29];
        int byteOneLength = bb.array()[30];
        int byteTwoLength = bb.array()[31];
        int byteThreeLength = bb.array()[32];
        int byteFourLength = bb.array()[33];
        int byteFiveLenght = 0;
        // The position skip is 7 when a fifth flag byte is read from index 34. It is 6 when the
        // length byte is 6; in that case byteFiveLenght stays 0 and its fields are skipped. Any
        // other length is handled like 7.
        if (7 == returnCmdLenth) {//屏幕信息参数长度为7或者6分开读取
            byteFiveLenght = bb.array()[34];
            bb.position(bb.position() + 7);
        } else if (6 == returnCmdLenth) {
            bb.position(bb.position() + 6);
        } else {
            byteFiveLenght = bb.array()[34];
            bb.position(bb.position() + 7);
        }

        JSONObject card = new JSONObject();
        JSONObject size = new JSONObject();
        // For example, a first flag byte of 0x03 reads width then height as two big-endian shorts.
        // A value of 0x07 adds a one-byte colorMode after them.
        if (1 == (byteOneLength & 1)) {
            bb.order(ByteOrder.BIG_ENDIAN);
            size.put("width", bb.getShort());
        }
        if (2 == (byteOneLength & 2)) {
            size.put("height", bb.getShort());
        }
        card.put("size", size);

        if (4 == (byteOneLength & 4)) {
            card.put("colorMode", bb.get());
        }
        if (8 == (byteOneLength & 8)) {
            card.put("grayMode", bb.get());
        }
        if (16 == (byteOneLength & 16)) {
            card.put("screenMode", bb.get());
        }
        if (32 == (byteOneLength & 32)) { //00000000 00000000 00000000 00100000
            card.put("playMode", bb.get());
        }
        if (64 == (byteOneLength & 64)) {
            card.put("OEProperty", bb.get());
        }
        if (128 == (byteOneLength & 128)) {
            card.put("dataProperty", bb.get());
        }

        if (1 == (byteTwoLength & 1)) {
            card.put("isUsing138", bb.get());
        }
        if (4 == (byteTwoLength & 4)) {
            card.put("lockProperty", bb.get());
        }
        if (8 == (byteTwoLength & 8)) {
            card.put("freshFrequence", bb.get());
        }
        if (32 == (byteTwoLength & 32)) {
            // The net block goes into msg.obj rather than card. Its keys match those read by
            // NetParams.sync, except that it has no gateway. dhcp is true when the first int is 0.
            // ip comes from the sender address, so the next int is read only to step past it.
            JSONObject net = new JSONObject();
            net.put("dhcp", 0 == bb.getInt());

            net.put("ip", msg.ipAddress.getHostAddress());
            bb.getInt(); //TCP/IP
            net.put("netMask", Misc.parseIpAddress(bb));
            net.put("dns", Misc.parseIpAddress(bb));
            net.put("mac", Misc.parseMacAddress(bb));
            msg.obj.put("net", net);
        }

        // Byte order is set back to big-endian after the name, so the shorts that follow are
        // big-endian whatever parseName did to the buffer.
        if (4 == (byteThreeLength & 4)) {
            card.put("name", Misc.parseName(bb));
            bb.order(ByteOrder.BIG_ENDIAN);
        }
        if (8 == (byteThreeLength & 8)) { //mCrossScreen
            JSONObject crossScreen = new JSONObject();
            crossScreen.put("topX", bb.getShort());
            crossScreen.put("topY", bb.getShort());
            crossScreen.put("topWidth", bb.getShort());
            crossScreen.put("topHeight", bb.getShort());

            crossScreen.put("middleX", bb.getShort());
            crossScreen.put("middleY", bb.getShort());
            crossScreen.put("middleWidth", bb.getShort());
            crossScreen.put("middleHeight", bb.getShort());


            crossScreen.put("bottomX", bb.getShort());
            crossScreen.put("bottomY", bb.getShort());
            crossScreen.put("bottomWidth", bb.getShort());
            crossScreen.put("bottomHeight", bb.getShort());
            card.put("crossScreen", crossScreen);
        }
        // On and off times are three bytes each, combined by CardSyncModel.byteArray3ToInt.
        // mEnable is true only for a byte of exactly 1.
        if (32 == (byteThreeLength & 32)) {
            JSONObject switchPams = new JSONObject();
            byte[] onTime = new byte[]{bb.get(), bb.get(), bb.get()};
            switchPams.put("mSwitchOnTime", CardSyncModel.byteArray3ToInt(onTime));

            byte[] offTime = new byte[]{bb.get(), bb.get(), bb.get()};
            switchPams.put("mSwitchOffTime", CardSyncModel.byteArray3ToInt(offTime));
            switchPams.put("mEnable", 1 == bb.get());
            card.put("switchPams", switchPams);
        }
        if (64 == (byteThreeLength & 64)) {
            JSONObject brightNess = new JSONObject();
            brightNess.put("brightType", bb.get());
            byte isFirstBright = bb.get();
            // Bits 0 to 2 of this byte enable the three levels; 0x05 enables the first and third.
            boolean isFirstBrightEnable = (0x1 == ((((byte) isFirstBright) >> 0) & 0x01));
            boolean isSecondBrightEnable = (0x1 == ((((byte) isFirstBright) >> 1) & 0x01));
            boolean isThirdBrightEnable = (0x1 == ((((byte) isFirstBright) >> 2) & 0x01));
            brightNess.put("isFirstBrightEnable", isFirstBrightEnable);
            brightNess.put("isSecondBrightEnable", isSecondBrightEnable);
            brightNess.put("isThirdBrightEnable", isThirdBrightEnable);
            int defaultBrightValue = bb.get();
            brightNess.put("defaultBrightValue", defaultBrightValue);
            // The default value doubles as firstBrightValue, so only two more value bytes follow
            // before the three 3-byte times.
            brightNess.put("firstBrightValue", defaultBrightValue);
            brightNess.put("secondBrightValue", bb.get());
            brightNess.put("thirdBrightValue", bb.get());

            byte[] firstBrightTime = new byte[]{bb.get(), bb.get(), bb.get()};
            brightNess.put("firstBrightTimeSeconds", CardSyncModel.byteArray3ToInt(firstBrightTime));

            byte[] secondBrightTime = new byte[]{bb.get(), bb.get(), bb.get()};
            brightNess.put("secondBrightTimeSeconds", CardSyncModel.byteArray3ToInt(secondBrightTime));

            byte[] thirdBrightTime = new byte[]{bb.get(), bb.get(), bb.get()};
            brightNess.put("thirdBrightTimeSeconds", CardSyncModel.byteArray3ToInt(thirdBrightTime));
            card.put("brightNess", brightNess);
        }
        if (128 == (byteThreeLength & 128)) {
            JSONObject buttonUsing = new JSONObject();
            buttonUsing.put("button1", bb.get());
            buttonUsing.put("button2", bb.get());
            buttonUsing.put("button3", bb.get());
            buttonUsing.put("button4", bb.get());
            card.put("buttonUsing", buttonUsing);
        }

        if (1 == (byteFourLength & 1)) {
            card.put("model", bb.getShort());
        }
        if (8 == (byteFourLength & 8)) {
            card.put("isScreenOpen", bb.get());
        }
        if (1 == (byteFiveLenght & 1)) {
            card.put("clkProperty", bb.get());//单双色屏标识
        }

        if (32 == (byteFiveLenght & 32)) {
            card.put("singleWidth", bb.getShort());//模组宽
        }
        if (64 == (byteFiveLenght & 64)) {
            card.put("singleHeight", bb.getShort());//模组高
        }

        String cardID = msg.cardId;
        if (!card.has("model")) {
            short v = getCardTypeByUUID(cardID);
            card.put("model", v);
        }

        // Missing dimensions default to 32 by 16 when isScreenOpen is 4. For example, a reply with
        // only width 64 ends up 64 by 16.
        if (card.has("isScreenOpen") && card.getInt("isScreenOpen") == 4) {
            if (!size.has("width")) {
                size.put("width", 32);
            }
            if (!size.has("height")) {
                size.put("height", 16);
            }
        }

        msg.obj.put("card", card);
    }

    /**
     * Byte 7 passes the check when its low nibble equals its high nibble XOR 0x0d. Byte 8's top
     * three bits must then match those of the inverted check value shifted left by 4. If both
     * hold, the result is the bitwise NOT of byte 1 in the high byte joined with byte 3; otherwise
     * it is -1.
     */
    private short getCardTypeByUUID(String uuidStr) {
        short nType = -1;
        byte[] byUuid = Packet.parseUuidFromString(uuidStr);
        ByteBuffer bb = ByteBuffer.allocate(byUuid.length);
        bb.put(byUuid);

        byte nVerify;//校验值
        // Example: for byte 7 = 0xD0, nVerify is 0xD ^ 0x0d = 0 and verify is 0 ^ 0 = 0. Then t is
        // 0xe0, so byte 8 needs its top three bits set. Bytes 1 = 0x00 and 3 = 0x05 then give
        // ~0x0005 = -6.
        nVerify = (byte) (((byte) ((bb.get(7) >> 4) & 0xf)) ^ 0x0d);
        int verify = ((byte) (bb.get(7) & 0xf)) ^ nVerify;

        if (verify == 0) {
            int t = (~nVerify << 4) & 0xe0;
            t = t ^ (bb.get(8) & 0xe0);
            if (t == 0) {
                nType = (short) (bb.get(1) << 8);
                nType = (short) ~(short) ((bb.get(3) & 0xff) | nType);
            }
        }
        return nType;
    }
}
