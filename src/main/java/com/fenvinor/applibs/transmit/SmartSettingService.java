/*
 * Drives a display card through its smart-setting steps over the network. Each enter, switch,
 * apply or cancel method builds one packet, a 2-byte header plus 7-byte frames, which sendPacket
 * sends as a UDP command on a single background thread. Setters only change the local
 * DisplayConfig, which apply methods and buildDataPacket read later; applyScanType derives the
 * padding and point count the trace methods rely on. The trace methods keep a local point list and
 * send its size after each change. A failed send sets errorState, and queued tasks then skip until
 * a new send call clears it.
 */
package com.fenvinor.applibs.transmit;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.common.util.HDByteBuffer;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 智能设置接口
 */
public class SmartSettingService {
    private final String TAG = "SmartSettingService";
    private DisplayConfig settings;
    /**
     * Shared by the caller and worker threads: a failed task sets it, later queued tasks check it
     * and return without sending.
     */
    private AtomicBoolean errorState = new AtomicBoolean(false);
    /**
     * Optional; while null, send results are not posted anywhere.
     */
    private Handler handler;
    private String address;
    private String cardId;
    /**
     * Created lazily by submitTask; its single thread runs tasks in submission order, which the
     * errorState skipping relies on.
     */
    private ExecutorService executor;
    /**
     * Local copy of the traced points; every trace frame carries its current size, and
     * buildDataPacket numbers cells by list position.
     */
    private List<Point> tracePoints;

    /**
     * Only stores the target and creates the config from cardType; nothing is sent and no thread
     * is started until the first send.
     */
    public SmartSettingService(String address, String cardId, int cardType) {
        Log.d(TAG, "SmartSettingService::address: " + address + ", cardId: " + cardId);
        this.address = address;
        this.cardId = cardId;
        settings = new DisplayConfig(cardType);
        tracePoints = new ArrayList<>();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * These getters read DisplayConfig fields stored under other names: scan lines from the RGB
     * light line, point count from the scan data count, padding lines from the snap-shot count.
     */
    public int getUnitWidth() {
        return settings.getUnitWidth();
    }

    public int getScanLines() {
        return settings.getRGBLightLine();
    }

    public int getPointCount() {
        return settings.getScanDataCount();
    }

    public int getPaddingLines() {
        return settings.getSnapShotCount();
    }

    /**
     * 退出编辑状态
     */
    public void exitSetting() {
        // Clearing the flag first lets the 0x05 reboot run even after an earlier failure, unless a
        // task still queued ahead of it fails.
        errorState.set(false);
        sendRebootCommand((byte) 0x05);
    }

    /**
     * 保存并重启
     */
    public void saveAndReboot() {
        // sendPacket clears the flag and queues the mode frame, then the 0x06 reboot is queued
        // behind it; if that frame fails, the reboot task sees the flag and is skipped.
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x01, 0x00));//切换到16进制编辑显示模式    table 4
        sendPacket(commandBuffer.clip().array());//send命令
        sendRebootCommand((byte) 0x06);//保存设置 然后重启   table 8
    }

    ///////////////////////////////////////////////////////////////////////////
    // 智能设置 - 设置实际点间距
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 设置实时点间距
     */
    public void enterUnitWidthSetting() {
        Log.d(TAG, "enterUnitWidthSetting::");
        HDByteBuffer commandBuffer = newCommandBuffer();
        // All seven frames go in one packet and are applied in this order.
        commandBuffer.put(buildFrame(0x01, 0x01));//切换到多块点显模式   table 4
        commandBuffer.put(buildFrame(0x04, 0x10));//模式 16扫    table 17 ：扫描方式 默认扫描方式。
        commandBuffer.put(buildFrame(0x05, 0x01));//模式 双7色  table 18 ：多块标志
        commandBuffer.put(buildFrame(0x0d, 0x0f));//1111，代表显示所有颜色
        commandBuffer.put(buildFrame(0x1f, 0x0));//0x0
        commandBuffer.put(buildFrame(0x20, 0x0));//0x0
        commandBuffer.put(buildFrame(0x21, 0x0));//0x0
        sendPacket(commandBuffer.clip().array());//send命令
    }

    /**
     * 更新点间距
     */
    public void setUnitWidth(int unitWidth) {
        Log.d(TAG, "setUnitWidth::" + unitWidth);
        int unitWidthTmp = unitWidth;//点间距=unitWidth / 10.0mm
        // Values outside 1..64 become 16, so setUnitWidth(0) stores 16.
        if (unitWidth < 1 || unitWidth > 64) {
            unitWidthTmp = 0x10;
        }
        settings.setUnitWidth(unitWidthTmp);
    }

    /**
     * 固化点间距
     */
    public void applyUnitWidth() {
        Log.d(TAG, "applyUnitWidth::");
        int unitWidth = settings.getUnitWidth();
        HDByteBuffer commandBuffer = newCommandBuffer();
        // The second frame's value carries the width in bytes 1 and 3 and 0x20 in bytes 0 and 2:
        // width 13 gives 0x0D200D20, sent as 20 0D 20 0D.
        commandBuffer.put(buildFrame(0x16, settings.getColorMode()));//设置当前模式的颜色数量 table 23
        // 设置各颜色点数。unitWidth
        commandBuffer.put(buildFrame(0x0e, (unitWidth << 8) | (unitWidth << 24) | 0x200000 | 0x20));
        sendPacket(commandBuffer.clip().array());//send命令
    }

    ///////////////////////////////////////////////////////////////////////////
    // 智能设置 - 数据极性
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 设置数据极性
     */
    public void enterDataPolaritySetting() {
        Log.d(TAG, "enterDataPolaritySetting::");
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x1f, 0x00));//table 4
        // 设置数据的正负极性:0：正极性。1，负极性
        commandBuffer.put(buildFrame(0x06, 0x00));//table 10
        sendPacket(commandBuffer.clip().array());//send命令
    }

    /**
     * 数据极性切换AB
     *
     * @param switchType true切换到A，false 切换到B
     */
    public void switchDataPolarityAB(boolean switchType) {
        Log.d(TAG, "switchDataPolarityAB::");
        HDByteBuffer commandBuffer = newCommandBuffer();
        // 如果设置为true的话，设置 0 切换到A
        int rt = 0;
        // true sends 0 and false sends 1.
        if (!switchType) {// false 正极性，1 切换B
            rt = 1;
        }
        // switchType == true ? 0 : 1
        commandBuffer.put(buildFrame(0x06, rt));
        sendPacket(commandBuffer.clip().array());//send命令
    }

    /**
     * 更改当前的数据极性值
     */
    public void setDataPolarityIndex(int pphIndex) {
        Log.d(TAG, "setDataPolarityIndex::" + pphIndex);
        // Only stored; applyDataPolarity sends it, and buildSettingPacket packs its bit 0 into the
        // level byte.
        settings.setDataPolarity(pphIndex);
    }

    /**
     * 固化数据极性
     */
    public void applyDataPolarity() {
        Log.d(TAG, "applyDataPolarity::");
        HDByteBuffer commandBuffer = newCommandBuffer();
        // 设置数据的正负极性:0：正极性。1，负极性
        commandBuffer.put(buildFrame(0x06, settings.getDataPolarity()));
        sendPacket(commandBuffer.clip().array());//send命令
    }

    ///////////////////////////////////////////////////////////////////////////
    // 智能设置 - OE极性
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 设置 OE 极性
     */
    public void enterOEPolaritySetting() {
        Log.d(TAG, "enterOEPolaritySetting::");
        // Entering always starts on A, sending frame 0x07 with value 0.
        switchOEPolarityAB(true);
    }

    /**
     * 切换 OE 极性
     *
     * @param switchType true切换到A，false 切换到B
     */
    public void switchOEPolarityAB(boolean switchType) {
        Log.d(TAG, "switchOEPolarityAB::" + switchType);
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x07, switchType ? 0 : 1));//table 11
        sendPacket(commandBuffer.clip().array());//send命令
    }

    /**
     * 更改OE极性当前的极性值
     */
    public void setOEPolarityIndex(int oePolarityIndex) {
        Log.d(TAG, "setOEPolarityIndex::" + oePolarityIndex);
        // Only stored; applyOEPolarity maps it to the polarity, scan mode and use138 values.
        settings.setOePolarity(oePolarityIndex);
    }

    /**
     * 固化OE极性
     */
    public void applyOEPolarity() {
        Log.d(TAG, "applyOEPolarity::");
        int oePolarityIndex = settings.getOePolarity();
        int oePolarity = 0;
        int scanMode = 0;
        // An index outside 0..2 keeps polarity 0 and scan mode 0 and leaves use138
        // unchanged, so the 0x04 frame below is still sent.
        switch (oePolarityIndex) {
            case 0:
                oePolarity = 0;
                // 消隐方式为低有效
                scanMode = 1;
                settings.setUse138(1);//设置OE极性
                break;
            case 1:
                oePolarity = 1;
                scanMode = 1;
                settings.setUse138(1);//设置OE极性
                break;
            case 2:
                oePolarity = 0;
                scanMode = 0;
                settings.setUse138(0);//设置OE极性
                break;
        }
        HDByteBuffer commandBuffer = newCommandBuffer();
        // OE极性
        commandBuffer.put(buildFrame(0x07, oePolarity));
        // 消隐方式
        commandBuffer.put(buildFrame(0x05, scanMode));
        // 扫描方式
        if (scanMode == 0) {
            // Only when the blanking mode is 0, which happens for index 2 or an index outside
            // 0..2.
            commandBuffer.put(buildFrame(0x04, 0x04));
        }
        // In colour mode 2 the colour channel step is skipped, so the channel defaults are sent
        // here and the A colour index is stored as 1 for the packet built later.
        if (!isNeedSetColorChannel()) {
            commandBuffer.put(buildFrame(0x0D, 0x01));
            commandBuffer.put(buildFrame(0x08, 0x55));
            commandBuffer.put(buildFrame(0x0D, 0x0f));
            //table 23
            commandBuffer.put(buildFrame(0x1f, 0x1));
            settings.setAColorIndex(1);
        }
        sendPacket(commandBuffer.clip().array());//send命令
    }

    ///////////////////////////////////////////////////////////////////////////
    // 智能设置 - 颜色通道设置
    ///////////////////////////////////////////////////////////////////////////
    public boolean isNeedSetColorChannel() {
        Log.d(TAG, "isNeedSetColorChannel::");
        // Colour mode 2 skips the channel step; applyOEPolarity sends its defaults instead.
        return settings.getColorMode() != 2;
    }

    public void enterColorChannelSetting() {
        Log.d(TAG, "enterColorChannelSetting::");
        // Entering starts on channel A, mask 1.
        switchColorChannelABCD(0);
    }

    public void switchColorChannelABCD(int colorChannelIndex) {
        Log.d(TAG, "switchColorChannelABCD::" + colorChannelIndex);
        HDByteBuffer commandBuffer = newCommandBuffer();
        // 0xd 显示颜色, 1111。bit 0代表颜色ABCD[0],依次类推
        int muxIndex = 1 << colorChannelIndex;
        commandBuffer.put(buildFrame(0x0D, muxIndex));
        sendPacket(commandBuffer.clip().array());//send命令
    }

    public void setColorChannelIndex(int aColorIndex, int bColorIndex, int cColorIndex, int dColorIndex) {
        Log.d(TAG, "setColorChannelIndex::");
        // Only stored; applyChannelColor and buildSettingPacket read these values.
        settings.setAColorIndex(aColorIndex);
        settings.setBColorIndex(bColorIndex);
        settings.setCColorIndex(cColorIndex);
        settings.setDColorIndex(dColorIndex);
    }

    public void applyChannelColor() {
        Log.d(TAG, "applyChannelColor::");
        int colorData = 0;
        int aColorIndex = settings.getAColorIndex();
        int bColorIndex = settings.getBColorIndex();
        int cColorIndex = settings.getCColorIndex();
        int dColorIndex = settings.getDColorIndex();
        // Each index is a 2-bit field and must stay within 0..3, or the fields overlap. For colour
        // modes 1 and 2 the A and B pair fills both halves, so A 1 and B 2 give 0x99.
        if (settings.getColorMode() == 2 || settings.getColorMode() == 1) {//是单色屏或者双色屏
            // 消影优化-8进制
            colorData = (bColorIndex << 6) | (aColorIndex << 4) | (bColorIndex << 2) | aColorIndex;
        } else {
            // 消影优化-8进制
            colorData = (dColorIndex << 6) | (cColorIndex << 4) | (bColorIndex << 2) | aColorIndex;
        }
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x08, colorData));
        //table 25 输入
        commandBuffer.put(buildFrame(0x0D, 0x0f));
        //table 23
        commandBuffer.put(buildFrame(0x1f, 0x1));

        sendPacket(commandBuffer.clip().array());//send命令
    }

    public void cancelChannelColor() {
        Log.d(TAG, "cancelChannelColor::");
        HDByteBuffer commandBuffer = newCommandBuffer();
        //table 10 输入  2,低有效     table 11    4，正极性
        commandBuffer.put(buildFrame(0x0D, 0x0f));
        //table 16 输入
        commandBuffer.put(buildFrame(0x04, 0x10));
        // Restores all colours, scan value 0x10 and frame 0x05 value 1, the same values
        // enterUnitWidthSetting sends.
        commandBuffer.put(buildFrame(0x05, 0x01));
        sendPacket(commandBuffer.clip().array());//send命令
    }

    ///////////////////////////////////////////////////////////////////////////
    // 智能设置 - 行高
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 设置行高亮显示行数
     */
    public void setLineHeightLightLine(int lineHeight) {
        Log.d(TAG, "setLineHeightLightLine::" + lineHeight);
        int lineHeightTmp = lineHeight;
        // Values outside 1..32 become 1.
        if (lineHeight < 1 || lineHeight > 32) {
            lineHeightTmp = 0x01;
        }
        settings.setRGBLightLine(lineHeightTmp);
    }

    /**
     * 固化行高
     */
    public void applyRGBLineHeight() {
        Log.d(TAG, "applyRGBLineHeight::");
        int unitW = settings.getUnitWidth();
        // RGB行高
        int lineNumData = settings.getRGBLightLine();
        HDByteBuffer commandBuffer = newCommandBuffer();
        // Width sits in bytes 1 and 3, line count in bytes 0 and 2: width 13 with 16 lines gives
        // 0x0D100D10.
        commandBuffer.put(buildFrame(0x0e, unitW << 8 | unitW << 24 | lineNumData << 16 | lineNumData));//0xe，设置rgb各颜色点数，各低8bit设置点间距。高八bit 行高
        commandBuffer.put(buildFrame(0x20, 0x1));
        sendPacket(commandBuffer.clip().array());//send命令
    }

    ///////////////////////////////////////////////////////////////////////////
    // 智能设置 - 扫描方式
    ///////////////////////////////////////////////////////////////////////////
    public void setScanTypeLightLine(int scanTypeLightLine) {
        Log.d(TAG, "setScanTypeLightLine::" + scanTypeLightLine);
        int scanTypeLightNum = scanTypeLightLine;
        // Not checked; a zero here makes applyScanType, isTraceComplete and buildSettingPacket
        // throw ArithmeticException.
        settings.setScanLightLine(scanTypeLightNum);//扫描方式亮灯行数
    }

    public void applyScanType() {
        Log.d(TAG, "applyScanType::");
        // Requires a nonzero scan light line from setScanTypeLightLine, or this throws ArithmeticException.
        // Example: 16 lines with 4 lit lines gives scan type 4.
        int scanType = settings.getRGBLightLine() / settings.getScanLightLine();
        //【设置】
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x21, 0x01));//扫描类型
        commandBuffer.put(buildFrame(0x04, scanType));//扫描方式

        commandBuffer.put(buildFrame(0x20, 0x0));//RGB行高
        commandBuffer.put(buildFrame(0x1f, 0x0));//数据极性
        commandBuffer.put(buildFrame(0x0f, 0x0));//发送缓存bank选择 点阵选择命令

        int base = 8;
        int rt = 0;
        int unitw = settings.getUnitWidth();
        // Rounds the width up to a multiple of 8: width 13 gives padding 3, width 16 gives 0.
        if ((unitw & 7) != 0) {
            rt = base - (unitw & 7);
        }
        // The padding is stored as the snap-shot count, which isTraceComplete and buildLineIndex add to the unit
        // width.
        settings.setSnapShotCount(rt);
        // Points per pass: with unit width 13, padding 3 and scan light line 4 this is (13 + 3) × 4 = 64,
        // stored as the value getPointCount returns.
        int refreshClock = (unitw + rt) * settings.getScanLightLine();
        settings.setScanDataCount(refreshClock);
        sendPacket(commandBuffer.clip().array());//send命令
    }

    /**
     * Sends only frame 0x20 with value 0; the stored scan values are left as they are.
     */
    public void cancelScanType() {
        Log.d(TAG, "cancelScanType::");
        HDByteBuffer commandBuffer = newCommandBuffer();
        //table 4  高有效
        commandBuffer.put(buildFrame(0x20, 0x0));
        sendPacket(commandBuffer.clip().array());//send命令
    }

    ///////////////////////////////////////////////////////////////////////////
    // 智能设置 - 轨迹
    ///////////////////////////////////////////////////////////////////////////
    public void restartTracePoints() {
        // The local list is cleared without sending a count frame. The 0x0e frame uses the same
        // layout as applyRGBLineHeight, with unit width and RGB light line.
        tracePoints.clear();
        int unitWidth = settings.getUnitWidth();
        int rgbLightLine = settings.getRGBLightLine();
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x0e, (unitWidth << 8) | (unitWidth << 24) | (rgbLightLine << 16) | rgbLightLine));//开屏时设置屏幕的参数
        commandBuffer.put(buildFrame(0x1f, 0x1));//开始为正极性的  table 23
        commandBuffer.put(buildFrame(0x20, 0x1));//开始时，RGB 7点时设置一下       table 26
        commandBuffer.put(buildFrame(0x21, 0x0));//开始时，设置为逐行扫描方式      table 27
        sendPacket(commandBuffer.clip().array());//send命令
    }

    /**
     * Both frames go in one packet, mode 0x01 before 0x02.
     */
    public void enterTraceMode() {
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x01, 0x00));//切换到16进制编辑显示模式    table 4
        commandBuffer.put(buildFrame(0x02, 0x01));//切换到轨迹设置模式  table 5
        sendPacket(commandBuffer.clip().array());//send命令
    }

    /**
     * The frame carries the new size, so adding a third point sends 3.
     */
    public void pushTracePoint(Point point) {
        tracePoints.add(point);
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x0f, tracePoints.size()));//首先让集中器显示所有内容。记录每一点，然后将点保存
        sendPacket(commandBuffer.clip().array());//send命令
        Log.d(TAG, "tracePointPushNextPoint:: point count: " + tracePoints.size());
    }

    public void pushTracePoints(List<Point> points) {
        HDByteBuffer commandBuffer = newCommandBuffer();
        // Sends one frame per point carrying the running count, all in one packet; the buffer
        // grows past 1024 bytes as needed.
        for (int i = 0; i < points.size(); i++) {
            tracePoints.add(points.get(i));
            commandBuffer.put(buildFrame(0x0f, tracePoints.size()));
        }
        sendPacket(commandBuffer.clip().array());//send命令
        Log.d(TAG, "tracePointPushPointList:: point count: " + tracePoints.size());
    }

    public void popTracePoint() {
        // An empty list sends nothing.
        if (tracePoints.isEmpty()) return;

        HDByteBuffer commandBuffer = newCommandBuffer();
        tracePoints.remove(tracePoints.size() - 1);
        commandBuffer.put(buildFrame(0x0f, tracePoints.size()));//首先让集中器显示所有内容。记录每一点，然后将点保存
        sendPacket(commandBuffer.clip().array());//send命令
        Log.d(TAG, "tracePointPopPoint:: point count: " + tracePoints.size());
    }

    /**
     * 修整轨迹点数: 多了就移除
     */
    public void trimTracePoints() {
        // The target is the point count minus one, so 64 keeps 63 points; an unset or zero count
        // gives -1 and returns without sending.
        int expectedNum = settings.getScanDataCount() - 1;
        if (expectedNum < 0) return;

        HDByteBuffer commandBuffer = newCommandBuffer();
        while (tracePoints.size() > expectedNum) {
            tracePoints.remove(tracePoints.size() - 1);
            commandBuffer.put(buildFrame(0x0f, tracePoints.size()));
            // After the 2-byte header, 129 frames of 7 bytes reach position 905, so one packet
            // holds at most 129 removals and stays under 1024 bytes.
            if (commandBuffer.position() > 900) {// 大于下一个命令最大长度时, 先发送, 接着处理
                break;
            }
        }
        sendPacket(commandBuffer.clip().array());//send命令
        Log.d(TAG, "tracePointPopPoint:: point count: " + tracePoints.size());
        if (tracePoints.size() > expectedNum) {
            // Recursion sends the remaining removals in further packets of up to 129 frames each.
            trimTracePoints();
        }
    }

    /**
     * Sends a count of 0 so the card matches the emptied list.
     */
    public void clearTracePoints() {
        tracePoints.clear();
        HDByteBuffer commandBuffer = newCommandBuffer();
        commandBuffer.put(buildFrame(0x0f, 0x0));//首先让集中器显示所有内容。记录每一点，然后将点保存
        sendPacket(commandBuffer.clip().array());//send命令
    }

    public boolean isTraceComplete() {
        int unitWidth = settings.getUnitWidth();
        int rgbLightLine = settings.getRGBLightLine();
        int snapShotCount = settings.getSnapShotCount();
        int scanLightLine = settings.getScanLightLine();
        // Expected total is (lines / scan lines) × (unit width + padding) × scan lines. For 16
        // lines, 4 scan lines and width 13 that is 4 × 16 × 4 = 256. Zero scan lines throw
        // ArithmeticException.
        int total = rgbLightLine / scanLightLine;
        int realNum = total * ((unitWidth + snapShotCount) * scanLightLine);
        return tracePoints.size() == realNum;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据构建
    ///////////////////////////////////////////////////////////////////////////
    private byte[] buildFrame(int model, int value) {
        // Seven bytes: a 0xa5 marker, the command code, the value low byte first in four bytes,
        // and a closing 0xa5. buildFrame(0x0f, 300) gives a5 0f 2c 01 00 00 a5.
        return new byte[]{(byte) 0xa5, (byte) model, (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff), (byte) ((value >> 16) & 0xff), (byte) ((value >> 24) & 0xff), (byte) 0xa5};
    }

    private HDByteBuffer newCommandBuffer() {
        // Every packet starts with the 16-bit value 2 ahead of its frames.
        HDByteBuffer commandBuffer = HDByteBuffer.allocate(1024);
        commandBuffer.putInt16(0x02);// 包头信息
        return commandBuffer;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据转换
    ///////////////////////////////////////////////////////////////////////////

    public byte[] buildDataPacket(int mode) {
        // The argument lands in the 32-bit packet number field of the header.
        return SettingPacketCodec.buildSettingPacket(settings, tracePoints, mode);
    }

    public byte[] convertReceivedData(byte[] bytes) {
        // Returns null whenever convertPacket rejects the input.
        return SettingPacketCodec.convertPacket(bytes);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 发送相关
    ///////////////////////////////////////////////////////////////////////////

    private void sendPacket(final byte[] bytes) {
        // Cleared on the caller thread at submission, so a new send undoes an earlier failure even
        // though tasks already queued may still skip.
        errorState.set(false);
        submitTask(new Runnable() {
            @Override
            public void run() {
                // Set by a task that failed earlier in the queue.
                if (errorState.get()) {
                    Log.w(TAG, "sendPacket::State error!");
                    return;
                }
                CommandType type = CommandType.SEND_SMART_SETTING;
                CommandPacket command = new CommandPacket(type, cardId, bytes);
                UdpTransmitter sender = new UdpTransmitter(address, command.getPacketBytes());
                ResultMsg resultMsg = sender.transmit();
                // A failure here makes every task still queued behind it return early.
                errorState.set(!resultMsg.isSuccess());
                if (handler != null) {
                    // The message carries only the ResultMsg in obj; what and the arg fields are
                    // left unset.
                    Message message = Message.obtain();
                    message.obj = resultMsg;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Unlike sendPacket, this neither clears the flag nor posts a result to the handler.
     */
    private void sendRebootCommand(final byte mode) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                if (errorState.get()) {
                    Log.w(TAG, "sendRebootCmd::State error!");
                    return;
                }
                // 第一个字节是0x02表示重启, 第二个字节表示重启模式。
                byte data[] = new byte[]{2, mode};
                CommandType type = CommandType.REBOOT;
                CommandPacket command = new CommandPacket(type, cardId, data);
                UdpTransmitter sender = new UdpTransmitter(address, command.getPacketBytes());
                ResultMsg resultMsg = sender.transmit();
                errorState.set(!resultMsg.isSuccess());
            }
        });
    }

    /**
     * Clears the flag like sendPacket, then sends through SmartSettingSender.sendFile instead of a
     * single UDP command.
     */
    public void sendSettingData(final byte data[]) {
        errorState.set(false);
        submitTask(new Runnable() {
            @Override
            public void run() {
                if (errorState.get()) {
                    Log.w(TAG, "sendSmartSettingData::State error!");
                    return;
                }
                // Each task creates its own sender.
                SmartSettingSender sender = new SmartSettingSender(address, data, cardId);
                ResultMsg resultMsg = sender.sendFile();
                errorState.set(!resultMsg.isSuccess());
                if (handler != null) {
                    Message message = Message.obtain();
                    message.obj = resultMsg;
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void submitTask(Runnable task) {
        // A shut-down executor is replaced, so later tasks still run on one thread in order.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }
}
