/*
 * Stores the settings of a temperature display element: a fixed top label, the temperature value,
 * their colors, font sizes and font names, plus spacing, adjustment, unit and two layout flags.
 * All of these are persisted as XML attributes named after the fields. newInstance sets the label
 * from a string resource; onElementStart reads every attribute back and onSave writes them in the
 * same order. The file list is held only in memory and is neither saved nor loaded.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.graphics.Color;

import com.galtedex.fullcolorprogram.R;
import com.fenvinor.applibs.common.util.XmlUtils;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 温度
 */

public class Temperature extends Node {
    public static final String TAG = "Temperature";
    /**
     * These defaults apply only to the plain constructor; newInstance replaces the top text, and
     * onElementStart overwrites every persisted field.
     */
    private String mTopText = "当前温度";
    private int mTopTextColor=Color.RED;
    private int mTopTextFontSize=16;
    private String mTopTextFontName="宋体";
    private int mTemperature=12;
    private int mTempColor=Color.RED;
    private int mTempFontSize=16;
    private String mTempFontName="宋体";
    /**
     * mSpace, mAdjust and mTempUnit start at 0, and mSwapArea and mMultiLine start at false; this
     * class only stores and returns them.
     */
    private int mSpace;
    private int mAdjust;
    private int mTempUnit;
    private boolean mSwapArea;
    private boolean mMultiLine;
    /**
     * Defaults to true, but a load without the mShowFixedText attribute sets it to false, because
     * Boolean.valueOf(null) returns false.
     */
    private boolean mShowFixedText=true;
    /**
     * Never written by onSave nor read by onElementStart, so it is lost across a save and load; it
     * is null until setFileList is called.
     */
    private List<HDFileInfo> mFileList;

    public Temperature() {
        super(TAG);
    }

    public static Temperature newInstance(Context context) {
        Temperature temperature = new Temperature();
        // context must not be null, since getString is called on it; every other field keeps its
        // declared default.
        String topText = context.getString(R.string.current_temprature);
        temperature.setTopText(topText);
        return temperature;
    }


    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // The top text goes through resolveIllegalXmlChar, paired with the replaceIllegalXmlChar
        // call in onSave, so the two must change together.
        mTopText = XmlUtils.resolveIllegalXmlChar(parser.getAttributeValue(null, "mTopText"));
        // No attribute here is checked for presence: a missing numeric attribute makes
        // Integer.valueOf throw NumberFormatException, a missing boolean becomes false and a
        // missing font name becomes null.
        mTopTextColor=Integer.valueOf(parser.getAttributeValue(null,"mTopTextColor"));
        mTopTextFontSize= Integer.valueOf(parser.getAttributeValue(null,"mTopTextFontSize"));
        mTopTextFontName=parser.getAttributeValue(null,"mTopTextFontName");
        mTemperature=Integer.valueOf(parser.getAttributeValue(null,"mTemperature"));
        mTempColor=Integer.valueOf(parser.getAttributeValue(null,"mTempColor"));
        mTempFontSize=Integer.valueOf(parser.getAttributeValue(null,"mTempFontSize"));
        mTempFontName=parser.getAttributeValue(null,"mTempFontName");
        mSpace=Integer.valueOf(parser.getAttributeValue(null,"mSpace"));
        mAdjust=Integer.valueOf(parser.getAttributeValue(null,"mAdjust"));
        mTempUnit=Integer.valueOf(parser.getAttributeValue(null,"mTempUnit"));
        mSwapArea=Boolean.valueOf(parser.getAttributeValue(null,"mSwapArea"));
        mMultiLine=Boolean.valueOf(parser.getAttributeValue(null,"mMultiLine"));
        mShowFixedText=Boolean.valueOf(parser.getAttributeValue(null,"mShowFixedText"));

    }

    @Override
    public void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        serializer.attribute(null, "mTopText", XmlUtils.replaceIllegalXmlChar(mTopText));
        // Colors are ARGB ints, so the default opaque red is written as "-65536" and parses back
        // unchanged through Integer.valueOf.
        serializer.attribute(null,"mTopTextColor",Integer.toString(mTopTextColor));
        serializer.attribute(null,"mTopTextFontSize",Integer.toString(mTopTextFontSize));
        // Font names go through XmlUtils.save rather than serializer.attribute, while
        // onElementStart reads them back with plain getAttributeValue under the same names.
        XmlUtils.save(serializer, "mTopTextFontName", mTopTextFontName);
        serializer.attribute(null,"mTemperature",Integer.toString(mTemperature));
        serializer.attribute(null,"mTempColor",Integer.toString(mTempColor));
        serializer.attribute(null,"mTempFontSize",Integer.toString(mTempFontSize));
        XmlUtils.save(serializer, "mTempFontName", mTempFontName);
        // Attribute names keep the m prefix of the fields, and onElementStart must use exactly the
        // same strings to read them back.
        serializer.attribute(null,"mSpace",Integer.toString(mSpace));
        serializer.attribute(null,"mAdjust",Integer.toString(mAdjust));
        serializer.attribute(null,"mTempUnit",Integer.toString(mTempUnit));
        serializer.attribute(null,"mSwapArea",Boolean.toString(mSwapArea));
        serializer.attribute(null,"mMultiLine",Boolean.toString(mMultiLine));
        serializer.attribute(null, "mShowFixedText",Boolean.toString(mShowFixedText));

    }

    public List<HDFileInfo> getFileList() {
        return mFileList;
    }

    public void setFileList(List<HDFileInfo> fileList) {
        mFileList = fileList;
    }

    public int getTempColor() {
        return mTempColor;
    }

    public void setTempColor(int tempColor) {
        mTempColor = tempColor;
    }

    public int getTempFontSize() {
        return mTempFontSize;
    }

    public void setTempFontSize(int tempFontSize) {
        mTempFontSize = tempFontSize;
    }

    public String getTempFontName() {
        return mTempFontName;
    }

    public void setTempFontName(String tempFontName) {
        mTempFontName = tempFontName;
    }

    public String getTopText() {
        return mTopText;
    }

    public void setTopText(String topText) {
        mTopText = topText;
    }

    public int getTopTextColor() {
        return mTopTextColor;
    }

    public void setTopTextColor(int topTextColor) {
        mTopTextColor = topTextColor;
    }

    public int getTopTextFontSize() {
        return mTopTextFontSize;
    }

    public void setTopTextFontSize(int topTextFontSize) {
        mTopTextFontSize = topTextFontSize;
    }

    public String getTopTextFontName() {
        return mTopTextFontName;
    }

    public void setTopTextFontName(String topTextFontName) {
        mTopTextFontName = topTextFontName;
    }

    public int getSpace() {
        return mSpace;
    }

    public void setSpace(int space) {
        mSpace = space;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public void setTemperature(int temperature) {
        mTemperature = temperature;
    }

    public int getAdjust() {
        return mAdjust;
    }

    public void setAdjust(int adjust) {
        mAdjust = adjust;
    }

    public int getTempUnit() {
        return mTempUnit;
    }

    public void setTempUnit(int tempUnit) {
        mTempUnit = tempUnit;
    }

    public boolean isSwapArea() {
        return mSwapArea;
    }

    public void setSwapArea(boolean swapArea) {
        mSwapArea = swapArea;
    }

    public boolean isMultiLine() {
        return mMultiLine;
    }

    public void setMultiLine(boolean multiLine) {
        mMultiLine = multiLine;
    }

    public boolean isShowFixedText() {
        return mShowFixedText;
    }

    public void setShowFixedText(boolean showFixedText) {
        mShowFixedText = showFixedText;
    }
}
