/*
 * Opens its own database file for device locks and offers lookup by card id and insert-or-replace
 * saving. The constructor builds the config and obtains a DbManager from xUtils. Write-ahead
 * logging is enabled on every open, and any version change drops the lock table, so saved
 * passwords are lost. Errors are printed and swallowed, so callers see null or no effect instead
 * of an exception.
 */
package com.fenvinor.applibs.devicelock;

import android.util.Log;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DeviceLockDbManager {
    private final DbManager database;

    public DeviceLockDbManager() {
        database = x.getDb(new DbManager.DaoConfig()
            .setDbName("SCDeviceLock.db")
            .setDbVersion(4)
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(final DbManager dbManager) {
                    dbManager.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(final DbManager dbManager,
                              final int oldVersion,
                              final int newVersion) {
                    Log.d("DeviceLockDbManager",
                            "onUpgrade:: oldVersion: " + oldVersion + ", newVersion: " + newVersion);

                    try {
                        // Runs on any version mismatch, up or down; rows are discarded, not
                        // migrated.
                        dbManager.dropTable(DeviceLock.class);
                    } catch (final DbException e) {
                        e.printStackTrace();
                    }
                }
            }));
    }

    /**
     * Returns the first lock whose cardId column equals the argument, or null when none matches or
     * the query fails; it catches every Exception, not only DbException.
     */
    public DeviceLock findByCardId(final String cardId) {
        DeviceLock deviceLock = null;
        try {
            final WhereBuilder condition =
                WhereBuilder.b(
                    DeviceLock.CARD_ID_COLUMN,
                    "=",
                    cardId);
            deviceLock = database.selector(DeviceLock.class).where(condition).findFirst();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return deviceLock;
    }

    public void saveDeviceLock(final DeviceLock deviceLock) {
        // A null lock is ignored without any message.
        if (deviceLock == null) {
            return;
        }
        try {
            // Because cardId is the id column, this inserts a new row or overwrites the one
            // already stored for that card.
            database.saveOrUpdate(deviceLock);
        } catch (final DbException e) {
            e.printStackTrace();
        }
    }

}
