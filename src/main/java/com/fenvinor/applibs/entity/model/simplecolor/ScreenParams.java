/*
 * One mutable holder filled from three sources: sync copies the card's JSON reply, syncFromFile
 * overlays a Gson copy of this same object, and syncFromUSBCard takes only colour and gray from a
 * CardConfig. Each source writes only what it carries, so field initialisers stand until some
 * source supplies a value, and the sources can be applied in any order, the last one winning for
 * the fields they share. The getters hand back raw ints, except colour, gray, screen mode, play
 * mode and bright type, which go through SimpleColorCard and BrightModel lookups.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Screen parameters of a single-colour card: colour and gray, screen and play mode, the three
 * areas of a cross screen, brightness, the on/off timer and the remote buttons. sync reads them
 * from the card's discovery reply; the card file stores this object as Gson writes it, and
 * syncFromFile reads it back.
 */
public class ScreenParams implements Serializable {
    private int colorMode;
    private int grayMode = 1;
    private int screenMode;
    private int playMode;
    /**
     * Kept as the card's raw code so getScreenStatusVal can report more than on and off.
     */
    private int isScreenOpen;
    private int singleWidth;
    private int singleHeight;

    private int topX, topY, topWidth, topHeight;
    private int middleX, middleY, middleWidth, middleHeight;
    private int bottomX, bottomY, bottomWidth, bottomHeight;

    private boolean mEnable;
    /**
     * These defaults stand until a reply brings a switchPams object; if that object lacks one of
     * these keys, the field becomes 0 (or false), not this default.
     */
    private int mSwitchOnTime = 28800;
    private int mSwitchOffTime = 82800;

    /** 0 default, 1 automatic, 2 by time period, as the card sends it. */
    private int brightType;
    private int defaultBrightValue;
    private boolean isFirstBrightEnable, isSecondBrightEnable, isThirdBrightEnable;
    private int firstBrightValue, secondBrightValue, thirdBrightValue;
    private int firstBrightTimeSeconds, secondBrightTimeSeconds, thirdBrightTimeSeconds;

    private int button1, button2, button3, button4;

    /** Hardware polarities (DataProperty ordinals) and settings; the later ones only the card file keeps. */
    private int dataProperty, OEProperty, lockProperty, clkProperty;
    private boolean isUsing138 = true;
    /**
     * sync never reads these, so they change only through syncFromFile; otherwise these
     * initialisers are what the getters return.
     */
    private int clokcFrequence = 6, memorySize = 1, lineRemove = 80, priorityType = 1, scanFrequence = 1, ICType;

    /**
     * Reads the "card" object of a discovery reply; keys the card did not send keep their values.
     */
    public void sync(JSONObject json) {
        // Each top-level key passes its current value as the optInt fallback, so a missing or
        // non-numeric key leaves the field as it was.
        colorMode = json.optInt("colorMode", colorMode);
        grayMode = json.optInt("grayMode", grayMode);
        screenMode = json.optInt("screenMode", screenMode);
        playMode = json.optInt("playMode", playMode);
        isScreenOpen = json.optInt("isScreenOpen", isScreenOpen);
        singleWidth = json.optInt("singleWidth", singleWidth);
        singleHeight = json.optInt("singleHeight", singleHeight);
        dataProperty = json.optInt("dataProperty", dataProperty);
        OEProperty = json.optInt("OEProperty", OEProperty);
        lockProperty = json.optInt("lockProperty", lockProperty);
        clkProperty = json.optInt("clkProperty", clkProperty);
        // Tested with has() because a plain optInt would give 0 for a missing key and turn the
        // true default into false; any non-zero number counts as true.
        if (json.has("isUsing138")) {
            isUsing138 = json.optInt("isUsing138") != 0;
        }

        // Grouped values: when the group object is absent the whole group stays unchanged, but
        // when it is present every key is read with the 0 or false fallback, so a key missing
        // inside it clears that field.
        JSONObject cross = json.optJSONObject("crossScreen");
        if (cross != null) {
            topX = cross.optInt("topX");
            topY = cross.optInt("topY");
            topWidth = cross.optInt("topWidth");
            topHeight = cross.optInt("topHeight");
            middleX = cross.optInt("middleX");
            middleY = cross.optInt("middleY");
            middleWidth = cross.optInt("middleWidth");
            middleHeight = cross.optInt("middleHeight");
            bottomX = cross.optInt("bottomX");
            bottomY = cross.optInt("bottomY");
            bottomWidth = cross.optInt("bottomWidth");
            bottomHeight = cross.optInt("bottomHeight");
        }

        // Looked up under the exact key "switchPams"; any other spelling finds nothing and leaves
        // the timer fields unchanged.
        JSONObject switchParams = json.optJSONObject("switchPams");
        if (switchParams != null) {
            mEnable = switchParams.optBoolean("mEnable");
            mSwitchOnTime = switchParams.optInt("mSwitchOnTime");
            mSwitchOffTime = switchParams.optInt("mSwitchOffTime");
        }

        JSONObject bright = json.optJSONObject("brightNess");
        if (bright != null) {
            // Kept as the card's raw code; getBrightType maps it.
            brightType = bright.optInt("brightType");
            defaultBrightValue = bright.optInt("defaultBrightValue");
            isFirstBrightEnable = bright.optBoolean("isFirstBrightEnable");
            isSecondBrightEnable = bright.optBoolean("isSecondBrightEnable");
            isThirdBrightEnable = bright.optBoolean("isThirdBrightEnable");
            firstBrightValue = bright.optInt("firstBrightValue");
            secondBrightValue = bright.optInt("secondBrightValue");
            thirdBrightValue = bright.optInt("thirdBrightValue");
            firstBrightTimeSeconds = bright.optInt("firstBrightTimeSeconds");
            secondBrightTimeSeconds = bright.optInt("secondBrightTimeSeconds");
            thirdBrightTimeSeconds = bright.optInt("thirdBrightTimeSeconds");
        }

        JSONObject buttons = json.optJSONObject("buttonUsing");
        if (buttons != null) {
            button1 = buttons.optInt("button1");
            button2 = buttons.optInt("button2");
            button3 = buttons.optInt("button3");
            button4 = buttons.optInt("button4");
        }
    }

    /** Reads the object that the card file stores; keys the file lacks keep their values. */
    public void syncFromFile(JSONObject json) {
        // Gson names each key after its field, so the file's JSON is flat: the cross-screen, timer
        // and brightness values sit at top level here, unlike the nested groups that sync reads.
        ScreenParams saved = new Gson().fromJson(json.toString(), ScreenParams.class);
        // Copies from the parsed instance only the fields whose names the file contains, so fields
        // absent from an older file keep their current values; for example, a file holding just
        // grayMode 2 changes grayMode alone.
        for (Field field : ScreenParams.class.getDeclaredFields()) {
            if (json.has(field.getName())) {
                try {
                    field.set(this, field.get(saved));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** A card on USB tells only its colour and gray in its list row. */
    public void syncFromUSBCard(CardConfig conf) {
        // A null mode leaves the field as it is; otherwise the enum's int code is stored so
        // getColorMode and getGrayMode can map it back.
        if (conf.getColorMode() != null) {
            colorMode = conf.getColorMode().getIntValue();
        }
        if (conf.getGrayMode() != null) {
            grayMode = conf.getGrayMode().getIntValue();
        }
    }

    /**
     * Stored codes are turned into SimpleColorCard enums on each call; nothing is cached.
     */
    public SimpleColorCard.ColorMode getColorMode() {
        return SimpleColorCard.ColorMode.mapIntToValue(colorMode);
    }

    public SimpleColorCard.GrayMode getGrayMode() {
        return SimpleColorCard.GrayMode.mapIntToValue(grayMode);
    }

    public SimpleColorCard.ScreenType getScreenType() {
        return SimpleColorCard.ScreenType.mapIntToValue(screenMode);
    }

    public SimpleColorCard.PlayMode getPlayMode() {
        return SimpleColorCard.PlayMode.mapIntToValue(playMode);
    }

    /** 0 unknown, 1 on, 2 off (4 while the card is in its upgrade mode). */
    public int getScreenStatusVal() {
        return isScreenOpen;
    }

    /** True while the screen is on. */
    public boolean getScreenStatus() {
        // Only code 1 counts as on, so 0, 2 and 4 all give false.
        return isScreenOpen == 1;
    }

    public int getDataProperty() {
        return dataProperty;
    }

    public int getOEProperty() {
        return OEProperty;
    }

    public int getLockProperty() {
        return lockProperty;
    }

    public int getClkProperty() {
        return clkProperty;
    }

    public boolean getIsUsing138() {
        return isUsing138;
    }

    public int getClokcFrequence() {
        return clokcFrequence;
    }

    public int getMemorySize() {
        return memorySize;
    }

    public int getLineRemove() {
        return lineRemove;
    }

    public int getPriorityType() {
        return priorityType;
    }

    public int getScanFrequence() {
        return scanFrequence;
    }

    public int getICType() {
        return ICType;
    }

    public int getSingleWidth() {
        return singleWidth;
    }

    public int getSingleHeight() {
        return singleHeight;
    }

    public int getTopX() {
        return topX;
    }

    public int getTopY() {
        return topY;
    }

    public int getTopWidth() {
        return topWidth;
    }

    public int getTopHeight() {
        return topHeight;
    }

    public int getMiddleX() {
        return middleX;
    }

    public int getMiddleY() {
        return middleY;
    }

    public int getMiddleWidth() {
        return middleWidth;
    }

    public int getMiddleHeight() {
        return middleHeight;
    }

    public int getBottomX() {
        return bottomX;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getBottomWidth() {
        return bottomWidth;
    }

    public int getBottomHeight() {
        return bottomHeight;
    }

    public boolean getEnable() {
        return mEnable;
    }

    public int getSwitchOnTime() {
        return mSwitchOnTime;
    }

    public int getSwitchOffTime() {
        return mSwitchOffTime;
    }

    /**
     * Code 1 gives Auto and 2 gives ByTimePeriod; everything else, whether 0 or an unknown 3,
     * gives Default.
     */
    public BrightModel.BrightType getBrightType() {
        return brightType == 1 ? BrightModel.BrightType.Auto
                : brightType == 2 ? BrightModel.BrightType.ByTimePeriod : BrightModel.BrightType.Default;
    }

    public int getDefaultBrightValue() {
        return defaultBrightValue;
    }

    public boolean getIsFirstBrightEnable() {
        return isFirstBrightEnable;
    }

    public boolean getIsSecondBrightEnable() {
        return isSecondBrightEnable;
    }

    public boolean getIsThirdBrightEnable() {
        return isThirdBrightEnable;
    }

    /**
     * Brightness levels are returned exactly as the card or file gave them; no range is enforced
     * here.
     */
    public int getFirstBrightValue() {
        return firstBrightValue;
    }

    public int getSecondBrightValue() {
        return secondBrightValue;
    }

    public int getThirdBrightValue() {
        return thirdBrightValue;
    }

    /**
     * Period start times are returned as stored and are not checked against each other.
     */
    public int getFirstBrightTimeSeconds() {
        return firstBrightTimeSeconds;
    }

    public int getSecondBrightTimeSeconds() {
        return secondBrightTimeSeconds;
    }

    public int getThirdBrightTimeSeconds() {
        return thirdBrightTimeSeconds;
    }

    /**
     * Button values are the raw codes from the buttonUsing group, with no mapping.
     */
    public int getButton1() {
        return button1;
    }

    public int getButton2() {
        return button2;
    }

    public int getButton3() {
        return button3;
    }

    public int getButton4() {
        return button4;
    }
}
