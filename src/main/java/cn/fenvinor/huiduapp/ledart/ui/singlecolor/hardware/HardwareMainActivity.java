/*
 * Edits and sends the screen hardware settings of a single-colour LED card, but only once a
 * password pad reports a match; until then no setting view is bound and nothing is loaded. After
 * the match, the views are bound and a worker thread builds the current settings, either from the
 * card over the network or from local config files. It clamps the clock value, resolves the
 * hardware file id, path and index, and posts a message so the UI thread can fill the switches,
 * pickers and selectors. Every user edit writes into currentHardWareSetting, a working copy;
 * picking a panel model or returning from the scan page reloads that copy from the chosen file's
 * header. Sending builds a fresh setting object from the working copy plus the file bytes and
 * pushes it to the card. On success it mirrors the values into the card's cached params and a
 * local JSON file, and a handler closes the page when the send succeeds.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.option.HintMode;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.PasswordPadFragment;
import cn.fenvinor.huiduapp.ledart.ui.view.HardwareItemMore;
import cn.fenvinor.huiduapp.ledart.ui.view.HardwareItemRadioGroup;
import cn.fenvinor.huiduapp.ledart.ui.view.HardwareItemSelect;
import cn.fenvinor.huiduapp.ledart.ui.view.HardwareItemSwitch;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.HardwareSetFileUtils;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.HDNumberPicker;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;
import com.fenvinor.applibs.transmit.CardSettings;
import com.fenvinor.applibs.transmit.ReplyFrame;
import com.fenvinor.applibs.transmit.StateMessages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is the single listener for the password pad, the radio group, the more row, the
 * switches, the selectors, the button group, the 138 switch and all three pickers; each callback
 * tells its sources apart by comparing the view reference with the fields below.
 */
public class HardwareMainActivity extends BaseSettingActivity implements
        PasswordPadFragment.OnPasswordMatchListener, HardwareItemMore.OnMoreClickListener, HardwareItemRadioGroup.OnCheckedChangedListener,
        HardwareItemSelect.OnSelectListener, HardwareItemSwitch.OnSwitchListener, ButtonGroup.OnItemChangedListener, CustomSwitch.OnCheckedChangeListener
        , HDNumberPicker.OnSelectedItemChangedListener {
    /**
     * Holds this activity so the worker threads and the file manager lookups have a Context to
     * pass; toasts posted from the send failure path also use it.
     */
    private Activity activity2;
    /**
     * Panel model labels for the radio group; an item's index in this list is its radio index, and
     * the label text is matched against HardwareSetFile.getExtra() to pick or highlight a model.
     */
    private List<String> modelNames;
    /**
     * Most recently started send worker; each send tap replaces it with a new Thread rather than
     * reusing the old one.
     */
    private Thread sendThread;
    /**
     * Card id taken from the card found by the intent's uuid; onMoreClicked passes it on under the
     * "uuid" extra, and buildSettingModel uses it to match saved configs.
     */
    private String cardId;
    //选择硬件版本
    private HardwareItemRadioGroup radioGroup;

    //配置文件
    private String fileId;
    /**
     * Index string of the current hardware file, forwarded to the scan page and reset to
     * defaultFileIndex whenever defaults are applied.
     */
    private String fileIndex;
    /**
     * Path of the current hardware file, taken from the FPGA or the non-FPGA variant according to
     * supportSmartSetting; it is sent as the screen setting's file path.
     */
    private String filePath;

    //数据，clk，OE，锁存
    private HardwareItemSwitch dataSwitch;
    private HardwareItemSwitch oeSwitch;
    private HardwareItemSwitch clkSwitch;
    private HardwareItemSwitch lockMemorySwitch;
    /**
     * The mirror switch drives the data mirror polarity, which loadHardWareSettingFromFile reads
     * from header slot 14 rather than next to the other four polarities.
     */
    private HardwareItemSwitch mirrorSwitch;
    //更多包括走马文件的界面跳转
    private HardwareItemMore moreItem;
    //扫描频率
    private HDNumberPicker scanFrequencyPicker;
    //行消隐
    private HDNumberPicker lineRemovePicker;
    //时钟频率
    private HDNumberPicker clockFrequencyPicker;
    //平衡性
    private HardwareItemSelect balancedItem;
    //亮度优先
    private HardwareItemSelect brightPriorityItem;
    //速度优先
    private HardwareItemSelect speedPriorityItem;
    //普通 ic
    private HardwareItemSelect defaultIcItem;
    //2038ic
    private HardwareItemSelect ic2038Item;
    //是否使用 138 译码
    private CustomSwitch switch138;
    //下发按钮切换进度条的 flipper
    private ViewFlipper viewFlipper;
    //底部按钮组
    private ButtonGroup buttonGroup;
    /**
     * Tapping this row reveals moreSettingLayout and hides the row itself, so the extra settings
     * stay open for the rest of the page.
     */
    private LinearLayout openMoreLayout;
    private LinearLayout moreSettingLayout;

    /**
     * Assigns the blank final defaults, which Java allows here even though the fields are declared
     * further down; they apply whenever no usable file id is known: id "2", index "5", and one of
     * the two file names chosen by supportSmartSetting.
     */
    public HardwareMainActivity() {
        defaultFileId = "2";
        defaultFileIndex = "5";
        defaultFpgaFile = "FPGA-06-05_fpga.hds";
        defaultNoFpgaFile = "FPGA-06-05_nofpga.hds";
    }

    /**
     * Resolved in initVariables from the "uuid" intent extra; when it cannot be resolved, the
     * activity finishes before any view work is done.
     */
    private SimpleColorCard card;
    private CardModel cardModel;
    /**
     * Built for the card id and passed to CardSettings.getScreenSetting when the settings are read
     * from the card over the network.
     */
    private ResultMsg resultMsg;

    private HardwareSetFileUtils fileManager;
    /**
     * Taken from the card model; it selects FPGA rather than non-FPGA file paths everywhere and
     * makes 6 rather than 1 the fallback clock value.
     */
    private boolean supportSmartSetting;

    private String fileName;

    private final String defaultFileId;

    private final String defaultFileIndex;
    private final String defaultFpgaFile;
    private final String defaultNoFpgaFile;

    /**
     * Whatever buildSettingModel returned; the load step uses it only when it is a
     * ScreenSettingViewModel and otherwise falls back to defaults.
     */
    private ScreenSettingModel settingModel;

    private ScreenSettingViewModel settingViewModel;
    /**
     * hardWareSetting is the setting as loaded and is shown after a successful load;
     * currentHardWareSetting is the working copy that the UI callbacks edit and that the send
     * builds from.
     */
    private ScreenSettingViewModel.HardWareSettingViewModel hardWareSetting;
    private ScreenSettingViewModel.HardWareSettingViewModel currentHardWareSetting;

    /**
     * The password pad; onSmartButtonClick removes it before binding the setting views.
     */
    private PasswordPadFragment contentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views, listeners and handlers are not bound here; that waits until the pad reports a
        // matching password through onSmartButtonClick.
        super.onCreate(savedInstanceState);
        //初始化变量
        initVariables();
        //加载布局文件，并添加密码页
        showPasswordPad();
    }


    /**
     * Resolves the card and its model and prepares the picker lists. Any exception during the card
     * lookup, such as a card of another type failing the cast or a null card failing at
     * getNetParams, finishes the activity. The ip field assigned here is inherited from the base
     * class.
     */
    private void initVariables() {
        activity2 = this;
        try {
            card = (SimpleColorCard) CardManager.getInstance().findCard(getIntent().getStringExtra("uuid"));
            ip = card.getNetParams().getIpAddress();
            cardId = card.getCardId();
        } catch (Exception e) {
            e.printStackTrace();
           finish();
           return;
        }
        if (card == null) {
            finish();
            return;
        }
        Log.d("HardwareMainActivity", "initVariables: " + card.getName());
        cardModel = card.getModel();
        // A card without a model finishes the page here, before the cast to SimpleColorCardModel
        // below could fail.
        if (cardModel == null) {
            finish();
            return;
        }
        supportSmartSetting = ((SimpleColorCardModel) cardModel).isSupportSmartSetting();
        // Created once per page and reused by every network read made by
        // buildSettingModel(ResultMsg).
        resultMsg = new ResultMsg(card.getCardId());
        fileManager = HardwareSetFileUtils.getInstance();

        // The order of these labels fixes the radio indexes: index 0 is "P10", 1 is "P16" and 2 is
        // "Φ5", and onItemChecked looks a label up by that index.
        modelNames = new ArrayList<>();
        modelNames.add("P10");
        modelNames.add("P16");
        modelNames.add("Φ5");

        // The line-remove entries are parsed as integers when chosen, whereas the clock and scan
        // pickers store derived indexes, so only this array's text has to be numeric.
        String[] pickerItems = FenvinorApplication.getAppContext().getResources().getStringArray(R.array.lineRemoveArray);
        lineRemoveItems = new ArrayList<>();
        Collections.addAll(lineRemoveItems, pickerItems);

        String[] clock = FenvinorApplication.getAppContext().getResources().getStringArray(R.array.clockFrequencyArray);
        clockFrequencyItems = new ArrayList<>();
        Collections.addAll(clockFrequencyItems, clock);

        String[] scanFrequency = FenvinorApplication.getAppContext().getResources().getStringArray(R.array.scanFrequencyArray);
        scanFrequencyItems = new ArrayList<>();
        Collections.addAll(scanFrequencyItems, scanFrequency);
    }

    /**
     * Inflates the page layout into the base activity's content area first, so that
     * fl_fragment_container exists when the pad fragment is added to it.
     */
    private void showPasswordPad() {
        inflateContent(R.layout.activity_sc_hardware_main);

        contentFragment = new PasswordPadFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fl_fragment_container, contentFragment);
        transaction.commit();
        contentFragment.setPasswordListener(this);
    }

    /**
     * Binds the setting views and gives each picker its list, a five-row window and a starting
     * index of 0; the real values are applied later by showHardWareSetting once the load has
     * finished.
     */
    private void initViews() {
        //findviewById 加载布局文件
        radioGroup = findViewById(R.id.hardware_item_radio_group);

        moreItem = findViewById(R.id.hardware_item_more);

        dataSwitch = findViewById(R.id.hardware_item_switch_data);
        oeSwitch = findViewById(R.id.hardware_item_switch_oe);
        lockMemorySwitch = findViewById(R.id.hardware_item_switch_lm);
        clkSwitch = findViewById(R.id.hardware_item_switch_clk);
        mirrorSwitch = findViewById(R.id.hardware_item_switch_mirror);

        lineRemovePicker = findViewById(R.id.picker_line_remove);
        clockFrequencyPicker = findViewById(R.id.picker_clock_frequency);
        scanFrequencyPicker = findViewById(R.id.picker_scan_frequency);

        openMoreLayout = findViewById(R.id.ll_open_more_setting);
        moreSettingLayout = findViewById(R.id.ll_more_setting);
        balancedItem = findViewById(R.id.hardware_item_balanced);
        brightPriorityItem = findViewById(R.id.hardware_item_bright_priority);
        speedPriorityItem = findViewById(R.id.hardware_item_speed_priority);

        defaultIcItem = findViewById(R.id.hardware_item_default_ic);
        ic2038Item = findViewById(R.id.hardware_item_2038_ic);
        switch138 = findViewById(R.id.switch_138);

        viewFlipper = findViewById(R.id.view_flipper);
        buttonGroup = findViewById(R.id.button_group);

        // An index of -1 starts the group with no model selected.
        radioGroup.setItems(modelNames, -1);
        //line
        lineRemovePicker.setItemList(lineRemoveItems);
        lineRemovePicker.setDisplayCount(5);

        lineRemovePicker.setSelectedIndex(0);
        lineRemovePicker.setOnSelectedItemChangedListener(this);

        //clock
        clockFrequencyPicker.setItemList(clockFrequencyItems);
        clockFrequencyPicker.setDisplayCount(5);

        clockFrequencyPicker.setSelectedIndex(0);
        clockFrequencyPicker.setOnSelectedItemChangedListener(this);

        //scan
        scanFrequencyPicker.setItemList(scanFrequencyItems);
        scanFrequencyPicker.setDisplayCount(5);

        scanFrequencyPicker.setSelectedIndex(0);
        scanFrequencyPicker.setOnSelectedItemChangedListener(this);

        // Button index 0 closes the page and index 1 starts a send; see onItemChanged.
        buttonGroup.setOnItemChangedListener(this);
        setListeners();
    }

    /**
     * Runs when the password matches. The order of the steps matters: the runnables and handlers
     * must exist before the load thread starts, because that thread runs loadRunnable and posts to
     * loadHandler. The loading state set here is cleared by the handler's load message.
     */
    @Override
    public void onSmartButtonClick() {
        // Removes the pad with a fade so that the setting views underneath become visible and
        // usable.
        if (contentFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out);
            transaction.remove(contentFragment);
            transaction.commit();
        }
        initViews();
        initRunnables();
        initHandlers();
        setLoading(true);
        // The load runs off the UI thread because it may read from the card over the network and
        // from files.
        new Thread(loadRunnable).start();
    }

    /**
     * Registers this activity on every setting widget; the pickers and the button group are
     * registered in initViews itself.
     */
    private void setListeners() {
        radioGroup.setOnCheckedChanged(this);
        moreItem.setOnHardwareItemMoreClickListener(this);
        dataSwitch.setOnHardwareItemSwitchListener(this);
        oeSwitch.setOnHardwareItemSwitchListener(this);
        lockMemorySwitch.setOnHardwareItemSwitchListener(this);
        clkSwitch.setOnHardwareItemSwitchListener(this);
        mirrorSwitch.setOnHardwareItemSwitchListener(this);

        balancedItem.setOnHardwareItemSelectListener(this);
        brightPriorityItem.setOnHardwareItemSelectListener(this);
        speedPriorityItem.setOnHardwareItemSelectListener(this);
        defaultIcItem.setOnHardwareItemSelectListener(this);
        ic2038Item.setOnHardwareItemSelectListener(this);

        openMoreLayout.setOnClickListener(HardwareMainActivity.this::onOpenMoreClick);
        switch138.setOnCheckedChangeListener(this);
    }

    /**
     * Handler for a click on the "open more" row; it ignores the view that was clicked.
     */
    private void onOpenMoreClick(View v) {
        showMoreSetting();
    }

    /**
     * Both runnables are created in initRunnables, after the password match; before then they are
     * null.
     */
    private Runnable loadRunnable;
    private Runnable sendRunnable;

    private void initRunnables() {
        loadRunnable = this::loadSettingsInBackground; // 表示回调方法中没有参数传递
        sendRunnable = this::sendSettingsInBackground;
    }

    /**
     * Worker-thread load. Every path ends by sending a message with what 1 to loadHandler, with
     * arg1 set to the ordinal of either Success or UnknownError. On Success the handler shows
     * hardWareSetting; otherwise it shows currentHardWareSetting, which useDefaultSettings has
     * just refilled.
     */
    private void loadSettingsInBackground() {
        try {
            settingModel = buildSettingModel(resultMsg);
            // The hardware file list has to be loaded before findById is called below, or the
            // lookup has nothing to search.
            fileManager.ensureLoaded(activity2, supportSmartSetting);
            // This also fails for null, which buildSettingModel(String) returns when the saved sid
            // belongs to another card; that case is handled by the defaults branch.
            if (settingModel instanceof ScreenSettingViewModel) {
                settingViewModel = (ScreenSettingViewModel) settingModel;
                hardWareSetting = settingViewModel.getHardWareSettingViewModel();
                // The copy keeps later edits away from hardWareSetting. The clock check below
                // writes to hardWareSetting, which is what the success path displays, and to
                // currentHardWareSetting.
                copyHardWareSetting();
                //时钟频率超出范围时使用默认值
                int clock = hardWareSetting.getClockFrequence();
                // Only values from 1 to 15 are kept, matching the picker mapping of index = clock
                // - 1. For example, a stored 0 becomes 6 on a smart-setting card, which shows
                // picker index 5, and becomes 1 on other cards, which shows index 0.
                if (clock < 1 || clock > 15) {
                    if (supportSmartSetting) {
                        clock = 6;
                    } else {
                        clock = 1;
                    }
                }
                // Writing the value to both objects keeps the displayed setting and the setting
                // that will be sent in agreement.
                hardWareSetting.setClockFrequence(clock);
                currentHardWareSetting.setClockFrequence(clock);
                fileId = settingViewModel.getFileId();
                // An empty or null file id falls back to the whole default triple of path, id and
                // index.
                if (TextUtils.isEmpty(fileId)) {
                    filePath = supportSmartSetting ? defaultFpgaFile : defaultNoFpgaFile;
                    fileId = defaultFileId;
                    fileIndex = defaultFileIndex;
                } else {
                    HardwareSetFile file = fileManager.findById(activity2, fileId, supportSmartSetting);
                    // A lookup that returned the default placeholder is not trusted; the defaults
                    // are used instead of that file's paths.
                    if (!file.isDefaultValue()) {
                        filePath = supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
                        fileIndex = file.getFileIndex();
                    } else {
                        filePath = supportSmartSetting ? defaultFpgaFile : defaultNoFpgaFile;
                        fileId = defaultFileId;
                        fileIndex = defaultFileIndex;
                    }
                }
                // Message.obtain takes a message from the shared pool; the value 1 in what routes
                // it to the load case of ActivityHandler.
                Message message = Message.obtain();
                message.arg1 = ResultCode.Success.ordinal();
                message.what = 1;
                loadHandler.sendMessage(message);
            } else {
                // The result was null or was not a view model, so the working copy and the file
                // fields are reset to defaults and the failure is reported.
                useDefaultSettings();
                Message message = Message.obtain();
                message.arg1 = ResultCode.UnknownError.ordinal();
                message.what = 1;
                loadHandler.sendMessage(message);
            }
        } catch (Exception e) {
            // Any exception, including one from the network read or from the file lookups, ends in
            // the same default-and-report path.
            e.printStackTrace();
            useDefaultSettings();
            Message message = Message.obtain();
            message.arg1 = ResultCode.UnknownError.ordinal();
            message.what = 1;
            loadHandler.sendMessage(message);
        }
    }

    /**
     * Worker-thread send. It builds the setting from the working copy, sends it through
     * CardSettings, and on success updates the card's cache and the local settings file. It then
     * posts the result to sendHandler with what 2 or what 3; any exception is shown as a toast on
     * the UI thread instead.
     */
    private void sendSettingsInBackground() {
        try {
            // This guards a send that starts before a file id has ever been resolved.
            if (TextUtils.isEmpty(fileId)) {
                filePath = supportSmartSetting ? defaultFpgaFile : defaultNoFpgaFile;
                fileId = defaultFileId;
                fileIndex = defaultFileIndex;
            }
            // The selected file's bytes travel with the setting, so the file is looked up by
            // fileId here rather than by filePath.
            HardwareSetFile file = fileManager.findById(activity2, fileId, supportSmartSetting);
            byte[] fileData = fileManager.readFileBytes(activity2, file, supportSmartSetting);

            ResultMsg resultMsg;
            ScreenSettingViewModel setting = new ScreenSettingViewModel();
            // Builds a fresh object from the working copy's current values, with arguments in the
            // same order as in copyHardWareSetting; edits made after this point do not change what
            // is sent or cached.
            ScreenSettingViewModel.HardWareSettingViewModel setHardWareSettingViewModel = new ScreenSettingViewModel.HardWareSettingViewModel(
                    currentHardWareSetting.getDataPolarity(),
                    currentHardWareSetting.getOEPolarity(),
                    currentHardWareSetting.getLockMemeryPolarity(),
                    currentHardWareSetting.getCLKPolarity(),
                    currentHardWareSetting.getDataMirrorPolarity(),
                    currentHardWareSetting.getisUsing138(),
                    currentHardWareSetting.getClockFrequence(),
                    currentHardWareSetting.getLineRemove(),
                    currentHardWareSetting.getScanFrequence(),
                    currentHardWareSetting.getMemorySize(),
                    currentHardWareSetting.getPriorityType(),
                    currentHardWareSetting.getIcType()
            );
            //远程修改文件配置
            setting = new ScreenSettingViewModel(card, filePath, card.getSize().getWidth(), card.getSize().getHeight(), card.getGrayMode(), card.getColorMode());
            // The screen setting also carries the creation path from FileHelper.getSCFPGAFile, the
            // file bytes and the file id; setScreenSetting then runs on this worker thread and
            // returns its result.
            setting.setHardWareSettingViewModel(setHardWareSettingViewModel);
            setting.setCreateFilePath(FileHelper.getSCFPGAFile(getBaseContext()));
            setting.setFileData(fileData);
            setting.setFileId(fileId);
            resultMsg = new CardSettings().setScreenSetting(setting);
            // Only a successful send touches the cache and the local file, so a failed send leaves
            // the saved state as it was.
            if (resultMsg.isSuccess()) {
                // sync screen config to  cache and local file
                SimpleColorCard.ScreenSettingParams screenSettingParams = card.getScreenSettingParams();
                // In the in-memory cache the polarities and modes are stored as enum ordinals,
                // while the local file below stores their text form; the two formats differ.
                JSONObject jsonCache = new JSONObject();
                jsonCache.put("filePath", setting.getFilePath());
                jsonCache.put("fileId", fileId);
                jsonCache.put("dataProperty", setHardWareSettingViewModel.getDataPolarity().ordinal());
                jsonCache.put("OEProperty", setHardWareSettingViewModel.getOEPolarity().ordinal());
                jsonCache.put("lockProperty", setHardWareSettingViewModel.getLockMemeryPolarity().ordinal());
                jsonCache.put("clkProperty", setHardWareSettingViewModel.getCLKPolarity().ordinal());
                jsonCache.put("isUsing138Code", setHardWareSettingViewModel.getisUsing138());
                jsonCache.put("memorySize", setHardWareSettingViewModel.getMemorySize());
                jsonCache.put("lineRemove", setHardWareSettingViewModel.getLineRemove());
                jsonCache.put("priorityType", setHardWareSettingViewModel.getPriorityType());
                jsonCache.put("clokcFrequence", setHardWareSettingViewModel.getClockFrequence());
                jsonCache.put("scanFrequence", setHardWareSettingViewModel.getScanFrequence());
                jsonCache.put("ICType", setHardWareSettingViewModel.getIcType());
                jsonCache.put("height", setting.getHeight());
                jsonCache.put("width", setting.getWidth());
                jsonCache.put("colorMode", setting.getColorMode().ordinal());
                jsonCache.put("grayMode", setting.getGrayMode().ordinal());
                jsonCache.put("singleWidth", setting.getSingleWidth());
                jsonCache.put("singleHeight", setting.getSingleHeight());
                screenSettingParams.sync(jsonCache);

                //将信息写入本地文件
                final String sId = card.getCardId();
                final String fileId_set = fileId;
                final String colorMode = card.getColorMode() + "";
                final String grayMode = card.getGrayMode() + "";

                // String concatenation stores each polarity's toString();
                // buildSettingModel(String) reads it back with DataProperty.valueOf, so the two
                // forms have to match.
                final String dataProperty = currentHardWareSetting.getDataPolarity() + "";
                final String oeProperty = currentHardWareSetting.getOEPolarity() + "";
                final String lockProperty = currentHardWareSetting.getLockMemeryPolarity() + "";
                final String clkProperty = currentHardWareSetting.getCLKPolarity() + "";
                final String dataMirrolProperty = currentHardWareSetting.getDataMirrorPolarity() + "";

                final boolean isUsing138 = currentHardWareSetting.getisUsing138();
                final int clockFrequency = currentHardWareSetting.getClockFrequence();
                final int lineRemove = currentHardWareSetting.getLineRemove();
                final int scanFrequency = currentHardWareSetting.getScanFrequence();
                final int memorySize = currentHardWareSetting.getMemorySize();
                final int priorityType = currentHardWareSetting.getPriorityType();
                final int icType = currentHardWareSetting.getIcType();

                // This is the same path that buildSettingModel(String) reads with ReadFile, so the
                // next load of this page can see the values written here.
                final String filePath_mainConfig = FileHelper.getConfigFilePath(getBaseContext(), card, FileHelper.ConfigType.ScreenSettings);

                // The layout matches what buildSettingModel(String) parses: sid is compared with
                // cardId, the grayMode and colorMode text goes through the file manager parsers,
                // and hardWareSettingViewModel holds quoted polarities and raw numbers. It has no
                // filePath key, so a reload takes the default file name from the optString
                // fallback.
                String objectStr = "{\"sid\": \"" + sId +
                        "\",\"fileId\": \"" + fileId_set +
                        "\",\"colorMode\": \"" + colorMode +
                        "\",\"grayMode\": \"" + grayMode +
                        "\",\"hardWareSettingViewModel\": {" +
                        "\"dataPolarity\": \"" + dataProperty + "\"," +
                        "\"OEPolarity\": \"" + oeProperty + "\"," +
                        "\"lockMemeryPolarity\": \"" + lockProperty + "\"," +
                        "\"CLKPolarity\": \"" + clkProperty + "\"," +
                        "\"dataMirrorPolarity\": \"" + dataMirrolProperty + "\"," +
                        "\"isUsing138\": " + isUsing138 + "," +
                        "\"clockFrequence\": " + clockFrequency + "," +
                        "\"lineRemove\": " + lineRemove + "," +
                        "\"scanFrequence\": " + scanFrequency + "," +
                        "\"memorySize\": " + memorySize + "," +
                        "\"priorityType\": " + priorityType + "," +
                        "\"icType\": " + icType +
                        "}}";
                FileHelper.writeData(objectStr, filePath_mainConfig);
            }
            // A zero arg2 is reported as a transmit state (what 2, arg1 from getState); any other
            // arg2 is reported as a reply state (what 3, arg1 from getReplyState). The ResultMsg
            // goes in obj in both cases.
            Message message = sendHandler.obtainMessage();
            if (resultMsg.getArg2() == 0) {
                message.what = 2;
                message.arg1 = resultMsg.getState().getIntValue();
                message.arg2 = resultMsg.getArg2();
                message.obj = resultMsg;
            } else {
                message.what = 3;
                message.arg1 = resultMsg.getReplyState().getIntValue();
                message.arg2 = resultMsg.getArg2();
                message.obj = resultMsg;
            }
            sendHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            // Posting to the handler moves the toast and the flip back to the send button (child
            // 0) onto the UI thread; String.valueOf turns a null message into the text "null".
            sendHandler.post(() -> {
                Toast.makeText(activity2, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                viewFlipper.setDisplayedChild(0);
            });
        }
    }

    /**
     * Both handlers bind to the thread that calls this method, which is the UI thread when it is
     * called from onSmartButtonClick. They share the same what-based dispatch and differ only in
     * which worker posts to them.
     */
    private void initHandlers() {
        loadHandler = new ActivityHandler(this);
        sendHandler = new ActivityHandler(this);
    }

    /**
     * Resets the file triple and replaces the working copy only; hardWareSetting is left
     * unchanged.
     */
    private void useDefaultSettings() {
        fileId = defaultFileId;
        fileIndex = defaultFileIndex;
        filePath = supportSmartSetting ? defaultFpgaFile : defaultNoFpgaFile;
        createDefaultHardWareSetting();
    }

    /**
     * Reloads the working copy from the header of the file named by fileId. Slots 0 to 3 hold the
     * data, OE, lock and CLK polarities and slot 14 holds the mirror polarity, where 1 means
     * HighPolarity and any other value LowPolarity. Slot 4 holds the 138 flag, 5 the IC type, 6
     * line remove, 7 memory size, 8 priority, 9 scan, 10 clock and 13 the file id.
     */
    private void loadHardWareSettingFromFile() {
        try {
            HardwareSetFile file = fileManager.findById(activity2, fileId, supportSmartSetting);
            byte[] fileData = fileManager.readFileBytes(activity2, file, supportSmartSetting);
            int[] hardWareSettings = fileManager.parseHeader(fileData, supportSmartSetting);
            currentHardWareSetting.setDataPolarity(hardWareSettings[0] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            currentHardWareSetting.setOEPolarity(hardWareSettings[1] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            currentHardWareSetting.setLockMemeryPolarity(hardWareSettings[2] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            currentHardWareSetting.setCLKPolarity(hardWareSettings[3] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            currentHardWareSetting.setDataMirrorPolarity(hardWareSettings[14] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            currentHardWareSetting.setUsing138(hardWareSettings[4] == 1);
            currentHardWareSetting.setIcType(hardWareSettings[5]);
            currentHardWareSetting.setLineRemove(hardWareSettings[6]);
            currentHardWareSetting.setMemorySize(hardWareSettings[7]);
            currentHardWareSetting.setPriorityType(hardWareSettings[8]);
            currentHardWareSetting.setScanFrequence(hardWareSettings[9]);
            currentHardWareSetting.setClockFrequence(hardWareSettings[10]);
            // The header's own id replaces the caller's; a header whose slot 13 holds 7 leaves
            // fileId set to "7".
            fileId = String.valueOf(hardWareSettings[13]);
        } catch (Exception e) {
            // On any failure, including a null working copy or a short header, the copy is
            // replaced with defaults and fileId becomes "2"; filePath and fileIndex keep whatever
            // the caller set.
            e.printStackTrace();
            createDefaultHardWareSetting();
            fileId = defaultFileId;
        }
    }

    /**
     * Defaults in constructor order: data low, OE high, lock low, CLK low, mirror low, 138 on,
     * clock 1, line remove 80, scan 1, memory size 1, priority 1 (brightness in the selector
     * mapping) and IC 0. These are the same values that buildSettingModel falls back to.
     */
    private void createDefaultHardWareSetting() {
        currentHardWareSetting = new ScreenSettingViewModel.HardWareSettingViewModel(
                DataProperty.LowPolarity,
                DataProperty.HighPolarity,
                DataProperty.LowPolarity,
                DataProperty.LowPolarity,
                DataProperty.LowPolarity,
                true,
                1,
                80,
                1,
                1,
                1,
                0);
    }

    /**
     * Constructor argument order is data, OE, lock, CLK, mirror, 138 flag, clock, line remove,
     * scan, memory size, priority and IC type; the send snapshot relies on the same order.
     */
    private void copyHardWareSetting() {
        currentHardWareSetting = new ScreenSettingViewModel.HardWareSettingViewModel(
                hardWareSetting.getDataPolarity(),
                hardWareSetting.getOEPolarity(),
                hardWareSetting.getLockMemeryPolarity(),
                hardWareSetting.getCLKPolarity(),
                hardWareSetting.getDataMirrorPolarity(),
                hardWareSetting.getisUsing138(),
                hardWareSetting.getClockFrequence(),
                hardWareSetting.getLineRemove(),
                hardWareSetting.getScanFrequence(),
                hardWareSetting.getMemorySize(),
                hardWareSetting.getPriorityType(),
                hardWareSetting.getIcType());
    }

    /**
     * Pushes a setting into every widget and must run on the UI thread. The radio selection is
     * cleared first, so a file whose extra matches no model label leaves no model selected.
     */
    private void showHardWareSetting(final ScreenSettingViewModel.HardWareSettingViewModel setting) {
        HardwareSetFile file = fileManager.findByPath(activity2, filePath, supportSmartSetting);
        radioGroup.selectItem(-1);
        for (int i = 0; i < modelNames.size(); i++) {
            if (file.getExtra().equals(modelNames.get(i))) {
                radioGroup.selectItem(i);
            }
        }
        // The tag becomes the more row's title, which onMoreClicked later sends to the scan page
        // as "fileName".
        moreItem.setTitle(file.getTag());

        // A switch is checked when the polarity's ordinal is 1; this relies on HighPolarity having
        // ordinal 1, because onSwitchToggled writes HighPolarity for a checked switch.
        dataSwitch.setChecked(setting.getDataPolarity().ordinal() == 1 ? true : false);
        oeSwitch.setChecked(setting.getOEPolarity().ordinal() == 1 ? true : false);
        lockMemorySwitch.setChecked(setting.getLockMemeryPolarity().ordinal() == 1 ? true : false);
        clkSwitch.setChecked(setting.getCLKPolarity().ordinal() == 1 ? true : false);
        mirrorSwitch.setChecked(setting.getDataMirrorPolarity().ordinal() == 1 ? true : false);

        //Set clock line scan in the same order of the array
        lineRemovePicker.setSelectedIndex(indexOfItem(lineRemoveItems, setting.getLineRemove() + ""));
        // The inverse of onSelectedItemChanged, which stores index + 1; a clock of 6 selects index
        // 5.
        clockFrequencyPicker.setSelectedIndex(setting.getClockFrequence() - 1);
        // The scan value is used directly as the index, with no offset, matching how
        // onSelectedItemChanged stores it.
        scanFrequencyPicker.setSelectedIndex(setting.getScanFrequence());

        switch138.setChecked(setting.getisUsing138());

        // Priority 0 balanced, 1 brightness, 2 speed; IC 0 default, 1 2038.
        balancedItem.setSelectedState(setting.getPriorityType() == 0);
        brightPriorityItem.setSelectedState(setting.getPriorityType() == 1);
        speedPriorityItem.setSelectedState(setting.getPriorityType() == 2);

        // Any IC value other than 1, such as 0 or 3, shows the default IC as selected.
        defaultIcItem.setSelectedState(setting.getIcType() != 1);
        ic2038Item.setSelectedState(setting.getIcType() == 1);

        // The extra settings are hidden again only while the "open more" row is still showing;
        // once showMoreSetting has run, the row is gone and the panel stays open.
        if (openMoreLayout.getVisibility() == View.VISIBLE) {
            moreSettingLayout.setVisibility(View.GONE);
        }
    }

    //单选
    @Override
    public void onItemChecked(TextView view, int index) {
        // Logs the tapped label and index for debugging.
        Log.d("HardwareMainActivity", "onHardwareItemRadioGroupCheckedChanged: " + view.getText().toString() + " ,index: " + index);
        // Highlights the tapped item at once; the loop below may move the highlight to the model
        // of the file that was actually found.
        radioGroup.selectItem(index);

        // Finds the hardware file whose extra equals the tapped label; its paths, id, index and
        // header then drive everything that follows.
        HardwareSetFile file = fileManager.findByExtra(activity2, modelNames.get(index), supportSmartSetting);

        for (int i = 0; i < modelNames.size(); i++) {
            if (file.getExtra().equals(modelNames.get(i))) {
                radioGroup.selectItem(i);
                break;
            }
        }
        moreItem.setTitle(file.getTag());

        filePath = supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
        fileId = file.getFileId();
        fileIndex = file.getFileIndex();
        // The file fields must be set before this call because it reads fileId. It then overwrites
        // fileId from the header and refills the working copy, which the next line displays.
        loadHardWareSettingFromFile();
        showHardWareSetting(currentHardWareSetting);
    }

    @Override
    public void onMoreClicked() {
        // Logs the tap for debugging.
        Log.d("HardwareMainActivity", "onHardwareItemMoreClick: ");
        Intent intent = new Intent();
        intent.setClass(this, HardwareScanActivity.class);
        intent.putExtra("title", getString(R.string.scan_settings));
        intent.putExtra("pageType", HintMode.HIDE_GROUP.name());

        intent.putExtra("uuid", cardId);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileName", moreItem.getTitle());
        intent.putExtra("fileId", fileId);
        intent.putExtra("fileIndex", fileIndex);
        intent.putExtra("supportSmartSetting", supportSmartSetting);
        // Request code 65282 is the one onActivityResult accepts; the extras hand the scan page
        // the current file and the card.
        startActivityForResult(intent, 65282);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 65282) {
            return;
        }
        if (resultCode != 1) {
            return;
        }
        if (data == null) {
            return;
        }
        fileName = data.getStringExtra("fileName");
        filePath = data.getStringExtra("filePath");
        fileId = data.getStringExtra("fileId");
        fileIndex = data.getStringExtra("fileIndex");
        loadHardWareSettingFromFile();
        showHardWareSetting(currentHardWareSetting);
    }

    @Override
    public void onSwitchToggled(View view, boolean isChecked) {
        ScreenSettingViewModel.HardWareSettingViewModel setHardWareSettingViewModel = currentHardWareSetting;
        if (setHardWareSettingViewModel == null) {
            Log.w("HardwareMainActivity", "onHardwareItemSwitchCheckedChanged: mSetHardWareSettingViewModel == null!");
            return;
        }
        if (view == dataSwitch) {
            setHardWareSettingViewModel.setDataPolarity(isChecked ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        } else if (view == oeSwitch) {
            setHardWareSettingViewModel.setOEPolarity(isChecked ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        } else if (view == lockMemorySwitch) {
            setHardWareSettingViewModel.setLockMemeryPolarity(isChecked ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        } else if (view == clkSwitch) {
            setHardWareSettingViewModel.setCLKPolarity(isChecked ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        } else if (view == mirrorSwitch) {
            setHardWareSettingViewModel.setDataMirrorPolarity(isChecked ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        }
    }

    @Override
    public void onSelected(HardwareItemSelect select) {
        Log.d("HardwareMainActivity", "onHardwareItemSelectClick: " + select.toString());
        if (select == balancedItem || select == brightPriorityItem || select == speedPriorityItem) {
            updatePriorityChecked(select);
        } else if (select == defaultIcItem || select == ic2038Item) {
            updateIcTypeChecked(select);
        }
    }

    @Override
    public void onSelectedItemChanged(View view, int index) {
        ScreenSettingViewModel.HardWareSettingViewModel setHardWareSettingViewModel = currentHardWareSetting;
        if (setHardWareSettingViewModel == null) {
            Log.w("HardwareMainActivity", "onSelectedItemChanged:: mSetHardWareSettingViewModel == null!");
            return;
        }
        if (view == lineRemovePicker) {
            try {
                setHardWareSettingViewModel.setLineRemove(Integer.parseInt(lineRemoveItems.get(index)));
                Log.d("HardwareMainActivity", "onSelectedItemChanged: : 行消隐" + Integer.parseInt(lineRemoveItems.get(index)));
            } catch (NumberFormatException e) {
                Log.d("HardwareMainActivity", "onSelectedItemChanged: : 行消隐错误");
                currentHardWareSetting.setLineRemove(80);
            }
        } else if (view == clockFrequencyPicker) {
            int clockFrequence = index + 1;
            Log.d("HardwareMainActivity", "onSelectedItemChanged: : 时钟" + clockFrequence);
            currentHardWareSetting.setClockFrequence(clockFrequence);
        } else if (view == scanFrequencyPicker) {
            Log.d("HardwareMainActivity", "onSelectedItemChanged: : 扫描" + index);
            currentHardWareSetting.setScanFrequence(index);
        }
    }

    @Override
    public void onCheckedChanged(CustomSwitch s, boolean isChecked) {
        currentHardWareSetting.setUsing138(isChecked);
    }

    /**
     * These lists are filled in initVariables from string arrays, and initViews hands them to the
     * pickers.
     */
    private List<String> lineRemoveItems;
    private List<String> clockFrequencyItems;
    private List<String> scanFrequencyItems;

    /**
     * A one-way reveal: the "open more" row is hidden and the extra panel is shown, and
     * requestLayout asks the framework to lay the panel out again.
     */
    private void showMoreSetting() {
        openMoreLayout.setVisibility(View.GONE);
        moreSettingLayout.setVisibility(View.VISIBLE);
        moreSettingLayout.requestLayout();
    }

    /**
     * Selects exactly the tapped priority item and stores 0 for balanced, 1 for brightness or 2
     * for speed, the mapping showHardWareSetting reads back.
     */
    private void updatePriorityChecked(HardwareItemSelect select) {
        balancedItem.setSelectedState(select == balancedItem);
        brightPriorityItem.setSelectedState(select == brightPriorityItem);
        speedPriorityItem.setSelectedState(select == speedPriorityItem);

        if (select == balancedItem) {
            currentHardWareSetting.setPriorityType(0);
        } else if (select == brightPriorityItem) {
            currentHardWareSetting.setPriorityType(1);
        } else if (select == speedPriorityItem) {
            currentHardWareSetting.setPriorityType(2);
        }
    }

    /**
     * Selects exactly the tapped IC item and stores 0 for the default IC or 1 for the 2038 IC.
     */
    private void updateIcTypeChecked(HardwareItemSelect select) {
        ic2038Item.setSelectedState(select == ic2038Item);
        defaultIcItem.setSelectedState(select == defaultIcItem);

        if (select == defaultIcItem) {
            currentHardWareSetting.setIcType(0);
        } else if (select == ic2038Item) {
            currentHardWareSetting.setIcType(1);
        }
    }

    //返回上一界面
    @Override
    protected void closePage() {
        // Delegates entirely to the base class; button index 0 leads here.
        super.closePage();
    }

    @Override
    public void onItemChanged(int index) {
        if (index == 0) {
            closePage();
        } else if (index == 1) {
            //下发硬件版本设置
            final String netState;
            String cardName = card.getName();
            // The helper returns the text "true" when the card can be reached and otherwise a
            // message that is shown as the toast.
            netState = CardUtils.getNetworkStatusMessage(activity2, card);

            if (virtualDeviceName.equals(CardUtils.localizeDeviceName(getBaseContext(), cardName))) {
                Toast.makeText(activity2, getString(R.string.sc_ts_noCommitWithVirtualDevice), Toast.LENGTH_SHORT).show();
            } else if ("0.0.0.0".equals(ip)) {
                Toast.makeText(activity2, getString(R.string.usbDevice_noCommit), Toast.LENGTH_SHORT).show();
            } else if (!netState.equals("true")) {
                Toast.makeText(activity2, netState, Toast.LENGTH_SHORT).show();
            } else {
                // Child 1 of the flipper is the progress view; the worker, or its handler message,
                // flips back to child 0 when the send fails.
                viewFlipper.setDisplayedChild(1);
                if (sendThread == null) {
                    sendThread = new Thread(sendRunnable);
                } else {
                    // removeCallbacks drops only posts of that Thread object still queued on
                    // sendHandler and does not stop a running worker, so an earlier send may still
                    // be in progress while the new one starts.
                    sendHandler.removeCallbacks(sendThread);
                    sendThread = new Thread(sendRunnable);
                }
                sendThread.start();
            }
        }
    }

    @Override
    protected CardType getCardType() {
        return CardType.SIMPLE_COLOR;
    }

    private ScreenSettingModel buildSettingModel(ResultMsg resultMsg) {
        try {
            if (card.isOnline()) {
                if ("0.0.0.0".equals(ip)) {
                    return buildSettingModel(cardId);
                } else if (virtualDeviceName.equals(CardUtils.localizeDeviceName(getBaseContext(), card.getName()))) {
                    return buildSettingModel(cardId);
                } else {
                    return new CardSettings().getScreenSetting(resultMsg);
                }
            } else {
                return buildSettingModel(cardId);
            }
        } catch (Exception e) {
            return buildSettingModel(cardId);
        }
    }

    /**
     * Builds the setting from local files: the card list gives the config for cardID, and the
     * saved screen-settings JSON gives the hardware values. The lookup uses the parameter, while
     * the models are built with the cardId field. A sid mismatch returns null, and any exception,
     * including a null config or a bad enum name, yields the fallback model in the catch block.
     */
    private ScreenSettingViewModel buildSettingModel(String cardID) {
        ScreenSettingViewModel model;
        String path = FileHelper.getCardListFilePath(this);
        String text = fileManager.readFileText(path);
        CardConfig config = fileManager.parseCardConfig(text, cardID);
        try {
            // A USB-connected config gets fixed defaults with one-bit gray and a 2 x 2 single
            // size, without reading the saved file.
            if ("0.0.0.0".equals(config.getIp())) {
                model = new ScreenSettingViewModel(config.getCardName(), cardId, config.getModelName(), config.getWidth(), config.getHeight(),
                        SimpleColorCard.GrayMode.OneBit, config.getColorMode());
                model.setSingleWidth(2);
                model.setSingleHeight(2);

                model.setHardWareSettingViewModel(new ScreenSettingViewModel.HardWareSettingViewModel(
                        DataProperty.LowPolarity,
                        DataProperty.HighPolarity,
                        DataProperty.LowPolarity,
                        DataProperty.LowPolarity,
                        DataProperty.LowPolarity,
                        true, 1, 80, 1,
                        1, 1, 0));
                return model;
            }
            String str = FileHelper.getConfigFilePath(getBaseContext(), card, FileHelper.ConfigType.ScreenSettings);
            str = FileHelper.ReadFile(str);
            // Empty text from ReadFile is treated as "no saved settings", so the model uses the
            // default file name and the default hardware values.
            if ("".equals(str)) {
                model = new ScreenSettingViewModel(config.getCardName(), cardId, config.getModelName(), config.getWidth(), config.getHeight(),
                        config.getGrayMode(), config.getColorMode(),
                        supportSmartSetting ? defaultFpgaFile : defaultNoFpgaFile);
                // The card's single size is used only when both of its dimensions are positive;
                // otherwise 2 x 2 is used.
                int single_width = card.getScreenParams().getSingleWidth();
                int single_height = card.getScreenParams().getSingleHeight();
                if (single_width > 0 && single_height > 0) {
                    model.setSingleHeight(card.getScreenParams().getSingleHeight());
                    model.setSingleWidth(card.getScreenParams().getSingleWidth());
                } else {
                    model.setSingleHeight(2);
                    model.setSingleWidth(2);
                }

                model.setHardWareSettingViewModel(new ScreenSettingViewModel.HardWareSettingViewModel(
                        DataProperty.LowPolarity,
                        DataProperty.HighPolarity,
                        DataProperty.LowPolarity,
                        DataProperty.LowPolarity,
                        DataProperty.LowPolarity,
                        true, 1, 80, 1,
                        1, 1, 0));
                return model;
            } else {
                JSONObject json = new JSONObject(str);
                // A saved file written for another card is ignored by returning null, which the
                // load step turns into defaults.
                if (json.getString("sid").equals(cardId)) {
                    model = new ScreenSettingViewModel(config.getCardName(), json.getString("sid"), config.getModelName(),
                            config.getWidth(), config.getHeight(),
                            fileManager.parseGrayMode(json.getString("grayMode")),
                            fileManager.parseColorMode(json.getString("colorMode")),
                            json.optString("filePath", supportSmartSetting ? defaultFpgaFile : defaultNoFpgaFile));

                    int single_width = card.getScreenParams().getSingleWidth();
                    int single_height = card.getScreenParams().getSingleHeight();

                    if (single_width > 0 && single_height > 0) {
                        model.setSingleHeight(card.getScreenParams().getSingleHeight());
                        model.setSingleWidth(card.getScreenParams().getSingleWidth());
                    } else {
                        // A missing key reads as 0, which gives the 2 x 2 single size.
                        if (json.optInt("mwidthMultiple", 0) > 0 && json.optInt("mheightMultiple", 0) > 0) {
                            model.setSingleWidth(json.getInt("mwidthMultiple"));
                            model.setSingleHeight(json.getInt("mheightMultiple"));
                        } else {
                            model.setSingleWidth(2);
                            model.setSingleHeight(2);
                        }
                    }

                    // The nested object, dataPolarity, clockFrequence and isUsing138 are required
                    // and throw into the fallback when missing; the later keys are optional with
                    // defaults of 80, 1, 1, 1 and 0, so a file without "icType" yields IC 0.
                    JSONObject hardWareSettingViewModelJson = json.getJSONObject("hardWareSettingViewModel");
                    model.setHardWareSettingViewModel(new ScreenSettingViewModel.HardWareSettingViewModel(
                            DataProperty.valueOf(hardWareSettingViewModelJson.getString("dataPolarity")),
                            DataProperty.valueOf(hardWareSettingViewModelJson.getString("OEPolarity")),
                            DataProperty.valueOf(hardWareSettingViewModelJson.getString("lockMemeryPolarity")),
                            DataProperty.valueOf(hardWareSettingViewModelJson.getString("CLKPolarity")),
                            DataProperty.valueOf(hardWareSettingViewModelJson.getString("dataMirrorPolarity")),
                            hardWareSettingViewModelJson.getBoolean("isUsing138"),
                            hardWareSettingViewModelJson.getInt("clockFrequence"),
                            hardWareSettingViewModelJson.optInt("lineRemove", 80),
                            hardWareSettingViewModelJson.optInt("scanFrequence", 1),
                            hardWareSettingViewModelJson.optInt("memorySize", 1),
                            hardWareSettingViewModelJson.optInt("priorityType", 1),
                            hardWareSettingViewModelJson.optInt("icType", 0)));
                } else {
                    model = null;
                }
            }
        } catch (Exception e) {
            // The fallback prefers the card-list config and otherwise uses the card's own name,
            // model, size and colour mode, with one-bit gray and a 2 x 2 single size.
            if (config != null) {
                model = new ScreenSettingViewModel(config.getCardName(), cardId, config.getModelName(), config.getWidth(), config.getHeight(),
                        SimpleColorCard.GrayMode.OneBit, config.getColorMode());
            } else {
                model = new ScreenSettingViewModel(card.getName(), cardId, card.getModel().getName(),
                        card.getSize().getWidth(), card.getSize().getHeight(),
                        SimpleColorCard.GrayMode.OneBit, card.getColorMode());
            }

            model.setSingleWidth(2);
            model.setSingleHeight(2);
            model.setHardWareSettingViewModel(new ScreenSettingViewModel.HardWareSettingViewModel(
                    DataProperty.LowPolarity,
                    DataProperty.HighPolarity,
                    DataProperty.LowPolarity,
                    DataProperty.LowPolarity,
                    DataProperty.LowPolarity,
                    true, 1, 80, 1,
                    1, 1, 0));
        }

        return model;
    }

    /**
     * Linear search by string equality that returns 0 when nothing matches; for the items "A",
     * "B", "C", the item "B" gives 1 and "D" gives 0.
     */
    private int indexOfItem(List<String> items, String item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Created in initHandlers; the load worker posts to the first and the send worker to the
     * second.
     */
    private ActivityHandler loadHandler;
    private ActivityHandler sendHandler;

    /**
     * Static, and it holds the activity only weakly, so queued messages do not keep a closed page
     * in memory; a message that arrives after the activity has been collected is dropped.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<HardwareMainActivity> activityRef;

        public ActivityHandler(HardwareMainActivity activity) {
            activityRef = new WeakReference<HardwareMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final HardwareMainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Load result: clears the loading state, then shows the loaded setting on Success,
                // or a "get failed" toast and the default working copy otherwise.
                case 1:
                    activity.setLoading(false);
                    if (msg.arg1 == ResultCode.Success.ordinal()) {
                        activity.showHardWareSetting(activity.hardWareSetting);
                    } else {
                        ToastUtil.showResource(R.string.get_fail);
                        activity.showHardWareSetting(activity.currentHardWareSetting);
                    }
                    break;
                // Transmit-state result: SUCCESS shows a toast and closes the page. Otherwise the
                // text comes from the reply state in the ResultMsg's arg1 (or from the transmit
                // state when obj is not a ResultMsg), a timeout shows a fixed text, and the
                // flipper returns to the send button.
                case 2:
                    TransmitState ts = TransmitState.mapIntToValue(msg.arg1);
                    if (TransmitState.SUCCESS == ts) {
                        Toast.makeText(activity, activity.getString(R.string.error_SUCCESS), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {
                        String message;
                        if (msg.obj instanceof ResultMsg) {
                            ReplyState result = ReplyFrame.parseReplyState(((ResultMsg) msg.obj).getArg1());
                            message = StateMessages.getReplyStateText(result, activity);
                        } else {
                            message = ts.getMessage(activity);
                        }
                        if (TransmitState.TIME_OUT == ts) {
                            Toast.makeText(activity, R.string.sc_ts_timeout, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                        activity.viewFlipper.setDisplayedChild(0);
                    }
                    break;
                // Reply-state result: the state's text is always shown; SUCCESS closes the page
                // and any other state flips back so the user can send again.
                case 3:
                    ReplyState state = ReplyFrame.parseReplyState(msg.arg1);
                    Toast.makeText(activity, StateMessages.getReplyStateText(state, activity), Toast.LENGTH_SHORT).show();
                    if (state == ReplyState.SUCCESS) {
                        activity.finish();
                    } else {
                        activity.viewFlipper.setDisplayedChild(0);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
