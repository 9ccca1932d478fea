package com.fenvinor.applibs.entity.enumeration;

/**
 * Where a card setting was read from; the ordinal is passed in messages.
 */
public enum GetResultType {
    FromSyncType,
    FromCardType,
    FromFileType,
    FromDefaultData
}
