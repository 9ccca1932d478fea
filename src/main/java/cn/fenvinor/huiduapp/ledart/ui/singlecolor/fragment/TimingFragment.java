/*
 * Edits the Time widget of a TimeArea through two pages. The first page lists the current title,
 * colors, time style, target date and time, shown units, font size, alignment, border and
 * background. The second page holds either the calendar and hour/minute/second pickers, or a
 * recycler view with a two-item side menu for border and background choices. bindTimeArea must run
 * first: until the area, its time, border, background and the delegate are all present,
 * isDataMissing makes the refreshes and most handlers return early. Each edit writes into those
 * shared objects and then passes the changed object to delegate.showData. Recycler adapters are
 * built lazily and reused, and an EventBus FlagHolder event switches between the two pages while
 * the view exists.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.MenuSelectAdapter;
import cn.fenvinor.huiduapp.ledart.entity.holder.FlagHolder;
import cn.fenvinor.huiduapp.ledart.ui.dialog.ItemSelectPopup;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BackgroundAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter2;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.ProgramSwitchAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.SingleColorAdapter;
import cn.fenvinor.huiduapp.ledart.util.ItemModelBuilder;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramSwitchModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Time;
import cn.fenvinor.view.CustomSwitch;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import cn.fenvinor.view.dateview.DateSelectListener;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import cn.fenvinor.view.dateview.MonthChangeListener;
import cn.fenvinor.view.dateview.PickerView;

import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.LangHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 时间
 */

public class TimingFragment extends SlideFragment implements BackgroundAdapter.OnBackgroundClickListener,
        DetailSettingAdapter2.DetailSettingListener, BorderTypeAdapter.BorderTypeListener,
        SingleColorAdapter.OnColorSelectedListener, ProgramSwitchAdapter.OnSwitchChangeListener,
        PickerView.PickerSelectListener, MonthChangeListener, DateSelectListener {
    // 一级页面视图
    private View firstPageView, secondPageView;
    // 二级页面各个组件
    private View dateTimeLayout, otherLayout;
    /**
     * Side menu holding firstMenuView and secondMenuView; updateMenuState hides it for the
     * time-unit page and shows it for the border and background pages.
     */
    private View secondLeftMenu;
    private FrameLayout dateLayout;// 日期
    private LinearLayout timeLayout;// 时间
    private MaterialCalendarView calendarView;// 日历
    private PickerView hourPicker, minutePicker, secondPicker;// 小时、分钟、秒
    private RecyclerView recyclerView; // 边框类型、边框Settings、效果、效果设置
    private View firstMenuView, secondMenuView;// 边框/背景，Settings菜单
    private ImageView firstMenuIcon, secondMenuIcon;// 边框/背景
    private TextView typeText, desDateText, desTimeText;// 类型、日期、时间
    private TextView timeTitleText, timeStyleText, everyUnitText;// 时间标题、时间样式、每隔多少时间显示
    private TextView fontSizeText, borderInfoText, backgroundInfoText, alignValueText;// 字体大小对齐方式、边框信息、背景信息
    private ImageView borderInfoImage;//边框图片
    private CustomSwitch accumulateSwitch, cycleCountSwitch;// 累加时间和累计到下级单位、循环计时
    private View timeTitleColorView, timeShowColorView;// 标题文字显示颜色选择、显示文字颜色
    private View cycleCountLayout;// 累计到下级单位循环计时布局
    // 边框类型列表
    private BorderTypeAdapter borderTypeAdapter;
    /**
     * Built by ItemModelBuilder.buildBorderItems. onBorderTypeClick casts position 0 to
     * CancelBorderTypeModel, and the other code only touches the BorderTypeModel entries.
     * refreshBorder replaces this list and drops the adapter, so the next initBorderTypeList wraps
     * the new list.
     */
    private List<RecyclerViewDataModel> borderTypeList;
    // 边框设置
    private DetailSettingAdapter2 borderSettingAdapter;
    /**
     * onNumberChosen casts position 1 of this list to NumberChooseModel, so the speed chooser
     * built by buildBorderEffectItems must sit there.
     */
    private List<RecyclerViewDataModel> borderSettingList;
    // 背景效果列表
    private BackgroundAdapter backgroundEffectAdapter;
    /**
     * Items with indexOfGroup 0 turn the background off in onBackgroundClick; higher indices map
     * to background.effects one lower.
     */
    private List<RecyclerViewDataModel> backgroundEffectList;
    // 背景设置
    private DetailSettingAdapter backgroundSettingAdapter;
    // 布局管理器
    private LinearLayoutManager linearLayoutManager;
    /**
     * Three columns, used only for the background effect grid; every other page of the recycler
     * view uses linearLayoutManager.
     */
    private GridLayoutManager gridLayoutManager;
    // 一些集合
    private List<String> backgroundNames, typeNames, timeStyleNames, fontSizeNames, alignNames;
    /**
     * Shared by colorAdapter, showColorPicker and onColorSelected; the latter two set each model's
     * select state before notifying the adapter.
     */
    private List<ColorModel> colorModels;
    /**
     * Week-day labels for the calendar, chosen once per fragment instance by initCalendar.
     */
    private String[] weekNames;
    /**
     * Two-digit labels "00" to "23" and "00" to "59", so each label's list index equals its
     * numeric value and the pickers can be selected by value.
     */
    private ArrayList<String> hourNames, minuteNames, secondNames;
    // 颜色选择
    private SingleColorAdapter colorAdapter;
    private ProgramSwitchAdapter timeUnitAdapter;
    /**
     * onSwitchChanged updates positions 0 to 4 as day, hour, minute, second and millisecond, so
     * the list from buildTimeUnitItems must keep that order.
     */
    private List<RecyclerViewDataModel> timeUnitList;
    // 颜色
    private View colorTargetView;
    /**
     * Created on the first color pick and reused for both color targets, always with the same
     * colorAdapter.
     */
    private ItemSelectPopup colorPopup;

    // 计时区、时间控件、边框、背景数据
    private TimeArea timeArea;
    /**
     * For time.type 0 and 1 the code reads the absolute dateStamp and timeStamp; for every other
     * type it reads effectiveDateStamp and effectiveTimeStamp, both counted in seconds.
     */
    private Time time;
    private Border border;
    private Background background;
    /**
     * Full-size preview of the chosen border, or null when "no border" should be shown;
     * refreshBorderPreview reads only this field.
     */
    private Bitmap borderBitmap;
    // 设置页面
    private enum SettingPage {
        /**
         * TIME_UNIT hides the side menu; each of the other four names the highlighted side-menu
         * item and the adapter that fills recyclerView.
         */
        TIME_UNIT, BORDER_TYPE, BORDER_SETTINGS, BACKGROUND_EFFECT, BACKGROUND_SETTINGS,
    }

    /**
     * currentPage holds the effect page (BORDER_TYPE or BACKGROUND_EFFECT) and settingsPage its
     * matching settings page. Both stay null until showBorderPage or showBackgroundPage sets them,
     * and showEffectPage and showSettingsPage do nothing while they are null.
     */
    private SettingPage currentPage, settingsPage;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before inflation, so the name lists exist by the time onViewCreated calls
        // refreshBasicInfo.
        loadSourceLists();
        View rootView = inflater.inflate(R.layout.fragment_timing, container, false);
        return rootView;
    }

    private void loadSourceLists() {
        // EventBus throws when the same subscriber registers twice, hence the check; onDestroyView
        // removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        backgroundNames = OptionLists.getEffectNames();
        typeNames = OptionLists.getCountModes();
        timeStyleNames = OptionLists.getLanguages();
        fontSizeNames = OptionLists.getFontSizeStrings();
        alignNames = OptionLists.getAlignTypes();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstPageView = view.findViewById(R.id.scroll_view_first);
        secondPageView = view.findViewById(R.id.fl_second);
        // Second-page views are looked up under secondPageView; the first-page option views below
        // are looked up from the root view.
        dateTimeLayout = secondPageView.findViewById(R.id.ll_date_time);
        dateLayout = secondPageView.findViewById(R.id.fl_date);
        timeLayout = secondPageView.findViewById(R.id.ll_time);
        calendarView = secondPageView.findViewById(R.id.material_calendar_view);
        hourPicker = secondPageView.findViewById(R.id.hour_pv);
        minutePicker = secondPageView.findViewById(R.id.minute_pv);
        secondPicker = secondPageView.findViewById(R.id.second_pv);
        otherLayout = secondPageView.findViewById(R.id.ll_other);
        secondLeftMenu = secondPageView.findViewById(R.id.second_left_menu);
        recyclerView = secondPageView.findViewById(R.id.recycler_view);
        firstMenuView = secondPageView.findViewById(R.id.fl_menu_0);
        secondMenuView = secondPageView.findViewById(R.id.fl_menu_1);
        firstMenuIcon = secondPageView.findViewById(R.id.img_menu_0);
        secondMenuIcon = secondPageView.findViewById(R.id.img_menu_1);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // 初始化各个选项控件
        View typeLayout = view.findViewById(R.id.type_layout);
        View timeStyleLayout = view.findViewById(R.id.time_style_layout);
        View desDateLayout = view.findViewById(R.id.des_date_layout);
        View desTimeLayout = view.findViewById(R.id.des_time_layout);
        View timeShowLayout = view.findViewById(R.id.time_show_layout);
        View timeColorLayout = view.findViewById(R.id.time_color_layout);
        View alignTypeLayout = view.findViewById(R.id.align_type);
        View fontSizeLayout = view.findViewById(R.id.font_size_layout);
        typeText = view.findViewById(R.id.type_text);
        timeTitleText = view.findViewById(R.id.fixed_txt_preview);
        timeTitleColorView = view.findViewById(R.id.fixed_text_color_view);
        cycleCountLayout = view.findViewById(R.id.cycle_count_layout);
        timeStyleText = view.findViewById(R.id.time_show_type_text);
        desDateText = view.findViewById(R.id.des_date_text);
        desTimeText = view.findViewById(R.id.des_time_text);
        everyUnitText = view.findViewById(R.id.every_unit_show_text);
        accumulateSwitch = view.findViewById(R.id.accumulate_switch);
        cycleCountSwitch = view.findViewById(R.id.cycle_count_switch);
        timeShowColorView = view.findViewById(R.id.time_show_color);
        fontSizeText = view.findViewById(R.id.font_size_text);
        alignValueText = view.findViewById(R.id.align_value_text);
        borderInfoText = view.findViewById(R.id.tv_border_info_right);
        borderInfoImage = view.findViewById(R.id.img_border_info_right);
        backgroundInfoText = view.findViewById(R.id.tv_background_info_right);

        // 初始化各个选项的点击事件
        accumulateSwitch = view.findViewById(R.id.accumulate_switch);
        // Each switch listener writes the new state into time and pushes it to the delegate;
        // refreshBasicInfo sets these switches from time.
        accumulateSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onAccumulateChecked(switchButton, isChecked));
        cycleCountSwitch = view.findViewById(R.id.cycle_count_switch);
        cycleCountSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onCycleCountChecked(switchButton, isChecked));
        typeLayout.setOnClickListener(v -> onTypeClick(v));
        timeTitleText.setOnClickListener(v -> onTitleClick(v));
        timeTitleColorView.setOnClickListener(v -> onTitleColorClick(v));
        timeStyleLayout.setOnClickListener(v -> onTimeStyleClick(v));
        desDateLayout.setOnClickListener(v -> onDateClick(v));
        desTimeLayout.setOnClickListener(v -> onTimeClick(v));
        timeShowLayout.setOnClickListener(v -> onTimeUnitClick(v));
        timeColorLayout.setOnClickListener(v -> onTimeColorClick(v));
        fontSizeLayout.setOnClickListener(v -> onFontSizeClick(v));
        alignTypeLayout.setOnClickListener(v -> onAlignClick(v));
        view.findViewById(R.id.rl_border).setOnClickListener(v -> onBorderClick(v));
        view.findViewById(R.id.rl_background).setOnClickListener(v -> onBackgroundLayoutClick(v));
        firstMenuView.setOnClickListener(v -> onEffectMenuClick(v));
        secondMenuView.setOnClickListener(v -> onSettingMenuClick(v));

        // Linear layout is the starting manager; each page opener sets the manager again before
        // setting its adapter.
        recyclerView.setLayoutManager(linearLayoutManager);

        // Fills the first page only if bindTimeArea ran before the view was created; otherwise
        // isDataMissing makes it return and the views keep their layout defaults.
        refreshBasicInfo();
    }

    private void onAccumulateChecked(CustomSwitch switchView, boolean isChecked) {
        // Copies isChecked into the stored flag, so the switch and time.timeAccumulation stay
        // equal. refreshBasicInfo sets the switch from the field.
        time.timeAccumulation = isChecked;
        delegate.showData(time);
    }

    private void onCycleCountChecked(CustomSwitch switchView, boolean isChecked) {
        // Same rule as the accumulate switch: the field is set from isChecked.
        time.cycleTime = isChecked;
        delegate.showData(time);
    }

    /**
     * Each click handler here only forwards to its show method, which holds the data check.
     */
    private void onTypeClick(View view) {
        showTypePicker();
    }

    private void onTitleClick(View view) {
        showTitleEditor();
    }

    private void onTitleColorClick(View view) {
        showTitleColorPicker();
    }

    private void onTimeStyleClick(View view) {
        showTimeStylePicker();
    }

    private void onDateClick(View view) {
        showDatePage();
    }

    private void onTimeClick(View view) {
        showTimePage();
    }

    private void onTimeUnitClick(View view) {
        showTimeUnitPage();
    }

    private void onTimeColorClick(View view) {
        showTimeColorPicker();
    }

    private void onFontSizeClick(View view) {
        showFontSizePicker();
    }

    private void onAlignClick(View view) {
        showAlignPicker();
    }

    private void onBorderClick(View view) {
        showBorderPage();
    }

    private void onBackgroundLayoutClick(View view) {
        showBackgroundPage();
    }

    private void onEffectMenuClick(View view) {
        showEffectPage();
    }

    private void onSettingMenuClick(View view) {
        showSettingsPage();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only when registered, matching the guarded register in loadSourceLists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Keeps the area, the object returned by getTime() and the area's border and background; every
     * handler writes into these. It neither refreshes the views nor clears the lazily built
     * adapters, so adapters built earlier keep the lists made from the objects current at that
     * time.
     */
    public void bindTimeArea(TimeArea timeArea) {
        this.timeArea = timeArea;
        time = timeArea.getTime();
        this.border = timeArea.border;
        this.background = timeArea.background;
    }

    /**
     * Delivered on the main thread. A true flag calls slideViews with 1, the value every
     * second-page opener here uses, and a false flag calls it with 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FlagHolder flagHolder) {
        if (flagHolder.getFlag()) {
            slideViews(1, firstPageView, secondPageView);
        } else {
            slideViews(0, firstPageView, secondPageView);
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshBasicInfo() {
        if (isDataMissing()) {
            return;
        }
        // Each swatch view gets its own drawable instance, both with a 3dp corner radius converted
        // to pixels for the app context.
        GradientDrawable textTitledrawable = new GradientDrawable();
        textTitledrawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
        GradientDrawable timeColorDrawable = new GradientDrawable();
        timeColorDrawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
        // 标题文字
        timeTitleText.setText(time.timeTitle);
        // 标题文字颜色
        textTitledrawable.setColor(time.timeTitleColor);
        // The title swatch is filled with time.timeTitleColor and has no stroke, unlike a swatch
        // painted after a color pick.
        timeTitleColorView.setBackground(textTitledrawable);
        // 时间样式
        timeStyleText.setText(timeStyleNames.get(time.timeStyle));
        // 每隔多少时间显示
        everyUnitText.setText(OptionLists.getTimeUnitsText(time));
        // 累加时间和累计到下级单位
        accumulateSwitch.setChecked(time.timeAccumulation);
        // Both switches take their state from time; their listeners copy any later change back
        // into time.
        cycleCountSwitch.setChecked(time.cycleTime);
        //显示字体的颜色
        timeColorDrawable.setColor(time.timeColor);
        timeShowColorView.setBackground(timeColorDrawable);
        // 字体大小
        fontSizeText.setText(time.fontSize + "");
        // 对齐方式
        alignValueText.setText(alignNames.get(time.alignType));
        // 时间类型
        refreshTypeText();
        // 日期
        refreshDateText();
        // 边框
        refreshBorder();
        // 背景
        refreshBackgroundText();
    }

    /**
     * For types 0 and 1 the absolute stamps are formatted as a yyyy/MM/dd date and a clock time.
     * Other types show a duration instead: effectiveDateStamp as whole days, and
     * effectiveTimeStamp split into hours, minutes and seconds. For example 172800 gives 2 days,
     * and 3725 gives 1 hour, 2 minutes and 5 seconds.
     */
    private void refreshDateText() {
        if (time.type == 0 || time.type == 1) {
            desDateText.setText(DateUtils.formatDate(time.dateStamp, "yyyy/MM/dd"));
            desTimeText.setText(DateUtils.formatTime(time.timeStamp));
        } else {
            // The cast applies to effectiveDateStamp before the division, so the day count is
            // computed in int arithmetic and truncated.
            int day = (int) time.effectiveDateStamp / (60 * 60 * 24);
            int hour = time.effectiveTimeStamp / (60 * 60);
            int minute = (time.effectiveTimeStamp - hour * 60 * 60) / 60;
            int second = time.effectiveTimeStamp - hour * 60 * 60 - minute * 60;
            String dayText = day + getString(R.string.days);
            String timeText = hour + getString(R.string.hours) + minute + getString(R.string.minutes) + second + getString(R.string.seconds);
            //实效显示的时间
            desDateText.setText(dayText);
            desTimeText.setText(timeText);
        }

    }

    /**
     * The cycle-count row is visible only for types other than 0 and 1. The date text is redrawn
     * because the type decides whether the absolute or the relative fields are shown.
     */
    private void refreshTypeText() {
        // 【循环计时】
        if (time.type == 0 || time.type == 1) {
            cycleCountLayout.setVisibility(View.GONE);
        } else {
            cycleCountLayout.setVisibility(View.VISIBLE);
        }
        typeText.setText(typeNames.get(time.type));
        refreshDateText();
    }

    /**
     * True while the delegate is absent or bindTimeArea has not supplied the area with its time,
     * border and background.
     */
    private boolean isDataMissing() {
        return delegate == null
                || timeArea == null
                || time == null
                || border == null
                || background == null;
    }

    /**
     * When the border is enabled, the border list is rebuilt from border and the delegate's color
     * level, and the adapter is dropped so initBorderTypeList wraps the new list. The preview is
     * taken from the item whose "fullPath" entry equals border.path; if no item matches,
     * borderBitmap keeps its earlier value. A disabled border clears the preview.
     */
    private void refreshBorder() {
        if (isDataMissing()) {
            return;
        }
        if (!border.enable) {
            borderBitmap = null;
        } else {
            borderTypeList = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
            borderTypeAdapter = null;
            int size = borderTypeList.size();
            for (int i = 0; i < size; i++) {  // 恢复边框图片
                if (borderTypeList.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel model = (BorderTypeModel) borderTypeList.get(i);
                    if (model.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                        borderBitmap = (Bitmap) (model.getBorderInfo().get("value"));
                        break;
                    }
                }
            }
        }
        refreshBorderPreview();
    }

    /**
     * Shows either the "no border" text or the preview image, with the other one hidden.
     */
    private void refreshBorderPreview() {
        if (borderBitmap == null) {
            borderInfoText.setVisibility(View.VISIBLE);
            borderInfoImage.setVisibility(View.GONE);
            borderInfoText.setText(getString(R.string.no_border));
        } else {
            borderInfoText.setVisibility(View.GONE);
            borderInfoImage.setVisibility(View.VISIBLE);
            borderInfoImage.setImageBitmap(borderBitmap);
        }
    }

    /**
     * An enabled background shows backgroundNames at background.effects in darker text; a disabled
     * one shows the "no background" string in lighter text.
     */
    private void refreshBackgroundText() {
        if (isDataMissing()) {
            return;
        }
        String info = background.enable ? backgroundNames.get(background.effects) : getString(R.string.no_background);
        if (background.enable) {
            backgroundInfoText.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundInfoText.setTextColor(Color.parseColor("#999999"));
        }
        backgroundInfoText.setText(info);
    }

    private void initCalendar() {
        // weekNames is loaded only one time; listeners and labels are set on every call.
        if (weekNames == null) {
            String language = LangHelper.getCurrentAppLanguage(getActivity());
            // Only the two Chinese language labels select week_cn; any other language, including
            // an unknown one, gets week_en.
            if (language.equals("简体中文") || language.equals("繁體中文")) {
                weekNames = getResources().getStringArray(R.array.week_cn);
            } else {
                weekNames = getResources().getStringArray(R.array.week_en);
            }
        }
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        calendarView.setWeekDayLabels(weekNames);
    }

    /**
     * The label lists are built only while any of them is missing. Listeners and picker data are
     * set on every call, and showTimePage sets the data once more after this.
     */
    private void initTimePickers() {
        if (hourNames == null || minuteNames == null || secondNames == null) {
            hourNames = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                hourNames.add(formatTwoDigits(i));
            }

            minuteNames = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                minuteNames.add(formatTwoDigits(i));
            }

            secondNames = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                secondNames.add(formatTwoDigits(i));
            }
        }
        hourPicker.setOnSelectListener(this);
        minutePicker.setOnSelectListener(this);
        secondPicker.setOnSelectListener(this);
        hourPicker.setData(hourNames);
        minutePicker.setData(minuteNames);
        secondPicker.setData(secondNames);
    }

    /**
     * Pads values below 10 with a leading zero, so 7 becomes "07" and 12 stays "12"; used for
     * picker labels and for calendar month and day text.
     */
    private String formatTwoDigits(int number) {
        return number < 10 ? "0" + String.valueOf(number) : String.valueOf(number);
    }

    /**
     * Builds the switch models from time on first use only; later flag changes go through
     * onSwitchChanged, which updates both time and these models.
     */
    private void initTimeUnitList() {
        if (isDataMissing()) {
            return;
        }
        if (timeUnitAdapter == null) {
            timeUnitList = ItemModelBuilder.buildTimeUnitItems(time);
            timeUnitAdapter = new ProgramSwitchAdapter(timeUnitList);
            timeUnitAdapter.setListener(this);
        }
    }

    /**
     * The color models depend on the delegate's color and gray levels at first use and are not
     * rebuilt afterwards.
     */
    private void initColorList() {
        if (isDataMissing()) {
            return;
        }
        if (colorAdapter == null) {
            colorModels = OptionLists.getColorModels(delegate.getColorLevel(), delegate.getGrayLevel());
            colorAdapter = new SingleColorAdapter(getActivity(), colorModels);
            colorAdapter.setOnColorSelectedListener(this);
        }
    }

    /**
     * The list and the adapter are checked separately, so a list rebuilt by refreshBorder gets a
     * new adapter, while a list that still exists is reused.
     */
    private void initBorderTypeList() {
        if (isDataMissing()) {
            return;
        }
        if (borderTypeList == null) {
            borderTypeList = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeList);
            borderTypeAdapter.setListener(this);
        }
    }

    /**
     * Built once from border; later edits change border and these models through the handlers
     * below.
     */
    private void initBorderSettingList() {
        if (isDataMissing()) {
            return;
        }
        if (borderSettingAdapter == null) {
            borderSettingList = ItemModelBuilder.buildBorderEffectItems(border);
            borderSettingAdapter = new DetailSettingAdapter2(getActivity(), borderSettingList);
            borderSettingAdapter.setListener(this);
        }
    }

    /**
     * Built once from background; onBackgroundClick keeps the selection in these models in step
     * with background.
     */
    private void initBackgroundEffectList() {
        if (isDataMissing()) {
            return;
        }
        if (backgroundEffectAdapter == null) {
            backgroundEffectList = ItemModelBuilder.buildBackgroundItems(background);
            backgroundEffectAdapter = new BackgroundAdapter(getActivity(), backgroundEffectList);
            backgroundEffectAdapter.setListener(this);
        }
    }

    /**
     * The adapter and its listener are made once, but the items are rebuilt from background and
     * the delegate's levels on every call, so the options shown follow any effect chosen since the
     * last visit. Each callback writes one background field and pushes background to the delegate.
     */
    private void initBackgroundSettingList() {
        if (isDataMissing()) {
            return;
        }

        if (backgroundSettingAdapter == null) {
            backgroundSettingAdapter = new DetailSettingAdapter(getActivity());
            backgroundSettingAdapter.setListener(new DetailSettingAdapter.OnDetailValueChangedListener() {
                @Override
                public void onSpeedChanged(int value) {
                    if (isDataMissing()) {
                        return;
                    }
                    background.speed = value;
                    delegate.showData(background);
                }

                @Override
                public void onImageChanged(int value) {
                    if (isDataMissing()) {
                        return;
                    }
                    background.image = value;
                    delegate.showData(background);
                }

                @Override
                public void onColorChanged(int value) {
                    if (isDataMissing()) {
                        return;
                    }
                    background.imageColor = value;
                    delegate.showData(background);
                }
            });
        }

        List<RecyclerViewDataModel> list = ItemModelBuilder.buildBackgroundOptionItems(background,
                delegate.getColorLevel(), delegate.getGrayLevel());
        backgroundSettingAdapter.setItems(list);
        backgroundSettingAdapter.notifyDataSetChanged();
    }

    /**
     * Both menu items are reset to visible with the unselected background first, then the item for
     * page gets the selected background and the icons switch between the border and background
     * sets. TIME_UNIT only hides the side menu and leaves the icons as they were.
     */
    private void updateMenuState(SettingPage page) {
        secondLeftMenu.setVisibility(View.VISIBLE);
        firstMenuView.setVisibility(View.VISIBLE);
        secondMenuView.setVisibility(View.VISIBLE);
        firstMenuView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        secondMenuView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (page) {
            case TIME_UNIT:
                secondLeftMenu.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                firstMenuView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                firstMenuIcon.setImageResource(R.drawable.menu_border_selected);
                secondMenuIcon.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BORDER_SETTINGS:
                secondMenuView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                firstMenuIcon.setImageResource(R.drawable.menu_border_unselected);
                secondMenuIcon.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case BACKGROUND_EFFECT:
                firstMenuView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                firstMenuIcon.setImageResource(R.drawable.menu_background_selected);
                secondMenuIcon.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BACKGROUND_SETTINGS:
                secondMenuView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                firstMenuIcon.setImageResource(R.drawable.menu_background_unselected);
                secondMenuIcon.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
        }
    }

    /**
     * The adapter is chosen from currentPage: border types go in a linear list and background
     * effects in the three-column grid. While currentPage is null, before any border or background
     * page was opened, nothing changes.
     */
    private void showEffectPage() {
        if (currentPage == SettingPage.BORDER_TYPE) {
            initBorderTypeList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderTypeAdapter);
            updateMenuState(SettingPage.BORDER_TYPE);
        } else if (currentPage == SettingPage.BACKGROUND_EFFECT) {
            initBackgroundEffectList();
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(backgroundEffectAdapter);
            updateMenuState(SettingPage.BACKGROUND_EFFECT);
        }
    }

    /**
     * Both settings lists use the linear manager; the background settings items are refreshed on
     * each visit by initBackgroundSettingList.
     */
    private void showSettingsPage() {
        if (settingsPage == SettingPage.BORDER_SETTINGS) {
            initBorderSettingList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderSettingAdapter);
            updateMenuState(SettingPage.BORDER_SETTINGS);
        } else if (settingsPage == SettingPage.BACKGROUND_SETTINGS) {
            initBackgroundSettingList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(backgroundSettingAdapter);
            updateMenuState(SettingPage.BACKGROUND_SETTINGS);
        }
    }

    /**
     * The first argument is the current color as an int. Each model's color string is parsed and
     * compared with it; the matching model is marked selected and its position is used to scroll
     * the popup. If nothing matches, no model is selected and the popup scrolls to position 0; if
     * several match, the last one gives the position.
     */
    private void showColorPicker(int type, View targetView) {
        initColorList();
        if (colorPopup == null) {
            colorPopup = new ItemSelectPopup(getActivity());
            colorPopup.setWidth(DensityUtil.dip2px(getActivity(), 100.0F));
            colorPopup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
            colorPopup.setAdapter(colorAdapter);
        }
        int position = 0;
        for (int i = 0; i < colorModels.size(); i++) {
            ColorModel model = colorModels.get(i);
            if (Color.parseColor(model.getColor()) == type) {
                model.setSelectState(true);
                position = i;
            } else {
                model.setSelectState(false);
            }
        }
        colorAdapter.notifyDataSetChanged();
        colorPopup.scrollToItem(position);
        colorPopup.showAboveLeft(targetView);
    }

    /**
     * A new popup each time, preselecting time.type; the chosen index goes to onTypeSelected.
     */
    private void showTypePicker() {
        if (isDataMissing()) {
            return;
        }
        // 显示选择框
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 156.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 150.0F));
        itemSelectPopup.showItems(typeNames, time.type, type -> onTypeSelected(type), MenuSelectAdapter.SelectType.DEFAULT);
        itemSelectPopup.showAboveLeft(typeText);
    }

    /**
     * Only the type changes. The stored stamps stay as they are, and the new type decides which of
     * them refreshTypeText displays.
     */
    private void onTypeSelected(int type) {
        if (isDataMissing()) {
            return;
        }
        time.type = type;
        refreshTypeText();
        delegate.showData(time);
    }

    /**
     * Passes the current title text under textContent and a fixed font color under fontColor. The
     * edited text comes back through onTitleChanged.
     */
    private void showTitleEditor() {
        if (isDataMissing()) {
            return;
        }
        ColorTextInputFragment colorTextInputFragment = new ColorTextInputFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("textContent", timeTitleText.getText());
        bundle.putInt("fontColor",  Color.parseColor("#333333"));
        colorTextInputFragment.setArguments(bundle);
        colorTextInputFragment.setTextChangeListener(text -> onTitleChanged(text));
        delegate.showDialogFragment(colorTextInputFragment);
    }

    /**
     * The title swatch is recorded as the target before the shared popup opens, so onColorSelected
     * knows which field to set.
     */
    private void showTitleColorPicker() {
        if (isDataMissing()) {
            return;
        }
        colorTargetView = timeTitleColorView;
        showColorPicker(time.timeTitleColor, colorTargetView);
    }

    private void showTimeStylePicker() {
        if (isDataMissing()) {
            return;
        }
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 100.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 120.0F));
        itemSelectPopup.showItems(timeStyleNames, time.timeStyle, timeStyle -> onTimeStyleSelected(timeStyle), MenuSelectAdapter.SelectType.DEFAULT);
        itemSelectPopup.showAboveLeft(timeStyleText);
    }

    /**
     * The index is stored as time.timeStyle and also selects the label from timeStyleNames.
     */
    private void onTimeStyleSelected(int timeStyle) {
        if (isDataMissing()) {
            return;
        }
        String timeStyleText = timeStyleNames.get(timeStyle);
        time.timeStyle = timeStyle;
        this.timeStyleText.setText(timeStyleText);
        delegate.showData(time);
    }

    /**
     * For types 0 and 1 the calendar opens at dateStamp, converted from seconds to milliseconds.
     * For type 2 it opens at now plus effectiveDateStamp; for other relative types it opens at now
     * minus it, the same sign rule onDateSelected uses. Only the date part of the second page is
     * shown, and the dialog title gets the year and month.
     */
    private void showDatePage() {
        if (isDataMissing()) {
            return;
        }
        initCalendar();
        calendarView.clearSelection();
        Date date;
        if (time.type == 0 || time.type == 1) {
            date = new Date(time.dateStamp * 1000);
        } else {
            if (time.type == 2) {
                date = new Date(DateUtils.getCurrentMillis(true) + time.effectiveDateStamp * 1000);
            } else {
                date = new Date(DateUtils.getCurrentMillis(true) - time.effectiveDateStamp * 1000);
            }
        }
        calendarView.setDateSelected(date, true);
        calendarView.setCurrentDate(date);
        String displayDate = DateUtils.formatDate(date, "yyyy/MM/dd");
        slideViews(1, firstPageView, secondPageView);
        dateTimeLayout.setVisibility(View.VISIBLE);
        dateLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.GONE);
        delegate.showDialog(true, true, getString(R.string.des_date), joinDateParts(displayDate, "/"));
    }

    /**
     * 拼接displayDate
     */
    private String joinDateParts(String displayDate, String interval) {
        if (TextUtils.isEmpty(displayDate)) {
            return "";
        }
        try {
            String[] dates = displayDate.split("/");
            return dates[0] + interval + dates[1];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Splits the active stamp into hours, minutes and seconds as refreshDateText does and selects
     * those values, which equal the picker indices. Only the time part of the second page is
     * shown.
     */
    private void showTimePage() {
        if (isDataMissing()) {
            return;
        }
        initTimePickers();
        hourPicker.setData(hourNames);
        minutePicker.setData(minuteNames);
        secondPicker.setData(secondNames);

        // 时间
        int hour, minute, second, timestamp = 0;
        if (time.type == 0 || time.type == 1) {
            timestamp = time.timeStamp;
        } else {
            timestamp = time.effectiveTimeStamp;
        }

        hour = timestamp / 3600;
        minute = (timestamp - hour * 3600) / 60;
        second = timestamp - hour * 3600 - minute * 60;
        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
        secondPicker.setSelected(second);
        slideViews(1, firstPageView, secondPageView);
        dateTimeLayout.setVisibility(View.VISIBLE);
        dateLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        otherLayout.setVisibility(View.GONE);
        delegate.showDialog(true, false, getString(R.string.des_time), "");
    }

    /**
     * Unlike the border and background pages, this leaves currentPage and settingsPage unchanged
     * and hides the side menu.
     */
    private void showTimeUnitPage() {
        if (isDataMissing()) {
            return;
        }
        initTimeUnitList();
        slideViews(1, firstPageView, secondPageView);
        dateTimeLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.VISIBLE);
        delegate.showDialog(true, false, getString(R.string.time_unit_show), "");
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(timeUnitAdapter);
        updateMenuState(SettingPage.TIME_UNIT);
    }

    /**
     * The shown-time swatch becomes the target, so a pick from the popup sets time.timeColor.
     */
    private void showTimeColorPicker() {
        if (isDataMissing()) {
            return;
        }
        colorTargetView = timeShowColorView;
        showColorPicker(time.timeColor, colorTargetView);
    }

    /**
     * Finds the label whose integer equals time.fontSize; if none does, position 0 is preselected.
     */
    private void showFontSizePicker() {
        if (isDataMissing()) {
            return;
        }
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 156.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
        int position = 0;
        for (int i = 0; i < fontSizeNames.size(); i++) {
            if (Integer.valueOf(fontSizeNames.get(i)) == time.fontSize) {
                position = i;
                break;
            }
        }
        itemSelectPopup.showItems(fontSizeNames, position, position1 -> onFontSizeSelected(position1), MenuSelectAdapter.SelectType.DEFAULT);
        itemSelectPopup.showAboveLeft(fontSizeText);
    }

    /**
     * The chosen label is parsed back to an integer for time.fontSize and shown unchanged.
     */
    private void onFontSizeSelected(int position) {
        if (isDataMissing()) {
            return;
        }
        String size = fontSizeNames.get(position);
        time.fontSize = Integer.valueOf(size);
        fontSizeText.setText(size);
        delegate.showData(time);
    }

    private void showAlignPicker() {
        if (isDataMissing()) {
            return;
        }
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 156.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 120.0F));
        itemSelectPopup.showItems(alignNames, time.alignType, align -> onAlignSelected(align), MenuSelectAdapter.SelectType.DEFAULT);
        itemSelectPopup.showAboveLeft(alignValueText);
    }

    /**
     * The index is stored as time.alignType and selects the label from alignNames.
     */
    private void onAlignSelected(int align) {
        if (isDataMissing()) {
            return;
        }
        String alignText = alignNames.get(align);
        time.alignType = align;
        alignValueText.setText(alignText);
        delegate.showData(time);
    }

    /**
     * The page fields are set before showEffectPage, which reads currentPage; settingsPage is used
     * later when the settings side item calls showSettingsPage.
     */
    private void showBorderPage() {
        if (isDataMissing()) {
            return;
        }
        dateTimeLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.VISIBLE);
        currentPage = SettingPage.BORDER_TYPE;
        settingsPage = SettingPage.BORDER_SETTINGS;
        showEffectPage();
        slideViews(1, firstPageView, secondPageView);
        delegate.showDialog(true, false, getString(R.string.border_setting_title), "");
    }

    /**
     * Same order as showBorderPage, with the background pages.
     */
    private void showBackgroundPage() {
        if (isDataMissing()) {
            return;
        }
        dateTimeLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.VISIBLE);
        currentPage = SettingPage.BACKGROUND_EFFECT;
        settingsPage = SettingPage.BACKGROUND_SETTINGS;
        showEffectPage();
        slideViews(1, firstPageView, secondPageView);
        delegate.showDialog(true, false, getString(R.string.background_setting_title), "");
    }

    /**
     * 背景效果单击事件
     */
    @Override
    public void onBackgroundClick(BackgroundModel item) {
        if (isDataMissing()) {
            return;
        }

        // Selects only the items that share the clicked indexOfGroup.
        for (int i = 0; i < backgroundEffectList.size(); i++) {
            RecyclerViewDataModel model = backgroundEffectList.get(i);
            if (model instanceof BackgroundModel) {
                BackgroundModel bg = (BackgroundModel) model;
                bg.setSelectedState(bg.getIndexOfGroup() == item.getIndexOfGroup());
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();

        // Group index 0 turns the background off and leaves effects unchanged; index n turns it on
        // with effects n minus 1. For example 3 gives 2, the backgroundNames index that
        // refreshBackgroundText then shows.
        if (item.getIndexOfGroup() == 0) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = item.getIndexOfGroup() - 1;
            Log.d("TimingFragment", "onEffectItemClick: " + background.effects);
        }
        delegate.showData(background);
        refreshBackgroundText();
    }

    @Override
    public void onNumberChosen(NumberChooseModel model, int middleIndex) {
        if (isDataMissing()) {
            return;
        }
        ((NumberChooseModel) borderSettingList.get(1)).setMiddleIndex(middleIndex);
        // border.speed takes the value at middleIndex of OptionLists.getOneToNine(). The chooser
        // updated is the one at position 1 of borderSettingList, not the model argument.
        border.speed = OptionLists.getOneToNine().get(middleIndex);
        delegate.showData(border);
    }

    @Override
    public void onBorderEffectClick(BorderEffectModel item) {
        if (isDataMissing()) {
            return;
        }
        // Selects every effect model whose value equals the clicked one, then stores that value in
        // border.effects.
        for (int i = 0; i < borderSettingList.size(); i++) {
            RecyclerViewDataModel model = borderSettingList.get(i);
            if (model instanceof BorderEffectModel) {
                BorderEffectModel eff = (BorderEffectModel) model;
                eff.setSelectedState(eff.getValue() == item.getValue());
            }
        }
        borderSettingAdapter.notifyDataSetChanged();
        border.effects = item.getValue();
        delegate.showData(border);
    }

    @Override
    public void onCancelBorderClick(CancelBorderTypeModel item) {
        if (isDataMissing()) {
            return;
        }
        // Selects the cancel item and deselects every border type. border.enable becomes false
        // while path, image, length and size keep their old values.
        item.setSelectedState(true);
        for (int i = 0; i < borderTypeList.size(); i++) {
            if (borderTypeList.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel) borderTypeList.get(i)).setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        refreshBorderPreview();
        border.enable = false;
        delegate.showData(border);
    }

    @Override
    public void onBorderTypeClick(BorderTypeModel item) {
        if (isDataMissing()) {
            return;
        }
        // Border thickness is taken as a sixth of the bitmap height, and the area must keep at
        // least 8 in both width and height after losing that thickness on both sides. For example,
        // a 24-high bitmap gives 4, so a 16-wide area passes (16 minus 8 is 8) and a 15-wide one
        // fails and only shows a toast.
        Bitmap bitmap = (Bitmap) item.getBorderInfo().get("value");
        int result = bitmap.getHeight() / 6;
        if ((timeArea.width - result * 2) >= 8 && (timeArea.height - result * 2) >= 8) {
            ((CancelBorderTypeModel) borderTypeList.get(0)).setSelectedState(false);
            for (int i = 0; i < borderTypeList.size(); i++) {
                if (borderTypeList.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel model = (BorderTypeModel) borderTypeList.get(i);
                    // A type matches only when both its group id and its index within the group
                    // equal the clicked item's.
                    if (model.getGroupId() == item.getGroupId() && model.getIndexOfGroup() == item.getIndexOfGroup()) {
                        model.setSelectedState(true);
                        border.enable = true;
                        border.path = model.getBorderInfo().get("fullPath").toString();
                        // The stored image is scaled to a sixth in each dimension, and length and
                        // size record its width and height; the preview keeps the full-size
                        // bitmap.
                        Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                        border.image = scaledBmp;
                        border.length = scaledBmp.getWidth();
                        border.size = scaledBmp.getHeight();
                    } else {
                        model.setSelectedState(false);
                    }
                }
            }
            borderTypeAdapter.notifyDataSetChanged();
            borderBitmap = bitmap;
            refreshBorderPreview();
            delegate.showData(border);
        } else {
            ToastUtil.showIfEnabled(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onColorSelected(ColorModel item) {
        // The popup is closed before the data check, so it closes even when nothing can be stored.
        if (colorPopup != null) {
            colorPopup.dismiss();
        }
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < colorModels.size(); i++) {
            // Selection compares the color strings, so only models with the same text as the
            // picked one stay selected.
            colorModels.get(i).setSelectState(colorModels.get(i).getColor().equals(item.getColor()));
        }
        colorAdapter.notifyDataSetChanged();
        int color = Color.parseColor(item.getColor());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
        // A picked swatch gets a 1px stroke, which the swatches drawn by refreshBasicInfo do not
        // have.
        drawable.setStroke(1, Color.parseColor("#d7d7d7"));
        drawable.setColor(color);
        this.colorTargetView.setBackground(drawable);
        // colorTargetView decides the field. If it is neither swatch, the swatch is still painted
        // and time is pushed with both colors unchanged.
        if (colorTargetView.equals(timeTitleColorView)) {
            time.timeTitleColor = color;
        } else if (colorTargetView.equals(timeShowColorView)) {
            time.timeColor = color;
        }
        delegate.showData(time);
    }

    /**
     * Receives text from the title editor opened by showTitleEditor; the label and time.timeTitle
     * get the same text.
     */
    public void onTitleChanged(CharSequence text) {
        if (isDataMissing()) {
            return;
        }
        timeTitleText.setText(text);
        time.timeTitle = text.toString();
        delegate.showData(time);
    }

    /**
     * 当日历月发生变化
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (isDataMissing()) {
            return;
        }
        // The code adds 1 to the CalendarDay month, treating it as zero-based, so month 0 is shown
        // as "01".
        String dateHead = date.getYear() + "/" + formatTwoDigits(date.getMonth() + 1);
        delegate.showToast(dateHead);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (isDataMissing()) {
            return;
        }
        // 日期
        Calendar calendar = date.getCalendar();
        String dateText;
        if (time.type == 0 || time.type == 1) {
            dateText = date.getYear() + "/" + formatTwoDigits(date.getMonth() + 1) + "/" + formatTwoDigits(date.getDay());
            desDateText.setText(dateText);
            // dateStamp stores the selected day in seconds plus DateUtils.getTimeZoneOffset();
            // showDatePage multiplies it by 1000 to reopen the calendar there.
            time.dateStamp = calendar.getTimeInMillis() / 1000 + DateUtils.getTimeZoneOffset();
        } else {
            // For relative types the value is the selected day minus now, in seconds. For types
            // other than 2 it is negated, so a day before now gives a positive count, and any
            // negative result is clamped to 0. The text shows whole days, so 129600 seconds is 1
            // day.
            long sec = calendar.getTimeInMillis() / 1000 + DateUtils.getTimeZoneOffset() - DateUtils.getCurrentMillis(true) / 1000;
            if (time.type != 2) {
                sec = -sec;
            }
            if (sec < 0) sec = 0;
            time.effectiveDateStamp = sec;
            dateText = sec / (60 * 60 * 24) + getString(R.string.days);
            desDateText.setText(dateText);
        }
        delegate.showData(time);
    }

    @Override
    public void onPickerSelect(PickerView pickerView, String selectedText) {
        if (isDataMissing()) {
            return;
        }
        // The picker label is parsed as a number, so "05" becomes 5.
        int toAddSeconds = Integer.parseInt(selectedText);
        int selected = 0;
        if (time.type == 0 || time.type == 1) {
            selected = time.timeStamp;
        } else {
            selected = time.effectiveTimeStamp;
        }
        // minute holds the minute part in seconds, rounded down to a multiple of 60, and second
        // holds the remainder. With 3725 this gives hour 1, minute 120 and second 5.
        int hour = selected / 3600;
        int minute = selected - hour * 3600;
        minute = (minute / 60) * 60;
        int second = selected - hour * 3600 - minute;
        // Only the picked component is replaced. From 3725, hour "03" gives 3725 minus 3600 plus
        // 10800, which is 10925; minute "10" gives 4205; second "30" gives 3750. Any picker other
        // than hour and minute is treated as the seconds picker.
        if (pickerView == hourPicker) {
            selected = selected - hour * 60 * 60 + toAddSeconds * 60 * 60;
        } else if (pickerView == minutePicker) {
            selected = selected - minute + toAddSeconds * 60;
        } else {
            selected = selected - second + toAddSeconds;
        }

        if (time.type == 0 || time.type == 1) {
            time.timeStamp = selected;
        } else {
            time.effectiveTimeStamp = selected;
        }
        refreshDateText();
        delegate.showData(time);
    }


    @Override
    public void onSwitchChanged(boolean checked, ProgramSwitchModel item) {
        if (isDataMissing()) {
            return;
        }
        // Each unit type sets its flag in time and the model at its fixed position in
        // timeUnitList. A type outside these five changes nothing, but the list, the unit text and
        // the delegate are still refreshed.
        switch (item.getType()) {
            case DAY_UNIT:
                time.showDay = checked;
                ((ProgramSwitchModel) timeUnitList.get(0)).setSelectedState(checked);
                break;
            case HOUR_UNIT:
                time.showHour = checked;
                ((ProgramSwitchModel) timeUnitList.get(1)).setSelectedState(checked);
                break;
            case MINUTE_UNIT:
                time.showMinute = checked;
                ((ProgramSwitchModel) timeUnitList.get(2)).setSelectedState(checked);
                break;
            case SECOND_UNIT:
                time.showSecond = checked;
                ((ProgramSwitchModel) timeUnitList.get(3)).setSelectedState(checked);
                break;
            case MS_UNIT:
                time.showMs = checked;
                ((ProgramSwitchModel) timeUnitList.get(4)).setSelectedState(checked);
                break;
        }
        timeUnitAdapter.notifyDataSetChanged();
        // The summary text is recomputed from all flags in time, so it matches the switch states
        // after any change.
        everyUnitText.setText(OptionLists.getTimeUnitsText(time));
        delegate.showData(time);
    }
}
