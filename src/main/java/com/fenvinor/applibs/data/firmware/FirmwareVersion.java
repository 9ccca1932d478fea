/*
 * Holds one firmware version as a row of the xUtils table "SCFirmwareVersion", keyed by versionId.
 * FirmwareHelper.loadVersions fills it from the version document, where versionId is the element's
 * tag name and matches FirmwareInfo.versionId.
 */
package com.fenvinor.applibs.data.firmware;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//固件版本信息
@Table(name = "SCFirmwareVersion")
public class FirmwareVersion {
    @Column(isId = true, name = "versionId")
    private String versionId;

    @Column(name = "versionName")
    private String versionName;

    /**
     * True only when the source attribute "common" read exactly "true".
     */
    @Column(name = "common")
    private boolean common;

    /**
     * Filled from the UpdateLog element with lang "ch"; updateLogEn comes from lang "en". Either
     * stays null when that log is absent.
     */
    @Column(name = "updateLog")
    private String updateLog;

    @Column(name = "updateLogEn")
    private String updateLogEn;

    public String getVersionId() {
        return versionId;
    }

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
        StringBuilder sb = new StringBuilder();
        sb.append("{versionId: ").append(versionId).append(", ");
        sb.append("versionName: ").append(versionName).append(", ");
        sb.append("common: ").append(common).append(", ");
        sb.append("updateLog: ").append(updateLog).append(", ");
        sb.append("updateLogEn: ").append(updateLogEn).append("}");
        return sb.toString();
    }
}
