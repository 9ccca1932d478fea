/*
 * onCreate binds a default seek bar and three period rows and then, when the page's device is a
 * SimpleColorCard, reads its settings on a worker thread. ResultHandler brings the read model back
 * to the main thread as message 0 and the write result as message 1. The smart button checks the
 * card, builds a model from the views on the main thread and writes it on another thread.
 * periodCalendars links the two halves: showModel fills it, pickTime edits it and buildModel reads
 * it.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.option.ActionState;
import cn.fenvinor.huiduapp.ledart.listener.ActionCallback;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingRow_Date;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.CardSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 单色屏亮度设置界面：默认亮度加三个时段亮度（BrightSettingsViewModel），经 CardSettings 读写，
 * 成功后同步到卡片的亮度参数并写入本地亮度配置文件。
 */
public class BrightnessActivity extends BaseSettingActivity implements ActionCallback {

    /**
     * Each period row reuses one layout, so its children are looked up inside these containers;
     * index i here is period i in the arrays below.
     */
    private static final int[] PERIOD_IDS = {R.id.ll_period_1, R.id.ll_period_2, R.id.ll_period_3};

    private SimpleColorCard card;
    private CustomSwitch periodSwitch;
    private SeekBar defaultSeek;
    private TextView defaultValue;
    private final CustomSwitch[] periodEnables = new CustomSwitch[3];
    private final SettingRow_Date[] periodTimes = new SettingRow_Date[3];
    private final SeekBar[] periodSeeks = new SeekBar[3];
    /**
     * Empty until showModel runs; onSmartButtonClick tests slot 0 to know that the values have
     * been read.
     */
    private final Calendar[] periodCalendars = new Calendar[3];
    private Handler handler;

    @Override
    protected CardType getCardType() {
        return CardType.SIMPLE_COLOR;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any worker thread starts, because those threads post their results
        // through it.
        handler = new ResultHandler(this);
        inflateContent(R.layout.activity_ledart_sc_brightness);
        periodSwitch = (CustomSwitch) findViewById(R.id.switch_period);
        defaultSeek = (SeekBar) findViewById(R.id.seek_default);
        defaultValue = (TextView) findViewById(R.id.tv_default_value);
        bindSeek(defaultSeek, defaultValue);
        for (int i = 0; i < 3; i++) {
            View period = findViewById(PERIOD_IDS[i]);
            periodEnables[i] = (CustomSwitch) period.findViewById(R.id.switch_enable);
            periodTimes[i] = (SettingRow_Date) period.findViewById(R.id.row_time);
            periodSeeks[i] = (SeekBar) period.findViewById(R.id.seek_value);
            bindSeek(periodSeeks[i], (TextView) period.findViewById(R.id.tv_value));
            final int index = i;
            periodTimes[i].setOnClickListener(v -> pickTime(index));
        }
        setPageListener(this);
        // For any other device, card stays null, no read is made and a fresh model's values are
        // shown.
        if (device instanceof SimpleColorCard) {
            card = (SimpleColorCard) device;
        }
        if (card != null) {
            setLoading(true);
            new Thread(this::fetchInBackground).start();
        } else {
            showModel(new BrightSettingsViewModel());
        }
    }

    /** The seek bar runs 0..99 for 1..100 %. */
    private void bindSeek(SeekBar seekBar, TextView valueText) {
        seekBar.setMax(99);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 0 shows 1% and progress 99 shows 100%.
                valueText.setText((progress + 1) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void pickTime(int index) {
        Calendar calendar = periodCalendars[index];
        CalendarPickerDialog dialog = new CalendarPickerDialog();
        // The picker opens at the period's current time.
        dialog.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        dialog.setTimeSetListener((dlg, h, m, s) -> {
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            calendar.set(Calendar.SECOND, s);
            // Only the calendar and its row change; nothing goes to the card until the smart
            // button is pressed.
            periodTimes[index].setMinorTitle(DateUtils.formatTime(calendar));
        });
        dialog.show(fragmentManager, "brightTime" + index);
    }

    /** Asks the card when it is online, otherwise reads the local luminance file (or defaults). */
    private void fetchInBackground() {
        ResultMsg resultMsg = new ResultMsg(uuid, activity);
        resultMsg.setContext(activity);
        resultMsg.setCardType(CardType.SIMPLE_COLOR);
        // An online card is read directly and an offline one from its saved file; the enum's
        // ordinal is passed as the int argument.
        GetResultType type = card.isOnline() ? GetResultType.FromSyncType : GetResultType.FromFileType;
        BrightModel model = new CardSettings().getBrightness(resultMsg, type.ordinal());
        handler.obtainMessage(0, model).sendToTarget();
    }

    private void showModel(BrightSettingsViewModel model) {
        setLoading(false);
        // Any type other than ByTimePeriod leaves the period switch off.
        periodSwitch.setChecked(model.getType() == BrightModel.BrightType.ByTimePeriod);
        // The percent is clamped to 1..100 and then shifted to a progress value: 40 gives 39, 0
        // gives 0 and 150 gives 99.
        defaultSeek.setProgress(Math.max(1, Math.min(100, model.getPercent())) - 1);
        List<BrightSettingsViewModel.BrightItemViewModel> items = model.getViewModels();
        for (int i = 0; i < 3; i++) {
            // Reads items 0..2, so the model must hold at least three items.
            BrightSettingsViewModel.BrightItemViewModel item = items.get(i);
            // A new Calendar is made for each period; the picker changes only hour, minute and
            // second, so the date part stays that of the item's time.
            periodCalendars[i] = Calendar.getInstance();
            periodCalendars[i].setTime(item.getTime());
            periodEnables[i].setChecked(item.getIsEnable());
            periodTimes[i].setMinorTitle(DateUtils.formatTime(periodCalendars[i]));
            periodSeeks[i].setProgress(Math.max(1, Math.min(100, item.getPercent())) - 1);
        }
    }

    private BrightSettingsViewModel buildModel() {
        BrightModel.BrightType type = periodSwitch.isChecked() ? BrightModel.BrightType.ByTimePeriod : BrightModel.BrightType.Default;
        // Progress is shifted back to a percent: progress 39 is sent as 40.
        BrightSettingsViewModel model = new BrightSettingsViewModel(card, type, defaultSeek.getProgress() + 1, null);
        List<BrightSettingsViewModel.BrightItemViewModel> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // BrightItemViewModel is an inner class, so each item is created on this model.
            items.add(model.new BrightItemViewModel(periodEnables[i].isChecked(), periodCalendars[i].getTime(),
                    periodSeeks[i].getProgress() + 1));
        }
        model.setViewModels(items);
        return model;
    }

    @Override
    public void onSmartButtonClick() {
        String cardStateMsg = CardUtils.getNetworkStatusMessage(activity, card);
        // The checks run in order: no card or the virtual device, then the default ip, then the
        // network state, which must be the text "true". Each failure only shows a toast.
        if (card == null || virtualDeviceName.equals(card.getName())) {
            Toast.makeText(activity, R.string.sc_ts_noCommitWithVirtualDevice, Toast.LENGTH_SHORT).show();
        } else if (defaultIp.equals(ip)) {
            Toast.makeText(activity, R.string.usbDevice_noCommit, Toast.LENGTH_SHORT).show();
        } else if (!"true".equals(cardStateMsg)) {
            Toast.makeText(activity, cardStateMsg, Toast.LENGTH_SHORT).show();
        } else if (periodCalendars[0] != null) { // null until showModel has the values read
            setDisplayedChild(ActionState.BUSY);
            // Built on the main thread because it reads the views; only the write runs on the
            // worker thread.
            BrightSettingsViewModel model = buildModel();
            new Thread(() -> commitInBackground(model)).start();
        }
    }

    /** On success the same values go to the card's brightness params and the Luminance config file. */
    private void commitInBackground(BrightSettingsViewModel model) {
        // Runs on the worker thread while the UI is in the BUSY state.
        ResultMsg result = new CardSettings().setBrightness(model);
        try {
            if (result.isSuccess()) {
                List<BrightSettingsViewModel.BrightItemViewModel> items = model.getViewModels();
                // The JSON holds the model's values, with brightType as an ordinal and each period
                // time as seconds from DateUtils.timeToSeconds.
                JSONObject json = new JSONObject();
                json.put("brightType", model.getType().ordinal());
                json.put("defaultBrightValue", model.getPercent());
                json.put("isFirstBrightEnable", items.get(0).getIsEnable());
                json.put("isSecondBrightEnable", items.get(1).getIsEnable());
                json.put("isThirdBrightEnable", items.get(2).getIsEnable());
                json.put("firstBrightValue", items.get(0).getPercent());
                json.put("secondBrightValue", items.get(1).getPercent());
                json.put("thirdBrightValue", items.get(2).getPercent());
                json.put("firstBrightTimeSeconds", DateUtils.timeToSeconds(items.get(0).getTime()));
                json.put("secondBrightTimeSeconds", DateUtils.timeToSeconds(items.get(1).getTime()));
                json.put("thirdBrightTimeSeconds", DateUtils.timeToSeconds(items.get(2).getTime()));
                // The params and the file get the same JSON, so the card in memory and the saved
                // file agree.
                card.getBrightNessParams().sync(json);
                FileHelper.writeData(json.toString(), FileHelper.getConfigFilePath(activity, card, FileHelper.ConfigType.Luminance));
            }
        } catch (Exception e) {
            // A JSON or file error is only printed; the message below still reports the card
            // write's own result.
            e.printStackTrace();
        }
        // Sent after every write, success or not, so handleSetResult decides what the UI does
        // next.
        handler.obtainMessage(1, result).sendToTarget();
    }

    private void handleSetResult(ResultMsg result) {
        if (result.isSuccess()) {
            Toast.makeText(activity, R.string.status_setLuminanceSuccess, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A result with no state is reported as UNKNOWN.
            TransmitState state = result.getState() == null ? TransmitState.UNKNOWN : result.getState();
            Toast.makeText(activity, state.getMessage(activity), Toast.LENGTH_SHORT).show();
            // Back to the action buttons so that the write can be tried again.
            setDisplayedChild(ActionState.ACTIONS);
        }
    }

    /** Retries with the card the device list returned. */
    @Override
    public void onCardPicked(String cardId) {
        if (TextUtils.isEmpty(cardId)) return;
        // findCard's result is cast to SimpleColorCard, so the id must belong to such a card.
        card = (SimpleColorCard) CardManager.getInstance().findCard(cardId);
        if (card == null) return;
        // Reruns the same checks and the write with the picked card.
        onSmartButtonClick();
    }

    private static class ResultHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a closed activity alive; if the
         * activity has been collected, the message is dropped.
         */
        private final WeakReference<BrightnessActivity> activityRef;

        ResultHandler(BrightnessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrightnessActivity activity = activityRef.get();
            if (activity == null) return;
            // 0 is the read result; any other what is treated as a write result.
            if (msg.what == 0) {
                activity.showModel((BrightSettingsViewModel) msg.obj);
            } else {
                activity.handleSetResult((ResultMsg) msg.obj);
            }
        }
    }
}
