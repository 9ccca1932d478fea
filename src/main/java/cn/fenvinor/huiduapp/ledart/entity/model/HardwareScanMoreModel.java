/*
 * Carries one entry of a hardware scan menu as a mutable bean with plain accessors and no checks.
 * It holds a grouping position, a file name and paths, two ids, a Type of USER or LOCAL, and a
 * selected flag. Nothing in the code ties these fields together, so callers decide which ones are
 * filled for each Type.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 硬件扫描里的更多菜单
 */

public class HardwareScanMoreModel extends RecyclerViewDataModel {
    /**
     * Size of the group and this entry's position in it; both start at 0, and nothing checks that
     * the index stays below the size.
     */
    private int mGroupSize;
    private int mIndexOfGroup;
    private String mFileName;
    /**
     * Starts as an empty string, as does mFileFPGAPath, while mFileName, mFileNoFPGAPath and both
     * ids start as null.
     */
    private String mExtraInfo = "";
    private String mFileFPGAPath = "";
    private String mFileNoFPGAPath;
    private String mFileId;
    private String mFileIndex;
    /**
     * Null until setType is called.
     */
    private Type mType;
    private boolean mSelectedState;

    public int getGroupSize() {
        return mGroupSize;
    }

    public void setGroupSize(int groupSize) {
        mGroupSize = groupSize;
    }

    public int getIndexOfGroup() {
        return mIndexOfGroup;
    }

    public void setIndexOfGroup(int indexOfGroup) {
        mIndexOfGroup = indexOfGroup;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public String getFileFPGAPath() {
        return mFileFPGAPath;
    }

    public void setFileFPGAPath(String fileFPGAPath) {
        mFileFPGAPath = fileFPGAPath;
    }

    public String getFileNoFPGAPath() {
        return mFileNoFPGAPath;
    }

    public void setFileNoFPGAPath(String fileNoFPGAPath) {
        mFileNoFPGAPath = fileNoFPGAPath;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getFileIndex() {
        return mFileIndex;
    }

    public void setFileIndex(String fileIndex) {
        mFileIndex = fileIndex;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(boolean selectedState) {
        mSelectedState = selectedState;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    /**
     * 方式，用户和本地
     */
    public enum Type {
        USER,
        LOCAL
    }

    /**
     * Builds a one-line text of most fields; mFileId and mFileIndex are not included, so two
     * entries that differ only there print the same.
     */
    @Override
    public String toString() {
        return "HardwareScanMoreModel{" +
                "mGroupSize=" + mGroupSize +
                ", mIndexOfGroup=" + mIndexOfGroup +
                ", mFileName='" + mFileName + '\'' +
                ", mExtraInfo='" + mExtraInfo + '\'' +
                ", mFileFPGAPath='" + mFileFPGAPath + '\'' +
                ", mFileNoFPGAPath='" + mFileNoFPGAPath + '\'' +
                ", mSelectedState=" + mSelectedState +
                ", mType=" + mType +
                '}';
    }
}
