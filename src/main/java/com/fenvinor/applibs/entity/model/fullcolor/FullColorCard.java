/*
 * Represents a full-color card on top of Card. It adds version info, storage figures, the last
 * switch-setting time, the id of the program stored on the card, and the brightness and
 * timed-switch settings. syncFromFile restores the card from a saved card file, taking both
 * settings objects directly from the parsed file. sync parses a device JSON message: Card and
 * Version read their parts first, then the serverType value decides whether the brightness model
 * or the timed-switch model is rebuilt. A message of one server type leaves the other model
 * untouched, and a name cannot be set manually.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.BrightModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullColorCard extends Card implements Serializable {

    /**
     * Both versions start as "0.0" and are updated only by sync.
     */
    private Version mVersion = new Version();

    private long mAvailableSpace;
    private long mTotalSpace;
    private long mLastSwitchSettingTime;

    /**
     * 在卡端所存的节目的标志位.
     */
    private String programId;
    /**
     * 定时开关屏
     */
    private TimeSwitchViewModel timeSwitchViewModel;

    /**
     * 卡的亮度.
     */
    private BrightSettingsViewModel brightSettingsViewModel;

    @Override
    public String getVersion() {
        // Returns only the main program version, which is "0.0" until a synced message contains
        // it.
        return mVersion.getMainVersion();
    }

    /**
     * 在卡端所存的节目的标志位.
     *
     * @param id 节目id
     */
    public void setProgramId(String id) {
        this.programId = id;
    }

    /**
     * 在卡端所存的节目的标志位.
     */
    public String getProgramId() {
        return this.programId;
    }

    public long getLastSwitchSettingTime() {
        return mLastSwitchSettingTime;
    }

    public void setLastSwitchSettingTime(long lastSwitchSettingTime) {
        this.mLastSwitchSettingTime = lastSwitchSettingTime;
    }

    public TimeSwitchViewModel getTimeSwitchModel() {
        return this.timeSwitchViewModel;
    }

    public BrightSettingsViewModel getBrightSettingsViewModel() {
        return this.brightSettingsViewModel;
    }

    public long getAvailableSpace() {
        return mAvailableSpace;
    }

    public void setAvailableSpace(long availableSpace) {
        this.mAvailableSpace = availableSpace;
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.mTotalSpace = totalSpace;
    }

    public FullColorCard(String id) {
        super(CardType.FULL_COLOR, id);
    }

    /** Restores the card from its card file: the common part, then brightness and switch times. */
    public void syncFromFile(@NonNull JSONObject json, CardFileHelper.FullCardFile file) {
        // Common Card fields are restored from JSON first, then both settings models are replaced
        // whole by the objects from the file.
        syncFromCardFile(json);
        brightSettingsViewModel = file.bright;
        timeSwitchViewModel = file.timeSwitch;
    }

    //调用此方法确保不手动设定名称.
    @Override
    public void setName(String name) {

    }

    @Override
    public void sync(@NonNull JSONObject json) {
        // These two run before the serverType check, so every message updates the common fields
        // and the version, even one with no serverType.
        super.sync(json);
        mVersion.sync(json);

        try {
            if (json.has("serverType")) {
                int serverType = json.optInt("serverType");
                if (serverType == DeviceConnection.codeOf(DeviceConnection.DeviceCommand.Luminance)) {
                    // Maps type 1 to ByTimePeriod, 2 to Auto and any other value, such as 0 or 3,
                    // to Default. A missing "type" key throws and jumps to the catch before a new
                    // model is created.
                    BrightModel.BrightType type = BrightModel.BrightType.Default;
                    int typeValue = json.getInt("type");
                    if (1 == typeValue) {
                        type = BrightModel.BrightType.ByTimePeriod;
                    } else if (2 == typeValue) {
                        type = BrightModel.BrightType.Auto;
                    }

                    // The new model replaces the old one before distinguishNetworkPort and the
                    // ports are parsed. If a later key is missing, the field keeps this default
                    // model, whose two ports share one 100 percent info.
                    brightSettingsViewModel = new BrightSettingsViewModel();
                    brightSettingsViewModel.setType(type);

                    boolean distinguishNetworkPort = json.getBoolean("distinguishNetworkPort");
                    brightSettingsViewModel.setDistinguishNetworkPort(distinguishNetworkPort);

                    // Each port has its own try/catch, so a bad port 2 does not undo port 1. A
                    // port that fails keeps the default shared info.
                    addNetCardInfo(json, brightSettingsViewModel, 1);
                    addNetCardInfo(json, brightSettingsViewModel, 2);
                } else if (serverType == DeviceConnection.codeOf(DeviceConnection.DeviceCommand.SwitchScreen)) {
                    // A missing isEnable throws before the new model is created, so the previous
                    // timeSwitchViewModel stays in place.
                    boolean isEnable = json.getBoolean("isEnable");
                    timeSwitchViewModel = new TimeSwitchViewModel();
                    timeSwitchViewModel.setIsEnable(isEnable);

                    List<TimeSwitchViewModel.TimeSwitchItemViewModel> viewModels = new ArrayList<>();
                    JSONArray items = json.getJSONArray("items");
                    for (int j = 0; j < items.length(); j++) {
                        // Each element is cast directly, so it must be a JSON object.
                        JSONObject item = (JSONObject) items.get(j);
                        boolean isOn = item.getBoolean("isEnable");

                        // The start and end values are used as epoch milliseconds and shown in the
                        // device's default time zone through Calendar.getInstance.
                        long startTimeTicks = item.getLong("startTime");
                        long endTimeTicks = item.getLong("endTime");

                        Calendar startTime = Calendar.getInstance();
                        startTime.setTimeInMillis(startTimeTicks);

                        Calendar endTime = Calendar.getInstance();
                        endTime.setTimeInMillis(endTimeTicks);

                        TimeSwitchViewModel.TimeSwitchItemViewModel itemViewModel = new TimeSwitchViewModel.TimeSwitchItemViewModel(isOn, startTime, endTime);
                        viewModels.add(itemViewModel);
                    }

                    // The list is attached only after every item parses; if one item fails, the
                    // new model is left without items.
                    timeSwitchViewModel.setViewModels(viewModels);

                }
            }
        } catch (JSONException e) {
            Log.d("Error", e.getMessage());
        }
    }

    /**
     * Reads one port from the key "netcardBrightInfo" plus the id; for example, id 2 reads
     * "netcardBrightInfo2" with its "defaultBright" and "customerBright" array. The port is stored
     * only after all of its items parse, so a failure leaves that port as it was.
     */
    private void addNetCardInfo(JSONObject json, BrightSettingsViewModel brightSettingsViewModel, int netCardID) {
        try {
            BrightSettingsViewModel.NetcardBrightInfo netCardBright = brightSettingsViewModel.new NetcardBrightInfo();
            JSONObject temp = json.getJSONObject("netcardBrightInfo" + netCardID);
            int percent = temp.getInt("defaultBright");
            netCardBright.setPercent(percent);

            JSONArray items = temp.getJSONArray("customerBright");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = (JSONObject) items.get(j);
                boolean isEnable = item.getBoolean("isEnable");

                int brightPrecent = item.getInt("brightPrecent");

                long startTimeTicks = item.getLong("startTime");
                Calendar startTime = Calendar.getInstance();
                startTime.setTimeInMillis(startTimeTicks);

                long endTimeTicks = item.getLong("endTime");
                Calendar endTime = Calendar.getInstance();
                endTime.setTimeInMillis(endTimeTicks);

                BrightSettingsViewModel.CustomBrightItem viewModel = brightSettingsViewModel.new CustomBrightItem(isEnable, brightPrecent, startTime, endTime);
                // The no-arg NetcardBrightInfo has no list, so the first call to getCustomBright
                // creates it.
                netCardBright.getCustomBright().add(viewModel);
            }

            // Any id other than 1 is written to port 2.
            if (netCardID == 1)
                brightSettingsViewModel.setNetcardBrightInfo1(netCardBright);
            else
                brightSettingsViewModel.setNetcardBrightInfo2(netCardBright);

        } catch (JSONException e) {
            Log.d("Error", e.getMessage());
        }
    }

    /**
     * 卡的主程序和FPGA版本.
     */
    class Version implements Serializable {
        /**
         * If "version" or either sub-key is missing, the previous values are kept; for example,
         * {"version":{"main":"2.1"}} updates main and leaves fpga unchanged.
         */
        private String mMainVer = "0.0";
        private String mFPGAVer = "0.0";

        public void sync(@NonNull JSONObject json) {
            try {
                if (json.has("version")) {
                    JSONObject version = json.getJSONObject("version");
                    if (version.has("main")) {
                        mMainVer = version.getString("main");
                    }
                    if (version.has("fpga")) {
                        mFPGAVer = version.getString("fpga");
                    }
                }
            } catch (JSONException e) {
                // 解析失败时保留原有版本号
            }
        }

        public String getMainVersion() {
            return mMainVer;
        }

        public String getFPGAVersion() {
            return mFPGAVer;
        }
    }
}
