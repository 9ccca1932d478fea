package com.fenvinor.applibs.service.task;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;

/**
 * LED卡的自身操作。
 */
public interface ICardTask {

    /**
     * 屏幕测试
     * @param testType  测试类型
     */
    ResultMsg ScreenTest(Card card, int testType);

    /**
     * 开启/关闭屏幕
     * @param screenSwitch  开启/关闭
     * @return  结果信息体
     */
    ResultMsg setScreenSwitch(Card card, ScreenSwitch screenSwitch);

    /**
     * 节目索引的设置或者获取。
     * @return 结果信息体。
     */
    ResultMsg setProgramIndex(Card card, int programIndex);

    /**
     * 获取屏幕初始化参数
     */
    byte[] getScreenParamters(Card card);

    /**
     * 设置屏幕初始化参数
     * @param model 屏幕初始化参数
     * @return  结果信息体
     */
    ResultMsg setScreenPara(ScreenSettingModel model);

    /**
     * 获取屏幕初始化参数
     * @return 屏幕初始化参数
     */
    ScreenSettingModel getScreenSetting(ResultMsg resultMsg);

    /**
     * 设置屏幕计时或计数参数
     * @param card  对于要操作的卡
     * @return  结果信息体
     */
    ResultMsg countingOrTiming(Card card, CountTimeType countTimeType);

    /**
     * 设置时间
     * @return 结果信息体
     */
    ResultMsg setTime(TimeSettingsModel timeSettingsModel);

    /**
     * 获取开关机时间
     * @return 开关机时间
     */
    TimeSwitchModel getTimeSwitch(ResultMsg resultMsg);

    /**
     * Sets the screen's on/off schedule. Like setScreenPara, setTime and setBright, it takes no
     * Card argument. The getters getScreenSetting and getTimeSwitch take only a ResultMsg, so
     * their values come from that result. getBright declares a checked Exception that callers must
     * handle.
     */
    ResultMsg setTimeSwitch(TimeSwitchModel timeSwitchModel);

    /**
     * 设置屏幕亮度
     * @return 结果信息体
     */
    ResultMsg setBright(BrightModel brightModel);

    /**
     * 获取屏幕亮度
     * @return 获取屏幕亮度
     */
    BrightModel getBright(ResultMsg resultMsg, int bright) throws Exception;
}
