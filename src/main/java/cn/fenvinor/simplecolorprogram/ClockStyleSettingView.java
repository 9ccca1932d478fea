/*
 * Builds the settings panel for one clock area and writes every choice straight into the fields of
 * mClockArea.clock, then calls ClockSetting.reSetClockView so the preview redraws. The panel is a
 * top page of rows and switches, with sub-pages that slide in for the classic style list, the
 * title, and the date, week and time settings. A third level inside those sub-pages holds either a
 * format list or a ClockColorListView. The header title, back arrow and view pager belong to the
 * parent view and are shared by all levels. Each level rebinds the back arrow to return one level
 * up, and swiping is turned off whenever a sub-page is open.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.view.CustomCircular;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockStyleSettingView extends LinearLayout {

    /**
     * Every change handler casts this to ProgramActivity to read mScale, so the context passed in
     * must be a ProgramActivity.
     */
    private Context mContext;
    /**
     * Holds the shared header rows, back arrow, title text and view pager that initView looks up;
     * none of these are inside this view's own layout.
     */
    private View mParentView;
    /**
     * The model being edited. reLoad swaps it, and every listener reads it through this field
     * rather than capturing it.
     */
    private ClockArea mClockArea;
    private CustomAreaView mCustomAreaView;

    private LinearLayout mLltHead;
    private LinearLayout mLltSubHead;
    private ImageView mImgGoBack;
    private TextView mTxtHeadTitle;
    private CustomViewPager mCustomViewPager;

    /**
     * Inflated once in the constructor; it holds the top page and every sub-page container that
     * initView and the show methods look up.
     */
    private View mContentView;

    private LinearLayout mLltBasicMain;

    /**
     * Container that showTitleSet and showDateSet empty and refill with a freshly inflated page on
     * each visit.
     */
    private LinearLayout mLltSubView;

    private LinearLayout mLltSingleLineSetting;
    private LinearLayout mLltTimeSetting;
    private LinearLayout mLltStyleSetting;
    private LinearLayout mLltTitleSetting;
    private LinearLayout mLltDateSetting;
    private LinearLayout mLltWeekSetting;
    /**
     * Looked up only inside showStyleSet, so hiddenStyleSet relies on showStyleSet having run
     * first.
     */
    private LinearLayout mLltStyleList;

    /**
     * Each entry maps "name" to the label string and "value" to the integer stored in
     * clock.clockStyle.
     */
    private List<Map<String, Object>> mClassicStyles;
    private BaseAdapter mClassicStylesAdapter;
    private ListView mListStyle;

    /**
     * Rebuilt by loadDateStyles on every date, week or time visit; here "value" is the array
     * index, so it can index the matching style array directly.
     */
    private List<Map<String, Object>> mDataStyles;
    private BaseAdapter mDataStylesAdapter;

    /**
     * The "next" animations play when moving one level deeper, and the "prev" animations play when
     * moving back.
     */
    private Animation mPrevShow;
    private Animation mPrevHidden;
    private Animation mNextShow;
    private Animation mNextHidden;

    /**
     * Pixel sizes for list rows and their side padding, computed from the screen density in the
     * constructor.
     */
    private int mItemHeight;
    private int mItemMargin;

    /**
     * Passed unchanged to each ClockColorListView the panel creates.
     */
    private int mColorLevel;
    private int mGrayLevel;
    /**
     * Selects which clock fields a shared listener or adapter reads and writes, and which header
     * title is shown.
     */
    private enum SETTING_TYPE{
        CLOCK_STYLE,
        CLOCK_TITLE,
        CLOCK_DATE,
        CLOCK_WEEK,
        CLOCK_TIME
    }

    public ClockStyleSettingView(Context context, ProgramArea programArea, View parentView, CustomAreaView customAreaView,int colorLevel,int grayLevel) {
        super(context);
        mContext = context;
        mParentView = parentView;
        mClockArea = (ClockArea) programArea;
        mCustomAreaView = customAreaView;
        // Fills the parent and stacks vertically, so the inflated content below takes the whole
        // panel.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(R.layout.clock_style_setting,null);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mContentView);

        // With a null parent view or area, nothing is wired: the layout is shown, but the fields
        // stay null and the sizes stay zero.
        if(mParentView != null && mClockArea != null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding. At density 1.5, 50*1.5+0.5 = 75.5 truncates to
            // 75 px, and the margin 15*1.5+0.5 = 23 px.
            mItemHeight = (int) (50*density + 0.5);
            mItemMargin = (int) (15 * density + 0.5);
            mColorLevel = colorLevel;
            mGrayLevel = grayLevel;
            initView();
        }
    }

    /**
     * 重新加载时钟区块；
     */
    public void reLoad(ProgramArea programArea){
        // Unlike the constructor, this path does not check for null, so it relies on mParentView
        // having been set there. The cast fails if the area is not a ClockArea.
        mClockArea = (ClockArea) programArea;
        initView();
    }

    /**
     * Safe to call again from reLoad: each view holds only one click or change listener, so the
     * new ones replace the old. The switches and row visibility are then re-read from the current
     * model.
     */
    private void initView(){
        mNextShow = AnimationUtils.loadAnimation(mContext,R.anim.next_show);
        mNextHidden = AnimationUtils.loadAnimation(mContext,R.anim.next_hidden);
        mPrevShow = AnimationUtils.loadAnimation(mContext,R.anim.prev_show);
        mPrevHidden = AnimationUtils.loadAnimation(mContext,R.anim.prev_hidden);

        mLltBasicMain = (LinearLayout) mContentView.findViewById(R.id.lltBasicMain);

        // The header views come from the parent view, so the header these pages change is the one
        // the whole screen shares.
        mLltHead = (LinearLayout) mParentView.findViewById(R.id.lltHead);
        mLltSubHead = (LinearLayout) mParentView.findViewById(R.id.lltSubHead);
        mImgGoBack = (ImageView) mParentView.findViewById(R.id.imgGoBack);
        mTxtHeadTitle = (TextView) mParentView.findViewById(R.id.txtHeadTitle);
        mCustomViewPager = (CustomViewPager) mParentView.findViewById(R.id.viewPage);

        mLltSubView = (LinearLayout) mContentView.findViewById(R.id.lltSubView);

        mLltSingleLineSetting = (LinearLayout) mContentView.findViewById(R.id.lltSingleLineSetting);
        mLltTimeSetting = (LinearLayout) mContentView.findViewById(R.id.lltTimeSetting);

        mLltStyleSetting = (LinearLayout) mContentView.findViewById(R.id.lltStyleSetting);
        // The style row opens only the style list page; it has no switch.
        mLltStyleSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_STYLE));

        mLltTitleSetting = (LinearLayout) mContentView.findViewById(R.id.lltTitleSetting);

        mLltDateSetting = (LinearLayout) mContentView.findViewById(R.id.lltDateSetting);
        mLltWeekSetting = (LinearLayout) mContentView.findViewById(R.id.lltWeekSetting);
        CustomSwitch showDateSwitch = (CustomSwitch) mContentView.findViewById(R.id.showDate);
        showDateSwitch.setChecked(mClockArea.clock.showDate);
        // The row and its switch act separately: tapping the row opens the date page, while
        // toggling the switch only flips showDate and redraws the preview.
        mLltDateSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_DATE));
        showDateSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                mClockArea.clock.showDate = isChecked;
                mLltDateSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_DATE));
                // The last argument and mScale go unchanged into the redraw. Every setting change
                // in this panel ends with this same call.
                ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
            }
        });

        CustomSwitch showWeekSwitch = (CustomSwitch) mContentView.findViewById(R.id.showWeek);
        showWeekSwitch.setChecked(mClockArea.clock.showWeek);
        mLltWeekSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_WEEK));
        showWeekSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                mClockArea.clock.showWeek = isChecked;
                mLltWeekSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_WEEK));
                ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
            }
        });

        // 经典模式;
        if(mClockArea.clock.type == 1){
            // Type 1 shows the style and title rows and hides single-line and time. Any other type
            // does the reverse. The date and week rows are wired in both cases.
            mLltSingleLineSetting.setVisibility(View.GONE);
            mLltTimeSetting.setVisibility(View.GONE);
            mLltStyleSetting.setVisibility(View.VISIBLE);
            mLltTitleSetting.setVisibility(View.VISIBLE);

            CustomSwitch showTitleSwitch = (CustomSwitch) mContentView.findViewById(R.id.showTitle);
            showTitleSwitch.setChecked(mClockArea.clock.showTitle);
            mLltTitleSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_TITLE));
            showTitleSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                    mClockArea.clock.showTitle = isChecked;
                    mLltTitleSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_TITLE));
                    // Turning the title on opens its page at once and locks the pager, just as a
                    // row tap would. Turning it off only saves and redraws.
                    if(isChecked){
                        showTitleSet();
                        mCustomViewPager.setIsCanScoll(false);
                    }
                    ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
                }
            });

            // The classic style list is filled only for type 1, since only that mode shows the
            // style row.
            loadStyleSetData();
        }
        else {
            mLltSingleLineSetting.setVisibility(View.VISIBLE);
            mLltTimeSetting.setVisibility(View.VISIBLE);
            mLltStyleSetting.setVisibility(View.GONE);
            mLltTitleSetting.setVisibility(View.GONE);

            // Single-line mode has no sub-page, so this switch gets no row click listener.
            CustomSwitch singleLineMode = (CustomSwitch) mContentView.findViewById(R.id.isSingleLine);
            singleLineMode.setChecked(mClockArea.clock.isSingleLine);
            singleLineMode.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                    mClockArea.clock.isSingleLine = isChecked;
                    ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
                }
            });

            CustomSwitch showTimeSwitch = (CustomSwitch) mContentView.findViewById(R.id.showTime);
            showTimeSwitch.setChecked(mClockArea.clock.showTime);
            mLltTimeSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_TIME));
            showTimeSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                    mClockArea.clock.showTime = isChecked;
                    mLltTimeSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.CLOCK_TIME));
                    ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
                }
            });
        }
    }

    /**
     * Opens the sub-page for its type; date, week and time share one page that showDateSet fills
     * differently.
     */
    private class OnSettingClickListener implements View.OnClickListener{
        private SETTING_TYPE mType;

        public OnSettingClickListener(SETTING_TYPE type){
            mType = type;
        }

        @Override
        public void onClick(View v) {
            switch (mType){
                case CLOCK_DATE:
                case CLOCK_WEEK:
                case CLOCK_TIME:
                    showDateSet(mType);
                    break;
                case CLOCK_TITLE:
                    showTitleSet();
                    break;
                case CLOCK_STYLE:
                    showStyleSet();
                    break;
                default:
                    break;
            }

            // Locks pager swiping while a sub-page is open; OnBackClickListener unlocks it again.
            mCustomViewPager.setIsCanScoll(false);
        }
    }



    /**********************************************************************************************数据加载；*************************************************************************************/
    private void loadStyleSetData(){
        // Never scrolls past its ends. The list is rebuilt from resources each time initView runs
        // in classic mode.
        mListStyle = (ListView) mContentView.findViewById(R.id.listStyle);
        mListStyle.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mClassicStyles = new ArrayList<Map<String,Object>>();
        String[] names = mContext.getResources().getStringArray(R.array.classic_clock_style_name);
        // names[i] is paired with values[i]. The loop runs over the names array, so the values
        // array must have at least as many entries.
        int[] values = mContext.getResources().getIntArray(R.array.classic_clock_style_value);
        int length = names.length;
        Map<String,Object> temp;
        for (int i = 0; i < length; i++) {
            temp = new HashMap<String,Object>();
            temp.put("name",names[i]);
            temp.put("value",values[i]);
            mClassicStyles.add(temp);
        }
        mClassicStylesAdapter = new StylesAdapter();
        mListStyle.setAdapter(mClassicStylesAdapter);
        mListStyle.setOnItemClickListener(new OnStyleItemClickListener());
        // Scrolls so that position clockStyle minus one is at the top; for clockStyle 3, position
        // 2 comes first.
        mListStyle.setSelection(mClockArea.clock.clockStyle - 1);
    }


    /**
     * Adapter for the classic style list; it builds each row in code instead of inflating a
     * layout.
     */
    private class StylesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mClassicStyles.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return mClassicStyles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout item = null;
            TextView name = null;
            // A new row is a horizontal LinearLayout whose only child is the label. A recycled row
            // is reused, and its first child is taken as that label.
            if(convertView == null){
                item = new LinearLayout(mContext);
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,mItemHeight));
                item.setOrientation(LinearLayout.HORIZONTAL);
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                name = new TextView(mContext);
                name.setSingleLine(true);
                name.setTextColor(Color.parseColor("#333333"));
                name.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
                item.addView(name);
            }else {
                item = (LinearLayout) convertView;
                name = (TextView) item.getChildAt(0);
            }
            Map<String,Object> temp = getItem(position);
            name.setText(temp.get("name").toString());
            int value = (Integer)temp.get("value");
            // Compares this row's value with the model on every bind, so the highlight follows
            // clockStyle after notifyDataSetChanged. The other rows get the pressed-state selector
            // back.
            if(value == mClockArea.clock.clockStyle){
                item.setBackgroundColor(mContext.getResources().getColor(R.color.listview_focused));
            }else {
                item.setBackgroundResource(R.drawable.listview_selector);
            }
            item.setPadding(mItemMargin,0,mItemMargin,0);
            return item;
        }
    }

    /**
     * Same row layout as StylesAdapter, but over mDataStyles; the model field it highlights
     * against depends on mType.
     */
    private class SubStylesAdapter extends BaseAdapter {
        private SETTING_TYPE mType;
        public SubStylesAdapter(SETTING_TYPE type){
            mType = type;
        }
        @Override
        public int getCount() {
            return mDataStyles.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return mDataStyles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout item = null;
            TextView name = null;
            if(convertView == null){
                item = new LinearLayout(mContext);
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,mItemHeight));
                item.setOrientation(LinearLayout.HORIZONTAL);
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                name = new TextView(mContext);
                name.setSingleLine(true);
                name.setTextColor(Color.parseColor("#333333"));
                name.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
                item.addView(name);
            }else {
                item = (LinearLayout) convertView;
                name = (TextView) item.getChildAt(0);
            }
            Map<String,Object> temp = getItem(position);
            name.setText(temp.get("name").toString());
            int value = (Integer)temp.get("value");
            int tempValue = 0;
            // Only date, week and time have a style field; any other type leaves tempValue at 0.
            switch (mType){
                case CLOCK_DATE:
                    tempValue = mClockArea.clock.dateStyle;
                    break;
                case CLOCK_WEEK:
                    tempValue = mClockArea.clock.weekStyle;
                    break;
                case CLOCK_TIME:
                    tempValue = mClockArea.clock.timeStyle;
                    break;
                default:break;
            }
            if(value == tempValue){
                item.setBackgroundColor(mContext.getResources().getColor(R.color.listview_focused));
            }else {
                item.setBackgroundResource(R.drawable.listview_selector);
            }
            item.setPadding(mItemMargin,0,mItemMargin,0);
            return item;
        }
    }

    /**
     * Saves the picked classic style, returns to the top page and unlocks the pager. It then
     * refreshes the highlight and redraws.
     */
    private class OnStyleItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns the map entry with its "value" Integer, which is unboxed into
            // clockStyle.
            Map<String,Object> temp = (Map<String,Object>) mClassicStylesAdapter.getItem(position);
            mClockArea.clock.clockStyle = (Integer) temp.get("value");
            hiddenStyleSet();
            mCustomViewPager.setIsCanScoll(true);
            //解决刷新界面时，样式item选中状态更新；
            mClassicStylesAdapter.notifyDataSetChanged();
            ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
        }
    }

    /*************************************************************************************视图切换控制*********************************************************************/
    // 设置时钟风格；
    private void showStyleSet(){
        // Hides the top page first, so the sub-header is showing when its title and back action
        // are set.
        hiddenBasic();
        mTxtHeadTitle.setText(mContext.getResources().getString(R.string.classic_clock_style));
        // Binds the back arrow to this page's type so that OnBackClickListener calls
        // hiddenStyleSet.
        mImgGoBack.setOnClickListener(new OnBackClickListener(SETTING_TYPE.CLOCK_STYLE));
        mLltStyleList =(LinearLayout) mContentView.findViewById(R.id.lltStyleList);
        mLltStyleList.startAnimation(mNextShow);
        mLltStyleList.setVisibility(View.VISIBLE);
    }

    private void hiddenStyleSet(){
        // Restores the top page and header, then slides the style list out.
        showBasic();
        mLltStyleList.startAnimation(mPrevHidden);
        mLltStyleList.setVisibility(View.GONE);
    }


    // 设置时钟标题
    private void showTitleSet(){
        hiddenBasic();
        mTxtHeadTitle.setText(mContext.getResources().getString(R.string.clock_title));
        mImgGoBack.setOnClickListener(new OnBackClickListener(SETTING_TYPE.CLOCK_TITLE));
        // The old content is dropped and a new title page is inflated on every visit. Listeners
        // from earlier visits therefore go away with their views instead of piling up.
        mLltSubView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.clock_style_title_sigle_setting,null);
        mLltSubView.addView(view);
        mLltSubView.startAnimation(mNextShow);
        mLltSubView.setVisibility(View.VISIBLE);

        setTitleViewEnable(view,mClockArea.clock.showTitle);
    }

    private void setTitleViewEnable(View view,boolean enable){
        LinearLayout lltTitleColorSetting = (LinearLayout) view.findViewById(R.id.lltTitleColorSetting);
        LinearLayout lltTitleSetting = (LinearLayout) view.findViewById(R.id.lltTitleSetting);
        LinearLayout lltTitleSetting2 = (LinearLayout) view.findViewById(R.id.lltTitleSetting2);
        TextView clockTitle = (TextView)view.findViewById(R.id.clockTitle);
        // Seeds the text field and color swatch from the model before the watcher is attached
        // below.
        clockTitle.setText(mClockArea.clock.title);
        CustomCircular titleColor = (CustomCircular) view.findViewById(R.id.titleColor);
        titleColor.setBackgroundColor(mClockArea.clock.titleColor);
        // Puts full opacity back on the title rows and turns the text field back on.
        lltTitleColorSetting.setAlpha(1.0f);
        lltTitleSetting.setAlpha(1.0f);
        lltTitleSetting2.setAlpha(1.0f);
        clockTitle.setEnabled(true);

        // Each edit writes the whole text into clock.title and redraws the preview, one redraw per
        // change.
        clockTitle.addTextChangedListener(new OnTextChangedListener());

        LinearLayout subView = (LinearLayout) view.findViewById(R.id.subSettingView);
        subView.removeAllViews();
        // A new color list starts at the current title color, and any old list in the container is
        // removed first.
        ClockColorListView colorListView = new ClockColorListView(mContext,mClockArea.clock.titleColor,mColorLevel,mGrayLevel);
        subView.addView(colorListView);

        LinearLayout lltTitleMain = (LinearLayout) view.findViewById(R.id.lltTitleMain);
        // isColor true makes showSubListView set the select-color header and put the color list in
        // place of lltTitleMain.
        lltTitleColorSetting.setOnClickListener(new OnSubItemClickListener(lltTitleMain,subView,SETTING_TYPE.CLOCK_TITLE,true));

        // A color pick saves titleColor, repaints the swatch and slides back to lltTitleMain.
        colorListView.setOnColorChangedListener(new OnColorChangedListener(lltTitleMain,subView,SETTING_TYPE.CLOCK_TITLE,titleColor));
    }

    private void hiddenTitleSet(){
        showBasic();
        // Used for the title page; it hides the same container that hiddenDateSet hides.
        mLltSubView.startAnimation(mPrevHidden);
        mLltSubView.setVisibility(View.GONE);
    }


    // 时钟日期、星期、时间设置;
    private void showDateSet(SETTING_TYPE type){
        hiddenBasic();
        // The back arrow keeps the specific type, but any of the three leads to hiddenDateSet.
        mImgGoBack.setOnClickListener(new OnBackClickListener(type));
        mLltSubView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.clock_style_date_time_setting,null);
        mLltSubView.addView(view);
        mLltSubView.startAnimation(mNextShow);
        mLltSubView.setVisibility(View.VISIBLE);
        TextView dateStyle = (TextView) view.findViewById(R.id.dateStyle);
        // Fills the format list before the switch below reads the style index for the summary
        // label.
        loadDateStyles(view,type);

        switch (type){
            case CLOCK_DATE:
                mTxtHeadTitle.setText(mContext.getResources().getString(R.string.date));
                // Uses dateStyle as an index into dateStyles, so it must lie between 0 and
                // length-1. Values chosen from the list are always indices, so they meet that
                // rule.
                dateStyle.setText(mClockArea.clock.dateStyles[mClockArea.clock.dateStyle]);
                setDateViewEnable(view,mClockArea.clock.showDate,type);
                break;
            case CLOCK_WEEK:
                mTxtHeadTitle.setText(mContext.getResources().getString(R.string.week));
                dateStyle.setText(mClockArea.clock.weekStyles[mClockArea.clock.weekStyle]);
                setDateViewEnable(view,mClockArea.clock.showWeek,type);
                break;
            case CLOCK_TIME:
                mTxtHeadTitle.setText(mContext.getResources().getString(R.string.time));
                dateStyle.setText(mClockArea.clock.timeStyles[mClockArea.clock.timeStyle]);
                setDateViewEnable(view,mClockArea.clock.showTime,type);
                break;
            default:
                break;
        }
    }

    private void loadDateStyles(View view,SETTING_TYPE type){
        // Replaces the shared list and adapter. Only the page open most recently keeps a working
        // adapter reference.
        mDataStyles = new ArrayList<Map<String,Object>>();
        Map<String,Object> temp = null;
        switch (type){
            case CLOCK_DATE:
                for (int i = 0; i < mClockArea.clock.dateStyles.length; i++) {
                    temp = new HashMap<String, Object>();
                    // "value" is stored as the loop index, so picking row i stores i, and
                    // dateStyles[i] gives back its label.
                    temp.put("value",i);
                    temp.put("name",mClockArea.clock.dateStyles[i]);
                    mDataStyles.add(temp);
                }
                break;
            case CLOCK_WEEK:
                for (int i = 0; i < mClockArea.clock.weekStyles.length; i++) {
                    temp = new HashMap<String, Object>();
                    temp.put("value",i);
                    temp.put("name",mClockArea.clock.weekStyles[i]);
                    mDataStyles.add(temp);
                }
                break;
            case CLOCK_TIME:
                for (int i = 0; i < mClockArea.clock.timeStyles.length; i++) {
                    temp = new HashMap<String, Object>();
                    temp.put("value",i);
                    temp.put("name",mClockArea.clock.timeStyles[i]);
                    mDataStyles.add(temp);
                }
                break;
            default:
                break;
        }
        mDataStylesAdapter = new SubStylesAdapter(type) ;
        ListView listView = (ListView) view.findViewById(R.id.listDateStyle);
        listView.setAdapter(mDataStylesAdapter);
        // Picks the style field by type, with date as the fallback, and scrolls to it minus one.
        // For weekStyle 2, position 1 is at the top and the chosen row appears second.
        listView.setSelection((type == SETTING_TYPE.CLOCK_WEEK ? mClockArea.clock.weekStyle : type == SETTING_TYPE.CLOCK_TIME ? mClockArea.clock.timeStyle : mClockArea.clock.dateStyle)-1);
    }

    private void setDateViewEnable(View view,boolean enable, SETTING_TYPE type){
        LinearLayout lltDateStyleSetting = (LinearLayout) view.findViewById(R.id.lltDateStyleSetting);
        LinearLayout lltDateColorSetting = (LinearLayout) view.findViewById(R.id.lltDateColorSetting);
        CustomCircular dateColor = (CustomCircular) view.findViewById(R.id.dateColor);

        // Reads the current color for the type; a type outside date, week and time keeps 0.
        int color = 0;
        switch (type){
            case CLOCK_DATE:
                color = mClockArea.clock.dateColor;
                break;
            case CLOCK_WEEK:
                color = mClockArea.clock.weekColor;
                break;
            case CLOCK_TIME:
                color = mClockArea.clock.timeColor;
                break;
            default:break;
        }
        dateColor.setBackgroundColor(color);

        // Both rows are reset to full opacity on each visit.
        lltDateStyleSetting.setAlpha(1.0f);
        lltDateColorSetting.setAlpha(1.0f);

        LinearLayout subView = (LinearLayout) view.findViewById(R.id.subSettingView);
        subView.removeAllViews();
        // Each visit gets a fresh color list that starts at the color found above.
        ClockColorListView colorListView = new ClockColorListView(mContext,color,mColorLevel,mGrayLevel);
        subView.addView(colorListView);
        LinearLayout lltDateStyleList = (LinearLayout) view.findViewById(R.id.lltDateStyleList);
        LinearLayout lltDateMain = (LinearLayout) view.findViewById(R.id.lltDateMain);
        // The style row opens the format list (isColor false), and the color row opens the color
        // list. Both hide lltDateMain.
        lltDateStyleSetting.setOnClickListener(new OnSubItemClickListener(lltDateMain,lltDateStyleList,type,false));
        ListView listDateStyle = (ListView) view.findViewById(R.id.listDateStyle);
        // The label passed in is the summary text on this page, so it changes as soon as a format
        // is picked.
        listDateStyle.setOnItemClickListener(new OnSubStylesItemClickListener(lltDateMain,lltDateStyleList,type,(TextView) view.findViewById(R.id.dateStyle)));
        lltDateColorSetting.setOnClickListener(new OnSubItemClickListener(lltDateMain,subView,type,true));
        colorListView.setOnColorChangedListener(new OnColorChangedListener(lltDateMain,subView,type,dateColor));
    }

    private void hiddenDateSet(){
        // Shared by the date, week and time pages, since all three use the same container.
        showBasic();
        mLltSubView.startAnimation(mPrevHidden);
        mLltSubView.setVisibility(View.GONE);
    }


    private void showBasic(){
        // Each view plays its slide animation while its visibility changes. The sub-header is
        // hidden here, and hiddenBasic shows it again.
        mLltBasicMain.startAnimation(mPrevShow);
        mLltBasicMain.setVisibility(VISIBLE);
        mLltHead.startAnimation(mPrevShow);
        mLltHead.setVisibility(VISIBLE);
        mLltSubHead.startAnimation(mPrevHidden);
        mLltSubHead.setVisibility(GONE);
    }

    private void hiddenBasic(){
        // Exact mirror of showBasic, using the "next" animations for the move deeper.
        mLltBasicMain.startAnimation(mNextHidden);
        mLltBasicMain.setVisibility(GONE);
        mLltHead.startAnimation(mNextHidden);
        mLltHead.setVisibility(GONE);
        mLltSubHead.startAnimation(mNextShow);
        mLltSubHead.setVisibility(VISIBLE);
    }

    /**
     * The first parameter is the page's main block, which gets hidden. The second is the list or
     * color container, which gets revealed.
     */
    private void showSubListView(LinearLayout listView,LinearLayout lltDateStyleList,SETTING_TYPE type,boolean isColor){
        if(isColor){
            mTxtHeadTitle.setText(mContext.getResources().getString(R.string.select_color));
        }else {
            switch (type){
                case CLOCK_DATE:
                    mTxtHeadTitle.setText(mContext.getResources().getString(R.string.date));
                    break;
                case CLOCK_WEEK:
                    mTxtHeadTitle.setText(mContext.getResources().getString(R.string.week));
                    break;
                case CLOCK_TIME:
                    mTxtHeadTitle.setText(mContext.getResources().getString(R.string.time));
                    break;
                case CLOCK_TITLE:
                    mTxtHeadTitle.setText(mContext.getResources().getString(R.string.clock_title));
                    break;
                default:break;
            }
        }
        lltDateStyleList.startAnimation(mNextShow);
        lltDateStyleList.setVisibility(View.VISIBLE);
        listView.startAnimation(mNextHidden);
        listView.setVisibility(View.GONE);
        // From this third level, the back arrow returns only to the page's main block, not to the
        // top page.
        mImgGoBack.setOnClickListener(new OnSubGoBackClickListener(listView,lltDateStyleList,type));
    }

    private void hiddenSubListView(LinearLayout listView,LinearLayout lltDateStyleList, SETTING_TYPE type){
        // Puts back the page's header title, which the color list may have replaced.
        switch (type){
            case CLOCK_DATE:
                mTxtHeadTitle.setText(mContext.getResources().getString(R.string.date));
                break;
            case CLOCK_WEEK:
                mTxtHeadTitle.setText(mContext.getResources().getString(R.string.week));
                break;
            case CLOCK_TIME:
                mTxtHeadTitle.setText(mContext.getResources().getString(R.string.time));
                break;
            case CLOCK_TITLE:
                mTxtHeadTitle.setText(mContext.getResources().getString(R.string.clock_title));
                break;
            default:break;
        }
        lltDateStyleList.startAnimation(mPrevHidden);
        lltDateStyleList.setVisibility(View.GONE);
        listView.startAnimation(mPrevShow);
        listView.setVisibility(View.VISIBLE);
        // Binds the back arrow to the page-level handler again, so the next press returns to the
        // top page.
        mImgGoBack.setOnClickListener(new OnBackClickListener(type));
    }

    /**
     * Back handler for the second level: it closes the page for its type and re-enables pager
     * swiping.
     */
    private class OnBackClickListener implements View.OnClickListener {
        private SETTING_TYPE mType;
        public OnBackClickListener(SETTING_TYPE type){
            mType = type;
        }
        @Override
        public void onClick(View v) {
            switch (mType){
                case CLOCK_DATE:
                case CLOCK_WEEK:
                case CLOCK_TIME:
                    hiddenDateSet();
                    break;
                case CLOCK_TITLE:
                    hiddenTitleSet();
                    break;
                case CLOCK_STYLE:
                    hiddenStyleSet();
                    break;
                default:break;
            }
            mCustomViewPager.setIsCanScoll(true);
        }
    }

    /**
     * Keeps the views and type from the time it was bound, so one class serves both the style row
     * and the color row.
     */
    private class OnSubItemClickListener implements View.OnClickListener {
        private LinearLayout mMainView;
        private LinearLayout mSubContent;
        private SETTING_TYPE mType;
        private boolean mIsColor;
        public OnSubItemClickListener(LinearLayout mainView,LinearLayout subContent,SETTING_TYPE type, boolean isColor){
            mMainView = mainView;
            mSubContent = subContent;
            mType = type;
            mIsColor = isColor;
        }
        @Override
        public void onClick(View v) {
            showSubListView(mMainView,mSubContent,mType,mIsColor);
        }
    }

    /**
     * Back handler for the third level; it only calls hiddenSubListView with the views it stored.
     */
    private class OnSubGoBackClickListener implements View.OnClickListener {
        private LinearLayout mMainView;
        private LinearLayout mSubContent;
        private SETTING_TYPE mType;
        public OnSubGoBackClickListener(LinearLayout mainView,LinearLayout subContent,SETTING_TYPE type){
            mMainView = mainView;
            mSubContent = subContent;
            mType = type;
        }
        @Override
        public void onClick(View v) {
            hiddenSubListView(mMainView,mSubContent,mType);
        }
    }

    /**
     * Saves the picked format index into the field for its type, updates the summary label,
     * refreshes the highlight and slides back.
     */
    private class OnSubStylesItemClickListener implements AdapterView.OnItemClickListener {
        private LinearLayout mMainView;
        private LinearLayout mSubContent;
        private SETTING_TYPE mType;
        private TextView mTxtName;
        public OnSubStylesItemClickListener(LinearLayout mainView,LinearLayout subContent,SETTING_TYPE type, TextView txtName){
            mMainView = mainView;
            mSubContent = subContent;
            mType = type;
            mTxtName = txtName;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads mDataStylesAdapter at click time, which is the adapter that the most recent
            // loadDateStyles created.
            Map<String,Object> temp = (Map<String,Object>) mDataStylesAdapter.getItem(position);
            switch (mType){
                case CLOCK_DATE:
                    mClockArea.clock.dateStyle = (Integer) temp.get("value");
                    break;
                case CLOCK_WEEK:
                    mClockArea.clock.weekStyle = (Integer) temp.get("value");
                    break;
                case CLOCK_TIME:
                    mClockArea.clock.timeStyle = (Integer) temp.get("value");
                    break;
                default:break;
            }
            mTxtName.setText(temp.get("name").toString());
            mDataStylesAdapter.notifyDataSetChanged();
            // Keeps the list scrolled with the row before the picked one at the top; tapping
            // position 4 puts position 3 first.
            parent.setSelection(position - 1);
            hiddenSubListView(mMainView,mSubContent,mType);
            // The redraw runs after the model has changed and the list has closed, so it uses the
            // new style.
            ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
        }
    }

    /**
     * Only afterTextChanged is used; the other two callbacks are left empty.
     */
    private class OnTextChangedListener implements  TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mClockArea.clock.title = s.toString();
            ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
        }
    }

    /**
     * Handles color picks for any type: it writes the matching color field, repaints the swatch
     * that was passed in and returns to the page's main block.
     */
    private class OnColorChangedListener implements ClockColorListView.OnColorChangedListener {
        private LinearLayout mMainView;
        private LinearLayout mSubContent;
        private SETTING_TYPE mType;
        private CustomCircular mCircular;

        public OnColorChangedListener(LinearLayout mainView,LinearLayout subContent,SETTING_TYPE type, CustomCircular circular){
            mMainView = mainView;
            mSubContent = subContent;
            mType = type;
            mCircular = circular;
        }

        @Override
        public void onColorChanged(int color) {
            switch (mType){
                case CLOCK_DATE:
                    mClockArea.clock.dateColor = color;
                    break;
                case CLOCK_WEEK:
                    mClockArea.clock.weekColor = color;
                    break;
                case CLOCK_TIME:
                    mClockArea.clock.timeColor = color;
                    break;
                case CLOCK_TITLE:
                    mClockArea.clock.titleColor = color;
                    break;
                // Other types change no field, yet the swatch still repaints and the preview still
                // redraws.
                default:break;
            }
            mCircular.setBackgroundColor(color);
            hiddenSubListView(mMainView,mSubContent,mType);
            ClockSetting.reSetClockView(mContext,mClockArea,((ProgramActivity)mContext).mScale,mCustomAreaView,true);
        }
    }

}
