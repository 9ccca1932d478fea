/*
 * Edits the settings of a temperature and humidity display widget, and of the border and
 * background of the area that holds it. bindArea supplies the area and pulls out the widget,
 * border and background objects. The click handlers and list callbacks change fields on these
 * objects and then pass the changed object to delegate.showData. onCreateView loads the option
 * lists and registers with EventBus. onViewCreated finds the views, wires the listeners and calls
 * refreshViews, which draws nothing until bindArea has run and delegate is set. One second panel,
 * with a RecyclerView and two menu tabs, is reused for the border, background and hardware-type
 * lists; mainPanel and settingsPanel record which list each tab shows, and the pending target
 * fields tell the shared color and text callbacks which field to update.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.MenuSelectAdapter;
import cn.fenvinor.huiduapp.ledart.entity.holder.FlagHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.ui.dialog.ItemSelectPopup;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BackgroundAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter2;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.SectionAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.SingleColorAdapter;
import cn.fenvinor.huiduapp.ledart.util.ItemModelBuilder;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.DensityUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemperatureHumidityFragment extends SlideFragment
        implements BackgroundAdapter.OnBackgroundClickListener,
        DetailSettingAdapter2.DetailSettingListener,
        BorderTypeAdapter.BorderTypeListener,
        SingleColorAdapter.OnColorSelectedListener,
        SectionAdapter.OnSelectionChangeListener {

    /**
     * The bound area. Besides supplying the three objects below, its width and height decide
     * whether a chosen border fits.
     */
    private TemperatureHumidityArea area;
    /**
     * Widget model behind every row of the first screen; almost every handler writes one of its
     * fields and passes it to delegate.showData.
     */
    private TemperatureHumidity temperatureHumidity;
    /**
     * Border object, read from the area's field once in bindArea.
     */
    private Border border;
    /**
     * Background object, read from the area's field once in bindArea.
     */
    private Background background;

    /**
     * First screen. slideViews always receives it together with secondPanel to move between the
     * two screens.
     */
    private View scrollViewFirst;
    private View secondPanel;
    /**
     * The temperature and humidity groups below are shown or hidden by refreshTypeLayouts,
     * according to temperatureHumidity.type.
     */
    private LinearLayout temperatureTypeLayout;
    private LinearLayout humidityTypeLayout;
    private View tempHumidityChangeLayout;
    private View showLinesTypeLayout;
    private TextView typeText;
    private TextView fixedTextPreview;
    private View fixedTextColorView;
    private Button leftUnitButton;
    private Button rightUnitButton;
    /**
     * tempColorView and the other color swatches double as keys: onColorSelected compares
     * pendingColorTarget against them to decide which color field to write.
     */
    private View tempColorView;
    private TextView tempCorrectionText;
    private TextView humidityMsgText;
    private View fixedHumidityColorView;
    private View humidityColorView;
    private TextView humidityCorrectionText;
    private TextView fontSizeText;
    private TextView alignValueText;
    private TextView showModeText;
    private CustomSwitch tempHumiditySwitch;
    private TextView borderInfoText;
    private ImageView borderInfoImage;
    private TextView backgroundInfoText;
    /**
     * Tab strip of the second panel. It holds two tabs, menu 0 (main list) and menu 1 (settings
     * list), which updateMenuSelection highlights.
     */
    private View secondLeftMenu;
    private View menuItem0Layout;
    private View menuItem1Layout;
    private ImageView menuItem0Image;
    private ImageView menuItem1Image;
    private RecyclerView menuRecyclerView;

    /**
     * List behind tab 0: BORDER_TYPE, BACKGROUND_EFFECT or HARDWARE_TYPE.
     */
    private PanelType mainPanel;
    /**
     * List behind tab 1: BORDER_SETTINGS or BACKGROUND_SETTINGS. openHardwarePanel does not reset
     * this field, but it hides tab 1.
     */
    private PanelType settingsPanel;
    private BorderTypeAdapter borderTypeAdapter;
    /**
     * Border choices. onBorderTypeClick assumes item 0 is a CancelBorderTypeModel; the other
     * entries can be BorderTypeModel.
     */
    private List<RecyclerViewDataModel> borderTypeItems;
    private DetailSettingAdapter2 borderSettingsAdapter;
    /**
     * Border effect and speed rows. onNumberChosen assumes item 1 is a NumberChooseModel.
     */
    private List<RecyclerViewDataModel> borderSettingsItems;
    private BackgroundAdapter backgroundEffectAdapter;
    private List<RecyclerViewDataModel> backgroundEffectItems;
    private DetailSettingAdapter backgroundSettingsAdapter;
    private SectionAdapter hardwareTypeAdapter;
    /**
     * The option lists below are indexed by the widget's int fields. For example,
     * typeNames.get(type) gives the type label and alignTypeNames.get(alignType) gives the
     * alignment label.
     */
    private List<String> effectNames;
    private List<String> typeNames;
    private List<String> correctionValues;
    private List<String> fontSizeValues;
    private List<String> alignTypeNames;
    private List<String> lineCountNames;
    /**
     * Color swatches shared by every color popup. Their selection flags are rewritten each time a
     * popup opens or a color is chosen.
     */
    private List<ColorModel> colorModels;
    private SingleColorAdapter colorAdapter;
    /**
     * Both managers are created once. The linear one serves every list except background effects,
     * which use the three-column grid.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Swatch whose color is being chosen. Each pick method sets it before opening the popup, and
     * onColorSelected reads it afterwards.
     */
    private View pendingColorTarget;
    /**
     * Text view being edited. It is set before openTextEditor runs and is read again in
     * onTextEntered.
     */
    private TextView pendingTextTarget;
    /**
     * Created on first use and then reused for every color pick.
     */
    private ItemSelectPopup colorPopup;
    /**
     * Full-size border image shown in the preview row; null makes the row show the "no border"
     * text instead.
     */
    private Bitmap borderBitmap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Runs before inflation so that the option lists exist by the time onViewCreated calls
        // refreshViews.
        loadDisplayOptions();
        return inflater.inflate(R.layout.fragment_temperature_humidity, container, false);
    }

    private void loadDisplayOptions(){
        // The guard matters because onCreateView can run again on the same instance after
        // onDestroyView, and greenrobot EventBus throws if an object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each list's order must match the int codes stored in the model, since the code uses
        // those codes directly as list indexes.
        effectNames = OptionLists.getEffectNames();
        typeNames = OptionLists.getSensorTypes();
        correctionValues = OptionLists.getSignedOffsets();
        fontSizeValues = OptionLists.getFontSizeStrings();
        alignTypeNames = OptionLists.getAlignTypes();
        lineCountNames = OptionLists.getTwoLineModes();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollViewFirst = view.findViewById(R.id.scroll_view_first);
        secondPanel = view.findViewById(R.id.fl_second);
        // Hides the v_menu_1 view inside the second panel.
        secondPanel.findViewById(R.id.v_menu_1).setVisibility(View.GONE);
        temperatureTypeLayout = view.findViewById(R.id.temperature_type);
        humidityTypeLayout = view.findViewById(R.id.humidity_type);
        View typeLayout = view.findViewById(R.id.type_layout);
        View tempCorrectionLayout = view.findViewById(R.id.temp_correction_layout);
        View humidityColorLayout = view.findViewById(R.id.humidity_color_layout);
        View humidityCorrectionLayout = view.findViewById(R.id.humidity_correction_layout);
        View fontSizeLayout = view.findViewById(R.id.font_size_layout);
        View alignTypeLayout = view.findViewById(R.id.align_type_layout);
        showLinesTypeLayout = view.findViewById(R.id.show_lines_type);
        tempHumidityChangeLayout = view.findViewById(R.id.rl_temp_humidity_change);
        tempHumiditySwitch = view.findViewById(R.id.switch_temp_humidity_change);
        // The switch callback, like every listener below, is routed through a small private
        // handler.
        tempHumiditySwitch.setOnCheckedChangeListener((cs, isChecked) -> onTempHumidityToggled(cs, isChecked));
        typeText = view.findViewById(R.id.type_text);
        fixedTextPreview = view.findViewById(R.id.fixed_txt_preview);
        fixedTextColorView = view.findViewById(R.id.fixed_text_color_view);
        tempColorView = view.findViewById(R.id.temp_color_view);
        leftUnitButton = view.findViewById(R.id.left_unit_btn);
        rightUnitButton = view.findViewById(R.id.right_unit_btn);
        tempCorrectionText = view.findViewById(R.id.temp_correction_text);
        humidityMsgText = view.findViewById(R.id.humidity_msg_txt);
        fixedHumidityColorView = view.findViewById(R.id.fixed_humidity_color_view);
        humidityColorView = view.findViewById(R.id.humidity_color_view);
        humidityCorrectionText = view.findViewById(R.id.humidity_correction_text);
        fontSizeText = view.findViewById(R.id.font_size_text);
        alignValueText = view.findViewById(R.id.align_value_text);
        showModeText = view.findViewById(R.id.show_mode_text);
        borderInfoText = view.findViewById(R.id.tv_border_info_right);
        borderInfoImage = view.findViewById(R.id.img_border_info_right);
        backgroundInfoText = view.findViewById(R.id.tv_background_info_right);
        secondLeftMenu = secondPanel.findViewById(R.id.second_left_menu);
        menuItem0Layout = secondPanel.findViewById(R.id.fl_menu_0);
        menuItem1Layout = secondPanel.findViewById(R.id.fl_menu_1);
        menuItem0Image = secondPanel.findViewById(R.id.img_menu_0);
        menuItem1Image = secondPanel.findViewById(R.id.img_menu_1);
        menuRecyclerView = secondPanel.findViewById(R.id.recycler_view);
        // Created once here and then attached to menuRecyclerView again each time its content
        // changes.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        typeLayout.setOnClickListener(clicked -> onTypeClick(clicked));
        fixedTextPreview.setOnClickListener(clicked -> onFixedTextClick(clicked));
        fixedTextColorView.setOnClickListener(clicked -> onFixedTextColorClick(clicked));
        // Both unit buttons share switchTempUnit, which tells them apart by view id.
        leftUnitButton.setOnClickListener(clicked -> switchTempUnit(clicked));
        rightUnitButton.setOnClickListener(clicked -> switchTempUnit(clicked));
        tempColorView.setOnClickListener(clicked -> onTempColorClick(clicked));
        tempCorrectionLayout.setOnClickListener(clicked -> onTempCorrectionClick(clicked));
        humidityMsgText.setOnClickListener(clicked -> onHumidityMsgClick(clicked));
        fixedHumidityColorView.setOnClickListener(clicked -> onHumidityFixedColorClick(clicked));
        humidityColorLayout.setOnClickListener(clicked -> onHumidityColorClick(clicked));
        humidityCorrectionLayout.setOnClickListener(clicked -> onHumidityCorrectionClick(clicked));
        fontSizeLayout.setOnClickListener(clicked -> onFontSizeClick(clicked));
        alignTypeLayout.setOnClickListener(clicked -> onAlignClick(clicked));
        showLinesTypeLayout.setOnClickListener(clicked -> onLineCountClick(clicked));
        // The border and background rows open the second panel. Its two tabs switch between the
        // main list and the settings list of whichever panel is open.
        view.findViewById(R.id.rl_border).setOnClickListener(clicked -> onBorderClick(clicked));
        view.findViewById(R.id.rl_background).setOnClickListener(clicked -> onBackgroundRowClick(clicked));
        menuItem0Layout.setOnClickListener(clicked -> onBorderTabClick(clicked));
        menuItem1Layout.setOnClickListener(clicked -> onBorderSettingsTabClick(clicked));
        // Draws the current model, if one is already bound; refreshViews returns without drawing
        // when data is missing.
        refreshViews();
    }
    
    /**
     * Ignores isChecked and inverts the stored flag, so each change event flips changePosition
     * once before the widget is passed to the delegate.
     */
    private void onTempHumidityToggled(CustomSwitch cs, boolean isChecked){
        temperatureHumidity.changePosition = !temperatureHumidity.changePosition;
        delegate.showData(temperatureHumidity);
    }
    /**
     * These one-line handlers only forward a click to the method that does the work.
     */
    private void onTypeClick(View view){ openHardwarePanel(); }
    private void onFixedTextClick(View view){ editFixedText(); }
    private void onFixedTextColorClick(View view){ pickFixedTextColor(); }
    private void onTempColorClick(View view){ pickTempColor(); }
    private void onTempCorrectionClick(View view){ pickTempCorrection(); }
    private void onHumidityMsgClick(View view){ editHumidityMessage(); }
    private void onHumidityFixedColorClick(View view){ pickHumidityFixedColor(); }
    private void onHumidityColorClick(View view){ pickHumidityColor(); }
    private void onHumidityCorrectionClick(View view){ pickHumidityCorrection(); }
    private void onFontSizeClick(View view){ pickFontSize(); }
    private void onAlignClick(View view){ pickAlignType(); }
    private void onLineCountClick(View view){ pickLineCount(); }
    private void onBorderClick(View view){ openBorderPanel(); }
    private void onBackgroundRowClick(View view){ openBackgroundPanel(); }
    private void onBorderTabClick(View view){ showMainTabContent(); }
    private void onBorderSettingsTabClick(View view){ showSettingsTabContent(); }

    @Override
    public void onDestroyView() {
        // Unregisters here to pair with the registration in onCreateView, so events stop once the
        // views are gone.
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must run before the UI is used. Until area, the three objects and delegate are all non-null,
     * hasMissingData makes the handlers return without acting.
     */
    public void bindArea(TemperatureHumidityArea area) {
        this.area = area;
        this.temperatureHumidity = area.getTemperatureHumidity();
        this.border = area.border;
        this.background = area.background;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FlagHolder holder) {
        if (holder.getFlag()) {
            slideViews(1, scrollViewFirst, secondPanel);
        } else {
            slideViews(0, scrollViewFirst, secondPanel);
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshViews() {
        // Skips all drawing while nothing is bound, because every line below reads the model.
        if (hasMissingData()) {
            return;
        }
        // Each swatch gets its own GradientDrawable with 3dp corners, so each one keeps its own
        // fill color.
        GradientDrawable temperatureTitleBackground = new GradientDrawable();
        temperatureTitleBackground.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
        GradientDrawable temperatureValueBackground = new GradientDrawable();
        temperatureValueBackground.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
        GradientDrawable humidityTitleBackground = new GradientDrawable();
        humidityTitleBackground.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
        GradientDrawable humidityValueBackground = new GradientDrawable();
        humidityValueBackground.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
        // type is used as a list index here and also chooses the visible groups in
        // refreshTypeLayouts.
        typeText.setText(typeNames.get(temperatureHumidity.type));
        fixedTextPreview.setText(temperatureHumidity.temperatureTitle);
        temperatureTitleBackground.setColor(temperatureHumidity.temperatureTitleColor);
        fixedTextColorView.setBackground(temperatureTitleBackground);
        temperatureValueBackground.setColor(temperatureHumidity.temperatureValueColor);
        tempColorView.setBackground(temperatureValueBackground);
        // Appending "" turns the int correction into text, so a stored 3 shows as "3" without the
        // "+" the option list uses.
        tempCorrectionText.setText(temperatureHumidity.temperatureCorrection + "");
        humidityMsgText.setText(temperatureHumidity.humidityTitle);
        humidityTitleBackground.setColor(temperatureHumidity.humidityTitleColor);
        fixedHumidityColorView.setBackground(humidityTitleBackground);
        humidityValueBackground.setColor(temperatureHumidity.humidityValueColor);
        humidityColorView.setBackground(humidityValueBackground);
        humidityCorrectionText.setText(temperatureHumidity.humidityCorrection + "");
        fontSizeText.setText(temperatureHumidity.fontSize + "");
        alignValueText.setText(alignTypeNames.get(temperatureHumidity.alignType));
        showModeText.setText(lineCountNames.get(temperatureHumidity.lineCount));
        // Sets the switch from the stored flag.
        tempHumiditySwitch.setChecked(temperatureHumidity.changePosition);
        // Restyles the unit buttons and the type groups first, then the border and background
        // rows, which each check the data again for themselves.
        refreshUnitButtons();
        refreshTypeLayouts();
        refreshBorder();
        refreshBackground();
    }

    private void refreshUnitButtons() {
        // Unit 0 gives the left button white text and the 3399ff drawable, and the right button
        // gray text; any other unit reverses the two.
        if (temperatureHumidity.temperatureUnit == 0) {
            leftUnitButton.setTextColor(Color.parseColor("#ffffff"));
            rightUnitButton.setTextColor(Color.parseColor("#666666"));
            leftUnitButton.setBackgroundResource(R.drawable.bg_leftc_btn_3399ff);
            rightUnitButton.setBackgroundResource(R.drawable.bg_rightf_btn_f2f2f2);
        } else {
            leftUnitButton.setTextColor(Color.parseColor("#666666"));
            rightUnitButton.setTextColor(Color.parseColor("#ffffff"));
            leftUnitButton.setBackgroundResource(R.drawable.bg_leftc_btn_f2f2f2);
            rightUnitButton.setBackgroundResource(R.drawable.bg_rightf_btn_3399ff);
        }
    }

    private void refreshTypeLayouts() {
        // Type 0 shows only the temperature group and type 1 only the humidity group. Type 2 shows
        // both, plus the change-position and line-count rows. Any other value leaves visibility as
        // it was.
        if (temperatureHumidity.type == 0) {
            temperatureTypeLayout.setVisibility(View.VISIBLE);
            humidityTypeLayout.setVisibility(View.GONE);
            tempHumidityChangeLayout.setVisibility(View.GONE);
            showLinesTypeLayout.setVisibility(View.GONE);
        } else if (temperatureHumidity.type == 1) {
            temperatureTypeLayout.setVisibility(View.GONE);
            humidityTypeLayout.setVisibility(View.VISIBLE);
            tempHumidityChangeLayout.setVisibility(View.GONE);
            showLinesTypeLayout.setVisibility(View.GONE);
        } else if (temperatureHumidity.type == 2) {
            temperatureTypeLayout.setVisibility(View.VISIBLE);
            humidityTypeLayout.setVisibility(View.VISIBLE);
            tempHumidityChangeLayout.setVisibility(View.VISIBLE);
            showLinesTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshBorder() {
        if (hasMissingData()) {
            return;
        }
        // A disabled border clears the preview image. An enabled one rebuilds borderTypeItems for
        // the current color level and drops the adapter, so ensureBorderTypeAdapter builds a new
        // adapter over the new list.
        if (!border.enable) {
            borderBitmap = null;
        } else {
            borderTypeItems = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
            borderTypeAdapter = null;
            int borderSize = borderTypeItems.size();
            // Finds the item whose "fullPath" entry equals border.path and uses its "value" bitmap
            // as the preview. If no item matches, borderBitmap keeps the value it already had.
            for (int index = 0; index < borderSize; index++) {
                if (borderTypeItems.get(index) instanceof BorderTypeModel) {
                    BorderTypeModel borderTypeModel = (BorderTypeModel) borderTypeItems.get(index);
                    if (borderTypeModel.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                        borderBitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }
        // Runs in both branches, so the preview row always matches borderBitmap after a refresh.
        refreshBorderPreview();
    }

    private void refreshBorderPreview() {
        // Null shows the "no border" text and hides the image; otherwise the image is shown and
        // the text hidden.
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

    private void refreshBackground() {
        if (hasMissingData()) {
            return;
        }
        // background.effects is used as an index into effectNames only when the background is
        // enabled. When it is disabled the row shows the "no background" string instead.
        String effectName = background.enable ? effectNames.get(background.effects) : getString(R.string.no_background);
        if (background.enable) {
            // Dark text when a background is on and lighter gray when it is off.
            backgroundInfoText.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundInfoText.setTextColor(Color.parseColor("#999999"));
        }
        backgroundInfoText.setText(effectName);
    }

    private boolean hasMissingData() {
        // The single readiness check used by nearly every handler: true while anything from
        // bindArea or the delegate is still null.
        return delegate == null || area == null || temperatureHumidity == null || border == null || background == null;
    }

    private void ensureColorAdapter() {
        if (hasMissingData()) {
            return;
        }
        // Built once. The color list depends on the delegate's color and gray levels as they were
        // at that moment.
        if (colorAdapter == null) {
            colorModels = OptionLists.getColorModels(delegate.getColorLevel(), delegate.getGrayLevel());
            colorAdapter = new SingleColorAdapter(getActivity(), colorModels);
            colorAdapter.setOnColorSelectedListener(this);
        }
    }

    private void ensureBorderTypeAdapter() {
        if (hasMissingData()) {
            return;
        }
        // refreshBorder may already have built the items, so they are rebuilt here only if still
        // null; an adapter is created only when refreshBorder has dropped it or none exists yet.
        if (borderTypeItems == null) {
            borderTypeItems = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeItems);
            borderTypeAdapter.setListener(this);
        }
    }

    private void ensureBorderSettingsAdapter() {
        if (hasMissingData()) {
            return;
        }
        // Built once. The effect and speed rows then keep their own selection state, which
        // onBorderEffectClick and onNumberChosen update.
        if (borderSettingsAdapter == null) {
            borderSettingsItems = ItemModelBuilder.buildBorderEffectItems(border);
            borderSettingsAdapter = new DetailSettingAdapter2(getActivity(), borderSettingsItems);
            borderSettingsAdapter.setListener(this);
        }
    }

    private void ensureBackgroundEffectAdapter() {
        if (hasMissingData()) {
            return;
        }
        // Built once from the background's current state; onBackgroundClick keeps the selection
        // flags current afterwards.
        if (backgroundEffectAdapter == null) {
            backgroundEffectItems = ItemModelBuilder.buildBackgroundItems(background);
            backgroundEffectAdapter = new BackgroundAdapter(getActivity(), backgroundEffectItems);
            backgroundEffectAdapter.setListener(this);
        }
    }

    private void ensureBackgroundSettingsAdapter() {
        if (hasMissingData()) {
            return;
        }
        // Only the adapter and its listener are created once; the option items below are rebuilt
        // on every call.
        if (backgroundSettingsAdapter == null) {
            backgroundSettingsAdapter = new DetailSettingAdapter(getActivity());
            backgroundSettingsAdapter.setListener(new DetailSettingAdapter.OnDetailValueChangedListener() {
                @Override
                public void onSpeedChanged(int speed) {
                    if (hasMissingData()) {
                        return;
                    }
                    background.speed = speed;
                    delegate.showData(background);
                }

                @Override
                public void onImageChanged(int image) {
                    if (hasMissingData()) {
                        return;
                    }
                    background.image = image;
                    delegate.showData(background);
                }

                @Override
                public void onColorChanged(int imageColor) {
                    if (hasMissingData()) {
                        return;
                    }
                    background.imageColor = imageColor;
                    delegate.showData(background);
                }
            });
        }
        // Rebuilt each time the settings tab is shown, so the rows reflect the current speed,
        // image and image color of the background.
        List<RecyclerViewDataModel> optionItems = ItemModelBuilder.buildBackgroundOptionItems(background, delegate.getColorLevel(), delegate.getGrayLevel());
        backgroundSettingsAdapter.setItems(optionItems);
        backgroundSettingsAdapter.notifyDataSetChanged();
    }

    private void updateMenuSelection(PanelType panelType) {
        // Resets both tabs to the unselected drawable and makes both visible, then restyles only
        // the chosen one. HARDWARE_TYPE hides tab 1 altogether.
        secondLeftMenu.setVisibility(View.VISIBLE);
        menuItem0Layout.setVisibility(View.VISIBLE);
        menuItem1Layout.setVisibility(View.VISIBLE);
        menuItem0Layout.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        menuItem1Layout.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (panelType) {
            case BORDER_TYPE:
                menuItem0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuItem0Image.setImageResource(R.drawable.menu_border_selected);
                menuItem1Image.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BORDER_SETTINGS:
                menuItem1Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuItem0Image.setImageResource(R.drawable.menu_border_unselected);
                menuItem1Image.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case BACKGROUND_EFFECT:
                menuItem0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuItem0Image.setImageResource(R.drawable.menu_background_selected);
                menuItem1Image.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BACKGROUND_SETTINGS:
                menuItem1Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuItem0Image.setImageResource(R.drawable.menu_background_unselected);
                menuItem1Image.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case HARDWARE_TYPE:
                menuItem0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menuItem0Image.setImageResource(R.drawable.menu_more_selected);
                menuItem1Layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void showMainTabContent() {
        // Shows the main list for the open panel. When mainPanel is HARDWARE_TYPE neither branch
        // matches, so tapping tab 0 leaves the section list in place.
        if (mainPanel == PanelType.BORDER_TYPE) {
            ensureBorderTypeAdapter();
            menuRecyclerView.setLayoutManager(linearLayoutManager);
            menuRecyclerView.setAdapter(borderTypeAdapter);
            updateMenuSelection(PanelType.BORDER_TYPE);
        } else if (mainPanel == PanelType.BACKGROUND_EFFECT) {
            ensureBackgroundEffectAdapter();
            menuRecyclerView.setLayoutManager(gridLayoutManager);
            menuRecyclerView.setAdapter(backgroundEffectAdapter);
            updateMenuSelection(PanelType.BACKGROUND_EFFECT);
        }
    }

    private void showSettingsTabContent() {
        // Border settings and background settings both use the linear layout. Which one is shown
        // depends on which row opened the panel.
        if (settingsPanel == PanelType.BORDER_SETTINGS) {
            ensureBorderSettingsAdapter();
            menuRecyclerView.setLayoutManager(linearLayoutManager);
            menuRecyclerView.setAdapter(borderSettingsAdapter);
            updateMenuSelection(PanelType.BORDER_SETTINGS);
        } else if (settingsPanel == PanelType.BACKGROUND_SETTINGS) {
            ensureBackgroundSettingsAdapter();
            menuRecyclerView.setLayoutManager(linearLayoutManager);
            menuRecyclerView.setAdapter(backgroundSettingsAdapter);
            updateMenuSelection(PanelType.BACKGROUND_SETTINGS);
        }
    }

    /**
     * Expects pendingTextTarget to be set. Its current text is passed as "textContent" with a
     * fixed #333333 font color, and the edited text comes back through onTextEntered.
     */
    private void openTextEditor() {
        if (hasMissingData()) {
            return;
        }
        ColorTextInputFragment colorTextInput = new ColorTextInputFragment();
        Bundle textBundle = new Bundle();
        textBundle.putCharSequence("textContent", pendingTextTarget.getText());
        textBundle.putInt("fontColor", Color.parseColor("#333333"));
        colorTextInput.setArguments(textBundle);
        colorTextInput.setTextChangeListener(this::onTextEntered);
        delegate.showDialogFragment(colorTextInput);
    }

    /**
     * Requires ensureColorAdapter to have built colorModels. The popup is sized 100 by 162 dp and
     * keeps the adapter it was created with.
     */
    private void showColorPopup(int selectedColor, View anchor) {
        ensureColorAdapter();
        if (colorPopup == null) {
            colorPopup = new ItemSelectPopup(getActivity());
            colorPopup.setWidth(DensityUtil.dip2px(getActivity(), 100.0F));
            colorPopup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
            colorPopup.setAdapter(colorAdapter);
        }
        // Marks the swatch whose parsed color equals selectedColor and scrolls to it. If two
        // swatches match, the later one sets the index. If none matches, nothing is marked and the
        // scroll goes to index 0.
        int selectedIndex = 0;
        for (int index = 0; index < colorModels.size(); index++) {
            ColorModel colorModel = colorModels.get(index);
            if (Color.parseColor(colorModel.getColor()) == selectedColor) {
                colorModel.setSelectState(true);
                selectedIndex = index;
            } else {
                colorModel.setSelectState(false);
            }
        }
        colorAdapter.notifyDataSetChanged();
        colorPopup.scrollToItem(selectedIndex);
        colorPopup.showAboveLeft(anchor);
    }

    /**
     * Builds a new SectionAdapter on each opening, preset with the widget's current hardwareType
     * and type; the choice comes back through onSelectionChanged.
     */
    private void openHardwarePanel() {
        if (hasMissingData()) {
            return;
        }
        mainPanel = PanelType.HARDWARE_TYPE;
        menuRecyclerView.setLayoutManager(linearLayoutManager);
        hardwareTypeAdapter = new SectionAdapter(getContext());
        hardwareTypeAdapter.setListener(this);
        hardwareTypeAdapter.setSelection(temperatureHumidity.hardwareType, temperatureHumidity.type);
        menuRecyclerView.setAdapter(hardwareTypeAdapter);
        slideViews(1, scrollViewFirst, secondPanel);
        updateMenuSelection(PanelType.HARDWARE_TYPE);
        // Titles the dialog with the temperature and humidity setting string, the same way the
        // border and background panels set their own titles.
        delegate.showDialog(true, false, getString(R.string.temp_humidity_setting), "");
    }

    private void editFixedText() {
        if (hasMissingData()) {
            return;
        }
        // The text editor will write back into fixedTextPreview and temperatureTitle.
        pendingTextTarget = fixedTextPreview;
        openTextEditor();
    }

    private void pickFixedTextColor() {
        // The chosen color goes to fixedTextColorView and temperatureTitleColor; the popup opens
        // with the current title color marked.
        pendingColorTarget = fixedTextColorView;
        showColorPopup(temperatureHumidity.temperatureTitleColor, pendingColorTarget);
    }

    private void switchTempUnit(View view) {
        // Acts only when the unit really changes, so tapping the button that is already active
        // sends nothing to the delegate. refreshUnitButtons also sets the text colors.
        if (view.getId() == R.id.left_unit_btn) {
            if (temperatureHumidity.temperatureUnit != 0) {
                leftUnitButton.setBackgroundResource(R.drawable.bg_leftc_btn_3399ff);
                rightUnitButton.setBackgroundResource(R.drawable.bg_rightf_btn_f2f2f2);
                temperatureHumidity.temperatureUnit = 0;
                refreshUnitButtons();
                delegate.showData(temperatureHumidity);
            }
        } else if (temperatureHumidity.temperatureUnit != 1) {
            rightUnitButton.setBackgroundResource(R.drawable.bg_rightf_btn_3399ff);
            leftUnitButton.setBackgroundResource(R.drawable.bg_leftc_btn_f2f2f2);
            temperatureHumidity.temperatureUnit = 1;
            refreshUnitButtons();
            delegate.showData(temperatureHumidity);
        }
    }

    private void pickTempColor() {
        // The chosen color goes to tempColorView and temperatureValueColor.
        pendingColorTarget = tempColorView;
        showColorPopup(temperatureHumidity.temperatureValueColor, pendingColorTarget);
    }

    private void pickTempCorrection() {
        if (hasMissingData()) {
            return;
        }
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 156.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
        // Option strings may carry a leading "+", which is stripped before parsing, so "+3" is
        // read as 3 and "-2" is parsed as it stands. The first entry equal to the current
        // correction becomes the selection, and the default is 0.
        int selectedIndex = 0;
        for (int index = 0; index < correctionValues.size(); index++) {
            String correctionValue = correctionValues.get(index);
            if (correctionValue.contains("+")) {
                correctionValue = correctionValue.replace("+", "");
            }
            if (Integer.valueOf(correctionValue).intValue() == temperatureHumidity.temperatureCorrection) {
                selectedIndex = index;
                break;
            }
        }
        MenuSelectAdapter.SelectType defaultType = MenuSelectAdapter.SelectType.DEFAULT;
        // The popup reports the chosen list position, which setTempCorrection turns back into a
        // number.
        itemSelectPopup.showItems(correctionValues, selectedIndex, value -> this.setTempCorrection(value), defaultType);
        itemSelectPopup.scrollToItem(selectedIndex);
        itemSelectPopup.showAboveLeft(tempCorrectionText);
    }

    private void setTempCorrection(int value) {
        if (hasMissingData()) {
            return;
        }
        // The label keeps the option string as written, such as "+3", while the model stores the
        // parsed int 3.
        String correctionValue = correctionValues.get(value);
        if (correctionValue.contains("+")) {
            correctionValue = correctionValue.replace("+", "");
        }
        tempCorrectionText.setText(correctionValues.get(value));
        temperatureHumidity.temperatureCorrection = Integer.valueOf(correctionValue);
        delegate.showData(temperatureHumidity);
    }

    private void editHumidityMessage() {
        // The editor will write back into humidityMsgText and humidityTitle; unlike editFixedText,
        // there is no data check before opening.
        pendingTextTarget = humidityMsgText;
        openTextEditor();
    }

    private void pickHumidityFixedColor() {
        // The chosen color goes to fixedHumidityColorView and humidityTitleColor.
        pendingColorTarget = fixedHumidityColorView;
        showColorPopup(temperatureHumidity.humidityTitleColor, pendingColorTarget);
    }

    private void pickHumidityColor() {
        // The chosen color goes to humidityColorView and humidityValueColor.
        pendingColorTarget = humidityColorView;
        showColorPopup(temperatureHumidity.humidityValueColor, pendingColorTarget);
    }

    private void pickHumidityCorrection() {
        if (hasMissingData()) {
            return;
        }
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 156.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
        // Same "+" stripping and matching as pickTempCorrection, but against humidityCorrection.
        int selectedIndex = 0;
        for (int index = 0; index < correctionValues.size(); index++) {
            String correctionValue = correctionValues.get(index);
            if (correctionValue.contains("+")) {
                correctionValue = correctionValue.replace("+", "");
            }
            if (Integer.valueOf(correctionValue).intValue() == temperatureHumidity.humidityCorrection) {
                selectedIndex = index;
                break;
            }
        }
        MenuSelectAdapter.SelectType defaultType = MenuSelectAdapter.SelectType.DEFAULT;
        itemSelectPopup.showItems(correctionValues, selectedIndex, value -> this.setHumidityCorrection(value), defaultType);
        itemSelectPopup.scrollToItem(selectedIndex);
        itemSelectPopup.showAboveLeft(humidityCorrectionText);
    }

    private void setHumidityCorrection(int value) {
        if (hasMissingData()) {
            return;
        }
        // The label keeps the signed string and the model gets the parsed int.
        String correctionValue = correctionValues.get(value);
        if (correctionValue.contains("+")) {
            correctionValue = correctionValue.replace("+", "");
        }
        humidityCorrectionText.setText(correctionValues.get(value));
        temperatureHumidity.humidityCorrection = Integer.valueOf(correctionValue);
        delegate.showData(temperatureHumidity);
    }

    private void pickFontSize() {
        if (hasMissingData()) {
            return;
        }
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 156.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
        // Font size strings are plain numbers and are parsed directly. If no size matches, the
        // first entry is preselected.
        int selectedIndex = 0;
        for (int index = 0; index < fontSizeValues.size(); index++) {
            if (Integer.valueOf(fontSizeValues.get(index)).intValue() == temperatureHumidity.fontSize) {
                selectedIndex = index;
                break;
            }
        }
        MenuSelectAdapter.SelectType defaultType = MenuSelectAdapter.SelectType.DEFAULT;
        // Unlike the correction popups, this one does not scroll to the preselected entry.
        itemSelectPopup.showItems(fontSizeValues, selectedIndex, value -> this.setFontSize(value), defaultType);
        itemSelectPopup.showAboveLeft(fontSizeText);
    }

    private void setFontSize(int value) {
        if (hasMissingData()) {
            return;
        }
        // Shows the chosen string and stores it parsed as an int, so "16" becomes 16.
        String fontSizeValue = fontSizeValues.get(value);
        fontSizeText.setText(fontSizeValue);
        temperatureHumidity.fontSize = Integer.valueOf(fontSizeValue);
        delegate.showData(temperatureHumidity);
    }

    private void pickAlignType() {
        if (hasMissingData()) {
            return;
        }
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 156.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 120.0F));
        MenuSelectAdapter.SelectType defaultType = MenuSelectAdapter.SelectType.DEFAULT;
        // alignType is itself the list position, so it is passed directly as the preselected
        // index.
        itemSelectPopup.showItems(alignTypeNames, temperatureHumidity.alignType, value -> this.setAlignType(value), defaultType);
        itemSelectPopup.showAboveLeft(alignValueText);
    }

    private void setAlignType(int value) {
        if (hasMissingData()) {
            return;
        }
        String alignTypeValue = alignTypeNames.get(value);
        alignValueText.setText(alignTypeValue);
        // The position is stored as the alignment code, which keeps it in step with alignTypeNames
        // for refreshViews.
        temperatureHumidity.alignType = value;
        delegate.showData(temperatureHumidity);
    }

    private void pickLineCount() {
        if (hasMissingData()) {
            return;
        }
        ItemSelectPopup itemSelectPopup = new ItemSelectPopup(getActivity());
        itemSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 156.0F));
        itemSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 80.0F));
        MenuSelectAdapter.SelectType defaultType = MenuSelectAdapter.SelectType.DEFAULT;
        // lineCount, like alignType, is a list position used directly as the preselected index.
        itemSelectPopup.showItems(lineCountNames, temperatureHumidity.lineCount, value -> this.setLineCount(value), defaultType);
        itemSelectPopup.showAboveLeft(showModeText);
    }

    private void setLineCount(int value) {
        if (hasMissingData()) {
            return;
        }
        String lineCountValue = lineCountNames.get(value);
        showModeText.setText(lineCountValue);
        // Stores the position itself as the line-count code.
        temperatureHumidity.lineCount = value;
        delegate.showData(temperatureHumidity);
    }

    private void openBorderPanel() {
        if (hasMissingData()) {
            return;
        }
        // The border row sets both tabs to border lists and fills the list with border types
        // before the second panel slides in.
        mainPanel = PanelType.BORDER_TYPE;
        settingsPanel = PanelType.BORDER_SETTINGS;
        showMainTabContent();
        slideViews(1, scrollViewFirst, secondPanel);
        delegate.showDialog(true, false, getString(R.string.border_setting_title), "");
    }

    private void openBackgroundPanel() {
        if (hasMissingData()) {
            return;
        }
        // The background row sets both tabs to background lists; the effect grid shows first.
        mainPanel = PanelType.BACKGROUND_EFFECT;
        settingsPanel = PanelType.BACKGROUND_SETTINGS;
        showMainTabContent();
        slideViews(1, scrollViewFirst, secondPanel);
        delegate.showDialog(true, false, getString(R.string.background_setting_title), "");
    }

    @Override
    public void onColorSelected(ColorModel colorModel) {
        // Closes the popup before the data check, so it closes even when no field is updated.
        if (colorPopup != null) {
            colorPopup.dismiss();
        }
        if (hasMissingData()) {
            return;
        }
        // Marks the chosen swatch by comparing color strings, whereas showColorPopup compares
        // parsed color ints.
        for (int index = 0; index < colorModels.size(); index++) {
            colorModels.get(index).setSelectState(colorModels.get(index).getColor().equals(colorModel.getColor()));
        }
        colorAdapter.notifyDataSetChanged();
        int color = Color.parseColor(colorModel.getColor());
        // The new swatch gets a 1px #d7d7d7 outline, which the drawables made in refreshViews do
        // not have.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
        drawable.setStroke(1, Color.parseColor("#d7d7d7"));
        drawable.setColor(color);
        pendingColorTarget.setBackground(drawable);
        // Compares pendingColorTarget with the four swatches to pick which model color field to
        // write.
        if (pendingColorTarget.equals(fixedTextColorView)) {
            temperatureHumidity.temperatureTitleColor = color;
        } else if (pendingColorTarget.equals(tempColorView)) {
            temperatureHumidity.temperatureValueColor = color;
        } else if (pendingColorTarget.equals(fixedHumidityColorView)) {
            temperatureHumidity.humidityTitleColor = color;
        } else if (pendingColorTarget.equals(humidityColorView)) {
            temperatureHumidity.humidityValueColor = color;
        }
        delegate.showData(temperatureHumidity);
    }

    @Override
    public void onBorderEffectClick(BorderEffectModel borderEffectModel) {
        if (hasMissingData()) {
            return;
        }
        // Selects the effect row whose value equals the clicked one and deselects the rest, then
        // stores that value as border.effects.
        for (int index = 0; index < borderSettingsItems.size(); index++) {
            RecyclerViewDataModel item = borderSettingsItems.get(index);
            if (item instanceof BorderEffectModel) {
                BorderEffectModel model = (BorderEffectModel) item;
                model.setSelectedState(model.getValue() == borderEffectModel.getValue());
            }
        }
        borderSettingsAdapter.notifyDataSetChanged();
        border.effects = borderEffectModel.getValue();
        delegate.showData(border);
    }

    @Override
    public void onCancelBorderClick(CancelBorderTypeModel cancelBorderTypeModel) {
        if (hasMissingData()) {
            return;
        }
        // Choosing "no border" marks the cancel item, clears every border type, blanks the preview
        // and disables the border before passing it to the delegate.
        cancelBorderTypeModel.setSelectedState(true);
        for (int index = 0; index < borderTypeItems.size(); index++) {
            if (borderTypeItems.get(index) instanceof BorderTypeModel) {
                ((BorderTypeModel) borderTypeItems.get(index)).setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        refreshBorderPreview();
        border.enable = false;
        delegate.showData(border);
    }

    @Override
    public void onBorderTypeClick(BorderTypeModel borderTypeModel) {
        if (hasMissingData()) {
            return;
        }
        Bitmap bitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
        // Sixth of the image height, times two, using integer division. For example, a 60px tall
        // image gives 10 * 2 = 20, so a 30 by 30 area keeps 10 free pixels and takes the border,
        // while a 25 by 25 area keeps 5, below the limit, and shows the toast.
        int alignedSize = (bitmap.getHeight() / 6) * 2;
        // The border on both sides must still leave at least 8 pixels of the area free
        if (area.width - alignedSize >= 8 && area.height - alignedSize >= 8) {
            ((CancelBorderTypeModel) borderTypeItems.get(0)).setSelectedState(false);
            // Selects the clicked type by group id and index within its group and deselects the
            // others. It also assumes item 0 is the cancel entry and deselects it.
            for (int index = 0; index < borderTypeItems.size(); index++) {
                if (borderTypeItems.get(index) instanceof BorderTypeModel) {
                    BorderTypeModel model = (BorderTypeModel) borderTypeItems.get(index);
                    if (model.getGroupId() == borderTypeModel.getGroupId() && model.getIndexOfGroup() == borderTypeModel.getIndexOfGroup()) {
                        model.setSelectedState(true);
                        border.enable = true;
                        border.path = model.getBorderInfo().get("fullPath").toString();
                        // The border sent to the device is the image scaled to one sixth in each
                        // direction. For example, 300 by 60 becomes 50 by 10, giving length 50 and
                        // size 10.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                        border.image = scaledBitmap;
                        border.length = scaledBitmap.getWidth();
                        border.size = scaledBitmap.getHeight();
                    } else {
                        model.setSelectedState(false);
                    }
                }
            }
            borderTypeAdapter.notifyDataSetChanged();
            // The preview uses the full-size bitmap, not the scaled copy stored on the border.
            borderBitmap = bitmap;
            refreshBorderPreview();
            delegate.showData(border);
        } else {
            // When the border would not fit, the toast is shown and the border and list are left
            // untouched.
            ToastUtil.showIfEnabled(getString(R.string.could_not_add_border), 0);
        }
    }

    @Override
    public void onNumberChosen(NumberChooseModel numberChooseModel, int value) {
        if (hasMissingData()) {
            return;
        }
        ((NumberChooseModel) borderSettingsItems.get(1)).setMiddleIndex(value);
        // value is a position in the one-to-nine list, and the entry stored there becomes
        // border.speed. The speed row is assumed to be item 1 of borderSettingsItems.
        border.speed = (Integer) OptionLists.getOneToNine().get(value);
        delegate.showData(border);
    }

    @Override
    public void onBackgroundClick(BackgroundModel backgroundModel) {
        if (hasMissingData()) {
            return;
        }
        // Selects the clicked background by its index within its group.
        for (int index = 0; index < backgroundEffectItems.size(); index++) {
            RecyclerViewDataModel item = backgroundEffectItems.get(index);
            if (item instanceof BackgroundModel) {
                BackgroundModel model = (BackgroundModel) item;
                model.setSelectedState(model.getIndexOfGroup() == backgroundModel.getIndexOfGroup());
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();
        // Index 0 is the "none" entry and turns the background off. Any other index selects effect
        // index - 1, so index 3 stores effects 2, which refreshBackground uses to look up the name
        // in effectNames.
        if (backgroundModel.getIndexOfGroup() == 0) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = backgroundModel.getIndexOfGroup() - 1;
            Log.d("TemperatureHumidityFrag", "onEffectItemClick: " + background.effects);
        }
        delegate.showData(background);
        // Redraws the background row after passing the background to the delegate.
        refreshBackground();
    }

    /**
     * Reached through the method reference given to the text editor in openTextEditor.
     * pendingTextTarget decides which title the text is written to.
     */
    public void onTextEntered(CharSequence text) {
        if (hasMissingData()) {
            return;
        }
        String content = text.toString();
        pendingTextTarget.setText(content);
        // Compares the target with the two title views; the text goes into temperatureTitle or
        // humidityTitle.
        if (pendingTextTarget.equals(fixedTextPreview)) {
            temperatureHumidity.temperatureTitle = content;
        } else if (pendingTextTarget.equals(humidityMsgText)) {
            temperatureHumidity.humidityTitle = content;
        }
        delegate.showData(temperatureHumidity);
    }

    @Override
    public void onSelectionChanged(int hardwareType, int type) {
        // Stores both codes before the layout refresh, because refreshTypeLayouts and the type
        // label both read temperatureHumidity.type.
        temperatureHumidity.hardwareType = hardwareType;
        temperatureHumidity.type = type;
        delegate.showData(temperatureHumidity);
        refreshTypeLayouts();
        typeText.setText(typeNames.get(temperatureHumidity.type));
    }

    /**
     * Identifies what the second panel is showing. updateMenuSelection handles all five values,
     * and mainPanel and settingsPanel each hold one.
     */
    private enum PanelType {
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS,
        HARDWARE_TYPE
    }
}
