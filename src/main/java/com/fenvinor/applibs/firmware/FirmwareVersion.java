/*
 * Maps one row of SCFirmwareVersion: a firmware version keyed by its version id, with a display
 * name, a common flag and release notes in two languages. FirmwareXmlParser.parseVersions fills it
 * from an XML element's tag and attributes, and FirmwareManager stores it and looks it up by
 * versionId.
 */
package com.fenvinor.applibs.firmware;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SCFirmwareVersion")
public class FirmwareVersion {

    /**
     * Holds the XML element's tag name; it has no getter, so it is read back only through the
     * database or toString.
     */
    @Column(name = "versionId", isId = true)
    private String versionId;
    @Column(name = "versionName")
    private String versionName;
    /**
     * True only when the XML common attribute is exactly the string true.
     */
    @Column(name = "common")
    private boolean common;
    /**
     * updateLog holds the text whose lang is ch, and updateLogEn the text whose lang is en; either
     * stays null when the XML has no such entry.
     */
    @Column(name = "updateLog")
    private String updateLog;
    @Column(name = "updateLogEn")
    private String updateLogEn;

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isCommon() {
        return common;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getUpdateLogEn() {
        return updateLogEn;
    }

    public void setUpdateLogEn(String updateLogEn) {
        this.updateLogEn = updateLogEn;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("versionId: ").append(versionId);
        builder.append(", ").append("versionName: ").append(versionName);
        builder.append(", ").append("common: ").append(common);
        builder.append(", ").append("updateLog: ").append(updateLog);
        builder.append(", ").append("updateLogEn: ").append(updateLogEn);
        builder.append("}");
        return builder.toString();
    }
}
