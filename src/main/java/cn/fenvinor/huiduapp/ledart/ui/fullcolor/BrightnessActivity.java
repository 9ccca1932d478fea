/*
 * Lets the user choose one of three brightness modes for a full-colour card (a default brightness,
 * time-ranged schedule entries, or the light sensor), fills the pages with the card's current
 * settings and sends the chosen settings back. initData decides where the current settings come
 * from: a device query, or a JSON file cached per card. Device replies arrive on BrightnessHandler
 * and are routed by message code: 1 for the query, 2 for the save, 3 for a delayed re-query. On a
 * successful save the lock password may be stored, the settings are cached to file and the
 * activity closes. Lock errors open dialogs, and confirming a password runs the save again.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.option.ActionState;
import cn.fenvinor.huiduapp.ledart.listener.ActionCallback;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockPwdDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockedDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DropDownMenu;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;

import com.google.gson.Gson;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the card, the selected mode index and the last LightInfo in fields shared by the load
 * path, the save path and the handler callbacks.
 */
public class BrightnessActivity extends BaseSettingActivity implements ActionCallback {

    // 检测卡对象
    private FullColorCard card;

    //界面片断
    private BrightnessDefaultFragment defaultFragment;
    /**
     * Page for the time-range schedule, shown for mode index 1; its ranges array is read when
     * loading and when saving.
     */
    private BrightnessTimeFragment ployFragment;
    private SensorFragment sensorFragment;

    // 模式选择文字
    private TextView modeText;

    // 记录选择的模式
    private int mode = 0;

    // 主线程handler
    private Handler handler;

    // 亮度信息对象
    private LightInfo lightInfo;

    // 设备占用时的重试次数
    private int retryCount;

    /**
     * Lock password sent with each set request. loadSetting sets it from a stored record when
     * remembering is 1, or to empty otherwise, and it stays null when the card has no record. The
     * password dialog can replace it later.
     */
    private String password;

    // 锁定设备管理
    private DeviceLockDbManager recordStore;
    // 当前锁定设备对象
    private DeviceLock currentSetting;

    /**
     * The order matters: the layout must be inflated before initViews looks up its views, and the
     * fragments must exist before initData, because the local load path calls applyLightInfo
     * straight away.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.inflateContent(R.layout.activity_ledart_fc_brightness);

        this.initViews();

        this.initData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        this.modeText = ((TextView) findViewById(R.id.txt_bright_mode));
        findViewById(R.id.item_bright_mode).setOnClickListener(this::onModeClicked);

        this.defaultFragment = new BrightnessDefaultFragment();
        this.ployFragment = new BrightnessTimeFragment();
        this.sensorFragment = new SensorFragment();

        this.setFlipperBackgroundColor(0xfff2f2f2);  //背景灰色
        this.setPageListener(this);
    }

    /**
     * 模式选择点击，弹出模式菜单
     */
    private void onModeClicked(View view) {

        // The item order must match the indexes that onActionChanged and the save code use: 0
        // default, 1 schedule, 2 sensor.
        List<String> items = new ArrayList<>();
        items.add(this.getString(R.string.default_default));
        items.add(this.getString(R.string.set_customer));
        items.add(this.getString(R.string.autoAdjust));

        DropDownMenu menu = new DropDownMenu(this, items, this::onActionChanged);
        menu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        menu.showAtAnchor(this.modeText);
    }

    //===================================================我是分割线=================================================

    /**
     * 初始化数据方法
     */
    private void initData() {
        // card stays null when the base device is not a FullColorCard. In that case
        // shouldReadFromDevice returns false and the local load falls back to a default LightInfo.
        if (this.device instanceof FullColorCard) {
            this.card = (FullColorCard) this.device;
        }

        // The handler must exist before the device query, because the service posts its reply to
        // it.
        this.handler = new BrightnessHandler(this);
        this.retryCount = 0;

        this.lightInfo = new LightInfo();

        if (this.shouldReadFromDevice()) {
            this.getLightInfoFromDevice();        //获取设备信息
        } else {
            this.getLightInfoFromLocal();         //获取本地文件
        }

        this.recordStore = new DeviceLockDbManager();
        this.loadSetting(this.uuid);
    }


    /**
     * 读取设置
     **/
    private void loadSetting(String cardId) {
        // When the card has no stored record, a new one is made for this card id with remembering
        // on; it is only written to the database through saveSetting.
        DeviceLock deviceLockSetting = this.recordStore.findByCardId(cardId);
        if (deviceLockSetting != null) {
            this.currentSetting = deviceLockSetting;
            if (deviceLockSetting.getRememberLockPassword() == 1) {
                this.password = deviceLockSetting.getDeviceLockPassword();
            } else {
                this.password = "";
            }
        } else {
            this.currentSetting = new DeviceLock();
            this.currentSetting.setRememberLockPassword(1);
            this.currentSetting.setCardId(cardId);
        }
    }

    /**
     * 模式选择改变
     */
    private void onActionChanged(int index) {

        // mode is updated for any index, but only 0 to 2 change the label and the page.
        this.mode = index;

        if (index == 0) {

            this.modeText.setText(this.getString(R.string.default_default));
            this.showFragment(this.defaultFragment);

        } else if (index == 1) {

            this.modeText.setText(this.getString(R.string.set_customer));
            this.showFragment(this.ployFragment);

        } else if (index == 2) {

            this.modeText.setText(this.getString(R.string.autoAdjust));
            this.showFragment(this.sensorFragment);
        }
    }

    /**
     * 调整fragment为当前Fragment
     */
    private void showFragment(Fragment fragment) {

        // Hides every fragment the manager holds and adds the target only the first time, tagged
        // by class name, so later switches reuse the same instance. Committing with state loss
        // allowed avoids an exception when the activity state is already saved. Passing null just
        // hides all of them.
        FragmentManager manager = this.fragmentManager;
        FragmentTransaction trans = manager.beginTransaction();

        boolean has = false;
        for (Fragment temp : manager.getFragments()) {
            if (temp == fragment) {
                has = true;
            }
            trans.hide(temp);
        }

        if (fragment != null) {
            if (!has) {
                trans.add(R.id.layout_setting, fragment, fragment.getClass().getName());
            }
            trans.show(fragment);
        }

        trans.commitAllowingStateLoss();
    }

    //根据卡最后一次配置时间及在线状态判断是否从设备读取亮度信息
    private boolean shouldReadFromDevice() {
        if (this.card == null)
            return false;

        // Skips the device when the card's last switch setting was less than 30 s ago by
        // elapsedRealtime. For example, a last time of 100000 ms and a current time of 120000 ms
        // give a duration of 20000, so the cached file is read. A duration of zero or less falls
        // through to the online check.
        long lastSwitchSettingTime = this.card.getLastSwitchSettingTime();
        long currentTime = SystemClock.elapsedRealtime();
        long duration = currentTime - lastSwitchSettingTime;
        if (duration > 0 && duration < 30000) {
            return false;
        }

        return this.card.isOnline();
    }

    //============================================数据获取及保存===========================================

    /**
     * 获取设备亮度信息
     */
    private void getLightInfoFromDevice() {

        Log.d("BrightnessActivity", "getLightInfoFromDevice::");

        this.setLoading(true);

        // Reply code 1 makes the handler call onDeviceResult. The loading indicator stays on until
        // that method finishes its non-retry branches.
        new FullColorDeviceService(this.card, this)
                .queryLuminance(this.handler, 1);
    }

    /**
     * 从文件获取设备亮度信息
     */
    private void getLightInfoFromLocal() {

        Log.d("BrightnessActivity", "getLightInfoFromLocal::");

        if (this.card != null) {

            try {

                // If reading or parsing throws, lightInfo keeps whatever it held before. A parse
                // that yields null is replaced by a default LightInfo below.
                String path = getLocalFilePath(this, this.card);
                String text = FileHelper.ReadFile(path);

                this.lightInfo = new Gson().fromJson(text, LightInfo.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.lightInfo == null) {
                this.lightInfo = new LightInfo();
            }

        } else {

            this.lightInfo = new LightInfo();
        }

        this.applyLightInfo(this.lightInfo);
    }

    /**
     * 应用界面信息
     */
    private void applyLightInfo(LightInfo info) {

        if (info == null) {
            info = new LightInfo();
        }

        this.defaultFragment.setBrightness(info.getDefaultValue());

        BrightnessTimeFragment.BrightnessRange[] ranges = this.ployFragment.getRanges();
        List<LightInfo.LightPloyItem> ploys = info.getPloys();

        // The fragment's range count drives the loop. Saved entries beyond that count are ignored,
        // and ranges without a saved entry are disabled.
        for (int i = 0; i < ranges.length; ++i) {

            if (ploys.size() > i) {

                LightInfo.LightPloyItem item = ploys.get(i);
                ranges[i].enabled = item.isEnable();
                ranges[i].brightness = item.getPercent();

                // The start value is seconds since midnight. For example, 45296 gives hour 12
                // (45296 / 3600), minute 34 (2096 / 60) and second 56.
                int val = item.getStart();
                ranges[i].time.hour = val / 3600;
                ranges[i].time.minute = (val % 3600) / 60;
                ranges[i].time.second = (val % 3600) % 60;

            } else {

                ranges[i].enabled = false;
            }
        }

        this.ployFragment.refresh();

        // Selecting the page also sets mode. A mode outside these three cases leaves the previous
        // page and mode in place.
        switch (info.getMode()) {

            case kDefault:
                this.onActionChanged(0);
                break;

            case kPloys:
                this.onActionChanged(1);
                break;

            case kSensor:
                this.onActionChanged(2);
                break;
        }
    }

    /**
     * 保存数据点击
     */
    @Override
    public void onSmartButtonClick() {

        // The helper returns the literal string "true" when the card can be reached; any other
        // value is a message shown to the user.
        String errMsg = CardUtils.getNetworkStatusMessage(this.activity, this.card);

        if (!errMsg.equals("true")) {
            Toast.makeText(this.activity, errMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the schedule mode is checked: at least one enabled range and no overlapping ranges
        // are required before anything is sent.
        if (mode == 1) {

            if (!this.ployFragment.hasEnabledRange()) {

                Toast.makeText(this.getApplicationContext(),
                        this.getString(R.string.at_least_one_period_of_time_must_enable),
                        android.widget.Toast.LENGTH_SHORT).show();
                return;
            }

            if (this.ployFragment.hasConflict()) {

                this.ployFragment.showAllConflicts();

                return;
            }
        }

        //程序开始运行
        this.setDisplayedChild(ActionState.BUSY);

        // A fresh LightInfo holds only the active page's values, so settings on the other pages
        // are not sent. Any mode other than 0 or 1 is sent as sensor mode with an empty sensor
        // item.
        this.lightInfo = new LightInfo();

        if (mode == 0) {
            this.lightInfo.setMode(LightInfo.LightInfoMode.kDefault);
            int brightness = this.defaultFragment.getBrightness();
            this.lightInfo.setDefaultValue(brightness);
        } else if (mode == 1) {
            this.lightInfo.setMode(LightInfo.LightInfoMode.kPloys);
            List<LightInfo.LightPloyItem> ploys = new ArrayList<>();
            BrightnessTimeFragment.BrightnessRange[] ranges = this.ployFragment.getRanges();
            // Every range is sent, disabled ones included, so the schedule list is as long as the
            // ranges array.
            for (BrightnessTimeFragment.BrightnessRange range : ranges) {
                LightInfo.LightPloyItem item = new LightInfo.LightPloyItem();
                item.setEnable(range.enabled);
                item.setPercent(range.brightness);
                item.setStart(range.time.toSeconds());
                ploys.add(item);
            }
            this.lightInfo.setPloys(ploys);
        } else {
            this.lightInfo.setMode(LightInfo.LightInfoMode.kSensor);
            LightInfo.LightSensorItem sensor = new LightInfo.LightSensorItem();
            this.lightInfo.setSensor(sensor);
        }

        try {

            // Reply code 2 leads to onSetResult, which ends the busy state. An exception thrown
            // here is only printed.
            new FullColorDeviceService(this.card, this)
                    .setLuminance(this.lightInfo, this.handler, 2, this.password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void openDeviceList() {
        // Switching to another card is blocked while the schedule has conflicts, and the conflicts
        // are shown instead.
        if (mode == 1 && this.ployFragment.hasConflict()) {
            this.ployFragment.showAllConflicts();
            return;
        }
        super.openDeviceList();
    }

    /*重写基类的错误回调方法*/
    @Override
    public void onCardPicked(String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            return;
        }
        // The picked card replaces the current one, and the same settings are saved to it
        // immediately.
        this.card = (FullColorCard) CardManager.getInstance().findCard(cardId);
        if (this.card == null) {
            return;
        }

        this.onSmartButtonClick();
    }

    @Override
    protected CardType getCardType() {
        return CardType.FULL_COLOR;
    }

    /**
     * 主线程Handler
     */
    private static class BrightnessHandler extends Handler {

        /**
         * A weak reference lets a destroyed activity be collected even while delayed messages are
         * pending. Messages that arrive after that are dropped.
         */
        private WeakReference<BrightnessActivity> activityRef;

        public BrightnessHandler(BrightnessActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            BrightnessActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // The codes match the request codes given to the service (1 for the query, 2 for
                // the set) and the delayed retry (3).
                case 1:
                    activity.onDeviceResult(msg.arg1, msg.obj);
                    break;

                case 2:
                    activity.onSetResult(msg.arg1);
                    break;
                case 3:
                    activity.getLightInfoFromDevice();
                    break;
                default:
                    Log.d("BrightnessActivity", "handleMessage:: unknown msg type: " + msg.what);
                    break;
            }
        }
    }

    /***
     * 查询设备返回结果
     */
    private void onDeviceResult(int resultCode, Object obj) {

        // A success carrying something other than a LightInfo is treated as a bad reply, and the
        // cached file is loaded instead.
        DeviceConnection.ConnectionStatus status = ErrorMessages.toConnectionStatus(resultCode);

        if (DeviceConnection.ConnectionStatus.success == status) {

            if (obj instanceof LightInfo) {

                this.lightInfo = (LightInfo) obj;
                this.applyLightInfo(this.lightInfo);

            } else {

                this.showParamError();
                this.getLightInfoFromLocal();
            }

        } else if (DeviceConnection.ConnectionStatus.deviceOccupa == status && this.retryCount < 2) {

            Log.d("BrightnessActivity", "device occupy, retry later.");

            // retryCount is never reset, so an activity retries at most twice, one second apart.
            // The first and second busy replies each schedule a re-query, and a third falls to the
            // error branch. The return skips clearing the loading state, so the spinner stays up
            // during the wait.
            ++this.retryCount;
            this.handler.sendEmptyMessageDelayed(3, 1000);

            return;

        } else {

            this.showParamError();
            this.showToast2(ErrorMessages.getMessage(this, status));
            this.getLightInfoFromLocal();
        }

        this.setLoading(false);
        this.setDisplayedChild(ActionState.ACTIONS);
    }

    /***
     * 设置亮度返回结果
     */
    private void onSetResult(int resultCode) {
        // On success the cache is written before finish, so it holds exactly what the card
        // accepted. On failure the action buttons come back, and lock statuses open a dialog
        // instead of only showing a toast.
        DeviceConnection.ConnectionStatus status = ErrorMessages.toConnectionStatus(resultCode);
        if (status == DeviceConnection.ConnectionStatus.success) {
            // The password is stored only after a successful set, only when non-empty and only
            // when remembering is 1.
            if (!TextUtils.isEmpty(this.password)
                    && this.currentSetting.getRememberLockPassword() == 1) {
                this.currentSetting.setDeviceLockPassword(this.password);
                this.saveSetting();
            }
            this.showToast2(this.getString(R.string.status_setLuminanceSuccess));
            this.saveLightInfoToLocal();
            this.finish();
        } else {
            this.setDisplayedChild(ActionState.ACTIONS);
            if (status == DeviceConnection.ConnectionStatus.deviceLocked) {
                DeviceLockedDialog
                        .newInstance(this.uuid)
                        .show(this.getSupportFragmentManager(), "DeviceLockedDialog");
            } else if (status == DeviceConnection.ConnectionStatus.passwordNotSet) {
                // With no password set, the password dialog opens without a toast; a wrong
                // password shows the message first.
                this.showPasswordDialog(this.uuid);
            } else if (status == DeviceConnection.ConnectionStatus.passwordWrong) {
                this.showToast2(ErrorMessages.getMessage(this, status));
                this.showPasswordDialog(this.uuid);
            } else {
                this.showToast2(ErrorMessages.getMessage(this, status));
            }
        }
    }

    private void showPasswordDialog(String currCardId) {
        FragmentManager fm = this.getSupportFragmentManager();
        if (fm != null) {
            DeviceLockPwdDialog dialog = DeviceLockPwdDialog.newInstance(currCardId);
            dialog.setListener(this::onPasswordConfirmed);
            dialog.show(fm, "DeviceLockedPwdDialog");
        }
    }

    /**
     * The saved record takes the new remember flag here, but its stored password is only updated
     * in onSetResult after a successful set. The save is then repeated with the entered password.
     */
    private void onPasswordConfirmed(String pwd, Boolean rememberLockPassword) {
        this.currentSetting.setRememberLockPassword(rememberLockPassword ? 1 : 0);
        this.password = pwd;
        this.saveSetting();
        this.onSmartButtonClick();
    }

    /**
     * 保存锁定设备设置
     */
    private void saveSetting() {
        if (this.currentSetting != null) {
            this.recordStore.saveDeviceLock(this.currentSetting);
        }
    }

    /**
     * 保存亮度信息到本地
     */
    private void saveLightInfoToLocal() {

        // Nothing is cached without both a card and the info that was sent.
        if (this.card == null || this.lightInfo == null) {
            return;
        }

        try {
            String path = getLocalFilePath(this, this.card);
            String txt = new Gson().toJson(this.lightInfo);

            FileHelper.writeData(txt, path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String getLocalFilePath(Context context, FullColorCard card) {

        if (card == null)
            return null;

        String cardId = card.getCardId();
        if (cardId == null)
            return null;

        String dir = FileHelper.getExternalFilesDir(context, null);
        // One file per card is kept in the app's external files directory. In the card id, "+"
        // becomes "Plus" and "-" is removed, so "A-1+" maps to "A1Plus_LightInfo.json". The method
        // returns null when the card or its id is null.
        return dir + "/" + cardId.replace("+", "Plus").replace("-", "") + "_" + "LightInfo.json";
    }

    /**
     * Auto mode: the card follows its light sensor, so the page only names the mode.
     */
    public static class SensorFragment extends Fragment {
        /**
         * The view is built in code as a centred label, without a layout resource.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(R.string.autoAdjust);
            return text;
        }
    }
}
