/*
 * Converts between card objects and the per-card JSON files kept on disk. resolveCard reads a file
 * and parses it with Gson into SimpleCardFile or FullCardFile according to the card type. It then
 * builds a matching card with the stored id and passes it both the typed object and a raw
 * JSONObject of the same text through syncFromFile. createOrUpdateCardInfo goes the other way: it
 * copies a card into one of those file classes, deriving brightness slots, switch times and
 * hardware settings from ScreenParams for simple-colour cards, and writes Gson's output to the
 * path. createCardFile writes one file per card, first recovering a missing program id from the
 * card's existing file through getProgramId.
 */
package com.fenvinor.applibs.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.NetParams;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CardFileHelper {
    /**
     * Returns null when any exception is raised while reading, parsing or syncing. It also returns
     * null for card types other than SIMPLE_COLOR and FULL_COLOR, since those are parsed as
     * FullCardFile but match neither branch below.
     */
    public static Card resolveCard(CardType cardType, String path) {
        Card resultCard = null;
        try {

            String jsonStr = FileHelper.ReadFile(path);
            SimpleCardFile scf = null;
            FullCardFile fcf = null;
            Gson gson = new Gson();
            if (cardType == CardType.SIMPLE_COLOR) {
                scf = gson.fromJson(jsonStr, SimpleCardFile.class);
            } else {
                fcf = gson.fromJson(jsonStr, FullCardFile.class);
            }

            // syncFromFile receives both this untyped view and the Gson-typed object built from
            // the same text.
            JSONObject json = new JSONObject(jsonStr);
            if (cardType == CardType.SIMPLE_COLOR && scf != null) {
                SimpleColorCard c = new SimpleColorCard(scf.mCardId);
                resultCard = c;
                c.syncFromFile(json, scf);
                // A stored program id is applied only when non-empty. Here it is applied after
                // syncFromFile, whereas the full-colour branch applies it before the sync.
                if (scf != null && scf.programId != null && scf.programId.length() > 0) {
                    c.setProgramId(scf.programId);
                }
            } else if (CardType.FULL_COLOR == cardType && fcf != null) {
                FullColorCard c = new FullColorCard(fcf.mCardId);
                resultCard = c;
                if (fcf != null && fcf.programId != null && fcf.programId.length() > 0) {
                    c.setProgramId(fcf.programId);
                }
                c.syncFromFile(json, fcf);

            }

        } catch (Exception e) {
            resultCard = null;
        }
        return resultCard;
    }

    //region 实体类
    public class CardFile implements Serializable {
        /**
         * Gson names each JSON key after its field, so renaming a field here stops existing files
         * from filling it in.
         */
        public String mCardId;
        public String mCardName;
        /**
         * Holds CardType.ordinal(), so the stored number depends on the declaration order of
         * CardType.
         */
        public int mCardType;

        public String version;
        public int height;
        public int width;
        /**
         * 网络配置
         */
        public NetParams net;
        /**
         * 公共参数
         */
        public Card.Params params;

        public ScreenParams screenParams;

        public String cpuType;
        /**
         * 卡模型名称
         */
        public String mCardModelName;
    }


    /**
     * Full-colour file layout: adds the full-colour time-switch and brightness models and the
     * program id to the common fields.
     */
    public class FullCardFile extends CardFile implements Serializable {

        public TimeSwitchViewModel timeSwitch;
        public BrightSettingsViewModel bright;
        public String programId;
    }

    /**
     * Simple-colour file layout: uses the simple-colour versions of the time-switch and brightness
     * models, plus the screen and hardware settings built in createOrUpdateCardInfo.
     */
    public class SimpleCardFile extends CardFile implements Serializable {

        public ScreenSettingViewModel settingViewModel;
        public com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel timeSwitch;
        public com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel bright;
        public String programId;
    }
    //endregion

    public void createOrUpdateCardInfo(String path, Card card, CardOperate executeType) {
        // FullCardFile and SimpleCardFile are inner classes, so they need an enclosing
        // CardFileHelper; creating them here works because this is an instance method. Any type
        // other than FULL_COLOR gets a SimpleCardFile.
        CardFile cardFile = null;
        if (card.getType() == CardType.FULL_COLOR) {
            cardFile = new FullCardFile();
        } else {
            cardFile = new SimpleCardFile();
        }

        cardFile.mCardId = card.getCardId();
        cardFile.mCardName = card.getName();
        cardFile.mCardType = card.getType().ordinal();
        cardFile.net = card.getNetParams();
        cardFile.params = card.getParams();
        cardFile.height = card.getSize().getHeight();
        cardFile.width = card.getSize().getWidth();
        cardFile.screenParams = card.getScreenParams();
        cardFile.cpuType = card.getCpuType().toString();
        CardModel model = card.getModel();
        // A missing model, or a null or empty model name, is stored as the fixed name "Unknow".
        if (model == null || model.getName() == null || model.getName().length() == 0) {
            cardFile.mCardModelName = "Unknow";
        } else {
            cardFile.mCardModelName = card.getModel().getName();
        }

        if (card.getType() == CardType.FULL_COLOR) {
            FullCardFile fcf = (FullCardFile) cardFile;
            fcf.programId = ((FullColorCard) card).getProgramId();
            fcf.bright = ((FullColorCard) card).getBrightSettingsViewModel();
            // Gson leaves out null fields by default, so empty models are put in to make the
            // brightness and time-switch sections always appear in a full-colour file.
            if (fcf.bright == null) {
                fcf.bright = new BrightSettingsViewModel();
            }
            fcf.timeSwitch = ((FullColorCard) card).getTimeSwitchModel();
            if (fcf.timeSwitch == null) {
                fcf.timeSwitch = new TimeSwitchViewModel();
            }
            // Only full-colour files get a version; for simple-colour cards version stays null and
            // Gson omits it.
            fcf.version = card.getVersion();
        } else if (card.getType() == CardType.SIMPLE_COLOR) {

            SimpleCardFile scf = (SimpleCardFile) cardFile;
            scf.programId = ((SimpleColorCard) card).getProgramId();
            ScreenParams params = card.getScreenParams();

            // Brightness is only written when the card has screen parameters; otherwise scf.bright
            // stays null and the key is absent from the file.
            if (params != null) {
                {
                    int defaultBightValue = params.getDefaultBrightValue();
                    BrightModel.BrightType brightType = params.getBrightType();
                    com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel brightModel = new com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel(brightType, defaultBightValue);
                    List<com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel.BrightItemViewModel> item = new ArrayList<>();
                    // Three fixed brightness slots in first, second, third order. Each time is
                    // given in seconds and turned into a date by DateUtils.secondsToTime.
                    com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel.BrightItemViewModel viewModel = brightModel.new BrightItemViewModel(params.getIsFirstBrightEnable(), DateUtils.secondsToTime(params.getFirstBrightTimeSeconds()), params.getFirstBrightValue());
                    item.add(viewModel);
                    viewModel = brightModel.new BrightItemViewModel(params.getIsSecondBrightEnable(), DateUtils.secondsToTime(params.getSecondBrightTimeSeconds()), params.getSecondBrightValue());
                    item.add(viewModel);
                    viewModel = brightModel.new BrightItemViewModel(params.getIsThirdBrightEnable(), DateUtils.secondsToTime(params.getThirdBrightTimeSeconds()), params.getThirdBrightValue());
                    item.add(viewModel);
                    brightModel.setViewModels(item);
                    scf.bright = brightModel;
                }
            }

            // Switch times are second-of-day counts turned into calendars that carry today's date,
            // with hour and minute set and seconds cleared. For example, 30600 s gives hour 8 and
            // minute (30600 - 28800) / 60 = 30, so 08:30:00.
            boolean isEnable = params.getEnable();
            Calendar openTime = Calendar.getInstance();
            int switchOnTimeSeconds = params.getSwitchOnTime();
            int hourTime = switchOnTimeSeconds / 3600;

            openTime.set(Calendar.HOUR_OF_DAY, hourTime);
            openTime.set(Calendar.MINUTE, (switchOnTimeSeconds - hourTime * 3600) / 60);
            openTime.set(Calendar.SECOND, 0);
            Calendar closeTime = Calendar.getInstance();
            int switchOffTimeSeconds = params.getSwitchOffTime();
            // A negative off time is shifted forward by one day, e.g. -3600 becomes 82800, which
            // gives 23:00.
            if (switchOffTimeSeconds < 0) {
                switchOffTimeSeconds = switchOffTimeSeconds + 86400;//24hours seconds
            }
            int hourTime2 = switchOffTimeSeconds / 3600;
            closeTime.set(Calendar.HOUR_OF_DAY, hourTime2);
            closeTime.set(Calendar.MINUTE, (switchOffTimeSeconds - hourTime2 * 3600) / 60);
            closeTime.set(Calendar.SECOND, 0);
            com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel timeSwitchModel = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel(isEnable, openTime, closeTime);
            scf.timeSwitch = timeSwitchModel;

            SimpleColorCard.ColorMode cmode = params.getColorMode();
            SimpleColorCard.GrayMode grayMode = params.getGrayMode();
            // Screen size comes from the card itself, while the colour and grey modes come from
            // ScreenParams.
            ScreenSettingViewModel screenSetting = new ScreenSettingViewModel(card.getSize().getWidth(), card.getSize().getHeight(), grayMode, cmode);

            {

                // The raw line property values from ScreenParams are turned into DataProperty
                // values by the new ScreenSettingViewModel before the hardware model is built from
                // them.
                DataProperty dataProperty = screenSetting.getDataProperty(params.getDataProperty());
                DataProperty oeProperty = screenSetting.getDataProperty(params.getOEProperty());
                DataProperty lockProperty = screenSetting.getDataProperty(params.getLockProperty());
                DataProperty clkProperty = screenSetting.getDataProperty(params.getClkProperty());
                DataProperty dataMirror = screenSetting.getDataProperty(params.getDataProperty());
                boolean is138 = params.getIsUsing138();
                int clockFrequence = params.getClokcFrequence();
                int memorySize = params.getMemorySize();
                int lineRemove = params.getLineRemove();
                int priorityType = params.getPriorityType();
                int scanFrequence = params.getScanFrequence();
                int icType = params.getICType();
                // Arguments go in the order clock frequency, line remove, scan frequency, memory
                // size, priority type, IC type. This differs from the order they are read, so keep
                // the positions aligned when changing either.
                ScreenSettingViewModel.HardWareSettingViewModel hardwareModel = new ScreenSettingViewModel.HardWareSettingViewModel(dataProperty, oeProperty, lockProperty, clkProperty, dataMirror, is138, clockFrequence,
                        lineRemove, scanFrequence, memorySize, priorityType, icType);
                screenSetting.setHardWareSettingViewModel(hardwareModel);
                scf.settingViewModel = screenSetting;
            }
        }
        // Passing the concrete class makes Gson write the subclass fields, since the variable's
        // declared type is only CardFile.
        Gson gson = new Gson();
        String result = "";
        if (card.getType() == CardType.FULL_COLOR) {
            result = gson.toJson(cardFile, FullCardFile.class);
        } else {
            result = gson.toJson(cardFile, SimpleCardFile.class);
        }


        FileHelper.writeData(result, path);
    }

    /**
     * Writes one file per card at FileHelper.getCardPath for its id. A card without a program id
     * first takes the one stored in its existing file, so a rewrite keeps it; when no file exists,
     * getProgramId gives "", which is then set on the card. Holding the list's monitor matches how
     * CardManager guards its synchronized list, so when that list is passed, cards cannot be added
     * during the loop.
     */
    public void createCardFile(Context context, CardFileHelper cfi, List<Card> list) {

        // create file
        synchronized (list) {
            String filePath = "";

            for (Card cc : list) {
                filePath = FileHelper.getCardPath(context, cc.getCardId());
                // Cards that are not SIMPLE_COLOR are cast to FullColorCard.
                if (cc.getType() == CardType.SIMPLE_COLOR) {
                    SimpleColorCard scc = (SimpleColorCard) cc;
                    String id = scc.getProgramId();
                    if (id == null || id.length() <= 0) {
                        id = cfi.getProgramId(context, cc.getCardId());
                    }
                    scc.setProgramId(id);
                    cfi.createOrUpdateCardInfo(filePath, scc);
                } else {
                    FullColorCard fcc = (FullColorCard) cc;
                    String id = fcc.getProgramId();
                    if (id == null || id.length() <= 0) {
                        id = cfi.getProgramId(context, cc.getCardId());
                    }
                    fcc.setProgramId(id);
                    cfi.createOrUpdateCardInfo(filePath, fcc);
                }
            }
        }
    }

    /**
     * Create and update share one write path; this overload passes CardOperate.Insert.
     */
    public void createOrUpdateCardInfo(final String path, Card card) {
        createOrUpdateCardInfo(path, card, CardOperate.Insert);

    }

    enum CardOperate {
        Insert,
        Update,
        UpdateProgramId,
        Delete;
    }

    /**
     * True for any existing path, including a directory.
     */
    public static boolean fileIsExist(String strFile) {
        File f = new File(strFile);
        return f.exists();
    }


    /**
     * Reads the program id from the card's stored file and also sets it on the CardManager copy of
     * that card. Returns "" when no file exists, when the key is missing, or when the text is not
     * valid JSON, in which case the error is only logged.
     */
    public String getProgramId(Context context, String cardId) {
        String programId = "";
        Card card = CardManager.getInstance().getCard(cardId);
        String path = FileHelper.getCardPath(context, cardId);
        String jsonStr = FileHelper.ReadFile(path);
        if (jsonStr == null) { // no file kept for the card yet
            return programId;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            programId = json.optString("programId", "");
            if (card.getType() == CardType.SIMPLE_COLOR) {
                ((SimpleColorCard) card).setProgramId(programId);
            } else {
                ((FullColorCard) card).setProgramId(programId);
            }

        } catch (JSONException e) {
            Log.d("getProgramIdError", e.getMessage());
        }
        return programId;
    }

    /**
     * Builds a hand-written JSON form of a card file wrapped as {"card": {...}}, with times as
     * epoch milliseconds from getTimeInMillis and the brightness type as its ordinal. Returns null
     * when cardFile is null or a JSONException occurs. Simple-colour files contribute only the
     * common fields and the network block.
     */
    private String getJsonData(CardFile cardFile) {
        String result = null;
        try {

            StringBuilder builder = new StringBuilder();

            if (cardFile != null) {
                JSONObject cardJson = new JSONObject();
                cardJson.put("cardId", cardFile.mCardId);
                cardJson.put("cardName", cardFile.mCardName);
                cardJson.put("cardType", cardFile.mCardType);
                cardJson.put("version", cardFile.version);
                cardJson.put("cardModel", cardFile.mCardModelName);
                cardJson.put("height", cardFile.height);
                cardJson.put("width", cardFile.width);
                if (cardFile.net != null) {
                    JSONObject netParams = new JSONObject();
                    netParams.put("mac", cardFile.net.getMacAddress());
                    netParams.put("ip", cardFile.net.getIpAddress());
                    netParams.put("netMask", cardFile.net.getNetMask());
                    netParams.put("gateway", cardFile.net.getGateway());
                    netParams.put("dns", cardFile.net.getDNS());
                    cardJson.put("net", netParams);
                }
                if (cardFile instanceof FullCardFile) {
                    FullCardFile fcf = (FullCardFile) cardFile;
                    if (fcf.timeSwitch != null) {
                        JSONObject timeSwitchJson = new JSONObject();

                        timeSwitchJson.put("isEnable", fcf.timeSwitch.getIsEnable());
                        JSONArray jsonArray = new JSONArray();
                        List<TimeSwitchViewModel.TimeSwitchItemViewModel> datas = fcf.timeSwitch.getViewModels();
                        for (int i = 0; i < datas.size(); i++) {
                            JSONObject timeSwtichItem = new JSONObject();
                            TimeSwitchViewModel.TimeSwitchItemViewModel item = datas.get(i);

                            timeSwtichItem.put("isEnable", item.getIsEnable());
                            timeSwtichItem.put("startTime", item.getStartTime().getTimeInMillis());
                            timeSwtichItem.put("endTime", item.getEndTime().getTimeInMillis());
                            jsonArray.put(timeSwtichItem);
                        }
                        cardJson.put("timeSwitch", timeSwitchJson);
                    }
                    if (fcf.bright != null) {
                        JSONObject brightJson = new JSONObject();
                        BrightSettingsViewModel bright = fcf.bright;
                        brightJson.put("distinguishNetworkPort", bright.getDistinguishNetworkPort());
                        // Two fixed netcard slots are written, under netcardBrightInfo1 and
                        // netcardBrightInfo2.
                        JSONObject brightCard1 = putBrightCardJson(bright, 1);
                        JSONObject brightCard2 = putBrightCardJson(bright, 2);
                        brightJson.put("netcardBrightInfo1", brightCard1);
                        brightJson.put("netcardBrightInfo2", brightCard2);
                        brightJson.put("type", bright.getType().ordinal());

                        cardJson.put("brightSettings", brightJson);
                    }

                }
                result = new JSONStringer().object().key("card").value(cardJson).endObject().toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A seq of 2 selects the second netcard's brightness info, and every other value selects the
     * first. Produces {"defaultBright": ..., "customerBright": [...]}, each item holding its
     * enable flag, percent, and start and end times in epoch milliseconds. On a JSONException the
     * partly filled object is returned.
     */
    private JSONObject putBrightCardJson(BrightSettingsViewModel bright, int seq) {
        JSONObject jsonObject = new JSONObject();
        try {
            BrightSettingsViewModel.NetcardBrightInfo brightInfo = bright.getNetcardBrightInfo1();
            if (seq == 2) {
                brightInfo = bright.getNetcardBrightInfo2();
            }
            List<BrightSettingsViewModel.CustomBrightItem> items = brightInfo.getCustomBright();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                BrightSettingsViewModel.CustomBrightItem item = items.get(i);

                JSONObject customBrightItem = new JSONObject();
                customBrightItem.put("isEnable", item.getIsEnable());
                customBrightItem.put("brightPrecent", item.getBrightPrecent());
                customBrightItem.put("startTime", item.getStartTime().getTimeInMillis());
                customBrightItem.put("endTime", item.getEndTime().getTimeInMillis());
                jsonArray.put(customBrightItem);
            }
            jsonObject.put("defaultBright", brightInfo.getDefaultBright());
            jsonObject.put("customerBright", jsonArray);
        } catch (JSONException e) {
            Log.d("putBrightCardJsonError", e.getMessage());
        }
        return jsonObject;
    }
}
