/*
 * Builds a two-tab settings panel for a temperature display area. The first tab edits the
 * single-line and fixed-text switches, the fixed text, the style and the spacing, and the second
 * tab is an AreaBorderSettingView for the area's border. createView inflates and wires the
 * controls. onEnter then binds the TempAreaView and BorderLayout passed in args and fills the
 * controls from them. Taps push detail pages tagged with request codes, and onResult applies what
 * comes back by code: 3 sets spacing, 4 refreshes the border preview and 5 sets the border effect.
 * createView must run before onEnter, and onEnter must run before any tap, switch or result
 * handler.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.ClockFontIntervalPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.FixedTextPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.TextStylePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.BorderEffectAdapter;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.view.StackPage;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.TempAreaView;

/**
 * 温度设置面板
 */
public class TemperatureSettingView extends TabbedSettingPage implements View.OnClickListener,
        AreaBorderSettingView.AreaBorderSettingItemClickListener, CustomSwitch.OnCheckedChangeListener {
    private Context context;
    private View rootView;
    /**
     * The area being edited, set only in onEnter. Every switch, click and result handler
     * dereferences it, so they rely on onEnter having received a TempAreaView first.
     */
    private TempAreaView tempAreaView;
    /**
     * One option-list page, created on first use by createListItem and then reconfigured for each
     * border-effect pick instead of building a new page per tap.
     */
    private OptionListPage listItem;
    private TextView fixedTextView, spaceView;
    private CustomSwitch singleLineSwitch, fixedTextSwitch;

    private BorderEffectAdapter borderAdapter;
    // 边框
    private AreaBorderSettingView borderSettingView;
    private BorderSettingPage borderItem;
    private BorderLayout<? extends BorderNode> borderLayout;

    /**
     * Tab titles by page index, matching getPageView: index 0 is the temperature tab (rootView)
     * and index 1 is the border tab.
     */
    private int[] titleResIds = new int[]{R.string.temprature, R.string.border_setting};

    @Override
    public View createView(Context context, ViewGroup stack) {
        // Kept so the create*Item methods can load title strings after createView returns.
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_temprature_setting, stack, false);
        rootView.findViewById(R.id.llt_fixed_text).setOnClickListener(this);
        rootView.findViewById(R.id.llt_temprature_style).setOnClickListener(this);
        rootView.findViewById(R.id.llt_space_setting).setOnClickListener(this);
        fixedTextView = (TextView) rootView.findViewById(R.id.txt_fixed_text);
        spaceView = (TextView) rootView.findViewById(R.id.txt_space);

        singleLineSwitch = (CustomSwitch) rootView.findViewById(R.id.single_line_switch);
        fixedTextSwitch = (CustomSwitch) rootView.findViewById(R.id.fixed_text_switch);
        singleLineSwitch.setOnCheckedChangeListener(this);
        fixedTextSwitch.setOnCheckedChangeListener(this);

        // The border tab calls back into onBorderSettingClick and onEffectsSettingClick when its
        // rows are tapped.
        borderSettingView = new AreaBorderSettingView(this.context);
        borderSettingView.setAreaBorderSettingItemClickListener(this);
        borderItem = new BorderSettingPage();
        borderItem.setTitle(this.context.getString(R.string.border_type));
        // Request code 4 is the code onResult matches to redraw the border preview when this page
        // reports back.
        borderItem.setRequestCode(4);

        // The superclass result is what this method returns, not rootView, which is only the first
        // tab's content.
        return super.createView(context, stack);
    }

    @Override
    public void onEnter(Object... args) {
        // A null args array leaves any earlier bindings in place.
        if (null == args) {
            return;
        }
        // Each slot is checked for length and type on its own, so a call may supply just the area
        // or both the area and the border layout.
        if (args.length > 0 && args[0] instanceof TempAreaView) {
            tempAreaView = (TempAreaView) args[0];
            singleLineSwitch.setChecked(tempAreaView.isSingleLine());
            fixedTextSwitch.setChecked(tempAreaView.isShowFixedText());
            fixedTextView.setText(tempAreaView.getFixedText());
            spaceView.setText(String.valueOf(tempAreaView.getSpace()));
        }
        if (args.length > 1 && args[1] instanceof BorderLayout) {
            borderLayout = (BorderLayout) args[1];
            // The effect adapter is rebuilt for every newly bound layout, so the effect list
            // always reflects the current border.
            borderAdapter = new BorderEffectAdapter(context, borderLayout);
            borderSettingView.setBorderLayout(borderLayout);
        }
    }

    @Override
    public void onResult(int eventCode, Object... param) {
        // Every handled code reads param[0], so empty results are dropped before the switch.
        if (param == null || param.length < 1) {
            return;
        }
        switch (eventCode) {
            case 3:
                // Result from the spacing page built by createSpaceItem (request code 3). param[0]
                // is unboxed as an int, so a returned 5 sets spacing to 5.
                int space = (int) param[0];
                tempAreaView.setSpace(space);
                break;
            case 4: {
                // Code 4 comes from borderItem. Only the preview is redrawn here.
                borderSettingView.refreshPreview();
                break;
            }
            case 5: {
                // Code 5 comes from the effect list pushed in onEffectsSettingClick. param[0] is
                // the chosen row index, which is turned into a BorderEffect through
                // BorderEffect.fromOrdinal, the same ordinal scheme used to mark the current row.
                int index = (Integer) param[0];
                BorderEffect e = BorderEffect.fromOrdinal(index);
                borderSettingView.setBorderEffect(e);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected View getPageView(int index) {
        // Any index other than 0 yields the border tab.
        return index == 0 ? rootView : borderSettingView;
    }

    @Override
    protected CharSequence getPageTitleText(int index, Resources resources) {
        // The index must be 0 or 1, or the array lookup throws.
        return resources.getString(titleResIds[index]);
    }

    @Override
    public void onCheckedChanged(CustomSwitch chk, boolean isChecked) {
        // Switches are told apart by identity, and each one writes its state straight into the
        // area.
        if (chk == fixedTextSwitch) {
            tempAreaView.setShowFixedText(isChecked);
        } else if (chk == singleLineSwitch) {
            tempAreaView.setSingleLine(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llt_fixed_text:
                push(createFixedTextItem());
                break;
            case R.id.llt_temprature_style:
                push(createStyleItem());
                break;
            case R.id.llt_space_setting:
                push(createSpaceItem());
                break;
        }
    }

    private StackPage createFixedTextItem(){
        FixedTextPage page = new FixedTextPage();
        page.setTitle(context.getString(R.string.fixed_text));
        // Request codes 1 (this page) and 2 (style page) have no case in onResult, so their
        // results change nothing here.
        page.setRequestCode(1);
        page.setShowArgs(tempAreaView);
        return page;
    }

    private StackPage createStyleItem(){
        TextStylePage page = new TextStylePage();
        page.setTitle(context.getString(R.string.temprature_style));
        page.setRequestCode(2);
        page.setShowArgs(tempAreaView, 101);
        return page;
    }

    private StackPage createSpaceItem() {
        ClockFontIntervalPage clockFontIntervalPage = new ClockFontIntervalPage();
        clockFontIntervalPage.setTitle(context.getString(R.string.clock_interval));
        clockFontIntervalPage.setRequestCode(3);
        // The page receives 0, 99 and the current spacing. Its result returns as code 3.
        clockFontIntervalPage.setShowArgs(0, 99, tempAreaView.getSpace());
        return clockFontIntervalPage;
    }

    private OptionListPage createListItem(int titleResId, int pageId, BaseAdapter adapter, int curId) {
        // The page is created once and reconfigured on later calls, so title, request code and
        // adapter are always overwritten before it is returned.
        if (listItem == null) {
            listItem = new OptionListPage();
        }
        listItem.setTitle(context.getResources().getString(titleResId));
        listItem.setRequestCode(pageId);
        listItem.setShowArgs(adapter, curId);
        return listItem;
    }

    @Override
    public void onBorderSettingClick() {
        // Taps before onEnter has bound a border layout are ignored.
        if (borderLayout == null) return;
        // The current border value is passed so the page opens on the existing setting.
        borderItem.setShowArgs(borderLayout,borderLayout.getBorderValue());
        push(borderItem);
    }

    @Override
    public void onEffectsSettingClick() {
        if (borderLayout == null) return;
        // The current effect's ordinal marks the selected row, and the user's choice comes back to
        // onResult as code 5.
        push(createListItem(R.string.effects, 5, borderAdapter, borderLayout.getBorderEffect().ordinal()));
    }
}
