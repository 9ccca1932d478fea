/*
 * Parses one reply frame from a received byte array. The constructor finds the 'HR' header, checks
 * the frame through isValidFrame, then extracts the device id, command code and reply state; if
 * any check fails or a read throws, the reply becomes INVALID_REPLY with an empty id and UNKNOWN
 * command. The buffer keeps the received bytes for later use. getCardSyncModel picks a payload
 * decoder by command code, and both decoders read the backing array from index 28 onward into a
 * CardSyncModel. parseParameters walks flag bytes in which each set bit adds a fixed-width field,
 * while parseScreenParameters reads one fixed layout.
 */
package com.fenvinor.applibs.transmit;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.model.CardSyncModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ReplyFrame {
    /**
     * Holds 32 lowercase hex characters built by formatDeviceId, or is empty for an invalid frame.
     */
    private String deviceId;
    private CommandType commandCode;
    private ReplyState replyState;
    private ByteBuffer buffer; // 解析后的数据通过buffer进行存储的，然后就可以通过get方法获得不同的条目了。

    public ReplyFrame(byte[] bytes, int len) {
        try {
            // Wrapping shares the caller's array, so later changes to it show through buffer,
            // getPayload and both decoders; limit len makes the checked absolute reads throw past
            // the received length.
            buffer = ByteBuffer.wrap(bytes);
            buffer.limit(len);
            // start stays -1 if no header is found; isValidFrame then fails its size check or
            // throws on the header read at index -1, and either way the frame ends up
            // INVALID_REPLY.
            int start = -1;

            // 查找包头 "HR"
            for (int i = 0; i < len; i++) {
                // The search stops at the first 'H' followed by 'R', so any bytes before the
                // header are skipped.
                if (bytes[i] == 'H' && bytes[i + 1] == 'R') {
                    start = i;
                    break;
                }
            }
            // Read big-endian, which is the buffer's starting order. Worked example: a data length
            // of 10 gives end = start + 41.
            int dataSize = buffer.getShort(start + 22); // 数据长度
            int end = start + dataSize + 31; // 帧总长度 = 数据长度 + 31
            // Validation runs while the buffer is still in its initial big-endian order;
            // formatDeviceId changes the order only after this point and sets it back before
            // returning.
            if (isValidFrame(buffer, start, end)) {
                for (int i = 0; i < start; ++i) {
                    buffer.get(i);
                }
                // The device id, command and state are read at offsets 2-17, 20 and 21 counted
                // from the buffer's first byte rather than from start, so they line up with the
                // frame when the header sits at index 0.
                deviceId = formatDeviceId(buffer);
                commandCode = CommandType.fromCode(buffer.get(20));
                // The state byte widens as a signed value when passed to parseReplyState, so 0x80
                // arrives as -128.
                byte state = buffer.get(21);
                replyState = parseReplyState(state); // 获得是否成功的标志啊。
                if (replyState == ReplyState.CHECKSUM_ERROR) {
                    TransmitStats.recordTimeout();
                } else if (replyState == ReplyState.SYSTEM_BUSY) {
                    TransmitStats.recordRetry();
                }
            } else {
                deviceId = "";
                commandCode = CommandType.UNKNOWN;
                replyState = ReplyState.INVALID_REPLY;
            }
        } catch (Exception e) {
            // Any exception during parsing, such as an out-of-range absolute read, yields the same
            // empty id, UNKNOWN command and INVALID_REPLY state as a failed check.
            deviceId = "";
            commandCode = CommandType.UNKNOWN;
            replyState = ReplyState.INVALID_REPLY;
        }

    }

    /**
     * Returns 32 hex digits: an int at index 2 and shorts at 6 and 8 read little-endian, then ints
     * at 10 and 14 read big-endian. A negative value prints its two's-complement digits, so each
     * part keeps its width (e.g. short -1 prints ffff).
     */
    private String formatDeviceId(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        String pre = "";
        pre += String.format("%08x", buf.getInt(2));
        pre += String.format("%04x", buf.getShort(6));
        pre += String.format("%04x", buf.getShort(8));
        // Byte order belongs to the shared buffer, so restoring big-endian leaves any later
        // multi-byte reads on buffer big-endian.
        buf.order(ByteOrder.BIG_ENDIAN);
        pre += String.format("%08x", buf.getInt(10));
        pre += String.format("%08x", buf.getInt(14));
        return pre;
    }

    /**
     * The checks run in order: minimum size of 31 bytes, header, trailer byte at end - 1,
     * data-offset field fixed at 28, length field matching end - start - 31, then the 16-bit sum. Reads
     * beyond the limit throw, and the constructor treats that as an invalid frame.
     */
    private boolean isValidFrame(ByteBuffer buf, int start, int end) {
        if (buf.limit() < 31) {
            return false;
        }
        // 18514 is 0x4852, the bytes 'H' then 'R' read big-endian, which is the same header the
        // constructor searched for.
        if (buf.getShort(start) != 18514) { // 包头
            return false;
        }
        // -86 is the signed form of the byte 0xAA.
        if (buf.get(end - 1) != -86) { // 包尾
            return false;
        }
        if (buf.getShort(start + 18) != 28) { // 后面数据的起始位，固定是28
            return false;
        }
        if (buf.getShort(start + 22) != end - start - 31) { // 长度check
            return false;
        }
        // The sum covers every unsigned byte from start up to end - 4 and is compared after
        // truncation to 16 bits; e.g. bytes summing to 70000 must carry 4464 (70000 - 65536) in
        // the big-endian short at end - 3.
        int checksum = 0;
        for (int i = start; i < end - 3; ++i) {
            checksum += (buf.get(i) & 255);
        }
        return buf.getShort(end - 3) == (short) checksum;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isSuccess(){
        return getReplyState() == ReplyState.SUCCESS;
    }

    public CommandType getCommandCode() {
        return commandCode;
    }

    public ReplyState getReplyState() {
        return replyState;
    }

    public static ReplyState parseReplyState(int errorNum){
        return ReplyState.mapIntToValue(errorNum);
    }

    /**
     * The slice starts at the buffer's position, which the constructor's absolute reads leave at
     * 0, so the view covers the whole received frame. Position and mark are set to 28 so that
     * reset() returns there, and the limit drops the last 3 received bytes, which are the checksum
     * and trailer when the frame ends at len.
     */
    public ByteBuffer getPayload() {
        ByteBuffer pbb = buffer.slice();
        pbb.position(28); // payload的起始位置是28
        pbb.mark();
        pbb.limit(buffer.limit()-3);
        return pbb;
    }

    /**
     * 把应答数据转化为model的数据。
     * */
    public CardSyncModel getCardSyncModel(){
        // Only GET_PARAMETERS and GET_SCREEN_PARAMETER replies are decoded. Any other command
        // returns null, as does a decoder that indexes past its data or computes a negative array
        // length; other exception types are not caught here.
        try {
            switch(getCommandCode()){
                case GET_PARAMETERS:
                    return parseParameters(getPayload());
                case GET_SCREEN_PARAMETER:
                    return parseScreenParameters(getPayload());
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        } catch (NegativeArraySizeException e) {
            return null;
        }
        return null;
    }

    /**
     * 解析 GET_PARAMETERS 的应答数据
     * */
    private CardSyncModel parseParameters(ByteBuffer msg){
        CardSyncModel cardSyncModel = new CardSyncModel();
        // msg.array() returns the whole backing array, not the payload view, so msgParams holds
        // every byte from index 28 to the end of the constructor's array, including the checksum,
        // the trailer and any bytes past len.
        byte[] msgParams = new byte[msg.array().length-24-4];
        for(int i = 0; i < msgParams.length; i++)
            msgParams[i] = msg.array()[i+24+4];//去除掉前28个字节

        // The first two bytes give dataValidLen, the number of leading bytes before the field
        // data; a value outside 0..msgParams.length throws, so getCardSyncModel returns null.
        int dataValidLen = cardSyncModel.getShort(msgParams[0],msgParams[1]);
        if (dataValidLen < 0 || dataValidLen > msgParams.length) {
            throw new IndexOutOfBoundsException("dataValidLen: " + dataValidLen);
        }
        // Bytes 2 to 6 are five flag bytes, and each set bit in them selects one field in the data
        // region; the fields are read in the fixed bit order below.
        byte paramType1 = msgParams[2];
        byte paramType2 = msgParams[3];
        byte paramType3 = msgParams[4];
        byte paramType4 = msgParams[5];
        byte sysConfig1 = msgParams[6];
        // -1 marks the two extra flag bytes as absent. They are read only when dataValidLen is 9:
        // e.g. dataValidLen 7 leaves both at -1 and data starts at msgParams[7], while 9 reads
        // bytes 7 and 8 and data starts at msgParams[9].
        byte sysConfig2 = -1;
        byte sysConfig3 = -1;
        if(dataValidLen-2==7){
            sysConfig2 = msgParams[7];
            sysConfig3 = msgParams[8];
        }
        cardSyncModel.setByte1(paramType1);
        cardSyncModel.setByte2(paramType2);
        cardSyncModel.setByte3(paramType3);
        cardSyncModel.setByte4(paramType4);
        cardSyncModel.setByte5(sysConfig1);
        cardSyncModel.setByte6(sysConfig2);
        cardSyncModel.setByte7(sysConfig3);

        //valid data
        byte[] data = new byte[msgParams.length-dataValidLen];
        // data copies msgParams from dataValidLen onward, so offset 0 below is the first field
        // byte.
        for(int i = 0; i < msgParams.length-dataValidLen; i++)
            data[i] = msgParams[i+dataValidLen];

        //screen info
        int offset = 0;

        // Each set bit consumes a fixed width and moves offset past it, so the order of these
        // checks is the wire layout. Two-byte reads pass data[offset] then data[++offset], which
        // Java evaluates left to right, and then add 1: from offset 0 this reads bytes 0 and 1 and
        // leaves offset at 2. Four-byte reads use three pre-increments plus the add, advancing
        // offset by 4.
        if((paramType1 & 0x01)==1) { //屏幕宽度
            cardSyncModel.setnScreenWidth((cardSyncModel.getShort(data[offset], data[++offset])));
            offset += 1;
        }
        if((paramType1 & 0x02)==2) { //屏幕高度
            cardSyncModel.setnScreenHeight((cardSyncModel.getShort(data[offset], data[++offset])));
            offset += 1;
        }
        if((paramType1 & 0x04)==4) { //屏幕颜色
            cardSyncModel.setnScreenColor(data[offset]);
            offset += 1;
        }
        if((paramType1 & 0x08)==8) { //屏幕灰度
            cardSyncModel.setnScreenGray(data[offset]);
            offset += 1;
        }
        if((paramType1 & 0x10)==16) { //屏幕类型
            cardSyncModel.setnScreenType(data[offset]);
            offset += 1;
        }
        if((paramType1 & 0x20)==32) { //屏幕播放模式
            cardSyncModel.setnPlayModel(data[offset]);
            offset += 1;
        }
        if((paramType1 & 0x40)==64) { //OE信号极性
            cardSyncModel.setnOEPolarity(data[offset]);
            offset += 1;
        }
        if((paramType1 & 0x80)==128) { //数据信号极性
            cardSyncModel.setnDataPolarity(data[offset]);
            offset += 1;
        }

        //cardInfo
        if((paramType2 & 0x01)==1) {//是否DP74S138解码
            cardSyncModel.setbUse138(data[offset]);
            offset += 1;
        }
        if((paramType2 & 0x02)==2) {
            cardSyncModel.setnDataMirror(data[offset]);
            offset += 1;
        }
        if((paramType2 & 0x04)==4) {
            cardSyncModel.setnLockingPolarity(data[offset]);
            offset += 1;
        }
        if((paramType2 & 0x08)==8) {
            cardSyncModel.setnRefreshFrequency(data[offset]);
            offset += 1;
        }
        if((paramType2 & 0x10)==16) {
            cardSyncModel.setnCardTime(cardSyncModel.getInt(data[offset], data[++offset], data[++offset], data[++offset]));
            offset += 1;
        }
        if((paramType2 & 0x20)==32) {//网络信息
            // The network block is 24 bytes: 4 mode bytes, then IP, mask and gateway of 4 bytes
            // each, then 6 MAC bytes; the last 2 bytes are copied but not used.
            byte[] cardnet = new byte[6*4];//IPMode[4],cardIp[4],cardMask[4],cardGate[4],cardMAC[6]
            for(int i = offset; i < offset+cardnet.length; i++)
                cardnet[i-offset] = data[i];
            String cardnetmode = "";
            // The mode is the four signed bytes written one after another as decimal text and then
            // parsed; bytes 0, 0, 0, 1 give "0001", which is 1.
            for(int i = 0; i < 4; i++)
                cardnetmode += (int)cardnet[i];
            cardSyncModel.setnIPMode((Integer.parseInt(cardnetmode)));
            // Each address is printed from its highest byte index down, so bytes 4, 3, 2, 1 at
            // cardnet[4..7] give 1.2.3.4. MAC bytes print in order as hex without zero padding, so
            // 0x0A shows as a.
            cardSyncModel.setStrCardIp((String.valueOf(cardnet[7] & 0xFF)+"."+String.valueOf(cardnet[6] & 0xFF)+"."+String.valueOf(cardnet[5] & 0xFF)+"."+String.valueOf(cardnet[4] & 0xFF)));
            cardSyncModel.setStrCardMask((String.valueOf(cardnet[11] & 0xFF)+"."+String.valueOf(cardnet[10] & 0xFF)+"."+String.valueOf(cardnet[9] & 0xFF)+"."+String.valueOf(cardnet[8] & 0xFF)));
            cardSyncModel.setStrCardGate((String.valueOf(cardnet[15] & 0xFF)+"."+String.valueOf(cardnet[14] & 0xFF)+"."+String.valueOf(cardnet[13] & 0xFF)+"."+String.valueOf(cardnet[12] & 0xFF)));
            cardSyncModel.setStrCardMAC(Integer.toHexString(cardnet[16] & 0xFF)+"-"+Integer.toHexString(cardnet[17] & 0xFF)+"-"+Integer.toHexString(cardnet[18] & 0xFF)+"-"+Integer.toHexString(cardnet[19] & 0xFF)+"-"+Integer.toHexString(cardnet[20] & 0xFF)+"-"+Integer.toHexString(cardnet[21] & 0xFF));
            offset += 24;
        }
        if((paramType2 & 0x40)==64) {//CardTemperature//温度
            cardSyncModel.setnCardTemperature(cardSyncModel.getInt(data[offset], data[++offset], data[++offset], data[++offset]));
            offset += 1;
        }
        if((paramType2 & 0x80)==128) {//CardHumidity//湿度
            cardSyncModel.setnCardHumidity(cardSyncModel.getInt(data[offset], data[++offset], data[++offset], data[++offset]));
            offset += 1;
        }

        if((paramType3 & 0x01)==1) {//Port0波特率
            cardSyncModel.setnBaudRate0(cardSyncModel.getInt(data[offset], data[++offset], data[++offset], data[++offset]));
            offset += 1;
        }
        if((paramType3 & 0x02)==2) {//卡ID
            // Card ID (16 bytes), card name (72), version (32) and production date (4) are decoded
            // with the platform default charset and not trimmed, so any padding bytes stay in the
            // strings.
            byte[] cardID = new byte[16];
            for(int i = offset; i < offset+16; i++){
                cardID[i-offset] = data[i];
            }
            cardSyncModel.setStrCardID(new String(cardID, Charset.defaultCharset()));
            offset += 16;
        }
        if((paramType3 & 0x04)==4) {//卡名称
            byte[] params = new byte[72];
            for(int i = offset; i < offset+72; i++)
                params[i-offset] = data[i];
            cardSyncModel.setStrCardName(new String(params, Charset.defaultCharset()));
            offset += 72;
        }
        if((paramType3 & 0x08)==8) {//区域信息
            // These 24 bytes hold twelve two-byte values: x, y, width and height for the top,
            // centre and bottom regions, in that order.
            byte[] screenRegion = new byte[24];
            for(int i = offset; i < offset+24; i++)
                screenRegion[i-offset] = data[i];
            short regionTopX = cardSyncModel.getShort(screenRegion[0], screenRegion[1]);
            short regionTopY = cardSyncModel.getShort(screenRegion[2], screenRegion[3]);
            short topWidth = cardSyncModel.getShort(screenRegion[4], screenRegion[5]);
            short topHeight = cardSyncModel.getShort(screenRegion[6], screenRegion[7]);
            short regionCenterX = cardSyncModel.getShort(screenRegion[8], screenRegion[9]);
            short regionCenterY = cardSyncModel.getShort(screenRegion[10], screenRegion[11]);
            short centerWidth = cardSyncModel.getShort(screenRegion[12], screenRegion[13]);
            short centerHeight = cardSyncModel.getShort(screenRegion[14], screenRegion[15]);
            short regionBottomX = cardSyncModel.getShort(screenRegion[16], screenRegion[17]);
            short regionBottomY = cardSyncModel.getShort(screenRegion[18], screenRegion[19]);
            short bottomWidth = cardSyncModel.getShort(screenRegion[20], screenRegion[21]);
            short bottomHeight = cardSyncModel.getShort(screenRegion[22], screenRegion[23]);
            cardSyncModel.setnTopx(regionTopX);
            cardSyncModel.setnTopy (regionTopY);
            cardSyncModel.setnTopWidth (topWidth);
            cardSyncModel.setnTopHeight (topHeight);
            cardSyncModel.setnCenterX (regionCenterX);
            cardSyncModel.setnCenterY (regionCenterY);
            cardSyncModel.setnCenterWidth (centerWidth);
            cardSyncModel.setnCenterHeight (centerHeight);
            cardSyncModel.setnBottomX (regionBottomX);
            cardSyncModel.setnBottomY (regionBottomY);
            cardSyncModel.setnBottomWidth (bottomWidth);
            cardSyncModel.setnBottomHeight (bottomHeight);
            offset += 24;
        }

        if((paramType3 & 0x10)==16) {//TCP/UDP端口
            // Two four-byte values, TCP port then UDP port, take 8 bytes in all.
            cardSyncModel.setnTCPPort(cardSyncModel.getInt(data[offset], data[++offset], data[++offset], data[++offset]));
            offset += 1;
            cardSyncModel.setnUDPPort(cardSyncModel.getInt(data[offset], data[++offset], data[++offset], data[++offset]));
            offset += 1;
        }

        if((paramType3 & 0x20)==32) {//定时开关屏时间
            // Seven bytes: a 3-byte boot time, a 3-byte shutdown time and a flag that counts as on
            // only when it equals 1. Reusing timeSwitch works because the first time is converted
            // to an int before its bytes are overwritten.
            byte[] timeSwitch = new byte[3];
            timeSwitch[0] = data[offset];
            timeSwitch[1] = data[++offset];
            timeSwitch[2] = data[++offset];
            offset += 1;
            cardSyncModel.setnBootuUpTime(CardSyncModel.byteArray3ToInt(timeSwitch));
            timeSwitch[0] = data[offset];
            timeSwitch[1] = data[++offset];
            timeSwitch[2] = data[++offset];
            offset += 1;
            cardSyncModel.setnShutDownTime(CardSyncModel.byteArray3ToInt(timeSwitch));
            byte timerUsed = data[offset];
            cardSyncModel.setbUseTimerSwitch(timerUsed == 1);
            offset += 1;
        }

        if((paramType3 & 0x40)==64) {//亮度参数
            // 14 bytes: the mode; a mask whose bits 0-2 become the three enable flags; three level
            // bytes, each doubled; then three 3-byte times at 5-7, 8-10 and 11-13. The first level
            // also sets the custom value, so byte 50 gives 100, and a byte above 127 gives a
            // negative result (0x80 gives -256).
            byte[] brightParams = new byte[14];
            for(int i = offset; i < offset+14; i++)
                brightParams[i-offset] = data[i];
            cardSyncModel.setnBrightnessMode(brightParams[0]);
            boolean[] b9 = new boolean[3];
            b9[0] = ((brightParams[1] >> 0) & 1) == 1;
            b9[1] = ((brightParams[1]>> 1) & 1) == 1;
            b9[2] = ((brightParams[1] >> 2) & 1) == 1;
            cardSyncModel.setbArrUseBright(b9);
            cardSyncModel.setnCustomBrightValue(brightParams[2]*2);
            int[] brightValue = {brightParams[2]*2, brightParams[3]*2, brightParams[4]*2};
            cardSyncModel.setnArrBrightValue(brightValue);
            int[] brightTime = new int[3];
            byte[] b7 = new byte[3];
            b7[0] = brightParams[5];
            b7[1] = brightParams[6];
            b7[2] = brightParams[7];
            brightTime[0] = CardSyncModel.byteArray3ToInt(b7);
            b7 = new byte[3];
            b7[0] = brightParams[8];
            b7[1] = brightParams[9];
            b7[2] = brightParams[10];
            brightTime[1] = CardSyncModel.byteArray3ToInt(b7);
            b7 = new byte[3];
            b7[0] = brightParams[11];
            b7[1] = brightParams[12];
            b7[2] = brightParams[13];
            brightTime[2] = CardSyncModel.byteArray3ToInt(b7);
            cardSyncModel.setnArrBrightTime(brightTime);
            offset += 14;
        }
        if((paramType3 & 0x80)==128) {//按键使能
            // Four button bytes are widened as signed values into an int array, and offset
            // advances by 4.
            byte param0 = data[offset];
            byte param1 = data[++offset];
            byte param2 = data[++offset];
            byte param3 = data[++offset];
            int[] buttons = {param0, param1, param2,param3};
            cardSyncModel.setnButtonUsage(buttons);
            offset += 1;
        }

        // Card type, program count and current program index take 2 bytes each, device status
        // takes 1, and the Port1 baud rate takes 4.
        if((paramType4 & 0x01)==1) {//控制器型号
            cardSyncModel.setnCardType(cardSyncModel.getShort(data[offset], data[++offset]));
            offset += 1;
        }
        if((paramType4 & 0x02)==2) {//节目个数
            cardSyncModel.setnProgramCount(cardSyncModel.getShort(data[offset], data[++offset]));
            offset += 1;
        }
        if((paramType4 & 0x04)==4) {//当前播放的节目索引
            cardSyncModel.setnCurPlayProgramIndex(cardSyncModel.getShort(data[offset], data[++offset]));
            offset += 1;
        }
        if((paramType4 & 0x08)==8) {//当前设备状态
            cardSyncModel.setnCurDeviceStatus(data[offset]);
            offset += 1;
        }
        if((paramType4 & 0x10)==16) {//Port1的波特率
            cardSyncModel.setnBaudRate1(cardSyncModel.getInt(data[offset], data[++offset], data[++offset], data[++offset]));
            offset += 1;
        }
        if((paramType4 & 0x20)==32) {//控制器版本
            byte[] cardversion = new byte[32];
            for(int i = offset; i < offset+32; i++){
                cardversion[i-offset] = data[i];
            }
            cardSyncModel.setStrVersion(new String(cardversion, Charset.defaultCharset()));
            offset += 32;
        }
        if((paramType4 & 0x40)==64) {//生产日期
            byte[] productionDate = new byte[4];
            for(int i = offset; i < offset+4; i++){
                productionDate[i-offset] = data[i];
            }
            cardSyncModel.setStrProductionDate(new String(productionDate, Charset.defaultCharset()));
            offset += 4;
        }


        // The sysConfig1 fields take these widths: CLK and clock width 1 byte each, stage width
        // and height 2 each, line setting 1, single width and height 2 each.
        if((sysConfig1 & 0x01)==1) {//CLK
            cardSyncModel.setCLK(data[offset]);
            offset += 1;
        }
        if((sysConfig1 & 0x02)==2) {//clkWidth
            cardSyncModel.setClkWidth(data[offset]);
            offset += 1;

        }
        if((sysConfig1 & 0x04)==4){//Stage Width
            cardSyncModel.setCurWidth(cardSyncModel.getShort(data[offset], data[++offset]));
            offset += 1;
        }
        if((sysConfig1 & 0x08)==8){//Stage Height
            cardSyncModel.setCurHeight(cardSyncModel.getShort(data[offset], data[++offset]));
            offset += 1;
        }
        if((sysConfig1 & 0x10)==16) {//Switch Line
            cardSyncModel.setLineRemove(data[offset]);
            offset += 1;
        }
        if((sysConfig1 & 0x20)==32) {//Single width
            cardSyncModel.setSingleWidth(cardSyncModel.getShort(data[offset], data[++offset]));
            offset += 1;
        }
        if((sysConfig1 & 0x40)==64) {//Single Height
            cardSyncModel.setSingleHeight(cardSyncModel.getShort(data[offset], data[++offset]));
            offset += 1;
        }
        // ssFileId reads 4 bytes at offset without advancing it. Any exception, e.g. from reading
        // past data, sets it to "" instead of failing the whole parse.
        if((sysConfig1 & 0x80)==128) {//ssFileId
            try{
                cardSyncModel.setSsFileId(String.valueOf(cardSyncModel.getInt(data[offset], data[offset+1], data[offset+2], data[offset+3])));
            }catch (Exception e){
                cardSyncModel.setSsFileId("");
            }
        }

        // scanFrequence is read only when sysConfig2 was received. It sits 16 bytes past offset,
        // and because ssFileId did not advance offset, that is 16 bytes from where ssFileId
        // starts.
        if(sysConfig2 != -1){
            if((sysConfig2 & 0x02)==2){//scanFrequence，位于 offset+16
                cardSyncModel.setScanFrequence(data[offset + 16]);
            }
        }

        return cardSyncModel;
    }

    /**
     * Decodes a fixed layout with no flag bytes, from the same bytes parseParameters uses (index
     * 28 of the backing array onward); reading starts at offset 4, skipping the first four bytes.
     */
    private CardSyncModel parseScreenParameters(ByteBuffer msg){
        CardSyncModel cardSyncModel = new CardSyncModel();
        byte[] msgParams = new byte[msg.array().length-24-4];
        for(int i = 0; i < msgParams.length; i++)
            msgParams[i] = msg.array()[i+24+4];//去除掉前28个字节

        //valid data
        byte[] data = msgParams;

        //screen info
        int offset = 4;

        // By data index the layout is: width 4-5, height 6-7, buttons 8-11, boot time 12-14,
        // shutdown time 15-17, timer flag 18, brightness mode 19, enable bits 20, levels 21-23,
        // three times 24-32, play mode 33, screen type 34, twelve region values 35-58, colour 59,
        // gray 60, last-program flag 61. It therefore needs 62 bytes, an array of at least 90, or
        // getCardSyncModel returns null.
        cardSyncModel.setnScreenWidth(cardSyncModel.getShort(data[offset], data[++offset]));
        offset += 1;
        cardSyncModel.setnScreenHeight(cardSyncModel.getShort(data[offset], data[++offset]));
        offset += 1;

        int[] buttons = {data[offset], data[++offset], data[++offset], data[++offset]};
        cardSyncModel.setnButtonUsage(buttons);
        offset += 1;

        byte[] b7 = new byte[3];
        b7[0] = data[offset];
        b7[1] = data[++offset];
        b7[2] = data[++offset];
        offset += 1;
        cardSyncModel.setnBootuUpTime(CardSyncModel.byteArray3ToInt(b7));
        byte[] b8 = new byte[3];
        b8[0] = data[offset];
        b8[1] = data[++offset];
        b8[2] = data[++offset];
        offset += 1;
        cardSyncModel.setnShutDownTime(CardSyncModel.byteArray3ToInt(b8));
        byte timerUsed = data[offset];
        cardSyncModel.setbUseTimerSwitch(timerUsed == 1);
        offset += 1;

        //brightParams
        cardSyncModel.setnBrightnessMode(data[offset]);//offset表示读取哪一个位置的真实数据
        offset += 1;
        boolean[] b9 = new boolean[3];
        b9[0] = ((data[offset] >> 0) & 1) == 1;
        b9[1] = ((data[offset]  >> 1) & 1) == 1;
        b9[2] = ((data[offset]  >> 2) & 1) == 1;
        cardSyncModel.setbArrUseBright(b9);
        // The pre-increment moves offset from 20 to 21, so the custom value and the first level
        // both come from data[21], doubled; the next line reads bytes 21 to 23.
        cardSyncModel.setnCustomBrightValue(data[++offset]*2);
        int[] brightValue = {data[offset]*2, data[++offset]*2, data[++offset]*2};
        cardSyncModel.setnArrBrightValue(brightValue);
        b7 = new byte[3];
        b7[0] = data[++offset];
        b7[1] = data[++offset];
        b7[2] = data[++offset];
        int[] brightTime = new int[3];
        brightTime[0] = CardSyncModel.byteArray3ToInt(b7);
        b7 = new byte[3];
        b7[0] = data[++offset];
        b7[1] = data[++offset];
        b7[2] = data[++offset];
        brightTime[1] = CardSyncModel.byteArray3ToInt(b7);
        b7 = new byte[3];
        b7[0] = data[++offset];
        b7[1] = data[++offset];
        b7[2] = data[++offset];
        brightTime[2] = CardSyncModel.byteArray3ToInt(b7);
        cardSyncModel.setnArrBrightTime(brightTime);
        // This leaves offset at 33, one past the last time byte.
        ++offset;

        cardSyncModel.setnPlayModel(data[offset]);
        ++offset;

        cardSyncModel.setnScreenType(data[offset]);
        ++offset;

        short regionTopX = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short regionTopY = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short topWidth = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short topHeight = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short regionCenterX = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short regionCenterY = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short centerWidth = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short centerHeight = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short regionBottomX = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short regionBottomY = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short bottomWidth = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        short bottomHeight = cardSyncModel.getShort(data[offset], data[++offset]);
        offset += 1;
        cardSyncModel.setnTopx(regionTopX);
        cardSyncModel.setnTopy(regionTopY);
        cardSyncModel.setnTopWidth(topWidth);
        cardSyncModel.setnTopHeight(topHeight);
        cardSyncModel.setnCenterX(regionCenterX);
        cardSyncModel.setnCenterY(regionCenterY);
        cardSyncModel.setnCenterWidth(centerWidth);
        cardSyncModel.setnCenterHeight(centerHeight);
        cardSyncModel.setnBottomX(regionBottomX);
        cardSyncModel.setnBottomY(regionBottomY);
        cardSyncModel.setnBottomWidth(bottomWidth);
        cardSyncModel.setnBottomHeight(bottomHeight);

        cardSyncModel.setnScreenColor(data[offset]);
        offset += 1;
        cardSyncModel.setnScreenGray(data[offset]);
        offset += 1;
        // Only a byte equal to exactly 1 counts as true.
        cardSyncModel.setRememberLastProgram((data[offset]==1)? true : false);
        return cardSyncModel;
    }
}
