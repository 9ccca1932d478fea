/*
 * Edits the display settings of one image area on a two-tab page: the first tab covers entry and
 * exit effects, effect speed, hold time, aspect ratio and a "no effects" switch, and the second
 * hosts an AreaBorderSettingView for the border type and border effect. createView builds both
 * tabs, the adapters and the child pages. onEnter then binds the ImageAreaView and BorderLayout
 * that every click handler dereferences. Each click pushes a child page tagged with a request code
 * from 1 to 6. The child reports back through onResult with that code and a chosen index, which is
 * mapped through the same adapter onto the area or border view.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.program.b.ItemsListener;
import cn.fenvinor.huiduapp.fullcolor.program.b.MediaItem;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.HoldTimePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.BorderEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.FrameEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.IndexedEnumAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.SpecialEffectAdapter;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.ShowEffect;
import com.galtedex.fullcolorprogram.constant.TransitionEffect;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.ImageAreaView;

import java.util.List;

public class EffectSettingPage extends TabbedSettingPage implements View.OnClickListener, ItemsListener,
        AreaBorderSettingView.AreaBorderSettingItemClickListener, CustomSwitch.OnCheckedChangeListener {
    private LinearLayout aspectRatioLayout;
    private LinearLayout effectSwitchLayout;
    private LinearLayout showLayout;
    private TextView inEffectText;

    private LinearLayout clearLayout;
    private android.widget.TextView outEffectText;
    private LinearLayout speedLayout;
    private android.widget.TextView speedText;
    private LinearLayout stopLayout;
    private android.widget.TextView stopText;
    private CustomSwitch aspectRatioSwitch;
    private CustomSwitch noEffectsSwitch;
    private FrameEffectAdapter showAdapter;
    private SpecialEffectAdapter clearAdapter;
    private IndexedEnumAdapter speedAdapter;
    private BorderEffectAdapter borderAdapter;
    private ImageAreaView imageArea;
    private FcProgramActivity activity;
    /**
     * Tab contents in tab order: index 0 is the effects form and index 1 is the border view. The
     * array stays null until createView runs.
     */
    private View[] views;
    /**
     * Parallel to views: the title at each index names the tab at the same position.
     */
    private int[] effectTitleIds = new int[]{
            R.string.effects,
            R.string.border_setting
    };
    /**
     * One list page is shared by request codes 1, 2, 3 and 6, and showSettingPage reconfigures it
     * before each push.
     */
    private OptionListPage settingItem;
    private HoldTimePage stopSetting;
    //边框设置页面
    private BorderSettingPage borderSetting;
    private AreaBorderSettingView areaBorderSettingView;
    private BorderLayout<? extends BorderNode> borderLayout;

    @Override
    public View createView(Context context, ViewGroup parent) {
        activity = (FcProgramActivity) context;
        views = new View[2];
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; it only becomes visible as page 0 served by getPageView.
        View effectsSetting = inflater.inflate(R.layout.view_image_effect_setting, null);
        views[0] = effectsSetting;
        areaBorderSettingView = new AreaBorderSettingView(activity);
        areaBorderSettingView.setAreaBorderSettingItemClickListener(this);
        views[1] = areaBorderSettingView;
        borderSetting = new BorderSettingPage();
        borderSetting.setTitle(activity.getString(R.string.border_type));
        // Request code 5 makes onResult refresh the border preview when this page returns.
        borderSetting.setRequestCode(5);
        aspectRatioSwitch = (CustomSwitch) effectsSetting.findViewById(R.id.AspectRatioSwitch);
        aspectRatioLayout = (LinearLayout) effectsSetting.findViewById(R.id.lltKeepVideoAspect);
        aspectRatioSwitch.setOnCheckedChangeListener(this);
        noEffectsSwitch = (CustomSwitch) effectsSetting.findViewById(R.id.no_effects_switch);
        showLayout = (LinearLayout) effectsSetting.findViewById(R.id.lltShowSetting);
        clearLayout = (LinearLayout) effectsSetting.findViewById(R.id.lltClearSetting);
        speedLayout = (LinearLayout) effectsSetting.findViewById(R.id.lltSpeedSetting);
        stopLayout = (LinearLayout) effectsSetting.findViewById(R.id.lltStopSetting);
        effectSwitchLayout = (LinearLayout) effectsSetting.findViewById(R.id.lltEffectSwitch);

        noEffectsSwitch.setOnCheckedChangeListener(this);
        showLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        stopLayout.setOnClickListener(this);

        inEffectText = (TextView) effectsSetting.findViewById(R.id.txtEffectsName);

        outEffectText = (android.widget.TextView) effectsSetting.findViewById(R.id.txtClearScreenName);
        speedText = (android.widget.TextView) effectsSetting.findViewById(R.id.txtSpeedName);
        stopText = (android.widget.TextView) effectsSetting.findViewById(R.id.txtStopName);

        stopSetting = new HoldTimePage();
        stopSetting.setTitle(activity.getResources().getString(R.string.stop_setting));
        // HoldTimePage is given the area itself, so for code 4 onResult only re-reads the hold
        // time into stopText.
        stopSetting.setRequestCode(4);


        settingItem = new OptionListPage();
        clearAdapter = new SpecialEffectAdapter(context, TransitionEffect.values());
        showAdapter = new FrameEffectAdapter(context, ShowEffect.values());
        speedAdapter = new IndexedEnumAdapter(context);
        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... datas) {
        // Callers pass at least two entries, because datas[0] and datas[1] are read without a
        // length check.
        if (datas == null) {
            return;
        }
        if (datas[0] != null && datas[0] instanceof ImageAreaView) {
            imageArea = (ImageAreaView) datas[0];
            aspectRatioSwitch.setChecked(imageArea.isKeepAspectRadio());
            noEffectsSwitch.setChecked(!imageArea.isEffectEnable());
            // The switch means "no effects", so its checked state is the inverse of
            // isEffectEnable, while the rows are enabled directly from it.
            setEffectControlsEnabled(imageArea.isEffectEnable());
            //文本特效名称设置
            inEffectText.setText(imageArea.getInEffectType().getLabelRes());
            outEffectText.setText(imageArea.getOutEffectType().getLabelRes());
            // Speed is shown one-based: ordinal 0 displays "1" and ordinal 2 displays "3".
            speedText.setText(String.valueOf(imageArea.getEffectSpeed().ordinal() + 1));
            stopText.setText(String.valueOf(imageArea.getHoldTime()));
            //特效列表设置当前特效
            clearAdapter.setSelectedEffect(imageArea.getOutEffectType());
            showAdapter.setSelectedEffect(imageArea.getInEffectType());
            speedAdapter.setSelected(imageArea.getEffectSpeed());
        }
        if (datas[1] != null && datas[1] instanceof BorderLayout<?>) {
            borderLayout = (BorderLayout<? extends BorderNode>) datas[1];
            // The adapter is rebuilt on each entry because it is bound to this particular layout.
            // onEffectsSettingClick uses it, so a BorderLayout must have been passed first.
            borderAdapter = new BorderEffectAdapter(activity, borderLayout);
            areaBorderSettingView.setBorderLayout(borderLayout);
        }
    }

    @Override
    public void onBorderSettingClick() {
        // Hands over the layout and its current value; the page returns with request code 5.
        borderSetting.setShowArgs(borderLayout, borderLayout.getBorderValue());
        push(borderSetting);
    }

    @Override
    public void onEffectsSettingClick() {
        // Opens the shared list with request code 6, preselecting the current border effect by its
        // ordinal. The returned index is turned back into an effect with BorderEffect.fromOrdinal.
        push(showSettingPage(R.string.effects, 6,
                borderAdapter, borderLayout.getBorderEffect().ordinal()));
    }

    private void refreshEffectTexts() {
        inEffectText.setText(imageArea.getInEffectType().getLabelRes());
        outEffectText.setText(imageArea.getOutEffectType().getLabelRes());
    }

    @Override
    protected int getPageCount() {
        // Reports zero pages until createView has built the views.
        return views == null ? 0 : views.length;
    }

    @Override
    protected View getPageView(int position) {
        return views == null ? null : views[position];
    }

    @Override
    protected CharSequence getPageTitleText(int position, Resources res) {
        // Position indexes effectTitleIds, whose two entries match the two views.
        return res.getString(effectTitleIds[position]);
    }


    @Override
    public void onCheckedChanged(CustomSwitch view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.no_effects_switch:
                // Checked means effects are off, so the flag is negated both for the area and for
                // the row states.
                imageArea.setEffectEnable(!isChecked);
                setEffectControlsEnabled(!isChecked);
                // The labels are re-read from the area after the change, so they show whatever
                // effect types it now reports.
                refreshEffectTexts();
                break;
            case R.id.AspectRatioSwitch:
                imageArea.setKeepAspectRadio(isChecked);
                break;
        }
    }

    private void setEffectControlsEnabled(boolean enabled) {
        // Disabled rows are dimmed to 40% opacity and made non-clickable. The stop row is left
        // untouched, so the hold time stays editable either way.
        if (enabled) {
            showLayout.setAlpha(1.0f);
            clearLayout.setAlpha(1.0f);
            speedLayout.setAlpha(1.0f);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltShowSetting:
                // The adapters are shared across visits, so each one is re-synced to the area's
                // current value just before its list is pushed.
                showAdapter.setSelectedEffect(imageArea.getInEffectType());
                push(showSettingPage(R.string.show, 1,
                        showAdapter, imageArea.getInEffectType().ordinal()));
                break;
            case R.id.lltClearSetting:
                clearAdapter.setSelectedEffect(imageArea.getOutEffectType());
                push(showSettingPage(R.string.clear_screen, 2,
                        clearAdapter, imageArea.getOutEffectType().ordinal()));
                break;
            case R.id.lltSpeedSetting:
                speedAdapter.setSelected(imageArea.getEffectSpeed());
                push(showSettingPage(R.string.speed_setting, 3,
                        speedAdapter, imageArea.getEffectSpeed().ordinal()));
                break;
            case R.id.lltStopSetting:
                stopSetting.setShowArgs(imageArea);
                push(stopSetting);
                break;
        }
    }

    /**
     * The type becomes the page's request code and comes back as the command in onResult.
     * currentIndex is the ordinal of the present value.
     */
    private OptionListPage showSettingPage(int titleId, int type, BaseAdapter adapter, int currentIndex) {
        // Normally already created in createView; this recreates it if it is missing.
        if (settingItem == null) {
            settingItem = new OptionListPage();
        }
        settingItem.setTitle(activity.getResources().getString(titleId));
        settingItem.setRequestCode(type);
        settingItem.setShowArgs(adapter, currentIndex);
        return settingItem;
    }

    // command is the request code given to the child page that reported back
    @Override
    public void onResult(int command, Object... datas) {
        if (datas == null || datas.length == 0) {
            return;
        }
        // The first datum is expected to be an Integer index and is unboxed here. That includes
        // codes 4 and 5, which do not use it but still return early on an empty array.
        int index = (int) datas[0];
        switch (command) {
            case 1:
                // The index is translated through the same adapter that filled the list, so for
                // example position 3 yields that adapter's fourth effect.
                imageArea.setInEffectType(showAdapter.getEffect(index));
                break;
            case 2:
                imageArea.setOutEffectType(clearAdapter.getEffect(index));
                break;
            case 3:
                // The effect-speed row's text is not refreshed here, unlike code 4.
                imageArea.setEffectSpeed(speedAdapter.getValue(index));
                break;
            case 4:
                stopText.setText(String.valueOf(imageArea.getHoldTime()));
                break;
            case 5:
                areaBorderSettingView.refreshPreview();
                break;
            case 6:
                // Border effects are passed back by ordinal, matching the ordinal used as
                // currentIndex when the list was opened.
                BorderEffect borderEffect = BorderEffect.fromOrdinal(index);
                areaBorderSettingView.setBorderEffect(borderEffect);
                break;
        }
    }


    @Override
    public void onItemsChanged(List<MediaItem> items) {

        // Only the first media item is used; a null or empty list leaves the area unchanged.
        if (items != null && items.size() > 0) {
            MediaItem mediaItem = items.get(0);
            String path = "file://" + mediaItem.path;
            imageArea.setFilePath(path);
            imageArea.getModel().setName(mediaItem.fileName);

        }
    }
}
