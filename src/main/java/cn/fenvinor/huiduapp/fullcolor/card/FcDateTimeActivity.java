/*
 * Lets the user set a full-color card's clock and shows the card's current time. On create it asks
 * the card for its time over TCP through an HDeviceTime that reports to mHandler2. The settings
 * panel stays hidden until that result, or a failure message sent to ReadHandler, reveals it.
 * After a successful read, a local copy of the device time is moved forward one minute per tick.
 * Submitting sends either the phone's current time or the picked date and time through a second
 * HDeviceTime whose result arrives on mHandler1 and closes the screen on success.
 */
package cn.fenvinor.huiduapp.fullcolor.card;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.simplifycolorprogram.adapter.TimeZoomListViewAdapter;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingActivity;
import cn.fenvinor.view.SettingRow;
import cn.fenvinor.view.SettingRow_Date;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.LanguageModel;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HDeviceTime;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FcDateTimeActivity extends SettingActivity {

    private CustomSwitch mAutoSet;
    private SettingRow mCustomDate;
    private SettingRow mCustomTime;
    private SettingRow mDeviceTime;
    private SettingRow_Date mCustomTimeZone;
    private CustomSwitch mSummerTime_switch;
    private Activity mActivity;
    /**
     * Card looked up by the "uuid" intent extra; its network parameters supply the IP address for
     * both the read and the set.
     */
    private FullColorCard mDevice;
    private TextView mDateText;
    private TextView mTimeText;
    private TextView mDeviceTimeText;

    /**
     * Date and time picked in manual mode; it starts at the current moment with seconds cleared
     * and is what the rows display.
     */
    private Calendar mCalendar;
    /**
     * Running estimate of the card's clock, built from the last successful read; null when the
     * read failed or has not finished.
     */
    private Calendar mCalendarLED;
    /**
     * Connection used for writing the time; its result arrives on mHandler1, which disconnects it.
     */
    private HDeviceTime deviceTimeSet;
    /**
     * Connection used for reading the time; its result arrives on mHandler2, which disconnects it
     * and reads the value from it.
     */
    private HDeviceTime deviceTimeGet;
    /**
     * Result of the card status check made by GetDeviceTimeViewModel; ReadHandler case 0 shows it
     * as a toast.
     */
    private String checkStatus;

    private CustomSwitch mAutoSynchro_switch;

    private LinearLayout fc_date_linear;
    private ReadHandler mReadHandler;
    ListView listView_time_zoom;
    LinearLayout time_zoom_two_stage;
    /*每分钟刷新设备时间的消息标记*/
    private final int FRESH_TIME = 100000;
    private long mStoppedAt;


    /**
     * One map per time-zone entry with keys name, subname, value and id, filled by
     * initTimeZoneData.
     */
    ArrayList<Map<String, Object>> mTimeZoneList;
    TimeZoomListViewAdapter mTimeZoomListViewAdapter;
    /**
     * True while the time-zone list is in the content container; it blocks a second show.
     */
    boolean isShowTomeZone = false;
    /**
     * Lets only the first tap on a list item act each time the list is shown, so a quick double
     * tap cannot hide it twice.
     */
    boolean isClick = true;
    /**
     * Set by the summer-time switch and read only by BindModel.
     */
    boolean isSummerTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        StatusBarUtils.setStatusBarDarkIcon(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_date_time);

        setTitle(getString(R.string.detail_operate_datetime));
        mActivity = this;
        mDevice = (FullColorCard)CardManager.getInstance().getCard(getIntent().getStringExtra("uuid"));

        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.SECOND, 0);

        mAutoSet = (CustomSwitch) findViewById(R.id.auto_switch);
        mCustomDate = (SettingRow) findViewById(R.id.row_date);
        mCustomTime = (SettingRow) findViewById(R.id.row_time);
        mDeviceTime = (SettingRow)findViewById(R.id.device_time);
        mCustomTimeZone= (SettingRow_Date) findViewById(R.id.row_timeZone);
        mSummerTime_switch= (CustomSwitch) findViewById(R.id.summerTime_switch);
        mAutoSynchro_switch= (CustomSwitch) findViewById(R.id.autoSynchro_switch);

        // The list layout is inflated once and reused; showTimeZoneDialog adds it to
        // contentContainer each time it is shown.
        time_zoom_two_stage = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dialog_simplify_two_stage_time_zoom, null);
        listView_time_zoom= (ListView) time_zoom_two_stage.findViewById(R.id.listview_time_zone);

        mDateText = (TextView) mCustomDate.findViewById(R.id.row_date_text);
        mTimeText = (TextView) mCustomTime.findViewById(R.id.row_time_text);
        mDeviceTimeText=(TextView)mDeviceTime.findViewById(R.id.device_time_text);

        fc_date_linear =(LinearLayout)findViewById(R.id.fc_date_linear);
        mReadHandler=new ReadHandler();
        // Both labels are filled before any listener runs, so the rows show the current date and
        // time straight away.
        updateCustomDate();
        updateCustomTime();

        //初始化时区数据
        initTimeZoneData();

        mAutoSet.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch obj,
                                         boolean isChecked) {
                setSettingRowStatus(isChecked);
                // The time-zone row is editable only in manual mode, the same as the date and time
                // rows.
                mCustomTimeZone.setEnabled(!isChecked);
            }
        });

        mSummerTime_switch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                isSummerTime=isChecked;
            }
        });

        mAutoSynchro_switch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {

            }
        });

        mCustomDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        v.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Only year, month and day change here; hour and minute stay as
                                // picked, and seconds stay zero.
                                mCalendar.set(year, monthOfYear, dayOfMonth);
                                updateCustomDate();
                            }
                        }, mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));

                String data = "20371231235959";
                // If the parse fails, c keeps the current moment, so the picker's maximum becomes
                // now instead of the value parsed from the literal.
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(data));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Sets the latest date the picker accepts, in milliseconds in the default time
                // zone.
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        /*定制日期选择器显示效果结束*/
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);

                datePickerDialog.show();
                // getButton is called after show() because the dialog's buttons exist only once it
                // has been created. Clearing the transformation method shows the button text as
                // written, without any case transformation.
                Button mButtonPositive = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                mButtonPositive.setTransformationMethod(null);
                Button mButtonNegative = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                mButtonNegative.setTransformationMethod(null);
            }
        });

        mCustomTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        v.getContext(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {
                                // HOUR_OF_DAY takes the 0–23 value from the 24-hour picker, so no
                                // AM/PM handling is needed.
                                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                mCalendar.set(Calendar.MINUTE, minute);
                                updateCustomTime();
                            }
                        },
                        mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE), true);
                timePickerDialog.setCancelable(true);
                timePickerDialog.setCanceledOnTouchOutside(true);
                timePickerDialog.show();

                Button mButtonPositive = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                mButtonPositive.setTransformationMethod(null);

                Button mButtonNegative = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                mButtonNegative.setTransformationMethod(null);
            }
        });

        // The screen opens in automatic mode. setSettingRowStatus is also called directly, so the
        // rows are dimmed whatever setChecked does with the listener.
        mAutoSet.setChecked(true);
        setSettingRowStatus(mAutoSet.isChecked());

        setOnSubmitListener(new OnSubmitListener() {
            @Override
            public void onSubmit() {
                // A local checkStatus hides the field of the same name. Any value other than the
                // string "true" is a message to show, and then nothing is sent.
                String checkStatus = CardUtil.checkCardStatus(mActivity, mDevice);
                if(!checkStatus.equals("true")){
                    Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
                }else{
                    // BUSY stays on until mHandler1 gets the result or the catch below restores
                    // ACTIONS.
                    setActionBarMode(ActionBarMode.BUSY);
                    try {
                        deviceTimeSet = new HDeviceTime(mHandler1, HTcpClient.getServerTypeValue(HTcpClient.ServerType.DeviceTime));
                        deviceTimeSet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                        // Automatic mode takes a fresh Calendar, so the phone's current seconds
                        // are sent. Manual mode keeps the picked minute with zero seconds, for
                        // example 14:05 picked gives 14:05:00.
                        if (mAutoSet.isChecked()) { // 自动设置时使用本机当前时间
                            mCalendar = Calendar.getInstance();
                        } else {
                            mCalendar.set(Calendar.SECOND, 0);
                        }
                        long time1 = mCalendar.getTimeInMillis();
                        deviceTimeSet.SetDeviceTime(time1); // 设置控制卡时间;
                    } catch (Exception ex) {
                        Toast.makeText(FcDateTimeActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        setActionBarMode(ActionBarMode.ACTIONS);
                    }
                }
            }
        });

        mCustomTimeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the list is already shown, a tap on the row does nothing.
                if(isShowTomeZone){
                }else{
                    showTimeZoneDialog();
                }
            }
        });

        //时区对话框选项监听
        listView_time_zoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position , long id) {
             // isClick is set back to true only by showTimeZoneDialog, so later taps are ignored
             // until the list is opened again.
             if(isClick){
                 isClick=false;
                 hideTimeZoneDialog();
                 Map<String, Object> item = mTimeZoneList.get(position);
                 String name = item.get("name").toString();
                 String subname = item.get("subname").toString();
                 // The row label becomes subname then name, for example "(UTC+05:30) name". The
                 // entry's value and id are not read here.
                 mCustomTimeZone.setMinorTitle( subname + " " + name);
             }
            }
        });
        // The read runs before the panel is hidden, but every reveal reaches the handlers as a
        // queued message. That message runs after onCreate returns, so the hide below cannot undo
        // it.
        GetDeviceTimeViewModel(FcDateTimeActivity.this,mDevice);//获取设备时间
        fc_date_linear.setVisibility(View.GONE);
        setMain_Linear_Hide();
    }

    /**
     * Each timezone_name entry must contain a ';'. The part before it becomes subname and the part
     * after it becomes name. timezone_value must have at least as many entries as timezone_name.
     */
    private void initTimeZoneData() {
        mTimeZoneList=new ArrayList<Map<String, Object>>();
        // 从资源中加载数据
        String[] tempAry_name = getResources().getStringArray(R.array.timezone_name);
        int[] tempAry_value = getResources().getIntArray(R.array.timezone_value);
        for (int i = 0; i < tempAry_name.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            String[] names = tempAry_name[i].split(";");
            item.put("name", names[1]);
            // Entry 0's subname is replaced with the device's current offset, which includes
            // daylight saving in effect now.
            if (i == 0) { // 默认时区取得本机计算的
                TimeZone tz = TimeZone.getDefault();
                int utc = tz.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000;// 秒
                if (utc == 0) {
                    names[0] = "(UTC)";
                } else {
                    // Worked example: an offset of 19800000 ms gives utc=19800, hour=5 and
                    // min=(19800-18000)/60=30, so "(UTC+05:30)". An offset of -12600 s gives
                    // "(UTC-03:30)". Abs is applied before the division so minutes are never
                    // negative.
                    int hour = Math.abs(utc) / 3600;
                    int min = (Math.abs(utc) - hour * 3600) / 60;
                    names[0] = "(UTC" + (utc > 0 ? "+" : "-") + String.format("%02d", hour) + ":"
                            + String.format("%02d", min) + ")";
                }
            }
            item.put("subname", names[0]);
            item.put("value", tempAry_value[i]);
            item.put("id", i);
            mTimeZoneList.add(item);
        }
    }
    /**
     * A new adapter is made each time from the same list. The inherited contentContainer is
     * cleared so it holds only the time-zone layout.
     */
    private void showTimeZoneDialog() {
        isClick=true;
        mTimeZoomListViewAdapter=new TimeZoomListViewAdapter(this,mTimeZoneList);
        listView_time_zoom.setAdapter(mTimeZoomListViewAdapter);
        isShowTomeZone=true;
        contentContainer.removeAllViews();
        contentContainer.addView(time_zoom_two_stage);
        contentContainer.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_right_to_left);
        contentContainer.setAnimation(animation);
    }
    private void hideTimeZoneDialog() {
        isShowTomeZone=false;
        // The container is hidden before it is emptied; the slide-out animation is then set on the
        // now-hidden container.
        contentContainer.setVisibility(View.GONE);
        contentContainer.removeAllViews();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_left_to_right);
        contentContainer.setAnimation(animation);
    }

    /**
     * Chinese-language locales show year-month-day; every other language shows month/day/year. The
     * language code is also stored in LanguageModel.
     */
    protected void updateCustomDate() {
        if (mDateText != null) {
            SimpleDateFormat dateFormat_zh = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            SimpleDateFormat dateFormat_en = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            String country = getResources().getConfiguration().locale.getLanguage();
            LanguageModel.setCountry(country);
            switch (country) {
                case "zh":
                    mDateText.setText(dateFormat_zh.format(mCalendar.getTime()));
                    break;
                default:
                    mDateText.setText(dateFormat_en.format(mCalendar.getTime()));
                    break;
            }
        }
    }

    protected void updateCustomTime() {
        // Always 24-hour HH:mm. Seconds are not shown because mCalendar keeps them at zero.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", getResources().getConfiguration().locale);

        if (mTimeText != null) {
            mTimeText.setText(timeFormat.format(mCalendar.getTime()));
        }
    }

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
     * 返回操作结果状态
     */
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what carries the server type; results of other operation types are ignored here.
            int serverType = msg.what;//获得动作类型【不同类的操作】
            // The same server-type value tags the read results on mHandler2; only the handler
            // given to each HDeviceTime receives its messages.
            if (serverType == HTcpClient.getServerTypeValue(HTcpClient.ServerType.DeviceTime)) {
                int result = msg.arg1;//获取操作结果信息
                HTcpClient.HErrorCode resultCode = GetShowResult.getErrorCode(result);//将结果转换为自定义类型
                if (deviceTimeSet != null) {
                    // The set connection is closed before the result is shown, whether or not the
                    // set succeeded.
                    deviceTimeSet.Disconnect();
                }

                CardUtil.showErrorMsg(resultCode, FcDateTimeActivity.this, mDevice);//显示结果

                // msg.arg1 is compared with the enum ordinal. Only a successful set closes the
                // screen; any other result returns the action bar to its normal state so the user
                // can retry.
                if (result == (HTcpClient.HErrorCode.success.ordinal())) {
                    /*当操作为“同步时间”且操作成功时，自动关闭当前页面*/
                    FcDateTimeActivity.this.onBackPressed();
                } else {
                    setActionBarMode(ActionBarMode.ACTIONS);
                }
            }
        }
    };
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks and read results share msg.what. FRESH_TIME must not equal any server type
            // delivered with a result, or a result would be treated as a tick.
            if(msg.what==FRESH_TIME){
                // Each tick adds exactly one minute to the local copy instead of asking the card
                // again, so the display can drift from the card over long periods.
                mCalendarLED.add(Calendar.MINUTE, 1);
                BindModel(mCalendarLED);
                // The tick reposts itself every 60 s until onStop removes it.
                mHandler2.sendEmptyMessageDelayed(FRESH_TIME,60*1000);
            }else{
                int serverType = msg.what;//获得动作类型【不同类的操作】
                if (serverType == HTcpClient.getServerTypeValue(HTcpClient.ServerType.DeviceTime)) {
                    int result = msg.arg1;//获取操作结果信息
                    HTcpClient.HErrorCode resultCode = GetShowResult.getErrorCode(result);//将结果转换为自定义类型
                    if (deviceTimeGet != null) {
                        deviceTimeGet.Disconnect();
                    }
                    // A new instance is made before the outcome is checked, so a successful result
                    // never writes into an older Calendar.
                    mCalendarLED= Calendar.getInstance();
                    CardUtil.showErrorMsg(resultCode, FcDateTimeActivity.this, mDevice);//显示结果

                    if (HTcpClient.HErrorCode.success.ordinal()==result) {
                        fc_date_linear.setVisibility(View.VISIBLE);
                        setMain_Linear_Visible();
                        // The value is read from deviceTimeGet after Disconnect; the first tick
                        // follows 60 s later.
                        long time = deviceTimeGet.GetDeviceTimeValue();
                        mCalendarLED.setTimeInMillis(time);
                        mHandler2.sendEmptyMessageDelayed(FRESH_TIME,60*1000);

                    } else {
                        fc_date_linear.setVisibility(View.VISIBLE);
                        setMain_Linear_Visible();
                        // A null estimate makes the BindModel call below show the read-failure
                        // text, and onResume will not start ticking.
                        mCalendarLED=null;
                    }
                    BindModel(mCalendarLED);
                    // Restores the action bar whichever way the read ended.
                    setActionBarMode(ActionBarMode.ACTIONS);
                }
            }

        }
    };


    /*从设备获得时间*/
    public void GetDeviceTimeViewModel(final Activity activity,FullColorCard device) {
        // This writes the field, not a local, so ReadHandler case 0 can toast the same message.
        checkStatus = CardUtil.checkCardStatus(mActivity, mDevice);
        if (!checkStatus.equals("true")) {
            Message msg = Message.obtain();
            // arg1 0 reveals the panel and shows the status message; arg1 1, used below, reveals
            // it without a toast.
            msg.arg1 = 0;
            mReadHandler.sendMessage(msg);
        }else {
            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only a connected Wi-Fi network starts the read. Otherwise the failure text is
                // shown and the panel is revealed through ReadHandler case 1. A null NetworkInfo
                // throws and is handled by the catch.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isConnected = networkInfo.isConnected();
                if (isConnected) {
                    // The result comes back through mHandler2, which stops the panel staying
                    // hidden and starts the one-minute ticks.
                    deviceTimeGet = new HDeviceTime(mHandler2, HTcpClient.getServerTypeValue(HTcpClient.ServerType.DeviceTime));
                    // The card is reached at its configured IP on TCP port 9527, the same port the
                    // set uses.
                    deviceTimeGet.SetDeviceAddress(device.getNetParams().getIpAddress(), 9527);
                    deviceTimeGet.GetDeviceTime();
                } else {
                    // Shows the read-failure text before the panel is revealed.
                    BindModel(null);
                    Message msg = Message.obtain();
                    msg.arg1 = 1;
                    mReadHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                BindModel(null);
                Message msg = Message.obtain();
                msg.arg1 = 1;
                mReadHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Only the null check uses the argument; the text shown comes from the field mCalendarLED.
     * Callers pass either null or that field.
     */
    private void BindModel(Calendar model) {
        if (model == null) {
            // Any null argument shows the read-failure string, even when mCalendarLED still holds
            // a value.
            mDeviceTimeText.setText(R.string.deviceTimeReadFail);
        } else {
            // Chinese-language locales show year-month-day hour:minute; other languages show
            // month/day/year hour:minute. Both use the 24-hour clock.
            SimpleDateFormat dateFormat_zh = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            SimpleDateFormat dateFormat_en = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
            //获取设备语言

            String country = getResources().getConfiguration().locale.getLanguage();
            LanguageModel.setCountry(country);
            switch (country) {
                case "zh":
                    Date date = mCalendarLED.getTime();
                    String str=date.toString();
                    String date1 = dateFormat_zh.format(mCalendarLED.getTime());
                    Log.d("TEST","格式化前的时间 ： "+str);
                    Log.d("TEST","格式化后的时间 ："+date1);
                    if(isSummerTime){
                        mDeviceTimeText.setText(dateFormat_zh.format(mCalendarLED.getTime()));
                    }else{
                   mDeviceTimeText.setText(dateFormat_zh.format(mCalendarLED.getTime()));
                    }
                    break;
                default:
                    if(isSummerTime){
                        mDeviceTimeText.setText(dateFormat_en.format(mCalendarLED.getTime()));
                    }else{
                        mDeviceTimeText.setText(dateFormat_en.format(mCalendarLED.getTime()));
                    }
                    break;
            }
        }
    }

    /**
     * 根据goBack设置日期、时间项的透明度和可点击状态
     *
     * @param autoSet true:自动设置时间，日期和时间项显示为浅色且不可点击；false：手动设置时间，日期和时间项正常显示且可点击
     */
    private void setSettingRowStatus(boolean autoSet) {
        TextView mMajorTitle1 = (TextView) mCustomDate.findViewById(R.id.txt_title);
        TextView mMajorTitle2 = (TextView) mCustomTime.findViewById(R.id.txt_title);
        // The device-time row's title is fetched as well because it is dimmed in both modes.
        TextView mMajorTitle3 = (TextView) mDeviceTime.findViewById(R.id.txt_title);

        // autoSet true means automatic mode: the date and time rows are dimmed and made
        // unclickable. The device-time row is always dimmed.
        if (!autoSet) {
            mMajorTitle1.setAlpha(1.0f);
            mMajorTitle2.setAlpha(1.0f);
            mMajorTitle3.setAlpha(0.5f);
            mDateText.setAlpha(1.0f);
            mTimeText.setAlpha(1.0f);
            mDeviceTimeText.setAlpha(0.5f);
        } else {
            mMajorTitle1.setAlpha(0.5f);
            mMajorTitle2.setAlpha(0.5f);
            mMajorTitle3.setAlpha(0.5f);
            mDateText.setAlpha(0.5f);
            mTimeText.setAlpha(0.5f);
            mDeviceTimeText.setAlpha(0.5f);
        }
        // Only the date and time rows lose their click listeners; the time-zone row is handled
        // separately by the mAutoSet listener.
        mCustomDate.setClickable(!autoSet);
        mCustomTime.setClickable(!autoSet);
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Stopping the ticks while the screen is not visible means the one-minute steps no longer
        // track elapsed time. onResume makes up the gap from mStoppedAt.
        if (mHandler2.hasMessages(FRESH_TIME)) {
            mHandler2.removeMessages(FRESH_TIME);
        }
        // Remembered so onResume can add the exact time spent stopped.
        mStoppedAt = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs only when a device time is known and no tick is waiting, which is the case after an
        // onStop. A tick is still waiting right after a successful first read, so the estimate is
        // not moved then.
        if (mCalendarLED != null && !mHandler2.hasMessages(FRESH_TIME)) {
            // Worked example: if the screen was stopped for 150000 ms, the estimate moves forward
            // 2.5 minutes, then one-minute ticks start again.
            mCalendarLED.setTimeInMillis(mCalendarLED.getTimeInMillis() + System.currentTimeMillis() - mStoppedAt);
            BindModel(mCalendarLED);
            mHandler2.sendEmptyMessageDelayed(FRESH_TIME, 60 * 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
    /**
     * Shows the panel on the two paths that never contact the card: a failed status check (arg1 0)
     * and no Wi-Fi or an error (arg1 1).
     */
    class ReadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    fc_date_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    // Shows the status message saved in the field by GetDeviceTimeViewModel.
                    Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    fc_date_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    break;
            }
        }
    }
}
