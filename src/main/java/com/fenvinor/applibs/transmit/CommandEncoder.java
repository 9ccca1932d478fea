/*
 * Packs card settings into fixed-layout byte arrays for sending to the controller. buildCardConfig
 * fills a 66-byte frame and hands the 7-byte on/off block to buildSwitchParams. It hands the
 * 14-byte brightness block to buildScreenParams, which turns ScreenParams into the arguments of
 * buildBrightParams. wrapPacket puts a zero byte and a one-byte total length in front of any body.
 * Multi-byte integers are written by CardSyncModel.intTo2Bytes and intTo3Byte.
 */
package com.fenvinor.applibs.transmit;

import com.fenvinor.applibs.common.file.RangeClamp;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

public class CommandEncoder {

    /**
     * Result layout: bytes 0-2 hold onTime and bytes 3-5 hold offTime, each as produced by
     * CardSyncModel.intTo3Byte, and byte 6 is 1 when enabled, else 0. buildCardConfig copies these
     * seven bytes to offsets 12-18 of its frame.
     */
    public static byte[] buildSwitchParams(int onTime, int offTime, boolean enable) {
        byte[] bytes = new byte[7];
        System.arraycopy(CardSyncModel.intTo3Byte(onTime), 0, bytes, 0, 3);
        System.arraycopy(CardSyncModel.intTo3Byte(offTime), 0, bytes, 3, 3);
        bytes[6] = enable ? (byte) 1 : (byte) 0;
        return bytes;
    }

    /**
     * Builds the 14-byte brightness block: byte 0 is the type code, byte 1 the packed enable
     * flags, bytes 2-4 the three levels and bytes 5-13 three 3-byte times. enables, levels and
     * times must each have at least three entries, or the indexing throws.
     */
    public static byte[] buildBrightParams(BrightModel.BrightType brightType, int defaultBright, boolean[] enables, int[] levels, int[] times) {
        byte[] bytes = new byte[14];
        bytes[0] = (byte) brightTypeCode(brightType);
        // The three flags go to CardSyncModel.getBinaryResult as 0/1 bytes; the int result is cast
        // to a byte, which keeps only its low 8 bits.
        bytes[1] = (byte) CardSyncModel.getBinaryResult(new byte[]{
                (byte) (enables[0] ? 1 : 0),
                (byte) (enables[1] ? 1 : 0),
                (byte) (enables[2] ? 1 : 0)});

        // For the Default type the first level slot carries defaultBright and levels[0] is
        // ignored; Auto and ByTimePeriod write levels[0] there.
        if (brightType == BrightModel.BrightType.Default) {
            // Each level goes through RangeClamp.decrementClamped and is then halved with integer
            // division; buildScreenParams doubles every level beforehand, so this halving undoes
            // that doubling after the clamp.
            bytes[2] = (byte) (RangeClamp.decrementClamped(defaultBright) / 2);
        } else {
            bytes[2] = (byte) (RangeClamp.decrementClamped(levels[0]) / 2);
        }
        bytes[3] = (byte) (RangeClamp.decrementClamped(levels[1]) / 2);
        bytes[4] = (byte) (RangeClamp.decrementClamped(levels[2]) / 2);

        // Times fill bytes 5-7, 8-10 and 11-13 in array order.
        byte[] time1 = CardSyncModel.intTo3Byte(times[0]);
        bytes[5] = time1[0];
        bytes[6] = time1[1];
        bytes[7] = time1[2];

        byte[] time2 = CardSyncModel.intTo3Byte(times[1]);
        bytes[8] = time2[0];
        bytes[9] = time2[1];
        bytes[10] = time2[2];

        byte[] time3 = CardSyncModel.intTo3Byte(times[2]);
        bytes[11] = time3[0];
        bytes[12] = time3[1];
        bytes[13] = time3[2];
        return bytes;
    }

    /**
     * Returns null instead of throwing when any step fails, for example on a null card or a getter
     * that returns null, so callers must check the result for null.
     */
    public static byte[] buildCardConfig(SimpleColorCard card, int widthPixels, int heightPixels, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode) {
        try {
            byte[] bytes = new byte[66];
            bytes[0] = 72;
            bytes[1] = 83;
            bytes[2] = 0;
            bytes[3] = 66;
            // A width or height of 0 means the card's own size is used; any other value overrides
            // it.
            byte[] width = widthPixels == 0 ? CardSyncModel.intTo2Bytes(card.getSize().getWidth()) : CardSyncModel.intTo2Bytes(widthPixels);
            byte[] height = heightPixels == 0 ? CardSyncModel.intTo2Bytes(card.getSize().getHeight()) : CardSyncModel.intTo2Bytes(heightPixels);
            bytes[4] = width[0];
            bytes[5] = width[1];
            bytes[6] = height[0];
            bytes[7] = height[1];

            for (int i = 0; i < 4; i++) {
                bytes[i + 8] = 0;
            }

            // The switch block fills bytes 12-18 and the 14-byte brightness block fills bytes
            // 19-32, which leaves bytes 33 and 34 for play mode and screen type.
            SimpleColorCard.SwitchParams switchParams = card.getSwitchParams();
            byte[] switchBytes = buildSwitchParams(switchParams.getSwitchOnTime(), switchParams.getSwitchOffTime(), switchParams.getEnable());
            System.arraycopy(switchBytes, 0, bytes, 12, switchBytes.length);

            ScreenParams screenParams = card.getScreenParams();
            byte[] screenBytes = buildScreenParams(screenParams);
            System.arraycopy(screenBytes, 0, bytes, 19, screenBytes.length);
            bytes[33] = (byte) card.getPlayModeValue();
            bytes[34] = (byte) card.getScreenTypeValue();

            // Bytes 35-58 hold three regions, top, middle and bottom, each as x, y, width and
            // height in two bytes apiece: top is 35-42, middle 43-50 and bottom 51-58.
            byte[] topX = CardSyncModel.intTo2Bytes(screenParams.getTopX());
            bytes[35] = topX[0];
            bytes[36] = topX[1];
            byte[] topY = CardSyncModel.intTo2Bytes(screenParams.getTopY());
            bytes[37] = topY[0];
            bytes[38] = topY[1];
            byte[] topYDup = CardSyncModel.intTo2Bytes(screenParams.getTopY());
            bytes[37] = topYDup[0];
            bytes[38] = topYDup[1];
            byte[] topWidth = CardSyncModel.intTo2Bytes(screenParams.getTopWidth());
            bytes[39] = topWidth[0];
            bytes[40] = topWidth[1];
            byte[] topHeight = CardSyncModel.intTo2Bytes(screenParams.getTopHeight());
            bytes[41] = topHeight[0];
            bytes[42] = topHeight[1];

            byte[] middleX = CardSyncModel.intTo2Bytes(screenParams.getMiddleX());
            bytes[43] = middleX[0];
            bytes[44] = middleX[1];
            byte[] middleY = CardSyncModel.intTo2Bytes(screenParams.getMiddleY());
            bytes[45] = middleY[0];
            bytes[46] = middleY[1];
            byte[] middleWidth = CardSyncModel.intTo2Bytes(screenParams.getMiddleWidth());
            bytes[47] = middleWidth[0];
            bytes[48] = middleWidth[1];
            byte[] middleHeight = CardSyncModel.intTo2Bytes(screenParams.getMiddleHeight());
            bytes[49] = middleHeight[0];
            bytes[50] = middleHeight[1];

            byte[] bottomX = CardSyncModel.intTo2Bytes(screenParams.getBottomX());
            bytes[51] = bottomX[0];
            bytes[52] = bottomX[1];
            byte[] bottomY = CardSyncModel.intTo2Bytes(screenParams.getBottomY());
            bytes[53] = bottomY[0];
            bytes[54] = bottomY[1];
            byte[] bottomWidth = CardSyncModel.intTo2Bytes(screenParams.getBottomWidth());
            bytes[55] = bottomWidth[0];
            bytes[56] = bottomWidth[1];
            byte[] bottomHeight = CardSyncModel.intTo2Bytes(screenParams.getBottomHeight());
            bytes[57] = bottomHeight[0];
            bytes[58] = bottomHeight[1];

            // A non-null colorMode or grayMode overrides the card's stored value: colorMode is
            // written as its enum ordinal, and grayMode is mapped by the card through
            // getGrayModeValueByEnum.
            int grayModeValue = card.getGrayModeValue();
            int colorModeValue = card.getColorModeValue();
            if (colorMode != null) {
                colorModeValue = colorMode.ordinal();
            }
            if (grayMode != null) {
                grayModeValue = card.getGrayModeValueByEnum(grayMode);
            }
            bytes[59] = (byte) colorModeValue;
            bytes[60] = (byte) grayModeValue;

            bytes[61] = 0;
            bytes[62] = 0;
            bytes[63] = 0;
            bytes[64] = 0;
            bytes[65] = 0;
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gathers the three enable flags, levels and times plus the default level from ScreenParams,
     * and doubles every level before passing them to buildBrightParams.
     */
    private static byte[] buildScreenParams(ScreenParams params) {
        boolean[] enables = new boolean[]{
                params.getIsFirstBrightEnable(),
                params.getIsSecondBrightEnable(),
                params.getIsThirdBrightEnable()};
        int[] levels = new int[]{
                params.getFirstBrightValue() * 2,
                params.getSecondBrightValue() * 2,
                params.getThirdBrightValue() * 2};
        int defaultBright = params.getDefaultBrightValue() * 2;
        int[] times = new int[]{
                params.getFirstBrightTimeSeconds(),
                params.getSecondBrightTimeSeconds(),
                params.getThirdBrightTimeSeconds()};
        return buildBrightParams(params.getBrightType(), defaultBright, enables, levels, times);
    }

    /**
     * Returns a new array two bytes longer than body: byte 0 is 0, byte 1 is the total length and
     * the body follows. A 10-byte body gives a total of 12. The cast keeps only the low 8 bits of
     * the total, so totals above 127 read back negative as a signed byte. A null body throws
     * NullPointerException.
     */
    public static byte[] wrapPacket(byte[] body) {
        byte[] bytes = new byte[body.length + 2];
        bytes[0] = 0;
        bytes[1] = (byte) (body.length + 2);
        System.arraycopy(body, 0, bytes, 2, body.length);
        return bytes;
    }

    /**
     * Maps Auto to 1, ByTimePeriod to 2 and every other value to 0; Default and null both give 0.
     */
    private static int brightTypeCode(BrightModel.BrightType type) {
        return BrightModel.BrightType.Auto == type ? 1 : BrightModel.BrightType.ByTimePeriod == type ? 2 : 0;
    }
}
