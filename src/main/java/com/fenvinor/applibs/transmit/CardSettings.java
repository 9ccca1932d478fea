/*
 * Reads and writes a display card's settings over UDP: brightness schedule, clock with
 * daylight-saving rule, timed power switch, screen size and hardware signal options, and the card
 * name. Most setters encode their values with CommandEncoder, wrap them in a CommandPacket of the
 * matching CommandType and send it with a UdpTransmitter to the card's IP address, turning the
 * reply into a ResultMsg. The brightness, clock and switch setters put their payload behind a
 * length byte that counts itself. When syncing, the getters send GET_PARAMETERS and map the
 * returned CardSyncModel into view models; the brightness and switch getters fall back to params
 * cached on the SimpleColorCard, then a JSON config file, then defaults. Getters find the card by
 * the card id in the ResultMsg they are given and report their outcome by updating that same
 * object. Screen settings go another way: a binary settings file is patched at fixed offsets,
 * written to a new path and sent by SmartSettingSender.
 */
package com.fenvinor.applibs.transmit;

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
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so every call builds its own packet and transmitter, and instances share no state
 * between calls.
 */
public class CardSettings {


    /**
     * Hands the file path and handler to a new FileSender for this card and starts the send;
     * nothing is returned to the caller.
     */
    public void execute(Card card, Handler mHandler, String file) {
        FileSender fileSender = new FileSender(card, file, mHandler);
        fileSender.sendFile();
    }

    /**
     * Sends the brightness mode, default percentage and three timed entries as SET_LUMINANCE, with
     * up to three attempts. The model must be a BrightSettingsViewModel with at least three items;
     * a failed cast, a short list or any other exception ends in a failed result with state
     * UNKNOWN.
     */
    public ResultMsg setBrightness(BrightModel brightModel) {
        Card card = brightModel.getCard();
        try {
            // Fixed 15-byte payload: byte 0 holds 15 and bytes 1 to 14 take the encoded
            // parameters. A buildBrightParams result longer than 14 bytes makes arraycopy throw,
            // giving UNKNOWN; a shorter one leaves trailing zeros.
            byte[] data = new byte[15];
            data[0] = (byte) data.length;
            BrightSettingsViewModel brightsModel = (BrightSettingsViewModel) brightModel;
            List<BrightSettingsViewModel.BrightItemViewModel> item = brightsModel.getViewModels();
            BrightSettingsViewModel.BrightItemViewModel model1 = item.get(0);
            BrightSettingsViewModel.BrightItemViewModel model2 = item.get(1);
            BrightSettingsViewModel.BrightItemViewModel model3 = item.get(2);
            boolean[] mIsBrightEnable = {model1.getIsEnable(), model2.getIsEnable(), model3.getIsEnable()};
            int[] mBrightPercentValue = {model1.getPercent(),
                    model2.getPercent(), model3.getPercent()};
            // Times are converted in item order, so the enable, percent and time arrays line up
            // index for index.
            int[] mTimeSeconds = {DateUtils.timeToSeconds(model1.getTime()),
                    DateUtils.timeToSeconds(model2.getTime()), DateUtils.timeToSeconds(model3.getTime())};
            byte[] bytes = CommandEncoder.buildBrightParams(brightsModel.getType(),
                    brightsModel.getPercent(), mIsBrightEnable,  mBrightPercentValue, mTimeSeconds);
            System.arraycopy(bytes, 0, data, 1, bytes.length);

            //发送命令，并返回结果
            String ip = card.getNetParams().getIpAddress();
            CommandPacket commandPacket = new CommandPacket(CommandType.SET_LUMINANCE, data);
            UdpTransmitter transmitter = new UdpTransmitter(ip, commandPacket);
            //遍历3次，超过三次即中断
            ResultMsg resultMsg = null;
            // Stops at the first successful reply; after three failures the last reply is kept and
            // reported as CALL_OVER_LIMIT.
            for (int i = 0; i < 3; i++) {
                resultMsg = transmitter.transmit();
                if (resultMsg.isSuccess()) {
                    break;
                }
            }

            //是否响应了
            if (!resultMsg.isSuccess()) {
                // A new ResultMsg is returned with only the card id, flag and state, so anything
                // else the transmitter put in its reply is dropped.
                return new ResultMsg(card.getCardId(), false , TransmitState.CALL_OVER_LIMIT);
            } else {
                return new ResultMsg(card.getCardId(), true, TransmitState.SUCCESS);
            }
        } catch (Exception e) {
            return new ResultMsg(card.getCardId(), false, TransmitState.UNKNOWN);
        }
    }

    /**
     * Builds the brightness view model from the source chosen by getResultType: FromSyncType asks
     * the card and falls back to the config file, FromCardType reads params cached on the
     * SimpleColorCard and falls back to defaults, FromFileType reads the config file. Only the
     * sync and file paths update result.
     */
    public BrightModel getBrightness(ResultMsg result, int getResultType) {
        Card card = CardManager.getInstance().findCard(result.getCardId());
        GetResultType resultType = EnumHelper.valueOf(GetResultType.class, getResultType);

        if (resultType == GetResultType.FromSyncType) {
            try {
                // The payload is PacketConstants.commandB wrapped by CommandEncoder; the switch
                // and screen getters send the same command type with commandA and commandC.
                byte[] data = CommandEncoder.wrapPacket(PacketConstants.commandB);
                String ip = card.getNetParams().getIpAddress();
                CommandPacket commandPacket = new CommandPacket(CommandType.GET_PARAMETERS, data);
                UdpTransmitter transmitter = new UdpTransmitter(ip, commandPacket);

                // One attempt only, unlike setBrightness; a failed reply goes to the config file.
                ResultMsg obj = transmitter.transmit();

                if (obj.isSuccess()) {
                    result.setState(TransmitState.SUCCESS);
                    result.setSuccess(true);
                    CardSyncModel model = (CardSyncModel) obj.getObj();
                    BrightModel.BrightType brightType = toBrightType(model.getnBrightnessMode());
                    // The custom default and each of the timed values pass through
                    // RangeClamp.incrementClamped, so the view holds the adjusted numbers rather
                    // than the raw ones from the card.
                    int mDefaultBrightnessValue = RangeClamp.incrementClamped(model.getnCustomBrightValue());

                    BrightSettingsViewModel viewModel = new BrightSettingsViewModel(brightType, mDefaultBrightnessValue);
                    List<BrightSettingsViewModel.BrightItemViewModel> viewModels = new ArrayList<BrightSettingsViewModel.BrightItemViewModel>();

                    boolean[] mIsEnable = model.getbArrUseBright();
                    int mBrightenValue[] = model.getnArrBrightValue();
                    for (int i = 0; i < mBrightenValue.length; i++) {
                        mBrightenValue[i] = RangeClamp.incrementClamped(mBrightenValue[i]);
                    }
                    int mBrightenTime[] = model.getnArrBrightTime();

                    // Exactly three items are built, so the card's enable, value and time arrays
                    // must each have at least three entries; a shorter one throws and the catch
                    // below falls back to the file.
                    for (int i = 0; i < 3; i++) {
                        Date time = DateUtils.secondsToTime(mBrightenTime[i]);
                        viewModels.add(viewModel.new BrightItemViewModel(mIsEnable[i], time, mBrightenValue[i]));
                    }
                    viewModel.setViewModels(viewModels);
                    return viewModel;
                }
                // On a failed reply only the success flag is changed, by loadBrightness; result
                // keeps whatever state it had.
                return loadBrightness(result, card, GetResultType.FromFileType);

            } catch (Exception e){
                // Any exception in the sync path, including one from the file load above, is only
                // logged; the file load after the catch then runs outside any try.
                Log.e("Error", e.getMessage());
            }

            return loadBrightness(result, card, GetResultType.FromFileType);
        } else if (resultType == GetResultType.FromCardType) {
            // A null card passes the cast and is caught by the null check, but a card of another
            // class makes the cast throw, which nothing here catches. This branch leaves result
            // untouched.
            SimpleColorCard simpleColorCard = (SimpleColorCard) card;
            if (simpleColorCard == null || simpleColorCard.getBrightNessParams() == null) {
                return loadBrightness(result, card, GetResultType.FromDefaultData);
            }

            SimpleColorCard.BrightNessParams param = simpleColorCard.getBrightNessParams();
            BrightModel.BrightType brightType = param.getBrightType();
            int mDefaultBrightnessValue = param.getDefaultBrightValue();
            BrightSettingsViewModel viewModel = new BrightSettingsViewModel(brightType, mDefaultBrightnessValue);
            List<BrightSettingsViewModel.BrightItemViewModel> viewModels = new ArrayList<BrightSettingsViewModel.BrightItemViewModel>();

            // The three slots are read in fixed first, second, third order; their stored seconds
            // become Date values through DateUtils.secondsToTime below.
            boolean[] mIsEnable = new boolean[]{param.getIsFirstBrightEnableEnable(), param.getIsSecondBrightEnable(), param.getIsThirdBrightEnable()};
            int mBrightenValue[] = new int[]{param.getFirstBrightValue(), param.getSecondBrightValue(), param.getThirdBrightValue()};
            int mBrightenTime[] = new int[]{param.getFirstBrightTimeSeconds(), param.getSecondBrightTimeSeconds(), param.getThirdBrightTimeSeconds()};

            for (int i = 0; i < 3; i++) {
                Date time = DateUtils.secondsToTime(mBrightenTime[i]);
                viewModels.add(viewModel.new BrightItemViewModel(mIsEnable[i], time, mBrightenValue[i]));
            }
            viewModel.setViewModels(viewModels);

            return viewModel;
        } else if (resultType == GetResultType.FromFileType) {
            // Any exception from the file load, not just the JSON error loadBrightness handles
            // itself, drops to the built-in defaults.
            try {
                return loadBrightness(result, card, resultType);
            } catch (Exception e) {
                return loadBrightness(result, card, GetResultType.FromDefaultData);
            }
        }
        // FromDefaultData, and any value EnumHelper does not map, end here. result is left
        // unchanged.
        return new BrightSettingsViewModel();
    }

    /**
     * Sets the card clock and daylight-saving rule with SET_TIME, with up to three attempts. Only
     * SIMPLE_COLOR cards are handled; any other type returns null, which callers must check. An
     * exception gives REPLY_ERROR.
     */
    public ResultMsg setTime(TimeSettingsModel settingsModel) {
        Card card = settingsModel.getCard();
        if (card.getType() == CardType.SIMPLE_COLOR) {
            try {
                String ip = card.getNetParams().getIpAddress();
                Calendar calendar = settingsModel.getDate();
                // Milliseconds from DateUtils.toMillis are divided by 1000 and then narrowed to a
                // 32-bit int for putInt, so any value above Integer.MAX_VALUE wraps.
                long millis = DateUtils.toMillis(calendar) / 1000;
                TimeZone timeZone = calendar.getTimeZone();
                // Layout, 14 bytes in all: length byte, 4-byte seconds, 1-byte flag, 4-byte start
                // rule, 4-byte end rule. ByteBuffer writes the ints big-endian by default.
                ByteBuffer buffer = ByteBuffer.allocate(14);
                buffer.put((byte) buffer.capacity());
                buffer.putInt((int) millis);

                // The flag follows the zone of the chosen calendar. The start and end dates come
                // from DateUtils, which is given no zone.
                if (timeZone.useDaylightTime()) {
                    Calendar startTime = DateUtils.getDstStart();
                    Calendar endTime = DateUtils.getDstEnd();

                    //subTime用于存放夏令时开始时间
                    int subTime = (startTime.get(Calendar.MONTH) + 1) << 16;
                    subTime = subTime | startTime.get(Calendar.WEEK_OF_MONTH) << 12;
                    subTime = subTime | startTime.get(Calendar.DAY_OF_WEEK) << 8;
                    subTime = subTime | startTime.get(Calendar.HOUR_OF_DAY) << 0;

                    //subTime1用于存放夏令时结束时间
                    int subTime1 = (endTime.get(Calendar.MONTH) + 1) << 16;
                    subTime1 = subTime1 | endTime.get(Calendar.WEEK_OF_MONTH) << 12;
                    subTime1 = subTime1 | endTime.get(Calendar.DAY_OF_WEEK) << 8;
                    subTime1 = subTime1 | endTime.get(Calendar.HOUR_OF_DAY) << 0;
                    buffer.put((byte) 0x01); //是否使用
                    buffer.putInt(subTime); // 夏令始
                    buffer.putInt(subTime1); // 夏令止
                } else {
                    // Without daylight time the flag and both rules are zero, so the payload keeps
                    // its fixed 14 bytes.
                    buffer.put((byte) 0x00); //是否使用
                    buffer.putInt(0); // 夏令始
                    buffer.putInt(0);// 夏令止
                }

                //发送命令，并返回结果
                CommandPacket commandPacket = new CommandPacket(CommandType.SET_TIME, buffer);
                // Here the transmitter gets the packet's raw bytes rather than the CommandPacket
                // object the other methods pass.
                UdpTransmitter transmitter = new UdpTransmitter(ip, commandPacket.getPacketBytes());
                //遍历3次，超过三次即中断
                boolean binarySuccess1 = false;
                // Up to three attempts; only each reply's success flag is kept.
                for (int i = 0; i < 3; i++) {
                    binarySuccess1 = transmitter.transmit().isSuccess();
                    if (binarySuccess1) {
                        break;
                    }
                }

                //是否响应了
                if (!binarySuccess1) {
                    return new ResultMsg(card.getCardId(), false, TransmitState.CALL_OVER_LIMIT);
                } else {
                    return new ResultMsg(card.getCardId(), true, TransmitState.SUCCESS);
                }
            } catch (Exception e) {
                return new ResultMsg(card.getCardId(), false, TransmitState.REPLY_ERROR);
            }
        }
        return null;
    }

    /**
     * Sends the timed power-switch schedule as SET_TIME_SWITCH in a single attempt. Open and close
     * times are reduced to seconds of the day by DateUtils before encoding. A model that is not a
     * TimeSwitchViewModel, or any other exception, gives REPLY_ERROR.
     */
    public ResultMsg setTimeSwitch(TimeSwitchModel timeSwitchModel) {
        Card card = timeSwitchModel.getCard();
        try {
            TimeSwitchViewModel model = (TimeSwitchViewModel) timeSwitchModel;
            Calendar openTime = model.getOpenTime();
            Calendar closeTime = model.getCloseTime();
            int open = DateUtils.toSecondsOfDay(openTime);
            int close = DateUtils.toSecondsOfDay(closeTime);
            boolean enale = model.getIsEnable();
            byte[] bytes = CommandEncoder.buildSwitchParams(open, close, enale);

            // The length byte counts itself, so 9 encoded bytes make a 10-byte payload starting
            // with 10.
            byte[] data = new byte[bytes.length + 1];
            data[0] = (byte)data.length;
            System.arraycopy(bytes, 0 , data , 1 ,bytes.length);

            //发送命令，并返回结果
            String ip = card.getNetParams().getIpAddress();
            CommandPacket commandPacket = new CommandPacket(CommandType.SET_TIME_SWITCH, data);
            UdpTransmitter transmitter = new UdpTransmitter(ip, commandPacket);

            ResultMsg resultMsg = transmitter.transmit();
            //是否响应了
            if (!resultMsg.isSuccess()) {
                return new ResultMsg(card.getCardId(), false, TransmitState.CALL_OVER_LIMIT);
            } else {
                return new ResultMsg(card.getCardId(), true, TransmitState.SUCCESS);
            }

        } catch (Exception e) {
            return new ResultMsg(card.getCardId(), false, TransmitState.REPLY_ERROR);
        }
    }

    /**
     * Builds the switch view model from the source chosen by getResultType: card reply, then
     * params cached on the SimpleColorCard, then the config file. FromDefaultData and unmapped
     * values go straight to defaults. Unlike getBrightness there is no try here, so any exception,
     * such as a failed cast to SimpleColorCard, reaches the caller.
     */
    public TimeSwitchModel getTimeSwitch(ResultMsg result, int getResultType) {
        Card card = CardManager.getInstance().findCard(result.getCardId());
        GetResultType resultType = EnumHelper.valueOf(GetResultType.class, getResultType);
        if (resultType == GetResultType.FromSyncType) {
            byte[] data = CommandEncoder.wrapPacket(PacketConstants.commandA);

            String ip = card.getNetParams().getIpAddress();
            CommandPacket commandPacket = new CommandPacket(CommandType.GET_PARAMETERS, data);
            UdpTransmitter transmitter = new UdpTransmitter(ip, commandPacket);

            ResultMsg obj = transmitter.transmit();

            if (obj.isSuccess()) {
                result.setState(TransmitState.SUCCESS);
                result.setSuccess(true);
                CardSyncModel cardInfo = (CardSyncModel) obj.getObj();

                // Seconds of the day are split into hour, minute and second on a Calendar holding
                // the current date, so 30600 gives 8:30:00. Milliseconds keep the current clock's
                // value.
                Calendar open = Calendar.getInstance();
                int value = cardInfo.getnBootuUpTime();
                open.set(Calendar.HOUR_OF_DAY, value / 3600);
                open.set(Calendar.MINUTE, value % 3600 / 60);
                open.set(Calendar.SECOND, value % 3600 % 60);

                Calendar off = Calendar.getInstance();
                value = cardInfo.getnShutDownTime();
                // A negative shutdown time counts back from midnight: -3600 becomes 86400 - 3600 =
                // 82800, which is 23:00:00. The boot-up time gets no such adjustment.
                if (value < 0) {
                    value = 24 * 3600 + value;
                }
                off.set(Calendar.HOUR_OF_DAY, value / 3600);
                off.set(Calendar.MINUTE, value % 3600 / 60);
                off.set(Calendar.SECOND, value % 3600 % 60);

                boolean isEnable = cardInfo.getbUseTimerSwitch();
                return new TimeSwitchViewModel(isEnable, open, off);
            } else {
                // When the card does not answer, cached params are reported as SUCCESS just like a
                // live reply.
                SimpleColorCard simpleColorCard = (SimpleColorCard) card;
                if (simpleColorCard.getSwitchParams() != null) {
                    result.setState(TransmitState.SUCCESS);
                    result.setSuccess(true);
                    SimpleColorCard.SwitchParams switchParams = simpleColorCard.getSwitchParams();
                    return new TimeSwitchViewModel(switchParams.getEnable(), switchParams.getSwitchOnCalendar(), switchParams.getSwitchOffCalendar());
                }
                // Without cached params, both the sync and card paths read the config file.
                return loadTimeSwitch(result, card, GetResultType.FromFileType);
            }
        } else if (resultType == GetResultType.FromCardType) {
            SimpleColorCard simpleColorCard = (SimpleColorCard) card;
            if (simpleColorCard.getSwitchParams()  != null){
                result.setState(TransmitState.SUCCESS);
                result.setSuccess(true);
                SimpleColorCard.SwitchParams switchParams = simpleColorCard.getSwitchParams();
                return new TimeSwitchViewModel(switchParams.getEnable(), switchParams.getSwitchOnCalendar(), switchParams.getSwitchOffCalendar());
            }
            return loadTimeSwitch(result, card, GetResultType.FromFileType);
        } else if (resultType == GetResultType.FromFileType) {
            return loadTimeSwitch(result, card, GetResultType.FromFileType);
        }
        // FromDefaultData and any value EnumHelper does not map end here; loadTimeSwitch then
        // marks result successful with arg1 set to 3.
        return loadTimeSwitch(result, card, GetResultType.FromDefaultData);
    }


    /**
     * Sends width, height, color and gray mode as SET_SCREEN_PARAMETER in one attempt and returns
     * the transmitter's reply unchanged. When buildCardConfig returns null, nothing is sent and a
     * failed UNKNOWN result without a card id is returned.
     */
    public ResultMsg setScreenParameter(Card card, int width, int height, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode){
        byte[] data = CommandEncoder.buildCardConfig((SimpleColorCard)card, width,height, colorMode,grayMode);
        if (data == null){
            ResultMsg resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
            return  resultMsg;
        }

        String ip = card.getNetParams().getIpAddress();
        CommandPacket commandPacket = new CommandPacket(CommandType.SET_SCREEN_PARAMETER , data);
        UdpTransmitter transmitter = new UdpTransmitter(ip, commandPacket);
        ResultMsg resultMsg = transmitter.transmit();
        return resultMsg;
    }

    /**
     * Patches and writes the screen settings file, then returns the result of SmartSettingSender
     * sending that path. If writeSettingFile returns null, a failed UNKNOWN result is returned and
     * the card is not contacted.
     */
    public ResultMsg setScreenSetting(ScreenSettingViewModel viewModel) {
        String filePath = writeSettingFile(viewModel);

        if (filePath == null){
            ResultMsg resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
            return  resultMsg;
        }

        String ip = viewModel.getCard().getNetParams().getIpAddress();
        SmartSettingSender smartSettingSender = new SmartSettingSender(ip, filePath, viewModel.getCardId());
        return smartSettingSender.sendFile();
    }


    /**
     * Reads screen size, color and gray mode, signal polarities and timing from the card with one
     * commandC request. On failure result takes the reply's state and a default view model is
     * returned; the card cache and config file play no part here.
     */
    public ScreenSettingModel getScreenSetting(ResultMsg result) {
        Card card = CardManager.getInstance().findCard(result.getCardId());
        String ip = card.getNetParams().getIpAddress();
        byte[] data = CommandEncoder.wrapPacket(PacketConstants.commandC);

        CommandPacket commandPacket = new CommandPacket(CommandType.GET_PARAMETERS, data);
        UdpTransmitter transmitter = new UdpTransmitter(ip, commandPacket);
        ResultMsg obj = transmitter.transmit();

        if (obj.isSuccess()) {
            result.setState(TransmitState.SUCCESS);
            result.setSuccess(true);
            CardSyncModel model = (CardSyncModel) obj.getObj();
            // The card must be a SimpleColorCard, which maps the raw color and gray codes to its
            // enums.
            SimpleColorCard simpleColorCard = (SimpleColorCard) card;
            SimpleColorCard.ColorMode colorMode = simpleColorCard.getColorModeByValue(model.getnScreenColor());
            SimpleColorCard.GrayMode grayMode = simpleColorCard.getGrayModebyValue(model.getnScreenGray());
            ScreenSettingViewModel viewModel = new ScreenSettingViewModel(model.getnScreenWidth(), model.getnScreenHeight(), grayMode, colorMode);
            // Each raw polarity or mirror code goes through the view model's getDataProperty; the
            // 138 flag is on only when the raw value is exactly 1.
            DataProperty dataPolarity_8920C = (viewModel.getDataProperty(model.getnDataPolarity()));
            DataProperty outputEnablePolarity_8920C = (viewModel.getDataProperty(model.getnOEPolarity()));
            DataProperty mLatchPolarity_8920C = (viewModel.getDataProperty(model.getnLockingPolarity()));
            DataProperty mClockEdgePolarity_8920C = (viewModel.getDataProperty(model.getCLK()));
            DataProperty mDataMirror_8920C = (viewModel.getDataProperty(model.getnDataMirror()));
            boolean mUsing138 = model.getbUse138() == 1;
            int refresh_8920C = model.getnRefreshFrequency();

            // A refresh value of 0 is raised to 1, the value the failure defaults also use.
            if (refresh_8920C == 0)
                refresh_8920C = 1;
            int lineRemoval = model.getLineRemove();
            int frequence = model.getScanFrequence();

            ScreenSettingViewModel.HardWareSettingViewModel hardWareSetting = new ScreenSettingViewModel.HardWareSettingViewModel
                    (dataPolarity_8920C, outputEnablePolarity_8920C, mLatchPolarity_8920C, mClockEdgePolarity_8920C,  mDataMirror_8920C,
                            mUsing138, refresh_8920C, lineRemoval, frequence);

            viewModel.setHardWareSettingViewModel(hardWareSetting);

            viewModel.setSingleHeight(model.getSingleHeight());
            viewModel.setSingleWidth(model.getSingleWidth());
            viewModel.setFileId(model.getSsFileId());
            return viewModel;
        }else{
            result.setState(obj.getState());
            result.setSuccess(false);

            // Failure defaults: line removal 80 and scan frequency 1, the same fallbacks
            // writeSettingFile uses for out-of-range input; data polarity high, the other four
            // low, 138 off, refresh 1.
            int lineRemoval = 80;
            int frequence = 1;
            //请求屏配信息失败时使用默认值
            ScreenSettingViewModel settingViewModel_8920C = new ScreenSettingViewModel();
            ScreenSettingViewModel.HardWareSettingViewModel default8920C = new ScreenSettingViewModel.HardWareSettingViewModel(
                    DataProperty.HighPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity,
                    DataProperty.LowPolarity, false, 1, lineRemoval, frequence);
            settingViewModel_8920C.setHardWareSettingViewModel(default8920C);

            return settingViewModel_8920C;
        }
    }

    /**
     * Encodes the name with PacketFieldCodec and sends it as SET_CARD_NAME in one attempt,
     * returning the reply unchanged.
     */
    public ResultMsg setCardName(Card card, String name) {
        byte[] data = PacketFieldCodec.encodeName(name);

        String ip = card.getNetParams().getIpAddress();
        CommandPacket commandPacket = new CommandPacket(CommandType.SET_CARD_NAME, data);
        UdpTransmitter transmitter = new UdpTransmitter(ip, commandPacket);
        ResultMsg resultMsg = transmitter.transmit();
        return resultMsg;
    }

    /**
     * Builds the settings file to upload. The base bytes come from the file at getFilePath if it
     * exists, else from getFileData, else a zero-filled 1024-byte buffer. Fixed offsets are
     * overwritten from the hardware settings and the bytes are written to getCreateFilePath.
     * Returns the new file's absolute path, or null when anything throws.
     */
    private String writeSettingFile(ScreenSettingViewModel viewModel) {
        try {
            String screenSettingFilePath = viewModel.getFilePath();
            byte[] resultData = new byte[1024];

            ScreenSettingViewModel.HardWareSettingViewModel hardWareSetting = viewModel.getHardWareSettingViewModel();

            File rcfile = new File(screenSettingFilePath);

            if (rcfile.exists()){
                //通过输入流读取文件
                InputStream inSetting = new FileInputStream(rcfile);
                try {
                    // Reads one byte at a time into the 1024-byte buffer, so an existing file
                    // longer than 1024 bytes overflows it and the method returns null.
                    int i = -1 , temp=0;
                    while ((i = inSetting.read()) != -1){
                        resultData[temp] = (byte) i;
                        temp ++;
                    }
                } finally {
                    inSetting.close();
                }
            }else{
                //文件不存在的情况下通过data获取数据
                if(viewModel.getFileData() != null && viewModel.getFileData().length>0){
                    resultData = viewModel.getFileData();
                }
            }

            int dataLenth = 0;
            // The output keeps the input's length: the file's size when it exists, otherwise the
            // array's length, so with no file and no data it is 1024 bytes.
            if(rcfile.exists()){
                dataLenth = (int)rcfile.length();
            }else{
                dataLenth = (int)resultData.length;
            }
            //输入到一个新的byte数组中用于更改保存处理
            byte[] newData = new byte[dataLenth];
            // Offsets up to 60 are read and written below, so input shorter than 61 bytes throws
            // and the method returns null.
            System.arraycopy(resultData, 0, newData, 0, newData.length);

            /**
             * 一些基本设置的定义
             * */
            int lineRemoval = hardWareSetting.getLineRemove();
            if (lineRemoval < 0 || 100 < lineRemoval){
                lineRemoval = 80;
            }
            int modularizationMode = hardWareSetting.getPriorityType();//优先级
            if (modularizationMode < 0 || modularizationMode > 2 )
                modularizationMode = 1;
            int polarity = hardWareSetting.getCLKPolarity().ordinal();//信号极性
            if( polarity != 0 && polarity != 1 )
                polarity = 1;

            // Connection order and partition mode come from the input bytes, not the view model: a
            // negative order becomes 0 and a mode other than 0 or 1 becomes 0.
            byte order = newData[58]; //衔接顺序
            if (order < 0)
                order = 0;
            byte mode = newData[59]; //分区模式
            if(mode != 0 && mode != 1)
                mode = 0;

            int TranMode = hardWareSetting.getIcType();
            // TranMode &= 0 always yields 0, so an IC type other than 0 or 1 is written as 0; the
            // latch polarity below is handled the same way.
            if(TranMode != 0 && TranMode != 1)
                TranMode &= 0;

            // CardSyncModel splits byte 6 into an array, entries 0 to 4 are replaced and the array
            // is packed back, so any entry past 4 keeps what the input held.
            byte dPolarity_OEPolarity = newData[6];
            byte[] dPolarity_OEPolarityBit =  CardSyncModel.getSixBinaryToIntResult(dPolarity_OEPolarity);

            // The data, OE and mirror ordinals are written unchecked, while the latch ordinal is
            // limited to 0 or 1 below.
            int clockPolarity = hardWareSetting.getDataPolarity().ordinal(); //DataPolarity
            int Oepolarity = hardWareSetting.getOEPolarity().ordinal(); //OEPolarity
            int useIC138 = hardWareSetting.getisUsing138() ? 1 : 0;
            int mirrorProtery = hardWareSetting.getDataMirrorPolarity().ordinal(); //DataMirrorPolarity

            int CLKPolarity = hardWareSetting.getLockMemeryPolarity().ordinal();  //LockMemeryPolarity
            if(CLKPolarity != 0 && CLKPolarity != 1)
                CLKPolarity &= 0;

            //[0]-DataPolarity [1]- OEPolarity [2]- using 138 [3]-DataMirrorPolarity [4]-LockMemeryPolarity
            dPolarity_OEPolarityBit[0] = (byte)clockPolarity;   // DataPolarity
            dPolarity_OEPolarityBit[1] = (byte)Oepolarity; //OEPolarity
            dPolarity_OEPolarityBit[2] = (byte)useIC138; //using 138
            dPolarity_OEPolarityBit[3] = (byte) mirrorProtery;
            dPolarity_OEPolarityBit[4] = (byte)CLKPolarity;
            dPolarity_OEPolarity = (byte) CardSyncModel.getSixBinaryResult(dPolarity_OEPolarityBit);
            newData[6] = dPolarity_OEPolarity;

            //时钟频率
            byte[] clockFrequenceResult = CardSyncModel.intTo2Bytes(hardWareSetting.getClockFrequence());
            int frequence = hardWareSetting.getScanFrequence();
            // Scan frequency is limited to 0 to 9; anything else becomes 1.
            if (frequence < 0 || frequence > 9 ) //扫描频率
                frequence = 1;

            //赋值
            newData[13] = clockFrequenceResult[0]; //时钟频率
            newData[14] = clockFrequenceResult[1]; //时钟频率
            newData[15] = (byte)modularizationMode; //分区优先级
            newData[43] = (byte)TranMode; //decoding mode
            newData[53] = (byte)polarity; //信号极性
            newData[55] = (byte)lineRemoval; //消隐
            newData[58] = order; //衔接顺序
            newData[59] = mode; //分区模式
            newData[60] = (byte)frequence; //扫描频率

            // Both copies span dataLenth bytes and resultData is at least that long, so resultByte
            // ends up holding exactly the bytes of newData.
            System.arraycopy(newData, 0, resultData, 0 , dataLenth);

            //输出到新的文件中
            byte[] resultByte = new byte[dataLenth];
            System.arraycopy(resultData,0,resultByte,0,resultByte.length);

            File newFile = new File(viewModel.getCreateFilePath());
            // FileOutputStream replaces any file already at getCreateFilePath.
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            fileOutputStream.write(resultByte);
            fileOutputStream.close();

            String filePath = newFile.getAbsolutePath();
            return filePath;
        }catch (Exception e){
            // Any failure while reading, patching or writing is printed and reported as null,
            // which setScreenSetting turns into an UNKNOWN result.
            e.printStackTrace();
            return null;
        }
    }


    //region 辅助
    private BrightSettingsViewModel loadBrightness(ResultMsg result, Card card, GetResultType getResultType) {
        // FromDefaultData returns defaults without touching result. Other types read the card's
        // JSON luminance config, located through result's context. Missing keys read as 0 or false
        // through optInt and optBoolean; a missing file or bad JSON marks result failed and
        // returns defaults. Other exceptions from FileHelper reach the caller. Only the success
        // flag is set here, never the state.
        if (getResultType == GetResultType.FromDefaultData) {
            return new BrightSettingsViewModel();
        } else {
            String path = FileHelper.getConfigFilePath(result.getContext(), card, FileHelper.ConfigType.Luminance);
            if (FileHelper.fileIsExist(path)) {
                try {
                    String content = FileHelper.ReadFile(path);
                    JSONObject object = new JSONObject(content);
                    int mDefaultBrightnessValue = object.optInt("defaultBrightValue");
                    int mBrightnessValue_one = object.optInt("firstBrightValue");
                    int mBrightnessValue_two = object.optInt("secondBrightValue");
                    int mBrightnessValue_three = object.optInt("thirdBrightValue");

                    int mBrightnessTimes_one = object.optInt("firstBrightTimeSeconds");
                    int mBrightnessTimes_two = object.optInt("secondBrightTimeSeconds");
                    int mBrightnessTimes_three = object.optInt("thirdBrightTimeSeconds");

                    boolean mIsFirstBrightnessEnable = object.optBoolean("isFirstBrightEnable");
                    boolean mIsSecondBrightnessEnable = object.optBoolean("isSecondBrightEnable");
                    boolean mIsThirdBrightnessEnable = object.optBoolean("isThirdBrightEnable");

                    // The stored brightType code uses the same mapping as the card reply.
                    int brightnessModeCode = object.optInt("brightType");
                    BrightModel.BrightType brightType = toBrightType(brightnessModeCode);
                    BrightSettingsViewModel viewModel = new  BrightSettingsViewModel(brightType, mDefaultBrightnessValue);
                    List<BrightSettingsViewModel.BrightItemViewModel> viewModels = new ArrayList<BrightSettingsViewModel.BrightItemViewModel>();

                    boolean[] mIsEnable = new boolean[]{mIsFirstBrightnessEnable, mIsSecondBrightnessEnable, mIsThirdBrightnessEnable};
                    int mBrightenValue[] = new int[]{mBrightnessValue_one, mBrightnessValue_two, mBrightnessValue_three};
                    int mBrightenTime[] = new int[]{mBrightnessTimes_one, mBrightnessTimes_two, mBrightnessTimes_three};

                    for (int i = 0; i < 3; i++) {
                        Date time = DateUtils.secondsToTime(mBrightenTime[i]);
                        viewModels.add(viewModel.new BrightItemViewModel(mIsEnable[i], time, mBrightenValue[i]));
                    }
                    viewModel.setViewModels(viewModels);

                    result.setSuccess(true);
                    return viewModel;
                } catch (JSONException e) {
                    result.setSuccess(false);
                }
            } else {
                result.setSuccess(false);
            }
            return new BrightSettingsViewModel();
        }
    }

    /**
     * Code 1 maps to Auto and 2 to ByTimePeriod; 0, negative numbers and any other value give
     * Default.
     */
    private BrightModel.BrightType toBrightType(int brightnessModeCode) {
        BrightModel.BrightType brightnessMode = BrightModel.BrightType.Default;
        if (brightnessModeCode == 1) {
            brightnessMode = BrightModel.BrightType.Auto;
        } else if (brightnessModeCode == 2) {
            brightnessMode = BrightModel.BrightType.ByTimePeriod;
        }
        return brightnessMode;
    }

    /**
     * Defaults count as success, with arg1 set to 3. Otherwise the JSON switch config is read with
     * getBoolean and getInt, so, unlike loadBrightness, a missing key throws JSONException and
     * yields a failed UNKNOWN result with the default model.
     */
    private TimeSwitchModel loadTimeSwitch(ResultMsg result, Card card, GetResultType getResultType) {
        if (getResultType == GetResultType.FromDefaultData) {
            result.setSuccess(true);
            result.setArg1(3);
            return new TimeSwitchViewModel();
        } else {
            String path = FileHelper.getConfigFilePath(result.getContext(), card, FileHelper.ConfigType.Switch);
            if (FileHelper.fileIsExist(path)) {
                try {
                    String content = FileHelper.ReadFile(path);
                    JSONObject object = new JSONObject(content);
                    boolean isEnable = object.getBoolean("mEnable");
                    int open = object.getInt("mSwitchOnTime");
                    int off = object.getInt("mSwitchOffTime");
                    Calendar openTime = Calendar.getInstance();
                    // Seconds are split as in getTimeSwitch, so 79200 gives 22:00:00, but negative
                    // values get no adjustment here.
                    openTime.set(Calendar.HOUR_OF_DAY, open / 3600);
                    openTime.set(Calendar.MINUTE, open % 3600 / 60);
                    openTime.set(Calendar.SECOND, open % 3600 % 60);

                    Calendar closeTime = Calendar.getInstance();
                    closeTime.set(Calendar.HOUR_OF_DAY, off / 3600);
                    closeTime.set(Calendar.MINUTE, off % 3600 / 60);
                    closeTime.set(Calendar.SECOND, off % 3600 % 60);

                    TimeSwitchViewModel timeSwitchViewModel = new TimeSwitchViewModel(isEnable, openTime, closeTime);
                    result.setSuccess(true);
                    result.setState(TransmitState.SUCCESS);
                    return timeSwitchViewModel;
                } catch (JSONException e) {
                    result.setSuccess(false);
                    result.setState(TransmitState.UNKNOWN);
                }
            } else {
                result.setSuccess(false);
                result.setState(TransmitState.UNKNOWN);
            }
            return new TimeSwitchViewModel();

        }
    }
    //endregion




}
