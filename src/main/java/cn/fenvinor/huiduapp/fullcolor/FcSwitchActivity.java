/*
 * Shows and edits a display card's timed on/off schedule: a master enable switch plus four daily
 * time ranges, each with a begin, an end and its own enable flag. On start the schedule is loaded
 * from the device over TCP when Wi-Fi is connected, from the card's cached model, or from a local
 * XML file, and BindModel copies it into the shared timeRanges list. SwitchAdapter draws that list
 * and recomputes overlaps for each row, which sets conflictError; while it is set, onSubmit shows
 * the conflicting rows instead of sending. On submit the ranges are written to an XML config file
 * and sent to the device. mHandler handles that reply, syncs the card's stored data and closes the
 * screen on success, while mhandler2 handles the reply to the initial read.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.SetSystemBarTint;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.SettingActivity;
import cn.fenvinor.view.SettingRow;

import com.galtedex.fullcolorprogram.view.TransportView;
import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel.TimeSwichItemViewModel;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HSwitchScreen;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient.HErrorCode;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient.ServerType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcSwitchActivity extends SettingActivity implements SettingActivity.OnSubmitListener
{
    /**
     * Counts successful reads and writes of the schedule. It is static, so it outlives this screen
     * within the process. While it is zero, getTimeSwitchViewModel asks the device over Wi-Fi;
     * after that it may reuse the card's cached model.
     */
    private static int requestTime = 0;
    private Activity mActivity;
    private CustomSwitch mEnable;
    /**
     * Mirrors the master switch. It decides whether row switches are enabled in getView and is
     * sent as the model's enable flag on submit.
     */
    private boolean useSwitch;
    private View warning;
    private FullColorCard mDevice;
    /**
     * Separate clients for the write (replies to mHandler) and the read (replies to mhandler2).
     * Each handler disconnects and clears its own client when the reply arrives.
     */
    private HSwitchScreen hSwitchScreenSet;
    private HSwitchScreen hSwitchScreenGet;

    private FilterMenuDialog warningFilterMenuDialog;
    private String reason;
    /**
     * The config file path is shared by the read, the write and the read reply handler, which
     * recomputes it before parsing.
     */
    private String filePath;
    private FilterMenuDialog timeSettingDialog;

    /**
     * A mutable hour and minute pair. The time pickers and BindModel write into these fields in
     * place, so the TimeRange holding it sees the change without being replaced.
     */
    class Time
    {
        int hour;
        int minute;

        public Time(int hour, int minute)
        {
            this.hour = hour;
            this.minute = minute;
        }

        @Override
        public String toString()
        {
            // Formats through a Calendar so sdf gives 24-hour padded text, e.g. hour 9 and minute
            // 5 give "09:05". The date part is today's and is ignored.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            return sdf.format(calendar.getTime());
        }

        public boolean before(int h, int m)
        {
            // Compares minutes since midnight and is true when h:m is strictly later, with no
            // midnight wrap. For example, this 08:30 (510) against 09:00 (540) gives true.
            int value = hour * 60 + minute;
            int value1 = h * 60 + m;
            return value1 > value;
        }
    }

    /**
     * Cached views of one row. isConflict keeps the conflict state from the last draw, so
     * showAllConflictHit can find conflicting visible rows without recomputing.
     */
    class ViewHolder
    {
        ImageView icon; //图标
        ViewGroup iconClick; //点击的时候
        TextView tvBeginDate;
        TextView tvEndDate;
        CustomSwitch swBtn;
        boolean isConflict;
    }

    /**
     * One daily window. index is its position both in timeRanges and in the list, and
     * showConflictHit uses it to find the row's view.
     */
    class TimeRange
    {
        Time beginTime;
        Time endTime;
        boolean enable;
        int index;

        public TimeRange(int index, Time begin, Time end)
        {
            this.index = index;
            beginTime = begin;
            endTime = end;
        }

        /**
         * Two windows overlap when any minute of the other window, walked one by one, falls inside
         * this window. Both ends count as inside. Only the argument's enable flag is checked here;
         * the caller checks this one's.
         */
        public boolean isConflict(TimeRange timeRange)
        {
            if (timeRange == null || !timeRange.enable || timeRange == this)
            {
                return false;
            }
            else
            {
                int beginValue = timeRange.beginTime.hour * 60 + timeRange.beginTime.minute;
                int endValue = timeRange.endTime.hour * 60 + timeRange.endTime.minute;
                // An end at or before the begin is read as running past midnight, so 1440 is
                // added. Equal begin and end, such as the default 00:00 to 00:00, therefore spans
                // a whole day.
                if (endValue <= beginValue)
                {
                    endValue = endValue + 1440;
                }
                int beginValue1 = beginTime.hour * 60 + beginTime.minute;
                int endValue1 = endTime.hour * 60 + endTime.minute;
                if (endValue1 <= beginValue1)
                {
                    endValue1 = endValue1 + 1440;
                }
                // Worked example: this window is 22:00 to 02:00, so 1320..1560, and the other is
                // 01:00 to 03:00, so 60..180. At i=60, temp is 60, this window wraps, and 60 <=
                // 1560-1440=120, so they conflict. Windows that only touch, such as 08:00 to 12:00
                // and 12:00 to 14:00, also conflict, because minute 720 matches both inclusive
                // ends.
                for (int i = beginValue; i <= endValue; i++)
                {
                    int temp = i;
                    // Folds the other window's minutes back into 0..1439 so they compare against
                    // this window's clock.
                    if (temp >= 1440)
                    {
                        temp -= 1440;
                    }
                    // This window wraps midnight, so a minute matches if it lies in the evening
                    // part from the begin to midnight or in the morning part up to the end minus
                    // 1440.
                    if (endValue1 >= 1440)
                    {
                        if (temp >= beginValue1 && temp <= 1440 || (temp >= 0 && temp <= endValue1 - 1440))
                        {
                            return true;
                        }
                    }
                    else
                    {
                        if (temp >= beginValue1 && temp <= endValue1)
                        {
                            return true;
                        }
                    }
                }
                return false;
            }

        }
    }

    /**
     * Used only to print range times in 24-hour form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private ListView mListView;
    private SwitchAdapter mAdapter;
    /**
     * Four default ranges, which set the row count. onSubmit and BindModel address timeRanges by
     * the same positions.
     */
    private static final String[][] defaultTimeArray = {{"00:00", "00:00"}, {"00:00", "00:00"}, {"00:00", "00:00"}, {"00:00", "00:00"}};
    private List<TimeRange> timeRanges;

    /**
     * Adapter over timeRanges. Every draw recomputes conflicts, so any edit must call
     * notifyDataSetChanged to refresh the warning icons and conflictError.
     */
    class SwitchAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public SwitchAdapter(LayoutInflater inflater)
        {
            this.mInflater = inflater;
        }

        @Override
        public int getCount()
        {
            return timeRanges == null ? 0 : timeRanges.size();
        }

        @Override
        public TimeRange getItem(int position)
        {
            return timeRanges == null ? null : timeRanges.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Clears conflictError before redrawing. getView sets it again for each conflicting row it
         * draws, so the flag reflects the rows drawn after this call.
         */
        @Override
        public void notifyDataSetChanged()
        {
            conflictError = false;
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            TimeRange timeRange = getItem(position);
            if (convertView == null)
            {
                if (mInflater != null)
                {
                    convertView = mInflater.inflate(R.layout.item_switch_time_setting, null);
                    viewHolder = new ViewHolder();
                    viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    viewHolder.iconClick = (ViewGroup) convertView.findViewById(R.id.layout_icon);
                    viewHolder.iconClick.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The keyed tag holds the conflict flag set in getView. Only a
                            // conflicting row opens the highlight dialog, using the TimeRange from
                            // the plain tag.
                            Boolean isChecked = (Boolean) v.getTag(v.getId());
                            if (isChecked)
                            {
                                TimeRange temp = (TimeRange) v.getTag();
                                showConflictHit(temp);
                            }
                        }
                    });
                    viewHolder.tvBeginDate = (TextView) convertView.findViewById(R.id.tv_time_begin);
                    viewHolder.tvEndDate = (TextView) convertView.findViewById(R.id.tv_time_end);
                    viewHolder.swBtn = (CustomSwitch) convertView.findViewById(R.id.btn_switch);
                    viewHolder.swBtn.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CustomSwitch obj, boolean isChecked)
                        {
                            // The tag is the TimeRange bound in the latest getView, so a recycled
                            // view changes the range it currently shows.
                            TimeRange timeRange = (TimeRange) obj.getTag();
                            timeRange.enable = isChecked;
                            if (!isChecked)
                            {
                                ((View) obj.getParent()).setAlpha(0.5f);
                                ((View) obj.getParent()).setEnabled(false);
                            }
                            else
                            {
                                ((View) obj.getParent()).setAlpha(1f);
                                ((View) obj.getParent()).setEnabled(true);
                            }
                            // Redraws all rows because enabling or disabling one range can create
                            // or clear conflicts on the others.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    convertView.setTag(viewHolder);
                }
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Checks against every range in timeRanges, not just the visible rows.
            boolean isConflict = isConflict(timeRange);
            viewHolder.icon.setImageResource(isConflict ? R.drawable.brightness_fail_highlight : R.drawable.brightness_pass);
            Drawable background = viewHolder.icon.getBackground();
            if (isConflict)
            {
                // The fail background is an animation. It is created and started once, and
                // restarted only if it has stopped, so repeated redraws leave a running animation
                // alone.
                if (background == null)
                {
                    viewHolder.icon.setBackgroundResource(R.drawable.brightness_fail_bg);
                    AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.icon.getBackground();
                    animationDrawable.start();
                }
                else if (background instanceof AnimationDrawable)
                {
                    AnimationDrawable animationDrawable = (AnimationDrawable) background;
                    if (!animationDrawable.isRunning())
                    {
                        animationDrawable.start();
                    }
                }
                conflictError = true;
                viewHolder.icon.setAlpha(1f);
                viewHolder.isConflict = true;
            }
            else
            {
                // Stops and removes the animation, so the next conflicting draw finds a null
                // background and starts a fresh one.
                if (background != null && background instanceof AnimationDrawable)
                {
                    AnimationDrawable animationDrawable = (AnimationDrawable) background;
                    animationDrawable.stop();
                    viewHolder.icon.setBackgroundDrawable(null);
                }
                viewHolder.icon.setAlpha(0.2f);
                viewHolder.isConflict = false;
            }
            // Both tags are reset on every bind because row views are recycled between positions.
            viewHolder.iconClick.setTag(viewHolder.iconClick.getId(), isConflict);
            viewHolder.iconClick.setTag(timeRange);
            viewHolder.tvBeginDate.setText(timeRange.beginTime.toString());
            viewHolder.tvEndDate.setText(timeRange.endTime.toString());
            viewHolder.swBtn.setChecked(timeRange.enable);
            viewHolder.swBtn.invalidate();
            viewHolder.swBtn.setTag(timeRange);
            // Row behaviour depends on both flags. With the master switch on, the row switch is
            // enabled; with it off, the row switch is disabled. The switch's parent is
            // non-clickable only for an enabled range while the master switch is on.
            if (timeRange.enable)
            {
                ((View) viewHolder.swBtn.getParent()).setAlpha(1f);
                if (useSwitch)
                {
                    ((View) viewHolder.swBtn.getParent()).setClickable(false);
                    viewHolder.swBtn.setEnabled(true);
                }
                else
                {
                    ((View) viewHolder.swBtn.getParent()).setClickable(true);
                    viewHolder.swBtn.setEnabled(false);
                }
            }
            else
            {
                ((View) viewHolder.swBtn.getParent()).setAlpha(0.5f);
                if (useSwitch)
                {
                    viewHolder.swBtn.setEnabled(true);
                }
                else
                {
                    viewHolder.swBtn.setEnabled(false);
                }
                ((View) viewHolder.swBtn.getParent()).setClickable(true);
            }
            return convertView;
        }
    }


    /**
     * Builds the default ranges and wires the list and the master switch, then starts loading. The
     * adapter must exist before getTimeSwitchViewModel, because BindModel and the reply handlers
     * call notifyDataSetChanged on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_switch);
        SetSystemBarTint systemBarTint = new SetSystemBarTint(this);
        systemBarTint.setSystemBarTint_Color(R.color.common_systembartint);
        setTitle(R.string.detail_operate_switch_setting);

        mActivity = this;
        timeRanges = new ArrayList<TimeRange>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        // Parses each "HH:mm" default into Time objects. Index i ties the range to list position
        // i.
        for (int i = 0; i < defaultTimeArray.length; i++)
        {
            String[] begin = defaultTimeArray[i][0].split(":");
            Time beginTime = new Time(Integer.parseInt(begin[0]), Integer.parseInt(begin[1]));
            String[] end = defaultTimeArray[i][1].split(":");
            Time endTime = new Time(Integer.parseInt(end[0]), Integer.parseInt(end[1]));
            timeRanges.add(new TimeRange(i, beginTime, endTime));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width becomes the width of every highlight rectangle in the conflict dialogs.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mListView = (ListView) findViewById(R.id.list_view);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Ignores positions past the last range.
                if (position < timeRanges.size())
                {
                    showTimeRangeSettingDlg(timeRanges.get(position));
                }
            }
        });
        mAdapter = new SwitchAdapter(getLayoutInflater());
        mListView.setAdapter(mAdapter);
        // The card is looked up by the "uuid" intent extra, and every later status check and
        // device call uses it.
        mDevice = (FullColorCard) CardManager.getInstance().getCard(getIntent().getStringExtra("uuid"));
        mEnable = (CustomSwitch) findViewById(R.id.switch_enable);
        mEnable.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CustomSwitch obj, boolean isChecked)
            {
                useSwitch = isChecked;
                // Turning the master switch off disables every range. Turning it back on leaves
                // them disabled until each is switched on again.
                if (!useSwitch)
                {
                    for (TimeRange timeRange : timeRanges)
                    {
                        timeRange.enable = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // Applies the initial useSwitch value, which stays false until BindModel runs.
        mEnable.setChecked(useSwitch);
        setOnSubmitListener(this);
        // The warning button is shown when the read from the device fails; tapping it opens the
        // sync warning dialog.
        warning = inflateViewStub(R.layout.button_warning);
        if (warning != null)
        {
            warning.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showWarningDlg();
                }
            });
        }
        // Loading runs last, after the adapter and the warning view exist, because the load paths
        // touch both.
        getTimeSwitchViewModel();
    }

    private void showWarningDlg()
    {
        // The warning dialog is inflated once and reused on later taps.
        if (warningFilterMenuDialog == null)
        {
            ViewGroup warning = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_sync_waring, null);
            warningFilterMenuDialog = new FilterMenuDialog(this, warning, R.style.Program_operation_dialog_Animation, warning, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        warningFilterMenuDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * One dialog is reused, but its texts and click listeners are rebound on every call, so the
     * pickers edit the range passed in.
     */
    private void showTimeRangeSettingDlg(final TimeRange timeRange)
    {
        if (timeRange != null)
        {
            View content;
            if (timeSettingDialog == null)
            {
                content = getLayoutInflater().inflate(R.layout.dialog_switch_time_setting, null);
                timeSettingDialog = new FilterMenuDialog(this, content, R.style.Bright_setting_dialog_Animation, null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                timeSettingDialog.setOnDialogDismissListener(new FilterMenuDialog.OnDialogDismissListener()
                {
                    @Override
                    public void onDialogDismiss()
                    {
                        // Picker edits go into the range at once; the list and the conflict flags
                        // refresh only when this dialog closes.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            else
            {
                content = timeSettingDialog.getContentView();
            }
            final TextView tvBeginTime = (TextView) content.findViewById(R.id.tv_time_begin);
            final TextView tvEndTime = (TextView) content.findViewById(R.id.tv_time_end);
            tvBeginTime.setText(timeRange.beginTime.toString());
            tvEndTime.setText(timeRange.endTime.toString());
            SettingRow l1 = (SettingRow) content.findViewById(R.id.setting_switch_on_time);
            l1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener()
                    {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                        {
                            // Writes straight into the shared Time, so closing the outer dialog
                            // afterwards does not undo the change.
                            timeRange.beginTime.hour = hourOfDay;
                            timeRange.beginTime.minute = minute;
                            tvBeginTime.setText(timeRange.beginTime.toString());
                        }
                    }, timeRange.beginTime.hour, timeRange.beginTime.minute, true);
                    timePickerDialog.setCancelable(true);
                    timePickerDialog.setCanceledOnTouchOutside(true);
                    timePickerDialog.show();
                }
            });
            SettingRow l2 = (SettingRow) content.findViewById(R.id.setting_switch_off_time);
            l2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener()
                    {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                        {
                            timeRange.endTime.hour = hourOfDay;
                            timeRange.endTime.minute = minute;
                            tvEndTime.setText(timeRange.endTime.toString());
                        }
                    }, timeRange.endTime.hour, timeRange.endTime.minute, true);
                    timePickerDialog.setCancelable(true);
                    timePickerDialog.setCanceledOnTouchOutside(true);
                    timePickerDialog.show();
                }
            });
            // The y offset lifts the dialog above the part of the window outside the visible
            // frame. For example, a decor height of 1920 and a visible bottom of 1794 give an
            // offset of 126 pixels.
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = getWindow().getDecorView().getHeight();
            timeSettingDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height - rect.bottom);
        }
    }

    private FilterMenuDialog conflictDialog;
    private int screenHeight;
    private int screenWidth;


    /**
     * Shows an overlay marking the tapped row and every visible row that conflicts with it. The
     * dialog and its view are reused, so the earlier rectangles are cleared first.
     */
    private void showConflictHit(TimeRange timeRange)
    {
        View content;
        if (conflictDialog == null)
        {
            content = getLayoutInflater().inflate(R.layout.dialog_conflicthit_time_hit, null);
            conflictDialog = new FilterMenuDialog(this, content, R.style.Program_operation_dialog_Animation, content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else
        {
            content = conflictDialog.getContentView();
        }

        final ImageView icon = (ImageView) content.findViewById(R.id.icon);
        // The icon's background is used as an animation. It runs while the dialog is shown and
        // stops on dismiss.
        final AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
        animationDrawable.start();

        conflictDialog.setOnDialogDismissListener(new FilterMenuDialog.OnDialogDismissListener()
        {
            @Override
            public void onDialogDismiss()
            {
                animationDrawable.stop();
            }
        });
        TransportView transportView = (TransportView) content.findViewById(R.id.transportView);
        transportView.cleanTransportRect();
        int[] location = new int[2];
        // Subtracting the first visible position turns the list position into a child index among
        // the visible row views.
        View item = mListView.getChildAt(timeRange.index - mListView.getFirstVisiblePosition());
        item.getLocationInWindow(location);
        // Each rectangle spans the full screen width and the row height plus the divider, starting
        // at the row's top in window coordinates.
        Rect baseRect = new Rect(0, location[1], screenWidth, location[1] + item.getHeight() + mListView.getDividerHeight());
        transportView.addTransportRect(baseRect);
        // Only visible rows are examined, since only they have views to measure. The tapped
        // range's own row is skipped by the self check in TimeRange.isConflict.
        for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++)
        {
            if (timeRange.enable && timeRange.isConflict(timeRanges.get(i)))
            {
                item = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                item.getLocationInWindow(location);
                Rect rect = new Rect(0, location[1], screenWidth, location[1] + item.getHeight() + mListView.getDividerHeight());
                transportView.addTransportRect(rect);
            }
        }
        conflictDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Used when submit is blocked. It builds a fresh dialog each time and marks every visible row
     * whose last draw flagged a conflict, reading the flag from the row's ViewHolder instead of
     * recomputing it.
     */
    private void showAllConflictHit()
    {
        ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_conflicthit_time_hit, null);
        FilterMenuDialog conflictDialog = new FilterMenuDialog(this, content, R.style.Program_operation_dialog_Animation, content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final ImageView icon = (ImageView) content.findViewById(R.id.icon);
        final AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
        animationDrawable.start();
        conflictDialog.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                animationDrawable.stop();
            }
        });
        TransportView transportView = (TransportView) content.findViewById(R.id.transportView);
        int[] location = new int[2];
        for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++)
        {
            View item = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
            ViewHolder vh = (ViewHolder) item.getTag();
            if (vh.isConflict)
            {
                item.getLocationInWindow(location);
                Rect rect = new Rect(0, location[1], screenWidth, location[1] + item.getHeight() + mListView.getDividerHeight());
                transportView.addTransportRect(rect);
            }
        }
        conflictDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Set by getView and cleared by notifyDataSetChanged. onSubmit will not send while it is true.
     */
    private boolean conflictError = false;


    /**
     * Stops early on a conflict or a bad card status. Otherwise it enters busy mode, which is left
     * only by the failure path here or by mHandler.
     */
    @Override
    public void onSubmit()
    {
        if (conflictError)
        {
            showAllConflictHit();
            return;
        }
        String status = CardUtil.checkCardStatus(mActivity, mDevice);
        // checkCardStatus returns the string "true" when the card can be used; any other result is
        // a message shown as is.
        if (!"true".equals(status))
        {
            Toast.makeText(mActivity, status, Toast.LENGTH_SHORT).show();
            return;
        }
        setActionBarMode(ActionBarMode.BUSY);
        //提交本地XML文件
        try
        {
            // Kept in a field so mHandler can sync the same values into the card once the device
            // confirms.
            model = new TimeSwitchViewModel(mDevice, useSwitch);
            List<TimeSwichItemViewModel> ItemViewModels = new ArrayList<TimeSwichItemViewModel>();

            // Builds exactly four items, one per range in list order. Each time gets today's date
            // with hour, minute and seconds set; only hour and minute are read back by BindModel.
            for (int i = 0; i < 4; i++)
            {
                TimeSwichItemViewModel timeSwichItemViewModel;
                TimeRange timeRange = timeRanges.get(i);
                Calendar instance = Calendar.getInstance();
                instance.set(Calendar.HOUR_OF_DAY, timeRange.beginTime.hour);
                instance.set(Calendar.MINUTE, timeRange.beginTime.minute);
                instance.set(Calendar.SECOND, 0);
                Calendar endTime = Calendar.getInstance();
                endTime.set(Calendar.HOUR_OF_DAY, timeRange.endTime.hour);
                endTime.set(Calendar.MINUTE, timeRange.endTime.minute);
                endTime.set(Calendar.SECOND, 0);
                timeSwichItemViewModel = model.new TimeSwichItemViewModel(timeRange.enable, instance, endTime);
                ItemViewModels.add(timeSwichItemViewModel);
            }
            model.setViewModels(ItemViewModels);
            // Replies arrive at mHandler, tagged with the SwitchScreen server type in arg1.
            hSwitchScreenSet = new HSwitchScreen(mHandler, HTcpClient.getServerTypeValue(ServerType.SwitchScreen));
            hSwitchScreenSet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.Switch);
            // The XML must be written before SetSwitchScreen, which sends that file to the device
            // at port 9527.
            XMLResolve.wirteSwitchScreenToXml(filePath, model);
            hSwitchScreenSet.SetSwitchScreen(filePath);
        }
        catch (Exception ex)
        {
            // Any failure while building, writing or sending leaves the screen open and returns
            // the action bar to its normal actions.
            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            setActionBarMode(ActionBarMode.ACTIONS);
            return;
        }

    }

    /**
     * Handles the device's reply to a write: msg.arg1 names the service and msg.what carries the
     * status code.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.arg1;
            if (type == HTcpClient.getServerTypeValue(ServerType.SwitchScreen))
            {
                int status = msg.what;
                HErrorCode errorCode = GetShowResult.getErrorCode(status);
                // The client is single-use, so it is disconnected and dropped whatever the result.
                if (hSwitchScreenSet != null)
                {
                    hSwitchScreenSet.Disconnect();
                    hSwitchScreenSet = null;
                }
                // The result message is shown for success and failure alike.
                CardUtil.showErrorMsg(errorCode, FcSwitchActivity.this, mDevice);
                if (HErrorCode.setSwitchScreenSuccess.ordinal() == status)
                {
                    try
                    {
                        // Mirrors the sent schedule into the card object as JSON, with times as
                        // epoch milliseconds. It then saves the card info file so the cached model
                        // matches the device.
                        if (model != null)
                        {
                            //同步到本地
                            JSONObject object = new JSONObject();
                            object.put("serverType", HTcpClient.getServerTypeValue(ServerType.SwitchScreen));
                            object.put("isEnable", model.getIsEnable());
                            List<TimeSwitchViewModel.TimeSwichItemViewModel> items = model.getViewModels();
                            JSONArray bri = new JSONArray();
                            for (int i = 0; i < items.size(); i++)
                            {
                                JSONObject json = new JSONObject();
                                TimeSwichItemViewModel item = items.get(i);
                                json.put("isEnable", item.getIsEnable());
                                json.put("startTime", item.getStartTime().getTimeInMillis());
                                json.put("endTime", item.getEndTime().getTimeInMillis());
                                bri.put(json);
                            }
                            object.put("items", bri);
                            mDevice.sync(object);
                            String filePath = FileHelper.getCardPath(getBaseContext(), mDevice.getCardId());
                            CardFileHelper cardFileHelper = new CardFileHelper();
                            cardFileHelper.createOrUpdateCardInfo(filePath, mDevice); // 将更新的卡片
                            // 参数同步进入本地XML
                            requestTime++;
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.d("Error", e.getMessage());
                    }
                    // Closes the screen after a successful write, even if building the JSON threw.
                    onBackPressed();
                }
                else
                {
                    // On failure the screen stays open with its edits, so the user can try again.
                    setActionBarMode(ActionBarMode.ACTIONS);
                }
            }
        }
    };

    private TimeSwitchViewModel model;

    /**
     * True when an enabled range overlaps any other enabled range in the list. A disabled range
     * never conflicts.
     */
    private boolean isConflict(TimeRange timeRange)
    {
        if (timeRange != null && timeRange.enable)
        {
            for (TimeRange tr : timeRanges)
            {
                if (tr != timeRange && timeRange.isConflict(tr))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks where the schedule comes from. Over Wi-Fi it asks the device on the first load in the
     * process, or when no recent cached model from an online card exists. Without Wi-Fi it reads
     * the local XML file or falls back to an empty model.
     */
    private void getTimeSwitchViewModel()
    {
        String status = CardUtil.checkCardStatus(mActivity, mDevice);
        // A bad status is only reported; loading carries on.
        if (!"true".equals(status))
        {
            Toast.makeText(mActivity, status, Toast.LENGTH_SHORT).show();
        }
        TimeSwitchViewModel model = null;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isConnectWiFi = activeNetInfo.isConnected();
            if (isConnectWiFi)
            { // 如果在连接wifi情况下

                // requestTime stays zero until a read or write succeeds in this process, so the
                // first visit over Wi-Fi reads from the device.
                if (FcSwitchActivity.requestTime == 0)
                {
                    hSwitchScreenGet = new HSwitchScreen(mhandler2, HTcpClient.getServerTypeValue(ServerType.SwitchScreen));
                    hSwitchScreenGet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                    filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.Switch);
                    hSwitchScreenGet.GetSwitchScreen(filePath);
                }
                else
                {
                    // The cached model is used only when the card reports itself as both recent
                    // and online.
                    if (mDevice.isRecently() && mDevice.isOnline())
                    {
                        model = mDevice.getTimeSwitchModel();
                    }
                    if (model != null)
                    {
                        BindModel(model);
                        // The warning button is for failed reads, so it is hidden when the cached
                        // model is used.
                        warning.setVisibility(View.GONE);
                    }
                    else
                    {
                        hSwitchScreenGet = new HSwitchScreen(mhandler2, HTcpClient.getServerTypeValue(ServerType.SwitchScreen));
                        hSwitchScreenGet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                        filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.Switch);
                        hSwitchScreenGet.GetSwitchScreen(filePath);
                    }
                }
            }
            else
            {
                // 非wifi连接情况下，从本地缓存中获取全彩屏
                filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.Switch);
                // Without Wi-Fi, the file left by an earlier read or write is the only source.
                File file = new File(filePath);
                if (file.exists())
                {
                    model = XMLResolve.getTimeswitchViewModel(filePath, mDevice);
                    BindModel(model);
                }
                else
                {
                    TimeSwitchViewModel model1 = new TimeSwitchViewModel();
                    BindModel(model1);
                }
            }
        }
        catch (Exception ex1)
        {
            // Any exception here binds an empty model, so the list still shows its ranges.
            TimeSwitchViewModel model1 = new TimeSwitchViewModel();
            BindModel(model1);
        }
    }

    /**
     * Handles the reply to the initial read. The device data arrives as the config file at
     * filePath, which is parsed here.
     */
    private Handler mhandler2 = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.arg1;
            if (type == HTcpClient.getServerTypeValue(ServerType.SwitchScreen))
            {
                int status = msg.what;
                HErrorCode errorCode = GetShowResult.getErrorCode(status);
                if (hSwitchScreenGet != null)
                {
                    hSwitchScreenGet.Disconnect();
                    hSwitchScreenGet = null;
                }
                CardUtil.showErrorMsg(errorCode, FcSwitchActivity.this, mDevice);
                TimeSwitchViewModel viewModel;
                // Either success code counts: the generic one or the read-specific one.
                if (HErrorCode.success == errorCode || HErrorCode.getSwitchScreenSuccess == errorCode)
                {
                    filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.Switch);
                    viewModel = XMLResolve.getTimeswitchViewModel(filePath, mDevice);
                    // A successful read also lets later visits use the cached model.
                    requestTime++;
                    warning.setVisibility(View.GONE);
                }
                else
                {
                    viewModel = new TimeSwitchViewModel();
                    // On failure the screen shows an empty model and reveals the warning button;
                    // the message text is kept in reason.
                    reason = CardUtil.getErrorMsg(errorCode, FcSwitchActivity.this, mDevice);
                    warning.setVisibility(View.VISIBLE);
                    Toast.makeText(getBaseContext(), getString(R.string.ui_getSwitchScreenFail), Toast.LENGTH_SHORT).show();
                }
                BindModel(viewModel);
                // Restores the action bar however the read ended.
                setActionBarMode(ActionBarMode.ACTIONS);
            }
        }
    };


    /**
     * Copies a model into the existing TimeRange objects by position instead of replacing them, so
     * open dialogs and row tags keep pointing at live ranges.
     */
    private void BindModel(TimeSwitchViewModel model)
    {
        List<TimeSwitchViewModel.TimeSwichItemViewModel> viewModels = model.getViewModels();
        try
        {
            List<TimeSwitchViewModel.TimeSwichItemViewModel> list = viewModels; // 获取时间段开关数据
            useSwitch = model.getIsEnable();
            if (mEnable != null)
            {
                // invalidate makes the custom switch redraw with the new state.
                mEnable.setChecked(useSwitch);
                mEnable.invalidate();
            }
            // Item i goes to range i. A model with more than four items throws at timeRanges.get
            // and is caught below, leaving the earlier ranges already updated.
            for (int i = 0; i < list.size(); i++)
            {
                TimeSwitchViewModel.TimeSwichItemViewModel timeSwichItemViewModel = list.get(i);
                TimeRange timeRange = timeRanges.get(i);
                Calendar calendar = timeSwichItemViewModel.getStartTime();
                timeRange.beginTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
                timeRange.beginTime.minute = calendar.get(Calendar.MINUTE);
                calendar = timeSwichItemViewModel.getEndTime();
                timeRange.endTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
                timeRange.endTime.minute = calendar.get(Calendar.MINUTE);
                timeRange.enable = timeSwichItemViewModel.getIsEnable();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(FcSwitchActivity.this, "IndexOutOfBoundsException", Toast.LENGTH_SHORT).show();
        }
        // Runs after both success and failure, so the list and conflict flags reflect whatever was
        // copied.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the analytics session, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
