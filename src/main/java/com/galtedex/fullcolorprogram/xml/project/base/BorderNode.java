/*
 * Base for nodes that carry a border: enable flag, speed, size, effect, type and a value string,
 * each with a default set at construction. Subclasses get the border attributes written in onSave
 * and parsed in onElementStart after Node's own, so overrides should call super in both.
 * borderSize is held only in memory; neither method writes or reads it.
 */
package com.galtedex.fullcolorprogram.xml.project.base;

import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.BorderEffect;
import com.galtedex.fullcolorprogram.xml.project.BorderType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class BorderNode extends Node{
	private boolean borderEnable = false;
	private int borderSpeed = 5;
	private int borderSize = 0;
	private BorderEffect borderEffect = BorderEffect.ROTATE;
	private BorderType borderType = BorderType.MOTLEY;
	private String borderValue = "1"; //边框颜色值、或者边框图片
	
	public BorderNode(String tag) {
		super(tag);
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		serializer.attribute(null, "borderEnable", Boolean.toString(borderEnable));
		serializer.attribute(null, "borderSpeed", Integer.toString(borderSpeed));
		// Effect and type are stored by enum ordinal, so reordering the BorderEffect or BorderType
		// constants changes what existing files load as.
		serializer.attribute(null, "borderEffect", Integer.toString(borderEffect.ordinal()));
		serializer.attribute(null, "borderType", Integer.toString(borderType.ordinal()));
		serializer.attribute(null, "borderValue", borderValue);
	}

	@Override
	protected void onElementStart(XmlPullParser parser) {
		super.onElementStart(parser);
		
		String borderEnableString = parser.getAttributeValue(null, "borderEnable");
		String borderSpeedString = parser.getAttributeValue(null, "borderSpeed");
		String borderEffectString  = parser.getAttributeValue(null, "borderEffect");
		String borderTypeString = parser.getAttributeValue(null, "borderType");
		
		// Only borderEnable tolerates a missing attribute, reading as false; an absent speed, type
		// or effect makes Integer.parseInt throw NumberFormatException.
		borderEnable = Boolean.parseBoolean(borderEnableString);
		borderSpeed = Integer.parseInt(borderSpeedString);
		borderType = BorderType.toBorderType(Integer.parseInt(borderTypeString));
		borderEffect =BorderEffect.toBorderEffect(Integer.parseInt(borderEffectString));
		// A missing borderValue replaces the default "1" with null.
		borderValue = parser.getAttributeValue(null, "borderValue");
	}

	public void setBorderEnable(boolean isEnable){
		this.borderEnable  = isEnable;
	}
	
	public void setBorderEffect(BorderEffect borderEffect){
		this.borderEffect = borderEffect;
	}
	
	public void setBorderType(BorderType type){
		this.borderType = type;
	}
	
	public void setBorderValue(String value){
		this.borderValue = value;
	}
	
	/**
	 * The speed is stored as given; no range is checked here.
	 */
	public void setBorderSpeed(int speed){
		this.borderSpeed = speed;
	}
	
	public boolean isBorderEnable() {
		return borderEnable;
	}

	public int getBorderSpeed() {
		return borderSpeed;
	}

	public BorderEffect getBorderEffect() {
		return borderEffect;
	}

	public BorderType  getBorderType() {
		return borderType;
	}

	public String getBorderValue() {
		return borderValue;
	}
	
	public int getBorderSize() {
		return borderSize;
	}

	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}
}
