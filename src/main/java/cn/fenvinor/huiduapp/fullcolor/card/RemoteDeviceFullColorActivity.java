/*
 * Drives a full-color card from a keypad screen. The card is looked up by the "uuid" intent extra.
 * Each key press passes an online check and a busy check, then sets isRunning and starts a worker
 * thread. That thread calls mICard.remoteControl with the decimal string of a REMOTE_KEY ordinal
 * and hands over mHandler. The handler reads the reply code; on failure it disconnects the stored
 * HAppExtern, ends remote control and shows an error. Every message it gets clears isRunning,
 * which unlocks the keys again. finish() tears the session down while the card is online.
 */
package cn.fenvinor.huiduapp.fullcolor.card;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.StatusBarUtils;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.umeng.analytics.MobclickAgent;

/**
 * 全彩卡的遥控界面
 */
public class RemoteDeviceFullColorActivity extends Activity implements View.OnClickListener {
    private boolean mScreenStatus;// 屏幕开关状态

    /**
     * Set true on the UI thread just before a worker starts and set false only in mHandler, so
     * while a command is pending onClick ignores every key except back.
     */
    private boolean isRunning = false;// 用来判断线程是否执行，未执行完，不允许点击别的遥控按钮
    private ICard mICard;
    /**
     * Decimal string of a REMOTE_KEY ordinal, written by a digit key just before
     * programSendRunnable starts and read by that runnable; for example Number_3 gives "11".
     */
    private String mProgramIndex;
    /**
     * Holds only the latest worker; setting it to null or replacing it drops the reference but
     * does not stop a thread already started.
     */
    private Thread mThread;

    /**
     * Stays null when no card matches the uuid; then initView is skipped and mICard is left null
     * as well.
     */
    private FullColorCard card;
    /**
     * Taken from msg.obj of a RemoteControl reply, so it is null until the first reply arrives; it
     * is used to disconnect on error and in finish().
     */
    private HAppExtern appExtern;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkIcon(this, true);// 白底黑字状态栏
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LangHelper.initLanguage(this);
        setContentView(R.layout.activity_remote_device_full_color);
        SystemBarHelper.integrationStatusBar(this); //初始化状态栏
        String uuid = getIntent().getStringExtra("uuid");
        // The cast assumes the card registered under this uuid is a FullColorCard.
        card = (FullColorCard) CardManager.getInstance().getCard(uuid);
        // Without a card the layout is still shown but no listener is bound, so onClick, which
        // dereferences card without a check, can only run when card is non-null.
        if (card != null) {
            mScreenStatus = card.getScreenParams().getScreenStatus();
            mICard = ServiceManager.getInstance().GetCard();
            initView();
        }
    }

    /**
     * Binds the back, power, brightness, program and ten digit keys to this activity. The OK key
     * is hidden because each digit key sends on its own press.
     */
    private void initView() {
        ((TextView) findViewById(R.id.deviceName)).setText(card.getName());
        findViewById(R.id.remoteBack).setOnClickListener(this);
        findViewById(R.id.remoteSwitch).setOnClickListener(this);
        findViewById(R.id.btnBrightAdd).setOnClickListener(this);
        findViewById(R.id.btnBrightSubtract).setOnClickListener(this);
        findViewById(R.id.btnProgramPreview).setOnClickListener(this);
        findViewById(R.id.btnProgramNext).setOnClickListener(this);
        findViewById(R.id.remoteNumber0).setOnClickListener(this);
        findViewById(R.id.remoteNumber1).setOnClickListener(this);
        findViewById(R.id.remoteNumber2).setOnClickListener(this);
        findViewById(R.id.remoteNumber3).setOnClickListener(this);
        findViewById(R.id.remoteNumber4).setOnClickListener(this);
        findViewById(R.id.remoteNumber5).setOnClickListener(this);
        findViewById(R.id.remoteNumber6).setOnClickListener(this);
        findViewById(R.id.remoteNumber7).setOnClickListener(this);
        findViewById(R.id.remoteNumber8).setOnClickListener(this);
        findViewById(R.id.remoteNumber9).setOnClickListener(this);
        findViewById(R.id.remoteNumberOK).setVisibility(View.GONE);
    }

    /**
     * Only messages whose what equals the RemoteControl server type are inspected; any other
     * message still clears isRunning. Returning false lets the Handler's own handleMessage run
     * after this callback, as the Handler.Callback contract defines.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int serverType = msg.what;
            if (serverType == HTcpClient.getServerTypeValue(HTcpClient.ServerType.RemoteControl)) {//显示中心端的响应信息
                appExtern = (HAppExtern) msg.obj;
                // arg1 carries the raw result code, which is mapped to an HErrorCode before
                // comparing.
                HTcpClient.HErrorCode resultCode = GetShowResult.getErrorCode(msg.arg1);
                // Both appExternSendSuccess and appExternInSuccess count as success; any other
                // code closes the connection and shows a message.
                if (resultCode != HTcpClient.HErrorCode.appExternSendSuccess && resultCode != HTcpClient.HErrorCode.appExternInSuccess) {
                    if (appExtern != null) {
                        appExtern.Disconnect();
                        mICard.finishRemoteControl();
                    }
                    //如果获取错误信息,则弹框提示
                    CardUtil.showErrogMesssage(resultCode, RemoteDeviceFullColorActivity.this, card, false);
                }
            }
            // Kept outside the if so that a reply of any kind, success or error, re-enables the
            // keypad.
            isRunning = false;
            return false;
        }
    });


    /**
     * Back is tested first, so it works even when the card is offline or a command is pending.
     * Next comes the offline test, then the busy test, then the vibration and the dispatch.
     */
    @Override
    public void onClick(View v) {
        // 返回按钮直接关闭界面
        if (v.getId() == R.id.remoteBack) {
            finish();
            return;
            // 检查开关等事件是否有连接IP的条件
        } else if ("0.0.0.0".equals(card.getNetParams().getIpAddress()) || !card.isOnline()) {
            Toast.makeText(RemoteDeviceFullColorActivity.this, getResources().getString(R.string.device_isNotOnline),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (isRunning) {
            return;
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern {0, 100} starts at once and vibrates for 100 ms; the -1 means no repeat.
        long[] mills = {0, 100};
        // The vibration comes before the switch, so a brightness key rejected in Auto mode below
        // still vibrates.
        vibrator.vibrate(mills, -1);

        switch (v.getId()) {
            case R.id.remoteSwitch:// 开关
                isRunning = true;
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(screenSwitchRunnable);
                mThread.start();
                break;
            case R.id.btnBrightSubtract:// 亮度减，若是全光感没有效果
                // In Auto brightness the key only shows a toast and returns without setting
                // isRunning, so the other keys stay usable.
                if (card.getScreenParams().getBrightType() == BrightModel.BrightType.Auto) {
                    Toast.makeText(RemoteDeviceFullColorActivity.this,
                            getResources().getString(R.string.remote_bright_info),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    isRunning = true;
                    mThread = new Thread(brightSubtractRunnable);
                    mThread.start();
                }
                break;
            case R.id.btnBrightAdd:// 亮度加
                if (card.getScreenParams().getBrightType() == BrightModel.BrightType.Auto) {
                    Toast.makeText(RemoteDeviceFullColorActivity.this,
                            getResources().getString(R.string.remote_bright_info),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (mThread != null) {
                        mThread = null;
                    }
                    isRunning = true;
                    mThread = new Thread(brightAddRunnable);
                    mThread.start();
                }
                break;
            case R.id.btnProgramPreview:// 节目←按钮
                isRunning = true;
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programPreviewRunnable);
                mThread.start();
                break;
            case R.id.btnProgramNext:// 节目→按钮
                isRunning = true;
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programNextRunnable);
                mThread.start();
                break;
            case R.id.remoteNumber1:
                isRunning = true;
                // The value sent is the enum ordinal, not the digit itself: Number_1 gives "9". It
                // is assigned before start(), so the new thread sees it by the happens-before rule
                // of Thread.start.
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_1.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            case R.id.remoteNumber2:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_2.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            case R.id.remoteNumber3:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_3.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            case R.id.remoteNumber4:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_4.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            case R.id.remoteNumber5:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_5.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            case R.id.remoteNumber6:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_6.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            case R.id.remoteNumber7:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_7.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            case R.id.remoteNumber8:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_8.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            case R.id.remoteNumber9:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_9.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            // Number_0 gives "8" and Number_9 gives "17", because the digits follow the first
            // eight keys in REMOTE_KEY.
            case R.id.remoteNumber0:
                isRunning = true;
                mProgramIndex = String.valueOf(REMOTE_KEY.Number_0.ordinal());
                if (mThread != null) {
                    mThread = null;
                }
                mThread = new Thread(programSendRunnable);
                mThread.start();
                break;

            default:
                break;
        }

    }

    // 开关
    Runnable screenSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread and sends "1" (PowerOnOff); mHandler is passed so the
            // reply reaches handleMessage.
            mICard.remoteControl(card, String.valueOf(REMOTE_KEY.PowerOnOff.ordinal()), mHandler);
        }
    };

    // 节目←按钮
    Runnable programPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends "3" (ProgramPrevious).
            mICard.remoteControl(card, String.valueOf(REMOTE_KEY.ProgramPrevious.ordinal()), mHandler);
        }
    };

    // 节目→按钮
    Runnable programNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends "4" (ProgramNext).
            mICard.remoteControl(card, String.valueOf(REMOTE_KEY.ProgramNext.ordinal()), mHandler);
        }
    };
    // 亮度加
    Runnable brightAddRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends "5" (LuminanceINC).
            mICard.remoteControl(card, String.valueOf(REMOTE_KEY.LuminanceINC.ordinal()), mHandler);
        }
    };

    // 亮度减
    Runnable brightSubtractRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends "6" (LuminanceDEC).
            mICard.remoteControl(card, String.valueOf(REMOTE_KEY.LuminanceDEC.ordinal()), mHandler);
        }
    };
    // 节目index
    Runnable programSendRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends whatever mProgramIndex holds, which is the last digit key pressed before this
            // thread started.
            mICard.remoteControl(card, mProgramIndex, mHandler);
        }
    };

    /**
     * 结束该界面
     */
    @Override
    public void finish() {
        // Back key presses also end here, since the default back handling of Activity calls
        // finish().
        super.finish();
        // Runs only when a card was loaded and is still online. appExtern is non-null only
        // after a RemoteControl reply has arrived.
        if (mICard != null && card != null && card.isOnline()) {
            if (appExtern != null) {
                appExtern.Disconnect();
            }
            mICard.finishRemoteControl();
        }
        // Called after finish so the screen slides out to the right.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }
        // The language is applied again after every configuration change, whatever the
        // orientation.
        LangHelper.initLanguage(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each visible period of this screen is
        // reported to Umeng analytics.
        MobclickAgent.onResume(this);
        // Failures while reapplying the language are logged rather than thrown, so resuming
        // continues.
        try {
            LangHelper.initLanguage(this);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Only a constant's ordinal is sent, so the order of constants is the command code. Counting
     * from CK_Unknow as 0, PowerOnOff is 1 and LuminanceDEC is 6. Inserting or reordering a
     * constant changes every code after it.
     */
    private enum REMOTE_KEY {
        CK_Unknow,
        PowerOnOff, // 开关灯
        MuteOnOff,
        ProgramPrevious, // 上段节目
        ProgramNext, // 下段节目
        LuminanceINC, // 亮度加
        LuminanceDEC, // 亮度减
        PlayAndStop,
        Number_0,
        Number_1,
        Number_2,
        Number_3,
        Number_4,
        Number_5,
        Number_6,
        Number_7,
        Number_8,
        Number_9,
        Reset,
        TestScreen,
        TSColorRed,
        TSColorGreen,
        TSColorBlue,
        TSColorWhite,
        ProgramOneLoop,
        ProgramListLoop,
    }

}
