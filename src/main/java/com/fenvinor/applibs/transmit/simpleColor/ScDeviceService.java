/*
 * Builds command payloads for a simple-colour display controller card and sends them to the card's
 * IP address. Most setters turn a view model into a byte array, usually with its length in byte 0,
 * and wrap it in a Packet with a Command. A TransmitCmdService sends it, and the reply becomes a
 * ResultMsg with the card id and a TransmitState. Program files and rebuilt hardware-settings
 * files go through separate file transfer services. Getters for brightness and timed switching
 * choose a source from a GetResultType code: a live GET_PARAMETERS query, the SimpleColorCard's
 * in-memory params, a JSON config file, or model defaults. They fall back to another source when
 * one fails and write the outcome into the caller's ResultMsg.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.RangeClamp;
import com.fenvinor.applibs.data.PacketConstants;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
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
import com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method creates its own Packet and transmit service, so nothing is carried over between
 * calls; the only field is the log tag.
 */
public class ScDeviceService {

    private static final String TAG = "ScDeviceService";

    /**
     * run() is called directly rather than through a Thread, so the transfer executes on whichever
     * thread calls this method; the handler is passed to the service for it to report through.
     */
    public void sendProgram(Card card, Handler transmitHandler, String filePath) {
        //1.创建文件发送服务
        TransmitFileService dataFramingTransmitService = new TransmitFileService(card, filePath, transmitHandler);
        //2.执行传输
        dataFramingTransmitService.run();
    }

    /**
     * 亮度设置.
     *
     * @param viewModel SimpleColor-BrightSetViewModel
     * @return ResultMsg 结果信息
     */
    public ResultMsg setBright(BrightModel viewModel) {
        ResultMsg msg;
        Card card = viewModel.getCard();
        try {
            // Fixed 15-byte payload: byte 0 holds the length 15 and the brightness parameters are
            // copied in from byte 1, so they must fit in 14 bytes or arraycopy throws and the
            // catch reports UNKNOWN.
            byte[] bytes = new byte[15];
            bytes[0] = (byte) bytes.length;

            // The cast requires the simple-colour subclass; any other BrightModel throws
            // ClassCastException and ends in an UNKNOWN result.
            BrightSettingsViewModel brightSettingViewModel = (BrightSettingsViewModel) viewModel;
            List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = brightSettingViewModel.getViewModels();
            // Exactly three time-period entries are read; a list shorter than three throws
            // IndexOutOfBoundsException, and entries past the third are ignored.
            BrightSettingsViewModel.BrightItemViewModel viewModel1 = itemViewModels.get(0);
            BrightSettingsViewModel.BrightItemViewModel viewModel2 = itemViewModels.get(1);
            BrightSettingsViewModel.BrightItemViewModel viewModel3 = itemViewModels.get(2);

            boolean[] isEnables = new boolean[]{viewModel1.getIsEnable(), viewModel2.getIsEnable(), viewModel3.getIsEnable()};
            int[] brightValues = new int[]{viewModel1.getPercent(), viewModel2.getPercent(), viewModel3.getPercent()};
            // Each period's time of day is turned into seconds by DateUtils before
            // TransmitDataHelper encodes it.
            int[] brightTimeSeconds = new int[]{
                    DateUtils.timeToSeconds(viewModel1.getTime()),
                    DateUtils.timeToSeconds(viewModel2.getTime()),
                    DateUtils.timeToSeconds(viewModel3.getTime())
            };

            byte[] brightnessParams = TransmitDataHelper.getBrightnessParams(
                    brightSettingViewModel.getType(),
                    brightSettingViewModel.getPercent(),
                    isEnables,
                    brightValues,
                    brightTimeSeconds
            );

            System.arraycopy(brightnessParams, 0, bytes, 1, brightnessParams.length);

            String ipAddress = card.getNetParams().getIpAddress();
            Packet packet = new Packet(Command.SET_LUMINANCE, bytes);
            TransmitCmdService transmitCmdService = new TransmitCmdService(ipAddress, packet);
            ResultMsg resultMsg = null;
            // Up to three attempts on the same service instance; the loop stops at the first
            // success, so resultMsg holds the reply of the last attempt made.
            for (int i = 0; i < 3; i++) {
                resultMsg = transmitCmdService.run();
                if (resultMsg.isSuccess()) {
                    break;
                }
            }
            // Failure after all three tries is reported as CALL_OVER_LIMIT, whatever state the
            // last reply carried.
            if (!resultMsg.isSuccess()) {
                //已超过最大尝试次数
                msg = new ResultMsg(card.getCardId(), false, TransmitState.CALL_OVER_LIMIT);
            } else {
                msg = new ResultMsg(card.getCardId(), true, TransmitState.SUCCESS);
            }
        } catch (Exception e) {
            // Any exception while building or sending, including a null card or network params, is
            // reported as UNKNOWN.
            msg = new ResultMsg(card.getCardId(), false, TransmitState.UNKNOWN);
        }
        return msg;
    }

    /**
     * 亮度获取
     *
     * @param msg  结果信息（含卡ID）
     * @param type 获取类型
     * @return BrightSettingsViewModel
     */
    public BrightModel getBright(ResultMsg msg, int type) {
        BrightSettingsViewModel viewModel;//返回数据放入viewModel中
        Card card = CardManager.getInstance().getCard(msg.getCardId());//获取当前Card

        // The int code is mapped to GetResultType; a code matching none of the three handled
        // constants falls to the final else, which returns a default model and leaves msg
        // unchanged.
        GetResultType getResultType = EnumHelper.valueOf(GetResultType.class, type);
        if (getResultType == GetResultType.FromSyncType) {
            //发送查询命令获取Card信息
            try {
                // commandB selects the parameter block the GET_PARAMETERS query asks for; a
                // successful reply carries a CardSyncModel in getObj().
                byte[] bytes = TransmitDataHelper.getCommandBytes(PacketConstants.commandB);
                String ipAddress = card.getNetParams().getIpAddress();
                Packet packet = new Packet(Command.GET_PARAMETERS, bytes);
                TransmitCmdService cmdService = new TransmitCmdService(ipAddress, packet);
                ResultMsg resultMsg = cmdService.run();//获取回复后的数据
                if (resultMsg.isSuccess()) {
                    // msg is the caller's object; success and state are written into it so the
                    // caller learns the data came from the device.
                    msg.setState(TransmitState.SUCCESS);
                    msg.setSuccess(true);
                    //从 CardSyncModel 中提取亮度信息组建BrightSettingsViewModel，亮度值需转换格式
                    CardSyncModel cardSyncModel = (CardSyncModel) resultMsg.getObj();

                    // Raw mode 1 maps to Auto, 2 to ByTimePeriod, and any other value to Default.
                    BrightModel.BrightType type_ = getBrightTypeEnum(cardSyncModel.getnBrightnessMode());
                    // Device brightness values pass through incrementClamped before use. Values from
                    // card memory and from the config file are used without this conversion.
                    int percent = RangeClamp.incrementClamped(cardSyncModel.getnCustomBrightValue());
                    viewModel = new BrightSettingsViewModel(type_, percent);


                    List<BrightSettingsViewModel.BrightItemViewModel> viewModels = new ArrayList<>();
                    boolean[] isEnable = cardSyncModel.getbArrUseBright();
                    int[] customerBright = cardSyncModel.getnArrBrightValue();
                    // Each period brightness from the device goes through the same conversion as
                    // the custom value above.
                    for (int i = 0; i < customerBright.length; i++) {
                        customerBright[i] = RangeClamp.incrementClamped(customerBright[i]);
                    }
                    int[] customerTime = cardSyncModel.getnArrBrightTime();
                    // Only the first three entries of each array are used; an array shorter than
                    // three throws and the catch falls back to the config file.
                    for (int i = 0; i < 3; i++) {
                        // BrightItemViewModel is an inner class, so each item is created through
                        // the owning viewModel instance.
                        BrightSettingsViewModel.BrightItemViewModel itemViewModel =
                                Objects.requireNonNull(viewModel).new
                                        BrightItemViewModel(isEnable[i], DateUtils.secondsToTime(customerTime[i]), customerBright[i]);
                        viewModels.add(itemViewModel);
                    }
                    viewModel.setViewModels(viewModels);
                } else {
                    //查询失败，从配置文件中读取
                    viewModel = getBrightFromFileOrDefault(msg, card, GetResultType.FromFileType);
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                //出现异常 从配置文件中读取
                viewModel = getBrightFromFileOrDefault(msg, card, GetResultType.FromFileType);
            }
        } else if (getResultType == GetResultType.FromCardType) {
            //从 Card内存中读取
            SimpleColorCard simpleColorCard = ((SimpleColorCard) card);
            // A null card, or a card with no stored brightness params, yields model defaults
            // rather than a config file read.
            if (simpleColorCard != null && simpleColorCard.getBrightNessParams() != null) {
                SimpleColorCard.BrightNessParams brightNessParams = simpleColorCard.getBrightNessParams();
                BrightModel.BrightType brightType_ = brightNessParams.getBrightType();
                int percent = brightNessParams.getDefaultBrightValue();
                viewModel = new BrightSettingsViewModel(brightType_, percent);

                List<BrightSettingsViewModel.BrightItemViewModel> viewModels = new ArrayList<>();
                boolean[] isEnable = new boolean[3];
                isEnable[0] = brightNessParams.getIsFirstBrightEnableEnable();
                isEnable[1] = brightNessParams.getIsSecondBrightEnable();
                isEnable[2] = brightNessParams.getIsThirdBrightEnable();

                int[] customerBright = new int[3];
                customerBright[0] = brightNessParams.getFirstBrightValue();
                customerBright[1] = brightNessParams.getSecondBrightValue();
                customerBright[2] = brightNessParams.getThirdBrightValue();

                int[] customerTime = new int[3];
                customerTime[0] = brightNessParams.getFirstBrightTimeSeconds();
                customerTime[1] = brightNessParams.getSecondBrightTimeSeconds();
                customerTime[2] = brightNessParams.getThirdBrightTimeSeconds();

                for (int i = 0; i < 3; i++) {
                    BrightSettingsViewModel.BrightItemViewModel itemViewModel =
                            Objects.requireNonNull(viewModel).new
                                    BrightItemViewModel(isEnable[i], DateUtils.secondsToTime(customerTime[i]), customerBright[i]);
                    viewModels.add(itemViewModel);
                }
                viewModel.setViewModels(viewModels);
            } else {
                viewModel = getBrightFromFileOrDefault(msg, card, GetResultType.FromDefaultData);
            }
        } else if (getResultType == GetResultType.FromFileType) {
            //文件中读取亮度信息
            try {
                // getBrightFromFileOrDefault handles JSONException itself; this catch covers other
                // exceptions from locating or reading the file and falls back to defaults.
                viewModel = getBrightFromFileOrDefault(msg, card, getResultType);
            } catch (Exception e) {
                viewModel = getBrightFromFileOrDefault(msg, card, GetResultType.FromDefaultData);
            }
        } else {
            // Unhandled source types return a default model without touching msg.
            viewModel = new BrightSettingsViewModel();
        }
        return viewModel;
    }

    /**
     * 设置时间
     *
     * @param viewModel 时间设置数据Model
     * @return 结果消息ResultMsg
     */
    public ResultMsg setTime(TimeSettingsModel viewModel) {
        // msg stays null for any card type other than SIMPLE_COLOR, so callers receive null in
        // that case.
        ResultMsg msg = null;
        Card card = viewModel.getCard();
        if (card.getType() == CardType.SIMPLE_COLOR) {
            try {
                String ipAddress = card.getNetParams().getIpAddress();
                Calendar calendar = viewModel.getDate();
                // The DateUtils millisecond value is divided by 1000 and later narrowed to a
                // 4-byte signed int for the payload.
                long second = DateUtils.toMillis(calendar) / 1000;
                TimeZone timeZone = calendar.getTimeZone();

                // 14-byte layout in ByteBuffer's default big-endian order: byte 0 is the length
                // 0x0e (14), bytes 1-4 the seconds, byte 5 a DST flag, bytes 6-9 the DST start
                // word and bytes 10-13 the DST end word.
                ByteBuffer buffer = ByteBuffer.allocate(14);
                buffer.put((byte) 0x0e);
                buffer.putInt((int) second);
                // Only whether the calendar's zone uses daylight time is taken from timeZone; the
                // start and end moments come from DateUtils.
                if (timeZone.useDaylightTime()) {
                    //如果使用夏令时
                    Calendar startCalendar = DateUtils.getDstStart();
                    Calendar endCalendar = DateUtils.getDstEnd();

                    // Calendar.MONTH is zero-based, so adding 1 gives 1-12; DAY_OF_WEEK runs from
                    // 1 (Sunday) to 7.
                    int start = startCalendar.get(Calendar.MONTH) + 1;
                    int startWeek = startCalendar.get(Calendar.WEEK_OF_MONTH);
                    int startWeekIndex = startCalendar.get(Calendar.DAY_OF_WEEK);
                    int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);

                    // Packs month from bit 16, week-of-month in bits 12-15, day-of-week in bits
                    // 8-11 and hour in bits 0-7; for example month 3, week 2, day 1, hour 2 gives
                    // 0x30000 | 0x2000 | 0x100 | 0x02 = 0x032102.
                    int lowData = (start << 16) | (startWeek << 12) | (startWeekIndex << 8) | startHour;

                    int end = endCalendar.get(Calendar.MONTH) + 1;
                    int endWeek = endCalendar.get(Calendar.WEEK_OF_MONTH);
                    int endWeekIndex = endCalendar.get(Calendar.DAY_OF_WEEK);
                    int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                    int hightData = (end << 16) | (endWeek << 12) | (endWeekIndex << 8) | endHour;

                    buffer.put((byte) 1);
                    buffer.putInt(lowData);
                    buffer.putInt(hightData);
                } else {
                    // Without daylight time the flag and both words are zero, keeping the payload
                    // at 14 bytes.
                    buffer.put((byte) 0);
                    buffer.putInt(0);
                    buffer.putInt(0);
                }
                // Here the Packet is built from the ByteBuffer and the service is given
                // packet.getData() rather than the Packet itself, unlike the other setters.
                Packet packet = new Packet(Command.SET_TIME, buffer);
                TransmitCmdService transmitCmdService = new TransmitCmdService(ipAddress, packet.getData());
                //最多发送三次
                boolean flag = false;
                // Up to three attempts; flag records whether any of them succeeded.
                for (int i = 0; i < 3; i++) {
                    ResultMsg resultMsg = transmitCmdService.run();
                    if (resultMsg.isSuccess()) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    msg = new ResultMsg(card.getCardId(), false, TransmitState.CALL_OVER_LIMIT);
                } else {
                    msg = new ResultMsg(card.getCardId(), true, TransmitState.SUCCESS);
                }

            } catch (Exception e) {
                // Any exception while building or sending is reported here as REPLY_ERROR, not
                // UNKNOWN as in setBright.
                msg = new ResultMsg(card.getCardId(), false, TransmitState.REPLY_ERROR);
            }
        }
        return msg;
    }

    /**
     * 设置定时开关机
     *
     * @param viewModel SimpleColor-TimeSwitchViewModel
     * @return ResultMsg电源设置接口信息
     */
    public ResultMsg setTimeSwitch(TimeSwitchModel viewModel) {
        ResultMsg msg;
        Card card = viewModel.getCard();
        try {
            TimeSwitchViewModel timeSwitchViewModel = (TimeSwitchViewModel) viewModel;
            // Open and close times are reduced to seconds since midnight before encoding.
            int openTime = DateUtils.toSecondsOfDay(timeSwitchViewModel.getOpenTime());
            int closeTime = DateUtils.toSecondsOfDay(timeSwitchViewModel.getCloseTime());
            boolean isEnable = timeSwitchViewModel.getIsEnable();

            byte[] timeSwitchParams = TransmitDataHelper.getTimeSwitchParams(openTime, closeTime, isEnable);
            int length = timeSwitchParams.length + 1; // 1.表示命令最前面的1个字节的长度。
            byte[] bytes = new byte[length];
            bytes[0] = (byte) length;//这里给数据的第一位赋的是数据的长度值

            System.arraycopy(timeSwitchParams, 0, bytes, 1, timeSwitchParams.length);//之后的位数赋值为timeSwitchParams中的数据

            String ipAddress = card.getNetParams().getIpAddress();
            Packet packet = new Packet(Command.SET_TIME_SWITCH, bytes);
            TransmitCmdService cmdService = new TransmitCmdService(ipAddress, packet);
            // Unlike setBright and setTime there is a single attempt, but its failure is still
            // labelled CALL_OVER_LIMIT.
            ResultMsg resultMsg = cmdService.run();
            boolean success = resultMsg.isSuccess();
            if (!success) {
                msg = new ResultMsg(card.getCardId(), false, TransmitState.CALL_OVER_LIMIT);
            } else {
                msg = new ResultMsg(card.getCardId(), true, TransmitState.SUCCESS);
            }
        } catch (Exception e) {
            msg = new ResultMsg(card.getCardId(), false, TransmitState.REPLY_ERROR);
        }
        return msg;
    }

    /**
     * Reads the timed power on/off setting. A failed device query falls back to card memory and
     * then the config file. FromCardType tries card memory then the file, FromFileType reads only
     * the file, and any other code gives defaults.
     */
    public TimeSwitchModel getTimeSwitch(ResultMsg msg, int getType) {
        Card card = CardManager.getInstance().getCard(msg.getCardId());
        TimeSwitchModel model;//返回数据
        // 从获取类型中判断获取设备数据的位置
        GetResultType type = EnumHelper.valueOf(GetResultType.class, getType);
        if (type == GetResultType.FromSyncType) {
            //发送查询接口获取时间开关机设置
            byte[] bytes = TransmitDataHelper.getCommandBytes(PacketConstants.commandA);
            String ipAddress = card.getNetParams().getIpAddress();
            Packet packet = new Packet(Command.GET_PARAMETERS, bytes);
            TransmitCmdService cmdService = new TransmitCmdService(ipAddress, packet);
            ResultMsg resultMsg = cmdService.run();
            boolean success = resultMsg.isSuccess();
            if (success) {
                msg.setState(TransmitState.SUCCESS);
                msg.setSuccess(true);
                CardSyncModel cardSyncModel = (CardSyncModel) resultMsg.getObj();
                //获取查询到的开关机时间
                Calendar openTime = Calendar.getInstance();
                //查询到的开机时间-Second形式
                int nBootUpTime = cardSyncModel.getnBootuUpTime();
                // Seconds since midnight are split into fields, for example 3725 gives hour 1,
                // remainder 125 gives minute 2 and second 5; the date and milliseconds keep the
                // current values from Calendar.getInstance().
                openTime.set(Calendar.HOUR_OF_DAY, nBootUpTime / 3600);
                nBootUpTime = nBootUpTime % 3600;
                openTime.set(Calendar.MINUTE, nBootUpTime / 60);
                nBootUpTime = nBootUpTime % 60;
                openTime.set(Calendar.SECOND, nBootUpTime);

                //关机时间
                Calendar closeTime = Calendar.getInstance();
                //查询到的关机时间-Second形式
                int nShutDownTime = cardSyncModel.getnShutDownTime();
                // A negative shutdown time is shifted forward by one day of 86400 seconds, so
                // -3600 becomes 82800, which splits to 23:00:00.
                if (nShutDownTime < 0) {
                    nShutDownTime += 86400;
                }
                closeTime.set(Calendar.HOUR_OF_DAY, nShutDownTime / 3600);
                nShutDownTime = nShutDownTime % 3600;
                closeTime.set(Calendar.MINUTE, nShutDownTime / 60);
                nShutDownTime = nShutDownTime % 60;
                closeTime.set(Calendar.SECOND, nShutDownTime);

                boolean isEnable = cardSyncModel.getbUseTimerSwitch();
                model = new TimeSwitchViewModel(isEnable, openTime, closeTime);
            } else {
                //通过文件和默认值获取定时开关机参数
                //如果卡内存保存了数据 则读取卡内存数据
                if (((SimpleColorCard) card).getSwitchParams() != null) {
                    // Card memory counts as a successful read, so msg is marked SUCCESS even
                    // though the device query failed.
                    msg.setState(TransmitState.SUCCESS);
                    msg.setSuccess(true);
                    SimpleColorCard.SwitchParams switchParams = ((SimpleColorCard) card).getSwitchParams();
                    model = new TimeSwitchViewModel(switchParams.getEnable(), switchParams.getSwitchOnCalendar(),
                            switchParams.getSwitchOffCalendar());
                } else {
                    //没有发送查询命令 或者 设备没有保存到卡内存 则读取文件
                    model = getTimeSwitchFromFileOrDefault(msg, card, GetResultType.FromFileType);
                }
            }
        } else if (type == GetResultType.FromCardType) {
            //如果卡内存保存了数据 则读取卡内存数据
            if (((SimpleColorCard) card).getSwitchParams() != null) {
                msg.setState(TransmitState.SUCCESS);
                msg.setSuccess(true);
                SimpleColorCard.SwitchParams switchParams = ((SimpleColorCard) card).getSwitchParams();
                model = new TimeSwitchViewModel(switchParams.getEnable(), switchParams.getSwitchOnCalendar(),
                        switchParams.getSwitchOffCalendar());
            } else {
                //没有发送查询命令 或者 设备没有保存到卡内存 则读取文件
                model = getTimeSwitchFromFileOrDefault(msg, card, GetResultType.FromFileType);
            }
        } else if (type == GetResultType.FromFileType) {
            //设备没有保存到卡内存 则读取文件
            model = getTimeSwitchFromFileOrDefault(msg, card, GetResultType.FromFileType);
        } else {
            //默认数据
            model = getTimeSwitchFromFileOrDefault(msg, card, GetResultType.FromDefaultData);
        }
        return model;
    }

    /**
     * 屏幕参数设置
     *
     * @param colorMode 颜色模式
     * @param grayMode  灰度模式
     * @return 发送结果
     */
    public ResultMsg setScreenParams(Card card, int width, int height, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode) {
        // TransmitDataHelper returns null when it cannot build the payload; then nothing is sent
        // and a fresh ResultMsg is returned with only success false and state UNKNOWN set.
        byte[] screenParams = TransmitDataHelper.setParameterBytes((SimpleColorCard) card, width, height, colorMode, grayMode);
        ResultMsg resultMsg;
        if (screenParams == null) {
            resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
        } else {
            String ipAddress = card.getNetParams().getIpAddress();
            Packet packet = new Packet(Command.SET_SCREEN_PARAMETER, screenParams);
            TransmitCmdService transmitCmdService = new TransmitCmdService(ipAddress, packet);
            // The reply of the single run is returned unchanged.
            resultMsg = transmitCmdService.run();
        }
        return resultMsg;
    }

    /**
     * 硬件参数设置（重组FPGA文件,传输文件到控制卡）
     *
     * @param model 传输文件需要的Model
     * @return 硬件文件传输接口 结果信息
     */
    public ResultMsg setHardwareParams(ScreenSettingViewModel model) {
        //重组FPGA文件
        String filePath = recreateSmartSettingFile(model);
        // recreateSmartSettingFile returns the written file's absolute path, or null when any step
        // threw; null means nothing is sent.
        ResultMsg resultMsg;
        //判断文件是否生成失败
        if (filePath == null) {
            resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
        } else {
            //文件存在 才发送
            String ipAddress = model.getCard().getNetParams().getIpAddress();
            // The rebuilt file is sent by TransmitSmartSettingsService, tagged with the card id
            // for its result.
            TransmitSmartSettingsService transmitSmartSettingsService = new TransmitSmartSettingsService(ipAddress, filePath, model.getCardId());
            resultMsg = transmitSmartSettingsService.run();
        }
        return resultMsg;
    }

    /**
     * 获取屏幕参数
     *
     * @return 屏幕设置数据，查询失败时为默认值
     */
    public ScreenSettingModel getScreenSetting(ResultMsg msg) {
        // The query's outcome is copied to msg, as CardSettings.getScreenSetting does.
        Card card = CardManager.getInstance().getCard(msg.getCardId());
        String ipAddress = card.getNetParams().getIpAddress();
        // commandC selects the screen-parameter block of the GET_PARAMETERS reply; the query gets
        // a single run with no retry loop.
        byte[] bytes = TransmitDataHelper.getCommandBytes(PacketConstants.commandC);
        Packet packet = new Packet(Command.GET_PARAMETERS, bytes);

        ScreenSettingViewModel model;
        ResultMsg syncResult = new TransmitCmdService(ipAddress, packet).run();
        if (syncResult.isSuccess()) {
            msg.setState(TransmitState.SUCCESS);
            msg.setSuccess(true);
            CardSyncModel syncModel = (CardSyncModel) syncResult.getObj();
            // Raw colour and gray values are mapped through the card object, so the card must be a
            // SimpleColorCard or the cast throws.
            SimpleColorCard.ColorMode colorMode = (((SimpleColorCard) card).getColorModeByValue(syncModel.getnScreenColor()));
            SimpleColorCard.GrayMode grayMode = (((SimpleColorCard) card).getGrayModebyValue(syncModel.getnScreenGray()));
            model = new ScreenSettingViewModel(syncModel.getnScreenWidth(), syncModel.getnScreenHeight(), grayMode, colorMode);

            // Each raw polarity int from the device is mapped to a DataProperty by the model.
            DataProperty dataProperty = model.getDataProperty(syncModel.getnDataPolarity());
            DataProperty oeProperty = model.getDataProperty(syncModel.getnOEPolarity());
            DataProperty lockProperty = model.getDataProperty(syncModel.getnLockingPolarity());
            DataProperty clkProperty = model.getDataProperty(syncModel.getCLK());
            DataProperty dataMirror = model.getDataProperty(syncModel.getnDataMirror());
            // bUse138 arrives as an int; only the value 1 counts as true.
            boolean isUsing138 = (syncModel.getbUse138() == 1);
            // A refresh frequency of 0 from the device is replaced by 1; every other value passes
            // through.
            int refreshFrequency = syncModel.getnRefreshFrequency() == 0 ? 1 : syncModel.getnRefreshFrequency();
            int lineRemove = syncModel.getLineRemove();
            int scanFrequence = syncModel.getScanFrequence();

            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel =
                    new ScreenSettingViewModel.HardWareSettingViewModel(
                    dataProperty,
                    oeProperty,
                    lockProperty,
                    clkProperty,
                    dataMirror,
                    isUsing138,
                    refreshFrequency,
                    lineRemove,
                    scanFrequence
            );
            model.setHardWareSettingViewModel(hardWareSettingViewModel);
            model.setSingleHeight(syncModel.getSingleHeight());
            model.setSingleWidth(syncModel.getSingleWidth());
            model.setFileId(syncModel.getSsFileId());
        } else {
            // On failure msg takes the query's own state, and the model gets fixed hardware
            // defaults: data polarity high, OE, latch, CLK and mirror low, no 138, refresh 1, line
            // remove 80 (the same fallback recreateSmartSettingFile uses) and scan 1.
            msg.setState(syncResult.getState());
            msg.setSuccess(false);
            model = new ScreenSettingViewModel();
            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel =
                    new ScreenSettingViewModel.
                            HardWareSettingViewModel(
                            DataProperty.HighPolarity,
                            DataProperty.LowPolarity,
                            DataProperty.LowPolarity,
                            DataProperty.LowPolarity,
                            DataProperty.LowPolarity,
                            false,
                            1,
                            80,
                            1
                    );
            model.setHardWareSettingViewModel(hardWareSettingViewModel);
        }
        return model;
    }

    /**
     * 重启/恢复出厂设置
     *
     * @param card 当前选中的卡
     * @param type 重启命令类型
     * @return result 发送结果
     */
    public ResultMsg sendRebootCmd(Card card, int type) {
        // Payload is the length byte 2 followed by type narrowed to a byte, so only its low 8 bits
        // are sent.
        byte[] bytes = new byte[]{0x02, (byte) type};
        String ipAddress = card.getNetParams().getIpAddress();
        Packet packet = new Packet(Command.REBOOT, bytes);
        TransmitCmdService transmitService = new TransmitCmdService(ipAddress, packet);

        return transmitService.run();
    }

    /**
     * 设置设备名称（控制卡昵称）
     *
     * @param name 需要设置的设备名称
     * @return result 发送结果
     */
    public ResultMsg setDeviceName(Card card, String name) {
        // The name payload is built entirely by Misc.getNameBytes; setDisableRetry is not called
        // here, unlike the switch, program-index, play-mode and counting commands.
        byte[] bytes = Misc.getNameBytes(name);
        String ipAddress = card.getNetParams().getIpAddress();
        Packet packet = new Packet(Command.SET_CARD_NAME, bytes);
        TransmitCmdService transmitService = new TransmitCmdService(ipAddress, packet);
        return transmitService.run();
    }

    /**
     * 实时一键开关机(命令值 02关机 、03开机 )
     *
     * @param screenSwitch 开关状态
     * @return 命令发送服务 所返回的结果数据
     */
    public ResultMsg setScreenSwitch(Card card, ScreenSwitch screenSwitch) {
        // Uses the same REBOOT command and 2-byte layout as sendRebootCmd, with byte 1 set to 3
        // for ON and 2 for any other state.
        byte[] bytes = new byte[2];
        bytes[0] = 2;
        bytes[1] = screenSwitch == ScreenSwitch.ON ? (byte) 3 : (byte) 2;
        String ipAddress = card.getNetParams().getIpAddress();
        Packet packet = new Packet(Command.REBOOT, bytes);
        TransmitCmdService transmitCmdService = new TransmitCmdService(ipAddress, packet);
        // setDisableRetry has to be called before run() to affect this send.
        transmitCmdService.setDisableRetry();
        return transmitCmdService.run();
    }

    /**
     * 切换节目
     */
    public ResultMsg setProgramIndex(Card card, int index) {
        // 3-byte payload: the length, then the index as the two bytes produced by
        // CardSyncModel.intTo2Bytes, so the index must fit in those two bytes.
        int length = 3;
        byte[] bytes = new byte[length];
        bytes[0] = (byte) length;
        byte[] indexBytes = CardSyncModel.intTo2Bytes(index);
        bytes[1] = indexBytes[0];
        bytes[2] = indexBytes[1];
        String ipAddress = card.getNetParams().getIpAddress();
        Packet packet = new Packet(Command.CHANGE_PROGRAM_INDEX, bytes);
        TransmitCmdService transmitCmdService = new TransmitCmdService(ipAddress, packet);
        transmitCmdService.setDisableRetry();

        return transmitCmdService.run();
    }

    /**
     * 设置播放模式
     */
    public ResultMsg setPlayMode(SimpleColorCard card, int mode) {
        // 7-byte payload: the length, the four button values from the card's screen params each
        // narrowed to a byte, the mode narrowed to a byte, and a trailing zero.
        byte[] bytes = new byte[7];
        bytes[0] = 7;

        bytes[1] = (byte) card.getScreenParams().getButton1();
        bytes[2] = (byte) card.getScreenParams().getButton2();
        bytes[3] = (byte) card.getScreenParams().getButton3();
        bytes[4] = (byte) card.getScreenParams().getButton4();

        bytes[5] = (byte) mode;
        bytes[6] = (byte) 0;

        Log.d(TAG, "setPlayMode:: "
                + "button1: " + bytes[1]
                + ", button2: " + bytes[2]
                + ", button3: " + bytes[3]
                + ", button4: " + bytes[4]
                + ", mode: " + mode);

        String ipAddress = card.getNetParams().getIpAddress();
        Packet packet = new Packet(Command.SET_PLAY_MODE, bytes);
        TransmitCmdService transmitCmdService = new TransmitCmdService(ipAddress, packet);

        transmitCmdService.setDisableRetry();

        return transmitCmdService.run();
    }

    /**
     * 计数计时开始暂停等
     *
     * @param card          卡
     * @param countTimeType 计数类型
     * @return 命令结果
     */
    public ResultMsg countingOrTiming(Card card, CountTimeType countTimeType) {
        // 11-byte payload: the length, an action code in byte 1, zeros in bytes 2-8, byte 9 left
        // at the zero a new array holds, and 0xFF in byte 10.
        byte[] bytes = new byte[11];
        int length = 11;
        bytes[0] = (byte) length;
        // Action codes are add 0, subtract 1, timer start 3, timer stop 4, timer reset 5 and
        // counter reset 6; any other CountTimeType leaves byte 1 at 0, the same as COUNT_ADD, and
        // a null value throws NullPointerException.
        switch (countTimeType) {
            case COUNT_ADD:
                bytes[1] = 0x00;
                break;
            case COUNT_SUBTRACT:
                bytes[1] = 0x01;
                break;
            case COUNT_RESET:
                bytes[1] = 0x06;
                break;
            case TIME_START:
                bytes[1] = 0x03;
                break;
            case TIME_STOP:
                bytes[1] = 0x04;
                break;
            case TIME_RESET:
                bytes[1] = 0x05;
                break;
            default:
                break;
        }
        for (int i = 2; i <= 8; i++) {
            bytes[i] = (byte) 0x00;
        }
        bytes[10] = (byte) 0xFF;
        String ipAddress = card.getNetParams().getIpAddress();
        Packet packet = new Packet(Command.COUNTING_TIMING, bytes);
        TransmitCmdService transmitCmdService = new TransmitCmdService(ipAddress, packet);
        transmitCmdService.setDisableRetry();
        return transmitCmdService.run();
    }

    /**
     * Returns "--" for a null card or a failed query; otherwise the version string from the
     * commandD reply.
     */
    public String getDeviceVersion(Card card) {
        String version;
        if (card == null) {
            version = "--";
        } else {
            byte[] bytes = TransmitDataHelper.getCommandBytes(PacketConstants.commandD);
            String ipAddress = card.getNetParams().getIpAddress();
            Packet packet = new Packet(Command.GET_PARAMETERS, bytes);
            TransmitCmdService cmdService = new TransmitCmdService(ipAddress, packet);
            ResultMsg resultMsg = cmdService.run();
            if (resultMsg.isSuccess()) {
                CardSyncModel cardSyncModel = (CardSyncModel) resultMsg.getObj();
                version = cardSyncModel.getStrVersion();
                // Drops any prefix before the first 'V', so "abcVx" becomes "Vx"; a V at index 0
                // or no V at all leaves the string unchanged.
                int indexOfV = version.indexOf("V");
                if (indexOfV > 0) {
                    version = version.substring(indexOfV);
                }
            } else {
                version = "--";
            }
        }
        return version;
    }

    //重新创建文件
    private String recreateSmartSettingFile(ScreenSettingViewModel viewModel) {
        // Starts from the file at getFilePath(), or from the model's fileData if that file is
        // missing. Fixed byte offsets are then patched with the model's hardware values, and the
        // result is written to getCreateFilePath(). Any exception makes the method return null.
        try {
            String filePath = viewModel.getFilePath();//硬件配置文件路径
            byte[] fileContent = new byte[1024];
            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = viewModel.getHardWareSettingViewModel();
            //判断文件是否存在
            File file = new File(filePath);
            if (file.exists()) {
                /*
                 * 存在的话，读取文件内容
                 * */
                @SuppressWarnings("resource")
                InputStream ins = new FileInputStream(file);
                try {
                    // The file is read byte by byte into a 1024-byte buffer, so it must be at most
                    // 1024 bytes; a longer file overruns tmp, the exception is caught below and
                    // the method returns null.
                    byte[] tmp = new byte[1024];
                    int i = 0;
                    int temp;
                    while ((temp = ins.read()) != -1) {
                        tmp[i] = (byte) temp;
                        i++;
                    }
                    System.arraycopy(tmp, 0, fileContent, 0, 1024);
                } finally {
                    ins.close();
                }
            } else {
                /*
                 * 不存在的话，使用Model中的文件数据
                 * */
                if (viewModel.getFileData() != null && viewModel.getFileData().length > 0) {
                    // When the file is missing and fileData is null or empty, fileContent stays
                    // 1024 zero bytes.
                    fileContent = viewModel.getFileData();
                }
            }
            int allLength;
            // Output length is the on-disk length when the file exists, otherwise the length of
            // fileContent, for example 1024 for the zero buffer.
            if (file.exists()) {
                allLength = (int) file.length();
            } else {
                allLength = fileContent.length;
            }
            // Offsets up to 60 are written below, so allLength must be at least 61 or the array
            // access throws and null is returned.
            byte[] byteContent = new byte[allLength];//得到获取的文件的长度
            System.arraycopy(fileContent, 0, byteContent, 0, allLength);//对其他参数赋初值
            //基础参数设置
            //1.超出0~100时 则使用默认值80。
            int lineRemove = hardWareSettingViewModel.getLineRemove();
            if (0 > lineRemove || 100 < lineRemove) {
                lineRemove = 80;
            }
            //2.优先级设置配置（默认是1）
            int priorityType = hardWareSettingViewModel.getPriorityType();

            // Accepted priority range is 0-2; anything outside becomes 1.
            if (0 > priorityType || priorityType > 2) {
                priorityType = 1;
            }

            //3. CLK极性参数设置
            int clkpolar = hardWareSettingViewModel.getCLKPolarity().ordinal();
            if (clkpolar == 0) {
                clkpolar = 0;
            } else if (clkpolar == 1) {
                clkpolar = 1;
            } else {
                clkpolar = 1;
            }
            //4. 关灯后OE的电平，负值时使用0
            int light2off = byteContent[58];
            if (light2off < 0) {
                light2off = 0;
            }
            //虚拟屏设置
            int virtualModeLimit = byteContent[59];
            if (virtualModeLimit == 0) {
                virtualModeLimit = 0;
            } else if (virtualModeLimit == 1) {
                virtualModeLimit = 1;
            } else {
                virtualModeLimit = 0;
            }
            //IC型号设置
            int ICtype = hardWareSettingViewModel.getIcType();
            // IC type is kept only when it is 0 or 1; anything else becomes 0.
            if (ICtype == 0) {
                ICtype = 0;
            } else if (ICtype == 1) {
                ICtype = 1;
            } else {
                ICtype = 0;
            }
            //参数设置
            byte smartSettingByte6 = byteContent[6];//原文件的字节
            // Byte 6 is a bit field: CardSyncModel splits it into per-bit values, entries 0-4 are
            // replaced by data polarity, OE polarity, 138 use, data mirror and latch polarity, and
            // getSixBinaryResult packs them back, so any remaining entries keep the original
            // file's bits.
            byte[] sixBinarys = CardSyncModel.getSixBinaryToIntResult(smartSettingByte6);
            int first = hardWareSettingViewModel.getDataPolarity().ordinal();
            int second = hardWareSettingViewModel.getOEPolarity().ordinal();
            int using138 = hardWareSettingViewModel.getisUsing138()
                    ? 1 : 0;
            int forth = hardWareSettingViewModel.getDataMirrorPolarity().ordinal();
            //5.数据锁存极性
            int five = hardWareSettingViewModel.getLockMemeryPolarity().ordinal();
            // Latch polarity ordinal 1 is kept; every other ordinal becomes 0.
            if (five == 0) {
                five = 0;
            } else if (five == 1) {
                five = 1;
            } else {
                five = 0;
            }

            sixBinarys[0] = (byte) first;
            sixBinarys[1] = (byte) second;
            sixBinarys[2] = (byte) using138;
            sixBinarys[3] = (byte) forth;

            sixBinarys[4] = (byte) five;
            smartSettingByte6 = (byte) CardSyncModel.getSixBinaryResult(sixBinarys);    //bit转换为byte数据
            byteContent[6] = smartSettingByte6; //对byte数组复制

            //时钟频率赋值
            byte[] freshBytes = CardSyncModel.intTo2Bytes(hardWareSettingViewModel.getClockFrequence());
            //扫描频率
            int screenFresh = hardWareSettingViewModel.getScanFrequence();
            // Scan frequency must be 0-9; anything outside becomes 1.
            if (screenFresh < 0 || screenFresh > 9) {
                screenFresh = 1;
            }
            // Resulting map: offset 6 bit flags, 13-14 clock frequency, 15 priority, 43 IC type,
            // 53 CLK polarity, 55 line remove, 58 OE level after lights off, 59 virtual screen, 60
            // scan frequency.
            byteContent[13] = freshBytes[0];
            byteContent[14] = freshBytes[1];
            //2.
            byteContent[15] = (byte) priorityType;
            //IC型号设置
            byteContent[43] = (byte) ICtype;
            //3.
            byteContent[53] = (byte) clkpolar;
            //1.
            byteContent[55] = (byte) lineRemove;
            //4.
            byteContent[58] = (byte) light2off;
            //虚拟屏设置
            byteContent[59] = (byte) virtualModeLimit;

            //扫描频率
            byteContent[60] = (byte) screenFresh;

            // The patched bytes go back into fileContent and then into a new array of allLength
            // bytes, so exactly allLength bytes are written.
            System.arraycopy(byteContent, 0, fileContent, 0, allLength);
            byte[] byteArray = new byte[allLength];
            System.arraycopy(fileContent, 0, byteArray, 0, allLength);

            // Output goes to getCreateFilePath(), not the source path; FileOutputStream replaces
            // any existing file there.
            file = new File(viewModel.getCreateFilePath());
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Every failure, from I/O to a buffer too short for the offsets, ends here and leads
            // to the null return.
            e.printStackTrace();
        }
        return null;
    }

    private BrightSettingsViewModel getBrightFromFileOrDefault(ResultMsg msg, Card card, GetResultType type) {
        BrightSettingsViewModel viewModel;
        // FromDefaultData returns a default model without touching msg; any other type reads the
        // card's Luminance JSON config.
        if (type == GetResultType.FromDefaultData) {
            //默认数据
            viewModel = new BrightSettingsViewModel();
        } else {
            Context context = msg.getContext();
            String filePath = FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.Luminance);
            if (FileHelper.fileIsExist(filePath)) {
                try {
                    String resultJson = FileHelper.ReadFile(filePath);
                    //解析数据
                    JSONObject jsonObject = new JSONObject(resultJson);
                    // optInt and optBoolean give 0 and false for missing keys, so a file with
                    // absent fields still yields a model rather than failing.
                    int defaultBrightValue = jsonObject.optInt("defaultBrightValue");
                    int firstBrightValue = jsonObject.optInt("firstBrightValue");
                    int secondBrightValue = jsonObject.optInt("secondBrightValue");
                    int thirdBrightValue = jsonObject.optInt("thirdBrightValue");
                    int firstBrightTimeSeconds = jsonObject.optInt("firstBrightTimeSeconds");
                    int secondBrightTimeSeconds = jsonObject.optInt("secondBrightTimeSeconds");
                    int thirdBrightTimeSeconds = jsonObject.optInt("thirdBrightTimeSeconds");
                    boolean isFirstBrightEnable = jsonObject.optBoolean("isFirstBrightEnable");
                    boolean isSecondBrightEnable = jsonObject.optBoolean("isSecondBrightEnable");
                    boolean isThirdBrightEnable = jsonObject.optBoolean("isThirdBrightEnable");
                    int brightTypeValue = jsonObject.optInt("brightType");
                    BrightModel.BrightType brightType = getBrightTypeEnum(brightTypeValue);
                    viewModel = new BrightSettingsViewModel(brightType, defaultBrightValue);
                    List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = new ArrayList<>();
                    boolean[] isEnable = new boolean[3];
                    isEnable[0] = isFirstBrightEnable;
                    isEnable[1] = isSecondBrightEnable;
                    isEnable[2] = isThirdBrightEnable;

                    int[] customerBright = new int[3];
                    customerBright[0] = firstBrightValue;
                    customerBright[1] = secondBrightValue;
                    customerBright[2] = thirdBrightValue;

                    int[] customerTime = new int[3];
                    customerTime[0] = firstBrightTimeSeconds;
                    customerTime[1] = secondBrightTimeSeconds;
                    customerTime[2] = thirdBrightTimeSeconds;
                    for (int i = 0; i < 3; i++) {
                        BrightSettingsViewModel.BrightItemViewModel itemViewModel = Objects.requireNonNull(viewModel).new
                                BrightItemViewModel(isEnable[i], DateUtils.secondsToTime(customerTime[i]), customerBright[i]);
                        itemViewModels.add(itemViewModel);
                    }
                    viewModel.setViewModels(itemViewModels);
                    // Only success is set on this path; msg's state is left as it was.
                    msg.setSuccess(true);
                } catch (JSONException e) {
                    // A parse error and a missing file both give a default model with success
                    // false.
                    msg.setSuccess(false);
                    viewModel = new BrightSettingsViewModel();
                }
            } else {
                msg.setSuccess(false);
                viewModel = new BrightSettingsViewModel();
            }
        }
        return viewModel;
    }

    /**
     * Maps 1 to Auto and 2 to ByTimePeriod; every other value, including 0, gives Default.
     */
    private BrightModel.BrightType getBrightTypeEnum(int brightTypeValue) {
        BrightModel.BrightType brightType = BrightModel.BrightType.Default;
        if (brightTypeValue == 1) {
            brightType = BrightModel.BrightType.Auto;
        } else if (brightTypeValue == 2) {
            brightType = BrightModel.BrightType.ByTimePeriod;
        }
        return brightType;
    }

    private TimeSwitchModel getTimeSwitchFromFileOrDefault(ResultMsg msg, Card card, GetResultType type) {
        TimeSwitchViewModel model;
        if (type == GetResultType.FromDefaultData) {
            //获取默认数据
            msg.setSuccess(true);
            // The default path reports success and sets arg1 to 0x03 while leaving msg's state
            // unchanged.
            msg.setArg1(0x03);
            model = new TimeSwitchViewModel();
        } else {
            //从文件中获取配置
            Context context = msg.getContext();
            String filePath = FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.Switch);
            if (FileHelper.fileIsExist(filePath)) {
                try {
                    String json = FileHelper.ReadFile(filePath);
                    //解析数据
                    JSONObject jsonObject = new JSONObject(json);
                    // getBoolean and getInt throw JSONException for missing keys, so any absent
                    // field sends the whole read to the default model, unlike the brightness
                    // reader.
                    boolean mEnable = jsonObject.getBoolean("mEnable");
                    int openSeconds = jsonObject.getInt("mSwitchOnTime");
                    int closeSeconds = jsonObject.getInt("mSwitchOffTime");
                    Calendar openCalendar = Calendar.getInstance();
                    // Seconds since midnight are split the same way as in getTimeSwitch, with the
                    // date and milliseconds left at the current values.
                    openCalendar.set(Calendar.HOUR_OF_DAY, openSeconds / 3600);
                    openSeconds = openSeconds % 3600;
                    openCalendar.set(Calendar.MINUTE, openSeconds / 60);
                    openSeconds = openSeconds % 60;
                    openCalendar.set(Calendar.SECOND, openSeconds);

                    Calendar closeCalendar = Calendar.getInstance();
                    closeCalendar.set(Calendar.HOUR_OF_DAY, closeSeconds / 3600);
                    closeSeconds = closeSeconds % 3600;
                    closeCalendar.set(Calendar.MINUTE, closeSeconds / 60);
                    closeSeconds = closeSeconds % 60;
                    closeCalendar.set(Calendar.SECOND, closeSeconds);
                    model = new TimeSwitchViewModel(mEnable, openCalendar, closeCalendar);
                    msg.setSuccess(true);
                    msg.setState(TransmitState.SUCCESS);
                } catch (JSONException e) {
                    // A parse error and a missing file both give a default model with success
                    // false and state UNKNOWN.
                    msg.setSuccess(false);
                    msg.setState(TransmitState.UNKNOWN);
                    model = new TimeSwitchViewModel();
                }
            } else {
                msg.setSuccess(false);
                msg.setState(TransmitState.UNKNOWN);
                model = new TimeSwitchViewModel();
            }
        }
        return model;
    }
}
