/*
 * Serializable record of one settings file: tag, two path strings, image text, extra text, file id
 * and index, an int array and a Type marking it LOCAL or USER. The single constructor fixes every
 * field except the file id and the default-value flag, which have setters.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import java.io.Serializable;

public class HardwareSetFile implements Serializable {

    private String tag;
    private String fileFPGAPath;
    private String fileNoFPGAPath;
    private String txtImgSrc;
    private String extra;

    private String fileId;
    private String fileIndex;
    private int[] featureBytes;
    private Type fromType;

    public HardwareSetFile(String tag, String fileFPGAPath, String fileNoFPGAPath, String txtImgSrc, String extra, String fileId, String fileIndex, int[] featureBytes, Type fromType) {
        this.tag = tag;
        this.fileFPGAPath = fileFPGAPath;
        this.fileNoFPGAPath = fileNoFPGAPath;
        this.txtImgSrc = txtImgSrc;
        this.extra = extra;
        this.fileId = fileId;
        this.fileIndex = fileIndex;
        // The array is stored by reference, so later writes to the caller's array also change what
        // getFeatureBytes returns.
        this.featureBytes = featureBytes;
        this.fromType = fromType;

        // Every new instance starts as not default; setDefaultValue can mark it afterwards.
        this.mDefaultValue = false;
    }

    public String getTag() {
        return tag;
    }

    public String getFileFPGAPath() {
        return fileFPGAPath;
    }

    public String getFileNoFPGAPath() {
        return  fileNoFPGAPath;
    }

    public String getTxtImgSrc() {
        return txtImgSrc;
    }

    public String getExtra() {
        return extra;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileIndex() {
        return fileIndex;
    }

    public int[] getFeatureBytes() {
        return featureBytes;
    }

    public Type getFromType() {
        return fromType;
    }

    public boolean isDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.mDefaultValue = defaultValue;
    }

    private boolean mDefaultValue;


    public enum Type {
        LOCAL,
        USER
    };
}
