/*
 * Holds brightness settings as a mode plus the data each mode uses: a fixed default percentage, a
 * list of time-window policy items and sensor limits. LightInfoMode converts between the enum and
 * its lowercase text, so map(mode.value()) returns the same mode for each of the three constants.
 * Every field starts with a usable default, so a new instance reads as default mode at 100.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import java.util.ArrayList;
import java.util.List;

/*
 * description:亮度信息
 */
public class LightInfo {

    private LightInfoMode mMode = LightInfoMode.kDefault;
    private int mDefaultValue = 100;
    /**
     * Starts as an empty mutable list; setPloys replaces it with the caller's list by reference,
     * so later changes to that list show here, and a null argument makes getPloys return null.
     */
    private List<LightPloyItem> mPloys = new ArrayList<>();
    private LightSensorItem mSensor = new LightSensorItem();

    public LightInfoMode getMode() {
        return mMode;
    }

    public void setMode(LightInfoMode mode) {
        mMode = mode;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.mDefaultValue = defaultValue;
    }

    public List<LightPloyItem> getPloys() {
        return mPloys;
    }

    public void setPloys(List<LightPloyItem> ployItems) {
        this.mPloys = ployItems;
    }

    public LightSensorItem getSensor() {
        return mSensor;
    }

    public void setSensor(LightSensorItem sensor) {
        this.mSensor = sensor;
    }

    /**
     * One policy window: start and end default to 0, percent defaults to 100, and the item stays
     * disabled until setEnable(true).
     */
    public static class LightPloyItem {

        private boolean mEnable = false;
        private int mStart;
        private int mEnd;
        private int mPercent = 100;

        public boolean isEnable() {
            return mEnable;
        }

        public void setEnable(boolean enable) {
            this.mEnable = enable;
        }

        public int getStart() {
            return mStart;
        }

        public void setStart(int start) {
            this.mStart = start;
        }

        public int getEnd() {
            return mEnd;
        }

        public void setEnd(int end) {
            this.mEnd = end;
        }

        public int getPercent() {
            return mPercent;
        }

        public void setPercent(int percent) {
            this.mPercent = percent;
        }
    }

    /**
     * Defaults are a level range of 1 to 100 and an adjust time of 5.
     */
    public static class LightSensorItem {

        private int mMinLevel = 1;
        private int mMaxLevel = 100;
        private int mAdjustTime = 5;

        public int getMinLevel() {
            return mMinLevel;
        }

        public void setMinLevel(int minLevel) {
            this.mMinLevel = minLevel;
        }

        public int getMaxLevel() {
            return mMaxLevel;
        }

        public void setMaxLevel(int maxLevel) {
            this.mMaxLevel = maxLevel;
        }

        public int getAdjustTime() {
            return mAdjustTime;
        }

        public void setAdjustTime(int adjustTime) {
            this.mAdjustTime = adjustTime;
        }
    }

    public enum LightInfoMode {

        kDefault("default"),
        kPloys("ploys"),
        kSensor("sensor");

        String mValue;

        LightInfoMode(String value) {
            this.mValue = value;
        }

        public String value() {
            return mValue;
        }

        /**
         * Each test puts the literal first, so null input does not throw; null and any unknown
         * text, including a different case such as "Sensor", fall back to kDefault.
         */
        public static LightInfoMode map(String value) {
            if ("default".equals(value)) {
                return kDefault;
            }

            if ("ploys".equals(value)) {
                return kPloys;
            }

            if ("sensor".equals(value)) {
                return kSensor;
            }

            return kDefault;
        }
    }
}
