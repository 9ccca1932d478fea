package com.fenvinor.applibs.service.search;

import android.util.Log;

import com.fenvinor.applibs.constant.ReceiveCmdConstant;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.transmit.simpleColor.Command;
import com.fenvinor.applibs.transmit.simpleColor.Misc;
import com.fenvinor.applibs.transmit.simpleColor.Packet;
import com.fenvinor.applibs.transmit.simpleColor.Reply;

import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSearchAdapter implements ISearchAdapter {
    private static final String TAG = "SearchCardTask";
    private static final String SCAN_HOST = "255.255.255.255";
    private static final int SCAN_PORT = 6101;

    @Override
    public InetSocketAddress getScanAddress() {
        return new InetSocketAddress(SCAN_HOST, SCAN_PORT);
    }

    @Override
    public ByteBuffer getScanData() {
        // The probe is built by Packet.create with an empty string as its second argument and the
        // scan-all parameter list, its length passed explicitly.
        byte[] message = Packet.create(Command.GET_PARAMETERS,
                "",
                ReceiveCmdConstant.GET_PARAMETERS_FOR_SCANAll,
                ReceiveCmdConstant.GET_PARAMETERS_FOR_SCANAll.length);
        ByteBuffer buffer = ByteBuffer.wrap(message);
        return buffer;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public SyncMsg onReceive(InetSocketAddress addr, ByteBuffer buffer) {
        // Only bytes up to limit are handed to Reply, so stale bytes past the datagram's end in
        // the backing array are not parsed.
        Reply reply = new Reply(buffer.array(), buffer.limit());
        if (!reply.isSuccess()) {
            return null;
        }

        SyncMsg msg = new SyncMsg();
        msg.cardType = CardType.SIMPLE_COLOR;
        msg.cardId = reply.getUuid();
        msg.ipAddress = addr.getAddress();
        msg.port = addr.getPort();
        try {
            // Only GET_PARAMETERS is decoded; other successful replies return a msg holding just
            // id, address and card type.
            switch (reply.getCommand()) {
                case GET_PARAMETERS:
                    parseFindCard(reply.getMessage(), msg);
                    break;
            }
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        } catch (BufferUnderflowException e) {
            Log.w(TAG, e.toString());
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, e.toString());
            return null;
        }
        return msg;
    }

    private void parseFindCard(ByteBuffer buffer, SyncMsg msg) throws JSONException {
        // These are absolute indices into the backing array, independent of the buffer's position
        // or array offset. Byte 29 selects the layout and bytes 30 to 33 are per-group bit masks.
        int returnCmdLength = buffer.array()[29];//返回命令长度
        int byteOneLength = buffer.array()[30];//一字节设置信息
        int byteTwoLength = buffer.array()[31];//二字节设置信息
        int byteThreeLength = buffer.array()[32];//三字节设置信息

        int byteFourLength = buffer.array()[33];//四字节设置信息
        int byteFiveLength = 0;//五字节设置信息
        //兼容老版本的控制卡协议
        if (7 == returnCmdLength) {
            byteFiveLength = buffer.array()[34];//五字节设置信息
            buffer.position(buffer.position() + 7);
        } else if (6 == returnCmdLength) {
            buffer.position(buffer.position() + 6);
        } else {
            byteFiveLength = buffer.array()[34];//五字节设置信息
            buffer.position(buffer.position() + 7);
        }


        JSONObject mCardParameter = new JSONObject();// card 信息
        JSONObject mScreenSize = new JSONObject();// 宽高
        // Masks are signed bytes, but the tests still work: 0x85 becomes -123 (0xFFFFFF85), and &
        // 1, & 4 and & 0x80 are all set, giving width, colorMode and dataProperty. Big-endian is
        // set only here, so without width the buffer's existing order applies.
        if (1 == (byteOneLength & 1)) { //屏体宽度
            buffer.order(ByteOrder.BIG_ENDIAN);
            mScreenSize.put("width", buffer.getShort());
        }
        if (2 == (byteOneLength & 2)) {//屏体高度
            mScreenSize.put("height", buffer.getShort());
        }
        mCardParameter.put("size", mScreenSize);
        if (4 == (byteOneLength & 4)) {//颜色模式
            mCardParameter.put("colorMode", buffer.get());
        }
        if (8 == (byteOneLength & 8)) {//灰度模式
            mCardParameter.put("grayMode", buffer.get());
        }
        if (0x10 == (byteOneLength & 0x10)) {//屏类型
            mCardParameter.put("screenMode", buffer.get());
        }
        if (0x20 == (byteOneLength & 0x20)) {//播放方式
            mCardParameter.put("playMode", buffer.get());
        }
        if (0x40 == (byteOneLength & 0x40)) {//通过定义的宏，获取到控制器里的控制属性
            mCardParameter.put("OEProperty", buffer.get());
        }
        if (0x80 == (byteOneLength & 0x80)) {//通讯数据的特性
            mCardParameter.put("dataProperty", buffer.get());
        }
        // Bits not tested in a mask consume no bytes, so fields must appear in exactly this bit
        // order for later reads to stay aligned.
        if (1 == (byteTwoLength & 1)) { //是否使用138译码
            mCardParameter.put("isUsing138", buffer.get());
        }
        if (4 == (byteTwoLength & 4)) {//IC的锁定属性
            mCardParameter.put("lockProperty", buffer.get());
        }
        if (8 == (byteTwoLength & 8)) {
            mCardParameter.put("freshFrequence", buffer.get());
        }
        // Network block: a 4-byte DHCP flag (0 means enabled), the reported IP (skipped in favour
        // of the sender address), then mask, DNS and MAC; it goes under "net", not "card".
        if (0x20 == (byteTwoLength & 0x20)) {
            JSONObject mNetJSONObject = new JSONObject();
            int useDHCP = buffer.getInt();
            mNetJSONObject.put("dhcp", useDHCP == 0);
            mNetJSONObject.put("ip", msg.ipAddress.getHostAddress());
            buffer.getInt();
            mNetJSONObject.put("netMask", Misc.parseIpAddress(buffer));
            mNetJSONObject.put("dns", Misc.parseIpAddress(buffer));
            mNetJSONObject.put("mac", Misc.parseMacAddress(buffer));
            msg.obj.put("net", mNetJSONObject);
        }
        if (4 == (byteThreeLength & 4)) {
            mCardParameter.put("name", Misc.parseName(buffer));
            // Big-endian is set again after the name so the shorts that follow do not depend on
            // the order parseName leaves.
            buffer.order(ByteOrder.BIG_ENDIAN);
        }
        // Twelve shorts give X, Y, width and height for the top, middle and bottom areas, in that
        // order.
        if (8 == (byteThreeLength & 8)) {
            JSONObject crossScreenObj = new JSONObject();
            crossScreenObj.put("topX", buffer.getShort());
            crossScreenObj.put("topY", buffer.getShort());
            crossScreenObj.put("topWidth", buffer.getShort());
            crossScreenObj.put("topHeight", buffer.getShort());
            crossScreenObj.put("middleX", buffer.getShort());
            crossScreenObj.put("middleY", buffer.getShort());
            crossScreenObj.put("middleWidth", buffer.getShort());
            crossScreenObj.put("middleHeight", buffer.getShort());
            crossScreenObj.put("bottomX", buffer.getShort());
            crossScreenObj.put("bottomY", buffer.getShort());
            crossScreenObj.put("bottomWidth", buffer.getShort());
            crossScreenObj.put("bottomHeight", buffer.getShort());
            mCardParameter.put("crossScreen", crossScreenObj);
        }
        if (0x20 == (byteThreeLength & 0x20)) {
            JSONObject mSwitchPamrams = new JSONObject();
            // Java evaluates array initialiser elements left to right, so the three get calls take
            // consecutive bytes in stream order.
            mSwitchPamrams.put("mSwitchOnTime", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));
            mSwitchPamrams.put("mSwitchOffTime", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));
            mSwitchPamrams.put("mEnable", buffer.get() == 1 ? true : false);
            mCardParameter.put("switchPams", mSwitchPamrams);
        }

        if (0x40 == (byteThreeLength & 0x40)) {

            JSONObject mbrightNess = new JSONObject();

            //0---跟随系统亮度，1---手动亮度
            int brightType = buffer.get();
            mbrightNess.put("brightType", brightType);

            //是否开启了2级3级亮度
            int twoAnd3outhOFclickEnable = buffer.get();
            // Bit 0, 1 and 2 of the flag byte enable levels one to three; for 0x05, levels one and
            // three are enabled and level two is not.
            boolean isFirstBrightEnable = ((byte) twoAnd3outhOFclickEnable >> 0 & 1) == 1;
            boolean isSecondBrightEnable = ((byte) twoAnd3outhOFclickEnable >> 1 & 1) == 1;
            boolean isThirdBrightEnable = ((byte) twoAnd3outhOFclickEnable >> 2 & 1) == 1;
            mbrightNess.put("isFirstBrightEnable", isFirstBrightEnable);
            mbrightNess.put("isSecondBrightEnable", isSecondBrightEnable);
            mbrightNess.put("isThirdBrightEnable", isThirdBrightEnable);

            int firstBrightValue = buffer.get();
            // The first level value is stored under both keys so readers of either key get the
            // device value.
            mbrightNess.put("defaultBrightValue", firstBrightValue);
            //兼容老版本~从设备中获取值
            mbrightNess.put("firstBrightValue", firstBrightValue);

            //第二级亮度Value
            int secondBrightValue = buffer.get();
            mbrightNess.put("secondBrightValue", secondBrightValue);


            //第三级亮度Value
            int thirdBrightValue = buffer.get();
            mbrightNess.put("thirdBrightValue", thirdBrightValue);

            //第一级亮度延时时间
            int firstBrightTimeSeconds = CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()});
            mbrightNess.put("firstBrightTimeSeconds", firstBrightTimeSeconds);

            //第二级亮度延时时间
            int secondBrightTimeSeconds = CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()});
            mbrightNess.put("secondBrightTimeSeconds", secondBrightTimeSeconds);

            //第三级亮度延时时间
            int thirdBrightTimeSeconds = CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()});
            mbrightNess.put("thirdBrightTimeSeconds", thirdBrightTimeSeconds);


            mCardParameter.put("brightNess", mbrightNess);

        }
        // Four consecutive bytes, one per button.
        if (0x80 == (byteThreeLength & (0x80))) {
            JSONObject mbuttonUsingJSONObject = new JSONObject();
            mbuttonUsingJSONObject.put("button1", buffer.get());
            mbuttonUsingJSONObject.put("button2", buffer.get());
            mbuttonUsingJSONObject.put("button3", buffer.get());
            mbuttonUsingJSONObject.put("button4", buffer.get());
            mCardParameter.put("buttonUsing", mbuttonUsingJSONObject);
        }
        if (1 == (byteFourLength & 1)) {
            short model = buffer.getShort();
            mCardParameter.put("model", model);
        }
        if (8 == (byteFourLength & 8)) {
            mCardParameter.put("isScreenOpen", buffer.get());//0---关屏，其他值---开屏
        }

        // Stays 0 for the six-byte layout, so none of these fields are read then.
        if (1 == (byteFiveLength & 1)) {
            mCardParameter.put("clkProperty", buffer.get());//CLK属性
        }
        if (0x20 == (byteFiveLength & 0x20)) {
            mCardParameter.put("singleWidth", buffer.getShort());//单元板宽度
        }
        if (0x40 == (byteFiveLength & 0x40)) {
            mCardParameter.put("singleHeight", buffer.getShort());//单元板高度
        }
        //目前这几张卡用老的方法获取型号及轮廓
        String uuidString = msg.cardId;
        // Falls back to the UUID-derived model, which is -1 when the UUID checks fail.
        if (!mCardParameter.has("model")) {
            short model = getCardTypeByUUID(uuidString);
            mCardParameter.put("model", model);
        }
        // mScreenSize is the same object already put under "size", so defaults added here appear
        // in the stored card. A screen state of 4 fills a missing width with 32 and a missing
        // height with 16.
        if (mCardParameter.has("isScreenOpen") && mCardParameter.getInt("isScreenOpen") == 4) {
            if (!mScreenSize.has("width")) {
                mScreenSize.put("width", 32);
            }
            if (!mScreenSize.has("height")) {
                mScreenSize.put("height", 16);
            }
        }


        msg.obj.put("card", mCardParameter);
    }

    /**
     * Validates UUID bytes 7 and 8 and, if both checks pass, returns the bitwise complement of
     * bytes 1 and 3 joined as a short; otherwise -1. A UUID shorter than nine bytes throws
     * IndexOutOfBoundsException, which onReceive turns into a dropped message.
     */
    private short getCardTypeByUUID(String uuidString) {

        short model = 0;

        byte[] uuidArray = Packet.parseUuidFromString(uuidString);
        ByteBuffer receivedUuid = ByteBuffer.allocate(uuidArray.length);
        receivedUuid.put(uuidArray);
        // & binds tighter than ^, so this is (high nibble of byte 7) XOR 0xD.
        byte xor = (byte) ((receivedUuid.get(7) >> 4) & 0x0F ^ 0xD);

        if (((receivedUuid.get(7) & 0x0F) ^ xor) == 0) {
            // Precedence gives ((~xor << 4) & 0xE0) ^ (byte8 & 0xE0): the top three bits of byte 8
            // must equal bits 1 to 3 of ~xor.
            if ((~xor << 4 & 0xE0 ^ (receivedUuid.get(8) & 0xE0)) == 0) {
                // Example: byte 7 = 0xD0 gives xor 0 and passes; byte 8 must then start with bits
                // 111. With byte 1 = 0x12 and byte 3 = 0x34, model is ~0x1234 = 0xEDCB, which is
                // -4661 as a short.
                model = (short) receivedUuid.get(1);
                model <<= 8;
                model |= receivedUuid.get(3) & 0xFF;
                model = (short) ~model;
            } else {
                model = -1;
            }

        } else {
            model = -1;
        }

        return model;
    }


}
