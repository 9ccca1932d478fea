package com.fenvinor.applibs.firmware;

/**
 * One row per child element of the XML root, keyed by versionId, which holds that element's tag
 * name.
 */
@org.a.b.a.b_2(a = "SCFirmwareVersion")
public class FirmwareVersion {

    @org.a.b.a.a_2(a = "versionId", c = true)
    private String versionId;
    @org.a.b.a.a_2(a = "versionName")
    private String versionName;
    /**
     * True only when the XML attribute was exactly "true".
     */
    @org.a.b.a.a_2(a = "common")
    private boolean common;
    /**
     * updateLog holds the "ch" log text and updateLogEn holds the "en" text. Either stays null
     * when that language is absent.
     */
    @org.a.b.a.a_2(a = "updateLog")
    private String updateLog;
    @org.a.b.a.a_2(a = "updateLogEn")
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
