/*
 * Lets the user set a full-color card's clock, either to the phone's current time or to a
 * hand-picked date and time, and shows the card's own clock. onCreate looks up the card, wires the
 * auto switch and the picker rows, and starts a TCP read of the device time. The read result
 * arrives on mHandler2, which then moves the shown time forward one minute every 60 seconds.
 * Submitting creates a separate HDeviceTime writer whose result arrives on mHandler1, and a
 * successful write closes the screen. mCalendar holds the chosen time shared by the pickers, the
 * display and submit; mCalendarLED holds the last known device time, paused in onStop and caught
 * up in onRestart.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.SetSystemBarTint;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingActivity;
import cn.fenvinor.view.SettingRow;

import com.fenvinor.applibs.entity.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HDeviceTime;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FcDateTimeActivity extends SettingActivity {

    private SettingRow mCustomDate;
    private SettingRow mCustomTime;
    private SettingRow mDeviceTime;
    /**
     * mCalendar is the time edited by the pickers and sent on submit; mCalendarLED is the device
     * clock as read and then advanced locally, and it is null before a read or after a failed one.
     */
    private Calendar mCalendar, mCalendarLED;
    private Activity mActivity;
    private FullColorCard mDevice;
    private TextView mDateText;
    private TextView mTimeText;
    private TextView mDeviceTimeText;

    /**
     * The writer reports to mHandler1 and the reader to mHandler2, so each handler disconnects
     * only its own instance.
     */
    private HDeviceTime deviceTimeSet, deviceTimeGet;
    private CustomSwitch mAutoSet;
    /**
     * What code for the one-minute tick on mHandler2. Connection results on the same handler are
     * told apart by arg1.
     */
    private final int FRESH_TIME = 100000;
    /**
     * Wall-clock time saved in onStop, so that onRestart can add the time spent stopped.
     */
    private long mStoppedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_date_time);
        SetSystemBarTint tintManager = new SetSystemBarTint(this);
        tintManager.setSystemBarTint_Color(R.color.common_systembartint);
        setTitle(getString(R.string.detail_operate_datetime));
        mActivity = this;
        // The card is found by the "uuid" extra, and every later status check and connection uses
        // it.
        mDevice = (FullColorCard) CardManager.getInstance().getCard(getIntent().getStringExtra("uuid"));
        mCalendar = Calendar.getInstance();
        // Seconds are zeroed because the time picker sets only hour and minute, so a manual time
        // starts on a whole minute.
        mCalendar.set(Calendar.SECOND, 0);
        // 实例化
        mAutoSet = (CustomSwitch) findViewById(R.id.auto_switch);
        mCustomDate = (SettingRow) findViewById(R.id.row_date);
        mCustomTime = (SettingRow) findViewById(R.id.row_time);
        mDeviceTime = (SettingRow) findViewById(R.id.device_time);
        mDateText = (TextView) mCustomDate.findViewById(R.id.row_date_text);
        mTimeText = (TextView) mCustomTime.findViewById(R.id.row_time_text);
        mDeviceTimeText = (TextView) mDeviceTime.findViewById(R.id.device_time_text);
        // 时间和日期初始化
        updateCustomDate();
        updateCustomTime();

        // 注册监听器
        mAutoSet.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
                // 根据复选框状态设置 日期、时间 选择布局
                setSettingRowStatus(isChecked);
            }
        });

        // 设置对话框的点击事件
        mCustomDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the currently chosen date, with the month zero-based as
                // Calendar stores it.
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Setting year, month and day leaves the hour and minute already chosen
                        // unchanged.
                        mCalendar.set(year, monthOfYear, dayOfMonth);
                        updateCustomDate();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.show();


            }
        });
        mCustomTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument true gives a 24-hour picker, matching the HH:mm display.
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
            }
        });
        // 初始化页面状态
        mAutoSet.setChecked(true);
        setSettingRowStatus(mAutoSet.isChecked());

        setOnSubmitListener(new OnSubmitListener() {
            @Override
            public void onSubmit() {
                // checkCardStatus yields "true" when the card can be used, and otherwise a message
                // that is shown as a toast.
                String checkStatus = CardUtil.checkCardStatus(mActivity, mDevice);
                if (!checkStatus.equals("true")) {
                    Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The action bar stays busy until mHandler1 gets a result or the catch block
                // restores it.
                setActionBarMode(ActionBarMode.BUSY);
                try {
                    // 连接设备
                    deviceTimeSet = new HDeviceTime(mHandler1, HTcpClient.getServerTypeValue(HTcpClient.ServerType.DeviceTime));
                    deviceTimeSet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                    // In auto mode mCalendar is replaced by the phone's current time, seconds
                    // included. In manual mode the picked value is sent, so a picked 08:30 goes
                    // out as 08:30:00 on the chosen day.
                    if (mAutoSet.isChecked()) {
                        mCalendar = Calendar.getInstance();
                    } else {
                        mCalendar.set(Calendar.SECOND, 0);
                    }

                    long time1 = mCalendar.getTimeInMillis();
                    deviceTimeSet.SetDeviceTime(time1);
                } catch (Exception ex) {
                    setActionBarMode(ActionBarMode.ACTIONS);
                    Toast.makeText(FcDateTimeActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The device time is read once at creation, and the row shows either that result or the
        // failure text.
        GetDeviceTimeViewModel(this, mDevice);
    }

    /**
     * 更新自定义日期显示控件
     */
    protected void updateCustomDate() {
        if (mDateText != null) {
            mDateText.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, getResources().getConfiguration().locale).format(mCalendar.getTime()));
        }
    }

    /**
     * 更新自定义时间显示控件
     */
    protected void updateCustomTime() {
        // The pattern HH gives hours 00–23, formatted in the configured locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", getResources().getConfiguration().locale);
        if (mTimeText != null) {
            mTimeText.setText(timeFormat.format(mCalendar.getTime()));
        }
    }

    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages whose arg1 is the DeviceTime server type are handled; any other
            // message is ignored.
            int temp = msg.arg1;
            if (temp == HTcpClient.getServerTypeValue(HTcpClient.ServerType.DeviceTime)) {
                int tag = msg.what;

                // msg.what carries the result code, which is mapped to an HErrorCode and passed to
                // showErrorMsg.
                HTcpClient.HErrorCode nCode = GetShowResult.getErrorCode(tag);
                if (deviceTimeSet != null) {
                    // The connection is closed on every result before the outcome is checked.
                    deviceTimeSet.Disconnect();
                }
                CardUtil.showErrorMsg(nCode, FcDateTimeActivity.this, mDevice);

                // Only setDeviceTimeSuccess leaves the screen; any other code returns the action
                // bar to ACTIONS so the user can submit again.
                if (tag == HTcpClient.HErrorCode.setDeviceTimeSuccess.ordinal()) {
                    onBackPressed();
                } else {
                    setActionBarMode(ActionBarMode.ACTIONS);
                }
            }
        }
    };

    /**
     * Picks the enabled or disabled row color for the text, and does nothing when text is null.
     */
    private void setTextEnabled(boolean enabled, TextView text) {
        if (text != null) {
            if (enabled) {
                text.setTextColor(getResources().getColor(R.color.setting_row_title_enabled));
            } else {
                text.setTextColor(getResources().getColor(R.color.setting_row_disabled));
            }
        }
    }

    /**
     * The status check uses the mActivity and mDevice fields, while the connection uses the
     * activity and device parameters.
     */
    public void GetDeviceTimeViewModel(Activity activity, FullColorCard device) {
        String checkStatus = CardUtil.checkCardStatus(mActivity, mDevice);
        if (!checkStatus.equals("true")) {
            Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 仅在 WiFi 连接时读取设备时间
            if (mWifi.isConnected()) {
                deviceTimeGet = new HDeviceTime(mHandler2, HTcpClient.getServerTypeValue(HTcpClient.ServerType.DeviceTime));
                deviceTimeGet.SetDeviceAddress(device.getNetParams().getIpAddress(), 9527);
                deviceTimeGet.GetDeviceTime();
            }
        } catch (Exception ex) {
            // Any exception while starting the read shows the read-failure string.
            BindModel(null);
        }
    }

    /**
     * A null model shows the failure string. Otherwise the text is the medium date, a space and
     * HH:mm, for example a date followed by " 14:05".
     */
    private void BindModel(Calendar model) {
        if (model == null) {
            mDeviceTimeText.setText(R.string.deviceTimeReadFail);
        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", getResources().getConfiguration().locale);
            mDeviceTimeText.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, getResources().getConfiguration().locale).format(model.getTime()) + " " + timeFormat.format(model.getTime()));
        }
    }

    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On each tick the shown time advances one minute and the next tick is queued 60 s
            // later, so the chain runs until onStop removes it.
            if (msg.what == FRESH_TIME) {
                // 每分钟将显示的设备时间前进一分钟
                mCalendarLED.add(Calendar.MINUTE, 1);
                BindModel(mCalendarLED);
                mHandler2.sendEmptyMessageDelayed(FRESH_TIME, 60000);
            } else {
                int temp = msg.arg1;
                if (temp == HTcpClient.getServerTypeValue(HTcpClient.ServerType.DeviceTime)) {
                    int tag = msg.what;
                    HTcpClient.HErrorCode nCode = GetShowResult.getErrorCode(tag);
                    if (deviceTimeGet != null) {
                        deviceTimeGet.Disconnect();
                    }
                    // A new Calendar is made for each result and set from the device's
                    // milliseconds only on success.
                    mCalendarLED = Calendar.getInstance();
                    CardUtil.showErrorMsg(nCode, FcDateTimeActivity.this, mDevice);
                    // Success queues the first tick. Failure sets null, so BindModel shows the
                    // failure text and onRestart will not resume ticking.
                    if (HTcpClient.HErrorCode.getDeviceTimeSuccess.ordinal() == tag) {
                        mCalendarLED.setTimeInMillis(deviceTimeGet.GetDeviceTimeValue());
                        mHandler2.sendEmptyMessageDelayed(FRESH_TIME, 60000);
                    } else {
                        mCalendarLED = null;
                    }
                    BindModel(mCalendarLED);
                    // The action bar is restored only when no write has been started, so a read
                    // result does not clear the busy state of a pending write.
                    if (deviceTimeSet == null) {
                        setActionBarMode(ActionBarMode.ACTIONS);
                    }
                }
            }
        }
    };

    /**
     * A true status means auto mode: every row is dimmed to 0.5 and the picker rows are
     * unclickable. With false the date and time rows are at full opacity, and the device time row
     * stays dimmed in both cases.
     */
    private void setSettingRowStatus(boolean status) {
        TextView mMajorTitle1 = (TextView) mCustomDate.findViewById(R.id.txt_title);
        TextView mMajorTitle2 = (TextView) mCustomTime.findViewById(R.id.txt_title);
        TextView mMajorTitle3 = (TextView) mDeviceTime.findViewById(R.id.txt_title);
        if (!status) {
            mMajorTitle1.setAlpha(1);
            mMajorTitle2.setAlpha(1);
            mMajorTitle3.setAlpha(0.5f);
            mDateText.setAlpha(1);
            mTimeText.setAlpha(1);
            mDeviceTimeText.setAlpha(0.5f);
        } else {
            mMajorTitle1.setAlpha(0.5f);
            mMajorTitle2.setAlpha(0.5f);
            mMajorTitle3.setAlpha(0.5f);
            mDateText.setAlpha(0.5f);
            mTimeText.setAlpha(0.5f);
            mDeviceTimeText.setAlpha(0.5f);
        }
        mCustomDate.setClickable(!status);
        mCustomTime.setClickable(!status);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the pending tick, so the shown device time stops advancing while the screen is
        // stopped.
        if (mHandler2.hasMessages(FRESH_TIME)) {
            mHandler2.removeMessages(FRESH_TIME);
        }
        mStoppedAt = System.currentTimeMillis();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mCalendarLED != null && !mHandler2.hasMessages(FRESH_TIME)) {
            // The shown time catches up by the stopped interval; for example, 150000 ms stopped
            // adds 2.5 minutes. Then the one-minute ticks start again.
            mCalendarLED.setTimeInMillis(mCalendarLED.getTimeInMillis() + (System.currentTimeMillis() - mStoppedAt));
            BindModel(mCalendarLED);
            mHandler2.sendEmptyMessageDelayed(FRESH_TIME, 60000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts and ends the analytics session together with the activity's resume and pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
