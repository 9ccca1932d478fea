/*
 * Builds the smart-setting packet from a display configuration and the traced points, and rewrites
 * a returned packet into a compact tag table. buildSettingPacket writes a fixed-order header,
 * back-fills the header length into bytes 2 and 3, then appends one 4-byte entry per grid cell
 * taken from buildLineIndex. convertPacket reads that length and the width, height and line count
 * back, loads the entries into a 128 by 128 grid, and runs one of three grouping passes that fill
 * a PanelData with offsets and flags. It then copies the header, patches its length, count and
 * mode fields, and appends all offsets followed by all flags.
 */
package com.fenvinor.applibs.transmit;

import android.graphics.Point;

import com.fenvinor.applibs.common.util.HDByteBuffer;

import java.util.List;

public class SettingPacketCodec {

    /**
     * Fields are written in a fixed order, so each field's offset depends on every earlier write;
     * resizing or inserting one moves the offsets convertPacket reads. transforId lands in the
     * 32-bit packet number field at bytes 18 to 21.
     */
    public static byte[] buildSettingPacket(DisplayConfig displayConfig,//设置时的参数
                                            List<Point> tracePoints,//设置轨迹使用的 轨迹缓存点
                                            int transforId) {
        HDByteBuffer cmdBuffer = HDByteBuffer.allocate(4096);
        cmdBuffer.putInt8(0x48);//72 设备类型
        cmdBuffer.putInt8(0x48);//72 存储设备类型参考表58
        cmdBuffer.putInt16(0);//函数号，默认 0

        int colorType = displayConfig.getColorMode();//颜色数量 / 1，单色，双色， 3双基单色，三基双色，
        cmdBuffer.putInt8(colorType);
        int rgbLightLine = displayConfig.getRGBLightLine();
        int scanLightLine = displayConfig.getScanLightLine();
        // scanLightLine must be nonzero or this throws ArithmeticException; 16 RGB lines with 4
        // lit lines give scan mode 4.
        int scanMode = rgbLightLine / scanLightLine;
        cmdBuffer.putInt8(scanMode);//扫描方式， 2扫，4扫 等

        int oePolarity = displayConfig.getOePolarity();//hue取值范围0~3。//消隐方式 0低8扫，1 高8扫
        int use138 = displayConfig.getUse138();//0负极性，1正极性
        int dataPolarity = displayConfig.getDataPolarity();//正负极性 0正，1负
        int minPixel = displayConfig.getPixelDepth();
        int fliping = displayConfig.getRowCount();
        // One bit per field, and only bit 0 of oePolarity survives the mask. Data polarity 1, OE
        // polarity 1 and use138 1 give 7.
        int levelVal = dataPolarity & 1 | (oePolarity << 1) & 2 | (use138 << 2) & 4 | (minPixel << 3) & 8 |
                (fliping << 4) & 16;
        cmdBuffer.putInt8(levelVal);//0 ：低八扫。1：高八扫,正负极性，数据极性，压缩算法
        int bColorIndex = displayConfig.getBColorIndex();//压缩算法   0 该点不压缩

        int dColorIndex = displayConfig.getDColorIndex();//如果取值如下则是消影，0低有效1高有效,ABC该通道是否消影, ABC色的二八扫。 A7Sample
        int cColorIndex = displayConfig.getCColorIndex();
        int aColorIndex = displayConfig.getAColorIndex();
        // Packs four 2-bit indices, A in bits 0 and 1 up to D in bits 6 and 7; A 1, B 2, C 0, D 3
        // give 1 + 8 + 0 + 192 = 201.
        int blurring = aColorIndex | bColorIndex << 2 | cColorIndex << 4 | dColorIndex << 6;
        // Colour modes 1 and 2 repeat the A and B pair in the upper four bits and ignore C and D.
        if (colorType == 2 || colorType == 1) {//是单色屏或者双色屏
            //如果取值如下则是消影，0低有效1高有效,ABC该通道是否消影, ABC色的二八扫。 A7Sample
            blurring = aColorIndex | bColorIndex << 2 | aColorIndex << 4 | bColorIndex << 6;
        }
        cmdBuffer.putInt8(blurring);//如果取值如下则是消影，0低有效1高有效,ABC该通道是否消影, ABC色的二八扫。 A7Sample
        // With every index within 0..3 the value fits in eight bits, so this second byte is 0.
        cmdBuffer.putInt8(blurring >> 8);

        cmdBuffer.putInt8(scanLightLine);//table 12
        cmdBuffer.putInt8(rgbLightLine);//扫描方式low 方式取值
        cmdBuffer.putInt16(displayConfig.getUnitWidth());//table 20
        int ln_num_int = displayConfig.getScaleY();//行亮数
        cmdBuffer.putInt16(ln_num_int);//亮数LATCH，每次切换要扫的行时，latch脉冲数， latch三个周期时，即3/3.5M=0.857us，八扫LATCH 三个周期，0.857us
        cmdBuffer.putInt8(displayConfig.getRefreshRate());
        cmdBuffer.putInt16(0);//帧标志
        cmdBuffer.putInt32(transforId);//frame_flag[31:0] 数据包号
        cmdBuffer.skip(12);//序列号
        // Four bytes per entry: 16 lines and unit width 13 give 832, and the next field gets 832
        // >> 2 = 208.
        int widthHigh8 = displayConfig.getRGBLightLine() * displayConfig.getUnitWidth() * 4;
        cmdBuffer.putInt32(widthHigh8);//因为宽度高8位跟着
        cmdBuffer.putInt32(widthHigh8 >> 2);//#数据，9列数据，  9列数据占最后3个8位。9*8=72 。 数据包的数据总大小
        cmdBuffer.putInt8(displayConfig.getMargin());//屏幕物理横向间隔 大屏的屏体间距。
        cmdBuffer.putInt8(0);//是否显示边框  1显示，0 不显示
        cmdBuffer.putInt8(displayConfig.getWindowWidth());//21 窗口横向点数 窗口宽
        cmdBuffer.putInt16(displayConfig.getXOffset());//窗口x0,   窗口的x偏移
        cmdBuffer.putInt16(displayConfig.getYOffset());//窗口y0，   窗口的y偏移
        cmdBuffer.putInt16(displayConfig.getZone());//窗口点数  窗口的高
        cmdBuffer.putInt16(0);//动态SmFastCode0,远距离升级预留
        cmdBuffer.putInt8(displayConfig.getPixelPitch());
        cmdBuffer.putInt8(displayConfig.getUpdateRate());//刷新率
        cmdBuffer.putInt8(displayConfig.getViewHeight());
        cmdBuffer.putInt16(10000);//刷新不一致调节值
        cmdBuffer.putInt8(0);//频率
        cmdBuffer.putInt8(0);//被动标识
        cmdBuffer.putInt8(displayConfig.getScaleX());//放大倍数
        // Back-fills the placeholder at offset 2 with the current position, which is the header
        // length. It must come after the last header field and before the entries, because
        // convertPacket uses this value to find where the entries start.
        cmdBuffer.putInt16(2, cmdBuffer.position());//返回当前写计数器的值，跳到第二个8位，写入
        //compute Index
        int[] lightToIndex = buildLineIndex(displayConfig, tracePoints);
        //write Index
        for (int i = 0; i < lightToIndex.length; i++) {
            int pointIndex = lightToIndex[i];
            cmdBuffer.putInt8(pointIndex - 1);//标记为-1，避免0标志亮点使用。 轨迹中 点要比亮点向右移一位。然后-1 这样0是暗点。
            cmdBuffer.putInt8((pointIndex - 1) >> 8);
            // The last two bytes of each entry hold the cell number i, low byte first; cell i is
            // row i / (unit width + snapshot count) and column i % that count, as laid out by
            // buildLineIndex.
            cmdBuffer.putInt8(i);
            cmdBuffer.putInt8(i >> 8);
        }
        return cmdBuffer.clip().array();
    }

    /**
     * Returns null for null input, fewer than 4 bytes, input shorter than its stated header, a
     * header under 43 bytes, a grid over 128 wide or tall, or output over 10240 bytes.
     */
    public static byte[] convertPacket(byte[] responseData) {
        if (responseData == null || responseData.length < 4) {
            return null;
        }
        // Header length, read big-endian from bytes 2 and 3; the 4-byte entries start right after
        // it.
        int packageHead = ((responseData[3] & 0xFF) + ((responseData[2] & 0xFF) << 8));
        //数据包头，去头操作
        if (responseData.length < packageHead || packageHead < 43) {//长度不够，返回
            return null;
        }
        PanelData pd = new PanelData();
        // Bytes 9 to 12 sit where buildSettingPacket writes the scan light line, RGB light line and
        // unit width; width is read big-endian.
        pd.width = ((responseData[11] << 8) & 0xFF00) + (responseData[12] & 0xFF);//table 43屏体单元格横向数/宽度高位
        pd.height = responseData[10];//屏体单元格纵向数/高度高位
        pd.lineCount = responseData[9];//扫描类型
        // Cells that no entry reaches stay 0.
        int[][] checkTagBuf = new int[128][128];
        if (pd.width > checkTagBuf[0].length || pd.height > checkTagBuf.length) {
            return null;
        }
        for (int i = 0; i < pd.height; i++) {
            for (int j = 0; j < pd.width; j++) {
                int point = i * pd.width + j;
                // Each entry is 4 bytes and only its first two are read; cell (1, 3) of a width-16
                // panel starts at header length + 19 × 4.
                int pos = packageHead + point * 4;//跳过的包头数据，每一点占4个字节
                // Later positions are only larger, so once data runs out every remaining cell in
                // this and later rows stays 0.
                if (pos + 1 >= responseData.length) {
                    break;
                }
                //低8位在前，高八位在后
                if (i < 128 && j < 128) {
                    // Low byte first with the high byte sign-extended, so a stored 0xFFFF reads as
                    // -1, a value no grouping pass can match.
                    checkTagBuf[i][j] = (responseData[pos + 1] << 8) | (responseData[pos] & 0xFF);
                }
            }
        }
        int lines = 0;
        if (pd.lineCount != 0) {
            // Height 16 with line count 4 gives 4; lines only helps pick the grouping mode below.
            lines = pd.height / pd.lineCount;//扫描类型
        } else {
            lines = 1;
        }
        int firstPoint = checkTagBuf[0][0];
        // Example: a first cell of 0 and a fifth cell of 4 differ by 4, so mode C runs and mode
        // keeps the byte read from offset 42, unless lines is 5 and width is 20 together, which
        // picks mode A.
        int rightPoint = checkTagBuf[0][4];
        //1 模式 b，2模式 a
        pd.mode = responseData[42];
        // 检测上下两行的屏体单元数
        if (((4 == (Math.abs(rightPoint - firstPoint))) || 5 == lines || 20 == pd.width)) {
            if (!(5 == lines && 20 == pd.width)) {
                // 检测宽度，并转成八倍数
                packModeC(checkTagBuf, pd);
            } else {
                // 按行定位
                packModeA(checkTagBuf, pd);
                pd.mode = 2;
            }
        } else {
            //--圆点屏4个点为一组
            //根据屏体单元格判断
            packModeB(checkTagBuf, pd);
            pd.mode = 1;
        }
        // The input header is copied unchanged, then the data length (34 to 37), entry count (38
        // to 41) and mode (42) are overwritten big-endian.
        byte[] headerBytes = new byte[packageHead];
        //重新赋值
        System.arraycopy(responseData, 0, headerBytes, 0, headerBytes.length);
        // Four bytes per tag, so 8 tags give a length of 32 and a count of 8.
        int totalDataLenth = pd.dataLength;
        headerBytes[34] = (byte) (totalDataLenth >> 24 & 255);
        headerBytes[35] = (byte) (totalDataLenth >> 16 & 255);
        headerBytes[36] = (byte) (totalDataLenth >> 8 & 255);
        headerBytes[37] = (byte) (totalDataLenth & 255);
        // The full entry count is written below, as the header states it.
        int totalNum = totalDataLenth >> 2;
        headerBytes[38] = (byte) (totalNum >> 24 & 255);
        headerBytes[39] = (byte) (totalNum >> 16 & 255);
        headerBytes[40] = (byte) (totalNum >> 8 & 255);
        int lowNum = totalNum;
        headerBytes[41] = (byte) lowNum;
        headerBytes[42] = (byte) (pd.mode & 255);
        // Each tag adds 4 offset bytes and 1 flag byte after the header; this check keeps the
        // total within the 10240-byte buffer.
        if (headerBytes.length + lowNum * 5 > 10240) {
            return null;
        }
        HDByteBuffer cb = HDByteBuffer.allocate(10240);
        cb.put(headerBytes);
        int i;
        // The count below 512 keeps reads within the 512-slot arrays; at 512 or more neither loop
        // writes anything.
        for (i = 0; i < lowNum && lowNum < 512; ++i) {
            // All offsets come first, then the flags in the same tag order.
            cb.putInt32(pd.offsets[i]);
        }
        for (i = 0; i < lowNum && lowNum < 512; ++i) {
            cb.putInt8(pd.flags[i]);
        }
        return cb.clip().array();
    }

    /**
     * Mode A shifts columns right by 4 before grouping by 8, so columns 0..3 form group 0 and
     * 4..11 group 1. Each group holds its last cell's trace value divided by 8. Tags are then
     * numbered in pass order: each pass scans rows from the top for groups whose value equals the
     * next tag number, and one row can yield several tags in a pass. ceil(width / 8) × lineCount
     * tags are expected.
     */
    private static void packModeA(int[][] chkBuf, PanelData pd) {
        int stdLines = pd.height;
        //左右亮点标志
        int[][] checkTagBuf = new int[128][128];
        for (int m = 1; m <= stdLines; m++) {
            for (int n = 1; n <= pd.width; n++) {
                int pos = n + 4;//列位置右移4个点后按8个点分组
                int indexTag = (chkBuf[m - 1][n - 1] + 1);
                // Later columns overwrite earlier ones in the same group, so the group keeps the
                // rightmost cell's value.
                checkTagBuf[m - 1][(pos - 1) >> 3] = (indexTag - 1) >> 3;
            }
        }
        int totalTags;
        //一行中的屏体单元数
        int relWidth = pd.width >> 3;
        if ((pd.width & 7) != 0) {
            relWidth += 1;//增加余中宽度
        }
        totalTags = relWidth * pd.lineCount;
        int doNum = 0;
        // runCount caps the passes so a tag value that never occurs ends the search; width 20 and
        // height 5 allow 3 × 8 × 5 / 8 = 15 passes.
        for (int runCount = 0; doNum < totalTags && runCount < ((pd.width + 7) / 8) * 8 * pd.height / 8; runCount++) {
            for (int n = 0; n < pd.height; n++) {
                boolean isContinue = false;
                // 同一行中所有匹配的单元都要处理
                for (int m = 0; m < relWidth; m++) {
                    if (doNum < pd.offsets.length && doNum == checkTagBuf[n][m]) {//上下算法
                        // Row goes in bits 16 and up, group column in the low byte: row 3, group 2
                        // gives 0x30002.
                        pd.offsets[doNum] = ((n & 0xFF) << 16) + (m & 0xFF);//坐标
                        //标记，1的话，地址加三。
                        if (1 == Math.abs(chkBuf[n][m * 8 + 1] - chkBuf[n][m * 8 + 2])) {
                            // Flag is 1 only when column 8m + 1 holds exactly one more than column
                            // 8m + 2; any other gap gives 0.
                            if ((chkBuf[n][m * 8 + 1] - chkBuf[n][m * 8 + 2]) > 0) {
                                pd.flags[doNum] = 1;
                            } else {
                                pd.flags[doNum] = 0;
                            }
                        } else {
                            pd.flags[doNum] = 0;
                        }
                        doNum++;
                        isContinue = true;
                    }
                }
                // After any match the scan restarts from the top row, so the next tag number is
                // found in row order.
                if (isContinue) {
                    break;
                }
            }
        }
        //3个字节的数据。1个字节的点坐标标志。外加上一个标志。
        pd.dataLength = (totalTags * 4);
    }

    /**
     * Mode B groups columns by 4 with no shift, keeps each group's last cell value divided by 4,
     * and takes at most one tag per row per pass. Only whole groups are scanned: width 18 gives 4
     * groups, so columns 16 and 17 never yield a tag. The flag compares columns 4m + 1 and 4m + 2.
     */
    private static void packModeB(int[][] chkBuf, PanelData pd) {
        int stdLines = pd.height;
        int[][] checkTagBuf = new int[128][128];//左右亮点标志
        for (int m = 1; m <= stdLines; m++) {
            for (int n = 1; n <= pd.width; n++) {
                //奇数行模式，需计算偶行数，亮为一组的占位数进行计算。
                int indexTag = (chkBuf[m - 1][n - 1] + 1);
                checkTagBuf[m - 1][(n - 1) >> 2] = (indexTag - 1) >> 2;
            }
        }
        //左右亮点一个标志，就是四倍数检测。
        int totalTags;
        //一行中的屏体单元数
        int relWidth = pd.width >> 2;
        // Width 16 with line count 4 gives 16 expected tags.
        totalTags = relWidth * pd.lineCount;
        int doNum = 0;
        for (int runCount = 0; doNum < totalTags && runCount < ((pd.width + 3) / 4) * 4 * pd.height / 4; runCount++) {
            for (int n = 0; n < pd.height; n++) {
                boolean isContinue = false;
                for (int m = 0; m < pd.width >> 2; m++) {
                    if (doNum < pd.offsets.length && doNum == checkTagBuf[n][m]) {//上下算法
                        pd.offsets[doNum] = ((n & 0xFF) << 16) + (m & 0xFF);//坐标
                        //标记，1的话，地址加三。
                        if (1 == Math.abs(chkBuf[n][m * 4 + 1] - chkBuf[n][m * 4 + 2])) {
                            if ((chkBuf[n][m * 4 + 1] - chkBuf[n][m * 4 + 2]) > 0) {
                                pd.flags[doNum] = 1;
                            } else {
                                pd.flags[doNum] = 0;
                            }
                        } else {
                            pd.flags[doNum] = 0;
                        }
                        doNum++;
                        isContinue = true;
                        // One tag per row per pass; the outer break then restarts from the top
                        // row.
                        break;
                    }
                }
                if (isContinue) {
                    break;
                }
            }
        }
        pd.dataLength = (totalTags * 4);
    }

    /**
     * Same search as mode B, but with groups of 8 and values shifted right by 3; the flag compares
     * each group's first two columns, 8m and 8m + 1.
     */
    private static void packModeC(int[][] chkBuf, PanelData pd) {
        int stdLines = pd.height;
        int[][] checkTagBuf = new int[128][128];
        for (int m = 1; m <= stdLines; m++) {
            for (int n = 1; n <= pd.width; n++) {
                //奇数行模式，需计算偶行数，亮为1组的占位数进行计算。
                int indexTag = chkBuf[m - 1][n - 1];
                checkTagBuf[m - 1][(n - 1) >> 3] = indexTag >> 3;
            }
        }
        //左右亮点一个标志，就是八倍数检测。
        int totalTags;
        //一行中的屏体单元数
        int relWidth = pd.width >> 3;
        // Width 16 with line count 4 gives 8 tags, so 32 data bytes.
        totalTags = relWidth * pd.lineCount;
        int doNum = 0;
        for (int runCount = 0; doNum < totalTags && runCount < ((pd.width + 7) / 8) * 8 * pd.height / 8; runCount++) {
            for (int n = 0; n < pd.height; n++) {
                boolean isContinue = false;
                for (int m = 0; m < pd.width >> 3; m++) {
                    if (doNum < pd.offsets.length && doNum == checkTagBuf[n][m]) {//上下算法
                        pd.offsets[doNum] = ((n & 0xFF) << 16) + (m & 0xFF);//坐标
                        //标记，1的话，地址加三。
                        if (1 == Math.abs(chkBuf[n][m * 8] - chkBuf[n][m * 8 + 1])) {
                            if ((chkBuf[n][m * 8] - chkBuf[n][m * 8 + 1]) > 0) {
                                pd.flags[doNum] = 1;
                            } else {
                                pd.flags[doNum] = 0;
                            }
                        } else {
                            pd.flags[doNum] = 0;
                        }
                        doNum++;
                        isContinue = true;
                        break;
                    }
                }
                if (isContinue) {
                    break;
                }
            }
        }
        pd.dataLength = (totalTags * 4);
    }

    /**
     * 构建行索引，索引图对应轨迹点构建  第一个点从1开始
     * 0：表示暗点。 轨迹点从1开始。
     * 从1开始，顺序排列。0：表示暗点。
     */
    private static int[] buildLineIndex(DisplayConfig displayConfig, List<Point> tracePoints) {
        int unitWidth = displayConfig.getUnitWidth();//行大小
        int lineNum = displayConfig.getRGBLightLine();//线总数
        // The snapshot count is the padding applyScanType sets to round the width up to a multiple
        // of 8.
        int pointNumPerLine = unitWidth + displayConfig.getSnapShotCount();
        int[] requestIds = new int[lineNum * pointNumPerLine];
        int start = 0;
        for (int i = 0; i < tracePoints.size(); i++) {
            Point point = tracePoints.get(i);
            start = start + 1;
            if (point.x != -1 && point.y != -1) {
                //找到行 - 对应的行数
                int index = point.y * pointNumPerLine + point.x;
                // Cells outside the grid are ignored.
                if (index > -1 && index < requestIds.length) {//index 代表 行列
                    requestIds[index] = start;//行列 标记 第几个点就是就是几
                }
            }
        }
        return requestIds;
    }


    /**
     * Holds the panel size read from the header and the results of one grouping pass; offsets and
     * flags are indexed by tag number, with 512 slots each.
     */
    private static class PanelData {
        private int width;
        private int height;
        private int lineCount;
        private int mode;//mode_b 4的倍数 mode_a 片连接段，一次横排。mode_c 8的倍数
        private int dataLength;
        private byte[] flags = new byte[512];
        private int[] offsets = new int[512];
    }


}
