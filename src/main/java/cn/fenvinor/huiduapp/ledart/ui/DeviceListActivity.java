/*
 * Presents a picker listing controller cards and nearby WiFi networks. Two background scanners
 * fill it, returning results as messages to a handler that pushes them into one adapter. The
 * launching intent decides which sections appear, a filter, a preselected card id, a blurred
 * backdrop and whether a lone card is picked automatically. onStart triggers the first scans,
 * while title taps and WiFi connect results trigger later ones. Choosing a card returns its id and
 * type to the caller. Joining a network goes through a connect dialog, or straight to system WiFi
 * settings when the app is set to always use them.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.DeviceListAdapter;
import cn.fenvinor.huiduapp.ledart.loader.CardListTask;
import cn.fenvinor.huiduapp.ledart.loader.WifiListTask;
import cn.fenvinor.huiduapp.ledart.util.WifiConfigUtil;
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;
import cn.fenvinor.huiduapp.ledart.entity.model.HDWiFiInfo;
import cn.fenvinor.huiduapp.ledart.ui.dialog.ConnectWifiDialog;

import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.model.CardConfig;

import java.lang.ref.WeakReference;

public class DeviceListActivity extends AppCompatActivity implements
        DeviceListAdapter.OnDeviceActionListener, ConnectWifiDialog.ConnectListener {

    private RecyclerView recyclerView;
    private View blurBackground;

    private DeviceListAdapter adapter;
    private DeviceListFilter filter;

    private Handler handler;
    private CardListTask deviceScanner;
    private WifiListTask wifiScanner;

    private boolean showDevice;
    private boolean showWiFi;

    /**
     * Time of the previous tap, shared by every listener callback, so a quick tap on any item or
     * title counts as a repeat of the one before it.
     */
    private long lastClickTime;
    /**
     * Read once at creation. When true, every attempt to join a network opens the system WiFi
     * settings instead of the in-app connect dialog.
     */
    private boolean wifiSettingsOnly;
    /**
     * One-shot flag, consumed by the first device result whether or not that result held exactly
     * one card.
     */
    private boolean autoSelectSingle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemBarHelper.integrationStatusBar(this);
        setContentView(R.layout.activity_device_list);

        // initViews must run first because initData sets the backdrop on a view found there and
        // attaches the adapter to the RecyclerView.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels both scanners when the activity is destroyed. The handler itself only holds the
        // activity weakly.
        if (deviceScanner != null) {
            deviceScanner.cancel();
        }

        if (wifiScanner != null) {
            wifiScanner.cancel();
        }
    }

    private void initViews() {
        blurBackground = findViewById(R.id.blur_bg);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Tapping the blurred area around the list cancels the picker with RESULT_CANCELED.
        findViewById(R.id.blur_bg).setOnClickListener(this::onBackClick);
    }

    private void initData() {
        Intent intent = getIntent();

        Bitmap blurImage = intent.getParcelableExtra("BlurImage");
        if (blurImage != null) {
            blurBackground.setBackground(new BitmapDrawable(getResources(), blurImage));
        }

        showDevice = intent.getBooleanExtra("showDevice", true);
        showWiFi = intent.getBooleanExtra("showWiFi", true);

        filter = (DeviceListFilter) intent.getSerializableExtra("filter");

        String cardId = intent.getStringExtra("cardId");

        autoSelectSingle = intent.getBooleanExtra("AutoSelectIfOnlyOneDevice", false);

        wifiSettingsOnly = WifiConfigUtil.isAlwaysConnectWifi(getApplicationContext());

        // DeviceHandler routes message code 1 to onDeviceListLoaded and code 2 to
        // onWifiListLoaded, the same numbers handed to the two scanners below.
        handler = new DeviceHandler(this);

        deviceScanner = new CardListTask(this, handler, 1);
        wifiScanner = new WifiListTask(this, handler, 2);

        adapter = new DeviceListAdapter(this);

        adapter.setListener(this);
        adapter.setShowCards(showDevice);
        adapter.setShowWifi(showWiFi);
        // Passes the caller's current card id to the adapter; it is null when the extra is absent.
        adapter.setSelectedCardId(cardId);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the lists reload after returning from system WiFi or location
        // settings. Type 1 is used here, 2 for title refreshes and 3 after a connect attempt.
        loadDevices(1, 0);
        loadWiFi(1, 0);
    }

    @Override
    public void finish() {
        super.finish();

        // Applied after super.finish so the picker fades out instead of using the default exit
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 加载硬件列表
     */
    private void loadDevices(int type, int delay) {
        // Returns at once when the device section is hidden, so callers such as
        // onWifiConnectResult can call this unconditionally.
        if (!showDevice) {
            return;
        }

        // A scan already pending wins: the new request is dropped, not queued, so a refresh tap
        // during a scan does nothing.
        if (deviceScanner.hasPendingTasks()) {
            return;
        }

        deviceScanner.setSelectedType(type);
        // The filter from the intent, possibly null, goes to the scan. The delay is 1000 for title
        // refreshes and 0 otherwise.
        deviceScanner.executeDelayed(filter, delay);
    }

    /**
     * 加载WiFi列表
     */
    private void loadWiFi(int type, int delay) {
        if (!showWiFi) {
            return;
        }

        if (wifiScanner.hasPendingTasks()) {
            return;
        }

        wifiScanner.setDeviceType(type);
        // Unlike the device scan, the WiFi scan is given no filter.
        wifiScanner.executeDelayed(null, delay);
    }

    private void onBackClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private boolean isDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        // A tap is a repeat if it comes under 500 ms after the previous one. For example, taps at
        // 10000 and 10300 differ by 300, so the second is rejected. The time is stored even for
        // rejected taps, so tapping every 400 ms keeps being rejected.
        boolean result = (time - lastClickTime) < 500;
        lastClickTime = time;
        return result;
    }

    @Override
    public void onCardSelected(CardConfig card) {
        // 拒绝两次点击
        if (isDoubleClick()) {
            return;
        }

        Intent data = new Intent();

        // The caller reads the choice from the CardId and CardType extras of a RESULT_OK result.
        data.putExtra("CardId", card.getCardId());
        data.putExtra("CardType", card.getCardType());

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onWifiSelected(HDWiFiInfo wifi) {
        if (isDoubleClick()) {
            return;
        }

        if (wifiSettingsOnly) {
            openWiFiSettings();
        } else {
            showConnectWiFiDialog(wifi);
        }
    }

    @Override
    public void onTitleAction(int action) {
        if (isDoubleClick()) {
            return;
        }

        // Action 0 refreshes the device list and any other value refreshes WiFi. Both use type 2
        // and a delay of 1000.
        if (action == 0) {
            loadDevices(2, 1000);
        } else {
            loadWiFi(2, 1000);
        }
    }

    @Override
    public void onOpenWlanClicked() {
        if (isDoubleClick()) {
            return;
        }

        openWiFiSettings();
    }

    @Override
    public boolean isConnectEnabled() {
        // Part of the ConnectWifiDialog listener contract. In settings-only mode it opens system
        // settings and answers false, vetoing the in-app connection.
        if (wifiSettingsOnly) {
            openWiFiSettings();
            return false;
        }

        return true;
    }

    /**
     * 显示连接WiFi对话框
     */
    private void showConnectWiFiDialog(HDWiFiInfo wifi) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ConnectWifiDialog dialog = ConnectWifiDialog.newInstance(wifi);
        // Added under a tag so dismissConnectWiFiDialog can find it. commitAllowingStateLoss
        // avoids the exception a normal commit throws after the activity state is saved, at the
        // cost of the transaction possibly being lost on restore.
        ft.add(dialog, "ConnectWiFiDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏连接WiFi对话框
     */
    private void dismissConnectWiFiDialog() {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("ConnectWiFiDialog");

        // Null when the dialog was already closed or never shown; then nothing is removed.
        if (dialog != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(dialog);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onWifiConnectResult(boolean success) {
        if (success) {
            dismissConnectWiFiDialog();

            // When WiFi is the only section shown, a successful connect ends the picker. Otherwise
            // both lists reload with type 3; loadDevices itself returns early if devices are
            // hidden.
            if (!showWiFi || showDevice) {
                loadDevices(3, 0);
                loadWiFi(3, 0);
            } else {
                finish();
            }

            return;
        }

        // A failed connect only rescans WiFi and leaves the connect dialog in place.
        loadWiFi(3, 0);
    }

    private void onDeviceListLoaded(CardListTask.CardListResult result) {
        // Clears the searching state and redraws the whole list.
        adapter.setCards(result.cards);
        adapter.setSearchPending(false);
        adapter.notifyDataSetChanged();

        // Result type 2 confirms with a toast, and type 3 scrolls back to the first row. Type 1
        // does neither.
        if (result.selectedType == 2) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.refresh_device_list_finish),
                    Toast.LENGTH_SHORT).show();
        }

        if (result.selectedType == 3) {
            recyclerView.smoothScrollToPosition(0);
        }

        // 如果设置为自动选择单个设备，则选择唯一可选卡
        if (autoSelectSingle) {
            // onCardSelected also applies the double-tap guard, so an auto-selection within 500 ms
            // of a user tap is dropped.
            if (result.cards.size() == 1) {
                onCardSelected(result.cards.get(0));
            }
            autoSelectSingle = false;
        }
    }

    private void onWifiListLoaded(WifiListTask.WifiScanResult info) {
        adapter.setWifiList(info.wifiList);
        adapter.setConnectedSsid(info.connectedSsid);
        adapter.setWifiPending(false);
        adapter.setNoWifiFound(info.wifiEnabled);
        adapter.notifyDataSetChanged();

        // Records whether the location prompt was shown, so a manual refresh shows either the
        // prompt or the toast, not both.
        boolean hasLocationDialog = false;

        // 当使用 API 23 以上的版本扫描 WiFi 时，如果没有开启定位且没有找到附近的 WiFi，
        // 那么弹框提示用户开启位置
        if (info.wifiEnabled && info.wifiList.isEmpty()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            SharedPreferences sp = getSharedPreferences("WiFiConfig", Context.MODE_PRIVATE);
            boolean refuse = sp.getBoolean("UserRefusedNetworkProvider", false);

            // Type 1 scans prompt only if the user has not declined before. Type 2 scans always
            // prompt, and type 3 never does.
            if ((info.deviceType == 1 && !refuse)
                    || info.deviceType == 2) {

                if (!isLocationProviderEnabled()) {
                    showLocationDialog();
                    hasLocationDialog = true;
                }
            }
        }

        // A type 2 WiFi refresh ends with a toast unless the location prompt was shown.
        if (!hasLocationDialog && info.deviceType == 2) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.refresh_wifi_list_finish),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提示用户开启位置信息
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence title = getString(R.string.prompt);
        CharSequence message = getString(R.string.no_wifi_found_open_location_service);
        CharSequence confirmText = getString(R.string.confirm);
        CharSequence cancelText = getString(R.string.cancel);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(confirmText, this::onLocationSettingsConfirmed);
        builder.setNegativeButton(cancelText, this::onLocationSettingsCancelled);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 用户确认打开位置信息设置
     */
    private void onLocationSettingsConfirmed(DialogInterface dialog, int which) {
        SharedPreferences sp = getSharedPreferences("WiFiConfig", Context.MODE_PRIVATE);
        // Accepting clears any earlier refusal, so type 1 scans may prompt again.
        sp.edit().putBoolean("UserRefusedNetworkProvider", false).apply();

        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.dismiss();
    }

    /**
     * 用户取消打开位置信息设置
     */
    private void onLocationSettingsCancelled(DialogInterface dialog, int which) {
        SharedPreferences sp = getSharedPreferences("WiFiConfig", Context.MODE_PRIVATE);
        // A remembered refusal stops the prompt on later type 1 scans but not on type 2 refreshes.
        sp.edit().putBoolean("UserRefusedNetworkProvider", true).apply();

        dialog.dismiss();
    }

    /**
     * 位置信息是否已打开
     */
    private boolean isLocationProviderEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked. With no LocationManager the method answers true,
        // so no prompt appears.
        return manager == null || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 打开手机WiFi设置界面
     */
    private void openWiFiSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    R.string.no_permission_enter_wifi,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued scan results do not keep a finished
     * activity reachable. Messages arriving after it is collected are dropped, and codes other
     * than 1 and 2 are ignored.
     */
    private static class DeviceHandler extends Handler {

        private WeakReference<DeviceListActivity> activityRef;

        public DeviceHandler(DeviceListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceListActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    activity.onDeviceListLoaded((CardListTask.CardListResult) msg.obj);
                    break;
                case 2:
                    activity.onWifiListLoaded((WifiListTask.WifiScanResult) msg.obj);
                    break;
            }
        }
    }
}
