/*
 * Holds the settings of a humidity display element: a caption line and a humidity value line, each
 * with its own color, font size and font name, plus adjust, spacing and two layout flags. Node
 * drives the XML round trip. When the parser reaches this element's start tag, Node.elementStart
 * calls onElementStart, which reads each setting except the file list from that tag's attributes.
 * Node.save opens the tag and calls onSave, which writes the same attribute names back.
 * newInstance builds a default instance with a localized caption.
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

public class Humidity extends Node {
	/**
	 * Element name handed to Node; elementStart and save match and write exactly this string, so
	 * stored data only loads while it stays the same.
	 */
	public static final String TAG = "Humidity";
	/**
	 * 文件列表
	 */
	private List<HDFileInfo> mFileList;

	public List<HDFileInfo> getFileList() {
		// The file list is neither read in onElementStart nor written in onSave, so it exists only
		// in memory.
		return this.mFileList;
	}

	public void setFileList(List<HDFileInfo> fileList) {
		this.mFileList = fileList;
	}

	/**
	 * 显示文字
	 */
	private String mTopText = "当前湿度";

	/**
	 * 显示文字
	 */
	public String getTopText() {
		return mTopText;
	}

	/**
	 * 显示文字
	 */
	public void setTopText(String topText) {
		this.mTopText = topText;
	}

	/**
	 * 显示文字颜色
	 */
	private int mTopTextColor = Color.RED;

	/**
	 * 显示文字颜色
	 */
	public int getTopTextColor() {
		return mTopTextColor;
	}

	/**
	 * 显示文字颜色
	 */
	public void setTopTextColor(int textColor) {
		this.mTopTextColor = textColor;
	}

	/**
	 * 字体大小
	 */
	private int mTopTextFontSize = 16;

	/**
	 * 字体大小
	 */
	public int getTopTextFontSize() {
		return mTopTextFontSize;
	}

	/**
	 * 字体大小
	 */
	public void setTopTextFontSize(int fontSize) {
		this.mTopTextFontSize = fontSize;
	}

	/**
	 * 字体名称
	 */
	private String mTopTextFontName = "宋体";

	/**
	 * 字体名称
	 */
	public String getTopTextFontName() {
		return mTopTextFontName;
	}

	/**
	 * 字体名称
	 */
	public void setTopTextFontName(String fontName) {
		this.mTopTextFontName = fontName;
	}

	/**
	 * 显示湿度设置
	 */
	private int mHumid = 12;

	/**
	 * 显示湿度设置
	 */
	public int getHumid() {
		return mHumid;
	}

	/**
	 * 显示湿度设置
	 */
	public void setHumid(int humid) {
		this.mHumid = humid;
	}

	/**
	 * 湿度文字颜色
	 */
	private int mHumidColor = Color.RED;

	/**
	 * 湿度文字颜色
	 */
	public int getHumidColor() {
		return mHumidColor;
	}

	/**
	 * 湿度文字颜色
	 */
	public void setHumidColor(int humidColor) {
		this.mHumidColor = humidColor;
	}

	/**
	 * 字体大小
	 */
	private int mHumidFontSize = 16;

	/**
	 * 字体大小
	 */
	public int getHumidFontSize() {
		return mHumidFontSize;
	}

	/**
	 * 字体大小
	 */
	public void setHumidFontSize(int fontSize) {
		this.mHumidFontSize = fontSize;
	}

	/**
	 * 字体名称
	 */
	private String mHumidFontName = "宋体";

	/**
	 * 字体名称
	 */
	public String getHumidFontName() {
		return mHumidFontName;
	}

	/**
	 * 字体名称
	 */
	public void setHumidFontName(String fontName) {
		this.mHumidFontName = fontName;
	}

	/**
	 * 调整
	 */
	private int mAdjust;

	/**
	 * 调整
	 */
	public int getAdjust() {
		return mAdjust;
	}

	/**
	 * 调整
	 */
	public void setAdjust(int adjust) {
		this.mAdjust = adjust;
	}

	/**
	 * 间距
	 */
	private int mSpace;

	/**
	 * 间距
	 */
	public int getSpace() {
		return mSpace;
	}

	/**
	 * 间距
	 */
	public void setSpace(int space) {
		this.mSpace = space;
	}

	/**
	 * 是否转换下面文字位置
	 */
	private boolean mSwapArea;

	/**
	 * 是否转换下面文字位置
	 */
	public boolean isSwapArea() {
		return mSwapArea;
	}

	/**
	 * 是否转换下面文字位置
	 */
	public void setSwapArea(boolean swapArea) {
		this.mSwapArea = swapArea;
	}

	/**
	 * 是否两行显示
	 */
	private boolean mMultiLine;

	/**
	 * 是否两行显示
	 */
	public boolean isMultiLine() {
		return mMultiLine;
	}

	/**
	 * 是否两行显示
	 */
	public void setMultiLine(boolean multiLine) {
		this.mMultiLine = multiLine;
	}

	/**
	 * 是否显示上面固定文字
	 */
	private boolean mShowFixedText = true;

	/**
	 * 是否显示上面固定文字
	 */
	public boolean isShowFixedText() {
		return mShowFixedText;
	}

	/**
	 * 是否显示上面固定文字
	 */
	public void setShowFixedText(boolean showFixedText) {
		this.mShowFixedText = showFixedText;
	}

	public Humidity() {
		super(TAG);
	}

	/**
	 * 创建默认Humidity
	 */
	public static Humidity newInstance(Context context) {
		// The constructor leaves the hard-coded caption in place; this factory replaces it with
		// the string resource, so it needs a Context.
		Humidity humidity = new Humidity();
		humidity.setTopText(context.getString(R.string.current_humidity));
		return humidity;
	}

	@Override
	protected void onElementStart(XmlPullParser xml) {
		// Node's hook reads the id and name attributes first, then this class reads its own.
		super.onElementStart(xml);
		this.mTopText = XmlUtils.resolveIllegalXmlChar(xml.getAttributeValue(null, "mTopText"));
		// Integer.valueOf throws NumberFormatException if an attribute is absent or not decimal,
		// so every numeric attribute written by onSave must be present; for example, Color.RED
		// (0xFFFF0000) is stored as "-65536" and parses back to the same int.
		this.mTopTextColor = Integer.valueOf(xml
				.getAttributeValue(null, "mTopTextColor"));
		this.mTopTextFontSize = Integer.valueOf(xml.getAttributeValue(null,
				"mTopTextFontSize"));
		this.mTopTextFontName = xml
				.getAttributeValue(null, "mTopTextFontName");
		this.mHumid = Integer.valueOf(xml.getAttributeValue(null, "mHumid"));
		this.mHumidColor = Integer.valueOf(xml
				.getAttributeValue(null, "mHumidColor"));
		this.mHumidFontSize = Integer.valueOf(xml.getAttributeValue(null,
				"mHumidFontSize"));
		this.mHumidFontName = xml
				.getAttributeValue(null, "mHumidFontName");
		this.mAdjust = Integer.valueOf(xml.getAttributeValue(null, "mAdjust"));
		this.mSpace = Integer.valueOf(xml.getAttributeValue(null, "mSpace"));
		// Boolean.valueOf yields false for a missing attribute, so an element without
		// mShowFixedText loads as false even though the field's default is true.
		this.mSwapArea = Boolean.valueOf(xml.getAttributeValue(null, "mSwapArea"));
		this.mMultiLine = Boolean.valueOf(xml.getAttributeValue(null, "mMultiLine"));
		this.mShowFixedText = Boolean.valueOf(xml.getAttributeValue(null, "mShowFixedText"));
	}

	@Override
	public void onSave(XmlSerializer xml) throws IOException {
		// Node.save writes child tags only after onSave returns, so every attribute here is
		// emitted while the start tag is still open.
		super.onSave(xml);
		// Saved through replaceIllegalXmlChar and read back through resolveIllegalXmlChar; the two
		// calls must stay paired.
		xml.attribute(null, "mTopText", XmlUtils.replaceIllegalXmlChar(mTopText));
		xml.attribute(null, "mTopTextColor", String.valueOf(mTopTextColor));
		xml.attribute(null, "mTopTextFontSize",
				String.valueOf(mTopTextFontSize));
		XmlUtils.save(xml, "mTopTextFontName", mTopTextFontName);
		xml.attribute(null, "mHumid", String.valueOf(mHumid));
		xml.attribute(null, "mHumidColor", String.valueOf(mHumidColor));
		xml.attribute(null, "mHumidFontSize", String.valueOf(mHumidFontSize));
		XmlUtils.save(xml, "mHumidFontName", mHumidFontName);
		xml.attribute(null, "mAdjust", String.valueOf(mAdjust));
		xml.attribute(null, "mSpace", String.valueOf(mSpace));
		xml.attribute(null, "mSwapArea", String.valueOf(mSwapArea));
		xml.attribute(null, "mMultiLine", String.valueOf(mMultiLine));
		// Boolean.toString writes "true" or "false", which Boolean.valueOf in onElementStart reads
		// back unchanged.
		xml.attribute(null, "mShowFixedText", Boolean.toString(mShowFixedText));
	}
}
