package com.fenvinor.applibs.devicelock;

import android.util.Log;

public class DeviceLockDbManager {
    private final org.a.a_2 database;

    /**
     * Each instance builds its own handle to SCDeviceLock.db at version 4, with write-ahead
     * logging turned on when the database is opened.
     */
    public DeviceLockDbManager() {
        database = org.a.b_2.a(new org.a.a_2.a_3()
            .a("SCDeviceLock.db")
            .a(4)
            .a(new org.a.a_2.b_2() {
                @Override
                public void a(final org.a.a_2 dbManager) {
                    dbManager.b().enableWriteAheadLogging();
                }
            })
            .a(new org.a.a_2.c_2() {
                @Override
                public void a(final org.a.a_2 dbManager,
                              final int oldVersion,
                              final int newVersion) {
                    Log.d("DeviceLockDbManager",
                            "onUpgrade:: oldVersion: " + oldVersion + ", newVersion: " + newVersion);

                    try {
                        dbManager.b(DeviceLock.class);
                    } catch (final org.a.c.b_2 e) {
                        e.printStackTrace();
                    }
                }
            }));
    }

    /**
     * Returns null both when no row matches and when the query throws, so callers cannot tell the
     * two apart.
     */
    public DeviceLock findByCardId(final String cardId) {
        DeviceLock deviceLock = null;
        try {
            final org.a.b.c.d condition =
                org.a.b.c.d.a(
                    DeviceLock.CARD_ID_COLUMN,
                    "=",
                    cardId);
            deviceLock = database.a(DeviceLock.class).a(condition).a();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return deviceLock;
    }

    /**
     * A null lock is ignored. Storage errors are printed and swallowed.
     */
    public void saveDeviceLock(final DeviceLock deviceLock) {
        if (deviceLock == null) {
            return;
        }
        try {
            database.a(deviceLock);
        } catch (final org.a.c.b_2 e) {
            e.printStackTrace();
        }
    }

}
