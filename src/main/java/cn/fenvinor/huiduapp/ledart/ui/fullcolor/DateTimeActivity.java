/*
 * Reads, shows and sends a full-color card's date and time settings: time zone, summer time,
 * automatic sync, and a manual date and time. At start it either asks the card, with the reply
 * arriving as handler message 1, or loads a JSON snapshot kept per card, and applyTimeInfo copies
 * the result onto the switches. Switch changes run through updateSyncState, then
 * updateTimeSettingState, then updateSetDateTimeState, each calling the next. Sending builds a
 * TimeInfo and hands it to the device service, with the reply arriving as message 2; lock and
 * password errors open dialogs that can send again. While the activity is started, message 100000
 * repeats every second to advance the shown device time.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.TimeZoneModel;
import cn.fenvinor.huiduapp.ledart.entity.option.ActionState;
import cn.fenvinor.huiduapp.ledart.listener.ActionCallback;
import cn.fenvinor.huiduapp.ledart.listener.ClickThrottleListener;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockPwdDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockedDialog;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;
import cn.fenvinor.huiduapp.ledart.util.TimeZoneUtil;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingRow;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The handler's replies are turned into calls on onTimeReadResult, onActionChanged, readDeviceTime
 * and refreshClock, so these all run on the thread that created the handler in initData.
 */
public class DateTimeActivity extends BaseSettingActivity implements ActionCallback {
  private static final String TAG = "DateTimeActivity";

  private View timeSettingLayout;
  private SettingRow timeZoneRow;
  private SettingRow summerTimeRow;
  private SettingRow syncTypeRow;
  private SettingRow enableTimeSetRow;
  private SettingRow usePhoneTimeRow;

  private TextView timeZoneText;
  private CustomSwitch summerTimeSwitch;
  private CustomSwitch autoSyncSwitch;
  private CustomSwitch enableTimeSetSwitch;
  private CustomSwitch usePhoneTimeSwitch;

  private SettingRow setDateRow;
  private SettingRow setTimeRow;
  private SettingRow deviceTimeRow;
  private TextView dateText;
  private TextView timeText;
  private TextView deviceTimeText;
  private View extraLayout;

  private FullColorCard card;
  private Handler handler;
  private SimpleDateFormat dateFormat;
  private SimpleDateFormat timeFormat;
  private SimpleDateFormat dateTimeFormat;
  /**
   * Holds the date and time sent when "use phone time" is off. The pickers edit it, and
   * refreshClock overwrites it with the phone clock while that switch is on.
   */
  private Calendar calendar;
  private TimeInfo timeInfo;
  private String timeZone;
  /**
   * Counts reads retried because the card was occupied. Capped at 2, so a read is tried at most
   * three times.
   */
  private int occupyRetryCount;
  /**
   * When false, parseZoneOffset returns 0 and device time is shown without a zone shift. It is set
   * to true when no card is bound.
   */
  private boolean hasTimeSupport;
  /**
   * elapsedRealtime at which timeInfo's time was last taken or sent. Zero means neither has
   * happened yet, and refreshClock then leaves the device time text alone.
   */
  private long syncBaseTime;
  //密码和记录
  private String devicePassword;
  /**
   * Store of lock records keyed by card id. loadRecord always leaves currentRecord non-null,
   * whether it comes from this store or is built new.
   */
  private DeviceLockDbManager recordStore;
  private DeviceLock currentRecord;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be inflated before initViews looks up views, and initData writes to those
    // views, so the three calls must keep this order.
    inflateContent(R.layout.activity_ledart_fc_date_time);
    initViews();
    initData();
  }

  private void initViews() {
    extraLayout = findViewById(R.id.layout_extra);
    timeZoneRow = (SettingRow) findViewById(R.id.row_time_zone);
    summerTimeRow = (SettingRow) findViewById(R.id.row_summer_time);
    syncTypeRow = (SettingRow) findViewById(R.id.row_sync_type);
    enableTimeSetRow = (SettingRow) findViewById(R.id.row_enable_time_set);
    usePhoneTimeRow = (SettingRow) findViewById(R.id.row_use_phone_time);
    setDateRow = (SettingRow) findViewById(R.id.row_set_date);
    setTimeRow = (SettingRow) findViewById(R.id.row_set_time);
    deviceTimeRow = (SettingRow) findViewById(R.id.row_device_time);

    timeZoneText = (TextView) findViewById(R.id.txt_time_zone);
    summerTimeSwitch = (CustomSwitch) findViewById(R.id.switch_summer_time);
    autoSyncSwitch = (CustomSwitch) findViewById(R.id.switch_auto_sync);
    enableTimeSetSwitch = (CustomSwitch) findViewById(R.id.switch_enable_time_set);
    usePhoneTimeSwitch = (CustomSwitch) findViewById(R.id.switch_use_phone_time);
    dateText = (TextView) findViewById(R.id.txt_date);
    timeText = (TextView) findViewById(R.id.txt_time);
    deviceTimeText = (TextView) findViewById(R.id.txt_device_time);
    timeSettingLayout = findViewById(R.id.layout_time_setting);

    //set listener
    timeZoneRow.setOnClickListener(this::onTimeZoneClicked);
    // The date and time rows go through ClickThrottleListener; the time zone row above uses a
    // plain method reference.
    setDateRow.setOnClickListener(new ClickThrottleListener(this::onDateClicked));
    setTimeRow.setOnClickListener(new ClickThrottleListener(this::onTimeClicked));
    autoSyncSwitch.setOnCheckedChangeListener(this::onAutoSyncChanged);
    enableTimeSetSwitch.setOnCheckedChangeListener(this::onEnableTimeSetChanged);
    usePhoneTimeSwitch.setOnCheckedChangeListener(this::onUsePhoneTimeChanged);
    // Passes this activity to the base class as its page listener.
    setPageListener(this);
  }

  private void onTimeZoneClicked(View view) {
    openTimeZoneSelector();
  }

  private void onDateClicked(View view) {
    showDatePicker();
  }

  private void onTimeClicked(View view) {
    showTimePicker();
  }

  private void onAutoSyncChanged(CustomSwitch customSwitch, boolean b) {
    updateSyncState(b);
  }

  private void onEnableTimeSetChanged(CustomSwitch customSwitch, boolean b) {
    updateTimeSettingState(b);
  }

  private void onUsePhoneTimeChanged(CustomSwitch customSwitch, boolean b) {
    updateSetDateTimeState(b);
  }

  private void initData() {
    // When the base device is not a FullColorCard, card stays null. Local reads then give a blank
    // TimeInfo, no file is read or written, and hasTimeSupport is forced to true.
    if (device instanceof FullColorCard) {
      card = (FullColorCard) device;
    }
    handler = new TimeHandler(this);
    calendar = Calendar.getInstance();
    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    // Until a date or time is picked, the date and time texts start from the phone clock.
    Date time = calendar.getTime();
    dateText.setText(dateFormat.format(time));
    timeText.setText(timeFormat.format(time));
    if (card != null) {
      // The extra layout is shown only when the card reports SDK protocol support. The same flag
      // later enables the zone shift in parseZoneOffset.
      hasTimeSupport = new FullColorDeviceService(card, this).isSupportSdkProtocol();
      extraLayout.setVisibility(hasTimeSupport ? View.VISIBLE : View.GONE);
    } else {
      hasTimeSupport = true;
    }
    occupyRetryCount = 0;
    // A non-null TimeInfo is in place before a device reply arrives, so showDeviceTime and
    // refreshClock never see null.
    timeInfo = new TimeInfo();
    if (shouldReadFromDevice()) {
      readDeviceTime();
    } else {
      readLocalTime();
    }
    //密码记录
    recordStore = new DeviceLockDbManager();
    // Loading the record fills devicePassword, which the first send passes to the device service.
    loadRecord(uuid);
  }

  private void saveDeviceLock() {
    // Writes only an existing record. After initData, loadRecord has always set one.
    if (currentRecord != null) recordStore.saveDeviceLock(currentRecord);
  }

  /**
   * With a stored record, the password is used only if its remember flag is 1; otherwise it is the
   * empty string. Without a record, a new one is built with remember set to 1 and devicePassword
   * stays null. The new record is only written by saveDeviceLock.
   */
  private void loadRecord(String uuid) {
    DeviceLock deviceLock = recordStore.findByCardId(uuid);
    if (deviceLock != null) {
      currentRecord = deviceLock;
      if (deviceLock.getRememberLockPassword() == 1) {
        devicePassword = deviceLock.getDeviceLockPassword();
      } else {
        devicePassword = "";
      }
    } else {
      currentRecord = new DeviceLock();
      currentRecord.setRememberLockPassword(1);
      currentRecord.setCardId(uuid);
    }
  }

  /**
   * Returns false without a card, or if the card's switch setting changed less than 30 seconds
   * ago; otherwise it follows the card's online flag.
   */
  private boolean shouldReadFromDevice() {
    if (card == null) {
      return false;
    }
    long lastSwitchTime = card.getLastSwitchSettingTime();
    long gap = SystemClock.elapsedRealtime() - lastSwitchTime;
    // Example: last switch at 100,000 ms elapsed and now 115,000 gives a gap of 15,000, which is
    // inside the window, so the local file is read instead of the card.
    if (gap > 0 && gap < 30 * 1000) {
      return false;
    } else {
      return card.isOnline();
    }
  }

  private void readDeviceTime() {
    Log.d(TAG, "getDateTimeFromDevice::");
    setLoading(true);
    FullColorDeviceService deviceService = new FullColorDeviceService(card, this);
    // The reply comes back through handler message 1 with the result code in arg1 and the data in
    // obj, both handled by onTimeReadResult.
    deviceService.queryTime(handler, 1);
  }

  private void readLocalTime() {
    Log.d(TAG, "getDateTimeFromLocal::");

    if (card != null) {
      try {
        // Loads the JSON written by saveTimeToLocal. A read or parse failure is printed and then
        // caught by the null check below.
        String content = FileHelper.ReadFile(getLocalTimeInfoPath());
        timeInfo = new Gson().fromJson(content, TimeInfo.class);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Gson returns null for null or empty content, so a missing or blank file also ends in a
      // default TimeInfo.
      if (timeInfo == null) {
        timeInfo = new TimeInfo();
      }
    } else {
      timeInfo = new TimeInfo();
    }
    applyTimeInfo(timeInfo);
  }

  private void openTimeZoneSelector() {
    Intent intent = new Intent(this, TimeZoneSelectActivity.class);
    intent.putExtra("TimeZone", timeZone);
    // Request code 10 and the "TimeZone" extra key must match what onActivityResult checks and
    // reads.
    startActivityForResult(intent, 10);
    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
  }

  private void showDatePicker() {
    CalendarPickerDialog datePickerDialog = new CalendarPickerDialog();
    datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    datePickerDialog.setDateSetListener(this::applyPickedDate);
    Calendar maxDate = Calendar.getInstance();
    // The picker is capped at 31 December 2037, 23:59:59; the month index 11 is December, as
    // Calendar counts months from 0.
    maxDate.set(2037, 11, 31, 23, 59, 59);
    datePickerDialog.setMaxDate(maxDate);
    datePickerDialog.show(fragmentManager, "CalendarPickerDialog");
  }

  private void applyPickedDate(CalendarPickerDialog calendarPickerDialog, int year, int month,
      int day) {
    // Only year, month and day change; the hour, minute and second already in calendar are kept.
    // The month is zero-based, matching what setDate was given.
    calendar.set(year, month, day);
    dateText.setText(dateFormat.format(calendar.getTime()));
  }

  private void showTimePicker() {
    CalendarPickerDialog timePickerDialog = new CalendarPickerDialog();
    timePickerDialog.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
        calendar.get(Calendar.SECOND));
    timePickerDialog.setTimeSetListener(this::applyPickedTime);
    timePickerDialog.show(fragmentManager, "CalendarPickerDialog");
  }

  private void applyPickedTime(CalendarPickerDialog calendarPickerDialog, int hour, int minute,
      int second) {
    // Only the time fields change, so a date picked earlier survives.
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    timeText.setText(timeFormat.format(calendar.getTime()));
  }

  /**
   * With auto sync on, manual setting is switched off; with it off, manual setting is switched on.
   * Use phone time is always checked. updateSyncState then sets which rows are enabled.
   */
  private void applyTimeInfo(TimeInfo timeInfo) {
    timeZone = timeInfo.getTimeZone();
    showTimeZone(timeZone);
    summerTimeSwitch.setChecked(timeInfo.isSummer());
    // Any sync type other than kNone counts as automatic, and sending maps it back to kAuto.
    boolean hasAutoSync = timeInfo.getSyncType() != TimeInfo.SyncType.kNone;
    autoSyncSwitch.setChecked(hasAutoSync);
    if (hasAutoSync) {
      enableTimeSetSwitch.setChecked(false);
    } else {
      enableTimeSetSwitch.setChecked(true);
    }
    usePhoneTimeSwitch.setChecked(true);
    updateSyncState(hasAutoSync);
    showDeviceTime(timeInfo.getTime());
  }

  private void showDeviceTime(long deviceTime) {
    // Reads the zone from the timeInfo field, not from the argument, so callers must store the new
    // info in the field first, as onTimeReadResult does.
    int offset = parseZoneOffset(timeInfo.getTimeZone());
    if (timeInfo.isSummer()) {
      offset += 60 * 60 * 1000;
    }
    // Example: a zone of "(UTC+08:00)" with summer time adds 28,800,000 plus 3,600,000 ms.
    // dateTimeFormat sets no zone, so the result is formatted in the phone's default zone.
    Date date = new Date(deviceTime + offset);
    deviceTimeText.setText(dateTimeFormat.format(date));
  }

  private void showTimeZone(String timeZone) {
    List<TimeZoneModel> timeZones = TimeZoneUtil.loadTimeZones(getResources());
    // A zone found in the resource list is shown as its zone plus region; an unmatched string is
    // shown as given.
    int index = TimeZoneUtil.findTimeZoneIndex(timeZones, timeZone);
    if (index != -1) {
      TimeZoneModel zoneModel = timeZones.get(index);
      timeZone = zoneModel.getTimeZone() + zoneModel.getRegion();
    }
    timeZoneText.setText(timeZone);
  }

  /**
   * Turning sync on unchecks manual setting and disables every row below it. Turning sync off only
   * re-enables the manual setting row and switch, and the remaining rows follow from the cascade.
   */
  private void updateSyncState(boolean hasSync) {
    if (hasSync) {
      enableTimeSetSwitch.setChecked(false);
      enableTimeSetRow.setEnabled(false);
      enableTimeSetSwitch.setEnabled(false);
      usePhoneTimeRow.setEnabled(false);
      usePhoneTimeSwitch.setEnabled(false);
      setDateRow.setEnabled(false);
      setTimeRow.setEnabled(false);
    } else {
      enableTimeSetRow.setEnabled(true);
      enableTimeSetSwitch.setEnabled(true);
    }
    // Passes the switch's current state, so after sync is turned on the next step runs with false
    // and hides the time setting layout.
    updateTimeSettingState(enableTimeSetSwitch.isChecked());
  }

  private void updateTimeSettingState(boolean enableSetTime) {
    if (enableSetTime) {
      usePhoneTimeRow.setEnabled(true);
      usePhoneTimeSwitch.setEnabled(true);
      timeSettingLayout.setVisibility(View.VISIBLE);
    } else {
      usePhoneTimeRow.setEnabled(false);
      usePhoneTimeSwitch.setEnabled(false);
      setDateRow.setEnabled(false);
      setTimeRow.setEnabled(false);
      timeSettingLayout.setVisibility(View.GONE);
    }
    // Ends by setting the date and time rows from the phone time switch. For example, if that
    // switch is unchecked, both rows become enabled.
    updateSetDateTimeState(usePhoneTimeSwitch.isChecked());
  }

  private void updateSetDateTimeState(boolean usePhoneTime) {
    setDateRow.setEnabled(!usePhoneTime);
    setTimeRow.setEnabled(!usePhoneTime);
  }

  @Override
  public void onSmartButtonClick() {
    // Any status other than the string "true" is shown as a toast, and nothing is sent.
    String state = CardUtils.getNetworkStatusMessage(activity, card);
    if (!state.equals("true")) {
      Toast.makeText(activity, state, Toast.LENGTH_SHORT).show();
      return;
    }
    // The busy state is undone to ACTIONS on a failed send in onActionChanged; a successful send
    // closes the activity instead.
    setDisplayedChild(ActionState.BUSY);
    try {
      if (enableTimeSetSwitch.isChecked()) {
        long time;
        if (usePhoneTimeSwitch.isChecked()) {
          // The phone clock is read at the moment of sending, not taken from calendar.
          time = Calendar.getInstance().getTimeInMillis();
        } else {
          time = calendar.getTimeInMillis();
        }
        //Subtract the timezone
        time -= TimeZone.getDefault().getRawOffset();
        // getRawOffset leaves out daylight saving. For example, at UTC+08:00 the value drops by
        // 28,800,000 ms before it is stored.
        timeInfo.setTime(time);
        timeInfo.setEnableTime(true);
      } else {
        timeInfo.setEnableTime(false);
      }
      // Zone, summer time and sync type are sent whether or not manual setting is on. When it is
      // off, the previously held time stays in timeInfo, and enableTime false is sent with it.
      timeInfo.setTimeZone(timeZone);
      timeInfo.setSummer(summerTimeSwitch.isChecked());
      timeInfo.setSyncType(
          autoSyncSwitch.isChecked() ? TimeInfo.SyncType.kAuto : TimeInfo.SyncType.kNone);
      // Restarts the base that refreshClock counts from, so the shown device time keeps moving
      // from the value just sent.
      syncBaseTime = SystemClock.elapsedRealtime();
      FullColorDeviceService deviceService = new FullColorDeviceService(card, this);
      // devicePassword may be null, empty or a remembered value. The result arrives as message 2
      // in onActionChanged.
      deviceService.setTime(timeInfo, handler, 2, devicePassword);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCardPicked(String pCardId) {
    if (TextUtils.isEmpty(pCardId)) {
      return;
    }
    card = (FullColorCard) CardManager.getInstance().findCard(pCardId);
    if (card == null) {
      return;
    }
    onSmartButtonClick();
  }

  @Override
  protected CardType getCardType() {
    return CardType.FULL_COLOR;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Clears any pending tick before posting, so only one once-a-second chain runs after repeated
    // starts.
    if (handler.hasMessages(100000)) {
      handler.removeMessages(100000);
    }
    handler.sendEmptyMessageDelayed(100000, 1000);
  }

  @Override
  public void onStop() {
    super.onStop();
    // refreshClock posts the next tick only when one is handled, so removing the pending tick ends
    // the chain until onStart.
    if (handler.hasMessages(100000)) {
      handler.removeMessages(100000);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A selector closed with no result data leaves the zone unchanged.
    if (data == null) {
      return;
    }
    if (requestCode == 10) {
      timeZone = data.getStringExtra("TimeZone");
      showTimeZone(timeZone);
    }
  }

  private void refreshClock() {
    // Example: base at 50,000 ms elapsed and now 53,000 gives 3,000 ms added to the stored device
    // time. elapsedRealtime does not move when the wall clock is changed.
    if (timeInfo != null && syncBaseTime != 0) {
      long gap = SystemClock.elapsedRealtime() - syncBaseTime;
      showDeviceTime(timeInfo.getTime() + gap);
    }
    // Keeps calendar on the phone clock, so turning the switch off starts the pickers from the
    // current time.
    if (usePhoneTimeSwitch.isChecked()) {
      Date date = new Date();
      calendar.setTime(date);
      dateText.setText(dateFormat.format(date));
      timeText.setText(timeFormat.format(date));
    }
    //every second
    handler.sendEmptyMessageDelayed(100000, 1000);
  }

  private void onActionChanged(int code) {
    ConnectionStatus status = ErrorMessages.toConnectionStatus(code);
    if (status == ConnectionStatus.success) {
      //判断密码是否为空
      if (!TextUtils.isEmpty(devicePassword)) {
        // Stores the password, when it is to be remembered, only once a send has succeeded with it.
        currentRecord.setDeviceLockPassword(
            currentRecord.getRememberLockPassword() == 1 ? devicePassword : "");
        // Runs only when a non-empty password was used, so a send with no password leaves the
        // record untouched.
        saveDeviceLock();
      }
      // The saved snapshot is what readLocalTime loads later when the card is not asked.
      showToast2(getString(R.string.status_setDeviceTimeSuccess));
      saveTimeToLocal();
      finish();
    } else {
      // Each failure brings the action buttons back before any dialog or message is shown.
      setDisplayedChild(ActionState.ACTIONS);
      //设备已锁定
      if (status == ConnectionStatus.deviceLocked) {
        // A locked device gets only a dialog; nothing is sent again from here.
        DeviceLockedDialog dialog = DeviceLockedDialog.newInstance(uuid);
        dialog.show(getSupportFragmentManager(), "DeviceLockedDialog");
      } else if (status == ConnectionStatus.passwordNotSet) {//密码未设置
        // Both "password not set" and "wrong password" lead to the password dialog, whose confirm
        // sends again.
        showPasswordDialog(uuid);
      } else if (status == ConnectionStatus.passwordWrong) {
        showToast2(ErrorMessages.getMessage(this, status));
        //密码错误
        showPasswordDialog(uuid);
      } else {
        showToast2(ErrorMessages.getMessage(this, status));
      }
    }
  }

  private void showPasswordDialog(String pCardId) {
    FragmentManager fm = getSupportFragmentManager();
    if (fm != null) {
      DeviceLockPwdDialog fragment = DeviceLockPwdDialog.newInstance(pCardId);
      fragment.setListener(this::onPasswordConfirmed);
      fragment.show(fm, "DeviceLockedPwdDialog");
    }
  }

  //密码输入完成后回调
  private void onPasswordConfirmed(String password, Boolean rememberLockPassword) {
    // Saves the remember flag right away; the password itself is written into the record only
    // after a successful send.
    currentRecord.setRememberLockPassword(rememberLockPassword ? 1 : 0);
    devicePassword = password;
    saveDeviceLock();
    // Sends again with the new password, which can lead back to this dialog on another password
    // error.
    onSmartButtonClick();
  }

  /**
   * Handles the reply to readDeviceTime. Any failure or wrong payload falls back to the local
   * snapshot.
   */
  private void onTimeReadResult(int resultCode, Object obj) {
    ConnectionStatus status = ErrorMessages.toConnectionStatus(resultCode);
    if (status != ConnectionStatus.success) {
      // Trace: occupied once sets the count to 1 and retries; occupied again sets it to 2 and
      // retries; a third occupied reply is not below 2, so it falls through to the error. The
      // early return keeps loading shown between retries.
      if (ConnectionStatus.deviceOccupa == status && occupyRetryCount < 2) {
        Log.d(TAG, "device occupy, retry later.");
        occupyRetryCount++;
        handler.sendEmptyMessageDelayed(3, 1000);
        return;
      }
      showToast2(ErrorMessages.getMessage(this, status));
      showParamError();
      readLocalTime();
    } else {
      if (obj instanceof TimeInfo) {
        timeInfo = (TimeInfo) obj;
        // Stamps the moment the reply arrived, so refreshClock advances the device time from here.
        syncBaseTime = SystemClock.elapsedRealtime();
        applyTimeInfo(timeInfo);
      } else {
        // A success code without a TimeInfo payload is treated like a failure.
        showParamError();
        readLocalTime();
      }
    }
    // Reached on every path except the retry, so loading ends only once a final answer is in.
    setLoading(false);
    setDisplayedChild(ActionState.ACTIONS);
  }

  private void saveTimeToLocal() {
    // Without a card or info nothing is written, and readLocalTime then uses defaults.
    if (card == null || timeInfo == null) {
      return;
    }
    try {
      String timeFileName = getLocalTimeInfoPath();
      String content = new Gson().toJson(timeInfo);
      FileHelper.writeData(content, timeFileName);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String getLocalTimeInfoPath() {
    if (card == null) {
      return null;
    }
    String cardId = card.getCardId();
    if (cardId == null) {
      return null;
    }
    // Example: a card id "C16+L-01" becomes "C16PlusL01_TimeInfo.json".
    String localName = cardId.replace("+", "Plus").replace("-", "") + "_TimeInfo.json";
    // The file lives in the app's external files directory, one per card id.
    String timeFileName = FileHelper.getExternalFilesDir(this, null) + "/" + localName;
    return timeFileName;
  }

  /**
   * Turns a zone label holding "(UTC±HH:MM)" into milliseconds. For example, "(UTC+05:30)" gives
   * 19,800,000 and "(UTC-03:00)" gives -10,800,000. An empty zone or a card without time support
   * gives 0.
   */
  private int parseZoneOffset(String zoneString) {
    if (TextUtils.isEmpty(zoneString) || !hasTimeSupport) {
      return 0;
    }
    int offset = 0;
    int startIndex = zoneString.indexOf("(");
    int endIndex = zoneString.indexOf(")");
    // Needs more than four characters between the brackets, so "(UTC)" alone gives 0.
    if (startIndex == -1 || endIndex == -1 || endIndex - startIndex <= 4) {
      return 0;
    }
    // skip the "(UTC" prefix
    startIndex += 4;
    try {
      String support = zoneString.substring(startIndex, endIndex);
      String timeValue;
      boolean plusMinus = true;
      if (support.startsWith("+")) {
        timeValue = support.substring(1);
      } else if (support.startsWith("-")) {
        plusMinus = false;
        timeValue = support.substring(1);
      } else {
        timeValue = support;
      }
      // A value without minutes, such as "(UTC+8)", has no second part; the lookup fails, and the
      // catch returns 0.
      String[] values = timeValue.split("[:]");
      int hour = Integer.parseInt(values[0]);
      int min = Integer.parseInt(values[1]);
      offset += hour * 60 * 60;
      offset += min * 60;
      offset *= 1000;
      // The sign applies to the whole sum, so "-03:30" gives -(3 h + 30 min) = -12,600,000.
      if (!plusMinus) {
        offset = -offset;
      }
    } catch (Exception e) {
      e.printStackTrace();
      offset = 0;
    }
    return offset;
  }

  /**
   * Holds the activity through a weak reference, so a queued tick or device reply does not keep a
   * closed activity reachable. It is created in initData on the main thread, so it posts there.
   */
  private static class TimeHandler extends Handler {
    private WeakReference<DateTimeActivity> activityRef;

    public TimeHandler(DateTimeActivity activity) {
      activityRef = new WeakReference<DateTimeActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      // Messages arriving after the activity has been collected are dropped.
      DateTimeActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      // 1 is a read result, 2 a send result, 3 a retry read after the card was occupied, and
      // 100000 the one-second clock tick; any other code is ignored.
      switch (msg.what) {
        case 1:
          activity.onTimeReadResult(msg.arg1, msg.obj);
          break;
        case 2:
          activity.onActionChanged(msg.arg1);
          break;
        case 3:
          activity.readDeviceTime();
          break;
        case 100000:
          activity.refreshClock();
          break;
      }
    }
  }

}
