package cn.fenvinor.huiduapp.common;

/** Largest width and height for the chosen colour and grey mode, and whether three colours fit. */
public class SimpleDeviceSizeColor {
    private int width;
    private int height;
    private boolean isThreeColor;

    public SimpleDeviceSizeColor(int width, int height, boolean isThreeColor) {
        this.width = width;
        this.height = height;
        this.isThreeColor = isThreeColor;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isThreeColor() {
        return isThreeColor;
    }
}
