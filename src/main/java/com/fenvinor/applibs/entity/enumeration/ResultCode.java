package com.fenvinor.applibs.entity.enumeration;

/**
 * Results of card operations; the ordinal is the Message.what sent to the caller's Handler.
 */
public enum ResultCode {
    Success,
    SimpleColorSendProgram,
    DeviceSetTimeError,
    sc_ts_overTryTimes,
    UnknownError,
    TIMESWITCH_GETERROR,
    SwitchSetError,
    UpgradeFail
}
