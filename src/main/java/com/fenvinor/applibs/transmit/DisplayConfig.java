package com.fenvinor.applibs.transmit;

/**
 * 显示参数配置
 */
public class DisplayConfig {

    /**
     * colorMode and the fields without setters keep their constructor values for the life of the
     * object.
     */
    private int colorMode;
    private int brightness;
    private int hue;
    private int saturation;
    private int contrast;
    private int sharpness;
    private int gamma;
    private int tint;
    private int zoom;
    private int offset;
    private int phase;
    private int delay;
    private int refreshRate;
    private int viewHeight;
    private int windowWidth;
    private int updateRate;
    private int level;
    private int margin;
    private int zone;
    private int rowCount;
    private int scaleX;
    private int scaleY;
    private int xOffset;
    private int yOffset;
    private int pixelDepth;
    private int pixelPitch;

    /**
     * sourceType 0 maps to 2, 1 to 1 and 2 to 0. Any other value falls back to 2, the same as 0.
     * Every field other than colorMode gets a fixed default whatever the source type.
     */
    public DisplayConfig(int sourceType) {
        if (sourceType == 0) {
            colorMode = 2;
        } else if (sourceType == 1) {
            colorMode = 1;
        } else if (sourceType == 2) {
            colorMode = 0;
        } else {
            colorMode = 2;
        }

        refreshRate = 1;
        brightness = 16;
        contrast = 0;
        hue = 0;
        saturation = 1;
        sharpness = 1;
        gamma = 2;
        tint = 3;
        zoom = 0;
        offset = 16;
        delay = 1;
        scaleX = 1;
        scaleY = 1;
        viewHeight = 80;
        pixelDepth = 0;
        rowCount = 0;
        pixelPitch = 0;
        updateRate = 0;
        level = 0;
        margin = 0;
        phase = 0;
        windowWidth = 0;
        xOffset = 0;
        yOffset = 0;
        zone = 0;
    }

    public int getColorMode() {
        return colorMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int value) {
        brightness = value;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int value) {
        contrast = value;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int value) {
        hue = value;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int value) {
        saturation = value;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int value) {
        sharpness = value;
    }

    public int getGamma() {
        return gamma;
    }

    public void setGamma(int value) {
        gamma = value;
    }

    public int getTint() {
        return tint;
    }

    public void setTint(int value) {
        tint = value;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int value) {
        zoom = value;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int value) {
        offset = value;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int value) {
        delay = value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int value) {
        level = value;
    }

    public int getMargin() {
        return margin;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int value) {
        phase = value;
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
