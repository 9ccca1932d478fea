/*
 * Maps the numeric command codes of a device protocol to named constants and back: mapIntToValue
 * turns a received int into a constant, and getIntValue gives the code to send for a constant.
 */
package com.fenvinor.applibs.transmit.simpleColor;

@SuppressWarnings("unused")
public enum Command {

    /**
     * Fallback returned by mapIntToValue for any code with no constant of its own, such as 0x0A or
     * 0x20.
     */
    UNKNOWN(0xFF),
    SET_HARDWARE_PARAMETER(0x01),
    FILE_START(0x02),
    FILE_DATA(0x03),
    FILE_END(0x04),
    FIND_DEVICES(0x05),
    GET_HARDWARE_PARAMETER(0x06),
    SET_GUID(0x07),
    SET_CARD_NAME(0x08),
    GET_SCREEN_PARAMETER(0x09),
    SET_TIME_SWITCH(0x0E),
    SCREEN_TEST(0x0F),
    SET_IP_ADDRESS(0x10),
    SET_LISTEN_PORT(0x11),
    CLEAR_DATA(0x12),
    SET_SCREEN_PARAMETER(0x13),
    SET_TIME(0x14),
    SET_LUMINANCE(0x15),
    REBOOT(0x16),
    CHANGE_PROGRAM_INDEX(0x17),

    INIT_SEND_REAL_FILE(0x018),
    SEND_REAL_FILE(0x019),
    END_SEND_REAL_FILE(0x01A),
    GET_PARAMETERS(0x01B),
    SEND_SMART_SETTING(0x01D),
    SEND_SMART_HEAD(0x01E),
    SEND_SMART_DATA(0x01F),
    COUNTING_TIMING(0x024),
    SET_PLAY_MODE(0x026),
    ;
    private int mIntValue;

    /**
     * Scans values() in declaration order. The codes are all distinct, so at most one constant
     * matches; for example, 0x16 gives REBOOT. Passing 0xFF also yields UNKNOWN, the same result
     * as an unmatched code.
     */
    public static Command mapIntToValue(final int commandTypeInt) {
        for (Command command : Command.values()) {
            if (commandTypeInt == command.getIntValue()) {
                return command;
            }
        }
        return UNKNOWN;
    }

    Command(int value) {
        this.mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
