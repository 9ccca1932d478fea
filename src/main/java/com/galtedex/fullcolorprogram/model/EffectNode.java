/*
 * Shared base for items that have enter and leave effects, a speed and a hold time, and that save
 * these settings to XML after the parent's attributes. Effects and speeds are written as enum
 * ordinals and mapped back with each enum's fromOrdinal. effectSpeed acts as the default for the
 * separate in and out speeds: setEffectSpeed overwrites both, and on load each falls back to it
 * when its own attribute is absent or empty.
 */
package com.galtedex.fullcolorprogram.model;

import android.text.TextUtils;

import com.galtedex.fullcolorprogram.constant.ShowEffect;
import com.galtedex.fullcolorprogram.constant.SpeedLevel;
import com.galtedex.fullcolorprogram.constant.TransitionEffect;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class EffectNode extends Node {

    private boolean effectEnable = false; // 开启切换特效
    private TransitionEffect outEffectType = TransitionEffect.CLEAN_NOW; // 出去特效
    private ShowEffect inEffectType = ShowEffect.DISPLAY; // 进入特效
    private SpeedLevel effectSpeed = SpeedLevel.SPEED_1; // 速度
    private SpeedLevel inSpeed = SpeedLevel.SPEED_1; // 进入速度
    private SpeedLevel outSpeed = SpeedLevel.SPEED_1; // 离开速度
    /**
     * holdTime is a plain int with no range check here; it starts at 5 and is saved and read as a
     * decimal string.
     */
    private int holdTime = 5; // 停留时间

    public EffectNode(String tag) {
        super(tag);
    }

    @Override
    protected void onSave(XmlSerializer serial) throws IOException {
        super.onSave(serial);
        serial.attribute(null, "effectEnable", Boolean.toString(effectEnable));
        // Ordinals tie saved files to enum declaration order, so reordering TransitionEffect,
        // ShowEffect or SpeedLevel changes what existing files load as.
        serial.attribute(null, "outEffectType", Integer.toString(outEffectType.ordinal()));
        serial.attribute(null, "inEffectType", Integer.toString(inEffectType.ordinal()));
        serial.attribute(null, "effectSpeed", Integer.toString(effectSpeed.ordinal()));
        serial.attribute(null, "inSpeed", Integer.toString(inSpeed.ordinal()));
        serial.attribute(null, "outSpeed", Integer.toString(outSpeed.ordinal()));
        serial.attribute(null, "holdTime", Integer.toString(holdTime));
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // All attributes are read first and then converted. outEffectType, inEffectType,
        // effectSpeed and holdTime must be present, since Integer.parseInt(null) throws
        // NumberFormatException, while a missing effectEnable simply gives false.
        String myeffectEnable = parser.getAttributeValue(null, "effectEnable");
        String myoutEffectType = parser.getAttributeValue(null, "outEffectType");
        String myinEffectType = parser.getAttributeValue(null, "inEffectType");
        String myeffectSpeed = parser.getAttributeValue(null, "effectSpeed");
        String myinSpeed = parser.getAttributeValue(null, "inSpeed");
        String myoutSpeed = parser.getAttributeValue(null, "outSpeed");
        String myholdTime = parser.getAttributeValue(null, "holdTime");
        effectEnable = Boolean.parseBoolean(myeffectEnable);
        outEffectType = TransitionEffect.fromOrdinal(Integer.parseInt(myoutEffectType));
        inEffectType = ShowEffect.fromOrdinal(Integer.parseInt(myinEffectType));
        effectSpeed = SpeedLevel.fromOrdinal(Integer.parseInt(myeffectSpeed));
        // inSpeed and outSpeed are optional, and a null or empty attribute copies effectSpeed. For
        // example, effectSpeed="2" with no inSpeed attribute gives inSpeed =
        // SpeedLevel.fromOrdinal(2). effectSpeed must therefore be parsed before these two.
        if(!TextUtils.isEmpty(myinSpeed)){
            inSpeed=SpeedLevel.fromOrdinal(Integer.parseInt(myinSpeed));
        }else{
            inSpeed=effectSpeed;
        }
        if(!TextUtils.isEmpty(myoutSpeed)) {
            outSpeed = SpeedLevel.fromOrdinal(Integer.parseInt(myoutSpeed));
        }else{
            outSpeed=effectSpeed;
        }
        holdTime = Integer.parseInt(myholdTime);
    }

    /**
     * 设置开启切换特效
     */
    public void setEffectEnable(boolean effectEnable) {
        this.effectEnable = effectEnable;
    }

    /**
     * 设置离开特效
     */
    public void setOutEffectType(TransitionEffect outEffectType) {
        this.outEffectType = outEffectType;
    }

    /**
     * 设置进入特效
     */
    public void setInEffectType(ShowEffect displayEffectsType) {
        this.inEffectType = displayEffectsType;
    }

    /**
     * 设置速度
     */
    public void setEffectSpeed(SpeedLevel effectSpeed) {
        // Also resets inSpeed and outSpeed, so call setInSpeed or setOutSpeed after this to give
        // them separate values.
        this.effectSpeed = effectSpeed;
        this.inSpeed=effectSpeed;
        this.outSpeed=effectSpeed;
    }

    /**
     * 设置停留时间
     */
    public void setHoldTime(int holdTime) {
        this.holdTime = holdTime;
    }

    /**
     * 开启切换特效
     */
    public boolean isEffectEnable() {
        return effectEnable;
    }

    /**
     * 离开特效
     */
    public TransitionEffect getOutEffectType() {
        return outEffectType;
    }

    /**
     * 进入特效
     */
    public ShowEffect getInEffectType() {
        return inEffectType;
    }

    /**
     * 速度
     */
    public SpeedLevel getEffectSpeed() {
        return effectSpeed;
    }

    /**
     * 停留时间
     */
    public int getHoldTime() {
        return holdTime;
    }

    public SpeedLevel getInSpeed() {
        return inSpeed;
    }

    /**
     * Changes only the enter speed; a later setEffectSpeed call overwrites it.
     */
    public void setInSpeed(SpeedLevel inSpeed) {
        this.inSpeed = inSpeed;
    }

    public SpeedLevel getOutSpeed() {
        return outSpeed;
    }

    public void setOutSpeed(SpeedLevel outSpeed) {
        this.outSpeed = outSpeed;
    }

}
