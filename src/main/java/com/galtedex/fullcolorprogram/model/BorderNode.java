/*
 * Abstract base that gives a node border settings: on/off, speed, size, effect, colour mode and a
 * value string. onSave writes them as attributes after the base node's data, and onElementStart
 * reads them back, with both enums stored by ordinal. borderSize is neither written nor read, so
 * after loading it keeps its default of 0.
 */
package com.galtedex.fullcolorprogram.model;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.ColorMode;

import com.fenvinor.applibs.common.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class BorderNode extends Node {
    private boolean borderEnable = false;
    private int borderSpeed = 5;
    private int borderSize = 0;
    private BorderEffect borderEffect;
    private ColorMode borderType;
    private String borderValue;

    /**
     * The enum defaults are set here so that onSave can call ordinal() on a node that was never
     * loaded.
     */
    public BorderNode(String tagName) {
        super(tagName);
        this.borderEffect = BorderEffect.ROTATE;
        this.borderType = ColorMode.MOTLEY;
        this.borderValue = "1";
    }

    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        serializer.attribute(null, "borderEnable", Boolean.toString(this.borderEnable));
        serializer.attribute(null, "borderSpeed", Integer.toString(this.borderSpeed));
        // Enums are written as ordinals and read back through fromOrdinal, so the order of the
        // constants in BorderEffect and ColorMode is part of the file format.
        serializer.attribute(null, "borderEffect", Integer.toString(this.borderEffect.ordinal()));
        serializer.attribute(null, "borderType", Integer.toString(this.borderType.ordinal()));
        XmlUtils.save(serializer, "borderValue", this.borderValue);
    }

    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        String enable = parser.getAttributeValue(null, "borderEnable");
        String speed = parser.getAttributeValue(null, "borderSpeed");
        String effect = parser.getAttributeValue(null, "borderEffect");
        String type = parser.getAttributeValue(null, "borderType");
        // A missing borderEnable reads as false, because Boolean.parseBoolean returns false for
        // null. The three numeric attributes have no such fallback, and a missing one throws
        // NumberFormatException.
        this.borderEnable = Boolean.parseBoolean(enable);
        this.borderSpeed = Integer.parseInt(speed);
        this.borderType = ColorMode.fromOrdinal(Integer.parseInt(type));
        this.borderEffect = BorderEffect.fromOrdinal(Integer.parseInt(effect));
        // borderValue is null if the attribute is absent.
        this.borderValue = parser.getAttributeValue(null, "borderValue");
    }

    public void setBorderEnable(boolean borderEnable) {
        this.borderEnable = borderEnable;
    }

    public void setBorderEffect(BorderEffect borderEffect) {
        this.borderEffect = borderEffect;
    }

    public void setBorderType(ColorMode borderType) {
        this.borderType = borderType;
    }

    public void setBorderValue(String borderValue) {
        this.borderValue = borderValue;
    }

    public void setBorderSpeed(int borderSpeed) {
        this.borderSpeed = borderSpeed;
    }

    public boolean isBorderEnable() {
        return this.borderEnable;
    }

    public int getBorderSpeed() {
        return this.borderSpeed;
    }

    public BorderEffect getBorderEffect() {
        return this.borderEffect;
    }

    public ColorMode getBorderType() {
        return this.borderType;
    }

    public String getBorderValue() {
        return this.borderValue;
    }

    public int getBorderSize() {
        return this.borderSize;
    }

    public void setBorderSize(int size) {
        this.borderSize = size;
    }
}
