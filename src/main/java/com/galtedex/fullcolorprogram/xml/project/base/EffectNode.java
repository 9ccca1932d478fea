/*
 * Base for nodes with enter and exit effects: which show and clean effects are used, their speeds,
 * and how long content holds between them. Like the other nodes, it writes these as attributes in
 * onSave and restores them in onElementStart, each after Node's own. effectSpeed acts as a shared
 * speed: setting it overwrites inSpeed and outSpeed, and loading falls back to it when the
 * separate speeds are absent.
 */
package com.galtedex.fullcolorprogram.xml.project.base;

import android.text.TextUtils;

import com.galtedex.fullcolorprogram.effect.CleanEffectType;
import com.galtedex.fullcolorprogram.effect.EffectSpeed;
import com.galtedex.fullcolorprogram.effect.ShowEffectsType;
import com.galtedex.fullcolorprogram.xml.Node;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class EffectNode extends Node {
	private boolean effectEnable = false;
	private CleanEffectType outEffectType = CleanEffectType.CLEAN_NOW;
	private ShowEffectsType inEffectType = ShowEffectsType.DISPLAY;
	//这个是一起设置的
	private EffectSpeed effectSpeed = EffectSpeed.SPEED_1;
	private EffectSpeed inSpeed = EffectSpeed.SPEED_1;
	private EffectSpeed outSpeed = EffectSpeed.SPEED_1;
	private int holdTime = 5;

	public EffectNode(String tag) {
		super(tag);
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		
		super.onSave(serializer);
		serializer.attribute(null, "effectEnable",
				Boolean.toString(effectEnable));
		// Effect types and speeds are saved by enum ordinal, so the order of constants in
		// CleanEffectType, ShowEffectsType and EffectSpeed is part of the file format.
		serializer.attribute(null, "outEffectType",
				Integer.toString(outEffectType.ordinal()));
		serializer.attribute(null, "inEffectType",
				Integer.toString(inEffectType.ordinal()));
		serializer.attribute(null, "effectSpeed",
				Integer.toString(effectSpeed.ordinal()));
		serializer.attribute(null, "inSpeed",
				Integer.toString(inSpeed.ordinal()));
		serializer.attribute(null, "outSpeed",
				Integer.toString(outSpeed.ordinal()));
		
		serializer.attribute(null, "holdTime", Integer.toString(holdTime));
	}

	@Override
	protected void onElementStart(XmlPullParser parser) {
		super.onElementStart(parser);

		String effectEnableString = parser.getAttributeValue(null, "effectEnable");
		String outEffectTypeString = parser.getAttributeValue(null, "outEffectType");
		String inEffectTypeString  = parser.getAttributeValue(null, "inEffectType");
		String effectSpeedString = parser.getAttributeValue(null, "effectSpeed");
		String inSpeedString = parser.getAttributeValue(null, "inSpeed");
		String outSpeedString = parser.getAttributeValue(null, "outSpeed");
		String holdTimeString = parser.getAttributeValue(null, "holdTime");		
		
		// effectEnable reads as false when missing, while outEffectType, inEffectType, effectSpeed
		// and holdTime must be present and numeric or Integer.parseInt throws
		// NumberFormatException.
		effectEnable = Boolean.parseBoolean(effectEnableString);
		outEffectType = CleanEffectType.toCleanEffectType(Integer.parseInt(outEffectTypeString));
		inEffectType  = ShowEffectsType.toShowEffectType(Integer.parseInt(inEffectTypeString));
		// effectSpeed is parsed before inSpeed and outSpeed because they default to it; for
		// example effectSpeed="2" with no inSpeed attribute gives inSpeed equal to
		// EffectSpeed.toEffectSpeed(2).
		effectSpeed = EffectSpeed.toEffectSpeed(Integer.parseInt(effectSpeedString));
		
		//防止没有这个属性时为空
		inSpeed = (!TextUtils.isEmpty(inSpeedString))?(EffectSpeed.toEffectSpeed(Integer.parseInt(inSpeedString))):effectSpeed;
		outSpeed = (!TextUtils.isEmpty(outSpeedString))?(EffectSpeed.toEffectSpeed(Integer.parseInt(outSpeedString))):effectSpeed;
		
		holdTime = Integer.parseInt(holdTimeString);
	}

	public void setEffectEnable(boolean isEnable) {
		this.effectEnable = isEnable;
	}

	public void setOutEffectType(CleanEffectType type) {
		this.outEffectType = type;
	}

	public void setInEffectType(ShowEffectsType type) {
		this.inEffectType = type;
	}

	/**
	 * Call setInSpeed or setOutSpeed after this if the two directions should differ, since this
	 * overwrites both.
	 */
	public void setEffectSpeed(EffectSpeed speed) {
		effectSpeed = speed;
		//进入和退出速度也一起赋值
		inSpeed = speed;
		outSpeed = speed;
	}

	public void setHoldTime(int holdTime) {
		this.holdTime = holdTime;
	}
	
	public boolean isEffectEnable() {
		return effectEnable;
	}

	public CleanEffectType getOutEffectType() {
		return outEffectType;
	}

	public ShowEffectsType getInEffectType() {
		return inEffectType;
	}

	public EffectSpeed getEffectSpeed() {
		return effectSpeed;
	}

	public int getHoldTime() {
		return holdTime;
	}

	public EffectSpeed getInSpeed() {
		return inSpeed;
	}

	/**
	 * Sets only the entering speed; effectSpeed is left as is, so a later setEffectSpeed call
	 * replaces this value.
	 */
	public void setInSpeed(EffectSpeed inSpeed) {
		this.inSpeed = inSpeed;
	}

	public EffectSpeed getOutSpeed() {
		return outSpeed;
	}

	public void setOutSpeed(EffectSpeed outSpeed) {
		this.outSpeed = outSpeed;
	}

}
