/*
 * Maps one row of the SCFirmware table: a firmware file for a device model, with its version name,
 * version id, local path, MD5 and an integer download state. The column-name constants let queries
 * name columns without repeating string literals. Equality uses the model id and version id rather
 * than the primary key, so two entries with different file names can compare equal.
 */
package com.fenvinor.applibs.firmware;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SCFirmware")
public class Firmware {
    /**
     * Used by FirmwareManager in its where clauses, so renaming the column here keeps the queries
     * in step.
     */
    public static final String MODEL_ID_COLUMN = "modelId";
    public static final String VERSION_ID_COLUMN = "versionId";
    public static final String VERSION_NAME_COLUMN = "versionName";

    @Column(name = MODEL_ID_COLUMN)
    private int modelId;
    @Column(name = "modelName")
    private String modelName;
    @Column(name = VERSION_NAME_COLUMN)
    private String versionName;
    @Column(name = VERSION_ID_COLUMN)
    private String versionId;
    @Column(name = "filePath")
    private String filePath;
    /**
     * The file name, not the model or version, is the primary key, so saving two entries with the
     * same file name keeps only the later one.
     */
    @Column(name = "fileName", isId = true)
    private String fileName;
    @Column(name = "fileMd5")
    private String fileMd5;
    /**
     * FirmwareXmlParser never sets this field or filePath, so freshly parsed entries hold 0 and
     * null here until a caller fills them in.
     */
    @Column(name = "downloadState")
    private int downloadState;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setModelId(final int modelId) {
        this.modelId = modelId;
    }

    public void setModelName(final String modelName) {
        this.modelName = modelName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(final String versionName) {
        this.versionName = versionName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    public String getVersionId() {
        return this.versionId;
    }

    public void setVersionId(final String versionId) {
        this.versionId = versionId;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(final String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null || !(object instanceof Firmware)) {
            return false;
        }
        final Firmware firmware = (Firmware)object;
        // For example, two entries for model 3 with version id A are equal whatever their file
        // names. If the other entry's versionId is null, the result is false even when this
        // entry's versionId is also null.
        return firmware.modelId == this.modelId && firmware.versionId != null && firmware.versionId
                .equals(this.versionId);
    }

    @Override
    public String toString() {
        // Omits fileMd5 and downloadState.
        final StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("fileName: ").append(fileName);
        builder.append(", ").append("modelId: ").append(modelId);
        builder.append(", ").append("modelName: ").append(modelName);
        builder.append(", ").append("versionName: ").append(versionName);
        builder.append(", ").append("versionId: ").append(versionId);
        builder.append(", ").append("filePath: ").append(filePath);
        return builder.toString();
    }
}
