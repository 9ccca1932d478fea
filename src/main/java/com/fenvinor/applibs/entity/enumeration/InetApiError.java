/*
 * Maps the integer error code of a server reply to a constant and back: each constant stores its
 * own code, getIntValue returns it and mapIntToValue looks it up.
 */
package com.fenvinor.applibs.entity.enumeration;

/**
 * Error codes of the cloud server's replies ("ApiError"), numbered from 1 in this order; other
 * codes are UnknownError.
 */
public enum InetApiError {
    NoAuthKey(1),
    NoUserAuthInfo(2),
    NotAuthed(3),
    NoAuthType(4),
    NoAuthLange(5),
    UserNotExist(6),
    AuthKeyNotRight(7),
    PasswordNotRight(8),
    InvaidAuthParameters(9),
    NoPermission(10),
    UserAlreadyExist(11),
    NoneEmailOrPhoneNumber(12),
    InvaidEmailFormatOrAlreadExist(13),
    InvaidPhoneFormatOrAlreadExist(14),
    RequiredNewPasswordError(15),
    UserAndPhoneNumberNotEqual(16),
    ValidCodeOverExceedMaxTime(17),
    ValidCodeTimeOut(18),
    NotRegisterUserCanNotUpload(19),
    ServerSaveResouceError(20),
    InvaidDeviceGuid(21),
    InvaidSendResult(22),
    UserAndEmailNotEqual(23),
    InvidProgramId(24),
    AuthError(25),
    /**
     * UnknownError holds 0, so a reply carrying code 0 maps to it as well.
     */
    UnknownError(0);

    private final int mIntValue;

    InetApiError(int value) {
        mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }

    /**
     * Scans values() in order and returns the first match; 7 gives AuthKeyNotRight, while 26 or -1
     * fall through to UnknownError.
     */
    public static InetApiError mapIntToValue(int value) {
        for (InetApiError error : values()) {
            if (error.mIntValue == value) {
                return error;
            }
        }
        return UnknownError;
    }
}
