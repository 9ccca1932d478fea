/*
 * Edits three timed brightness steps, each holding a time of day, a 1–100% brightness and an
 * on/off switch, kept in the ranges array that getRanges hands out. The adapter draws one row per
 * entry. Tapping a row opens a bottom dialog whose seek bar and time picker write straight into
 * that BrightnessRange. Two enabled ranges set to the same second conflict: getView marks them
 * with an animated icon and sets the shared flag that hasConflict reports, and the popups overlay
 * highlight rectangles on those rows. notifyDataSetChanged clears that flag, so it is only current
 * after the list has redrawn.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.listener.ClickThrottleListener;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.DimPopupWindow;
import cn.fenvinor.view.PositionedDialog;
import cn.fenvinor.view.SettingRow;

import com.galtedex.fullcolorprogram.view.TransportView;
import com.fenvinor.applibs.common.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BrightnessTimeFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The constructor parses these once per instance, and their count sets how many ranges exist,
     * so they must stay the same length as defaultBrightness and the ranges array.
     */
    private static final String[] defaultTimes = new String[]
            {"00:00:00", "00:00:00", "00:00:00"};
    private static final int[] defaultBrightness = new int[]
            {100, 100, 100};
    private PositionedDialog rangeDialog;
    private ListView listView;
    private int screenWidth;
    private RangeAdapter adapter;
    /**
     * True when the last getView pass drew at least one conflicting row. notifyDataSetChanged
     * clears it, and hasConflict reports it.
     */
    private boolean conflict = false;
    /**
     * Locale.US keeps the digits ASCII on any device. The 24-hour pattern turns 7:05:09 pm into
     * "19:05:09".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Shared, mutable state: the adapter, the dialogs and callers of getRanges all work on these
     * same objects, so edits are visible everywhere.
     */
    private BrightnessRange[] ranges = new BrightnessRange[3];

    public BrightnessTimeFragment() {
        for (int i = 0; i < defaultTimes.length; i++) {
            TimeOfDay time = new TimeOfDay();
            // "00:00:00" splits into three parts, giving 0, 0, 0. Seconds are optional and stay 0
            // when a string has only "HH:mm".
            String[] timeString = defaultTimes[i].split(":");
            time.hour = Integer.parseInt(timeString[0]);
            time.minute = Integer.parseInt(timeString[1]);
            if (timeString.length == 3) {
                time.second = Integer.parseInt(timeString[2]);
            }
            this.ranges[i] = new BrightnessRange(i, time, defaultBrightness[i]);
            // All three start enabled at the same time, so each one conflicts with the others
            // until their times are changed.
            this.ranges[i].enabled = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get screen width
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Used as the width of the highlight rectangles so they span the whole screen.
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fc_brightness_time, container, false);
        // The adapter is created here, so refresh does nothing until the view has been built.
        adapter = new RangeAdapter(getLayoutInflater());
        listView = (ListView) root.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        return root;
    }

    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map one-to-one onto ranges, so position is also the index into the array.
        BrightnessRange range = (BrightnessRange) adapter.getItem(position);
        showRangeDialog(range);
    }

    private void showRangeDialog(BrightnessRange range) {
        if (range == null) {
            return;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_brightness_setting, null);
        rangeDialog = new PositionedDialog(getActivity(), rootView, R.style.round_dialog,
                R.style.round_dialog_BottomToTop);
        rangeDialog.setPosition(0, 0);
        rangeDialog.applyGravityLayout(Gravity.BOTTOM, true, false);
        // Edits go straight into the range, so cancelling keeps them. It only redraws the list so
        // the row text and conflict marks catch up.
        rangeDialog.setOnCancelListener(this::onRangeDialogCancel);

        TextView lightness = (TextView) rootView.findViewById(R.id.tv_brightness_value);
        lightness.setText(range.brightness + "%");
        TextView timeText = (TextView) rootView.findViewById(R.id.tv_time);
        timeText.setText(timeFormat.format(range.time.toCalendar().getTime()));
        SettingRow row = (SettingRow) rootView.findViewById(R.id.setting_time);
        row.setOnClickListener(new ClickThrottleListener(v -> pickTime(range, timeText, v)));

        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekBrightness);
        seekBar.setMax(99);
        // Uses the same 1..100 to 0..99 offset as elsewhere: 60% becomes progress 59.
        seekBar.setProgress(range.brightness - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress call above also triggers this callback; only drags by the user
                // change the range.
                if (fromUser) {
                    lightness.setText((1 + progress) + "%");
                    // Writes into the shared range at once. The list row shows the change only
                    // after the adapter is notified, e.g. when the dialog is cancelled.
                    range.brightness = progress + 1;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        rangeDialog.show();
    }

    private void onRangeDialogCancel(DialogInterface dialog) {
        adapter.notifyDataSetChanged();
    }

    private void pickTime(BrightnessRange range, TextView timeText, View v) {
        CalendarPickerDialog picker = new CalendarPickerDialog();
        // Opens the picker at the range's current time.
        picker.setTime(range.time.hour, range.time.minute, range.time.second);
        picker.setTimeSetListener((dialog, hourOfDay, minute, second) ->
                applyTime(range, timeText, dialog, hourOfDay, minute, second));
        picker.show(getFragmentManager(), "CalendarPickerDialog");
    }

    private void applyTime(BrightnessRange range, TextView timeText, CalendarPickerDialog picker, int hourOfDay, int minute, int second) {
        // Changes the time in place. The dialog label is updated here, but the list row and its
        // conflict mark wait for the next redraw.
        range.time.hour = hourOfDay;
        range.time.minute = minute;
        range.time.second = second;
        timeText.setText(timeFormat.format(range.time.toCalendar().getTime()));
    }

    /**
     * Stops at the first enabled range. Returns false when every range is disabled.
     */
    public boolean hasEnabledRange() {
        boolean result = false;
        for (BrightnessRange range : ranges) {
            if (range.enabled) {
                result = true;
                break;
            }
        }
        return result;
    }

    static class ViewHolder {
        ImageView icon;
        ViewGroup container;
        TextView timeText;
        TextView brightnessText;
        CustomSwitch enableSwitch;
        /**
         * This row's conflict state from its last getView. showAllConflicts reads it instead of
         * recomputing.
         */
        boolean conflict;
    }

    /**
     * Scanning the whole array, including range itself, is fine because conflictsWith never
     * matches an object with itself.
     */
    private boolean conflictsWithAny(BrightnessRange range) {
        for (int i = 0; i < ranges.length; i++) {
            if (range.conflictsWith(ranges[i])) {
                return true;
            }
        }
        return false;
    }

    private void showConflictsFor(BrightnessRange range) {
        ViewGroup conflictViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.dialog_conflicthit_time_hit, null);
        DimPopupWindow pw = new DimPopupWindow(getActivity(), conflictViewGroup,
                R.style.Program_operation_dialog_Animation,
                conflictViewGroup,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView icon = (ImageView) conflictViewGroup.findViewById(R.id.icon);
        AnimationDrawable bg = (AnimationDrawable) icon.getBackground();
        bg.start();
        // Stops the looping icon animation when the popup closes.
        pw.setDismissListener(() -> stopIconAnimation(bg));

        TransportView transportView = (TransportView) conflictViewGroup.findViewById(R.id.transportView);
        // ListView children are only the visible rows, so the range's index is shifted by the
        // first visible position. For example, index 2 with first visible position 1 is child 1.
        View v = listView.getChildAt(range.index - listView.getFirstVisiblePosition());
        int[] pos = DensityUtil.getLocationOnScreen(v);
        // The rectangle covers the whole row plus the divider below it, in screen coordinates. The
        // tapped row is added first, then each visible row it conflicts with.
        Rect rect = new Rect(0, pos[1], screenWidth, pos[1] + v.getHeight() + listView.getDividerHeight());
        transportView.addRect(rect);
        // Visible positions double as indices into ranges, since rows map one-to-one.
        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            BrightnessRange key = ranges[i];
            if (range.conflictsWith(key)) {
                View child = listView.getChildAt(i - listView.getFirstVisiblePosition());
                int[] pos2 = DensityUtil.getLocationOnScreen(child);
                rect = new Rect(0, pos2[1], screenWidth, pos2[1] + child.getHeight() + listView.getDividerHeight());
                transportView.addRect(rect);
            }
        }
        pw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private static void stopIconAnimation(AnimationDrawable bg) {
        bg.stop();
    }

    /***
     * Highlights every visible row whose range conflicts with another one.
     */
    public void showAllConflicts() {
        ViewGroup conflictViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.dialog_conflicthit_time_hit, null);
        DimPopupWindow pw = new DimPopupWindow(getActivity(), conflictViewGroup, R.style.Program_operation_dialog_Animation,
                conflictViewGroup,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView icon = (ImageView) conflictViewGroup.findViewById(R.id.icon);
        AnimationDrawable bg = (AnimationDrawable) icon.getBackground();
        bg.start();
        pw.setDismissListener(() -> stopAnimation(bg));
        TransportView transportView = (TransportView) conflictViewGroup.findViewById(R.id.transportView);

        // Only visible rows are checked, using the flag stored by getView, so conflicting rows
        // that are scrolled away get no rectangle.
        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            ViewHolder holder = (ViewHolder) listView.getChildAt(i - listView.getFirstVisiblePosition()).getTag();
            if (holder.conflict) {
                View v = listView.getChildAt(i - listView.getFirstVisiblePosition());
                int[] pos = DensityUtil.getLocationOnScreen(v);
                Rect rect = new Rect(0, pos[1], screenWidth, pos[1] + v.getHeight() + listView.getDividerHeight());
                transportView.addRect(rect);
            }
        }

        pw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private static void stopAnimation(AnimationDrawable bg) {
        bg.stop();
    }

    public BrightnessRange[] getRanges() {
        return ranges;
    }

    class RangeAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            // Exactly one row per range, three with the default data.
            return ranges == null ? 0 : ranges.length;
        }

        @Override
        public Object getItem(int position) {
            return getRange(position);
        }

        public RangeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public BrightnessRange getRange(int position) {
            return ranges == null ? null : ranges[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // Clears the flag before the redraw; getView sets it again for any conflicting row it
            // draws.
            conflict = false;
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BrightnessRange range = ranges[position];
            ViewHolder holder = null;

            // Listeners are attached once per inflated row. Recycled rows reuse the holder from
            // the view tag, and the listeners find their current range through the tags set below.
            if (convertView == null && inflater != null) {
                convertView = inflater.inflate(R.layout.item_brightness_time_range, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.container = (ViewGroup) convertView.findViewById(R.id.layout_icon);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The container's tag is the range bound by the latest getView, so a
                        // recycled row acts on the range it currently shows.
                        BrightnessRange r = (BrightnessRange) v.getTag();
                        if (conflictsWithAny(r)) {
                            showConflictsFor(r);
                        }
                    }
                });
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.brightnessText = (TextView) convertView.findViewById(R.id.tv_brightness_value);
                holder.enableSwitch = (CustomSwitch) convertView.findViewById(R.id.switch_enable);
                holder.enableSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CustomSwitch customSwitch, boolean b) {
                        BrightnessRange r = (BrightnessRange) customSwitch.getTag();
                        // Changing enabled can add or remove conflicts, so the whole list is
                        // notified to recompute every icon and the conflict flag.
                        r.enabled = b;
                        if (!b) {
                            ((View) customSwitch.getParent()).setAlpha(0.8f);
                            ((View) customSwitch.getParent()).setClickable(false);
                        } else {
                            ((View) customSwitch.getParent()).setAlpha(1f);
                            ((View) customSwitch.getParent()).setClickable(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (range.enabled) {
                ((View) holder.enableSwitch.getParent()).setAlpha(1f);
                ((View) holder.enableSwitch.getParent()).setClickable(false);
            } else {
                ((View) holder.enableSwitch.getParent()).setAlpha(0.8f);
                ((View) holder.enableSwitch.getParent()).setClickable(true);
            }
            // Checked against all ranges, visible or not.
            boolean rangeConflict = conflictsWithAny(range);
            holder.icon.setImageResource(rangeConflict ? R.drawable.brightness_fail_highlight : R.drawable.brightness_pass);
            Drawable bg = holder.icon.getBackground();
            // The animated background is loaded the first time the row conflicts, and a stopped
            // one is restarted when the row is reused.
            if (rangeConflict) {
                // start animation
                if (bg == null) {
                    holder.icon.setBackgroundResource(R.drawable.brightness_fail_bg);
                    ((AnimationDrawable) holder.icon.getBackground()).start();
                } else if (bg instanceof AnimationDrawable) {
                    AnimationDrawable anim = (AnimationDrawable) bg;
                    if (!anim.isRunning()) {
                        anim.start();
                    }
                }
                holder.icon.setAlpha(1f);
                holder.conflict = true;
                // Only ever set to true here, so a single conflicting row drawn makes hasConflict
                // return true.
                conflict = true;
            } else {
                // stop animation
                if (bg != null && bg instanceof AnimationDrawable) {
                    ((AnimationDrawable) bg).stop();
                }
                // Clearing the background sends the next conflict through the null branch, which
                // loads and starts a fresh animation.
                holder.icon.setBackgroundDrawable(null);
                holder.icon.setAlpha(0.2f);
                holder.conflict = false;
            }
            holder.container.setTag(range);
            holder.brightnessText.setText(range.brightness + "%");
            holder.timeText.setText(timeFormat.format(range.time.toCalendar().getTime()));
            // The tag is set before setChecked so the switch listener acts on this row's range and
            // not on whatever range the recycled row showed before.
            holder.enableSwitch.setTag(range);
            holder.enableSwitch.setChecked(range.enabled);
            return convertView;
        }
    }

    public boolean hasConflict() {
        return conflict;
    }

    public static class BrightnessRange {
        public int index;
        public TimeOfDay time;
        public int brightness;
        public boolean enabled = false;

        public BrightnessRange(int index, TimeOfDay time, int brightness) {
            this.index = index;
            this.time = time;
            this.brightness = brightness;
        }

        /**
         * Two distinct enabled ranges conflict only when their times match to the second: 08:00:00
         * and 08:00:00 conflict, 08:00:00 and 08:00:01 do not. Null or disabled ranges never
         * conflict.
         */
        public boolean conflictsWith(BrightnessRange range) {
            if (range == null)
                return false;
            if (this == range)
                return false;
            if (this.enabled && range.enabled) {
                return this.time.toSeconds() == range.time.toSeconds();
            }
            return false;
        }
    }

    public static class TimeOfDay {
        public int hour;
        public int minute;
        public int second;

        public Calendar toCalendar() {
            // Keeps today's date and the current milliseconds and overwrites only the hour, minute
            // and second. It is used here only for formatting.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            return calendar;
        }

        public int toSeconds() {
            // Seconds since midnight, e.g. 01:02:03 → 3600 + 120 + 3 = 3723. conflictsWith uses it
            // only to compare for equality.
            return hour * 3600 + minute * 60 + second;
        }
    }
}
