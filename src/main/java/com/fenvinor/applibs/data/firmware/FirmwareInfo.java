/*
 * Holds one firmware file entry as a row of the xUtils table "SCFirmware", keyed by fileName.
 * FirmwareHelper fills model, version, file name and MD5 from the file list document. filePath and
 * downloadState are set separately through their setters.
 */
package com.fenvinor.applibs.data.firmware;

import java.io.File;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//固件信息
@Table(name = "SCFirmware")
public class FirmwareInfo {
    @Column(name = "modelId")
    private int modelId;

    @Column(name = "modelName")
    private String modelName;

    @Column(name = "versionName")
    private String versionName;

    @Column(name = "versionId")
    private String versionId;

    /**
     * fileName is the primary key, so saveOrUpdate replaces an earlier row with the same file name
     * even if its model or version differ.
     */
    @Column(isId = true, name = "fileName")
    private String fileName;

    @Column(name = "filePath")
    private String filePath;

    @Column(name = "fileMd5")
    private String fileMd5;

    /**
     * Stored as a plain int; this class gives its values no meaning.
     */
    @Column(name = "downloadState")
    private int downloadState;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String version) {
        this.versionName = version;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * True only when the file at filePath exists and is non-empty. filePath must be set first,
     * since new File(null) throws NullPointerException.
     */
    public boolean isExist() {
        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int download) {
        this.downloadState = download;
    }

    /**
     * Two entries match when their modelId is the same and their versionId is equal and not null.
     * fileName, the database key, is ignored, as are path, MD5 and names. An entry whose versionId
     * is null matches nothing.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isSame = false;
        if (obj != null && obj instanceof FirmwareInfo) {
            FirmwareInfo targetInfo = (FirmwareInfo) obj;
            if (targetInfo.modelId == this.modelId &&
                    targetInfo.versionId != null &&
                    targetInfo.versionId.equals(versionId)) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * fileMd5 and downloadState are left out of the text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{fileName: ").append(fileName).append(", ");
        sb.append("modelId: ").append(modelId).append(", ");
        sb.append("modelName: ").append(modelName).append(", ");
        sb.append("versionName: ").append(versionName).append(", ");
        sb.append("versionId: ").append(versionId).append(", ");
        sb.append("filePath: ").append(filePath);

        return sb.toString();
    }
}
