/*
 * Lets the user view and edit a single-colour card's scheduled power-on and power-off times and
 * its enable flag, then send them to the card. On creation a background thread loads the current
 * schedule through the card service, getting it from a live sync, a saved config file or defaults
 * depending on connectivity, and posts it to handler2, which fills the rows and reveals the
 * layout. Tapping a time row opens a 24-hour picker that writes the choice back into the row text.
 * Submitting runs another thread that sends those row times, saves them on success and reports
 * through mHandler on the main thread.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingActivity;
import cn.fenvinor.view.SettingRow_Date;

import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class SwitchActivity extends cn.fenvinor.view.SettingActivity {
    private TimeSwitchViewModel model;
    /**
     * Replaced by the loaded model's open time in handler2, but the on-row click listener keeps
     * the instance that existed when it was built in onCreate.
     */
    private Calendar mOnCalendar = Calendar.getInstance();
    private Calendar mOffCalendar = Calendar.getInstance();
    /**
     * Bound to the same view id as switch_enable, so both fields refer to one widget;
     * mSwitchOn/switch_on and mSwitchOff/switch_off pair up the same way.
     */
    private CustomSwitch mEnable;
    private SettingRow_Date mSwitchOn;
    private SettingRow_Date mSwitchOff;
    private SimpleColorCard mDevice;
    private ICard card;
    private ResultMsg msg;
    private Activity mActivity;
    private Thread mThread;
    private SettingRow_Date switch_on;
    private SettingRow_Date switch_off;
    private CustomSwitch switch_enable;
    private LinearLayout sc_switch_linear;
    private CardType cardType;
    private String cardId;
    private String ipAddress;
    /**
     * An "ip" extra equal to this value marks a device on a USB link, for which onSubmit refuses
     * to send.
     */
    private final String usbIPAddress = "0.0.0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_switch);
        setTitle(R.string.detail_operate_switch_setting);
        mActivity = this;
        sc_switch_linear = (LinearLayout) findViewById(R.id.sc_switch_linear);
        mEnable = (CustomSwitch) this.findViewById(R.id.switch_enable);
        mSwitchOn = (SettingRow_Date) this.findViewById(R.id.switch_on);
        mSwitchOff = (SettingRow_Date) this.findViewById(R.id.switch_off);
        switch_enable = (CustomSwitch) findViewById(R.id.switch_enable);
        card = ServiceManager.getInstance().GetCard();

        cardId = this.getIntent().getStringExtra("uuid");
        mDevice = (SimpleColorCard) CardManager.getInstance().getCard(cardId);
        // The int extra is mapped to a CardType by EnumHelper; a missing extra is read as 0.
        cardType = EnumHelper.valueOf(CardType.class, this.getIntent().getIntExtra("cardType", 0));
        msg = new ResultMsg(cardId, mActivity);

        switch_on = (SettingRow_Date) findViewById(R.id.switch_on);
        switch_off = (SettingRow_Date) findViewById(R.id.switch_off);
        ipAddress = this.getIntent().getStringExtra("ip");
        try {
            // Created here on the main thread, so results posted from the loader thread are
            // handled where the views may be touched.
            handler2 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The loader sends Success whenever getTimeSwitchViewModel returns without
                    // throwing, including when the model came from default data.
                    if (msg.what == ResultCode.Success.ordinal()) {
                        model = (TimeSwitchViewModel) msg.obj;
                        mOnCalendar = model.getOpenTime();
                        mOffCalendar = model.getCloseTime();
                        switch_on.setMinorTitle(DateUtils.formatTime(mOnCalendar));
                        switch_off.setMinorTitle(DateUtils.formatTime(mOffCalendar));
                        switch_enable.setChecked(model.getIsEnable());
                        mSwitchOn.setEnabled(model.getIsEnable());
                        mSwitchOff.setEnabled(model.getIsEnable());
                        sc_switch_linear.setVisibility(View.VISIBLE);
                        setMain_Linear_Visible();
                    }
                    else
                        {
                        // Loading failed: fall back to the device's default switch parameters
                        SimpleColorCard.SwitchParams switchParams = mDevice.new SwitchParams();
                        switch_on.setMinorTitle(DateUtils.formatMillis(switchParams.getSwitchOnCalendar().getTimeInMillis()));
                        switch_off.setMinorTitle(DateUtils.formatMillis(switchParams.getSwitchOffCalendar().getTimeInMillis()));
                        switch_enable.setChecked(switchParams.getEnable());
                        mSwitchOn.setEnabled(switchParams.getEnable());
                        mSwitchOff.setEnabled(switchParams.getEnable());
                        sc_switch_linear.setVisibility(View.VISIBLE);
                        setMain_Linear_Visible();
                    }

                }

            };
            // The loaded result cannot be handled before onCreate returns, so the hiding at the
            // end of this method always happens before handler2 shows the layout.
            new Thread(runGetSwithch).start();
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
            sc_switch_linear.setVisibility(View.VISIBLE);
            setMain_Linear_Visible();
        }
        mEnable.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CustomSwitch obj, final boolean isChecked) {
                // Greys out both time rows while the schedule is disabled; the rows keep their
                // times, and the switch state is sent alongside them.
                mSwitchOn.setEnabled(isChecked);
                mSwitchOff.setEnabled(isChecked);
            }
        });

        mSwitchOn.setOnClickListener(new SwitchOnClickListener(mSwitchOn, mOnCalendar));
        mSwitchOff.setOnClickListener(new SwitchOnClickListener(mSwitchOff, mOffCalendar));
        this.setOnSubmitListener(new SettingActivity.OnSubmitListener() {
            @Override
            public void onSubmit() {
              String deviceName = mDevice.getName();
              String vitualDeviceName = getString(R.string.vitualDevice);
              // Computed for every submit, though it is consulted only after the virtual-device
              // and USB checks pass.
              String result = CardUtil.checkCardStatus(mActivity,mDevice);
              if (vitualDeviceName.equals(deviceName))
              {
                  String vitualAlterString=getString(R.string.sc_ts_noCommitWithVirtualDevice);
                  Toast.makeText(mActivity,vitualAlterString,Toast.LENGTH_SHORT).show();
              }
              else
                  {
                      if(usbIPAddress.equals(ipAddress))
                      {
                          String usbAlterString =getString(R.string.usbDevice_noCommit);
                          Toast.makeText(mActivity,usbAlterString,Toast.LENGTH_SHORT).show();
                      }
                      else
                          {
                              // checkCardStatus returns the literal "true" when the card may be
                              // written; any other string is a message shown to the user as it is.
                              if (!result.equals("true")) {
                                  Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
                              } else {
                                  if (mThread != null) {
                                      mThread = null;
                                  }
                                  // Marks the action bar busy until mHandler restores ACTIONS on
                                  // failure or leaves the screen on success.
                                  setActionBarMode(ActionBarMode.BUSY);
                                  mThread = new Thread(runnable);
                                  mThread.start();
                              } }
              }
            }
        });
        // Keeps the settings hidden until handler2 has put loaded or default values into the rows.
        sc_switch_linear.setVisibility(View.GONE);
        setMain_Linear_Hide();
    }

    /**
     * Chooses the data source in msg's arg1 and asks the card service for the schedule: Wi-Fi up
     * and device online gives a live sync, Wi-Fi up but device offline gives the saved file, no
     * Wi-Fi gives the saved file if it exists and defaults otherwise. Any exception on that path,
     * including from the connectivity lookup, retries once with default data; an exception from
     * that retry reaches the caller. Also stores the result in the model field.
     */
    private TimeSwitchViewModel getTimeSwitchViewModel(Activity activity, SimpleColorCard device, ResultMsg msg) {
        try {
            msg.setContext(getBaseContext());
            ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            if (connected) {
                if (device != null && device.isOnline()) {
                    msg.setArg1(GetResultType.FromSyncType.ordinal());
                }
                else
                {
                    msg.setArg1(GetResultType.FromFileType.ordinal());
                }
            }
            else
            {
                // The same config path that runnable writes after a successful send, so the last
                // submitted schedule is what is read back offline.
                String switchFileName = FileHelper.getConfigFilePath(getBaseContext(),mDevice, FileHelper.ConfigType.Switch);
                if(!FileHelper.fileIsExist(switchFileName)) {
                    msg.setArg1(GetResultType.FromDefaultData.ordinal());
                }
            else{
                    msg.setArg1(GetResultType.FromFileType.ordinal());
                }
            }
            msg.setCardType(cardType);
            model = (TimeSwitchViewModel) card.getTimeSwitch(msg);
        } catch (Exception ex) {
            msg.setArg1(GetResultType.FromDefaultData.ordinal());
            msg.setCardType(cardType);
            model = (TimeSwitchViewModel) card.getTimeSwitch(msg);
        }
        return model;
    }

    /**
     * Shows a time picker for one row and, when a time is set, stores hour and minute in the given
     * Calendar and rewrites the row text from it.
     */
    class SwitchOnClickListener implements View.OnClickListener {

        private final SettingRow_Date mSettingRow;
        private final Calendar mCalendar;

        public SwitchOnClickListener(SettingRow_Date row, Calendar calendar) {
            this.mSettingRow = row;
            this.mCalendar = calendar;
        }

        @Override
        public void onClick(final View v) {
            TextView d =  mSettingRow.getMinorTitle();
            // The row's minor title must read "hours:minutes", e.g. "07:30" gives hh 7 and mm 30.
            // Text without a colon or with non-digits throws here, before any dialog opens.
            String[] arr = d.getText().toString().split(":");
            int hh =Integer.parseInt(arr[0]);
            int mm =Integer.parseInt(arr[1]);
            TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mCalendar.set(Calendar.MINUTE, minute);
                    updateSettingRow();
                }
            }, hh,mm,true);
            timePickerDialog.setCancelable(true);
            timePickerDialog.setCanceledOnTouchOutside(true);
            timePickerDialog.show();
            // getButton only returns the buttons once the dialog has been shown, so these calls
            // must follow show(); a null transformation stops the buttons' default text
            // transformation so their labels show as written.
            timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTransformationMethod(null);
            timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTransformationMethod(null);
        }

        /**
         * Formats only hour and minute with HH:mm, so a pick of hour 19 and minute 5 makes the row
         * read "19:05", which the next click and the submit thread parse back.
         */
        private void updateSettingRow() {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
            mSettingRow.setMinorTitle(timeFormat.format(mCalendar.getTime()));
        }
    }
    /**
     * Runs on the main thread with the TransmitState ordinal sent by runnable; success closes the
     * screen through onBackPressed, any other state shows that state's message and lets the user
     * submit again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int resultCode = msg.what;
            TransmitState state = TransmitState.mapIntToValue(msg.what);
            if (state == TransmitState.SUCCESS) {
                Toast.makeText(mActivity, R.string.sc_ts_switch_success, Toast.LENGTH_SHORT).show();
                mActivity.onBackPressed();
            } else {
                Toast.makeText(mActivity, state.getMessage(mActivity), Toast.LENGTH_SHORT).show();
                setActionBarMode(ActionBarMode.ACTIONS);
            }
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            card = ServiceManager.getInstance().GetCard();
            boolean isEnable = mEnable.isChecked();
            // The times sent are taken from the rows' minor title text, not from mOnCalendar or
            // mOffCalendar, so whatever the rows display is what gets submitted.
            Calendar open = DateUtils.parseTime(switch_on.getMinorTitle().getText().toString());
            Calendar close = DateUtils.parseTime(switch_off.getMinorTitle().getText().toString());
            // Carries the switch state read above and the parsed row times for mDevice to the card
            // service.
            TimeSwitchModel m = new TimeSwitchViewModel(isEnable,mDevice, open, close);
            try {
                ResultMsg msg = card.setTimeSwitch(m);
                if (msg.isSuccess()) {
                    // Only after the card accepted the schedule are the device's in-memory switch
                    // params synced and the config file overwritten, both from the same JSON with
                    // times as seconds of the day.
                    SimpleColorCard.SwitchParams params = mDevice.getSwitchParams();
                    JSONObject object = new JSONObject();
                    object.put("mEnable", isEnable);
                    object.put("mSwitchOnTime", DateUtils.toSecondsOfDay(open));
                    object.put("mSwitchOffTime", DateUtils.toSecondsOfDay(close));
                    params.sync(object);
                    String switchFileName = FileHelper.getConfigFilePath(getBaseContext(),mDevice, FileHelper.ConfigType.Switch);
                    String switchString = object.toString();
                    FileHelper.writeData(switchString,switchFileName);
                }
                // The state's ordinal is the message code, which mHandler maps back with
                // TransmitState.mapIntToValue.
                mHandler.obtainMessage(msg.getState().ordinal(), msg).sendToTarget();
            } catch (Exception ex) {
                // Any exception, from the send, the JSON building or the file write, is reported
                // as UNKNOWN, so mHandler shows an error even if the card already accepted the
                // schedule.
                mHandler.obtainMessage(TransmitState.UNKNOWN.ordinal()).sendToTarget();
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to the Umeng analytics agent, which expects the
        // calls paired as done here.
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
        // Plays the left-entry and right-exit animation on every finish, including the one after a
        // successful submit.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private Handler handler2;
    /**
     * Runs off the main thread because the card service may need the network; it never touches
     * views and only posts the result to handler2.
     */
    Runnable runGetSwithch = new Runnable() {
        @Override
        public void run() {
            try {
                model = getTimeSwitchViewModel(mActivity, mDevice, msg);
                handler2.obtainMessage(ResultCode.Success.ordinal(), model).sendToTarget();
            } catch (Exception ex) {
                handler2.obtainMessage(ResultCode.SwitchSetError.ordinal()).sendToTarget();
                Log.d("Error", String.valueOf(ex.getMessage()), ex);
            }
        }
    };

}
