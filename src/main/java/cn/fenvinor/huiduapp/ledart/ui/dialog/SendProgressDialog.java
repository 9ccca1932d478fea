/*
 * Dialog that sends a list of programs to one control card and shows the outcome. initSend creates
 * a sender for the screen and lists only the cards it matches. Until a send starts, card lists
 * posted on EventBus replace that list. Tapping a card starts the send, and the SendCallback
 * methods report progress, success or errors. For protected cards, DeviceLockDbManager supplies a
 * saved password, and DeviceLockPwdDialog asks for one when the card reports none or a wrong one.
 * showState switches between four views: card list (0), loading (1), result (2) and empty
 * placeholder (3).
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.SendProgramAdapter;
import cn.fenvinor.huiduapp.ledart.cache.FullColorProgramOperator;
import cn.fenvinor.huiduapp.ledart.cache.ProgramOperator;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.entity.holder.CardConfigHolder;
import cn.fenvinor.huiduapp.ledart.loader.CardListTask;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;

import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发送进度对话框
 */
public class SendProgressDialog extends DialogFragment implements ProgramOperator.SendCallback {

    private TextView progressText;
    private TextView resultMessage;
    private View loadingLayout;
    private RecyclerView cardList;
    private View resultLayout;
    private View emptyLayout;

    private List<String> programIds;
    private String screenId;
    private int screenType;
    private String currentCardId;
    private SendProgramAdapter cardAdapter;
    private ProgramOperator sender;
    /**
     * Becomes true when a send starts. From then on, EventBus card updates are ignored. No method
     * in this class sets it back to false.
     */
    private boolean sendFinished = false;
    /**
     * null when the card has no stored record, an empty string when the record does not keep the
     * password, otherwise the stored or newly entered password.
     */
    private String devicePassword;
    private DeviceLockDbManager passwordStore;
    private DeviceLock passwordRecord;
    private boolean wifiReady;
    private Handler handler;
    /**
     * Taken from the application context when the instance is constructed, so it does not depend
     * on the fragment being attached.
     */
    private WifiManager wifiManager = (WifiManager) FenvinorApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    /**
     * These values live in fields, not in arguments, so they exist only on this instance. The
     * password store is created only for screen type 1. Without it, loadRecord keeps no record.
     */
    public static SendProgressDialog newInstance(String screenId, int screenType, List<String> programIds) {
        SendProgressDialog dialog = new SendProgressDialog();
        dialog.screenId = screenId;
        dialog.screenType = screenType;
        dialog.programIds = programIds;
        if (screenType == 1) {
            dialog.passwordStore = new DeviceLockDbManager();
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The guard keeps a repeated onCreateView from registering twice. onDetach unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_send_program, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressText = view.findViewById(R.id.txt_progress);
        resultMessage = view.findViewById(R.id.txt_result_message);
        loadingLayout = view.findViewById(R.id.layout_loading);
        cardList = view.findViewById(R.id.recycler_view);
        resultLayout = view.findViewById(R.id.layout_result);
        emptyLayout = view.findViewById(R.id.fl_place_holder);

        View confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this::onCloseClick);
        View wifiButton = view.findViewById(R.id.tv_change_device);
        wifiButton.setOnClickListener(this::onWifiClick);

        cardList.setLayoutManager(new LinearLayoutManager(getContext()));
        cardAdapter = new SendProgramAdapter(getContext());
        // Tapping a row starts a send to that card.
        cardAdapter.setOnItemClickListener(this::sendCard);
        cardList.setAdapter(cardAdapter);
        initSend();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onWifiClick(View view) {
        openWifiSettings();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private void initSend() {
        handler = new Handler();
        // Read once here. Later, this decides whether an empty list or a failure shows a message
        // (state 2) or the placeholder (state 3).
        wifiReady = CardUtils.isWifiReady(wifiManager, getContext());
        // The sender must exist before showMatchedCards, which asks it whether each card matches
        // the screen.
        sender = ScreenManager.createScreen(getContext(), screenId, screenType);
        List<CardConfig> cards = loadCards();
        showMatchedCards(cards);
    }

    /**
     * 更新控制卡设备列表
     *
     * @param cards 设备列表
     */
    private void showMatchedCards(List<CardConfig> cards) {
        List<CardConfig> matchedCards = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            CardConfig config = cards.get(i);
            if (sender.matchesCard(config)) {
                matchedCards.add(config);
            }
        }
        cardAdapter.setCardConfigs(matchedCards);
        cardAdapter.notifyDataSetChanged();
        // With no match, a ready Wi-Fi connection gives a message saying no device matched;
        // otherwise the placeholder asks for a Wi-Fi change.
        if (matchedCards.isEmpty()) {
            if (wifiReady) {
                showState(2);
                resultMessage.setText(getString(R.string.no_matched_device));
            } else {
                showState(3);
            }
        } else {
            showState(0);
        }
    }

    private List<CardConfig> loadCards() {
        // A null result from the loader becomes an empty list, so showMatchedCards always gets a
        // list.
        List<CardConfig> cards = CardListTask.loadCards(null);
        ArrayList<CardConfig> shown = new ArrayList<>();
        if (cards != null) {
            shown.addAll(cards);
        }
        return shown;
    }

    /**
     * 快速打开 Wifi 设置
     */
    private void openWifiSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure to open Wi-Fi settings is shown as a short toast.
            Toast.makeText(getContext(), R.string.no_permission_enter_wifi, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendCard(CardConfig card) {
        // Set before sending, so an EventBus update cannot replace the list mid-send.
        sendFinished = true;
        showState(1);
        progressText.setText(getString(R.string.sending_progress) + "0%");
        // The dialog cannot be cancelled during the send; onStatus and onErrorInfo make it
        // cancellable again.
        setDialogCancelable(false);
        currentCardId = card.getCardId();
        // Card type 0 sends without a password. Other types use the password path, which casts the
        // sender to FullColorProgramOperator and throws if it is any other type.
        if (card.getCardType() == 0) {
            sender.sendProgram(card.getCardId(), programIds, this);
        } else {
            loadRecord(currentCardId);
            sendWithPassword(currentCardId);
        }
    }

    private void loadRecord(String deviceCode) {
        // With no store, which happens when screenType is not 1, both the record and the password
        // keep their previous values.
        if (passwordStore == null) {
            return;
        }
        DeviceLock history = passwordStore.findByCardId(deviceCode);
        if (history != null) {
            passwordRecord = history;
            // 1 表示存储
            if (history.getRememberLockPassword() == 1) {
                devicePassword = history.getDeviceLockPassword();
            } else {
                devicePassword = "";
            }
        } else {
            // An unknown card starts with no password and a new record set to remember, tied to
            // this card id. That record is saved only later, through saveRecord.
            devicePassword = null;
            passwordRecord = new DeviceLock();
            passwordRecord.setRememberLockPassword(1);
            passwordRecord.setCardId(deviceCode);
        }
    }

    private void sendWithPassword(String cardId) {
        FullColorProgramOperator operator = (FullColorProgramOperator) sender;
        operator.sendProgramWithTag(cardId, programIds, this, devicePassword);
    }

    private void saveRecord() {
        if (passwordRecord != null) {
            // passwordRecord is assigned only in loadRecord after passwordStore was found
            // non-null, so the store exists here.
            passwordStore.saveDeviceLock(passwordRecord);
        }
    }

    @Override
    public void onStatus(int progress, String status) {
        if (!isAdded()) {
            return;
        }
        // Progress runs from 0 to 100. For example, 45 shows the sending text followed by 45%.
        if (progress >= 0 && progress <= 100) {
            progressText.setText(getString(R.string.sending_progress) + progress + "%");
            return;
        }
        if (progress < 0) {
            // A negative value is a failure, and status carries the message. Without Wi-Fi, the
            // placeholder is shown instead of the message.
            if (wifiReady) {
                showState(2);
                resultMessage.setText(status);
            }
            else {
                showState(3);
            }
            setDialogCancelable(true);
            return;
        }
        // Only values above 100 reach this point, meaning the send succeeded.
        setDialogCancelable(true);
        showState(2);
        sendFinished = true;
        // 小于 0 表示出现错误；大于 100 表示发送成功
        resultMessage.setText(FenvinorApplication.getAppContext().getString(R.string.status_appExternSendSuccess));
        // 发送成功后保存所用的密码
        if (!TextUtils.isEmpty(devicePassword)) {
            // The password is written to the record only when the record still asks to remember
            // it. A password entered with saving turned off is therefore not stored.
            if (passwordRecord != null && passwordRecord.getRememberLockPassword() == 1) {
                passwordRecord.setDeviceLockPassword(devicePassword);
                saveRecord();
            }
        }
    }

    @Override
    public void onErrorInfo(int progress, DeviceConnection.ConnectionStatus status) {
        if (!isAdded()) {
            return;
        }
        // The message is built for every status but shown only in the locked and other-error
        // branches.
        String message = ErrorMessages.getMessage(getContext(), status);
        if (status == DeviceConnection.ConnectionStatus.deviceLocked) {
            showState(2);
            resultMessage.setText(message);
        } else if (status == DeviceConnection.ConnectionStatus.passwordNotSet) {
            // 密码未输入，显示输入密码
            showPasswordDialog(currentCardId);
            // For a missing or wrong password, the password dialog opens and the card list comes
            // back behind it; onPasswordEntered starts the next attempt.
            showState(0);
        } else if (status == DeviceConnection.ConnectionStatus.passwordWrong) {
            // 密码错误，显示输入密码
            ToastUtil.showIfEnabled(getResources().getString(R.string.wifi_setting_error_password));
            showPasswordDialog(currentCardId);
            showState(0);
        } else {
            // 其它错误
            showState(2);
            resultMessage.setText(message);
        }
        // Every error path leaves the dialog cancellable.
        setDialogCancelable(true);
    }

    private void showPasswordDialog(String cardId) {
        // getFragmentManager returns null once the fragment is detached, and then no prompt is
        // shown.
        FragmentManager manger = getFragmentManager();
        if (manger == null) {
            return;
        }
        DeviceLockPwdDialog dialog = DeviceLockPwdDialog.newInstance(cardId);
        dialog.setListener(this::onPasswordEntered);
        dialog.show(manger, "DeviceLockedPwdDialog");
    }

    private void onPasswordEntered(String password, Boolean savePwd) {
        // The remember flag is saved right away, even if the next send fails. The password itself
        // is stored only on success in onStatus.
        passwordRecord.setRememberLockPassword(savePwd ? 1 : 0);
        devicePassword = password;
        saveRecord();
        showState(1);
        progressText.setText(getString(R.string.sending_progress) + "0%");
        setDialogCancelable(false);
        // Resends through the password path with the newly entered password.
        sendWithPassword(currentCardId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(CardConfigHolder config) {
        // Runs on the main thread. Once a send has started, new card lists no longer replace the
        // shown one.
        if (sendFinished) {
            return;
        }
        List<CardConfig> cards = config.getCards();
        showMatchedCards(cards);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The guard allows detaching safely when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setDialogCancelable(boolean cancelable) {
        Dialog dialog = getDialog();
        dialog.setCancelable(cancelable);
    }

    private void showState(int state) {
        // Exactly one of the four views is visible for each state from 0 to 3. Any other value
        // hides all four.
        cardList.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        resultLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

}
