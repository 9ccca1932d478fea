/*
 * Declares the card operations used by the app's screens. Device settings travel as model objects
 * and return a ResultMsg, while hardware settings and a file id are decoded from raw byte arrays.
 * Cache and export folders are measured and deleted, and the full-colour luminance and remote-key
 * calls take a Handler and return nothing.
 */
package com.fenvinor.applibs.service;

import android.content.Context;
import android.os.Handler;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.util.List;

public interface ICard {
    ResultMsg setTime(TimeSettingsModel settingsModel);

    BrightModel getBright(ResultMsg resultMsg, int byteCount) throws Exception;

    ResultMsg setBright(BrightModel brightModel);

    TimeSwitchModel getTimeSwitch(ResultMsg resultMsg);

    ResultMsg setTimeSwitch(TimeSwitchModel timeSwitchModel);

    ResultMsg setScreenPara(ScreenSettingModel screenSettingModel);

    ScreenSettingModel getScreenSetting(ResultMsg resultMsg);

    byte[] getScreenParamters(Card card);

    List<Card> CardList();

    ResultMsg ScreenTest(Card card, int caseCode);

    int[] getHardWareSetting(byte[] bytes);

    /**
     * In CardService this matches the one-argument form, except that slot 10 becomes 1 when
     * isSmartScreen is false.
     */
    int[] getHardWareSetting(byte[] bytes, boolean isSmartScreen);

    String getFileId(byte[] data);

    void clearCache(Handler handler, Context context);

    long getFileLenght(Context context);

    long getExportLenght(Context context);

    void deleteExportFiles(Context context, String fileDir);

    ResultMsg setScreenSwitch(Card card, ScreenSwitch screenSwitch);

    ResultMsg setProgramIndex(Card card, int programIndex);

    ResultMsg countingOrTiming(Card card, CountTimeType countTimeType);

    void setLuminance(Context context, FullColorCard fullColorCard, BrightSettingsViewModel brightSettingsViewModel, Handler  mHandler);

    void getLuminance(Context context, FullColorCard fullColorCard,int type, Handler mHandler);

    void remoteControl(FullColorCard fullColorCard, String remotekey, Handler handler);

    /**
     * In CardService this empties the per-card client cache that remoteControl fills.
     */
    void finishRemoteControl();
}
