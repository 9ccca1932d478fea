/*
 * Shows the firmware versions available for a simple-color card, downloads them, and upgrades the
 * card. When the "uuid" extra resolves to a card, there is one row per firmware for the card's
 * model, and the list is selectable. Otherwise the list holds every known version that has files,
 * for browsing and downloading only. FirmwareDownloadManager is a shared singleton; its progress
 * callbacks rebuild or refresh the list, and listState decides which of the list, the error panel
 * or the refreshing message is visible. An upgrade runs on a worker thread through
 * FirmwareUpgrader, which reports to FirmwareHandler on the main thread. While it runs, the
 * updating flag blocks back navigation.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.FirmwareAdapter;
import cn.fenvinor.huiduapp.ledart.util.RateLimiter;
import cn.fenvinor.huiduapp.ledart.util.FirmwareDownloadManager;
import cn.fenvinor.huiduapp.ledart.entity.model.FirmwareModel;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CommonHintDialog;
import cn.fenvinor.huiduapp.ledart.util.NetworkUtils;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.firmware.Firmware;
import com.fenvinor.applibs.firmware.FirmwareManager;
import com.fenvinor.applibs.firmware.FirmwareVersion;
import com.fenvinor.applibs.firmware.FirmwareXmlParser;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.FirmwareUpgrader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 固件管理
 */
public class FirmwareActivity extends BaseActivity implements FirmwareAdapter.OnFirmwareSelectListener, FirmwareDownloadManager.FirmwareManagerListener {
    private View backButton, loadingLayout, failedLayout;
    private TextView progressText, versionDescView, currentVersionView, messageText, titleView;
    private LinearLayout versionLayout;
    private RecyclerView recyclerView;
    private Button updateButton;

    private FirmwareAdapter adapter;
    /**
     * Created in onCreate on the main thread, so upgrade messages are handled there.
     */
    private Handler handler;
    private SimpleColorCard card;

    /** 是否正在更新 */
    private boolean updating;

    /** 列表状态 (0-正常，1-错误，2-刷新中) */
    private int listState;

    /** 选中的固件 */
    private FirmwareModel selectedModel;

//=========================================================================
// Methods: Overridden
//=========================================================================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);
        SystemBarHelper.integrationStatusBar(this);

        // The handler and the listener are set up before initData, because the refresh started
        // there can call back at any time.
        handler = new FirmwareHandler(this);
        FirmwareDownloadManager.getInstance().addListener(this);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton outlives this page, so the listener has to be removed or it would keep
        // calling into a destroyed activity.
        FirmwareDownloadManager.getInstance().removeListener(this);
        // Pending and later upgrade messages are dropped once the page is gone.
        handler.removeCallbacksAndMessages(null);
        ((FirmwareHandler) handler).activityRef.clear();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    public void onBackPressed() {
        // Leaving during an upgrade is refused; the toolbar back button also goes through here.
        if (updating) {
            Log.d("FirmwareActivity", "onBackPressed:: updating firmware!");
            return;
        }

        super.onBackPressed();
    }

//=========================================================================
// Methods
//=========================================================================

    private void initViews() {
        titleView = findViewById(R.id.tv_title_bar);

        versionLayout = findViewById(R.id.ll_cur_version);

        versionDescView = findViewById(R.id.txt_version_desc);
        currentVersionView = findViewById(R.id.txt_cur_version);

        recyclerView = findViewById(R.id.recycler_view);

        loadingLayout = findViewById(R.id.layout_loading);
        progressText = findViewById(R.id.txt_progress);

        failedLayout = findViewById(R.id.layout_load_failed);
        messageText = findViewById(R.id.txt_message);

        backButton = findViewById(R.id.back_button);
        updateButton = findViewById(R.id.btn_update);

        loadingLayout.setOnClickListener(FirmwareActivity::onLoadingClick);
        failedLayout.setOnClickListener(this::onRetryClick);
        backButton.setOnClickListener(this::onBackClick);
        updateButton.setOnClickListener(this::onUpdateButtonClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FirmwareAdapter();
        adapter.setOnFirmwareSelectListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        String id = getIntent().getStringExtra("uuid");
        CardManager mCardManager = CardManager.getInstance();
        // findCard returns null for an unknown or missing id, and the page then falls back to
        // browse-only mode.
        card = (SimpleColorCard) mCardManager.findCard(id);

        Log.i("FirmwareActivity", "initData: +++++"+ id);
        if (card != null) {
            setVersionText(card.getVersion());
            adapter.setSelectable(true);
            versionLayout.setVisibility(View.VISIBLE);
            versionDescView.setVisibility(View.VISIBLE);
            currentVersionView.setVisibility(View.VISIBLE);
        } else {
            versionLayout.setVisibility(View.GONE);
            versionDescView.setVisibility(View.GONE);
            currentVersionView.setVisibility(View.GONE);
            titleView.setText(getString(R.string.firmware_manage));
            adapter.setSelectable(false);
        }

        // The list is first built from local data; refresh then updates it from the server, and
        // its callbacks rebuild the list.
        loadFirmwareList();

        FirmwareDownloadManager.getInstance().refresh();
    }

    private void loadFirmwareList() {
        List<FirmwareModel> data = new ArrayList<>();
        FirmwareManager manager = new FirmwareManager();

        boolean isChinese = "zh".equals(getResources().getConfiguration().locale.getLanguage());
        if (card != null) {

            int modelId = card.getModel().getId();
            Log.i("FirmwareActivity", "loadFirmwareList: //////"+ modelId);
            List<Firmware> firmwares = manager.findFirmwaresByModelId(modelId);

            for (int i = 0; i < firmwares.size(); i++) {
                Firmware firmware = firmwares.get(i);
                FirmwareModel model = new FirmwareModel();
                model.filePath = firmware.getFilePath();

                FirmwareVersion version = manager.findVersionById(firmware.getVersionId());
                if (version != null) {
                    if (isChinese) {
                        model.updateLog = version.getUpdateLog();
                    } else {
                        model.updateLog = version.getUpdateLogEn();
                    }

                    model.common = version.isCommon();
                    model.version = version.getVersionName();

                    // A version counts as downloaded (100) only when every one of its files
                    // reports state 100; otherwise it is 0. For example, files at 100, 100 and 40
                    // give 0, while an empty list keeps 100.
                    int progress = 100;
                    model.list = manager.findFirmwaresByVersionName(version.getVersionName());
                    for (Firmware f : model.list) {
                        if (f.getDownloadState() != 100) {
                            progress = 0;
                        }
                    }
                    model.progress = progress;

                } else {
                    model.updateLog = "";
                    // Firmware without a matching version record still gets a row, with an empty
                    // log and no files, so it can never be downloaded from here.
                    model.common = true;
                    model.version = firmware.getVersionName();

                    model.list = new ArrayList<>();
                }

                data.add(model);
            }

            updateButton.setVisibility(View.VISIBLE);

        } else {
            List<FirmwareVersion> versions = manager.findAllVersions();

            for (int i = 0; i < versions.size(); i++) {
                FirmwareVersion version = versions.get(i);
                FirmwareModel model = new FirmwareModel();

                if (isChinese) {
                    model.updateLog = version.getUpdateLog();
                } else {
                    model.updateLog = version.getUpdateLogEn();
                }
                model.common = version.isCommon();
                model.version = version.getVersionName();
                model.list = manager.findFirmwaresByVersionName(version.getVersionName());

                int progress = 100;
                for (Firmware f : model.list) {
                    if (f.getDownloadState() != 100) {
                        progress = 0;
                    }
                }
                model.progress = progress;

                // In browse mode, versions with no files are left out.
                if (model.list.size() > 0) {
                    data.add(model);
                }
            }

            updateButton.setVisibility(View.GONE);
        }

        if (data.size() > 1) {
            // Sorts downloaded rows (100) before the others, then higher version codes first. For
            // example, o1 at progress 0 and o2 at progress 100 give 100, which places o2 first.
            Collections.sort(data, (o1, o2) -> {

                int temp = o2.progress - o1.progress;
                if (temp == 0) {
                    int v1 = FirmwareXmlParser.versionToCode(o1.version);
                    int v2 = FirmwareXmlParser.versionToCode(o2.version);
                    temp = v2 - v1;
                }
                return temp;
            });

        }

        showFirmwareList(data);
    }

    private void showFirmwareList(List<FirmwareModel> data) {
        // Asks the shared download manager for its overall list progress, which decides the
        // empty-list state below.
        int st = FirmwareDownloadManager.getInstance().getProgress();

        if (!data.isEmpty()) {
            setListState(0);
            adapter.setFirmwareList(data);
            // A value of 1000 is not passed to the adapter; any other value is.
            if (st != 1000) {
                adapter.setUpdateStatus(st);
            }
            adapter.notifyDataSetChanged();

        } else {

            // With no rows, a refresh still in progress (0–99) shows the waiting message. Anything
            // else shows the retry panel.
            if (st >= 0 && st < 100) {
                setListState(2);
            } else {
                setListState(1);
            }
        }
    }

    private void setListState(int state) {
        // Exactly one of the three views is visible at a time: 0 is the list, 1 is the retry
        // panel, 2 is the message.
        messageText.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        failedLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        listState = state;
    }

    private void setUpdating(boolean updating) {
        this.updating = updating;
        loadingLayout.setVisibility(updating ? View.VISIBLE : View.GONE);
        // Old progress text is cleared both when an upgrade starts and when it ends.
        progressText.setText("");
        updateButton.setEnabled(!updating);
    }

    /**
     * Registering a listener makes the overlay clickable, so taps on it are consumed instead of
     * reaching the views below it during an upgrade.
     */
    private static void onLoadingClick(View view) {
        // do nothing
    }

    private void onRetryClick(View view) {
        // Retry only works from the error state, and it switches to the refreshing message until
        // callbacks arrive.
        if (listState == 1) {
            setListState(2);
            FirmwareDownloadManager.getInstance().refresh();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onUpdateButtonClick(View view) {
        startUpdate();
    }

    private void startUpdate() {
        // The card must be present and online, the selection must have a file path, and that file
        // must exist on disk before the upgrade starts.
        if (card == null || !card.isOnline()) {
            showToast2(getString(R.string.not_connect_to_device));
            return;
        }

        selectedModel = adapter.getSelectedFirmware();
        if (selectedModel == null || TextUtils.isEmpty(selectedModel.filePath)) {
            showToast2(getString(R.string.not_select_valid_firmware));

        } else {
            File file = new File(selectedModel.filePath);
            Log.i("FirmwareActivity", "onUpdateClick: +++"+ selectedModel.filePath);

            if (!file.exists()) {
                showToast2(getString(R.string.no_matched_firmware));
                return;
            }

            setUpdating(true);
            new Thread(this::runUpgrade).start();
        }
    }

    private void runUpgrade() {
        // Runs on the worker thread. The upgrader posts its progress and result to handler, never
        // touching views itself.
        byte[] bytes = FirmwareXmlParser.readFileBytes(selectedModel.filePath);
        FirmwareUpgrader upgrader = new FirmwareUpgrader(card, bytes, handler);
        upgrader.upgrade();
    }

    private void onUpgradeProgress(int progress, String message) {
        if (progress >= 0 && progress <= 100) {
            String text;
            // 1 means waiting for the device to reboot. Other values from 0 to 100 show as a
            // percentage, so 55 shows the upgrade text followed by "55%".
            if (progress == 1) {
                text = getString(R.string.waiting_for_device_reboot);
            } else {
                text = getString(R.string.upgrade_progress_text) + progress + "%";
            }
            progressText.setText(text);

        } else if (progress < 0) {
            showToast2(message);
            setUpdating(false);

        } else {

            showToast2(getString(R.string.upgrade_success));

            setUpdating(false);

            // After a successful upgrade, the shown version is taken from the firmware that was
            // installed.
            if (selectedModel != null && selectedModel.version != null) {
                setVersionText(selectedModel.version);
            }

            showRebootDialog();
        }
    }

    private void showRebootDialog() {
        CommonHintDialog dialog = CommonHintDialog.newInstance(R.string.prompt, R.string.firmware_upgrade_success_please_reboot_device);
        dialog.setButtonText(getString(R.string.cancel), getString(R.string.confirm));
        // Only the confirm button is shown, and confirming closes the page.
        dialog.setButtonVisibility(false, true);
        dialog.setOnSureListener(this::finish);
        dialog.show(getSupportFragmentManager(), "CommonHintDialog");
    }

    private void setVersionText(String version) {
        currentVersionView.setText(FirmwareXmlParser.formatVersion(version));
    }

//=========================================================================
// Interfaces
//=========================================================================

    @Override
    public void onFirmwareSelect(FirmwareModel model, int position) {
        RateLimiter fastClick = new RateLimiter();

        if (fastClick.isWithinInterval(500)) {
            return;
        }

        NetworkInfo info = NetworkUtils.findConnectedNetwork(this);
        // A download starts only on a mobile or Wi-Fi connection.
        if (NetworkUtils.isMobile(info) || NetworkUtils.isWifi(info)) {

            if (model.list.size() > 0) {

                // Only rows that have files and are not yet downloaded start a download. Setting
                // progress to 1 first redraws the row, and a second tap skips it because progress
                // is no longer 0.
                if (model.progress == 0) {
                    //开始下载
                    model.progress = 1;
                    adapter.notifyItemChanged(position);

                    FirmwareDownloadManager.getInstance().startDownload(model, model.version);
                }
            }
        } else {
            String text = getString(R.string.check_network_settings);
            ToastUtil.showIfEnabled(text, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDownloadProgressUpdate(int progress) {
        // While the list is shown, 100 or more rebuilds it from local data, and smaller values
        // only refresh the adapter's status.
        if (listState == 0) {
            if (progress >= 100) {
                Log.d("FirmwareActivity", "onDownloadProgressUpdate:: update list");
                loadFirmwareList();

            } else {
                adapter.setUpdateStatus(progress);
                adapter.notifyDataSetChanged();
            }
        } else {

            // Outside the list state, a negative value puts a connect-to-update message in the
            // message view, and completion loads the list.
            if (progress < 0) {
                messageText.setText(getString(R.string.connect_internet_to_update_firmware_list));

            } else if (progress >= 100) {
                loadFirmwareList();
            }
        }
    }

    @Override
    public void onItemDownloadProgressUpdate(int progress, String id) {
        // Works on a copy of the adapter's list, so sorting does not reorder the adapter's own
        // list before showFirmwareList hands the copy back.
        List<FirmwareModel> data = new ArrayList<>();
        data.addAll(adapter.getFirmwareList());

        FirmwareModel model = null;
        for (FirmwareModel f : data) {
            // Rows are matched by version name; if several match, the last one wins.
            if (f.version.equals(id)) {
                model = f;
            }
        }

        if (model != null) {
            Log.i("FirmwareActivity","onItemDownloadProgressUpdate: +++进度"+progress+"+++position"+id+"+++version"+model.version+"+++data"+data.size());
            if (progress < 0) {
                // A failed download goes back to 0, so the row can be tapped to start it again.
                model.progress = 0;

            } else {
                model.progress = progress;
            }

            if (data.size() > 1) {
                // Uses the same order as loadFirmwareList: downloaded rows first, then newer
                // versions.
                Collections.sort(data, (o1, o2) -> {
                    int temp = o2.progress - o1.progress;
                    if (temp == 0) {
                        int v1 = FirmwareXmlParser.versionToCode(o1.version);
                        int v2 = FirmwareXmlParser.versionToCode(o2.version);
                        temp = v2 - v1;
                    }

                    return temp;
                });
            }

            showFirmwareList(data);

            if (progress < 0) {
                showErrorToast(progress);
            }
        }
    }

    private void showErrorToast(int progress) {
        // Only -1, -2 and -3 have a toast; other negative codes show nothing.
        if (progress == -1) {
            ToastUtil.showIfEnabled(getString(R.string.network_exception), Toast.LENGTH_SHORT);
        }
        if (progress == -2) {
            ToastUtil.showIfEnabled(getString(R.string.request_time_out), Toast.LENGTH_SHORT);
        }
        if (progress == -3) {
            ToastUtil.showIfEnabled(getString(R.string.no_connect_server), Toast.LENGTH_SHORT);
        }
    }

//=========================================================================
// Classes
//=========================================================================

    private static class FirmwareHandler extends Handler {
        /**
         * A weak reference, so queued upgrade messages do not keep a closed page in memory;
         * onDestroy also clears it.
         */
        private WeakReference<FirmwareActivity> activityRef;

        FirmwareHandler(final FirmwareActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            FirmwareActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Version message: obj holds the version string
            if (msg.what == 65281) {
                activity.setVersionText((String) msg.obj);

            } else {
                // An arg1 of -1 means failure. The text comes from a ResultMsg or a String in obj,
                // and any other obj leaves it empty.
                if (msg.arg1 == -1) {
                    String text = "";
                    if (msg.obj instanceof ResultMsg) {
                        text = ((ResultMsg) msg.obj).getErrorMessage(activity);

                    } else if (msg.obj instanceof String) {
                        text = (String) msg.obj;
                    }

                    activity.onUpgradeProgress(-1, text);

                } else {
                    // Values above 100 are turned into 1000 so they reach the success branch.
                    // Other negative values reach the failure branch with a null message.
                    if (msg.arg1 > 100) {
                        activity.onUpgradeProgress(1000, null);
                    } else {
                        activity.onUpgradeProgress(msg.arg1, null);
                    }
                }
            }
        }
    }

}
