/*
 * Holds the settings of one animated text element stored under the XML tag "AnimationText": the
 * content, the font, the color, style flags, letter spacing, background and colorful options, and
 * the effect type, speed and hold time. Parsing and saving are passed straight to Node, so through
 * XML only the id and name attributes are read and written, and the other fields are set and read
 * only through the accessors. Because isChildNode is not overridden, the node accepts no child
 * elements and parsing never creates any under it.
 */
package com.galtedex.fullcolorprogram.xml.project;

import com.galtedex.fullcolorprogram.xml.Node;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AnimationText extends Node {
    
    /**
     * This string is both the tag matched during parsing and the tag written by save.
     */
    private static final String TAG = "AnimationText";
    
    private String mContent;
    private String mFontName;
    /**
     * These numeric and boolean settings start at 0 or false, and the two strings start as null,
     * until a setter is called.
     */
    private int mFontSize;
    private int mTextColor;
    private boolean mBold;
    private boolean mItalic;
    private boolean mUnderline;
    
    private int mLetterSpacing;
    private boolean mNeonBackground;
    private boolean mColorfulStyle;
    private int mBackgroundType;
    private int mColorfulType;
    
    private int mEffectType;
    private int mEffectSpeed;
    private int mHoldTime;

    public AnimationText() {
        super(TAG);
    }

    /**
     * Only Node's attribute parsing runs here, filling id and name from the start tag.
     */
    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
    }
    
    /**
     * Writes only the id and name attributes through Node.
     */
    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        this.mFontName = fontName;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int fontSize) {
        this.mFontSize = fontSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        this.mBold = bold;
    }

    public boolean isItalic() {
        return mItalic;
    }

    public void setItalic(boolean italic) {
        this.mItalic = italic;
    }

    public boolean isUnderline() {
        return mUnderline;
    }

    public void setUnderline(boolean underline) {
        this.mUnderline = underline;
    }

    public int getLetterSpacing() {
        return mLetterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.mLetterSpacing = letterSpacing;
    }

    public boolean isNeonBackground() {
        return mNeonBackground;
    }

    public void setNeonBackground(boolean neonBackground) {
        this.mNeonBackground = neonBackground;
    }

    public boolean isColorfulStyle() {
        return mColorfulStyle;
    }

    public void setColorfulStyle(boolean colorfulStyle) {
        this.mColorfulStyle = colorfulStyle;
    }

    public int getBackgroundType() {
        return mBackgroundType;
    }

    public void setBackgroundType(int backgroundType) {
        this.mBackgroundType = backgroundType;
    }

    public int getColorfulType() {
        return mColorfulType;
    }

    public void setColorfulType(int colorfulType) {
        this.mColorfulType = colorfulType;
    }

    public int getEffectType() {
        return mEffectType;
    }

    public void setEffectType(int effectType) {
        this.mEffectType = effectType;
    }

    public int getEffectSpeed() {
        return mEffectSpeed;
    }

    public void setEffectSpeed(int effectSpeed) {
        this.mEffectSpeed = effectSpeed;
    }

    public int getHoldTime() {
        return mHoldTime;
    }

    public void setHoldTime(int holdTime) {
        this.mHoldTime = holdTime;
    }

}
