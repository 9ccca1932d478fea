/*
 * Holds the settings of one animated text item (content, font, colour, style flags, background and
 * colourful modes, effect type, speed and hold time) and moves them to and from XML.
 * onElementStart fills every field from named values through XmlUtils, and onSave writes the same
 * names in the same order, so a field added to one method must also be added to the other. The
 * text content is escaped on save and unescaped on load, and the speed enum is stored as its
 * ordinal. The field initialisers apply only to objects built in memory, because loading
 * overwrites each field.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.graphics.Color;

import com.galtedex.fullcolorprogram.constant.SpeedLevel;
import com.fenvinor.applibs.common.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AnimationText extends Node {
    /**
     * Passed to Node as the element tag. It equals the class's simple name, which is the key Area
     * uses to recognise this element and to create it through the no-arg constructor.
     */
    public static final String TAG = "AnimationText";
    private String content = "";
    private String fontName = "仿宋";
    private int fontSize = 23;
    /**
     * Packed ARGB int as used by android.graphics.Color; it is saved and loaded as a plain int.
     */
    private int textColor = Color.RED;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private int letterSpacing = 0;
    private boolean hollow = false;
    private boolean neonBackground = false;
    private boolean colorfulStyle = true;
    private int backgroundType = 0;
    private int colorfulType = 0;
    private int effectType = 0;
    /**
     * Stored in XML by ordinal, so reordering the SpeedLevel constants changes what saved files
     * mean.
     */
    private SpeedLevel effectSpeed = SpeedLevel.SPEED_1;
    private int holdTime = 5;

    /**
     * Area.newChildNode instantiates this class by reflection, so a public no-arg constructor must
     * remain.
     */
    public AnimationText() {
        super(TAG);
    }

    /**
     * The context is not used; every call returns a new instance with the field defaults.
     */
    public static AnimationText newInstance(Context ctx) {
        return new AnimationText();
    }

    /**
     * super runs first so the base Node reads its own data before the fields here. content goes
     * through resolveIllegalXmlChar here and through replaceIllegalXmlChar in onSave; changing one
     * without the other alters text that is saved and loaded again.
     */
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        this.content = XmlUtils.resolveIllegalXmlChar(XmlUtils.parseString(parser, "content"));
        this.fontName = XmlUtils.parseString(parser, "fontName");
        this.fontSize = XmlUtils.parseInt(parser, "fontSize");
        this.textColor = XmlUtils.parseInt(parser, "textColor");
        this.bold = XmlUtils.parseBoolean(parser, "bold");
        this.italic = XmlUtils.parseBoolean(parser, "italic");
        this.underline = XmlUtils.parseBoolean(parser, "underline");
        this.letterSpacing = XmlUtils.parseInt(parser, "letterSpacing");
        this.hollow = XmlUtils.parseBoolean(parser, "hollow");
        this.neonBackground = XmlUtils.parseBoolean(parser, "neonBackground");
        this.colorfulStyle = XmlUtils.parseBoolean(parser, "colorfulStyle");
        this.backgroundType = XmlUtils.parseInt(parser, "backgroundType");
        this.colorfulType = XmlUtils.parseInt(parser, "colorfulType");
        this.effectType = XmlUtils.parseInt(parser, "effectType");
        // The saved integer is mapped back with SpeedLevel.fromOrdinal, matching the ordinal()
        // written in onSave.
        this.effectSpeed = SpeedLevel.fromOrdinal(XmlUtils.parseInt(parser, "effectSpeed"));
        this.holdTime = XmlUtils.parseInt(parser, "holdTime");
    }

    /**
     * Writes the base Node data first, then each field under the name that onElementStart reads
     * back.
     */
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        // content is the only string escaped before writing; fontName is written as it is.
        XmlUtils.save(serializer, "content", XmlUtils.replaceIllegalXmlChar(this.content));
        XmlUtils.save(serializer, "fontName", this.fontName);
        XmlUtils.save(serializer, "fontSize", this.fontSize);
        XmlUtils.save(serializer, "textColor", this.textColor);
        XmlUtils.save(serializer, "bold", this.bold);
        XmlUtils.save(serializer, "italic", this.italic);
        XmlUtils.save(serializer, "underline", this.underline);
        XmlUtils.save(serializer, "letterSpacing", this.letterSpacing);
        XmlUtils.save(serializer, "hollow", this.hollow);
        XmlUtils.save(serializer, "neonBackground", this.neonBackground);
        XmlUtils.save(serializer, "colorfulStyle", this.colorfulStyle);
        XmlUtils.save(serializer, "backgroundType", this.backgroundType);
        XmlUtils.save(serializer, "colorfulType", this.colorfulType);
        XmlUtils.save(serializer, "effectType", this.effectType);
        XmlUtils.save(serializer, "effectSpeed", this.effectSpeed.ordinal());
        XmlUtils.save(serializer, "holdTime", this.holdTime);
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isBold() {
        return this.bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return this.underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public int getLetterSpacing() {
        return this.letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public boolean isNeonBackground() {
        return this.neonBackground;
    }

    public void setNeonBackground(boolean neonBackground) {
        this.neonBackground = neonBackground;
    }

    public boolean isColorfulStyle() {
        return this.colorfulStyle;
    }

    public void setColorfulStyle(boolean colorfulStyle) {
        this.colorfulStyle = colorfulStyle;
    }

    public int getBackgroundType() {
        return this.backgroundType;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public int getColorfulType() {
        return this.colorfulType;
    }

    public void setColorfulType(int colorfulType) {
        this.colorfulType = colorfulType;
    }

    public int getEffectType() {
        return this.effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public SpeedLevel getEffectSpeed() {
        return this.effectSpeed;
    }

    public void setEffectSpeed(SpeedLevel speed) {
        this.effectSpeed = speed;
    }

    public int getHoldTime() {
        return this.holdTime;
    }

    public void setHoldTime(int holdTime) {
        this.holdTime = holdTime;
    }

    public boolean isHollow() {
        return this.hollow;
    }

    public void setHollow(boolean hollow) {
        this.hollow = hollow;
    }
}
