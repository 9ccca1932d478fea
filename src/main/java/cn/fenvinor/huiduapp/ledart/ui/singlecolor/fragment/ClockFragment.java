/*
 * Edits the settings of one clock area on two pages: a scrolling page of summary rows, and a
 * second page with a two-button left menu and one shared RecyclerView whose layout manager and
 * adapter are swapped for each option. A row click calls a show or apply method with isClick
 * false, which marks the current value in that option's list and slides to the second page. An
 * adapter callback calls the same apply method with isClick true, which writes the choice into the
 * Clock, Border or Background taken from setClockArea, updates the row label and passes the
 * changed model to delegate.showData. currentPage and settingPage record which lists the two menu
 * buttons open, and settingPage also picks which clock colour a colour click changes. Item lists
 * and adapters are built on first use and then reused, and the methods that touch the models or
 * the views they fill do nothing until setClockArea and delegate have supplied every model.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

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
import cn.fenvinor.huiduapp.ledart.adapter.MenuSelectAdapter;
import cn.fenvinor.huiduapp.ledart.entity.holder.FlagHolder;
import cn.fenvinor.huiduapp.ledart.ui.dialog.ItemSelectPopup;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BackgroundAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.ClockChooseAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.ColorAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter2;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.FontSizeAdapter;
import cn.fenvinor.huiduapp.ledart.util.ItemModelBuilder;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ClockChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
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
 * Implements the callback interface of each option adapter, so clicks in the shared list arrive in
 * the apply and on methods below; each adapter receives this fragment through setListener when its
 * load method builds it.
 */
public class ClockFragment extends SlideFragment implements BackgroundAdapter.OnBackgroundClickListener, DetailSettingAdapter2.DetailSettingListener,
        BorderTypeAdapter.BorderTypeListener, ColorAdapter.ColorListener, FontSizeAdapter.FontSizeListener, ClockChooseAdapter.ClockChooseListener
{

    /**
     * Set only by setClockArea, together with clock, border and background taken from it. Its
     * width and height limit which border images onBorderTypeClick accepts.
     */
    private ClockArea clockArea;
    private Clock clock;
    private Border border;
    /**
     * Full-size bitmap of the chosen border, shown in the border row; null makes refreshBorderView
     * show the no-border text instead.
     */
    private Bitmap borderBitmap;
    private Background background;

    /**
     * First page; slideViews(1, ...) is called to show secondMenuView in its place, and
     * handleMessage also calls slideViews(0, ...) to go back.
     */
    private View scrollViewFirst;
    private View secondMenuView;
    private View secondLeftMenu;
    private View menu0Layout;
    private View menu1Layout;
    private ImageView menu0Icon;
    private ImageView menu1Icon;
    private View menuDivider;
    /**
     * One list reused by every option page; each page sets its own layout manager and adapter on
     * it before showing it.
     */
    private RecyclerView recyclerView;

    private ImageView classicImage;
    private ImageView numericImage;
    private View timeZoneRow;
    private View fontSizeRow;
    private View clockStyleRow;
    private View dateRow;
    private View weekRow;
    private View timeRow;
    private View numberShowModeRow;
    private View numberSpaceRow;
    private View dateWeekChangeRow;

    private TextView timeZoneValue;
    private TextView fontSizeValue;
    private TextView clockStyleValue;
    private TextView dateValue;
    private TextView weekValue;
    private TextView timeValue;
    private TextView numberShowModeValue;
    private TextView numberSpaceValue;
    private CustomSwitch dateWeekSwitch;

    private TextView borderValue;
    private ImageView borderImage;
    private TextView backgroundValue;

    /**
     * Display names that refreshBackgroundView reads at position background.effects.
     */
    private List<String> effectNames;

    /**
     * Three managers for the one RecyclerView: linear for plain option lists, three columns for
     * background effects, six columns for colours and font sizes. They are created once per view
     * and swapped with setLayoutManager.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager3;
    private GridLayoutManager gridLayoutManager6;

    /**
     * Names a second-page list; updateMenuState styles the left menu for each value, and the two
     * fields below record what each menu button reopens.
     */
    private enum PageType
    {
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

    /**
     * List that menu 0 reopens through showSecondaryList; only DATE_STYLE, WEEK_STYLE, TIME_STYLE,
     * BORDER_TYPE and BACKGROUND_EFFECT have a branch there.
     */
    private PageType currentPage;
    /**
     * List that menu 1 opens through showSettingsList; on the three colour pages it also tells
     * applyColor which clock colour to write.
     */
    private PageType settingPage;

    /**
     * Each list and adapter pair below is built by its load method on first use and kept, so
     * selection flags set on the items persist between visits to a page.
     */
    private List<RecyclerViewDataModel> timeZoneItems;
    private ClockChooseAdapter timeZoneAdapter;

    private List<FontSizeModel> fontSizeItems;
    private FontSizeAdapter fontSizeAdapter;

    private List<RecyclerViewDataModel> clockStyleItems;
    private ClockChooseAdapter clockStyleAdapter;

    private List<RecyclerViewDataModel> timeItems;
    private ClockChooseAdapter timeAdapter;

    private List<RecyclerViewDataModel> dateItems;
    private ClockChooseAdapter dateAdapter;

    private List<RecyclerViewDataModel> weekItems;
    private ClockChooseAdapter weekAdapter;

    private List<RecyclerViewDataModel> numberShowItems;
    private ClockChooseAdapter numberShowAdapter;

    /**
     * A single colour list serves the date, week and time colour pages; applyColor re-marks the
     * selected entry for whichever of them is open.
     */
    private List<ColorModel> colorItems;
    private ColorAdapter colorAdapter;

    /**
     * refreshBorderBitmap can replace borderTypeItems and set this adapter to null, so
     * loadBorderTypeList then wraps the new list in a new adapter.
     */
    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeItems;

    private DetailSettingAdapter2 borderSettingsAdapter;
    private List<RecyclerViewDataModel> borderSettingsItems;

    private BackgroundAdapter backgroundEffectAdapter;
    private List<RecyclerViewDataModel> backgroundEffectItems;

    /**
     * Created once, but loadBackgroundSettingsList hands it freshly built items on every call.
     */
    private DetailSettingAdapter backgroundSettingsAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Registers with EventBus before inflating, so FlagHolder events can slide the pages as
        // soon as the view exists; onDestroyView unregisters.
        initData();
        View view=inflater.inflate(R.layout.fragment_clock,container,false);
        return view;
    }

    private void initData() {
        // The isRegistered check stops a recreated view from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        effectNames = OptionLists.getEffectNames();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //find view
        {
            scrollViewFirst = view.findViewById(R.id.scroll_view_first);
            secondMenuView = view.findViewById(R.id.fl_second);
            classicImage = view.findViewById(R.id.img_classic);
            numericImage = view.findViewById(R.id.img_numeric);
            timeZoneRow = view.findViewById(R.id.ll_time_zone);
            fontSizeRow = view.findViewById(R.id.ll_font_size);
            clockStyleRow = view.findViewById(R.id.ll_clock_style);
            dateRow = view.findViewById(R.id.ll_date);
            weekRow = view.findViewById(R.id.ll_week);
            timeRow = view.findViewById(R.id.ll_time);
            numberShowModeRow = view.findViewById(R.id.ll_number_show_mode);
            numberSpaceRow = view.findViewById(R.id.ll_number_space);
            dateWeekChangeRow = view.findViewById(R.id.rl_date_week_change);

            timeZoneValue = view.findViewById(R.id.tv_time_zone_info_right);
            fontSizeValue = view.findViewById(R.id.tv_font_size_info_right);
            clockStyleValue = view.findViewById(R.id.tv_clock_style_info_right);
            dateValue = view.findViewById(R.id.tv_date_info_right);
            weekValue = view.findViewById(R.id.tv_week_info_right);
            timeValue = view.findViewById(R.id.tv_time_info_right);
            numberShowModeValue = view.findViewById(R.id.tv_number_show_mode_info_right);
            numberSpaceValue = view.findViewById(R.id.tv_number_space_info_right);
            dateWeekSwitch = view.findViewById(R.id.switch_date_week_change);
            borderValue = view.findViewById(R.id.tv_border_info_right);
            borderImage = view.findViewById(R.id.img_border_info_right);
            backgroundValue = view.findViewById(R.id.tv_background_info_right);

            // The left menu, its buttons, icons, divider and the recycler view are looked up
            // inside secondMenuView; the rows and labels above come from the fragment's root view.
            secondLeftMenu = secondMenuView.findViewById(R.id.second_left_menu);
            menu0Layout = secondMenuView.findViewById(R.id.fl_menu_0);
            menu1Layout = secondMenuView.findViewById(R.id.fl_menu_1);
            menu0Icon = secondMenuView.findViewById(R.id.img_menu_0);
            menu1Icon = secondMenuView.findViewById(R.id.img_menu_1);
            menuDivider = secondMenuView.findViewById(R.id.v_menu_1);
            recyclerView = secondMenuView.findViewById(R.id.recycler_view);

            // The layout managers use the activity as context.
            linearLayoutManager = new LinearLayoutManager(getActivity());
            gridLayoutManager3 = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager6 = new GridLayoutManager(getActivity(), 6);
        }

        //add listener
        {
            classicImage.setOnClickListener(this::onClassicClick);
            numericImage.setOnClickListener(this::onNumericClick);
            timeZoneRow.setOnClickListener(this::onTimeZoneClick);
            fontSizeRow.setOnClickListener(this::onFontSizeRowClick);
            clockStyleRow.setOnClickListener(this::onClockStyleClick);
            dateRow.setOnClickListener(this::onDateRowClick);
            weekRow.setOnClickListener(this::onWeekRowClick);
            timeRow.setOnClickListener(this::onTimeRowClick);
            numberShowModeRow.setOnClickListener(this::onNumberShowModeClick);
            numberSpaceRow.setOnClickListener(this::onNumberSpaceClick);
            // Same view id as dateWeekSwitch; toggling it writes clock.changePosition through
            // setChangePosition.
            CustomSwitch switchDateWeekPosition = view.findViewById(R.id.switch_date_week_change);
            switchDateWeekPosition.setOnCheckedChangeListener(this::onDateWeekChanged);
            view.findViewById(R.id.rl_border).setOnClickListener(this::onBorderClick);
            view.findViewById(R.id.rl_background).setOnClickListener(this::onBackgroundRowClick);

            menu0Layout.setOnClickListener(this::onMenu0Click);
            menu1Layout.setOnClickListener(this::onMenu1Click);

        }

        // Fills every first-page label from the models; if setClockArea has not been called yet
        // this returns without touching anything.
        refreshClockInfo();
    }

    /**
     * Both clock-type images call setClockType, which also resets the date and week visibility.
     */
    private void onClassicClick(View view) {
        setClockType(true);
    }

    private void onNumericClick(View view) {
        setClockType(false);
    }

    /**
     * Each row handler opens its option page by calling the matching apply method with isClick
     * false.
     */
    private void onTimeZoneClick(View view) {
        showTimeZonePage();
    }

    private void onFontSizeRowClick(View view) {
        showFontSizePage();
    }

    private void onClockStyleClick(View view) {
        showClockStylePage();
    }

    private void onDateRowClick(View view) {
        showDatePage();
    }

    private void onWeekRowClick(View view) {
        showWeekPage();
    }

    private void onTimeRowClick(View view) {
        showTimePage();
    }

    private void onNumberShowModeClick(View view) {
        showNumberShowPage();
    }

    private void onNumberSpaceClick(View view) {
        showNumberSpacePicker();
    }

    /**
     * Changes only clock.changePosition; the row itself is shown or hidden by the line count.
     */
    private void onDateWeekChanged(CustomSwitch cs, boolean isChecked) {
        setChangePosition(isChecked);
    }

    private void onBorderClick(View view) {
        showBorderSettingPage();
    }

    private void onBackgroundRowClick(View view) {
        showBackgroundEffectPage();
    }

    /**
     * Menu 0 shows the list named by currentPage and menu 1 the list named by settingPage; a page
     * with no branch in those methods leaves the list as it is.
     */
    private void onMenu0Click(View v) {
        showSecondaryList();
    }

    private void onMenu1Click(View v) {
        showSettingsList();
    }

    /**
     * Every load method returns early until the models are set, then builds its items from the
     * current model once; later calls reuse the adapter and its items.
     */
    private void loadTimeZoneList() {
        if (isNotReady()) {
            return;
        }

        if (timeZoneAdapter == null) {
            timeZoneItems = ItemModelBuilder.buildTimezoneItems(clock);
            timeZoneAdapter = new ClockChooseAdapter(getActivity(), timeZoneItems);
            timeZoneAdapter.setListener(this);
        }
    }

    private void loadFontSizeList() {
        if (isNotReady()) {
            return;
        }

        if (fontSizeAdapter == null) {
            fontSizeItems = OptionLists.getFontSizeModels();
            fontSizeAdapter = new FontSizeAdapter(getActivity(), fontSizeItems);
            fontSizeAdapter.setListener(this);
        }
    }

    private void loadClockStyleList() {
        if (isNotReady()) {
            return;
        }

        if (clockStyleAdapter == null) {
            clockStyleItems = ItemModelBuilder.buildClockStyleItems(clock);
            clockStyleAdapter = new ClockChooseAdapter(getActivity(), clockStyleItems);
            clockStyleAdapter.setListener(this);
        }
    }

    private void loadTimeList() {
        if (isNotReady()) {
            return;
        }

        if (timeAdapter == null) {
            timeItems = ItemModelBuilder.buildClockTimeItems(clock);
            timeAdapter = new ClockChooseAdapter(getActivity(), timeItems);
            timeAdapter.setListener(this);
        }
    }

    private void loadDateList() {
        if (isNotReady()) {
            return;
        }

        if (dateAdapter == null) {
            dateItems = ItemModelBuilder.buildClockDateItems(clock);
            dateAdapter = new ClockChooseAdapter(getActivity(), dateItems);
            dateAdapter.setListener(this);
        }
    }

    private void loadWeekList() {
        if (isNotReady()) {
            return;
        }

        if (weekAdapter == null) {
            weekItems = ItemModelBuilder.buildClockWeekItems(clock);
            weekAdapter = new ClockChooseAdapter(getActivity(), weekItems);
            weekAdapter.setListener(this);
        }
    }

    /**
     * Called only from applyLineCount, which checks readiness before calling it.
     */
    private void loadNumberShowList() {
        if (numberShowAdapter == null) {
            numberShowItems = ItemModelBuilder.buildClockLineItems(clock);
            numberShowAdapter = new ClockChooseAdapter(getActivity(), numberShowItems);
            numberShowAdapter.setListener(this);
        }
    }

    private void loadColorList() {
        if (isNotReady()) {
            return;
        }

        if (colorAdapter == null) {
            // The colour choices depend on the colour and gray levels delegate reports when this
            // list is first built.
            colorItems = OptionLists.getColorModels(delegate.getColorLevel(), delegate.getGrayLevel());
            colorAdapter = new ColorAdapter(getActivity(), colorItems);
            colorAdapter.setListener(this);
        }
    }

    private void loadBorderTypeList() {
        if (isNotReady()) {
            return;
        }

        // Items and adapter are checked separately because refreshBorderBitmap replaces
        // borderTypeItems and clears borderTypeAdapter; the next call then wraps the rebuilt list.
        if (borderTypeItems == null) {
            borderTypeItems = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
        }

        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeItems);
            borderTypeAdapter.setListener(this);
        }
    }

    private void loadBorderSettingsList() {
        if (isNotReady()) {
            return;
        }

        if (borderSettingsAdapter == null) {
            borderSettingsItems = ItemModelBuilder.buildBorderEffectItems(border);
            borderSettingsAdapter = new DetailSettingAdapter2(getActivity(), borderSettingsItems);
            borderSettingsAdapter.setListener(this);
        }
    }

    private void loadBackgroundEffectList() {
        if (isNotReady()) {
            return;
        }

        if (backgroundEffectAdapter == null) {
            backgroundEffectItems = ItemModelBuilder.buildBackgroundItems(background);
            backgroundEffectAdapter = new BackgroundAdapter(getActivity(), backgroundEffectItems);
            backgroundEffectAdapter.setListener(this);
        }

    }

    /**
     * Unlike the other loaders, the items are rebuilt on every call, so the list always reflects
     * the background's current speed, image and colour.
     */
    private void loadBackgroundSettingsList() {
        if (isNotReady()) {
            return;
        }

        if (backgroundSettingsAdapter == null) {
            backgroundSettingsAdapter = new DetailSettingAdapter(getActivity());
            // Each callback re-checks readiness, writes one background field and pushes the whole
            // background through delegate.showData.
            backgroundSettingsAdapter.setListener(new DetailSettingAdapter.OnDetailValueChangedListener() {
                @Override
                public void onSpeedChanged(int speed) {
                    if (isNotReady()) {
                        return;
                    }
                    background.speed = speed;
                    delegate.showData(background);
                }

                @Override
                public void onImageChanged(int image) {
                    if (isNotReady()) {
                        return;
                    }
                    background.image = image;
                    delegate.showData(background);
                }

                @Override
                public void onColorChanged(int imageColor) {
                    if (isNotReady()) {
                        return;
                    }
                    background.imageColor = imageColor;
                    delegate.showData(background);
                }
            });
        }

        List<RecyclerViewDataModel> backgroundOptionItems = ItemModelBuilder.buildBackgroundOptionItems(background, delegate.getColorLevel(), delegate.getGrayLevel());
        backgroundSettingsAdapter.setItems(backgroundOptionItems);
        backgroundSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a clock type picked from the two images on the first page.
     */
    private void setClockType(boolean classic) {
        if (isNotReady()) {
            return;
        }

        // Classic gets type 1 with date and week hidden; numeric gets type 0 with both shown, so
        // switching type overrides an earlier not-shown choice. Labels are refreshed before the
        // clock is pushed.
        clock.type = classic ? 1 : 0;
        clock.showDate = !classic;
        clock.showWeek = !classic;
        refreshClockInfo();
        delegate.showData(clock);
    }

    private void showTimeZonePage() {
        applyTimeZone(false, null);
    }

    private void showFontSizePage() {
        applyFontSize(false, null);
    }

    private void showClockStylePage() {
        applyClockStyle(false, null);
    }

    private void showDatePage() {
        applyDateStyle(false, null);
    }

    private void showWeekPage() {
        applyWeekStyle(false, null);
    }

    private void showTimePage() {
        applyTimeStyle(false, null);
    }

    private void showNumberShowPage() {
        applyLineCount(false, null);
    }

    /**
     * Opens a popup of spacing values anchored to the spacing label instead of sliding to the
     * second page.
     */
    private void showNumberSpacePicker() {
        if (isNotReady()) {
            return;
        }

        final ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        // The popup size is given in dp and converted to pixels for the screen density.
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 154));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 162));
        final List<String> spaceList = OptionLists.getZeroToTen();
        // Finds the entry whose text equals the current space, e.g. space 4 matches the entry "4";
        // if none matches, the first entry stays checked.
        int checkedItem = 0;
        for (int i = 0; i < spaceList.size(); i++) {
            if (String.valueOf(clock.space).equals(spaceList.get(i))) {
                checkedItem = i;
                break;
            }
        }
        // The callback passes the chosen position to applySpace, which parses the entry text.
        itemSelectPopup.showItems(spaceList, checkedItem, index -> {
            applySpace(spaceList, index);
        }, MenuSelectAdapter.SelectType.CLOCK_SPACE);
        itemSelectPopup.scrollToItem(checkedItem);
        itemSelectPopup.showAboveLeft(numberSpaceValue);
    }

    private void applySpace(List<String> spaceList, int position) {
        if (isNotReady()) {
            return;
        }

        // The entry text is parsed back to the int stored in clock.space, and the same text
        // becomes the row label.
        int space = Integer.parseInt(spaceList.get(position));
        clock.space = space;
        delegate.showData(clock);
        numberSpaceValue.setText(spaceList.get(position));
    }

    private void setChangePosition(boolean change) {
        if (isNotReady()) {
            return;
        }

        clock.changePosition = change;
        delegate.showData(clock);
    }

    /**
     * Sets both page fields first because showSecondaryList and later menu clicks read them;
     * border types then sit under menu 0 and border effect settings under menu 1.
     */
    private void showBorderSettingPage() {
        if (isNotReady()) {
            return;
        }

        currentPage = PageType.BORDER_TYPE;
        settingPage = PageType.BORDER_SETTINGS;

        showSecondaryList();
        slideViews(1, scrollViewFirst, secondMenuView);
        delegate.showDialog(true, false, getString(R.string.border_setting_title), "");
    }

    /**
     * Same scheme as the border page: background effects under menu 0, background settings under
     * menu 1.
     */
    private void showBackgroundEffectPage() {
        if (isNotReady()) {
            return;
        }

        currentPage = PageType.BACKGROUND_EFFECT;
        settingPage = PageType.BACKGROUND_SETTINGS;

        showSecondaryList();
        slideViews(1, scrollViewFirst, secondMenuView);
        delegate.showDialog(true, false, getString(R.string.background_setting_title), "");
    }

    /**
     * Loads the adapter for currentPage and shows it; background effects use the three-column
     * grid, the other pages the linear layout.
     */
    private void showSecondaryList() {
        if (currentPage == PageType.DATE_STYLE) {
            loadDateList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(dateAdapter);
            updateMenuState(PageType.DATE_STYLE);
        } else if (currentPage == PageType.WEEK_STYLE) {
            loadWeekList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(weekAdapter);
            updateMenuState(PageType.WEEK_STYLE);
        } else if (currentPage == PageType.TIME_STYLE) {
            loadTimeList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(timeAdapter);
            updateMenuState(PageType.TIME_STYLE);
        } else if (currentPage == PageType.BORDER_TYPE) {
            loadBorderTypeList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderTypeAdapter);
            updateMenuState(PageType.BORDER_TYPE);
        } else if (currentPage == PageType.BACKGROUND_EFFECT) {
            loadBackgroundEffectList();
            recyclerView.setLayoutManager(gridLayoutManager3);
            recyclerView.setAdapter(backgroundEffectAdapter);
            updateMenuState(PageType.BACKGROUND_EFFECT);
        }
    }

    /**
     * Shows the list for settingPage; the colour pages also call applyColor(false, null) to mark
     * the stored date, week or time colour and tint the divider.
     */
    private void showSettingsList() {
        if (settingPage == PageType.DATE_COLOR) {
            loadColorList();
            recyclerView.setLayoutManager(gridLayoutManager6);
            recyclerView.setAdapter(colorAdapter);
            updateMenuState(PageType.DATE_COLOR);
            applyColor(false, null);
        } else if (settingPage == PageType.WEEK_COLOR) {
            loadColorList();
            recyclerView.setLayoutManager(gridLayoutManager6);
            recyclerView.setAdapter(colorAdapter);
            updateMenuState(PageType.WEEK_COLOR);
            applyColor(false, null);
        } else if (settingPage == PageType.TIME_COLOR) {
            loadColorList();
            recyclerView.setLayoutManager(gridLayoutManager6);
            recyclerView.setAdapter(colorAdapter);
            updateMenuState(PageType.TIME_COLOR);
            applyColor(false, null);
        } else if (settingPage == PageType.BORDER_SETTINGS) {
            loadBorderSettingsList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderSettingsAdapter);
            updateMenuState(PageType.BORDER_SETTINGS);
        } else if (settingPage == PageType.BACKGROUND_SETTINGS) {
            loadBackgroundSettingsList();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(backgroundSettingsAdapter);
            updateMenuState(PageType.BACKGROUND_SETTINGS);
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshClockInfo() {
        if (isNotReady()) {
            return;
        }

        // Type 1 is classic: it shows the clock style row and hides the rows for time, line mode,
        // spacing and date/week swap; otherwise the reverse, with the swap row also hidden when
        // lineCount is 2.
        boolean isClassic = clock.type == 1;
        classicImage.setImageResource(isClassic ? R.drawable.clock_style1_focused : R.drawable.clock_style1_unfocused);
        numericImage.setImageResource(isClassic ? R.drawable.clock_style2_unfocused : R.drawable.clock_style2_focused);
        classicImage.setAlpha(isClassic ? 1 : 0.6f);
        numericImage.setAlpha(isClassic ? 0.6f : 1);

        if (isClassic) {
            clockStyleRow.setVisibility(View.VISIBLE);
            dateRow.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            timeRow.setVisibility(View.GONE);
            numberShowModeRow.setVisibility(View.GONE);
            numberSpaceRow.setVisibility(View.GONE);
            dateWeekChangeRow.setVisibility(View.GONE);
            clockStyleValue.setText(OptionLists.getClassicClockStyleName(clock.clockStyle));
        } else {
            clockStyleRow.setVisibility(View.GONE);
            dateRow.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
            timeRow.setVisibility(View.VISIBLE);
            numberShowModeRow.setVisibility(View.VISIBLE);
            numberSpaceRow.setVisibility(View.VISIBLE);
            dateWeekChangeRow.setVisibility(clock.lineCount == 2 ? View.GONE : View.VISIBLE);
            dateWeekSwitch.setChecked(clock.changePosition);
            if (clock.showTime) {
                // timeStyle is stored from zero while list index 0 means not shown, so the lookup
                // adds 1; timeStyle 2 shows format 3, the same index applyTimeStyle passes when
                // item 3 is clicked.
                timeValue.setText(OptionLists.getTimeFormat(clock.timeStyle + 1));
            } else {
                timeValue.setText(getString(R.string.not_showing));
            }
            numberShowModeValue.setText(OptionLists.getLineMode(clock.lineCount));
            numberSpaceValue.setText(String.valueOf(clock.space));
        }

        // Recomputes the stored offset from the time zone id on every refresh without pushing it;
        // the next showData call carries it along.
        clock.timeZoneOffset = (int) OptionLists.getTimezoneValue(clock.timeZoneId);
        String timezoneName = OptionLists.getTimezoneName(clock.timeZoneId);
        timeZoneValue.setText(timezoneName);
        // Font size is shown with a px suffix, e.g. 16 becomes "16px".
        fontSizeValue.setText(clock.fontSize + "px");
        if (clock.showDate) {
            dateValue.setText(OptionLists.getDateFormat(clock.dateStyle + 1));
        } else {
            dateValue.setText(getString(R.string.not_showing));
        }
        if (clock.showWeek) {
            weekValue.setText(OptionLists.getWeekFormat(clock.weekStyle + 1));
        } else {
            weekValue.setText(getString(R.string.not_showing));
        }

        // Border and background rows are refreshed last; both read their own models.
        refreshBorderBitmap();
        refreshBackgroundView();
    }

    /**
     * Sets borderBitmap from the current border and redraws the border row.
     */
    private void refreshBorderBitmap() {
        if (isNotReady()) {
            return;
        }

        if (border.enable == false) {
            borderBitmap = null;
        } else {
            // Rebuilds the border items from the current border and clears the adapter, so the
            // next loadBorderTypeList wraps the new items.
            borderTypeItems = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
            borderTypeAdapter = null;
            // Scans for the BorderTypeModel whose fullPath equals border.path and takes its bitmap
            // for the preview; if no entry matches, borderBitmap keeps the value it had.
            for (int i = 0, size = borderTypeItems.size(); i < size; i++) {
                if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel borderTypeModel = (BorderTypeModel) borderTypeItems.get(i);
                    Map<String, Object> info = borderTypeModel.getBorderInfo();
                    String fullPath = info.get("fullPath").toString();
                    if (fullPath.equals(border.path)) {
                        borderBitmap = (Bitmap) info.get("value");
                        break;
                    }
                }
            }
        }

        refreshBorderView();
    }

    /**
     * Only shows either the no-border text or the preview image, never both; it needs the row
     * views but not the models.
     */
    private void refreshBorderView() {
        if (borderBitmap == null) {
            borderValue.setVisibility(View.VISIBLE);
            borderImage.setVisibility(View.GONE);
            borderValue.setText(getString(R.string.no_border));
        } else {
            borderValue.setVisibility(View.GONE);
            borderImage.setVisibility(View.VISIBLE);
            borderImage.setImageBitmap(borderBitmap);
        }
    }

    private void refreshBackgroundView() {
        if (isNotReady()) {
            return;
        }

        // background.effects indexes effectNames, e.g. effects 2 shows effectNames.get(2); enabled
        // and disabled backgrounds get different text colours.
        String backgroundText = background.enable ? effectNames.get(background.effects) : getString(R.string.no_background);
        if (background.enable) {
            backgroundValue.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundValue.setTextColor(Color.parseColor("#999999"));
        }
        backgroundValue.setText(backgroundText);
    }

    /**
     * Resets the left menu to its default look, both buttons shown and divider hidden, then
     * adjusts it for the given page, so no state from the previous page survives.
     */
    private void updateMenuState(PageType pageType)
    {
        secondLeftMenu.setVisibility(View.VISIBLE);
        menu0Layout.setVisibility(View.VISIBLE);
        menu1Layout.setVisibility(View.VISIBLE);
        menu0Layout.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        menu1Layout.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        menuDivider.setVisibility(View.GONE);

        switch (pageType)
        {
            // The time zone list has no second list, so the whole left menu is hidden.
            case TIME_ZONE:
                secondLeftMenu.setVisibility(View.GONE);
                break;

            // Font size has only the settings button.
            case FONT_SIZE:
                menu0Layout.setVisibility(View.GONE);
                menu1Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu1Icon.setImageResource(R.drawable.font_size_selected);
                break;

            // These pages have only menu 0.
            case CLOCK_STYLE:
            case NUMBER_SHOW_MODE:
                menu0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Icon.setImageResource(R.drawable.menu_more_selected);
                menu1Layout.setVisibility(View.GONE);
                break;

            // The divider shows only on the date, week and time pages, where the apply methods
            // tint it with the current colour.
            case DATE_STYLE:
            case WEEK_STYLE:
            case TIME_STYLE:
                menu0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Icon.setImageResource(R.drawable.menu_more_selected);
                menu1Icon.setImageResource(R.drawable.menu_font_unselected);
                menuDivider.setVisibility(View.VISIBLE);
                break;

            case DATE_COLOR:
            case WEEK_COLOR:
            case TIME_COLOR:
                menu1Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Icon.setImageResource(R.drawable.menu_more_unselected);
                menu1Icon.setImageResource(R.drawable.menu_font_selected);
                menuDivider.setVisibility(View.VISIBLE);
                break;

            // Border and background pages keep both buttons; the selected icon marks which of
            // their two lists is showing.
            case BORDER_TYPE:
                menu0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Icon.setImageResource(R.drawable.menu_border_selected);
                menu1Icon.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;

            case BORDER_SETTINGS:
                menu1Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Icon.setImageResource(R.drawable.menu_border_unselected);
                menu1Icon.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;

            case BACKGROUND_EFFECT:
                menu0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Icon.setImageResource(R.drawable.menu_background_selected);
                menu1Icon.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;

            case BACKGROUND_SETTINGS:
                menu1Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Icon.setImageResource(R.drawable.menu_background_unselected);
                menu1Icon.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
        }
    }

    /**
     * Adapter callbacks route to the same apply methods as the row clicks, with isClick true and
     * the clicked item.
     */
    @Override
    public void onTimezoneClick(ClockChooseModel data) {
        applyTimeZone(true, data);
    }

    @Override
    public void onFontSizeClick(FontSizeModel data) {
        applyFontSize(true, data);
    }

    @Override
    public void onClockStyleClick(ClockChooseModel data) {
        applyClockStyle(true, data);
    }

    @Override
    public void onTimeClick(ClockChooseModel data) {
        applyTimeStyle(true, data);
    }

    @Override
    public void onDateClick(ClockChooseModel data) {
        applyDateStyle(true, data);
    }

    @Override
    public void onWeekClick(ClockChooseModel data) {
        applyWeekStyle(true, data);
    }

    @Override
    public void onSingleLineClick(ClockChooseModel data) {
        applyLineCount(true, data);
    }

    @Override
    public void onColorClick(ColorModel data) {
        applyColor(true, data);
    }

    @SuppressLint("SetTextI18n")
    private void applyTimeZone(boolean isClick, Object data) {
        if (isNotReady()) {
            return;
        }

        // Makes sure timeZoneItems exists before either branch reads it.
        loadTimeZoneList();

        if (isClick) {
            ClockChooseModel item = (ClockChooseModel) data;
            // The clicked item's index in its group is both its list position and the index into
            // OptionLists.getTimezones(), so the same number marks the selection and fetches the
            // zone entry.
            int checkedPosition = item.getIndexOfGroup();

            for (int i = 0; i < timeZoneItems.size(); i++) {
                ((ClockChooseModel) timeZoneItems.get(i)).setSelectedState(checkedPosition == i);
            }
            timeZoneAdapter.notifyDataSetChanged();

            Map<String, Object> map = OptionLists.getTimezones().get(item.getIndexOfGroup());
            // The label is subName followed directly by name; id and value are parsed from their
            // string forms into timeZoneId and timeZoneOffset.
            timeZoneValue.setText(map.get("subName").toString() + map.get("name").toString());
            clock.timeZoneId = Integer.parseInt(map.get("id").toString());
            clock.timeZoneOffset = Integer.parseInt(map.get("value").toString());
            delegate.showData(clock);
        } else {
            // Opening the page marks the position OptionLists.getTimezonePosition gives for the
            // stored id.
            int checkedPosition = OptionLists.getTimezonePosition(clock.timeZoneId);
            for (int i = 0; i < timeZoneItems.size(); i++) {
                ((ClockChooseModel) timeZoneItems.get(i)).setSelectedState(checkedPosition == i);
            }
            // Layout manager and adapter are set before notifyDataSetChanged so the new selection
            // flags show at once; the menu is styled before sliding.
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(timeZoneAdapter);
            timeZoneAdapter.notifyDataSetChanged();

            updateMenuState(PageType.TIME_ZONE);
            slideViews(1, scrollViewFirst, secondMenuView);
            delegate.showDialog(true, false, getString(R.string.timezone), "");
        }
    }

    /**
     * Handles opening the font size grid and choosing a size in it.
     */
    private void applyFontSize(boolean isClick, Object data) {
        if (isNotReady()) {
            return;
        }

        loadFontSizeList();

        if (isClick) {
            FontSizeModel fontSizeModel = (FontSizeModel) data;
            for (int i = 0; i < fontSizeItems.size(); i++) {
                FontSizeModel item = fontSizeItems.get(i);
                // Matching by size rather than position marks every entry whose size equals the
                // clicked one.
                if (item.getSize() == fontSizeModel.getSize()) {
                    item.setSelectState(true);
                } else {
                    item.setSelectState(false);
                }
            }

            fontSizeValue.setText(fontSizeModel.getSize() + "px");
            fontSizeAdapter.notifyDataSetChanged();
            clock.fontSize = fontSizeModel.getSize();
            delegate.showData(clock);
        } else {
            // Opening the page marks the position getFontSizePosition gives for the stored size.
            int pos = OptionLists.getFontSizePosition(clock.fontSize);
            for (int i = 0; i < fontSizeItems.size(); i++) {
                if (pos == i) {
                    fontSizeItems.get(i).setSelectState(true);
                } else {
                    fontSizeItems.get(i).setSelectState(false);
                }
            }

            // FONT_SIZE has no branch in showSettingsList, so pressing menu 1 while this page is
            // open leaves the list unchanged.
            settingPage = PageType.FONT_SIZE;
            recyclerView.setLayoutManager(gridLayoutManager6);
            recyclerView.setAdapter(fontSizeAdapter);
            fontSizeAdapter.notifyDataSetChanged();

            slideViews(1, scrollViewFirst, secondMenuView);
            updateMenuState(PageType.FONT_SIZE);
            delegate.showDialog(true, false, getString(R.string.font_size), "");
        }
    }

    /**
     * Clicking stores the item's index directly as clockStyle, while opening the page maps the
     * stored style through getClassicClockStylePosition to find the entry to mark.
     */
    private void applyClockStyle(boolean isClick, Object data) {
        if (isNotReady()) {
            return;
        }

        loadClockStyleList();

        if (isClick) {
            ClockChooseModel item = (ClockChooseModel) data;
            for (int i = 0; i < clockStyleItems.size(); i++) {
                ((ClockChooseModel) clockStyleItems.get(i)).setSelectedState(item.getIndexOfGroup() == i);
            }
            clockStyleAdapter.notifyDataSetChanged();
            clockStyleValue.setText(item.getName());
            clock.clockStyle = item.getIndexOfGroup();
            delegate.showData(clock);
        } else {
            for (int i = 0; i < clockStyleItems.size(); i++) {
                ((ClockChooseModel) clockStyleItems.get(i)).setSelectedState(OptionLists.getClassicClockStylePosition(clock.clockStyle) == i);
            }

            // Only currentPage changes; updateMenuState hides menu 1 on this page, so settingPage
            // is not consulted here.
            currentPage = PageType.CLOCK_STYLE;
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(clockStyleAdapter);
            clockStyleAdapter.notifyDataSetChanged();
            slideViews(1, scrollViewFirst, secondMenuView);
            updateMenuState(PageType.CLOCK_STYLE);

            delegate.showDialog(true, false, getString(R.string.style_setting), "");
        }
    }

    /**
     * Handles opening the time format list and choosing a format in it.
     */
    private void applyTimeStyle(boolean isClick, Object data) {
        if (isNotReady()) {
            return;
        }

        loadTimeList();

        // The divider is tinted with the current time colour on both paths.
        menuDivider.setBackgroundColor(clock.timeColor);

        if (isClick) {
            ClockChooseModel item = (ClockChooseModel) data;
            for (int i = 0; i < timeItems.size(); i++) {
                ((ClockChooseModel) timeItems.get(i)).setSelectedState(item.getIndexOfGroup() == i);
            }
            timeAdapter.notifyDataSetChanged();
            // Index 0 is the not-shown entry; any other index n stores timeStyle n - 1 and shows
            // format n, e.g. index 2 gives timeStyle 1.
            if (item.getIndexOfGroup() == 0) {
                clock.showTime = false;
                timeValue.setText(getString(R.string.not_showing));
            } else {
                clock.showTime = true;
                clock.timeStyle = item.getIndexOfGroup() - 1;
                timeValue.setText(OptionLists.getTimeFormat(item.getIndexOfGroup()));
            }
            delegate.showData(clock);
        } else {
            // toIndexIfChecked turns the show flag and stored style into the list position to
            // mark.
            int checkedPosition = OptionLists.toIndexIfChecked(clock.showTime, clock.timeStyle);
            for (int i = 0; i < timeItems.size(); i++) {
                ((ClockChooseModel) timeItems.get(i)).setSelectedState(checkedPosition == i);
            }

            // Sets both page fields so menu 0 returns to this list and menu 1 opens the time
            // colour grid.
            currentPage = PageType.TIME_STYLE;
            settingPage = PageType.TIME_COLOR;
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(timeAdapter);
            timeAdapter.notifyDataSetChanged();
            slideViews(1, scrollViewFirst, secondMenuView);
            updateMenuState(currentPage);

            delegate.showDialog(true, false, getString(R.string.time), "");
        }
    }

    /**
     * Date counterpart of applyTimeStyle, with the same index scheme.
     */
    private void applyDateStyle(boolean isClick, Object data) {
        if (isNotReady()) {
            return;
        }

        loadDateList();
        menuDivider.setBackgroundColor(clock.dateColor);

        if (isClick) {
            ClockChooseModel item = (ClockChooseModel) data;
            for (int i = 0; i < dateItems.size(); i++) {
                ((ClockChooseModel) dateItems.get(i)).setSelectedState(item.getIndexOfGroup() == i);
            }
            dateAdapter.notifyDataSetChanged();
            // Index 0 hides the date; index 3, for example, stores dateStyle 2 and shows date
            // format 3.
            if (item.getIndexOfGroup() == 0) {
                dateValue.setText(getString(R.string.not_showing));
                clock.showDate = false;
            } else {
                dateValue.setText(OptionLists.getDateFormat(item.getIndexOfGroup()));
                clock.showDate = true;
                clock.dateStyle = item.getIndexOfGroup() - 1;
            }

            delegate.showData(clock);
        } else {
            // toIndexIfSelected turns the show flag and stored style into the list position to
            // mark.
            int checkedPosition = OptionLists.toIndexIfSelected(clock.showDate, clock.dateStyle);
            for (int i = 0; i < dateItems.size(); i++) {
                ((ClockChooseModel) dateItems.get(i)).setSelectedState(checkedPosition == i);
            }

            // Menu 0 returns to this list and menu 1 opens the date colour grid.
            currentPage = PageType.DATE_STYLE;
            settingPage = PageType.DATE_COLOR;
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(dateAdapter);
            dateAdapter.notifyDataSetChanged();
            slideViews(1, scrollViewFirst, secondMenuView);
            updateMenuState(currentPage);

            delegate.showDialog(true, false, getString(R.string.date), "");
        }
    }

    /**
     * Week counterpart of applyTimeStyle, with the same index scheme.
     */
    private void applyWeekStyle(boolean isClick, Object data) {
        if (isNotReady()) {
            return;
        }

        loadWeekList();
        menuDivider.setBackgroundColor(clock.weekColor);

        if (isClick) {
            ClockChooseModel item = (ClockChooseModel) data;
            for (int i = 0; i < weekItems.size(); i++) {
                ((ClockChooseModel) weekItems.get(i)).setSelectedState(item.getIndexOfGroup() == i);
            }

            weekAdapter.notifyDataSetChanged();

            // Index 0 hides the week; index n stores weekStyle n - 1 and shows week format n.
            if (item.getIndexOfGroup() == 0) {
                weekValue.setText(getString(R.string.not_showing));
                clock.showWeek = false;
            } else {
                weekValue.setText(OptionLists.getWeekFormat(item.getIndexOfGroup()));
                clock.showWeek = true;
                clock.weekStyle = item.getIndexOfGroup() - 1;
            }

            delegate.showData(clock);
        } else {
            // toIndexIfVisible turns the show flag and stored style into the list position to
            // mark.
            int checkedPosition = OptionLists.toIndexIfVisible(clock.showWeek, clock.weekStyle);
            for (int i = 0; i < weekItems.size(); i++) {
                ((ClockChooseModel) weekItems.get(i)).setSelectedState(checkedPosition == i);
            }

            // Menu 0 returns to this list and menu 1 opens the week colour grid.
            currentPage = PageType.WEEK_STYLE;
            settingPage = PageType.WEEK_COLOR;
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(weekAdapter);
            weekAdapter.notifyDataSetChanged();
            slideViews(1, scrollViewFirst, secondMenuView);
            updateMenuState(currentPage);

            delegate.showDialog(true, false, getString(R.string.week), "");
        }
    }

    /**
     * The clicked index is stored directly as lineCount, and opening the page marks the entry at
     * position lineCount.
     */
    private void applyLineCount(boolean isClick, Object data) {
        if (isNotReady()) {
            return;
        }

        loadNumberShowList();

        if (isClick) {
            ClockChooseModel item = (ClockChooseModel) data;
            for (int i = 0; i < numberShowItems.size(); i++) {
                ((ClockChooseModel) numberShowItems.get(i)).setSelectedState(item.getIndexOfGroup() == i);
            }

            numberShowAdapter.notifyDataSetChanged();
            numberShowModeValue.setText(OptionLists.getLineMode(item.getIndexOfGroup()));
            clock.lineCount = item.getIndexOfGroup();

            // Mirrors refreshClockInfo: with lineCount 2 the date/week swap row is hidden.
            if (clock.lineCount == 2) {
                dateWeekChangeRow.setVisibility(View.GONE);
            } else {
                dateWeekChangeRow.setVisibility(View.VISIBLE);
            }

            delegate.showData(clock);
        } else {
            // Marks the entry at position lineCount, e.g. lineCount 2 marks the third entry.
            for (int i = 0; i < numberShowItems.size(); i++) {
                ((ClockChooseModel) numberShowItems.get(i)).setSelectedState(clock.lineCount == i);
            }

            // Only currentPage changes; updateMenuState hides menu 1 on this page.
            currentPage = PageType.NUMBER_SHOW_MODE;
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(numberShowAdapter);
            numberShowAdapter.notifyDataSetChanged();
            slideViews(1, scrollViewFirst, secondMenuView);
            updateMenuState(PageType.NUMBER_SHOW_MODE);

            delegate.showDialog(true, false, getString(R.string.show_mode), "");

        }
    }

    /**
     * Writes or shows the date, week or time colour, whichever settingPage names.
     */
    private void applyColor(boolean isClick, Object data) {
        if (isNotReady()) {
            return;
        }

        loadColorList();

        if (isClick) {
            ColorModel colorModel = (ColorModel) data;
            for (int i = 0; i < colorItems.size(); i++) {
                ColorModel item = colorItems.get(i);
                // Entries are compared with the clicked one by their colour strings.
                item.setSelectState(item.getColor().equals(colorModel.getColor()));
            }

            colorAdapter.notifyDataSetChanged();

            // The chosen string is parsed with Color.parseColor into the field for settingPage,
            // and the divider takes the new colour; any other settingPage changes no colour but
            // the clock is still pushed.
            switch (settingPage) {
                case DATE_COLOR:
                    clock.dateColor = Color.parseColor(colorModel.getColor());
                    menuDivider.setBackgroundColor(clock.dateColor);
                    break;

                case WEEK_COLOR:
                    clock.weekColor = Color.parseColor(colorModel.getColor());
                    menuDivider.setBackgroundColor(clock.weekColor);
                    break;

                case TIME_COLOR:
                    clock.timeColor = Color.parseColor(colorModel.getColor());
                    menuDivider.setBackgroundColor(clock.timeColor);
                    break;
            }

            delegate.showData(clock);
        } else {
            // Reads the stored colour for settingPage; any other page leaves it at 0.
            int color = 0;
            switch (settingPage) {
                case DATE_COLOR:
                    color = clock.dateColor;
                    break;

                case WEEK_COLOR:
                    color = clock.weekColor;
                    break;

                case TIME_COLOR:
                    color = clock.timeColor;
                    break;
            }
            // A stored 0 counts as unset and is replaced by Color.RED for both the divider and the
            // selection, so an unset colour shows red as chosen.
            if (color == 0) {
                color = Color.RED;
            }

            menuDivider.setBackgroundColor(color);
            for (int i = 0; i < colorItems.size(); i++) {
                ColorModel item = colorItems.get(i);
                // Here entries are matched by parsed int value rather than by text, so different
                // spellings of the same colour still match.
                if (Color.parseColor(item.getColor()) == color) {
                    item.setSelectState(true);
                } else {
                    item.setSelectState(false);
                }
            }

            colorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancelBorderClick(CancelBorderTypeModel data) {
        if (isNotReady()) {
            return;
        }

        data.setSelectedState(true);
        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel) borderTypeItems.get(i)).setSelectedState(false);
            }
        }

        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        refreshBorderView();
        border.enable = false;
        delegate.showData(border);
    }

    @Override
    public void onBorderTypeClick(BorderTypeModel data) {
        if (isNotReady()) {
            return;
        }

        Bitmap bitmap = (Bitmap) data.getBorderInfo().get("value");
        // Twice one sixth of the source height, using integer division: a 60 px image gives (60 /
        // 6) * 2 = 20, so an area 26 px wide leaves 6 and is rejected.
        int height = (bitmap.getHeight() / 6) * 2;

        // the area must keep at least 8 pixels inside the border on both axes
        if (clockArea.width - height < 8 || clockArea.height - height < 8) {
            ToastUtil.showIfEnabled(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
            return;
        }

        // Item 0 of borderTypeItems is expected to be the cancel entry; it is unmarked before the
        // chosen type is marked.
        CancelBorderTypeModel cancelItem = (CancelBorderTypeModel) borderTypeItems.get(0);
        cancelItem.setSelectedState(false);

        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                BorderTypeModel item = (BorderTypeModel) borderTypeItems.get(i);
                // Entries are matched by group id together with index within the group.
                if (item.getGroupId() == data.getGroupId() && item.getIndexOfGroup() == data.getIndexOfGroup()) {
                    item.setSelectedState(true);
                    border.enable = true;
                    border.path = item.getBorderInfo().get("fullPath").toString();

                    // The stored border image is the source scaled to one sixth on each axis, e.g.
                    // 120 x 60 becomes 20 x 10; its width becomes length and its height size.
                    Bitmap fixedBitmap= Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 6), (int) (bitmap.getHeight() / 6), true);
                    border.image = fixedBitmap;
                    border.length = fixedBitmap.getWidth();
                    border.size = fixedBitmap.getHeight();
                } else {
                    item.setSelectedState(false);
                }
            }
        }

        borderTypeAdapter.notifyDataSetChanged();
        // The row preview uses the unscaled source bitmap.
        borderBitmap = bitmap;
        refreshBorderView();
        delegate.showData(border);
    }

    @Override
    public void onBorderEffectClick(BorderEffectModel data) {
        if (isNotReady()) {
            return;
        }

        for (int i = 0; i < borderSettingsItems.size(); i++) {
            RecyclerViewDataModel item = borderSettingsItems.get(i);
            if (item instanceof BorderEffectModel) {
                ((BorderEffectModel) item).setSelectedState(((BorderEffectModel) item).getValue() == data.getValue());
            }
        }

        borderSettingsAdapter.notifyDataSetChanged();
        border.effects = data.getValue();
        delegate.showData(border);
    }

    @Override
    public void onNumberChosen(NumberChooseModel model, int position) {
        if (isNotReady()) {
            return;
        }

        ((NumberChooseModel) borderSettingsItems.get(1)).setMiddleIndex(position);
        border.speed = (int) OptionLists.getOneToNine().get(position);
        delegate.showData(border);
    }

    @Override
    public void onBackgroundClick(BackgroundModel item) {
        if (isNotReady()) {
            return;
        }

        for (int i = 0, size = backgroundEffectItems.size(); i < size; i++) {
            RecyclerViewDataModel recyclerViewDataModel = backgroundEffectItems.get(i);
            if (recyclerViewDataModel instanceof BackgroundModel) {
                BackgroundModel backgroundModel=(BackgroundModel)recyclerViewDataModel;
                boolean checked = backgroundModel.getIndexOfGroup() == item.getIndexOfGroup();
                backgroundModel.setSelectedState(checked);
            }
        }

        backgroundEffectAdapter.notifyDataSetChanged();

        // Index 0 disables the background; index n enables it with effects n - 1, e.g. index 3
        // gives effects 2, which refreshBackgroundView shows as effectNames.get(2).
        if (item.getIndexOfGroup() == 0) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = item.getIndexOfGroup() - 1;
            Log.d("ClockFragment", "onEffectItemClick: " + background.effects);
        }

        delegate.showData(background);
        refreshBackgroundView();
    }

    /**
     * True while delegate or any model from setClockArea is missing; every method that touches the
     * models checks it first and returns.
     */
    private boolean isNotReady() {
        return delegate == null || clockArea == null || clock == null || border == null || background == null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FlagHolder flagHolder) {
        if (flagHolder.getFlag())
            slideViews(1, scrollViewFirst, secondMenuView);
        else
            slideViews(0, scrollViewFirst, secondMenuView);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must be called before the fragment can act; the clock, border and background taken from the
     * area are the objects every edit here writes into and pushes through delegate.showData.
     */
    public void setClockArea(ClockArea clockArea) {
        this.clockArea = clockArea;
        this.clock = clockArea.getClock();
        this.border = clockArea.border;
        this.background = clockArea.background;
    }
}
