package cn.fenvinor.huiduapp.common;

/** The largest screen a single-colour model drives in one colour mode (sizeRange entry). */
public class DeviceSizeColor {
    private int colorModle;
    private int mwidth;
    private int mheight;

    public DeviceSizeColor(int colorModle, int mwidth, int mheight) {
        this.colorModle = colorModle;
        this.mwidth = mwidth;
        this.mheight = mheight;
    }

    public int getMwidth() {
        return mwidth;
    }

    public int getMheight() {
        return mheight;
    }
}
