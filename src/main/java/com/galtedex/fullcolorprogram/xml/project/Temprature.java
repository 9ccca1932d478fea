/*
 * Holds the settings of a temperature display element: a fixed caption and a temperature value,
 * each with its own colour, size and font, plus spacing, adjustment, a unit code and layout flags.
 * onElementStart reads every field from the element's attributes after the base Node has read its
 * own. onSave writes the same names back after the base attributes, so the two methods must change
 * together. The file list is kept only in memory.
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

public class Temprature extends Node {

    public static final String TAG = "Temprature";

    //topText property
    private String mTopText = "当前温度";
    /**
     * Colours are packed ARGB ints written as signed decimals: Color.RED (0xFFFF0000) is saved as
     * "-65536" and read back unchanged.
     */
    private int mTopTextColor = Color.RED;
    private int mTopTextFontSize = 16;
    private String mTopTextFontName = "宋体";

    //temprateure property
    private int mTemperature = 12;
    private int mTempColor = Color.RED;
    private int mTempFontSize = 16;
    private String mTempFontName = "宋体";

    private int mSpace;
    private int mAdjust;
    private boolean mShowFixedText = true;

    /**
     * The unit is stored and round-tripped as a plain int, and nothing here restricts its range.
     */
    private int mTempUnit;
    private boolean mSwapArea;
    private boolean mMultiLine;

    /**
     * The list is not read from or written to XML. It stays null until setFileList, which stores
     * the given reference.
     */
    private List<HDFileInfo> mFileList;

    public Temprature() {
        super(TAG);
    }

    @Override
    protected void onElementStart(XmlPullParser xmlParser) {
        super.onElementStart(xmlParser);
        // The caption goes through XmlUtils.resolveIllegalXmlChar on load, paired with
        // replaceIllegalXmlChar in onSave.
        mTopText = xmlParser.getAttributeValue(null, "mTopText");
        mTopText = XmlUtils.resolveIllegalXmlChar(mTopText);
        // Numeric attributes are required. A missing one passes null to Integer.valueOf, which
        // throws NumberFormatException after the earlier fields have already been overwritten.
        mTopTextColor = Integer.valueOf(xmlParser.getAttributeValue(null, "mTopTextColor"));
        mTopTextFontSize = Integer.valueOf(xmlParser.getAttributeValue(null, "mTopTextFontSize"));
        mTopTextFontName = xmlParser.getAttributeValue(null, "mTopTextFontName");

        mTemperature = Integer.valueOf(xmlParser.getAttributeValue(null, "mTemperature"));
        mTempColor = Integer.valueOf(xmlParser.getAttributeValue(null, "mTempColor"));
        mTempFontSize = Integer.valueOf(xmlParser.getAttributeValue(null, "mTempFontSize"));
        mTempFontName = xmlParser.getAttributeValue(null, "mTempFontName");
        mSpace = Integer.valueOf(xmlParser.getAttributeValue(null, "mSpace"));
        mAdjust = Integer.valueOf(xmlParser.getAttributeValue(null, "mAdjust"));
        mTempUnit = Integer.valueOf(xmlParser.getAttributeValue(null, "mTempUnit"));
        // Boolean.valueOf returns true only for "true" in any letter case, so a missing attribute
        // gives false, not an exception.
        mSwapArea = Boolean.valueOf(xmlParser.getAttributeValue(null, "mSwapArea"));
        mMultiLine = Boolean.valueOf(xmlParser.getAttributeValue(null, "mMultiLine"));
        // An element without this attribute therefore loads with the fixed text off, unlike the
        // default of true.
        mShowFixedText = Boolean.valueOf(xmlParser.getAttributeValue(null, "mShowFixedText"));
    }

    @Override
    public void onSave(XmlSerializer xmlSerializer) throws IOException {
        // Base attributes go first. The names written here must match those read in
        // onElementStart, or a saved element will not load back.
        super.onSave(xmlSerializer);
        xmlSerializer.attribute(null, "mTopText", XmlUtils.replaceIllegalXmlChar(mTopText));
        xmlSerializer.attribute(null, "mTopTextColor", Integer.toString(mTopTextColor));
        xmlSerializer.attribute(null, "mTopTextFontSize", Integer.toString(mTopTextFontSize));
        xmlSerializer.attribute(null, "mTopTextFontName", mTopTextFontName);

        xmlSerializer.attribute(null, "mTemperature", Integer.toString(mTemperature));
        xmlSerializer.attribute(null, "mTempColor", Integer.toString(mTempColor));
        xmlSerializer.attribute(null, "mTempFontSize", Integer.toString(mTempFontSize));
        xmlSerializer.attribute(null, "mTempFontName", mTempFontName);

        xmlSerializer.attribute(null, "mSpace", Integer.toString(mSpace));
        xmlSerializer.attribute(null, "mAdjust", Integer.toString(mAdjust));
        xmlSerializer.attribute(null, "mTempUnit", Integer.toString(mTempUnit));
        xmlSerializer.attribute(null, "mSwapArea", Boolean.toString(mSwapArea));
        xmlSerializer.attribute(null, "mMultiLine", Boolean.toString(mMultiLine));
        xmlSerializer.attribute(null, "mShowFixedText", Boolean.toString(mShowFixedText));
    }

    public List<HDFileInfo> getFileList() {
        return mFileList;
    }

    public void setFileList(List<HDFileInfo> mFileList) {
        this.mFileList = mFileList;
    }

    public int getTempColor() {
        return mTempColor;
    }

    public void setTempColor(int mTempColor) {
        this.mTempColor = mTempColor;
    }

    public int getTempFontSize() {
        return mTempFontSize;
    }

    public void setTempFontSize(int mTempFontSize) {
        this.mTempFontSize = mTempFontSize;
    }

    public String getTempFontName() {
        return mTempFontName;
    }

    public void setTempFontName(String mTempFontName) {
        this.mTempFontName = mTempFontName;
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

    public int getSpace() {
        return mSpace;
    }

    public void setSpace(int mSpace) {
        this.mSpace = mSpace;
    }

    /**
     * The stored value is returned as it is, with no conversion by the unit code.
     */
    public int getTemperature() {
        return mTemperature;
    }

    public void setTemperature(int mTemperature) {
        this.mTemperature = mTemperature;
    }

    public int getAdjust() {
        return mAdjust;
    }

    public void setAdjust(int mAdjust) {
        this.mAdjust = mAdjust;
    }

    public int getTempUnit() {
        return mTempUnit;
    }

    public void setTempUnit(int mTempUnit) {
        this.mTempUnit = mTempUnit;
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
