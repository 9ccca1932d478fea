/*
 * Edits one program's playback schedule and border, using two pages that are swapped with
 * pageSwitchingByPageIndex. Page 0 is a list of rows built from the Program, and every row is
 * reached by a fixed index (0–9). Tapping a row opens page 1 with a calendar, hour/minute/second
 * pickers, or a second list for week days, border types or border effects. Each handler writes
 * directly into the shared Program, mirrors the new value into the matching row model, and
 * refreshes the adapters; border changes are also pushed through mScProgramDelegate.updateNode.
 * setProgram and the delegate must be ready before the view is created, because every handler
 * returns early without them; a menu-toggle event brings the user back to page 0 and corrects the
 * start and end dates.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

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
import cn.fenvinor.huiduapp.ledart.adapter.edit.BorderEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.ProgramAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.ProgramWeekAdapter;
import cn.fenvinor.huiduapp.ledart.entity.event.ScProgramWidgetMenuToggleEvent;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ProgramMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ProgramSwitchModel;
import cn.fenvinor.huiduapp.ledart.util.ScEditResHelper;
import cn.fenvinor.huiduapp.ledart.util.ScEditorModelHelper;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.singlecolor.model.Program;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import cn.fenvinor.view.dateview.OnDateSelectedListener;
import cn.fenvinor.view.dateview.OnMonthChangedListener;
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
 * 节目属性界面
 */
public class ProgramFragment extends PlugFragment implements ProgramAdapter.OnProgramClick, OnDateSelectedListener,
        OnMonthChangedListener, PickerView.OnSelectListener, ProgramWeekAdapter.OnProgramWeekClick,
        BorderTypeAdapter.OnBorderTypeItemClickListener, BorderEffectAdapter.OnBorderEffectItemClickListener {
    private static final String TAG = "ProgramFragment";

    /**
     * The two pages: index 0 shows mFirstView (the row list) and index 1 shows mSecondView (the
     * detail editors).
     */
    private View mFirstView, mSecondView;
    private RecyclerView mFirstRecyclerView;
    private View mDateTimeContainer;
    private FrameLayout mDateContainer;
    private LinearLayout mTimeContainer;
    private View mOtherContainer;
    private MaterialCalendarView mDateView;
    private PickerView mHourPickerView, mMinutePickerView, mSecondPickerView;
    private View mSecondLeftMenu;
    private RecyclerView mSecondRecyclerView;
    private View mSecondFirstView, mSecondSecondView;
    private ImageView mSecondFirstImg, mSecondSecondImg;

    /**
     * Row models that the adapters display. Their order is fixed by ScEditorModelHelper, and
     * handlers cast entries by position, so reordering them would break the casts.
     */
    private List<RecyclerViewDataModel> mProgramDatas, mProgramWeekDatas, mBorderTypeDatas, mBorderSettingsDatas;
    private ProgramAdapter mProgramAdapter;
    private ProgramWeekAdapter mProgramWeekAdapter;
    private BorderTypeAdapter mBorderTypeAdapter;
    private BorderEffectAdapter mBorderSettingsAdapter;

    /**
     * Edited in place; every handler reads and writes this object and does not copy it.
     */
    private Program mProgram;

    private ArrayList<String> mHourList, mMinuteList, mSecondList;
    /**
     * Border image shown on program row 9; it is null while the border is disabled or cancelled.
     */
    private Bitmap mCurrentBorderBitmap;
    /**
     * Also marks that the calendar listeners and labels are already set up; onDestroyView clears
     * it so a recreated view sets them up again.
     */
    private String[] mDateViewWeekArrays;
    /**
     * Set when either date editor opens; handleMessage checks it to run checkDateLegal once after
     * the submenu closes.
     */
    private boolean mOpenSetProgramDate;
    /**
     * True while the start-date calendar is shown and false for the end date; it picks which
     * Program field onDateSelected and checkDateLegal change.
     */
    private boolean mOpenStartDateSetPageFlag;
    /**
     * 播放时间的时、分与秒的标记位
     */
    private boolean mOpenDurationSetPageFlag, mOpenStartTimeSetPageFlag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers with EventBus before the layout is inflated, so menu-toggle events arrive for
        // as long as the view exists.
        initVariables();
        return inflater.inflate(R.layout.fragment_sc_program, container, false);
    }

    private void initVariables() {
        // The isRegistered check stops a second registration, which EventBus rejects, when the
        // view is recreated while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The detail widgets are looked up inside mSecondView and the row list inside mFirstView,
        // so the ids only need to be unique within each page.
        mFirstView = view.findViewById(R.id.ll_first);
        mSecondView = view.findViewById(R.id.fl_second);
        mFirstRecyclerView = mFirstView.findViewById(R.id.recycler_view_first);

        mDateTimeContainer = mSecondView.findViewById(R.id.ll_date_time);
        mDateContainer = mSecondView.findViewById(R.id.fl_date);
        mTimeContainer = mSecondView.findViewById(R.id.ll_time);
        mDateView = mSecondView.findViewById(R.id.material_calendar_view);
        mHourPickerView = mSecondView.findViewById(R.id.hour_pv);
        mMinutePickerView = mSecondView.findViewById(R.id.minute_pv);
        mSecondPickerView = mSecondView.findViewById(R.id.second_pv);
        mOtherContainer = mSecondView.findViewById(R.id.ll_other);
        mSecondLeftMenu = mSecondView.findViewById(R.id.second_left_menu);
        mSecondRecyclerView = mSecondView.findViewById(R.id.recycler_view);

        mSecondFirstView = mSecondView.findViewById(R.id.fl_menu_0);
        mSecondSecondView = mSecondView.findViewById(R.id.fl_menu_1);
        mSecondFirstImg = mSecondView.findViewById(R.id.img_menu_0);
        mSecondSecondImg = mSecondView.findViewById(R.id.img_menu_1);

        // The two left-menu tabs on page 1 switch the shared second RecyclerView between border
        // types and border effects.
        mSecondFirstView.setOnClickListener(v -> {
            borderTypeViewClick();
        });

        mSecondSecondView.setOnClickListener(v -> {
            borderSettingsViewClick();
        });

        mFirstRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSecondRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // If the program or delegate is missing, the adapter stays null and the list is left
        // empty.
        lazyInitProgramAdapter();
        mFirstRecyclerView.setAdapter(mProgramAdapter);

        // Runs after the adapter exists because it writes into row 9 and notifies mProgramAdapter.
        loadCurrentBorderBitmap();
    }

    /**
     * Builds the program rows only once; later edits change the same mProgramDatas entries instead
     * of rebuilding them.
     */
    private void lazyInitProgramAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mProgramAdapter == null) {
            mProgramDatas = ScEditorModelHelper.getProgramModels(mProgram);
            mProgramAdapter = new ProgramAdapter(getActivity(), mProgramDatas);
            mProgramAdapter.setListener(this);
        }
    }

    private void lazyInitDateView() {
        // A null week array means the calendar is not set up yet, so listeners and weekday labels
        // are attached only on the first date-page visit per view.
        if (mDateViewWeekArrays == null) {
            mDateView.setOnDateChangedListener(this);
            mDateView.setOnMonthChangedListener(this);
            String currentLang = LangHelper.getCurrentAppLanguage(getActivity());
            // Any language other than the two Chinese variants gets the English weekday labels.
            if (!(currentLang.equals("简体中文") || currentLang.equals("繁體中文"))) {
                mDateViewWeekArrays = getResources().getStringArray(R.array.week_en);
            } else {
                mDateViewWeekArrays = getResources().getStringArray(R.array.week_cn);
            }
            mDateView.setWeekDayLabels(mDateViewWeekArrays);
        }
    }

    /**
     * Fills the pickers with two-digit labels "00".."23" and "00".."59", so a label's position
     * equals its numeric value; onTimeStartItemClick and the others depend on that when they
     * select by number.
     */
    private void lazyInitTimePickerView() {
        // onDestroyView nulls only mHourList, but that alone makes this check true, so the lists
        // are rebuilt and bound to the new view's pickers.
        if (mHourList == null || mMinuteList == null || mSecondList == null) {
            mHourList = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                mHourList.add(formatTimeUnit(i));
            }
            mMinuteList = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                mMinuteList.add(formatTimeUnit(i));
            }
            mSecondList = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                mSecondList.add(formatTimeUnit(i));
            }

            mHourPickerView.setOnSelectListener(this);
            mMinutePickerView.setOnSelectListener(this);
            mSecondPickerView.setOnSelectListener(this);

            mHourPickerView.setData(mHourList);
            mMinutePickerView.setData(mMinuteList);
            mSecondPickerView.setData(mSecondList);
        }
    }

    /**
     * The week rows are built from the program's playOn flags on first use and then kept in sync
     * by onWeekItemSwitch.
     */
    private void lazyInitProgramWeekAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mProgramWeekAdapter == null) {
            mProgramWeekDatas = ScEditorModelHelper.getProgramWeekModels(mProgram);
            mProgramWeekAdapter = new ProgramWeekAdapter(mProgramWeekDatas);
            mProgramWeekAdapter.setListener(this);
        }
    }

    /**
     * The data list and the adapter are checked separately because loadCurrentBorderBitmap may
     * already have filled mBorderTypeDatas before this adapter exists.
     */
    private void lazyInitBorderTypeAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mBorderTypeDatas == null) {
            mBorderTypeDatas = ScEditorModelHelper.getBorderModels(mProgram.border, mScProgramDelegate.getColorLevel());
        }
        if (mBorderTypeAdapter == null) {
            mBorderTypeAdapter = new BorderTypeAdapter(mBorderTypeDatas);
            mBorderTypeAdapter.setListener(this);
        }
    }

    /**
     * Effect and speed rows come from the border's current settings; index 1 of this list is the
     * NumberChooseModel that onNumberChooseItemPosition updates.
     */
    private void lazyInitBorderEffectAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mBorderSettingsAdapter == null) {
            mBorderSettingsDatas = ScEditorModelHelper.getBorderSettingModels(mProgram.border);
            mBorderSettingsAdapter = new BorderEffectAdapter(getActivity(), mBorderSettingsDatas);
            mBorderSettingsAdapter.setListener(this);
        }
    }

    /**
     * 载入当前节目的边框Bitmap
     */
    private void loadCurrentBorderBitmap() {
        if (checkVarIllegal()) {
            return;
        }
        // With the border disabled, no type lookup happens and row 9 is given a null image.
        if (!mProgram.border.enable) {
            mCurrentBorderBitmap = null;
        } else {
            // Rebuilds the border models every time so their selected states match the program's
            // current border; an existing adapter is given the new list.
            mBorderTypeDatas = ScEditorModelHelper.getBorderModels(mProgram.border, mScProgramDelegate.getColorLevel());
            if (mBorderTypeAdapter != null) {
                mBorderTypeAdapter.setData(mBorderTypeDatas);
            }
            // Skips entries that are not BorderTypeModel, such as the cancel entry, and stops at
            // the first model whose "fullPath" equals border.path.
            for (int i = 0, size = mBorderTypeDatas.size(); i < size; i++) {
                if (!(mBorderTypeDatas.get(i) instanceof BorderTypeModel)) {
                    continue;
                }
                BorderTypeModel model = (BorderTypeModel) mBorderTypeDatas.get(i);
                // When no model's path matches, mCurrentBorderBitmap keeps its previous value.
                if (model.getBorderInfo().get("fullPath").toString().equals(mProgram.border.path)) {
                    mCurrentBorderBitmap = (Bitmap) model.getBorderInfo().get("value");
                    break;
                }
            }
        }
        // 第9个对应着边框界面对应的Extra Info Bitmap
        ((ProgramMoreModel) mProgramDatas.get(9)).setBorderBitmap(mCurrentBorderBitmap);
        // A full refresh, even though only row 9 changed.
        mProgramAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the border-type list on page 1 and marks the first tab as selected.
     */
    private void borderTypeViewClick() {
        lazyInitBorderTypeAdapter();
        mSecondRecyclerView.setAdapter(mBorderTypeAdapter);
        controlBorderMoreMenuShowState(SecondMoreEnum.BORDER);
    }

    /**
     * Shows the effect and speed list on page 1 and marks the second tab as selected.
     */
    private void borderSettingsViewClick() {
        lazyInitBorderEffectAdapter();
        mSecondRecyclerView.setAdapter(mBorderSettingsAdapter);
        controlBorderMoreMenuShowState(SecondMoreEnum.SETTINGS);
    }

    /**
     * 若是单纯的个位数，需要格式化下
     */
    private String formatTimeUnit(int num) {
        // Pads single digits only: 7 becomes "07" and 12 stays "12".
        return num < 10 ? "0" + String.valueOf(num) : String.valueOf(num);
    }

    /**
     * 取额外信息中以"/"分隔的前两段，用unit重新连接
     *
     * @param moreModel : data info
     * @param unit      : unit
     * @return short info
     */
    private String getShortRightInfo(ProgramMoreModel moreModel, String unit) {
        // Returns "" when the model is null, the extra info is empty, or the text has fewer than
        // two parts.
        String info = "";
        if (moreModel != null && !TextUtils.isEmpty(moreModel.getExtraInfo())) {
            String str = moreModel.getExtraInfo();
            try {
                // Example: "A/B/C" with unit "/" gives "A/B"; "A" alone makes strArray[1] throw,
                // which is caught, so "" is returned.
                String[] strArray = str.split("/");
                info = strArray[0] + unit + strArray[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 检测每个节目的开始时间与结束时间是否合法，不合法进行修正并更新右侧对应界面的内容
     */
    private void checkDateLegal() {
        // Ran when the date page closes; the flag shows which date the user last edited, and that
        // date wins.
        if (checkVarIllegal()) {
            return;
        }
        // Editing the start date: a start later than the end moves the end to the start, and row 2
        // copies row 1's text.
        if (mOpenStartDateSetPageFlag) {
            if (mProgram.startDate > mProgram.endDate) {
                mProgram.endDate = mProgram.startDate;
                ((ProgramMoreModel) mProgramDatas.get(2)).setExtraInfo(((ProgramMoreModel) mProgramDatas.get(1)).getExtraInfo());
            }
        } else {
            // Editing the end date: an end earlier than the start moves the start to the end, and
            // row 1 copies row 2's text.
            if (mProgram.endDate < mProgram.startDate) {
                mProgram.startDate = mProgram.endDate;
                ((ProgramMoreModel) mProgramDatas.get(1)).setExtraInfo(((ProgramMoreModel) mProgramDatas.get(2)).getExtraInfo());
            }
        }
    }

    /**
     * Chooses what the page-1 list shows: week days (no left menu) or one of the two border tabs.
     */
    private enum SecondMoreEnum {
        WEEK,
        BORDER,
        SETTINGS
    }

    /**
     * Gives both tabs the unselected background first, then highlights only the chosen tab, so
     * whichever tab was highlighted before is reset.
     */
    private void controlBorderMoreMenuShowState(SecondMoreEnum moreEnum) {
        // The left menu becomes visible again on every call; only WEEK hides it.
        mSecondLeftMenu.setVisibility(View.VISIBLE);
        mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (moreEnum) {
            case WEEK:
                mSecondLeftMenu.setVisibility(View.GONE);
                break;
            case BORDER:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setBackgroundResource(R.drawable.menu_border_selected);
                mSecondSecondImg.setBackgroundResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setBackgroundResource(R.drawable.menu_border_unselected);
                mSecondSecondImg.setBackgroundResource(R.drawable.menu_setting_attribute_selected);
                break;
            default:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setBackgroundResource(R.drawable.menu_border_selected);
                mSecondSecondImg.setBackgroundResource(R.drawable.menu_setting_attribute_unselected);
                break;
        }
    }


    /*************************************Program**************************************/

    @Override
    public void onDateSwitch(boolean isChecked, ProgramSwitchModel switchModel) {
        // Row 0 is the date switch, and rows 1 and 2 are the start and end dates it shows or
        // hides.
        if (checkVarIllegal()) {
            return;
        }
        ((ProgramSwitchModel) mProgramDatas.get(0)).setSelectedState(isChecked);
        ((ProgramMoreModel) mProgramDatas.get(1)).setShow(isChecked);
        ((ProgramMoreModel) mProgramDatas.get(2)).setShow(isChecked);
        mProgramAdapter.notifyDataSetChanged();
        // Only the playByDate flag changes; the stored start and end dates stay as they are while
        // the rows are hidden.
        mProgram.playByDate = isChecked;
    }

    @Override
    public void onTimeSwitch(boolean isChecked, ProgramSwitchModel switchModel) {
        // Row 3 is the time switch, and rows 4 and 5 are the start and end times it shows or
        // hides.
        if (checkVarIllegal()) {
            return;
        }
        ((ProgramSwitchModel) mProgramDatas.get(3)).setSelectedState(isChecked);
        ((ProgramMoreModel) mProgramDatas.get(4)).setShow(isChecked);
        ((ProgramMoreModel) mProgramDatas.get(5)).setShow(isChecked);
        mProgramAdapter.notifyDataSetChanged();
        mProgram.playByTime = isChecked;
    }

    @Override
    public void onDurationSwitch(boolean isChecked, ProgramSwitchModel switchModel) {
        // Row 7 is the duration switch, and row 8 is the duration value it shows or hides.
        if (checkVarIllegal()) {
            return;
        }
        ((ProgramSwitchModel) mProgramDatas.get(7)).setSelectedState(isChecked);
        ((ProgramMoreModel) mProgramDatas.get(8)).setShow(isChecked);
        mProgramAdapter.notifyDataSetChanged();
        mProgram.playByDuration = isChecked;
    }

    @Override
    public void onWeekItemClick(ProgramMoreModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // Builds the week adapter before the list is given it, so setAdapter never gets null while
        // the guard passes.
        lazyInitProgramWeekAdapter();
        // Switches to page 1 with the calendar and pickers hidden and the list container shown.
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.GONE);
        mOtherContainer.setVisibility(View.VISIBLE);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.appoint_week_play), "");
        mSecondRecyclerView.setAdapter(mProgramWeekAdapter);
        controlBorderMoreMenuShowState(SecondMoreEnum.WEEK);
    }

    @Override
    public void onDateStartItemClick(ProgramMoreModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // Calendar listeners are attached before the selection is changed below.
        lazyInitDateView();
        mOpenSetProgramDate = true;
        mOpenStartDateSetPageFlag = true;
        // Clears any earlier selection so only the stored start day is highlighted.
        mDateView.clearSelection();
        Calendar calendar = Calendar.getInstance();
        // startDate is stored in seconds with the time-zone offset added, so the offset is removed
        // before converting to milliseconds.
        long timeInMillis = (mProgram.startDate - DateUtils.getTimeZoneOffset()) * 1000L;
        calendar.setTimeInMillis(timeInMillis);
        // Moves to midnight of that day, the same time-of-day onDateSelected uses for a start
        // date.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mDateView.setDateSelected(calendar.getTime(), true);
        mDateView.setCurrentDate(calendar.getTime());
        Log.d(TAG, "onDateStartItemClick: " + calendar.getTime());
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.VISIBLE);
        mTimeContainer.setVisibility(View.GONE);
        mOtherContainer.setVisibility(View.GONE);
        // The right side shows the row's date shortened to its first two parts, the same
        // year/month form that onMonthChanged sends.
        mScProgramDelegate.toggleSecondAttrsMenu(true, true, model.getName(), getShortRightInfo(model, "/"));
    }

    @Override
    public void onDateStopItemClick(ProgramMoreModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // Same as the start-date editor, but for endDate, with the flag false so selections update
        // the end.
        lazyInitDateView();
        mOpenSetProgramDate = true;
        mOpenStartDateSetPageFlag = false;
        mDateView.clearSelection();
        Calendar calendar = Calendar.getInstance();
        // endDate goes through the same offset and seconds-to-milliseconds conversion as
        // startDate.
        long timeInMillis = (mProgram.endDate - DateUtils.getTimeZoneOffset()) * 1000L;
        calendar.setTimeInMillis(timeInMillis);
        // End dates are kept at 23:59:59, matching how onDateSelected stores them.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        mDateView.setDateSelected(calendar.getTime(), true);
        mDateView.setCurrentDate(calendar.getTime());
        Log.d(TAG, "onDateStopItemClick: " + calendar.getTime());
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.VISIBLE);
        mTimeContainer.setVisibility(View.GONE);
        mOtherContainer.setVisibility(View.GONE);
        mScProgramDelegate.toggleSecondAttrsMenu(true, true, model.getName(), getShortRightInfo(model, "/"));
    }

    @Override
    public void onTimeStartItemClick(ProgramMoreModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // Clearing the duration flag and setting the start flag makes onSelect write startTime.
        lazyInitTimePickerView();
        mOpenDurationSetPageFlag = false;
        mOpenStartTimeSetPageFlag = true;
        mHourPickerView.setData(mHourList);
        mMinutePickerView.setData(mMinuteList);
        mSecondPickerView.setData(mSecondList);
        // Splits seconds since midnight into picker positions; for example 3725 gives hour 1,
        // minute 2 (125/60) and second 5.
        int hour = mProgram.startTime / 3600;
        int min = (mProgram.startTime - hour * 3600) / 60;
        int sec = mProgram.startTime - hour * 3600 - min * 60;
        mHourPickerView.setSelected(hour);
        mMinutePickerView.setSelected(min);
        mSecondPickerView.setSelected(sec);
        Log.d(TAG, "onTimeStartItemClick: " + hour + " " + min + " " + sec);
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.GONE);
        mTimeContainer.setVisibility(View.VISIBLE);
        mOtherContainer.setVisibility(View.GONE);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false, model.getName(), "");
    }

    @Override
    public void onTimeStopItemClick(ProgramMoreModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // Both flags false make onSelect write endTime.
        lazyInitTimePickerView();
        mOpenDurationSetPageFlag = false;
        mOpenStartTimeSetPageFlag = false;
        mHourPickerView.setData(mHourList);
        mMinutePickerView.setData(mMinuteList);
        mSecondPickerView.setData(mSecondList);
        // Same split as the start time; for example 86399 gives 23, 59, 59.
        int hour = mProgram.endTime / 3600;
        int min = (mProgram.endTime - hour * 3600) / 60;
        int sec = mProgram.endTime - hour * 3600 - min * 60;
        mHourPickerView.setSelected(hour);
        mMinutePickerView.setSelected(min);
        mSecondPickerView.setSelected(sec);
        Log.d(TAG, "onTimeStartItemClick: " + hour + " " + min + " " + sec);
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.GONE);
        mTimeContainer.setVisibility(View.VISIBLE);
        mOtherContainer.setVisibility(View.GONE);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false, model.getName(), "");
    }

    @Override
    public void onDurationItemClick(ProgramMoreModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // The duration flag is checked first in onSelect, so the start-time flag can be left as it
        // was.
        lazyInitTimePickerView();
        // The duration goes through the same h/m/s split, so a duration can only be chosen up to
        // 23:59:59 with these pickers.
        mOpenDurationSetPageFlag = true;
        mHourPickerView.setData(mHourList);
        mMinutePickerView.setData(mMinuteList);
        mSecondPickerView.setData(mSecondList);
        int hour = mProgram.duration / 3600;
        int min = (mProgram.duration - hour * 3600) / 60;
        int sec = mProgram.duration - hour * 3600 - min * 60;
        mHourPickerView.setSelected(hour);
        mMinutePickerView.setSelected(min);
        mSecondPickerView.setSelected(sec);
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.GONE);
        mTimeContainer.setVisibility(View.VISIBLE);
        mOtherContainer.setVisibility(View.GONE);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false, model.getName(), "");
    }

    @Override
    public void onBorderItemClick(ProgramMoreModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // Opens page 1 with the list container and goes straight to the border-type tab.
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.GONE);
        mOtherContainer.setVisibility(View.VISIBLE);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.border_setting_title), "");
        borderTypeViewClick();
    }

    @Override
    public void onWeekItemSwitch(boolean isOpen, ProgramSwitchModel switchModel) {
        if (checkVarIllegal()) {
            return;
        }
        // Updates both the Program's day flag and the week row at that day's position, Monday at 0
        // through Sunday at 6.
        switch (switchModel.getType()) {
            case MON:
                mProgram.playOnMonday = isOpen;
                ((ProgramSwitchModel) mProgramWeekDatas.get(0)).setSelectedState(isOpen);
                break;
            case TUE:
                mProgram.playOnTuesday = isOpen;
                ((ProgramSwitchModel) mProgramWeekDatas.get(1)).setSelectedState(isOpen);
                break;
            case WED:
                mProgram.playOnWednesday = isOpen;
                ((ProgramSwitchModel) mProgramWeekDatas.get(2)).setSelectedState(isOpen);
                break;
            case THUR:
                mProgram.playOnThursday = isOpen;
                ((ProgramSwitchModel) mProgramWeekDatas.get(3)).setSelectedState(isOpen);
                break;
            case FRI:
                mProgram.playOnFriday = isOpen;
                ((ProgramSwitchModel) mProgramWeekDatas.get(4)).setSelectedState(isOpen);
                break;
            case SAT:
                mProgram.playOnSaturday = isOpen;
                ((ProgramSwitchModel) mProgramWeekDatas.get(5)).setSelectedState(isOpen);
                break;
            case SUN:
                mProgram.playOnSunday = isOpen;
                ((ProgramSwitchModel) mProgramWeekDatas.get(6)).setSelectedState(isOpen);
                break;
        }
        // Refreshes the week list and then rebuilds the summary text on program row 6 from the
        // updated flags.
        mProgramWeekAdapter.notifyDataSetChanged();
        ((ProgramMoreModel) mProgramDatas.get(6)).setExtraInfo(ScEditResHelper.getProgramWeekExtraInfo(mProgram));
        mProgramAdapter.notifyItemChanged(6);
    }

    /*************************************切换左侧莱单日期更新*******************************/
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (checkVarIllegal()) {
            return;
        }
        // CalendarDay months start at zero here, hence the +1; the result is the year followed by
        // a two-digit month.
        final String dateStr = new StringBuilder().append(date.getYear())
                .append("/")
                .append(formatTimeUnit(date.getMonth() + 1))
                .toString();
        mScProgramDelegate.updateSecondAttrsMenuInfo(dateStr);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (checkVarIllegal()) {
            return;
        }
        // Changing the hour, minute and second on the calendar object from date.getCalendar()
        // produces the stored date.
        Calendar calendar = date.getCalendar();
        Log.d(TAG, "onDateSelected: " + calendar.getTime().toString());
        final String dateStr = new StringBuilder().append(date.getYear())
                .append("/")
                .append(formatTimeUnit(date.getMonth() + 1))
                .append("/")
                .append(formatTimeUnit(date.getDay()))
                .toString();
        // A start date is saved as the day's midnight, and row 1 shows the year/month/day text.
        if (mOpenStartDateSetPageFlag) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Milliseconds become seconds and the time-zone offset is added back, the reverse of
            // the conversion when the editor opens.
            mProgram.startDate = (calendar.getTimeInMillis() / 1000L) + DateUtils.getTimeZoneOffset();
            ((ProgramMoreModel) mProgramDatas.get(1)).setExtraInfo(dateStr);
        } else {
            // An end date is saved as 23:59:59 of the chosen day, so the whole day counts, and row
            // 2 shows its text.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            mProgram.endDate = (calendar.getTimeInMillis() / 1000L) + DateUtils.getTimeZoneOffset();
            ((ProgramMoreModel) mProgramDatas.get(2)).setExtraInfo(dateStr);
        }
    }

    /*************************************切换左侧莱单时间更新******************************/
    @Override
    public void onSelect(PickerView pickerView, String text) {
        if (checkVarIllegal()) {
            return;
        }
        // Picker labels are two-digit numbers, so parseInt gives the chosen hour, minute or
        // second.
        int value = Integer.parseInt(text);
        int timeSecond;
        // The flags pick the value being edited in this order: duration, then start time, then end
        // time.
        if (mOpenDurationSetPageFlag) {
            timeSecond = mProgram.duration;
        } else if (mOpenStartTimeSetPageFlag) {
            timeSecond = mProgram.startTime;
        } else {
            timeSecond = mProgram.endTime;
        }
        // Splits the current value so only the unit that changed is replaced below.
        int hour = timeSecond / 3600;
        int min = (timeSecond - hour * 3600) / 60;
        int sec = timeSecond - hour * 3600 - min * 60;
        int newTime;
        if (pickerView == mHourPickerView) {
            // Only the hour is swapped: with 3725 (01:02:05) and hour 3, newTime is 3725 - 3600 +
            // 10800 = 10925, which is 03:02:05.
            newTime = timeSecond - hour * 60 * 60 + value * 60 * 60;
        } else if (pickerView == mMinutePickerView) {
            newTime = timeSecond - min * 60 + value * 60;
        } else {
            newTime = timeSecond - sec + value;
        }
        String formatStr = DateUtils.formatTime(newTime);
        Log.d(TAG, "onSelect: " + formatStr);
        // The value is written back to the same field it came from, and the formatted text goes to
        // its row: 8 for duration, 4 for start, 5 for end.
        if (mOpenDurationSetPageFlag) {
            mProgram.duration = newTime;
            ((ProgramMoreModel) mProgramDatas.get(8)).setExtraInfo(formatStr);
        } else if (mOpenStartTimeSetPageFlag) {
            mProgram.startTime = newTime;
            ((ProgramMoreModel) mProgramDatas.get(4)).setExtraInfo(formatStr);
        } else {
            mProgram.endTime = newTime;
            ((ProgramMoreModel) mProgramDatas.get(5)).setExtraInfo(formatStr);
        }
        mProgramAdapter.notifyDataSetChanged();
    }
    /*********************************************************************************/

    // 取消边框拓展界面点击监听
    @Override
    public void onCancelBorderItemClick(CancelBorderTypeModel cancelTypeModel) {
        if (checkVarIllegal()) {
            return;
        }
        // The cancel entry becomes the only selected item; every BorderTypeModel is cleared.
        cancelTypeModel.setSelectedState(true);
        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            if (!(mBorderTypeDatas.get(i) instanceof BorderTypeModel)) {
                continue;
            }
            BorderTypeModel typeModel = (BorderTypeModel) mBorderTypeDatas.get(i);
            typeModel.setSelectedState(false);
        }
        mBorderTypeAdapter.notifyDataSetChanged();
        // Clearing the image and disabling the border keeps row 9 and the Program consistent with
        // the cancel choice.
        mCurrentBorderBitmap = null;
        ((ProgramMoreModel) mProgramDatas.get(9)).setBorderBitmap(mCurrentBorderBitmap);
        mProgramAdapter.notifyDataSetChanged();
        mProgram.border.enable = false;
        // Sends the changed border to the delegate.
        mScProgramDelegate.updateNode(mProgram.border);
    }

    // 边框选择点击监听
    @Override
    public void onChooseBorderItemCLick(BorderTypeModel borderTypeModel) {
        if (checkVarIllegal()) {
            return;
        }
        // The model's full-size image decides the border thickness, which is one sixth of its
        // height.
        Bitmap bitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
        int borderWidth = bitmap.getHeight() / 6;
        // After a border on both sides, the program must still be at least 8 pixels wide and high;
        // for example, an image 48 tall gives a thickness of 8, so width and height must be at
        // least 24.
        if (mProgram.width - borderWidth * 2 >= 8 && mProgram.height - borderWidth * 2 >= 8) {
            ((CancelBorderTypeModel) mBorderTypeDatas.get(0)).setSelectedState(false);
            for (int i = 0; i < mBorderTypeDatas.size(); i++) {
                if (!(mBorderTypeDatas.get(i) instanceof BorderTypeModel)) {
                    continue;
                }
                BorderTypeModel typeModel = (BorderTypeModel) mBorderTypeDatas.get(i);
                // Groups and indexes together identify the selected model; only that one becomes
                // selected and its data is copied into the Program.
                if (typeModel.getGroupId() == borderTypeModel.getGroupId() && typeModel.getIndexOfGroup() == borderTypeModel.getIndexOfGroup()) {
                    typeModel.setSelectedState(true);
                    mProgram.border.enable = true;
                    mProgram.border.path = typeModel.getBorderInfo().get("fullPath").toString();
                    // The Program keeps a copy scaled to one sixth of each side, and its width and
                    // height become the border's length and size.
                    Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                    mProgram.border.image = destBitmap;
                    mProgram.border.length = destBitmap.getWidth();
                    mProgram.border.size = destBitmap.getHeight();
                } else {
                    typeModel.setSelectedState(false);
                }
            }
            mBorderTypeAdapter.notifyDataSetChanged();
            // Row 9 shows the full-size image, not the scaled copy stored in the Program.
            mCurrentBorderBitmap = bitmap;
            ((ProgramMoreModel) mProgramDatas.get(9)).setBorderBitmap(mCurrentBorderBitmap);
            mProgramAdapter.notifyDataSetChanged();
            mScProgramDelegate.updateNode(mProgram.border);
        } else {
            ToastUtil.show(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
        }
    }

    // 边框效果拓展界面点击监听
    @Override
    public void onNumberChooseItemPosition(NumberChooseModel model, int position) {
        if (checkVarIllegal()) {
            return;
        }
        ((NumberChooseModel) mBorderSettingsDatas.get(1)).setMiddleIndex(position);
        mProgram.border.speed = (int) ScEditResHelper.getBorderEffectSpeedValueList().get(position);
        mScProgramDelegate.updateNode(mProgram.border);
    }

    @Override
    public void onEffectItemClick(BorderEffectModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // Single choice: only effects whose value equals the clicked model's value stay selected.
        for (int i = 0; i < mBorderSettingsDatas.size(); i++) {
            RecyclerViewDataModel dataModel = mBorderSettingsDatas.get(i);
            if (!(dataModel instanceof BorderEffectModel)) {
                continue;
            }
            BorderEffectModel effectModel = (BorderEffectModel) dataModel;
            effectModel.setSelectedState(effectModel.getValue() == model.getValue());
        }
        mBorderSettingsAdapter.notifyDataSetChanged();
        // Stores the effect value and sends the border to the delegate, as the speed and type
        // handlers also do.
        mProgram.border.effects = model.getValue();
        mScProgramDelegate.updateNode(mProgram.border);
    }

    private boolean checkVarIllegal() {
        // True when the delegate, program or border is missing; handlers then return without doing
        // anything.
        return mScProgramDelegate == null || mProgram == null || mProgram.border == null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(ScProgramWidgetMenuToggleEvent event) {
        // Showing the submenu opens page 1; hiding it goes back to page 0.
        if (event.isSubAttrsMenuShowFlag()) {
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        } else {
            pageSwitchingByPageIndex(0, mFirstView, mSecondView);
            // Dates are corrected only if a date editor was opened since the last close, and then
            // the flag is cleared so this runs once.
            if (mOpenSetProgramDate) {
                checkDateLegal();
                mProgramAdapter.notifyDataSetChanged();
                mOpenSetProgramDate = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so no toggle event reaches a destroyed view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clearing these makes lazyInitDateView and lazyInitTimePickerView set up the next view's
        // widgets again.
        mDateViewWeekArrays = null;
        mHourList = null;
    }

    public void setProgram(Program program) {
        // Must be called before onViewCreated; otherwise the row list is never built and every
        // handler's guard returns.
        mProgram = program;
    }
}
