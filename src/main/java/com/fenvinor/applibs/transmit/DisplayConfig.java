/*
 * Holds display-timing parameters as plain int fields, and the constructor seeds them with fixed
 * defaults. colorMode is chosen from sourceType in the constructor and has no setter, as do the
 * size, offset, scale, depth, pitch, zone and rate fields, so those keep their constructor values
 * for the object's life. Only the unit width, the two polarities, the 138 flag, the four colour
 * indexes, the two light-line counts, the snapshot count and the scan data count can be changed
 * afterwards, through setters.
 */
package com.fenvinor.applibs.transmit;

/**
 * 显示参数配置
 */
public class DisplayConfig {

    /**
     * Set only by the constructor from sourceType; no setter exists.
     */
    private int colorMode;
    private int unitWidth;
    private int oePolarity;
    private int use138;
    private int dataPolarity;
    /**
     * The four colour indexes default to A=1, B=2, C=3, D=0, and their setters accept any int.
     */
    private int aColorIndex;
    private int bColorIndex;
    private int cColorIndex;
    private int dColorIndex;
    private int rgbLightLine;
    private int scanDataCount;
    private int scanLightLine;
    private int refreshRate;
    private int viewHeight;
    private int windowWidth;
    private int updateRate;
    private int snapShotCount;
    private int margin;
    private int zone;
    private int rowCount;
    private int scaleX;
    private int scaleY;
    private int xOffset;
    private int yOffset;
    private int pixelDepth;
    private int pixelPitch;

    public DisplayConfig(int sourceType) {
        // sourceType 0 maps to colorMode 2, 1 maps to 1, 2 maps to 0, and any other value falls
        // back to 2, the same as 0; e.g. sourceType 5 gives colorMode 2.
        if (sourceType == 0) {
            colorMode = 2;
        } else if (sourceType == 1) {
            colorMode = 1;
        } else if (sourceType == 2) {
            colorMode = 0;
        } else {
            colorMode = 2;
        }

        // Non-zero defaults are refresh rate 1, unit width 16, the 138 flag on, 16 RGB light
        // lines, 1 scan light line, scale 1 on both axes and view height 80; every other field
        // starts at 0.
        refreshRate = 1;
        unitWidth = 16;
        dataPolarity = 0;
        oePolarity = 0;
        use138 = 1;
        aColorIndex = 1;
        bColorIndex = 2;
        cColorIndex = 3;
        dColorIndex = 0;
        rgbLightLine = 16;
        scanLightLine = 1;
        scaleX = 1;
        scaleY = 1;
        viewHeight = 80;
        pixelDepth = 0;
        rowCount = 0;
        pixelPitch = 0;
        updateRate = 0;
        snapShotCount = 0;
        margin = 0;
        scanDataCount = 0;
        windowWidth = 0;
        xOffset = 0;
        yOffset = 0;
        zone = 0;
    }

    public int getColorMode() {
        return colorMode;
    }

    public int getUnitWidth() {
        return unitWidth;
    }

    /**
     * Setters store the given value without any range check.
     */
    public void setUnitWidth(int value) {
        unitWidth = value;
    }

    public int getDataPolarity() {
        return dataPolarity;
    }

    public void setDataPolarity(int value) {
        dataPolarity = value;
    }

    public int getOePolarity() {
        return oePolarity;
    }

    public void setOePolarity(int value) {
        oePolarity = value;
    }

    public int getUse138() {
        return use138;
    }

    public void setUse138(int value) {
        use138 = value;
    }

    public int getAColorIndex() {
        return aColorIndex;
    }

    public void setAColorIndex(int value) {
        aColorIndex = value;
    }

    public int getBColorIndex() {
        return bColorIndex;
    }

    public void setBColorIndex(int value) {
        bColorIndex = value;
    }

    public int getCColorIndex() {
        return cColorIndex;
    }

    public void setCColorIndex(int value) {
        cColorIndex = value;
    }

    public int getDColorIndex() {
        return dColorIndex;
    }

    public void setDColorIndex(int value) {
        dColorIndex = value;
    }

    public int getRGBLightLine() {
        return rgbLightLine;
    }

    public void setRGBLightLine(int value) {
        rgbLightLine = value;
    }

    public int getScanLightLine() {
        return scanLightLine;
    }

    public void setScanLightLine(int value) {
        scanLightLine = value;
    }

    public int getSnapShotCount() {
        return snapShotCount;
    }

    public void setSnapShotCount(int value) {
        snapShotCount = value;
    }

    public int getMargin() {
        return margin;
    }

    public int getScanDataCount() {
        return scanDataCount;
    }

    public void setScanDataCount(int value) {
        scanDataCount = value;
    }

    public int getPixelDepth() {
        return pixelDepth;
    }

    public int getPixelPitch() {
        return pixelPitch;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getScaleX() {
        return scaleX;
    }

    public int getScaleY() {
        return scaleY;
    }

    public int getUpdateRate() {
        return updateRate;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getZone() {
        return zone;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

}
