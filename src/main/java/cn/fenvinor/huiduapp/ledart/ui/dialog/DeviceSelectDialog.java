/*
 * Dialog for picking an LED control card, with two pages that slide sideways: a list of cards
 * found by a background scan, and a flow list of card series. onCreateView builds the scan task
 * with a handler that holds the dialog weakly. Each onResume starts a scan, and the handler passes
 * the result to onDeviceListResult, which refreshes the adapter and the empty view. Confirm sends
 * the chosen card, or the chosen series with a type (0 for the single-colour entry, 1 otherwise),
 * to OnSelectListener and then dismisses. setSelectedSeries must be called before the view is
 * created, and the justSelectModel argument opens straight on the series page with no back button.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.CardSelectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.TextFlowAdapter;
import cn.fenvinor.huiduapp.ledart.loader.CardListTask;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.SharedState;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.ledart.util.WifiConfigUtil;
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity;
import cn.fenvinor.view.RotateImageView;
import cn.fenvinor.view.recycleview.FlowLayoutManager;

import com.fenvinor.applibs.common.model.CardConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 控制卡型号选择主界面
 */
public class DeviceSelectDialog extends DialogFragment {

    private View refreshButton;         // 刷新按钮
    private RotateImageView refreshIcon;
    private ImageView wifiButton;       // 更换 Wifi 按钮
    private View confirmButton;         // 确认按钮
    private View closeButton;
    private ImageView backButton;       // 返回按钮
    private View deviceLayout;          // 控制卡列表
    private View seriesLayout;          // 控制卡系列
    private RecyclerView deviceList;    // 控制卡列表
    private RecyclerView seriesList;    // 型号列表
    private TextView findDeviceText;    // 查找设备
    private TextView addCustomText;     // 添加自定义控制卡
    private TextView titleText;         // 当前页面的标题
    private View emptyView;             // 无设备时的占位组件
    private boolean showingSeries;      // True 表示当前显示的是控制卡型号列表
    private CardSelectAdapter deviceAdapter;
    private TextFlowAdapter seriesAdapter;
    private DeviceListFilter filter;
    private CardListTask deviceScanner;
    private List<String> seriesNames;
    private String selectedSeries;
    private OnSelectListener listener;

    /**
     * The flag goes into the arguments Bundle rather than a field, so checkJustSelectModel can
     * read it back after onViewCreated, including when the fragment manager recreates the
     * fragment.
     */
    public static DeviceSelectDialog newInstance(boolean justSelectModel) {
        DeviceSelectDialog dialog = new DeviceSelectDialog();
        Bundle args = new Bundle();
        args.putBoolean("justSelectModel", justSelectModel);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This runs before the inflated view becomes the dialog's content, which
        // requestWindowFeature requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Install the decor first so its floating layout does not replace the one set here.
            window.getDecorView();
            // Full screen width, with height following the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.device_add_dialog_Animation;
            window.setAttributes(params);
        }
        // The scan filter is fixed for this dialog: device type 0, online devices only.
        filter = new DeviceListFilter();
        filter.setDeviceType(0);
        filter.setOnline(true);
        // The scanner is created here so the first searchDevices call from onResume finds it. The
        // handler holds only a weak reference to this dialog.
        deviceScanner = new CardListTask(getContext(), new DeviceHandler(this), 1);
        return inflater.inflate(R.layout.dialog_select_device, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every new view starts on the card list page; checkJustSelectModel may switch it
        // afterwards.
        showingSeries = false;
        bindViews(view);
        bindClickListeners();
        setupDeviceList();
        // Reads selectedSeries, so any setSelectedSeries call must come before this point.
        setupSeriesList();
        // Runs last because showModelSelectMode touches the views bound above.
        checkJustSelectModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from Wi-Fi settings or DeviceListActivity,
        // with no delay and type 0. It is skipped while a scan is still pending.
        searchDevices(0, 0);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be shown even after the host has saved its
        // state, where a plain commit would throw IllegalStateException.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A model of 1 keeps the given series name; any other model selects the single-colour entry.
     */
    public void setSelectedSeries(int model, String value) {
        if (model == 1) {
            selectedSeries = value;
        } else {
            selectedSeries = "SingleColorCard";
        }
    }

    private void bindViews(@NonNull View view) {
        deviceLayout = view.findViewById(R.id.layout_device_list);
        seriesLayout = view.findViewById(R.id.layout_series_list);
        deviceList = view.findViewById(R.id.rv_device_list);
        seriesList = view.findViewById(R.id.rv_series_list);
        emptyView = view.findViewById(R.id.fl_place_holder);
        refreshButton = view.findViewById(R.id.ll_refresh);
        refreshIcon = view.findViewById(R.id.iv_refresh);
        wifiButton = view.findViewById(R.id.iv_change_wifi);
        confirmButton = view.findViewById(R.id.ll_confirm);
        closeButton = view.findViewById(R.id.ll_close);
        backButton = view.findViewById(R.id.iv_back);
        titleText = view.findViewById(R.id.tv_title);
        findDeviceText = view.findViewById(R.id.tv_find_device);
        addCustomText = view.findViewById(R.id.tv_add_custom);
        addCustomText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    private void bindClickListeners() {
        wifiButton.setOnClickListener(this::onWifiClick);
        backButton.setOnClickListener(this::onBackClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        findDeviceText.setOnClickListener(this::onFindDeviceClick);
        addCustomText.setOnClickListener(this::onAddCustomClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onWifiClick(View view) {
        openWifiOrDeviceList();
    }

    private void onBackClick(View view) {
        switchPage(false);
    }

    private void onRefreshClick(View view) {
        // The spinning icon is stopped in onDeviceListResult. If a scan is already pending,
        // searchDevices does nothing and that earlier scan's result stops the spin.
        refreshIcon.setAnimating(true);
        // Delay of 1000 ms and type 1, unlike the type 0 used in onResume. onDeviceListResult
        // shows the finished toast only when the result's selectedType is nonzero.
        searchDevices(1000, 1);
    }

    private void onFindDeviceClick(View view) {
        openWifiOrDeviceList();
    }

    private void onAddCustomClick(View view) {
        switchPage(true);
    }

    private void onConfirmClick(View view) {
        finishSelection();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void setupDeviceList() {
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceAdapter = new CardSelectAdapter(getContext());
        // The selected card is tracked inside the adapter and read in finishSelection. The edit
        // entry opens the series page.
        deviceAdapter.setOnItemSelectListener(new CardSelectAdapter.OnItemSelectListener() {
            @Override
            public void onSelected(int position) {
            }

            @Override
            public void onEditClicked() {
                switchPage(true);
            }
        });
        deviceList.setAdapter(deviceAdapter);
    }

    private void setupSeriesList() {
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        seriesList.setLayoutManager(layoutManager);
        seriesAdapter = new TextFlowAdapter();
        seriesAdapter.setOnItemSelectedListener(DeviceSelectDialog::onSeriesClicked);
        // The single-colour key is appended after the supported names, so it is always the last
        // entry.
        seriesNames = CardUtils.getSupportedModelNames();
        seriesNames.add("SingleColorCard");
        seriesAdapter.setItems(toDisplayNames(seriesNames));
        // With no preset series, the first entry is selected. For example, a preset that is not in
        // seriesNames falls back to 0 through indexOfSeries.
        int defaultIndex = selectedSeries != null ? indexOfSeries(selectedSeries) : 0;
        seriesAdapter.setSelectedPosition(defaultIndex);
        seriesList.setAdapter(seriesAdapter);
        seriesList.scrollToPosition(defaultIndex);
    }

    /**
     * Builds the labels in the same order as seriesNames, replacing only the single-colour key
     * with a localized string, so adapter positions index seriesNames directly.
     */
    private List<String> toDisplayNames(List<String> models) {
        ArrayList<String> displayNames = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            String model = models.get(i);
            if ("SingleColorCard".equals(model)) {
                displayNames.add(getString(R.string.single_color_device_series));
            } else {
                displayNames.add(model);
            }
        }
        return displayNames;
    }

    private int indexOfSeries(String model) {
        // For example, if the model is not among the names, indexOf gives -1 and 0 is returned. A
        // null model also yields 0.
        int index = model != null ? seriesNames.indexOf(model) : -1;
        return index >= 0 ? index : 0;
    }

    private void checkJustSelectModel() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        boolean justSelectModel = args.getBoolean("justSelectModel", false);
        if (justSelectModel) {
            showModelSelectMode();
        }
    }

    private void finishSelection() {
        // The page that is showing decides what is reported. With no listener set, the choice is
        // dropped but the dialog still closes.
        if ((!showingSeries)) {
            CardConfig config = deviceAdapter.getSelectedCard();
            if (listener != null) {
                listener.onCardChosen(config);
            }
        } else {
            int position = seriesAdapter.getSelectedPosition();
            // This is valid because toDisplayNames kept the same order as seriesNames.
            String model = seriesNames.get(position);
            int type = 1;
            // This is the reverse of setSelectedSeries: the single-colour key reports type 0, any
            // other series reports type 1 with its name.
            if ("SingleColorCard".equals(model)) {
                type = 0;
            }
            if (listener != null) {
                listener.onSeriesChosen(type, model);
            }
        }
        dismiss();
    }

    private static void onSeriesClicked(int position) {
    }

    private void searchDevices(int delay, int type) {
        // Only one search runs at a time. The scanner is null until onCreateView has run.
        if (deviceScanner == null || deviceScanner.hasPendingTasks()) {
            return;
        }
        deviceScanner.setSelectedType(type);
        deviceScanner.executeDelayed(filter, delay);
    }

    private void showModelSelectMode() {
        // Swaps pages without animation. The back button is hidden, so there is no way back to the
        // card list.
        showingSeries = true;
        seriesLayout.setVisibility(View.VISIBLE);
        deviceLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        wifiButton.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        titleText.setText(R.string.select_device_model);
    }

    /**
     * 在选择控制型号和选择控制卡来回切换
     *
     * @param showSeries true 表示显示控制卡系列，false 表示显示控制卡列表
     */
    private void switchPage(boolean showSeries) {
        // Both layouts stay visible while they slide. The hidden page is moved out of sight by
        // translationX, not by GONE.
        showingSeries = showSeries;
        deviceLayout.setVisibility(View.VISIBLE);
        seriesLayout.setVisibility(View.VISIBLE);
        // The width is read now. For example, at 720 px, showing the series moves the card list
        // from 0 to -720 and the series list from 720 to 0. A layout that has not been measured
        // gives 0 and no visible slide.
        int width = deviceLayout.getWidth();
        ObjectAnimator deviceAnim;
        ObjectAnimator seriesAnim;
        if (showSeries) {
            deviceAnim = ObjectAnimator.ofFloat(deviceLayout, "translationX", 0, -width);
            seriesAnim = ObjectAnimator.ofFloat(seriesLayout, "translationX", width, 0);
        } else {
            deviceAnim = ObjectAnimator.ofFloat(deviceLayout, "translationX", -width, 0);
            seriesAnim = ObjectAnimator.ofFloat(seriesLayout, "translationX", 0, width);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(deviceAnim, seriesAnim);
        set.setDuration(300);
        set.start();
        if (showSeries) {
            backButton.setVisibility(View.VISIBLE);
            wifiButton.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            titleText.setText(R.string.select_device_model);
        } else {
            backButton.setVisibility(View.GONE);
            wifiButton.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.VISIBLE);
            titleText.setText(R.string.read_screen);
        }
    }

    private void openWifiOrDeviceList() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // When the app always connects to Wi-Fi, the system Wi-Fi settings are opened. An
        // exception such as no activity handling the action is only printed.
        if (WifiConfigUtil.isAlwaysConnectWifi(FenvinorApplication.getAppContext())) {
            try {
                final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(getContext(), DeviceListActivity.class);
            intent.putExtra("source", "Home");
            intent.putExtra("showDevice", false);
            intent.putExtra("showWiFi", true);
            // Opens the device list with only the Wi-Fi section shown, under request code 10.
            startActivityForResult(intent, 10);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void updateEmptyView(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
        }
    }

    private void onDeviceListResult(CardListTask.CardListResult result) {
        // Scans started from onResume use type 0, so only the refresh button's type 1 leads to the
        // toast.
        if (result.selectedType != 0) {
            ToastUtil.showResource(R.string.refresh_device_list_finish);
        }
        refreshIcon.setAnimating(false);
        List<CardConfig> cards = result.cards;
        // The adapter takes the new list and selects the card matching the shared current card id,
        // returning its position.
        int position = deviceAdapter.selectCardById(cards, SharedState.currentCardId);
        deviceAdapter.notifyDataSetChanged();
        // Position 0 is already at the top, and a negative position is not scrolled to.
        if (position > 0) {
            deviceList.scrollToPosition(position);
        }
        updateEmptyView(cards.isEmpty());
    }

    /**
     * Both callbacks have empty defaults, so a listener overrides only the one it needs.
     * onSeriesChosen gets type 0 or 1 as chosen in finishSelection.
     */
    public interface OnSelectListener {

        default void onCardChosen(CardConfig config) {
        }

        default void onSeriesChosen(int model, String modelName) {

        }
    }

    /**
     * Delivers scan results on the thread that created it. Through the weak reference, results
     * arriving after the dialog is gone are dropped.
     */
    private static class DeviceHandler extends Handler {

        private WeakReference<DeviceSelectDialog> activityRef;

        DeviceHandler(DeviceSelectDialog activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceSelectDialog dialog = activityRef.get();
            if (dialog == null) {
                return;
            }
            // Only message 1, which carries a CardListResult, is handled; other codes are ignored.
            switch (msg.what) {
                case 1:
                    CardListTask.CardListResult result = (CardListTask.CardListResult) msg.obj;
                    dialog.onDeviceListResult(result);
                    break;
                default:
                    break;
            }
        }
    }

}
