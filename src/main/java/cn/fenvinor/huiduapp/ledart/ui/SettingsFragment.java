/*
 * Builds the settings page, showing the app version and cache size and wiring each row to open a
 * sub-page, clear the cache or toggle the use-system-Wi-Fi setting. Clearing is asynchronous:
 * FileHelper.clearCache gets this fragment's Handler, and handleMessage updates the size label
 * once a finish message with arg1 100 arrives. cscount and cscshu are shared between the click
 * handler and handleMessage. They skip clearing when nothing is cached and report completion once
 * per run. Font management opens only while a mobile or Wi-Fi network is connected.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.AppVersions;
import cn.fenvinor.huiduapp.ledart.util.NetworkUtils;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.ledart.util.WifiConfigUtil;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.FirmwareActivity;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.FileSizeFormatter;

/**
 * 设置页面.
 */

public class SettingsFragment extends cn.fenvinor.huiduapp.ledart.ui.base.BaseFragment implements Handler.Callback {


    /**
     * Message code used both for the local message sent when clearing starts and for the
     * completion messages handled in handleMessage.
     */
    private static final int MSG_FINISH_CLEANING = 8;//清理缓存完成
    private TextView cs_tx;

    /**
     * Last known cache size as passed to FileSizeFormatter; clearing only starts while it is above
     * zero, and a finished clear resets it to 0.
     */
    private long cscount = 0;
    /**
     * Counts completion toasts for the current run; reset to 0 on each click that starts clearing.
     */
    private int cscshu = 0;

    /**
     * Created with this fragment as its callback, so messages reach handleMessage on the looper of
     * the thread that constructed the fragment.
     */
    private Handler handler = new Handler(this);

    @Override
    protected Object getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {
        TextView user_center_txt_version = (TextView) view.findViewById(R.id.user_center_txt_version);
        user_center_txt_version.setText(AppVersions.getVersionName(hostActivity.getBaseContext()));
        /**
         * 选择语言
         */
        view.findViewById(R.id.user_center_linear_language).setOnClickListener(this::openLanguageSelect);

        /**
         * 清理缓存
         */
        cs_tx = (TextView) view.findViewById(R.id.cache_size_text);
        //计算清理缓存的大小
        cscount = FileHelper.getCacheSize(getActivity());
        cs_tx.setText(FileSizeFormatter.formatSize(cscount));
        view.findViewById(R.id.user_center_linear_clearcache).setOnClickListener(this::clearCache);

        /**
         *屏幕选择
         */
        view.findViewById(R.id.user_center_linear_tools).setOnClickListener(this::openModelSelection);

        /**
         * 字体管理
         */
        view.findViewById(R.id.ll_font).setOnClickListener(this::openFontManagement);

        /**
         * 固件升级
         */
        view.findViewById(R.id.ll_firmware).setOnClickListener(this::openFirmware);

        /**
         * 意见反馈
         * */
        view.findViewById(R.id.ll_feedback).setOnClickListener(this::openFeedback);

        /**
         * 使用系统wifi
         */
        CustomSwitch useSysWifi = view.findViewById(R.id.switch_use_system_wifi);
        // The switch starts from the stored preference, and each toggle writes the new value back
        // through WifiConfigUtil.
        useSysWifi.setChecked(WifiConfigUtil.isAlwaysConnectWifi(getContext()));
        useSysWifi.setOnCheckedChangeListener(this::onWifiSwitchChanged);

        /**
         * APP分享
         * */
        view.findViewById(R.id.user_center_linear_shareapp).setOnClickListener(this::openShare);
    }

    private void openLanguageSelect(View view) {
        FragmentActivity context = getActivity();
        if (context != null) {
            startActivity(new Intent().setClass(context, LanguageSelectActivity.class));
            context.overridePendingTransition(R.anim.enter_from_right, R.anim.fade_out);
        }

    }

    private void clearCache(View view) {
        //每次点击计数为0,防止多次点击
        if (cscount > 0) {
            cscshu = 0;
            // Queued finish messages are dropped first, so none left over from an earlier run can
            // be handled after this one starts.
            handler.removeMessages(MSG_FINISH_CLEANING);
            // This local message carries arg1 0, so handleMessage ignores it; only a message with
            // arg1 100 counts as completion.
            handler.sendEmptyMessage(MSG_FINISH_CLEANING);
            FileHelper.clearCache(handler, getActivity());
        }
    }

    private void openModelSelection(View view) {
        FragmentActivity context = getActivity();
        if (context != null) {
            startActivity(new Intent().setClass(context, ModelSelectionActivity.class));
            context.overridePendingTransition(R.anim.enter_from_right, R.anim.fade_out);
        }
    }

    private void openFontManagement(View view) {
        FragmentActivity context = getActivity();
        if (context != null) {
            NetworkInfo activeNetwork = NetworkUtils.findConnectedNetwork(context);
            // Only a connected mobile or Wi-Fi network opens font management; otherwise a hint
            // toast is shown instead.
            if (!(NetworkUtils.isMobile(activeNetwork) || NetworkUtils.isWifi(activeNetwork))) {
                ToastUtil.showIfEnabled(getString(R.string.check_network_settings), 0);
            } else {
                startActivity(new Intent().setClass(context, FontManagementActivity.class));
                context.overridePendingTransition(R.anim.enter_from_right, R.anim.fade_out);
            }
        }
    }

    private void openFirmware(View view) {
        FragmentActivity context = getActivity();
        if (context != null) {
            startActivity(new Intent().setClass(context, FirmwareActivity.class));
            context.overridePendingTransition(R.anim.enter_from_right, R.anim.fade_out);
        }
    }

    private void openFeedback(View view) {
        FragmentActivity context = getActivity();
        if (context != null) {
            startActivity(new Intent().setClass(context, FeedbackCenterActivity.class));
            context.overridePendingTransition(R.anim.enter_from_right, R.anim.fade_out);
        }
    }

    private void onWifiSwitchChanged(CustomSwitch switchButton, boolean isChecked) {
        WifiConfigUtil.setAlwaysConnectWifi(getContext(), isChecked);
    }

    private void openShare(View view) {
        FragmentActivity context = getActivity();
        if (context != null) {
            startActivity(new Intent().setClass(context, QRcodeShareActivity.class));
            context.overridePendingTransition(R.anim.enter_from_right, R.anim.fade_out);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FINISH_CLEANING:
                // arg1 of 100 marks completion; the cscshu check stops repeated 100 messages from
                // toasting twice. A completion that arrives after the fragment has left its
                // activity is dropped, as there is no context left for the toast.
                if (msg.arg1 == 100 && cscshu < 1 && getActivity() != null) {
                    cscshu++;
                    cscount = 0;
                    Toast.makeText(getActivity(), getString(R.string.clearCache_Success), Toast.LENGTH_SHORT).show();
                    cs_tx.setText("0 B");
                }
                break;
        }

        // Returning false lets Handler go on to its own handleMessage after this callback.
        return false;
    }
}
