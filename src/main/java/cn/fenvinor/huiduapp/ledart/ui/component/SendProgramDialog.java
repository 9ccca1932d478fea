/*
 * Shows a dialog that lists the receiving cards matching one screen, sends a list of programs to
 * the card the user taps, and reports progress and outcome. When the view is created it reads the
 * network state and gets an IScreenOperator for the screen id and card type. It then filters the
 * stored card configs through isCardMatch and shows one of four panels chosen by showContent.
 * HomeMessageEvent card updates, delivered on the main thread, refilter the list until a send
 * starts; after that mDisableRefresh stops them. Send progress comes back through
 * onSendStateUpdate, which switches panels and decides whether the dialog can be cancelled.
 */
package cn.fenvinor.huiduapp.ledart.ui.component;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.SendProgramDialogAdapter;
import cn.fenvinor.huiduapp.ledart.entity.event.HomeMessageEvent;
import cn.fenvinor.huiduapp.ledart.util.CardUtil;
import cn.fenvinor.huiduapp.ledart.util.program.IScreenOperator;
import cn.fenvinor.huiduapp.ledart.util.program.ProgramManager;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.common.util.LogHelper;
import com.fenvinor.applibs.transmit.simpleColor.TransmitAnalysisTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendProgramDialog extends DialogFragment {
    private static final String TAG = "SendProgramDialog";
    private static final String ARG_SCREEN_ID = "screen_id";
    private static final String ARG_CARD_TYPE = "card_type";
    private static final String ARG_PROGRAMS = "programs";

    private String mScreenId;
    private int mCardType;

    private RecyclerView mRecyclerView;
    private View mLayoutLoading;
    private View mLayoutResult;
    private TextView mTxtProgress;
    private TextView mTxtResultMsg;

    private View mLayoutNoWiFi;

    /**
     * Program entries passed unchanged to every sendToDevice call; null if newInstance was given
     * null.
     */
    private List<String> mProgramList;
    private IScreenOperator mScreenOperator;
    private SendProgramDialogAdapter mCardListAdapter;

    /**
     * Taken from the application context because a field initializer runs before the fragment is
     * attached, when getContext() would still be null.
     */
    private WifiManager mWifiManager = (WifiManager) FenvinorApplication.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    /**
     * Network check result, written only in initData; it picks the result panel or the no-WiFi
     * panel when nothing matches or a send fails.
     */
    private boolean mWifiStatus;

    private int mSuccessCount;
    private int mFailedCount;
    private int mSendCount;

    /**
     * Card id of the most recent send, set when a card is tapped.
     */
    private String mCurrentCardId;
    private Handler mHandler;

    /**
     * Arguments go straight into fields and are also kept in the arguments Bundle for recreation.
     * The program list field is kept as passed, not copied.
     */
    public static SendProgramDialog newInstance(String screenId, int cardType, List<String> programs) {
        SendProgramDialog dialog = new SendProgramDialog();
        dialog.mScreenId = screenId;
        dialog.mCardType = cardType;
        dialog.mProgramList = programs;
        Bundle args = new Bundle();
        args.putString(ARG_SCREEN_ID, screenId);
        args.putInt(ARG_CARD_TYPE, cardType);
        // A Bundle needs an ArrayList, so the list is copied here; a null list is stored as null
        // and restored as null.
        args.putStringArrayList(ARG_PROGRAMS, programs == null ? null : new ArrayList<>(programs));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fields are reloaded only after recreation, because on first creation newInstance has
        // already set them. The restored list is then the ArrayList copy, not the caller's list.
        if (savedInstanceState != null && args != null) {
            mScreenId = args.getString(ARG_SCREEN_ID);
            mCardType = args.getInt(ARG_CARD_TYPE);
            mProgramList = args.getStringArrayList(ARG_PROGRAMS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        //弹出软键盘时调整窗口大小
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去除背景的白色边框
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
            );
        }
        // The guard matters because EventBus throws when the same subscriber registers twice.
        // onDetach undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Requested before the inflated view is returned, because a window feature must be
        // requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_send_program, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTxtProgress = view.findViewById(R.id.txt_progress);
        mTxtResultMsg = view.findViewById(R.id.txt_result_message);
        mLayoutLoading = view.findViewById(R.id.layout_loading);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mLayoutResult = view.findViewById(R.id.layout_result);

        mLayoutNoWiFi = view.findViewById(R.id.layout_no_wifi);

        // Confirm only closes the dialog; the cancel button opens the system Wi-Fi settings
        // instead of closing.
        view.findViewById(R.id.btn_confirm).setOnClickListener((v) -> dismiss());
        view.findViewById(R.id.btn_cancel).setOnClickListener((v) -> enterWifiSetting());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCardListAdapter = new SendProgramDialogAdapter(getContext());
        mCardListAdapter.setOnItemClickListener(this::onCardSelected);
        mRecyclerView.setAdapter(mCardListAdapter);

        // Must run after the views and adapter above are bound, since setData fills the adapter
        // and calls showContent.
        initData();
    }

    private void initData() {
        mHandler = new Handler();

        mWifiStatus = CardUtil.checkNetNoTips(mWifiManager, getContext());

        // The operator decides which cards match and performs the actual sending.
        mScreenOperator = ProgramManager.getScreenOperator(getContext(), mScreenId, mCardType);

        setData(loadCardConfigs());
    }

    /**
     * configs must be non-null; loadCardConfigs guarantees this, the event path relies on
     * getLocalCardsList. The adapter data is replaced on every call. Example: 5 configs with none
     * matching and mWifiStatus false shows panel 3; with mWifiStatus true it shows panel 2 with
     * the no-matched-device text.
     */
    private void setData(List<CardConfig> configs) {
        List<CardConfig> matchedCard = new ArrayList<>();
        for (int i = 0; i < configs.size(); i++) {
            CardConfig config = configs.get(i);
            if (mScreenOperator.isCardMatch(config)) {
                matchedCard.add(config);
            }
        }
        mCardListAdapter.setDatas(matchedCard);
        mCardListAdapter.notifyDataSetChanged();

        if (matchedCard.isEmpty()) {
            if (mWifiStatus) {
                showContent(2);
                // 显示“未发现设备”界面
                mTxtResultMsg.setText(getString(R.string.no_matched_device));
            } else {
                // 显示“连接下列接收卡热点”界面
                showContent(3);
            }
        } else {
            //显示设备列表
            showContent(0);
        }
    }

    /**
     * Copies into a fresh list so that a null result from CardListHelper becomes an empty list
     * rather than null.
     */
    private List<CardConfig> loadCardConfigs() {
        List<CardConfig> cardConfigList = CardListHelper.getCardConfigList(getContext());
        final List<CardConfig> cardConfigs = new ArrayList<>();
        if (cardConfigList != null) {
            cardConfigs.addAll(cardConfigList);
        }

        return cardConfigs;
    }

    /**
     * 进入系统wifi设置界面
     */
    private void enterWifiSetting() {
        Intent intentWifiSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intentWifiSetting);
    }

    /**
     * Set to true when a send starts and not cleared afterwards, so later card-list events cannot
     * pull the dialog off the progress or result panel.
     */
    private boolean mDisableRefresh = false;

    /**
     * Shows the progress panel at 0% and blocks cancelling while sending. It remembers the card
     * id, then starts the send with onSendStateUpdate as the callback.
     */
    private void onCardSelected(CardConfig config) {
        mDisableRefresh = true;
        showContent(1);
        String str = getString(R.string.sending_progress) + "0%";
        mTxtProgress.setText(str);
        setCancelListener(false);
        mCurrentCardId = config.getCardId();
        mScreenOperator.sendToDevice(config.getCardId(), mProgramList, this::onSendStateUpdate);
    }

    /**
     * Progress values are read as follows: 0 to 100 is progress, below 0 is failure with msg,
     * above 100 is success. Example: 57 shows the sending text followed by 57%, -1 shows msg on
     * panel 2 (or panel 3 without network), and 101 shows the success text. Both failure and
     * success make the dialog cancellable again.
     */
    private void onSendStateUpdate(int progress, String msg) {
        // Updates can arrive after the fragment has been removed; getString and the views need it
        // attached, so late updates are dropped.
        if (!isAdded()) {
            return;
        }

        if ((progress >= 0) && (progress <= 100)) {
            String content = getString(R.string.sending_progress) + progress + "%";
            mTxtProgress.setText(content);
        } else if (progress < 0) {

            if (mWifiStatus) {
                //发送失败
                showContent(2);
                mTxtResultMsg.setText(msg);
            } else {
                //显示“连接下列接收卡热点”界面
                showContent(3);
            }
            setCancelListener(true);
        } else {

            //发送成功
            setCancelListener(true);
            showContent(2);
            mDisableRefresh = true;
            mTxtResultMsg.setText(FenvinorApplication.getApp().getString(R.string.status_appExternSendSuccess));
        }
    }

    /**
     * Runs on the main thread because setData touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(HomeMessageEvent homeMessageEvent) {
        if (!mDisableRefresh) {
            setData(homeMessageEvent.getLocalCardsList());
        }
    }

    /**
     * Pairs with the registration in onCreateView, so a detached dialog no longer receives
     * card-list events.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only the dialog's own cancelable flag is changed; getDialog() must be non-null, so this is
     * called only while the dialog exists.
     */
    private void setCancelListener(boolean value) {
        getDialog().setCancelable(value);
    }

    /**
     * At most one of four panels is visible: 0 is the card list, 1 is sending progress, 2 is the
     * result message, 3 is the no-WiFi hint. Any other value hides all four.
     */
    private void showContent(int position) {
        mRecyclerView.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
        mLayoutLoading.setVisibility((position == 1) ? View.VISIBLE : View.GONE);
        mLayoutResult.setVisibility((position == 2) ? View.VISIBLE : View.GONE);
        mLayoutNoWiFi.setVisibility((position == 3) ? View.VISIBLE : View.GONE);
    }

    private void gotoResend(boolean success, String errorMsg) {
        if (!mWifiStatus) {
            LogHelper.writeTestLog("WiFi断开连接，测试结束.");
            return;
        }
        int delaySec = 3;
        if (!success) {
            delaySec = 11;
        }
        showContent(2);
        if (success) {
            mSuccessCount++;
            String msg = "节目发送成功，已成功: " + mSuccessCount + "次, 失败: " + mFailedCount + "次" + "\n即将进入下一次发送";
            mTxtResultMsg.setText(msg);
        } else {
            mFailedCount++;
            String msg = "节目发送失败，已成功: " + mSuccessCount + "次, 失败: " + mFailedCount + "次" + "\n即将进入下一次发送" + "\n" + errorMsg;
            mTxtResultMsg.setText(msg);
        }
        mSendCount++;
        if (mSendCount < 100) {
            mHandler.postDelayed(() -> {
                mDisableRefresh = true;
                showContent(1);
                String str = getString(R.string.sending_progress) + "0%";
                mTxtProgress.setText(str);
                setCancelListener(false);
                mScreenOperator.sendToDevice(mCurrentCardId, mProgramList, this::onSendStateUpdate);
            }, delaySec * 1000);
        } else {
            String msg = "测试完成，成功: " + mSuccessCount + "次，失败: " + mFailedCount + "次";
            mTxtResultMsg.setText(msg);
            LogHelper.writeTestLog("节目发送测试完成，成功: " + mSuccessCount + "次，失败: " + mFailedCount + "次");
            TransmitAnalysisTool.printLog();
        }
    }
}
