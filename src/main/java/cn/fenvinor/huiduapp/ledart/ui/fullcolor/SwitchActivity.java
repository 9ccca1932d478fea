/*
 * Edits a full-color card's screen on/off schedule, which is a master switch plus four time
 * windows that each have their own enable flag. The windows are shown in a list that flags any
 * window that overlaps another or has zero length. On start the schedule is read from the card
 * through a device service whose reply comes back through SwitchHandler, or from a per-card JSON
 * file when the card is offline or was set here less than 30 seconds ago. Popup edits change the
 * ScheduleItem objects in place, and each list refresh recomputes conflicts. A send is blocked
 * while a drawn row conflicts; otherwise the schedule goes out in seconds with the lock password,
 * and the reply either saves a local copy and closes the page or asks for a password.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.listener.ActionCallback;
import cn.fenvinor.huiduapp.ledart.listener.ClickThrottleListener;
import cn.fenvinor.huiduapp.ledart.entity.option.ActionState;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockPwdDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockedDialog;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.DimPopupWindow;
import cn.fenvinor.view.SettingRow;

import com.galtedex.fullcolorprogram.view.TransportView;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SwitchActivity extends BaseSettingActivity implements ActionCallback {
    private static final String TAG = "SwitchActivity";

    /**
     * Routes replies back onto the activity: what 1 and 2 are the codes handed to
     * querySwitchScreen and setSwitchScreen, and 3 is the delayed retry posted by
     * handleQueryResult. Because the activity is held through a weak reference, a reply or a
     * one-second retry that arrives after the activity is gone is simply dropped.
     */
    private static class SwitchHandler extends Handler {
        private WeakReference<SwitchActivity> activityRef;
        public SwitchHandler(SwitchActivity a) {
            this.activityRef = new WeakReference<>(a);
        }
        @Override
        public void handleMessage(Message msg) {
            SwitchActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case 1://get switch
                    activity.handleQueryResult(msg.arg1, msg.obj);
                    break;

                case 2:
                    activity.onActionChanged(msg.arg1);
                    break;

                case 3:
                    //获取开关屏时间
                    activity.fetchModelFromDevice();
                    break;

                default:
                    Log.w(TAG, "handleMessage::unknown msg type: "+msg.what);
                    break;
            }
        }
    }

    /**
     * Row views cached on the row's tag; conflict records whether the row was last drawn as
     * conflicting, and showConflictDialogForList reads it to pick the rows to outline.
     */
    private static class ItemViewHolder {
        CustomSwitch switchEnable;
        TextView tvBegin, tvEnd;
        ImageView icon;
        ViewGroup layoutIcon;
        boolean conflict;
    }

    /**
     * Binds the schedules list to rows and decides each row's conflict state while binding, so
     * conflict display and the send block both depend on getView having run.
     */
    private class ScheduleAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ScheduleAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }


        @Override
        public int getCount() {
            return schedules == null ? 0 : schedules.size();
        }

        @Override
        public Object getItem(int position) {
            return getSchedule(position);
        }

        public ScheduleItem getSchedule(int position) {
            return (schedules == null ? null : schedules.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // Cleared before every rebind so that getView can set it again for any row it draws as
            // conflicting; the flag therefore reflects only the latest pass.
            hasConflict = false;
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder;

            if (convertView == null) {
                // The constructor may be given null, so the inflater is then taken from the
                // parent's context on first use.
                if (null == inflater) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                convertView = inflater.inflate(R.layout.item_switch_time_setting, parent, false);
                holder = new ItemViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.layoutIcon = (ViewGroup) convertView.findViewById(R.id.layout_icon);
                holder.layoutIcon.setOnClickListener(view -> onIconClick(view));
                holder.tvBegin = (TextView) convertView.findViewById(R.id.tv_time_begin);
                holder.tvEnd = (TextView) convertView.findViewById(R.id.tv_time_end);
                holder.switchEnable = (CustomSwitch) convertView.findViewById(R.id.btn_switch);
                holder.switchEnable.setOnCheckedChangeListener((buttonView, isChecked) -> onItemSwitchChanged(buttonView, isChecked));

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ScheduleItem sc = getSchedule(position);
            // Conflict is recomputed on each bind against the current state of all four items, so
            // editing one item changes another row's icon only after the list is refreshed.
            boolean isConflict = isConflict(sc);

            //时间段冲突时，让图标闪动
            holder.icon.setImageResource(isConflict ? R.drawable.brightness_fail_highlight :  R.drawable.brightness_pass);
            // A conflicting row gets the highlight image over an animated background, and the
            // animation is started only if it is not already running. A row that stops conflicting
            // has its animation stopped, its background removed and its icon faded to 20 percent.
            Drawable iconBackground = holder.icon.getBackground();
            if (isConflict) {
                if (iconBackground == null) {
                    holder.icon.setBackgroundResource(R.drawable.brightness_fail_bg);
                    ((AnimationDrawable)holder.icon.getBackground()).start();

                }else if (iconBackground instanceof AnimationDrawable) {
                    AnimationDrawable anim = (AnimationDrawable)iconBackground;
                    if(!anim.isRunning()) {
                        anim.start();
                    }
                }
                hasConflict = true;
                holder.icon.setAlpha(1.0F);
                holder.conflict = true;
            }
            else {
                if (iconBackground instanceof AnimationDrawable) {
                    ((AnimationDrawable)iconBackground).stop();
                    holder.icon.setBackgroundDrawable(null);
                }
                holder.icon.setAlpha(0.2F);
                holder.conflict = false;
            }
            // The tag keyed by the view's own id holds the conflict flag and the plain tag holds
            // the item; onIconClick reads both and opens the conflict dialog only for a
            // conflicting row.
            holder.layoutIcon.setTag(holder.layoutIcon.getId(),(isConflict));
            holder.layoutIcon.setTag(sc);
            holder.tvBegin.setText(sc.start.toString());
            holder.tvEnd.setText(sc.end.toString());
            // The switch carries its item so that onItemSwitchChanged can write the new state
            // straight into it.
            holder.switchEnable.setTag(sc);
            holder.switchEnable.setChecked(sc.enabled);
            holder.switchEnable.invalidate();

            // An item that is on is drawn at full opacity and one that is off at half opacity; in
            // both cases its switch can be toggled only while the master switch is on.
            if (sc.enabled) {
                ((View) holder.switchEnable.getParent()).setAlpha(1);
                if (enabled) {
                    ((View) holder.switchEnable.getParent()).setClickable(false);
                    holder.switchEnable.setEnabled(true);
                }
                else {
                    ((View) holder.switchEnable.getParent()).setClickable(true);
                    holder.switchEnable.setEnabled(false);
                }
            }
            else {
                ((View) holder.switchEnable.getParent()).setAlpha(0.5F);
                if (enabled) {
                    holder.switchEnable.setEnabled(true);
                }
                else {
                    holder.switchEnable.setEnabled(false);
                }
                ((View) holder.switchEnable.getParent()).setClickable(true);
            }

            return convertView;
        }

        private void onIconClick(View view) {
            boolean isConflict = (Boolean) (view.getTag(view.getId()));
            if (isConflict) {
                ScheduleItem sc = (ScheduleItem) (view.getTag());
                showConflictDialog(sc);
            }
        }

        /**
         * Writes the toggle into the item and refreshes the whole list, because turning one item
         * on or off changes which other items overlap with it.
         */
        private void onItemSwitchChanged(CustomSwitch btn, boolean isChecked) {
            ScheduleItem sc = (ScheduleItem) btn.getTag();
            sc.enabled = isChecked;
            if (!isChecked) {
                ((View) btn.getParent()).setAlpha(0.5F);
                ((View) btn.getParent()).setEnabled(false);
            }
            else {
                ((View) btn.getParent()).setAlpha(1.0F);
                ((View) btn.getParent()).setEnabled(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One schedule window. index is its position in schedules (0 to 3, set in initData) and is
     * used to find its row on screen; start and end are changed in place by the pickers and
     * applyModel.
     */
    class ScheduleItem {
        boolean enabled;
        int index;
        TimeOfDay start, end;

        public ScheduleItem(int idx, TimeOfDay start, TimeOfDay end) {
            this.index = idx;
            this.start = start;
            this.end = end;
        }

        public int getStartSeconds() {
            return start.toSeconds();
        }

        public int getEndSeconds() {
            return end.toSeconds();
        }

        /**
         * Reports whether this window and an enabled, different other window share any second,
         * with touching ends counted as overlap. An end that is not after its start is unrolled
         * past midnight by adding 86400, so equal ends cover a whole day. Example: 08:00-10:00 and
         * 10:00-12:00 give x1 28800, y1 36000, x2 36000 and y2 43200; x1 is not greater than x2,
         * and y1 >= x2 holds, so they overlap.
         */
        public boolean overlapsWith(ScheduleItem other) {
            if (other == null || !other.enabled || other == this) {
                return false;
            }

            int x1 = start.toSeconds();
            int y1 = end.toSeconds();
            if (y1 <= x1) y1 += 24*60*60;

            int x2 = other.start.toSeconds();
            int y2 = other.end.toSeconds();
            if (y2 <= x2) y2 += 24*60*60;

            // A window past midnight also meets the other window's start on the next day:
            // 22:00-02:00 and 01:00-03:00 overlap from 01:00 to 02:00.
            if (x2 + 24*60*60 <= y1 || x1 + 24*60*60 <= y2) {
                return true;
            }

            // Otherwise both windows lie on the same unrolled day, and they overlap when the later
            // start falls no later than the other window's end.
            if (x1 > x2) {
                return x1 <= y2;
            }

            return y1 >= x2;
        }
    }

    /**
     * A clock time held as separate hour, minute and second. The picker callbacks and applyModel
     * write these fields directly, and nothing here checks their range.
     */
    class TimeOfDay {
        private int hour, minute, second;
        private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);

        public TimeOfDay(int h, int m, int s) {
            hour = h;
            minute = m;
            second = s;
        }

        @Override
        public String toString() {
            // Formatting goes through a Calendar set to today with these fields, so the HH:mm:ss
            // pattern pads each part to two digits; 8, 5, 0 gives 08:05:00.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, second);
            return format.format(c.getTime());
        }

        /**
         * Seconds since midnight, the unit used by ScreenOnOffInfo items: 1, 2, 3 gives 3600 + 120
         * + 3 = 3723.
         */
        public int toSeconds() {
            return hour* 60 * 60 + minute * 60 + second;
        }
    }

    private CustomSwitch enableSwitch;
    private ListView listView;
    private ScheduleAdapter adapter;

    /**
     * Master switch state; it is sent as the info's enable flag and gates whether item switches
     * can be toggled.
     */
    private boolean enabled = false;
    /**
     * Always four items, created in initData; applyModel indexes into it by position, and
     * onSmartButtonClick reads exactly indices 0 to 3.
     */
    private List<ScheduleItem> schedules;
    /**
     * Screen width in pixels, used as the right edge of the row outlines in both conflict dialogs.
     */
    private int screenWidth;
    private DimPopupWindow timeSettingDialog, conflictDialog;

    private FullColorCard card;
    private ScreenOnOffInfo onOffInfo;

    private Handler handler;
    /**
     * Number of retries already made after the device reported being occupied; handleQueryResult
     * allows at most two.
     */
    private int retryCount;
    /**
     * True when the last list pass drew at least one conflicting row; while true,
     * onSmartButtonClick shows the conflict overlay instead of sending.
     */
    private boolean hasConflict = false;

    //用于设备加锁
    private String password = "";
    private DeviceLockDbManager recordStore;
    private DeviceLock deviceLock;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_ledart_fc_switch);
        // Views come first because initData may call applyModel right away, and applyModel uses
        // enableSwitch and adapter.
        initViews();
        initData();
    }


    private void initViews() {

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        adapter = new ScheduleAdapter(getLayoutInflater());
        listView.setAdapter(adapter);

        enableSwitch = (CustomSwitch) findViewById(R.id.switch_enable);
        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        enableSwitch.setChecked(enabled);
        setPageListener(this);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the four schedule rows exist, so this bound check just keeps a position past them
        // from opening the editor.
        if (position < schedules.size()) {
            showTimeSettingDialog(schedules.get(position));
        }
    }

    /**
     * Turning the master switch off also clears every item's flag, and turning it back on does not
     * restore them, so each item must be switched on again.
     */
    private void onSwitchChanged(CustomSwitch view, boolean isChecked) {
        this.enabled = isChecked;
        if (!enabled) {
            for (ScheduleItem sc : schedules) {
                sc.enabled = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // Four windows running 00:00:00 to 00:00:00 and switched off exist before any data
        // arrives; later code relies on there always being four.
        schedules = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        for (int i = 0; i < 4; ++i) {
            TimeOfDay timeBegin =  new TimeOfDay(0, 0, 0);
            TimeOfDay timeEnd = new TimeOfDay(0, 0, 0);
            ScheduleItem sc = new ScheduleItem(i, timeBegin, timeEnd);
            schedules.add(sc);
        }

        if (device instanceof FullColorCard) {
            card = (FullColorCard) device;
        }

        // The handler must exist before the fetch below, because the service reply and the retry
        // are posted to it.
        handler = new SwitchHandler(this);
        retryCount = 0;
        onOffInfo = new ScreenOnOffInfo();
        // A blank info stays in place until the device reply or the local file replaces it.
        if (shouldReadFromDevice()) {
            fetchModelFromDevice();
        } else {
            loadModelFromLocal();
        }

        //加锁
        recordStore = new DeviceLockDbManager();
        // The lock record is keyed by the same uuid that is later passed to the lock dialogs.
        loadSetting(uuid);
    }

    /**
     * Stores the current lock record; it is called after the password dialog and after a
     * successful write that remembers the password.
     */
    private void saveSetting() {
        DeviceLock l = deviceLock;
        if (null != l) {
            recordStore.saveDeviceLock(l);
        }
    }

    /**
     * A stored record supplies the password only when its remember flag is 1. With no record, a
     * new one is built that remembers by default and has this card's id, and it is written only
     * once saveSetting runs.
     */
    private void loadSetting(String cardId) {
        DeviceLock l = recordStore.findByCardId(cardId);
        if (null != l) {
        	deviceLock = l;
            if (deviceLock.getRememberLockPassword() == 1) {
            	password = deviceLock.getDeviceLockPassword();
            }
            else {
            	password = "";
            }
        }
        else {
        	deviceLock = new DeviceLock();
        	deviceLock.setRememberLockPassword(1);
        	deviceLock.setCardId(cardId);
        }
    }

    //如果是短时间内门户操作过开关屏页面的话，则直接从本地加载开关屏数据，否则重新从卡拉取开关屏数据
    private boolean shouldReadFromDevice() {
        if (card == null) {
            return false;
        }

        boolean isFetchFromDevice = false;
        long lastSettingTime = card.getLastSwitchSettingTime(); //上次在本门户操作开关屏页面的时间
        long currentSettingTime = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot, so a stored time from before a reboot gives a zero or
        // negative gap, which counts as stale. Example: a setting made 12000 ms ago gives timePass
        // 12000, which is under 30000, so the local file is used.
        long timePass = currentSettingTime - lastSettingTime;

        if (timePass <= 0 || timePass >= 30 *1000) { //大于30秒即从卡重新拉取
            isFetchFromDevice = true;
        }

        // An offline card is never queried, whatever the timing, and the local file is loaded
        // instead.
        if (!card.isOnline()) {
            isFetchFromDevice = false;
        }

        return isFetchFromDevice;
    }

    /**
     * Shows the loading state and asks the service to read the schedule. The reply arrives as
     * message 1 in handleQueryResult, which also clears the loading state, and the retry message 3
     * calls this method again.
     */
    private void fetchModelFromDevice() {
        Log.d(TAG, "getSwitchModelFromDevice::");
        setLoading(true);
        FullColorDeviceService service = new FullColorDeviceService(card, this);
        service.querySwitchScreen(handler, 1);
    }

    /**
     * Reads the per-card JSON that saveModelToLocal wrote. Read or parse errors are printed and
     * leave onOffInfo as it was; a null result from Gson, or no card at all, falls back to a blank
     * info. The result is then pushed into the list through applyModel.
     */
    private void loadModelFromLocal() {
        Log.d(TAG, "getSwitchModelFromLocal::");
        if (card != null) {
            String path = getLocalFilePath();
            try {
                String json = FileHelper.ReadFile(path);
                Gson gson = new Gson();
                onOffInfo = gson.fromJson(json, ScreenOnOffInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == onOffInfo) {
                onOffInfo = new ScreenOnOffInfo();
            }
        }
        else {
            onOffInfo = new ScreenOnOffInfo();
        }

        applyModel(onOffInfo);
    }

    /**
     * Edits one item's start and end in a bottom popup that is built once and reused. Each call
     * rebinds the two rows to the item passed in, and dismissing the popup refreshes the list so
     * that conflict icons follow the edits.
     */
    private void showTimeSettingDialog(ScheduleItem sc) {
        if (sc == null) return;
        View contentView;
        if (timeSettingDialog == null) {
            contentView = getLayoutInflater().inflate(R.layout.dialog_switch_time_setting, null);
            timeSettingDialog = new DimPopupWindow(this.activity, contentView, R.style.Bright_setting_dialog_Animation, null,
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            timeSettingDialog.setDismissListener(() -> refreshList());
        }else {
            contentView = timeSettingDialog.getContentView();
        }
        final TextView tvBegin = (TextView) contentView.findViewById(R.id.tv_time_begin);
        final TextView tvEnd = (TextView) contentView.findViewById(R.id.tv_time_end);

        tvBegin.setText(sc.start.toString());
        tvEnd.setText(sc.end.toString());

        SettingRow rowOn = (SettingRow)contentView.findViewById(R.id.setting_switch_on_time);
        rowOn.setOnClickListener(new ClickThrottleListener(view -> pickStartTime(sc, tvBegin, view)));

        SettingRow rowOff = (SettingRow)contentView.findViewById(R.id.setting_switch_off_time);
        rowOff.setOnClickListener(new ClickThrottleListener(view -> pickEndTime(sc, tvEnd, view)));

        // The offset lifts the popup by the part of the decor view below the visible frame; a
        // decor height of 1920 with a visible bottom of 1794 places it 126 px up.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int bottom = activity.getWindow().getDecorView().getHeight();
        timeSettingDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottom - frame.bottom);
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the picker seeded with the current start. On confirm, applyStartTime overwrites the
     * item's start in place and updates the popup text; the list itself updates when the popup
     * closes.
     */
    private void pickStartTime(ScheduleItem sc, TextView tvBegin, View view) {
        CalendarPickerDialog dlg = new CalendarPickerDialog();
        dlg.setTime(sc.start.hour, sc.start.minute, sc.start.second);
        dlg.setTimeSetListener((dialog, h, m, s) ->applyStartTime(sc, tvBegin, dialog, h, m, s));
        dlg.show(this.getSupportFragmentManager(), "CalendarPickerDialog");
    }

    private static void applyStartTime(ScheduleItem sc, TextView tvBegin, CalendarPickerDialog dialog, int hour, int minute, int seconds) {
        sc.start.hour = hour;
        sc.start.minute = minute;
        sc.start.second = seconds;
        tvBegin.setText(sc.start.toString());
    }

    /**
     * Same as pickStartTime, but for the end time of the item.
     */
    private void pickEndTime(ScheduleItem sc, TextView tvEnd, View view) {
        CalendarPickerDialog dlg = new CalendarPickerDialog();
        dlg.setTime(sc.end.hour, sc.end.minute, sc.end.second);
        dlg.setTimeSetListener((dialog, h, m, s) -> applyEndTime(sc, tvEnd, dialog, h, m, s));
        dlg.show(this.getSupportFragmentManager(), "CalendarPickerDialog");
    }

    private static void applyEndTime(ScheduleItem sc, TextView tvEnd, CalendarPickerDialog dialog, int hour, int minute, int seconds) {
        sc.end.hour= hour;
        sc.end.minute = minute;
        sc.end.second = seconds;
        tvEnd.setText(sc.end.toString());
    }


    /**
     * Shows a full-screen overlay that outlines the tapped row and every visible row that overlaps
     * it. The popup is reused, so earlier outlines are cleared first, and the icon animation runs
     * until the popup is dismissed.
     */
    private void showConflictDialog(ScheduleItem sc) {
        View view;
        if (conflictDialog == null) {
            view = getLayoutInflater().inflate(R.layout.dialog_conflicthit_time_hit, null);
            conflictDialog = new DimPopupWindow(this.activity, view, R.style.Program_operation_dialog_Animation, view,
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        else {
            view = conflictDialog.getContentView();
        }
        ImageView layoutIcon= (ImageView) view.findViewById(R.id.icon);
        AnimationDrawable iconAnimation = ((AnimationDrawable)layoutIcon.getBackground());
        iconAnimation.start();
        conflictDialog.setDismissListener(() -> stopConflictAnimation(iconAnimation));

        TransportView transportView = (TransportView) view.findViewById(R.id.transportView);
        transportView.clearRects();
        // getChildAt counts only on-screen rows, so the row is found by subtracting the first
        // visible position from the item's index; each outline spans the screen width and includes
        // the divider below the row.
        View conflictView = listView.getChildAt(sc.index - listView.getFirstVisiblePosition());
        int[] location = DensityUtil.getLocationOnScreen(conflictView);
        Rect rect = new Rect(0,  location[1],  screenWidth ,   location[1] + conflictView.getHeight() + listView.getDividerHeight());
        transportView.addRect(rect);

        // Only visible rows are checked, and overlapsWith skips the tapped item itself and any
        // disabled item.
        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); ++i) {
            ScheduleItem t = schedules.get(i);
            if (sc.enabled && sc.overlapsWith(t)) {
                View view1 = listView.getChildAt(i - listView.getFirstVisiblePosition());
                int[] location1 = DensityUtil.getLocationOnScreen(view1);
                Rect rect1 = new Rect(0, location1[1], screenWidth, location1[1] + view1.getHeight() + listView.getDividerHeight());
                transportView.addRect(rect1);
            }
        }

        conflictDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);
    }

    private static void stopConflictAnimation(AnimationDrawable iconAnimation) {
        iconAnimation.stop();
    }

    /**
     * Built anew on each call, this overlay outlines every visible row whose holder was last drawn
     * as conflicting; it is reached when hasConflict blocks a send.
     */
    private void showConflictDialogForList() {
        ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_conflicthit_time_hit, null);
        DimPopupWindow dimPopupWindow = new DimPopupWindow(this.activity, contentView, R.style.Program_operation_dialog_Animation, contentView,
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ImageView layoutIcon= (ImageView) contentView.findViewById(R.id.icon);
        AnimationDrawable iconAnimation = ((AnimationDrawable)layoutIcon.getBackground());
        iconAnimation.start();
        dimPopupWindow.setOnDismissListener(() -> stopDialogAnimation(iconAnimation));
        TransportView transportView = (TransportView) contentView.findViewById(R.id.transportView);

        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); ++i) {
            View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            if (holder.conflict ) {
                int[] location = DensityUtil.getLocationOnScreen(view);
                Rect rect = new Rect(0,  location[1],  screenWidth ,   location[1] + view.getHeight() + listView.getDividerHeight());
                transportView.addRect(rect);
            }
        }
        dimPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM ,0,0);
    }

    private static void stopDialogAnimation(AnimationDrawable iconAnimation) {
        iconAnimation.stop();
    }

    /**
     * Copies a received or loaded info into the master switch and the items, decoding start and
     * end from seconds since midnight. Example: 45296 gives hour 45296/3600 = 12, then 2096/60 =
     * 34 minutes and 2096%60 = 56 seconds, which is 12:34:56.
     */
    private void applyModel(ScreenOnOffInfo info){
        try {
            List<ScreenOnOffInfo.ScreenOnOffItem> models = info.getPloys();
            enabled = info.isEnable();
            enableSwitch.setChecked(enabled);

            // Items are matched by position. Any exception, such as a missing list or more entries
            // than the four schedules, is printed and skips the refresh, while items updated
            // before it keep their new values.
            for (int i = 0; i < models.size(); i++) {
                ScreenOnOffInfo.ScreenOnOffItem item = models.get(i);
                ScheduleItem target = schedules.get(i);
                target.enabled = item.isEnable();
                int totalSecond = item.getStart();
                int hour = totalSecond / (60 * 60);
                int minute = (totalSecond % (60 * 60)) / 60;
                int seconds = (totalSecond % (60 * 60)) % 60;
                target.start.hour = hour;
                target.start.minute = minute;
                target.start.second = seconds;

                totalSecond = item.getEnd();
                hour = totalSecond / (60 * 60);
                minute = (totalSecond % (60 * 60)) / 60;
                seconds = (totalSecond % (60 * 60)) % 60;
                target.end.hour = hour;
                target.end.minute = minute;
                target.end.second = seconds;

            }

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A picked card replaces the current card and triggers a send to it; an empty id, or an id
     * that CardManager no longer finds, does nothing.
     */
    @Override
    public void onCardPicked(String cardId) {
        if(TextUtils.isEmpty(cardId)) {
            return;
        }
        CardManager manager = CardManager.getInstance();
        card = (FullColorCard) manager.findCard(cardId);

        if (null == card) { //如果用户已经删除该卡
            return;
        }
        onSmartButtonClick();
    }

    /**
     * Builds the schedule from the four items and writes it to the card, unless a drawn row
     * conflicts, in which case the conflict overlay is shown instead.
     */
    @Override
    public void onSmartButtonClick() {
        if (hasConflict) {
            showConflictDialogForList();
            return;
        }

        // The check passes only when the helper returns the text true; any other text is shown to
        // the user and nothing is sent.
        String check = CardUtils.getNetworkStatusMessage(activity, card);
        boolean ready = TextUtils.equals("true", check);
        if (!ready) {
            Toast.makeText(activity, check, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // A fresh info is built for each send, with open set to true, the master flag, and the
            // four items in seconds; 08:30:00 to 17:00:00 becomes start 30600 and end 61200.
            this.onOffInfo = new ScreenOnOffInfo();
            onOffInfo.setOpen(true);
            onOffInfo.setEnable(enabled);
            List<ScreenOnOffInfo.ScreenOnOffItem> models = new ArrayList<>();
            for (int j = 0; j < 4; ++j) {
                ScheduleItem target = schedules.get(j);
                ScreenOnOffInfo.ScreenOnOffItem item = new ScreenOnOffInfo.ScreenOnOffItem();
                item.setEnable(target.enabled);
                item.setStart(target.getStartSeconds());
                item.setEnd(target.getEndSeconds());
                models.add(item);
            }
            onOffInfo.setPloys(models);
            FullColorDeviceService service = new FullColorDeviceService(this.card, this);
            // The reply arrives as message 2 in onActionChanged, and the page shows its busy state
            // until then.
            service.setSwitchScreen(this.onOffInfo, handler, 2, password);
            setDisplayedChild(ActionState.BUSY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An enabled item conflicts when its start equals its end, or when it overlaps any other
     * enabled item; a null or disabled item never conflicts. For example, 08:00:00 to 08:00:00 is
     * a conflict even when every other item is off.
     */
    private boolean isConflict(ScheduleItem sc) {
        if (sc == null || !sc.enabled) {
            return false;
        }
        if (sc.start.hour * 3600 + sc.start.minute * 60 + sc.start.second == sc.end.hour * 3600 + sc.end.minute * 60 + sc.end.second) {
            return true;
        }
        for (ScheduleItem sc1 : this.schedules) {
            if (sc1 != sc && sc.overlapsWith(sc1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the base settings page that this screen works with full-color cards.
     */
    @Override
    protected CardType getCardType() {
        return CardType.FULL_COLOR;
    }


    /**
     * Asks for the lock password of the given card and passes the answer to onPasswordInput;
     * nothing is shown if there is no fragment manager.
     */
    private void showDeviceLockedPwdDialog(String cardId) {
        FragmentManager fm = getSupportFragmentManager();
        if (null != fm) {
            DeviceLockPwdDialog dialog = DeviceLockPwdDialog.newInstance(cardId);
            dialog.setListener((pwd, rememberPwd) -> onPasswordInput(pwd, rememberPwd));
            dialog.show(fm, "DeviceLockedPwdDialog");
        }
    }

    /**
     * Stores the remember choice and saves the record now, then resends at once with the new
     * password. The password itself is written to the record only after the device accepts it.
     */
    private void onPasswordInput(String pwd, Boolean rememberPwd) {
    	deviceLock.setRememberLockPassword(rememberPwd ? 1 : 0);
    	this.password = pwd;
    	saveSetting();

        //重新发送新的屏幕到控制卡
        onSmartButtonClick();
    }

    private void onActionChanged(int resultCode) {
        ConnectionStatus status = ErrorMessages.toConnectionStatus(resultCode);
        Log.d(TAG, "handleMessage::"+status);
        // On success the password is stored only if one was entered and remembering is 1. The write
        // time is recorded so that reopening within 30 s loads the local copy saved next.
        if (ConnectionStatus.success == status) {
            if (!TextUtils.isEmpty(password) && deviceLock.getRememberLockPassword() == 1) {
                deviceLock.setDeviceLockPassword(password);
                saveSetting();
            }
            showToast2(getString(R.string.status_setSwitchScreenSuccess));
            //如果设置开关屏页面成功应用到控制卡，则更新最后一次设置到控制卡的时间
            card.setLastSwitchSettingTime(SystemClock.elapsedRealtime());
            saveModelToLocal();
            finish();
            return;
        }

        // Any failure returns the page to its action buttons. A locked device gets the lock
        // notice; a device with no password set, or with a wrong one, gets the password dialog,
        // and the wrong-password case shows an error toast first.
        setDisplayedChild(ActionState.ACTIONS);
        if (status == ConnectionStatus.deviceLocked) {
            FragmentManager fm = getSupportFragmentManager();
            DeviceLockedDialog.newInstance(uuid).show(fm, "DeviceLockedDialog");
        }
        else if (status == ConnectionStatus.passwordNotSet) {
            showDeviceLockedPwdDialog(uuid);
        }
        else if (status == ConnectionStatus.passwordWrong) {
            showToast2(ErrorMessages.getMessage(this, status));
            showDeviceLockedPwdDialog(uuid);
        }
        else {
            showToast2(ErrorMessages.getMessage(this, status));
        }
    }

    /**
     * Handles the read reply. A success that carries a ScreenOnOffInfo is applied; a success with
     * anything else, or another failure, shows a parameter error and falls back to the local file.
     */
    private void handleQueryResult(int resultCode, Object obj) {
        ConnectionStatus status = ErrorMessages.toConnectionStatus(resultCode);
        Log.d(TAG, "handleMessage::"+status);
        if (ConnectionStatus.success == status) {
            if (obj instanceof ScreenOnOffInfo) {
                onOffInfo = (ScreenOnOffInfo) obj;
                applyModel(onOffInfo);
                }
            else {
                showParamError();
                loadModelFromLocal();
            }
        }
        else if (ConnectionStatus.deviceOccupa == status && retryCount < 2) {
            // An occupied device is asked again after one second, at most twice, so a read is
            // tried three times in all; the early return keeps the loading state shown between
            // tries.
            Log.d(TAG, "device occupy, retry later.");
            retryCount ++;
            handler.sendEmptyMessageDelayed(3, 1000);
            return;
        }
        else {
            showToast2( ErrorMessages.getMessage(this, status));
            showParamError();
            loadModelFromLocal();
        }
        setLoading(false);
        setDisplayedChild(ActionState.ACTIONS);
    }

    /**
     * Writes the last sent info as JSON to the per-card file that loadModelFromLocal reads; write
     * errors are printed and ignored.
     */
    private void saveModelToLocal() {
        if (card == null || onOffInfo == null) {
            return;
        }

        try {
            String path = getLocalFilePath();
            String json = new Gson().toJson(onOffInfo);
            FileHelper.writeData(json, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the per-card file name in the app's external files directory, replacing plus signs
     * with Plus and dropping hyphens from the card id, so an id X+Y-Z gives
     * XPlusYZ_ScreenOnOffInfo.json. Returns null when there is no card or no card id.
     */
    private String getLocalFilePath() {
        if (card == null) {
            return null;
        }
        String cardId = card.getCardId();
        if (cardId == null) {
            return null;
        }

        String filePath = FileHelper.getExternalFilesDir(this, null) + "/"
                + cardId.replace("+", "Plus").replace("-", "")
                + "_ScreenOnOffInfo.json";
        return filePath;
    }
}
