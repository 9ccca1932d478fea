/*
 * Turns the screen into a remote control for one card: screen on/off, brightness up and down,
 * program preview and next program, direct program choice by number, and counter and timer
 * commands, spread over three swipeable pages. The card is looked up through the "uuid" intent
 * extra. Each accepted button press starts a worker thread that calls the ICard service and then
 * clears the volatile isRunning flag. Workers never touch views; they post SCREEN_SWITCH,
 * PROGRAM_INDEX_COMPLETED or TRANSMIT_ERROR to mHandler, which changes the icon, hides the typed
 * number or shows a toast on the main thread. Typed digits collect in mProgramIndex and are sent
 * by the OK key, or by a Timer once no key has been pressed for about two seconds.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.view.CustomViewPager;

import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @category 遥控器
 */

public class RemoteDeviceActivity extends Activity implements View.OnClickListener {
    // 当前页
    private int mCurrentPage = 0;

    /**
     * The three remote pages, inflated once in initView and reused by CustomPagerAdapter in this
     * order: number pad, counter keys, timer keys.
     */
    private View mStepOne;
    private View mStepTwo;
    private View mStepThree;
    /**
     * Backing list for the pager, so page position equals list index.
     */
    private List<View> mPageList;

    /**
     * Screen state as known locally: true means on. It starts from the card's screen parameters
     * and is flipped only after a successful switch command.
     */
    private boolean mScreenStatus;
    /**
     * Taken from the screen parameters' enable flag; when true, turning the screen on is refused
     * inside the configured off period.
     */
    private boolean mIsSwitch;
    /**
     * Busy gate shared by the UI thread and worker threads: set before a command thread starts and
     * cleared by that thread when it ends, so clicks made meanwhile are ignored; volatile so the
     * worker's reset is seen on the UI thread.
     */
    private volatile boolean isRunning = false;
    /**
     * Service used for every command sent to the card; every worker runnable calls it.
     */
    private ICard mICard;
    /**
     * Most recently started worker. Each command replaces the reference, and nothing joins or
     * interrupts the old thread.
     */
    private Thread mThread;
    /**
     * Auto-submit timer for typed program digits. It is replaced on every digit and cancelled by
     * the OK key or when it fires.
     */
    private Timer mWaitTimer;
    /**
     * One-second ticks counted since the last digit key; the typed number is submitted when this
     * reaches 3.
     */
    private int mWait;
    /**
     * Digits typed so far on the number pad. Only the first three count when submitting; it is
     * replaced with an empty builder after each submission.
     */
    private StringBuilder mProgramIndex;
    /**
     * The card being controlled, resolved in onCreate. Every handler dereferences it, so it has to
     * be non-null before initView wires any listener.
     */
    private Card card;
    /**
     * Message codes handled by mHandler. PROGRAM_INDEX_COMPLETED is sent after a program
     * index is submitted, and it hides the index display.
     */
    public static final int SCREEN_SWITCH = 291;
    /**
     * These codes are compared against msg.what in mHandler and posted by the worker runnables and
     * the digit timer.
     */
    public static final int PROGRAM_INDEX_COMPLETED = 292;
    public static final int TRANSMIT_ERROR = 293;

    /**
     * Sets up the window and language before inflating the layout, then resolves the card from the
     * "uuid" extra. If no card matches, it returns before initView, so no button gets a listener
     * and the activity stays inert. mScreenStatus and mIsSwitch are copied from the card's screen
     * parameters here and later checked by onClick.
     */
    @SuppressLint({"NewApi", "Override"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LangHelper.initLanguage(this);
        this.setContentView(R.layout.activity_remote_device);
        SystemBarHelper.integrationStatusBar(this);
        this.mProgramIndex = new StringBuilder();


        // CardManager lookup by the id passed in by the caller; a missing extra or an unknown id
        // gives null.
        card =  CardManager.getInstance().getCard(getIntent().getStringExtra("uuid"));
        if (card == null) {//卡片不存在
            return;
        }
        this.mScreenStatus = card.getScreenParams().getScreenStatus();
        this.mIsSwitch = card.getScreenParams().getEnable();
        // Must be set before initView, because every listener registered there leads to calls on
        // mICard.
        this.mICard = ServiceManager.getInstance().GetCard();
        initView();
    }


    /**
     * 初始化视图
     */
    @SuppressLint("CutPasteId")
    private void initView() {
        ((TextView) findViewById(R.id.deviceName)).setText(this.card.getName());
        this.mPageList = new ArrayList<View>();
        LayoutInflater mLi = LayoutInflater.from(this);

        this.mStepOne = mLi.inflate(R.layout.remote_step_one, null);
        this.mStepTwo = mLi.inflate(R.layout.remote_step_two, null);
        this.mStepThree = mLi.inflate(R.layout.remote_step_three, null);

        this.mPageList.add(this.mStepOne);
        this.mPageList.add(this.mStepTwo);
        this.mPageList.add(this.mStepThree);

        ((CustomViewPager) this.findViewById(R.id.remotePager)).setAdapter(new CustomPagerAdapter());
        ((CustomViewPager) this.findViewById(R.id.remotePager))
                .setOnPageChangeListener(new OnPageChangedListener());

        this.findViewById(R.id.remoteBack).setOnClickListener(this);
        this.findViewById(R.id.remoteSwitch).setOnClickListener(this);
        // The icon reflects the state read in onCreate; later changes come through SCREEN_SWITCH
        // in mHandler.
        if (this.mScreenStatus) {
            ((ImageView) this.findViewById(R.id.imgSwitch))
                    .setImageResource(R.drawable.remote_on);
        } else {
            ((ImageView) this.findViewById(R.id.imgSwitch))
                    .setImageResource(R.drawable.remote_off);
        }
        this.findViewById(R.id.btnBrightAdd).setOnClickListener(this);
        this.findViewById(R.id.btnBrightSubtract).setOnClickListener(this);
        this.findViewById(R.id.btnProgramPreview).setOnClickListener(this);
        this.findViewById(R.id.btnProgramNext).setOnClickListener(this);


        // Number keys live inside the first page's view rather than the activity layout, so they
        // are looked up on mStepOne.
        this.mStepOne.findViewById(R.id.remoteNumber0).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber1).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber2).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber3).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber4).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber5).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber6).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber7).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber8).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumber9).setOnClickListener(this);
        this.mStepOne.findViewById(R.id.remoteNumberOK).setOnClickListener(this);


        this.mStepTwo.findViewById(R.id.remoteCountAdd).setOnClickListener(this);
        this.mStepTwo.findViewById(R.id.remoteCountSubtract).setOnClickListener(this);
        this.mStepTwo.findViewById(R.id.remoteResetCount).setOnClickListener(this);

        this.mStepThree.findViewById(R.id.remoteTimeStart).setOnClickListener(this);
        this.mStepThree.findViewById(R.id.remoteTimeStop).setOnClickListener(this);
        this.mStepThree.findViewById(R.id.remoteResetTime).setOnClickListener(this);

    }


    /**
     * Created as a field initializer while the activity is built on the main thread, so the
     * Handler binds to the main looper and every case here runs there, even when posted from
     * worker or Timer threads. Returning false lets Handler's own handleMessage run afterwards,
     * which does nothing here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCREEN_SWITCH:
                    // mScreenStatus was already flipped by the worker before this message was
                    // posted, so the icon shows the new state.
                    if (RemoteDeviceActivity.this.mScreenStatus == true) {
                        ((ImageView) RemoteDeviceActivity.this.findViewById(R.id.imgSwitch))
                                .setImageResource(R.drawable.remote_on);
                    } else {
                        ((ImageView) RemoteDeviceActivity.this.findViewById(R.id.imgSwitch))
                                .setImageResource(R.drawable.remote_off);
                    }
                    break;
                case PROGRAM_INDEX_COMPLETED:
                    // 隐藏节目序号显示
                    hiddenProgramIndex();
                    break;
                // Posted for any failed command or failed brightness read; the same time-out text
                // is shown for all of them.
                case TRANSMIT_ERROR:
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.request_time_out), Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.remoteBack) {
            this.finish();
            return;
        }

        if ("0.0.0.0".equals(this.card.getNetParams().getIpAddress())
                || !this.card.isOnline()) {
            // 没有连接到卡片，返回
            Toast.makeText(this,
                    this.getResources().getString(R.string.device_isNotOnline),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // While a previous command is still running the press is dropped silently, with no
        // vibration or toast.
        if (this.isRunning == false) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern {0, 100} with repeat index -1 vibrates once for 100 ms, right away, as key
            // feedback.
            vibrator.vibrate(new long[]{0, 100}, -1);

            switch (v.getId()) {
                case R.id.remoteSwitch:

                    this.isRunning = true;
                    //判断是否定时开关屏;
                    if (!this.mScreenStatus && this.mIsSwitch) {
                        int onTime = this.card.getScreenParams().getSwitchOnTime();
                        int offTime = this.card.getScreenParams().getSwitchOffTime();
                        int now = DateUtils.toSecondsOfDay(Calendar.getInstance());
                        //处于关屏时段不能开屏;
                        if (offTime > onTime && (now < onTime || now >= offTime)) {
                            // Reset before returning, because no worker will run to clear the
                            // flag.
                            this.isRunning = false;
                            Toast.makeText(this, getResources().getString(R.string.switch_in_off_time), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (onTime > offTime && now >= offTime && now < onTime) {
                            this.isRunning = false;
                            Toast.makeText(this, getResources().getString(R.string.switch_in_off_time), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.screenSwitchRunnable);
                    this.mThread.start();
                    break;
                case R.id.btnBrightSubtract:
                    if (this.card.getScreenParams().getBrightType() == BrightModel.BrightType.Auto) {
                        Toast.makeText(this, this.getResources().getString(R.string.remote_bright_info), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    this.isRunning = true;
                    // Same pattern as the other command keys: isRunning is already set, so the
                    // next press waits until this thread clears it.
                    this.mThread = new Thread(brightSubtractRunnable);
                    this.mThread.start();

                    break;
                case R.id.btnBrightAdd:
                    if (this.card.getScreenParams().getBrightType() == BrightModel.BrightType.Auto) {
                        Toast.makeText(this, this.getResources().getString(R.string.remote_bright_info), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.isRunning = true;
                    this.mThread = new Thread(brightAddRunnable);
                    this.mThread.start();
                    break;
                case R.id.btnProgramPreview:// 节目预览
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.programPreviewRunnable);
                    this.mThread.start();
                    break;
                case R.id.btnProgramNext:// 节目下页
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.programNextRunnable);
                    this.mThread.start();
                    break;
                // Digit keys don't set isRunning; they only grow the buffer and restart the idle
                // timer, so several digits can be typed quickly.
                case R.id.remoteNumber1:
                    this.mProgramIndex.append("1");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber2:
                    this.mProgramIndex.append("2");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber3:
                    this.mProgramIndex.append("3");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber4:
                    this.mProgramIndex.append("4");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber5:
                    this.mProgramIndex.append("5");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber6:
                    this.mProgramIndex.append("6");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber7:
                    this.mProgramIndex.append("7");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber8:
                    this.mProgramIndex.append("8");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber9:
                    this.mProgramIndex.append("9");
                    checkWaitTime();
                    break;
                case R.id.remoteNumber0:
                    this.mProgramIndex.append("0");
                    checkWaitTime();
                    break;
                // OK submits the typed number at once instead of waiting for the idle timer;
                // programOkRunnable cancels that timer.
                case R.id.remoteNumberOK:
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.programOkRunnable);
                    this.mThread.start();
                    break;
                case R.id.remoteTimeStart:
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.timeStartRunnable);
                    this.mThread.start();
                    break;
                case R.id.remoteResetTime:
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.timeResetRunnable);
                    this.mThread.start();
                    break;
                case R.id.remoteTimeStop:
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.timeStopRunnable);
                    this.mThread.start();
                    break;
                case R.id.remoteCountAdd:
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.countAddRunnable);
                    this.mThread.start();
                    break;
                case R.id.remoteResetCount:
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.countResetRunnable);
                    this.mThread.start();
                    break;
                case R.id.remoteCountSubtract:
                    this.isRunning = true;
                    if (this.mThread != null) {
                        this.mThread = null;
                    }
                    this.mThread = new Thread(this.countSubtractRunnable);
                    this.mThread.start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the card for the opposite of mScreenStatus. Only on success is the local state flipped
     * and the icon refresh posted; on failure the state is kept and a time-out toast is posted.
     * isRunning is cleared in both cases.
     */
    Runnable screenSwitchRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.setScreenSwitch(RemoteDeviceActivity.this.card,
                    RemoteDeviceActivity.this.mScreenStatus ? ScreenSwitch.OFF
                            : ScreenSwitch.ON);
            if (msg.isSuccess()) {
                RemoteDeviceActivity.this.mScreenStatus = !RemoteDeviceActivity.this.mScreenStatus;
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(SCREEN_SWITCH);
            } else {
                mHandler.sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    /**
     * Sends the fixed program index 65535 to the card for the preview key; the only feedback is a
     * toast on failure.
     */
    Runnable programPreviewRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.setProgramIndex(
                    RemoteDeviceActivity.this.card, 65535);
            if (!msg.isSuccess()) {
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    /**
     * Sends the fixed program index 1048574 for the next-program key; on success nothing is posted
     * back to the UI.
     */
    Runnable programNextRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.setProgramIndex(
                    RemoteDeviceActivity.this.card, 1048574);
            if (!msg.isSuccess()) {
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    /**
     * Counter and timer workers all share one shape: one countingOrTiming call with a fixed
     * CountTimeType, a toast on failure, and isRunning cleared at the end.
     */
    Runnable countAddRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.countingOrTiming(
                    RemoteDeviceActivity.this.card, CountTimeType.COUNT_ADD);
            if (!msg.isSuccess()) {
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    Runnable countSubtractRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.countingOrTiming(
                    RemoteDeviceActivity.this.card, CountTimeType.COUNT_SUBTRACT);
            if (!msg.isSuccess()) {
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    Runnable countResetRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.countingOrTiming(
                    RemoteDeviceActivity.this.card, CountTimeType.COUNT_RESET);
            if (!msg.isSuccess()) {
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    Runnable timeStartRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.countingOrTiming(
                    RemoteDeviceActivity.this.card, CountTimeType.TIME_START);
            if (!msg.isSuccess()) {
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    Runnable timeStopRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.countingOrTiming(
                    RemoteDeviceActivity.this.card, CountTimeType.TIME_STOP);
            if (!msg.isSuccess()) {
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    Runnable timeResetRunnable = new Runnable() {
        public void run() {
            ResultMsg msg = RemoteDeviceActivity.this.mICard.countingOrTiming(
                    RemoteDeviceActivity.this.card, CountTimeType.TIME_RESET);
            if (!msg.isSuccess()) {
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    /**
     * Submits the typed program number. The pending auto-submit timer is cancelled first, so the
     * same number is not sent twice. Only the first three digits are used, and the user's
     * one-based number becomes a zero-based index. Example: typing 1, 2, 3, 4 keeps "123", parses
     * to 123 and sends 122; typing 0 parses to 0, so nothing is sent but the buffer is still
     * cleared and the display hidden. With an empty buffer nothing happens except clearing
     * isRunning.
     */
    Runnable programOkRunnable = new Runnable() {
        public void run() {
            RemoteDeviceActivity.this.mWait = 0;
            if (RemoteDeviceActivity.this.mWaitTimer != null) {
                RemoteDeviceActivity.this.mWaitTimer.cancel();
            }
            if (RemoteDeviceActivity.this.mProgramIndex != null
                    && !"".equals(RemoteDeviceActivity.this.mProgramIndex.toString())) {

                // Truncating to three characters caps the value at 999, so the later clamp only
                // guards that limit.
                if (RemoteDeviceActivity.this.mProgramIndex.length() > 3) {
                    RemoteDeviceActivity.this.mProgramIndex = RemoteDeviceActivity.this.mProgramIndex
                            .delete(3, RemoteDeviceActivity.this.mProgramIndex.length());
                }
                // Only digit keys append to the buffer, so parsing a non-empty buffer succeeds.
                int index = Integer.valueOf(RemoteDeviceActivity.this.mProgramIndex
                        .toString());

                if (index > 999) {
                    index = 999;
                }
                if (index > 0) {
                    index -= 1;

                    ResultMsg msg = RemoteDeviceActivity.this.mICard.setProgramIndex(
                            RemoteDeviceActivity.this.card, index);
                    if (!msg.isSuccess()) {
                        RemoteDeviceActivity.this.mHandler
                                .sendEmptyMessage(TRANSMIT_ERROR);
                    }
                }

                // Replaced with a new builder before the hide message is posted, so the next digit
                // starts a fresh number.
                RemoteDeviceActivity.this.mProgramIndex = new StringBuilder();
                RemoteDeviceActivity.this.mHandler
                        .sendEmptyMessage(PROGRAM_INDEX_COMPLETED);
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    /**
     * Reads the current brightness settings from the card, raises them by 10 and writes them back.
     * For the Default type the single percent goes up and is clamped to 2..100, so 95 becomes 100.
     * For ByTimePeriod the slot active now is raised by setBrightValue. For any other type the
     * settings are sent back unchanged. Any exception is printed, and isRunning is always cleared.
     */
    Runnable brightAddRunnable = new Runnable() {
        public void run() {
            try {
                BrightSettingsViewModel model = getBrightSettingsViewModel();
                if (model != null) {
                    // A model read back without a card gets this activity's card, since setBright
                    // sends the model on its own.
                    if (model.getCard() == null) {
                        model.setCard(card);
                    }
                    int brightValue = model.getPercent();
                    if (model.getType() == BrightModel.BrightType.Default) {
                        brightValue += 10;

                        if (brightValue < 2) {
                            brightValue = 2;
                        }
                        if (brightValue > 100) {
                            brightValue = 100;
                        }
                        model.setPercent(brightValue);
                    } else if (model.getType() == BrightModel.BrightType.ByTimePeriod) {
                        setBrightValue(model, 10);
                    }
                    setBright(model);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };
    /**
     * Mirror of brightAddRunnable with a step of -10; the lower clamp of 2 means 5 becomes 2,
     * never 0 or negative.
     */
    Runnable brightSubtractRunnable = new Runnable() {
        public void run() {
            try {
                BrightSettingsViewModel model = getBrightSettingsViewModel();
                if (model != null) {
                    if (model.getCard() == null) {
                        model.setCard(card);
                    }
                    int brightValue = model.getPercent();
                    if (model.getType() == BrightModel.BrightType.Default) {
                        brightValue -= 10;
                        if (brightValue < 2) {
                            brightValue = 2;
                        }
                        if (brightValue > 100) {
                            brightValue = 100;
                        }
                        model.setPercent(brightValue);
                    } else if (model.getType() == BrightModel.BrightType.ByTimePeriod) {
                        setBrightValue(model, -10);
                    }
                    setBright(model);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            RemoteDeviceActivity.this.isRunning = false;
        }
    };

    /**
     * Finds the brightness slot in effect now and moves its percent by op, clamped to 2..100. The
     * model must hold at least three slot items. They are copied, sorted by start time with an
     * exchange sort, and every time, now included, is reduced to seconds of the day the same way.
     * Each enabled slot whose start is not after now overrides the one before, so the latest
     * started slot wins. Example: slots at 06:00, 12:00 and 18:00, all enabled, at 14:00 pick the
     * 12:00 slot; with op 10 its 50 becomes 60.
     */
    private void setBrightValue(BrightSettingsViewModel model, int op) {
        List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = model.getViewModels();
        BrightSettingsViewModel.BrightItemViewModel item0 = itemViewModels.get(0);
        BrightSettingsViewModel.BrightItemViewModel item1 = itemViewModels.get(1);
        BrightSettingsViewModel.BrightItemViewModel item2 = itemViewModels.get(2);

        List<BrightSettingsViewModel.BrightItemViewModel> modelsOrder = new ArrayList<BrightSettingsViewModel.BrightItemViewModel>();
        modelsOrder.add(item0);
        modelsOrder.add(item1);
        modelsOrder.add(item2);

        //排序
        for (int i = 0; i < modelsOrder.size(); i++) {
            for (int j = i + 1; j < modelsOrder.size(); j++) {
                if (modelsOrder.get(i).getTime().getTime() > modelsOrder.get(j).getTime().getTime()) {
                    BrightSettingsViewModel.BrightItemViewModel temp = modelsOrder.get(j);
                    modelsOrder.set(j, modelsOrder.get(i));
                    modelsOrder.set(i, temp);
                }
            }

        }
        // Both now and the slot times use epoch milliseconds / 1000 % 86400, so they are compared
        // on the same scale.
        long now = Calendar.getInstance().getTimeInMillis() / 1000 % 86400;
        int lumi = modelsOrder.get(0).getPercent();
        long time1 = modelsOrder.get(0).getTime().getTime() / 1000 % 86400
                , time2 = modelsOrder.get(1).getTime().getTime() / 1000 % 86400
                , time3 = modelsOrder.get(2).getTime().getTime() / 1000 % 86400;
        int  currentTimeSlot = 0;
        // Before the earliest slot, now becomes 0x1000000, which is greater than any slot time
        // (all below 86400), so every enabled slot passes and the last enabled one in time order
        // is chosen.
        if (now < time1) {
            now = 0x1000000;
        }
        // The time < 0xFFFFFF tests hold for any value reduced modulo 86400; only the enabled flag
        // and the start time decide.
        if (now >= time1 && time1 < 0xFFFFFF && modelsOrder.get(0).getIsEnable()) {
            lumi = modelsOrder.get(0).getPercent();
            // currentTimeSlot is the slot's position in the model's own list, not in the sorted
            // copy, so the matching original item is the one replaced below. If no enabled slot
            // matches, it stays 0.
            currentTimeSlot =itemViewModels.indexOf(modelsOrder.get(0)) ;
        }
        if (now >= time2 && time2 < 0xFFFFFF && modelsOrder.get(1).getIsEnable()) {
            lumi = modelsOrder.get(1).getPercent();
            currentTimeSlot =itemViewModels.indexOf(modelsOrder.get(1)) ;
        }
        if (now >= time3 && time3 < 0xFFFFFF && modelsOrder.get(2).getIsEnable()) {
            lumi = modelsOrder.get(2).getPercent();
            currentTimeSlot =itemViewModels.indexOf(modelsOrder.get(2)) ;
        }

        if(currentTimeSlot==0){
            lumi+=op;
            if (lumi < 2) {
                lumi = 2;
            }
            if (lumi > 100) {
                lumi = 100;
            }
            // Items are rebuilt through the inner-class constructor model.new rather than changed
            // in place, keeping the enable flag and time and carrying the new percent.
            item0 = model.new BrightItemViewModel(item0.getIsEnable(), item0.getTime(),lumi);
        }else if(currentTimeSlot==1){
            lumi+=op;
            if (lumi < 2) {
                lumi = 2;
            }
            if (lumi > 100) {
                lumi = 100;
            }
            item1 = model.new BrightItemViewModel(item1.getIsEnable(), item1.getTime(),lumi);
        }else if(currentTimeSlot==2){
            lumi+=op;
            if (lumi < 2) {
                lumi = 2;
            }
            if (lumi > 100) {
                lumi = 100;
            }
            item2 = model.new BrightItemViewModel(item2.getIsEnable(), item2.getTime(),lumi);
        }
        // The model's list is refilled in its original order, so only the chosen slot's item
        // changes and setBright reads the slots in the same positions.
        itemViewModels.clear();
        itemViewModels.add(item0);
        itemViewModels.add(item1);
        itemViewModels.add(item2);
    }

    /**
     * Reads the card's current brightness settings with a synchronous getBright call. On any
     * exception it posts TRANSMIT_ERROR and returns null, and both brightness workers then skip
     * the update. Runs on a worker thread, so the blocking call does not stall the UI.
     */
    private BrightSettingsViewModel getBrightSettingsViewModel() {
        BrightSettingsViewModel model = null;
        try {
            ResultMsg msg = new ResultMsg(this.card.getCardId(), this);
            msg.setContext(this.getBaseContext());
            model = (BrightSettingsViewModel) mICard.getBright(msg,
                    GetResultType.FromSyncType.ordinal());
        } catch (Exception ex) {
            ex.printStackTrace();
            mHandler.sendEmptyMessage(TRANSMIT_ERROR);
        }
        return model;
    }

    /**
     * Sends the adjusted model to the card. Only on success does it copy the same values into the
     * card's SimpleColorCard brightness params through a JSON object and write that JSON to the
     * card's luminance config file. The cast means the card must be a SimpleColorCard. An
     * exception from the send itself goes up to the calling runnable's catch. Any exception thrown
     * after a successful send is caught here and nothing else happens, so the card keeps the new
     * brightness even if the local copy is not updated.
     */
    private void setBright(BrightSettingsViewModel model) {
        ResultMsg resultMsg = mICard.setBright(model);
        try {
            if (resultMsg.isSuccess()) {
                SimpleColorCard.BrightNessParams params = ((SimpleColorCard) this.card)
                        .getBrightNessParams();
                List<BrightSettingsViewModel.BrightItemViewModel> brightItemViewModelList = model
                        .getViewModels();
                BrightSettingsViewModel.BrightItemViewModel item0 = brightItemViewModelList.get(0);
                BrightSettingsViewModel.BrightItemViewModel item1 = brightItemViewModelList.get(1);
                BrightSettingsViewModel.BrightItemViewModel item2 = brightItemViewModelList.get(2);

                // The key names here are what params.sync reads and what is stored in the config
                // file, so they have to stay matched with that reader.
                JSONObject object = new JSONObject();
                object.put("brightType", model.getType().ordinal());
                object.put("defaultBrightValue", model.getPercent());
                object.put("isFirstBrightEnable", item0.getIsEnable());
                object.put("isSecondBrightEnable", item1.getIsEnable());
                object.put("isThirdBrightEnable", item2.getIsEnable());
                object.put("firstBrightValue", item0.getPercent());
                object.put("secondBrightValue", item1.getPercent());
                object.put("thirdBrightValue", item2.getPercent());
                // Slot times are stored as seconds through DateUtils.timeToSeconds, not as the
                // Date values the model holds.
                object.put("firstBrightTimeSeconds", DateUtils.timeToSeconds(item0.getTime()));
                object.put("secondBrightTimeSeconds", DateUtils.timeToSeconds(item1.getTime()));
                object.put("thirdBrightTimeSeconds", DateUtils.timeToSeconds(item2.getTime()));
                params.sync(object);

                String brightFileName = FileHelper.getConfigFilePath(this.getBaseContext()
                        , this.card, FileHelper.ConfigType.Luminance);
                String brightString = object.toString();
                FileHelper.writeData(brightString, brightFileName);
            } else {
                mHandler
                        .sendEmptyMessage(TRANSMIT_ERROR);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called on the main thread after each digit key. It shows the buffer, then restarts a daemon
     * Timer that ticks every second starting at once. The ticks at 0 s, 1 s and 2 s bring mWait to
     * 3, so the number is submitted about two seconds after the last key, and each new digit
     * cancels the old timer and starts the count again. On submit it sets isRunning so other keys
     * wait, applies the same three-digit, 999-cap and one-based rule as programOkRunnable, then
     * clears the buffer and posts the hide message.
     */
    private void checkWaitTime() {
        showProgramIndex();
        this.mWait = 0;
        if (this.mWaitTimer != null) {
            this.mWaitTimer.cancel();
        }
        // The true argument makes the timer thread a daemon, so it never keeps the process alive
        // on its own.
        this.mWaitTimer = new Timer(true);
        this.mWaitTimer.schedule(new TimerTask() {
            public void run() {
                RemoteDeviceActivity.this.mWait += 1;
                if (RemoteDeviceActivity.this.mWait >= 3) {
                    RemoteDeviceActivity.this.mWait = 0;
                    if (RemoteDeviceActivity.this.mWaitTimer != null) {
                        RemoteDeviceActivity.this.mWaitTimer.cancel();
                    }
                    // Blocks other command keys while the typed number is being sent from this
                    // timer thread.
                    RemoteDeviceActivity.this.isRunning = true;
                    // Covers the case where the OK key already submitted and cleared the buffer,
                    // leaving nothing to send.
                    if (RemoteDeviceActivity.this.mProgramIndex == null
                            || "".equals(RemoteDeviceActivity.this.mProgramIndex.toString())) {
                        if (RemoteDeviceActivity.this.mWaitTimer != null) {
                            RemoteDeviceActivity.this.mWaitTimer.cancel();
                        }
                        RemoteDeviceActivity.this.isRunning = false;
                        return;
                    }

                    if (RemoteDeviceActivity.this.mProgramIndex.length() > 3) {
                        RemoteDeviceActivity.this.mProgramIndex = RemoteDeviceActivity.this.mProgramIndex
                                .delete(3, RemoteDeviceActivity.this.mProgramIndex.length());
                    }
                    int index = Integer.valueOf(RemoteDeviceActivity.this.mProgramIndex
                            .toString());

                    if (index > 999) {
                        index = 999;
                    }
                    if (index > 0) {
                        index -= 1;
                        // This runs on the timer thread, so the network call stays off the main
                        // thread. Only the final PROGRAM_INDEX_COMPLETED message touches views.
                        ResultMsg msg = RemoteDeviceActivity.this.mICard.setProgramIndex(
                                RemoteDeviceActivity.this.card, index);
                        if (!msg.isSuccess()) {
                            RemoteDeviceActivity.this.mHandler
                                    .sendEmptyMessage(TRANSMIT_ERROR);
                        }
                    }

                    // isRunning is cleared before the buffer is reset here, while
                    // programOkRunnable resets the buffer first.
                    RemoteDeviceActivity.this.isRunning = false;
                    RemoteDeviceActivity.this.mProgramIndex = new StringBuilder();
                    RemoteDeviceActivity.this.mHandler
                            .sendEmptyMessage(PROGRAM_INDEX_COMPLETED);
                }
            }
        }, 0, 1000);

    }

    /**
     * Makes the number display visible, clearing old text when it was hidden, and shows only the
     * first three typed digits, the same digits a submit would use.
     */
    private void showProgramIndex() {
        TextView textView = (TextView) findViewById(R.id.txtProgramIndex);
        if (textView.getVisibility() == View.GONE) {
            textView.setText("");
            textView.setVisibility(View.VISIBLE);
        }
        String index = this.mProgramIndex.toString();
        if (index.length() > 3) {
            index = index.substring(0, 3);
        }
        ((TextView) this.findViewById(R.id.txtProgramIndex)).setText(index);
    }

    /**
     * Plays the hide animation and sets GONE together; GONE is what showProgramIndex checks to
     * know it must reset the text.
     */
    private void hiddenProgramIndex() {
        TextView textView = (TextView) findViewById(R.id.txtProgramIndex);
        Animation hiddenAnimation = AnimationUtils.loadAnimation(this,
                R.anim.view_hidden);
        textView.startAnimation(hiddenAnimation);
        textView.setVisibility(View.GONE);
    }

    /**
     * Keeps mCurrentPage and the dot indicator in step with the pager.
     */
    private class OnPageChangedListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only stored here; nothing in this class reads it back.
            RemoteDeviceActivity.this.mCurrentPage = position;
            // The remoteTag layout must hold one ImageView per page in the same order; the dot at
            // position is set to the selected style.
            LinearLayout contentView = ((LinearLayout) RemoteDeviceActivity.this
                    .findViewById(R.id.remoteTag));
            ((ImageView) contentView.getChildAt(position))
                    .setImageResource(R.drawable.oval_666);
            // 把其他圆点恢复为未选中样式
            for (int i = 0; i < contentView.getChildCount(); i++) {
                if (i != position) {
                    ((ImageView) contentView.getChildAt(i))
                            .setImageResource(R.drawable.oval_bg_find_wifi_other);
                }
            }
        }
    }

    /**
     * Serves the three pre-inflated page views from mPageList instead of inflating new ones. Each
     * view is its own page key, which is why isViewFromObject compares by identity.
     */
    private class CustomPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return RemoteDeviceActivity.this.mPageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the same view that instantiateItem added, so it can be attached again when the
         * user swipes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(RemoteDeviceActivity.this.mPageList
                    .get(position));
        }

        /**
         * Adds the stored view to the pager and returns it as the key that isViewFromObject is
         * later given.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(
                    RemoteDeviceActivity.this.mPageList.get(position));
            return RemoteDeviceActivity.this.mPageList.get(position);
        }
    }

    /**
     * The transition is set right after super.finish() so that closing slides the screen out to
     * the right, both from the back key and from any other finish call.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.enter_from_left,
                R.anim.exit_to_right);
    }

    /**
     * The language is set again after a configuration change, because such a change can bring back
     * the system locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        LangHelper.initLanguage(this);
    }

    /**
     * Starts the Umeng analytics session for this screen and sets the language again, in case it
     * was changed while the activity was in the background. A failure is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        try {
            LangHelper.initLanguage(this);
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
    }

    /**
     * Ends the analytics session opened in onResume; the two calls must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
