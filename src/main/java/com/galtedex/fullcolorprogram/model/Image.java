/*
 * Adds an image file path and a keep-aspect-ratio flag to the attributes that EffectNode saves and
 * loads, through Node's onSave and onElementStart hooks.
 */
package com.galtedex.fullcolorprogram.model;

import com.fenvinor.applibs.common.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Image extends EffectNode {
	public static final String TAG = "Image";
	/**
	 * 图片路径
	 */
	private String filePath = "";
	/**
	 * 是否保持图片长宽比
	 */
	private boolean keepAspectRadio = false;
	
	/**
	 * Constructor
	 */
	public Image() {
		super(TAG);
	}
	
	/**
	 * Constructor
	 * @param tag xml 标签名称.
	 */
	public Image(String tag) {
		// Lets a subclass reuse these attributes under a different element name.
		super(tag);
	}

	@Override
	protected void onSave(XmlSerializer xml) throws IOException {
		super.onSave(xml);
		XmlUtils.save(xml, "filePath", filePath);
		xml.attribute(null, "keepAspectRadio", Boolean.toString(keepAspectRadio));
	}

	@Override
	protected void onElementStart(XmlPullParser xml) {
		super.onElementStart(xml);
		// XmlPullParser returns null for an absent attribute, so filePath can become null here
		// even though it starts as "".
		this.filePath = xml.getAttributeValue(null, "filePath");
		// parseBoolean treats a missing or unrecognized value as false.
		this.keepAspectRadio = Boolean.parseBoolean(xml.getAttributeValue(null, "keepAspectRadio"));
	}

	public void setFilePath(String path){
		this.filePath = path;
	}
	
	public void setKeepAspectRadio(boolean keep){
		this.keepAspectRadio = keep;
	}
	public String getFilePath(){
		return filePath;
	}
	
	public boolean isKeepAspectRadio(){
		return keepAspectRadio;
	}

	
}
