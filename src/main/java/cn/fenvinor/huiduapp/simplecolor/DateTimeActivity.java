/*
 * Lets the user set a device's clock either from the phone's current time or from a date and time
 * picked in dialogs. onCreate finds the card from the "uuid" extra and reads the "ip" extra. It
 * builds one shared Calendar that both pickers edit and both rows display. On submit, guard checks
 * either show a toast and restore the action bar, or start a worker thread running `runnable`.
 * That runnable sends a TimeSettingsModel through ICard.setTime and posts the resulting state to
 * mHandler, which reports it on the main thread.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.simplifycolorprogram.adapter.TimeZoomListViewAdapter;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingActivity;
import cn.fenvinor.view.SettingRow_Date;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.simplecolor.LanguageModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds on SettingActivity, using its submit listener, action bar modes and contentContainer.
 */
public class DateTimeActivity extends SettingActivity{
    private String ip;
    private SimpleColorCard mDevice;
    private CustomSwitch mAutoSet;
    private SettingRow_Date mCustomDate;
    private SettingRow_Date mCustomTime;
    private Activity mActivity;
    private Calendar mCalendar;
    private Thread mThread;
    private LinearLayout time_zoom_two_stage;
    private ArrayList<Map<String, Object>> mTimeZoneList;
    private TimeZoomListViewAdapter mTimeZoomListViewAdapter;
    private ListView listView_time_zoom;
    /**
     * When the "ip" extra equals this value, the device is treated as USB-connected and submission
     * is refused.
     */
    private final  String usbIPAddress = "0.0.0.0";
    /**
     * Written by the switch listener on the UI thread and read by `runnable` on the worker thread,
     * hence volatile; it starts true to match the setChecked(true) at the end of onCreate.
     */
    private volatile boolean mAutoChecked = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sc_date_time);
        this.setTitle(this.getString(R.string.detail_operate_datetime));
        mDevice = (SimpleColorCard)CardManager.getInstance().getCard(this.getIntent().getStringExtra("uuid"));
        ip = this.getIntent().getStringExtra("ip");
        mCalendar = Calendar.getInstance();
        // Only seconds are cleared because the pickers set just hour and minute, so a custom time
        // is sent at minute precision; milliseconds keep whatever value getInstance gave.
        mCalendar.set(Calendar.SECOND, 0);

        this.mActivity = this;
        mAutoSet = (CustomSwitch)findViewById(R.id.auto_switch);
        mCustomDate = (SettingRow_Date)findViewById(R.id.row_date);
        mCustomTime = (SettingRow_Date)findViewById(R.id.row_time);
        // The rows must be looked up before these calls, which write mCalendar's current value
        // into them.
        updateCustomDate();
        updateCustomTime();
        initTimeZoneData();

        mAutoSet.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch customSwitch, boolean isChecked) {
                mAutoChecked = isChecked;
                // Automatic mode greys out the manual date and time rows; turning it off enables
                // them again.
                findViewById(R.id.row_date).setEnabled(!isChecked);
                findViewById(R.id.row_time).setEnabled(!isChecked);
            };
        });

        mCustomDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    DatePickerDialog  datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker gives a zero-based month, the same as Calendar.MONTH, so no
                        // conversion is needed; hour and minute already in mCalendar are kept.
                        mCalendar.set(year, monthOfYear, dayOfMonth);
                        updateCustomDate();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.show();
                // The dialog buttons exist only after show(), so this must follow it; a null
                // transformation keeps the button text as written instead of transformed to
                // capitals.
                datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTransformationMethod(null);
                datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTransformationMethod(null);
            }
        });

        mCustomTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mCalendar.set(Calendar.MINUTE, minute);
                        updateCustomTime();
                    }
                }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
                timePickerDialog.setCancelable(true);
                timePickerDialog.setCanceledOnTouchOutside(true);
                timePickerDialog.show();
                timePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTransformationMethod(null);
                timePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTransformationMethod(null);
            }
        });

        this.setOnSubmitListener(new OnSubmitListener() {
            @Override
            public void onSubmit() {
                // The BUSY mode holds until a result arrives: each refusal branch below sets
                // ACTIONS back at once, while the thread path leaves that to mHandler.
                DateTimeActivity.this.setActionBarMode(ActionBarMode.BUSY);
                String deviceName = mDevice.getName();
                String vitualDeviceName = getString(R.string.vitualDevice);
                // The status is checked before the branches, even for a virtual device; the string
                // "true" means the card is usable, and any other value is shown to the user as the
                // reason.
                String checkStatus = CardUtil.checkCardStatus(DateTimeActivity.this.mActivity,mDevice);
                if(deviceName.equals(vitualDeviceName)) {
                    String vitualAlter = getString(R.string.sc_ts_noCommitWithVirtualDevice);
                    Toast.makeText(mActivity,vitualAlter,Toast.LENGTH_SHORT).show();
                    DateTimeActivity.this.setActionBarMode(ActionBarMode.ACTIONS);
                }else if(usbIPAddress.equals(ip)){
                    String usbAlter = getString(R.string.usbDevice_noCommit);
                    Toast.makeText(mActivity,usbAlter,Toast.LENGTH_SHORT).show();
                    DateTimeActivity.this.setActionBarMode(ActionBarMode.ACTIONS);
                }else if(!checkStatus.equals("true")) {
                    Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
                    DateTimeActivity.this.setActionBarMode(ActionBarMode.ACTIONS);
                }else {
                    // Clearing the reference does not stop a thread that is still running; each
                    // submit starts a fresh thread.
                    if(mThread != null){
                        mThread = null;
                    }
                    mThread = new Thread(runnable);
                    mThread.start();
                }
            }
        });
        mAutoSet.setChecked(true);
    }

    /**
     * Each name entry is split on ';', with the part after it as "name" and the part before it as
     * "subname". Every name must contain a ';', and the value array must be at least as long as
     * the name array, or indexing throws.
     */
    private void initTimeZoneData() {
        mTimeZoneList = new ArrayList<Map<String, Object>>();
        String[] timeZoneNames = this.getResources().getStringArray(R.array.timezone_name);
        int[] timeZoneValues = this.getResources().getIntArray(R.array.timezone_value);
        for (int i = 0; i < timeZoneNames.length; i++) {
            Map<String,Object> item = new HashMap<String,Object>();
            String[] name = timeZoneNames[i].split(";");
            item.put("name", name[1]);

            // The first entry shows the phone's current UTC offset
            if (i == 0) {
                TimeZone timeZone = TimeZone.getDefault();
                // getOffset returns milliseconds at the given instant, so daylight saving is
                // included; dividing by 1000 gives seconds.
                int offset = timeZone.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000;
                if (offset == 0) {
                    name[0] = "(UTC)";
                } else {
                    // Example: an offset of 19800 gives hour 5 and min (19800-18000)/60 = 30, so
                    // the label is "(UTC+05:30)". An offset of -12600 uses its absolute value,
                    // giving "(UTC-03:30)".
                    int hour = Math.abs(offset) / 3600;
                    int min = (Math.abs(offset) - hour * 3600) / 60;
                    name[0] = "(UTC" + (offset > 0 ? "+" : "-") +
                            String.format("%02d", hour) +
                            ":" +
                            String.format("%02d", min) +
                            ")";
                }
            }

            item.put("subname", name[0]);
            item.put("value", timeZoneValues[i]);
            item.put("id",i);
            mTimeZoneList.add(item);
        }
    }

    boolean  isShowTomeZone = false;
    private void showTimeZoneDialog() {
        isClick = true;
        mTimeZoomListViewAdapter = new TimeZoomListViewAdapter(DateTimeActivity.this, mTimeZoneList);
        listView_time_zoom.setAdapter(mTimeZoomListViewAdapter);
        isShowTomeZone = true;
        contentContainer.removeAllViews();
        contentContainer.addView(time_zoom_two_stage);
        contentContainer.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_right_to_left);
        contentContainer.setAnimation(animation);
    }
    private void hideTimeZoneDialog() {
        isShowTomeZone = false;
        contentContainer.setVisibility(View.GONE);
        contentContainer.removeAllViews();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_left_to_right);
        contentContainer.setAnimation(animation);
    }
    boolean isClick = true;
    protected void updateCustomDate() {
        // Both formatters use the default time zone; Chinese shows year-month-day with dashes, and
        // every other language shows month/day/year with slashes.
        SimpleDateFormat dateFormat_zh = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat dateFormat_en = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        String country = getResources().getConfiguration().locale.getLanguage();
        // A side effect: each refresh of the date row also stores the current language code in
        // LanguageModel.
        LanguageModel.setCountry(country);
        switch(country){
            case "zh":
                mCustomDate.setMinorTitle(dateFormat_zh.format(mCalendar.getTime()));
                break;
            default:
                mCustomDate.setMinorTitle(dateFormat_en.format(mCalendar.getTime()));
        }
    }

    protected void updateCustomTime() {
        // HH gives 0–23 hours, matching the 24-hour picker.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        mCustomTime.setMinorTitle(timeFormat.format(mCalendar.getTime()));
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ICard card = ServiceManager.getInstance().GetCard();
            // Automatic mode takes a fresh Calendar when the thread runs, not when the page
            // opened; otherwise the shared mCalendar that the pickers edit is sent.
            TimeSettingsModel model = new TimeSettingsModel(mDevice, mAutoChecked ? Calendar.getInstance() : mCalendar);
            ResultMsg msg;
            try {
                msg = card.setTime(model);
                // `what` carries the state's ordinal and obj the ResultMsg; the handler maps the
                // ordinal back with mapIntToValue.
                DateTimeActivity.this.mHandler.obtainMessage(msg.getState().ordinal(), msg).sendToTarget();
            } catch (Exception e) {
                // Any exception from setTime is reported as an unknown state with no obj.
                DateTimeActivity.this.mHandler.obtainMessage(TransmitState.UNKNOWN.ordinal()).sendToTarget();
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so toasts and action bar changes run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            TransmitState state = TransmitState.mapIntToValue(msg.what);
            if (state == TransmitState.SUCCESS) {
                Toast.makeText(DateTimeActivity.this.mActivity, R.string.sc_ts_datetime_success, Toast.LENGTH_SHORT).show();
                // On success the page closes through onBackPressed, and the finish override then
                // plays the closing animation.
                DateTimeActivity.this.mActivity.onBackPressed();
            } else {
                // On failure, or when setTime threw (UNKNOWN), the state's own message is shown
                // and actions are re-enabled so the user can retry.
                Toast.makeText(DateTimeActivity.this.mActivity, state.getMessage(DateTimeActivity.this.mActivity), Toast.LENGTH_SHORT).show();
                DateTimeActivity.this.setActionBarMode(ActionBarMode.ACTIONS);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the closing slide, entering from the left and exiting to
        // the right, replaces the default transition.
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
    }
}
