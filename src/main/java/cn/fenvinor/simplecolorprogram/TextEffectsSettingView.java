/*
 * Edits the playback effects of one text area: the chosen effect, a speed from 1 to 2000, a stop
 * time from 0 to 255 seconds, and two switches. Each change is written straight into the area's
 * text.effects object. A main panel shows one row per setting. Tapping a row animates the main
 * panel and head out, shows the matching sub-panel, retitles the shared header, rebinds the shared
 * back button and turns off pager scrolling. Back, or picking an effect, reverses this. Speed and
 * stop changes are saved through ProgramFileHelper using fields of the hosting context, which is
 * cast to ProgramActivity.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.edit.Effects;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.Text;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextEffectsSettingView extends LinearLayout{
	public static final int PIC_ADD = 10010;

	private Context mContext;
    private CustomAreaView mCustomAreaView;
	private TextEffectsSettingView mTextEffectsSettingView;
	private TextArea mTextArea;
	private View mParentView;
	private View mContentView;
	
	/**
	 * Four slide animations loaded once in initView and reused for every panel switch; the same
	 * instance can run on two views at once, e.g. mPrevShow on both the main panel and the head in
	 * showBasic.
	 */
	private Animation mNextShow;
	private Animation mNextHidden;
	private Animation mPrevShow;
	private Animation mPrevHidden;

	private List<Map<String, Object>> mEffectsList;     //XML定义的所有特技数值及名称信息
	private BaseAdapter mEffectsAdapter;
	/**
	 * Row height and side padding of the effect list in pixels, converted from 50dp and 15dp in
	 * the constructor.
	 */
	private int mItemHeight;
	private int mItemMargin;
	/**
	 * Value of the current effect; the adapter highlights the row whose value equals it, and a
	 * list tap replaces it.
	 */
	private int mOldEffects;
	/**
	 * Index of the current effect in mEffectsList, or the list size when no entry matches;
	 * loadEffects scrolls the list by it.
	 */
	private int mEffectsPosition;
	
	/**
	 * Last known speed and stop; loadSpeed and loadStop seed their seek bars and labels from
	 * these, and every speed or stop handler updates them together with effects.
	 */
	private int mOldSpeed;
	private int mOldStop;
	
	private LinearLayout mLltBasicMain;
	private LinearLayout mLltEffectsSetting;
	private LinearLayout mLltEffectsList;
	private ListView mListEffects;
	private LinearLayout mLltSpeedSetting;
	private LinearLayout mLltSpeedList;
	private LinearLayout mLltClearSetting;
	private LinearLayout mLltStartEndSetting;
	private LinearLayout mLltStopSetting;
	private LinearLayout mLltStopList;
	
	private CustomSwitch mClear;
	private CustomSwitch mStartEnd;	

	private TextView mTxtSpeedValue;
	private SeekBar mSeekSpeed;
	private ImageView mSpeedSubtract;
	private ImageView mSpeedAdd;
	private TextView mTxtSpeed;

	private TextView mTxtStopValue;
	private SeekBar mSeekStop;
	private ImageView mStopSubstract;
	private ImageView mStopAdd;

	private LinearLayout mLltHead;
	private LinearLayout mLltSubHead;
	private ImageView mImgGoBack;
	private TextView mTxtHeadTitle;
	private CustomViewPager mCustomViewPager;
	/**
	 * Tells the shared setting and back listeners which sub-panel to open or close.
	 */
	private enum SETTING_TYPE{EFFECTS, SPEED, STOP};	

	/**
	 * 程序区域控制视图
	 * @param context
	 * @param programArea
	 * @param parentView
	 * @param customAreaView
	 */
	public TextEffectsSettingView(Context context, ProgramArea programArea, View parentView, CustomAreaView customAreaView) {
		super(context);
		mContext = context;
        mParentView = parentView;
        // The cast requires programArea to be a TextArea or null; any other type throws
        // ClassCastException here.
        mTextArea = (TextArea) programArea;
		mCustomAreaView = customAreaView;
		
        //这个Layout的布局
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        //加载布局文件
        mContentView = mInflater.inflate(R.layout.text_effects_setting, null);
        // The layout is inflated without a parent, so its root layout params from XML are not
        // applied; they are set explicitly here before adding it.
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));        
        this.addView(mContentView);
        
        // Without a parent view or area, only the inflated layout is shown: no views are looked up
        // and no listeners are set, and reLoad depends on this branch having run.
        if (mParentView != null && mTextArea != null){
        	// Dp values are turned into pixels and rounded to nearest: at density 2.0, 50dp gives
        	// (int)(100.5) = 100; at 1.5 it gives (int)(75.5) = 75.
        	float density = context.getResources().getDisplayMetrics().density;
        	//这个值请根据自己的需求做调整
        	mItemHeight = (int)(50.0f * density + 0.5);
        	//这个值请根据自己的需求做调整
        	mItemMargin = (int)(15.0f * density + 0.5);
            
        	WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            //初始化视图
            initView();
            mTextEffectsSettingView = this;
        }
	}	
    
    private void initView() {
		// All four animations must be loaded before any show or hide method runs, since those
		// start them without null checks.
		mNextShow = AnimationUtils.loadAnimation(mContext, R.anim.next_show);
		mNextHidden = AnimationUtils.loadAnimation(mContext, R.anim.next_hidden);
		mPrevShow = AnimationUtils.loadAnimation(mContext, R.anim.prev_show);
		mPrevHidden = AnimationUtils.loadAnimation(mContext, R.anim.prev_hidden);

        mLltBasicMain = (LinearLayout)mContentView.findViewById(R.id.lltBasicMain);                
        // The head, sub-head, back button, title and pager come from mParentView, not the inflated
        // content, so the parent must contain these ids.
        mLltHead = (LinearLayout)mParentView.findViewById(R.id.lltHead);
        mLltSubHead = (LinearLayout)mParentView.findViewById(R.id.lltSubHead);
        //返回
		mImgGoBack = (ImageView)mParentView.findViewById(R.id.imgGoBack);        
        //设置标题
		mTxtHeadTitle = (TextView)mParentView.findViewById(R.id.txtHeadTitle);     
		//页面滚动
		mCustomViewPager = (CustomViewPager)mParentView.findViewById(R.id.viewPage);
        /***************************************************** 特技设置 ******************************************************/        
        mLltEffectsSetting = (LinearLayout)mContentView.findViewById(R.id.lltEffectsSetting);
        // Each of the three setting rows gets its own listener instance carrying its type.
        mLltEffectsSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.EFFECTS));
        /***************************************************** 速度设置 ******************************************************/
        mLltSpeedSetting = (LinearLayout)mContentView.findViewById(R.id.lltSpeedSetting);
        mLltSpeedSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.SPEED));
        /***************************************************** 停留设置 ******************************************************/
        mLltStopSetting = (LinearLayout)mContentView.findViewById(R.id.lltStopSetting);
        mLltStopSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.STOP));
        /***************************************************** 清屏设置 ******************************************************/
        mClear = (CustomSwitch)mContentView.findViewById(R.id.switchClear);
        // Each switch writes its state into effects at once; the initial state is read from
        // effects just after the listener is set.
        mClear.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
        		mTextArea.text.effects.isClear = isChecked;
			}
		});
        // Initial check state mirrors the stored clear flag.
        mClear.setChecked(mTextArea.text.effects.isClear);
        /***************************************************** 进出设置 ******************************************************/
        mStartEnd = (CustomSwitch)mContentView.findViewById(R.id.switchStartEnd);
        mStartEnd.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
        		mTextArea.text.effects.isStartEnd = isChecked;
			}
		});
        mStartEnd.setChecked(mTextArea.text.effects.isStartEnd);
        
        mLltClearSetting = (LinearLayout)mContentView.findViewById(R.id.lltClearSetting);
        
		mLltStartEndSetting = (LinearLayout)mContentView.findViewById(R.id.lltStartEndSetting);
        
        // Order matters: loadSettingInfo searches mEffectsList, which loadEffectsData builds from
        // the current effect value.
        loadEffectsData();
        loadSettingInfo();        
    }
    
    //重载
    public void reLoad(){
        // Rebuilds the effect list from the current effect value and refreshes the three labels
        // and the row visibility; it uses views found by initView.
        loadEffectsData();
        loadSettingInfo();
    }
        
    private void loadSettingInfo(){
    	// When text is null, the labels, mOldEffects and the row visibility keep their previous
    	// state.
    	if (mTextArea.text != null){
    		Effects effects = mTextArea.text.effects;
    		
    		//特技 
    		int singleEffects = effects.singleEffects;
    		mOldEffects = singleEffects;
    		int index = 0; String nameEffects = "";
    		// Linear search for the current effect. On a match, index is its position and the loop
    		// stops; otherwise the loop ends with index equal to the list size and the name stays
    		// empty. E.g. a value found at entry 2 gives index 2.
    		for (Map<String, Object> item:mEffectsList){
    			if (singleEffects == (Integer)item.get("value")){
    				nameEffects = item.get("name").toString();
    				break;
    			}
    			index ++;
    		}
    		// Stored so the list can be scrolled to this entry when it is opened.
    		mEffectsPosition = index;
    		((TextView)mContentView.findViewById(R.id.txtEffectsName)).setText(nameEffects);
    		    		
    		//速度
    		int speed = effects.speed;
    		mOldSpeed = speed;
    		String valueSpeed = String.valueOf(speed);
    		// 1 and 2000 are the two ends of the speed range that loadSpeed maps onto the seek
    		// bar, and only they get a fastest or slowest suffix.
    		if (speed == 1){
    			valueSpeed += " (" + mContext.getResources().getString(R.string.fastest) + ")";
    		} else if (speed == 2000){
    			valueSpeed += " (" + mContext.getResources().getString(R.string.slowest) + ")";
    		}
    		((TextView)mContentView.findViewById(R.id.txtSpeedName)).setText(valueSpeed);
    		
    		//停留
    		int stop = effects.stopSecond;
    		mOldStop = stop;
    		// The unit text follows the number directly, e.g. 5 becomes "5" plus the localized
    		// second string.
    		String valueStop = stop + mContext.getResources().getString(R.string.second);
    		((TextView)mContentView.findViewById(R.id.txtStopName)).setText(valueStop);

    		// Row visibility must follow the stored effect whenever the labels are reloaded.
    		checkSingleEffects(effects);
    	}
    }
    
    /**
     * 检查单屏特技
     * @param effects
     **/
    private void checkSingleEffects(Effects effects){
        // Values 202, 203 and 204 hide the stop and clear rows and show the start/end row instead;
        // loadEffectsData uses the same three values to pick the other name and value arrays.
        if (effects.singleEffects == 202 || effects.singleEffects == 203 || effects.singleEffects == 204){
          //不滚动  停留(隐藏)   清屏(隐藏)      进出
            mLltStopSetting.setVisibility(View.GONE);
            mLltClearSetting.setVisibility(View.GONE);
        	mLltStartEndSetting.setVisibility(View.VISIBLE);
            // For 204 the start/end row stays visible, but its switch is disabled and the row
            // dimmed to half opacity; 202 and 203 restore full opacity and enable it.
            if (effects.singleEffects == 204){
            	mStartEnd.setEnabled(false);
            	mLltStartEndSetting.setAlpha(.5f);
            } else {
            	mStartEnd.setEnabled(true);
            	mLltStartEndSetting.setAlpha(1f);
            }
        } else {
            // Every other value shows stop and clear and hides start/end.
            mLltStopSetting.setVisibility(View.VISIBLE);
			mLltClearSetting.setVisibility(View.VISIBLE);
            mLltStartEndSetting.setVisibility(View.GONE);
        }
    }
    
    private void loadEffects(){
    	// Views are looked up and a new adapter is set on every opening, so each row's highlight
    	// is bound again from the current mOldEffects.
    	mLltEffectsList = (LinearLayout)mContentView.findViewById(R.id.lltEffectsList);
    	mListEffects = (ListView)mContentView.findViewById(R.id.listEffects);
    	//始终不滚
    	mListEffects.setOverScrollMode(OVER_SCROLL_NEVER);
    	mEffectsAdapter = new EffectsAdapter();
    	mListEffects.setAdapter(mEffectsAdapter);
    	mListEffects.setOnItemClickListener(new OnEffectsItemsClickListener());
    	// Puts the row before the current one at the top, so the current row shows second; e.g.
    	// position 5 selects row 4, and position 0 passes -1.
    	mListEffects.setSelection(mEffectsPosition - 1);
    	showEffects();
    }
    
    private void loadEffectsData(){
        mEffectsList = new ArrayList<>();
		String[] effectsName = null;
		int[] effectsValue = null;
        // The array set depends on the effect value when this runs. A tap in the list does not
        // call this method, so the list changes sets only on construction or reLoad.
        if (mTextArea.text.effects.singleEffects == 202 || mTextArea.text.effects.singleEffects == 203 || mTextArea.text.effects.singleEffects == 204){
            effectsName = mContext.getResources().getStringArray(R.array.effects_name2);
            effectsValue = mContext.getResources().getIntArray(R.array.effects_value2);
        } else {
            effectsName = mContext.getResources().getStringArray(R.array.effects_name);
            effectsValue = mContext.getResources().getIntArray(R.array.effects_value);
        }
    	// Names and values are paired by index, so the value array must be at least as long as the
    	// name array.
    	for (int i = 0; i < effectsName.length; i++){
    		Map<String, Object> item = new HashMap<String, Object>();
    		item.put("value", effectsValue[i]);
    		item.put("name", effectsName[i]);
    		mEffectsList.add(item);    		
    	}
    }
    
    private void showBasic(){
        // Each view starts its animation and then changes visibility, so the animation plays as
        // the view appears or disappears; hiddenBasic runs the mirrored set with the
        // next-direction animations.
        mLltBasicMain.startAnimation(mPrevShow);
        mLltBasicMain.setVisibility(View.VISIBLE);        
        mLltHead.startAnimation(mPrevShow);
        mLltHead.setVisibility(View.VISIBLE);
        mLltSubHead.startAnimation(mPrevHidden);
        mLltSubHead.setVisibility(View.GONE);
    }
    
    private void hiddenBasic(){
        mLltBasicMain.startAnimation(mNextHidden);
        mLltBasicMain.setVisibility(View.GONE);      
        mLltHead.startAnimation(mNextHidden);
        mLltHead.setVisibility(View.GONE);
        mLltSubHead.startAnimation(mNextShow);
        mLltSubHead.setVisibility(View.VISIBLE);
    }
        
    private void showEffects(){
    	hiddenBasic();
		mTxtHeadTitle.setText(mContext.getResources().getString(R.string.effects_title));
        mLltEffectsList.startAnimation(mNextShow);
        mLltEffectsList.setVisibility(View.VISIBLE);
        // Setting this replaces the back button's earlier listener, so back closes whichever
        // sub-panel was opened last.
        mImgGoBack.setOnClickListener(new OnBackClickListener(SETTING_TYPE.EFFECTS));
    }
    
    private void hiddenEffects(){
        showBasic();
        mLltEffectsList.startAnimation(mPrevHidden);
        mLltEffectsList.setVisibility(View.GONE);
    }
    
    private void loadSpeed(){
    	mLltSpeedList = (LinearLayout)mContentView.findViewById(R.id.lltSpeedList);
    	mTxtSpeedValue = (TextView)mContentView.findViewById(R.id.txtSpeedValue);
    	mSpeedSubtract = (ImageView)mContentView.findViewById(R.id.speedSubtract);
    	mSpeedSubtract.setOnClickListener(new OnSpeedChangedClickListener(-1));
    	mSpeedAdd = (ImageView)mContentView.findViewById(R.id.speedAdd);
    	mSpeedAdd.setOnClickListener(new OnSpeedChangedClickListener(1));
    	// The seek bar runs 0 to 1999 and speed is progress + 1; e.g. speed 500 sets progress 499,
    	// and speed 1 sets 0.
    	mSeekSpeed = (SeekBar)mContentView.findViewById(R.id.seekSpeed);
    	// 最大值 - 最小值
    	mSeekSpeed.setMax(1999);
    	// 最小值
    	mSeekSpeed.setProgress(mOldSpeed  - 1);
    	mTxtSpeedValue.setText(String.valueOf(mOldSpeed));
    	mSeekSpeed.setOnSeekBarChangeListener(new OnSpeedSeekBarChangedListener());
    	
    	mTxtSpeed = (TextView)mContentView.findViewById(R.id.txtSpeed);
    	// The extra label is hidden unless the speed sits at either end of the range.
    	mTxtSpeed.setVisibility(View.GONE);
    	if (mOldSpeed == 1){
    		mTxtSpeed.setVisibility(View.VISIBLE);
    		mTxtSpeed.setText(" (" + mContext.getResources().getString(R.string.fastest) + ")");
    	} 
    		
    	if (mOldSpeed == 2000){    		
    		mTxtSpeed.setVisibility(View.VISIBLE);
    		mTxtSpeed.setText(" (" + mContext.getResources().getString(R.string.slowest) + ")");
    	}
    	
    	showSpeed();
    }
    
    private void showSpeed(){
		mTxtHeadTitle.setText(mContext.getResources().getString(R.string.speed_setting));
    	hiddenBasic();
        mLltSpeedList.startAnimation(mNextShow);
        mLltSpeedList.setVisibility(View.VISIBLE);
        mImgGoBack.setOnClickListener(new OnBackClickListener(SETTING_TYPE.SPEED));
    }
    
    private void hiddenSpeed(){
        showBasic();        
        mLltSpeedList.startAnimation(mPrevHidden);
        mLltSpeedList.setVisibility(View.GONE);
    }
    
    private void loadStop(){
    	mLltStopList = (LinearLayout)mContentView.findViewById(R.id.lltStopList);
    	mTxtStopValue = (TextView)mContentView.findViewById(R.id.txtStopValue);
    	mStopSubstract = (ImageView)mContentView.findViewById(R.id.stopSubtract);
    	mStopSubstract.setOnClickListener(new OnStopChangedClickListener(-1));
    	mStopAdd = (ImageView)mContentView.findViewById(R.id.stopAdd);
    	mStopAdd.setOnClickListener(new OnStopChangedClickListener(1));
    	// Unlike speed, the stop seek bar has no offset: progress 0 to 255 is the stop time in
    	// seconds.
    	mSeekStop = (SeekBar)mContentView.findViewById(R.id.seekStop);
    	// 最大值 - 最小值
    	mSeekStop.setMax(255);
    	// 最小值
    	mSeekStop.setProgress(mOldStop);
    	mTxtStopValue.setText(String.valueOf(mOldStop));
    	mSeekStop.setOnSeekBarChangeListener(new OnStopSeekBarChangedListener());
    	
    	showStop();
    }
    
    private void showStop(){
		mTxtHeadTitle.setText(mContext.getResources().getString(R.string.stop_setting));
    	hiddenBasic();
        mLltStopList.startAnimation(mNextShow);
        mLltStopList.setVisibility(View.VISIBLE);
        mImgGoBack.setOnClickListener(new OnBackClickListener(SETTING_TYPE.STOP));
    }
    
    private void hiddenStop(){
        showBasic();        
        mLltStopList.startAnimation(mPrevHidden);
        mLltStopList.setVisibility(View.GONE);
    }
    
    /********************************************************************************************************************************************
     * 控制类
     ********************************************************************************************************************************************/   
    //EffectsList
    private class EffectsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mEffectsList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mEffectsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout item = null;
			TextView txtName = null;
			ImageView imgOk = null;
			
			// A new row is built in code: a name with weight 1 that takes the free width, and a
			// star icon to its right.
			if (convertView == null){
	            item = new LinearLayout(mContext);
	            item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
	            item.setOrientation(HORIZONTAL);
	            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	            
	            //TextView
	            txtName = new TextView(mContext);
	            txtName.setTextColor(Color.parseColor("#333333"));
	            LinearLayout.LayoutParams txtNameLlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	            txtNameLlp.weight = 1f;
	            txtName.setLayoutParams(txtNameLlp);
	            item.addView(txtName);
	            
	            //ImageView
	            imgOk = new ImageView(mContext);
	            imgOk.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
	            imgOk.setImageResource(R.drawable.star);
	            item.addView(imgOk);
			} else {
				// A recycled row is searched by exact class name, so it finds only children
				// created as plain TextView and ImageView, as in the branch above; any other child
				// class leaves txtName or imgOk null.
				item = (LinearLayout)convertView;
				
				//TextView
				for (int i = 0; i < item.getChildCount(); i++){
					View view = item.getChildAt(i);
					if (view.getClass().getSimpleName().toLowerCase().equals("textview")){
						txtName = (TextView)view;
						continue;
					}
					if (view.getClass().getSimpleName().toLowerCase().equals("imageview")){
						imgOk = (ImageView)view;
						continue;
					}
				}
			}		
			
            // Name, background, star and padding are set on every bind, so recycled rows never
            // keep the state of an earlier position.
            Map<String, Object> effectsItem = getItem(position);
            //名称
            txtName.setText(effectsItem.get("name").toString());
            //背景色
            int effectsValue = (int)effectsItem.get("value");
            // The current effect gets a fixed focus color; other rows get the selector drawable.
            if (effectsValue == mOldEffects){
    			item.setBackgroundColor(mContext.getResources().getColor(R.color.listview_focused));
    		} else {
    			item.setBackgroundResource(R.drawable.listview_selector);
    		}
            //是否支持扩展特技
            if (effectsValue == 0 || effectsValue == 200 ||  effectsValue == 202 || effectsValue == 203){
				imgOk.setAlpha(1f);
			} else {
				// Alpha 0 rather than GONE keeps the star's space, so the name column has the same
				// width in every row.
				imgOk.setAlpha(.0f);
			}
            // Padding uses the pixel margin from the constructor on both sides.
            item.setPadding(mItemMargin, 0, mItemMargin, 0);
            
            return item;
		}		
    }

    //EffectsItemsClick
    private class OnEffectsItemsClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The hosting context must be a ProgramActivity for the redraw at the end. The list is
			// not rebuilt here, even when the new value would select the other array set.
			Text text = mTextArea.text;
			//特技设置
			text.effects.singleEffects = (int)mEffectsList.get(position).get("value");
			//标题
			((TextView)mContentView.findViewById(R.id.txtEffectsName)).setText(mEffectsList.get(position).get("name").toString());
			//选中项
			mOldEffects = (int)mEffectsList.get(position).get("value");
			//隐藏
			hiddenEffects();
            //允许滚动
            mCustomViewPager.setIsCanScoll(true);
			//选中位置
			mEffectsPosition = position;
			//检查单屏特技设置
			checkSingleEffects(text.effects);
			//更新
            TextSetting.reSetTextView(mContext, mTextArea, ((ProgramActivity)mContext).mScale, mCustomAreaView);
		}
    }
    
    //Effects/Speed/Stop Back
    private class OnBackClickListener implements OnClickListener{
    	private SETTING_TYPE mType;
    	
    	public OnBackClickListener(SETTING_TYPE type) {
        	mType = type;
        }

        @Override
        public void onClick(View v) {
            // The type was fixed when the show method created this listener; in every case pager
            // scrolling is turned back on afterwards.
            switch (mType){
            case EFFECTS:
            	hiddenEffects();
            	break;
            case SPEED:
            	hiddenSpeed();
            	break;
            case STOP:
            	hiddenStop();
            	break;
            }
            //允许滚动
            mCustomViewPager.setIsCanScoll(true);
        }
    }
    
    private class OnSettingClickListener implements OnClickListener{
    	private SETTING_TYPE mType;
    	
    	public OnSettingClickListener(SETTING_TYPE type) {
        	mType = type;
        }

        @Override
        public void onClick(View v) {
            // Each opening repeats the view lookup and creates fresh listeners; pager scrolling
            // stays off until back or an effect choice turns it on again.
            switch (mType){
            case EFFECTS:
            	loadEffects();
            	break;
            case SPEED:
            	loadSpeed();
            	break;
            case STOP:
            	loadStop();
            	break;
            }
            //不允许滚动
            mCustomViewPager.setIsCanScoll(false);
        }
    }

    //SpeedChanged
    private class OnSpeedChangedClickListener implements OnClickListener{
    	private int mParam;
    	
    	public OnSpeedChangedClickListener(int param) {
    		mParam = param;
    	}
    	
		@Override
		public void onClick(View v) {
			// Reads the current value from the number label rather than the seek bar; the label
			// holds digits only, since the suffix lives in mTxtSpeed. The step is clamped to
			// 1..2000, e.g. plus at 2000 gives 2001, which is set back to 2000.
			int speed = Integer.valueOf(mTxtSpeedValue.getText().toString());
			speed += mParam;
			if (speed < 1) speed = 1;
			if (speed > 2000) speed = 2000;
        	mTxtSpeedValue.setText(String.valueOf(speed));
        	// When the progress value changes, the seek bar's listener also fires and writes the
        	// same speed into effects.
        	mSeekSpeed.setProgress(speed - 1);
        	String valueSpeed = String.valueOf(speed);
        	mTxtSpeed.setVisibility(View.GONE);
        	if (speed == 1){
        		valueSpeed += " (" + mContext.getResources().getString(R.string.fastest) + ")";
        		mTxtSpeed.setVisibility(View.VISIBLE);
        		mTxtSpeed.setText(" (" + mContext.getResources().getString(R.string.fastest) + ")");
        	} else if (speed == 2000){
        		valueSpeed += " (" + mContext.getResources().getString(R.string.slowest) + ")";
        		mTxtSpeed.setVisibility(View.VISIBLE);
        		mTxtSpeed.setText(" (" + mContext.getResources().getString(R.string.slowest) + ")");
        	}
        	((TextView)mContentView.findViewById(R.id.txtSpeedName)).setText(valueSpeed);
        	mTextArea.text.effects.speed = speed;
        	mOldSpeed = speed;
            // Each button press saves the program file at once, while a seek bar drag saves only
            // when the touch ends.
            ProgramFileHelper.saveProgramJsonFile(mContext, ((ProgramActivity)mContext).screen,
					((ProgramActivity)mContext).filePath, ((ProgramActivity)mContext).programUUID);
		}
    }
    
    private class OnSpeedSeekBarChangedListener implements SeekBar.OnSeekBarChangeListener{
    	@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
    	
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// Progress 0..1999 becomes speed 1..2000; e.g. progress 0 is shown as 1 with the
        	// fastest suffix, and 1999 as 2000 with the slowest one.
        	progress += 1;
            mTxtSpeedValue.setText(String.valueOf(progress));
        	String valueSpeed = String.valueOf(progress);
        	mTxtSpeed.setVisibility(View.GONE);
        	if (progress == 1){
        		valueSpeed += " (" + mContext.getResources().getString(R.string.fastest) + ")";
        		mTxtSpeed.setVisibility(View.VISIBLE);
        		mTxtSpeed.setText(" (" + mContext.getResources().getString(R.string.fastest) + ")");
        	} else if (progress == 2000){
        		valueSpeed += " (" + mContext.getResources().getString(R.string.slowest) + ")";
        		mTxtSpeed.setVisibility(View.VISIBLE);
        		mTxtSpeed.setText(" (" + mContext.getResources().getString(R.string.slowest) + ")");
        	}
        	((TextView)mContentView.findViewById(R.id.txtSpeedName)).setText(valueSpeed);
        	// Effects are written on every change, whether it comes from the user or from
        	// setProgress, since fromUser is not checked.
        	mTextArea.text.effects.speed = progress;
        	mOldSpeed = progress;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
            // Saves once per drag, when the finger lifts; progress set in code is saved by the
            // button handler instead.
            ProgramFileHelper.saveProgramJsonFile(mContext, ((ProgramActivity)mContext).screen,
					((ProgramActivity)mContext).filePath, ((ProgramActivity)mContext).programUUID);
		}
    }
    
    //StopChanged
    private class OnStopChangedClickListener implements OnClickListener{
    	private int mParam;
    	
    	public OnStopChangedClickListener(int param) {
    		mParam = param;
    	}
    	
		@Override
		public void onClick(View v) {
			// Same pattern as speed, but with bounds 0..255 and progress equal to seconds; e.g.
			// minus at 0 gives -1, which is set back to 0.
			int stop = Integer.valueOf(mTxtStopValue.getText().toString());
			stop += mParam;
			if (stop < 0) stop = 0;
			if (stop > 255) stop = 255;
        	mTxtStopValue.setText(String.valueOf(stop));
        	// No offset here, and this fires the stop seek bar listener when the value changes.
        	mSeekStop.setProgress(stop);
        	String valueStop = stop + mContext.getResources().getString(R.string.second);
        	((TextView)mContentView.findViewById(R.id.txtStopName)).setText(valueStop);
        	mTextArea.text.effects.stopSecond = stop;
        	mOldStop = stop;
            ProgramFileHelper.saveProgramJsonFile(mContext, ((ProgramActivity)mContext).screen,
					((ProgramActivity)mContext).filePath, ((ProgramActivity)mContext).programUUID);
		}
    }
    
    private class OnStopSeekBarChangedListener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The progress value is the stop time in seconds and is stored unchanged.
			mTxtStopValue.setText(String.valueOf(progress));
        	String valueStop = progress + mContext.getResources().getString(R.string.second);
        	((TextView)mContentView.findViewById(R.id.txtStopName)).setText(valueStop);
        	mTextArea.text.effects.stopSecond = progress;
        	mOldStop = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
            // Saves when the drag ends; button steps save in their own handler.
            ProgramFileHelper.saveProgramJsonFile(mContext, ((ProgramActivity)mContext).screen,
					((ProgramActivity)mContext).filePath, ((ProgramActivity)mContext).programUUID);
		}
    }
}
