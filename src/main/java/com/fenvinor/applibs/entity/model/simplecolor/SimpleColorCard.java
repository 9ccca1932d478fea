/*
 * Models one SIMPLE_COLOR controller card: its firmware version, program id, and three parameter
 * groups for timed power switching, brightness and screen hardware settings. Each group can be
 * filled two ways: `sync` copies only the JSON keys that are present, and the protected
 * `syncFromModel` copies from a view model. The mode getters read through the base card's screen
 * parameters. The nested enums translate between constants and int codes: `PlayMode` and
 * `ScreenType` use declaration order, `GrayMode` and `ColorMode` use explicit codes, and an
 * unknown int falls back to a default constant.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.firmware.FirmwareXmlParser;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单点双基色
 */
public class SimpleColorCard extends Card implements Serializable {

    /**
     * Written only by `sync`, after the `sc_version` text has been cut down and formatted; it
     * stays null until then, and `getVersion` shows that state as "--".
     */
    private String mVersion;
    private String programId;
    private GrayMode mGrayMode = GrayMode.OneBit;
    private ColorMode mColorMode = ColorMode.SINGLE;
    private ScreenType mScreenType = ScreenType.NORMAL;
    private PlayMode mPlayMode = PlayMode.DEFAULT;

    /**
     * The three parameter groups are inner-class instances bound to this card, and the getters
     * return these same objects, so every `sync` or `syncFromModel` call updates them in place
     * rather than replacing them.
     */
    private SwitchParams switchParams = new SwitchParams();
    private BrightNessParams brightNessParams = new BrightNessParams();
    private ScreenSettingParams screenSettingParams = new ScreenSettingParams();

    /**
     * The card type is always SIMPLE_COLOR; only the card id comes from the caller.
     */
    public SimpleColorCard(String cardId) {
        super(CardType.SIMPLE_COLOR, cardId);
    }

    /**
     * Reads the mode from the base card's screen parameters, so its value depends on what the base
     * class has loaded.
     */
    public ColorMode getColorMode() {
        return getScreenParams().getColorMode();
    }

    public GrayMode getGrayMode() {
        return getScreenParams().getGrayMode();
    }

    public ScreenType getScreenType() {
        return getScreenParams().getScreenType();
    }

    public PlayMode getPlayMode() {
        return getScreenParams().getPlayMode();
    }

    public ColorMode getColorModeByValue(int value) {
        return ColorMode.mapIntToValue(value);
    }

    /**
     * Accepts only the codes 1 to 8; any other value, such as 0 or 9, yields `OneBit`.
     */
    public GrayMode getGrayModebyValue(int value) {
        return GrayMode.mapIntToValue(value);
    }

    // 获取颜色模式的int值
    public int getColorModeValue() {
        return getColorMode().getIntValue();
    }

    // 获取灰度模式的int值
    public int getGrayModeValue() {
        // Returns the explicit bit count, so `FourBit` gives 4, not its ordinal 3.
        return getGrayMode().getIntValue();
    }

    public int getGrayModeValueByEnum(GrayMode grayMode) {
        return grayMode.getIntValue();
    }

    // 获取单双异型的int值
    public int getScreenTypeValue() {
        // `ScreenType` codes are ordinals, so `NORMAL` is 0 and `CROSS` is 1.
        return getScreenType().getIntValue();
    }

    // 获取播放方式的int值
    public int getPlayModeValue() {
        return getPlayMode().getIntValue();
    }

    public SwitchParams getSwitchParams() {
        return switchParams;

    }

    public BrightNessParams getBrightNessParams() {
        return brightNessParams;
    }

    public ScreenSettingParams getScreenSettingParams() {
        return screenSettingParams;
    }

    @Override
    public String getVersion() {
        // Callers never receive null here: a card whose version was not parsed shows "--".
        return mVersion == null ? "--" : mVersion;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    /** Restores the card from its card file; its screen parameters carry brightness and switch times. */
    public void syncFromFile(@NonNull JSONObject json, CardFileHelper.SimpleCardFile file) {
        // Passes only the JSON on to the inherited `syncFromCardFile`.
        syncFromCardFile(json);
    }

    @Override
    public void sync(@NonNull JSONObject json) {
        // The base card reads its own fields first; only the version extraction below is specific
        // to this card type.
        super.sync(json);
        try {
            if (json.has("card")) {
                JSONObject card = json.getJSONObject("card");
                if (card.has("sc_version")) {
                    String version = card.getString("sc_version");
                    // The text is cut to start at the first "V" and end before the first "/", then
                    // trimmed. For example, "Boot V2.1/ext" becomes "V2.1" before formatting.
                    // Because the tests use > 0, a "V" or "/" at index 0 causes no cut.
                    int first = version.indexOf("V");
                    if (first > 0) {
                        version = version.substring(first);
                    }
                    int second = version.indexOf("/");
                    if (second > 0) {
                        version = version.substring(0, second);
                    }
                    version = version.trim();
                    version = FirmwareXmlParser.formatVersion(version);
                    mVersion = version;
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a non-string `sc_version`, leaves `mVersion` at its previous
            // value instead of aborting the base sync that has already run.
            ex.printStackTrace();
        }
    }

    private static final int NET_PORT = 6101;

    /**
     * The int code is the ordinal, so constants must keep this order to stay in step with
     * `mapIntToValue`.
     */
    public enum PlayMode {
        DEFAULT,
        BUTTON_CTL,
        SWITCH;

        /**
         * Any code other than 1 or 2, including negatives, maps to `DEFAULT`.
         */
        static PlayMode mapIntToValue(final int intValue) {
            switch (intValue) {
                case 1:
                    return BUTTON_CTL;
                case 2:
                    return SWITCH;
                case 0:
                default:
                    return DEFAULT;
            }
        }

        int getIntValue() {
            return ordinal();
        }
    }

    public enum ScreenType {
        NORMAL,
        CROSS;

        /**
         * `default` is grouped with case 0, so every value except 1 becomes `NORMAL`; the order of
         * labels inside a switch does not affect matching.
         */
        static ScreenType mapIntToValue(final int intValue) {
            switch (intValue) {
                case 0:
                default:
                    return NORMAL;
                case 1:
                    return CROSS;
            }
        }

        int getIntValue() {
            return ordinal();
        }
    }

    public enum GrayMode {
        OneBit(1), TwoBit(2), ThreeBit(3), FourBit(4), FiveBit(5), SixBit(6), SevenBit(7), EightBit(8);

        /**
         * This is a linear scan over the eight constants, matching on the explicit code, with
         * `OneBit` as the fallback.
         */
        public static GrayMode mapIntToValue(final int intValue) {
            for (GrayMode value : GrayMode.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return OneBit;
        }

        private int mIntValue;

        GrayMode(int intValue) {
            mIntValue = intValue;
        }

        public int getIntValue() {
            return mIntValue;
        }
    }

    public enum ColorMode {
        SINGLE(0), DOUBLE(1), RGB(2);

        /**
         * The codes are 0 to 2; anything else, for example 5, falls back to `SINGLE`.
         */
        public static ColorMode mapIntToValue(final int intValue) {
            for (ColorMode value : ColorMode.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return SINGLE;
        }

        private int mIntValue;

        ColorMode(int intValue) {
            mIntValue = intValue;
        }

        public int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Times are stored as seconds since midnight. As a non-static inner class, each instance holds
     * a reference to its card, so serializing it also serializes that card.
     */
    public class SwitchParams implements Serializable {
        protected boolean mEnable;
        protected int mSwitchOnTime;// 控制器开机时间，单位：秒
        protected int mSwitchOffTime;// 控制器关机时间，单位：秒

        public SwitchParams() {
            // The defaults are disabled, on at 28800 s (08:00) and off at 82800 s (23:00).
            this(false, 28800, 82800);
        }

        public SwitchParams(boolean enable, int switchOnTime, int switchOffTime) {
            mEnable = enable;
            mSwitchOnTime = switchOnTime;
            mSwitchOffTime = switchOffTime;
        }

        public boolean getEnable() {
            return mEnable;
        }

        public Calendar getSwitchOnCalendar() {
            return intToCalendar(mSwitchOnTime);
        }

        public Calendar getSwitchOffCalendar() {
            return intToCalendar(mSwitchOffTime);
        }

        /**
         * 开关机时间单位为秒，转换为时分后生成当天的日历
         */
        public Calendar intToCalendar(int intTime) {
            // The result is today's date in the default time zone, with hour = intTime/3600 and
            // minute = remainder/60. The seconds field is zeroed, and milliseconds keep the
            // current time's value. For example, 30645 gives 08:30:00, so seconds in the stored
            // value are dropped.
            Calendar calendar = Calendar.getInstance();
            // A value of 86400 or more gives an hour of 24 or more, which a lenient Calendar rolls
            // into the next day.
            calendar.set(Calendar.HOUR_OF_DAY, intTime / 60 / 60);
            calendar.set(Calendar.MINUTE, intTime % 3600 / 60);
            calendar.set(Calendar.SECOND, 0);
            return calendar;
        }

        public int getSwitchOnTime() {
            return mSwitchOnTime;
        }

        public int getSwitchOffTime() {
            return mSwitchOffTime;
        }

        /**
         * Only keys that are present overwrite fields. A key with the wrong type throws and stops
         * the copy, so fields assigned earlier keep their new values and later ones keep their old
         * values.
         */
        public void sync(@NonNull JSONObject json) {
            try {
                if (json.has("mEnable")) {
                    mEnable = json.getBoolean("mEnable");
                }
                if (json.has("mSwitchOnTime")) {
                    mSwitchOnTime = json.getInt("mSwitchOnTime");
                }
                if (json.has("mSwitchOffTime")) {
                    mSwitchOffTime = json.getInt("mSwitchOffTime");
                }
            } catch (JSONException e) {
                Log.d("Error", e.getMessage());
            }
        }

        /**
         * Both calendars from the view model must be non-null, because they are read without
         * checks.
         */
        protected void syncFromModel(TimeSwitchViewModel viewModel) {
            if (viewModel != null) {
                mEnable = viewModel.getIsEnable();
                Calendar onTime = viewModel.getOpenTime();
                // Converts to seconds since midnight, keeping seconds: 22:15:30 gives
                // 22*3600+15*60+30 = 80130. Converting back through `intToCalendar` would drop the
                // 30.
                mSwitchOnTime = (onTime.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (onTime.get(Calendar.MINUTE) * 60) + (onTime.get(Calendar.SECOND));
                Calendar offTime = viewModel.getCloseTime();
                mSwitchOffTime = (offTime.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (offTime.get(Calendar.MINUTE) * 60) + (offTime.get(Calendar.SECOND));
            }
        }
    }


    /**
     * Holds one default brightness and three timed slots, each with an on flag, a percent value
     * and a start time in seconds.
     */
    public class BrightNessParams implements Serializable {

        private int brightType;// 随光亮度调节 0：关闭,1:随光亮度调节 2：定时亮度调节
        private boolean isFirstBrightEnable;
        private boolean isSecondBrightEnable;
        private boolean isThirdBrightEnable;
        private int defaultBrightValue;

        private int firstBrightValue;
        private int secondBrightValue;
        private int thirdBrightValue;

        private int firstBrightTimeSeconds;
        private int secondBrightTimeSeconds;
        private int thirdBrightTimeSeconds;

        public BrightModel.BrightType getBrightType() {
            // 0 maps to `Default` and 1 to `Auto`; every other value, including 2, negatives and
            // anything larger, maps to `ByTimePeriod`.
            return brightType == 0 ? BrightModel.BrightType.Default : brightType == 1 ? BrightModel.BrightType.Auto : BrightModel.BrightType.ByTimePeriod;
        }

        public boolean getIsSecondBrightEnable() {
            return isSecondBrightEnable;
        }

        public boolean getIsFirstBrightEnableEnable() {
            return isFirstBrightEnable;
        }

        public boolean getIsThirdBrightEnable() {
            return isThirdBrightEnable;
        }

        public int getDefaultBrightValue() {
            return defaultBrightValue;
        }

        public int getFirstBrightValue() {
            return firstBrightValue;
        }

        public int getSecondBrightValue() {
            return secondBrightValue;
        }

        public int getThirdBrightValue() {
            return thirdBrightValue;
        }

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
         * Like `SwitchParams.sync`, this copies only present keys, but it catches any `Exception`,
         * so a bad value aborts the remaining keys without propagating.
         */
        public void sync(@NonNull JSONObject json) {
            try {
                if (json.has("brightType")) {
                    brightType = json.getInt("brightType");
                }

                if (json.has("defaultBrightValue")) {
                    defaultBrightValue = json.getInt("defaultBrightValue");
                }

                if (json.has("isFirstBrightEnable")) {
                    isFirstBrightEnable = json.getBoolean("isFirstBrightEnable");
                }

                if (json.has("isSecondBrightEnable")) {
                    isSecondBrightEnable = json.getBoolean("isSecondBrightEnable");
                }

                if (json.has("isThirdBrightEnable")) {
                    isThirdBrightEnable = json.getBoolean("isThirdBrightEnable");
                }

                if (json.has("firstBrightValue")) {
                    firstBrightValue = json.getInt("firstBrightValue");
                }

                if (json.has("secondBrightValue")) {
                    secondBrightValue = json.getInt("secondBrightValue");
                }

                if (json.has("thirdBrightValue")) {
                    thirdBrightValue = json.getInt("thirdBrightValue");
                }

                if (json.has("firstBrightTimeSeconds")) {
                    firstBrightTimeSeconds = json.getInt("firstBrightTimeSeconds");
                }

                if (json.has("secondBrightTimeSeconds")) {
                    secondBrightTimeSeconds = json.getInt("secondBrightTimeSeconds");
                }

                if (json.has("thirdBrightTimeSeconds")) {
                    thirdBrightTimeSeconds = json.getInt("thirdBrightTimeSeconds");
                }
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
            }
        }

        /**
         * `brightType` is not touched here; only `sync` sets it.
         */
        protected void syncFromModel(BrightSettingsViewModel brightSettingsViewModel) {
            if (brightSettingsViewModel == null) {
                return;
            }

            defaultBrightValue = brightSettingsViewModel.getPercent();

            List<BrightSettingsViewModel.BrightItemViewModel> brightItemViewModels = brightSettingsViewModel.getViewModels();

            // The list must hold at least three items; indexes 0, 1 and 2 become the first, second
            // and third slots, and a shorter list throws `IndexOutOfBoundsException`.
            BrightSettingsViewModel.BrightItemViewModel firstBrightValueViewModel = brightItemViewModels.get(0);
            BrightSettingsViewModel.BrightItemViewModel secondBrightItemViewModel = brightItemViewModels.get(1);
            BrightSettingsViewModel.BrightItemViewModel thirdBrightItemViewModel = brightItemViewModels.get(2);

            isFirstBrightEnable = firstBrightValueViewModel.getIsEnable();
            isSecondBrightEnable = secondBrightItemViewModel.getIsEnable();
            isThirdBrightEnable = thirdBrightItemViewModel.getIsEnable();

            firstBrightValue = firstBrightValueViewModel.getPercent();
            secondBrightValue = secondBrightItemViewModel.getPercent();
            thirdBrightValue = thirdBrightItemViewModel.getPercent();

            // Each slot's time is turned into seconds by `DateUtils.timeToSeconds`, matching the
            // seconds-based fields that `sync` reads.
            firstBrightTimeSeconds = DateUtils.timeToSeconds(firstBrightValueViewModel.getTime());
            secondBrightTimeSeconds = DateUtils.timeToSeconds(secondBrightItemViewModel.getTime());
            thirdBrightTimeSeconds = DateUtils.timeToSeconds(thirdBrightItemViewModel.getTime());


        }
    }

    /**
     * Overridden with an empty body, so any name passed to this card is discarded.
     */
    @Override
    public void setName(String name) {

    }

    /**
     * Stores screen geometry, colour and gray codes, and hardware driving options as plain ints or
     * flags, ready for JSON or view-model copying.
     */
    public class ScreenSettingParams implements Serializable {

        private String filePath; // 控制器路径配置文件
        private int height; // 硬件设置中的：高
        private int width; // 硬件设置中的: 宽
        private int singleWidth; // 异型单元宽
        private int singleHeight; // 异型单元高

        private int colorMode;
        private int grayMode;
        private int dataProperty;
        private int OEProperty;
        private int lockProperty;
        //时钟
        private int clkProperty;
        // 数据镜像极性
        private int dataMirrorPolarity;
        private boolean isUsing138Code;
        private int memorySize;
        private int lineRemove;
        private int priorityType;
        private int clokcFrequence;
        private int scanFrequence;
        private int ICType;

        /**
         * Leaves every int at 0, `filePath` null and `isUsing138Code` false.
         */
        public ScreenSettingParams() {

        }

        /**
         * `grayLevel` is stored as `grayMode`. `singleWidth` and `singleHeight` are not parameters
         * here, so they stay 0.
         */
        public ScreenSettingParams(String filePath, int dataProperty, int OEProperty, int lockProperty, int clkProperty, int dataMirrorPolarity, boolean isUsing138Code, int memorySize, int lineRemove, int priorityType, int clokcFrequence, int scanFrequence, int ICType, int height, int width, int colorMode, int grayLevel) {
            this.filePath = filePath;
            this.dataProperty = dataProperty;
            this.OEProperty = OEProperty;
            this.lockProperty = lockProperty;
            this.clkProperty = clkProperty;
            this.dataMirrorPolarity = dataMirrorPolarity;
            this.isUsing138Code = isUsing138Code;
            this.memorySize = memorySize;
            this.lineRemove = lineRemove;
            this.priorityType = priorityType;
            this.clokcFrequence = clokcFrequence;
            this.scanFrequence = scanFrequence;
            this.ICType = ICType;
            this.height = height;
            this.width = width;
            this.colorMode = colorMode;
            this.grayMode = grayLevel;
        }

        public String getFilePath() {
            return filePath;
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

        public boolean isUsing138Code() {
            return isUsing138Code;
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

        public int getClokcFrequence() {
            return clokcFrequence;
        }

        public int getScanFrequence() {
            return scanFrequence;
        }

        public int getICType() {
            return ICType;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getColorMode() {
            return colorMode;
        }

        public int getGrayMode() {
            return grayMode;
        }

        public int getSingleWidth() {
            return singleWidth;
        }

        public int getSingleHeight() {
            return singleHeight;
        }

        public void sync(@NonNull JSONObject json) {
            try {
                if (json.has("filePath")) {
                    filePath = json.getString("filePath");
                }

                if (json.has("dataProperty")) {
                    // Because each key is checked with `has` first, an `optInt` fallback applies
                    // only when the key exists but cannot be read as an int (for example JSON null
                    // or "abc"). A missing key keeps the field's current value.
                    dataProperty = json.optInt("dataProperty", 0);
                }

                if (json.has("OEProperty")) {
                    OEProperty = json.optInt("OEProperty", 0);
                }

                if (json.has("lockProperty")) {
                    lockProperty = json.optInt("lockProperty", 0);
                }

                if (json.has("clkProperty")) {
                    clkProperty = json.optInt("clkProperty", 0);
                }

                if (json.has("dataMirrorPolarity")) {
                    dataMirrorPolarity = json.optInt("dataMirrorPolarity", 0);
                }

                if (json.has("isUsing138Code")) {
                    // The fallback is true here, unlike the zero defaults of most fields.
                    isUsing138Code = json.optBoolean("isUsing138Code", true);
                }


                if (json.has("memorySize")) {
                    memorySize = json.optInt("memorySize", 1);
                }

                if (json.has("lineRemove")) {
                    lineRemove = json.optInt("lineRemove", 80);
                }

                if (json.has("priorityType")) {
                    priorityType = json.optInt("priorityType", 1);
                }

                if (json.has("clokcFrequence")) {
                    clokcFrequence = json.optInt("clokcFrequence", 6);
                }

                if (json.has("scanFrequence")) {
                    scanFrequence = json.optInt("scanFrequence", 1);
                }

                if (json.has("ICType")) {
                    ICType = json.optInt("ICType", 0);
                }

                if (json.has("width")) {
                    width = json.optInt("width", 0);
                }

                if (json.has("height")) {
                    height = json.optInt("height", 0);
                }

                if (json.has("colorMode")) {
                    // `getInt` is strict, so a non-numeric colour or gray code throws and skips
                    // `singleWidth` and `singleHeight`. Numbers pass through the enums, so
                    // colorMode 5 is stored as 0 and grayMode 9 as 1.
                    colorMode = ColorMode.mapIntToValue(json.getInt("colorMode")).getIntValue();
                }

                if (json.has("grayMode")) {
                    grayMode = GrayMode.mapIntToValue(json.getInt("grayMode")).getIntValue();
                }

                if(json.has("singleWidth")) {
                    singleWidth = json.optInt("singleWidth", 0);
                }

                if(json.has("singleHeight")) {
                    singleHeight = json.optInt("singleHeight", 0);
                }
            } catch (JSONException e) {
                Log.d("Error", e.getMessage());
            }
        }

        /**
         * Screen geometry and modes are copied first, so a missing hardware sub-model still
         * updates them while every hardware field keeps its previous value.
         */
        protected void syncFromModel(ScreenSettingViewModel screenSettingViewModel) {
            if (screenSettingViewModel == null) {
                return;
            }

            filePath = screenSettingViewModel.getFilePath();
            width = screenSettingViewModel.getWidth();
            height = screenSettingViewModel.getHeight();
            colorMode = screenSettingViewModel.getColorMode().getIntValue();
            grayMode = screenSettingViewModel.getGrayMode().getIntValue();
            singleHeight = screenSettingViewModel.getSingleHeight();
            singleWidth = screenSettingViewModel.getSingleWidth();

            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = screenSettingViewModel.getHardWareSettingViewModel();

            if (hardWareSettingViewModel == null) {
                return;
            }

            // Polarity fields store the ordinal of the view model's enum, so the stored code
            // follows that enum's declaration order.
            clkProperty = hardWareSettingViewModel.getCLKPolarity().ordinal();
            dataProperty = hardWareSettingViewModel.getDataPolarity().ordinal();
            OEProperty = hardWareSettingViewModel.getOEPolarity().ordinal();
            lockProperty = hardWareSettingViewModel.getLockMemeryPolarity().ordinal();
            dataMirrorPolarity = hardWareSettingViewModel.getDataMirrorPolarity().ordinal();
            isUsing138Code = hardWareSettingViewModel.getisUsing138();
            memorySize = hardWareSettingViewModel.getMemorySize();
            lineRemove = hardWareSettingViewModel.getLineRemove();
            priorityType = hardWareSettingViewModel.getPriorityType();
            clokcFrequence = hardWareSettingViewModel.getClockFrequence();
            scanFrequence = hardWareSettingViewModel.getScanFrequence();
            ICType = hardWareSettingViewModel.getIcType();
        }
    }

}
