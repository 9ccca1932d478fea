/*
 * Sends settings and queries to cards of type SIMPLE_COLOR and turns the replies into view models.
 * Each operation builds a parameter byte array, wraps it in a packet with Operate, and sends it to
 * the card's IP address through a new TransmitCmdService. The read methods look up the card in
 * CardManager by the id in the caller's ResultMsg. They try the card first, then cached card
 * fields, then a JSON config file, then a default model, and write status into that same ResultMsg
 * along the way. The setters return a ResultMsg built from the reply. The class has no fields, so
 * calls share no state.
 */
package com.fenvinor.applibs.service.imp.task;

import android.content.Context;
import android.util.Log;

import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.RangeClamp;
import com.fenvinor.applibs.data.PacketConstants;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.NetParams;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.task.ICardTask;
import com.fenvinor.applibs.transmit.simpleColor.Command;
import com.fenvinor.applibs.transmit.simpleColor.Operate;
import com.fenvinor.applibs.transmit.simpleColor.TransmitCmdService;
import com.fenvinor.applibs.transmit.simpleColor.TransmitParasHelper;
import com.fenvinor.applibs.transmit.simpleColor.TransmitSmartSettingsService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CardTask implements ICardTask {

    /***
     * 修改卡对时时间
     */
    @Override
    public ResultMsg setTime(TimeSettingsModel viewModel) {
        // The card comes from the view model; for any type other than SIMPLE_COLOR nothing is sent
        // and result stays null.
        Card card = viewModel.getCard();
        ResultMsg result = null;
        if (card.getType() == CardType.SIMPLE_COLOR) {
            boolean isSuccess = false;
            try {
                NetParams netParams = card.getNetParams();
                // Operate.create builds the time packet straight from the model's date, so this
                // method builds no parameter array of its own.
                Operate operate = Operate.create(viewModel.getDate());
                TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
                // Makes at most three attempts and stops at the first successful reply; a failed
                // reply does not throw, it just counts as one attempt.
                int tryCount = 0;
                while (tryCount < 3) {
                    ResultMsg msg = service.run();
                    isSuccess = msg.isSuccess();
                    if (isSuccess) {
                        break;
                    }
                    tryCount++;
                }
                // Two outcomes are returned: three failed replies give CALL_OVER_LIMIT with
                // sc_ts_overTryTimes, and any success gives SUCCESS.
                if (!isSuccess) {
                    result = new ResultMsg(card.getCardId(), null, false, "", ResultCode.sc_ts_overTryTimes, TransmitState.CALL_OVER_LIMIT);
                } else
                    result = new ResultMsg(card.getCardId(), null, true, "", ResultCode.Success, TransmitState.SUCCESS);
            } catch (Exception e) {
                // Any exception thrown while building or sending, such as a null NetParams, is
                // reported as REPLY_ERROR, with the exception message as the error text.
                result = new ResultMsg(card.getCardId(), null, false, e.getMessage(), ResultCode.DeviceSetTimeError, TransmitState.REPLY_ERROR);
            }
        }
        return result;

    }

    @Override
    public BrightModel getBright(ResultMsg resultMsg, int SYNC_TYPE) throws Exception {
        // The card is looked up by the id carried in resultMsg. SYNC_TYPE, not
        // resultMsg.getArg1(), selects where the brightness is read from.
        Card card = CardManager.getInstance().getCard(resultMsg.getCardId());
        return getSimpleColorBright(card, resultMsg, SYNC_TYPE);
    }

    /***
     * 设置卡的亮度(3个时间段)
     */
    @Override
    public ResultMsg setBright(BrightModel brightModel) {
        Card card = brightModel.getCard();
        boolean isSuccess = false;
        ResultMsg resultMsg = null;
        try {
            NetParams netParams = card.getNetParams();
            // The parameter block is a fixed 15 bytes. Byte 0 holds the block length, and bytes 1
            // to 14 receive the helper's output.
            byte[] brightnessBytes = new byte[15];
            brightnessBytes[0] = 15; // 设置亮度参数长度为15个字节

            // The cast requires a BrightSettingsViewModel. Any other BrightModel throws
            // ClassCastException, which the catch below reports as REPLY_ERROR.
            BrightSettingsViewModel brightSettingsViewModel = (BrightSettingsViewModel) brightModel;
            // The list must hold at least three items. A shorter list throws
            // IndexOutOfBoundsException, which ends up in the same catch.
            List<BrightSettingsViewModel.BrightItemViewModel> brightItemViewModelList = brightSettingsViewModel.getViewModels();

            // 第一个时间段亮度设置
            BrightSettingsViewModel.BrightItemViewModel firstBright = brightItemViewModelList.get(0);
            // 第二个时间段亮度设置
            BrightSettingsViewModel.BrightItemViewModel secondBright = brightItemViewModelList.get(1);
            // 第三个时间段亮度设置
            BrightSettingsViewModel.BrightItemViewModel thirdBright = brightItemViewModelList.get(2);
            boolean[] isEnables = {firstBright.getIsEnable(), secondBright.getIsEnable(), thirdBright.getIsEnable()};
            int[] percentList = {firstBright.getPercent(), secondBright.getPercent(), thirdBright.getPercent()};
            // Each period time becomes seconds of the day before encoding, so for example 08:30
            // gives 30600.
            int[] timeList = {DateUtils.timeToSeconds(firstBright.getTime()),DateUtils.timeToSeconds(secondBright.getTime()),DateUtils.timeToSeconds(thirdBright.getTime())};
            // The overall mode and default percent go in with the three per-period enable flags,
            // percents and times, all indexed 0 to 2 in the same order.
            byte[] brightnessParams = TransmitParasHelper.getBrightNessParams(brightSettingsViewModel.getType(), brightSettingsViewModel.getPercent(), isEnables, percentList, timeList);

            // If the helper returns more than 14 bytes, index i + 1 passes 14 and the write throws
            // ArrayIndexOutOfBoundsException. That is caught and reported as a failure.
            for (int i = 0; i < brightnessParams.length; i++) {
                brightnessBytes[i + 1] = brightnessParams[i];
            }

            // The length passed is the full 15, including the length byte itself.
            Operate operate = Operate.createCommand(Command.SET_LUMINANCE, brightnessBytes, brightnessBytes.length);
            TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
            // Same three-attempt loop as setTime, with the same two result shapes.
            int tryCount = 0;
            while (tryCount < 3) {
                ResultMsg msg = service.run();
                isSuccess = msg.isSuccess();
                if (isSuccess) {
                    break;
                }
                tryCount++;
            }
            if (!isSuccess) {
                resultMsg = new ResultMsg(card.getCardId(), null, false, "", ResultCode.sc_ts_overTryTimes, TransmitState.CALL_OVER_LIMIT);
            } else {
                resultMsg = new ResultMsg(card.getCardId(), null, true, "", ResultCode.Success, TransmitState.SUCCESS);
            }
        } catch (Exception ex) {
            resultMsg = new ResultMsg(card.getCardId(), null, false, ex.getMessage(), ResultCode.DeviceSetTimeError, TransmitState.REPLY_ERROR);
        }
        return resultMsg;
    }

    /***
     * 获取卡的定时开关机时间
     */
    @Override
    public TimeSwitchModel getTimeSwitch(ResultMsg resultMsg) {
        // Unlike getBright, the source here is chosen by resultMsg.getArg1() inside
        // getSimpleColorTimeSwitch.
        Card card = CardManager.getInstance().getCard(resultMsg.getCardId());
        return getSimpleColorTimeSwitch(resultMsg, card);
    }

    /***
     * 设置定时开关机时间
     */
    @Override
    public ResultMsg setTimeSwitch(TimeSwitchModel viewModel) {
        Card card = viewModel.getCard();
        ResultMsg resultMsg = null;
        try {
            NetParams netParams = card.getNetParams();
            // The cast requires the simple-color TimeSwitchViewModel; any other TimeSwitchModel
            // fails into the catch.
            com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel timeSwitchViewModel = (com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel) viewModel;
            // Open and close times are converted to seconds of the day, so for example 22:00 gives
            // 79200.
            int timePeroid1Start = DateUtils.toSecondsOfDay(timeSwitchViewModel.getOpenTime());
            int timePeroid1Stop = DateUtils.toSecondsOfDay(timeSwitchViewModel.getCloseTime());
            boolean enable = timeSwitchViewModel.getIsEnable();
            byte[] timeSwitchParams = TransmitParasHelper.getTimeSwitchParamters(timePeroid1Start, timePeroid1Stop, enable);
            // One extra byte is reserved in front. Byte 0 holds the total length including itself,
            // so an 8-byte helper result gives a 9-byte block whose first byte is 9.
            byte[] parasBytes = new byte[timeSwitchParams.length + 1];
            parasBytes[0] = (byte) parasBytes.length;
            for (int i = 0; i < timeSwitchParams.length; i++) {
                parasBytes[i + 1] = timeSwitchParams[i];
            }
            Operate operate = Operate.createCommand(Command.SET_TIME_SWITCH, parasBytes, parasBytes.length);
            TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
            // A single send, with no retry loop, unlike setTime and setBright.
            ResultMsg msg = service.run();
            if (!msg.isSuccess()) {
                resultMsg = new ResultMsg(card.getCardId(), null, false, "", ResultCode.sc_ts_overTryTimes, TransmitState.CALL_OVER_LIMIT);
            } else
                resultMsg = new ResultMsg(card.getCardId(), null, true, "", ResultCode.Success, TransmitState.SUCCESS);
        } catch (Exception ex) {
            resultMsg = new ResultMsg(card.getCardId(), null, false, ex.getMessage(), ResultCode.DeviceSetTimeError, TransmitState.REPLY_ERROR);
        }
        return resultMsg;
    }

    /***
     * 设置卡的屏参
     */
    @Override
    public ResultMsg setScreenPara(ScreenSettingModel sSettingModel) {
        ResultMsg resultMsg = null;
        // Only the simple-color ScreenSettingViewModel is handled. Any other model gets a fresh
        // failed ResultMsg with state TIME_OUT and arg2 0, and nothing is sent.
        if (sSettingModel instanceof com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel) {
            // fileIdType is read before sending because it picks the follow-up step once the
            // parameters succeed.
            int fileIdType = ((ScreenSettingViewModel) sSettingModel).getFileIdType();
            // If this first send fails, resultMsg is returned unchanged and neither follow-up step
            // runs.
            resultMsg = SendScreenParamters(sSettingModel);
            if (resultMsg.isSuccess()) {
                if (fileIdType != 3) {
                    // For every file type except 3, successful parameters are followed by a reboot
                    // command. The reboot result is not checked, and the parameter-send result is
                    // returned. Type 3 instead rebuilds the hardware file and sends it, and that
                    // send's result, or a failure if the rebuild fails, replaces resultMsg.
                    Card card = ((ScreenSettingViewModel) sSettingModel).getCard();
                    SendRebootCmd(card, resultMsg);
                } else if (resultMsg.isSuccess()) {
                    ScreenSettingViewModel sModel = (ScreenSettingViewModel) sSettingModel;
                    try {
                        // reCreateFile must finish writing getCreateFilePath() before that path is
                        // handed to TransmitSmartSettingsService below.
                        reCreateFile(sModel);
                    } catch (RuntimeException e) {
                        // The RuntimeException from reCreateFile is turned into a failed
                        // REPLY_ERROR result carrying its message, so nothing is sent.
                        return new ResultMsg(sModel.getCard().getCardId(), null, false, e.getMessage(), ResultCode.DeviceSetTimeError, TransmitState.REPLY_ERROR);
                    }
                    String cardIp = sModel.getCard().getNetParams().getIpAddress();
                    // The service reads the rebuilt file at getCreateFilePath(), not the template
                    // at getFilePath().
                    TransmitSmartSettingsService service = new TransmitSmartSettingsService(cardIp, sModel.getCreateFilePath(), sSettingModel.getCardId());
                    resultMsg = service.run();
                }
            }
        } else {
            resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setArg2(0);
            resultMsg.setState(TransmitState.TIME_OUT);
        }
        return resultMsg;
    }

    /***
     * 获取卡的屏参
     */
    @Override
    public ScreenSettingModel getScreenSetting(ResultMsg resultMsg) {
        // A card id missing from CardManager returns null and leaves resultMsg untouched.
        Card card = CardManager.getInstance().getCard(resultMsg.getCardId());
        ScreenSettingModel screenParas=null;
        if(card!=null){
            screenParas=getSimpleColorScreenSettings(card, resultMsg);
        }
        return screenParas;
    }

    /***
     * 向卡发送清屏指令(CLEAR_DATA)，参数为指令类型
     */
    @Override
    public ResultMsg ScreenTest(Card card, int type) {
        NetParams netParams = card.getNetParams();
        // Byte 0 is the block length, 2. Byte 1 is the caller's type cast to a byte, so only its
        // low 8 bits are sent.
        byte[] parasBytes = new byte[]{0x02, (byte) type};
        ResultMsg resultMsg;
        // The reply is returned as the result, with no retry and no conversion.
        Operate operate = Operate.createCommand(Command.CLEAR_DATA, parasBytes, 2);
        TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
        resultMsg = service.run();
        boolean isSuccess = resultMsg.isSuccess();
        resultMsg.setSuccess(isSuccess);
        return resultMsg;
    }

    /***
     * 获取卡的屏参字节
     */
    @Override
    public byte[] getScreenParamters(Card card) {
        // The card must be a SimpleColorCard, or the cast throws ClassCastException.
        byte[] parasBytes = TransmitParasHelper.setParameterBytes((SimpleColorCard) card);
        return parasBytes;
    }

    /**
     * The int SYNC_TYPE is mapped to a GetResultType. Each branch either builds a
     * BrightSettingsViewModel or falls back one level: sync, then file, then default, and card,
     * then default.
     */
    private BrightModel getSimpleColorBright(Card card, ResultMsg resultMsg, int SYNC_TYPE) throws Exception {
        BrightSettingsViewModel result;
        GetResultType type = EnumHelper.valueOf(GetResultType.class, SYNC_TYPE);
        if (type == GetResultType.FromSyncType) {
            try {
                NetParams netParams = card.getNetParams();
                // The query command bytes come from PacketConstants.commandB and are sent without
                // a separate length prefix.
                byte[] params = TransmitParasHelper.getCommandbytes(PacketConstants.commandB);
                Operate operate = Operate.createCommand(params, params.length);
                TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
                ResultMsg msg = service.run();
                boolean success = msg.isSuccess();
                if (success) {
                    resultMsg.setState(TransmitState.SUCCESS);
                    resultMsg.setCode(ResultCode.Success);
                    resultMsg.setSuccess(true);
                    // The reply object is cast to CardSyncModel; its brightness mode goes through
                    // getBrightTypeEnum, so 1 is Auto, 2 is ByTimePeriod and anything else is
                    // Default.
                    CardSyncModel cardSyncModel = (CardSyncModel) msg.getObj();
                    // 亮度模式(1:自动亮度,2:3段时间亮度)
                    BrightModel.BrightType brightType = getBrightTypeEnum(cardSyncModel.getnBrightnessMode());
                    // 默认亮度
                    int percent = RangeClamp.incrementClamped(cardSyncModel.getnCustomBrightValue());
                    result = new BrightSettingsViewModel(brightType, percent);
                    List<BrightSettingsViewModel.BrightItemViewModel> viewModels = new ArrayList<>();
                    // 3个时间段是否使用单独亮度
                    boolean[] brightEnables = cardSyncModel.getbArrUseBright();
                    // 3个时间段单独亮度值（亮度模式=3段时间亮度时使用）
                    int[] brightPercents = cardSyncModel.getnArrBrightValue();
                    // Percentages from the card reply are converted in place through
                    // incrementClamped. The cached-card and file paths use their stored values
                    // without this conversion.
                    for (int i = 0; i < brightPercents.length; i++) {
                        brightPercents[i] = RangeClamp.incrementClamped(brightPercents[i]);
                    }
                    // 3个时间段单独亮度值对应的时间（亮度模式=3段时间亮度时使用）
                    int[] brightTimes = cardSyncModel.getnArrBrightTime();
                    // The three per-period arrays from the reply must each hold at least three
                    // entries. A shorter one throws, and the catch below falls back to the config
                    // file.
                    for (int i = 0; i < 3; i++) {
                        BrightSettingsViewModel.BrightItemViewModel itemViewModel = Objects.requireNonNull(result).new BrightItemViewModel(brightEnables[i], DateUtils.secondsToTime(brightTimes[i]), brightPercents[i]);
                        viewModels.add(itemViewModel);
                    }
                    result.setViewModels(viewModels);
                } else {
                    // A failed sync keeps whatever state and code resultMsg already had and adds
                    // only this error text before the file fallback sets its own status.
                    resultMsg.setErrorMsg("sync failed");
                    result = getBrightFromFileOrDefault(resultMsg, card, GetResultType.FromFileType);
                }
            } catch (Exception e) {
                // Any exception in the sync path, including a cast or index failure, is logged and
                // falls back to the config file, with its message as the error text.
                Log.e("Error", e.getMessage());
                resultMsg.setErrorMsg(e.getMessage());
                result = getBrightFromFileOrDefault(resultMsg, card, GetResultType.FromFileType);
            }
        } else if (type == GetResultType.FromCardType) {
            // A null card passes the cast and takes the default branch. A card of another class
            // throws ClassCastException out of this method.
            SimpleColorCard simpleColorCard = (SimpleColorCard) card;
            if (simpleColorCard != null && simpleColorCard.getBrightNessParams() != null) {
                SimpleColorCard.BrightNessParams brightNessParams = simpleColorCard.getBrightNessParams();
                BrightModel.BrightType brightType = brightNessParams.getBrightType();
                // Cached card values are used as stored and are not passed through
                // incrementClamped.
                int percent = brightNessParams.getDefaultBrightValue();
                result = new BrightSettingsViewModel(brightType, percent);
                List<BrightSettingsViewModel.BrightItemViewModel> viewModels = new ArrayList<>();
                boolean[] brightEnables = new boolean[3];
                brightEnables[0] = brightNessParams.getIsFirstBrightEnableEnable();
                brightEnables[1] = brightNessParams.getIsSecondBrightEnable();
                brightEnables[2] = brightNessParams.getIsThirdBrightEnable();
                int[] brightPercents = new int[]{brightNessParams.getFirstBrightValue(), brightNessParams.getSecondBrightValue(), brightNessParams.getThirdBrightValue()};
                int[] brightTimes = new int[]{brightNessParams.getFirstBrightTimeSeconds(), brightNessParams.getSecondBrightTimeSeconds(), brightNessParams.getThirdBrightTimeSeconds()};
                for (int i = 0; i < 3; i++) {
                    BrightSettingsViewModel.BrightItemViewModel itemViewModel = Objects.requireNonNull(result).new BrightItemViewModel(brightEnables[i], DateUtils.secondsToTime(brightTimes[i]), brightPercents[i]);
                    viewModels.add(itemViewModel);
                }
                result.setViewModels(viewModels);
                // Only the code is set here; success and state keep whatever the caller put in
                // resultMsg.
                resultMsg.setCode(ResultCode.Success);
            } else {
                resultMsg.setErrorMsg("sync from card failed");
                // Missing cached parameters skip the file and go straight to the default model.
                result = getBrightFromFileOrDefault(resultMsg, card, GetResultType.FromDefaultData);
            }
        } else if (type == GetResultType.FromFileType) {
            try {
                // getBrightFromFileOrDefault catches JSON errors itself; this catch handles any
                // other exception, such as one from FileHelper, by using the default model.
                result = getBrightFromFileOrDefault(resultMsg, card, type);
            } catch (Exception e) {
                resultMsg.setErrorMsg("sync from file failed");
                result = getBrightFromFileOrDefault(resultMsg, card, GetResultType.FromDefaultData);
            }
        } else {
            // Every other GetResultType, including FromDefaultData, gets the empty default model.
            result = getBrightByDefault(resultMsg);
        }
        return result;
    }

    /**
     * The source is picked from resultMsg.getArg1(). The fallbacks are sync, then cached
     * SwitchParams, then the Switch config file, then a default model.
     */
    private TimeSwitchModel getSimpleColorTimeSwitch(ResultMsg resultMsg, Card card) {
        int arg1 = resultMsg.getArg1();
        GetResultType type = EnumHelper.valueOf(GetResultType.class, arg1);
        TimeSwitchModel result = null;
        CardSyncModel cardSyncModel;
        if (type == GetResultType.FromSyncType) {
            NetParams netParams = card.getNetParams();
            // The query command comes from PacketConstants.commandA. No exception is caught in
            // this path, so a failure inside run or a bad cast reaches the caller.
            byte[] params = TransmitParasHelper.getCommandbytes(PacketConstants.commandA);
            Operate operate = Operate.createCommand(params, params.length);
            TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
            ResultMsg msg = service.run();
            if (msg.isSuccess()) {
                resultMsg.setState(TransmitState.SUCCESS);
                resultMsg.setCode(ResultCode.Success);
                resultMsg.setSuccess(true);
                cardSyncModel = (CardSyncModel) msg.getObj();
                // Calendar.getInstance starts from the current moment, so only hour, minute and
                // second are set. The date and the milliseconds stay those of now.
                Calendar openTime = Calendar.getInstance();
                int nBootUpTimeResult = cardSyncModel.getnBootuUpTime();
                // A boot-up value in seconds of the day is split into hour and minute, and the
                // remaining seconds are dropped. For example 30600 gives hour 8 and minute (30600
                // - 28800) / 60 = 30, so 08:30.
                int hour = nBootUpTimeResult / 3600;
                openTime.set(Calendar.HOUR_OF_DAY, hour);
                openTime.set(Calendar.MINUTE, (nBootUpTimeResult - hour * 3600) / 60);
                openTime.set(Calendar.SECOND, 0);

                Calendar closeTime = Calendar.getInstance();
                int nShutDownTimeResult = cardSyncModel.getnShutDownTime();
                // A negative shutdown value is wrapped forward by one day. For example -3600
                // becomes 82800, which is 23:00. The boot-up value gets no such wrap.
                if (nShutDownTimeResult < 0) {
                    nShutDownTimeResult += 60 * 60 * 24;
                }
                int hour2 = nShutDownTimeResult / 3600;
                closeTime.set(Calendar.HOUR_OF_DAY, hour2);
                closeTime.set(Calendar.MINUTE, (nShutDownTimeResult - hour2 * 3600) / 60);
                closeTime.set(Calendar.SECOND, 0);

                boolean enable = cardSyncModel.getbUseTimerSwitch();

                result = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel(enable, openTime, closeTime);
            } else {
                // When the sync fails but the card has cached SwitchParams, the result is still
                // marked successful, and only the error text records that the sync failed.
                if (((SimpleColorCard) card).getSwitchParams() != null) {
                    resultMsg.setState(TransmitState.SUCCESS);
                    resultMsg.setCode(ResultCode.Success);
                    resultMsg.setSuccess(true);
                    resultMsg.setErrorMsg("Sync failed! get bright from card!");
                    SimpleColorCard.SwitchParams switchParams = ((SimpleColorCard) card).getSwitchParams();
                    result = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel(switchParams.getEnable(), switchParams.getSwitchOnCalendar(), switchParams.getSwitchOffCalendar());
                } else {
                    // With no cached SwitchParams, the method reads the Switch config file.
                    result = getTimeSwitchFromFileOrDefault(resultMsg, card, GetResultType.FromFileType);
                }
            }
        } else if (type == GetResultType.FromCardType) {
            // Reading from the card uses only the cached SwitchParams, without sending anything;
            // the card must be a SimpleColorCard for the cast.
            if (((SimpleColorCard) card).getSwitchParams() != null) {
                resultMsg.setState(TransmitState.SUCCESS);
                resultMsg.setCode(ResultCode.Success);
                resultMsg.setSuccess(true);
                SimpleColorCard.SwitchParams switchParams = ((SimpleColorCard) card).getSwitchParams();
                result = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel(switchParams.getEnable(), switchParams.getSwitchOnCalendar(), switchParams.getSwitchOffCalendar());
            } else {
                result = getTimeSwitchFromFileOrDefault(resultMsg, card, GetResultType.FromFileType);
            }
        } else if (type == GetResultType.FromFileType) {
            result = getTimeSwitchFromFileOrDefault(resultMsg, card, GetResultType.FromFileType);
        } else {
            // Every other type, including FromDefaultData, goes to the default model through the
            // same helper.
            result = getTimeSwitchFromFileOrDefault(resultMsg, card, GetResultType.FromDefaultData);
        }
        return result;
    }

    /**
     * Always sends the commandC query. On success it builds the model from the reply; on failure
     * it returns a model with default hardware values.
     */
    private ScreenSettingModel getSimpleColorScreenSettings(final Card card, final ResultMsg resultMsg) {
        ScreenSettingViewModel result;
        NetParams netParams = card.getNetParams();
        byte[] bytes = TransmitParasHelper.getCommandbytes(PacketConstants.commandC);
        Operate operate = Operate.createCommand(bytes, bytes.length);
        TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
        ResultMsg msg = service.run();
        CardSyncModel cardSyncModel;
        // On success, status is written to the local reply msg, not to the resultMsg passed in.
        // On failure, the caller's resultMsg is marked as failed.
        if (msg.isSuccess()) {
            msg.setState(TransmitState.SUCCESS);
            msg.setCode(ResultCode.Success);
            msg.setSuccess(true);
            cardSyncModel = (CardSyncModel) msg.getObj();
            // The color and gray mode lookups are done by the card object, so the card must be a
            // SimpleColorCard.
            SimpleColorCard.ColorMode colorMode = ((SimpleColorCard) card).getColorModeByValue(cardSyncModel.getnScreenColor());
            SimpleColorCard.GrayMode grayMode = ((SimpleColorCard) card).getGrayModebyValue(cardSyncModel.getnScreenGray());
            int nScreenWidth = cardSyncModel.getnScreenWidth();
            int nScreenHeight = cardSyncModel.getnScreenHeight();
            result = new ScreenSettingViewModel(nScreenWidth, nScreenHeight, grayMode, colorMode);
            DataProperty dataProperty, oeProperty, lockProperty, clkProperty;
            dataProperty = result.getDataProperty(cardSyncModel.getnDataPolarity());
            oeProperty = result.getDataProperty(cardSyncModel.getnOEPolarity());
            lockProperty = result.getDataProperty(cardSyncModel.getnLockingPolarity());
            clkProperty = result.getDataProperty(cardSyncModel.getCLK());
            // The 138 flag is true only when the reply field is exactly 1.
            boolean isUsing138 = cardSyncModel.getbUse138() == 1;
            // A refresh frequency of 0 is replaced with 1; any other value, including a negative
            // one, is kept.
            int frequency = cardSyncModel.getnRefreshFrequency() == 0 ? 1 : cardSyncModel.getnRefreshFrequency();
            int removeLine = cardSyncModel.getLineRemove();
            int scanFrequency = cardSyncModel.getScanFrequence();
            // The constructor takes, in order: data, OE, lock and CLK polarity, the mirror value
            // converted the same way, the 138 flag, frequency, line removal and scan frequency.
            ScreenSettingViewModel.HardWareSettingViewModel hardWareModel = new ScreenSettingViewModel.HardWareSettingViewModel(dataProperty, oeProperty, lockProperty, clkProperty, result.getDataProperty(cardSyncModel.getnDataMirror()), isUsing138, frequency, removeLine, scanFrequency);
            result.setHardWareSettingViewModel(hardWareModel);
            result.setSingleHeight(cardSyncModel.getSingleHeight());
            result.setSingleWidth(cardSyncModel.getSingleWidth());
            result.setFileId(cardSyncModel.getSsFileId());
        } else {
            // The caller's resultMsg takes the reply's state, code UpgradeFail and success false.
            resultMsg.setState(msg.getState());
            resultMsg.setCode(ResultCode.UpgradeFail);
            resultMsg.setSuccess(false);
            result = new ScreenSettingViewModel();
            // Failure defaults, in the same argument order: data HighPolarity, the other four
            // LowPolarity, no 138, frequency 1, line removal 80 and scan 1.
            ScreenSettingViewModel.HardWareSettingViewModel hardWareModel = new ScreenSettingViewModel.HardWareSettingViewModel(DataProperty.HighPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, false, 1, 80, 1);
            result.setHardWareSettingViewModel(hardWareModel);
        }

        return result;
    }

    /**
     * Builds the full screen parameter block from the card plus the model's width, height, color
     * mode and gray mode, sends it once as SET_SCREEN_PARAMETER, and returns the reply as is.
     */
    private ResultMsg SendScreenParamters(final ScreenSettingModel sSettingModel) {
        // Both casts are required: the model must be a ScreenSettingViewModel and its card a
        // SimpleColorCard.
        SimpleColorCard simpleColorCard = (SimpleColorCard) ((ScreenSettingViewModel) sSettingModel).getCard();
        byte[] allParasBytes = TransmitParasHelper.setParameterBytes(simpleColorCard, sSettingModel.getWidth(), sSettingModel.getHeight(), ((ScreenSettingViewModel) sSettingModel).getColorMode(), ((ScreenSettingViewModel) sSettingModel).getGrayMode());
        TransmitCmdService service = new TransmitCmdService(simpleColorCard.getNetParams().getIpAddress(), Operate.createCommand(Command.SET_SCREEN_PARAMETER, allParasBytes, allParasBytes.length).getPacket());
        ResultMsg msg = null;
        msg = service.run();
        return msg;
    }

    private ResultMsg SendRebootCmd(Card card, final ResultMsg resultMsg) {
        // Length byte 2 followed by sub-byte 0x00. setScreenSwitch sends the same REBOOT command
        // with other sub-bytes.
        byte[] reboot = new byte[]{0x02, 0x00};
        TransmitCmdService service = new TransmitCmdService(card.getNetParams().getIpAddress(), Operate.createCommand(Command.REBOOT, reboot, reboot.length).getPacket());
        // The reply is returned, but setScreenPara does not read it.
        return service.run();
    }

    /**
     * FromDefaultData goes straight to the default model. Any other type reads the Switch config
     * file from the Context carried by resultMsg.
     */
    private TimeSwitchModel getTimeSwitchFromFileOrDefault(ResultMsg resultMsg, Card card, GetResultType type) {
        TimeSwitchModel result = null;
        if (type == GetResultType.FromDefaultData) {
            result = getDefaultTimeSwitchByDefault(resultMsg, card);
        } else {
            Context context = resultMsg.getContext();
            String configFilePath = FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.Switch);
            if (FileHelper.fileIsExist(configFilePath)) {
                try {
                    String strFileContent = FileHelper.ReadFile(configFilePath);
                    JSONObject object = new JSONObject(strFileContent);
                    // getBoolean and getInt throw JSONException when a key is missing or has the
                    // wrong type. Any such error gives an empty model with success false and state
                    // UNKNOWN.
                    boolean mEnable = object.getBoolean("mEnable");
                    int mSwitchOnTime = object.getInt("mSwitchOnTime");
                    int mSwitchOffTime = object.getInt("mSwitchOffTime");
                    Calendar openCalendar = Calendar.getInstance();
                    // Same split as the sync path. For example 72000 gives hour 20 and minute 0.
                    // Negative stored values are not wrapped here.
                    int hour = mSwitchOnTime / 3600;
                    openCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    openCalendar.set(Calendar.MINUTE, (mSwitchOnTime - hour * 3600) / 60);
                    openCalendar.set(Calendar.SECOND, 0);

                    Calendar closeCalendar = Calendar.getInstance();
                    int hour2 = mSwitchOffTime / 3600;

                    closeCalendar.set(Calendar.HOUR_OF_DAY, hour2);
                    closeCalendar.set(Calendar.MINUTE, (mSwitchOffTime - hour2 * 3600) / 60);
                    closeCalendar.set(Calendar.SECOND, 0);
                    result = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel(mEnable, openCalendar, closeCalendar);
                    // The code field is not set on this success path, unlike the brightness file
                    // reader.
                    resultMsg.setSuccess(true);
                    resultMsg.setState(TransmitState.SUCCESS);
                } catch (JSONException e) {
                    resultMsg.setErrorMsg("Json Resolve Error, Use default bright data!");
                    resultMsg.setSuccess(false);
                    resultMsg.setState(TransmitState.UNKNOWN);
                    result = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel();
                }
            } else {
                // A missing file gives an empty model and marks resultMsg as failed with state
                // UNKNOWN.
                resultMsg.setErrorMsg("File not exist!");
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.UNKNOWN);
                result = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel();
            }
        }
        return result;
    }

    private TimeSwitchModel getDefaultTimeSwitchByDefault(ResultMsg resultMsg, Card card) {
        TimeSwitchModel result;
        // Both branches report success with arg1 set to 3. They differ only in which package's
        // TimeSwitchViewModel is created.
        if (card.getType() == CardType.SIMPLE_COLOR) {
            resultMsg.setSuccess(true);
            resultMsg.setCode(ResultCode.Success);
            resultMsg.setArg1(3);
            result = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel();
        } else {
            resultMsg.setSuccess(true);
            resultMsg.setCode(ResultCode.Success);
            resultMsg.setArg1(3);
            result = new com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel();
        }
        return result;
    }

    /**
     * Reads the Luminance config file from the Context carried by resultMsg, or goes straight to
     * the default model for FromDefaultData.
     */
    private BrightSettingsViewModel getBrightFromFileOrDefault(ResultMsg resultMsg, Card card, GetResultType type) {
        BrightSettingsViewModel result;
        if (type == GetResultType.FromDefaultData) {
            result = getBrightByDefault(resultMsg);
        } else {
            Context context = resultMsg.getContext();
            String configFilePath = FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.Luminance);
            if (FileHelper.fileIsExist(configFilePath)) {
                try {
                    String strFileContent = FileHelper.ReadFile(configFilePath);
                    JSONObject object = new JSONObject(strFileContent);
                    // optInt and optBoolean return 0 or false for missing keys, so a file with few
                    // keys still parses, with zero percents and times.
                    int defaultBrightValue = object.optInt("defaultBrightValue");
                    int firstBrightValue = object.optInt("firstBrightValue");
                    int secondBrightValue = object.optInt("secondBrightValue");
                    int thirdBrightValue = object.optInt("thirdBrightValue");
                    int firstBrightTimeSeconds = object.optInt("firstBrightTimeSeconds");
                    int secondBrightTimeSeconds = object.optInt("secondBrightTimeSeconds");
                    int thirdBrightTimeSeconds = object.optInt("thirdBrightTimeSeconds");
                    boolean isFirstBrightEnable = object.optBoolean("isFirstBrightEnable");
                    boolean isSecondBrightEnable = object.optBoolean("isSecondBrightEnable");
                    boolean isThirdBrightEnable = object.optBoolean("isThirdBrightEnable");
                    // The stored brightType goes through the same 1 and 2 mapping as the reply
                    // value, and anything else becomes Default.
                    int brightTypeValue = object.optInt("brightType");
                    BrightModel.BrightType brightType = getBrightTypeEnum(brightTypeValue);
                    result = new BrightSettingsViewModel(brightType, defaultBrightValue);
                    List<BrightSettingsViewModel.BrightItemViewModel> viewModels = new ArrayList<>();
                    boolean[] brightEnables = new boolean[3];
                    brightEnables[0] = isFirstBrightEnable;
                    brightEnables[1] = isSecondBrightEnable;
                    brightEnables[2] = isThirdBrightEnable;
                    // File values are used as stored and are not passed through incrementClamped.
                    int[] brightPercents = new int[]{firstBrightValue, secondBrightValue, thirdBrightValue};
                    int[] brightTimes = new int[]{firstBrightTimeSeconds, secondBrightTimeSeconds, thirdBrightTimeSeconds};
                    for (int i = 0; i < 3; i++) {
                        BrightSettingsViewModel.BrightItemViewModel itemViewModel = Objects.requireNonNull(result).new BrightItemViewModel(brightEnables[i], DateUtils.secondsToTime(brightTimes[i]), brightPercents[i]);
                        viewModels.add(itemViewModel);
                    }
                    result.setViewModels(viewModels);
                    resultMsg.setSuccess(true);
                    resultMsg.setCode(ResultCode.Success);
                } catch (JSONException e) {
                    // On bad JSON, success becomes false, but getBrightByDefault then sets the
                    // code to Success, so the two fields disagree.
                    resultMsg.setErrorMsg("Json Resolve Error, Use default bright data!");
                    resultMsg.setSuccess(false);
                    result = getBrightByDefault(resultMsg);
                }
            } else {
                // A missing file ends in the same way: success false and code Success.
                resultMsg.setErrorMsg("File not exist!");
                resultMsg.setSuccess(false);
                result = getBrightByDefault(resultMsg);
            }
        }
        return result;
    }

    /**
     * Only the code is touched. Success, state and error text keep whatever earlier steps wrote.
     */
    private BrightSettingsViewModel getBrightByDefault(ResultMsg resultMsg) {
        resultMsg.setCode(ResultCode.Success);
        return new BrightSettingsViewModel();
    }

    /**
     * Patches the hardware fields of a screen-parameter template and writes the result to
     * getCreateFilePath(). The source at getFilePath() is only read, never changed. The template
     * comes from the file at getFilePath() if it exists, otherwise from getFileData(). It must be
     * at least 61 bytes, because offsets up to 60 are written. Any exception, including an
     * out-of-range index, is printed, logged and rethrown as a RuntimeException, and the file
     * may then not be written.
     */
    private void reCreateFile(ScreenSettingViewModel sModel) {
        try {
            String filePath = sModel.getFilePath();
            // The 1024-byte buffer limits the file path: a template file longer than 1024 bytes
            // overflows b while being read and ends in the RuntimeException.
            byte[] b = new byte[1024];
            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = sModel.getHardWareSettingViewModel();
            File f = new File(filePath);
            // The file is read one byte at a time until read returns -1.
            if (f.exists()) {
                InputStream in = new FileInputStream(f);
                try {
                    int temp;
                    int len = 0;
                    while ((temp = in.read()) != -1)
                        b[len++] = (byte) temp;
                } finally {
                    in.close();
                }
            } else if (sModel.getFileData() != null && sModel.getFileData().length > 0) {
                b = sModel.getFileData();
            }
            int length = 0;
            long fileTotalLength = 0;
            // The output length is the file's length when it exists, otherwise the length of b.
            if (f.exists()) {
                length = (int) f.length();
                fileTotalLength = f.length();
            } else {
                length = b.length;
                fileTotalLength = b.length;
            }
            byte[] byteContent = new byte[length];
            for (int i = 0; i < length; i++) {
                byteContent[i] = b[i];
            }
            // A line removal value outside 0 to 100 is replaced with 80. For example 120 gives 80,
            // and 100 is kept.
            int line = hardWareSettingViewModel.getLineRemove();
            if (line < 0 || 100 < line) {
                line = 80;
            }
            // A priority outside 0 to 2 is replaced with 1.
            int priority = hardWareSettingViewModel.getPriorityType();
            if (priority < 0 || priority > 2) {
                priority = 1;
            }
            // The CLK polarity ordinal must be 0 or 1, or it is replaced with 1.
            int clk = hardWareSettingViewModel.getCLKPolarity().ordinal();
            if (clk != 0 && clk != 1) {
                clk = 1;
            }
            // Java bytes are signed, so template values 0x80 to 0xFF read as negative and are
            // replaced with 0.
            int light2off = byteContent[58];
            if (light2off < 0) {
                light2off = 0;
            }
            // Byte 59 is kept only when it is 0 or 1; otherwise it is replaced with 0.
            int pxl = byteContent[59];
            if (pxl != 0 && pxl != 1) {
                pxl = 0;
            }
            // The IC type must be 0 or 1, or it is replaced with 0.
            int ic = hardWareSettingViewModel.getIcType();
            if (ic != 0 && ic != 1) {
                ic = 0;
            }
            // 第6字节按位保存数据极性、OE极性、138译码器和锁存极性
            byte[] sixBinarys = CardSyncModel.getSixBinaryToIntResult(byteContent[6]);
            // Only entries 0, 1, 2 and 4 of the unpacked byte are replaced, so entry 3 and any
            // others keep the template's values. The data and OE ordinals are written without a
            // range check.
            int first = hardWareSettingViewModel.getDataPolarity().ordinal();
            int second = hardWareSettingViewModel.getOEPolarity().ordinal();
            int third = hardWareSettingViewModel.getisUsing138() ? 1 : 0;
            int five = hardWareSettingViewModel.getLockMemeryPolarity().ordinal();
            if (five != 0 && five != 1) {
                five = 0;
            }
            sixBinarys[0] = (byte) first;
            sixBinarys[1] = (byte) second;
            sixBinarys[2] = (byte) third;
            sixBinarys[4] = (byte) five;
            byteContent[6] = (byte) CardSyncModel.getSixBinaryResult(sixBinarys);

            // The clock frequency is split by intTo2Bytes into two bytes that are stored at
            // offsets 13 and 14 in the order it returns.
            int clock = hardWareSettingViewModel.getClockFrequence();
            byte[] freshBytes = CardSyncModel.intTo2Bytes(clock);

            // A scan value outside 0 to 9 is replaced with 1. For example 12 gives 1.
            int scan = hardWareSettingViewModel.getScanFrequence();
            if (scan < 0 || scan > 9) {
                scan = 1;
            }

            // These writes reach offset 60, which is why the template must hold at least 61 bytes.
            byteContent[13] = freshBytes[0];
            byteContent[14] = freshBytes[1];
            byteContent[15] = (byte) priority;
            byteContent[43] = (byte) ic;
            byteContent[53] = (byte) clk;
            byteContent[55] = (byte) line;
            byteContent[58] = (byte) light2off;
            byteContent[59] = (byte) pxl;
            byteContent[60] = (byte) scan;

            // The patched content is copied back into b and then into an array of exactly
            // fileTotalLength bytes, so the output has the template's length.
            for (int i = 0; i < fileTotalLength; i++) {
                b[i] = byteContent[i];
            }
            byte[] fileBytes = new byte[(int) fileTotalLength];
            for (int i = 0; i < fileTotalLength; i++) {
                fileBytes[i] = b[i];
            }
            File file = new File(sModel.getCreateFilePath());
            // The output file at getCreateFilePath() is created or overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(fileBytes);
            fos.close();
            Log.d("Fenvinor-Screen", "FenvinorLog:发送硬件设置文件-数据极性:" + first + ",OE极性----> " + second + ",锁存极性----> " + five + ",CLK极性----> " + clk + ",138译码器" + third + ",ic----> " + ic + ",line----> " + line + ",memory----> " + hardWareSettingViewModel.getMemorySize() + ",priority----> " + priority + ",scan----> " + scan + ",clock----> " + clock);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Fenvinor-Screen", "FenvinorLog:发送硬件设置文件-Error:" + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps 1 to Auto and 2 to ByTimePeriod; every other value, such as 0 or 3, gives Default.
     */
    private BrightModel.BrightType getBrightTypeEnum(int brightType) {
        BrightModel.BrightType type1 = BrightModel.BrightType.Default;
        if (brightType == 1) {
            type1 = BrightModel.BrightType.Auto;
        } else if (brightType == 2) {
            type1 = BrightModel.BrightType.ByTimePeriod;
        }
        return type1;
    }

    /***
     * 点亮/灭屏
     * @param screenSwitch 点亮/灭屏
     */
    @Override
    public ResultMsg setScreenSwitch(Card card, ScreenSwitch screenSwitch) {
        NetParams netParams = card.getNetParams();
        byte[] parasBytes = new byte[2];
        parasBytes[0] = 0x02;
        // ON sends sub-byte 0x03 and every other value sends 0x02, after length byte 2.
        parasBytes[1] = screenSwitch == ScreenSwitch.ON ? (byte) 0x03 : (byte) 0x02;
        // The command is REBOOT, the same one SendRebootCmd uses with sub-byte 0x00.
        Operate operate = Operate.createCommand(Command.REBOOT, parasBytes, parasBytes.length);
        TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
        // Retries are switched off before the single run, as in setProgramIndex and
        // countingOrTiming.
        service.setDisableRetry();
        return service.run();
    }

    @Override
    public ResultMsg setProgramIndex(Card card, int programIndex) {
        NetParams netParams = card.getNetParams();
        byte[] parasBytes = new byte[3];
        parasBytes[0] = 0x03;
        // The 3-byte block is length byte 3 followed by the two bytes intTo2Bytes returns for the
        // program index, in that order.
        byte[] indexBytes = CardSyncModel.intTo2Bytes(programIndex);
        parasBytes[1] = indexBytes[0];
        parasBytes[2] = indexBytes[1];
        Operate operate = Operate.createCommand(Command.CHANGE_PROGRAM_INDEX, parasBytes, parasBytes.length);
        TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
        service.setDisableRetry();
        return service.run();
    }

    @Override
    public ResultMsg countingOrTiming(Card card, CountTimeType countTimeType) {
        NetParams netParams = card.getNetParams();
        // The 11-byte block starts with its length, 0x0B. Byte 1 is the action code, and the last
        // byte is 0xFF.
        byte[] parasBytes = new byte[11];
        parasBytes[0] = 0x0B;
        // Each CountTimeType value sets its own action code, for example COUNT_RESET gives 0x06
        // and TIME_START gives 0x03.
        switch (countTimeType) {
            case COUNT_ADD:
                parasBytes[1] = 0x00;
                break;
            case COUNT_SUBTRACT:
                parasBytes[1] = 0x01;
                break;
            case COUNT_RESET:
                parasBytes[1] = 0x06;
                break;
            case TIME_START:
                parasBytes[1] = 0x03;
                break;
            case TIME_STOP:
                parasBytes[1] = 0x04;
                break;
            case TIME_RESET:
                parasBytes[1] = 0x05;
                break;
            // A value not listed above leaves byte 1 at 0x00, the same code that COUNT_ADD sends.
            default:
                break;
        }
        // Bytes 2 to 8 are set to zero here, and byte 9 is never assigned, so it stays at Java's
        // default of zero.
        for (int i = 2; i <= 8; i++) {
            parasBytes[i] = 0x00;
        }
        parasBytes[10] = (byte) 0xFF;
        Operate operate = Operate.createCommand(Command.COUNTING_TIMING, parasBytes, parasBytes.length);
        TransmitCmdService service = new TransmitCmdService(netParams.getIpAddress(), operate.getPacket());
        service.setDisableRetry();
        return service.run();
    }
}
