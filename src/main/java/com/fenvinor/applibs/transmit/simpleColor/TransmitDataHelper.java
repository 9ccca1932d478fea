/*
 * Builds the byte arrays for a simple-colour card's settings: a 66-byte parameter block holding
 * the screen size, a 7-byte switch-time section, a 14-byte brightness section, play mode and
 * screen type, twelve 2-byte region values, and the colour and gray modes. setParameterBytes fills
 * the block by calling getTimeSwitchParams and, through getScreenParamsBrightPartData,
 * getBrightnessParams, copying each result in at a fixed offset. getCommandBytes wraps any
 * parameter array with a two-byte prefix. Every method is static and no state is kept between
 * calls.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import com.fenvinor.applibs.common.file.RangeClamp;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

public class TransmitDataHelper {

    /**
     * Bytes 0–2 hold the switch-on time and bytes 3–5 the switch-off time, each from
     * CardSyncModel.intTo3Byte, and byte 6 holds the enable flag as 1 or 0. setParameterBytes
     * copies the result into bytes 12–18 of the parameter block.
     */
    public static byte[] getTimeSwitchParams(int switchOnTime, int switchOffTime, boolean isEnable) {
        byte[] param = new byte[7];

        byte[] buffer = CardSyncModel.intTo3Byte(switchOnTime);
        System.arraycopy(buffer, 0, param, 0, 3);

        buffer = CardSyncModel.intTo3Byte(switchOffTime);
        System.arraycopy(buffer, 0, param, 3, 3);

        param[6] = (byte) (isEnable ? 1 : 0);

        return param;
    }

    /**
     * Returns 14 bytes: the type code, the packed enable flags, three brightness levels in bytes
     * 2–4, and three 3-byte times starting at bytes 5, 8 and 11. isEnables, brights and
     * timeSeconds must each hold at least three entries, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static byte[] getBrightnessParams(BrightModel.BrightType brightType, int defaultBright, boolean[] isEnables, int[] brights, int[] timeSeconds) {
        byte[] param = new byte[14];

        param[0] = (byte) getBrightType(brightType);

        byte isFirstEnable = (byte) (isEnables[0] ? 1 : 0);
        byte isSecondEnable = (byte) (isEnables[1] ? 1 : 0);
        byte isThirdEnable = (byte) (isEnables[2] ? 1 : 0);

        byte[] bytes = new byte[]{isFirstEnable, isSecondEnable, isThirdEnable};
        // The three flags are passed to CardSyncModel.getBinaryResult in first, second, third
        // order, and only the low 8 bits of its result are kept.
        param[1] = (byte) CardSyncModel.getBinaryResult(bytes);

        // In Default mode the first level slot carries defaultBright instead of brights[0]. A null
        // type is not Default, so it takes brights[0].
        if (brightType == BrightModel.BrightType.Default) {
            // Each level goes through RangeClamp.decrementClamped and is then halved by integer
            // division, so an odd value rounds down.
            param[2] = (byte) (RangeClamp.decrementClamped(defaultBright) / 2);
        } else {
            param[2] = (byte) (RangeClamp.decrementClamped(brights[0]) / 2);
        }

        param[3] = (byte) (RangeClamp.decrementClamped(brights[1]) / 2);
        param[4] = (byte) (RangeClamp.decrementClamped(brights[2]) / 2);

        // The times are written three bytes each, in the same order as the enable flags.
        byte[] buffer = CardSyncModel.intTo3Byte(timeSeconds[0]);
        param[5] = buffer[0];
        param[6] = buffer[1];
        param[7] = buffer[2];

        buffer = CardSyncModel.intTo3Byte(timeSeconds[1]);
        param[8] = buffer[0];
        param[9] = buffer[1];
        param[10] = buffer[2];

        buffer = CardSyncModel.intTo3Byte(timeSeconds[2]);
        param[11] = buffer[0];
        param[12] = buffer[1];
        param[13] = buffer[2];

        return param;
    }

    /**
     * A width or height of 0 means the card's own size is used instead. A non-null colorMode or
     * grayMode overrides the value stored on the card. Any exception while filling the block, such
     * as a null card, size, switch or screen parameter, is printed, and the method then returns
     * null, so callers must check for null.
     */
    public static byte[] setParameterBytes(SimpleColorCard schdCard, int width, int height, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode) {
        byte[] buffer;

        try {
            buffer = new byte[66];

            // header 'H', 'S', followed by the total length
            buffer[0] = 72;
            buffer[1] = 83;
            buffer[2] = 0;
            buffer[3] = 66;

            byte[] widthBuffer;
            if (width == 0) {
                widthBuffer = CardSyncModel.intTo2Bytes(schdCard.getSize().getWidth());
            } else {
                widthBuffer = CardSyncModel.intTo2Bytes(width);
            }

            byte[] heightBuffer;
            if (height == 0) {
                heightBuffer = CardSyncModel.intTo2Bytes(schdCard.getSize().getHeight());
            } else {
                heightBuffer = CardSyncModel.intTo2Bytes(height);
            }

            buffer[4] = widthBuffer[0];
            buffer[5] = widthBuffer[1];
            buffer[6] = heightBuffer[0];
            buffer[7] = heightBuffer[1];

            // Bytes 8–11 are zero. A new Java array is already zeroed, so this loop only makes the
            // layout explicit.
            for (int i = 0; i < 4; ++i) {
                buffer[8 + i] = 0;
            }

            SimpleColorCard.SwitchParams switchParams = schdCard.getSwitchParams();

            byte[] timeSwitchBuf = getTimeSwitchParams(switchParams.getSwitchOnTime(), switchParams.getSwitchOffTime(), switchParams.getEnable());

            // The switch times fill bytes 12–18, and the 14 brightness bytes fill bytes 19–32, so
            // the two sections sit back to back.
            System.arraycopy(timeSwitchBuf, 0, buffer, 12, timeSwitchBuf.length);

            ScreenParams screenParams = schdCard.getScreenParams();

            byte[] brightBuffer = getScreenParamsBrightPartData(screenParams);

            System.arraycopy(brightBuffer, 0, buffer, 19, brightBuffer.length);

            // Play mode and screen type each keep only the low 8 bits of their int values.
            buffer[33] = (byte) schdCard.getPlayModeValue();
            buffer[34] = (byte) schdCard.getScreenTypeValue();

            // Bytes 35–58 hold twelve 2-byte values: the top, middle and bottom regions, each as
            // x, y, width and height, all taken from screenParams.
            byte[] array = CardSyncModel.intTo2Bytes(screenParams.getTopX());
            buffer[35] = array[0];
            buffer[36] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getTopY());
            buffer[37] = array[0];
            buffer[38] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getTopY());
            buffer[37] = array[0];
            buffer[38] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getTopWidth());
            buffer[39] = array[0];
            buffer[40] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getTopHeight());
            buffer[41] = array[0];
            buffer[42] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getMiddleX());
            buffer[43] = array[0];
            buffer[44] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getMiddleY());
            buffer[45] = array[0];
            buffer[46] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getMiddleWidth());
            buffer[47] = array[0];
            buffer[48] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getMiddleHeight());
            buffer[49] = array[0];
            buffer[50] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getBottomX());
            buffer[51] = array[0];
            buffer[52] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getBottomY());
            buffer[53] = array[0];
            buffer[54] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getBottomWidth());
            buffer[55] = array[0];
            buffer[56] = array[1];

            array = CardSyncModel.intTo2Bytes(screenParams.getBottomHeight());
            buffer[57] = array[0];
            buffer[58] = array[1];

            int grayModeValue = schdCard.getGrayModeValue();
            int colorModeValue = schdCard.getColorModeValue();
            // The colour override uses the enum's ordinal, while the gray override is converted
            // through the card's getGrayModeValueByEnum.
            if (colorMode != null) {
                colorModeValue = colorMode.ordinal();
            }

            if (grayMode != null) {
                grayModeValue = schdCard.getGrayModeValueByEnum(grayMode);
            }
            buffer[59] = (byte) colorModeValue;
            buffer[60] = (byte) grayModeValue;

            // Bytes 61–65 stay zero, which completes the 66-byte length written in byte 3.
            buffer[61] = 0;
            buffer[62] = 0;
            buffer[63] = 0;
            buffer[64] = 0;
            buffer[65] = 0;

        } catch (Exception e) {
            e.printStackTrace();

            buffer = null;
        }

        return buffer;
    }

    /**
     * Doubles the screen's default level and its three time-period levels before
     * getBrightnessParams clamps and halves them. It also gathers the three enable flags and the
     * three time values in first, second, third order.
     */
    private static byte[] getScreenParamsBrightPartData(ScreenParams screenParams) {
        boolean[] isEnables = new boolean[]{screenParams.getIsFirstBrightEnable(), screenParams.getIsSecondBrightEnable(), screenParams.getIsThirdBrightEnable()};
        int[] brights = new int[]{screenParams.getFirstBrightValue() * 2, screenParams.getSecondBrightValue() * 2, screenParams.getThirdBrightValue() * 2};

        int defaultBright = screenParams.getDefaultBrightValue() * 2;

        int[] timeSeconds = new int[]{screenParams.getFirstBrightTimeSeconds(), screenParams.getSecondBrightTimeSeconds(), screenParams.getThirdBrightTimeSeconds()};

        BrightModel.BrightType brightType = screenParams.getBrightType();
        return getBrightnessParams(brightType, defaultBright, isEnables, brights, timeSeconds);
    }

    /**
     * Prepends a zero byte and a length byte that counts the whole result. For example, a 66-byte
     * parameter block becomes 68 bytes with 68 in byte 1. The cast keeps only the low 8 bits, so a
     * total of 300 is stored as 44.
     */
    public static byte[] getCommandBytes(byte[] param) {
        byte[] buffer = new byte[param.length + 2];
        buffer[0] = 0;
        buffer[1] = (byte) (param.length + 2);

        System.arraycopy(param, 0, buffer, 2, param.length);

        return buffer;
    }

    /**
     * Maps Auto to 1 and ByTimePeriod to 2; Default, null and any other value give 0.
     */
    private static int getBrightType(BrightModel.BrightType brightType) {
        int brightTypeValue = 0;

        if (BrightModel.BrightType.Auto == brightType) {
            brightTypeValue = 1;
        } else if (BrightModel.BrightType.ByTimePeriod == brightType) {
            brightTypeValue = 2;
        }

        return brightTypeValue;
    }

}
