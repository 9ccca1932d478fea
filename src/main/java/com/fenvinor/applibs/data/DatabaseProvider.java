/*
 * Lazily builds and caches a single xUtils database configuration for the shared database file.
 * Write-ahead logging is enabled each time the database opens. Any version change drops the
 * BrightDatabaseModel table, so its stored rows are discarded rather than migrated.
 */
package com.fenvinor.applibs.data;

import com.fenvinor.applibs.entity.model.simplecolor.BrightDatabaseModel;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DatabaseProvider {
    private static DbManager.DaoConfig instance;

    public static DbManager.DaoConfig getDatabase() {
        if (DatabaseProvider.instance == null) {
            DatabaseProvider.instance = new DbManager.DaoConfig().setDbName("HDDatabase.db").setDbVersion(6).setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(final DbManager dbManager) {
                    dbManager.getDatabase().enableWriteAheadLogging();
                }
            }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(final DbManager dbManager, final int oldVersion, final int newVersion) {
                    try {
                        // A failed drop is only printed, so the upgrade still goes ahead with the
                        // table left in place.
                        dbManager.dropTable(BrightDatabaseModel.class);
                    } catch (final DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return DatabaseProvider.instance;
    }
}
