/*
 * Edits the clock widget of a single-colour program through two pages. The first page summarises
 * the clock, border and background settings. Tapping a row swaps in a second page whose one
 * RecyclerView shows the matching option list, with up to two tabs on its left. The ClockArea
 * given to setClockArea supplies the Clock, Border and Background objects; handlers change them in
 * place and then pass the changed node to mScProgramDelegate.updateNode. Option adapters are built
 * lazily and kept, and most handlers return early through checkVarIllegal until setClockArea has
 * run and a delegate exists.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BackgroundEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BackgroundSettingAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BorderEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.ClockFontColorAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.ClockFontSizeAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.ClockSettingAdapter;
import cn.fenvinor.huiduapp.ledart.entity.event.ScProgramWidgetMenuToggleEvent;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ClockChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.ui.component.ItemSelectMenu;
import cn.fenvinor.huiduapp.ledart.util.ScEditResHelper;
import cn.fenvinor.huiduapp.ledart.util.ScEditorModelHelper;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.DensityUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every option adapter it builds: each lazyInit method calls
 * setListener(this), so item taps in the second page come back to the callback overrides below.
 */
public class ClockFragment extends PlugFragment implements
        ClockSettingAdapter.OnSubSettingItemClickListener,
        ClockFontSizeAdapter.OnFontSizeItemClickListener,
        ClockFontColorAdapter.OnColorItemClickListener,
        BorderTypeAdapter.OnBorderTypeItemClickListener,
        BorderEffectAdapter.OnBorderEffectItemClickListener,
        BackgroundEffectAdapter.OnBackgroundEffectClickListener {
    /**
     * Log tag, used only when a background effect is chosen.
     */
    private static final String TAG = "ClockFragment";

    /**
     * Two clock-type toggles; the selected one gets the focused drawable and full opacity, the
     * other 0.6 alpha.
     */
    private ImageView mImgClassicClock;
    private ImageView mImgNumberClock;

    /**
     * Row containers on the first page; a tap on most of them opens the second page, and
     * controlFirstMenuShowState hides the rows that do not apply to the current clock type.
     */
    private View mVTimeZone;
    private View mVFontSize;
    private View mVClockStyle;
    private View mVDate;
    private View mVWeek;
    private View mVTime;
    private View mVNumberClockShowMode;
    private View mVNumberClockSpace;
    private View mVDateWeekChange;

    /**
     * Right-hand summary texts of the first-page rows, rewritten both on full repaint and right
     * after a single option is applied.
     */
    private TextView mTvTimeZone;
    private TextView mTvFontSize;
    private TextView mTvClockStyle;
    private TextView mTvDate;
    private TextView mTvWeek;
    private TextView mTvTime;
    private TextView mTvNumberClockShowMode;
    private TextView mTvNumberClockSpace;

    /**
     * Date/week position switch, shown only for numeric clocks whose line count is not 2.
     */
    private CustomSwitch mDateWeekChange;

    /**
     * The border summary is either the text or the image, never both; controlBorderInfoShowState
     * picks one.
     */
    private TextView mTvBorder;
    private ImageView mImgBorder;
    private TextView mTvBackground;

    /**
     * The two pages swapped by pageSwitchingByPageIndex, index 0 showing mFirstView and index 1
     * showing mSecondView.
     */
    private View mFirstView;
    private View mSecondView;

    /**
     * Left tab column of the second page; it is hidden entirely for the time-zone list.
     */
    private View mSecondLeftMenuContainer;
    private View mSecondFirstView;
    private View mSecondSecondView;
    private ImageView mSecondFirstImg;
    private ImageView mSecondSecondImg;
    /**
     * Colour swatch inside the second tab, showing the date, week or time colour currently being
     * edited.
     */
    private View mFontCurrentColor;

    /**
     * Decide which list the first and second tab load when tapped; they must be set before
     * secondFirstViewClick or secondSecondViewClick runs, or the previous menu's list would be
     * loaded.
     */
    private SecondViewMenu mSecondFirstType;
    private SecondViewMenu mSecondSecondType;

    /**
     * Single list shared by every option menu; adapter and layout manager are swapped on each menu
     * change.
     */
    private RecyclerView mSecondRecyclerView;
    /**
     * Linear layout for text lists, a 3-column grid for background effects and a 6-column grid for
     * font sizes and colours; each is created once and reattached as needed.
     */
    private LinearLayoutManager mSecondLayoutManager;
    private GridLayoutManager mSecondGridLayoutManager3;
    private GridLayoutManager mSecondGridLayoutManager6;

    /**
     * Adapters are created on first use and kept for the life of the fragment, so their data lists
     * are the same objects the handlers later update.
     */
    private ClockSettingAdapter mTimeZoneAdapter;
    private ClockFontSizeAdapter mClockFontSizeAdapter;
    private ClockSettingAdapter mClassicClockStyleAdapter;
    private ClockSettingAdapter mClockDateAdapter;
    private ClockSettingAdapter mClockWeekAdapter;
    private ClockSettingAdapter mClockTimeAdapter;
    private ClockSettingAdapter mClockSingleLineAdapter;
    private ClockFontColorAdapter mFontColorAdapter;

    private BorderTypeAdapter mBorderTypeAdapter;
    private BorderEffectAdapter mBorderSettingsAdapter;
    private BackgroundEffectAdapter mBackgroundEffectAdapter;
    private BackgroundSettingAdapter mBackgroundSettingAdapter;

    /**
     * Each list is the one handed to its adapter; handlers flip the selection flags on these
     * entries and then call notifyDataSetChanged to redraw.
     */
    private List<RecyclerViewDataModel> mTimeZoneDatas;
    private List<RecyclerViewDataModel> mClassicClockStyleDatas;
    private List<RecyclerViewDataModel> mClockTimeDatas;
    private List<RecyclerViewDataModel> mClockDateDatas;
    private List<RecyclerViewDataModel> mClockWeekDatas;
    private List<RecyclerViewDataModel> mClockSingleLineDatas;

    /**
     * One colour list shared by the date, week and time colour tabs, so its selection flags are
     * recomputed each time a colour tab opens.
     */
    private List<ColorModel> mFontColorDatas;

    private List<RecyclerViewDataModel> mBorderSettingsDatas;
    private List<RecyclerViewDataModel> mBackgroundEffectDatas;
    /**
     * May be filled before the border adapter exists, by loadCurrentBorderBitmap, and is then
     * reused by lazyInitBorderTypeAdapter.
     */
    private List<RecyclerViewDataModel> mBorderTypeDatas;

    /**
     * Unscaled bitmap of the active border for the first-page preview; null means no border is
     * shown.
     */
    private Bitmap mCurrentBorderBitmap;

    private List<FontSizeModel> mFontSizeDatas;

    /**
     * Models taken from the ClockArea in setClockArea and changed directly by the handlers; all
     * four must be non-null for checkVarIllegal to pass.
     */
    private Clock mClock;
    private ClockArea mClockArea;
    private Border mBorder;
    private Background mBackground;
    /**
     * Display names of background effects, indexed by Background.effects.
     */
    private List<String> mBgEffectList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Registers with EventBus before the layout is inflated; views are looked up later in
        // onViewCreated.
        initVariables();
        return inflater.inflate(R.layout.fragment_clock, container, false);
    }

    private void initVariables() {
        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice, and onCreateView can run again for a fragment that is reused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mBgEffectList = ScEditResHelper.getBackgroundEffectList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initListener attaches listeners to the fields it fills.
        initView(view);
        initListener(view);
    }

    private void initView(View view) {
        mFirstView = view.findViewById(R.id.scroll_view_first);
        mSecondView = view.findViewById(R.id.fl_second);
        mImgClassicClock = (ImageView) view.findViewById(R.id.img_classic);
        mImgNumberClock = (ImageView) view.findViewById(R.id.img_numeric);
        mVTimeZone = view.findViewById(R.id.ll_time_zone);
        mVFontSize = view.findViewById(R.id.ll_font_size);
        mVClockStyle = view.findViewById(R.id.ll_clock_style);
        mVDate = view.findViewById(R.id.ll_date);
        mVWeek = view.findViewById(R.id.ll_week);
        mVTime = view.findViewById(R.id.ll_time);
        mVNumberClockShowMode = view.findViewById(R.id.ll_number_show_mode);
        mVNumberClockSpace = view.findViewById(R.id.ll_number_space);
        mVDateWeekChange = view.findViewById(R.id.rl_date_week_change);
        mTvTimeZone = (TextView) view.findViewById(R.id.tv_time_zone_info_right);
        mTvFontSize = (TextView) view.findViewById(R.id.tv_font_size_info_right);
        mTvClockStyle = (TextView) view.findViewById(R.id.tv_clock_style_info_right);
        mTvDate = (TextView) view.findViewById(R.id.tv_date_info_right);
        mTvWeek = (TextView) view.findViewById(R.id.tv_week_info_right);
        mTvTime = (TextView) view.findViewById(R.id.tv_time_info_right);
        mTvNumberClockShowMode = (TextView) view.findViewById(R.id.tv_number_show_mode_info_right);
        mTvNumberClockSpace = (TextView) view.findViewById(R.id.tv_number_space_info_right);
        mDateWeekChange = (CustomSwitch) view.findViewById(R.id.switch_date_week_change);
        mTvBorder = (TextView) view.findViewById(R.id.tv_border_info_right);
        mImgBorder = (ImageView) view.findViewById(R.id.img_border_info_right);
        mTvBackground = (TextView) view.findViewById(R.id.tv_background_info_right);

        // These children are looked up inside mSecondView, since they belong to the second page's
        // own layout.
        mSecondLeftMenuContainer = mSecondView.findViewById(R.id.second_left_menu);
        mSecondFirstView = mSecondView.findViewById(R.id.fl_menu_0);
        mSecondSecondView = mSecondView.findViewById(R.id.fl_menu_1);
        mSecondFirstImg = (ImageView) mSecondView.findViewById(R.id.img_menu_0);
        mSecondSecondImg = (ImageView) mSecondView.findViewById(R.id.img_menu_1);
        mFontCurrentColor = mSecondView.findViewById(R.id.v_menu_1);
        mSecondRecyclerView = (RecyclerView) mSecondView.findViewById(R.id.recycler_view);
        // Layout managers are built once here and only reattached later; the grid sizes 3 and 6
        // match the lists shown in secondFirstViewClick, secondSecondViewClick and
        // handleFontSizeState.
        mSecondLayoutManager = new LinearLayoutManager(getActivity());
        mSecondGridLayoutManager3 = new GridLayoutManager(getActivity(), 3);
        mSecondGridLayoutManager6 = new GridLayoutManager(getActivity(), 6);
    }

    private void initListener(View view) {
        // true selects the classic clock and false the numeric one.
        mImgClassicClock.setOnClickListener(v -> onClockTypeItemClick(true));
        mImgNumberClock.setOnClickListener(v -> onClockTypeItemClick(false));
        mVTimeZone.setOnClickListener(v -> onTimeZoneItemClick());
        mVFontSize.setOnClickListener(v -> onFontSizeItemClick());
        mVClockStyle.setOnClickListener(v -> onClockStyleItemClick());
        mVDate.setOnClickListener(v -> onDateItemClick());
        mVWeek.setOnClickListener(v -> onWeekItemClick());
        mVTime.setOnClickListener(v -> onTimeItemClick());
        mVNumberClockShowMode.setOnClickListener(v -> onNumberShowModeItemClick());
        mVNumberClockSpace.setOnClickListener(v -> onNumberSpaceItemClick());

        // Same view as mDateWeekChange, found again by id; its checked changes write
        // Clock.changePosition.
        CustomSwitch switchDateWeekChange = (CustomSwitch) view
                .findViewById(R.id.switch_date_week_change);
        switchDateWeekChange.setOnCheckedChangeListener(
                (obj, isChecked) -> onDateWeekChangeSwitch(isChecked));
        view.findViewById(R.id.rl_border).setOnClickListener(v -> onBorderItemClick());
        view.findViewById(R.id.rl_background).setOnClickListener(v -> onBackgroundItemClick());

        // The two tabs reload the list recorded in mSecondFirstType or mSecondSecondType, so a tab
        // tap after any menu opened switches between that menu's two lists.
        mSecondFirstView.setOnClickListener(v -> secondFirstViewClick());
        mSecondSecondView.setOnClickListener(v -> secondSecondViewClick());

        // Paints the first page from the models; if setClockArea has not run yet it returns early
        // and leaves the layout defaults.
        controlFirstMenuShowState();
    }

    /**
     * Builds the time-zone list once from the current clock; later selection changes are applied
     * to this same list by handleTimeZoneState.
     */
    private void lazyInitTimeZoneAdapter() {
        if (checkVarIllegal() || mTimeZoneAdapter != null) {
            return;
        }
        mTimeZoneDatas = ScEditorModelHelper.getClockSubTimeZoneModels(mClock);
        mTimeZoneAdapter = new ClockSettingAdapter(getActivity(), mTimeZoneDatas);
        mTimeZoneAdapter.setListener(this);
    }

    /**
     * Font sizes come from a fixed resource list rather than the clock, so which entry is selected
     * is set separately in handleFontSizeState.
     */
    private void lazyInitFontSizeAdapter() {
        if (checkVarIllegal() || mClockFontSizeAdapter != null) {
            return;
        }
        mFontSizeDatas = ScEditResHelper.getClockFontSize();
        mClockFontSizeAdapter = new ClockFontSizeAdapter(getActivity(), mFontSizeDatas);
        mClockFontSizeAdapter.setListener(this);
    }

    private void lazyInitClassicClockStyleAdapter() {
        if (checkVarIllegal() || mClassicClockStyleAdapter != null) {
            return;
        }
        mClassicClockStyleDatas = ScEditorModelHelper.getClockSubClockStyleModels(mClock);
        mClassicClockStyleAdapter = new ClockSettingAdapter(getActivity(), mClassicClockStyleDatas);
        mClassicClockStyleAdapter.setListener(this);
    }

    private void lazyInitClockTimeAdapter() {
        if (checkVarIllegal() || mClockTimeAdapter != null) {
            return;
        }
        mClockTimeDatas = ScEditorModelHelper.getClockSubTimeStyleModels(mClock);
        mClockTimeAdapter = new ClockSettingAdapter(getActivity(), mClockTimeDatas);
        mClockTimeAdapter.setListener(this);
    }

    private void lazyInitClockDateAdapter() {
        if (checkVarIllegal() || mClockDateAdapter != null) {
            return;
        }
        mClockDateDatas = ScEditorModelHelper.getClockSubDateStyleModels(mClock);
        mClockDateAdapter = new ClockSettingAdapter(getActivity(), mClockDateDatas);
        mClockDateAdapter.setListener(this);
    }

    private void lazyInitClockWeekAdapter() {
        if (checkVarIllegal() || mClockWeekAdapter != null) {
            return;
        }
        mClockWeekDatas = ScEditorModelHelper.getClockSubWeekStyleModels(mClock);
        mClockWeekAdapter = new ClockSettingAdapter(getActivity(), mClockWeekDatas);
        mClockWeekAdapter.setListener(this);
    }

    /**
     * Built once from mClock; the entry index equals Clock.lineCount, which
     * handleSingleLineTypeState relies on.
     */
    private void lazyInitClockSingleLineAdapter() {
        if (mClockSingleLineAdapter != null) {
            return;
        }
        mClockSingleLineDatas = ScEditorModelHelper.getClockSubSingleLineStyleModels(mClock);
        mClockSingleLineAdapter = new ClockSettingAdapter(getActivity(), mClockSingleLineDatas);
        mClockSingleLineAdapter.setListener(this);
    }

    private void lazyInitFontColorAdapter() {
        if (checkVarIllegal() || mFontColorAdapter != null) {
            return;
        }
        // The palette is filtered by the delegate's colour and gray levels, so only colours the
        // screen can show are offered.
        mFontColorDatas = ScEditResHelper.getFilterColorList(
                mScProgramDelegate.getColorLevel(), mScProgramDelegate.getGrayLevel());
        mFontColorAdapter = new ClockFontColorAdapter(getActivity(), mFontColorDatas);
        mFontColorAdapter.setListener(this);
    }

    private void lazyInitBorderTypeAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        // The list may already exist from loadCurrentBorderBitmap; reusing it means the preview
        // lookup and the adapter work on the same entry objects.
        if (mBorderTypeDatas == null) {
            mBorderTypeDatas = ScEditorModelHelper.getBorderModels(
                    mBorder, mScProgramDelegate.getColorLevel());
        }
        if (mBorderTypeAdapter == null) {
            mBorderTypeAdapter = new BorderTypeAdapter(mBorderTypeDatas);
            mBorderTypeAdapter.setListener(this);
        }
    }

    private void lazyInitBorderEffectAdapter() {
        if (checkVarIllegal() || mBorderSettingsAdapter != null) {
            return;
        }
        // Index 1 of this list must be a NumberChooseModel, because onNumberChooseItemPosition
        // reads it at that position.
        mBorderSettingsDatas = ScEditorModelHelper.getBorderSettingModels(mBorder);
        mBorderSettingsAdapter = new BorderEffectAdapter(getActivity(), mBorderSettingsDatas);
        mBorderSettingsAdapter.setListener(this);
    }

    private void lazyInitBackgroundEffectAdapter() {
        if (checkVarIllegal() || mBackgroundEffectAdapter != null) {
            return;
        }
        mBackgroundEffectDatas = ScEditorModelHelper.getBackgroundEffectModels(mBackground);
        mBackgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(),
                mBackgroundEffectDatas);
        mBackgroundEffectAdapter.setListener(this);
    }

    /**
     * Unlike the other lazy initialisers, only the adapter and its listener are created once; the
     * row data is rebuilt on every call.
     */
    private void lazyInitBackgroundSettingAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mBackgroundSettingAdapter == null) {
            mBackgroundSettingAdapter = new BackgroundSettingAdapter(getActivity());
            // Each callback checks the models again, since it runs at a later user tap, then
            // writes one background field and pushes the whole Background node.
            mBackgroundSettingAdapter.setListener(new BackgroundSettingAdapter.OnBackgroundSettingClickListener() {
                @Override
                public void onBackgroundSpeedChose(final int speed) {
                    if (!checkVarIllegal()) {
                        mBackground.speed = speed;
                        mScProgramDelegate.updateNode(mBackground);
                    }
                }

                @Override
                public void onBackgroundImageChose(final int image) {
                    if (!checkVarIllegal()) {
                        mBackground.image = image;
                        mScProgramDelegate.updateNode(mBackground);
                    }
                }

                @Override
                public void onBackgroundColorChose(final int color) {
                    if (!checkVarIllegal()) {
                        mBackground.imageColor = color;
                        mScProgramDelegate.updateNode(mBackground);
                    }
                }
            });
        }
        // Rebuilt on each visit so the rows match the current background and the delegate's colour
        // and gray levels, for example after a different effect was chosen on the first tab.
        List<RecyclerViewDataModel> datas = ScEditorModelHelper.getBackgroundSettingModels(
                mBackground, mScProgramDelegate.getColorLevel(), mScProgramDelegate.getGrayLevel());
        mBackgroundSettingAdapter.setData(datas);
        mBackgroundSettingAdapter.notifyDataSetChanged();
    }

    private void onClockTypeItemClick(boolean isClassic) {
        if (checkVarIllegal()) {
            return;
        }
        // For example, choosing the classic clock gives type 1 with date and week hidden, and
        // choosing numeric gives type 0 with both shown; the first page is repainted before the
        // node is pushed so its rows match the new type.
        mClock.type = isClassic ? 1 : 0;
        mClock.showDate = !isClassic;
        mClock.showWeek = !isClassic;
        controlFirstMenuShowState();
        mScProgramDelegate.updateNode(mClock);
    }

    private void onTimeZoneItemClick() {
        // false means "open the option page" rather than "apply a tapped item"; the same holds for
        // the row handlers below.
        handleTimeZoneState(false, null);
    }

    private void onFontSizeItemClick() {
        handleFontSizeState(false, null);
    }

    private void onClockStyleItemClick() {
        handleClassicClockStyle(false, null);
    }

    private void onDateItemClick() {
        handleDateTypeState(false, null);
    }

    private void onWeekItemClick() {
        handleWeekTypeState(false, null);
    }

    private void onTimeItemClick() {
        handleTimeTypeState(false, null);
    }

    private void onNumberShowModeItemClick() {
        handleSingleLineTypeState(false, null);
    }

    /**
     * Shows a small popup list of space values next to the row instead of opening the second page.
     */
    private void onNumberSpaceItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        // The popup size is given in dp and converted to pixels for the current screen density.
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 162));

        // Finds the entry whose text equals the current space; if none matches, the first entry
        // stays selected. For example, with a list "0","1","2","3" and Clock.space 2,
        // selectedIndex becomes 2.
        int selectedIndex = 0;
        final List<String> clockSpace = ScEditResHelper.getClockSpaceValueLists();
        for (int i = 0; i < clockSpace.size(); i++) {
            if (String.valueOf(mClock.space).equals(clockSpace.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        final ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.CLOCK_SPACE;
        // The chosen text is parsed back to an int, so every entry of the space list must be an
        // integer string or parseInt throws NumberFormatException.
        itemSelectMenu.setDefaultAdapter(clockSpace, selectedIndex, position -> {
            if (!checkVarIllegal()) {
                int value = Integer.parseInt(clockSpace.get(position));
                mClock.space = value;
                mScProgramDelegate.updateNode(mClock);
                mTvNumberClockSpace.setText(clockSpace.get(position));
            }
        }, type);
        itemSelectMenu.setSelectPosition(selectedIndex);
        // Anchored above the summary text, with its arrow on the right.
        itemSelectMenu.showAboveViewArrowRight(mTvNumberClockSpace);
    }

    private void onDateWeekChangeSwitch(boolean isChecked) {
        if (checkVarIllegal()) {
            return;
        }
        // Only the model flag changes here; the switch itself already shows the new state.
        mClock.changePosition = isChecked;
        mScProgramDelegate.updateNode(mClock);
    }

    private void onBorderItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        // Both tab types are set before secondFirstViewClick so that the border-type list loads
        // first; without this order the page would show the previous menu's list.
        mSecondFirstType = SecondViewMenu.BORDER_TYPE;
        mSecondSecondType = SecondViewMenu.BORDER_SETTINGS;
        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                getString(R.string.border_setting_title), "");
    }

    private void onBackgroundItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        // Same order as the border menu: tab types, then load of the effect grid, then the page
        // switch and the title change.
        mSecondFirstType = SecondViewMenu.BACKGROUND_EFFECT;
        mSecondSecondType = SecondViewMenu.BACKGROUND_SETTINGS;
        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                getString(R.string.background_setting_title), "");
    }

    /**
     * Loads the list for the first tab and restyles the tabs; types that are not listed here, such
     * as TIME_ZONE or CLOCK_STYLE, leave the current list in place.
     */
    private void secondFirstViewClick() {
        if (mSecondFirstType == SecondViewMenu.DATE_STYLE) {
            lazyInitClockDateAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockDateAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.DATE_STYLE);
        } else if (mSecondFirstType == SecondViewMenu.WEEK_STYLE) {
            lazyInitClockWeekAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockWeekAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.WEEK_STYLE);
        } else if (mSecondFirstType == SecondViewMenu.TIME_STYLE) {
            lazyInitClockTimeAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockTimeAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.TIME_STYLE);
        } else if (mSecondFirstType == SecondViewMenu.BORDER_TYPE) {
            lazyInitBorderTypeAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderTypeAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.BORDER_TYPE);
        } else if (mSecondFirstType == SecondViewMenu.BACKGROUND_EFFECT) {
            lazyInitBackgroundEffectAdapter();
            // The only first-tab list shown as a 3-column grid.
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager3);
            mSecondRecyclerView.setAdapter(mBackgroundEffectAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.BACKGROUND_EFFECT);
        }
    }

    /**
     * Loads the list for the second tab; the colour branches share one adapter and differ only in
     * which Clock colour field handleFontColorState reads and writes, chosen by mSecondSecondType.
     */
    private void secondSecondViewClick() {
        if (mSecondSecondType == SecondViewMenu.DATE_COLOR) {
            lazyInitFontColorAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager6);
            mSecondRecyclerView.setAdapter(mFontColorAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.DATE_COLOR);
            // Called with false so the swatch and the selected palette entry reflect the colour
            // being edited before the user picks a new one.
            handleFontColorState(false, null);
        } else if (mSecondSecondType == SecondViewMenu.WEEK_COLOR) {
            lazyInitFontColorAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager6);
            mSecondRecyclerView.setAdapter(mFontColorAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.WEEK_COLOR);
            handleFontColorState(false, null);
        } else if (mSecondSecondType == SecondViewMenu.TIME_COLOR) {
            lazyInitFontColorAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager6);
            mSecondRecyclerView.setAdapter(mFontColorAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.TIME_COLOR);
            handleFontColorState(false, null);
        } else if (mSecondSecondType == SecondViewMenu.BORDER_SETTINGS) {
            lazyInitBorderEffectAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderSettingsAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.BORDER_SETTINGS);
        } else if (mSecondSecondType == SecondViewMenu.BACKGROUND_SETTINGS) {
            lazyInitBackgroundSettingAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBackgroundSettingAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.BACKGROUND_SETTINGS);
        }
    }

    @SuppressLint("SetTextI18n")
    private void controlFirstMenuShowState() {
        // Repaints the whole first page from the models; it runs at start-up and after every
        // clock-type change.
        if (checkVarIllegal()) {
            return;
        }
        // type 1 is the classic clock, otherwise numeric
        boolean isClassic = mClock.type == 1;
        mImgClassicClock.setImageResource(
                isClassic ? R.drawable.clock_style1_focused : R.drawable.clock_style1_unfocused);
        mImgNumberClock.setImageResource(
                isClassic ? R.drawable.clock_style2_unfocused : R.drawable.clock_style2_focused);
        mImgClassicClock.setAlpha(isClassic ? 1.0f : 0.6f);
        mImgNumberClock.setAlpha(isClassic ? 0.6f : 1.0f);

        // The classic clock shows its style row and hides the numeric-only rows; the date row's
        // background drawable changes so the row borders still join up when neighbours are hidden.
        if (isClassic) {
            mVClockStyle.setVisibility(View.VISIBLE);
            mVDate.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            mVTime.setVisibility(View.GONE);
            mVNumberClockShowMode.setVisibility(View.GONE);
            mVNumberClockSpace.setVisibility(View.GONE);
            mVDateWeekChange.setVisibility(View.GONE);
            mTvClockStyle.setText(ScEditResHelper.getClassicClockStyleByIndex(mClock.clockStyle));
        } else {
            mVClockStyle.setVisibility(View.GONE);
            mVDate.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
            mVTime.setVisibility(View.VISIBLE);
            mVNumberClockShowMode.setVisibility(View.VISIBLE);
            mVNumberClockSpace.setVisibility(View.VISIBLE);
            // The date/week position switch is hidden when the line count is 2 and shown for any
            // other count.
            mVDateWeekChange.setVisibility(
                    mClock.lineCount == 2 ?
                            View.GONE : View.VISIBLE);
            mDateWeekChange.setChecked(mClock.changePosition);
            if (mClock.showTime) {
                // The text list puts "not showing" at index 0, so the stored style is shifted by
                // one; for example timeStyle 0 is shown as entry 1.
                mTvTime.setText(ScEditResHelper.getTimeTypeByIndex(mClock.timeStyle + 1));
            } else {
                mTvTime.setText(getString(R.string.not_showing));
            }
            mTvNumberClockShowMode.setText(ScEditResHelper.getSingleLineTypeByIndex(
                    mClock.lineCount));
            mTvNumberClockSpace.setText(String.valueOf(mClock.space));
        }

        // The offset is recomputed from the stored zone id on each repaint and written into the
        // model; no updateNode call is made here.
        mClock.timeZoneOffset = (int) ScEditResHelper.getTimeZoneValueByTimeZoneId(mClock.timeZoneId);
        String timezoneInfo = ScEditResHelper.getTimeZoneInfoByTimeZoneId(mClock.timeZoneId);
        mTvTimeZone.setText(timezoneInfo);
        // Font size is shown in pixels, for example 16 becomes "16px".
        mTvFontSize.setText(mClock.fontSize + "px");

        if (mClock.showDate) {
            // Same one-step shift as the time text: dateStyle 2 is shown as entry 3.
            mTvDate.setText(ScEditResHelper.getDataTypeByIndex(mClock.dateStyle + 1));
        } else {
            mTvDate.setText(getString(R.string.not_showing));
        }
        if (mClock.showWeek) {
            mTvWeek.setText(ScEditResHelper.getWeekTypeByIndex(mClock.weekStyle + 1));
        } else {
            mTvWeek.setText(getString(R.string.not_showing));
        }
        // Border and background rows are refreshed last, and each checks its own model.
        loadCurrentBorderBitmap();
        controlBackgroundInfoShowState();
    }

    /**
     * Finds the preview bitmap for the stored border path and then refreshes the border row.
     */
    private void loadCurrentBorderBitmap() {
        if (checkVarIllegal()) {
            return;
        }
        if (!mBorder.enable) {
            mCurrentBorderBitmap = null;
        } else {
            // While the border is enabled, the border list is rebuilt on every refresh until the
            // border adapter exists; after that the adapter's list is kept. The
            // preview is the entry whose "fullPath" equals the stored path; if no entry matches,
            // mCurrentBorderBitmap keeps whatever it held before.
            if (mBorderTypeAdapter == null) {
                mBorderTypeDatas = ScEditorModelHelper.getBorderModels(
                        mBorder, mScProgramDelegate.getColorLevel());
            }
            int size = mBorderTypeDatas.size();
            for (int i = 0; i < size; i++) {
                RecyclerViewDataModel baseModel = mBorderTypeDatas.get(i);
                if (baseModel instanceof BorderTypeModel) {
                    BorderTypeModel borderTypeModel = (BorderTypeModel) baseModel;
                    // Each BorderTypeModel's info map must hold a "fullPath" entry and a Bitmap
                    // under "value"; a missing "fullPath" makes toString throw.
                    String path = borderTypeModel.getBorderInfo().get("fullPath").toString();
                    if (path.equals(mBorder.path)) {
                        Bitmap bmp = (Bitmap) borderTypeModel.getBorderInfo().get("value");
                        mCurrentBorderBitmap = bmp;
                        break;
                    }
                }
            }
        }
        controlBorderInfoShowState();
    }

    private void controlBorderInfoShowState() {
        // A null bitmap shows the "no border" text and hides the image; otherwise the image
        // replaces the text.
        if (mCurrentBorderBitmap == null) {
            mTvBorder.setVisibility(View.VISIBLE);
            mImgBorder.setVisibility(View.GONE);
            mTvBorder.setText(getString(R.string.no_border));
        } else {
            mTvBorder.setVisibility(View.GONE);
            mImgBorder.setVisibility(View.VISIBLE);
            mImgBorder.setImageBitmap(mCurrentBorderBitmap);
        }
    }

    private void controlBackgroundInfoShowState() {
        if (checkVarIllegal()) {
            return;
        }
        // When enabled, Background.effects must be a valid index into mBgEffectList; when disabled
        // the placeholder text is shown in the lighter grey.
        String bgEffectInfo = mBackground.enable ? mBgEffectList.get(mBackground.effects)
                : getString(R.string.no_background);
        if (mBackground.enable) {
            mTvBackground.setTextColor(Color.parseColor("#333333"));
        } else {
            mTvBackground.setTextColor(Color.parseColor("#999999"));
        }
        mTvBackground.setText(bgEffectInfo);
    }

    /**
     * Restyles the shared left tabs for the list now shown. Everything is first reset to both tabs
     * visible with unselected borders and no swatch, because these views are shared by every menu;
     * without the reset a tab hidden by an earlier menu would stay hidden.
     */
    private void controlClockMoreMenuShowState(SecondViewMenu type) {
        mSecondLeftMenuContainer.setVisibility(View.VISIBLE);
        mSecondFirstView.setVisibility(View.VISIBLE);
        mSecondSecondView.setVisibility(View.VISIBLE);
        mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        mFontCurrentColor.setVisibility(View.GONE);

        // The selected tab gets the bottom-only stroke background and the selected icon; menus
        // with a single list hide the unused tab, and the time-zone menu hides the whole column.
        switch (type) {
            case TIME_ZONE:
                mSecondLeftMenuContainer.setVisibility(View.GONE);
                break;
            case FONT_SIZE:
                // Font size uses only the second tab, so the first tab is hidden.
                mSecondFirstView.setVisibility(View.GONE);
                mSecondSecondView.setBackgroundResource(
                        R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondSecondImg.setImageResource(R.drawable.font_size_selected);
                break;
            case CLOCK_STYLE:
            case NUMBER_SHOW_MODE:
                mSecondFirstView.setBackgroundResource(
                        R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_more_selected);
                mSecondSecondView.setVisibility(View.GONE);
                break;
            // Style lists select the first tab and show the swatch with the current colour, which
            // the handle method has set, in the second tab.
            case DATE_STYLE:
            case WEEK_STYLE:
            case TIME_STYLE:
                mSecondFirstView.setBackgroundResource(
                        R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_more_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_font_unselected);
                mFontCurrentColor.setVisibility(View.VISIBLE);
                break;
            // Colour grids select the second tab and keep the swatch visible.
            case DATE_COLOR:
            case WEEK_COLOR:
            case TIME_COLOR:
                mSecondSecondView.setBackgroundResource(
                        R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_more_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_font_selected);
                mFontCurrentColor.setVisibility(View.VISIBLE);
                break;
            case BORDER_TYPE:
                mSecondFirstView.setBackgroundResource(
                        R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BORDER_SETTINGS:
                mSecondSecondView.setBackgroundResource(
                        R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case BACKGROUND_EFFECT:
                mSecondFirstView.setBackgroundResource(
                        R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BACKGROUND_SETTINGS:
                mSecondSecondView.setBackgroundResource(
                        R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter callbacks pass true so the handle methods apply the tapped item instead of opening
     * the page.
     */
    @Override
    public void onTimeZoneItemClick(ClockChooseModel model) {
        handleTimeZoneState(true, model);
    }

    @Override
    public void onFontSizeItemClick(FontSizeModel model) {
        handleFontSizeState(true, model);
    }

    @Override
    public void onClassicClockStyleItemClick(ClockChooseModel model) {
        handleClassicClockStyle(true, model);
    }

    @Override
    public void onTimeItemClick(ClockChooseModel model) {
        handleTimeTypeState(true, model);
    }

    @Override
    public void onDateItemClick(ClockChooseModel model) {
        handleDateTypeState(true, model);
    }

    @Override
    public void onWeekItemClick(ClockChooseModel model) {
        handleWeekTypeState(true, model);
    }

    @Override
    public void onSingleLineItemClick(ClockChooseModel model) {
        handleSingleLineTypeState(true, model);
    }

    @Override
    public void onColorItemClick(ColorModel model) {
        handleFontColorState(true, model);
    }

    @SuppressLint("SetTextI18n")
    private void handleTimeZoneState(boolean fromSecondViewItemClick, Object object) {
        if (checkVarIllegal()) {
            return;
        }
        lazyInitTimeZoneAdapter();
        if (fromSecondViewItemClick) {
            ClockChooseModel model = (ClockChooseModel) object;
            int index = model.getIndexOfGroup();
            for (int i = 0; i < mTimeZoneDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mTimeZoneDatas.get(i);
                clockChooseModel.setSelectedState(index == i);
            }
            mTimeZoneAdapter.notifyDataSetChanged();

            // The tapped entry's group index is used as an index into getTimeZoneList, so the
            // adapter's list must be in the same order as that list.
            Map<String, Object> timeZone = (Map) ScEditResHelper.getTimeZoneList()
                    .get(model.getIndexOfGroup());
            // The summary is subName followed directly by name, with no separator added.
            mTvTimeZone.setText(timeZone.get("subName").toString() + timeZone.get("name")
                    .toString());

            // Id and offset are stored as text in the map and parsed here; non-numeric text would
            // throw NumberFormatException.
            mClock.timeZoneId = Integer.parseInt(timeZone.get("id").toString());
            mClock.timeZoneOffset = Integer.parseInt(timeZone.get("value").toString());

            mScProgramDelegate.updateNode(mClock);
        } else {
            int index = ScEditResHelper.getTimeZoneIndex(mClock.timeZoneId);
            for (int i = 0; i < mTimeZoneDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mTimeZoneDatas.get(i);
                clockChooseModel.setSelectedState(index == i);
            }

            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mTimeZoneAdapter);
            mTimeZoneAdapter.notifyDataSetChanged();
            controlClockMoreMenuShowState(SecondViewMenu.TIME_ZONE);
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                    getString(R.string.timezone), "");
        }
    }

    /**
     * The flag false opens a 6-column size grid on the second tab; true applies the tapped size.
     */
    private void handleFontSizeState(boolean fromSubViewItemClick, Object object) {
        if (checkVarIllegal()) {
            return;
        }
        lazyInitFontSizeAdapter();
        if (fromSubViewItemClick) {
            FontSizeModel model = (FontSizeModel) object;
            // Matching is by size value, not position, so every entry with the tapped size is
            // marked and all others are cleared.
            for (int i = 0; i < mFontSizeDatas.size(); i++) {
                FontSizeModel item = mFontSizeDatas.get(i);
                if (item.getSize() == model.getSize()) {
                    item.setSelectState(true);
                } else {
                    item.setSelectState(false);
                }
            }
            mTvFontSize.setText(model.getSize() + "px");
            mClockFontSizeAdapter.notifyDataSetChanged();
            mClock.fontSize = model.getSize();
            mScProgramDelegate.updateNode(mClock);
        } else {
            int index = ScEditResHelper.getClockFontSizeIndex(mClock.fontSize);
            for (int i = 0; i < mFontSizeDatas.size(); i++) {
                if (index == i) {
                    mFontSizeDatas.get(i).setSelectState(true);
                } else {
                    mFontSizeDatas.get(i).setSelectState(false);
                }
            }

            // Only the second tab is used for font size, so only mSecondSecondType is set.
            mSecondSecondType = SecondViewMenu.FONT_SIZE;
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager6);
            mSecondRecyclerView.setAdapter(mClockFontSizeAdapter);
            mClockFontSizeAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(SecondViewMenu.FONT_SIZE);
            mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                    getString(R.string.font_size), "");
        }
    }

    /**
     * With the flag false it marks the stored style via getClassicClockIndex and opens the list;
     * with true it stores the tapped entry's group index as clockStyle.
     */
    private void handleClassicClockStyle(boolean fromSecondViewItemClick, Object object) {
        if (checkVarIllegal()) {
            return;
        }
        lazyInitClassicClockStyleAdapter();
        if (fromSecondViewItemClick) {
            ClockChooseModel model = (ClockChooseModel) object;
            for (int i = 0; i < mClassicClockStyleDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClassicClockStyleDatas.get(
                        i);
                clockChooseModel.setSelectedState(model.getIndexOfGroup() == i);
            }
            mClassicClockStyleAdapter.notifyDataSetChanged();
            mTvClockStyle.setText(model.getName());
            mClock.clockStyle = model.getIndexOfGroup();
            mScProgramDelegate.updateNode(mClock);
        } else {
            for (int i = 0; i < mClassicClockStyleDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClassicClockStyleDatas.get(
                        i);
                clockChooseModel.setSelectedState(
                        ScEditResHelper.getClassicClockIndex(mClock.clockStyle) == i);
            }
            mSecondFirstType = SecondViewMenu.CLOCK_STYLE;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClassicClockStyleAdapter);
            mClassicClockStyleAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(SecondViewMenu.CLOCK_STYLE);
            mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                    getString(R.string.style_setting), "");
        }
    }

    /**
     * With the flag false it opens the time-style list with the time colour as the second tab;
     * with true it applies the tapped style.
     */
    private void handleTimeTypeState(boolean fromSecondViewItemClick, Object object) {
        if (checkVarIllegal()) {
            return;
        }
        lazyInitClockTimeAdapter();
        // The swatch is set before the branch so it shows the time colour whichever way the method
        // is entered.
        mFontCurrentColor.setBackgroundColor(mClock.timeColor);
        if (fromSecondViewItemClick) {
            ClockChooseModel model = (ClockChooseModel) object;
            for (int i = 0; i < mClockTimeDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClockTimeDatas.get(i);
                clockChooseModel.setSelectedState(model.getIndexOfGroup() == i);
            }
            mClockTimeAdapter.notifyDataSetChanged();

            // Entry 0 turns the time off; any other entry n turns it on with timeStyle n-1. For
            // example, tapping entry 3 gives showTime true and timeStyle 2.
            if (model.getIndexOfGroup() == 0) {
                mClock.showTime = false;
                mTvTime.setText(getString(R.string.not_showing));
            } else {
                mClock.showTime = true;
                mClock.timeStyle = model.getIndexOfGroup() - 1;
                mTvTime.setText(ScEditResHelper.getTimeTypeByIndex(model.getIndexOfGroup()));
            }
            mScProgramDelegate.updateNode(mClock);
        } else {
            int index = ScEditResHelper.getClockTimeIndex(mClock.showTime,
                    mClock.timeStyle);
            for (int i = 0; i < mClockTimeDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClockTimeDatas.get(i);
                clockChooseModel.setSelectedState(index == i);
            }

            // Recording both tab types lets later tab taps switch between this style list and the
            // time colour grid.
            mSecondFirstType = SecondViewMenu.TIME_STYLE;
            mSecondSecondType = SecondViewMenu.TIME_COLOR;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockTimeAdapter);
            mClockTimeAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(mSecondFirstType);
            mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                    getString(R.string.time), "");
        }
    }

    /**
     * Works the same way as the time handler, for the date fields and the date colour.
     */
    private void handleDateTypeState(boolean fromSecondViewItemClick, Object object) {
        if (checkVarIllegal()) {
            return;
        }
        lazyInitClockDateAdapter();
        mFontCurrentColor.setBackgroundColor(mClock.dateColor);
        if (fromSecondViewItemClick) {
            ClockChooseModel model = (ClockChooseModel) object;
            for (int i = 0; i < mClockDateDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClockDateDatas.get(i);
                clockChooseModel.setSelectedState(model.getIndexOfGroup() == i);
            }
            mClockDateAdapter.notifyDataSetChanged();

            // Entry 0 hides the date; entry n shows it with dateStyle n-1, so entry 1 gives
            // dateStyle 0.
            if (model.getIndexOfGroup() == 0) {
                mTvDate.setText(getString(R.string.not_showing));
                mClock.showDate = false;
            } else {
                mTvDate.setText(
                        ScEditResHelper.getDataTypeByIndex(model.getIndexOfGroup()));
                mClock.showDate = true;
                mClock.dateStyle = model.getIndexOfGroup() - 1;
            }
            mScProgramDelegate.updateNode(mClock);

        } else {
            // Turns showDate and dateStyle back into a list index, the inverse of the shift used
            // when a date entry is applied.
            int index = ScEditResHelper.getClockDateIndex(mClock.showDate,
                    mClock.dateStyle);
            for (int i = 0; i < mClockDateDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClockDateDatas.get(i);
                clockChooseModel.setSelectedState(index == i);
            }

            mSecondFirstType = SecondViewMenu.DATE_STYLE;
            mSecondSecondType = SecondViewMenu.DATE_COLOR;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockDateAdapter);
            mClockDateAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(mSecondFirstType);
            mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                    getString(R.string.date), "");
        }
    }

    /**
     * Works the same way as the time handler, for the week fields and the week colour.
     */
    private void handleWeekTypeState(boolean fromSecondViewItemClick, Object object) {
        if (checkVarIllegal()) {
            return;
        }
        lazyInitClockWeekAdapter();
        mFontCurrentColor.setBackgroundColor(mClock.weekColor);
        if (fromSecondViewItemClick) {
            ClockChooseModel model = (ClockChooseModel) object;
            for (int i = 0; i < mClockWeekDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClockWeekDatas.get(i);
                clockChooseModel.setSelectedState(model.getIndexOfGroup() == i);
            }
            mClockWeekAdapter.notifyDataSetChanged();
            // Entry 0 hides the week; entry n shows it with weekStyle n-1.
            if (model.getIndexOfGroup() == 0) {
                mTvWeek.setText(getString(R.string.not_showing));
                mClock.showWeek = false;
            } else {
                mTvWeek.setText(ScEditResHelper.getWeekTypeByIndex(model.getIndexOfGroup()));
                mClock.showWeek = true;
                mClock.weekStyle = model.getIndexOfGroup() - 1;
            }
            mScProgramDelegate.updateNode(mClock);

        } else {
            int index = ScEditResHelper.getClockWeekIndex(mClock.showWeek, mClock
                    .weekStyle);
            for (int i = 0; i < mClockWeekDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClockWeekDatas.get(i);
                clockChooseModel.setSelectedState(index == i);
            }

            mSecondFirstType = SecondViewMenu.WEEK_STYLE;
            mSecondSecondType = SecondViewMenu.WEEK_COLOR;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockWeekAdapter);
            mClockWeekAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(mSecondFirstType);
            mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                    getString(R.string.week), "");
        }
    }

    /**
     * Line count maps straight to the list index with no offset, and only the first tab is used.
     */
    private void handleSingleLineTypeState(boolean fromSecondViewItemClick, Object object) {
        if (checkVarIllegal()) {
            return;
        }
        lazyInitClockSingleLineAdapter();
        if (fromSecondViewItemClick) {
            ClockChooseModel model = (ClockChooseModel) object;
            for (int i = 0; i < mClockSingleLineDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClockSingleLineDatas.get(
                        i);
                clockChooseModel.setSelectedState(model.getIndexOfGroup() == i);
            }
            mClockSingleLineAdapter.notifyDataSetChanged();
            mTvNumberClockShowMode.setText(ScEditResHelper.getSingleLineTypeByIndex(
                    model.getIndexOfGroup()));
            // For example, tapping entry 2 stores lineCount 2 and hides the date/week switch row;
            // any other entry shows it again.
            mClock.lineCount = model.getIndexOfGroup();
            if (mClock.lineCount == 2) {
                mVDateWeekChange.setVisibility(View.GONE);
            } else {
                mVDateWeekChange.setVisibility(View.VISIBLE);
            }
            mScProgramDelegate.updateNode(mClock);
        } else {
            for (int i = 0; i < mClockSingleLineDatas.size(); i++) {
                ClockChooseModel clockChooseModel = (ClockChooseModel) mClockSingleLineDatas.get(
                        i);
                clockChooseModel.setSelectedState(mClock.lineCount == i);
            }
            mSecondFirstType = SecondViewMenu.NUMBER_SHOW_MODE;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockSingleLineAdapter);
            mClockSingleLineAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(SecondViewMenu.NUMBER_SHOW_MODE);
            mScProgramDelegate.toggleSecondAttrsMenu(true, false,
                    getString(R.string.show_mode), "");
        }
    }

    /**
     * With the flag true it applies the tapped colour to the field chosen by mSecondSecondType;
     * with false it syncs the swatch and the palette selection to that field's stored colour.
     */
    private void handleFontColorState(boolean fromSecondViewItemClick, Object object) {
        if (checkVarIllegal()) {
            return;
        }
        lazyInitFontColorAdapter();
        if (fromSecondViewItemClick) {
            ColorModel model = (ColorModel) object;
            // Selection is by equal colour strings, so entries with the same string are all
            // marked.
            for (int i = 0; i < mFontColorDatas.size(); i++) {
                mFontColorDatas.get(i).setSelectState(
                        mFontColorDatas.get(i).getColor().equals(model.getColor()));
            }
            mFontColorAdapter.notifyDataSetChanged();
            // Only the three colour menu types write a field; any other type changes nothing, but
            // the clock node is still pushed.
            switch (mSecondSecondType) {
                case DATE_COLOR:
                    mClock.dateColor = Color.parseColor(model.getColor());
                    mFontCurrentColor.setBackgroundColor(mClock.dateColor);
                    break;
                case WEEK_COLOR:
                    mClock.weekColor = Color.parseColor(model.getColor());
                    mFontCurrentColor.setBackgroundColor(mClock.weekColor);
                    break;
                case TIME_COLOR:
                    mClock.timeColor = Color.parseColor(model.getColor());
                    mFontCurrentColor.setBackgroundColor(mClock.timeColor);
                    break;
                default:
                    break;
            }
            mScProgramDelegate.updateNode(mClock);
        } else {
            // The current colour is read from the field chosen by mSecondSecondType; a value of 0
            // is shown as red and is not written back. For example, dateColor 0 paints a red
            // swatch and selects any palette entry whose parsed value equals Color.RED.
            int fontCurrentColor = 0;
            switch (mSecondSecondType) {
                case DATE_COLOR:
                    fontCurrentColor = mClock.dateColor;
                    break;
                case WEEK_COLOR:
                    fontCurrentColor = mClock.weekColor;
                    break;
                case TIME_COLOR:
                    fontCurrentColor = mClock.timeColor;
                    break;
                default:
                    break;
            }
            if (fontCurrentColor == 0) {
                fontCurrentColor = Color.RED;
            }
            mFontCurrentColor.setBackgroundColor(fontCurrentColor);
            for (int i = 0; i < mFontColorDatas.size(); i++) {
                ColorModel colorModel = mFontColorDatas.get(i);
                // Palette entries are colour strings, so each is parsed to an int before it is
                // compared with the stored colour.
                if (Color.parseColor(colorModel.getColor()) == fontCurrentColor) {
                    colorModel.setSelectState(true);
                } else {
                    colorModel.setSelectState(false);
                }
            }
            mFontColorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancelBorderItemClick(CancelBorderTypeModel model) {
        if (checkVarIllegal()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            RecyclerViewDataModel baseModel = mBorderTypeDatas.get(i);
            if (baseModel instanceof BorderTypeModel) {
                BorderTypeModel borderTypeModel = (BorderTypeModel) baseModel;
                borderTypeModel.setSelectedState(false);
            }
        }
        mBorderTypeAdapter.notifyDataSetChanged();
        mCurrentBorderBitmap = null;
        controlBorderInfoShowState();
        mBorder.enable = false;
        mScProgramDelegate.updateNode(mBorder);
    }

    @Override
    public void onChooseBorderItemCLick(BorderTypeModel model) {
        if (checkVarIllegal()) {
            return;
        }
        Bitmap bmp = (Bitmap) model.getBorderInfo().get("value");
        int size = bmp.getHeight() / 6;
        if (mClockArea.width - 2 * size < 8 || mClockArea.height - 2 * size < 8) {
            ToastUtil.show(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
            return;
        }
        // The first entry of the border list must be the cancel entry; any other type there makes
        // this cast throw ClassCastException.
        CancelBorderTypeModel cancelBorderTypeModel =
                (CancelBorderTypeModel) mBorderTypeDatas.get(0);
        cancelBorderTypeModel.setSelectedState(false);
        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            RecyclerViewDataModel baseModel = mBorderTypeDatas.get(i);
            if (baseModel instanceof BorderTypeModel) {
                BorderTypeModel borderTypeModel = (BorderTypeModel) baseModel;
                // An entry is identified by its group id together with its index within that
                // group.
                if (borderTypeModel.getGroupId() == model.getGroupId() &&
                        borderTypeModel.getIndexOfGroup() == model.getIndexOfGroup()) {
                    borderTypeModel.setSelectedState(true);
                    mBorder.enable = true;
                    mBorder.path =
                            borderTypeModel.getBorderInfo().get("fullPath").toString();
                    // The stored border image is the source scaled to one sixth on each axis, and
                    // its size sets length and size; for example a 288x48 source becomes 48x8,
                    // giving length 48 and size 8.
                    Bitmap newBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 6,
                            bmp.getHeight() / 6, true);
                    mBorder.image = newBmp;
                    mBorder.length = newBmp.getWidth();
                    mBorder.size = newBmp.getHeight();
                } else {
                    borderTypeModel.setSelectedState(false);
                }
            }
        }
        mBorderTypeAdapter.notifyDataSetChanged();
        // The preview keeps the unscaled bitmap, while the Border node holds the scaled one.
        mCurrentBorderBitmap = bmp;
        controlBorderInfoShowState();
        mScProgramDelegate.updateNode(mBorder);
    }

    @Override
    public void onEffectItemClick(BorderEffectModel model) {
        if (checkVarIllegal()) {
            return;
        }
        for (int i = 0; i < mBorderSettingsDatas.size(); i++) {
            RecyclerViewDataModel recyclerViewDataModel = mBorderSettingsDatas.get(i);
            if (recyclerViewDataModel instanceof BorderEffectModel) {
                BorderEffectModel borderEffectModel =
                        (BorderEffectModel) recyclerViewDataModel;
                borderEffectModel.setSelectedState(
                        borderEffectModel.getValue() == model.getValue());
            }
        }
        mBorderSettingsAdapter.notifyDataSetChanged();
        mBorder.effects = model.getValue();
        mScProgramDelegate.updateNode(mBorder);
    }

    @Override
    public void onNumberChooseItemPosition(NumberChooseModel model, int position) {
        if (checkVarIllegal()) {
            return;
        }
        // Assumes the speed picker is the second entry of the border settings list, as built by
        // getBorderSettingModels.
        NumberChooseModel numberChooseModel =
                (NumberChooseModel) mBorderSettingsDatas.get(1);
        numberChooseModel.setMiddleIndex(position);
        // The picker position indexes the border speed list, so position and list must agree in
        // length and order.
        mBorder.speed =
                (Integer) ScEditResHelper.getBorderEffectSpeedValueList().get(position);
        mScProgramDelegate.updateNode(mBorder);
    }

    @Override
    public void onEffectItemClick(BackgroundModel model) {
        if (checkVarIllegal()) {
            return;
        }
        for (int i = 0; i < mBackgroundEffectDatas.size(); i++) {
            RecyclerViewDataModel recyclerViewDataModel = mBackgroundEffectDatas.get(i);
            if (recyclerViewDataModel instanceof BackgroundModel) {
                BackgroundModel backgroundModel =
                        (BackgroundModel) recyclerViewDataModel;
                backgroundModel.setSelectedState(
                        backgroundModel.getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        mBackgroundEffectAdapter.notifyDataSetChanged();
        if (model.getIndexOfGroup() == 0) {
            mBackground.enable = false;
        } else {
            mBackground.enable = true;
            mBackground.effects = model.getIndexOfGroup() - 1;
            Log.d(TAG, "onEffectItemClick: " + mBackground.effects);
        }
        mScProgramDelegate.updateNode(mBackground);
        controlBackgroundInfoShowState();
    }

    /**
     * Returns true when the delegate or any of the four models is missing; callers treat true as
     * "do nothing".
     */
    private boolean checkVarIllegal() {
        return (mScProgramDelegate == null || mClockArea == null || mClock == null || mBorder
                == null || mBackground == null);
    }

    /**
     * Delivered on the main thread; a set flag shows the option page and a cleared flag returns to
     * the summary page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(ScProgramWidgetMenuToggleEvent event) {
        if (event.isSubAttrsMenuShowFlag()) {
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        } else {
            pageSwitchingByPageIndex(0, mFirstView, mSecondView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters once the views are gone, so events no longer reach views that no longer
        // exist.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must run before any handler does real work, since the models set here are what
     * checkVarIllegal tests. Adapters already built keep the lists they were created with.
     */
    public void setClockArea(ClockArea clockArea) {
        mClockArea = clockArea;
        mClock = clockArea.getClock();
        mBorder = clockArea.border;
        mBackground = clockArea.background;
    }

    /**
     * One constant for each list the second page can show; style lists pair with a colour list,
     * and border and background each pair a type or effect list with a settings list.
     */
    private enum SecondViewMenu {
        TIME_ZONE,
        FONT_SIZE,
        CLOCK_STYLE,
        DATE_STYLE,
        DATE_COLOR,
        WEEK_STYLE,
        WEEK_COLOR,
        TIME_STYLE,
        TIME_COLOR,
        NUMBER_SHOW_MODE,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS
    }
}
