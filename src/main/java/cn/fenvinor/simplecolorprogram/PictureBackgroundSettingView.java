/*
 * Builds the settings panel for a program area's background: a switch that turns the background on
 * or off, an effects row that opens a list of effects, and a seek bar for speed. The constructor
 * inflates the layout, but it wires the controls only when both a parent view and a program area
 * are given; the parent view supplies the shared header, back button and view pager. The panel
 * slides between its basic page and its effects list. Every change is written straight into
 * mProgramArea.background, and switch changes and effect choices also save the program JSON
 * through ProgramFileHelper, casting the context to ProgramActivity.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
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
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.edit.Background;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  图片背景设置
 */
public class PictureBackgroundSettingView extends LinearLayout {
	private Context mContext;
	private View mContentView, mParentView;
	private ProgramArea mProgramArea;
	private LinearLayout mLltBasicMain, mLltEffectsList, mLltHead, mLltSubHead;
	private TextView mTxtHeadTitle;
	private ImageView mImgGoBack;
	private CustomViewPager mCustomViewPager;
	private List<Map<String, Object>> mEffectsList;
	private ListView mListEffects;
	private BaseAdapter mEffectsAdapter;
	private Animation mPrevShow, mPrevHidden, mNextShow, mNextHidden;
	private int mItemHeight, mItemMargin;
	private LinearLayout mLltEffectsSetting, mLltSpeedSetting;
	private CustomSwitch mSwitchUse;
	private SeekBar mSeekSpeed;
	
	/**
	 * The contentView argument is stored first but is overwritten by the freshly inflated layout
	 * below.
	 */
	public PictureBackgroundSettingView(Context context,ProgramArea programArea,View parentView,CustomAreaView contentView) {
		super(context);
		
		mContext = context;
		mParentView = parentView;
		mContentView = contentView;
		mProgramArea = programArea;
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setOrientation(VERTICAL);
		
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		mContentView = layoutInflater.inflate(R.layout.pictrue_background_setting, null);
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(mContentView);
		
		// Without a parent view or program area the panel shows the bare layout with no listeners,
		// since initView dereferences both.
		if(null != mParentView && null != mProgramArea) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Converts dp to pixels, rounding to nearest: at density 2.0, 50dp gives (int) 100.5 =
			// 100 px and the 15dp margin gives 30 px.
			mItemHeight = (int) (50 * dm.density + 0.5);
			mItemMargin = (int) (15 * dm.density + 0.5);
			initView();
		}
	}
	
	/**
	 * Order matters here: loadEffectsData must fill mEffectsList before loadBackgroundInfo looks
	 * up the current effect's name. setViewEnable then reads the switch after loadBackgroundInfo
	 * has set it from the stored background.
	 */
	private void initView() {
		mNextShow = AnimationUtils.loadAnimation(mContext, R.anim.next_show);
		mNextHidden = AnimationUtils.loadAnimation(mContext, R.anim.next_hidden);
		mPrevShow = AnimationUtils.loadAnimation(mContext, R.anim.prev_show);
		mPrevHidden = AnimationUtils.loadAnimation(mContext, R.anim.prev_hidden);
		mLltBasicMain = (LinearLayout) mContentView.findViewById(R.id.lltBasicMain);
		mLltHead = (LinearLayout) mParentView.findViewById(R.id.lltHead);
		mLltSubHead = (LinearLayout) mParentView.findViewById(R.id.lltSubHead);
		mImgGoBack = (ImageView) mParentView.findViewById(R.id.imgGoBack);
		mTxtHeadTitle = (TextView) mParentView.findViewById(R.id.txtHeadTitle);
		mCustomViewPager = (CustomViewPager) mParentView.findViewById(R.id.viewPage);
		mLltEffectsSetting = (LinearLayout) mContentView.findViewById(R.id.lltEffectsSetting);
		mLltSpeedSetting = (LinearLayout) mContentView.findViewById(R.id.lltSpeedSetting);
		mSwitchUse = (CustomSwitch) mContentView.findViewById(R.id.switchUse);
		mSwitchUse.setOnCheckedChangeListener(new OnUseCheckedChangedListener());
		mSeekSpeed = (SeekBar) mContentView.findViewById(R.id.seekSpeed);
		
		loadEffectsData();
		loadBackgroundInfo();
		setViewEnable(mSwitchUse.isChecked());
	}
	
	private void loadBackgroundInfo() {
		Background background = mProgramArea.background;
		
		mSwitchUse.setChecked(background.showBackground);
		
		String effectsName = "";
		// Scans every entry without breaking, so if several entries share the stored value the
		// last one's name wins; if none match, the label stays empty.
		for(Map<String, Object> effects : mEffectsList) {
			int effectsValue = (Integer) effects.get("value");
			if(effectsValue == background.effects) {
				effectsName = effects.get("name").toString();
			}
		}
		TextView txtEffectsName = (TextView) mContentView.findViewById(R.id.txtEffectsName);
		txtEffectsName.setText(effectsName);
		
		// Progress is zero-based while speed starts at 1: a stored speed of 3 shows as progress 2,
		// and dragging to progress 4 stores speed 5. The speed is changed in memory only and is
		// not saved here.
		mSeekSpeed.setProgress(background.speed - 1);
		mSeekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mProgramArea.background.speed = progress + 1;
			}
		});
	}
	
	/**
	 * Builds a new adapter and item listener each time the effects row is tapped, then slides to
	 * the list.
	 */
	private void loadEffects() {
		mLltEffectsList = (LinearLayout) mContentView.findViewById(R.id.lltEffectsList);
		mListEffects = (ListView) mContentView.findViewById(R.id.listEffects);
		mListEffects.setOverScrollMode(OVER_SCROLL_NEVER);
		mEffectsAdapter = new EffectsAdapter();
		mListEffects.setAdapter(mEffectsAdapter);
		mListEffects.setOnItemClickListener(new OnEffectsItemsClickListener());
		showEffects();
	}
	
	/**
	 * Reverse of hiddenBasic, played with the prev animations: brings back the basic page and main
	 * header and hides the sub-header.
	 */
	private void showBasic() {
		mLltBasicMain.startAnimation(mPrevShow);
		mLltBasicMain.setVisibility(View.VISIBLE);
		mLltHead.startAnimation(mPrevShow);
		mLltHead.setVisibility(View.VISIBLE);
		mLltSubHead.startAnimation(mPrevHidden);
		mLltSubHead.setVisibility(View.GONE);
	}
	
	/**
	 * Moves forward with the next animations: the basic page and main header leave, and the
	 * sub-header with the back button appears.
	 */
	private void hiddenBasic() {
		mLltBasicMain.startAnimation(mNextHidden);
		mLltBasicMain.setVisibility(View.GONE);
		mLltHead.startAnimation(mNextHidden);
		mLltHead.setVisibility(View.GONE);
		mLltSubHead.startAnimation(mNextShow);
		mLltSubHead.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Pairs the two resource arrays by index; the values array must be at least as long as the
	 * names array, or indexing throws.
	 */
	private void loadEffectsData() {
		mEffectsList = new ArrayList<Map<String,Object>>();
		String[] names = mContext.getResources().getStringArray(R.array.background_effects_name);
		int[] values = mContext.getResources().getIntArray(R.array.background_effects_value);
		for(int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("value", values[i]);
			map.put("name", names[i]);
			mEffectsList.add(map);
		}
	}
	
	/**
	 * Serves the shared mEffectsList, using each row's position as its id.
	 */
	private class EffectsAdapter extends BaseAdapter {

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
			LinearLayout linearLayout;
			TextView textView;
			if(null == convertView) {
				linearLayout = new LinearLayout(mContext);
				linearLayout.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				
				textView = new TextView(mContext);
				textView.setTextColor(Color.parseColor("#333333"));
				textView.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayout.addView(textView);
			} else {
				// A recycled row is assumed to hold its label as child 0, as built in the branch
				// above.
				linearLayout = (LinearLayout) convertView;
				textView = (TextView) linearLayout.getChildAt(0);
			}
			Map<String, Object> map = getItem(position);
			textView.setText(map.get("name").toString());
			int value = (Integer) map.get("value");
			// The current effect's row gets the solid focused colour and every other row gets the
			// selector. Both cases are set on every bind, because recycled rows keep whatever
			// background they had before.
			if(value == mProgramArea.background.effects) {
				linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.listview_focused));
			} else {
				linearLayout.setBackgroundResource(R.drawable.listview_selector);
			}
			linearLayout.setPadding(mItemMargin, 0, mItemMargin, 0);
			return linearLayout;
		}
	}
	
	/**
	 * Also points the shared back button at this panel's back handler, replacing any listener it
	 * had.
	 */
	private void showEffects() {
		hiddenBasic();
		mTxtHeadTitle.setText(mContext.getResources().getString(R.string.effects_title));
		mLltEffectsList.startAnimation(mNextShow);
		mLltEffectsList.setVisibility(View.VISIBLE);
		mImgGoBack.setOnClickListener(new OnBackClickListener());
	}
	
	private void hiddenEffects() {
		showBasic();
		mLltEffectsList.startAnimation(mPrevHidden);
		mLltEffectsList.setVisibility(View.GONE);
	}
	
	/**
	 * When disabled, removes the effects click listener so the list can't open, disables the seek
	 * bar and dims both rows to half opacity; the switch itself stays usable.
	 */
	private void setViewEnable(boolean enable) {
		if(enable) {
			mLltEffectsSetting.setOnClickListener(new OnSettingClickListener());
			mSeekSpeed.setEnabled(true);
			mLltEffectsSetting.setAlpha(1);
			mLltSpeedSetting.setAlpha(1);
		} else {
			mLltEffectsSetting.setOnClickListener(null);
			mSeekSpeed.setEnabled(false);
			mLltEffectsSetting.setAlpha(0.5f);
			mLltSpeedSetting.setAlpha(0.5f);
		}
	}
	
	private class OnEffectsItemsClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast is needed because mEffectsAdapter is typed as BaseAdapter, whose getItem
			// returns Object.
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) mEffectsAdapter.getItem(position);
			
			// 设置背景特效
			mProgramArea.background.effects = (Integer) map.get("value");
			TextView txtEffectsName = (TextView) mContentView.findViewById(R.id.txtEffectsName);
			txtEffectsName.setText(map.get("name").toString());
			
			// Returns to the basic page and re-enables the pager swiping that
			// OnSettingClickListener turned off, then persists the choice.
			hiddenEffects();
			mCustomViewPager.setIsCanScoll(true);
			
			ProgramFileHelper.saveProgramJsonFile(mContext, 
					((ProgramActivity)mContext).screen, 
					((ProgramActivity)mContext).filePath, 
					((ProgramActivity)mContext).programUUID);
		}
	}
	
	/**
	 * Leaves the effects list without changing the effect or saving.
	 */
	private class OnBackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			hiddenEffects();
			mCustomViewPager.setIsCanScoll(true);
		}
	}
	
	/**
	 * Swiping the pager stays locked until an effect is chosen or back is pressed.
	 */
	private class OnSettingClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			loadEffects();
			mCustomViewPager.setIsCanScoll(false);
		}
	}
	
	private class OnUseCheckedChangedListener implements CustomSwitch.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
			// Updates the model before saving, so the written file carries the new visibility.
			mProgramArea.background.showBackground = isChecked;
			
			setViewEnable(isChecked);
			
			ProgramFileHelper.saveProgramJsonFile(mContext, 
					((ProgramActivity)mContext).screen, 
					((ProgramActivity)mContext).filePath, 
					((ProgramActivity)mContext).programUUID);
		}
	}
}
