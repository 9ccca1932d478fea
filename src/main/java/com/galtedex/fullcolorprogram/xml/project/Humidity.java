/*
 * Holds the settings of a humidity display element: a fixed caption and a humidity value, each
 * with its own colour, size and font, plus spacing, adjustment and layout flags. onElementStart
 * fills every field from the element's attributes after the base Node has read its own. onSave
 * writes the same attribute names back after the base node's attributes. Both methods must be
 * changed together whenever a field is added or renamed. The file list is held only in memory and
 * never reaches the XML.
 */
package com.galtedex.fullcolorprogram.xml.project;

import android.graphics.Color;

import com.galtedex.fullcolorprogram.xml.Node;
import com.fenvinor.applibs.common.util.XmlUtils;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Humidity extends Node {
    public static final String TAG = "Humidity";

    /**
     * These defaults apply only to a newly built element, because loading from XML overwrites
     * every field except the file list.
     */
    private String mTopText = "当前湿度";
    /**
     * Colours are packed ARGB ints saved as signed decimals: Color.RED is 0xFFFF0000, which is
     * written as "-65536" and parsed back to the same value.
     */
    private int mTopTextColor = Color.RED;
    private int mTopTextFontSize = 16;
    private String mTopTextFontName = "宋体";
    private int mHumid = 12;
    private int mHumidColor = Color.RED;
    private int mHumidFontSize = 16;
    private String mHumidFontName = "宋体";
    private int mAdjust;
    private int mSpace;
    private boolean mSwapArea;
    private boolean mMultiLine;
    private boolean mShowFixedText = true;
    private List<HDFileInfo> mFileList;

    public Humidity() {
        super(TAG);
    }

    @Override
    protected void onElementStart(XmlPullParser xmlParser) {
        super.onElementStart(xmlParser);
        // The caption goes through XmlUtils.resolveIllegalXmlChar here and through
        // replaceIllegalXmlChar in onSave, so the two calls are paired across load and save.
        mTopText = xmlParser.getAttributeValue(null, "mTopText");
        mTopText = XmlUtils.resolveIllegalXmlChar(mTopText);
        // Every numeric attribute is required. A missing one hands null to Integer.valueOf, which
        // throws NumberFormatException, and any fields read before it keep their new values.
        mTopTextColor = Integer.valueOf(xmlParser.getAttributeValue(null, "mTopTextColor"));
        mTopTextFontSize = Integer.valueOf(xmlParser.getAttributeValue(null, "mTopTextFontSize"));
        mTopTextFontName = xmlParser.getAttributeValue(null, "mTopTextFontName");
        mHumid = Integer.valueOf(xmlParser.getAttributeValue(null, "mHumid"));
        mHumidColor = Integer.valueOf(xmlParser.getAttributeValue(null, "mHumidColor"));
        mHumidFontSize = Integer.valueOf(xmlParser.getAttributeValue(null, "mHumidFontSize"));
        mHumidFontName = xmlParser.getAttributeValue(null, "mHumidFontName");
        mAdjust = Integer.valueOf(xmlParser.getAttributeValue(null, "mAdjust"));
        mSpace = Integer.valueOf(xmlParser.getAttributeValue(null, "mSpace"));
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing attribute
        // gives false rather than an exception.
        mSwapArea = Boolean.valueOf(xmlParser.getAttributeValue(null, "mSwapArea"));
        mMultiLine = Boolean.valueOf(xmlParser.getAttributeValue(null, "mMultiLine"));
        // An element lacking this attribute therefore loads with the fixed text off, not with the
        // field's default of true.
        mShowFixedText = Boolean.valueOf(xmlParser.getAttributeValue(null, "mShowFixedText"));
    }

    @Override
    public void onSave(XmlSerializer xmlSerializer) throws IOException {
        // Base attributes are written first, then these. Each name here must match the one read in
        // onElementStart for a saved element to load again.
        super.onSave(xmlSerializer);
        xmlSerializer.attribute(null, "mTopText", XmlUtils.replaceIllegalXmlChar(mTopText));
        xmlSerializer.attribute(null, "mTopTextColor", String.valueOf(mTopTextColor));
        xmlSerializer.attribute(null, "mTopTextFontSize", String.valueOf(mTopTextFontSize));
        xmlSerializer.attribute(null, "mTopTextFontName", mTopTextFontName);
        xmlSerializer.attribute(null, "mHumid", String.valueOf(mHumid));
        xmlSerializer.attribute(null, "mHumidColor", String.valueOf(mHumidColor));
        xmlSerializer.attribute(null, "mHumidFontSize", String.valueOf(mHumidFontSize));
        xmlSerializer.attribute(null, "mHumidFontName", mHumidFontName);
        xmlSerializer.attribute(null, "mAdjust", String.valueOf(mAdjust));
        xmlSerializer.attribute(null, "mSpace", String.valueOf(mSpace));
        xmlSerializer.attribute(null, "mSwapArea", String.valueOf(mSwapArea));
        xmlSerializer.attribute(null, "mMultiLine", String.valueOf(mMultiLine));
        xmlSerializer.attribute(null, "mShowFixedText", Boolean.toString(mShowFixedText));
    }

    /**
     * The list is null on a fresh or loaded element until setFileList is called, and the setter
     * stores the given reference as it is.
     */
    public List<HDFileInfo> getFileList() {
        return mFileList;
    }

    public void setFileList(List<HDFileInfo> mFileList) {
        this.mFileList = mFileList;
    }

    public String getTopText() {
        return mTopText;
    }

    public void setTopText(String mTopText) {
        this.mTopText = mTopText;
    }

    public int getTopTextColor() {
        return mTopTextColor;
    }

    public void setTopTextColor(int mTopTextColor) {
        this.mTopTextColor = mTopTextColor;
    }

    public int getTopTextFontSize() {
        return mTopTextFontSize;
    }

    public void setTopTextFontSize(int mTopTextFontSize) {
        this.mTopTextFontSize = mTopTextFontSize;
    }

    public String getTopTextFontName() {
        return mTopTextFontName;
    }

    public void setTopTextFontName(String mTopTextFontName) {
        this.mTopTextFontName = mTopTextFontName;
    }

    public int getHumid() {
        return mHumid;
    }

    public void setHumid(int mHumid) {
        this.mHumid = mHumid;
    }

    public int getHumidColor() {
        return mHumidColor;
    }

    public void setHumidColor(int mHumidColor) {
        this.mHumidColor = mHumidColor;
    }

    public int getHumidFontSize() {
        return mHumidFontSize;
    }

    public void setHumidFontSize(int mHumidFontSize) {
        this.mHumidFontSize = mHumidFontSize;
    }

    public String getHumidFontName() {
        return mHumidFontName;
    }

    public void setHumidFontName(String mHumidFontName) {
        this.mHumidFontName = mHumidFontName;
    }

    public int getAdjust() {
        return mAdjust;
    }

    public void setAdjust(int mAdjust) {
        this.mAdjust = mAdjust;
    }

    public int getSpace() {
        return mSpace;
    }

    public void setSpace(int mSpace) {
        this.mSpace = mSpace;
    }

    public boolean isSwapArea() {
        return mSwapArea;
    }

    public void setSwapArea(boolean mSwapArea) {
        this.mSwapArea = mSwapArea;
    }

    public boolean isMultiLine() {
        return mMultiLine;
    }

    public void setMultiLine(boolean mMultiLine) {
        this.mMultiLine = mMultiLine;
    }

    public boolean isShowFixedText() {
        return mShowFixedText;
    }

    public void setShowFixedText(boolean mShowFixedText) {
        this.mShowFixedText = mShowFixedText;
    }
}
