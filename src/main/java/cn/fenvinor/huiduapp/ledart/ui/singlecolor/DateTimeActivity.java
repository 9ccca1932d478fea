/*
 * Lets the user set a simple-color card's clock, either to the phone's current time or to a date
 * and time picked by hand. The UI thread keeps one shared Calendar: the pickers write into it and
 * the two rows display it. The auto switch decides whether syncTime overwrites it with the current
 * time before sending. A submit runs several checks first and then starts syncTime on a worker
 * thread. The result comes back through DateTimeHandler to handleResult, which closes the page on
 * success and otherwise restores the action buttons.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.listener.ActionCallback;
import cn.fenvinor.huiduapp.ledart.listener.ClickThrottleListener;
import cn.fenvinor.huiduapp.ledart.entity.option.ActionState;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingRow_Date;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.CardSettings;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 单色屏 - 设备时间
 */

public class DateTimeActivity extends BaseSettingActivity implements ActionCallback {
    /**
     * The card the time is sent to; it stays null when the base page's device is not a
     * SimpleColorCard, and onCardPicked can replace it.
     */
    private SimpleColorCard card;
    /**
     * True means the picked date and time are ignored and the current time is sent instead.
     */
    private boolean autoTime;
    private Runnable syncRunnable;
    private Thread syncThread;
    /**
     * Holds the picked date and time; it is read on the worker thread in syncTime and written on
     * the UI thread by the pickers.
     */
    private Calendar calendar;
    private DateTimeHandler handler;

    private SettingRow_Date dateRow, timeRow;
    private CustomSwitch autoSwitch;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters. initData creates calendar before initViews formats it, and
        // handler and syncRunnable must exist before any submit.
        initData();
        initViews();
        initHandler();
        initRunnable();
    }

    private void initData() {
        if (device instanceof SimpleColorCard) {
            card = (SimpleColorCard) device;
        }

        calendar = Calendar.getInstance();
    }

    public void initViews() {
        inflateContent(R.layout.activity_ledart_sc_date_time);

        autoSwitch = findViewById(R.id.auto_switch);
        dateRow = findViewById(R.id.row_date);
        timeRow = findViewById(R.id.row_time);

        autoSwitch.setOnCheckedChangeListener(this::onAutoSwitchChanged);
        dateRow.setOnClickListener(new ClickThrottleListener(this::onDateRowClick));
        timeRow.setOnClickListener(new ClickThrottleListener(this::onTimeRowClick));
        /* Setup initial values. */
        updateDateText();
        updateTimeText();
        // autoTime is also assigned directly, so it starts true whether or not setChecked notifies
        // the listener.
        autoSwitch.setChecked(true);
        autoTime = true;
        /* Finish bindings. */
        setPageListener(this);
    }

//=========================================================================
// Interfaces
//=========================================================================

    private void onAutoSwitchChanged(CustomSwitch ignore, boolean isChecked) {
        autoTime = isChecked;
        // The rows can only be edited while automatic time is off.
        findViewById(R.id.row_date).setEnabled(!autoTime);
        findViewById(R.id.row_time).setEnabled(!autoTime);
    }

    private void onDateRowClick(View ignore) {
        CalendarPickerDialog dialog = new CalendarPickerDialog();

        // Calendar.MONTH is zero-based, so the dialog receives the same zero-based month that
        // onDateSet later writes back with calendar.set.
        dialog.setDate(calendar.get(Calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DATE));
        dialog.setDateSetListener(this::onDateSet);
        dialog.show(fragmentManager, "datePicker");
    }

    private void onDateSet(final CalendarPickerDialog ignore, final int y, final int m, final int d) {
        // Only year, month and day change; the hour, minute and second already set stay as they
        // were.
        calendar.set(y, m, d);
        updateDateText();
    }

    private void onTimeRowClick(View ignore) {
        CalendarPickerDialog dialog = new CalendarPickerDialog();

        dialog.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        dialog.setTimeSetListener(this::onTimeSet);
        dialog.show(fragmentManager, "timePicker");
    }

    private void onTimeSet(final CalendarPickerDialog ignore, final int h, final int m, final int s) {
        // Each field is set on its own so the date part of the shared calendar is left untouched.
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        calendar.set(Calendar.SECOND, s);

        updateTimeText();
    }

    private void initHandler() {
        // The handler is created in onCreate on the main thread, so handleResult runs there and
        // may touch views.
        handler = new DateTimeHandler(this);
    }

    private void handleResult(final Message msg) {
        int state = msg.what;
        // syncTime sends the state's ordinal as msg.what, and mapIntToValue turns that number back
        // into a TransmitState.
        TransmitState transmitState = TransmitState.mapIntToValue(msg.what);

        if (transmitState == TransmitState.SUCCESS) {
            Toast.makeText(activity, R.string.sc_ts_datetime_success, Toast.LENGTH_SHORT).show();
            // On success the page closes. Every other state shows its message and returns to the
            // action buttons so the user can try again.
            finish();

        } else {
            String msgString = transmitState.getMessage(activity);

            Toast.makeText(activity, msgString, Toast.LENGTH_SHORT).show();
            setDisplayedChild(ActionState.ACTIONS);
        }
    }

//=========================================================================
// Data Operations
//=========================================================================

    private void initRunnable() {
        syncRunnable = this::syncTime;
    }

    private void syncTime() {
        if (autoTime) {
            // In automatic mode the time is read when the worker runs, not when the button was
            // tapped.
            calendar.setTime(Calendar.getInstance().getTime());
        }

        // Do update
        CardSettings mCardSettings = new CardSettings();

        TimeSettingsModel model = new TimeSettingsModel(card, calendar);

        try {
            ResultMsg msg = mCardSettings.setTime(model);
            // The result is handed to the main thread. msg.what carries the state ordinal, and the
            // ResultMsg rides along as obj.
            handler.obtainMessage(msg.getState().ordinal(), msg).sendToTarget();

        } catch (Exception e) {
            // Any exception is posted to the main thread, which shows it and restores the actions.
            handler.post(() -> {
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                setDisplayedChild(ActionState.ACTIONS);
            });
        }
    }

    private void updateDateText() {
        // Chinese locales show year-month-day with dashes. Every other language shows
        // month/day/year with slashes.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        String lang = getResources().getConfiguration().locale.getLanguage();

        switch (lang) {
            case "zh":
                dateRow.setMinorTitle(sdf1.format(calendar.getTime()));
                break;

                default:
                dateRow.setMinorTitle(sdf2.format(calendar.getTime()));
                break;
        }
    }

    private void updateTimeText() {
        // Uses a 24-hour clock with seconds, in the same format for every locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        timeRow.setMinorTitle(sdf.format(calendar.getTime()));
    }

//=========================================================================
// Actions
//=========================================================================

    @Override
    public void onSmartButtonClick() {
        // The busy state is shown first, and each rejecting branch below switches back to ACTIONS
        // itself.
        setDisplayedChild(ActionState.BUSY);

        String name = card.getName();
        String vitualName = getString(R.string.vitualDevice);//判断是否是虚拟屏

        String msg = CardUtils.getNetworkStatusMessage(activity, card);

        if (name.equals(vitualName)) {
            String text = getString(R.string.sc_ts_noCommitWithVirtualDevice);

            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            setDisplayedChild(ActionState.ACTIONS);

        } else if ("0.0.0.0".equals(ip)) {
            String usbDevice_noCommit = getString(R.string.usbDevice_noCommit);

            Toast.makeText(activity, usbDevice_noCommit, Toast.LENGTH_SHORT).show();
            setDisplayedChild(ActionState.ACTIONS);

        } else if (!msg.equals("true")) {
            //Toast提示，原因
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            setDisplayedChild(ActionState.ACTIONS);

        } else {
            if (syncThread != null) {
                syncThread = null;
            }
            // A new thread is started for every accepted submit, and it reports back through
            // handler.
            syncThread = new Thread(syncRunnable);
            syncThread.start();
        }
    }

    @Override
    public void onCardPicked(String id) {
        // An empty id, or an id that does not resolve to a SimpleColorCard, leaves the current
        // card in place and sends nothing.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        CardManager mCardManager = CardManager.getInstance();

        Object found = mCardManager.findCard(id);
        if (!(found instanceof SimpleColorCard)) {
            return;
        }
        card = (SimpleColorCard) found;

        // Picking a card submits right away, with all the same checks as a button tap.
        onSmartButtonClick();
    }

//=========================================================================
// Inherited
//=========================================================================

    @Override
    protected CardType getCardType() {
        return CardType.SIMPLE_COLOR;
    }

//=========================================================================
// Classes
//=========================================================================

    private static class DateTimeHandler extends Handler {
        /**
         * A weak reference, so a message still queued does not keep a closed activity in memory.
         */
        private WeakReference<DateTimeActivity> activityRef;

        public DateTimeHandler(final DateTimeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            DateTimeActivity activity = activityRef.get();
            // If the activity has already been collected, the result is dropped.
            if (activity == null) {
                return;
            }
            activity.handleResult(msg);
        }
    }

}
