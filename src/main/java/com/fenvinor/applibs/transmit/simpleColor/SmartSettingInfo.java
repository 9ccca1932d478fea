/*
 * Holds one panel's smart-setting parameters as plain ints, with defaults set in the constructor
 * and getters and setters that do no checking. SmartSettingService keeps one instance and stores
 * the user's choices in it through its set methods. It reads those values back to build device
 * packets, and applyScanType writes computed padding and per-scan point counts into it. The
 * instance is also passed with the traced points to SmartSettingUtils.createHardwareFileData, so
 * its values at that moment are the input for the saved data.
 */
package com.fenvinor.applibs.transmit.simpleColor;

public class SmartSettingInfo {
    /**
     * Holds the remapped type (0, 1 or 2), not the constructor argument; SmartSettingService skips
     * the colour-channel step when this is 2 and packs all four channel indexes only when it is 0.
     */
    private int mColorType;// 颜色类型
    private int mGrayLevel;
    private int mUnitWidth;// 单元宽度网点数目
    private int mDataPolarity;// 数据角性
    private int mOePolarity; // OE角性
    private int mUse138; // 是否用译码器
    private int mAColorIndex; // A
    private int mBColorIndex; // B
    private int mCColorIndex; // C
    private int mDColorIndex; // D
    /**
     * SmartSettingService divides this row count by mScanLightLine to get the number of scans.
     */
    private int mRGBLightLine;// 扫描行数
    private int mScanLightLine;// 几行一扫
    private int mRefreshFrequency;
    private int mFrequency;
    private int mLineBlanking;
    private int mDataMirror;
    private int mClockDelay;
    private int mClkMirror;
    private int mClkWidth;
    /**
     * Padding added to mUnitWidth to reach the next multiple of 8; written by
     * SmartSettingService.applyScanType and 0 until then.
     */
    private int mSnapShotCount;
    private int mSnapShot;
    /**
     * Points per scan, (mUnitWidth + mSnapShotCount) * mScanLightLine, also written by
     * applyScanType; tracePointPopPoints trims the point list to one less than this.
     */
    private int mScanDataCount;
    private int mParameters1;
    private int mParameters2;
    private int mParameters3;
    private int mParameters4;


    /**
     * The incoming type is reversed: 0 becomes 2, 2 becomes 0 and 1 stays 1, so new
     * SmartSettingInfo(0).getColorType() returns 2.
     */
    public SmartSettingInfo(int colorType) {
        switch (colorType) {
            case 0:
                mColorType = 2;
                break;
            case 1:
                mColorType = 1;
                break;
            case 2:
                mColorType = 0;
                break;
            // Any other argument, e.g. 5 or -1, is treated like 0 and stored as 2.
            default:
                mColorType = 2;
                break;
        }
        mGrayLevel = 1;
        mUnitWidth = 16;// 单元宽度网点数目
        mDataPolarity = 0;// 数据角性
        mOePolarity = 0; // OE角性
        mUse138 = 1; // 是否用译码器
        mAColorIndex = 1; // A
        mBColorIndex = 2; // B
        mCColorIndex = 3; // C
        mDColorIndex = 0; // D
        mRGBLightLine = 16;// 扫描行数
        mScanLightLine = 1;// 几行一扫
        mRefreshFrequency = 1;
        mFrequency = 1;
        mLineBlanking = 80;
        mDataMirror = 0;
        mClockDelay = 0;
        mClkMirror = 0;
        mClkWidth = 0;
        mSnapShotCount = 0;
        mSnapShot = 0;
        mScanDataCount = 0;
        mParameters1 = 0;
        mParameters2 = 0;
        mParameters3 = 0;
        mParameters4 = 0;
    }

    public int getColorType() {
        return mColorType;
    }

    /**
     * Stores the value as given, without the constructor's remapping, so a caller must pass the
     * already remapped form.
     */
    public void setColorType(int colorType) {
        this.mColorType = colorType;
    }

    public int getUnitWidth() {
        return mUnitWidth;
    }

    /**
     * No range check here; SmartSettingService.setUnitWidth replaces values outside 1..64 with 16
     * before calling this.
     */
    public void setUnitWidth(int unitWidth) {
        this.mUnitWidth = unitWidth;
    }

    public int getDataPolarity() {
        return mDataPolarity;
    }

    public void setDataPolarity(int dataPolarity) {
        this.mDataPolarity = dataPolarity;
    }

    public int getOePolarity() {
        return mOePolarity;
    }

    public void setOePolarity(int oePolarity) {
        this.mOePolarity = oePolarity;
    }

    public int getUse138() {
        return mUse138;
    }

    public void setUse138(int use138) {
        this.mUse138 = use138;
    }

    public int getAColorIndex() {
        return mAColorIndex;
    }

    public void setAColorIndex(int aColorIndex) {
        this.mAColorIndex = aColorIndex;
    }

    public int getBColorIndex() {
        return mBColorIndex;
    }

    public void setBColorIndex(int bColorIndex) {
        this.mBColorIndex = bColorIndex;
    }

    public int getCColorIndex() {
        return mCColorIndex;
    }

    public void setCColorIndex(int cColorIndex) {
        this.mCColorIndex = cColorIndex;
    }

    public int getDColorIndex() {
        return mDColorIndex;
    }

    public void setDColorIndex(int dColorIndex) {
        this.mDColorIndex = dColorIndex;
    }

    public int getRGBLightLine() {
        return mRGBLightLine;
    }

    /**
     * Unchecked here; SmartSettingService.setLineHeightLightLine replaces values outside 1..32
     * with 1 first.
     */
    public void setRGBLightLine(int RGBLightLine) {
        this.mRGBLightLine = RGBLightLine;
    }

    public int getScanLightLine() {
        return mScanLightLine;
    }

    /**
     * Must be nonzero by the time the service's applyScanType or isPointComplete runs, because
     * both divide by it.
     */
    public void setScanLightLine(int scanLightLine) {
        this.mScanLightLine = scanLightLine;
    }

    public int getSnapShotCount() {
        return mSnapShotCount;
    }

    /**
     * Set by applyScanType from the unit width; isPointComplete reads it back when computing the
     * required point total.
     */
    public void setSnapShotCount(int snapShotCount) {
        this.mSnapShotCount = snapShotCount;
    }

    public int getSnapShot() {
        return mSnapShot;
    }

    public void setSnapShot(int snapShot) {
        this.mSnapShot = snapShot;
    }

    public int getScanDataCount() {
        return mScanDataCount;
    }

    public void setScanDataCount(int scanDataCount) {
        this.mScanDataCount = scanDataCount;
    }

    public int getDataMirror() {
        return mDataMirror;
    }

    public void setDataMirror(int dataMirror) {
        this.mDataMirror = dataMirror;
    }

    public int getClkMirror() {
        return mClkMirror;
    }

    public void setClkMirror(int clkMirror) {
        mClkMirror = clkMirror;
    }

    public int getClockDelay() {
        return mClockDelay;
    }

    public void setClockDelay(int clockDelay) {
        mClockDelay = clockDelay;
    }

    public int getRefreshFrequency() {
        return mRefreshFrequency;
    }

    public void setRefreshFrequency(int refreshFrequency) {
        mRefreshFrequency = refreshFrequency;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public int getClkWidth() {
        return mClkWidth;
    }

    public void setClkWidth(int clkWidth) {
        mClkWidth = clkWidth;
    }

    public int getLineBlanking() {
        return mLineBlanking;
    }

    public void setLineBlanking(int lineBlanking) {
        this.mLineBlanking = lineBlanking;
    }

    public int getParameters1() {
        return mParameters1;
    }

    public void setParameters1(int parameters1) {
        this.mParameters1 = parameters1;
    }

    public int getParameters2() {
        return mParameters2;
    }

    public void setParameters2(int parameters2) {
        this.mParameters2 = parameters2;
    }

    public int getParameters3() {
        return mParameters3;
    }

    public void setParameters3(int parameters3) {
        this.mParameters3 = parameters3;
    }

    public int getParameters4() {
        return mParameters4;
    }

    public void setParameters4(int parameters4) {
        this.mParameters4 = parameters4;
    }

    public int getGrayLevel() {
        return mGrayLevel;
    }

    public void setGrayLevel(int grayLevel) {
        mGrayLevel = grayLevel;
    }
}
