/*
 * Groups navigation and display helpers for the single-color program editor. A lazily created
 * singleton holds the only mutable state, the last-click timestamp used to drop repeated taps. The
 * static methods keep no state: each builds an Intent with extras, starts the target screen, and
 * usually applies a slide or fade transition right after starting it. The remaining statics turn a
 * Screen's size, color level and gray level into display strings.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.enumeraiton.SettingPageType;
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware.HardwareMainActivity;
import cn.fenvinor.huiduapp.ledart.util.program.ScreenConfig;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;

public class ScProgramHelper {
    /**
     * Marked volatile so that a thread reading a non-null reference in getInstance also sees a
     * fully constructed object, which the double-checked locking below depends on.
     */
    private static volatile ScProgramHelper _instance;
    public static ScProgramHelper getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (_instance == null) {
            synchronized (ScProgramHelper.class) {
                if (_instance == null) {
                    _instance = new ScProgramHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * Holds the SystemClock.elapsedRealtime() value, in milliseconds, of the last click that was
     * accepted. A value of 0 lets the first click through once more than a second has passed since
     * boot.
     */
    private long mLastClickTime = 0;
    /**
     * Accepts a click only if more than 1000 ms have passed since the last accepted one, and only
     * an accepted click moves the window forward. For example, with a click accepted at 5000, a
     * click at 5800 is rejected, one at 6000 is rejected because the test is strict, and one at
     * 6001 is accepted and becomes the new reference.
     */
    public boolean checkValidClick() {
        long mCurrentTime = SystemClock.elapsedRealtime();
        if (mCurrentTime - mLastClickTime > 1000) {
            mLastClickTime = mCurrentTime;
            return true;
        }
        return false;
    }
    /**
     * After this reset, the next checkValidClick call passes at once.
     */
    public void resetLastClickTime() {
        mLastClickTime = 0;
    }

    /**
     * Copies the Screen's name, size and levels into extras and starts the parameter page for a
     * result, so the caller gets the outcome in onActivityResult under requestCode. This overload
     * sends no "Id" extra.
     */
    public static void skipScreenSet(ScProgramActivity scProgramActivity, Screen screen, int requestCode) {
        Intent intent = new Intent(scProgramActivity, ScreenParamActivity.class);
        intent.putExtra("Name", screen.name);
        intent.putExtra("Width", screen.width);
        intent.putExtra("Height", screen.height);
        intent.putExtra("ColorLevel", screen.colorLevel);
        intent.putExtra("GrayLevel", screen.grayLevel);
        scProgramActivity.startActivityForResult(intent, requestCode);
        scProgramActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Same as the Screen overload, but it takes any Activity and also sends the config's guid as
     * "Id".
     */
    public static void skipScreenSet(Activity activity, ScreenConfig screenConfig, int requestCode) {
        Intent intent = new Intent(activity, ScreenParamActivity.class);
        intent.putExtra("Id", screenConfig.getGuid());
        intent.putExtra("Name", screenConfig.getName());
        intent.putExtra("Width", screenConfig.getWidth());
        intent.putExtra("Height", screenConfig.getHeight());
        intent.putExtra("ColorLevel", screenConfig.getColorLevel());
        intent.putExtra("GrayLevel", screenConfig.getGrayLevel());
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public static void openRemoteDevices(ScProgramActivity scProgramActivity, int requestCode) {
        // Lists only devices of type 1 that are online and support remote control.
        DeviceListFilter deviceListFilter = new DeviceListFilter();
        deviceListFilter.setDeviceType(1);
        deviceListFilter.setSupportRemoteCtrl(true);
        deviceListFilter.setOnline(true);
        Intent intent = new Intent(scProgramActivity, DeviceListActivity.class);
        intent.putExtra("filter", deviceListFilter);
        // The editor's current screen is captured and sent as "BlurImage" so the device list can
        // use it as its background.
        Bitmap bitmap = scProgramActivity.captureScreenBitmap();
        intent.putExtra("BlurImage", bitmap);
        intent.putExtra("source", "Program");
        scProgramActivity.startActivityForResult(intent, requestCode);
        scProgramActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 跳转远程控制设置页面
     */
    public static void skipRemoteSet(ScProgramActivity scProgramActivity, String cardId) {
        // Looks up the card by id. If no card matches, the method returns without starting
        // anything.
        CardManager cardManager = CardManager.getInstance();
        Card card = cardManager.getCard(cardId);
        if (card != null) {
            Intent intent = new Intent();
            String title = FenvinorApplication.getAppContext().getString(R.string.remote_device);
            intent.putExtra("title", title);
            intent.putExtra("pageType", SettingPageType.HIDE_GROUP.name());
            intent.setClass(scProgramActivity, RemoteActivity.class);
            intent.putExtra("uuid", card.getCardId());
            // A null or empty card name is shown as "HD-?".
            intent.putExtra("cardName", card.getName() == null || card.getName().length() == 0 ? "HD-?" : card.getName());
            intent.putExtra("ip", card.getNetParams().getIpAddress());
            // Unlike skipHardwareSet, no transition is overridden here, so the default animation
            // plays.
            scProgramActivity.startActivity(intent);
        }
    }

    /**
     * 打开硬件设备列表页面
     *
     * @param scProgramActivity 节目编辑
     */
    public static void openHardwareDevices(ScProgramActivity scProgramActivity, int requestCode) {
        // Same flow as openRemoteDevices, but the filter does not require remote-control support.
        DeviceListFilter deviceListFilter = new DeviceListFilter();
        deviceListFilter.setDeviceType(1);
        deviceListFilter.setOnline(true);
        Bitmap bitmap = scProgramActivity.captureScreenBitmap();
        Intent intent = new Intent(scProgramActivity, DeviceListActivity.class);
        intent.putExtra("filter", deviceListFilter);
        intent.putExtra("BlurImage", bitmap);
        intent.putExtra("source", "Program");
        scProgramActivity.startActivityForResult(intent, requestCode);
        scProgramActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void skipHardwareSet(ScProgramActivity scProgramActivity, String cardId) {
        Card card = CardManager.getInstance().getCard(cardId);
        // An unknown card id ends the call with nothing started.
        if (card == null) {
            return;
        }
        Intent intent = new Intent(scProgramActivity, HardwareMainActivity.class);
        String title = FenvinorApplication.getAppContext().getString(R.string.set_HardwareSetting);
        intent.putExtra("title", title);
        intent.putExtra("pageType", SettingPageType.HIDE_GROUP.name());
        intent.putExtra("uuid", card.getCardId());
        intent.putExtra("cardName", card.getName() == null || card.getName().length() == 0 ? "HD-?" : card.getName());
        intent.putExtra("ip", card.getNetParams().getIpAddress());
        scProgramActivity.startActivity(intent);
        scProgramActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Needs no card data. Only a title and the NORMAL page type are passed.
     */
    public static void skipBrightnessSet(ScProgramActivity scProgramActivity) {
        Intent intent = new Intent(scProgramActivity, BrightnessActivity.class);
        String title = FenvinorApplication.getAppContext().getString(R.string.detail_operate_luminance_setting);
        intent.putExtra("title", title);
        intent.putExtra("pageType", SettingPageType.NORMAL.name());
        scProgramActivity.startActivity(intent);
        scProgramActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Uses the HIDE_HINT page type, unlike the brightness and switch pages, which use NORMAL.
     */
    public static void skipTimeSet(ScProgramActivity scProgramActivity) {
        Intent intent = new Intent(scProgramActivity, DateTimeActivity.class);
        String title = FenvinorApplication.getAppContext().getString(R.string.fc_detail_operate_time_correction);
        intent.putExtra("title", title);
        intent.putExtra("pageType", SettingPageType.HIDE_HINT.name());
        scProgramActivity.startActivity(intent);
        scProgramActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public static void skipSwitchSet(ScProgramActivity scProgramActivity) {
        Intent intent = new Intent(scProgramActivity, SwitchActivity.class);
        String title = FenvinorApplication.getAppContext().getString(R.string.detail_operate_switch_setting);
        intent.putExtra("title", title);
        intent.putExtra("pageType", SettingPageType.NORMAL.name());
        scProgramActivity.startActivity(intent);
        scProgramActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * 打开支持WiFi的设备列表页面
     *
     * @param scProgramActivity 节目编辑
     */
    public static void openWifiDevices(ScProgramActivity scProgramActivity, int requestCode) {
        // Limits the list to online devices of type 1 that support WiFi, and otherwise follows
        // openRemoteDevices.
        DeviceListFilter deviceListFilter = new DeviceListFilter();
        deviceListFilter.setDeviceType(1);
        deviceListFilter.setSupportWiFi(true);
        deviceListFilter.setOnline(true);
        Bitmap bitmap = scProgramActivity.captureScreenBitmap();
        Intent intent = new Intent(scProgramActivity, DeviceListActivity.class);
        intent.putExtra("filter", deviceListFilter);
        intent.putExtra("BlurImage", bitmap);
        intent.putExtra("source", "Program");
        scProgramActivity.startActivityForResult(intent, requestCode);
        scProgramActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Follows the same pattern as skipRemoteSet, with a WiFi title and the NORMAL page type.
     * Nothing happens for an unknown card, and no transition is overridden.
     */
    public static void skipWifiSet(ScProgramActivity scProgramActivity, String cardId) {
        Card card = CardManager.getInstance().getCard(cardId);
        if (card != null) {
            Intent intent = new Intent();
            String title = FenvinorApplication.getAppContext().getString(R.string.wifi_setting);
            intent.putExtra("title", title);
            intent.putExtra("pageType", SettingPageType.NORMAL.name());
            intent.setClass(scProgramActivity, WifiSettingActivity.class);
            intent.putExtra("uuid", card.getCardId());
            intent.putExtra("cardName", card.getName() == null || card.getName().length() == 0 ? "HD-?" : card.getName());
            intent.putExtra("ip", card.getNetParams().getIpAddress());
            scProgramActivity.startActivity(intent);
        }
    }

    // 获取当前Screen的分辨率
    public static String getAreaSizeByScreen(Screen screen) {
        // Joins width and height with "*", so a 64 by 32 screen gives "64*32".
        return screen.width + "*" + screen.height;
    }

    // 根据ColorLevel获取Screen的颜色
    public static String getAreaColorModeByScreen(ScProgramActivity scProgramActivity, Screen screen) {
        // Used whenever colorLevel is not 0, 1 or 2, so those values show as "--".
        String colorMode = "--";

        int colorLevel = screen.colorLevel;
        // Maps 0, 1 and 2 to the R, RG and RGB strings. For example, colorLevel 1 returns the RG
        // string.
        switch (colorLevel) {
            case 0:
                colorMode = scProgramActivity.getString(R.string.sc_area_info_color_mode_r);
                break;
            case 1:
                colorMode = scProgramActivity.getString(R.string.sc_area_info_color_mode_rg);
                break;
            case 2:
                colorMode = scProgramActivity.getString(R.string.sc_area_info_color_mode_rgb);
                break;
        }
        return colorMode;
    }

    // 根据GrayLevel获取Screen的灰度
    public static String getAreaGrayModeByScreen(ScProgramActivity scProgramActivity, Screen screen) {
        // Any grayLevel outside 1 to 8, including 0, shows as "--".
        String grayMode = "--";
        int grayLevel = screen.grayLevel;
        // Resource suffixes run one below the level, so grayLevel 1 selects gray_mode_0 and
        // grayLevel 8 selects gray_mode_7. For example, grayLevel 3 returns gray_mode_2.
        switch (grayLevel) {
            case 1:
                grayMode = scProgramActivity.getString(R.string.sc_area_info_gray_mode_0);
                break;
            case 2:
                grayMode = scProgramActivity.getString(R.string.sc_area_info_gray_mode_1);
                break;
            case 3:
                grayMode = scProgramActivity.getString(R.string.sc_area_info_gray_mode_2);
                break;
            case 4:
                grayMode = scProgramActivity.getString(R.string.sc_area_info_gray_mode_3);
                break;
            case 5:
                grayMode = scProgramActivity.getString(R.string.sc_area_info_gray_mode_4);
                break;
            case 6:
                grayMode = scProgramActivity.getString(R.string.sc_area_info_gray_mode_5);
                break;
            case 7:
                grayMode = scProgramActivity.getString(R.string.sc_area_info_gray_mode_6);
                break;
            case 8:
                grayMode = scProgramActivity.getString(R.string.sc_area_info_gray_mode_7);
                break;
        }
        return grayMode;
    }
}
