/*
 * Builds a three-tab settings panel for a text display area: a rich-text editor tab, an effects
 * tab and an AreaBorderSettingView border tab. createView inflates the tabs, fills the editor
 * toolbar's size, color and font lists, and builds the reusable detail pages and effect adapters.
 * onEnter binds a TextAreaView and BorderLayout and copies the area's state into every control.
 * Edits reach the area along three paths: the inline editor's RichTextChangeListener callbacks, a
 * full-screen RichEditActivity whose result arrives in onActivityResult, and detail pages pushed
 * with event codes 1–7 whose choices return through onResult. Switches and effect rows also change
 * visibility and enabled state, depending on single-line mode and whether effects are on.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.HoldTimePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.BorderEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.FrameEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.GradientEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.IndexedEnumAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.SpecialEffectAdapter;
import cn.fenvinor.huiduapp.ledart.ui.RichEditActivity;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.richeditor.RichEditToolBar;
import cn.fenvinor.view.richeditor.RichTextChangeListener;
import cn.fenvinor.view.richeditor.RichTextView;

import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.constant.AlignMode;
import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.ShowEffect;
import com.galtedex.fullcolorprogram.constant.SpeedLevel;
import com.galtedex.fullcolorprogram.constant.TextScrollEffect;
import com.galtedex.fullcolorprogram.constant.TransitionEffect;
import com.galtedex.fullcolorprogram.view.StackPage;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.TextAreaView;
import com.fenvinor.applibs.common.util.ColorManager;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextSettingView extends TabbedSettingPage implements View.OnClickListener,
        AreaBorderSettingView.AreaBorderSettingItemClickListener, CustomSwitch.OnCheckedChangeListener,
        RichTextChangeListener {
    /**
     * Each event code is used both as a pushed page's request code and as the case in onResult.
     * The border page and border-effect list use the literal codes 6 and 7.
     */
    private static final int Event_InEffect = 1;
    private static final int Event_OutEffect = 2;
    private static final int Event_Speed = 3;
    private static final int Event_Stop = 4;
    private static final int Event_TextEffect = 5;
    /**
     * Request code for RichEditActivity. onActivityResult only applies results carrying this code.
     */
    private static final int Activity_RequestCode_Edit_Text = 100;

    /**
     * The Context from createView cast to Activity. It is needed for startActivityForResult and
     * the transition animation.
     */
    private Activity activity;
    private TextAreaView textAreaView;

    private View textView, effectView;
    private RichTextView richTextView;

    // 特效
    private TextView showText, clearText, speedText, stopText, singleEffectText;
    private LinearLayout speedLayout;
    // 不使用特效
    private LinearLayout noEffectLayout;
    // 特效进入
    private LinearLayout showLayout;
    // 特效退出
    private LinearLayout clearLayout;
    // 停留时间
    private LinearLayout stopLayout;
    // 首尾超出行宽边移动
    private LinearLayout headTailLayout;
    // 单行滚动效果
    private LinearLayout singleEffectLayout;
    // 单行滚动
    private LinearLayout singleLineLayout;
    private CustomSwitch singleLineSwitch, noEffectSwitch;
    private CustomSwitch headTailSwitch;

    private FrameEffectAdapter inEffectAdapter;
    private GradientEffectAdapter textEffectAdapter;
    private SpecialEffectAdapter outEffectAdapter;
    private IndexedEnumAdapter singleEffectAdapter;
    /**
     * The one OptionListPage that createListItem reconfigures for the in-effect, out-effect,
     * speed, text-effect and border-effect lists.
     */
    private OptionListPage speedItem;
    private HoldTimePage stopItem;

    // 边框
    private AreaBorderSettingView borderSettingView;
    private BorderSettingPage borderItem;
    private BorderEffectAdapter borderAdapter;
    private BorderLayout<? extends BorderNode> borderLayout;

    /**
     * Tab titles by index, matching getPageView: 0 is the text tab, 1 the effects tab and 2 the
     * border tab.
     */
    private int[] titleResIds = new int[]{R.string.text, R.string.effects, R.string.border_setting};

    @Override
    public View createView(Context context, ViewGroup stack) {
        // The cast throws if the panel is created with a non-Activity context.
        activity = (Activity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        textView = inflater.inflate(R.layout.view_text_setting, null);
        effectView = inflater.inflate(R.layout.view_effect_setting, null);

        borderSettingView = new AreaBorderSettingView(activity);
        borderSettingView.setAreaBorderSettingItemClickListener(this);

        // The border view and both content views must exist before the superclass builds the
        // panel, so the init steps run before the super call.
        initRichEditor(textView);
        initEffectViews(effectView);
        initBorderItem();
        return super.createView(context, stack);
    }

    private void initRichEditor(View contentView) {
        richTextView = (RichTextView) contentView.findViewById(R.id.rich_edit_text);
        richTextView.setOnRichTextChangedListener(this);
        // Tapping the inline editor opens the full-screen editor instead of editing in place.
        richTextView.setOnClickListener(this::onRichEditClick);
        RichEditToolBar toolBar = (RichEditToolBar) contentView.findViewById(R.id.rich_edit_tool_bar);
        toolBar.setDropMenuFocusable(true);
        // The toolbar's lists are filled before it is attached as the editor's controller.
        fillToolBarLists(toolBar);
        richTextView.setController(toolBar);
    }

    private void onRichEditClick(View view) {
        openRichEditor();
    }

    private void initBorderItem() {
        borderItem = new BorderSettingPage();
        borderItem.setTitle(activity.getString(R.string.border_type));
        // Request code 6 is what onResult matches to redraw the border preview.
        borderItem.setRequestCode(6);
    }

    private void openRichEditor() {
        Intent intent = new Intent(activity, RichEditActivity.class);
        // These four extra keys are the ones onActivityResult reads back from the returned Intent.
        intent.putExtra("textContent", richTextView.getContent());
        intent.putExtra("fontName", richTextView.getFontName());
        intent.putExtra("verticalAlign", richTextView.getVerticalAlignment());
        intent.putExtra("autoSize", richTextView.isAutoSize());
        // The result returns through onActivityResult with request code 100.
        activity.startActivityForResult(intent, Activity_RequestCode_Edit_Text);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void initEffectViews(View contentView) {
        // 单行滚动设置
        singleLineLayout = (LinearLayout) contentView.findViewById(R.id.llt_single_line);
        singleLineSwitch = (CustomSwitch) contentView.findViewById(R.id.single_line_switch);
        singleLineSwitch.setOnCheckedChangeListener(this);

        // 特效进入
        showLayout = (LinearLayout) contentView.findViewById(R.id.lltShowSetting);
        showLayout.setOnClickListener(this);
        showText = (TextView) contentView.findViewById(R.id.txtEffectsName);
        // 特效退出
        clearLayout = (LinearLayout) contentView.findViewById(R.id.lltClearSetting);
        clearLayout.setOnClickListener(this);
        clearText = (TextView) contentView.findViewById(R.id.txtClearScreenName);
        // 速度设置
        speedLayout = (LinearLayout) contentView.findViewById(R.id.lltSpeedSetting);
        speedLayout.setOnClickListener(this);
        speedText = (TextView) contentView.findViewById(R.id.txtSpeedName);
        // 停留时间
        stopLayout = (LinearLayout) contentView.findViewById(R.id.lltStopSetting);
        stopLayout.setOnClickListener(this);
        stopText = (TextView) contentView.findViewById(R.id.txtStopName);
        // 不使用特效
        noEffectSwitch = (CustomSwitch) contentView.findViewById(R.id.no_effects_switch);
        noEffectSwitch.setOnCheckedChangeListener(this);
        noEffectLayout = (LinearLayout) contentView.findViewById(R.id.lltNoEffect);

        headTailLayout = (LinearLayout) contentView.findViewById(R.id.lltHeadTail);
        singleEffectLayout = (LinearLayout) contentView.findViewById(R.id.lltSingleEffect);
        singleEffectLayout.setOnClickListener(this);
        singleEffectText = (TextView) contentView.findViewById(R.id.textEffectsName2);
        headTailSwitch = (CustomSwitch) contentView.findViewById(R.id.head_tail_switch);
        headTailSwitch.setOnCheckedChangeListener(this);

        // speedItem is created here, so createListItem's null check does not fire after
        // createView.
        speedItem = new OptionListPage();
        stopItem = new HoldTimePage();
        inEffectAdapter = new FrameEffectAdapter(activity, ShowEffect.values());
        outEffectAdapter = new SpecialEffectAdapter(activity, TransitionEffect.values());
        textEffectAdapter = new GradientEffectAdapter(activity, TextScrollEffect.values());
        // Despite its name, this adapter lists speed levels. It is selected with a SpeedLevel and
        // read back through getValue in onResult.
        singleEffectAdapter = new IndexedEnumAdapter(activity);
    }

    @Override
    public void onEnter(Object... args) {
        if (null == args) {
            return;
        }
        // Slot 0 binds the text area and reloads every control. Slot 1 binds the border layout and
        // rebuilds the border-effect adapter for it.
        if (null != args[0] && args[0] instanceof TextAreaView) {
            textAreaView = (TextAreaView) args[0];
            refreshEffectViews();
        }
        if (null != args[1] && args[1] instanceof BorderLayout) {
            borderLayout = (BorderLayout) args[1];
            borderAdapter = new BorderEffectAdapter(activity, borderLayout);
            borderSettingView.setBorderLayout(borderLayout);
        }
    }

    private void refreshEffectViews() {
        // The last argument is true when the stored line count is positive. This mirrors the 1/-1
        // encoding written in onActivityResult and onSizeMixedChanged, so auto size round-trips.
        richTextView.setRichText(textAreaView.getSpannable(), getVerticalAlignName(), textAreaView.getFontFamily(), textAreaView.getLineCount() > 0);

        singleLineSwitch.setChecked(textAreaView.isSingleLine());
        // The switch is inverted: checked means effects are disabled.
        noEffectSwitch.setChecked(!textAreaView.isEffectEnable());
        // In single-line mode the speed row stays enabled whatever the effect flag. In multi-line
        // mode the effect flag enables or dims the in, out and speed rows together.
        if (textAreaView.isSingleLine()) {
            speedLayout.setAlpha(1);
            speedLayout.setClickable(true);
        } else {
            setEffectViewsAlpha(textAreaView.isEffectEnable());
        }

        headTailSwitch.setChecked(textAreaView.isHeadTail());
        showText.setText(textAreaView.getInEffectType().getLabelRes());
        clearText.setText(textAreaView.getOutEffectType().getLabelRes());
        stopText.setText(String.valueOf(textAreaView.getHoldTime()));
        // Speed is shown 1-based, so ordinal 0 displays as "1".
        speedText.setText(String.valueOf(textAreaView.getEffectSpeed().ordinal() + 1));
        singleEffectText.setText(textAreaView.getTextEffectType().getLabelRes());

        singleEffectAdapter.setSelected(textAreaView.getEffectSpeed());
        outEffectAdapter.setSelectedEffect(textAreaView.getOutEffectType());
        inEffectAdapter.setSelectedEffect(textAreaView.getInEffectType());
        textEffectAdapter.setSelectedEffect(textAreaView.getTextEffectType());

        // Row visibility is applied last, after all labels and selections are loaded.
        setEffectViewsVisibility(textAreaView.isSingleLine());
    }

    /**
     * Disabled rows drop to 40% opacity and stop taking clicks. The stop row is not affected.
     */
    private void setEffectViewsAlpha(boolean effectEnable) {
        if (effectEnable) {
            showLayout.setAlpha(1);
            clearLayout.setAlpha(1);
            speedLayout.setAlpha(1);
            showLayout.setClickable(true);
            clearLayout.setClickable(true);
            speedLayout.setClickable(true);
        } else {
            showLayout.setAlpha(0.4f);
            clearLayout.setAlpha(0.4f);
            speedLayout.setAlpha(0.4f);
            showLayout.setClickable(false);
            clearLayout.setClickable(false);
            speedLayout.setClickable(false);
        }
    }

    /**
     * 设置特效面板的视图是单行模式 or 多行模式
     */
    private void setEffectViewsVisibility(boolean isSingleLine) {
        // Single-line mode shows the single-line effect row and hides the in, out, stop and
        // no-effect rows. The speed row is never hidden here, and the head-tail row is hidden in
        // both modes.
        if (isSingleLine) {
            headTailLayout.setVisibility(View.GONE);
            singleEffectLayout.setVisibility(View.VISIBLE);
            showLayout.setVisibility(View.GONE);
            clearLayout.setVisibility(View.GONE);
            stopLayout.setVisibility(View.GONE);
            noEffectLayout.setVisibility(View.GONE);
        } else {
            headTailLayout.setVisibility(View.GONE);//去掉首尾超出行宽边移动项
            singleEffectLayout.setVisibility(View.GONE);

            showLayout.setVisibility(View.VISIBLE);
            clearLayout.setVisibility(View.VISIBLE);
            stopLayout.setVisibility(View.VISIBLE);
            noEffectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CustomSwitch chk, boolean isChecked) {
        switch (chk.getId()) {
            case R.id.no_effects_switch:
                // Inverted again: turning the switch on turns effects off, and the rows are dimmed
                // to match.
                textAreaView.setEffectEnable(!isChecked);
                setEffectViewsAlpha(!isChecked);
                showText.setText(textAreaView.getInEffectType().getLabelRes());
                clearText.setText(textAreaView.getOutEffectType().getLabelRes());
                break;
            case R.id.single_line_switch:
                // Toggling the mode in either direction first resets speed to SPEED_1 and updates
                // the speed list and label. Only then is the mode flag stored and the row
                // visibility switched.
                textAreaView.setEffectSpeed(SpeedLevel.SPEED_1);
                singleEffectAdapter.setSelected(textAreaView.getEffectSpeed());
                speedText.setText(String.valueOf(textAreaView.getEffectSpeed().ordinal() + 1));
                textAreaView.setSingleLine(isChecked);
                setEffectViewsVisibility(isChecked);

                // Turning single-line on keeps speed usable. Turning it off gives the speed row
                // back to the effect-enabled rule.
                if (isChecked) {
                    speedLayout.setAlpha(1);
                    speedLayout.setClickable(true);
                } else {
                    setEffectViewsAlpha(textAreaView.isEffectEnable());
                }
                break;
            case R.id.head_tail_switch:
                textAreaView.setIsHeadTail(isChecked);
                break;
        }
    }

    /**
     * Always returns the same page instance with title, request code, adapter and current row
     * overwritten. Only one list page's settings are live at a time.
     */
    private OptionListPage createListItem(int titleResId, int pageId, BaseAdapter adapter, int curId) {
        if (speedItem == null) {
            speedItem = new OptionListPage();
        }
        speedItem.setTitle(activity.getResources().getString(titleResId));
        speedItem.setRequestCode(pageId);
        speedItem.setShowArgs(adapter, curId);
        return speedItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltShowSetting: {
                inEffectAdapter.setSelectedEffect(textAreaView.getInEffectType());
                // The current in-effect's ordinal marks the selected row, and the pick comes back
                // to onResult as Event_InEffect.
                StackPage page = createListItem(R.string.show, Event_InEffect, inEffectAdapter, textAreaView.getInEffectType().ordinal());
                push(page);
            }
            break;
            case R.id.lltClearSetting: {
                outEffectAdapter.setSelectedEffect(textAreaView.getOutEffectType());
                StackPage page = createListItem(R.string.clear_screen, Event_OutEffect, outEffectAdapter, textAreaView.getOutEffectType().ordinal());
                push(page);
            }
            break;
            case R.id.lltSpeedSetting: {
                singleEffectAdapter.setSelected(textAreaView.getEffectSpeed());
                StackPage page = createListItem(R.string.common_speed, Event_Speed, singleEffectAdapter, textAreaView.getEffectSpeed().ordinal());
                push(page);
            }
            break;
            case R.id.lltSingleEffect: {
                textEffectAdapter.setSelectedEffect(textAreaView.getTextEffectType());
                // The text-effect list reuses the same R.string.show title as the in-effect list.
                StackPage page = createListItem(R.string.show, Event_TextEffect, textEffectAdapter, textAreaView.getTextEffectType().ordinal());
                push(page);
            }
            break;
            case R.id.lltStopSetting: {
                stopItem.setTitle(activity.getString(R.string.stop_setting));
                stopItem.setRequestCode(Event_Stop);
                // The hold-time page receives the whole area. Its result returns as Event_Stop
                // with the hold time in param[0].
                stopItem.setShowArgs(textAreaView);
                push(stopItem);
            }
            break;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data is applied whenever request code 100 returns a non-null Intent, whatever the
        // resultCode.
        if (requestCode == Activity_RequestCode_Edit_Text && data != null) {
            CharSequence content = data.getCharSequenceExtra("textContent");
            String fontName = data.getStringExtra("fontName");
            String alignName = data.getStringExtra("verticalAlign");
            boolean sizeChanged = data.getBooleanExtra("autoSize", false);
            // The inline editor is updated even when no area is bound, and the area is updated
            // only after onEnter.
            richTextView.setRichText(content, alignName, fontName, sizeChanged);

            if(null != textAreaView) {
                textAreaView.setSpannable(new SpannableStringBuilder(content));
                // Auto size is stored as a line count: true becomes 1 and false becomes -1, which
                // refreshEffectViews reads back as getLineCount() > 0.
                textAreaView.setLineCount(sizeChanged ? 1 : -1);
                textAreaView.setFontFamily(fontName);
                // 垂直
                textAreaView.setVerticalAlignStyle(parseVerticalAlign(alignName));
            }
        }
        // The superclass is always consulted, and its return value is passed on.
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(int eventCode, Object... param) {
        if (null == param || 0 == param.length) {
            return;
        }
        // Every case reads param[0] as an int. It is a list row for the effect, speed and
        // border-effect cases but the hold time itself for Event_Stop.
        int index = (Integer) param[0];
        switch (eventCode) {
            case Event_InEffect: {
                ShowEffect effect = inEffectAdapter.getEffect(index);
                textAreaView.setInEffectType(effect);
                inEffectAdapter.setSelectedEffect(effect);
                showText.setText(effect.getLabelRes());
                break;
            }
            case Event_OutEffect: {
                TransitionEffect effect = outEffectAdapter.getEffect(index);
                textAreaView.setOutEffectType(effect);
                clearText.setText(effect.getLabelRes());
                outEffectAdapter.setSelectedEffect(effect);
                break;
            }
            case Event_Stop: {
                // The value is stored and shown as is, e.g. 5 sets hold time 5 and displays "5".
                textAreaView.setHoldTime(index);
                stopText.setText(String.valueOf(index));
                break;
            }
            case Event_Speed: {
                SpeedLevel speedLevel = singleEffectAdapter.getValue(index);
                textAreaView.setEffectSpeed(speedLevel);
                singleEffectAdapter.setSelected(speedLevel);
                // The label stays 1-based like refreshEffectViews.
                speedText.setText(String.valueOf(speedLevel.ordinal() + 1));
                break;
            }
            case Event_TextEffect: {
                // A row past the adapter's last item is ignored. With 4 items, index 4 returns
                // here and skips super.onResult.
                if(index > textEffectAdapter.getCount() - 1) {
                    return;
                }
                TextScrollEffect effect = textEffectAdapter.getEffect(index);
                textAreaView.setTextEffectType(effect);
                textEffectAdapter.setSelectedEffect(effect);
                singleEffectText.setText(effect.getLabelRes());
                break;
            }
            // Border page result (request code 6): only the preview is redrawn.
            case 6: {
                borderSettingView.refreshPreview();
                break;
            }
            case 7: {
                // The border-effect row index is mapped through BorderEffect.fromOrdinal, matching
                // the ordinal used to mark the current row in onEffectsSettingClick.
                int borderEffectIdx = (Integer) param[0];
                BorderEffect e = BorderEffect.fromOrdinal(borderEffectIdx);
                borderSettingView.setBorderEffect(e);
                break;
            }
        }
        // The superclass sees every result except an out-of-range text-effect row.
        super.onResult(eventCode, param);
    }

    @Override
    protected int getPageCount() {
        return 3;
    }

    @Override
    protected View getPageView(int index) {
        // Index 0 gives the text tab, 1 the effects tab and any other index the border tab.
        return index == 0 ? textView : (index == 1 ? effectView : borderSettingView);
    }

    @Override
    protected CharSequence getPageTitleText(int index, Resources resources) {
        // The index must be 0–2, or the array lookup throws.
        return resources.getString(titleResIds[index]);
    }

    @Override
    public void onContentChanged(Spannable spannable) {
        // Editor callbacks can fire before onEnter binds an area, so each one ignores changes
        // while textAreaView is null.
        if (textAreaView != null) {
            textAreaView.setSpannable(new SpannableStringBuilder(spannable));
        }
    }

    @Override
    public void onSizeMixedChanged(boolean isSizeMixed) {
        if (textAreaView != null) {
            // Same 1/-1 line-count encoding as the activity result.
            textAreaView.setLineCount(isSizeMixed ? 1 : -1);
        }
    }

    @Override
    public void onFontNameChanged(String fontName) {
        if (textAreaView != null) {
            textAreaView.setFontFamily(fontName);
        }
    }

    @Override
    public void onVerticalAlignmentChanged(String alignName) {
        if (textAreaView != null) {
            textAreaView.setVerticalAlignStyle(parseVerticalAlign(alignName));
        }
    }

    private String getVerticalAlignName() {
        // Any alignment other than the three checked leaves the default "middle".
        String align = "middle";
        final AlignMode curAlign = textAreaView.getVerticalAlignStyle();
        if (curAlign == AlignMode.ALIGN_TOP) {
            align = "top";
        } else if (curAlign == AlignMode.ALIGN_CENTER) {
            align = "middle";
        } else if (curAlign == AlignMode.ALIGN_BOTTOM) {
            align = "bottom";
        }
        return align;
    }

    private AlignMode parseVerticalAlign(String alignName) {
        // An unknown or null name falls back to center alignment.
        AlignMode align = AlignMode.ALIGN_CENTER;
        if ("top".equals(alignName)) {
            align = AlignMode.ALIGN_TOP;
        } else if ("middle".equals(alignName)) {
            align = AlignMode.ALIGN_CENTER;
        } else if ("bottom".equals(alignName)) {
            align = AlignMode.ALIGN_BOTTOM;
        }
        return align;
    }

    private void fillToolBarLists(RichEditToolBar toolBar) {
        ArrayList<String> fontSizes = new ArrayList<>();
        // Only the first entry is localized: "自动" when the locale language is zh, otherwise
        // "Auto".
        final boolean isZh = "zh".equals(activity.getResources().getConfiguration().locale.getLanguage());
        // 字号 9-400
        fontSizes.add(isZh ? "自动" : "Auto");
        // Below 100 every size is listed. From 100 on, i += 9 plus the loop's i++ steps by 10: 100
        // is added, i becomes 109 then 110, and so on until 400. After that, i reaches 410 and the
        // loop ends. The list is Auto, 9–99, then 100–400 in tens.
        for (int i = 9; i <= 400; i++) {
            fontSizes.add(String.valueOf(i));
            if (i < 100) {
                i += 0;
            } else {
                i += 9;
            }
        }
        toolBar.setFontSizeList(fontSizes);

        // 颜色
        ArrayList<String> colors = new ArrayList<>();
        List<Map<String, Object>> colorList = ColorManager.getInstance(activity).colors;
        for (int i = 0; i < colorList.size(); i++) {
            // Each color entry is a map whose "colorValue" entry is read as a String.
            String colorValue = (String) colorList.get(i).get("colorValue");
            colors.add(colorValue);
        }
        toolBar.setFontColorList(colors);

        // 字体
        List<FontTypefaceModel> fontList = TypefaceManager.getInstance(activity).getAllFonts();
        ArrayList<String> fontNames = new ArrayList<>();
        for (int i = 0; i < fontList.size(); i++) {
            FontTypefaceModel model = fontList.get(i);
            // Only fonts for which isLocalFont() is true are offered in the toolbar.
            if (model.isLocalFont()) {
                fontNames.add(model.getFontName());
            }
        }
        toolBar.setFontNameList(fontNames);
    }

    @Override
    public void onBorderSettingClick() {
        // Unlike the temperature panel, there is no null check here, so a border layout must
        // already have been bound by onEnter.
        borderItem.setShowArgs(borderLayout,borderLayout.getBorderValue());
        push(borderItem);
    }

    @Override
    public void onEffectsSettingClick() {
        // The current border effect's ordinal marks the selected row, and the pick returns to
        // onResult as code 7.
        push(createListItem(R.string.effects, 7, borderAdapter, borderLayout.getBorderEffect().ordinal()));
    }
}
