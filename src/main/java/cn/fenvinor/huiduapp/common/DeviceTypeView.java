package cn.fenvinor.huiduapp.common;

import java.util.List;

/**
 * One card model from the bundled model lists, as the add-device pages show it: id, name (stype),
 * maximum size, and either the single-colour size limits per colour mode or the full-colour
 * single-card size (mwidth x mheight).
 */
public class DeviceTypeView {
    private int id;
    private String stype;
    private int width;
    private int height;
    private int mwidth;
    private int mheight;
    private List<DeviceSizeColor> color;

    public DeviceTypeView(int id, String stype, List<DeviceSizeColor> color) {
        this.id = id;
        this.stype = stype;
        this.color = color;
    }

    public DeviceTypeView(int id, String stype, int width, int height, int mwidth, int mheight) {
        this.id = id;
        this.stype = stype;
        this.width = width;
        this.height = height;
        this.mwidth = mwidth;
        this.mheight = mheight;
    }

    public int getId() {
        return id;
    }

    public String getStype() {
        return stype;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMwidth() {
        return mwidth;
    }

    public int getMheight() {
        return mheight;
    }

    public List<DeviceSizeColor> getColor() {
        return color;
    }
}
