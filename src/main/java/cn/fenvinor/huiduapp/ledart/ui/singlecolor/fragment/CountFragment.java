/*
 * Edits a count widget's settings, plus its border and background, from a scrolling form and a
 * sliding second panel. setCountArea caches the Count, Border and Background of a CountArea, and
 * onViewCreated binds the form views and fills them through refreshViews, so the area must be set
 * before the view is built. Each click opens a popup list, a dialog fragment or the second panel;
 * each selection writes the chosen value into the cached model and passes that model to
 * delegate.showData. The second panel has one RecyclerView whose adapter and layout manager change
 * with currentMode and secondaryMode, and a FlagHolder event on EventBus slides between the two
 * views.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.holder.FlagHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.adapter.MenuSelectAdapter;
import cn.fenvinor.huiduapp.ledart.ui.dialog.ItemSelectPopup;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BackgroundAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter2;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.SingleColorAdapter;
import cn.fenvinor.huiduapp.ledart.util.ItemModelBuilder;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Count;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.DensityUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance listens for background, border type, border setting and color clicks, so it owns
 * every adapter and the models they edit. Each handler first checks isModelMissing and does
 * nothing until setCountArea has supplied all models and delegate is present.
 */
public class CountFragment extends SlideFragment implements BackgroundAdapter.OnBackgroundClickListener, DetailSettingAdapter2.DetailSettingListener, BorderTypeAdapter.BorderTypeListener, SingleColorAdapter.OnColorSelectedListener {

    /**
     * Names the list the shared second panel shows; highlightMenu styles only the four border and
     * background values.
     */
    private enum MenuType {
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS,
        FIXED_TEXT_COLOR,
        COUNT_COLOR
    }

    /**
     * Set by openBorderPanel or openBackgroundPanel, and read by showCurrentPanel both when a
     * panel opens and when the first side menu item is tapped.
     */
    private MenuType currentMode; //菜单0选中状态
    /**
     * Always set in pairs with currentMode: BORDER_SETTINGS goes with BORDER_TYPE, and
     * BACKGROUND_SETTINGS with BACKGROUND_EFFECT; showSecondaryPanel reads it.
     */
    private MenuType secondaryMode; //菜单1选中状态

    /**
     * Rebuilt by loadBorderBitmap on each refresh; onBorderTypeClick casts the entry at index 0 to
     * the CancelBorderTypeModel, so the builder's order matters.
     */
    private List<RecyclerViewDataModel> borderTypeModels;
    private BorderTypeAdapter borderTypeAdapter;
    /**
     * Created together with borderSettingsAdapter; onNumberChosen casts index 1 to the
     * NumberChooseModel that holds the speed choice.
     */
    private List<RecyclerViewDataModel> borderSettingsModels;
    private DetailSettingAdapter2 borderSettingsAdapter;
    private List<RecyclerViewDataModel> backgroundEffectModels;
    private BackgroundAdapter backgroundEffectAdapter;
    /**
     * The adapter object is made once, but its items are replaced on every
     * ensureBackgroundSettingsAdapter call.
     */
    private DetailSettingAdapter backgroundSettingsAdapter;
    /**
     * Option labels loaded in initData. Model fields such as count.type, decimalPlaces, alignType
     * and background.effects are used directly as indexes into these lists, so they must stay
     * within each list's size.
     */
    private List<String> backgroundEffectNames;
    private List<String> typeNames;
    private List<String> decimalPlaceNames;
    private List<String> alignTypeNames;
    private List<String> fontSizeNames;
    /**
     * Built on first color picker use from the delegate's color and gray levels; the single color
     * popup reads and changes its selection flags.
     */
    private List<ColorModel> colorModels;
    private SingleColorAdapter colorAdapter;
    /**
     * Both managers are made once and then swapped on the single RecyclerView: border lists and
     * both settings lists use the linear one, background effects the three-column grid.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private ItemSelectPopup colorPopup;

    /**
     * count, border and background are taken from this area and are edited in place by every
     * handler.
     */
    private CountArea countArea;
    private Count count;
    private Border border;
    /**
     * The unscaled bitmap of the chosen border, shown in the form summary; null makes the summary
     * show the no-border text.
     */
    private Bitmap borderBitmap;
    private Background background;

    private View scrollViewFirst;
    private View secondPanel;
    private ImageView menuIconOne;
    private View menuItemOne;
    private ImageView menuIconTwo;
    private View menuItemTwo;
    private RecyclerView recyclerView;
    private TextView backgroundInfoText;
    private TextView borderInfoText;
    private ImageView borderInfoImage;
    private View leftMenu;
    private TextView typeText;
    private TextView alignValueText;
    private TextView countTitleText;
    private TextView decimalPlacesText;
    private TextView fontSizeText;
    private TextView maxCountText;
    private TextView minCountText;
    private TextView steppingText;
    private CustomSwitch lastCountSwitch;
    private View leftSetLayout;
    private View countColorView;
    private View titleColorView;

    /**
     * Records which swatch the color popup was opened for, so onColorSelected knows whether to
     * change titleColor or countColor.
     */
    private View pendingColorView;
    /**
     * Records which numeric field the decimal dialog edits; showTextInputDialog reads its text and
     * onValueChanged writes the result back into it.
     */
    private TextView pendingInputView;

    /**
     * Loads the option lists and registers on the event bus before inflating, because refreshViews
     * in onViewCreated indexes those lists.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initData();
        return inflater.inflate(R.layout.fragment_cout, container, false);
    }

    private void initData() {
        // The check stops a second onCreateView on the same instance from registering twice;
        // onDestroyView removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        backgroundEffectNames = OptionLists.getEffectNames();
        typeNames = OptionLists.getSortOrders();
        decimalPlaceNames = OptionLists.getZeroToThree();
        fontSizeNames = OptionLists.getFontSizeStrings();
        alignTypeNames = OptionLists.getAlignTypes();
    }

    /**
     * Looks up every form and panel view, wires each click to its handler, then fills the form
     * from the model.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollViewFirst = view.findViewById(R.id.scroll_view_first);
        secondPanel = view.findViewById(R.id.fl_second);
        secondPanel.findViewById(R.id.v_menu_1).setVisibility(View.GONE);
        typeText = view.findViewById(R.id.type_text);
        countTitleText = view.findViewById(R.id.tv_txt_preview);
        titleColorView = view.findViewById(R.id.count_title_color);
        decimalPlacesText = view.findViewById(R.id.decimal_places_text);
        steppingText = view.findViewById(R.id.stepping_edit_text);
        minCountText = view.findViewById(R.id.min_count);
        maxCountText = view.findViewById(R.id.max_count);
        countColorView = view.findViewById(R.id.count_color);
        lastCountSwitch = view.findViewById(R.id.last_count_switch);
        fontSizeText = view.findViewById(R.id.font_size_text);
        alignValueText = view.findViewById(R.id.align_value_text);
        borderInfoText = view.findViewById(R.id.tv_border_info_right);
        borderInfoImage = view.findViewById(R.id.img_border_info_right);
        backgroundInfoText = view.findViewById(R.id.tv_background_info_right);

        // These views all belong to the second panel, which openBorderPanel and
        // openBackgroundPanel fill with lists.
        leftMenu = secondPanel.findViewById(R.id.second_left_menu);
        menuItemOne = secondPanel.findViewById(R.id.fl_menu_0);
        menuItemTwo = secondPanel.findViewById(R.id.fl_menu_1);
        menuIconOne = secondPanel.findViewById(R.id.img_menu_0);
        menuIconTwo = secondPanel.findViewById(R.id.img_menu_1);
        recyclerView = secondPanel.findViewById(R.id.recycler_view);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        view.findViewById(R.id.type_layout).setOnClickListener(v -> {
            onTypeClick(v);
        });
        countTitleText.setOnClickListener(v -> {
            onTitleClick(v);
        });
        titleColorView.setOnClickListener(v -> {
            onTitleColorClick(v);
        });
        view.findViewById(R.id.decimal_places_layout).setOnClickListener(v -> {
            onDecimalPlacesClick(v);
        });
        steppingText.setOnClickListener(v -> {
            onSteppingClick(v);
        });
        minCountText.setOnClickListener(v -> {
            onMinCountClick(v);
        });
        maxCountText.setOnClickListener(v -> {
            onMaxCountClick(v);
        });
        countColorView.setOnClickListener(v -> {
            onCountColorClick(v);
        });
        lastCountSwitch.setOnCheckedChangeListener((switch1, b) -> {
            onLastCountChanged(switch1, b);
        });
        view.findViewById(R.id.font_size_layout).setOnClickListener(v -> {
            onFontSizeClick(v);
        });
        view.findViewById(R.id.align_type).setOnClickListener(v -> {
            onAlignClick(v);
        });
        view.findViewById(R.id.rl_border).setOnClickListener(v -> {
            onBorderClick(v);
        });
        view.findViewById(R.id.rl_background).setOnClickListener(v -> {
            onBackgroundClick(v);
        });
        menuItemOne.setOnClickListener(v -> {
            onMenuOneClick(v);
        });
        menuItemTwo.setOnClickListener(v -> {
            onMenuTwoClick(v);
        });


        // Returns at once if setCountArea has not run yet, which leaves the layout's default texts
        // in place.
        refreshViews();
    }


    /**
     * 类型点击
     *
     * @param view
     */
    private void onTypeClick(View view) {
        showTypePicker();
    }

    /**
     * 标题点击
     *
     * @param view
     */
    private void onTitleClick(View view) {
        showTitleInput();
    }

    /**
     * 标题颜色点击
     *
     * @param view
     */
    private void onTitleColorClick(View view) {
        showTitleColorPicker();
    }

    /**
     * 小数位数点击
     *
     * @param view
     */
    private void onDecimalPlacesClick(View view) {
        showDecimalPicker();
    }

    /**
     * 增加步进点击
     *
     * @param view
     */
    private void onSteppingClick(View view) {
        showSteppingInput();
    }

    /**
     * 起始值点击
     *
     * @param view
     */
    private void onMinCountClick(View view) {
        showMinCountInput();
    }

    /**
     * 结束值点击
     *
     * @param view
     */
    private void onMaxCountClick(View view) {
        showMaxCountInput();
    }

    /**
     * 计数颜色点击
     *
     * @param view
     */
    private void onCountColorClick(View view) {
        showCountColorPicker();
    }

    /**
     * 终值选择变化
     *
     * @param switch1
     * @param b
     */
    private void onLastCountChanged(CustomSwitch switch1, boolean b) {
        // Inverts the stored flag instead of copying b, so each change event flips count.lastCount
        // once; the model matches the switch only while every toggle reaches this method.
        count.lastCount = !count.lastCount;
        delegate.showData(count);
    }

    /**
     * 字号点击
     *
     * @param view
     */
    private void onFontSizeClick(View view) {
        showFontSizePicker();
    }

    /**
     * 对齐点击
     *
     * @param view
     */
    private void onAlignClick(View view) {
        showAlignPicker();
    }

    /**
     * 边框点击
     *
     * @param view
     */
    private void onBorderClick(View view) {
        openBorderPanel();
    }

    /**
     * 背景点击
     *
     * @param view
     */
    private void onBackgroundClick(View view) {
        openBackgroundPanel();
    }

    /**
     * 菜单项一点击
     *
     * @param view
     */
    private void onMenuOneClick(View view) {
        showCurrentPanel();
    }

    /**
     * 菜单项二点击
     *
     * @param view
     */
    private void onMenuTwoClick(View view) {
        showSecondaryPanel();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so no FlagHolder reaches the fragment after
        // its views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Keeps references to the area and its parts; later edits change these objects directly before
     * they are passed to delegate.showData. Call this before onViewCreated, because refreshViews
     * runs only there.
     */
    public void setCountArea(CountArea model) {
        this.countArea = model;
        this.count = model.getCount();
        this.border = model.border;
        this.background = model.background;
    }

    /**
     * Runs on the main thread for each FlagHolder posted on the default bus. A true flag slides
     * with 1, the value openBorderPanel uses to bring in the second panel; a false flag slides
     * back with 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FlagHolder message) {
        if (message.getFlag()) {
            slideViews(1, scrollViewFirst, secondPanel);
        } else {
            slideViews(0, scrollViewFirst, secondPanel);
        }
    }

    /**
     * Copies every Count field into the form, building new rounded color swatches, then refreshes
     * the border and background summaries. Each label lookup uses the model value as its index, so
     * an out-of-range type, decimalPlaces or alignType fails here.
     */
    @SuppressLint("SetTextI18n")
    private void refreshViews() {
        if (isModelMissing()) {
            return;
        }
        GradientDrawable titleDrawable = new GradientDrawable();
        // The corner radius is 3 dp converted to pixels for the screen density; the count swatch
        // uses the same value.
        titleDrawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3));
        GradientDrawable countColorDrawable = new GradientDrawable();
        countColorDrawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3));

        typeText.setText(typeNames.get(count.type)); //类型
        countTitleText.setText(count.countTitle); // 计数标题
        titleDrawable.setColor(count.titleColor);
        titleColorView.setBackground(titleDrawable);
        decimalPlacesText.setText(decimalPlaceNames.get(count.decimalPlaces)); //小数位数
        // The three numbers go through formatValue, so they show the decimal places chosen when
        // the form was filled.
        steppingText.setText(formatValue(count.stepping)); //增加步进
        minCountText.setText(formatValue(count.countStart)); //起始值
        maxCountText.setText(formatValue(count.countEnd)); // 结束值
        countColorDrawable.setColor(count.countColor);
        countColorView.setBackground(countColorDrawable);
        lastCountSwitch.setChecked(count.lastCount); // 终值选择
        fontSizeText.setText("" + count.fontSize); // 字号
        alignValueText.setText(alignTypeNames.get(count.alignType)); // 对齐方式

        // loadBorderBitmap also rebuilds the border item list before the summary is redrawn.
        loadBorderBitmap();

        refreshBackgroundInfo();

    }

    /**
     * String.valueOf runs before BigDecimal so the float's short decimal form is scaled, not its
     * binary expansion. Rounding mode 1 is ROUND_DOWN, which truncates toward zero: 2.567 at two
     * places gives 2.56, and -1.29 at one place gives -1.2. Zero places casts to int, which also
     * truncates, so 3.9 shows as 3. Any decimalPlaces other than 0, 1 or 2 uses three places.
     */
    private String formatValue(float value) {
        String valueStr = String.valueOf(value);
        BigDecimal valueTemp = new BigDecimal(valueStr);
        return count.decimalPlaces == 0 ? String.valueOf((int) value) :
                count.decimalPlaces == 1 ? new DecimalFormat("0.0").format(valueTemp.setScale(1, 1)) :
                        count.decimalPlaces == 2 ? new DecimalFormat("0.00").format(valueTemp.setScale(2, 1)) :
                                new DecimalFormat("0.000").format(valueTemp.setScale(3, 1));
    }

    /**
     * Finds the bitmap for border.path among freshly built border items. The list is rebuilt from
     * the current border and color level, and the adapter is dropped so ensureBorderTypeAdapter
     * wraps the new list next time. If no item's fullPath matches, borderBitmap keeps its previous
     * value.
     */
    private void loadBorderBitmap() {
        if (isModelMissing()) {
            return;
        }
        // A disabled border always clears the bitmap, so the summary switches to the no-border
        // text.
        if (!border.enable) {
            borderBitmap = null;
        } else {
            //获取边框列表
            borderTypeModels = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
            borderTypeAdapter = null;
            for (int i = 0, size = borderTypeModels.size(); i < size; i++) {
                if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel model = (BorderTypeModel) borderTypeModels.get(i);
                    // Items are matched on the string form of their fullPath entry, and the first
                    // match ends the search.
                    if (model.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                        borderBitmap = (Bitmap) model.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }
        refreshBorderInfo();
    }

    /**
     * Shows either the no-border text or the bitmap, never both, chosen only by whether
     * borderBitmap is null.
     */
    private void refreshBorderInfo() {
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

    private void refreshBackgroundInfo() {
        if (isModelMissing()) {
            return;
        }
        // An enabled background shows its effect name, indexed by background.effects, in darker
        // text; a disabled one shows the no-background string in lighter gray.
        String backgroundInfo = background.enable ? backgroundEffectNames.get(background.effects) : getString(R.string.no_background);
        if (background.enable) {
            backgroundInfoText.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundInfoText.setTextColor(Color.parseColor("#999999"));
        }
        backgroundInfoText.setText(backgroundInfo);
    }


    /**
     * Builds the color list and adapter only once; later calls keep the first list even if the
     * delegate's color or gray level has changed since.
     */
    private void ensureColorAdapter() {
        if (isModelMissing()) {
            return;
        }
        if (colorAdapter == null) {
            colorModels = OptionLists.getColorModels(delegate.getColorLevel(), delegate.getGrayLevel());
            colorAdapter = new SingleColorAdapter(getActivity(), colorModels);
            colorAdapter.setOnColorSelectedListener(this);
        }
    }

    /**
     * Each part is built only when null. After loadBorderBitmap has reset the adapter, the next
     * call wraps the rebuilt list in a new adapter with this fragment as listener.
     */
    private void ensureBorderTypeAdapter() {
        if (isModelMissing()) {
            return;
        }
        if (borderTypeModels == null) {
            borderTypeModels = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeModels);
            borderTypeAdapter.setListener(this);
        }
    }

    /**
     * The settings list and adapter are created together, once, from the border as it is then;
     * later changes reach both the items and border only through the click listeners.
     */
    private void ensureBorderSettingsAdapter() {
        if (isModelMissing()) {
            return;
        }
        if (borderSettingsAdapter == null) {
            borderSettingsModels = ItemModelBuilder.buildBorderEffectItems(border);
            borderSettingsAdapter = new DetailSettingAdapter2(getActivity(), borderSettingsModels);
            borderSettingsAdapter.setListener(this);
        }
    }

    /**
     * Built once from the background as it is at first opening; onBackgroundClick keeps the
     * selection flags in this list matched to background afterwards.
     */
    private void ensureBackgroundEffectAdapter() {
        if (isModelMissing()) {
            return;
        }
        if (backgroundEffectAdapter == null) {
            backgroundEffectModels = ItemModelBuilder.buildBackgroundItems(background);
            backgroundEffectAdapter = new BackgroundAdapter(getActivity(), backgroundEffectModels);
            backgroundEffectAdapter.setListener(this);
        }
    }

    /**
     * The adapter and its listener are created once, but the items are rebuilt from the current
     * background on every call, so the options follow the effect chosen since the last visit.
     */
    private void ensureBackgroundSettingsAdapter() {
        if (isModelMissing()) {
            return;
        }
        if (backgroundSettingsAdapter == null) {
            backgroundSettingsAdapter = new DetailSettingAdapter(getActivity());
            // Each callback writes one background field and republishes the background; all three
            // do nothing while models are missing.
            backgroundSettingsAdapter.setListener(new DetailSettingAdapter.OnDetailValueChangedListener() {
                @Override
                public void onSpeedChanged(int speed) {
                    if (isModelMissing()) {
                        return;
                    }
                    background.speed = speed;
                    delegate.showData(background);
                }

                @Override
                public void onImageChanged(int image) {
                    if (isModelMissing()) {
                        return;
                    }
                    background.image = image;
                    delegate.showData(background);
                }

                @Override
                public void onColorChanged(int color) {
                    if (isModelMissing()) {
                        return;
                    }
                    background.imageColor = color;
                    delegate.showData(background);
                }
            });
        }
        List<RecyclerViewDataModel> models = ItemModelBuilder.buildBackgroundOptionItems(background, delegate.getColorLevel(), delegate.getGrayLevel());
        backgroundSettingsAdapter.setItems(models);
        backgroundSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * Stays true until delegate and all four models from setCountArea are present; almost every
     * handler returns early on it.
     */
    private boolean isModelMissing() {
        return delegate == null || countArea == null || count == null || border == null || background == null;
    }

    /**
     * Resets both menu items to the right-and-bottom stroke background, then gives the chosen item
     * the bottom-only background and sets both icons. The border pair and background pair use
     * different first icons but share the settings icon.
     */
    private void highlightMenu(MenuType mode) {
        leftMenu.setVisibility(View.VISIBLE);
        menuItemOne.setVisibility(View.VISIBLE);
        menuItemTwo.setVisibility(View.VISIBLE);
        menuItemOne.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        menuItemTwo.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (mode) {
            case BORDER_TYPE:
                menuItemOne.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuIconOne.setImageResource(R.drawable.menu_border_selected);
                menuIconTwo.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BORDER_SETTINGS:
                menuItemTwo.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuIconOne.setImageResource(R.drawable.menu_border_unselected);
                menuIconTwo.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case BACKGROUND_EFFECT:
                menuItemOne.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuIconOne.setImageResource(R.drawable.menu_background_selected);
                menuIconTwo.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BACKGROUND_SETTINGS:
                menuItemTwo.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuIconOne.setImageResource(R.drawable.menu_background_unselected);
                menuIconTwo.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
        }
    }

    /**
     * Shows the list for currentMode. With any other value, including null before any panel has
     * opened, the RecyclerView is left unchanged.
     */
    private void showCurrentPanel() {
        if (currentMode == MenuType.BORDER_TYPE) {
            ensureBorderTypeAdapter();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderTypeAdapter);
            highlightMenu(MenuType.BORDER_TYPE);
        } else if (currentMode == MenuType.BACKGROUND_EFFECT) {
            ensureBackgroundEffectAdapter();
            // Changing the layout manager together with the adapter lets the one RecyclerView show
            // either a list or a grid.
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(backgroundEffectAdapter);
            highlightMenu(MenuType.BACKGROUND_EFFECT);
        }
    }

    /**
     * Both settings lists use the linear manager; a null secondaryMode leaves the panel as it is.
     */
    private void showSecondaryPanel() {
        if (secondaryMode == MenuType.BORDER_SETTINGS) {
            ensureBorderSettingsAdapter();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderSettingsAdapter);
            highlightMenu(MenuType.BORDER_SETTINGS);
        } else if (secondaryMode == MenuType.BACKGROUND_SETTINGS) {
            ensureBackgroundSettingsAdapter();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(backgroundSettingsAdapter);
            highlightMenu(MenuType.BACKGROUND_SETTINGS);
        }
    }

    /**
     * 显示输入框
     */
    private void showTextInputDialog() {
        if (isModelMissing()) {
            return;
        }
        // pendingInputView must already be set by one of the stepping, min or max input methods.
        // Its current text seeds the dialog, and the entered value comes back through
        // onValueChanged.
        DecimalEditFragment decimalEditFragment = new DecimalEditFragment();
        Bundle args = new Bundle();
        args.putCharSequence("textContent", pendingInputView.getText());
        int color = Color.parseColor("#333333");
        args.putInt("fontColor", color);
        decimalEditFragment.setArguments(args);
        decimalEditFragment.setListener(this::onValueChanged);
        delegate.showDialogFragment(decimalEditFragment);
    }

    /**
     * Opens the shared color popup at the swatch, marks the entry equal to currentColor as
     * selected and scrolls to it. If no entry matches, none is marked and the list scrolls to the
     * first item.
     */
    private void showColorPicker(int currentColor, View anchor) {
        ensureColorAdapter();
        // The popup is created once, keeps the color adapter for the fragment's lifetime and is
        // reused for both swatches.
        if (colorPopup == null) {
            colorPopup = new ItemSelectPopup(getActivity());
            colorPopup.setWidth(DensityUtil.dip2px(getActivity(), 100));
            colorPopup.setHeight(DensityUtil.dip2px(getActivity(), 162));
            colorPopup.setAdapter(colorAdapter);
        }

        int selectedIndex = 0;
        for (int i = 0; i < colorModels.size(); i++) {
            ColorModel model = colorModels.get(i);
            // Entries store colors as strings, so each one is parsed before it is compared with
            // the int color.
            if (Color.parseColor(model.getColor()) == currentColor) {
                model.setSelectState(true);
                selectedIndex = i;
            } else {
                model.setSelectState(false);
            }
        }
        colorAdapter.notifyDataSetChanged();
        colorPopup.scrollToItem(selectedIndex);
        colorPopup.showAboveLeft(anchor);
    }

    /**
     * Creates a new popup each time it opens, preselects count.type, and reports the picked index
     * to onTypeSelected.
     */
    private void showTypePicker() {
        if (isModelMissing()) {
            return;
        }
        ItemSelectPopup popup = new ItemSelectPopup(getActivity());
        popup.setWidth(DensityUtil.dip2px(getActivity(), 156));
        popup.setHeight(DensityUtil.dip2px(getActivity(), 80));
        popup.showItems(typeNames, count.type, this::onTypeSelected, MenuSelectAdapter.SelectType.DEFAULT);
        popup.showAboveLeft(typeText);
    }

    /**
     * The picked index is stored as count.type and also used to look up the label that is shown.
     */
    private void onTypeSelected(int index) {
        if (isModelMissing()) {
            return;
        }
        String typeText = typeNames.get(index);
        count.type = index;
        this.typeText.setText(typeText);
        delegate.showData(count);
    }

    /**
     * Opens a text dialog seeded with the current title; the edited text comes back through
     * onTitleChanged.
     */
    private void showTitleInput() {
        if (isModelMissing()) {
            return;
        }
        ColorTextInputFragment colorTextInputFragment = new ColorTextInputFragment();
        Bundle args = new Bundle();
        args.putCharSequence("textContent", countTitleText.getText());
        int color = Color.parseColor("#333333");
        args.putInt("fontColor", color);
        colorTextInputFragment.setArguments(args);
        colorTextInputFragment.setTextChangeListener(this::onTitleChanged);
        delegate.showDialogFragment(colorTextInputFragment);
    }

    /**
     * Sets the title swatch as the target before the picker opens, so onColorSelected writes
     * titleColor.
     */
    private void showTitleColorPicker() {
        if (isModelMissing()) {
            return;
        }
        pendingColorView = titleColorView;
        showColorPicker(count.titleColor, titleColorView);
    }

    /**
     * The current decimalPlaces is both the preselected position and the index into the labels.
     */
    private void showDecimalPicker() {
        if (isModelMissing()) {
            return;
        }
        ItemSelectPopup popup = new ItemSelectPopup(getActivity());
        popup.setWidth(DensityUtil.dip2px(getActivity(), 100));
        popup.setHeight(DensityUtil.dip2px(getActivity(), 142));
        popup.showItems(decimalPlaceNames, count.decimalPlaces, this::onDecimalSelected, MenuSelectAdapter.SelectType.DEFAULT);
        popup.showAboveLeft(decimalPlacesText);
    }

    /**
     * Only the decimal label changes here; the stepping, start and end texts are reformatted only
     * when refreshViews runs or a new value is entered.
     */
    private void onDecimalSelected(int index) {
        if (isModelMissing()) {
            return;
        }
        String decimalText = decimalPlaceNames.get(index);
        count.decimalPlaces = index;
        decimalPlacesText.setText(decimalText);
        delegate.showData(count);
    }

    /**
     * Each numeric input method sets its own field as the target before the shared dialog opens;
     * the min and max methods below follow the same pattern.
     */
    private void showSteppingInput() {
        if (isModelMissing()) {
            return;
        }
        pendingInputView = steppingText;
        showTextInputDialog();
    }

    private void showMinCountInput() {
        if (isModelMissing()) {
            return;
        }
        pendingInputView = minCountText;
        showTextInputDialog();
    }

    private void showMaxCountInput() {
        if (isModelMissing()) {
            return;
        }
        pendingInputView = maxCountText;
        showTextInputDialog();
    }

    /**
     * Sets the count swatch as the target, so the chosen color goes to countColor.
     */
    private void showCountColorPicker() {
        if (isModelMissing()) {
            return;
        }
        pendingColorView = countColorView;
        showColorPicker(count.countColor, countColorView);
    }

    /**
     * Finds the current size by parsing each label. If no label equals count.fontSize, the first
     * entry is preselected.
     */
    private void showFontSizePicker() {
        if (isModelMissing()) {
            return;
        }
        ItemSelectPopup popup = new ItemSelectPopup(getActivity());
        popup.setWidth(DensityUtil.dip2px(getActivity(), 100));
        popup.setHeight(DensityUtil.dip2px(getActivity(), 162));
        int selectedIndex = 0;
        for (int i = 0; i < fontSizeNames.size(); i++) {
            if (Integer.valueOf(fontSizeNames.get(i)) == count.fontSize) {
                selectedIndex = i;
                break;
            }
        }

        popup.showItems(fontSizeNames, selectedIndex, this::onFontSizeSelected, MenuSelectAdapter.SelectType.DEFAULT);
        popup.showAboveLeft(fontSizeText);
    }

    /**
     * The label text is parsed back into the stored size, so every font size label must be an
     * integer string.
     */
    private void onFontSizeSelected(int index) {
        if (isModelMissing()) {
            return;
        }
        String fontText = fontSizeNames.get(index);
        count.fontSize = Integer.valueOf(fontText);
        fontSizeText.setText(fontText);
        delegate.showData(count);
    }

    private void showAlignPicker() {
        if (isModelMissing()) {
            return;
        }
        ItemSelectPopup popup = new ItemSelectPopup(getActivity());
        popup.setWidth(DensityUtil.dip2px(getActivity(), 156));
        popup.setHeight(DensityUtil.dip2px(getActivity(), 110));
        popup.showItems(alignTypeNames, count.alignType, this::onAlignSelected, MenuSelectAdapter.SelectType.DEFAULT);
        popup.showAboveLeft(alignValueText);
    }

    /**
     * Like the type picker, the index itself is stored as count.alignType and also picks the
     * displayed label.
     */
    private void onAlignSelected(int index) {
        if (isModelMissing()) {
            return;
        }
        String alignText = alignTypeNames.get(index);
        count.alignType = index;
        alignValueText.setText(alignText);
        delegate.showData(count);
    }

    /**
     * Both modes must be set before showCurrentPanel, which reads currentMode to choose the border
     * type list. The panel then slides in, and the delegate is asked for a dialog titled with the
     * border settings string.
     */
    private void openBorderPanel() {
        if (isModelMissing()) {
            return;
        }
        currentMode = MenuType.BORDER_TYPE;
        secondaryMode = MenuType.BORDER_SETTINGS;
        showCurrentPanel();
        slideViews(1, scrollViewFirst, secondPanel);
        delegate.showDialog(true, false, getString(R.string.border_setting_title), "");
    }

    /**
     * Follows the same order as openBorderPanel, but for the background effect and background
     * settings lists.
     */
    private void openBackgroundPanel() {
        if (isModelMissing()) {
            return;
        }
        currentMode = MenuType.BACKGROUND_EFFECT;
        secondaryMode = MenuType.BACKGROUND_SETTINGS;
        showCurrentPanel();
        slideViews(1, scrollViewFirst, secondPanel);
        delegate.showDialog(true, false, getString(R.string.background_setting_title), "");
    }

    /**
     * Group index 0 is the no-background item. Any other index n enables the background with
     * effect n - 1, so index 3 stores effects 2, which refreshBackgroundInfo then uses to look up
     * the name. Only items whose group index equals the clicked one are marked selected.
     */
    @Override
    public void onBackgroundClick(BackgroundModel model) {
        if (isModelMissing()) {
            return;
        }
        for (int i = 0, j = backgroundEffectModels.size(); i < j; i++) {
            RecyclerViewDataModel item = backgroundEffectModels.get(i);
            if (item instanceof BackgroundModel) {
                BackgroundModel effectItem = (BackgroundModel) item;
                effectItem.setSelectedState(effectItem.getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();
        if (model.getIndexOfGroup() == 0) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = model.getIndexOfGroup() - 1;
            Log.d("CountFragment", "onEffectItemClick: " + background.effects);
        }
        delegate.showData(background);
        refreshBackgroundInfo();
    }

    /**
     * chooseNumPosition indexes the one-to-nine option list to give the border speed. The item at
     * position 1 of the settings list is cast and moved to the same position, so that item must
     * stay at position 1.
     */
    @Override
    public void onNumberChosen(NumberChooseModel model, int chooseNumPosition) {
        if (isModelMissing()) {
            return;
        }
        NumberChooseModel chooseModel = (NumberChooseModel) borderSettingsModels.get(1);
        chooseModel.setMiddleIndex(chooseNumPosition);

        int value = OptionLists.getOneToNine().get(chooseNumPosition);
        border.speed = value;
        delegate.showData(border);
    }

    /**
     * Marks only the effect items whose value equals the clicked one, then stores that value as
     * border.effects.
     */
    @Override
    public void onBorderEffectClick(BorderEffectModel model) {
        if (isModelMissing()) {
            return;
        }
        for (int i = 0; i < borderSettingsModels.size(); i++) {
            RecyclerViewDataModel item = borderSettingsModels.get(i);
            if (item instanceof BorderEffectModel) {
                BorderEffectModel effectItem = (BorderEffectModel) item;
                effectItem.setSelectedState(effectItem.getValue() == model.getValue());
            }
        }
        borderSettingsAdapter.notifyDataSetChanged();
        border.effects = model.getValue();
        delegate.showData(border);
    }

    /**
     * Selects the cancel item, clears every border type item and disables the border; border.path
     * and border.image keep their old values.
     */
    @Override
    public void onCancelBorderClick(CancelBorderTypeModel model) {
        if (isModelMissing()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                BorderTypeModel typeModel = (BorderTypeModel) borderTypeModels.get(i);
                typeModel.setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();

        borderBitmap = null;
        refreshBorderInfo();
        border.enable = false;
        delegate.showData(border);
    }

    /**
     * Checks the space left inside the area before applying a border. A sixth of the source
     * bitmap's height is taken as the thickness on each side. A 48 pixel high bitmap gives 8, so a
     * 64 by 32 area leaves 48 by 16 and is accepted, while a 20 pixel high area leaves 4 and only
     * shows a toast. Both inner sides must be at least 8.
     */
    @Override
    public void onBorderTypeClick(BorderTypeModel model) {
        if (isModelMissing()) {
            return;
        }
        Bitmap originBitmap = (Bitmap) model.getBorderInfo().get("value");
        int heightTemp = originBitmap.getHeight() / 6;
        int length = countArea.width - 2 * heightTemp;
        int height = countArea.height - 2 * heightTemp;
        if (length >= 8 && height >= 8) {
            // The first border item is cast to the cancel item and deselected before the clicked
            // type is marked.
            CancelBorderTypeModel cancelBorderTypeModel = (CancelBorderTypeModel) borderTypeModels.get(0);
            cancelBorderTypeModel.setSelectedState(false);
            for (int i = 0; i < borderTypeModels.size(); i++) {
                if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel item = (BorderTypeModel) borderTypeModels.get(i);
                    if (item.getGroupId() == model.getGroupId() && item.getIndexOfGroup() == model.getIndexOfGroup()) {
                        item.setSelectedState(true);
                        border.enable = true;
                        border.path = item.getBorderInfo().get("fullPath").toString();
                        // The stored image is the source scaled to a sixth in both dimensions, and
                        // its width and height become border.length and border.size; the form
                        // summary keeps the unscaled source.
                        Bitmap scaleBitmap = Bitmap.createScaledBitmap(originBitmap, originBitmap.getWidth() / 6, originBitmap.getHeight() / 6, true);
                        border.image = scaleBitmap;
                        border.length = scaleBitmap.getWidth();
                        border.size = scaleBitmap.getHeight();
                    } else {
                        item.setSelectedState(false);
                    }
                }
            }
            borderTypeAdapter.notifyDataSetChanged();
            borderBitmap = originBitmap;
            refreshBorderInfo();
            delegate.showData(border);
            return;
        }
        ToastUtil.showIfEnabled(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
    }

    @Override
    public void onColorSelected(ColorModel model) {
        // The popup is dismissed before the model check, so it closes even when nothing can be
        // saved.
        if (colorPopup != null) {
            colorPopup.dismiss();
        }

        if (isModelMissing()) {
            return;
        }
        for (int i = 0; i < colorModels.size(); i++) {
            // Selection is matched on the color string, so every entry with that string ends up
            // selected.
            colorModels.get(i).setSelectState(colorModels.get(i).getColor().equals(model.getColor()));
        }
        colorAdapter.notifyDataSetChanged();

        int color = Color.parseColor(model.getColor());

        // The new swatch gets a 1 pixel stroke, which the swatches drawn by refreshViews do not
        // have.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3));
        backgroundDrawable.setStroke(1, Color.parseColor("#d7d7d7"));
        backgroundDrawable.setColor(color);
        pendingColorView.setBackground(backgroundDrawable);

        // pendingColorView decides which field changes; if it matches neither swatch, only the
        // view is repainted before the count is published.
        if (pendingColorView.equals(titleColorView)) {
            count.titleColor = color;
        } else if (pendingColorView.equals(countColorView)) {
            count.countColor = color;
        }
        delegate.showData(count);
    }

    /**
     * Called back by the title dialog. The text is stored as given, including an empty string.
     */
    public void onTitleChanged(CharSequence text) {
        if (isModelMissing()) {
            return;
        }
        String content = text.toString();
        this.countTitleText.setText(content);
        this.count.countTitle = content;
        delegate.showData(count);
    }

    /**
     * Parses the dialog text and stores it in the field that pendingInputView names. Input that
     * isNumeric rejects is dropped without any message. A start above the end is lowered to the
     * end, and an end below the start is raised to it: with start 10, entering 5 for the end
     * stores 10. Stepping has no limit. The shown text is reformatted with the current decimal
     * places, so 2.567 at two places displays as 2.56.
     */
    public void onValueChanged(CharSequence text) {
        String content = text.toString();
        if (isModelMissing() || !isNumeric(content)) {
            return;
        }
        float value = Float.parseFloat(content);
        if (pendingInputView.equals(steppingText)) {
            count.stepping = value;
        } else if (pendingInputView.equals(minCountText)) {
            value = value > count.countEnd ? count.countEnd : value;
            count.countStart = value;
        } else if (pendingInputView.equals(maxCountText)) {
            value = value < count.countStart ? count.countStart : value;
            count.countEnd = value;
        }
        pendingInputView.setText(formatValue(value));
        delegate.showData(count);

    }


    /**
     * Accepts only unsigned digits with an optional fraction part: 12 and 0.5 pass, while an empty
     * string, -3, .5, 12. and 1e3 fail, so no negative value can be entered.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

}
