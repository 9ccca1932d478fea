/*
 * Lets the user view and edit four daily on/off time ranges for the device whose guid arrives in
 * the intent, and send them to a web service. onCreate seeds four 00:00–00:00 ranges and hides the
 * content while getSwitch fetches the saved schedule, copying each returned on/off time into
 * timeRanges before showing the list. SwitchAdapter draws each range and flags overlaps through
 * isConflict, setting conflictError as it draws. Tapping a row opens a dialog whose time pickers
 * edit that range in place. onSubmit refuses while conflictError is set; otherwise it turns the
 * ranges into UTC times, and setSwitch posts them as JSON and finishes the activity on success.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.SettingActivity;
import cn.fenvinor.view.SettingRow;

import com.galtedex.fullcolorprogram.view.TransportView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.entity.TimeSwitchAndGuid;
import com.fenvinor.applibs.InternetVersion.model.ApiErrorModel;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponse;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponseToFail;
import com.fenvinor.applibs.InternetVersion.model.InetSwitchModel;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.DeviceListHelp;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.constant.InetURL;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Headers;

public class DeviceSwitchActivity extends SettingActivity implements SettingActivity.OnSubmitListener {

    /**
     * Tag for every LogUtils call in this class.
     */
    private static String TAG = DeviceSwitchActivity.class.getSimpleName();
    /**
     * Seeds one TimeRange per list row. onSubmit reads exactly four ranges through
     * timeRanges.get(0..3), so this table needs at least four rows.
     */
    private final static String[][] defaultTimeArray = {
            {"00:00", "00:00"},
            {"00:00", "00:00"},
            {"00:00", "00:00"},
            {"00:00", "00:00"}
    };
    /**
     * Width of every highlight rectangle drawn in the conflict dialogs.
     */
    private int screenWidth;
    private int screenHeight;
    private ListView mListView;
    private String guid;
    private CustomSwitch mEnable;
    /**
     * The list that the adapter, the edit dialog, the fetch callback and onSubmit all share;
     * position i in the list, TimeRange.index and entry i of the server list all refer to the same
     * range.
     */
    private List<TimeRange> timeRanges;
    private FilterMenuDialog timeSettingDialog;
    private FilterMenuDialog conflictDialog;
    /**
     * Cleared by every SwitchAdapter.notifyDataSetChanged and set by getView when a drawn row
     * conflicts, so it reflects the rows drawn since the last refresh; onSubmit checks it.
     */
    private boolean conflictError = false;
    private SwitchAdapter mAdapter;
    private UserService userService;
    private Activity _activity;
    /**
     * Last schedule returned by getSwitch.
     */
    private InetSwitchModel getInetSwitchModel;
    /**
     * Built by onSubmit and read by setSwitch, so setSwitch needs onSubmit to have filled it
     * first.
     */
    private InetSwitchModel setInetSwitchModel;
    private LinearLayout fc_switch_linear;
    /**
     * Error button that stays hidden unless loading the schedule fails; tapping it opens the
     * warning dialog.
     */
    private View warning;
    private FilterMenuDialog warningFilterMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar icons and language are set before super.onCreate so the layout and strings
        // inflated afterwards use them.
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        LangHelper.initLanguage(getBaseContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_switch);
        _activity = this;
        setTitle(R.string.detail_operate_switch_setting);
        userService = UserService.getmInstance();
        // Device id, sent as the query parameter when fetching and inside the JSON body when
        // submitting.
        guid = super.getIntent().getStringExtra("guid");
        timeRanges = new ArrayList<>();

        // 时间设置
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        // Each "HH:mm" string is split on ':' and parsed, so "00:00" becomes Time(0, 0); the new
        // range keeps its row index i and starts with enable false.
        for (int i = 0; i < defaultTimeArray.length; i++) {
            String[] timeStr = defaultTimeArray[i][0].split(":");
            Time beginTime = new Time(Integer.parseInt(timeStr[0]), Integer.parseInt(timeStr[1]));
            timeStr = defaultTimeArray[i][1].split(":");
            Time endTime = new Time(Integer.parseInt(timeStr[0]), Integer.parseInt(timeStr[1]));
            timeRanges.add(new TimeRange(i, beginTime, endTime));
        }

        // Screen metrics are read once; the width becomes the width of the conflict highlights.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        mListView = (ListView) findViewById(R.id.list_view);
        fc_switch_linear = (LinearLayout) findViewById(R.id.fc_switch_linear);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks on positions that have no TimeRange, such as list headers or
                // footers.
                if (position < timeRanges.size())
                    DeviceSwitchActivity.this.showTimeRangeSettingDlg(timeRanges.get(position));
            }
        });

        mAdapter = new SwitchAdapter(getLayoutInflater());
        mListView.setAdapter(mAdapter);

        mEnable = (CustomSwitch) findViewById(R.id.switch_enable);
        // Master switch. Turning it off clears enable on every range. Turning it on changes no
        // range and only lets getView enable the row switches again. Either way the list is
        // redrawn.
        mEnable.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                useSwitch = isChecked;
                if (false == useSwitch) {
                    for (TimeRange timeRange : timeRanges) {
                        timeRange.enable = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // useSwitch is still false from its field initializer here, so the master switch starts
        // off until the fetch reports an enabled entry.
        mEnable.setChecked(useSwitch);
        setOnSubmitListener(this);

        // 错误警告显示
        warning = inflateViewStub(R.layout.button_warning);
        // Hidden until a fetch fails; getSwitch shows or hides it depending on the result.
        warning.setVisibility(View.GONE);
        if (warning != null) {
            warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningDlg();
                }
            });
        }
        // The content stays hidden while the request runs so the 00:00 placeholders are not shown
        // as if they were the device's schedule.
        showLodingUI();
        getSwitch();
    }

    /**
     * Hides both the switch list container and the main area that SettingActivity manages.
     */
    private void showLodingUI() {
        fc_switch_linear.setVisibility(View.GONE);
        setMain_Linear_Hide();
    }

    /**
     * Reverses showLodingUI; every fetch outcome calls it, including failures, so the screen never
     * stays blank.
     */
    private void hideLoadingUI() {
        fc_switch_linear.setVisibility(View.VISIBLE);
        setMain_Linear_Visible();
    }

    /**
     * 获取开关机时间设置
     */
    private void getSwitch() {
        // guid goes both into the params list and into the URL query string.
        List<OkHttpUtils.Param> params = UserService.getParams("guid", guid);
        final String getSwitchURL = InetURL.getInstance().GetSwitch(_activity) + "?guid=" + guid;
        userService.getData(getSwitchURL, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "返回数据" + response);
                // Parses the raw response; a null result means it could not be parsed and goes to
                // getSwitchFail.
                AuthResult<InetSwitchModel> authResult = DeviceListHelp.getDeviceSwitch(response);

                if (authResult != null) {
                    if (authResult.isSuccess()) {
                        getInetSwitchModel = authResult.getModel();
                        List<InetSwitchModel.TimeSwitchNews> lis = getInetSwitchModel.getList();

                        try {
                            // Any enabled entry turns useSwitch on. If none is enabled, useSwitch
                            // keeps its earlier value, which is false on first load.
                            for (InetSwitchModel.TimeSwitchNews i : lis) {
                                if (i.isEn()) {
                                    useSwitch = true;
                                }
                            }

                            if (mEnable != null) {
                                mEnable.setChecked(useSwitch);
                                mEnable.invalidate();
                            }

                            // Server entry i fills row i. An entry beyond the last row makes
                            // timeRanges.get throw; the catch below shows a toast, and rows filled
                            // before that keep their new values.
                            for (int i = 0; i < lis.size(); i++) {
                                InetSwitchModel.TimeSwitchNews timeSwitchNews = lis.get(i);
                                TimeRange timeRange = timeRanges.get(i);

                                // The on time is formatted as HH:mm:ss and passed through
                                // DateUtils.getGMTTimeDate, and only HOUR_OF_DAY and MINUTE of the
                                // resulting Date are kept. onSubmit uses getUTCTimeDate for the
                                // reverse direction.
                                Date on = DateUtils.getGMTTimeDate(DateUtils.formatDate(timeSwitchNews.getOn(), "HH:mm:ss"));
                                Calendar onCalendar = Calendar.getInstance();
                                onCalendar.setTime(on);
                                timeRange.beginTime.hour = onCalendar.get(Calendar.HOUR_OF_DAY);
                                timeRange.beginTime.minute = onCalendar.get(Calendar.MINUTE);

                                Date off = DateUtils.getGMTTimeDate(DateUtils.formatDate(timeSwitchNews.getOff(), "HH:mm:ss"));
                                // The same Calendar is reused for the off time; only its hour and
                                // minute are read.
                                onCalendar.setTime(off);
                                timeRange.endTime.hour = onCalendar.get(Calendar.HOUR_OF_DAY);
                                timeRange.endTime.minute = onCalendar.get(Calendar.MINUTE);
                                timeRange.enable = timeSwitchNews.isEn();
                            }

                        } catch (Exception e) {
                            Toast.makeText(_activity, "IndexOutOfBoundsException", Toast.LENGTH_SHORT).show();
                        }
                        // On success the warning is hidden and the redraw recomputes conflictError
                        // from the fetched ranges.
                        warning.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        hideLoadingUI();
                    } else {
                        // A server-side refusal shows the API error hint when one is present,
                        // otherwise a generic toast; the list is still shown with its default
                        // ranges and the warning button.
                        ApiErrorModel apiErrorModel = authResult.getApiErrorModel();
                        if (apiErrorModel != null) {
                            NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(), _activity);
                        } else {
                            Toast.makeText(_activity,
                                    _activity.getString(R.string.web_get_switch_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        warning.setVisibility(View.VISIBLE);
                        hideLoadingUI();
                    }
                } else {
                    getSwitchFail();
                }
            }

            // Transport-level failure: the warning is shown, and NetMsgHint turns the exception
            // into a message.
            public void onFailure(Exception e) {
                warning.setVisibility(View.VISIBLE);
                hideLoadingUI();
                /** 判断是否网络问题*/
                NetMsgHint.ExceptionCode(e, _activity);
            }
        }, params);
    }

    /**
     * Shared failure path for an unparsable response: warning on, content shown, generic toast.
     */
    private void getSwitchFail() {
        warning.setVisibility(View.VISIBLE);
        hideLoadingUI();
        Toast.makeText(_activity,
                _activity.getString(R.string.web_get_switch_fail),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs when SettingActivity reports a submit. It needs network access and a login. While any
     * drawn row conflicts it only highlights the conflicts and sends nothing.
     */
    @Override
    public void onSubmit() {
        if (userService.isNetworkAndIsLogin(_activity)) {
            if (conflictError) {
                showAllConflictHit();
                return;
            }
            // Busy mode lasts until setSwitch's callback sets ACTIONS again.
            setActionBarMode(ActionBarMode.BUSY);
            try {
                // 定义发送的实体类
                setInetSwitchModel = new InetSwitchModel();
                List<InetSwitchModel.TimeSwitchNews> items = new ArrayList<InetSwitchModel.TimeSwitchNews>();

                // Each range becomes today's local date at hour:minute:00. For example 08:30 gives
                // today 08:30:00, which getUTCTimeDate turns into a UTC time string that
                // stringToDate parses back with HH:mm:ss.
                for (int i = 0; i < 4; i++) {
                    TimeRange timeRange = timeRanges.get(i);
                    Calendar beginCalendar = Calendar.getInstance();
                    beginCalendar.set(Calendar.HOUR_OF_DAY, timeRange.beginTime.hour);
                    beginCalendar.set(Calendar.MINUTE, timeRange.beginTime.minute);
                    beginCalendar.set(Calendar.SECOND, 0);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(Calendar.HOUR_OF_DAY, timeRange.endTime.hour);
                    endCalendar.set(Calendar.MINUTE, timeRange.endTime.minute);
                    endCalendar.set(Calendar.SECOND, 0);

                    // TimeSwitchNews is an inner class of InetSwitchModel, so it is created
                    // through the setInetSwitchModel instance.
                    InetSwitchModel.TimeSwitchNews timeSwitchNews = setInetSwitchModel.new TimeSwitchNews(
                            timeRange.enable,
                            DateUtils.stringToDate(DateUtils.getUTCTimeDate(beginCalendar), "HH:mm:ss"),
                            DateUtils.stringToDate(DateUtils.getUTCTimeDate(endCalendar), "HH:mm:ss"));
                    items.add(timeSwitchNews);
                }
                setInetSwitchModel.setList(items);
                // Sending happens only after all four entries are built; an exception before this
                // point shows its message as a toast and sends nothing.
                setSwitch();
            } catch (Exception e) {
                Toast.makeText(_activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 提交开关机时间设置
     */
    private void setSwitch() {
        /** 时间按 HH:mm:ss 格式序列化*/
        Gson gson = (new GsonBuilder()).setDateFormat("HH:mm:ss").create();
        // The Gson above writes every Date as HH:mm:ss, so each on/off value goes out as a time of
        // day only, wrapped together with guid.
        TimeSwitchAndGuid timeSwitchAndGuid = new TimeSwitchAndGuid(setInetSwitchModel.getList(), guid);
        String jsonStr = gson.toJson(timeSwitchAndGuid);
        if (jsonStr != null) {
            LogUtils.d(TAG, "gson.toJson数据" + jsonStr);
        }

        // The same JSON string is sent both as the jsonString parameter and as a jsonString
        // header.
        List<OkHttpUtils.Param> params = UserService.getParams("jsonString", jsonStr);
        SharedPreferences sharedPreferences = userService.getSharedPreferences(_activity.getApplicationContext());
        // Stored credentials are read from the service's shared preferences; if a key is missing,
        // "unknown" is sent.
        String HdUser = sharedPreferences.getString("HdUser", "unknown");//第二个参数为默认值
        String HdPassword = sharedPreferences.getString("HdPassword", "unknown");//第二个参数为默认值
        final Headers headers = new Headers.Builder()
                .add("AuthKey", "YOUR_AUTH_KEY")
                .add("HdUser", HdUser)
                .add("HdPassword", HdPassword)
                .add("jsonString", jsonStr)
                .build();
        String url = InetURL.getInstance().SetSwitch(_activity);
        userService.getData(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                LogUtils.d(TAG, "返回数据" + response);
                HDJsonResponse hdJsonResponse = new HDJsonResponse(response);
                if (hdJsonResponse != null) {
                    // Only success plus a data value exactly equal to "True" counts as saved; then
                    // a toast is shown and the activity finishes with its slide transition.
                    if (hdJsonResponse.success == true && "True".equals(hdJsonResponse.data)) {
                        Toast.makeText(_activity, _activity.getString(R.string.task_already_commit), Toast.LENGTH_SHORT).show();
                        _activity.finish();
                    } else {
                        // Any other reply has its data parsed as a failure payload, and its API
                        // error is shown as a hint.
                        HDJsonResponseToFail failResult = new HDJsonResponseToFail(hdJsonResponse.data);
                        if (failResult != null) {
                            NetMsgHint.apiErrorCodeHint(failResult.apiError, _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(R.string.task_commit_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(_activity, _activity.getString(R.string.task_commit_fail), Toast.LENGTH_SHORT).show();
                }
                // Leaves busy mode after every reply, successful or not.
                setActionBarMode(ActionBarMode.ACTIONS);
            }

            // A network failure also leaves busy mode and reports the exception through
            // NetMsgHint.
            public void onFailure(Exception e) {
                setActionBarMode(ActionBarMode.ACTIONS);
                /** 判断是否网络问题*/
                NetMsgHint.ExceptionCode(e, _activity);
            }
        }, headers, params);
    }

    /**
     * Views of one list row. isConflict holds the result of the last getView for the row, and
     * showAllConflictHit reads it.
     */
    class ViewHolder {
        ImageView icon;
        ViewGroup iconClick;
        TextView tvBeginDate;
        TextView tvEndDate;
        CustomSwitch swBtn;
        boolean isConflict;
    }

    /**
     * Binds timeRanges to rows. Drawing a row also recomputes its conflict state, so redraws are
     * how conflicts are detected.
     */
    class SwitchAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SwitchAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            // A null list gives an empty adapter instead of failing.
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

        /**
         * Every change to the ranges goes through here, so conflictError is cleared before the
         * redraw sets it again for rows that still conflict.
         */
        @Override
        public void notifyDataSetChanged() {
            conflictError = false;
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final TimeRange timeRange = getItem(position);

            if (convertView == null) {
                if (mInflater != null) {
                    // Listeners are attached once per inflated row. Because rows are recycled for
                    // other positions, they read the current TimeRange from view tags instead of
                    // capturing it.
                    convertView = mInflater.inflate(R.layout.item_switch_time_setting, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.iconClick = (ViewGroup) convertView.findViewById(R.id.layout_icon);
                    holder.iconClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag stored under the view's own id holds the conflict flag, and
                            // the plain tag holds the TimeRange; both are refreshed on every bind
                            // below.
                            Boolean isConflict = (Boolean) v.getTag(v.getId());
                            if (isConflict) {
                                TimeRange timeRange = (TimeRange) v.getTag();
                                showConflictHit(timeRange);
                            }
                        }
                    });
                    holder.tvBeginDate = (TextView) convertView.findViewById(R.id.tv_time_begin);
                    holder.tvEndDate = (TextView) convertView.findViewById(R.id.tv_time_end);
                    holder.swBtn = (CustomSwitch) convertView.findViewById(R.id.btn_switch);
                    holder.swBtn.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                            // The row switch writes enable straight into its range, dims its
                            // parent when off, and redraws so every row's conflict state follows
                            // the change.
                            TimeRange timeRange = (TimeRange) obj.getTag();
                            timeRange.enable = isChecked;
                            if (!isChecked) {
                                ((View) obj.getParent()).setAlpha((float) 0.5);
                                ((View) obj.getParent()).setEnabled(false);
                            } else {
                                ((View) obj.getParent()).setAlpha((float) 1);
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

            // Conflicting rows get the fail icon with its background animation; other rows get the
            // pass icon shown faintly at alpha 0.2.
            boolean isConflict = isConflict(timeRange);
            holder.icon.setImageResource(isConflict ? R.drawable.brightness_fail_highlight : R.drawable.brightness_pass);
            Drawable background = holder.icon.getBackground();
            if (isConflict) {
                // The first conflict sets the animation background and starts it. Later binds only
                // restart it if it is not running, which avoids resetting the frames on every
                // redraw.
                if (background == null) {
                    holder.icon.setBackgroundResource(R.drawable.brightness_fail_bg);
                    AnimationDrawable drawable = (AnimationDrawable) holder.icon.getBackground();
                    drawable.start();
                } else if (background instanceof AnimationDrawable) {
                    AnimationDrawable drawable = (AnimationDrawable) background;
                    if (!drawable.isRunning()) {
                        drawable.start();
                    }
                }
                // Marks the whole screen as conflicting, which blocks onSubmit until a redraw
                // without conflicts.
                conflictError = true;
                holder.icon.setAlpha((float) 1);
                holder.isConflict = true;
            } else {
                // A row that no longer conflicts, possibly a recycled view, stops and drops the
                // old animation.
                if (background != null && background instanceof AnimationDrawable) {
                    AnimationDrawable drawable = (AnimationDrawable) background;
                    drawable.stop();
                    holder.icon.setBackgroundDrawable(null);
                }
                holder.icon.setAlpha((float) 0.2);
                holder.isConflict = false;
            }
            // Rebinds both tags that the icon click listener reads for this position.
            holder.iconClick.setTag(holder.iconClick.getId(), isConflict);
            holder.iconClick.setTag(timeRange);
            holder.tvBeginDate.setText(timeRange.beginTime.toString());
            holder.tvEndDate.setText(timeRange.endTime.toString());
            // The tag is set first: setChecked tells the switch's listener, which reads it.
            holder.swBtn.setTag(timeRange);
            holder.swBtn.setChecked(timeRange.enable);
            holder.swBtn.invalidate();

            // Enabled rows are opaque. The row switch is usable only while the master switch is
            // on; with it on, the enabled row's parent is made not clickable.
            if (timeRange.enable) {
                ((View) holder.swBtn.getParent()).setAlpha((float) 1);
                if (useSwitch) {
                    ((View) holder.swBtn.getParent()).setClickable(false);
                    holder.swBtn.setEnabled(true);
                } else {
                    ((View) holder.swBtn.getParent()).setClickable(true);
                    holder.swBtn.setEnabled(false);
                }
            } else {
                ((View) holder.swBtn.getParent()).setAlpha((float) 0.5);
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

    /**
     * Time of day as hour and minute, filled by the defaults, the server, or a 24-hour TimePicker.
     */
    class Time {
        int hour;
        int minute;

        public Time(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        @Override
        public String toString() {
            // Uses today's date with only hour and minute replaced, then formats with sdf
            // ("HH:mm"); Time(7, 5) prints "07:05".
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            return sdf.format(calendar.getTime());
        }

        /**
         * True when this time is strictly earlier than the given one, comparing minutes since
         * midnight: this 08:00 (480) against 09:15 (555) gives true.
         */
        public boolean before(int otherHour, int otherMinute) {
            int h1 = otherHour * 60 + otherMinute;
            int h2 = this.hour * 60 + this.minute;
            return h1 > h2;
        }
    }

    /**
     * One on/off range; index is its row position and is used to find its list child in
     * showConflictHit.
     */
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
         * Only the other range's enable is checked here; callers check this range's own enable
         * before calling.
         */
        public boolean isConflict(DeviceSwitchActivity.TimeRange other) {
            if (other == null || !other.enable || other == this) {
                return false;
            }

            // Times become minutes since midnight. An end at or before the begin means the range
            // wraps past midnight, so 1440 is added: 22:00–02:00 becomes 1320..1560, and
            // 06:00–06:00 becomes a full day, 360..1800.
            int begin1 = other.beginTime.hour * 60 + other.beginTime.minute;
            int end1 = other.endTime.hour * 60 + other.endTime.minute;
            if (end1 <= begin1) {
                end1 += 60 * 24;
            }
            int begin2 = this.beginTime.hour * 60 + this.beginTime.minute;
            int end2 = this.endTime.hour * 60 + this.endTime.minute;
            if (end2 <= begin2) {
                end2 += 60 * 24;
            }
            // Walks every minute of the other range, both ends included, folds it back into
            // 0..1439, and tests it against this range, which is split into [begin2, 1440] and [0,
            // end2-1440] when it wraps. Example: other 23:30–00:30 (1410..1470) and this
            // 00:15–01:00 (15..60) overlap at i=1455, value 15. Touching ranges such as
            // 08:00–09:00 and 09:00–10:00 conflict at 540.
            for (int i = begin1; i <= end1; i++) {
                int value = i >= 1440 ? i - 1440 : i;
                if (end2 >= 1440) {
                    if (value >= begin2 && value <= 1440) {
                        return true;
                    }
                    if (value >= 0 && value <= (end2 - 1440)) {
                        return true;
                    }
                } else if (value >= begin2 && value <= end2) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * State of the master switch, shared by the switch listener, the fetch callback and getView.
     */
    private boolean useSwitch = false;
    /**
     * Shared formatter used by every Time.toString.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * A disabled range never conflicts. An enabled range whose begin equals its end, such as
     * 06:00–06:00, always conflicts. Otherwise it conflicts when it overlaps any other enabled
     * range.
     */
    private boolean isConflict(DeviceSwitchActivity.TimeRange begin) {
        if (begin == null || !begin.enable) {
            return false;
        }

        int beginValue = begin.beginTime.hour * 60 + begin.beginTime.minute;
        int endValue = begin.endTime.hour * 60 + begin.endTime.minute;
        if (beginValue == endValue) {
            return true;
        }
        for (DeviceSwitchActivity.TimeRange rang : timeRanges) {
            if (rang != begin) {
                if (begin.isConflict(rang)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Created on first use and reused afterwards; it covers the whole window from the bottom.
     */
    private void showWarningDlg() {
        if (warningFilterMenuDialog == null) {
            ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_sync_waring, null);
            warningFilterMenuDialog = new FilterMenuDialog(
                    this,
                    layout,
                    R.style.Program_operation_dialog_Animation,
                    layout,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        warningFilterMenuDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The dialog and its layout are created once, but the row listeners are replaced on every open
     * so the pickers write into the range that was tapped. Closing the dialog redraws the list,
     * which rechecks conflicts.
     */
    private void showTimeRangeSettingDlg(final DeviceSwitchActivity.TimeRange timeRange) {
        if (timeRange == null) {
            return;
        }
        View layout;
        if (timeSettingDialog == null) {
            layout = getLayoutInflater().inflate(R.layout.dialog_switch_time_setting, null);
            timeSettingDialog = new FilterMenuDialog(
                    this, layout,
                    R.style.Bright_setting_dialog_Animation,
                    null,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            timeSettingDialog.setOnDialogDismissListener(new FilterMenuDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else {
            layout = timeSettingDialog.getContentView();
        }

        // Both labels show the range's current times when the dialog opens, and the picker
        // callbacks update them.
        final TextView tvBeginTime = (TextView) layout.findViewById(R.id.tv_time_begin);
        final TextView tvEndTime = (TextView) layout.findViewById(R.id.tv_time_end);
        tvBeginTime.setText(timeRange.beginTime.toString());
        tvEndTime.setText(timeRange.endTime.toString());

        SettingRow beginTimeSetting = (SettingRow) layout.findViewById(R.id.setting_switch_on_time);
        beginTimeSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 24-hour picker preset to the current begin time; the chosen time is written into
                // the range at once, before the dialog closes.
                TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                timeRange.beginTime.hour = hourOfDay;
                                timeRange.beginTime.minute = minute;
                                tvBeginTime.setText(timeRange.beginTime.toString());
                            }
                        }, timeRange.beginTime.hour, timeRange.beginTime.minute, true);
                timePickerDialog.setCancelable(true);
                timePickerDialog.setCanceledOnTouchOutside(true);
                timePickerDialog.show();
                // The buttons exist only after show(); removing the transformation method keeps
                // their labels as written, without the default all-caps.
                timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTransformationMethod(null);
                timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTransformationMethod(null);
            }
        });
        SettingRow endTimeSetting = (SettingRow) layout.findViewById(R.id.setting_switch_off_time);
        endTimeSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the begin picker, but for the end time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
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

                timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTransformationMethod(null);
                timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTransformationMethod(null);
            }
        });
        // Offsets the dialog by the part of the window below the visible frame: with a decor
        // height of 2000 and rc.bottom of 1880 it is raised by 120 pixels.
        Rect rc = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rc);
        int winHeight = getWindow().getDecorView().getHeight();
        timeSettingDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, winHeight - rc.bottom);
    }

    /**
     * Opens a reused overlay that highlights the tapped row and each visible enabled row that
     * conflicts with it.
     */
    private void showConflictHit(DeviceSwitchActivity.TimeRange begin) {
        View layout;
        if (conflictDialog == null) {
            layout = getLayoutInflater().inflate(R.layout.dialog_conflicthit_time_hit, null);
            conflictDialog = new FilterMenuDialog(
                    this,
                    layout,
                    R.style.Program_operation_dialog_Animation,
                    layout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layout = conflictDialog.getContentView();
        }

        ImageView icon = (ImageView) layout.findViewById(R.id.icon);
        // The icon background in this layout is expected to be an AnimationDrawable; it runs while
        // the dialog is open.
        final AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
        animationDrawable.start();
        // The dismiss listener is replaced on each show so that it stops the animation currently
        // running.
        conflictDialog.setOnDialogDismissListener(new FilterMenuDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                animationDrawable.stop();
            }
        });

        TransportView transportView = (TransportView) layout.findViewById(R.id.transportView);
        // Rectangles from the previous show are removed, because the overlay is reused.
        transportView.clearRects();
        // Child index is the adapter position minus the first visible position: row 3 with first
        // visible 1 is child 2. The tapped row is on screen, so the child exists.
        View view = mListView.getChildAt(begin.index - mListView.getFirstVisiblePosition());
        int[] location = DensityUtil.getLocationInWindow(view);
        // Full-width band from the row's top in the window down past its divider.
        Rect rect = new Rect(
                0,
                location[1],
                screenWidth,
                location[1] + view.getHeight() + mListView.getDividerHeight());
        transportView.addRect(rect);
        // Only visible positions are checked, since off-screen rows have no child view. isConflict
        // returns false for the tapped range itself, so it is not added twice.
        for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++) {
            if (begin.enable && begin.isConflict(timeRanges.get(i))) {
                view = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                location = DensityUtil.getLocationInWindow(view);
                rect = new Rect(
                        0,
                        location[1],
                        screenWidth,
                        location[1] + view.getHeight() + mListView.getDividerHeight());
                transportView.addRect(rect);
            }
        }
        conflictDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds a new overlay on each call and highlights visible rows whose holder was marked
     * conflicting by the last getView.
     */
    private void showAllConflictHit() {
        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_conflicthit_time_hit, null);
        FilterMenuDialog popupWindow = new FilterMenuDialog(
                this,
                layout,
                R.style.Program_operation_dialog_Animation,
                layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 显示动画
        ImageView icon = (ImageView) layout.findViewById(R.id.icon);
        final AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
        animationDrawable.start();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animationDrawable.stop();
            }
        });

        // 错误选项框
        TransportView transportView = (TransportView) layout.findViewById(R.id.transportView);
        for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++) {
            View view = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
            // Every visible child is read as a row built by SwitchAdapter, whose tag holds its
            // ViewHolder.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder.isConflict) {
                int[] location = DensityUtil.getLocationInWindow(view);
                Rect rect = new Rect(
                        0,
                        location[1],
                        screenWidth,
                        location[1] + view.getHeight() + mListView.getDividerHeight());
                transportView.addRect(rect);
            }
        }
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; onPause closes the span opened here.
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the one after a successful submit, so leaving this
        // screen always uses the slide-out animation.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
