/*
 * Edits one text area of a single-colour display program: bindTextArea hands in a TextArea, the
 * fragment shows its text, border, background and colorful style in a toolbar, and every user
 * change is written into those same objects and passed to the inherited delegate through showData.
 * Small settings open in ItemSelectPopup pickers. Effect, border, background and colorful lists
 * share one RecyclerView on a second panel that slideViews brings in, with adapters built on first
 * use. bindTextArea must run before the view is created, because onViewCreated fills the controls
 * from it and isInvalid stops nearly every handler until it has run. EventBus events bring font
 * download progress, automatic font size changes and panel slide requests. Typing in the preview
 * is debounced through RefreshHandler.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import cn.fenvinor.huiduapp.ledart.entity.holder.TextHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.EffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontAutoModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.ui.dialog.HintDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.ItemSelectPopup;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BackgroundAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.ColorfulWordAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter2;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.FontAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.FontTypeAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.SingleColorAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.SpeedChooseAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.TextEffectAdapter;
import cn.fenvinor.huiduapp.ledart.util.FontDownloadManager;
import cn.fenvinor.huiduapp.ledart.util.ItemModelBuilder;
import cn.fenvinor.huiduapp.ledart.util.NetworkUtils;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.fullcolor.resource.AnimationResources;
import cn.fenvinor.singlecolor.consts.ContinuousEffectType;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.view.CustomHorizontalScrollView;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.richeditor.ColorEditText;

import com.bumptech.glide.Glide;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the listener of every adapter it creates. Item taps in the second panel come
 * back to the overrides below, and each one updates the list's selection flags, the model and the
 * matching summary control.
 */
public class TextFragment extends SlideFragment implements BackgroundAdapter.OnBackgroundClickListener,
    DetailSettingAdapter2.DetailSettingListener, BorderTypeAdapter.BorderTypeListener, ColorfulWordAdapter.OnWordSelectedListener,
    SpeedChooseAdapter.OnSpeedChangedListener, SingleColorAdapter.OnColorSelectedListener, FontTypeAdapter.OnFontSelectedListener,
    TextEffectAdapter.OnEffectClickListener, FontAdapter.OnFontSelectListener {

  /**
   * These are the model objects being edited, all taken from textArea by bindTextArea. Handlers
   * change them in place and pass the changed object to delegate.showData, so no copy is kept
   * here.
   */
  private Text text;
  private Border border;
  private Background background;
  /**
   * Full-size bitmap of the chosen border, used only for the preview image. Null means no border,
   * which refreshBorderPreview shows as text instead of an image.
   */
  private Bitmap borderBitmap;

  private ColorEditText textPreview;
  private CustomHorizontalScrollView fontScrollView;
  private FrameLayout fontTypeLayout, fontSizeLayout;
  private LinearLayout fontColorLayout, fontBoldLayout, fontItalicLayout, fontUnderLineLayout;
  private LinearLayout alignLeft, alignCenter, alignRight, alignTop, alignMiddle, alignBottom;
  private FrameLayout moreSettingsLayout;
  private TextView fontTypeText, fontSizeText;
  private ImageView moreImg;

  private View rotationLayout, letterSpaceLayout, lineSpaceLayout, effectNameLayout, effectSpeedLayout, holdTimeLayout;
  private View headTailLayout, clearImmediatelyLayout;
  private TextView rotationText, letterSpaceText, lineSpaceText, effectNameText, effectSpeedText, holdTimeText;
  private CustomSwitch headTailSwitch, clearImmediatelySwitch;

  private View borderLayout, backgroundLayout, colorfulLayout;
  private TextView borderInfoTxt, backgroundInfoTxt, noColorfulType;
  private ImageView borderInfoImg, colorfulType;

  /**
   * These are the two slide positions: the first scrolling toolbar, and the second panel with its
   * left menu and shared list. slideViews moves between them with position 0 or 1.
   */
  private View scroll_view_first, secondPanelFrameLayout;

  private View secondLeftMenu;
  private View menu0Image, menu1Image;
  private ImageView img0, img1;
  /**
   * A single RecyclerView serves every second-panel list. Each show or refresh call swaps in the
   * layout manager and adapter that its page needs.
   */
  private RecyclerView recyclerView;

  private LinearLayoutManager linearLayoutManager;
  private GridLayoutManager gridLayoutManager;

  /**
   * The list pair that the two left-menu tabs switch between. showBorderPanel, showBackgroundPanel
   * and showColorfulPanel always set both fields together.
   */
  private SubPage currentPanel, currentSettingsPanel;

  private List<String> rotationTxt, letterSpaceTxt, lineSpaceTxt, backgroundEffectNames;
  /**
   * Each entry maps "value" to an effect number and "name" to its label. Lookups compare the
   * number with text.effects.effect and stop at the first match.
   */
  private List<Map<String, Object>> effectNames;

  private TextEffectAdapter effectAdapter;
  private List<RecyclerViewDataModel> effectItems;

  private SingleColorAdapter colorAdapter;
  private List<ColorModel> colorItems;

  private FontTypeAdapter fontAdapter;
  private List<FontTypefaceModel> fonts;

  private FontAdapter fontSizeAdapter;
  private List<RecyclerViewDataModel> fontSizes;

  private BorderTypeAdapter borderAdapter;
  private List<RecyclerViewDataModel> borders;
  private DetailSettingAdapter2 borderSettingAdapter;
  private List<RecyclerViewDataModel> borderSettings;

  private BackgroundAdapter backgroundAdapter;
  private List<RecyclerViewDataModel> backgrounds;
  private DetailSettingAdapter backgroundSettingAdapter;

  private ColorfulWordAdapter colorfulAdapter;
  private SpeedChooseAdapter colorfulSpeedAdapter;
  private List<Map<String, Object>> colorfulImgs;
  /**
   * Holds one chooser, built from textArea.extBackground.colorfulSpeed. onSpeedChanged reads it at
   * index 0.
   */
  private List<RecyclerViewDataModel> borderColorfulSpeeds;

  private RefreshHandler refreshHandler;
  /**
   * Message code of the next debounced refresh. setAttributeText cancels code count - 1 before it
   * posts code count, then increments.
   */
  private int count = 0;

  private Context appContext;

  /**
   * Null until bindTextArea runs, and isInvalid treats that as nothing to edit.
   */
  private TextArea textArea;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // initData runs before inflation, so the option lists and the EventBus registration exist
    // before onViewCreated binds the text.
    initData();
    return inflater.inflate(R.layout.fragment_sc_text, container, false);
  }

  /**
   * Registers with EventBus only if not already registered, so recreating the view does not
   * register twice. Also loads the option lists that bindTextData and the pickers index into.
   */
  private void initData() {
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    refreshHandler = new RefreshHandler(this);
    // Rotation labels must come in the order 0, 90, 180 and 270 degrees, because bindTextData and
    // showRotationPicker pick them by positions 0 to 3.
    rotationTxt = OptionLists.getRotationTexts();
    letterSpaceTxt = OptionLists.getSignedNumbers();
    lineSpaceTxt = OptionLists.getSignedNumbersList();
    effectNames = OptionLists.getCombinedEffects();
    backgroundEffectNames = OptionLists.getEffectNames();
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Finds every control, wires each click to its handler and ends with bindTextData, so the
    // controls show the bound area. Without an earlier bindTextArea call, that last step does
    // nothing.
    appContext = FenvinorApplication.getAppContext();

    scroll_view_first = view.findViewById(R.id.scroll_view_first);
    secondPanelFrameLayout = view.findViewById(R.id.fl_second);

    textPreview = view.findViewById(R.id.tv_txt_preview);
    fontScrollView = view.findViewById(R.id.scroll_view_font_rich);
    fontTypeLayout = view.findViewById(R.id.fl_font_type);
    fontSizeLayout = view.findViewById(R.id.fl_font_size);
    fontColorLayout = view.findViewById(R.id.ll_font_color);
    fontBoldLayout = view.findViewById(R.id.ll_font_bold);
    fontItalicLayout = view.findViewById(R.id.ll_font_italic);
    fontUnderLineLayout = view.findViewById(R.id.ll_font_under_line);
    alignLeft = view.findViewById(R.id.ll_font_align_left);
    alignCenter = view.findViewById(R.id.ll_font_align_center);
    alignRight = view.findViewById(R.id.ll_font_align_right);
    alignTop = view.findViewById(R.id.ll_font_align_top);
    alignMiddle = view.findViewById(R.id.ll_font_align_middle);
    alignBottom = view.findViewById(R.id.ll_font_align_bottom);
    moreSettingsLayout = view.findViewById(R.id.fl_font_more_settings);
    fontTypeText = view.findViewById(R.id.tv_font_name);
    fontSizeText = view.findViewById(R.id.tv_font_size);
    moreImg = view.findViewById(R.id.iv_font_rich_more);

    rotationLayout = view.findViewById(R.id.ll_font_rotation);
    letterSpaceLayout = view.findViewById(R.id.ll_font_letter_space);
    lineSpaceLayout = view.findViewById(R.id.ll_font_line_space);
    effectNameLayout = view.findViewById(R.id.ll_effect_name);
    effectSpeedLayout = view.findViewById(R.id.ll_effect_speed);
    holdTimeLayout = view.findViewById(R.id.ll_effect_hold_time);
    headTailLayout = view.findViewById(R.id.ll_head_tail);
    clearImmediatelyLayout = view.findViewById(R.id.ll_clear_immediately);
    rotationText = view.findViewById(R.id.tv_font_rotation);
    letterSpaceText = view.findViewById(R.id.tv_font_letter_space);
    lineSpaceText = view.findViewById(R.id.tv_font_line_space);
    effectNameText = view.findViewById(R.id.tv_effect_name);
    effectSpeedText = view.findViewById(R.id.tv_effect_speed);
    holdTimeText = view.findViewById(R.id.tv_effect_hold_time);

    borderLayout = view.findViewById(R.id.ll_border);
    borderInfoTxt = view.findViewById(R.id.tv_border_info_right);
    borderInfoImg = view.findViewById(R.id.img_border_info_right);

    backgroundLayout = view.findViewById(R.id.ll_background);
    colorfulLayout = view.findViewById(R.id.ll_colorful_word);

    backgroundInfoTxt = view.findViewById(R.id.tv_background_info_right);
    noColorfulType = view.findViewById(R.id.no_colorful_type);
    colorfulType = view.findViewById(R.id.colorful_type);

    headTailSwitch = view.findViewById(R.id.switch_head_tail);
    clearImmediatelySwitch = view.findViewById(R.id.switch_clear_immediately);

    // The scroll position decides which way the more-settings arrow points; onScrollChanged does
    // the mapping.
    fontScrollView.setListener((l, t, oldl, oldt) -> onScrollChanged(l, t, oldl, oldt));

    moreSettingsLayout.setOnClickListener(v -> onMoreSettingsClick(v));
    textPreview.setOnClickListener(v -> onTextPreviewClick(v));
    fontTypeLayout.setOnClickListener(v -> onFontTypeClick(v));
    fontSizeLayout.setOnClickListener(v -> onFontSizeClick(v));
    fontColorLayout.setOnClickListener(v -> onFontColorClick(v));
    fontBoldLayout.setOnClickListener(v -> onFontBoldClick(v));
    fontItalicLayout.setOnClickListener(v -> onFontItalicClick(v));
    fontUnderLineLayout.setOnClickListener(v -> onUnderlineClick(v));
    alignLeft.setOnClickListener(v -> onAlignLeftClick(v));
    alignCenter.setOnClickListener(v -> onAlignCenterClick(v));
    alignRight.setOnClickListener(v -> onAlignRightClick(v));
    alignTop.setOnClickListener(v -> onAlignTopClick(v));
    alignMiddle.setOnClickListener(v -> onAlignMiddleClick(v));
    alignBottom.setOnClickListener(v -> onAlignBottomClick(v));

    rotationLayout.setOnClickListener(v -> onRotationClick(v));
    letterSpaceLayout.setOnClickListener(v -> onLetterSpaceClick(v));
    lineSpaceLayout.setOnClickListener(v -> onLineSpaceClick(v));
    effectNameLayout.setOnClickListener(v -> onEffectNameClick(v));
    effectSpeedLayout.setOnClickListener(v -> onEffectSpeedClick(v));
    holdTimeLayout.setOnClickListener(v -> onHoldTimeClick(v));

    // Only the new checked state is passed on. The switch argument itself is unused.
    headTailSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onHeadTailChanged(buttonView, isChecked));
    clearImmediatelySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onClearImmediatelyChanged(buttonView, isChecked));

    borderLayout.setOnClickListener(v -> onBorderClick(v));
    backgroundLayout.setOnClickListener(v -> onBackgroundClick(v));
    colorfulLayout.setOnClickListener(v -> onColorfulWordClick(v));

    // The second panel's menu and list are looked up inside its own frame, not in the whole view.
    secondLeftMenu = secondPanelFrameLayout.findViewById(R.id.second_left_menu);
    recyclerView = secondPanelFrameLayout.findViewById(R.id.recycler_view);
    menu0Image = secondPanelFrameLayout.findViewById(R.id.fl_menu_0);
    menu1Image = secondPanelFrameLayout.findViewById(R.id.fl_menu_1);
    img0 = secondPanelFrameLayout.findViewById(R.id.img_menu_0);
    img1 = secondPanelFrameLayout.findViewById(R.id.img_menu_1);

    menu0Image.setOnClickListener(v -> onMenu0Click(v));
    menu1Image.setOnClickListener(v -> onMenu1Click(v));

    linearLayoutManager = new LinearLayoutManager(getActivity());
    // The grid, with three items per row, serves the background and colorful lists. The linear
    // manager serves all other lists.
    gridLayoutManager = new GridLayoutManager(getActivity(), 3);

    bindTextData();
  }

  /**
   * Each handler below only forwards a click to the method that does the work, which keeps the
   * lambdas above one call long.
   */
  private void onMoreSettingsClick(View v) {
    toggleFontScroll();
  }

  private void onTextPreviewClick(View v) {
    showTextInputDialog();
  }

  private void onFontTypeClick(View v) {
    showFontPicker();
  }

  private void onFontSizeClick(View v) {
    showFontSizePicker();
  }

  private void onFontColorClick(View v) {
    showColorPicker();
  }

  private void onFontBoldClick(View v) {
    toggleBold();
  }

  private void onFontItalicClick(View v) {
    toggleItalic();
  }

  private void onUnderlineClick(View v) {
    toggleUnderline();
  }

  private void onAlignLeftClick(View v) {
    applyHAlignStart();
  }

  private void onAlignCenterClick(View v) {
    applyHAlignCenter();
  }

  private void onAlignRightClick(View v) {
    applyHAlignEnd();
  }

  private void onAlignTopClick(View v) {
    applyVAlignTop();
  }

  private void onAlignMiddleClick(View v) {
    applyVAlignMiddle();
  }

  private void onAlignBottomClick(View v) {
    applyVAlignBottom();
  }

  private void onRotationClick(View v) {
    showRotationPicker();
  }

  private void onLetterSpaceClick(View v) {
    showLetterSpacePicker();
  }

  private void onLineSpaceClick(View v) {
    showLineSpacePicker();
  }

  private void onEffectNameClick(View v) {
    showEffectPanel();
  }

  private void onEffectSpeedClick(View v) {
    showEffectSpeedPicker();
  }

  private void onHoldTimeClick(View v) {
    showHoldTimePicker();
  }

  private void onHeadTailChanged(CustomSwitch buttonView, boolean isChecked) {
    setHeadTail(isChecked);
  }

  private void onClearImmediatelyChanged(CustomSwitch buttonView, boolean isChecked) {
    setClearImmediately(isChecked);
  }

  private void onBorderClick(View v) {
    showBorderPanel();
  }

  private void onBackgroundClick(View v) {
    showBackgroundPanel();
  }

  private void onColorfulWordClick(View v) {
    showColorfulPanel();
  }

  /**
   * The first tab reloads the type list of the current pair, and the second tab reloads that
   * pair's settings list.
   */
  private void onMenu0Click(View v) {
    refreshPanelList();
  }

  private void onMenu1Click(View v) {
    refreshSettingsList();
  }

  /**
   * Copies the whole area into the controls: preview, rotation, spacings, font, colour swatch,
   * styles, alignment, effect fields, border, background and colorful style. It changes the model
   * in only two cases. It forces headtail off for MOVE_UP, and it creates extBackground when that
   * is missing.
   */
  private void bindTextData() {
    if (isInvalid()) {
      return;
    }

    // The attributed text keeps per-range colours, so the preview shows them as stored.
    textPreview.setText(text.getAttributeText());

    // Degrees map to the label index as 0→0, 90→1, 180→2 and 270→3, and any other angle shows the
    // first label. For example, rotate 270 picks rotationTxt.get(3).
    int rotate = 0;
    if (text.rotate == 90) {
      rotate = 1;
    } else if (text.rotate == 180) {
      rotate = 2;
    } else if (text.rotate == 270) {
      rotate = 3;
    }
    rotationText.setText(rotationTxt.get(rotate));

    letterSpaceText.setText(String.valueOf(text.letterSpacing));
    lineSpaceText.setText(String.valueOf(text.lineSpacing));

    // A null or empty font name is shown as empty text.
    fontTypeText.setText(TextUtils.isEmpty(text.fontName) ? "" : text.fontName);
    // 更新颜色布局
    GradientDrawable gradientDrawable = new GradientDrawable();
    // The swatch is a rounded rectangle with 3 dp corners, filled with text.fontColor and set on
    // the first child of the colour button.
    gradientDrawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(),3));
    gradientDrawable.setColor(text.fontColor);
    fontColorLayout.getChildAt(0).setBackground(gradientDrawable);

    fontSizeText.setText(String.valueOf(text.fontSize));
    highlightToggle(text.bold, fontBoldLayout);
    highlightToggle(text.italic, fontItalicLayout);
    highlightToggle(text.underline, fontUnderLineLayout);
    updateHAlignHighlight(text);
    updateVAlignHighlight(text);

    // Finds the label whose "value" equals the current effect. If nothing matches, the name stays
    // empty.
    String effectName = "";
    for (int i = 0; i < effectNames.size(); i++) {
      Map<String, Object> effectMap = effectNames.get(i);
      int value = (int) effectMap.get("value");
      if (text.effects.effect == value) {
        effectName = effectMap.get("name").toString();
        break;
      }
    }

    effectNameText.setText(effectName);
    effectSpeedText.setText(String.valueOf(text.effects.speed));
    // Hold time is shown with the seconds suffix string appended.
    holdTimeText.setText(text.effects.holdTime + getString(R.string.second));
    headTailSwitch.setChecked(text.effects.headtail);
    clearImmediatelySwitch.setChecked(text.effects.clearImmediately);

    // onEffectClick sets type 0 for continuous effects, and then only the head-tail switch
    // applies. Type 1 shows hold time and clear-immediately instead. MOVE_UP also hides head-tail
    // and forces it off in the model.
    if (text.effects.type == 0) {
      holdTimeLayout.setVisibility(View.GONE);
      clearImmediatelyLayout.setVisibility(View.GONE);
      headTailLayout.setVisibility(View.VISIBLE);
      if (text.effects.effect == ContinuousEffectType.MOVE_UP) {
        text.effects.headtail = false;
        headTailLayout.setVisibility(View.GONE);
      }
    } else if (text.effects.type == 1) {
      headTailLayout.setVisibility(View.GONE);
      holdTimeLayout.setVisibility(View.VISIBLE);
      clearImmediatelyLayout.setVisibility(View.VISIBLE);
    }

    // The border and background summaries are rebuilt from the model as well.
    refreshBorder();
    refreshBackgroundText();

    // Created here because refreshPanelList, prepareColorfulSpeedList and the colorful handlers
    // read extBackground without a null check.
    if (textArea.extBackground == null) {
      textArea.extBackground = new ExtBackground();
    }
    boolean enableColorful = textArea.extBackground.enableColorful;
    noColorfulType.setVisibility(enableColorful ? View.INVISIBLE : View.VISIBLE);
    if (enableColorful) {
      colorfulType.setVisibility(View.VISIBLE);
      // The stored GIF path is matched back to its style, whose "value" string is parsed as a
      // resource id for Glide. A path that matches nothing leaves the image view unchanged.
      Map<String, Object> after = findColorfulImage(textArea.extBackground.colorfulImagePath);
      if (after != null) {
        String value = (String) after.get("value");
        Glide.with(appContext).load(Integer.valueOf(Integer.parseInt(value))).into(colorfulType);
      }
    } else {
      colorfulType.setVisibility(View.INVISIBLE);
    }
  }

  // 文字的特效
  private void prepareEffectList() {
    if (isInvalid()) {
      return;
    }
    // Built once. effectNames is reloaded alongside it, so the names and items come from the
    // option lists at the same moment.
    if (effectAdapter == null) {
      effectNames = OptionLists.getCombinedEffects();
      effectItems = ItemModelBuilder.buildTextEffectItems(textArea);
      effectAdapter = new TextEffectAdapter(getActivity(), effectItems);
      effectAdapter.setListener(this);
    }
  }

  private void prepareFontList() {
    if (isInvalid()) {
      return;
    }
    // Built once per fragment, so the font list and its flags persist between popups.
    // showFontPicker resets the flags each time it opens.
    if (fontAdapter == null) {
      fonts = OptionLists.getTypefaces();
      fontAdapter = new FontTypeAdapter(getActivity(), fonts);
      fontAdapter.setOnFontSelectedListener(this);
    }
  }

  private void prepareFontSizeList() {
    if (isInvalid()) {
      return;
    }
    if (fontSizeAdapter == null) {
      // Items are built once from the text at first use. Later, selection flags are set by
      // showFontSizePicker and the size handlers.
      fontSizes = ItemModelBuilder.buildFontItems(text);
      fontSizeAdapter = new FontAdapter(getActivity(), fontSizes);
      fontSizeAdapter.setListener(this);
    }
  }

  private void prepareColorList() {
    if (isInvalid()) {
      return;
    }
    if (colorAdapter == null) {
      // Colours depend on the delegate's colour and gray levels at first use. The list is not
      // rebuilt afterwards.
      colorItems = OptionLists.getColorModels(delegate.getColorLevel(), delegate.getGrayLevel());
      colorAdapter = new SingleColorAdapter(getActivity(), colorItems);
      colorAdapter.setOnColorSelectedListener(this);
    }
  }

  // 边框
  private void prepareBorderTypeList() {
    if (isInvalid()) {
      return;
    }
    // borders may already have been rebuilt by refreshBorder, which also clears borderAdapter so
    // that a new adapter is made here over the new list.
    if (borders == null) {
      borders = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
    }
    if (borderAdapter == null) {
      borderAdapter = new BorderTypeAdapter(borders);
      borderAdapter.setListener(this);
    }
  }

  private void prepareBorderSettingList() {
    if (isInvalid()) {
      return;
    }
    if (borderSettingAdapter == null) {
      // Built once from the border. onNumberChosen expects the speed chooser at position 1 of this
      // list.
      borderSettings = ItemModelBuilder.buildBorderEffectItems(border);
      borderSettingAdapter = new DetailSettingAdapter2(getActivity(), borderSettings);
      borderSettingAdapter.setListener(this);
    }
  }

  // 背景
  private void prepareBackgroundList() {
    if (isInvalid()) {
      return;
    }
    if (backgroundAdapter == null) {
      // Built once from the background. onBackgroundClick treats grid position 0 as the cancel
      // entry.
      backgrounds = ItemModelBuilder.buildBackgroundItems(background);
      backgroundAdapter = new BackgroundAdapter(getActivity(), backgrounds);
      backgroundAdapter.setListener(this);
    }
  }

  /**
   * The colorful styles: AnimationResources' thumbnails, each with the asset path of its GIF
   * ("colorful/<tag>.gif"); position 0 is "none" and has no image.
   */
  private List<Map<String, Object>> colorfulImageItems() {
    List<Map<String, Object>> items = new ArrayList<>();
    for (Map<String, Object> item : AnimationResources.getInstance(appContext).colorfulItems) {
      // Copying keeps the added imagePath key out of the maps held by AnimationResources.
      Map<String, Object> copy = new HashMap<>(item);
      // Tag "0" is the none entry and gets a null path, so findColorfulImage never returns it.
      copy.put("imagePath", "0".equals(item.get("tag")) ? null : "colorful/" + item.get("tag") + ".gif");
      items.add(copy);
    }
    return items;
  }

  /** The colorful style whose GIF is at path, or null. */
  private Map<String, Object> findColorfulImage(String path) {
    // Rebuilds the item list on every call. A null path returns null without any match.
    for (Map<String, Object> item : colorfulImageItems()) {
      if (path != null && path.equals(item.get("imagePath"))) {
        return item;
      }
    }
    return null;
  }

  private void prepareColorfulList() {
    if (isInvalid()) {
      return;
    }
    if (colorfulAdapter == null) {
      // The adapter starts empty. refreshPanelList hands it colorfulImgs with the selected
      // position each time the panel is shown.
      colorfulImgs = colorfulImageItems();
      colorfulAdapter = new ColorfulWordAdapter();
      colorfulAdapter.setOnWordSelectedListener(this);
    }
  }

  private void prepareColorfulSpeedList() {
    if (isInvalid()) {
      return;
    }
    if (colorfulSpeedAdapter == null) {
      borderColorfulSpeeds = new ArrayList<>();
      // Depends on bindTextData having created extBackground.
      borderColorfulSpeeds.add(ItemModelBuilder.buildBorderSpeedChooser(textArea.extBackground.colorfulSpeed));
      colorfulSpeedAdapter = new SpeedChooseAdapter(appContext, borderColorfulSpeeds);
      colorfulSpeedAdapter.setOnSpeedChangedListener(this);
    }
  }

  /**
   * Unlike the other prepare methods, this one rebuilds the option items on every call, so the
   * settings shown always match the current background and levels.
   */
  private void prepareBackgroundSettingList() {
    if (isInvalid()) {
      return;
    }
    if (backgroundSettingAdapter == null) {
      backgroundSettingAdapter = new DetailSettingAdapter(getActivity());
      // Each callback writes one background field (speed, image or image colour) and then sends
      // the background to the delegate.
      backgroundSettingAdapter.setListener(new DetailSettingAdapter.OnDetailValueChangedListener() {
        @Override public void onSpeedChanged(int speed) {
          if (isInvalid()) {
            return;
          }
          background.speed = speed;
          delegate.showData(background);
        }

        @Override public void onImageChanged(int image) {
          if (isInvalid()) {
            return;
          }
          background.image = image;
          delegate.showData(background);
        }

        @Override public void onColorChanged(int color) {
          if (isInvalid()) {
            return;
          }
          background.imageColor = color;
          delegate.showData(background);
        }
      });
    }
    List<RecyclerViewDataModel> items =
        ItemModelBuilder.buildBackgroundOptionItems(background, delegate.getColorLevel(), delegate.getGrayLevel());
    backgroundSettingAdapter.setItems(items);
    backgroundSettingAdapter.notifyDataSetChanged();
  }

  /**
   * When the border is on, rebuilds the border items for the current colour level and finds the
   * one whose "fullPath" equals border.path to recover its bitmap. If nothing matches,
   * borderBitmap keeps its previous value. When the border is off, the preview is cleared.
   */
  private void refreshBorder() {
    if (isInvalid()) {
      return;
    }
    if (!border.enable) {
      borderBitmap = null;
    } else {
      // 重新加载一次数据
      borders = ItemModelBuilder.buildBorderItems(border, delegate.getColorLevel());
      // Dropping the adapter makes prepareBorderTypeList create a new one over the rebuilt list.
      borderAdapter = null;
      int size = borders.size();
      for (int i = 0; i < size; i++) {
        if (borders.get(i) instanceof BorderTypeModel) {
          BorderTypeModel borderTypeModel = (BorderTypeModel) borders.get(i);
          // Each border row's info map holds "fullPath" and, under "value", the bitmap. Other
          // rows, such as the cancel row, are skipped.
          String path = borderTypeModel.getBorderInfo().get("fullPath").toString();
          if (path.equals(border.path)) {
            borderBitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
            break;
          }
        }
      }
    }
    refreshBorderPreview();
  }

  /**
   * Shows either the no-border text or the border image, never both.
   */
  private void refreshBorderPreview() {
    if (borderBitmap == null) {
      borderInfoTxt.setVisibility(View.VISIBLE);
      borderInfoImg.setVisibility(View.GONE);
      borderInfoTxt.setText(getString(R.string.no_border));
    } else {
      borderInfoTxt.setVisibility(View.GONE);
      borderInfoImg.setVisibility(View.VISIBLE);
      borderInfoImg.setImageBitmap(borderBitmap);
    }
  }

  private void refreshBackgroundText() {
    if (isInvalid()) {
      return;
    }
    // background.effects indexes backgroundEffectNames. onBackgroundClick stores the tapped grid
    // position minus one there.
    String txt = background.enable ? backgroundEffectNames.get(background.effects) : getString(R.string.no_background);
    if (background.enable) {
      backgroundInfoTxt.setTextColor(Color.parseColor("#333333"));
    } else {
      backgroundInfoTxt.setTextColor(Color.parseColor("#999999"));
    }
    backgroundInfoTxt.setText(txt);
  }

  /**
   * 输入文字框
   */
  private void showTextInputDialog() {
    if (isInvalid()) {
      return;
    }

    // 跳转到编辑文字dialog
    ColorTextInputFragment fragment = new ColorTextInputFragment();
    // The dialog receives the current preview text and font colour, and its result comes back
    // through setAttributeText.
    Bundle args = new Bundle();
    args.putCharSequence("textContent", textPreview.getText());
    args.putInt("fontColor", text.fontColor);
    fragment.setArguments(args);
    fragment.setTextChangeListener(inputText -> setAttributeText(inputText));
    delegate.showDialogFragment(fragment);
  }

  /**
   * Maps the horizontal scroll to the arrow. Past half the scrollable range, the arrow points as
   * if the bar were at the right end. Example: content 900 px wide in a 600 px view gives maxLeft
   * 300 and half 150, so l = 200 sets right. With no scrollable range, nothing changes.
   */
  private void onScrollChanged(int l, int t, int oldl, int oldt) {
    int maxLeft = fontScrollView.getChildAt(0).getWidth() - fontScrollView.getWidth();
    if (maxLeft <= 0) {
      return;
    }
    int half = maxLeft / 2;
    boolean v = l > half;
    setScrollArrow(v);
  }

  private void toggleFontScroll() {
    // The tag holds where the next tap goes: true scrolls to the right end and false scrolls to
    // the start. setScrollArrow stores the opposite of the bar's current side.
    Object tag = moreImg.getTag(R.id.sc_text_fragment_scroll_tag);
    if (tag == null) {
      // 第一次进来滑块默认就是向往最右边的
      fontScrollView.scrollTo(fontScrollView.getChildAt(0).getWidth(), 0);
      setScrollArrow(true);
    }

    // With no Boolean tag yet, the bar goes to the right end and the tag becomes false, so the
    // following tap scrolls back to the start.
    if (!(tag instanceof Boolean)) {
      // 第一次进来滑块默认就是向往最右边的
      fontScrollView.scrollTo(fontScrollView.getChildAt(0).getWidth(), 0);
      setScrollArrow(true);
    } else {
      boolean right = (Boolean) tag;
      setScrollArrow(right);
      if (right) {
        fontScrollView.scrollTo(fontScrollView.getChildAt(0).getWidth(), 0);
      } else {
        fontScrollView.scrollTo(0, 0);
      }
    }
  }

  /**
   * Records the next direction in the tag, and turns the arrow 180 degrees while the bar is at the
   * right end.
   */
  private void setScrollArrow(boolean right) {
    if (right) {
      moreImg.setTag(R.id.sc_text_fragment_scroll_tag, false);
      moreImg.setRotation(180);
    } else {
      moreImg.setTag(R.id.sc_text_fragment_scroll_tag, true);
      moreImg.setRotation(0);
    }
  }

  private void showFontPicker() {
    prepareFontList();
    if (isInvalid()) {
      return;
    }

    ItemSelectPopup popup = new ItemSelectPopup(getActivity());
    popup.setWidth(DensityUtil.dip2px(getActivity(), 175));
    popup.setHeight(DensityUtil.dip2px(getActivity(), 175));
    // 关闭条目变化动画
    ((SimpleItemAnimator) popup.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
    popup.setAdapter(fontAdapter);
    // Marks only the font whose name equals text.fontName and scrolls to it. If nothing matches,
    // nothing is marked and the list scrolls to the top.
    int index = 0;
    for (int i = 0; i < fonts.size(); i++) {
      FontTypefaceModel model = fonts.get(i);
      if (model.getFontName().equals(text.fontName)) {
        model.setSelectState(true);
        index = i;
      } else {
        model.setSelectState(false);
      }
    }
    fontAdapter.notifyDataSetChanged();
    popup.scrollToItem(index);

    // The popup opens above the font button with a 20 dp horizontal offset.
    int offsetX = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 20);
    popup.showAboveRight(fontTypeLayout, offsetX);
  }

  private void showFontSizePicker() {
    prepareFontSizeList();
    if (isInvalid()) {
      return;
    }

    ItemSelectPopup popup = new ItemSelectPopup(getActivity());
    popup.setWidth(DensityUtil.dip2px(getActivity(), 100));
    popup.setHeight(DensityUtil.dip2px(getActivity(), 162));
    popup.setAdapter(fontSizeAdapter);
    // lineCount 1 means automatic size and selects the auto row. lineCount 0 selects the row whose
    // size equals text.fontSize. Example: lineCount 0 with fontSize 16 selects the 16 row, while
    // any other lineCount selects no row.
    int index = 0;
    for (int i = 0; i < fontSizes.size(); i++) {
      RecyclerViewDataModel dataModel = fontSizes.get(i);
      if (dataModel.getItemType() == ItemType.FONT_AUTO) {
        FontAutoModel fontModel = ((FontAutoModel) dataModel);
        if (text.lineCount == 1) {
          fontModel.setSelectState(true);
          index = i;
        } else {
          fontModel.setSelectState(false);
        }
      } else if (dataModel.getItemType() == ItemType.FONT_SIZE) {
        FontSizeModel sizeModel = ((FontSizeModel) dataModel);
        if (text.lineCount == 0 && text.fontSize == sizeModel.getSize()) {
          sizeModel.setSelectState(true);
          index = i;
        } else {
          sizeModel.setSelectState(false);
        }
      }
    }
    fontSizeAdapter.notifyDataSetChanged();
    popup.scrollToItem(index);

    int offsetX = fontSizeLayout.getWidth() / 2;
    popup.showAboveRight(fontSizeLayout, offsetX);
  }

  private void showColorPicker() {
    prepareColorList();
    if (isInvalid()) {
      return;
    }

    ItemSelectPopup popup = new ItemSelectPopup(getActivity());
    popup.setWidth(DensityUtil.dip2px(getActivity(), 100));
    popup.setHeight(DensityUtil.dip2px(getActivity(), 162));
    popup.setAdapter(colorAdapter);
    // 当前颜色
    int color = text.fontColor;
    int index = 0;
    // Parses each swatch's colour string and marks the one equal to the current font colour. When
    // none matches, nothing is marked and the list scrolls to index 0.
    for (int i = 0; i < colorItems.size(); i++) {
      ColorModel colorModel = colorItems.get(i);
      if (Color.parseColor(colorModel.getColor()) == color) {
        colorModel.setSelectState(true);
        index = i;
      } else {
        colorModel.setSelectState(false);
      }
    }
    colorAdapter.notifyDataSetChanged();
    popup.scrollToItem(index);

    // The offset is the button's x position in its parent plus half its width, in pixels.
    int offsetX = (int) (fontColorLayout.getX() + fontColorLayout.getWidth() / 2);
    popup.showAboveRight(fontColorLayout, offsetX);
  }

  /**
   * Flips the flag, repaints the button highlight and sends the text to the delegate. Italic and
   * underline below use the same three steps.
   */
  private void toggleBold() {
    if (isInvalid()) {
      return;
    }
    text.bold = !text.bold;
    highlightToggle(text.bold, fontBoldLayout);
    // 保存对象
    delegate.showData(text);
  }

  private void toggleItalic() {
    if (isInvalid()) {
      return;
    }
    text.italic = !text.italic;
    highlightToggle(text.italic, fontItalicLayout);
    // 保存对象
    delegate.showData(text);
  }

  private void toggleUnderline() {
    if (isInvalid()) {
      return;
    }
    text.underline = !text.underline;
    highlightToggle(text.underline, fontUnderLineLayout);
    // 保存对象
    delegate.showData(text);
  }

  private void applyHAlignStart() {
    if (isInvalid()) {
      return;
    }
    // Horizontal codes used here are 1 for left, 3 for centre and 2 for right, matching
    // updateHAlignHighlight.
    text.setHorizontalAlign(1);
    updateHAlignHighlight(text);
    // 保存对象
    delegate.showData(text);
  }

  private void applyHAlignCenter() {
    if (isInvalid()) {
      return;
    }
    text.setHorizontalAlign(3);
    updateHAlignHighlight(text);
    // 保存对象
    delegate.showData(text);
  }

  private void applyHAlignEnd() {
    if (isInvalid()) {
      return;
    }
    text.setHorizontalAlign(2);
    updateHAlignHighlight(text);
    // 保存对象
    delegate.showData(text);
  }

  private void applyVAlignTop() {
    if (isInvalid()) {
      return;
    }
    // Vertical codes used here are 256 for top, 768 for middle and 512 for bottom, matching
    // updateVAlignHighlight.
    text.setVerticalAlign(256);
    updateVAlignHighlight(text);
    // 保存对象
    delegate.showData(text);
  }

  private void applyVAlignMiddle() {
    if (isInvalid()) {
      return;
    }
    text.setVerticalAlign(768);
    updateVAlignHighlight(text);
    // 保存对象
    delegate.showData(text);
  }

  private void applyVAlignBottom() {
    if (isInvalid()) {
      return;
    }
    text.setVerticalAlign(512);
    updateVAlignHighlight(text);
    // 保存对象
    delegate.showData(text);
  }

  /**
   * Colours the first child of the layout when on and removes its background when off.
   */
  private void highlightToggle(boolean toggled, LinearLayout layout) {
    if (toggled) {
      layout.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
    } else {
      layout.getChildAt(0).setBackgroundResource(0);
    }
  }

  /**
   * Exactly one of the three buttons is lit when the stored code is 1, 2 or 3. Any other code
   * lights none.
   */
  private void updateHAlignHighlight(Text text) {
    int horizontalAlign = text.getHorizontalAlign();
    highlightToggle(horizontalAlign == 1, alignLeft);
    highlightToggle(horizontalAlign == 3, alignCenter);
    highlightToggle(horizontalAlign == 2, alignRight);
  }

  /**
   * Same rule for the vertical codes 256, 768 and 512. Any other value leaves all three buttons
   * plain.
   */
  private void updateVAlignHighlight(Text text) {
    int verticalAlign = text.getVerticalAlign();
    highlightToggle(verticalAlign == 256, alignTop);
    highlightToggle(verticalAlign == 768, alignMiddle);
    highlightToggle(verticalAlign == 512, alignBottom);
  }

  /**
   * Uses the same degree-to-index mapping as bindTextData, so the current rotation is preselected.
   */
  private void showRotationPicker() {
    if (isInvalid()) {
      return;
    }

    ItemSelectPopup popup = new ItemSelectPopup(getActivity());
    popup.setWidth(DensityUtil.dip2px(getActivity(), 154));
    popup.setHeight(DensityUtil.dip2px(getActivity(), 162));
    int index = 0;
    if (text.rotate == 90) {
      index = 1;
    } else if (text.rotate == 180) {
      index = 2;
    } else if (text.rotate == 270) {
      index = 3;
    }
    popup.showItems(rotationTxt, index, index1 -> onRotationSelected(index1), MenuSelectAdapter.SelectType.DEFAULT);
    popup.showAboveLeft(rotationText);
  }

  private void onRotationSelected(int index) {
    if (isInvalid()) {
      return;
    }
    // Rotation is chosen by comparing the label with the four string resources, so the labels from
    // OptionLists must equal those strings. A label that matches none leaves rotate unchanged, yet
    // it is still shown.
    String txt = rotationTxt.get(index);
    if (txt.equals(getString(R.string.text_no_rotation))) {
      text.rotate = 0;
    } else if (txt.equals(getString(R.string.text_90_degree))) {
      text.rotate = 90;
    } else if (txt.equals(getString(R.string.text_180_degree))) {
      text.rotate = 180;
    } else if (txt.equals(getString(R.string.text_270_degree))) {
      text.rotate = 270;
    }
    // 通知更新
    delegate.showData(text);
    rotationText.setText(txt);
  }

  private void showLetterSpacePicker() {
    if (isInvalid()) {
      return;
    }

    ItemSelectPopup popup = new ItemSelectPopup(getActivity());
    popup.setWidth(DensityUtil.dip2px(getActivity(), 154));
    popup.setHeight(DensityUtil.dip2px(getActivity(), 162));
    int index = 0;
    int letterSpacing = text.letterSpacing;
    // Finds the label equal to the current spacing written as a decimal string, so spacing -2
    // matches "-2". With no match, index 0 is preselected.
    for (int i = 0; i < letterSpaceTxt.size(); i++) {
      if (String.valueOf(letterSpacing).equals(letterSpaceTxt.get(i))) {
        index = i;
        break;
      }
    }

    popup.showItems(letterSpaceTxt, index, index1 -> onLetterSpaceSelected(index1), MenuSelectAdapter.SelectType.DEFAULT);
    popup.scrollToItem(index);
    popup.showAboveLeft(letterSpaceText);
  }

  private void onLetterSpaceSelected(int index) {
    if (isInvalid()) {
      return;
    }
    // Labels are parsed back with Integer.parseInt, so every entry must be a plain integer string.
    int letterSpacing = Integer.parseInt(letterSpaceTxt.get(index));
    text.letterSpacing = letterSpacing;
    // 通知更新
    delegate.showData(text);
    letterSpaceText.setText(letterSpaceTxt.get(index));

  }

  private void showLineSpacePicker() {
    if (isInvalid()) {
      return;
    }

    ItemSelectPopup popup = new ItemSelectPopup(getActivity());
    popup.setWidth(DensityUtil.dip2px(getActivity(), 154));
    popup.setHeight(DensityUtil.dip2px(getActivity(), 162));
    int index = 0;
    int lineSpacing = text.lineSpacing;
    // Same lookup as for letter spacing, against lineSpaceTxt.
    for (int i = 0; i < lineSpaceTxt.size(); i++) {
      if (String.valueOf(lineSpacing).equals(lineSpaceTxt.get(i))) {
        index = i;
        break;
      }
    }

    popup.showItems(lineSpaceTxt, index, index1 -> onLineSpaceSelected(index1), MenuSelectAdapter.SelectType.DEFAULT);
    popup.scrollToItem(index);
    popup.showAboveLeft(lineSpaceText);
  }

  private void onLineSpaceSelected(int index) {
    if (isInvalid()) {
      return;
    }

    int lineSpacing = Integer.parseInt(lineSpaceTxt.get(index));
    text.lineSpacing = lineSpacing;
    // 通知更新
    delegate.showData(text);
    lineSpaceText.setText(lineSpaceTxt.get(index));
  }

  /**
   * Opens the second panel with the effect list only. updateMenuState hides the left menu for this
   * page, and currentPanel is left as it was.
   */
  private void showEffectPanel() {
    if (isInvalid()) {
      return;
    }

    slideViews(1, scroll_view_first, secondPanelFrameLayout);
    prepareEffectList();
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(effectAdapter);
    updateMenuState(SubPage.EFFECT_EFFECT);

    delegate.showDialog(true, false, getString(R.string.effects_title), "");
  }

  private void showEffectSpeedPicker() {
    if (isInvalid()) {
      return;
    }

    ItemSelectPopup popup = new ItemSelectPopup(getActivity());
    popup.setWidth(DensityUtil.dip2px(getActivity(), 154));
    popup.setHeight(DensityUtil.dip2px(getActivity(), 162));
    int itemIndex = 0;
    // Speed labels are loaded fresh each time the picker opens and are captured by the callback,
    // so a selection parses the same list that was shown.
    List<String> speeds = OptionLists.getEffectSpeeds();
    int effectSpeed = text.effects.speed;
    for (int i = 0; i < speeds.size(); i++) {
      if (String.valueOf(effectSpeed).equals(speeds.get(i))) {
        itemIndex = i;
        break;
      }
    }

    popup.showItems(speeds, itemIndex, index1 -> onEffectSpeedSelected(speeds, index1), MenuSelectAdapter.SelectType.SPEED);
    popup.scrollToItem(itemIndex);
    popup.showAboveLeft(effectSpeedText);
  }

  private void onEffectSpeedSelected(List<String> speeds, int index) {
    if (isInvalid()) {
      return;
    }

    int speed = Integer.parseInt(speeds.get(index));
    text.effects.speed = speed;
    // 通知更新
    delegate.showData(text);
    effectSpeedText.setText(speeds.get(index));
  }

  private void showHoldTimePicker() {
    if (isInvalid()) {
      return;
    }

    ItemSelectPopup popup = new ItemSelectPopup(getActivity());
    popup.setWidth(DensityUtil.dip2px(getActivity(), 154));
    popup.setHeight(DensityUtil.dip2px(getActivity(), 162));
    int itemIndex = 0;
    // Hold-time labels work the same way as the speeds: loaded per open, matched as strings and
    // parsed back on selection.
    List<String> holdTimes = OptionLists.getHoldTimes();
    int holdTime = text.effects.holdTime;
    for (int i = 0; i < holdTimes.size(); i++) {
      if (String.valueOf(holdTime).equals(holdTimes.get(i))) {
        itemIndex = i;
        break;
      }
    }

    popup.showItems(holdTimes, itemIndex, index1 -> onHoldTimeSelected(holdTimes, index1), MenuSelectAdapter.SelectType.HOLD_TIME);
    popup.scrollToItem(itemIndex);
    popup.showAboveLeft(holdTimeText);
  }

  private void onHoldTimeSelected(List<String> holdTimes, int index) {
    if (isInvalid()) {
      return;
    }

    int hold = Integer.parseInt(holdTimes.get(index));
    text.effects.holdTime = hold;
    // 通知更新
    delegate.showData(text);
    // The label gets the seconds suffix, as in bindTextData.
    holdTimeText.setText(holdTimes.get(index) + getString(R.string.second));
  }

  /**
   * Switch changes are stored straight into text.effects and the text is sent at once, with no
   * debounce.
   */
  private void setHeadTail(boolean isChecked) {
    if (isInvalid()) {
      return;
    }
    text.effects.headtail = isChecked;
    delegate.showData(text);
  }

  private void setClearImmediately(boolean isChecked) {
    if (isInvalid()) {
      return;
    }
    text.effects.clearImmediately = isChecked;
    delegate.showData(text);
  }

  /**
   * Sets the pair of lists the tabs switch between and shows the type list first. It then slides
   * to the second panel and sets the top bar title.
   */
  private void showBorderPanel() {
    if (isInvalid()) {
      return;
    }
    currentPanel = SubPage.BORDER_TYPE;
    currentSettingsPanel = SubPage.BORDER_SETTINGS;
    refreshPanelList();

    slideViews(1, scroll_view_first, secondPanelFrameLayout);

    //设置顶栏需要显示的内容
    delegate.showDialog(true, false, getString(R.string.border_setting_title), "");
  }

  private void showBackgroundPanel() {
    if (isInvalid()) {
      return;
    }
    currentPanel = SubPage.BACKGROUND_EFFECT;
    currentSettingsPanel = SubPage.BACKGROUND_SETTINGS;
    refreshPanelList();

    slideViews(1, scroll_view_first, secondPanelFrameLayout);
    //设置顶栏需要显示的内容
    delegate.showDialog(true, false, getString(R.string.background_setting_title), "");
  }

  private void showColorfulPanel() {
    if (isInvalid()) {
      return;
    }
    currentPanel = SubPage.COLORFUL_TYPE;
    currentSettingsPanel = SubPage.COLORFUL_SETTINGS;
    refreshPanelList();

    slideViews(1, scroll_view_first, secondPanelFrameLayout);
    //设置顶栏需要显示的内容
    delegate.showDialog(true, false, getString(R.string.colorful_style), "");
  }

  /**
   * Installs the list for currentPanel with its layout manager and updates the tabs. When no panel
   * has been chosen, it does nothing.
   */
  private void refreshPanelList() {
    if (currentPanel == SubPage.BORDER_TYPE) {
      prepareBorderTypeList();
      recyclerView.setLayoutManager(linearLayoutManager);
      recyclerView.setAdapter(borderAdapter);
      updateMenuState(SubPage.BORDER_TYPE);
    } else if (currentPanel == SubPage.BACKGROUND_EFFECT) {
      prepareBackgroundList();
      recyclerView.setLayoutManager(gridLayoutManager);
      recyclerView.setAdapter(backgroundAdapter);
      updateMenuState(SubPage.BACKGROUND_EFFECT);
    } else if (currentPanel == SubPage.COLORFUL_TYPE) {
      prepareColorfulList();
      recyclerView.setLayoutManager(gridLayoutManager);
      // Position 0 of the colorful list is the "none" entry, which onWordSelected treats as
      // disabling. A disabled style, or a path matching no image, therefore selects 0; otherwise
      // the "tag" of the matching image gives its position.
      if (!textArea.extBackground.enableColorful) {
        colorfulAdapter.setItems(colorfulImgs, 0);
      } else {
        Map<String, Object> after = findColorfulImage(textArea.extBackground.colorfulImagePath);
        int index = after == null ? 0 : Integer.parseInt((String) after.get("tag"));
        colorfulAdapter.setItems(colorfulImgs, index);
      }
      recyclerView.setAdapter(colorfulAdapter);
      updateMenuState(SubPage.COLORFUL_TYPE);
    }
  }

  /**
   * Settings counterpart of refreshPanelList, keyed on currentSettingsPanel. Every settings list
   * uses the linear manager.
   */
  private void refreshSettingsList() {
    if (currentSettingsPanel == SubPage.BORDER_SETTINGS) {
      prepareBorderSettingList();
      recyclerView.setLayoutManager(linearLayoutManager);
      recyclerView.setAdapter(borderSettingAdapter);
      updateMenuState(SubPage.BORDER_SETTINGS);
    } else if (currentSettingsPanel == SubPage.BACKGROUND_SETTINGS) {
      prepareBackgroundSettingList();
      recyclerView.setLayoutManager(linearLayoutManager);
      recyclerView.setAdapter(backgroundSettingAdapter);
      updateMenuState(SubPage.BACKGROUND_SETTINGS);
    } else if (currentSettingsPanel == SubPage.COLORFUL_SETTINGS) {
      prepareColorfulSpeedList();
      recyclerView.setLayoutManager(linearLayoutManager);
      recyclerView.setAdapter(colorfulSpeedAdapter);
      updateMenuState(SubPage.COLORFUL_SETTINGS);
    }
  }

  /**
   * Resets both tabs to the plain background, then marks the tab of the given page and swaps both
   * icons. The colorful pages reuse the background icons.
   */
  private void updateMenuState(SubPage page) {
    secondLeftMenu.setVisibility(View.VISIBLE);
    menu0Image.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
    menu1Image.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
    switch (page) {
      case EFFECT_EFFECT:
        // The effect list has no second tab, so the menu is hidden.
        secondLeftMenu.setVisibility(View.GONE);
        break;
      case BORDER_TYPE:
        menu0Image.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
        img0.setImageResource(R.drawable.menu_border_selected);
        img1.setImageResource(R.drawable.menu_setting_attribute_unselected);
        break;
      case BORDER_SETTINGS:
        menu1Image.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
        img0.setImageResource(R.drawable.menu_border_unselected);
        img1.setImageResource(R.drawable.menu_setting_attribute_selected);
        break;
      case BACKGROUND_EFFECT:
        menu0Image.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
        img0.setImageResource(R.drawable.menu_background_selected);
        img1.setImageResource(R.drawable.menu_setting_attribute_unselected);
        break;
      case BACKGROUND_SETTINGS:
        menu1Image.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
        img0.setImageResource(R.drawable.menu_background_unselected);
        img1.setImageResource(R.drawable.menu_setting_attribute_selected);
        break;
      case COLORFUL_TYPE:
        menu0Image.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
        img0.setImageResource(R.drawable.menu_background_selected);
        img1.setImageResource(R.drawable.menu_setting_attribute_unselected);
        break;
      case COLORFUL_SETTINGS:
        menu1Image.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
        img0.setImageResource(R.drawable.menu_background_unselected);
        img1.setImageResource(R.drawable.menu_setting_attribute_selected);
        break;
    }
  }

  /**
   * Updates the model and the preview at once, but delays sending the text to the delegate. A
   * burst of edits therefore yields one showData call 500 ms after the last edit.
   */
  public void setAttributeText(CharSequence text) {
    if (isInvalid()) {
      return;
    }

    this.text.setAttributeText(text);
    textPreview.setText(this.text.getAttributeText());

    // 移除上次的任务
    if (count != 0) {
      // Example: calls at 0, 200 and 300 ms post codes 0, 1 and 2, and each call removes the code
      // before it. Only code 2 is delivered, at 800 ms.
      refreshHandler.removeMessages(count - 1);
    }
    // 使用Handler执行一个延迟任务
    refreshHandler.sendEmptyMessageDelayed(count, 500L);
    count++;
  }

  /**
   * Marks the tapped swatch by comparing colour strings. It then colours either the selected range
   * or the whole text, in both the model and the preview.
   */
  @Override public void onColorSelected(ColorModel colorModel) {
    if (isInvalid()) {
      return;
    }
    // 更新当前选择颜色状态
    for (int i = 0; i < colorItems.size(); i++) {
      colorItems.get(i).setSelectState(colorItems.get(i).getColor().equals(colorModel.getColor()));
    }
    colorAdapter.notifyDataSetChanged();

    int color = Color.parseColor(colorModel.getColor());
    // A live selection in the preview limits the new colour to that range.
    if (textPreview.isSelecting()) {
      int selectionStart = textPreview.getSelectionStart();
      int selectionEnd = textPreview.getSelectionEnd();
      text.setTextColor(color, selectionStart, selectionEnd);
      textPreview.setTextColorForRange(color, selectionStart, selectionEnd);
    } else {
      text.setTextColor(color);
      textPreview.setTextColorForAll(color);
    }
    // 保存对象
    delegate.showData(text);

    // The swatch is redrawn from text.fontColor, this time with a 1 px stroke added.
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(),3));
    gradientDrawable.setStroke(1, Color.parseColor("#d7d7d7"));
    gradientDrawable.setColor(text.fontColor);
    fontColorLayout.getChildAt(0).setBackground(gradientDrawable);
  }

  /**
   * Local fonts are applied at once. A font not yet downloading starts a download on Wi-Fi, asks
   * first on mobile data, and shows a network hint with no connection. A font already downloading
   * is ignored.
   */
  @Override public void onFontSelected(FontTypefaceModel font) {
    if (isInvalid()) {
      return;
    }

    if (font.isLocalFont()) {
      for (int i = 0; i < fonts.size(); i++) {
        fonts.get(i).setSelectState(font.getFontName().equals(fonts.get(i).getFontName()));
      }

      fontAdapter.notifyDataSetChanged();

      text.fontName = font.getFontName();
      delegate.showData(text);
      fontSizeText.setText(String.valueOf(text.fontSize));
      fontTypeText.setText(TextUtils.isEmpty(text.fontName) ? "" : text.fontName);
    } else if (!font.isDownloading()) {
      NetworkInfo info = NetworkUtils.findConnectedNetwork(getContext());
      if (info != null && NetworkUtils.isMobile(info)) {
        // 数据流量
        HintDialog hintDialog = new HintDialog();
        // The download starts only if the dialog reports confirmation.
        hintDialog.setListener(confirmed -> onFontDownloadConfirmed(font, confirmed));
        hintDialog.show(getActivity().getSupportFragmentManager(), "FontDownloadHintDialog");
      } else if (info != null && NetworkUtils.isWifi(info)) {
        // wifi状态允许下载
        font.setDownloading(true);
        // The row is updated before the task starts, so it shows the downloading state. Progress
        // then arrives through the FontDownloadEvent handler.
        fontAdapter.updateFont(font);
        FontDownloadManager.getInstance().configDownloadTask(font);
      } else {
        ToastUtil.showIfEnabled(getString(R.string.check_network_settings), Toast.LENGTH_SHORT);
      }
    }
  }

  private void onFontDownloadConfirmed(FontTypefaceModel font, boolean confirmed) {
    if (confirmed) {
      font.setDownloading(true);
      fontAdapter.updateFont(font);
      FontDownloadManager.getInstance().configDownloadTask(font);
    }
  }

  /**
   * Automatic size clears every size row, marks the auto row and sets lineCount to 1. fontSize is
   * left as it is, and the TextHolder handler refreshes the label later.
   */
  @Override public void onFontAutoSelected(FontAutoModel model) {
    if (isInvalid()) {
      return;
    }
    for (int i = 0; i < fontSizes.size(); i++) {
      RecyclerViewDataModel dataModel = fontSizes.get(i);
      if (dataModel instanceof FontSizeModel) {
        FontSizeModel fontSizeModel = (FontSizeModel) dataModel;
        fontSizeModel.setSelectState(false);
      } else if (dataModel instanceof FontAutoModel) {
        FontAutoModel fontAutoModel = (FontAutoModel) dataModel;
        fontAutoModel.setSelectState(true);
      }
    }
    fontSizeAdapter.notifyDataSetChanged();
    // 更新字号
    text.lineCount = 1;
    delegate.showData(text);
    fontSizeText.setText(String.valueOf(text.fontSize));

  }

  /**
   * Fixed size marks the row with the same size, clears auto and sets lineCount to 0, which is the
   * state showFontSizePicker reads back.
   */
  @Override public void onFontSizeSelected(FontSizeModel model) {
    if (isInvalid()) {
      return;
    }

    for (int i = 0; i < fontSizes.size(); i++) {
      RecyclerViewDataModel dataModel = fontSizes.get(i);
      if (dataModel instanceof FontSizeModel) {
        FontSizeModel sizeModel = (FontSizeModel) dataModel;
        sizeModel.setSelectState(sizeModel.getSize() == model.getSize());
      } else if (dataModel instanceof FontAutoModel) {
        FontAutoModel autoModel = (FontAutoModel) dataModel;
        autoModel.setSelectState(false);
      }
    }
    fontSizeAdapter.notifyDataSetChanged();
    // 更新字号
    text.fontSize = model.getSize();
    text.lineCount = 0;
    delegate.showData(text);
    fontSizeText.setText(String.valueOf(text.fontSize));
  }

  /**
   * Every item in effectItems is cast to EffectModel, so the list must hold only effect items. The
   * tapped value sets the type, effect and flags, and resets speed and hold time.
   */
  @Override
  public void onEffectClick(EffectModel model) {
    if (isInvalid()) {
      return;
    }
    // 更新当前选中状态
    for (int i = 0; i < effectItems.size(); i++) {
      EffectModel effectModel = (EffectModel) effectItems.get(i);
      effectModel.setSelectedState(effectModel.getValue() == model.getValue());
      if (effectModel.getValue() == model.getValue()) {

        boolean isSpecial = OptionLists.isContinuousEffect(model.getValue());
        // Continuous effects get type 0 and all others type 1. Value 200 turns random on. Value 0
        // turns displayStatic on and clearImmediately off, and every other value turns
        // clearImmediately on.
        text.effects.type = isSpecial ? 0 : 1;
        text.effects.effect = model.getValue();
        text.effects.random = (model.getValue() == 200);
        text.effects.displayStatic = (model.getValue() == 0);
        text.effects.clearImmediately = !(model.getValue() == 0);
        // Values 34 and 35 get speed 1000 and hold time 0. Any other value gets speed 10 and a
        // hold time of 3 seconds, and the labels are set to match.
        if (model.getValue() == 34 || model.getValue() == 35) {
          text.effects.speed = 1000;
          text.effects.holdTime = 0;

          holdTimeText.setText(0 + getString(R.string.second));
          effectSpeedText.setText(Integer.toString(1000));
        } else {
          text.effects.speed = 10;
          text.effects.holdTime = 3;

          holdTimeText.setText(3 + getString(R.string.second));
          effectSpeedText.setText(Integer.toString(10));
        }
      }
    }
    effectAdapter.notifyDataSetChanged();

    // Same visibility rules as bindTextData, applied after the new type is known.
    if (text.effects.type == 0) {
      holdTimeLayout.setVisibility(View.GONE);
      clearImmediatelyLayout.setVisibility(View.GONE);
      headTailLayout.setVisibility(View.VISIBLE);
      if (text.effects.effect == ContinuousEffectType.MOVE_UP) {
        text.effects.headtail = false;
        headTailLayout.setVisibility(View.GONE);
      }
    } else if (text.effects.type == 1) {
      headTailLayout.setVisibility(View.GONE);
      holdTimeLayout.setVisibility(View.VISIBLE);
      clearImmediatelyLayout.setVisibility(View.VISIBLE);
    }

    String effectName = "";
    for (int i = 0; i < effectNames.size(); i++) {
      Map<String, Object> effect = effectNames.get(i);
      int effectType = (int) effect.get("value");
      if (text.effects.effect == effectType) {
        effectName = effect.get("name").toString();
        break;
      }
    }
    // 更新特效名称
    effectNameText.setText(effectName);
    // 更新switch开关
    headTailSwitch.setChecked(text.effects.headtail);
    clearImmediatelySwitch.setChecked(text.effects.clearImmediately);
    delegate.showData(text);
  }

  /**
   * Marks the cancel row, clears every border row, removes the preview and turns the border off
   * before sending it.
   */
  @Override
  public void onCancelBorderClick(CancelBorderTypeModel model) {
    if (isInvalid()) {
      return;
    }
    model.setSelectedState(true);
    for (int i = 0; i < borders.size(); i++) {
      if (borders.get(i) instanceof BorderTypeModel) {
        BorderTypeModel borderTypeModel = (BorderTypeModel) borders.get(i);
        borderTypeModel.setSelectedState(false);
      }
    }
    borderAdapter.notifyDataSetChanged();
    borderBitmap = null;
    refreshBorderPreview();
    border.enable = false;
    // 通知更新
    delegate.showData(border);
  }

  @Override
  public void onBorderTypeClick(BorderTypeModel model) {
    if (isInvalid()) {
      return;
    }
    // The border asset is first checked against the area size. Example: a bitmap 60 px high gives
    // w = 60 / 6 * 2 = 20, so an area 27 px wide leaves 7 and is refused with a toast.
    Bitmap bitmap = (Bitmap) model.getBorderInfo().get("value");
    int w = bitmap.getHeight() / 6 * 2;
    if (textArea.width - w < 8 || textArea.height - w < 8) {
      ToastUtil.showIfEnabled(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
      return;
    }

    // Position 0 of borders must be the cancel row.
    CancelBorderTypeModel cancelModel = (CancelBorderTypeModel) borders.get(0);
    cancelModel.setSelectedState(false);
    for (int i = 0; i < borders.size(); i++) {
      if (borders.get(i) instanceof BorderTypeModel) {
        BorderTypeModel borderTypeModel = (BorderTypeModel) borders.get(i);
        // Rows match by group id and index within the group. The matching row's fullPath is what
        // refreshBorder later uses to find this bitmap again.
        if (borderTypeModel.getGroupId() == model.getGroupId() && borderTypeModel.getIndexOfGroup() == model.getIndexOfGroup()) {
          borderTypeModel.setSelectedState(true);
          border.enable = true;
          border.path = borderTypeModel.getBorderInfo().get("fullPath").toString();

          // 加载显示图片
          Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
          border.image = scaledBitmap;
          border.length = scaledBitmap.getWidth();
          border.size = scaledBitmap.getHeight();
        } else {
          borderTypeModel.setSelectedState(false);
        }
      }
    }
    borderAdapter.notifyDataSetChanged();
    // The preview keeps the full-size bitmap, not the scaled one.
    borderBitmap = bitmap;
    refreshBorderPreview();
    // 通知更新
    delegate.showData(border);
  }

  // 设置边框速度
  @Override
  public void onNumberChosen(NumberChooseModel model, int position) {
    if (isInvalid()) {
      return;
    }
    ((NumberChooseModel) borderSettings.get(1)).setMiddleIndex(position);
    // The chooser at position 1 of borderSettings keeps the picked index, and border.speed takes
    // the entry at that index of getOneToNine.
    border.speed = OptionLists.getOneToNine().get(position);
    delegate.showData(border);
  }

  @Override
  public void onBorderEffectClick(BorderEffectModel model) {
    if (isInvalid()) {
      return;
    }
    // Marks only the effect row with the tapped value, then stores that value in border.effects.
    for (int i = 0; i < borderSettings.size(); i++) {
      RecyclerViewDataModel dataModel = borderSettings.get(i);
      if (dataModel instanceof BorderEffectModel) {
        BorderEffectModel sizeModel = (BorderEffectModel) dataModel;
        sizeModel.setSelectedState(sizeModel.getValue() == model.getValue());
      }
    }
    borderSettingAdapter.notifyDataSetChanged();
    border.effects = model.getValue();
    // 通知更新
    delegate.showData(border);
  }

  @Override
  public void onBackgroundClick(BackgroundModel model) {
    if (isInvalid()) {
      return;
    }
    for (int i = 0; i < backgrounds.size(); i++) {
      RecyclerViewDataModel dataModel = backgrounds.get(i);
      if (dataModel instanceof BackgroundModel) {
        BackgroundModel sizeModel = (BackgroundModel) dataModel;
        sizeModel.setSelectedState(sizeModel.getIndexOfGroup() == model.getIndexOfGroup());
      }
    }
    backgroundAdapter.notifyDataSetChanged();

    // Grid position 0 turns the background off. Position n stores effect n - 1: for example,
    // position 3 stores 2, which refreshBackgroundText shows as backgroundEffectNames.get(2).
    if (model.getIndexOfGroup() == 0) {
      // 默认的时候就是取消背景
      background.enable = false;
    } else {
      background.enable = true;
      background.effects = model.getIndexOfGroup() - 1;
      Log.d("TextFragment", "onEffectItemClick: " + background.effects);
    }
    // 刷新背景文字
    refreshBackgroundText();
    // 通知更新
    delegate.showData(background);
  }

  /**
   * True until bindTextArea has supplied an area with text, border and background and the
   * inherited delegate is set. Nearly every handler returns early on it.
   */
  private boolean isInvalid() {
    return delegate == null || textArea == null || text == null ||
        textArea.border == null || textArea.background == null;
  }

  // EventBus接收信息
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleMessage(FontDownloadEvent event) {
    // Runs on the main thread. Progress is always copied. Success marks the font local, error
    // marks it not local and shows a toast, and error wins when both are set. The adapter exists
    // only if the font picker has been opened.
    if (event == null) {
      return;
    }

    final FontTypefaceModel model = event.model;
    model.setProgress(event.progress);
    if (event.success) {
      model.setDownloading(false);
      model.setLocalFont(true);
    }

    if (event.error) {
      model.setDownloading(false);
      model.setLocalFont(false);

      String text =
          getString(R.string.input_fragment_download_font) + model.getFontName() + getString(R.string.failed_word);
      ToastUtil.showIfEnabled(text, Toast.LENGTH_SHORT);
    }

    if (fontAdapter != null) {
      fontAdapter.updateFont(model);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleMessage(TextHolder holder) {
    if (isInvalid()) {
      return;
    }

    // Only in automatic size mode does the delegate's recomputed size need showing.
    if (text.lineCount != 1) {
      // 只有是自动字号才需要更新字号大小
      return;
    }

    if (holder == null) {
      return;
    }
    if (holder.text == null) {
      return;
    }
    // Compared by reference, so events for any other Text object are ignored.
    if (holder.text != text) {
      return;
    }

    fontSizeText.setText(String.valueOf(text.fontSize));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleMessage(FlagHolder flagHolder) {
    // true slides to the second panel and false slides back to the first.
    if (flagHolder.getFlag()) {
      slideViews(1, scroll_view_first, secondPanelFrameLayout);
    } else {
      slideViews(0, scroll_view_first, secondPanelFrameLayout);
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // 移除eventBus
    if (EventBus.getDefault().isRegistered(this)) {
      // Pairs with the registration done in initData when the view was created.
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * Holds the fragment weakly, so a pending delayed message does not keep it reachable. Each
   * delivered message, whatever its code, sends the current text to the delegate.
   */
  static class RefreshHandler extends Handler {

    WeakReference<TextFragment> fragmentRef;

    RefreshHandler(TextFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      TextFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      // Reads delegate and text when the message is delivered, so the latest text is sent.
      fragment.delegate.showData(fragment.text);
    }
  }

  /**
   * 传入要编辑的文字区域
   */
  public void bindTextArea(TextArea textArea) {
    // Must run before the view is created, because onViewCreated binds from these fields. The four
    // fields point at the area's own objects, so every edit lands in the area.
    this.textArea = textArea;
    this.text = textArea.getText();
    this.border = textArea.border;
    this.background = textArea.background;
  }

  /**
   * Position 0 turns the colorful style off and keeps the stored path. Any other position shows
   * res in the preview and stores url as the path, which findColorfulImage later matches. The
   * text, not extBackground, is what gets sent.
   */
  @Override public void onWordSelected(int position, int res, String url) {
    if (isInvalid()) {
      return;
    }
    if (position == 0) {
      noColorfulType.setVisibility(View.VISIBLE);
      colorfulType.setVisibility(View.INVISIBLE);
      textArea.extBackground.enableColorful = false;
    } else {
      noColorfulType.setVisibility(View.INVISIBLE);
      colorfulType.setVisibility(View.VISIBLE);
      Glide.with(appContext).load(Integer.valueOf(res)).into(colorfulType);
      textArea.extBackground.enableColorful = true;
      textArea.extBackground.colorfulImagePath = url;
    }
    // 通知更新
    delegate.showData(text);
  }

  @Override public void onSpeedChanged(NumberChooseModel model, int position) {
    if (isInvalid()) {
      return;
    }
    ((NumberChooseModel) borderColorfulSpeeds.get(0)).setMiddleIndex(position);
    // Stores the picked index in the single chooser and takes the speed from getOneToTen at that
    // index.
    textArea.extBackground.colorfulSpeed = OptionLists.getOneToTen().get(position);
    // 通知更新
    delegate.showData(text);
  }

  /**
   * One value per second-panel page. The type and settings pages come in pairs for the two tabs,
   * and EFFECT_EFFECT stands alone.
   */
  private enum SubPage {
    EFFECT_EFFECT, BORDER_TYPE, BORDER_SETTINGS, BACKGROUND_EFFECT, BACKGROUND_SETTINGS, COLORFUL_TYPE, COLORFUL_SETTINGS,
  }
}
