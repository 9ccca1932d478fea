package com.fenvinor.applibs.firmware;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirmwareManager {
    private final org.a.a_2 database;

    /**
     * Each instance opens its own handle to SCFirmware.db at version 4, with write-ahead logging
     * enabled when the database is opened.
     */
    public FirmwareManager() {
        database = org.a.b_2.a(new org.a.a_2.a_3()
            .a("SCFirmware.db")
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
                    Log.d("SCFirmwareManager",
                            "onUpgrade:: oldVersion: " + oldVersion + ", newVersion: " + newVersion);

                    // Both classes share one try block. If the Firmware call throws,
                    // FirmwareVersion is skipped for this upgrade.
                    try {
                        dbManager.b(Firmware.class);
                        dbManager.b(FirmwareVersion.class);
                    } catch (final org.a.c.b_2 e) {
                        e.printStackTrace();
                    }
                }
            }));
    }

    /**
     * Always returns a new list, never null. The list is empty when nothing matches or the query
     * fails.
     */
    public List<Firmware> findFirmwaresByModelId(final int modelId) {
        final List<Firmware> list = new ArrayList<Firmware>();
        try {
            final List<Firmware> firmwares = database.a(Firmware.class)
                .a(Firmware.MODEL_ID_COLUMN, "=", modelId).b();
            if (firmwares != null) {
                list.addAll(firmwares);
            }
        } catch (final org.a.c.b_2 e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same contract as findFirmwaresByModelId, matched on the versionName column.
     */
    public List<Firmware> findFirmwaresByVersionName(final String versionName) {
        final List<Firmware> list = new ArrayList<Firmware>();
        try {
            final List<Firmware> firmwares = database.a(Firmware.class)
                    .a(Firmware.VERSION_NAME_COLUMN, "=", versionName).b();
            if (firmwares != null) {
                list.addAll(firmwares);
            }
        } catch (final org.a.c.b_2 e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<FirmwareVersion> findAllVersions() {
        final List<FirmwareVersion> list = new ArrayList<FirmwareVersion>();
        try {
            final List<FirmwareVersion> versions = database.a(FirmwareVersion.class).b();
            if (versions != null) {
                list.addAll(versions);
            }
        } catch (final org.a.c.b_2 e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The literal must match the versionId column of FirmwareVersion. Returns null when the query
     * throws.
     */
    public FirmwareVersion findVersionById(final String versionId) {
        try {
            return database.a(FirmwareVersion.class)
                    .a("versionId", "=", versionId).a();
        } catch (final org.a.c.b_2 e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Errors are printed and swallowed, so callers get no signal that a save failed.
     */
    public void saveFirmware(final Firmware firmware) {
        try {
            database.a(firmware);
        } catch (final org.a.c.b_2 e) {
            e.printStackTrace();
        }
    }

    public void saveVersion(final FirmwareVersion version) {
        try {
            database.a(version);
        } catch (final org.a.c.b_2 e) {
            e.printStackTrace();
        }
    }
}
