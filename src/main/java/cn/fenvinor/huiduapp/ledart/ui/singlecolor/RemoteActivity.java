/*
 * Presents a three-page remote control for a card of type SIMPLE_COLOR and turns each button press
 * into a command sent to that card. onClick first checks that the card is reachable and that no
 * command is in flight, then hands a prebuilt Runnable to a single-thread executor; each Runnable
 * clears the shared volatile busy flag when it ends. Digit buttons build a program number in a
 * StringBuilder, which is sent either by the OK button or by a one-second Timer once tapping
 * stops. Background work reports back to the UI only through message codes on the main-thread
 * Handler. Brightness buttons read the card's brightness settings, step the active value by 10 and
 * write the result back to the card, to the device object and to a local config file.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.view.CustomViewPager;

import com.fenvinor.applibs.transmit.CardSettings;
import com.fenvinor.applibs.transmit.CommandSender;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Screen controller for the remote pages; it works only when the inherited device is a
 * SIMPLE_COLOR card, and onCreate finishes the activity otherwise.
 */
public class RemoteActivity extends BaseSettingActivity implements View.OnClickListener {

    private CustomViewPager viewPager;
    private ImageView switchImage;
    /**
     * Index of the page last selected in the pager; RemotePageChangeListener keeps it current.
     */
    private int currentPage = 0;
    /**
     * The three step pages in pager order. The adapter looks pages up here by position, so the
     * list must be filled before setAdapter is called.
     */
    private List<View> pageViews;
    private View stepOneView;
    private View stepTwoView;
    private View stepThreeView;
    /**
     * Sends every command except brightness; it is built once in initData and bound to the current
     * device.
     */
    private CommandSender remoteCommandClient;
    /**
     * Timer ticks counted since the last digit. The timer sends the number when this reaches 3,
     * and every new digit or OK press resets it to 0.
     */
    private int tapCount;
    /**
     * Digits typed so far. It is replaced with an empty builder after each send, and it is touched
     * by the UI thread, the executor thread and the timer thread.
     */
    private StringBuilder numberInput;
    /**
     * Countdown that sends the typed number. It is cancelled and rebuilt on every digit, and
     * cancelled by OK and by onDestroy.
     */
    private Timer tapTimer;
    /**
     * Last known power state. It is seeded from the card in initData and flipped only after a
     * successful switch command, so the power icon follows the card's confirmed state.
     */
    private boolean screenOn;
    /**
     * True when the card's scheduled on/off times apply. In that case, turning the screen on is
     * refused while the current time is outside the on window.
     */
    private boolean switchEnabled;
    /**
     * Set by runInBackground before a task is queued and cleared by each task when it finishes.
     * While it is true, onClick ignores every button, digits included.
     */
    private volatile boolean busy = false;
    private android.os.Vibrator vibrator;
    /**
     * Created lazily by runInBackground. A single thread means queued commands reach the card one
     * at a time, in the order they were clicked.
     */
    private ExecutorService executor;
    /**
     * Bridges background results to the UI. Code 291 redraws the power icon from screenOn, 292
     * hides the typed program number and 293 shows the request-timeout toast.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 291:
                if (screenOn) {
                    switchImage.setImageResource(R.drawable.remote_on);
                }
                else {
                    switchImage.setImageResource(R.drawable.remote_off);
                }
                break;
            case 292:
                hideProgramIndex();
                break;
            case 293:
                Toast.makeText(activity, getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Returning false leaves the message unconsumed, but the callback has already done all the
        // work for each code.
        return false;
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // device comes from BaseSettingActivity; a null device or a card of any other type ends
        // the activity right away.
        if (device != null && device.getType() == CardType.SIMPLE_COLOR) {
            // Order matters: the pages and pager must be inflated before initData builds the
            // adapter from them.
            initViews();
            initData();
        } else {
            Log.w("RemoteActivity","Card is null!");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where no command was ever sent, because the executor is
        // only created on first use.
        if (executor != null) {
            executor.shutdown();
        }
        // Cancelling stops a pending number send from running after the activity is gone.
        if (tapTimer != null) {
            tapTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        // Buttons on the outer layout, such as power, play mode, brightness and program stepping,
        // are wired here; the buttons inside each page are wired below.
        inflateContent(R.layout.activity_ledart_sc_remote);
        viewPager = (CustomViewPager) findViewById(R.id.remotePager);
        switchImage = (ImageView) findViewById(R.id.imgSwitch);
        findViewById(R.id.remoteBtn).setOnClickListener(this);
        findViewById(R.id.btn_list_loop).setOnClickListener(this);
        findViewById(R.id.btn_single_loop).setOnClickListener(this);
        findViewById(R.id.btnBrightAdd).setOnClickListener(this);
        findViewById(R.id.btnBrightSubtract).setOnClickListener(this);
        findViewById(R.id.btnProgramPreview).setOnClickListener(this);
        findViewById(R.id.btnProgramNext).setOnClickListener(this);


        LayoutInflater inflater = LayoutInflater.from(activity);
        // The pages are inflated without a parent because the pager adapter attaches and detaches
        // them itself.
        stepOneView = inflater.inflate(R.layout.remote_step_one, null);
        stepTwoView = inflater.inflate(R.layout.remote_step_two, null);
        stepThreeView = inflater.inflate(R.layout.remote_step_three, null);

        stepOneView.findViewById(R.id.remoteNumber0).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber1).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber2).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber3).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber4).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber5).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber6).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber7).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber8).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumber9).setOnClickListener(this);
        stepOneView.findViewById(R.id.remoteNumberOK).setOnClickListener(this);

        stepTwoView.findViewById(R.id.remoteCountAdd).setOnClickListener(this);
        stepTwoView.findViewById(R.id.remoteCountSubtract).setOnClickListener(this);
        stepTwoView.findViewById(R.id.remoteResetCount).setOnClickListener(this);

        stepThreeView.findViewById(R.id.remoteTimeStart).setOnClickListener(this);
        stepThreeView.findViewById(R.id.remoteTimeStop).setOnClickListener(this);
        stepThreeView.findViewById(R.id.remoteResetTime).setOnClickListener(this);
    }

    private void initData() {
        vibrator = (android.os.Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Both flags are taken from the device's cached screen parameters, not read from the card
        // again.
        screenOn = device.getScreenParams().getScreenStatus();
        switchEnabled = device.getScreenParams().getEnable();
        remoteCommandClient = new CommandSender(device);
        numberInput = new StringBuilder();
        pageViews = new ArrayList<>();
        pageViews.add(stepOneView);
        pageViews.add(stepTwoView);
        pageViews.add(stepThreeView);
        // The listener is added before the adapter is set, so the page indicator tracks the pager
        // from the first selection onward.
        viewPager.addOnPageChangeListener(new RemotePageChangeListener());
        PagerAdapter adapter = new RemoteStepPagerAdapter();
        viewPager.setAdapter(adapter);

        // Shows the starting power state; after this, the handler's code 291 keeps the icon in
        // sync.
        if (screenOn) {
            switchImage.setImageResource(R.drawable.remote_on);
        }
        else {
            switchImage.setImageResource(R.drawable.remote_off);
        }
    }

    @Override
    public void onClick(View v) {
        if ("0.0.0.0".equals(device.getNetParams().getIpAddress()) || !device.isOnline()) {
            Toast.makeText(activity, getResources().getString(R.string.device_isNotOnline), Toast.LENGTH_SHORT).show();
            return;
        }

        // Clicks are dropped, not queued, while a command runs, so rapid taps cannot stack
        // commands on the card.
        if (busy) {
            Log.d("RemoteActivity", "onClick::task is running!");
            return;
        }

        // Pattern {0, 100} with repeat -1 gives one 100 ms buzz with no delay and no repeat.
        vibrator.vibrate(new long[]{0, 100}, -1);
        switch (v.getId()) {
            case R.id.btnProgramPreview:
                runInBackground(programPreviewTask);
                break;
            case R.id.btnProgramNext:
                runInBackground(programNextTask);
                break;
            case R.id.btn_list_loop:
                runInBackground(listLoopTask);
                break;
            case R.id.btn_single_loop:
                runInBackground(singleLoopTask);
                break;
            case R.id.remoteCountAdd:
                runInBackground(countAddTask);
                break;
            case R.id.remoteCountSubtract:
                runInBackground(countSubtractTask);
                break;
            case R.id.remoteResetCount:
                runInBackground(countResetTask);
                break;
            case R.id.remoteTimeStart:
                runInBackground(timeStartTask);
                break;
            case R.id.remoteTimeStop:
                runInBackground(timeStopTask);
                break;
            case R.id.remoteResetTime:
                runInBackground(timeResetTask);
                break;
            // Digit presses send nothing right away; they extend the input and restart the
            // countdown that later sends it.
            case R.id.remoteNumber0:
                numberInput.append("0");
                restartNumberTimer();
                break;
            case R.id.remoteNumber1:
                numberInput.append("1");
                restartNumberTimer();
                break;
            case R.id.remoteNumber2:
                numberInput.append("2");
                restartNumberTimer();
                break;
            case R.id.remoteNumber3:
                numberInput.append("3");
                restartNumberTimer();
                break;
            case R.id.remoteNumber4:
                numberInput.append("4");
                restartNumberTimer();
                break;
            case R.id.remoteNumber5:
                numberInput.append("5");
                restartNumberTimer();
                break;
            case R.id.remoteNumber6:
                numberInput.append("6");
                restartNumberTimer();
                break;
            case R.id.remoteNumber7:
                numberInput.append("7");
                restartNumberTimer();
                break;
            case R.id.remoteNumber8:
                numberInput.append("8");
                restartNumberTimer();
                break;
            case R.id.remoteNumber9:
                numberInput.append("9");
                restartNumberTimer();
                break;
            // OK sends the number at once through the executor instead of waiting for the timer.
            case R.id.remoteNumberOK:
                runInBackground(numberOkTask);
                break;
            case R.id.btnBrightAdd:
                // Manual steps are refused when the cached brightness mode is Auto, which is
                // checked before any network call is made.
                if (device.getScreenParams().getBrightType() == BrightModel.BrightType.Auto) {
                    Toast.makeText(activity, getResources().getString(R.string.remote_bright_info), Toast.LENGTH_SHORT).show();
                    return;
                }
                runInBackground(brightAddTask);
                break;
            case R.id.btnBrightSubtract:
                if (device.getScreenParams().getBrightType() == BrightModel.BrightType.Auto) {
                    Toast.makeText(activity, getResources().getString(R.string.remote_bright_info), Toast.LENGTH_SHORT).show();
                    return;
                }
                runInBackground(brightSubtractTask);
                break;
            case R.id.remoteBtn:
                // The schedule check applies only when turning the screen on with timed switching
                // enabled; turning it off is never blocked.
                if (!screenOn && switchEnabled) {
                    int switchOnTime = device.getScreenParams().getSwitchOnTime();
                    int switchOffTime = device.getScreenParams().getSwitchOffTime();
                    int nowTime = DateUtils.toSecondsOfDay(Calendar.getInstance());
                    // Turning on is blocked outside the on window. For a same-day window (off
                    // later than on, for example on=28800 and off=72000), now=79200 is blocked.
                    // For a window that wraps past midnight (on=72000, off=28800), now=36000 is
                    // blocked. Equal on and off times never block.
                    if ((switchOffTime > switchOnTime && (nowTime < switchOnTime || nowTime >= switchOffTime)) || (switchOnTime > switchOffTime && nowTime >= switchOffTime && nowTime < switchOnTime)) {
                        busy = false;
                        Toast.makeText(activity, getResources().getString(R.string.switch_in_off_time), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                runInBackground(switchTask);
                break;
            default:
                break;
        }
    }

    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Requests the opposite of the current state. screenOn is flipped only on success, so
            // a failed request leaves both the flag and the icon unchanged.
            ResultMsg msg = remoteCommandClient.switchScreen(screenOn ? ScreenSwitch.OFF : ScreenSwitch.ON);
            if (msg.isSuccess()) {
                screenOn = !screenOn;
                handler.sendEmptyMessage(291);
            }
            else {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable listLoopTask = new Runnable() {
        @Override
        public void run() {
            // The list-loop button sends play mode 1 and the single-loop button sends 0. Only a
            // failure is reported back, as a timeout toast.
            ResultMsg msg = remoteCommandClient.setPlayMode(1);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable singleLoopTask = new Runnable() {
        @Override
        public void run() {
            ResultMsg msg = remoteCommandClient.setPlayMode(0);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable programPreviewTask = new Runnable() {
        @Override
        public void run() {
            // Sends the fixed value 65535 through the same switchProgram call that numbered entry
            // uses. Only a failure is reported.
            ResultMsg msg = remoteCommandClient.switchProgram(65535);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable programNextTask = new Runnable() {
        @Override
        public void run() {
            // Sends the fixed value 1048574 through switchProgram. As with the other buttons, only
            // a failure is reported.
            ResultMsg msg = remoteCommandClient.switchProgram(1048574);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable countAddTask = new Runnable() {
        @Override
        public void run() {
            // The count and time tasks below differ only in the CountTimeType they pass. Each one
            // reports a failure with the timeout toast and then clears busy.
            ResultMsg msg = remoteCommandClient.controlCountTime(CountTimeType.COUNT_ADD);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable countSubtractTask = new Runnable() {
        @Override
        public void run() {
            ResultMsg msg = remoteCommandClient.controlCountTime(CountTimeType.COUNT_SUBTRACT);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable countResetTask = new Runnable() {
        @Override
        public void run() {
            ResultMsg msg = remoteCommandClient.controlCountTime(CountTimeType.COUNT_RESET);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable timeStartTask = new Runnable() {
        @Override
        public void run() {
            ResultMsg msg = remoteCommandClient.controlCountTime(CountTimeType.TIME_START);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable timeStopTask = new Runnable() {
        @Override
        public void run() {
            ResultMsg msg = remoteCommandClient.controlCountTime(CountTimeType.TIME_STOP);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable timeResetTask = new Runnable() {
        @Override
        public void run() {
            ResultMsg msg = remoteCommandClient.controlCountTime(CountTimeType.TIME_RESET);
            if (!msg.isSuccess()) {
                handler.sendEmptyMessage(293);
            }
            busy = false;
        }
    };

    private Runnable numberOkTask = new Runnable() {
        @Override
        public void run() {
            // Stops the pending timer send so the same digits are not sent a second time after OK.
            tapCount = 0;
            if (tapTimer != null) {
                tapTimer.cancel();
            }
            // If there are no digits, OK does nothing more than clear busy; the displayed index is
            // not hidden in this case.
            if (numberInput == null || "".equals(numberInput.toString())) {
                busy = false;
                return;
            }

            // Only the first three digits count. For example, "1234" is cut to "123" and sends
            // 122, while "0" or "000" parse to 0 and send nothing.
            if (numberInput.length() > 3) {
                numberInput = numberInput.delete(3, numberInput.length());
            }
            int number = Integer.valueOf(numberInput.toString());
            number = number > 999 ? 999 : number;
            if (number > 0) {
                // Typed numbers start at 1 and the card's index starts at 0, so typing "12"
                // selects index 11.
                number--;
                ResultMsg msg = remoteCommandClient.switchProgram(number);
                if (!msg.isSuccess()) {
                    handler.sendEmptyMessage(293);
                }
            }
            // The input is reset and the index hidden even when the command fails, so the next
            // digit starts a new number.
            numberInput = new StringBuilder();
            handler.sendEmptyMessage(292);
            busy = false;
        }
    };

    private Runnable brightAddTask = new Runnable() {
        @Override
        public void run() {
            try {
                // A null result means the fetch failed and fetchBrightness has already queued the
                // timeout toast, so nothing is saved.
                BrightSettingsViewModel viewModel = fetchBrightness();
                if (viewModel != null) {
                    // Ensures the model carries the card before saveBrightSettings passes it to
                    // CardSettings.setBrightness.
                    if (viewModel.getCard() == null) {
                        viewModel.setCard(device);
                    }
                    int bright = viewModel.getPercent();
                    if (viewModel.getType() == BrightModel.BrightType.Default) {
                        // Steps up by 10 and clamps the result to 2..100. For example, 95 becomes
                        // 100 and 40 becomes 50.
                        bright = bright + 10 < 2 ? 2 : bright + 10 > 100 ? 100 : bright + 10;
                        viewModel.setPercent(bright);
                    }
                    else if (viewModel.getType() == BrightModel.BrightType.ByTimePeriod) {
                        int currentTimeInterval = 0;
                        // Expects exactly three timed entries; a shorter list throws here, and the
                        // catch below logs the error and clears busy.
                        List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = viewModel.getViewModels();
                        BrightSettingsViewModel.BrightItemViewModel oneBright = itemViewModels.get(0);
                        BrightSettingsViewModel.BrightItemViewModel twoBright = itemViewModels.get(1);
                        BrightSettingsViewModel.BrightItemViewModel threeBright = itemViewModels.get(2);
                        List<BrightSettingsViewModel.BrightItemViewModel> settingsViewModel = new ArrayList<>();
                        settingsViewModel.add(oneBright);
                        settingsViewModel.add(twoBright);
                        settingsViewModel.add(threeBright);
                        // Sorts a copy of the three entries by start time in ascending order,
                        // leaving itemViewModels in its original order for the write-back.
                        for (int i = 0; i < settingsViewModel.size(); i++) {
                            for (int j = i + 1; j < settingsViewModel.size(); j++) {
                                if (settingsViewModel.get(i).getTime().getTime() > settingsViewModel.get(j).getTime().getTime()) {
                                    BrightSettingsViewModel.BrightItemViewModel settingsViewModel1 = settingsViewModel.get(j);
                                    settingsViewModel.set(j, settingsViewModel.get(i));
                                    settingsViewModel.set(i, settingsViewModel1);
                                }
                            }
                        }
                        // Epoch seconds modulo 86400 give a second-of-day value that can be
                        // compared with each entry's start time reduced the same way.
                        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000 % 86400;
                        bright = settingsViewModel.get(0).getPercent();
                        long inTime0 = settingsViewModel.get(0).getTime().getTime() / 1000 % 86400;
                        long inTime1 = settingsViewModel.get(1).getTime().getTime() / 1000 % 86400;
                        long inTime2 = settingsViewModel.get(2).getTime().getTime() / 1000 % 86400;
                        // When now is before the earliest start, replacing it with 16777216, a
                        // value above any remainder of 86400, lets every enabled entry pass the
                        // time test. The latest enabled entry in sorted order then wins.
                        if (nowTime < inTime0) {
                            nowTime = 16777216;
                        }
                        // The three checks run in start order, so the last enabled entry whose
                        // start has passed decides both the slot and the base value.
                        if (nowTime >= inTime0 && inTime0 < 16777215 && settingsViewModel.get(0).getIsEnable()) {
                            // indexOf maps the sorted entry back to its position in the original
                            // list, which selects oneBright, twoBright or threeBright below.
                            currentTimeInterval = itemViewModels.indexOf(settingsViewModel.get(0));
                            bright = settingsViewModel.get(0).getPercent();
                        }
                        if (nowTime >= inTime1 && inTime1 < 16777215 && settingsViewModel.get(1).getIsEnable()) {
                            currentTimeInterval = itemViewModels.indexOf(settingsViewModel.get(1));
                            bright = settingsViewModel.get(1).getPercent();
                        }
                        if (nowTime >= inTime2 && inTime2 < 16777215 && settingsViewModel.get(2).getIsEnable()) {
                            currentTimeInterval = itemViewModels.indexOf(settingsViewModel.get(2));
                            bright = settingsViewModel.get(2).getPercent();
                        }
                        // The slot stays 0 when no enabled entry matched; in that case, the first
                        // item is rebuilt using the earliest entry's value as its base.
                        if (currentTimeInterval == 0) {
                            bright = bright + 10 < 2 ? 2 : bright + 10 > 100 ? 100 : bright + 10;
                            // A new item replaces the old one, keeping its enabled flag and start
                            // time and changing only the percent.
                            oneBright = viewModel.new BrightItemViewModel(oneBright.getIsEnable(), oneBright.getTime(), bright);
                        }
                        else if (currentTimeInterval == 1) {
                            bright = bright + 10 < 2 ? 2 : bright + 10 > 100 ? 100 : bright + 10;
                            twoBright = viewModel.new BrightItemViewModel(twoBright.getIsEnable(), twoBright.getTime(), bright);
                        }
                        else if (currentTimeInterval == 2) {
                            bright = bright + 10 < 2 ? 2 : bright + 10 > 100 ? 100 : bright + 10;
                            threeBright = viewModel.new BrightItemViewModel(threeBright.getIsEnable(), threeBright.getTime(), bright);
                        }
                        // The list held by the model is refilled in its original order, so
                        // saveBrightSettings reads the adjusted values from it.
                        itemViewModels.clear();
                        itemViewModels.add(oneBright);
                        itemViewModels.add(twoBright);
                        itemViewModels.add(threeBright);
                    }
                    saveBrightSettings(viewModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both success and exception, so a failed brightness step never leaves the
            // remote locked.
            busy = false;
        }
    };

    private Runnable brightSubtractTask = new Runnable() {
        @Override
        public void run() {
            try {
                BrightSettingsViewModel viewModel = fetchBrightness();
                // Unlike the add task, this task exits early on a null model; it still clears busy
                // before returning.
                if (viewModel == null) {
                    busy = false;
                    return;
                }
                if (viewModel.getCard() == null) {
                    viewModel.setCard(device);
                }
                int bright = viewModel.getPercent();
                if (viewModel.getType() == BrightModel.BrightType.Default) {
                    // Steps down by 10 and clamps the result to 2..100. For example, 5 becomes 2
                    // and 40 becomes 30.
                    bright = bright - 10 < 2 ? 2 : bright - 10 > 100 ? 100 : bright - 10;
                    viewModel.setPercent(bright);
                }
                else if (viewModel.getType() == BrightModel.BrightType.ByTimePeriod) {
                    int currentTimeInterval = 0;
                    List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = viewModel.getViewModels();
                    BrightSettingsViewModel.BrightItemViewModel oneBright = itemViewModels.get(0);
                    BrightSettingsViewModel.BrightItemViewModel twoBright = itemViewModels.get(1);
                    BrightSettingsViewModel.BrightItemViewModel threeBright = itemViewModels.get(2);
                    List<BrightSettingsViewModel.BrightItemViewModel> settingsViewModel = new ArrayList<>();
                    settingsViewModel.add(oneBright);
                    settingsViewModel.add(twoBright);
                    settingsViewModel.add(threeBright);
                    for (int i = 0; i < settingsViewModel.size(); i++) {
                        for (int j = i + 1; j < settingsViewModel.size(); j++) {
                            if (settingsViewModel.get(i).getTime().getTime() > settingsViewModel.get(j).getTime().getTime()) {
                                BrightSettingsViewModel.BrightItemViewModel settingsViewModel1 = settingsViewModel.get(j);
                                settingsViewModel.set(j, settingsViewModel.get(i));
                                settingsViewModel.set(i, settingsViewModel1);
                            }
                        }
                    }
                    // From here on, the slot selection matches brightAddTask exactly; only the
                    // direction of the step differs.
                    long nowTime = Calendar.getInstance().getTimeInMillis() / 1000 % 86400;
                    bright = settingsViewModel.get(0).getPercent();
                    long inTime0 = settingsViewModel.get(0).getTime().getTime() / 1000 % 86400;
                    long inTime1 = settingsViewModel.get(1).getTime().getTime() / 1000 % 86400;
                    long inTime2 = settingsViewModel.get(2).getTime().getTime() / 1000 % 86400;
                    if (nowTime < inTime0) {
                        nowTime = 16777216;
                    }
                    if (nowTime >= inTime0 && inTime0 < 16777215 && settingsViewModel.get(0).getIsEnable()) {
                        currentTimeInterval = itemViewModels.indexOf(settingsViewModel.get(0));
                        bright = settingsViewModel.get(0).getPercent();
                    }
                    if (nowTime >= inTime1 && inTime1 < 16777215 && settingsViewModel.get(1).getIsEnable()) {
                        currentTimeInterval = itemViewModels.indexOf(settingsViewModel.get(1));
                        bright = settingsViewModel.get(1).getPercent();
                    }
                    if (nowTime >= inTime2 && inTime2 < 16777215 && settingsViewModel.get(2).getIsEnable()) {
                        currentTimeInterval = itemViewModels.indexOf(settingsViewModel.get(2));
                        bright = settingsViewModel.get(2).getPercent();
                    }
                    if (currentTimeInterval == 0) {
                        // The lower bound of 2 means repeated presses settle at 2 percent and
                        // never reach 0.
                        bright = bright - 10 < 2 ? 2 : bright - 10 > 100 ? 100 : bright - 10;
                        oneBright = viewModel.new BrightItemViewModel(oneBright.getIsEnable(), oneBright.getTime(), bright);
                    }
                    else if (currentTimeInterval == 1) {
                        bright = bright - 10 < 2 ? 2 : bright - 10 > 100 ? 100 : bright - 10;
                        twoBright = viewModel.new BrightItemViewModel(twoBright.getIsEnable(), twoBright.getTime(), bright);
                    }
                    else if (currentTimeInterval == 2) {
                        bright = bright - 10 < 2 ? 2 : bright - 10 > 100 ? 100 : bright - 10;
                        threeBright = viewModel.new BrightItemViewModel(threeBright.getIsEnable(), threeBright.getTime(), bright);
                    }
                    itemViewModels.clear();
                    itemViewModels.add(oneBright);
                    itemViewModels.add(twoBright);
                    itemViewModels.add(threeBright);
                }
                saveBrightSettings(viewModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            busy = false;
        }
    };

    private BrightSettingsViewModel fetchBrightness() {
        try {
            // The ResultMsg carries the card id and context for the read; the sync ordinal selects
            // how CardSettings.getBrightness obtains the result.
            ResultMsg resultMsg = new ResultMsg(device.getCardId(),activity);
            resultMsg.setContext(activity);
            CardSettings cardSettings = new CardSettings();
            // The cast assumes getBrightness returns a BrightSettingsViewModel; any other result
            // throws and ends in the catch below.
            BrightSettingsViewModel viewModel = (BrightSettingsViewModel) cardSettings.getBrightness(resultMsg, GetResultType.FromSyncType.ordinal());
            return viewModel;

        } catch (Exception e) {
            e.printStackTrace();
            // Runs on the executor thread, so the failure is reported through the handler and not
            // by a direct toast.
            handler.sendEmptyMessage(293);
        }
        return null;
    }

    @Override
    protected CardType getCardType() {
        return CardType.SIMPLE_COLOR;
    }

    private class RemotePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Besides updating currentPage, this method highlights the dot for the selected page
            // in the remoteTag layout and greys all the other dots.
            currentPage = position;
            LinearLayout tagLayout = (LinearLayout) findViewById(R.id.remoteTag);
            // Each child of remoteTag must be an ImageView, and there must be at least as many
            // children as pages.
            ImageView currentImageView = (ImageView) tagLayout.getChildAt(position);
            currentImageView.setImageResource(R.drawable.oval_666);
            for (int i = 0; i < tagLayout.getChildCount(); i++) {
                if (i != position) {
                    ImageView imageView = (ImageView) tagLayout.getChildAt(i);
                    imageView.setImageResource(R.drawable.oval_bg_find_wifi_other);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class RemoteStepPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always three pages, from the list filled in initData.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so comparing references is
            // enough to match a key to its view.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // Returns the same view that was added, which isViewFromObject later matches by
            // reference.
            return pageViews.get(position);
        }
    }

    private void runInBackground(Runnable task) {
        // Recreates the executor after onDestroy has shut it down, so a late call still has a
        // thread to run on.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // busy is set on the calling thread before the task is queued, so a second click in the
        // same frame is already rejected.
        busy = true;
        executor.execute(task);
    }

    private void saveBrightSettings(BrightSettingsViewModel vm) {
        Log.d("RemoteActivity","setBright::" + vm.getPercent());
        CardSettings settings = new CardSettings();
        // The card is written first; the local copies are updated only if this returns success.
        ResultMsg resultMsg = settings.setBrightness(vm);

        try {
            if (resultMsg.isSuccess()) {
                // Assumes the device object is a SimpleColorCard, which is the type onCreate
                // requires before this screen is set up.
                SimpleColorCard card = (SimpleColorCard) device;
                SimpleColorCard.BrightNessParams bright = card.getBrightNessParams();
                // Reads all three timed entries even in Default mode, so the model must always
                // carry three items.
                List<BrightSettingsViewModel.BrightItemViewModel> timedBrightness = vm.getViewModels();
                BrightSettingsViewModel.BrightItemViewModel bright1 = timedBrightness.get(0);
                BrightSettingsViewModel.BrightItemViewModel bright2 = timedBrightness.get(1);
                BrightSettingsViewModel.BrightItemViewModel bright3 = timedBrightness.get(2);
                JSONObject brightJson = new JSONObject();
                // The type is stored as its ordinal and the times as seconds, the same form used
                // by bright.sync and by the file written below.
                brightJson.put("brightType", vm.getType().ordinal());
                brightJson.put("defaultBrightValue", vm.getPercent());
                brightJson.put("isFirstBrightEnable", bright1.getIsEnable());
                brightJson.put("isSecondBrightEnable", bright2.getIsEnable());
                brightJson.put("isThirdBrightEnable", bright3.getIsEnable());
                brightJson.put("firstBrightValue", bright1.getPercent());
                brightJson.put("secondBrightValue", bright2.getPercent());
                brightJson.put("thirdBrightValue", bright3.getPercent());
                brightJson.put("firstBrightTimeSeconds", DateUtils.timeToSeconds(bright1.getTime()));
                brightJson.put("secondBrightTimeSeconds", DateUtils.timeToSeconds(bright2.getTime()));
                brightJson.put("thirdBrightTimeSeconds", DateUtils.timeToSeconds(bright3.getTime()));
                // Updates the in-memory card so later reads, such as the Auto check in onClick,
                // see the new values without asking the card again.
                bright.sync(brightJson);

                //本地
                String file = FileHelper.getConfigFilePath(activity, device, FileHelper.ConfigType.Luminance);
                // Saves the same JSON to this card's luminance config file on the device.
                FileHelper.writeData(brightJson.toString(), file);
            }
            else {
                // A rejected write leaves the device object and the local file untouched and shows
                // the timeout toast.
                handler.sendEmptyMessage(293);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartNumberTimer() {
        // Updates the visible number on every digit, before the countdown is restarted.
        showProgramIndex();
        // Resetting the count and replacing the timer means only the most recent digit's countdown
        // can fire.
        tapCount = 0;
        if (tapTimer != null) {
            tapTimer.cancel();
        }
        // A daemon timer thread will not keep the process alive if the activity goes away while it
        // is pending.
        tapTimer = new Timer(true);
        // Sends the typed program number once no digit has been entered for three ticks
        tapTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With delay 0 and period 1000, the first tick runs at once, so the third tick,
                // and the send, comes about two seconds after the last digit.
                tapCount++;
                if (tapCount < 3) {
                    return;
                }

                tapCount = 0;
                if (tapTimer != null) {
                    tapTimer.cancel();
                }
                // Blocks other buttons while the number is being sent from the timer thread,
                // because this path does not go through runInBackground.
                busy = true;
                if (numberInput == null || "".equals(numberInput.toString())) {
                    if (tapTimer != null) {
                        tapTimer.cancel();
                    }
                    busy = false;
                    return;
                }

                // Uses the same three-digit cut and minus-one mapping as numberOkTask. For
                // example, "7" sends index 6 and "0" sends nothing.
                if (numberInput.length() > 3) {
                    numberInput = numberInput.delete(3, numberInput.length());
                }
                int number = Integer.valueOf(numberInput.toString());
                number = number > 999 ? 999 : number;
                if (number > 0) {
                    number--;
                    ResultMsg msg = remoteCommandClient.switchProgram(number);
                    if (!msg.isSuccess()) {
                        handler.sendEmptyMessage(293);
                    }
                }
                busy = false;
                numberInput = new StringBuilder();
                // The view is hidden through the handler because this code runs on the timer
                // thread, not the UI thread.
                handler.sendEmptyMessage(292);
            }
        }, 0, 1000);
    }

    private void showProgramIndex() {
        TextView programIndex = (TextView) findViewById(R.id.txtProgramIndex);
        // A hidden view is cleared and shown again, so the first digit of a new number does not
        // flash the old text.
        if (programIndex.getVisibility() == View.GONE) {
            programIndex.setText("");
            programIndex.setVisibility(View.VISIBLE);
        }
        String index = numberInput.toString();
        // Only the first three digits are shown, matching what gets sent. For example, "12345"
        // displays as "123".
        if (index.length() > 3) {
            index = index.substring(0, 3);
        }
        ((TextView) findViewById(R.id.txtProgramIndex)).setText(index);
    }

    private void hideProgramIndex() {
        TextView programIndex = (TextView) findViewById(R.id.txtProgramIndex);
        // The hide animation runs on the view while it is marked GONE right away.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.view_hidden);
        programIndex.startAnimation(animation);
        programIndex.setVisibility(View.GONE);
    }
}
