/*
 * Drives an interactive setup session with one controller card, step by step. Most public steps
 * either store a choice in the shared SmartSettingInfo or build a buffer and hand it to
 * sendPacket. Each buffer is a 16-bit 0x02 header followed by 7-byte frames from getPacket, and
 * sendPacket transmits it on one background thread, posting each ResultMsg to the optional
 * Handler. Set methods only record values and the matching apply methods read them back, so a set
 * call reaches the device only when its apply runs. mPoints holds the traced point order; its size
 * is what the trace methods send, and with the counts from applyScanType it decides
 * isPointComplete.
 */
package com.fenvinor.applibs.transmit.simpleColor;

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

public class SmartSettingService {
    private static final String TAG = "SmartSettingService";
    private SmartSettingInfo mInfo;
    private List<Point> mPoints;
    private Handler mHandler;
    private ExecutorService mExecutor;

    private String mIpAddress;
    private String mCardId;
    /**
     * Shared between the calling thread, which clears it when queuing work, and the executor
     * thread, which sets it after a failed transmission; queued tasks check it before sending.
     */
    private AtomicBoolean mStateError = new AtomicBoolean(false);

    /**
     * colorType goes through SmartSettingInfo's constructor, which reverses 0 and 2, so later
     * color-type checks in this class compare against the remapped value.
     */
    public SmartSettingService(String mIpAddress, String cardId, int colorType) {
        Log.d(TAG, "SmartSettingService::address: " + mIpAddress + ", cardId: " + cardId);
        this.mIpAddress = mIpAddress;
        this.mCardId = cardId;
        mInfo = new SmartSettingInfo(colorType);
        mPoints = new ArrayList<>();
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Grid width for the UI comes from the stored unit width, 16 until setUnitWidth changes it.
     */
    public int getPointColumnCount() {
        return mInfo.getUnitWidth();
    }

    /**
     * Grid height comes from the stored RGB light line, 16 by default.
     */
    public int getPointRowCount() {
        return mInfo.getRGBLightLine();
    }

    public int getScanDataCount() {
        return mInfo.getScanDataCount();
    }

    public int getSnapShotCount() {
        return mInfo.getSnapShotCount();
    }

    // 开始智能设置
    public void enterSmartSetting() {
        // Cleared so the reboot task below runs even if an earlier transmission failed.
        mStateError.set(false);
        // Sent as a REBOOT packet whose payload is {0x02, 0x05}; see sendRebootCmd.
        sendRebootCmd((byte) 0x05);
    }

    /**
     * Both tasks go to the same single-thread executor, so the command frame is sent before the
     * reboot packet; if the frame fails, the error flag it sets makes the reboot task skip.
     */
    public void cancelSmartSetting() {
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x01, 0x00));
        sendPacket(buffer.clip().array());
        sendRebootCmd((byte) 0x06);
    }

    // 进入单元宽度选择  单元宽度
    public void enterUnitWidthSetting() {
        Log.d(TAG, "enterUnitWidthSetting::");
        // Values here are fixed, e.g. the 0x04 frame always carries 16, independent of what mInfo
        // holds.
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x01, 0x01));// 进入硬件智能设置模式
        buffer.put(getPacket(0x04, 16));// 16点
        buffer.put(getPacket(0x05, 1));
        buffer.put(getPacket(0x0d, 0x0f));
        buffer.put(getPacket(0x1f, 0x00));
        buffer.put(getPacket(0x20, 0x00));
        buffer.put(getPacket(0x21, 0x00));
        sendPacket(buffer.clip().array());
    }

    /**
     * Only records the width; applyUnitWidth sends it.
     */
    public void setUnitWidth(int unitWidth) { // 1~64网点
        Log.d(TAG, "setUnitWidth::" + unitWidth);
        int width = unitWidth;
        // Out-of-range values fall back to 16 rather than being clamped: 0 or 65 become 16, while
        // 64 is kept.
        if (width < 1 || width > 64) {
            width = 16;
        }
        mInfo.setUnitWidth(width);
    }

    public void applyUnitWidth() {
        Log.d(TAG, "applyUnitWidth::");
        int width = mInfo.getUnitWidth();
        // Packs the width into bytes 3 and 1 and a fixed 0x20 into bytes 2 and 0; width 16 gives
        // 0x10201020. Widths up to 64 fit in one byte, so the fields do not overlap.
        int rowRepetitionRate = (width << 24) | 0x200000 | (width << 8) | 0x20;
        HDByteBuffer buffer = createBuffer();
        // Sends the remapped color type held in mInfo, not the constructor argument.
        buffer.put(getPacket(0x16, mInfo.getColorType())); // 设置颜色类型
        buffer.put(getPacket(0x0e, rowRepetitionRate)); // 刷行重复率
        sendPacket(buffer.clip().array());
    }

    // 进入数据角性AB选择
    public void enterDataPolaritySetting() {
        Log.d(TAG, "enterDataPolaritySetting::");
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x1F, 0x00));
        buffer.put(getPacket(0x06, 0x00));
        sendPacket(buffer.clip().array());
    }

    // 切换数据角性AB
    public void switchDataPolarityAB(boolean index) {
        Log.d(TAG, "switchDataPolarityAB::");
        int param1 = 1;
        if (index) {
            param1 = 0;
        }
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x06, param1));
        sendPacket(buffer.clip().array());
    }

    /**
     * Not range-checked; applyDataPolarity sends whatever value is stored.
     */
    public void setDataPolarityIndex(int polarityIndex) {
        Log.d(TAG, "setDataPolarityIndex::" + polarityIndex);
        mInfo.setDataPolarity(polarityIndex);
    }

    public void applyDataPolarity() {
        Log.d(TAG, "applyDataPolarity::");
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x06, mInfo.getDataPolarity()));
        sendPacket(buffer.clip().array());
    }

    /**
     * Starts the preview at value 0, the same as switchOEPolarityAB(true).
     */
    public void enterOEPolaritySetting() {
        Log.d(TAG, "enterOEPolaritySetting::");
        switchOEPolarityAB(true);
    }

    // 切换OE角性AB
    public void switchOEPolarityAB(boolean index) {
        Log.d(TAG, "switchOEPolarityAB::" + index);
        int param1 = 1;
        if (index) {
            param1 = 0;
        }
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x07, param1));
        sendPacket(buffer.clip().array());
    }

    public void setOEPolarityIndex(int polarityIndex) {
        Log.d(TAG, "setOEPolarityIndex::" + polarityIndex);
        mInfo.setOePolarity(polarityIndex);
    }

    public void applyOEPolarity() {
        Log.d(TAG, "applyOEPolarity::");
        int oePolarity = 0;
        int use138 = 0;
        // Index 0 sends polarity 0 with decoder flag 1, index 1 sends polarity 1 with flag 1, and
        // index 2 sends polarity 0 with flag 0. Any other index leaves both at 0 and does not
        // update mInfo's use138.
        switch (mInfo.getOePolarity()) {
            case 0: // OE1
                oePolarity = 0;
                use138 = 1;
                mInfo.setUse138(1);
                break;
            case 1: // OE2
                oePolarity = 1;
                use138 = 1;
                mInfo.setUse138(1);
                break;
            case 2: // 不用译码
                use138 = 0;
                mInfo.setUse138(0);
                break;
        }
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x07, oePolarity));
        buffer.put(getPacket(0x05, use138));
        // Only without the decoder is an extra 0x04 frame with value 4 added.
        if (use138 == 0) {
            buffer.put(getPacket(0x04, 4));
        }
        // When the color-channel step will be skipped, a fixed channel mapping is sent here
        // instead. 1 | 0x54 is 0x55, the value applyChannelColor would build with every index
        // equal to 1, and the stored A index is set to match.
        if (!isNeedSetColorChannel()) {
            int A = 1 | 0x54;
            buffer.put(getPacket(0x0d, 1));
            buffer.put(getPacket(0x08, A));
            buffer.put(getPacket(0x0d, 0x0f));
            buffer.put(getPacket(0x1f, 0x01));
            mInfo.setAColorIndex(1);
        }
        sendPacket(buffer.clip().array());
    }

    // 是否需要设置颜色通道
    public boolean isNeedSetColorChannel() {
        Log.d(TAG, "isNeedSetColorChannel::");
        return mInfo.getColorType() != 2;
    }

    public void enterColorChannelSetting() {
        Log.d(TAG, "enterColorChannelSetting::");
        switchColorChannelABCD(0);
    }

    // 按通道序号选择显示的通道
    public void switchColorChannelABCD(int nSwitch) {
        Log.d(TAG, "switchColorChannelABCD::" + nSwitch);
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x0d, 1 << nSwitch));
        sendPacket(buffer.clip().array());
    }

    /**
     * Indexes are only stored; applyChannelColor sends them.
     */
    public void setColorChannelIndex(int nA, int nB, int nC, int nD) {
        Log.d(TAG, "setColorChannelIndex::");
        mInfo.setAColorIndex(nA);
        mInfo.setBColorIndex(nB);
        mInfo.setCColorIndex(nC);
        mInfo.setDColorIndex(nD);
    }

    // 应用当前设置的颜色
    public void applyChannelColor() {
        Log.d(TAG, "applyChannelColor::");
        int A = mInfo.getAColorIndex();
        int B = mInfo.getBColorIndex();
        int C = mInfo.getCColorIndex();
        int D = mInfo.getDColorIndex();
        int fullColorLine = 0;
        // Type 0 packs four 2-bit indexes as D,C,B,A; types 1 and 2 repeat the A,B pair. With the
        // defaults A=1, B=2, C=3, D=0 this gives 0x39 for type 0 and 0x99 otherwise. Indexes above
        // 3 spill into the neighbouring slot.
        if (mInfo.getColorType() != 2 && mInfo.getColorType() != 1) {
            fullColorLine = (D << 6) | (C << 4) | (B << 2) | A;
        } else {
            fullColorLine = (B << 6) | (A << 4) | (B << 2) | A;
        }
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x08, fullColorLine));
        buffer.put(getPacket(0x0d, 0x0f));
        buffer.put(getPacket(0x1f, 0x01));
        sendPacket(buffer.clip().array());
    }

    /**
     * Sends fixed values only; the indexes stored in mInfo are left as they were.
     */
    public void cancelChannelColor() {
        Log.d(TAG, "cancelChannelColor::");
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x0d, 0x0f));
        buffer.put(getPacket(0x04, 16));
        buffer.put(getPacket(0x05, 1));
        sendPacket(buffer.clip().array());
    }

    /**
     * Only records the row count; applyRGBLineHeight sends it.
     */
    public void setLineHeightLightLine(int lineHeightLightLine) { // 设置行高点亮行数
        Log.d(TAG, "setLineHeightLightLine::" + lineHeightLightLine);
        int nLine = lineHeightLightLine;
        // Out-of-range values fall back to 1, not to the nearest limit: 0 and 33 both become 1.
        if (nLine < 1 || nLine > 32) { // 1到32
            nLine = 1;
        }
        mInfo.setRGBLightLine(nLine);
    }

    public void applyRGBLineHeight() {
        Log.d(TAG, "applyRGBLineHeight::");
        int width = mInfo.getUnitWidth();
        int rowCount = mInfo.getRGBLightLine();
        // Width goes in bytes 3 and 1 and row count in bytes 2 and 0, so width 16 with 16 rows
        // gives 0x10101010. cancelTracePoint rebuilds the same value.
        int rowRepetitionRate = (width << 24) | (rowCount << 16) | (width << 8) | rowCount;
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x0e, rowRepetitionRate)); // 刷行重复率
        buffer.put(getPacket(0x20, 1)); // 开始锁存
        sendPacket(buffer.clip().array());
    }

    /**
     * Stored unchecked; a value of 0 makes applyScanType and isPointComplete throw
     * ArithmeticException.
     */
    public void setScanTypeLightLine(int scanTypeLightLine) { // 设置扫描类型点亮行数
        Log.d(TAG, "setScanTypeLightLine::" + scanTypeLightLine);
        mInfo.setScanLightLine(scanTypeLightLine);
    }

    public void applyScanType() {
        Log.d(TAG, "applyScanType::");
        // Integer division: 16 rows with 4 lines per scan gives 4, and 16 with 3 gives 5. This
        // runs on the caller thread, so a zero divisor throws before anything is queued.
        int scanN = mInfo.getRGBLightLine() / mInfo.getScanLightLine();

        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x21, 1)); // 切换到选择取点信号源模式
        buffer.put(getPacket(0x04, scanN));
        buffer.put(getPacket(0x20, 0)); // 取消刷新重复率和锁存信号
        buffer.put(getPacket(0x1F, 0x00));

        buffer.put(getPacket(0x0f, 0x00));
        // 单元宽度补齐到8的倍数
        int removeCount = 0;
        // width & 7 is the width mod 8, so width 12 gets 4 padding points and width 16 gets none.
        // With 2 lines per scan, width 12 gives (12 + 4) * 2 = 32 scan data points.
        if ((mInfo.getUnitWidth() & 7) != 0) {
            removeCount = 8 - (mInfo.getUnitWidth() & 7);
        }
        // Both counts are stored in mInfo before the send, whatever its result; isPointComplete,
        // tracePointPopPoints and the saved data read them.
        mInfo.setSnapShotCount(removeCount);
        int scanDataCount = (mInfo.getUnitWidth() + removeCount) * mInfo.getScanLightLine();
        mInfo.setScanDataCount(scanDataCount);
        sendPacket(buffer.clip().array());
    }

    public void cancelScanType() { // 恢复信号源
        Log.d(TAG, "cancelScanType::");
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x20, 0)); // 取消刷新重复率和锁存信号
        sendPacket(buffer.clip().array());
    }

    // 还原设置或重新设置显示点顺序
    public void cancelTracePoint() {
        mPoints.clear();
        int width = mInfo.getUnitWidth();
        int rowCount = mInfo.getRGBLightLine();
        int rowRepetitionRate = (width << 24) | (rowCount << 16) | (width << 8) | rowCount;
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x0e, rowRepetitionRate));  // 刷行重复率
        buffer.put(getPacket(0x1f, 1));
        buffer.put(getPacket(0x20, 1)); // 开始锁存
        buffer.put(getPacket(0x21, 0)); // 进入选择扫描类型模式
        sendPacket(buffer.clip().array());
    }

    /**
     * mPoints is left intact, so saveFpgaFormatData still sees the traced order after this.
     */
    public void finishTracePoint() {
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x01, 0));
        buffer.put(getPacket(0x02, 1));
        sendPacket(buffer.clip().array());
    }

    /**
     * Only the new list size goes to the device, not the point's coordinates: after the third push
     * the frame carries 3.
     */
    public void tracePointPushNextPoint(Point nextPoint) {
        mPoints.add(nextPoint);
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x0f, mPoints.size()));
        sendPacket(buffer.clip().array());
        Log.d(TAG, "tracePointPushNextPoint:: point count: "+mPoints.size());
    }

    /**
     * Every point adds one frame to a single buffer. After the 2-byte header, (1024 - 2) / 7 = 146
     * frames fill the 1024-byte allocation.
     */
    public void tracePointPushPointList(List<Point> pointList) {
        HDByteBuffer buffer = createBuffer();
        for (int i=0; i<pointList.size(); i++) {
            Point nextPoint = pointList.get(i);
            mPoints.add(nextPoint);
            buffer.put(getPacket(0x0f, mPoints.size()));
        }
        sendPacket(buffer.clip().array());
        Log.d(TAG, "tracePointPushPointList:: point count: "+mPoints.size());
    }

    /**
     * On an empty list nothing is removed or sent.
     */
    public void tracePointPopPoint() {
        if (!mPoints.isEmpty()) {
            HDByteBuffer buffer = createBuffer();
            mPoints.remove(mPoints.size()-1);
            buffer.put(getPacket(0x0f, mPoints.size()));
            sendPacket(buffer.clip().array());
            Log.d(TAG, "tracePointPopPoint:: point count: "+mPoints.size());
        }
    }

    public void tracePointPopPoints() {
        // Trims the list to one less than the per-scan count. With a scan data count of 0 the
        // target is -1 and nothing happens.
        int targetPointCount = mInfo.getScanDataCount() - 1;
        if (targetPointCount >= 0) {
            HDByteBuffer buffer = createBuffer();
            while (mPoints.size() > targetPointCount) {
                mPoints.remove(mPoints.size()-1);
                buffer.put(getPacket(0x0f, mPoints.size()));
                // Each batch stops once the buffer passes 900 bytes, so it stays within the
                // 1024-byte allocation. 2 + 7k exceeds 900 at k = 129, so a batch holds at most
                // 129 frames (905 bytes).
                if (buffer.position() > 900) {
                    break;
                }
            }
            sendPacket(buffer.clip().array());
            Log.d(TAG, "tracePointPopPoint:: point count: "+mPoints.size());

            // Sends further batches recursively until the target is reached; trimming 300 points
            // takes three packets of 129, 129 and 42 frames.
            if (mPoints.size() > targetPointCount) {
                tracePointPopPoints();
            }
        }
    }

    /**
     * Clears the list locally and tells the device the count is 0 in one frame.
     */
    public void tracePointReset() {
        mPoints.clear();
        HDByteBuffer buffer = createBuffer();
        buffer.put(getPacket(0x0f, 0));
        sendPacket(buffer.clip().array());
    }

    /**
     * Recomputes the per-scan count from mInfo rather than reading the stored one, then multiplies
     * by the number of scans. For 16 rows, 4 lines per scan and width 12 (padded by 4) that is 4 *
     * (16 * 4) = 256. Only an exact match counts as complete.
     */
    public boolean isPointComplete() {
        int scanN = mInfo.getRGBLightLine() / mInfo.getScanLightLine();
        int scanDataCount = (mInfo.getUnitWidth() + mInfo.getSnapShotCount()) * mInfo.getScanLightLine();
        int total = scanN * scanDataCount;

        return mPoints.size() == total ? true : false;
    }

    private byte[] getPacket(int cmd, int value) {
        // Seven bytes: 0xA5, the command, the value in little-endian order, then 0xA5 again.
        // Command 0x0e with value 0x10201020 becomes A5 0E 20 10 20 10 A5.
        byte[] data = {
                (byte) 0xA5,
                (byte) cmd,
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF),
                (byte) 0xA5,
        };
        return data;
    }

    private HDByteBuffer createBuffer() {
        // Each call returns a fresh 1024-byte buffer whose first field is the 16-bit 0x02 that
        // every packet in this class starts with.
        HDByteBuffer buffer = HDByteBuffer.allocate(1024);
        buffer.putInt16(0x02);// 命令 智能控制命令
        return buffer;
    }

    // 返回存储数据
    public byte[] saveFpgaFormatData(int fileId) {
        // Built from the current mInfo and mPoints, so it reflects the counts from the last
        // applyScanType and the points traced so far.
        return SmartSettingUtils.createHardwareFileData(mInfo, mPoints, fileId);

    }

    public byte[] getNormalFormatData(byte[] fpgaData) {
        return SmartSettingUtils.getNormalFormatFromFpgaFormat(fpgaData);
    }

    private void sendPacket(final byte[] array) {
        // Clearing the flag at queue time lets a new call run after a past failure. If an earlier
        // queued task fails before this one starts, the flag is set again and this task skips
        // without posting a message.
        mStateError.set(false);
        executeTask(new Runnable() {
            @Override
            public void run() {
                if (mStateError.get()) {
                    Log.w(TAG, "sendPacket::State error!");
                } else {
                    Packet packet = new Packet(Command.SEND_SMART_SETTING, mCardId, array);
                    TransmitCmdService transmitCmd = new TransmitCmdService(mIpAddress,
                            packet.getData());
                    ResultMsg resultMsg = transmitCmd.run();
                    // Handler messages carry only obj = resultMsg, so the receiver must tell
                    // packets apart by the ResultMsg itself.
                    mStateError.set(!resultMsg.isSuccess());
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.obj = resultMsg;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Unlike sendPacket, this posts no handler message and does not clear the error flag, so it is
     * skipped after a failed packet; a failure still sets the flag for tasks queued behind it.
     */
    private void sendRebootCmd(final byte param) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                if (mStateError.get()) {
                    Log.w(TAG, "sendRebootCmd::State error!");
                } else {
                    byte[] array = new byte[] {
                            0x02, param
                    };
                    Packet packet = new Packet(Command.REBOOT, mCardId, array);
                    TransmitCmdService transmitCmd = new TransmitCmdService(mIpAddress,
                            packet.getData());
                    ResultMsg resultMsg = transmitCmd.run();
                    mStateError.set(resultMsg.isSuccess() ? false : true);
                }
            }
        });
    }

    /**
     * Follows the same flag and Handler steps as sendPacket, but hands the raw data to
     * TransmitSmartSettingsService instead of wrapping it in a Packet.
     */
    public void sendSmartSettingData(final byte[] mData) {
        mStateError.set(false);
        executeTask(new Runnable() {
            @Override
            public void run() {
                if (mStateError.get()) {
                    Log.w(TAG, "sendSmartSettingData::State error!");
                } else {
                    TransmitSmartSettingsService smartSettingService = new TransmitSmartSettingsService(mIpAddress, mData, mCardId);
                    ResultMsg resultMsg = smartSettingService.run();
                    mStateError.set(!resultMsg.isSuccess());
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.obj = resultMsg;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    private void executeTask(Runnable runnable) {
        // The executor is created lazily and recreated if it has been shut down. Being
        // single-threaded, it runs tasks one at a time in submission order, which is why the error
        // flag affects only tasks queued after a failure.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.execute(runnable);
    }
}
