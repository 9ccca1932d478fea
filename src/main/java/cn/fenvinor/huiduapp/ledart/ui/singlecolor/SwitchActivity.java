/*
 * Shows and edits the timed on/off schedule of a single-color card. onCreate creates the result
 * handlers and background runnables, inflates the views, then starts a background load whose
 * result returns to the UI thread through GetResultHandler. The smart button runs
 * commitInBackground on a worker thread, which sends the schedule through CardSettings and, on
 * success, syncs the card's switch params and rewrites the Switch config file before posting the
 * outcome to SetResultHandler. onCalendar and offCalendar are shared by the picker callbacks, the
 * load result and the commit thread.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.option.ActionState;
import cn.fenvinor.huiduapp.ledart.listener.ActionCallback;
import cn.fenvinor.huiduapp.ledart.listener.ClickThrottleListener;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.SettingRow_Date;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel;
import com.fenvinor.applibs.transmit.CardSettings;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 单色屏定时开关界面。
 */
public class SwitchActivity extends BaseSettingActivity implements ActionCallback {

  /**
   * Assigned in loadSwitchSettings only when the device is a SimpleColorCard, and replaced by
   * onCardPicked.
   */
  private SimpleColorCard card;
  private ResultMsg resultMsg;

  //对应的视图模型
  private TimeSwitchViewModel switchModel;

  /**
   * Holds the most recent commit thread; each accepted commit assigns a new one.
   */
  private Thread worker;
  private CustomSwitch enableSwitch;//定时开关
  private SettingRow_Date onTimeRow;
  private SettingRow_Date offTimeRow;
  /**
   * Only the hour, minute and second are edited; a successful load replaces this object with the
   * model's open-time calendar.
   */
  private Calendar onCalendar = Calendar.getInstance();
  private Calendar offCalendar = Calendar.getInstance();
  /**
   * Set on resultMsg before every fetch, including the default-data fallback.
   */
  private CardType cardType = CardType.SIMPLE_COLOR;

  /**
   * Both handlers are created on the UI thread in onCreate, so worker threads post results that
   * run handleGetResult and handleSetResult there.
   */
  private Handler getHandler;
  private Handler setHandler;
  private Runnable fetchRunnable;
  private Runnable commitRunnable;

  @Override protected CardType getCardType() {
    return CardType.SIMPLE_COLOR;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Handlers and runnables must exist before loadSwitchSettings starts fetchRunnable, and views
    // must exist before handleGetResult touches the rows.
    initHandlers();
    initViews();
    loadSwitchSettings();
  }

  private void initHandlers() {

    getHandler = new GetResultHandler(this);
    setHandler = new SetResultHandler(this);

    initRunnables();
  }

  private void initViews() {
    inflateContent(R.layout.activity_ledart_sc_switch);

    enableSwitch = (CustomSwitch) findViewById(R.id.switch_enable);
    onTimeRow = (SettingRow_Date) findViewById(R.id.switch_on);
    offTimeRow = (SettingRow_Date) findViewById(R.id.switch_off);

    // The time rows stay disabled until the switch is checked or a load result enables them.
    onTimeRow.setEnabled(false);
    offTimeRow.setEnabled(false);
    // Keeps the enabled state of both time rows equal to the switch.
    enableSwitch.setOnCheckedChangeListener((view, isChecked) -> this.onEnableChanged(view, isChecked));
    onTimeRow.setOnClickListener(new ClickThrottleListener((view) -> this.onOnTimeRowClick(view)));
    offTimeRow.setOnClickListener(new ClickThrottleListener((view) -> this.onOffTimeRowClick(view)));

    setPageListener(this);
  }

  private void onEnableChanged(CustomSwitch view, boolean isChecked) {
    onTimeRow.setEnabled(isChecked);
    offTimeRow.setEnabled(isChecked);
  }

  private void onOnTimeRowClick(View v) {
    // The picker starts at the current on time; the chosen value comes back through
    // onOnTimePicked.
    CalendarPickerDialog dialog = new CalendarPickerDialog();
    dialog.setTime(onCalendar.get(Calendar.HOUR_OF_DAY), onCalendar.get(Calendar.MINUTE)
        , onCalendar.get(Calendar.SECOND));
    dialog.setTimeSetListener((dlg, h, m, s) -> this.onOnTimePicked(dlg, h, m, s));
    dialog.show(fragmentManager, "switchOn");
  }

  private void onOnTimePicked(CalendarPickerDialog dialog, int h, int m, int s) {
    // Only the time fields change and the date part is kept; picking 7, 30, 0 displays "07:30:00".
    onCalendar.set(Calendar.HOUR_OF_DAY, h);
    onCalendar.set(Calendar.MINUTE, m);
    onCalendar.set(Calendar.SECOND, s);

    // HH gives 24-hour output, and Locale.US fixes the digit form.
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    onTimeRow.setMinorTitle(dateFormat.format(onCalendar.getTime()));
  }

  private void onOffTimeRowClick(View v) {
    CalendarPickerDialog dialog = new CalendarPickerDialog();
    dialog.setTime(offCalendar.get(Calendar.HOUR_OF_DAY), offCalendar.get(Calendar.MINUTE)
        , offCalendar.get(Calendar.SECOND));
    dialog.setTimeSetListener((dlg, h, m, s) -> this.onOffTimePicked(dlg, h, m, s));
    dialog.show(fragmentManager, "switchOff");
  }

  private void onOffTimePicked(CalendarPickerDialog dialog, int h, int m, int s) {
    offCalendar.set(Calendar.HOUR_OF_DAY, h);
    offCalendar.set(Calendar.MINUTE, m);
    offCalendar.set(Calendar.SECOND, s);

    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    offTimeRow.setMinorTitle(dateFormat.format(offCalendar.getTime()));
  }

  private void loadSwitchSettings() {
    // Without a card, handleGetResult(null) runs on the UI thread and shows the defaults 08:00:00
    // and 23:00:00 with the switch off.
    if (hasCard) {
      if (this.device instanceof SimpleColorCard) {
        card = (SimpleColorCard) this.device;
      }
      resultMsg = new ResultMsg(uuid, activity);
      // The loading state set here is cleared by handleGetResult when the fetch result arrives.
      new Thread(fetchRunnable).start();

      setLoading(true);
    } else {
      handleGetResult(null);
    }
  }

  private void initRunnables() {
    fetchRunnable = () -> this.fetchInBackground();

    commitRunnable = () -> this.commitInBackground();
  }

  /**
   * On success, posts the Success ordinal with the model as obj; on an exception, posts
   * SwitchSetError, which handleGetResult treats like any non-Success code.
   */
  private void fetchInBackground() {
    try {
      switchModel = loadSwitchModel(activity, card, resultMsg);
      getHandler.obtainMessage(ResultCode.Success.ordinal(), switchModel).sendToTarget();
    } catch (Exception exp) {
      Log.d("Error", String.valueOf(exp.getMessage()), exp);
      getHandler.obtainMessage(ResultCode.SwitchSetError.ordinal()).sendToTarget();
    }
  }

  /**
   * 在后台提交定时开关设置
   */
  private void commitInBackground() {
    //获得卡片设置类的操作对象
    CardSettings cardSettings = new CardSettings();
    //获得当前定时设置内容
    boolean enable = enableSwitch.isChecked();
    // These are references to the same Calendar objects as the fields, so picker edits made during
    // the commit are visible here.
    Calendar onCal = onCalendar;
    Calendar offCal = offCalendar;
    //创建定时开关设置的实体对象
    TimeSwitchViewModel switchParam = new TimeSwitchViewModel(enable, card, onCal, offCal);
    try {
      //开始设置定时开关
      ResultMsg tsResult = cardSettings.setTimeSwitch(switchParam);
      // The params and the config file are updated only after the card accepts the setting, which
      // keeps the local file in step with the card.
      if (tsResult.isSuccess()) {
        //如果设置成功，则同步到Switch参数
        SimpleColorCard.SwitchParams tsParam = card.getSwitchParams();
        // The same JSON, with the enable flag and both times from DateUtils.toSecondsOfDay, is
        // passed to sync and written to the Switch config file that loadSwitchModel later checks
        // for.
        JSONObject json = new JSONObject();
        json.put("mEnable", enable);
        json.put("mSwitchOnTime", DateUtils.toSecondsOfDay(onCal));
        json.put("mSwitchOffTime", DateUtils.toSecondsOfDay(offCal));
        tsParam.sync(json);
        //写入配置文件
        String settingBg = FileHelper.getConfigFilePath(activity, card, FileHelper.ConfigType.Switch);
        FileHelper.writeData(json.toString(), settingBg);
      }
      //通知UI进程
      setHandler.obtainMessage(tsResult.getState().ordinal(), tsResult).sendToTarget();
    } catch (Exception exp) {
      //通知UI进程
      Log.d("SwitchActivity", String.valueOf(exp.getMessage()), exp);
      // On an exception, UNKNOWN is posted, so the UI shows that state's message and returns to
      // the action buttons.
      setHandler.obtainMessage(TransmitState.UNKNOWN.ordinal()).sendToTarget();
    }
  }

  /**
   * 从本地或者从服务器加载定时开关的设置内容。
   *
   * @param card 当前操作的单色卡片。
   * @param resultMsg 操作返回结果类实例。
   *
   * @return 定时开关的设置内容实例。
   */
  private TimeSwitchViewModel loadSwitchModel(Activity activity, SimpleColorCard card,
  ResultMsg resultMsg) {
    // Chooses the data source. With WiFi connected, an online card is read by sync and a missing
    // or offline card from the file. Without WiFi, the saved config file is used if it exists,
    // otherwise default data. Any exception falls back to default data.
    CardSettings cardSettings = new CardSettings();
    try {
      //设置活动上下文对象
      resultMsg.setContext(this.activity);
      //设置卡片类型
      resultMsg.setCardType(cardType);
      // Every branch below overwrites this initial value.
      int getResultType = GetResultType.FromSyncType.ordinal();
      //获取网络连接管理类
      ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(
          Context.CONNECTIVITY_SERVICE);
      //获取WiFi连接信息
      NetworkInfo networkInfo = connectivityManager.getNetworkInfo(
          ConnectivityManager.TYPE_WIFI);
      boolean isWifiConriectivity = networkInfo.isConnected();
      //判断当前WiFi是否连接
      if (isWifiConriectivity) { //如果存在WiFi连接
        //判断卡片是否存在以及是否在线
        if (card == null || !card.isOnline()) { //如果卡片离线或者不存在，则从本地文件获取
          getResultType = GetResultType.FromFileType.ordinal();
        } else {
          //否则从服务器来获取
          getResultType = GetResultType.FromSyncType.ordinal();
        }
      } else if (FileHelper.fileIsExist(
          FileHelper.getConfigFilePath(this.activity, this.card, FileHelper.ConfigType.Switch))) {
        //如果存在本地配置文件，则从本地文件获得数据
        getResultType = GetResultType.FromFileType.ordinal();
      } else {
        //否则从默认数据获得
        getResultType = GetResultType.FromDefaultData.ordinal();
      }
      // The result is cast and also stored in switchModel before being returned.
      switchModel = (TimeSwitchViewModel) cardSettings.getTimeSwitch(resultMsg, getResultType);
      return this.switchModel;
    } catch (Exception exp) {
      resultMsg.setCardType(cardType);
      //如果出现异常则从默认数据获得
      switchModel = (TimeSwitchViewModel)
          cardSettings.getTimeSwitch(resultMsg, GetResultType.FromDefaultData.ordinal());
    }
    return switchModel;
  }

  @Override public void onSmartButtonClick() {
    String cardName = card.getName();
    String vitualDevice = getString(R.string.vitualDevice);
    String cardStateMsg = CardUtils.getNetworkStatusMessage(activity, card);
    if (vitualDevice.equals(cardName)) { //如果当前为虚拟设备
      String msg = getString(R.string.sc_ts_noCommitWithVirtualDevice);
      Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    } else if ("0.0.0.0".equals(ip)) { //如果是USB连接，则不能提交
      String msg = getString(R.string.usbDevice_noCommit);
      Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    } else if (!cardStateMsg.equals("true")) { //如果当前卡片的状态不符合提交
      Toast.makeText(activity, cardStateMsg, Toast.LENGTH_SHORT).show();
    } else {
      // Clearing the field does not stop an earlier thread; it only drops the reference before the
      // new thread is assigned.
      if (worker != null) {
        worker = null;
      }
      // BUSY stays shown until handleSetResult finishes the activity or switches back to ACTIONS.
      setDisplayedChild(ActionState.BUSY);
      worker = new Thread(commitRunnable);
      worker.start();
    }
  }

  /**
   * An empty uuid or a uuid with no matching card is ignored; otherwise the picked card replaces
   * the current one and the same commit checks run.
   */
  @Override public void onCardPicked(String uuid) {
    if (TextUtils.isEmpty(uuid)) return;
    this.card = (SimpleColorCard) CardManager.getInstance().findCard(uuid);
    if (card == null) return;
    onSmartButtonClick();
  }

  /**
   * 在用户界面进程处理定时开关设置结果的方法。
   *
   * @param msg 参数所携带的消息对象。
   */
  private void handleSetResult(Message msg) {
    Log.d("SwitchActivity", "handleSetMessage::" + msg.what);
    TransmitState setState = TransmitState.mapIntToValue(msg.what);
    // On success the activity closes; on any other state its message is shown and the buttons
    // return so the user can retry.
    if (setState == TransmitState.SUCCESS) { //如果服务器设置成功
      Toast.makeText(this.activity, R.string.sc_ts_switch_success, Toast.LENGTH_SHORT).show();
      this.finish();
    } else { //返回设置错误原因，显示
      Toast.makeText(activity, setState.getMessage(activity), Toast.LENGTH_SHORT).show();
      setDisplayedChild(ActionState.ACTIONS);
    }
  }

  /**
   * 在用户界面进程处理获取定时设置回复的方法。
   *
   * @param msg 参数携带的消息对象。
   */
  private void handleGetResult(Message msg) {
    setLoading(false);
    // A null message means no card was present, so fixed defaults are shown: on at 08:00:00, off
    // at 23:00:00, switch off.
    if (msg == null) {
      onCalendar.set(Calendar.HOUR_OF_DAY, 8);
      onCalendar.set(Calendar.MINUTE, 0);
      onCalendar.set(Calendar.SECOND, 0);
      offCalendar.set(Calendar.HOUR_OF_DAY, 23);
      offCalendar.set(Calendar.MINUTE, 0);
      offCalendar.set(Calendar.SECOND, 0);
      onTimeRow.setMinorTitle(DateUtils.formatMillis(onCalendar.getTimeInMillis()));
      offTimeRow.setMinorTitle(DateUtils.formatMillis(offCalendar.getTimeInMillis()));
      enableSwitch.setChecked(false);
      onTimeRow.setEnabled(false);
      offTimeRow.setEnabled(false);
    } else {
      Log.d("SwitchActivity", "handleGetMessage::" + msg.what);
      if (msg.what == ResultCode.Success.ordinal()) {
        switchModel = (TimeSwitchViewModel) msg.obj;
        // The model's calendars replace the fields, so later picks and commits edit these objects.
        onCalendar = switchModel.getOpenTime();
        offCalendar = switchModel.getCloseTime();
        onTimeRow.setMinorTitle(DateUtils.formatTime(onCalendar));
        offTimeRow.setMinorTitle(DateUtils.formatTime(offCalendar));
        enableSwitch.setChecked(switchModel.getIsEnable());
        onTimeRow.setEnabled(switchModel.getIsEnable());
        offTimeRow.setEnabled(switchModel.getIsEnable());
      } else { //加载失败时，使用新建的开关参数
        // On failure, a fresh SwitchParams inner instance of the card supplies the calendars and
        // enable flag, and showParamError reports the problem.
        SimpleColorCard.SwitchParams tsParam = card.new SwitchParams();
        onCalendar = tsParam.getSwitchOnCalendar();
        offCalendar = tsParam.getSwitchOffCalendar();
        onTimeRow.setMinorTitle(DateUtils.formatMillis(onCalendar.getTimeInMillis()));
        offTimeRow.setMinorTitle(DateUtils.formatMillis(offCalendar.getTimeInMillis()));
        enableSwitch.setChecked(tsParam.getEnable());
        onTimeRow.setEnabled(tsParam.getEnable());
        offTimeRow.setEnabled(tsParam.getEnable());
        showParamError();
      }
    }
  }

  /**
   * Holds the activity weakly, and drops the message if the activity has already been collected.
   */
  static private class GetResultHandler extends Handler {

    private WeakReference<SwitchActivity> activityRef;

    public GetResultHandler(SwitchActivity activity) {
      activityRef = new WeakReference<SwitchActivity>(activity);
    }

    @Override public void handleMessage(Message msg) {
      SwitchActivity activity = activityRef.get();
      if (activity != null) {
        activity.handleGetResult(msg);
      }
    }
  }

  /**
   * Works like GetResultHandler but routes commit outcomes to handleSetResult.
   */
  static private class SetResultHandler extends Handler {

    private WeakReference<SwitchActivity> activityRef;

    public SetResultHandler(SwitchActivity activity) {
      activityRef = new WeakReference<SwitchActivity>(activity);
    }

    @Override public void handleMessage(Message msg) {
      SwitchActivity activity = activityRef.get();
      if (activity != null) {
        activity.handleSetResult(msg);
      }
    }
  }
}
