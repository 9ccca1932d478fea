/*
 * Database entity, mapped by the xUtils annotations to the latterlyOperateProgram table, recording
 * a program operation per device: web and local program ids, program type, a status flag, a date
 * string and a lastModify number. No constructor is declared, so objects start with null, 0 and
 * false and are filled through setters.
 */
package com.fenvinor.applibs.InternetVersion.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "latterlyOperateProgram")
public class LatterlyOperateProgram {
    /**
     * deviceGUID is the id column, so each device has at most one row.
     */
    @Column(name = "deviceGUID", isId = true)
    private String deviceGUID;
    @Column(name = "webProgramId")
    private int webProgramId;
    @Column(name = "latterlyDate")
    private String latterlyDate;
    @Column(name = "programId")
    private String programId;
    @Column(name = "programType")
    private String programType;
    @Column(name = "status")
    private boolean status;
    /**
     * Kept as a long, separate from the latterlyDate string; nothing here keeps the two in step.
     */
    @Column(name = "lastModify")
    private long lastModify;

    public int getWebProgramId() {
        return webProgramId;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramType() {
        return programType;
    }

    public boolean isStatus() {
        return status;
    }

    public void setWebProgramId(int webProgramId) {
        this.webProgramId = webProgramId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getDeviceGUID() {
        return deviceGUID;
    }

    public void setDeviceGUID(String deviceGUID) {
        this.deviceGUID = deviceGUID;
    }

    public String getLatterlyDate() {
        return latterlyDate;
    }

    public void setLatterlyDate(String latterlyDate) {
        this.latterlyDate = latterlyDate;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    @Override
    public String toString() {
        // Every value, including the int, boolean and long ones, is printed inside single quotes,
        // e.g. webProgramId='5'.
        return "LatterlyOperateProgram{" +
                ", deviceGUID='" + deviceGUID + '\'' +
                ", webProgramId='" + webProgramId + '\'' +
                ", programId='" + programId + '\'' +
                ", programType='" + programType + '\'' +
                ", status='" + status + '\'' +
                ", latterlyDate='" + latterlyDate + '\'' +
                ", lastModify='" + lastModify + '\'' +
                '}';
    }
}
