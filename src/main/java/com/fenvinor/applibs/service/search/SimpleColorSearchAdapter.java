/*
 * Finds simple-color cards by broadcasting a GET_PARAMETERS command on port 6101 and decoding each
 * reply into a DiscoveredCard. parseResponse wraps the reply in a ReplyFrame, drops unsuccessful
 * frames and passes GET_PARAMETERS payloads to parseCardParameters. That method reads flag bytes
 * at fixed offsets, then reads only the fields whose bits are set, in a fixed order. When no model
 * is sent, parseModelCode derives one from the card id.
 */
package com.fenvinor.applibs.service.search;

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

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleColorSearchAdapter implements SearchAdapter
{
    @Override
    public SocketAddress getTargetAddress()
    {
        return getBroadcastAddress();
    }

    public InetSocketAddress getBroadcastAddress()
    {
        return new InetSocketAddress(CardHost.resolve("255.255.255.255"), 6101);
    }

    @Override
    public ByteBuffer getRequestBuffer()
    {
        // The command is built with an empty device id, and PacketConstants.commandE is passed
        // with its full length.
        byte[] data = CommandPacket.buildPacket(CommandType.GET_PARAMETERS, "", PacketConstants.commandE, PacketConstants.commandE.length);
        return ByteBuffer.wrap(data);
    }

    @Override
    public DiscoveredCard parseResponse(InetSocketAddress addr, ByteBuffer buffer)
    {
        // ReplyFrame receives the whole backing array with limit as the length, ignoring position.
        // buffer.array() needs an array-backed buffer.
        ReplyFrame frame = new ReplyFrame(buffer.array(), buffer.limit());
        if (!frame.isSuccess()) return null;
        // Id, address and port are set before the switch, so a successful reply with any other
        // command still yields a card with only these.
        DiscoveredCard card = new DiscoveredCard();
        card.cardType = CardType.SIMPLE_COLOR;
        card.cardId = frame.getDeviceId();
        card.address = addr.getAddress();
        card.port = addr.getPort();
        try
        {
            switch (frame.getCommandCode())
            {
                case GET_PARAMETERS:
                    parseCardParameters(frame.getPayload(), card);
                    break;
            }
        } catch (JSONException ex)
        {
            // Unlike buffer errors, a JSON failure is only logged, and the partly filled card is
            // still returned.
            Log.w("SearchCardTask", ex.toString());
        } catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException ex)
        {
            Log.w("SearchCardTask", ex.toString());
            return null;
        }
        return card;
    }

    private void parseCardParameters(ByteBuffer buffer, DiscoveredCard card) throws JSONException
    {
        // Flags are read at absolute indexes 29 to 34 of the backing array, whatever the buffer's
        // position. Index 34 is read only when control1 is not 0x06.
        byte control1 = buffer.array()[29];
        byte properties1 = buffer.array()[30];
        byte properties2 = buffer.array()[31];
        byte properties3 = buffer.array()[32];
        byte extend1 = buffer.array()[33];
        byte extend2 = 0;
        // When control1 is 0x06, extend2 stays 0, so its fields are never read, and the position
        // moves six bytes instead of seven.
        if (0x07 == control1)
        {
            extend2 = buffer.array()[34];
            buffer.position(buffer.position() + 7);
        } else if (0x06 == control1)
        {
            buffer.position(buffer.position() + 6);
        } else
        {
            extend2 = buffer.array()[34];
            buffer.position(buffer.position() + 7);
        }
        JSONObject cardJson = new JSONObject();
        // 基础信息
        JSONObject sizeJson = new JSONObject();
        // Each flag bit below gates one field, read in the order of these tests. A cleared bit
        // moves every later field forward, so reordering the blocks misreads the payload. With
        // properties1 = 0x03, width and height are read as two big-endian shorts and colorMode is
        // skipped.
        if (0x01 == (properties1 & 1))
        {
            buffer.order(ByteOrder.BIG_ENDIAN);
            short width = buffer.getShort();
            sizeJson.put("width", width);
        }
        if (0x02 == (properties1 & 2))
        {
            short height = buffer.getShort();
            sizeJson.put("height", height);
        }
        // cardJson holds this same object, so width and height defaults added at the end still
        // reach the output.
        cardJson.put("size", sizeJson);
        if (0x04 == (properties1 & 4))
        {
            byte colorMode = buffer.get();
            cardJson.put("colorMode", colorMode);
        }
        if (0x08 == (properties1 & 8))
        {
            byte rgbMode = buffer.get();
            cardJson.put("grayMode", rgbMode);
        }
        if (0x10 == (properties1 & 16))
        {
            byte screenMode = buffer.get();
            cardJson.put("screenMode", screenMode);
        }
        if (0x20 == (properties1 & 32))
        {
            byte playMode = buffer.get();
            cardJson.put("playMode", playMode);
        }
        if (0x40 == (properties1 & 64))
        {
            byte OEProperty = buffer.get();
            cardJson.put("OEProperty", OEProperty);
        }
        if (0x80 == (properties1 & 128))
        {
            byte dataProperty = buffer.get();
            cardJson.put("dataProperty", dataProperty);
        }
        if (0x01 == (properties2 & 1))
        {
            cardJson.put("isUsing138", buffer.get());
        }
        if (0x04 == (properties2 & 4))
        {
            cardJson.put("lockProperty", buffer.get());
        }
        if (0x08 == (properties2 & 8))
        {
            cardJson.put("freshFrequence", buffer.get());
        }
        if (0x20 == (properties2 & 32))
        {
            JSONObject netJson = new JSONObject();
            // A zero word gives dhcp true and any other value false. The next four bytes are
            // skipped, and the ip comes from the reply's source address instead.
            int dhcpable = buffer.getInt();
            netJson.put("dhcp", dhcpable == 0);
            netJson.put("ip", card.address.getHostAddress());
            buffer.getInt();
            netJson.put("netMask", PacketFieldCodec.readIp(buffer));
            netJson.put("dns", PacketFieldCodec.readIp(buffer));
            netJson.put("mac", PacketFieldCodec.readMac(buffer));
            card.json.put("net", netJson);
        }
        if (0x04 == (properties3 & 4))
        {
            cardJson.put("name", PacketFieldCodec.readName(buffer));
            // Big-endian is set again after the name, so later shorts are read big-endian whatever
            // order readName leaves.
            buffer.order(ByteOrder.BIG_ENDIAN);
        }
        if ((properties3 & 8) == 8)
        {
            // Twelve shorts (24 bytes): x, y, width and height for the top, middle and bottom
            // areas.
            JSONObject screen = new JSONObject();
            screen.put("topX", buffer.getShort());
            screen.put("topY", buffer.getShort());
            screen.put("topWidth", buffer.getShort());
            screen.put("topHeight", buffer.getShort());
            screen.put("middleX", buffer.getShort());
            screen.put("middleY", buffer.getShort());
            screen.put("middleWidth", buffer.getShort());
            screen.put("middleHeight", buffer.getShort());
            screen.put("bottomX", buffer.getShort());
            screen.put("bottomY", buffer.getShort());
            screen.put("bottomWidth", buffer.getShort());
            screen.put("bottomHeight", buffer.getShort());
            cardJson.put("crossScreen", screen);
        }
        if ((properties3 & 32) == 32)
        {
            // Each time is three bytes turned into an int by byteArray3ToInt. The enable flag is
            // true only for exactly 1.
            JSONObject switchPams = new JSONObject();
            switchPams.put("mSwitchOnTime", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));
            switchPams.put("mSwitchOffTime", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));
            switchPams.put("mEnable", buffer.get() == 1);
            cardJson.put("switchPams", switchPams);
        }
        if ((properties3 & 64) == 64)
        {
            JSONObject Brightness = new JSONObject();
            Brightness.put("brightType", buffer.get());
            byte brightness = buffer.get();
            // Bits 0 to 2 enable the three levels, so 0x05 turns on the first and third and leaves
            // the second off.
            boolean mFirstEnable = (brightness >> 0 & 1) == 1;
            boolean mSecondEnable = (brightness >> 1 & 1) == 1;
            boolean mThirdEnable = (brightness >> 2 & 1) == 1;
            Brightness.put("isFirstBrightEnable", mFirstEnable);
            Brightness.put("isSecondBrightEnable", mSecondEnable);
            Brightness.put("isThirdBrightEnable", mThirdEnable);
            byte curBrightnessValue = buffer.get();
            Brightness.put("defaultBrightValue", curBrightnessValue);
            Brightness.put("firstBrightValue", curBrightnessValue);
            Brightness.put("secondBrightValue", buffer.get());
            Brightness.put("thirdBrightValue", buffer.get());
            // Three 3-byte times follow, so this block takes 14 bytes in all, with the current
            // value stored as both default and first level.
            byte[] firstBrightTime = new byte[]{buffer.get(), buffer.get(), buffer.get()};
            byte[] secondBrightTime = new byte[]{buffer.get(), buffer.get(), buffer.get()};
            byte[] thirdBrightTime = new byte[]{buffer.get(), buffer.get(), buffer.get()};
            Brightness.put("firstBrightTimeSeconds", CardSyncModel.byteArray3ToInt(firstBrightTime));
            Brightness.put("secondBrightTimeSeconds", CardSyncModel.byteArray3ToInt(secondBrightTime));
            Brightness.put("thirdBrightTimeSeconds", CardSyncModel.byteArray3ToInt(thirdBrightTime));
            cardJson.put("brightNess", Brightness);
        }
        if ((properties3 & 128) == 128)
        {
            JSONObject buttonUsing = new JSONObject();
            byte[] Buttons = new byte[]{buffer.get(), buffer.get(), buffer.get(), buffer.get()};
            buttonUsing.put("button1", Buttons[0]);
            buttonUsing.put("button2", Buttons[1]);
            buttonUsing.put("button3", Buttons[2]);
            buttonUsing.put("button4", Buttons[3]);
            cardJson.put("buttonUsing", buttonUsing);
        }
        if ((extend1 & 1) == 1)
        {
            // Without extend1 bit 0, the model falls back to parseModelCode below.
            short deviceType = buffer.getShort();
            cardJson.put("model", deviceType);
        }
        if ((extend1 & 8) == 8)
        {
            byte isScreenOpen = buffer.get();
            cardJson.put("isScreenOpen", isScreenOpen);
        }
        if ((extend2 & 1) == 1)
        {
            cardJson.put("clkProperty", buffer.get());
        }
        if ((extend2 & 32) == 32)
        {
            cardJson.put("singleWidth", buffer.getShort());
        }
        if ((extend2 & 64) == 64)
        {
            cardJson.put("singleHeight", buffer.getShort());
        }
        String cardId = card.cardId;
        if (!cardJson.has("model"))
        {
            // parseModelCode gives -1 when the id fails its check, so model may be -1.
            cardJson.put("model", parseModelCode(cardId));
        }
        // isScreenOpen 为 4 且未得到宽高时，默认使用 32*16
        if (cardJson.has("isScreenOpen") && cardJson.getInt("isScreenOpen") == 4)
        {
            if (!sizeJson.has("width")) sizeJson.put("width", 32);
            if (!sizeJson.has("height")) sizeJson.put("height", 16);
        }

        card.json.put("card", cardJson);
    }

    // 校验ID中的型号编码，通过则由第1、3字节计算型号，否则返回-1
    private short parseModelCode(String id)
    {
        // Values are read by absolute index, so the id must decode to at least nine bytes. A
        // shorter id throws IndexOutOfBoundsException, which parseResponse turns into a null card.
        byte[] iData = CommandPacket.hexToBytes(id);
        ByteBuffer byteBufferD = ByteBuffer.allocate(iData.length);
        byteBufferD.put(iData);

        // First check: the low nibble of byte 7 must equal its high nibble XOR 0x0d. For byte 7 =
        // 0xD0, A = 0xD ^ 0xD = 0, which matches the low nibble 0, so B is 0.
        byte A = (byte) ((byteBufferD.get(7) >> 4 & 0x0f) ^ 0x0d);
        byte B = (byte) ((byteBufferD.get(7) & 0x0f) ^ A);
        if (B != 0x00)
        {
            return -1;
        }
        // Second check: the top three bits of byte 8 must equal those of ~A shifted left four.
        // With A = 0, C is 0xE0, so byte 8 = 0xE5 passes and 0xA5 returns -1.
        byte C = (byte) (((~A) << 4) & 0xe0);
        byte D = (byte) (byteBufferD.get(8) & 0xe0);
        byte E = (byte) (C ^ D);
        if (E != 0x00)
        {
            return -1;
        }
        // Bytes 1 and 3 are joined and inverted, so 0x12 and 0x34 give 0xEDCB. Byte 3 is
        // taken unsigned, so it only affects the low byte.
        return (short) ~((short) (byteBufferD.get(1) << 8) | (byteBufferD.get(3) & 0xff));
    }
}
