/*
 * Edits the settings of the program open in a ProgramWorkSpace, on two tabs: the border tab covers
 * the on/off switch, the border pattern, the effect and the speed, and the play tab covers play
 * control, count or duration mode, date and time windows, and weekdays. createView builds both tab
 * views before the base class builds the pager. onEnter must then get the workspace as its first
 * argument, because every click, switch, seek-bar and text handler reads and writes workSpace and
 * its Program model directly. Picker pages are pushed onto the stack. Their choices come back
 * through onResult (request codes 1 and 2), through onDateSelected (4 and 5), or through lambdas
 * that write the model and refresh the matching label.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.DatePickerPage2;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.NumberInputFilter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.PlayByWeekPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.TimePickerPage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.text.BorderEffectManager;
import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.fenvinor.applibs.common.file.DateUtils;

import java.util.List;
import java.util.Map;

/**
 * 一般参数设置界面
 */
public class ProgramSettingPage extends TabbedSettingPage
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        DatePickerPage2.OnDateSelectedListener,CustomSwitch.OnCheckedChangeListener{
    /**
     * Kept from createView so that formatWeekDays, the picker titles and EffectAdapter can get
     * strings and inflate views later.
     */
    private Context context;
    private View borderView;
    private SeekBar speedSeekBar;
    private TextView effectSpeedText;
    private TextView effectNameText;
    private ImageView effectImage;
    private CustomSwitch borderSwitch;
    private ViewGroup borderLayout;
    private ViewGroup effectLayout;
    private ViewGroup speedLayout;
    private ViewGroup settingLayout;

    /**
     * Set only in onEnter; every handler below dereferences it, so no handler may run before
     * onEnter has received a workspace.
     */
    private ProgramWorkSpace workSpace;
    private BorderSettingPage borderPickerPage;//边框选择
    private OptionListPage effectPickerPage;//特效选择

    private EffectAdapter effectAdapter;

    /**
     * Every BorderEffect in declaration order, so an adapter position equals the effect's ordinal;
     * onClick passes the ordinal as the selected index and onResult turns it back with
     * fromOrdinal.
     */
    private BorderEffect[] effects;
    /**
     * Holds the per-colour-mode border lists (pBorders, mBorders, tBorders) that lookupBorderData
     * indexes by border value.
     */
    private BorderEffectManager resourceManager;

    //播放参数设置
    private View playSettingView;
    private RadioButton playCountRadio;
    private RadioButton playDurationRadio;
    private EditText playCountEdit;
    private TextView playDurationText;
    private CustomSwitch controlSwitch;       //播放控制开关
    private CustomSwitch specifyDateSwitch;   //指定日期播放开关
    private CustomSwitch specifyTimeSwitch;   //指定时间播放开关
    /**
     * These five overlay views cover the play settings while play control is off;
     * updatePlayControl toggles them, and their no-op click listeners swallow the taps.
     */
    private View countBg;
    private View timeBg;
    private View specifyDateBg;
    private View specifyTimeBg;
    private View specifyWeekBg;
    private View specifyWeek;                  //指定周
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private TextView startDateText;
    private TextView endDateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView weekText;



    @Override
    public View createView(Context context, ViewGroup container) {
        this.context = context;
        //边框效果管理器
        resourceManager = BorderEffectManager.getInstance(context);
        effects = BorderEffect.values();
        effectPickerPage = new OptionListPage();
        effectPickerPage.setTitle(context.getString(R.string.effects));
        // Request code 1 brings the chosen effect back into onResult case 1; the border picker
        // below uses code 2.
        effectPickerPage.setRequestCode(1);
        effectAdapter = new EffectAdapter();

        borderPickerPage = new BorderSettingPage();
        borderPickerPage.setTitle(context.getString(R.string.border_type));
        borderPickerPage.setRequestCode(2);

        borderView = LayoutInflater.from(context).inflate(R.layout.view_border_setting,null);
        effectNameText = (TextView) borderView.findViewById(R.id.txtEffectsName);
        effectSpeedText = (TextView) borderView.findViewById(R.id.txtEffectSpeed);
        effectImage = (ImageView) borderView.findViewById(R.id.ivEffect);
        speedSeekBar = (SeekBar) borderView.findViewById(R.id.seekSpeed);
        // Progress runs 0..9; the label shows progress + 1 and the workspace stores 10 - progress,
        // so progress 0 is stored as 10 and progress 9 as 1.
        speedSeekBar.setMax(9);//0-9 速度
        speedSeekBar.setOnSeekBarChangeListener(this);
        borderSwitch = (CustomSwitch) borderView.findViewById(R.id.switchUse);
        borderSwitch.setOnCheckedChangeListener(this);
        borderLayout = (ViewGroup) borderView.findViewById(R.id.lltBorderSetting);
        borderLayout.setOnClickListener(this);
        effectLayout = (ViewGroup) borderView.findViewById(R.id.lltEffectsSetting);
        effectLayout.setOnClickListener(this);
        speedLayout = (ViewGroup) borderView.findViewById(R.id.lltSpeedSetting);

        settingLayout = (ViewGroup ) borderView.findViewById(R.id.layout_setting);


        //播放设置
        initPlaySettingView(context);


        // The base class returns the tab layout; borderView and playSettingView reach its pager
        // only through getPageView.
        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... params) {
        // Without a workspace as the first argument, nothing is loaded and only the tab strip is
        // refreshed.
        if (params != null && params[0] instanceof ProgramWorkSpace) {
            workSpace = (ProgramWorkSpace) params[0];
            Program program = workSpace.getModel();
            //检测边框是否符合要求
            int width = program.getWidth();
            int height = program.getHeight();
            // The largest border counts on both sides, and each remaining side must be at least
            // 10. For example, width 64 with max border 4 leaves 56, so the switch is usable;
            // width 16 leaves 8, so the border is forced off.
            int totalShadowSize = workSpace.getMaxBorderSize() * 2;
            if ((width - totalShadowSize) >= 10 && (height - totalShadowSize) >= 10) {
                //符合要求，启用开关
                borderSwitch.setEnabled(true);
                borderSwitch.setChecked(workSpace.isBorderEnable());
                setBorderControlsEnabled(workSpace.isBorderEnable());
            } else {
                //不符合要求，禁用开关，并且关闭边框
                borderSwitch.setEnabled(false);
                borderSwitch.setChecked(false);
                setBorderControlsEnabled(false);
            }

            effectNameText.setText(workSpace.getBorderEffect().getLabelRes());
            // The border image is the "value" entry of the map at index borderValue in the list
            // chosen by the workspace's colour mode.
            Map<String, Object> map = lookupBorderData(workSpace.getBorderType(),
                    workSpace.getBorderValue());
            Bitmap bitmap = (Bitmap) map.get("value");
            effectImage.setImageBitmap(bitmap);

            // Turns the stored speed (1..10, smaller is faster) back into progress: stored 7 gives
            // progress 3 and the label "4". onProgressChanged would store 10 - 3 = 7 again, which
            // is the same value.
            int speed = 10 - workSpace.getBorderSpeed();  //数值越小速度越快
            speedSeekBar.setProgress(speed);
            effectSpeedText.setText(String.valueOf(speed+1));

            //设置播放控制
            controlSwitch.setChecked(program.isEnablePlayControl());

            specifyDateSwitch.setChecked(program.isPlayByDate());
            specifyTimeSwitch.setChecked(program.isPlayByTime());

            // The start and end rows for date and for time are shown only while their own switch
            // is on.
            startDateLayout.setVisibility(program.isPlayByDate()?View.VISIBLE:View.GONE);
            endDateLayout.setVisibility(program.isPlayByDate()?View.VISIBLE:View.GONE);
            startTimeLayout.setVisibility(program.isPlayByTime()?View.VISIBLE:View.GONE);
            endTimeLayout.setVisibility(program.isPlayByTime()?View.VISIBLE:View.GONE);

            // Runs after the visibilities are set, so the overlays and the half-alpha dimming
            // match the play-control flag.
            updatePlayControl(program.isEnablePlayControl());
            //播放次数
            playCountEdit.setText(String.valueOf(program.getPlayCount()));

            //播放时长
            playDurationText.setText(String.valueOf(program.getPlayDuration()));

            //日期时间
            startDateText.setText(program.getStartDate());
            endDateText.setText(program.getEndDate());
            startTimeText.setText(program.getStartTime());
            endTimeText.setText(program.getEndTime());
            weekText.setText(formatWeekDays(program));
            //播放模式
            if (program.getPlayMode()==0){
                playCountRadio.setChecked(true);
                playDurationRadio.setChecked(false);
            }else {
                playCountRadio.setChecked(false);
                playDurationRadio.setChecked(true);
            }
        }
        // Refreshes the tab titles even when no workspace was passed.
        getTabStrip().notifyDataSetChanged();
    }


    /**
     * When enabled, hides every overlay and restores full opacity and clickability on the date and
     * time rows. When disabled, shows the overlays to block taps and dims those rows to half
     * alpha, making them unclickable.
     */
    private void updatePlayControl(boolean playControlEnable){
        if (playControlEnable){
            //启用播放控制
            specifyWeekBg.setVisibility(View.INVISIBLE);
            countBg.setVisibility(View.INVISIBLE);
            timeBg.setVisibility(View.INVISIBLE);
            specifyDateBg.setVisibility(View.INVISIBLE);
            specifyTimeBg.setVisibility(View.INVISIBLE);
            startDateLayout.setAlpha(1.0f);
            startDateLayout.setClickable(true);
            endDateLayout.setAlpha(1.0f);
            endDateLayout.setClickable(true);
            startTimeLayout.setAlpha(1.0f);
            startTimeLayout.setClickable(true);
            endTimeLayout.setAlpha(1.0f);
            endTimeLayout.setClickable(true);
        }else {
            //未启用
            countBg.setVisibility(View.VISIBLE);
            timeBg.setVisibility(View.VISIBLE);
            specifyDateBg.setVisibility(View.VISIBLE);
            specifyTimeBg.setVisibility(View.VISIBLE);
            specifyWeekBg.setVisibility(View.VISIBLE);
            startDateLayout.setAlpha(0.5f);
            startDateLayout.setClickable(false);
            endDateLayout.setAlpha(0.5f);
            endDateLayout.setClickable(false);
            startTimeLayout.setAlpha(0.5f);
            startTimeLayout.setClickable(false);
            endTimeLayout.setAlpha(0.5f);
            endTimeLayout.setClickable(false);
        }

    }
    /**
     * 查找边框效果对应的数据
     *
     * @param mode 边框颜色类型
     * @param borderValue 边框在列表中的序号
     * @return 对应的数据，找不到时为 null
     */
    private Map<String, Object> lookupBorderData(ColorMode mode, String borderValue) {
        // A null or empty border value gives null. A non-numeric value makes parseInt throw
        // NumberFormatException.
        if (borderValue == null || borderValue.equals(""))
            return null;

        int position = Integer.parseInt(borderValue);
        List<Map<String, Object>> data = null;

        // Each of the three colour modes picks its own list; any other mode leaves data null, so
        // null is returned.
        switch (mode) {
            case PURITY:
                data = resourceManager.pBorders;
                break;
            case MOTLEY:
                data = resourceManager.mBorders;
                break;
            case TRICOLOR:
                data = resourceManager.tBorders;
                break;
        }

        if (data == null) {
            return null;
        }
        // List.get throws if position is outside the chosen list, so the stored border value must
        // be a valid index.
        return data.get(position);
    }

    /**
     * Joins short day names from Monday to Sunday with "、". Six days get a trailing separator, but
     * Sunday does not, and a trailing separator is cut afterwards. For example, Monday and
     * Wednesday build "A、C、", which becomes "A、C"; Monday and Sunday give "A、G"; no days gives "".
     */
    public String formatWeekDays(Program program){
        if(program == null){
           return "";
        }
        StringBuilder builder = new StringBuilder();
        if(program.playOnMonday){
            builder.append(context.getString(R.string.week_simple_1));
            builder.append("、");
        }
        if(program.playOnTuesday){
            builder.append(context.getString(R.string.week_simple_2));
            builder.append("、");
        }
        if(program.playOnWednesday){
            builder.append(context.getString(R.string.week_simple_3));
            builder.append("、");
        }
        if(program.playOnThursday){
            builder.append(context.getString(R.string.week_simple_4));
            builder.append("、");
        }
        if(program.playOnFriday){
            builder.append(context.getString(R.string.week_simple_5));
            builder.append("、");
        }
        if(program.playOnSaturday){
            builder.append(context.getString(R.string.week_simple_6));
            builder.append("、");
        }
        if(program.playOnSunday){
            builder.append(context.getString(R.string.week_simple_7));
        }
        String s = builder.toString();
        // A trailing separator remains only when Sunday is off, because Sunday appends none.
        if(s.endsWith("、")){
            int last = s.lastIndexOf("、");
            s = s.substring(0,last);
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        // The first two cases serve the border tab; the rest serve the date, time and week rows of
        // the play tab.
        switch (v.getId()) {
            case R.id.lltBorderSetting:
                // The current border value, parsed as an integer, is passed as the preselected
                // index; the choice returns to onResult case 2.
                borderPickerPage.setShowArgs(workSpace, Integer.valueOf(workSpace.getBorderValue()));
                push(borderPickerPage);
                break;
            case R.id.lltEffectsSetting:
                // Passes the adapter and the current effect's ordinal as the selected position;
                // the pick returns to onResult case 1.
                effectPickerPage.setShowArgs(effectAdapter, workSpace.getBorderEffect().ordinal());
                push(effectPickerPage);
                break;
            case R.id.start_date_layout://开始日期
                DatePickerPage2 startDatePickerPage = new DatePickerPage2();
                startDatePickerPage.setTitle(context.getString(R.string.start_date));
                startDatePickerPage.setShowArgs(workSpace.getModel().getStartDate());
                // Request code 4 tells onDateSelected to treat the date as the start date; the end
                // picker below uses 5.
                startDatePickerPage.setCallback(this,4);
                push(startDatePickerPage);
                break;
            case R.id.end_date_layout:  //结束日期
                DatePickerPage2 endDatePickerPage = new DatePickerPage2();
                endDatePickerPage.setTitle(context.getString(R.string.stop_date));
                endDatePickerPage.setShowArgs(workSpace.getModel().getEndDate());
                endDatePickerPage.setCallback(this,5);
                push(endDatePickerPage);
                break;
            case R.id.start_time_layout:
                TimePickerPage startTimePickerPage = new TimePickerPage();
                startTimePickerPage.setTitle(context.getString(R.string.start_time));
                startTimePickerPage.setShowArgs(workSpace.getModel().getStartTime());
                // Time pickers report through a lambda instead of onResult, so the model and the
                // label change as soon as the listener fires.
                startTimePickerPage.setOnTimeChangeListener((data)-> updateStartTime(data));
                push(startTimePickerPage);
                break;
            case R.id.end_time_layout:
                TimePickerPage timePickerPage = new TimePickerPage();
                timePickerPage.setTitle(context.getString(R.string.stop_time));
                timePickerPage.setShowArgs(workSpace.getModel().getEndTime());
                timePickerPage.setOnTimeChangeListener((data)-> updateEndTime(data));
                push(timePickerPage);
                break;
            case R.id.specify_week: //周
                PlayByWeekPage page = new PlayByWeekPage();
                page.setTitle(context.getString(R.string.appoint_week_play));
                page.setShowArgs(workSpace);
                // The week page is given the workspace itself; the listener only rebuilds the
                // weekday label from the model.
                page.setListener(()-> refreshWeekText());
                push(page);
                break;
        }
    }

    /**刷新时间显示*/
    private void updateStartTime(String time){
        Program program = workSpace.getModel();
        program.setStartTime(time);
        startTimeText.setText(time);
    }

    private void updateEndTime(String time){
        Program program = workSpace.getModel();
        program.setEndTime(time);
        endTimeText.setText(time);
    }

    private void refreshWeekText(){
        weekText.setText(formatWeekDays(workSpace.getModel()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 3 shows "4" and stores border speed 7; progress 9 shows "10" and
        // stores 1, the fastest.
        effectSpeedText.setText(String.valueOf(progress+1));
        workSpace.setBorderSpeed(10 - progress);//value越小速度越快
    }

    @Override
    public void onResult(int requestCode, Object... data) {
        // A result with no data changes nothing.
        if (data == null || data.length == 0)
            return;
        switch (requestCode) {
            case 1:
                // data[0] is the list position, which equals the BorderEffect ordinal because the
                // adapter lists BorderEffect.values() in order.
                BorderEffect effect = BorderEffect.fromOrdinal((int) data[0]);
                workSpace.setBorderEffect(effect);
                effectNameText.setText(effect.getLabelRes());
                break;
            case 2:
                // Ignores data and rereads the border type and value from the workspace, so the
                // image shows whatever the workspace now holds.
                Map<String, Object> map = lookupBorderData(workSpace.getBorderType(),
                        workSpace.getBorderValue());
                Bitmap bitmap = (Bitmap) map.get("value");
                effectImage.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected View getPageView(int index) {
        // Index 0 is the border tab; every other index gets the play tab, matching getPageCount's
        // 2.
        if (index == 0)
            return borderView;
        else
            return playSettingView;
    }

    @Override
    protected CharSequence getPageTitleText(int index, Resources resources) {
        if (index == 0)
            return resources.getString(R.string.program_border);
        else
            return resources.getString(R.string.play_mode);
    }

    @Override
    public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
        switch (switchView.getId()){
            case R.id.switchUse:   //边框开关
                if (isChecked) {
                    // The program's own border size, subtracted from each side in the inner-space
                    // check below.
                    int margin = workSpace.getModel().getBorderSize();
                    int programWId = workSpace.getModel().getWidth();
                    int programHId = workSpace.getModel().getHeight();
                    int totalShadowSize2 = workSpace.getMaxBorderSize() * 2;
                    // Same size rule as onEnter. If it fails, the method returns before
                    // setBorderEnable, so the workspace flag stays off and the controls keep their
                    // state.
                    if (((programWId - totalShadowSize2) < 10) ||
                            ((programHId - totalShadowSize2) < 10)) {
                        return;
                    }

                    // The space left inside both borders must be at least 8 on each side. With max
                    // border 4 and border size 8, width 32 leaves 32 - 16 - 8 = 8, which passes;
                    // width 30 leaves 6, so the first MOTLEY border is used instead.
                    int marginWidth = programWId - 2 * margin - totalShadowSize2;
                    int marginHeight = programHId - 2 * margin - totalShadowSize2;
                    if ((marginWidth < 8) || (
                            marginHeight < 8)) {
                        //剩余空间不足时改用第一个多彩边框
                        workSpace.setBorderType(ColorMode.MOTLEY);
                        workSpace.setBorderValue("0");
                        Map<String, Object> map = lookupBorderData(workSpace.getBorderType(),
                                workSpace.getBorderValue());
                        Bitmap bitmap = (Bitmap) map.get("value");
                        effectImage.setImageBitmap(bitmap);
                    }
                }
                // Unchecking skips both size checks and always disables the controls and the
                // workspace flag.
                setBorderControlsEnabled(isChecked);
                workSpace.setBorderEnable(isChecked);
                break;
            case R.id.controlSwitch: //播放控制开关
                // Updates the overlays and dimming first, then stores the flag in the model.
                updatePlayControl(isChecked);
                workSpace.getModel().setEnablePlayControl(isChecked);
                break;
            case R.id.specify_date_switch://指定日期播放开关
                // The chosen dates stay in the model while the rows are hidden; only visibility
                // and the flag change.
                workSpace.getModel().setPlayByDate(isChecked);
                startDateLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
                endDateLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
                break;
            case R.id.specify_time_switch://指定时间播放开关
                workSpace.getModel().setPlayByTime(isChecked);
                startTimeLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
                endTimeLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
                break;
        }
    }

    /**控制边框设置是否可用*/
    private void setBorderControlsEnabled(boolean enable){
        if (enable){
            borderLayout.setClickable(true);
            effectLayout.setClickable(true);
            speedSeekBar.setEnabled(true);
            borderLayout.setAlpha(1f);
            effectLayout.setAlpha(1f);
            speedSeekBar.setAlpha(1f);
            speedLayout.setAlpha(1.0f);
        }else {
            borderLayout.setClickable(false);
            effectLayout.setClickable(false);
            speedSeekBar.setEnabled(false);
            borderLayout.setAlpha(0.5f);
            effectLayout.setAlpha(0.5f);
            speedSeekBar.setAlpha(0.5f);
            speedLayout.setAlpha(0.5f);
        }

    }

    @Override
    public void onDateSelected(String date, int requestCode) {
        Program program = workSpace.getModel();
        // Request codes 4 and 5 come from the date pickers pushed in onClick; any other code is
        // ignored.
        if(requestCode==4){//开始日期
            if(!DateUtils.isNotBefore(program.getEndDate(),date)){
                date = program.getEndDate();
            }
            program.setStartDate(date);
            startDateText.setText(date);
        }else if(requestCode==5){//结束日期
            if(!DateUtils.isNotBefore(date,program.getStartDate())){
                date = program.getStartDate();
            }
            program.setEndDate(date);
            endDateText.setText(date);
        }
    }

    /*播放参数设置 - 视图*/
    private void initPlaySettingView(Context context){
        playSettingView = LayoutInflater.from(context).inflate(R.layout.view_program_setting,null);
        controlSwitch = (CustomSwitch) playSettingView.findViewById(R.id.controlSwitch);
        controlSwitch.setOnCheckedChangeListener(this);
        specifyDateSwitch = (CustomSwitch) playSettingView.findViewById(R.id.specify_date_switch);
        specifyDateSwitch.setOnCheckedChangeListener(this);
        specifyTimeSwitch = (CustomSwitch) playSettingView.findViewById(R.id.specify_time_switch);
        specifyTimeSwitch.setOnCheckedChangeListener(this);
        countBg = playSettingView.findViewById(R.id.count_bg);
        countBg.setOnClickListener((v)-> onCountBgClick(v));
        timeBg = playSettingView.findViewById(R.id.time_bg);
        timeBg.setOnClickListener((v)-> onTimeBgClick(v));
        specifyDateBg = playSettingView.findViewById(R.id.specify_date_bg);
        specifyDateBg.setOnClickListener((v)-> onSpecifyDateBgClick(v));
        specifyTimeBg = playSettingView.findViewById(R.id.specify_time_bg);
        specifyTimeBg.setOnClickListener((v)-> onSpecifyTimeBgClick(v));
        specifyWeekBg = playSettingView.findViewById(R.id.specify_week_bg);
        specifyWeekBg.setOnClickListener((v)-> onSpecifyWeekBgClick(v));
        startDateLayout = (LinearLayout) playSettingView.findViewById(R.id.start_date_layout);
        startDateLayout.setOnClickListener(this);
        endDateLayout = (LinearLayout) playSettingView.findViewById(R.id.end_date_layout);
        endDateLayout.setOnClickListener(this);
        startTimeLayout = (LinearLayout) playSettingView.findViewById(R.id.start_time_layout);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout = (LinearLayout) playSettingView.findViewById(R.id.end_time_layout);
        endTimeLayout.setOnClickListener(this);
        specifyWeek = playSettingView.findViewById(R.id.specify_week);
        specifyWeek.setOnClickListener(this);
        playCountEdit = (EditText) playSettingView.findViewById(R.id.txt_play_count);
        playDurationText = (TextView) playSettingView.findViewById(R.id.txt_play_duration);

        startDateText = (TextView) playSettingView.findViewById(R.id.start_date_text);
        endDateText = (TextView) playSettingView.findViewById(R.id.end_date_text);
        startTimeText = (TextView) playSettingView.findViewById(R.id.start_time_text);
        endTimeText = (TextView) playSettingView.findViewById(R.id.end_time_text);
        weekText = (TextView) playSettingView.findViewById(R.id.week_text);

        // The filter runs before the watcher, which then clamps and stores every text change.
        playCountEdit.setFilters(new InputFilter[] { new NumberInputFilter() });
        playCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = 1;
                try {
                    count = Integer.valueOf(s.toString());
                    if(count<=0){
                        count = 1;   //至少一次
                    }else if(count>100){
                        count = 100;   //最多100次
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                workSpace.getModel().setPlayCount(count);
            }
        });
        playSettingView.findViewById(R.id.btn_subtract).setOnClickListener((v)-> decreasePlayCount(v));
        playSettingView.findViewById(R.id.btn_add).setOnClickListener((v)-> increasePlayCount(v));
        playSettingView.findViewById(R.id.item_play_duration).setOnClickListener((v)-> showPlayDurationPicker(v));
        playCountRadio = (RadioButton) playSettingView.findViewById(R.id.radio_play_count);
        playDurationRadio = (RadioButton) playSettingView.findViewById(R.id.radio_play_duration);
        playCountRadio.setOnClickListener((v)-> selectPlayCountMode(v));
        playDurationRadio.setOnClickListener((v)-> selectPlayDurationMode(v));
    }

    /**
     * Lowers the count by one but not below 1, then rewrites the field; the watcher fires again
     * with the same number.
     */
    private void decreasePlayCount(View v){
        Program program = workSpace.getModel();
        int count = program.getPlayCount();
        count = count -1;
        if (count<1){
            count = 1;
        }
        program.setPlayCount(count);
        playCountEdit.setText(String.valueOf(count));
        // Puts the cursor after the digits, because setText would otherwise leave it at the start.
        playCountEdit.setSelection(playCountEdit.getText().length());//光标放在末尾
    }

    /**
     * Raises the count by one but not above 100, matching the watcher's upper bound.
     */
    private void increasePlayCount(View v){
        Program program = workSpace.getModel();
        int count = program.getPlayCount();
        count  = count + 1;
        if (count >100){
            count = 100;
        }
        program.setPlayCount(count);
        playCountEdit.setText(String.valueOf(count));
        playCountEdit.setSelection(playCountEdit.getText().length());//光标放在末尾
    }

    /**
     * Opens a time picker set to the current duration. The lambda holds the program taken when the
     * picker opened and writes the duration and the label when the picker reports a time.
     */
    private void showPlayDurationPicker(View v){
        Program program = workSpace.getModel();
        TimePickerPage page = new TimePickerPage();
        page.setTitle(context.getString(R.string.play_duration));
        page.setRequestCode(3);
        page.setShowArgs(program.getPlayDuration());
        page.setOnTimeChangeListener((data)-> updatePlayDuration(program,data));
        push(page);
    }

    private void updatePlayDuration(Program program,String data){
        playDurationText.setText(data);
        program.setPlayDuration(data);
    }


    /**
     * Clicking either radio unchecks the other and stores play mode 0 (count) or 1 (duration), the
     * values onEnter reads.
     */
    private void selectPlayCountMode(View v){
        playDurationRadio.setChecked(false);
        workSpace.getModel().setPlayMode(0);
    }
    private void selectPlayDurationMode(View v){
        playCountRadio.setChecked(false);
        workSpace.getModel().setPlayMode(1);
    }


    //遮罩层只拦截点击，不做处理
    private static void onCountBgClick(View view){

    }
    private static void onTimeBgClick(View view){

    }
    private static void onSpecifyDateBgClick(View view){

    }
    private static void onSpecifyTimeBgClick(View view){

    }
    private static void onSpecifyWeekBgClick(View view){

    }




    /**
     * Lists one row per BorderEffect, with the position equal to the ordinal, and highlights the
     * row that matches the workspace's current effect.
     */
    class EffectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no effects loaded, the list is empty, and getEffect returns null.
            return effects == null ? 0 : effects.length;
        }

        @Override
        public Object getItem(int position) {
            return getEffect(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public BorderEffect getEffect(int index) {
            return effects == null ? null : effects[index];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // A new row's TextView is kept in the tag so a recycled row can skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_simple, null);
                textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            BorderEffect effect = getEffect(position);
            if (effect != null) {
                textView.setText(effect.getLabelRes());
            }

            // Only the current effect gets the focused colour; the other rows get the normal
            // selector, so a recycled row never keeps an old highlight.
            if (workSpace.getBorderEffect() == effect) {
                convertView.setBackgroundResource(R.color.listview_focused);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_selector);
            }
            return convertView;
        }
    }
}
