/*
 * Opens a separate firmware database holding both the Firmware and FirmwareVersion tables. It
 * wraps the queries callers need: firmware by model id or by version name, all versions, one
 * version by id, and insert-or-replace saves. Write-ahead logging is enabled on every open, and a
 * version change drops both tables, so cached entries are lost and must be saved again. Each query
 * and save catches DbException and prints it. List queries then return an empty list, the single
 * lookup returns null and saves do nothing, so callers cannot tell a failure from an absence of
 * data.
 */
package com.fenvinor.applibs.firmware;

import android.util.Log;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class FirmwareManager {
    private final DbManager database;

    public FirmwareManager() {
        database = x.getDb(new DbManager.DaoConfig()
            .setDbName("SCFirmware.db")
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
                    Log.d("SCFirmwareManager",
                            "onUpgrade:: oldVersion: " + oldVersion + ", newVersion: " + newVersion);

                    try {
                        // If dropping Firmware throws, control skips the FirmwareVersion drop and
                        // that table is left as it was.
                        dbManager.dropTable(Firmware.class);
                        dbManager.dropTable(FirmwareVersion.class);
                    } catch (final DbException e) {
                        e.printStackTrace();
                    }
                }
            }));
    }

    /**
     * Results are copied into a fresh list because findAll may return null, so the caller always
     * gets a non-null list it can modify.
     */
    public List<Firmware> findFirmwaresByModelId(final int modelId) {
        final List<Firmware> list = new ArrayList<Firmware>();
        try {
            final List<Firmware> firmwares = database.selector(Firmware.class)
                .where(Firmware.MODEL_ID_COLUMN, "=", modelId).findAll();
            if (firmwares != null) {
                list.addAll(firmwares);
            }
        } catch (final DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The version name must match exactly, as stored from the parser's num attribute; several
     * models can share one name, so more than one row may come back.
     */
    public List<Firmware> findFirmwaresByVersionName(final String versionName) {
        final List<Firmware> list = new ArrayList<Firmware>();
        try {
            final List<Firmware> firmwares = database.selector(Firmware.class)
                    .where(Firmware.VERSION_NAME_COLUMN, "=", versionName).findAll();
            if (firmwares != null) {
                list.addAll(firmwares);
            }
        } catch (final DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * This uses the same copy pattern, so an empty table or a failed query both give an empty
     * list.
     */
    public List<FirmwareVersion> findAllVersions() {
        final List<FirmwareVersion> list = new ArrayList<FirmwareVersion>();
        try {
            final List<FirmwareVersion> versions = database.selector(FirmwareVersion.class).findAll();
            if (versions != null) {
                list.addAll(versions);
            }
        } catch (final DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The literal versionId must match FirmwareVersion's id column; the method returns the first
     * match or null.
     */
    public FirmwareVersion findVersionById(final String versionId) {
        try {
            return database.selector(FirmwareVersion.class)
                    .where("versionId", "=", versionId).findFirst();
        } catch (final DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Firmware is keyed by fileName, so a second save with the same file name overwrites the
     * stored row even when the model or version differs.
     */
    public void saveFirmware(final Firmware firmware) {
        try {
            database.saveOrUpdate(firmware);
        } catch (final DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by versionId, so saving a version parsed again replaces its earlier log texts and
     * flags.
     */
    public void saveVersion(final FirmwareVersion version) {
        try {
            database.saveOrUpdate(version);
        } catch (final DbException e) {
            e.printStackTrace();
        }
    }
}
