/*
 * Stores firmware file entries and version entries in an xUtils SQLite database named
 * "SCFirmware.db" and queries them back. The constructor builds the database config and opens the
 * manager that every later call uses. Each DbException is printed and swallowed, so on error reads
 * return empty lists or null and writes do nothing. Rows are inserted or replaced by their id
 * column: fileName for FirmwareInfo and versionId for FirmwareVersion.
 */
package com.fenvinor.applibs.data.firmware;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FirmwareDbManager {
    private static final String TAG = "SCFirmwareManager";
    private final DbManager mDbManager;

    public FirmwareDbManager() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("SCFirmware.db")
                .setDbVersion(4)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // Write-ahead logging lets reads proceed while a write is in progress on
                        // the same database.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // Any version change drops both tables, so stored firmware and version
                        // rows are discarded rather than migrated; raising the version number
                        // above 4 clears the existing rows.
                        Log.d(TAG, "onUpgrade:: oldVersion: " + oldVersion + ", newVersion: " + newVersion);
                        try {
                            db.dropTable(FirmwareInfo.class);
                            db.dropTable(FirmwareVersion.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        mDbManager = x.getDb(daoConfig);
    }

    /**
     * Returns only entries whose modelId column equals the given id, in a new list that callers
     * may change. The list is empty when nothing matches or the query fails.
     */
    public List<FirmwareInfo> getFirmwareList(int modelId) {
        List<FirmwareInfo> firmwareList = new ArrayList<>();
        try {
            List<FirmwareInfo> infoList = mDbManager.selector(FirmwareInfo.class).where("modelId", "=", modelId).findAll();
            if (infoList != null) {
                firmwareList.addAll(infoList);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return firmwareList;
    }

    public List<FirmwareInfo> getFirmwareList() {
        List<FirmwareInfo> firmwareList = new ArrayList<>();
        try {
            List<FirmwareInfo> infoList = mDbManager.selector(FirmwareInfo.class).findAll();
            if (infoList != null) {
                firmwareList.addAll(infoList);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return firmwareList;
    }

    public List<FirmwareVersion> getVersionList() {
        List<FirmwareVersion> versionList = new ArrayList<>();
        try {
            List<FirmwareVersion> infoList = mDbManager.selector(FirmwareVersion.class).findAll();
            if (infoList != null) {
                versionList.addAll(infoList);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return versionList;
    }


    /**
     * Returns null when no row has this file name or the lookup throws; this method catches every
     * Exception rather than only DbException.
     */
    public FirmwareInfo findFirmwareInfo(String fileName) {
        FirmwareInfo firmwareInfo = null;
        try {
            WhereBuilder builder = WhereBuilder.b("fileName", "=", fileName);
            firmwareInfo = mDbManager.selector(FirmwareInfo.class).where(builder).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firmwareInfo;
    }

    /**
     * Returns null when no version row has this id or the query fails.
     */
    public FirmwareVersion findVersionInfo(String versionId) {
        FirmwareVersion versionInfo = null;
        try {
            versionInfo = mDbManager.selector(FirmwareVersion.class)
                    .where("versionId", "=", versionId)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * Inserts the entry, or replaces the existing row with the same fileName.
     */
    public void saveFirmware(FirmwareInfo firmwareInfo) {
        try {
            mDbManager.saveOrUpdate(firmwareInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the entry, or replaces the existing row with the same versionId.
     */
    public void saveVersion(FirmwareVersion versionInfo) {
        try {
            mDbManager.saveOrUpdate(versionInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
