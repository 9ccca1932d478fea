/*
 * Runs the clock settings screen. It finds the clock area in the activity's current program and
 * wires seek bars, switches and pop-up lists that edit that area's Clock fields, saving the screen
 * through saveProgram after changes. A handler draws the preview: message 0 asks ClockView for an
 * analog or digital bitmap built from the current flags, scales it with getRasterizeBitmap, sets
 * it as the area container's background, and posts itself again one second later unless
 * isSendMessage was cleared. initData must run before initView, because initView reads the style
 * and time-zone lists, mClockArea and clock that initData fills. The first draw waits for the
 * container's first global layout. Lifecycle callbacks restart the loop and register or unregister
 * a receiver that saves when Home is pressed.
 */
package cn.fenvinor.simplifycolorprogram.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.imagelattice.HScale;
import cn.fenvinor.richeditor.ColorPickerDialog;
import cn.fenvinor.simplecolorprogram.ProgramFileHelper;
import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.edit.Clock;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplifycolorprogram.IOnRefreshAreaListener;
import cn.fenvinor.simplifycolorprogram.IProgramBorderChange;
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;
import cn.fenvinor.simplifycolorprogram.adapter.ColckStyleListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.DayListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.TimeListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.TimeZoomListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.WeekListViewAdapter;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaOrientation;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaType;
import cn.fenvinor.simplifycolorprogram.view.ClockView;
import cn.fenvinor.simplifycolorprogram.view.basic.CustomAreaLinearLayout;
import cn.fenvinor.view.CustomCircular;
import cn.fenvinor.view.CustomSwitch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

//时钟设置页面
public class ColckSetFragment extends BaseFragment implements IOnRefreshAreaListener, IProgramBorderChange {

    /**
     * Width and height shown while dragging (progress plus 16 or plus 8), and the two seek bar
     * maxima: screen size minus 16 or 8 per area container, and after borderChange also minus
     * twice the border size.
     */
    private int mWidthProgress, mHeightProgress, maxAdjustHeight, maxAdjustWidth;

    private SeekBar seekBarHeight, seekBar_forwidth_clock;

    private RelativeLayout relativeHeight;

    private RelativeLayout rl_layout, rl_width;

    private Program mProgram;

    private ClockArea mClockArea;

    private TextView text_width_valune, textHeight;

    private ImageView img_select_layout;

    private RelativeLayout time_zone, font_color, dial_style;

    private TextView tv_time_zone, tv_clock_style, text_speed_value;

    private List<Map<String, Object>> mTimeZoneList, mClassicStyles;

    private LinearLayout time_zoom_two_stage, colck_style_two_stage, linearLayout = null;

    private ColckStyleListViewAdapter mColckStyleListViewAdapter;

    private TimeZoomListViewAdapter mTimeZoomListViewAdapter;

    /**
     * Local copies of Clock fields that feed the handler's bitmap calls: mIsAnalog follows
     * clock.type == 1, the others follow showDate, showWeek, isSingleLine and showTime.
     * isSendMessage gates the one-second repost, and isClick lets each opened pop-up list accept a
     * single selection.
     */
    private boolean mIsAnalog = true, mDay_analog = true, mWeek_analog = true,
            mSingledisplay = true, mTime = true, isSendMessage = true, isClick = true;

    private TimeListViewAdapter mTimeListViewAdapter;

    private ListView listview_time_zone, listview_colck_style, lv_day, lv_week, lv_time;

    private DayListViewAdapter mDayListViewAdapter;

    private WeekListViewAdapter mWeekListViewAdapter;

    /**
     * Copies of the area size, refreshed on each redraw tick and on the first layout.
     */
    private int height, width;

    private ImageView analogColck; // 模拟时钟二级菜单按钮

    private ImageView scpriptColck; // 数字钟二级菜单按钮

    private RelativeLayout rl_single_line_display, rl_time, rl_week, rl_day;

    private CustomSwitch switch_day, switch_single, switch_time, switch_week;

    /**
     * Preview magnification, taken from mContext.mScale in onCreateView and refreshed after each
     * use in getRasterizeBitmap.
     */
    private float scale = 1.0f;

    private SeekBar mSeekBar;

    /**
     * Font size passed to the bitmap calls, kept equal to the font seek bar progress plus 9; the
     * default 12 matches progress 3.
     */
    private int mCurentSeekbar = 12;

    /**
     * Labels for the day, week and time pickers; a picked row's position is stored as dateStyle,
     * weekStyle or timeStyle.
     */
    private String[] days, weeks, times;

    private ClockView clockView;

    private Clock clock;

    private ImageView imgLayoutIndicator;

    private CustomCircular tv_textColor;

    private CurrentAreaOrientation currentAreaOrientation;

    /**
     * Index of the chosen dial in mClassicStyles, kept equal to clock.clockStyle and passed to
     * getDialBitmap.
     */
    private int colck_style = 0;

    private Bitmap bitmap, newBitmap;// 栅格化后的时钟背景图片

    private View view;

    /**
     * Makes inflation and setup happen only on the first onCreateView; later calls return the same
     * retained view.
     */
    private boolean initialized = false;

    /**
     * Positions picked in the day, week and time lists, passed to the renderer; they start at 0
     * and change only on list clicks.
     */
    private int item_day = 0, item_week = 0, item_time = 0;

    /**
     * Tracks whether the home-key receiver is registered, so that onStart registers and onStop
     * unregisters it only once each.
     */
    private boolean isCreadCast = false;

    /**
     * Preferences file "isFirst"; its "first" flag decides whether the first layout writes
     * defaults through createClockArea or restores state from the stored clock.
     */
    private SharedPreferences sp;

    private SharedPreferences.Editor editor;

    /**
     * Redraw loop on the main thread. Each message 0 reads the area size again, renders the
     * preview and schedules the next tick 1000 ms later. When isSendMessage is false, that tick is
     * not scheduled and the loop stops until something sends message 0 again.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    width = mClockArea.width;
                    height = mClockArea.height;
                    if (clockView == null) {
                        clockView = new ClockView(mContext);
                    }
                    // 判断时钟的样式是否是模拟时钟
                    if (mIsAnalog) {
                        // The analog branch passes the dial style index. The digital branch passes
                        // the time style and the show-time and single-line flags instead.
                        bitmap = clockView.getSRCColckBitmap(mClockArea, item_day,
                                item_week, mCurentSeekbar, colck_style, mDay_analog,
                                mWeek_analog);
                    } else {
                        bitmap = clockView.getNumberClock(mClockArea, item_day,
                                item_week, item_time, mCurentSeekbar, mDay_analog,
                                mWeek_analog, mTime, mSingledisplay);
                    }
                    // The raw bitmap is scaled to on-screen size before it becomes the background;
                    // linearLayout is the container chosen in getLinearLayoutArea.
                    newBitmap = getRasterizeBitmap(bitmap);
                    linearLayout.setBackgroundDrawable(new BitmapDrawable(newBitmap));
                    if (isSendMessage) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    // Re-arms the flag after a skipped repost, so that the next message sent
                    // explicitly (from onStart or onCreateView) runs a loop that continues.
                    isSendMessage = true;
                    break;
            }
        }
    };

    // 注册广播，用于保存按下HOME键后的某些操作
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Extra key and values compared against the close-system-dialogs intent to tell a Home
        // press from the recent-apps key.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is added to the filter in registerBoradcastReceiver; the check
            // still guards against other intents.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序直接进入到后台-----需要保持任何操作
                    saveProgram();
                    // After saving on Home, the redraw loop stops at its next tick; onStart sets
                    // the flag again and resends message 0 when the fragment returns. The
                    // recent-apps branch saves but leaves the loop running.
                    isSendMessage = false;
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表-------需要保存任何操作
                    saveProgram();
                }
            }
        }
    };

    /**
     * Registers this fragment as the activity's area-refresh listener and prepares the preferences
     * and editor that the first layout uses. On the first call only, it inflates the layout and
     * runs initData and then initView. view is assigned before initData because initData calls
     * view.findViewById, and initView relies on the clock, area and lists that initData set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext.setOnRefreshAreaListener(this);
        isSendMessage = true;
        if (sp == null) {
            sp = mContext.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = sp.edit();
        }
        scale = mContext.mScale;
        if (!initialized) {
            initialized = true;
            view = inflater.inflate(R.layout.fragment_simplify_colck_set, null);
            initData();
            initView(view);
        }
        // Points the renderer at the clock area again each time the view is handed out.
        clockView.setClockArea(mClockArea);
        // Starts the redraw loop again when the view is recreated after it had stopped.
        if (newBitmap != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
        // With an English locale the date and week styles are forced to positions 4 and 2 of the
        // days and weeks lists ("DD January,YYYY" and "Monday"), replacing any stored choice each
        // time the view is created.
        if (isEnglish(mContext)) {
            mClockArea.clock.dateStyle = 4;
            mClockArea.clock.weekStyle = 2;
        }
        return view;
    }

    /**
     * Required by IOnRefreshAreaListener; this screen does nothing on refresh.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void onStart() {

        super.onStart();
        isSendMessage = true;
        // Starts the redraw loop again if it stopped while the app was in the background.
        if (newBitmap != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
        // Registers the Home receiver only if it is not already registered, pairing with the
        // unregistration in onStop.
        if (!isCreadCast) {
            registerBoradcastReceiver();
            isCreadCast = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters from the application context, the same one used in
        // registerBoradcastReceiver, and clears the flag so the next onStart registers again.
        if (isCreadCast) {
            if (mHomeKeyEventReceiver != null) {
                mContext.getApplicationContext().unregisterReceiver(mHomeKeyEventReceiver);
            }
            isCreadCast = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the redraw loop: a message already queued still runs once, skips its repost and
        // then resets the flag.
        isSendMessage = false;

    }

    @Override
    public void stop() {
        // Searches the activity's area containers for the first one of clock type and sizes it to
        // the area size times the activity scale; for example, width 64 at scale 5 gives 320. It
        // saves and stops at that match, and leaves other containers alone.
        for (CustomAreaLinearLayout componentContainer : mContext
                .getCurrentAreaContainerList()) {
            if (componentContainer.getProgramType() == ProgramArea.AREA_TYPE_CLOCK) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) componentContainer
                        .getLayoutParams();
                lp.width = (int) (mClockArea.width * mContext.mScale);
                lp.height = (int) (mClockArea.height * mContext.mScale);
                componentContainer.setLayoutParams(lp);
                saveProgram();
                break;
            }
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Frees both preview bitmaps when the fragment leaves its activity; any exception is
        // printed instead of thrown, so detaching always completes.
        try {
            if (newBitmap != null) {
                newBitmap.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断当前手机语言是否是英文的
    public static boolean isEnglish(Context c) {
        // Returns true when the language code ends with "en" or "US"; for an "en" language the
        // country does not matter.
        Locale locale = c.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("US") || language.endsWith("en"))
            return true;
        else
            return false;
    }

    // 初始化数据
    private void initData() {
        // A list position doubles as the style index stored in the clock, so the order of these
        // labels must match what the renderer expects for each index.
        days = new String[]{"YYYY/MM/DD", "MM/DD/YYYY", "DD/MM/YYYY", "Jan DD,YYYY", "DD January,YYYY", "YYYY年MM月DD日", "MM月DD日"};
        weeks = new String[]{"星期一", "Mon", "Monday"};
        times = new String[]{"HH:mm:ss", "HH:mm", "HH时mm分ss秒", "HH时mm分", "HH時mm分ss秒", "HH時mm分", "08:59 AM", "AM 08:59"};
        // Both lists must exist before initView, which indexes them with the clock's stored style
        // and time-zone ids.
        initTimeZoneData();
        initColckStyleData();
        mScreen = mContext.screen;
        mProgram = mContext.program;
        // Takes the first program area whose type is clock; the labelled break leaves the whole if
        // block at the first match. If no such area exists, mClockArea keeps its earlier value.
        loop:
        if (mProgram.programAreas.size() > 0) {
            for (ProgramArea programArea : mProgram.programAreas) {
                if (programArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                    mClockArea = (ClockArea) programArea;
                    break loop;
                }
            }
        }
        // clock and mClockArea.clock name the same object, so edits through either one reach the
        // area that is saved.
        clock = mClockArea.clock;
        rl_layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
        rl_width = (RelativeLayout) view.findViewById(R.id.rl_width);
        relativeHeight = (RelativeLayout) view.findViewById(R.id.relative_height);
        imgLayoutIndicator = (ImageView) view.findViewById(R.id.img_select_layout);
        // Registers the first-layout hook that does the first render. It comes after the lookups
        // above because getLinearLayoutArea may hide rl_layout, rl_width and relativeHeight.
        drawClockAreaCompleting();

    }

    // 创建ClockArea
    private void createClockArea() {
        // Writes defaults into clock for the first recorded launch only: analog type, font size
        // 12, dial style 0, with show flags and list positions taken from the current fields.
        if (mClockArea == null) {
            mClockArea = new ClockArea();
        }
        clock.type = 1;
        clock.fontSize = 12;
        clock.showDate = mDay_analog;
        clock.dateStyle = item_day;
        clock.showWeek = mWeek_analog;
        clock.weekStyle = item_week;
        clock.clockStyle = 0;
        clock.isSingleLine = mSingledisplay;
        clock.showTime = mTime;
        clock.timeStyle = item_time;

        // Sizes the renderer to the area before building the dial image for font size 12 and style
        // 0.
        if (clockView == null) {
            clockView = new ClockView(mContext);
        }
        clockView.setClockArea(mClockArea);
        clockView.setBitmapWidth(mClockArea.width);
        clockView.setBitmapHeight(mClockArea.height);
        clock.dialPlate = clockView.getDialBitmap(clock.fontSize, 0);
    }

    /**
     * Looks up the widgets, seeds them from the stored clock, builds the four pop-up lists and
     * attaches every listener. All initial values come from clock and mClockArea.
     */
    private void initView(View view) {
        textHeight = (TextView) view.findViewById(R.id.text_height_valune);
        seekBarHeight = (SeekBar) view.findViewById(R.id.seekBar_forHeight);
        switch_day = (CustomSwitch) view.findViewById(R.id.switch_day);
        switch_day.setChecked(clock.showDate);
        switch_week = (CustomSwitch) view.findViewById(R.id.switch_week);
        switch_week.setChecked(clock.showWeek);
        switch_time = (CustomSwitch) view.findViewById(R.id.switch_time);
        switch_time.setChecked(clock.showTime);
        switch_single = (CustomSwitch) view.findViewById(R.id.switch_single);
        switch_single.setChecked(clock.isSingleLine);
        text_speed_value = (TextView) view.findViewById(R.id.text_speed_value);
        text_speed_value.setText(clock.fontSize + "");
        mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // The font seek bar is offset by 9: size 12 gives progress 3, and onProgressChanged adds
        // the 9 back.
        mSeekBar.setProgress(clock.fontSize - 9);
        seekBar_forwidth_clock = (SeekBar) view.findViewById(R.id.seekBar_forwidth_clock);
        tv_clock_style = (TextView) view.findViewById(R.id.tv_clock_style);
        // clockStyle and timeZoneId are used directly as list indexes, so they must be smaller
        // than the sizes of the resource arrays that built the lists.
        String name = mClassicStyles.get(mClockArea.clock.clockStyle).get("name").toString();
        tv_clock_style.setText(name);
        colck_style = mClockArea.clock.clockStyle;
        tv_time_zone = (TextView) view.findViewById(R.id.tv_time_zone);
        Map<String, Object> item = mTimeZoneList.get(mClockArea.clock.clockTimeZone.timeZoneId);
        name = item.get("name").toString();
        String subname = item.get("subname").toString();
        tv_time_zone.setText(subname + " " + name);
        analogColck = (ImageView) view.findViewById(R.id.analogColck);
        scpriptColck = (ImageView) view.findViewById(R.id.scpriptColck);
        img_select_layout = (ImageView) view.findViewById(R.id.img_select_layout);
        tv_textColor = (CustomCircular) view.findViewById(R.id.tv_textColor);
        tv_textColor.setBackgroundColor(clock.dateColor);
        text_width_valune = (TextView) view.findViewById(R.id.text_width_valune);
        rl_week = (RelativeLayout) view.findViewById(R.id.rl_week);
        rl_day = (RelativeLayout) view.findViewById(R.id.rl_day);
        rl_single_line_display = (RelativeLayout) view
                .findViewById(R.id.rl_single_line_display);
        rl_time = (RelativeLayout) view.findViewById(R.id.rl_time);
        time_zone = (RelativeLayout) view.findViewById(R.id.time_zone);
        font_color = (RelativeLayout) view.findViewById(R.id.font_color);
        dial_style = (RelativeLayout) view.findViewById(R.id.dial_style);
        setOnClickListener();
        // Each pop-up list is inflated once and kept; ColckSetListener moves it into the
        // activity's container when its row is tapped.
        time_zoom_two_stage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_simplify_two_stage_time_zoom, null);
        listview_time_zone = (ListView) time_zoom_two_stage.findViewById(R.id.listview_time_zone);
        mTimeZoomListViewAdapter = new TimeZoomListViewAdapter(mContext, mTimeZoneList, mClockArea);
        listview_time_zone.setAdapter(mTimeZoomListViewAdapter);
        listview_time_zone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // isClick allows one selection per opening: the tap that shows the list sets it
                // true, and the first item tap here sets it false before hiding the list.
                if (isClick) {
                    mTimeZoomListViewAdapter.setPosition(position);
                    isClick = false;
                    mContext.hide_twoStage();
                    Map<String, Object> item = mTimeZoneList.get(position);
                    String name = item.get("name").toString();
                    String subname = item.get("subname").toString();
                    tv_time_zone.setText(subname + " " + name);
                    // value comes from the timezone_value array and id is the list position; both
                    // are stored on the clock's time zone.
                    int value = (int) item.get("value");
                    int timZoneId = (int) item.get("id");
                    mClockArea.clock.clockTimeZone.timeZoneOffset = value;
                    mClockArea.clock.clockTimeZone.timeZoneId = timZoneId;
                    TimeZone tz = TimeZone.getDefault();
                    // Device offset from UTC in seconds at this moment, including daylight saving,
                    // for example 28800 for UTC+8.
                    int offset = tz.getOffset(Calendar.getInstance()
                            .getTimeInMillis()) / 1000;
                    int timeZoneValue = mClockArea.clock.clockTimeZone.timeZoneOffset;
                    // The renderer takes a shift in milliseconds relative to device time. An
                    // offset of -86400 seconds, or one equal to the device offset, gives no shift.
                    // Otherwise, for example with 3600 picked on a 28800 device, the shift is
                    // (3600 − 28800) × 1000 = −25,200,000 ms.
                    if (timeZoneValue == -24 * 60 * 60 || timeZoneValue == offset) {
                        timeZoneValue = 0;
                    } else {
                        timeZoneValue = (timeZoneValue - offset) * 1000;
                    }
                    // The preview picks up the new shift on the next redraw tick.
                    clockView.setTimeMillins(timeZoneValue);
                    saveProgram();
                }

            }
        });
        colck_style_two_stage = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_simplify_two_stage_colck_style, null);
        listview_colck_style = (ListView) colck_style_two_stage.findViewById(R.id.listview_colck_style);
        mColckStyleListViewAdapter = new ColckStyleListViewAdapter(mContext, mClassicStyles, mClockArea);
        listview_colck_style.setAdapter(mColckStyleListViewAdapter);
        listview_colck_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isClick) {
                    mColckStyleListViewAdapter.setPosition(position);
                    isClick = false;
                    mContext.hide_twoStage();
                    String name = mClassicStyles.get(position).get("name").toString();
                    tv_clock_style.setText(name);
                    colck_style = position;
                    clock.clockStyle = position;
                    // The dial image depends on both font size and style, so it is rebuilt
                    // whenever either one changes.
                    clock.dialPlate = clockView.getDialBitmap(clock.fontSize, position);
                    saveProgram();
                }

            }
        });
        // The root of this layout is the ListView itself, so the inflated view is cast directly.
        lv_day = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_simplify_two_stage_day, null);
        mDayListViewAdapter = new DayListViewAdapter(mContext, days,
                mClockArea);
        lv_day.setAdapter(mDayListViewAdapter);
        lv_day.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isClick) {
                    mDayListViewAdapter.setPosition(position);
                    // The pick is stored both in the clock, for saving, and in item_day, which the
                    // redraw loop reads.
                    mClockArea.clock.dateStyle = position;
                    isClick = false;
                    mContext.hide_twoStage();
                    item_day = position;
                    saveProgram();
                }

            }
        });
        lv_week = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_simplify_two_stage_week, null);
        mWeekListViewAdapter = new WeekListViewAdapter(mContext,
                weeks, mClockArea);
        lv_week.setAdapter(mWeekListViewAdapter);
        lv_week.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isClick) {
                    mWeekListViewAdapter.setPosition(position);
                    mClockArea.clock.weekStyle = position;
                    isClick = false;
                    mContext.hide_twoStage();
                    item_week = position;
                    saveProgram();
                }

            }
        });
        lv_time = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_simplify_two_stage_time, null);
        mTimeListViewAdapter = new TimeListViewAdapter(mContext,
                times, mClockArea);
        lv_time.setAdapter(mTimeListViewAdapter);
        lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isClick) {
                    mTimeListViewAdapter.setPosition(position);
                    mClockArea.clock.timeStyle = position;
                    isClick = false;
                    mContext.hide_twoStage();
                    item_time = position;
                    saveProgram();
                }

            }
        });
        // 设置显示模拟钟还是数字钟
        if (mIsAnalog == true) {
            // Matches the icons and visible rows to mIsAnalog, which is still its default here;
            // drawClockAreaCompleting later sets it from clock.type. Analog shows the dial style
            // row, and digital shows the single-line and time rows.
            analogColck.setImageResource(R.drawable.classic_clock);
            scpriptColck.setImageResource(R.drawable.digit_clock_disable);
            rl_single_line_display.setVisibility(View.GONE);
            rl_time.setVisibility(View.GONE);
            dial_style.setVisibility(View.VISIBLE);
            saveProgram();
        } else {
            analogColck.setImageResource(R.drawable.clock_disable);
            scpriptColck.setImageResource(R.drawable.numeric_clock);
            rl_single_line_display.setVisibility(View.VISIBLE);
            rl_time.setVisibility(View.VISIBLE);
            dial_style.setVisibility(View.GONE);
            saveProgram();
        }

        // 时钟大小调节seekBar
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Font size = progress + 9; for example, progress 3 gives 12. Each change while
                // dragging rebuilds the dial and saves.
                int i = progress + 9;
                mCurentSeekbar = i;
                text_speed_value.setText(mCurentSeekbar + "");
                mClockArea.clock.fontSize = mCurentSeekbar;
                clockView.setClockArea(mClockArea);
                clock.dialPlate = clockView.getDialBitmap(clock.fontSize, clock.clockStyle);
                saveProgram();
            }
        });
        // 时钟宽度调节seekbar
        seekBar_forwidth_clock.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resizing is applied only on release: the activity sets the area width to
                // progress + 16 (progress 48 gives 64), and then the preview is invalidated, the
                // dial rebuilt and the program saved.
                if (seekBar.getProgress() <= maxAdjustWidth) {
                    mContext.changeAreaHorizontalSize(seekBar.getProgress() + 16);
                    linearLayout.refreshDrawableState();
                    linearLayout.invalidate();
                    clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                    saveProgram();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // While dragging, only the label and the renderer width change; progress above the
                // current limit is ignored.
                if (progress > maxAdjustWidth) {
                    return;
                }
                mWidthProgress = progress + 16;
                text_width_valune.setText(String.valueOf(mWidthProgress));
                if (clockView == null) {
                    clockView = new ClockView(mContext);
                }
                clockView.setBitmapWidth(mWidthProgress);
                clockView.setBitmapHeight(mClockArea.height);
            }
        });
        // 时钟高度调节seekBar
        seekBarHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // As with width, height is applied on release as progress + 8 (progress 24 gives
                // 32), followed by a renderer resize, a dial rebuild and a save.
                if (seekBar.getProgress() <= maxAdjustHeight) {
                    mContext.changeAreaVerticalSize(seekBar.getProgress() + 8);
                    clockView.setBitmapWidth(mClockArea.width);
                    clockView.setBitmapHeight(seekBar.getProgress() + 8);
                    linearLayout.refreshDrawableState();
                    linearLayout.invalidate();
                    clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                    saveProgram();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (progress > maxAdjustHeight) {
                    return;
                }
                mHeightProgress = progress + 8;
                textHeight.setText(String.valueOf(mHeightProgress));
                if (clockView == null) {
                    clockView = new ClockView(mContext);
                }
                clockView.setBitmapWidth(mClockArea.width);
                clockView.setBitmapHeight(mHeightProgress);
            }
        });
        // Keeps mDay_analog, which the redraw uses, equal to clock.showDate, which is saved, in
        // both clock modes.
        switch_day.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch buttonView, boolean isChecked) {
                if (mIsAnalog == true) {
                    mDay_analog = isChecked;
                } else {
                    mDay_analog = isChecked;
                }
                clock.showDate = isChecked;
                saveProgram();
            }
        });
        switch_week.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch buttonView, boolean isChecked) {
                if (mIsAnalog == true) {
                    mWeek_analog = isChecked;
                } else {
                    mWeek_analog = isChecked;
                }
                clock.showWeek = isChecked;
                saveProgram();
            }
        });
        // The time and single-line switches matter only in digital mode, where their rows are
        // visible and the digital renderer reads them.
        switch_time.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch buttonView, boolean isChecked) {
                mTime = isChecked;
                clock.showTime = isChecked;
                saveProgram();
            }
        });
        switch_single.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch buttonView, boolean isChecked) {
                mSingledisplay = isChecked;
                clock.isSingleLine = isChecked;
                saveProgram();
            }
        });
        // Width limit is the screen width minus 16 per area container; for example, width 128 with
        // two containers gives 96. Progress stores width minus 16, so the bar starts at the
        // activity's current width ratio.
        maxAdjustWidth = mContext.getScreenWidth() - mContext.getCurrentAreaContainerList().size() * 16;
        seekBar_forwidth_clock.setMax(maxAdjustWidth);
        seekBar_forwidth_clock.setProgress(mContext.getWidthRatio() - 16);
        text_width_valune.setText(String.valueOf(mContext.getWidthRatio()));

        // Height limit is the screen height minus 8 per container; for example, height 32 with two
        // containers gives 16. Progress stores height minus 8.
        maxAdjustHeight = mContext.getScreenHeight() - mContext.getCurrentAreaContainerList().size() * 8;
        seekBarHeight.setMax(maxAdjustHeight);
        seekBarHeight.setProgress(mContext.getHeightRatio() - 8);
        textHeight.setText(String.valueOf(mContext.getHeightRatio()));
    }

    /**
     * Copies the activity's orientation for the current area type into the controls. Left and
     * right areas show the width bar, while top and bottom show the height bar. Each case resizes
     * the renderer to the area and rebuilds the dial, and any other value changes nothing.
     */
    private void switchCurrentAreaOrientation() {
        if (clockView == null) {
            clockView = new ClockView(mContext);
        }
        currentAreaOrientation = mContext.getAreaOrientation(mContext.getCurrentAreaType());
        switch (currentAreaOrientation) {
            case LEFT_ORIENTATION:
                imgLayoutIndicator.setImageResource(R.drawable.left);
                controllAdjustAreaSizeViewShow(true);
                clockView.setBitmapWidth(mClockArea.width);
                clockView.setBitmapHeight(mClockArea.height);
                mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                break;
            case TOP_ORIENTATION:
                imgLayoutIndicator.setImageResource(R.drawable.layout_top);
                controllAdjustAreaSizeViewShow(false);
                clockView.setBitmapWidth(mClockArea.width);
                clockView.setBitmapHeight(mClockArea.height);
                mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                break;
            case RIGHT_ORIENTATION:
                imgLayoutIndicator.setImageResource(R.drawable.layout_right);
                controllAdjustAreaSizeViewShow(true);
                clockView.setBitmapWidth(mClockArea.width);
                clockView.setBitmapHeight(mClockArea.height);
                mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                break;
            case BOTTOM_ORIENTATION:
                imgLayoutIndicator.setImageResource(R.drawable.layout_bottom);
                controllAdjustAreaSizeViewShow(false);
                clockView.setBitmapWidth(mClockArea.width);
                clockView.setBitmapHeight(mClockArea.height);
                mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                break;
            default:
                break;
        }
    }


    // 判断开关的样式
    private void refreshen() {
        // Syncs the switches to the flags after a clock-type toggle. The single-line and time
        // switches are changed only in digital mode, where their rows are shown.
        if (mDay_analog) {
            switch_day.setChecked(true);
        } else {
            switch_day.setChecked(false);
        }
        if (mWeek_analog) {
            switch_week.setChecked(true);
        } else {
            switch_week.setChecked(false);
        }
        if (!mIsAnalog) {
            if (mSingledisplay) {
                switch_single.setChecked(true);
            } else {
                switch_single.setChecked(false);
            }
            if (mTime) {
                switch_time.setChecked(true);
            } else {
                switch_time.setChecked(false);
            }
        }

    }

    /**
     * Each view gets its own ColckSetListener, but the listener chooses its action by view id, so
     * the instances behave the same.
     */
    private void setOnClickListener() {
        analogColck.setOnClickListener(new ColckSetListener());
        scpriptColck.setOnClickListener(new ColckSetListener());
        time_zone.setOnClickListener(new ColckSetListener());
        font_color.setOnClickListener(new ColckSetListener());
        dial_style.setOnClickListener(new ColckSetListener());
        rl_week.setOnClickListener(new ColckSetListener());
        rl_day.setOnClickListener(new ColckSetListener());
        rl_time.setOnClickListener(new ColckSetListener());
        img_select_layout.setOnClickListener(new ColckSetListener());
    }

    /**
     * Builds one map per timezone_name entry holding name, subname, value (from timezone_value at
     * the same index) and id (the index). An entry split by ';' takes its subname from the first
     * part and its name from the second; a single-part entry uses that part for both.
     */
    private void initTimeZoneData() {
        mTimeZoneList = new ArrayList<Map<String, Object>>();
        String[] timeZoneNames = mContext.getResources().getStringArray(R.array.timezone_name);
        int[] timeZoneValues = mContext.getResources().getIntArray(R.array.timezone_value);
        for (int i = 0; i < timeZoneNames.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            String[] name = timeZoneNames[i].split(";");
            if (name.length == 1) {
                item.put("name", name[0]);
            } else {
                item.put("name", name[1]);
            }
            // Entry 0's subname is replaced by the device's current offset; for example, 19800
            // seconds gives hour 5, minute 30 and "(UTC+05:30)", and zero gives "(UTC)".
            if (i == 0) {
                TimeZone tz = TimeZone.getDefault();
                int offset = tz.getOffset(Calendar.getInstance()
                        .getTimeInMillis()) / 1000;
                if (offset == 0) {
                    name[0] = "(UTC)";
                } else {
                    int hour = Math.abs(offset) / 3600;
                    int min = (Math.abs(offset) - hour * 3600) / 60;
                    name[0] = "(UTC" + (offset > 0 ? "+" : "-")
                            + String.format("%02d", hour) + ":"
                            + String.format("%02d", min) + ")";
                }
            }
            item.put("subname", name[0]);
            item.put("value", timeZoneValues[i]);
            item.put("id", i);
            mTimeZoneList.add(item);
        }
    }

    /**
     * Pairs each style name with the value at the same index, so classic_clock_style_value must be
     * at least as long as the name array; list positions serve as clockStyle ids.
     */
    private void initColckStyleData() {
        mClassicStyles = new ArrayList<Map<String, Object>>();
        String[] styleNames = mContext.getResources().getStringArray(R.array.classic_clock_style_name);
        int[] styleValues = mContext.getResources().getIntArray(R.array.classic_clock_style_value);
        for (int i = 0; i < styleNames.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", styleNames[i]);
            item.put("value", styleValues[i]);
            mClassicStyles.add(item);
        }
    }

    @Override
    public String getTitle() {
        // May be called before the fragment has its context field, so the activity is fetched
        // here.
        if (mContext == null) {
            mContext = (SimplifyColorProgramActivity) getActivity();
        }
        return mContext.getString(R.string.clock_setting);
    }

    private Bitmap getRasterizeBitmap(Bitmap bitmap) {

        // The target rectangle is the area size times the scale from before this call, for example
        // 64×32 at scale 5 gives 320×160. The scale is then refreshed and truncated to a whole
        // factor for HScale.ScalePicture with black fill. If IOException is thrown, the unscaled
        // bitmap is returned.
        int w = (int) (mClockArea.width * scale);
        int h = (int) (mClockArea.height * scale);
        scale = mContext.mScale;
        Rect rect = new Rect(0, 0, w, h);
        try {
            bitmap = HScale.ScalePicture(bitmap, (int) scale, rect, Color.BLACK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private LinearLayout getLinearLayoutArea() {
        // Chooses the container that shows the clock: index 0 for a clock-only area, whose layout
        // and size rows are hidden, or index 1 for text-clock and picture-clock areas, which also
        // register for border changes and sync their orientation controls. Any other type leaves
        // linearLayout as it was.
        if (mContext.getCurrentAreaType() == CurrentAreaType.CLOCK_AREA) {
            rl_layout.setVisibility(View.GONE);
            rl_width.setVisibility(View.GONE);
            relativeHeight.setVisibility(View.GONE);
            linearLayout = (LinearLayout) mContext.getCurrentAreaContainerList().get(0);
        } else if (mContext.getCurrentAreaType() == CurrentAreaType.TEXT_CLOCK_AREA) {
            linearLayout = (LinearLayout) mContext.getCurrentAreaContainerList().get(1);
            switchCurrentAreaOrientation();
            mContext.mProgramSetFragment.setProgramBorderChange(this);
        } else if (mContext.getCurrentAreaType() == CurrentAreaType.PICTURE_CLOCK_AREA) {
            linearLayout = (LinearLayout) mContext.getCurrentAreaContainerList().get(1);
            mContext.mProgramSetFragment.setProgramBorderChange(this);
            switchCurrentAreaOrientation();
        }
        return linearLayout;
    }


    @Override
    public void borderChange(boolean showBorder, int borderSize) {
        // Reserves the border on both sides; for example, screen height 32, two containers and
        // border 2 give 32 − 16 − 4 = 12. The bars then move to the area's current size.
        // showBorder is not read.
        maxAdjustHeight = mContext.getScreenHeight() - mContext.getCurrentAreaContainerList().size() * 8 - borderSize * 2;
        seekBarHeight.setMax(maxAdjustHeight);
        seekBarHeight.setProgress(mClockArea.height - 8);
        textHeight.setText(String.valueOf(mClockArea.height));

        maxAdjustWidth = mContext.getScreenWidth() - mContext.getCurrentAreaContainerList().size() * 16 - borderSize * 2;
        seekBar_forwidth_clock.setMax(maxAdjustWidth);
        seekBar_forwidth_clock.setProgress(mClockArea.width - 16);
        text_width_valune.setText(String.valueOf(mClockArea.width));
    }

    private void drawClockAreaCompleting() {
        getLinearLayoutArea();
        // Defers the first render until the container has been measured; the listener removes
        // itself so it fires only once.
        if (linearLayout != null) {
            ViewTreeObserver viewTreeObserver = linearLayout.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    width = mClockArea.width;
                    height = mClockArea.height;
                    if (clockView == null) {
                        clockView = new ClockView(mContext);
                    }
                    clockView.setBitmapHeight(height);
                    clockView.setBitmapWidth(width);
                    clockView.setScale(mContext.mScale);
                    if (linearLayout != null) {
                        linearLayout.removeAllViews();
                    }
                    // The "first" preference persists across launches. The very first time,
                    // defaults are written into the clock; after that, flags and controls are
                    // restored from the stored clock.
                    boolean isFirst = sp.getBoolean("first", true);
                    if (isFirst) {
                        editor.putBoolean("first", false).commit();
                        createClockArea();
                    } else {
                        // type 1 means analog, and any other value means digital.
                        mIsAnalog = clock.type == 1 ? true : false;
                        if (mIsAnalog == true) {
                            analogColck.setImageResource(R.drawable.classic_clock);
                            scpriptColck.setImageResource(R.drawable.digit_clock_disable);
                            rl_single_line_display.setVisibility(View.GONE);
                            rl_time.setVisibility(View.GONE);
                            dial_style.setVisibility(View.VISIBLE);
                        } else {
                            analogColck.setImageResource(R.drawable.clock_disable);
                            scpriptColck.setImageResource(R.drawable.numeric_clock);
                            rl_single_line_display.setVisibility(View.VISIBLE);
                            rl_time.setVisibility(View.VISIBLE);
                            dial_style.setVisibility(View.GONE);
                        }
                        TimeZone tz = TimeZone.getDefault();
                        int offset = tz.getOffset(Calendar.getInstance()
                                .getTimeInMillis()) / 1000;
                        int timeZoneValue = mClockArea.clock.clockTimeZone.timeZoneOffset;
                        // Same shift rule as the time-zone list click: no shift for -86400 seconds
                        // or the device offset, otherwise the difference in milliseconds.
                        if (timeZoneValue == -24 * 60 * 60 || timeZoneValue == offset) {
                            timeZoneValue = 0;
                        } else {
                            timeZoneValue = (timeZoneValue - offset) * 1000;
                        }
                        clockView.setTimeMillins(timeZoneValue);
                        clockView.setBitmapWidth(mClockArea.width);
                        clockView.setBitmapHeight(mClockArea.height);
                        mCurentSeekbar = clock.fontSize;
                        mSingledisplay = clock.isSingleLine;
                        mTime = clock.showTime;
                        mDay_analog = clock.showDate;
                        mWeek_analog = clock.showWeek;
                        mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, mClockArea.clock.clockStyle);
                        saveProgram();
                    }

                    // Both branches end by starting the one-second redraw loop.
                    handler.sendEmptyMessage(0);

                }
            });
        }
    }


    /**
     * Screen taken from the activity in initData; saveProgram persists it, so it must be set
     * before the first save.
     */
    private SingleColorScreen mScreen;

    // 保存program
    public void saveProgram() {
        // Writes the screen through ProgramFileHelper to the activity's file path under its
        // program id.
        ProgramFileHelper.saveOrdinaryProgramJsonFile(mContext, mScreen,
                mContext.filePath, mContext.programUUID);
    }


    private void controllAdjustAreaSizeViewShow(boolean showSeekBarWidth) {
        // Exactly one of the width row and the height row is visible at a time.
        if (showSeekBarWidth) {
            rl_width.setVisibility(View.VISIBLE);
            relativeHeight.setVisibility(View.GONE);
        } else {
            rl_width.setVisibility(View.GONE);
            relativeHeight.setVisibility(View.VISIBLE);
        }
    }

    // 注册广播
    public void registerBoradcastReceiver() {
        // Registered on the application context; onStop unregisters from that same context.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.getApplicationContext().registerReceiver(mHomeKeyEventReceiver, mIntentFilter);
    }


    /**
     * Handles every clickable row by view id. The two type buttons set clock.type and row
     * visibility, the list rows open their pop-up in the activity container, the font color row
     * sets up a color picker, and the layout indicator rotates the area's orientation.
     */
    class ColckSetListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // 选择模拟时钟还是数字钟
            if (v.getId() == R.id.analogColck) {
                mIsAnalog = true;
                analogColck.setImageResource(R.drawable.classic_clock);
                scpriptColck.setImageResource(R.drawable.digit_clock_disable);
                rl_single_line_display.setVisibility(View.GONE);
                rl_time.setVisibility(View.GONE);
                dial_style.setVisibility(View.VISIBLE);
                // This local variable hides the field, but both refer to mClockArea.clock.
                Clock clock = mClockArea.clock;
                clock.type = 1;
                refreshen();
                saveProgram();
            } else if (v.getId() == R.id.scpriptColck) {
                mIsAnalog = false;
                analogColck.setImageResource(R.drawable.clock_disable);
                scpriptColck.setImageResource(R.drawable.numeric_clock);
                rl_single_line_display.setVisibility(View.VISIBLE);
                rl_time.setVisibility(View.VISIBLE);
                dial_style.setVisibility(View.GONE);
                Clock clock = mClockArea.clock;
                clock.type = 0;
                refreshen();
                saveProgram();
            } else if (v.getId() == R.id.time_zone) {
                // Sets isClick again so the list just shown accepts one selection.
                isClick = true;
                mContext.container.removeAllViews();
                mContext.container.addView(time_zoom_two_stage);
                mContext.show_twoStage();
            } else if (v.getId() == R.id.font_color) { // 选择时钟字体的颜色
                // The picker starts from the date color and receives the screen's color and gray
                // levels.
                int color = mClockArea.clock.dateColor;
                ColorPickerDialog foregroundColorPickerDialog = new ColorPickerDialog(
                        mContext, color, mScreen.colorLevel, mScreen.grayLevel);
                foregroundColorPickerDialog.setDialogTitle(mContext
                        .getResources().getString(cn.fenvinor.richeditor.R.string.font_fg_color));
                foregroundColorPickerDialog
                        .setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int color) {
                                tv_textColor.setBackgroundColor(color);
                                // One chosen color is applied to the week, date and time text
                                // together.
                                clock.weekColor = color;
                                clock.dateColor = color;
                                clock.timeColor = color;
                                saveProgram();
                            }
                        });
            } else if (v.getId() == R.id.dial_style) {
                isClick = true;
                mContext.container.removeAllViews();
                mContext.container.addView(colck_style_two_stage);
                mContext.show_twoStage();
            } else if (v.getId() == R.id.rl_day) {
                isClick = true;
                mContext.container.removeAllViews();
                mContext.container.addView(lv_day);
                mContext.show_twoStage();
            } else if (v.getId() == R.id.rl_week) {
                isClick = true;
                mContext.container.removeAllViews();
                mContext.container.addView(lv_week);
                mContext.show_twoStage();
            } else if (v.getId() == R.id.rl_time) {
                isClick = true;
                mContext.container.removeAllViews();
                mContext.container.addView(lv_time);
                mContext.show_twoStage();
            }
            // Checked apart from the chain above. It cycles left, top, right, bottom and back to
            // left, and moves only if the screen leaves room: height minus twice the border at
            // least 16 for a vertical move, or width minus twice the border at least 32 for a
            // horizontal one.
            if (v.getId() == R.id.img_select_layout) {
                CurrentAreaOrientation areaOrientation = mContext.getAreaOrientation(mContext.getCurrentAreaType());
                int borderSize = 0;
                // The border is counted only when the program shows one.
                if (mProgram.border.showBorder) {
                    borderSize = mContext.getMainEditViewGroup().getBorderSize() / 6;
                }
                switch (areaOrientation) {
                    case LEFT_ORIENTATION:
                        if ((mContext.getScreenHeight() - borderSize * 2) >= 16) {
                            imgLayoutIndicator.setImageResource(R.drawable.layout_top);
                            controllAdjustAreaSizeViewShow(false);
                            // After the activity re-lays out the area vertically, the height bar
                            // keeps its current limit and shows the area's new height, and the
                            // dial is rebuilt for the new size.
                            mContext.changeAreaVerticalOrientaition();
                            seekBarHeight.setMax(maxAdjustHeight);
                            seekBarHeight.setProgress(mClockArea.height - 8);
                            textHeight.setText(String.valueOf(mClockArea.height));
                            clockView.setBitmapWidth(mClockArea.width);
                            clockView.setBitmapHeight(mClockArea.height);
                            mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                        }
                        break;
                    case TOP_ORIENTATION:
                        if ((mContext.getScreenWidth() - borderSize * 2) >= 32) {
                            imgLayoutIndicator.setImageResource(R.drawable.layout_right);
                            controllAdjustAreaSizeViewShow(true);
                            // After the horizontal re-layout, the width bar keeps its current
                            // limit and shows the new width, and the renderer and dial follow the
                            // area.
                            mContext.changeAreaHorizontalOrientaition();
                            seekBar_forwidth_clock.setMax(maxAdjustWidth);
                            seekBar_forwidth_clock.setProgress(mClockArea.width - 16);
                            text_width_valune.setText(String.valueOf(mClockArea.width));
                            clockView.setBitmapWidth(mClockArea.width);
                            clockView.setBitmapHeight(mClockArea.height);
                            mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                        }
                        break;
                    case RIGHT_ORIENTATION:
                        if ((mContext.getScreenHeight() - borderSize * 2) >= 16) {
                            imgLayoutIndicator.setImageResource(R.drawable.layout_bottom);
                            controllAdjustAreaSizeViewShow(false);
                            mContext.changeAreaVerticalOrientaition();
                            seekBarHeight.setMax(maxAdjustHeight);
                            seekBarHeight.setProgress(mClockArea.height - 8);
                            textHeight.setText(String.valueOf(mClockArea.height));
                            clockView.setBitmapWidth(mClockArea.width);
                            clockView.setBitmapHeight(mClockArea.height);
                            mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                        }
                        break;
                    case BOTTOM_ORIENTATION:
                        if ((mContext.getScreenWidth() - borderSize * 2) >= 32) {
                            imgLayoutIndicator.setImageResource(R.drawable.left);
                            controllAdjustAreaSizeViewShow(true);
                            mContext.changeAreaHorizontalOrientaition();
                            seekBar_forwidth_clock.setMax(maxAdjustWidth);
                            seekBar_forwidth_clock.setProgress(mClockArea.width - 16);
                            text_width_valune.setText(String.valueOf(mClockArea.width));
                            clockView.setBitmapWidth(mClockArea.width);
                            clockView.setBitmapHeight(mClockArea.height);
                            mClockArea.clock.dialPlate = clockView.getDialBitmap(clock.fontSize, colck_style);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
