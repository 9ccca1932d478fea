/*
 * Edits four daily on/off time ranges for a full-color card's screen and sends them to the card.
 * On open, getTimeSwitchViewModel picks a source: a fresh TCP read from the card (answered in
 * mhandler2), the card's cached model, or the local switch config XML. BindModel copies the chosen
 * model into the shared timeRanges list, and SwitchAdapter renders it, marking overlapping enabled
 * ranges. On submit, onSubmit writes the ranges to the config XML and sends that file. mHandler
 * handles the reply: it syncs the card object, saves the card info and closes the screen.
 */
package cn.fenvinor.huiduapp.fullcolor.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.SettingActivity;
import cn.fenvinor.view.SettingRow;

import com.galtedex.fullcolorprogram.view.TransportView;
import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel.TimeSwitchItemViewModel;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HSwitchScreen;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient.HErrorCode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcSwitchActivity extends SettingActivity implements
        SettingActivity.OnSubmitListener {

    /**
     * Counts successful reads and writes in this process. It is static, so it survives across
     * instances of this screen; while it is 0, opening the screen always reads from the card
     * instead of using the card's cached model.
     */
    private static int requestTime = 0;
    /**
     * Four rows of begin/end strings in "HH:mm" form. onCreate parses them into the four TimeRange
     * entries that the adapter, onSubmit and BindModel index by position.
     */
    private static final String[][] defaultTimeArray = {{"00:00", "00:00"},
            {"00:00", "00:00"}, {"00:00", "00:00"}, {"00:00", "00:00"}};

    private SwitchAdapter mAdapter;
    private ListView mListView;
    private FilterMenuDialog timeSettingDialog;
    private int screenWidth;
    private int screenHeight;
    private List<TimeRange> timeRanges;
    private FilterMenuDialog conflictDialog;
    /**
     * Cleared by SwitchAdapter.notifyDataSetChanged and set by getView when a bound row conflicts.
     * onSubmit reads it to decide between sending and showing the conflict overlay.
     */
    private boolean conflictError = false;
    private CustomSwitch mEnable;
    /**
     * Mirrors the master enable switch. BindModel sets it from the model, and onSubmit sends it as
     * the model's overall enable flag.
     */
    private boolean useSwitch = false;
    private LinearLayout fc_switch_linear;
    private View warning;
    private FilterMenuDialog warningFilterMenuDialog;
    /**
     * Last non-empty failure message from a read. showWarningDlg shows it.
     */
    private String reason;
    /**
     * Result of CardUtil.checkCardStatus; the literal "true" means the card can be reached, and
     * anything else is a message shown to the user.
     */
    private String checkStatus;
    private FullColorCard mDevice;
    private Activity mActivity;
    /**
     * Model last built for sending or read from the offline file. mHandler serializes it after a
     * successful write.
     */
    private TimeSwitchViewModel model;
    private String filePath;
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * A mutable hour/minute pair. Time pickers and BindModel write into it in place, so every
     * holder of the same instance sees the change.
     */
    class Time {
        int hour;
        int minute;

        public Time(int hour, int miniute) {
            this.hour = hour;
            this.minute = miniute;
        }

        @Override
        public String toString() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            return sdf.format(calendar.getTime());
        }

        /**
         * Compares minutes since midnight: for this = 08:00, before(9, 0) gives 540 > 480, so it
         * is true. An equal time gives false.
         */
        public boolean before(int hour, int minute) {
            int totalMinute = hour * 60 + minute;
            int thisMinute = this.hour * 60 + this.minute;
            return totalMinute > thisMinute;
        }
    }

    class TimeRange {
        int index;
        Time beginTime;
        Time endTime;
        boolean enable;

        public TimeRange(int index, Time begin, Time end) {
            this.index = index;
            this.beginTime = begin;
            this.endTime = end;
        }

        /**
         * Tests whether the given enabled range overlaps this one; the caller must check this
         * range's own enable flag. Both ends are inclusive, and a range whose end is not after its
         * begin runs past midnight, so equal begin and end mean a whole day. It walks each minute
         * of the other range, folds it back into 0..1439 and checks it against this range.
         * Example: this 22:00-02:00 is 1320..1560; the other range 01:00-03:00 starts at minute
         * 60, which is at most 1560 - 1440 = 120, so they conflict. Ranges 08:00-10:00 and
         * 10:00-12:00 also conflict because they share minute 600.
         */
        public boolean isConflict(TimeRange timeRange) {
            if (timeRange == null || !timeRange.enable || timeRange == this) {
                return false;
            }
            int beginTime1 = timeRange.beginTime.hour * 60
                    + timeRange.beginTime.minute;
            int endTime1 = timeRange.endTime.hour * 60
                    + timeRange.endTime.minute;
            // The end moves to the next day, e.g. 23:00-01:00 becomes 1380..1500.
            if (endTime1 <= beginTime1) {
                endTime1 += 24 * 60;
            }

            int beginTime2 = beginTime.hour * 60 + beginTime.minute;
            int endTime2 = endTime.hour * 60 + endTime.minute;
            if (endTime2 <= beginTime2) {
                endTime2 += 24 * 60;
            }

            for (int i = beginTime1; i <= endTime1; i++) {
                int tmp = i >= 24 * 60 ? (i - 24 * 60) : i;
                // This range crosses midnight, so a minute matches if it falls in the evening part
                // or in the early-morning part after the fold.
                if (endTime2 >= 24 * 60) {
                    if ((tmp >= beginTime2 && tmp <= 24 * 60)
                            || (tmp >= 0 && tmp <= endTime2 - 24 * 60)) {
                        return true;
                    }
                } else {
                    if (tmp >= beginTime2 && tmp <= endTime2) {
                        return true;
                    }
                }
            }
            return false;
        }
    }


    /**
     * Cached row views. isConflict records the result of the row's last bind, and
     * showAllConflictHit reads it.
     */
    class ViewHolder {
        ImageView icon;
        ViewGroup iconClick;
        boolean isConflict;
        TextView tvBeginDate;
        TextView tvEndDate;
        CustomSwitch swBtn;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            if (action == HTcpClient
                    .getServerTypeValue(HTcpClient.ServerType.SwitchScreen)) {

                int result = msg.arg1;
                HTcpClient.HErrorCode errorCode = GetShowResult
                        .getErrorCode(result);

                // Drops the connection before anything else, so a later submit starts with a new
                // client.
                if (hSwitchScreenSet != null) {
                    hSwitchScreenSet.Disconnect();
                    hSwitchScreenSet = null;
                }
                CardUtil.showErrorMsg(errorCode, FcSwitchActivity.this,
                        mDevice);

                // On success it mirrors what was sent into the card object as JSON: the server
                // type, the master flag, and each range as an enable flag plus start and end times
                // in epoch milliseconds. It then persists the card info under the card's path and
                // counts the request. It leaves the screen even if building the JSON throws.
                if (HErrorCode.success.ordinal() == result) {
                    try {
                        if (model != null) {
                            JSONObject json=new JSONObject();
                            json.put("serverType",HTcpClient.getServerTypeValue(HTcpClient.ServerType.SwitchScreen));
                            json.put("isEnable", model.getIsEnable());
                            List<TimeSwitchItemViewModel> listViewModel = model.getViewModels();
                            JSONArray items = new JSONArray();
                            for(int i=0 ;i<listViewModel.size();i++){
                                JSONObject tempJson = new JSONObject();
                                TimeSwitchItemViewModel item = listViewModel.get(i);
                                tempJson.put("isEnable",item.getIsEnable());
                                tempJson.put("startTime",item.getStartTime().getTimeInMillis());
                                tempJson.put("endTime",item.getEndTime().getTimeInMillis());
                                items.put(tempJson);
                            }
                            json.put("items",items);
                            mDevice.sync(json);
                            String jsonPath = FileHelper.getCardPath(getBaseContext(),mDevice.getCardId());
                            CardFileHelper cfh =new CardFileHelper();
                            cfh.createOrUpdateCardInfo(jsonPath,mDevice );
                            requestTime++;
                        }


                    } catch (JSONException e) {
                        Log.d("Error", e.getMessage());
                    }
                    onBackPressed();
                } else {
                    // On failure the screen stays open and the action bar leaves its busy state so
                    // the user can retry.
                    setActionBarMode(ActionBarMode.ACTIONS);
                }
            }

        }
    };

    private ReadHandler mReadHandler;
    private HSwitchScreen hSwitchScreenSet;

    /**
     * Reveals the content area once a load path has finished. The cases differ only in whether the
     * warning button is shown: cases 0 and 4 show it, and the others hide it.
     */
    class ReadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    // 离线
                    fc_switch_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    warning.setVisibility(View.VISIBLE);
                    // The status text is toasted only when it is an actual message rather than
                    // "true".
                    if (!"true".equals(checkStatus)) {
                        Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // 同步到模型时没有显示失败原因的警告
                    fc_switch_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    warning.setVisibility(View.GONE);
                    break;
                case 2:
                    // 从配置文件读取时不显示警告
                    fc_switch_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    warning.setVisibility(View.GONE);
                    break;

                case 3:
                    // 没有配置文件时不显示警告
                    fc_switch_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    warning.setVisibility(View.GONE);
                    break;
                case 4:
                    // 出错时显示警告
                    fc_switch_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    warning.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            if (action == HTcpClient
                    .getServerTypeValue(HTcpClient.ServerType.SwitchScreen)) {

                int result = msg.arg1;
                HTcpClient.HErrorCode errorCode = GetShowResult
                        .getErrorCode(result);

                if (hSwitchScreenGet != null) {
                    hSwitchScreenGet.Disconnect();
                    hSwitchScreenGet = null;
                }
                CardUtil.showErrorMsg(errorCode, FcSwitchActivity.this,
                        mDevice);

                // This local shadows the field of the same name, so a read never replaces the
                // model field that mHandler serializes.
                TimeSwitchViewModel model;
                if (HErrorCode.success == errorCode) {
                    // On success the card's data has been written to the switch config path, and
                    // that same file is parsed here.
                    filePath = FileHelper.getConfigFilePath(getBaseContext(),
                            mDevice, FileHelper.ConfigType.Switch);
                    // 更新显示
                    model = XMLResolve.getTimeswitchViewModel(
                            filePath, mDevice);
                    requestTime++;
                    warning.setVisibility(View.GONE);
                    fc_switch_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                } else {
                    // 更新显示
                    fc_switch_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    // On failure an empty model is bound, and the warning button lets the user see
                    // why.
                    model = new TimeSwitchViewModel();
                    String failReason = CardUtil.getErrorMsg(errorCode,
                            FcSwitchActivity.this, mDevice);
                    if (!TextUtils.isEmpty(failReason)) {
                        reason = failReason;
                    }
                    warning.setVisibility(View.VISIBLE);
                    if (failReason != null && failReason.trim().length() > 0) {
                        Toast.makeText(getBaseContext(),
                                getString(R.string.ui_getSwitchScreenFail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                BindModel(model);
                setActionBarMode(ActionBarMode.ACTIONS);
            }
        }
    };
    private HSwitchScreen hSwitchScreenGet;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the dark status-bar icons before super.onCreate, so they apply to the window from
        // the start.
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fc_switch);
        setTitle(R.string.detail_operate_switch_setting);
        mActivity = this;

        // Builds the four ranges from the defaults so the list has rows before any model arrives;
        // BindModel later overwrites their fields in place.
        timeRanges = new ArrayList<TimeRange>();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);

        for (int i = 0; i < defaultTimeArray.length; i++) {
            String[] bgTime = defaultTimeArray[i][0].split(":");
            Time beginTime = new Time(Integer.parseInt(bgTime[0]),
                    Integer.parseInt(bgTime[1]));

            String[] edTime = defaultTimeArray[i][1].split(":");
            Time endTime = new Time(Integer.parseInt(edTime[0]),
                    Integer.parseInt(edTime[1]));
            timeRanges.add(new TimeRange(i, beginTime, endTime));
        }

        // The screen width sets the width of the highlight rectangles in the conflict overlays.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        mListView = (ListView) findViewById(R.id.list_view);
        fc_switch_linear = (LinearLayout) this.findViewById(R.id.fc_switch_linear);
        mReadHandler = new ReadHandler();

        // Row taps open the time editor for the range at that position; the size check ignores
        // taps beyond the four ranges.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position < timeRanges.size()) {
                    showTimeRangeSettingDlg(timeRanges.get(position));
                }
            }
        });

        mAdapter = new SwitchAdapter(getLayoutInflater());
        mListView.setAdapter(mAdapter);

        mDevice = ((FullColorCard) CardManager.getInstance().getCard(
                getIntent().getStringExtra("uuid")));

        mEnable = (CustomSwitch) this.findViewById(R.id.switch_enable);
        // Turning the master switch off clears every range's enable flag. Turning it on re-enables
        // nothing, and the rows are redrawn either way.
        mEnable.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                useSwitch = isChecked;
                if (!useSwitch) {
                    for (TimeRange tr : timeRanges) {
                        tr.enable = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mEnable.setChecked(useSwitch);

        this.setOnSubmitListener(this);
        // The warning button opens the failure reason sheet.
        warning = inflateViewStub(R.layout.button_warning);
        if (warning != null) {
            warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningDlg();
                }
            });
        }
        // The load runs before the content is hidden below. Results reach the handlers as queued
        // messages that run after onCreate returns, so their show calls come after these hide
        // calls.
        getTimeSwitchViewModel();
        fc_switch_linear.setVisibility(View.GONE);
        setMain_Linear_Hide();
        warning.setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    private void showWarningDlg() {

        if (warningFilterMenuDialog == null) {
            ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.dialog_sync_waring, null);
            warningFilterMenuDialog = new FilterMenuDialog(this, contentView,
                    R.style.Program_operation_dialog_Animation, contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (!TextUtils.isEmpty(reason)) {
                TextView textView = (TextView) contentView
                        .findViewById(R.id.unSyncReason);
                textView.setText(reason);
            }
        }
        warningFilterMenuDialog.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @SuppressLint("InflateParams")
    private void showTimeRangeSettingDlg(final TimeRange timeRange) {
        if (timeRange == null) {
            return;
        }

        View contentView;
        if (timeSettingDialog == null) {

            contentView = getLayoutInflater().inflate(
                    R.layout.dialog_switch_time_setting, null);
            timeSettingDialog = new FilterMenuDialog(this, contentView,
                    R.style.Bright_setting_dialog_Animation, null,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            timeSettingDialog
                    .setOnDialogDismissListener(new FilterMenuDialog.OnDialogDismissListener() {

                        @Override
                        public void onDialogDismiss() {
                            // Redrawing on dismiss re-runs the conflict check with the edited
                            // times.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            contentView = timeSettingDialog.getContentView();
        }

        final TextView tvBeginTime = (TextView) contentView
                .findViewById(R.id.tv_time_begin);
        final TextView tvEndTime = (TextView) contentView
                .findViewById(R.id.tv_time_end);
        tvBeginTime.setText(timeRange.beginTime.toString());
        tvEndTime.setText(timeRange.endTime.toString());

        SettingRow beginTimeSetting = (SettingRow) contentView
                .findViewById(R.id.setting_switch_on_time);
        // The picker writes straight into the range's Time object, so the change takes effect at
        // once and needs no confirm step in the sheet. It opens in 24-hour mode at the current
        // begin time.
        beginTimeSetting.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timeRange.beginTime.hour = hourOfDay;
                        timeRange.beginTime.minute = minute;
                        tvBeginTime.setText(timeRange.beginTime
                                .toString());
                    }
                }, timeRange.beginTime.hour, timeRange.beginTime.minute, true);
                timePickerDialog.setCancelable(true);
                timePickerDialog.setCanceledOnTouchOutside(true);
                timePickerDialog.show();

                //不使用所有首字母大写
                timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);
                timePickerDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTransformationMethod(null);

            }
        });

        SettingRow endTimeSetting = (SettingRow) contentView
                .findViewById(R.id.setting_switch_off_time);
        // Same as the begin picker, but for the end time.
        endTimeSetting.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {

                TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timeRange.endTime.hour = hourOfDay;
                        timeRange.endTime.minute = minute;
                        tvEndTime.setText(timeRange.endTime.toString());
                    }
                }, timeRange.endTime.hour, timeRange.endTime.minute, true);
                timePickerDialog.setCancelable(true);
                timePickerDialog.setCanceledOnTouchOutside(true);
                timePickerDialog.show();
                //不使用所有首字母大写
                timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);
                timePickerDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTransformationMethod(null);

            }
        });

        // The offset lifts the sheet above any part of the window outside the visible frame.
        // Example: a decor height of 1920 and a visible bottom of 1800 place it 120 pixels up.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int winHeight = getWindow().getDecorView().getHeight();
        timeSettingDialog.showAtLocation(
                getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0,
                winHeight - rect.bottom);
    }

    @SuppressLint("InflateParams")
    private void showConflictHit(TimeRange timeRange) {
        View contentView;
        if (conflictDialog == null) {
            contentView = getLayoutInflater().inflate(
                    R.layout.dialog_conflicthit_time_hit, null);

            conflictDialog = new FilterMenuDialog(this, contentView,
                    R.style.Program_operation_dialog_Animation, contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            contentView = conflictDialog.getContentView();
        }

        ImageView icon = (ImageView) contentView.findViewById(R.id.icon);

        AnimationDrawable animationDrawable = (AnimationDrawable) icon
                .getBackground();
        animationDrawable.start();
        conflictDialog.setOnDialogDismissListener(new FilterMenuDialog.OnDialogDismissListener() {

            @Override
            public void onDialogDismiss() {
                animationDrawable.stop();
            }
        });

        TransportView transportView = (TransportView) contentView
                .findViewById(R.id.transportView);
        transportView.clearRects();
        // Child indexes count from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        View item = mListView.getChildAt(timeRange.index - mListView.getFirstVisiblePosition());
        int location[] = DensityUtil.getLocationInWindow(item);
        // Each strip spans the full screen width and covers the row plus its divider, starting at
        // the row's top in window coordinates.
        Rect rect = new Rect(0, location[1], screenWidth, location[1]
                + item.getHeight() + mListView.getDividerHeight());
        transportView.addRect(rect);

        // Only visible rows are scanned, so conflicts with rows scrolled out of view are not
        // highlighted.
        for (int i = mListView.getFirstVisiblePosition(); i <= mListView
                .getLastVisiblePosition(); i++) {

            if (timeRange.enable && timeRange.isConflict(timeRanges.get(i))) {
                item = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                location = DensityUtil.getLocationInWindow(item);
                rect = new Rect(0, location[1], screenWidth, location[1]
                        + item.getHeight() + mListView.getDividerHeight());
                transportView.addRect(rect);
            }
        }

        conflictDialog.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @SuppressLint("InflateParams")
    private void showAllConflictHit() {
        ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.dialog_conflicthit_time_hit, null);

        FilterMenuDialog filterMenuDialog = new FilterMenuDialog(this,
                contentView, R.style.Program_operation_dialog_Animation,
                contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
        AnimationDrawable animationDrawable = (AnimationDrawable) icon
                .getBackground();

        animationDrawable.start();
        filterMenuDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animationDrawable.stop();
            }
        });

        TransportView transportView = (TransportView) contentView
                .findViewById(R.id.transportView);

        for (int i = mListView.getFirstVisiblePosition(); i <= mListView
                .getLastVisiblePosition(); i++) {
            View item = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
            ViewHolder holder = (ViewHolder) item.getTag();
            if (holder.isConflict) {
                int location[] = DensityUtil.getLocationInWindow(item);
                Rect rect = new Rect(0, location[1], screenWidth, location[1]
                        + item.getHeight() + mListView.getDividerHeight());
                transportView.addRect(rect);
            }
        }

        filterMenuDialog.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onSubmit() {

        if (conflictError) {
            showAllConflictHit();
        } else {
            String checkStatus = CardUtil.checkCardStatus(mActivity,
                    mDevice);
            if (!"true".equals(checkStatus)) {
                Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
            } else {
                // The action bar stays busy until mHandler receives the set result and either
                // closes the screen or restores the actions, or until starting the send fails.
                setActionBarMode(ActionBarMode.BUSY);
                try {
                    model = new TimeSwitchViewModel(mDevice, useSwitch);
                    List<TimeSwitchItemViewModel> list = new ArrayList<TimeSwitchItemViewModel>();
                    // It reads exactly four ranges, matching the four defaults built in onCreate.
                    for (int i = 0; i < 4; i++) {
                        TimeRange timeRange = timeRanges.get(i);
                        // Only the hour and minute matter; the date is today and the seconds are
                        // zeroed.
                        Calendar cal1 = Calendar.getInstance();
                        cal1.set(Calendar.HOUR_OF_DAY, timeRange.beginTime.hour);
                        cal1.set(Calendar.MINUTE, timeRange.beginTime.minute);
                        cal1.set(Calendar.SECOND, 0);

                        Calendar cal2 = Calendar.getInstance();
                        cal2.set(Calendar.HOUR_OF_DAY, timeRange.endTime.hour);
                        cal2.set(Calendar.MINUTE, timeRange.endTime.minute);
                        cal2.set(Calendar.SECOND, 0);

                        TimeSwitchItemViewModel tmp = new TimeSwitchItemViewModel(timeRange.enable, cal1, cal2);
                        list.add(tmp);
                    }
                    model.setViewModels(list);

                    // The reply goes to mHandler, which finishes the submit.
                    hSwitchScreenSet = new HSwitchScreen(mHandler,
                            HTcpClient
                                    .getServerTypeValue(HTcpClient.ServerType.SwitchScreen));
                    // 设置设备地址
                    hSwitchScreenSet.SetDeviceAddress(mDevice.getNetParams()
                            .getIpAddress(), 9527);

                    filePath = FileHelper.getConfigFilePath(getBaseContext(),
                            mDevice, FileHelper.ConfigType.Switch);
                    // The XML is written first because the send transmits this file.
                    XMLResolve.wirteSwitchScreenToXml(filePath, model);
                    hSwitchScreenSet.SetSwitchScreen(filePath);

                } catch (Exception ex) {
                    Toast.makeText(this, ex.getLocalizedMessage(),
                            Toast.LENGTH_LONG).show();
                    setActionBarMode(ActionBarMode.ACTIONS);
                }
            }
        }
    }

    /**
     * A disabled range never conflicts. An enabled range conflicts if its begin equals its end,
     * e.g. 08:00-08:00, or if it overlaps any other enabled range.
     */
    private boolean isConflict(TimeRange timeRange) {
        if (timeRange == null) {
            return false;
        }
        if (timeRange.enable) {
            int beginTime = timeRange.beginTime.hour * 60
                    + timeRange.beginTime.minute;
            int endTime = timeRange.endTime.hour * 60
                    + timeRange.endTime.minute;

            if (beginTime == endTime) {
                return true;
            }

            for (TimeRange tr : timeRanges) {
                if (tr == timeRange) {
                    continue;
                }

                if (timeRange.isConflict(tr)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Renders one row per TimeRange and shows each row's conflict state. Binding also updates
     * conflictError, which onSubmit relies on.
     */
    class SwitchAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public SwitchAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return timeRanges == null ? 0 : timeRanges.size();
        }

        @Override
        public TimeRange getItem(int position) {
            return timeRanges == null ? null : timeRanges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            conflictError = false;
            super.notifyDataSetChanged();
        }

        @SuppressLint("InflateParams")
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            TimeRange timeRange = getItem(position);

            if (convertView == null) {
                if (mInflater != null) {
                    convertView = mInflater.inflate(
                            R.layout.item_switch_time_setting, null);

                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView
                            .findViewById(R.id.icon);
                    holder.iconClick = (ViewGroup) convertView.findViewById(R.id.layout_icon);
                    // The click handler reads the conflict flag and the range from tags that
                    // getView refreshes on every bind. This lets a reused row view act on its
                    // current range.
                    holder.iconClick.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The conflict flag is stored under the view's own id as the key,
                            // apart from the untagged slot that holds the range.
                            Boolean isConflict = (Boolean) v
                                    .getTag(v.getId());

                            if (isConflict) {
                                TimeRange tag = (TimeRange) v.getTag();
                                showConflictHit(tag);
                            }
                        }

                    });

                    holder.tvBeginDate = (TextView) convertView
                            .findViewById(R.id.tv_time_begin);
                    holder.tvEndDate = (TextView) convertView
                            .findViewById(R.id.tv_time_end);
                    holder.swBtn = (CustomSwitch) convertView
                            .findViewById(R.id.btn_switch);
                    // The switch's tag holds the range currently bound, so a toggle writes to that
                    // range. The parent row is dimmed and disabled while it is off, and redrawing
                    // re-runs the conflict check.
                    holder.swBtn
                            .setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CustomSwitch obj,
                                                             boolean isChecked) {

                                    TimeRange timeRange = (TimeRange) obj
                                            .getTag();
                                    timeRange.enable = isChecked;
                                    if (!isChecked) {
                                        ((View) obj.getParent()).setAlpha(0.5f);
                                        ((View) obj.getParent()).setEnabled(false);
                                    } else {
                                        ((View) obj.getParent()).setAlpha(1.0f);
                                        ((View) obj.getParent()).setEnabled(true);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            });

                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A conflict shows the fail icon over a looping animated background, started only if
            // it is not already running. A clear row stops and removes any animation and fades the
            // icon to 20%.
            boolean isConflict = isConflict(timeRange);
            holder.icon
                    .setImageResource(isConflict ? R.drawable.brightness_fail_highlight
                            : R.drawable.brightness_pass);
            Drawable drawable = holder.icon.getBackground();

            if (isConflict) {
                if (drawable == null) {
                    holder.icon
                            .setBackgroundResource(R.drawable.brightness_fail_bg);
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.icon
                            .getBackground();
                    animationDrawable.start();
                } else if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
                conflictError = true;
                holder.icon.setAlpha(1.0f);
                holder.isConflict = true;
            } else {
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();
                    holder.icon.setBackgroundDrawable(null);
                }
                holder.icon.setAlpha(0.2f);
                holder.isConflict = false;
            }

            // The tags are refreshed on every bind because row views are recycled between
            // positions.
            holder.iconClick.setTag(holder.iconClick.getId(), isConflict);
            holder.iconClick.setTag(timeRange);
            holder.tvBeginDate.setText(timeRange.beginTime.toString());
            holder.tvEndDate.setText(timeRange.endTime.toString());
            holder.swBtn.setTag(timeRange);
            holder.swBtn.setChecked(timeRange.enable);
            holder.swBtn.invalidate();

            // Row switches are enabled only while the master switch is on. An enabled row stays
            // fully opaque and a disabled one is dimmed to 50%. The parent row is clickable except
            // when the range and the master switch are both on.
            if (timeRange.enable) {
                ((View) holder.swBtn.getParent()).setAlpha(1f);
                if (useSwitch) {
                    ((View) holder.swBtn.getParent()).setClickable(false);
                    holder.swBtn.setEnabled(true);
                } else {
                    ((View) holder.swBtn.getParent()).setClickable(true);
                    holder.swBtn.setEnabled(false);
                }
            } else {
                ((View) holder.swBtn.getParent()).setAlpha(0.5f);
                if (useSwitch) {
                    holder.swBtn.setEnabled(true);
                } else {
                    holder.swBtn.setEnabled(false);
                }
                ((View) holder.swBtn.getParent()).setClickable(true);
            }
            return convertView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the session resume and pause to the analytics agent.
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
        // Runs the slide-out animation for every exit, including the one after a successful write.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * 获取TimeSwitchViewModel,是从网络获取的还是从配置文件中获取，还是没有时返回一个空的
     */
    private void getTimeSwitchViewModel() {

        checkStatus = CardUtil.checkCardStatus(mActivity, mDevice);
        if (!"true".equals(checkStatus)) {
            Message msg = Message.obtain();
            msg.arg1 = 0;
            mReadHandler.sendEmptyMessage(msg.arg1);
        }
        Message msg = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi connection counts here; other network types lead to the offline path.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info.isConnected()) {
                if (mDevice.isOnline()) {
                    if (requestTime == 0) {
                        getModelFromsync();
                    } else {
                        if (mDevice.isRecently()) {
                            TimeSwitchViewModel model = mDevice.getTimeSwitchModel();
                            if (model != null) {
                                BindModel(model);
                                msg = Message.obtain();
                                msg.arg1 = 1;
                                mReadHandler.sendEmptyMessage(msg.arg1);
                            } else {
                                getModelFromsync();
                            }

                        } else {
                            getModelFromsync();
                        }
                    }

                } else {
                    getOfflineModel(msg);
                }
            } else {
                getOfflineModel(msg);
            }
        } catch (Exception e) {
            TimeSwitchViewModel model = new TimeSwitchViewModel();
            BindModel(model);
            msg = Message.obtain();
            msg.arg1 = 4;
            mReadHandler.sendEmptyMessage(msg.arg1);
        }
    }

    /**
     * 从网络获取TimeSwitchViewModel
     */
    private void getModelFromsync() {
        hSwitchScreenGet = new HSwitchScreen(mhandler2,
                HTcpClient.getServerTypeValue(HTcpClient.ServerType.SwitchScreen));
        // 设置设备地址
        hSwitchScreenGet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(),
                9527);

        filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice,
                FileHelper.ConfigType.Switch);
        hSwitchScreenGet.GetSwitchScreen(filePath);
    }

    /**
     * 在网络不通时获取TimeSwitchViewModel
     */
    private void getOfflineModel(Message msg) {
        filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice,
                FileHelper.ConfigType.Switch);
        File file = new File(filePath);
        if (file.exists()) {
            model = XMLResolve.getTimeswitchViewModel(
                    filePath, mDevice);
            BindModel(model);
            msg = Message.obtain();
            msg.arg1 = 2;
            mReadHandler.sendEmptyMessage(msg.arg1);
        } else {
            model = new TimeSwitchViewModel();
            BindModel(model);
            msg = Message.obtain();
            msg.arg1 = 3;
            mReadHandler.sendEmptyMessage(msg.arg1);
        }
    }

    /**
     * 绑定model
     */
    private void BindModel(TimeSwitchViewModel model) {
        List<TimeSwitchItemViewModel> modelViewLis = model.getViewModels();
        try {
            List<TimeSwitchItemViewModel> list = modelViewLis;
            useSwitch = model.getIsEnable();
            if (mEnable != null) {
                mEnable.setChecked(useSwitch);
                mEnable.invalidate();
            }

            // Only the hour and minute of each Calendar are kept; the date parts are ignored.
            for (int i = 0; i < list.size(); i++) {
                TimeSwitchItemViewModel viewModel = list.get(i);
                TimeRange timeRange = timeRanges.get(i);

                Calendar calendar = viewModel.getStartTime();
                timeRange.beginTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
                timeRange.beginTime.minute = calendar.get(Calendar.MINUTE);
                calendar = viewModel.getEndTime();
                timeRange.endTime.hour = calendar.get((Calendar.HOUR_OF_DAY));
                timeRange.endTime.minute = calendar.get(Calendar.MINUTE);
                timeRange.enable = viewModel.getIsEnable();
            }
        } catch (Exception e) {
            Toast.makeText(this, "IndexOutOfBoundsException",
                    Toast.LENGTH_SHORT).show();
        }
        mAdapter.notifyDataSetChanged();
    }
}
