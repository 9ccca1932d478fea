/*
 * Edits the play schedule and border of a single-color program and keeps a ten-row settings list
 * in step with the shared Program object. Rows in moreItems sit at fixed positions (0–2 date
 * range, 3–5 time range, 6 weekdays, 7–8 duration, 9 border), and each click handler slides to the
 * second panel, shows the matching date, time, weekday or border sub-view, and records which value
 * is being edited in the selecting* flags. The calendar, picker and adapter callbacks then write
 * into program and the matching row at once. A FlagHolder event from EventBus slides between
 * panels, and sliding back also reconciles the date range. setProgram must be called, and delegate
 * must be available, before any handler has an effect; until then each handler returns early.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.holder.FlagHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramSwitchModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter2;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.ProgramAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.ProgramSwitchAdapter;
import cn.fenvinor.huiduapp.ledart.util.ItemModelBuilder;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.singlecolor.model.Program;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import cn.fenvinor.view.dateview.DateSelectListener;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import cn.fenvinor.view.dateview.MonthChangeListener;
import cn.fenvinor.view.dateview.PickerView;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LangHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 节目设置界面
 */

public class ProgramFragment extends SlideFragment implements DetailSettingAdapter2.DetailSettingListener, BorderTypeAdapter.BorderTypeListener, ProgramAdapter.ProgramActionListener, ProgramSwitchAdapter.OnSwitchChangeListener, PickerView.PickerSelectListener, MonthChangeListener, DateSelectListener {
    /**
     * Shared model that every handler mutates in place; it is only assigned through setProgram,
     * and while it or its border is null the handlers do nothing.
     */
    private Program program;

    /**
     * Rows built by ItemModelBuilder.buildProgramItems; code below casts by fixed index, so rows
     * 0, 3 and 7 must be ProgramSwitchModel and rows 1, 2, 4, 5, 6, 8 and 9 must be
     * ProgramMoreModel.
     */
    private List<RecyclerViewDataModel> moreItems;
    private ProgramAdapter moreAdapter;

    /**
     * Tab shown in the second panel; WEEK hides the left menu, BORDER and SETTINGS highlight one
     * of its two entries.
     */
    private enum MenuTab { WEEK, BORDER, SETTINGS };

    /**
     * firstPanel holds the settings list and secondPanel the editors; slideViews moves between
     * them.
     */
    private View firstPanel;
    private View secondPanel;
    private RecyclerView firstRecyclerView;

    // 日期时间选择界面
    private View dateTimePanel;
    private FrameLayout datePanel;
    private LinearLayout timePanel;
    private MaterialCalendarView calendarView;
    private PickerView hourPicker;
    private PickerView minutePicker;
    private PickerView secondPicker;

    // 每周重复播放和边框设置界面
    private View otherPanel;
    private View secondLeftMenu;
    private RecyclerView secondRecyclerView;

    private View borderMenuView;
    private View settingsMenuView;
    private ImageView borderMenuImage;
    private ImageView settingsMenuImage;

    /**
     * Weekday switch rows, indexed Monday at 0 through Sunday at 6 to match onSwitchChanged.
     */
    private List<RecyclerViewDataModel> weekItems;
    private ProgramSwitchAdapter weekAdapter;

    // 边框设置
    private BorderTypeAdapter borderTypeAdapter;
    /**
     * Border choices; index 0 is cast to CancelBorderTypeModel, and the rest that are
     * BorderTypeModel carry a "fullPath" and a "value" bitmap in their border info.
     */
    private List<RecyclerViewDataModel> borderTypeItems;
    private DetailSettingAdapter2 borderEffectAdapter;          // 边框特效Adapter
    /**
     * Effect settings; index 1 is cast to NumberChooseModel for the speed chooser.
     */
    private List<RecyclerViewDataModel> borderEffectItems;

    /**
     * Full-size border bitmap shown in row 9; null when the border is off.
     */
    private Bitmap borderBitmap;
    private String[] weekNames;
    /**
     * Picker labels "00".."23" and "00".."59", so a label's index equals its numeric value and
     * setSelected can take the value directly.
     */
    private ArrayList<String> hourItems;
    private ArrayList<String> minuteItems;
    private ArrayList<String> secondItems;
    private boolean dateRangeChanged;           // 改变起始/截止日期的标志
    private boolean selectingStartDate;         // 设置起始/截止日期的标志

    // 是否正在设置起始时间的标志，此标志为true时设置起始时间，否则设置截止时间
    private boolean selectingStartTime;         // 设置起始时间的标志
    private boolean selectingDuration;          // 设置持续时间的标志

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the subscription lasts as long as
        // the view.
        registerEventBus();
        return inflater.inflate(R.layout.fragment_sc_program, container, false);
    }

    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so the check keeps a recreated
        // view from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstPanel = view.findViewById(R.id.ll_first);
        secondPanel = view.findViewById(R.id.fl_second);

        firstRecyclerView = firstPanel.findViewById(R.id.recycler_view_first);

        dateTimePanel = secondPanel.findViewById(R.id.ll_date_time);
        datePanel = secondPanel.findViewById(R.id.fl_date);
        timePanel = secondPanel.findViewById(R.id.ll_time);
        calendarView = secondPanel.findViewById(R.id.material_calendar_view);
        hourPicker = secondPanel.findViewById(R.id.hour_pv);
        minutePicker = secondPanel.findViewById(R.id.minute_pv);
        secondPicker = secondPanel.findViewById(R.id.second_pv);

        otherPanel = secondPanel.findViewById(R.id.ll_other);
        secondLeftMenu = secondPanel.findViewById(R.id.second_left_menu);
        secondRecyclerView = secondPanel.findViewById(R.id.recycler_view);

        borderMenuView = secondPanel.findViewById(R.id.fl_menu_0);
        settingsMenuView = secondPanel.findViewById(R.id.fl_menu_1);
        borderMenuImage = secondPanel.findViewById(R.id.img_menu_0);
        settingsMenuImage = secondPanel.findViewById(R.id.img_menu_1);

        borderMenuView.setOnClickListener(v -> onBorderMenuClick(v));
        settingsMenuView.setOnClickListener(v -> onSettingsMenuClick(v));

        // Both lists scroll vertically; the second one has its adapter swapped between weekday,
        // border type and border effect lists.
        firstRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        secondRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        initMoreAdapter();
        firstRecyclerView.setAdapter(moreAdapter);

        // Puts the current border bitmap into row 9 before the list is first shown.
        refreshBorder();
    }

    private void onBorderMenuClick(View view) {
        showBorderPanel();
    }

    private void onSettingsMenuClick(View view) {
        showSettingsPanel();
    }

    private void initMoreAdapter() {
        // Builds the settings rows only once program and delegate exist, and only once per
        // fragment instance; later calls reuse the same list.
        if (isProgramReady()) {
            return;
        }
        if (moreAdapter == null) {
            moreItems = ItemModelBuilder.buildProgramItems(program);
            moreAdapter = new ProgramAdapter(getActivity(), moreItems);
            moreAdapter.setListener(this);
        }
    }

    private void initCalendar() {
        // weekNames doubles as the "already initialised" marker, so the listeners and weekday
        // labels are set once.
        if (weekNames == null) {
            calendarView.setOnDateChangedListener(this);
            calendarView.setOnMonthChangedListener(this);
            String lang = LangHelper.getCurrentAppLanguage(getActivity());
            // Compares against the language display names from LangHelper. Any other value
            // falls back to the English labels.
            if (lang.equals("简体中文") || lang.equals("繁體中文")) {
                weekNames = getResources().getStringArray(R.array.week_cn);
            } else {
                weekNames = getResources().getStringArray(R.array.week_en);
            }
            calendarView.setWeekDayLabels(weekNames);
        }
    }

    private void initTimePickers() {
        // Label lists are built once; listeners and data are reapplied on every call.
        if (hourItems == null || minuteItems == null || secondItems == null) {
            hourItems = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                hourItems.add(formatTwoDigits(i));
            }
            minuteItems = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                minuteItems.add(formatTwoDigits(i));
            }
            secondItems = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                secondItems.add(formatTwoDigits(i));
            }
        }
        hourPicker.setOnSelectListener(this);
        minutePicker.setOnSelectListener(this);
        secondPicker.setOnSelectListener(this);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
    }

    private void initWeekAdapter() {
        // Built lazily on the first weekday click from the current program flags.
        if (isProgramReady()) {
            return;
        }
        if (weekAdapter == null) {
            weekItems = ItemModelBuilder.buildWeekItems(program);
            weekAdapter = new ProgramSwitchAdapter(weekItems);
            weekAdapter.setListener(this);
        }
    }

    private void initBorderTypeAdapter() {
        if (isProgramReady()) {
            return;
        }
        // The items and the adapter are created separately because refreshBorder may already have
        // built the items before the adapter exists.
        if (borderTypeItems == null) {
            borderTypeItems = ItemModelBuilder.buildBorderItems(program.border, delegate.getColorLevel());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeItems);
            borderTypeAdapter.setListener(this);
        }
    }

    private void initBorderEffectAdapter() {
        if (isProgramReady()) {
            return;
        }
        if (borderEffectAdapter == null) {
            borderEffectItems = ItemModelBuilder.buildBorderEffectItems(program.border);
            borderEffectAdapter = new DetailSettingAdapter2(getActivity(), borderEffectItems);
            borderEffectAdapter.setListener(this);
        }
    }

    /**
     * Recomputes row 9's bitmap from program.border. When the border is on it rebuilds the type
     * list for the current color level and picks the bitmap whose "fullPath" equals
     * program.border.path; if no item matches, borderBitmap keeps its previous value.
     */
    private void refreshBorder() {
        if (isProgramReady()) {
            return;
        }
        if (!program.border.enable) {
            borderBitmap = null;
        } else {
            borderTypeItems = ItemModelBuilder.buildBorderItems(program.border, delegate.getColorLevel());
            if (borderTypeAdapter != null) {
                // Pushes the rebuilt list into an existing adapter so the border panel shows the
                // new items too.
                borderTypeAdapter.updateModels(borderTypeItems);
            }
            int size = borderTypeItems.size();
            for (int i = 0; i < size; i++) {
                if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                    if (((BorderTypeModel) borderTypeItems.get(i)).getBorderInfo().get("fullPath").toString().equals(program.border.path)) {
                        borderBitmap = (Bitmap) ((BorderTypeModel) borderTypeItems.get(i)).getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }
        ((ProgramMoreModel) moreItems.get(9)).setBorderBitmap(borderBitmap);
        moreAdapter.notifyDataSetChanged();
    }

    private void showBorderPanel() {
        // Adapter is created on first use and then reused, keeping its selection state.
        initBorderTypeAdapter();
        secondRecyclerView.setAdapter(borderTypeAdapter);
        switchMenuTab(MenuTab.BORDER);
    }

    private void showSettingsPanel() {
        initBorderEffectAdapter();
        secondRecyclerView.setAdapter(borderEffectAdapter);
        switchMenuTab(MenuTab.SETTINGS);
    }

    private String formatTwoDigits(int value) {
        // Pads single digits, e.g. 7 gives "07" and 12 stays "12".
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    /**
     * Splits the row's extra text on "/" and joins the first two parts with joiner, e.g. "x/y/z"
     * with "/" gives "x/y". Empty text gives "", and text with no "/" throws inside the try and
     * also gives "".
     */
    private String joinExtraInfo(ProgramMoreModel model, String joiner) {
        if (model == null || TextUtils.isEmpty(model.getExtraInfo())) {
            return "";
        }
        String extra = model.getExtraInfo();
        try {
            String[] s = extra.split("/");
            return s[0] + joiner + s[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Run after a date was edited: when the start was edited and is now after the end, the end is
     * set to the same instant and row 2 copies row 1's text; when the end was edited and is before
     * the start, the start follows it the same way.
     */
    private void validateDateRange() {
        if (isProgramReady()) {
            return;
        }
        if (selectingStartDate) {
            if (program.startDate > program.endDate) {
                program.endDate = program.startDate;
                ((ProgramMoreModel) moreItems.get(2)).setExtraInfo(((ProgramMoreModel) moreItems.get(1)).getExtraInfo());
            }
        } else {
            if (program.endDate < program.startDate) {
                program.startDate = program.endDate;
                ((ProgramMoreModel) moreItems.get(1)).setExtraInfo(((ProgramMoreModel) moreItems.get(2)).getExtraInfo());
            }
        }
    }

    private void switchMenuTab(MenuTab menuTab) {
        // Resets the left menu and both tab backgrounds first so only the tab chosen below ends up
        // highlighted.
        secondLeftMenu.setVisibility(View.VISIBLE);

        borderMenuView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        settingsMenuView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);

        switch (menuTab) {
            case WEEK:
                secondLeftMenu.setVisibility(View.GONE);
                break;
            case BORDER:
                borderMenuView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                borderMenuImage.setBackgroundResource(R.drawable.menu_border_selected);
                settingsMenuImage.setBackgroundResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case SETTINGS:
                settingsMenuView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                borderMenuImage.setBackgroundResource(R.drawable.menu_border_unselected);
                settingsMenuImage.setBackgroundResource(R.drawable.menu_setting_attribute_selected);
                break;
            default:
                borderMenuView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                borderMenuImage.setBackgroundResource(R.drawable.menu_border_selected);
                settingsMenuImage.setBackgroundResource(R.drawable.menu_setting_attribute_unselected);
                break;
        }
    }

    // ------------------ moreAdapter监听 ------------------------------

    @Override
    public void onDateSwitched(boolean switchState, ProgramSwitchModel programSwitchModel) {
        // The date switch shows or hides its start and end rows (1 and 2) and sets
        // program.playByDate.
        if (isProgramReady()) {
            return;
        }
        ((ProgramSwitchModel) moreItems.get(0)).setSelectedState(switchState);
        ((ProgramMoreModel) moreItems.get(1)).setShow(switchState);
        ((ProgramMoreModel) moreItems.get(2)).setShow(switchState);
        moreAdapter.notifyDataSetChanged();
        program.playByDate = switchState;
    }

    @Override
    public void onTimeSwitched(boolean switchState, ProgramSwitchModel programSwitchModel) {
        // Same pattern for the time range: switch row 3 controls rows 4 and 5 and
        // program.playByTime.
        if (isProgramReady()) {
            return;
        }
        ((ProgramSwitchModel) moreItems.get(3)).setSelectedState(switchState);
        ((ProgramMoreModel) moreItems.get(4)).setShow(switchState);
        ((ProgramMoreModel) moreItems.get(5)).setShow(switchState);
        moreAdapter.notifyDataSetChanged();
        program.playByTime = switchState;
    }

    @Override
    public void onDurationSwitched(boolean switchState, ProgramSwitchModel programSwitchModel) {
        // Duration switch row 7 controls row 8 and program.playByDuration.
        if (isProgramReady()) {
            return;
        }
        ((ProgramSwitchModel) moreItems.get(7)).setSelectedState(switchState);
        ((ProgramMoreModel) moreItems.get(8)).setShow(switchState);
        moreAdapter.notifyDataSetChanged();
        program.playByDuration = switchState;
    }

    @Override
    public void onWeekClick(ProgramMoreModel programMoreModel) {
        if (isProgramReady()) {
            return;
        }
        // Builds the weekday list on first use before it is placed in the second panel.
        initWeekAdapter();

        slideViews(1, firstPanel, secondPanel);

        dateTimePanel.setVisibility(View.GONE);
        otherPanel.setVisibility(View.VISIBLE);
        delegate.showDialog(true, false, getString(R.string.appoint_week_play), "");

        secondRecyclerView.setAdapter(weekAdapter);
        // WEEK hides the border and settings menu, leaving only the weekday list.
        switchMenuTab(MenuTab.WEEK);
    }

    @Override
    public void onSwitchChanged(boolean switchState, ProgramSwitchModel programSwitchModel) {
        if (isProgramReady()) {
            return;
        }
        // Sets the program flag and the switch row for the tapped day, using index 0 for Monday
        // through 6 for Sunday.
        switch (programSwitchModel.getType()) {
            case MON:
                program.playOnMonday = switchState;
                ((ProgramSwitchModel) weekItems.get(0)).setSelectedState(switchState);
                break;
            case TUE:
                program.playOnTuesday = switchState;
                ((ProgramSwitchModel) weekItems.get(1)).setSelectedState(switchState);
                break;
            case WED:
                program.playOnWednesday = switchState;
                ((ProgramSwitchModel) weekItems.get(2)).setSelectedState(switchState);
                break;
            case THUR:
                program.playOnThursday = switchState;
                ((ProgramSwitchModel) weekItems.get(3)).setSelectedState(switchState);
                break;
            case FRI:
                program.playOnFriday = switchState;
                ((ProgramSwitchModel) weekItems.get(4)).setSelectedState(switchState);
                break;
            case SAT:
                program.playOnSaturday = switchState;
                ((ProgramSwitchModel) weekItems.get(5)).setSelectedState(switchState);
                break;
            case SUN:
                program.playOnSunday = switchState;
                ((ProgramSwitchModel) weekItems.get(6)).setSelectedState(switchState);
                break;
        }

        weekAdapter.notifyDataSetChanged();

        ((ProgramMoreModel) moreItems.get(6)).setExtraInfo(OptionLists.getPlayDaysText(program));
        moreAdapter.notifyItemChanged(6);
    }

    @Override
    public void onDateStartClick(ProgramMoreModel programMoreModel) {
        if (isProgramReady()) {
            return;
        }
        initCalendar();

        // Marks that a date was edited, so handleMessage runs validateDateRange when the panel
        // slides back.
        dateRangeChanged = true;
        selectingStartDate = true;

        calendarView.clearSelection();
        Calendar calendar = Calendar.getInstance();
        // program.startDate is in seconds, shifted by DateUtils.getTimeZoneOffset(). Removing the
        // offset and multiplying by 1000 gives the millis that Calendar expects.
        calendar.setTimeInMillis((program.startDate - DateUtils.getTimeZoneOffset()) * 1000L);
        // The start date is treated as the start of its day, matching how onDateSelected stores
        // it.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendarView.setDateSelected(calendar.getTime(), true);
        calendarView.setCurrentDate(calendar.getTime());
        Log.d("ProgramFragment", "onDateStartItemClick: " + calendar.getTime());

        slideViews(1, firstPanel, secondPanel);
        dateTimePanel.setVisibility(View.VISIBLE);
        datePanel.setVisibility(View.VISIBLE);
        timePanel.setVisibility(View.GONE);
        otherPanel.setVisibility(View.GONE);
        delegate.showDialog(true, true, programMoreModel.getName(), joinExtraInfo(programMoreModel, "/"));
    }

    @Override
    public void onDateStopClick(ProgramMoreModel programMoreModel) {
        if (isProgramReady()) {
            return;
        }
        initCalendar();

        dateRangeChanged = true;
        selectingStartDate = false;

        calendarView.clearSelection();
        Calendar calendar = Calendar.getInstance();
        // Same conversion as for the start date, using program.endDate.
        calendar.setTimeInMillis((program.endDate - DateUtils.getTimeZoneOffset()) * 1000L);
        // The end date is treated as the last second of its day, so a range covers whole days on
        // both ends.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendarView.setDateSelected(calendar.getTime(), true);
        calendarView.setCurrentDate(calendar.getTime());
        Log.d("ProgramFragment", "onDateStopItemClick: " + calendar.getTime());

        slideViews(1, firstPanel, secondPanel);
        dateTimePanel.setVisibility(View.VISIBLE);
        datePanel.setVisibility(View.VISIBLE);
        timePanel.setVisibility(View.GONE);
        otherPanel.setVisibility(View.GONE);
        delegate.showDialog(true, true, programMoreModel.getName(), joinExtraInfo(programMoreModel, "/"));
    }

    @Override
    public void onTimeStartClick(ProgramMoreModel programMoreModel) {
        if (isProgramReady()) {
            return;
        }
        initTimePickers();

        // Clears the duration flag because onPickerSelect checks selectingDuration before
        // selectingStartTime.
        selectingDuration = false;
        selectingStartTime = true;

        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);

        // Splits seconds-of-day into picker positions, e.g. startTime 3725 gives 1 hour, (3725 -
        // 3600) / 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds.
        int hours = program.startTime / 3600;
        int minutes = (program.startTime - 3600 * hours) / 60;
        int seconds = program.startTime - 3600 * hours - 60 * minutes;
        hourPicker.setSelected(hours);
        minutePicker.setSelected(minutes);
        secondPicker.setSelected(seconds);
        Log.d("ProgramFragment", "onTimeStartItemClick: " + hours + " " + minutes + " " + seconds);

        slideViews(1, firstPanel, secondPanel);
        dateTimePanel.setVisibility(View.VISIBLE);
        datePanel.setVisibility(View.GONE);
        timePanel.setVisibility(View.VISIBLE);
        otherPanel.setVisibility(View.GONE);
        delegate.showDialog(true, false, programMoreModel.getName(), "");
    }

    @Override
    public void onTimeStopClick(ProgramMoreModel programMoreModel) {
        if (isProgramReady()) {
            return;
        }
        initTimePickers();

        selectingDuration = false;
        selectingStartTime = false;

        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);

        // Same split as for the start time, using program.endTime.
        int hours = program.endTime / 3600;
        int minutes = (program.endTime - 3600 * hours) / 60;
        int seconds = program.endTime - 3600 * hours - 60 * minutes;
        hourPicker.setSelected(hours);
        minutePicker.setSelected(minutes);
        secondPicker.setSelected(seconds);
        Log.d("ProgramFragment", "onTimeStartItemClick: " + hours + " " + minutes + " " + seconds);

        slideViews(1, firstPanel, secondPanel);
        dateTimePanel.setVisibility(View.VISIBLE);
        datePanel.setVisibility(View.GONE);
        timePanel.setVisibility(View.VISIBLE);
        otherPanel.setVisibility(View.GONE);
        delegate.showDialog(true, false, programMoreModel.getName(), "");
    }

    @Override
    public void onDurationClick(ProgramMoreModel programMoreModel) {
        if (isProgramReady()) {
            return;
        }
        initTimePickers();

        // selectingStartTime is left as it was; selectingDuration alone routes picker changes to
        // program.duration.
        selectingDuration = true;

        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);

        // The duration is split the same way, so only values under 24 hours map onto the 0–23 hour
        // picker.
        int hours = program.duration / 3600;
        int minutes = (program.duration - 3600 * hours) / 60;
        int seconds = program.duration - 3600 * hours - 60 * minutes;
        hourPicker.setSelected(hours);
        minutePicker.setSelected(minutes);
        secondPicker.setSelected(seconds);

        slideViews(1, firstPanel, secondPanel);
        dateTimePanel.setVisibility(View.VISIBLE);
        datePanel.setVisibility(View.GONE);
        timePanel.setVisibility(View.VISIBLE);
        otherPanel.setVisibility(View.GONE);
        delegate.showDialog(true, false, programMoreModel.getName(), "");
    }

    @Override
    public void onBorderClick(ProgramMoreModel programMoreModel) {
        if (isProgramReady()) {
            return;
        }
        slideViews(1, firstPanel, secondPanel);
        dateTimePanel.setVisibility(View.GONE);
        otherPanel.setVisibility(View.VISIBLE);
        delegate.showDialog(true, false, getString(R.string.border_setting_title), "");

        // Opens on the border type tab; the effects tab is reached through the left menu.
        showBorderPanel();
    }

    // ---------------- 月份改变时调用 --------------------

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (isProgramReady()) {
            return;
        }
        // CalendarDay's month is zero-based here, hence the +1; month 0 shows as "01".
        String dateText = date.getYear() + "/" + formatTwoDigits(date.getMonth() + 1);
        delegate.showToast(dateText);
    }

    // ---------------- 日期改变时调用 --------------------

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (isProgramReady()) {
            return;
        }
        // Converts the tapped day back to program seconds, the reverse of the click handlers:
        // millis divided by 1000 plus DateUtils.getTimeZoneOffset().
        Calendar calendar = date.getCalendar();
        Log.d("ProgramFragment", "onDateSelected: " + calendar.getTime().toString());
        String dateText = date.getYear() + "/" + formatTwoDigits(date.getMonth() + 1) + "/" + formatTwoDigits(date.getDay());
        // selectingStartDate, set by the click that opened the calendar, decides whether the start
        // (midnight) or the end (23:59:59) is written, together with its row's "year/MM/dd" text.
        if (selectingStartDate) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            program.startDate = calendar.getTimeInMillis() / 1000L + DateUtils.getTimeZoneOffset();
            ((ProgramMoreModel) moreItems.get(1)).setExtraInfo(dateText);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            program.endDate = calendar.getTimeInMillis() / 1000L + DateUtils.getTimeZoneOffset();
            ((ProgramMoreModel) moreItems.get(2)).setExtraInfo(dateText);
        }
    }

    @Override
    public void onPickerSelect(PickerView view, String text) {
        if (isProgramReady()) {
            return;
        }
        // Picker labels are zero-padded digits, so parseInt gives the value, e.g. "05" gives 5.
        int selectValue = Integer.parseInt(text);
        int initValue;
        if (selectingDuration) {
            initValue = program.duration;
        } else if (selectingStartTime) {
            initValue = program.startTime;
        } else {
            initValue = program.endTime;
        }
        // Here minutes is the minute part in seconds and seconds is the remainder, e.g. 3725 gives
        // hours 1, minutes 120, seconds 5.
        int hours = initValue / 3600;
        int minutes = (initValue - 3600 * hours) / 60 * 60;
        int seconds = (initValue - 3600 * hours) - (initValue - 3600 * hours) / 60 * 60;
        int newValue;
        // Only the part for the moved picker is replaced: from 3725, hour "03" gives 3725 - 3600 +
        // 10800 = 10925, minute "30" gives 3725 - 120 + 1800 = 5405, and second "09" gives 3725 -
        // 5 + 9 = 3729.
        if (view == hourPicker) {
            newValue = initValue - 60 * 60 * hours + selectValue * 60 * 60;
        } else if (view == minutePicker) {
            newValue = initValue - minutes + selectValue * 60;
        } else {
            newValue = initValue - seconds + selectValue;
        }

        String dateText = DateUtils.formatTime(newValue);
        Log.d("ProgramFragment", "onSelect: " + dateText);

        // Writes the value and its text to the same target chosen above: duration to row 8, start
        // time to row 4, or end time to row 5.
        if (selectingDuration) {
            program.duration = newValue;
            ((ProgramMoreModel) moreItems.get(8)).setExtraInfo(dateText);
        } else if (selectingStartTime) {
            program.startTime = newValue;
            ((ProgramMoreModel) moreItems.get(4)).setExtraInfo(dateText);
        } else {
            program.endTime = newValue;
            ((ProgramMoreModel) moreItems.get(5)).setExtraInfo(dateText);
        }
        moreAdapter.notifyDataSetChanged();
    }

    // ---------------------- 边框设置 ------------------------

    @Override
    public void onCancelBorderClick(CancelBorderTypeModel cancelBorderTypeModel) {
        if (isProgramReady()) {
            return;
        }
        // Selects the cancel entry and clears every border type so only one choice looks selected.
        cancelBorderTypeModel.setSelectedState(true);
        for (int i = 0; i < borderTypeItems.size(); i++)
            if (borderTypeItems.get(i) instanceof BorderTypeModel)
                ((BorderTypeModel) borderTypeItems.get(i)).setSelectedState(false);
        borderTypeAdapter.notifyDataSetChanged();

        borderBitmap = null;
        ((ProgramMoreModel) moreItems.get(9)).setBorderBitmap(borderBitmap);
        moreAdapter.notifyDataSetChanged();

        // Only enable is cleared; the path, image and sizes of the last border stay in
        // program.border.
        program.border.enable = false;
        delegate.showData(program.border);
    }

    @Override
    public void onBorderTypeClick(BorderTypeModel borderTypeModel) {
        if (isProgramReady()) {
            return;
        }

        // The picked bitmap is later stored at 1/6 of its size, so a sixth of its height is the
        // border thickness on the display.
        Bitmap bitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
        // 边框图片按1/6缩放后的高度，即边框厚度
        int upperHeight = bitmap.getHeight() / 6;
        // Refuses a border that would leave less than 8 pixels inside it, e.g. a 60-pixel-high
        // bitmap gives thickness 10, so a width of 27 leaves 7 and is rejected while 28 leaves 8
        // and is accepted.
        if (program.width - 2 * upperHeight < 8 || program.height - 2 * upperHeight < 8) {
            ToastUtil.showIfEnabled(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
            return;
        }

        ((CancelBorderTypeModel) borderTypeItems.get(0)).setSelectedState(false);
        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                BorderTypeModel item = (BorderTypeModel) borderTypeItems.get(i);
                // Items are matched by group id and index within the group, so exactly the tapped
                // entry is selected and program.border takes its path.
                if (item.getGroupId() == borderTypeModel.getGroupId() && item.getIndexOfGroup() == borderTypeModel.getIndexOfGroup()) {
                    item.setSelectedState(true);
                    program.border.enable = true;
                    program.border.path = item.getBorderInfo().get("fullPath").toString();
                    // 将边框图片宽、高缩小为1/6
                    Bitmap bp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                    program.border.image = bp;
                    // length and size are the scaled bitmap's width and height.
                    program.border.length = bp.getWidth();
                    program.border.size = bp.getHeight();
                } else {
                    item.setSelectedState(false);
                }
            }
        }
        borderTypeAdapter.notifyDataSetChanged();

        // Row 9 shows the full-size bitmap, while program.border.image holds the scaled copy.
        borderBitmap = bitmap;
        ((ProgramMoreModel) moreItems.get(9)).setBorderBitmap(borderBitmap);
        moreAdapter.notifyDataSetChanged();

        delegate.showData(program.border);
    }

    @Override
    public void onNumberChosen(NumberChooseModel numberChooseModel, int selected) {
        if (isProgramReady()) {
            return;
        }
        ((NumberChooseModel) borderEffectItems.get(1)).setMiddleIndex(selected);

        // selected is a position in OptionLists.getOneToNine(); that list's value at the position
        // becomes the border speed.
        program.border.speed = OptionLists.getOneToNine().get(selected);
        delegate.showData(program.border);
    }

    @Override
    public void onBorderEffectClick(BorderEffectModel borderEffectModel) {
        if (isProgramReady()) {
            return;
        }
        // Selection is by value equality, so the entry whose value matches the tapped one is
        // marked selected and the others are cleared.
        for (int i = 0; i < borderEffectItems.size(); i++) {
            RecyclerViewDataModel model = borderEffectItems.get(i);
            if (model instanceof BorderEffectModel) {
                BorderEffectModel myModel = (BorderEffectModel) model;
                myModel.setSelectedState(myModel.getValue() == borderEffectModel.getValue());
            }
        }
        borderEffectAdapter.notifyDataSetChanged();

        program.border.effects = borderEffectModel.getValue();
        delegate.showData(program.border);
    }

    // 返回true表示delegate、节目或边框尚未就绪
    private boolean isProgramReady() {
        // True when delegate, program or program.border is null; the guarded handlers and builders
        // return early on true, so nothing is changed before setProgram.
        return delegate == null || program == null || program.border == null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FlagHolder flagHolder) {
        // true slides to the editor panel, false slides back to the settings list.
        if (flagHolder.getFlag()) {
            slideViews(1, firstPanel, secondPanel);
        } else {
            slideViews(0, firstPanel, secondPanel);
            // 如果修改了起始日期/截止日期，则改变之后需要校验日期有效性
            if (dateRangeChanged) {
                // The date range is checked only when leaving the editor, so the start and end may
                // be out of order while the calendar is open.
                validateDateRange();
                moreAdapter.notifyDataSetChanged();
                dateRangeChanged = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must run before the view is created for the settings list to be built in onViewCreated; a
     * program without a border leaves the fragment inert.
     */
    public void setProgram(Program program) {
        this.program = program;
    }
}
