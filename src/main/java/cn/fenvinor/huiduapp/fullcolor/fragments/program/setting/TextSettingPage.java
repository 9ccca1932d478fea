/*
 * Builds a two-tab settings panel, one tab for text layout and one for effects, that reads its
 * state from a TextAreaView and writes each user change straight back to it. onCreateView must run
 * first: it inflates both tabs, registers this object as listener on the switches and rows, and
 * builds the option adapters that later calls dereference. onInitView then binds the model and
 * fills every control from it. Tapping an effect, speed or hold-time row opens a shared
 * ListViewPage or HoldTimePage under a request code, and onResults applies the returned value to
 * the model, the adapter selection and the row label. Text editing goes out to an activity and
 * comes back through onResultFromActivity.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.HoldTimePage;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.ListViewPage;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.adapter.CleanEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.adapter.ShowEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.adapter.SpeedAdapter;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.adapter.TextEffectAdapter;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.effect.CleanEffectType;
import com.galtedex.fullcolorprogram.effect.EffectSpeed;
import com.galtedex.fullcolorprogram.effect.ShowEffectsType;
import com.galtedex.fullcolorprogram.effect.TextEffectType;
import com.galtedex.fullcolorprogram.view.widget.TextAreaView;
import com.galtedex.fullcolorprogram.xml.project.VerticalAlignStyle;

public class TextSettingPage extends TabViewSettingPage implements
        CustomSwitch.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request codes tag which option page a result in onResults came from; they must stay distinct
     * so the switch there calls the right model setter.
     */
    private static final int REQUEST_CODE_TEXT_EFFECT = 1;
    private static final int REQUEST_CODE_TEXT_CLEAR_EFFECT = 2;
    private static final int REQUEST_CODE_TEXT_SPEED = 3;
    private static final int REQUEST_CODE_TEXT_STOP = 4;
    private static final int REQUEST_CODE_SINGLE_TEXT_EFFECT = 5;

    /**
     * Request code for the text editor activity; onResultFromActivity handles a result only when
     * its request code equals this value.
     */
    private static final int TEXT_EDIT_CODE = 0;

    /**
     * Tab contents: index 0 is the text tab and index 1 is the effects tab, in the same order as
     * titles.
     */
    private View[] views;
    // TextSetting

    private CustomSwitch textSingleLineSwitch;
    /**
     * One flipper per line-count choice: indices 0 to 2 stand for 1 to 3 lines, and index 3 stands
     * for the custom value -1. Displayed child 1 marks the selected option and child 0 an
     * unselected one.
     */
    private ViewFlipper[] lineCountFlipper;
    /**
     * The flipper at index i is treated as selected when the alignment style's ordinal equals i,
     * so the array order must follow the VerticalAlignStyle ordinals.
     */
    private ViewFlipper[] verticalAlignFlipper;

    /**
     * Tab title string resources, matched to views by index.
     */
    private int[] titles = new int[]{R.string.text, R.string.effects};

    /**
     * The model being edited; it stays null until onInitView receives one, and every listener and
     * result handler below dereferences it.
     */
    private TextAreaView textAreaView;

    /**
     * One ListViewPage is reused for every list-type option; getListViewPage sets its title,
     * request code and adapter again before each use.
     */
    private ListViewPage mListViewPage;
    private CleanEffectAdapter mClearEffectsAdapter;
    private ShowEffectAdapter mShowEffectsAdapter;
    private TextEffectAdapter mSingleEffectsAdapter;
    private SpeedAdapter mSpeedAdapter;
    /**
     * Kept as an Activity because startActivityForResult and resource lookups are called on it.
     */
    private Activity mContext;
    private LinearLayout lltClearSetting;
    private LinearLayout lltStopSetting;
    private LinearLayout lltSpeedSetting;
    private LinearLayout lltNoEffect;
    private LinearLayout lltHeadTail;
    private LinearLayout lltSingleEffect;

    private TextView txtEffectsName;
    private TextView txtClearScreenName;
    private TextView txtSpeedName;
    private TextView txtStopName;

    /**
     * Page for the hold (stop) time; it is handed the model directly instead of an adapter.
     */
    private HoldTimePage holdTimePage;

    private CustomSwitch effectsSwitch;
    private LinearLayout lltShowSetting;
    private CustomSwitch headTailSwitch;
    private TextView textEffectsName2;


    @Override
    public View onCreateView(Context context, ViewGroup root) {
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mContext = (Activity) context;
        this.views = new View[2];
        LayoutInflater mInflater = LayoutInflater.from(context);
        views[0] = mInflater.inflate(R.layout.view_text_setting, null);
        views[1] = mInflater.inflate(R.layout.view_effect_setting, null);

        views[0].findViewById(R.id.editImageButton).setOnClickListener(this);
        textSingleLineSwitch = (CustomSwitch) views[0]
                .findViewById(R.id.TextSingleLineUse);
        textSingleLineSwitch.setOnCheckedChangeListener(this);
        lineCountFlipper = new ViewFlipper[4];
        lineCountFlipper[0] = (ViewFlipper) views[0].findViewById(R.id.oneLine);
        lineCountFlipper[1] = (ViewFlipper) views[0].findViewById(R.id.twoLine);
        lineCountFlipper[2] = (ViewFlipper) views[0]
                .findViewById(R.id.threeLine);
        lineCountFlipper[3] = (ViewFlipper) views[0]
                .findViewById(R.id.customDefine);
        // Every line-count flipper routes its taps to onClick, which tells them apart by view id.
        for (ViewFlipper viewFlipper : lineCountFlipper) {
            viewFlipper.setOnClickListener(this);
        }

        verticalAlignFlipper = new ViewFlipper[3];
        verticalAlignFlipper[0] = (ViewFlipper) views[0]
                .findViewById(R.id.vAlignTop);
        verticalAlignFlipper[1] = (ViewFlipper) views[0]
                .findViewById(R.id.vAlignCenter);
        verticalAlignFlipper[2] = (ViewFlipper) views[0]
                .findViewById(R.id.vAlignBottom);
        for (ViewFlipper viewFlipper : verticalAlignFlipper) {
            viewFlipper.setOnClickListener(this);

        }
        // effects

        lltShowSetting = (LinearLayout) views[1]
                .findViewById(R.id.lltShowSetting);
        lltShowSetting.setOnClickListener(this);
        txtEffectsName = (TextView) views[1].findViewById(R.id.txtEffectsName);

        lltClearSetting = (LinearLayout) views[1]
                .findViewById(R.id.lltClearSetting);
        lltClearSetting.setOnClickListener(this);
        txtClearScreenName = (TextView) views[1]
                .findViewById(R.id.txtClearScreenName);

        lltSpeedSetting = (LinearLayout) views[1]
                .findViewById(R.id.lltSpeedSetting);
        lltSpeedSetting.setOnClickListener(this);
        txtSpeedName = (TextView) views[1].findViewById(R.id.txtSpeedName);

        lltStopSetting = (LinearLayout) views[1]
                .findViewById(R.id.lltStopSetting);
        lltStopSetting.setOnClickListener(this);
        txtStopName = (TextView) views[1].findViewById(R.id.txtStopName);

        effectsSwitch = (CustomSwitch) views[1]
                .findViewById(R.id.no_effects_switch);
        effectsSwitch.setOnCheckedChangeListener(this);

        lltNoEffect = (LinearLayout) views[1].findViewById(R.id.lltNoEffect);
        lltHeadTail = (LinearLayout) views[1].findViewById(R.id.lltHeadTail);
        lltSingleEffect = (LinearLayout) views[1]
                .findViewById(R.id.lltSingleEffect);
        lltSingleEffect.setOnClickListener(this);

        textEffectsName2 = (TextView) views[1]
                .findViewById(R.id.textEffectsName2);

        headTailSwitch = (CustomSwitch) views[1]
                .findViewById(R.id.head_tail_switch);
        headTailSwitch.setOnCheckedChangeListener(this);

        // The pages and adapters are created once here. Each effect adapter receives every value
        // of its enum, and the lists are opened with the current enum's ordinal as the preselected
        // position.
        mListViewPage = new ListViewPage();
        holdTimePage = new HoldTimePage();
        mShowEffectsAdapter = new ShowEffectAdapter(mContext,
                ShowEffectsType.values());
        mClearEffectsAdapter = new CleanEffectAdapter(mContext,
                CleanEffectType.values());
        mSingleEffectsAdapter = new TextEffectAdapter(mContext,
                TextEffectType.values());
        mSpeedAdapter = new SpeedAdapter(mContext);
        // views is filled before delegating, because getTabViewCount and getTabView report 0 and
        // null while it is unset.
        return super.onCreateView(context, root);
    }

    @Override
    public void onInitView(Object... arguments) {
        if (arguments != null && arguments[0] != null
                && arguments[0] instanceof TextAreaView) {
            this.textAreaView = (TextAreaView) arguments[0];
            textSingleLineSwitch.setChecked(textAreaView.isSingleLine());
            setLineCount(textAreaView.getLineCount());
            setVerticalAlignStyle(textAreaView.getVerticalAlignStyle());
            // The switch means no effects, so its checked state is the inverse of isEffectEnable.
            effectsSwitch.setChecked(!textAreaView.isEffectEnable());
            // In single-line mode the speed row stays usable even when effects are off; otherwise
            // the show, clear and speed rows follow isEffectEnable.
            if (textAreaView.isSingleLine()) {
                lltSpeedSetting.setAlpha(1);
                lltSpeedSetting.setClickable(true);
            } else {
                setEffectViewEnable(textAreaView.isEffectEnable());
            }
            headTailSwitch.setChecked(textAreaView.isHeadTail());
            txtEffectsName.setText(textAreaView.getInEffectType().getResId());
            txtClearScreenName.setText(textAreaView.getOutEffectType().getResId());
            txtStopName.setText(String.valueOf(textAreaView.getHoldTime()));
            txtSpeedName.setText(textAreaView.getEffectSpeed().getName());
            textEffectsName2
                    .setText(textAreaView.getTextEffectType().getResId());

            // Adapters record the current choices so the list pages highlight them when opened.
            mSpeedAdapter.setSelectedSpeed(textAreaView.getEffectSpeed());
            mClearEffectsAdapter.setSelectedEffectsType(textAreaView
                    .getOutEffectType());
            mShowEffectsAdapter.setSelectedEffectsType(textAreaView
                    .getInEffectType());
            mSingleEffectsAdapter.setSelectedEffectsType(textAreaView
                    .getTextEffectType());
            // Picks the visible row set for the line mode: single-line shows the head-tail and
            // single-effect rows, multi-line shows the show, clear, stop and no-effect rows.
            updateEffectView(textAreaView.isSingleLine());

        }
    }

    /**
     * Selects the flipper for lineCount and clears the others. For lineCount 2, index 1 shows
     * child 1. For -1, index 3 is selected. A value that is neither 1 to 3 nor -1 leaves all four
     * unselected.
     */
    private void setLineCount(int lineCount) {
        for (int i = 0; i < lineCountFlipper.length; i++) {
            ViewFlipper viewFlipper = lineCountFlipper[i];
            if (lineCount == -1 && i == 3) {
                viewFlipper.setDisplayedChild(1);
            } else if (lineCount == i + 1) {
                viewFlipper.setDisplayedChild(1);
            } else if (viewFlipper.getDisplayedChild() == 1) {
                viewFlipper.setDisplayedChild(0);
            }
        }
    }

    private void setVerticalAlignStyle(VerticalAlignStyle verticalAlignStyle) {
        for (int i = 0; i < verticalAlignFlipper.length; i++) {
            ViewFlipper viewFlipper = verticalAlignFlipper[i];
            // The ordinal picks the index: a style with ordinal 1 selects verticalAlignFlipper[1].
            // Only flippers currently showing child 1 are reset.
            if (i == verticalAlignStyle.ordinal()) {
                viewFlipper.setDisplayedChild(1);
            } else if (viewFlipper.getDisplayedChild() == 1) {
                viewFlipper.setDisplayedChild(0);
            }

        }
    }

    @Override
    public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {

        // One handler serves all three switches, which are told apart by view id.
        switch (obj.getId()) {
            case R.id.head_tail_switch:
                textAreaView.setIsHeadTail(isChecked);
                break;
            case R.id.no_effects_switch:
                // Checked means effects off, so the model gets the negation. The show, clear and
                // speed rows are then dimmed or restored, and their labels are refreshed from the
                // model.
                textAreaView.setEffectEnable(!isChecked);
                setEffectViewEnable(!isChecked);
                resetEffectView();
                break;
            case R.id.TextSingleLineUse:
                textAreaView.setSingleLine(isChecked);
                // Swaps the visible row set before restoring clickability, so the rows that become
                // visible get the right state.
                updateEffectView(isChecked);
                // Entering single-line mode re-enables the speed row even if effects are off;
                // leaving it applies the effect-enable dimming to all three rows again.
                if (isChecked) {
                    lltSpeedSetting.setAlpha(1);
                    lltSpeedSetting.setClickable(true);
                } else {
                    setEffectViewEnable(textAreaView.isEffectEnable());
                }
                break;
        }
    }

    /**
     * Disabled rows drop to 0.8 alpha and lose clickability, so taps on them no longer reach
     * onClick. The stop row is left as it is.
     */
    private void setEffectViewEnable(boolean enable) {
        if (enable) {
            lltShowSetting.setAlpha(1);
            lltClearSetting.setAlpha(1);
            lltSpeedSetting.setAlpha(1);
            lltShowSetting.setClickable(true);
            lltClearSetting.setClickable(true);
            lltSpeedSetting.setClickable(true);
        } else {
            lltShowSetting.setAlpha((float) 0.8);
            lltClearSetting.setAlpha((float) 0.8);
            lltSpeedSetting.setAlpha((float) 0.8);
            lltShowSetting.setClickable(false);
            lltClearSetting.setClickable(false);
            lltSpeedSetting.setClickable(false);
        }
    }

    /**
     * isChecked is the single-line flag, and the two row groups are shown in turn, never at the
     * same time.
     */
    private void updateEffectView(boolean isChecked) {
        if (isChecked) {
            lltHeadTail.setVisibility(View.VISIBLE);
            lltSingleEffect.setVisibility(View.VISIBLE);
            lltShowSetting.setVisibility(View.GONE);
            lltClearSetting.setVisibility(View.GONE);
            lltStopSetting.setVisibility(View.GONE);
            lltNoEffect.setVisibility(View.GONE);
        } else {
            lltHeadTail.setVisibility(View.GONE);
            lltSingleEffect.setVisibility(View.GONE);
            lltShowSetting.setVisibility(View.VISIBLE);
            lltClearSetting.setVisibility(View.VISIBLE);
            lltStopSetting.setVisibility(View.VISIBLE);
            lltNoEffect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltSpeedSetting:
                // Preselects the current speed by its ordinal; the picked position returns through
                // onResults under REQUEST_CODE_TEXT_SPEED.
                startView(getListViewPage(
                        R.string.common_speed,
                        REQUEST_CODE_TEXT_SPEED,
                        mSpeedAdapter,
                        textAreaView.getEffectSpeed().ordinal()));
                break;
            case R.id.lltStopSetting:
                holdTimePage.setTitle(mContext.getString(R.string.stop_setting));
                holdTimePage.setRequestCode(REQUEST_CODE_TEXT_STOP);
                // The hold-time page receives the model itself and returns the chosen hold value
                // as the integer in results[0].
                holdTimePage.setArguments(this.textAreaView);
                startView(holdTimePage);
                break;
            case R.id.lltClearSetting:
                startView(getListViewPage(
                        R.string.clear_screen,
                        REQUEST_CODE_TEXT_CLEAR_EFFECT,
                        mClearEffectsAdapter,
                        textAreaView.getOutEffectType().ordinal()));
                break;
            case R.id.oneLine:
                // Each line-count option updates the flippers and the model only when it differs
                // from the model's current value, which keeps the two in step.
                if (textAreaView.getLineCount() != 1) {
                    setLineCount(1);
                    textAreaView.setLineCount(1);
                }
                break;
            case R.id.twoLine:
                if (textAreaView.getLineCount() != 2) {
                    setLineCount(2);
                    textAreaView.setLineCount(2);
                }
                break;
            case R.id.threeLine:
                if (textAreaView.getLineCount() != 3) {
                    setLineCount(3);
                    textAreaView.setLineCount(3);

                }
                break;
            // -1 encodes the custom line count and matches the index-3 case in setLineCount.
            case R.id.customDefine:
                if (textAreaView.getLineCount() != -1) {
                    setLineCount(-1);
                    textAreaView.setLineCount(-1);
                }
                break;
            case R.id.vAlignTop:
                // Alignment taps follow the same pattern: flippers and model change only when the
                // style differs.
                if (textAreaView.getVerticalAlignStyle() != VerticalAlignStyle.ALIGN_TOP) {
                    setVerticalAlignStyle(VerticalAlignStyle.ALIGN_TOP);
                    textAreaView.setVerticalAlignStyle(VerticalAlignStyle.ALIGN_TOP);
                }
                break;
            case R.id.vAlignCenter:
                if (textAreaView.getVerticalAlignStyle() != VerticalAlignStyle.ALIGN_CENTER) {
                    setVerticalAlignStyle(VerticalAlignStyle.ALIGN_CENTER);
                    textAreaView.setVerticalAlignStyle(VerticalAlignStyle.ALIGN_CENTER);
                }
                break;
            case R.id.vAlignBottom:
                if (textAreaView.getVerticalAlignStyle() != VerticalAlignStyle.ALIGN_BOTTOM) {
                    setVerticalAlignStyle(VerticalAlignStyle.ALIGN_BOTTOM);
                    textAreaView.setVerticalAlignStyle(VerticalAlignStyle.ALIGN_BOTTOM);
                }
                break;
            case R.id.lltSingleEffect:
                startView(getListViewPage(
                        R.string.show, REQUEST_CODE_SINGLE_TEXT_EFFECT,
                        mSingleEffectsAdapter, textAreaView.getTextEffectType()
                                .ordinal()));
                break;
            case R.id.lltShowSetting:
                startView(getListViewPage(R.string.show,
                        REQUEST_CODE_TEXT_EFFECT,
                        mShowEffectsAdapter, textAreaView.getInEffectType().ordinal()));
                break;
            case R.id.editImageButton:
                // Starts the text editor by action string and passes the current styled text, wrap
                // mode and font in a Bundle under the keys that onResultFromActivity reads back.
                Intent mIntent = new Intent();
                mIntent.setAction("AreaTextEditActivity");
                Bundle areaBundle = new Bundle();
                areaBundle.putCharSequence("textcontent", textAreaView.getSpannable());
                // Any fixed line count (1 to 3) sends autoline true; the custom value -1 sends
                // false.
                if (textAreaView.getLineCount() != -1) {// 自动换行
                    areaBundle.putBoolean("autoline", true);
                } else {
                    areaBundle.putBoolean("autoline", false);
                }
                areaBundle.putString("fontfamily", textAreaView.getFontFamily());
                mIntent.putExtras(areaBundle);
                // Started on the activity, so the result is delivered to the activity's
                // onActivityResult under TEXT_EDIT_CODE.
                mContext.startActivityForResult(mIntent, TEXT_EDIT_CODE);
                break;
        }
    }

    /**
     * Configures the shared ListViewPage for one option. Because the instance is reused, the most
     * recent call decides its title, request code, adapter and preselected position.
     */
    private ListViewPage getListViewPage(int title, int requestCode,
                                         BaseAdapter adapter, int position) {
        // Recreates the page if it is missing, although onCreateView normally builds it.
        if (mListViewPage == null) {
            mListViewPage = new ListViewPage();
        }
        mListViewPage.setTitle(mContext.getResources().getString(title));
        mListViewPage.setRequestCode(requestCode);
        mListViewPage.setArguments(adapter, position);
        return mListViewPage;
    }

    @Override
    public void onResults(int requestCode, Object... results) {
        // Nothing is applied when the page returns no results; otherwise results[0] is read as an
        // Integer, either a list position or, for the stop page, the hold time.
        if (results == null || results.length == 0) {
            return;
        }
        int position = (Integer) results[0];
        switch (requestCode) {
            case REQUEST_CODE_TEXT_EFFECT:
                ShowEffectsType type = mShowEffectsAdapter.getItem(position);
                textAreaView.setInEffectType(type);
                // The model, adapter selection and row label are updated together, so reopening
                // the list highlights the new choice.
                mShowEffectsAdapter.setSelectedEffectsType(type);
                txtEffectsName.setText(type.getResId());
                break;
            case REQUEST_CODE_TEXT_CLEAR_EFFECT:
                CleanEffectType cleanType = mClearEffectsAdapter.getItem(position);
                textAreaView.setOutEffectType(cleanType);
                txtClearScreenName.setText(cleanType.getResId());
                mClearEffectsAdapter.setSelectedEffectsType(cleanType);
                break;
            case REQUEST_CODE_TEXT_SPEED:
                EffectSpeed speed = mSpeedAdapter.getItem(position);
                textAreaView.setEffectSpeed(speed);
                mSpeedAdapter.setSelectedSpeed(speed);
                txtSpeedName.setText(speed.getName());
                break;
            case REQUEST_CODE_TEXT_STOP:
                // For the stop page the integer is the hold time itself, stored and shown as it
                // is.
                textAreaView.setHoldTime(position);
                txtStopName.setText(String.valueOf(position));
                break;
            case REQUEST_CODE_SINGLE_TEXT_EFFECT:
                // Out-of-range positions are dropped by returning early, which also skips
                // super.onResults. For example, with 5 items the positions 0 to 4 pass and 5
                // returns.
                if(position > mSingleEffectsAdapter.getCount() -1 ){
                    return;
                }
                TextEffectType singleType = mSingleEffectsAdapter
                        .getItem(position);
                textAreaView.setTextEffectType(singleType);
                mSingleEffectsAdapter.setSelectedEffectsType(singleType);
                textEffectsName2.setText(singleType
                        .getResId());
                break;
        }
        super.onResults(requestCode, results);
    }

    @Override
    public boolean onResultFromActivity(int requestCode, int resultCode,
                                        Intent data) {

        // Only the text-edit request is handled here, and only when the result carries data.
        if (requestCode == TEXT_EDIT_CODE && data != null) {
            CharSequence mCharSequence = data.getCharSequenceExtra("textcontent");
            boolean autoline = data.getBooleanExtra("autoline", true);
            String fontfamily = data.getStringExtra("fontfamily");
            textAreaView.setFontFamily(fontfamily);
            // SpannableStringBuilder copies the returned text together with its spans into a new
            // editable instance for the model.
            textAreaView.setSpannable(new SpannableStringBuilder(mCharSequence));
        }
        return super.onResultFromActivity(requestCode, resultCode, data);
    }

    /**
     * Refreshes the show and clear labels from the model after the no-effects switch changes.
     */
    private void resetEffectView() {
        txtEffectsName.setText(textAreaView.getInEffectType().getResId());
        txtClearScreenName.setText(textAreaView.getOutEffectType().getResId());
    }

    @Override
    protected int getTabViewCount() {
        // Reports zero tabs until onCreateView has built views.
        return views == null ? 0 : views.length;
    }

    @Override
    protected View getTabView(int position) {
        return views == null ? null : views[position];
    }

    @Override
    protected CharSequence getTabViewTitle(int position, Resources mResources) {
        // position indexes titles, so only 0 and 1 are valid.
        return mResources.getString(titles[position]);
    }
}
