/*
 * Builds the byte block for one program area: a fixed header, a table of 4-byte content addresses,
 * then optional background and border blocks, and finally the content bytes. The border and
 * background blocks are built first so their sizes are known when each content address is
 * computed. The header's background and border address slots start as zeros and are patched once
 * those blocks' positions are fixed. Content comes from the image, text or clock packer chosen by
 * the area's type, sized to the area minus any border. Every address is an index into this area's
 * own byte list.
 */
package cn.fenvinor.programpackage;

import android.content.Context;

import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.TextArea;

import java.util.ArrayList;
import java.util.List;

public class AreaPackageInfo {
    private int mColorLevel;
    private int mGrayLevel;
    /**
     * The color and gray levels are passed unchanged to the border packer and to each content
     * packer.
     */
    public AreaPackageInfo(int mColorLevel,int mGrayLevel){
        this.mColorLevel = mColorLevel;
        this.mGrayLevel = mGrayLevel;
    }
    public List<Byte> getAreaParams(Context context, ProgramArea programArea) {
        List<Byte> areaParams = new ArrayList<Byte>();

        // 区域类型
        areaParams.add((byte) 'C');
        areaParams.add((byte) 'A');

        // 剩余文件头长度bytes = 25
        byte[] areaHeadLengths = Utils.intToByteArray(ProgramPackageParams.SC_AREA_HEAD_LENGTH, 2);
        for (byte b : areaHeadLengths) {
            areaParams.add(Byte.valueOf(b));
        }

        // areaX
        int areaX = programArea.initX;
        byte[] areaXs = Utils.intToByteArray(areaX, 2);
        for (byte b : areaXs) {
            areaParams.add(Byte.valueOf(b));
        }

        // areaY
        int areaY = programArea.initY;
        byte[] areaYs = Utils.intToByteArray(areaY, 2);
        for (byte b : areaYs) {
            areaParams.add(Byte.valueOf(b));
        }

        // Width
        int areaWidth = programArea.width;
        int areaHeight = programArea.height;
        byte[] widths = Utils.intToByteArray(areaWidth, 2);
        for (byte b : widths) {
            areaParams.add(Byte.valueOf(b));
        }

        // Height
        byte[] heights = Utils.intToByteArray(areaHeight, 2);
        for (byte b : heights) {
            areaParams.add(Byte.valueOf(b));
        }

        int imageWidth = areaWidth;
        int imageHeight = areaHeight;
        int imageX = areaX;
        // The border bitmap's height is used as the border thickness on every side. A 100x40 area
        // with an 8-pixel-high border bitmap leaves 84x24 for content, starting 8 pixels right of
        // areaX.
        if (programArea.border.showBorder) {
            imageWidth = areaWidth - programArea.border.borderBitmap.getHeight() * 2;
            imageHeight = areaHeight - programArea.border.borderBitmap.getHeight()
                    * 2;
            imageX = areaX + programArea.border.borderBitmap.getHeight();
        }
        // These clamps apply when the border is thicker than half the area, so no negative size
        // reaches the packers.
        if (imageWidth < 0) {
            imageWidth = 0;
        }
        if (imageHeight < 0) {
            imageHeight = 0;
        }

        // 内容的个数
        int contentCount = 1;
        // Only image areas can hold several items. Text and clock areas count as one and get a
        // single address entry.
        if (programArea.type == 0) {
            contentCount = ((ImageArea) programArea).images.size();
        }
        // 文字和时钟内容的总个数（内容为文字，且为多行或单行滚动，因而个数最少为1，而不是0）
        byte[] contentCounts = Utils.intToByteArray(contentCount, 2);
        for (byte b : contentCounts) {
            areaParams.add(Byte.valueOf(b));
        }

        // 预留
        areaParams.add((byte) 0);
        areaParams.add((byte) 0);
        areaParams.add((byte) 0);

        // 背景偏移地址 占位
        for (int i = 0; i < 4; i++) {
            areaParams.add((byte) 0);
        }

        // 边框偏移地址 占位
        for (int i = 0; i < 4; i++) {
            areaParams.add((byte) 0);
        }

        // Both lists stay empty when nothing is shown, so their sizes add zero to every address
        // computed below.
        List<Byte> borders = new ArrayList<Byte>();
        if (programArea.border.showBorder) {
            BorderPackageInfo borderPackageInfo = new BorderPackageInfo();
            borders = borderPackageInfo.getBorderParams(programArea.border, mColorLevel,
                    mGrayLevel);
        }

        List<Byte> backgrounds = new ArrayList<Byte>();
        if (programArea.background.showBackground) {
            BackgroundPackageInfo backgroundPackageInfo = new BackgroundPackageInfo();
            backgrounds = backgroundPackageInfo
                    .getBackgroundParams(programArea.background);
        }

        // This counts the bytes between the header's end and the first content item: 4 address
        // bytes per item, plus the background and border blocks, which are written after the
        // table.
        int contentOffsetSize = contentCount * 4 + borders.size()
                + backgrounds.size();
        List<Byte> offsetBytes = new ArrayList<Byte>();
        List<Byte> contentBytes = new ArrayList<Byte>();

        // 添加区域内容信息
        if (programArea.type == 0) {// 图片文件
            ImagePackageInfo imagePackageInfo = new ImagePackageInfo(imageWidth,
                    imageHeight, imageX, mColorLevel, mGrayLevel, areaWidth);
            for (int i = 0; i < ((ImageArea) programArea).images.size(); i++) {
                // At this point areaParams holds only the 25-byte header. With two images and no
                // border or background, the first address is 25 + 8 = 33, and the second is 33
                // plus the length of the first image's bytes.
                byte[] addresses = Utils.intToByteArray(areaParams.size()
                        + contentOffsetSize, 4);
                for (byte b : addresses) {
                    offsetBytes.add(Byte.valueOf(b));
                }
                List<Byte> contents = imagePackageInfo.getImageContentParams(
                        context, ((ImageArea) programArea).images.get(i));

                contentBytes.addAll(contents);
                // Advancing by this item's length places the next image's address right after it.
                contentOffsetSize += contents.size();
            }
        } else if (programArea.type == 1) {// 文字文件
            TextPackageInfo textPackageInfo = new TextPackageInfo(imageWidth,
                    imageHeight, imageX, mColorLevel, mGrayLevel, areaWidth);
            // The single text address is written even when the text packer returns null, so the
            // entry then points just past the preceding blocks.
            byte[] addresses = Utils.intToByteArray(areaParams.size()
                    + contentOffsetSize, 4);
            for (byte b : addresses) {
                offsetBytes.add(Byte.valueOf(b));
            }

            List<Byte> contents = textPackageInfo
                    .getTextContentParams((TextArea) programArea);

            // An area without text gives no content (null).
            if (contents != null) {
                contentBytes.addAll(contents);
            }
        } else if (programArea.type == 2) {// 时钟
            ClockPackageInfo clockPackageInfo = new ClockPackageInfo(imageWidth,
                    imageHeight, imageX, mColorLevel, mGrayLevel, areaWidth);
            byte[] addresses = Utils.intToByteArray(areaParams.size()
                    + contentOffsetSize, 4);
            for (byte b : addresses) {
                offsetBytes.add(Byte.valueOf(b));
            }

            // The clock packer gets its own starting index in the block: the header, one 4-byte
            // address, then the border and background bytes.
            List<Byte> contents = clockPackageInfo.getClockContentParams(context,
                    (ClockArea) programArea, areaParams.size() + 4
                            + borders.size() + backgrounds.size());
            contentBytes.addAll(contents);
        }

        // 区域参数加入内容的偏移地址
        areaParams.addAll(offsetBytes);

        // 背景数据
        if (programArea.background.showBackground) {
            // The list now holds only the header and the address table, so its size is the index
            // where the background bytes begin.
            byte[] backgroundOffsets = Utils.intToByteArray(areaParams.size(), 4);
            for (int i = 17; i < 21; i++) {
                areaParams.set(i, backgroundOffsets[i - 17]);
            }
            areaParams.addAll(backgrounds);
        }
        // 边框数据
        if (programArea.border.showBorder) {
            // Any background has already been appended, so the size here is where the border
            // starts. This matches the order assumed in contentOffsetSize.
            byte[] borderOffsets = Utils.intToByteArray(areaParams.size(), 4);
            for (int i = 21; i < 25; i++) {
                areaParams.set(i, borderOffsets[i - 21]);
            }
            areaParams.addAll(borders);
        }
        // 区域内容数据
        areaParams.addAll(contentBytes);

        return areaParams;
    }
}
