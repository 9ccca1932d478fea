/*
 * Builds the program settings page: the area layout style, a border switch, the border image, and
 * the border effect with its speed. All choices read and change program.border of the screen's
 * first program and are pushed onto the activity's main edit view group. Area, effect and speed
 * choices are also saved to the program JSON file. When the border is shown or replaced,
 * relayoutProgramEdit pads the edit view, waits for the next global layout, then resizes the areas
 * and notifies the registered IProgramBorderChange listeners and the activity's refresh listeners.
 * The view and data are built once, on the first onCreateView. onResume reapplies the saved border
 * one second later through a Handler.
 */
package cn.fenvinor.simplifycolorprogram.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.simplecolorprogram.BordersManager;
import cn.fenvinor.simplecolorprogram.ProgramFileHelper;
import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplifycolorprogram.IProgramBorderChange;
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;
import cn.fenvinor.simplifycolorprogram.adapter.AreaStyleListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.BorderListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.EffectListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.ViewPagerAdapter;
import cn.fenvinor.simplifycolorprogram.entity.CalAreaValueType;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaOrientation;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaType;
import cn.fenvinor.simplifycolorprogram.view.BorderEfectView;
import cn.fenvinor.simplifycolorprogram.view.ImageLinearLayout;
import cn.fenvinor.simplifycolorprogram.view.TextLinearLayout;
import cn.fenvinor.simplifycolorprogram.view.basic.CustomAreaLinearLayout;
import cn.fenvinor.view.CustomSwitch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment used as a settings page inside the activity's view pager. initPagerList puts a
 * ProgramSetFragment first in every fragment list it builds.
 */
public class ProgramSetFragment extends BaseFragment {

	/**
	 * Pop-up layouts for the two-stage menu. They are inflated without a parent and attached to
	 * mContext.container by ProgramSetListener when a row is tapped.
	 */
	LinearLayout mAreaStyleLayout;
	LinearLayout mBorderStyleLayout;
	LinearLayout effectStyleLayout;

	ListView mAreaStyleListView;
	ListView mBorderStyleListView;
	ListView effectStyleListView;

	AreaStyleListViewAdapter areaStyleListViewAdapter;
	BorderListViewAdapter borderStyleListViewAdapter;

	/**
	 * Bitmap of the border currently chosen. It is pushed to the edit view, checked for null by
	 * the switch listener, and checked for validity in onResume.
	 */
	private Bitmap currentBorderBitmap;

	private Program program;

	/**
	 * Fragments handed to the activity's view pager adapter. The list is cleared and refilled on
	 * each area style change.
	 */
	List<Fragment> list;

	/**
	 * Area and effect maps carry the keys "value" and "name". Border maps, taken from
	 * BordersManager, are read here through "value" (a Bitmap), "height", "filename" and "path".
	 */
	private List<Map<String, Object>> mAreaList;
	private List<Map<String, Object>> mBorderList;
	private List<Map<String, Object>> effectList;
	
	/**
	 * Listeners added through setProgramBorderChange. They are told the border width after each
	 * border relayout, and are cleared when the area style changes.
	 */
	private List<IProgramBorderChange> programBorderChanges;

	/**
	 * Created in initData. Message 0 is posted from onResume.
	 */
	private Handler handler;

	private TextSetFragment mTextSetFragment;
	private PictureSetFragment mPictureSetFragment;
	private ProgramSetFragment mProgramSetFragment;
	private ColckSetFragment mColckSetFragment;
	private SeekBar effect_seekbar;
	private ImageView img_border_type;
	private TextView tv_effect, text_speed_value;
	private BordersManager mBordersManager;
	private ImageView mBtnP;
	private ImageView mBtnM;
	private ImageView mBtnT;
	private int lastBorderHeight;
	/**
	 * Raw "height" of the chosen border item. Wherever a border width is needed it is divided by
	 * 6, so a height of 18 means a width of 3.
	 */
	private int currentBorderHeight;
	private CustomSwitch switch_border;
	private EffectListViewAdapter effectListViewAdapter;
	/**
	 * Guards onCreateView so the layout, adapters and listeners are built only once. Later calls
	 * return the same view.
	 */
	private boolean initialized = false;

	RelativeLayout rl_area_style, rl_border_style, rl_effect, rl_effect_speed;
	TextView tv_area_style;

	ViewPagerAdapter mViewPagewrAdapter;

	String mTitle;

	private View view;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBordersManager = BordersManager.getInstance(mContext);
		// Created here, so listeners can be added any time after the fragment has been created,
		// even before its view exists.
		programBorderChanges = new ArrayList<IProgramBorderChange>();
	}

	@Override
	public String getTitle() {
		// When mContext has not been set yet, the host activity is cast and stored so the title
		// string can still be read.
		if (mContext == null) {
			mContext = (SimplifyColorProgramActivity) getActivity();
			mTitle = mContext.getString(R.string.program_setting);
		} else {
			mTitle = mContext.getString(R.string.program_setting);
		}
		return mTitle;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The layout is inflated with no parent. initData must run before initView, because the
		// adapters and initial labels read mAreaList, effectList and program.
		if (!initialized) {
			initialized = true;
			view = inflater.inflate(R.layout.fragment_simplify_program_set,
					null);
			initData();
			initView(view);
		}

		return view;
	}

	/**
	 * Set by findBorderFromBorderList to the first border entry whose filename matches. If no
	 * entry matches, both keep their earlier values (null and 0 at first).
	 */
	private Map<String, Object> defaultBorderMap = null;
	private int defaultBorderPosition = 0;
	private void initData() {
		// Every setting below edits the first program of the screen, so the screen needs at least
		// one program.
		program = mContext.screen.programs.get(0);
		// 区域
		mAreaList = new ArrayList<Map<String, Object>>();
		String[] area_name = mContext.getResources().getStringArray(
				R.array.area_style);
		// Entries 3 to 5 are replaced by combined labels built from the text, picture and clock
		// strings, so the array needs at least six entries. These labels match the ones set in
		// initChangePager and in the area click handler.
		area_name[3] = mContext.getString(R.string.text) + "+"
				+ mContext.getString(R.string.picture);
		area_name[4] = mContext.getString(R.string.text) + "+"
				+ mContext.getString(R.string.clock);
		area_name[5] = mContext.getString(R.string.picture) + "+"
				+ mContext.getString(R.string.clock);
		int[] area_value = mContext.getResources().getIntArray(
				R.array.area_style_value);

		int length = 0;
		// With the six styles used here, a screen narrower than 32 is offered only styles 0 to 2.
		// The last three combined styles are dropped.
		if (mContext.getScreenWidth() < 32) {
			length = area_name.length - 3;
		} else {
			length = area_name.length;
		}
		for (int i = 0; i < length; i++) {
			Map<String, Object> area_Map = new HashMap<String, Object>();
			// area_value is indexed in step with area_name, so it must be at least as long as the
			// part of area_name that is used.
			area_Map.put("value", area_value[i]);
			area_Map.put("name", area_name[i]);
			mAreaList.add(area_Map);
		}

		// The list position of an effect is stored as program.border.effects and is also used
		// directly as an index into this list, so the order of the resource arrays matters.
		effectList = new ArrayList<>();
		String[] effect_name = mContext.getResources().getStringArray(
				R.array.border_effects_name);
		int[] effect_value = mContext.getResources().getIntArray(
				R.array.border_effects_value);
		for (int i = 0; i < effect_name.length; i++) {
			Map<String, Object> effect_Map = new HashMap<String, Object>();
			effect_Map.put("value", effect_value[i]);
			effect_Map.put("name", effect_name[i]);
			effectList.add(effect_Map);
		}

		// The no-argument Handler binds to the Looper of the thread that runs initData, which is
		// the thread creating the view.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Reapplies the saved border to the edit view: enable flag, scale, speed, bitmap,
				// size and effect, then relays out. The bitmap and size come from the current
				// fields filled in by initView.
				if (msg.what == 0) {
					findBorderFromBorderList(program.border.fileName);
					mContext.getMainEditViewGroup().setBorderEnable(program.border.showBorder);
					mContext.getMainEditViewGroup().setScale(mContext.mScale);
					mContext.getMainEditViewGroup().setBorderSpeed(program.border.speed);
					mContext.getMainEditViewGroup().setBorderBitmap(currentBorderBitmap);
					mContext.getMainEditViewGroup().setBorderSize(currentBorderHeight);
					mContext.getMainEditViewGroup().setEffectType(program.border.effects);
					relayoutProgramEdit(program.border.showBorder);// 边框数据初始化完毕，设置为当前数据
					if(programBorderChanges != null) {
						for(IProgramBorderChange programBorderChange : programBorderChanges) {
							// The width is the stored height over 6. For example, a height of 12
							// gives a width of 2.
							programBorderChange.borderChange(true, currentBorderHeight/6);
						}
					}
				}
			}
		};
	}

	private void initView(View view) {
		
		tv_area_style = (TextView) view.findViewById(R.id.tv_area_style);

		rl_area_style = (RelativeLayout) view.findViewById(R.id.rl_area_style);
		rl_border_style = (RelativeLayout) view
				.findViewById(R.id.rl_border_style);
		rl_effect = (RelativeLayout) view.findViewById(R.id.rl_effect);
		rl_effect_speed = (RelativeLayout) view
				.findViewById(R.id.rl_effect_speed);
		img_border_type = (ImageView) view.findViewById(R.id.img_border_type);
		tv_effect = (TextView) view.findViewById(R.id.tv_effect);

		effect_seekbar = (SeekBar) view.findViewById(R.id.seekBar);
		text_speed_value = (TextView) view.findViewById(R.id.text_speed_value);
		switch_border = (CustomSwitch) view.findViewById(R.id.switch_border);

		// The three pop-up layouts are inflated here, but they are only shown later through
		// mContext.container.
		mAreaStyleLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_simplify_two_stage, null);
		mAreaStyleListView = (ListView) mAreaStyleLayout
				.findViewById(R.id.listview_select);
		areaStyleListViewAdapter = new AreaStyleListViewAdapter(mContext,
				mAreaList);
		mAreaStyleListView.setAdapter(areaStyleListViewAdapter);

		mBorderStyleLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_simplify_two_stage_borderset, null);
		// The three category buttons must be found before getBordersByPath runs, because that
		// method changes their images.
		mBtnP = (ImageView) mBorderStyleLayout.findViewById(R.id.img_one);
		mBtnM = (ImageView) mBorderStyleLayout.findViewById(R.id.img_two);
		mBtnT = (ImageView) mBorderStyleLayout.findViewById(R.id.img_three);
		effectStyleLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_simplify_two_stage, null);
		effectStyleListView = (ListView) effectStyleLayout
				.findViewById(R.id.listview_select);
		effectListViewAdapter = new EffectListViewAdapter(mContext,
				effectList,
				null);
		effectListViewAdapter.setmSelecteIndex(program.border.effects);
		effectStyleListView.setAdapter(effectListViewAdapter);

		switch_border.setChecked(program.border.showBorder);
		
		// Turns the saved path into a category key. For example, "Borders/P" becomes "borders/p"
		// and then "p". A key other than p, m or t leaves mBorderList as it was.
		String path = program.border.path.toLowerCase().replace("borders/", "");
		getBordersByPath(path);
		mBorderStyleListView = (ListView) mBorderStyleLayout
				.findViewById(R.id.listview_border);
		findBorderFromBorderList(program.border.fileName);
		// Uses the saved border when its filename was found. Otherwise it falls back to the first
		// entry of the category list, which must then be non-empty.
		if(defaultBorderMap != null){
			Bitmap bitmap = (Bitmap) defaultBorderMap.get("value");
			int height = (int) defaultBorderMap.get("height");
			currentBorderBitmap = bitmap;
			currentBorderHeight = height;
			img_border_type.setImageBitmap(bitmap);
		} else {
			img_border_type.setImageBitmap((Bitmap) mBorderList.get(0).get(
					"value"));
			currentBorderBitmap = (Bitmap) mBorderList.get(0).get("value");
			currentBorderHeight = (int) mBorderList.get(0).get("height");
		}
		lastBorderHeight = 0;
		// The adapter starts with the saved border selected, and setSelection scrolls the list to
		// that same position.
		borderStyleListViewAdapter = new BorderListViewAdapter(mContext,
				mBorderList,
				defaultBorderPosition);
		mBorderStyleListView.setAdapter(borderStyleListViewAdapter);
		mBorderStyleListView.setSelection(defaultBorderPosition);

		// The saved effect index is used directly as a list position, so it must lie within
		// effectList.
		tv_effect.setText(effectList.get(program.border.effects).get("name").toString());
		// The seek bar is zero-based and the speed is one-based. A saved speed of 3 gives progress
		// 2 and the label "3". The seek bar listener adds the 1 back.
		effect_seekbar.setProgress(program.border.speed - 1);
		text_speed_value.setText(String.valueOf(program.border.speed));

		initClickListener();
		// Only the area style label is set here. The view pager is rebuilt by initPagerList, and
		// only when a new style is picked.
		initChangePager(mContext.mCurrentAreaStyle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initClickListener greys out the border sub-rows at the end. This call enables them again
		// when the saved border is shown.
		controlBorderChildMenuShow(program.border.showBorder);// 界面初始化完毕，展示最初界面 ,应该判断边框是否显示状态，显示状态不应该改变
		if(program.border.showBorder){
			// When the border should show but its bitmap is missing, zero-sized or recycled, the
			// host activity is finished.
			if(currentBorderBitmap == null || currentBorderBitmap.getWidth() <=0 ||
					currentBorderBitmap.getHeight() <=0 || currentBorderBitmap.isRecycled()){
				mContext.finish();
			}
			handler.sendEmptyMessageDelayed(0, 1000);	
		}
	}

	/**
	 * Time of the last accepted area style click. It is used to debounce the area list.
	 */
	private long lastClickTime = 0;
	private void initClickListener() {
		mAreaStyleListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
						long currentTime = Calendar.getInstance()
							.getTimeInMillis();
						// Clicks within one second of the last accepted one are ignored. If a
						// click was accepted at 5000 ms, one at 5800 is dropped and one at 6001 is
						// handled.
						if (currentTime - lastClickTime > 1000) {
							lastClickTime = currentTime;
							// Both listener collections are emptied before createArea builds the
							// new areas.
							mContext.getOnRefreshAreaListeners().clear();
							programBorderChanges.clear();

							mContext.mCurrentAreaStyle = position;
							mContext.reCalAreaBorder = true;
							// A new area style starts with the border hidden and the speed reset
							// to 3. relayoutProgramEdit(false) removes the edit view padding and
							// restores the areas' original sizes.
							program.border.showBorder = false;
							program.border.speed = 3;
							relayoutProgramEdit(false);
							mContext.createArea(position, true);
							// Each style closes the pop-up, rebuilds the pager fragments for that
							// style and updates the label. Positions outside 0 to 5 change none of
							// these.
							switch (position) {
								case 0:
									mContext.hide_twoStage();
									initPagerList(position);
									tv_area_style.setText(mContext
										.getString(R.string.text));
									break;
								case 1:
									mContext.hide_twoStage();
									initPagerList(position);
									tv_area_style.setText(mContext
										.getString(R.string.picture));
									break;
								case 2:
									mContext.hide_twoStage();
									initPagerList(position);
									tv_area_style.setText(mContext
										.getString(R.string.clock));
									break;
								case 3:
									mContext.hide_twoStage();
									initPagerList(position);
									tv_area_style
										.setText(mContext
											.getString(R.string.text)
											+ "+"
											+ mContext
											.getString(R.string.picture));
									break;
								case 4:
									mContext.hide_twoStage();
									initPagerList(position);
									tv_area_style
										.setText(mContext
											.getString(R.string.text)
											+ "+"
											+ mContext
											.getString(R.string.clock));
									break;
								case 5:
									mContext.hide_twoStage();
									initPagerList(position);
									tv_area_style
										.setText(mContext
											.getString(R.string.picture)
											+ "+"
											+ mContext
											.getString(R.string.clock));
									break;
							}

							ProgramFileHelper.saveOrdinaryProgramJsonFile(
								mContext,
								mContext.screen,
								mContext.filePath,
								mContext.programUUID);
						}

					}
				});

		switch_border.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CustomSwitch obj, boolean isCheck) {
				// With no bitmap chosen yet, the first border of the current category is used.
				// This needs a non-empty list.
				if (currentBorderBitmap == null) {
					Map<String, Object> item = mBorderList.get(0);
					Bitmap bitmap = (Bitmap) item.get("value");
					int height = (int) item.get("height");
					lastBorderHeight = currentBorderHeight/6;
					currentBorderBitmap = bitmap;
					currentBorderHeight = height;
				}
				
				// The border is accepted only if the areas keep their minimum size. The edit view
				// gets every border setting before relayoutProgramEdit, because relayout reads the
				// border sizes back from the view.
				if (canAddBorder(currentBorderHeight/6)) {
					controlBorderChildMenuShow(isCheck);
					mContext.getMainEditViewGroup().setScale(mContext.mScale);
					mContext.reCalAreaBorder = true;
					mContext.getMainEditViewGroup().setBorderBitmap(currentBorderBitmap);
					mContext.getMainEditViewGroup().setBorderSize(currentBorderHeight);
					mContext.getMainEditViewGroup().setBorderSpeed(program.border.speed);
					mContext.getMainEditViewGroup().setEffectType(program.border.effects);
					mContext.getMainEditViewGroup().setBorderEnable(isCheck);
					mContext.getMainEditViewGroup().startEffect();
					relayoutProgramEdit(isCheck);
					// The new state is stored only after the check passes. This handler does not
					// save the program file.
					program.border.showBorder = isCheck;
				} else {
					// On rejection the switch is turned back off. canAddBorder has already shown
					// the toast.
					switch_border.setChecked(false);
				}
			}
		});

		mBorderStyleListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						// The item's height over 6 is checked as the border width. A rejected item
						// changes nothing. An accepted one updates program.border, the edit view
						// and the current fields, then closes the pop-up.
						Map<String, Object> item = mBorderList.get(position);
						Bitmap bitmap = (Bitmap) item.get("value");
						int height = (int) item.get("height");
						String borderName = (String) item.get("filename");
						String path = (String) item.get("path");
						if (canAddBorder(height/6)) {
							program.border.fileName = borderName;
							program.border.path = path;
							program.border.borderBitmap = bitmap;
							mContext.getMainEditViewGroup().setScale(mContext.mScale);
							mContext.getMainEditViewGroup().setBorderBitmap(bitmap);
							mContext.getMainEditViewGroup().setBorderSize(height);
							mContext.getMainEditViewGroup().startEffect();
							lastBorderHeight = currentBorderHeight/6;
							currentBorderBitmap = bitmap;
							currentBorderHeight = height;
							
							mContext.container.removeAllViews();
							mContext.hide_twoStage();
							img_border_type.setImageBitmap(currentBorderBitmap);
							mContext.reCalAreaBorder = true;
							// The view's current enable flag is passed, so choosing a new border
							// never changes whether the border is shown.
							relayoutProgramEdit(mContext.getMainEditViewGroup().isBorderEnable());// 上面宽高已经重新设置，这里开始计算新的区域宽高
							if(programBorderChanges != null) {
								for(IProgramBorderChange programBorderChange : programBorderChanges) {
									// Listeners get the new width, for example a height of 24
									// gives 4.
									programBorderChange.borderChange(true, currentBorderHeight/6);
								}
							}
						}
					}
				});
		mBtnP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The category buttons only swap the list shown and clear its selection (index
				// -1). program.border changes only when an item in the list is then clicked.
				getBordersByPath("p");
				borderStyleListViewAdapter.setmSelecteIndex(-1);
				borderStyleListViewAdapter.setmBorderStyleList(mBorderList);
				borderStyleListViewAdapter.notifyDataSetChanged();
			}
		});
		mBtnM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getBordersByPath("m");
				borderStyleListViewAdapter.setmSelecteIndex(-1);
				borderStyleListViewAdapter.setmBorderStyleList(mBorderList);
				borderStyleListViewAdapter.notifyDataSetChanged();
			}
		});
		mBtnT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getBordersByPath("t");
				borderStyleListViewAdapter.setmSelecteIndex(-1);
				borderStyleListViewAdapter.setmBorderStyleList(mBorderList);
				borderStyleListViewAdapter.notifyDataSetChanged();
			}
		});

		effectStyleListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						// The list position is stored as the effect type. This is the same index
						// initView and the label use.
						program.border.effects = position;
						mContext.getMainEditViewGroup().setScale(mContext.mScale);
						mContext.getMainEditViewGroup().setEffectType(position);
						mContext.getMainEditViewGroup().startEffect();
						
						mContext.container.removeAllViews();
						mContext.hide_twoStage();
						tv_effect.setText(effectList.get(position).get("name")
								.toString());

						ProgramFileHelper.saveOrdinaryProgramJsonFile(
								mContext, mContext.screen, mContext.filePath,
								mContext.programUUID);
					}
				});

		effect_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(
							SeekBar seekBar) {
						mContext.getMainEditViewGroup().setScale(mContext.mScale);
						// The speed is progress plus one, so the lowest speed is 1. The edit view
						// and the saved file change only when the touch ends, while
						// onProgressChanged updates the label as the bar moves.
						mContext.getMainEditViewGroup().setBorderSpeed(seekBar.getProgress() + 1);
						mContext.getMainEditViewGroup().startEffect();
						program.border.speed = seekBar.getProgress() + 1;
						ProgramFileHelper.saveOrdinaryProgramJsonFile(
								mContext, mContext.screen, mContext.filePath,
								mContext.programUUID);
					}

					@Override
					public void onStartTrackingTouch(
							SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(
							SeekBar seekBar, int progress, boolean fromUser) {
						text_speed_value.setText(String.valueOf(progress + 1));
					}
				});
		// Only the area style row gets its listener here. The border and effect rows get theirs
		// from controlBorderChildMenuShow(true), and the next call disables them for now.
		rl_area_style.setOnClickListener(new ProgramSetListener());
		controlBorderChildMenuShow(false);
	}

	/**
	 * One listener class shared by the three rows, routed by view id. Each branch empties
	 * mContext.container and adds the matching pop-up layout before showing the two-stage menu.
	 */
	class ProgramSetListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rl_area_style) {
				mContext.container.removeAllViews();
				mContext.container.addView(mAreaStyleLayout);
				mContext.show_twoStage();
			} else if (v.getId() == R.id.rl_border_style) {
				// Reloads the saved category, refreshes the adapter and selects the saved border.
				// If the saved filename is not in the list, defaultBorderPosition keeps its last
				// value.
				getBordersByPath(program.border.path.toLowerCase().replace("borders/", ""));
				borderStyleListViewAdapter.setmBorderStyleList(mBorderList);
				borderStyleListViewAdapter.notifyDataSetChanged();
				findBorderFromBorderList(program.border.fileName);
				mBorderStyleListView.setSelection(defaultBorderPosition);
				borderStyleListViewAdapter.setmSelecteIndex(defaultBorderPosition);
				mContext.container.removeAllViews();
				mContext.container.addView(mBorderStyleLayout);
				mContext.show_twoStage();
			} else if (v.getId() == R.id.rl_effect) {
				// Finds the effect entry whose "value", as a string, equals the edit view's
				// current effect type. For example, type 2 matches value "2". With no match, index
				// ends at the list size.
				int index = 0;
				for (Map<String, Object> item : effectList) {
					if (item.get("value").toString().equals(String.valueOf(mContext.getMainEditViewGroup().getEffectType())))
						break;
					index++;
				}

				effectListViewAdapter.setmSelecteIndex(index);
				mContext.container.removeAllViews();
				mContext.container.addView(effectStyleLayout);
				mContext.show_twoStage();
			}
		}
	}

	/**
	 * The first page is always a separate ProgramSetFragment, created once and registered on the
	 * activity. The text, picture and clock fragments are reused once made. The activity's text
	 * and picture fragment fields are set to the active ones or null. The styles map as 0 text, 1
	 * picture, 2 clock, 3 text+picture, 4 text+clock and 5 picture+clock.
	 */
	private void initPagerList(int Style) {
		if (list == null) {
			list = new ArrayList<Fragment>();
		}
		if (mProgramSetFragment == null) {
			mProgramSetFragment = new ProgramSetFragment();
			mContext.mProgramSetFragment = mProgramSetFragment;
		}

		switch (Style) {
			case 0:
				if (mTextSetFragment == null) {
					mTextSetFragment = new TextSetFragment();
				}
				mContext.mTextSetFragment = mTextSetFragment;
				mContext.mPictureSetFragment = null;
				list.clear();
				list.add(mProgramSetFragment);
				list.add(mTextSetFragment);
				mContext.mViewPagerAdapter.setFragments(list);
				mContext.mViewPagerAdapter.notifyDataSetChanged();
				break;
			case 1:
				if (mPictureSetFragment == null) {
					mPictureSetFragment = new PictureSetFragment();
				}
				mContext.mTextSetFragment = null;
				mContext.mPictureSetFragment = mPictureSetFragment;
				list.clear();
				list.add(mProgramSetFragment);
				list.add(mPictureSetFragment);
				mContext.mViewPagerAdapter.setFragments(list);
				mContext.mViewPagerAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (mColckSetFragment == null) {
					mColckSetFragment = new ColckSetFragment();
				}
				mContext.mTextSetFragment = null;
				mContext.mPictureSetFragment = null;
				list.clear();
				list.add(mProgramSetFragment);
				list.add(mColckSetFragment);

				mContext.mViewPagerAdapter.setFragments(list);
				mContext.mViewPagerAdapter.notifyDataSetChanged();
				break;
			case 3:
				if (mTextSetFragment == null) {
					mTextSetFragment = new TextSetFragment();
				}
				if (mPictureSetFragment == null) {
					mPictureSetFragment = new PictureSetFragment();
				}
				mContext.mTextSetFragment = mTextSetFragment;
				mContext.mPictureSetFragment = mPictureSetFragment;
				list.clear();
				list.add(mProgramSetFragment);
				list.add(mTextSetFragment);
				list.add(mPictureSetFragment);

				mContext.mViewPagerAdapter.setFragments(list);
				mContext.mViewPagerAdapter.notifyDataSetChanged();
				break;
			case 4:
				if (mTextSetFragment == null) {
					mTextSetFragment = new TextSetFragment();
				}
				if (mColckSetFragment == null) {
					mColckSetFragment = new ColckSetFragment();
				}
				mContext.mTextSetFragment = mTextSetFragment;
				mContext.mPictureSetFragment = null;
				list.clear();
				list.add(mProgramSetFragment);
				list.add(mTextSetFragment);
				list.add(mColckSetFragment);

				mContext.mViewPagerAdapter.setFragments(list);
				mContext.mViewPagerAdapter.notifyDataSetChanged();
				break;
			case 5:
				if (mPictureSetFragment == null) {
					mPictureSetFragment = new PictureSetFragment();
				}
				if (mColckSetFragment == null) {
					mColckSetFragment = new ColckSetFragment();
				}
				mContext.mTextSetFragment = null;
				mContext.mPictureSetFragment = mPictureSetFragment;
				list.clear();
				list.add(mProgramSetFragment);
				list.add(mPictureSetFragment);
				list.add(mColckSetFragment);

				mContext.mViewPagerAdapter.setFragments(list);
				mContext.mViewPagerAdapter.notifyDataSetChanged();
				break;
		}
		// The old tabs are removed before a new adapter is set on the pager. setupWithViewPager
		// then recreates the tabs from the new adapter.
		mContext.mTabLayout.removeAllTabs();
		mViewPagewrAdapter = new ViewPagerAdapter(mContext.mFragmentManager, list, Style);
		mContext.mViewPager.setAdapter(mViewPagewrAdapter);
		// scrollable tab mode
		mContext.mTabLayout.setTabMode(0);
		mContext.mTabLayout.setupWithViewPager(mContext.mViewPager);
	}

	/**
	 * Sets only the area style label, using the same style-to-label mapping as the area click
	 * handler.
	 */
	private void initChangePager(int Style) {
		switch (Style) {
			case 0:
				tv_area_style.setText(mContext.getString(R.string.text));
				break;
			case 1:
				tv_area_style.setText(mContext.getString(R.string.picture));
				break;
			case 2:
				tv_area_style.setText(mContext.getString(R.string.clock));
				break;
			case 3:
				tv_area_style.setText(mContext.getString(R.string.text) + "+"
						+ mContext.getString(R.string.picture));
				break;
			case 4:
				tv_area_style.setText(mContext.getString(R.string.text) + "+"
						+ mContext.getString(R.string.clock));
				break;
			case 5:
				tv_area_style.setText(mContext.getString(R.string.picture)
						+ "+" + mContext.getString(R.string.clock));
				break;
		}
	}

	// Borders
	@SuppressWarnings("static-access")
	private void getBordersByPath(String path) {

		// Points mBorderList at the manager's list for "p", "m" or "t", using an empty list when
		// that list is null. Only the chosen button shows its "on" image. The assignment shares
		// the manager's list object and does not copy it.
		if (path.equals("p")) {
			mBorderList = mBordersManager.borders_p;
			if (mBorderList == null)
				mBorderList = new ArrayList<Map<String, Object>>();
			mBtnP.setImageResource(R.drawable.border_type_single_color_on);
			mBtnM.setImageResource(R.drawable.border_type_double_color_off);
			mBtnT.setImageResource(R.drawable.border_type_full_color_off);
		} else if (path.equals("m")) {
			mBorderList = mBordersManager.borders_m;
			if (mBorderList == null)
				mBorderList = new ArrayList<Map<String, Object>>();
			mBtnP.setImageResource(R.drawable.border_type_single_color_off);
			mBtnM.setImageResource(R.drawable.border_type_double_color_on);
			mBtnT.setImageResource(R.drawable.border_type_full_color_off);
		} else if (path.equals("t")) {
			mBorderList = mBordersManager.borders_t;
			if (mBorderList == null)
				mBorderList = new ArrayList<Map<String, Object>>();
			mBtnP.setImageResource(R.drawable.border_type_single_color_off);
			mBtnM.setImageResource(R.drawable.border_type_double_color_off);
			mBtnT.setImageResource(R.drawable.border_type_full_color_on);
		}
	}

	/**
	 * Showing sets full opacity, attaches new row listeners and enables the speed bar. Hiding sets
	 * half opacity, detaches the listeners and disables the bar. The speed row only changes
	 * opacity.
	 */
	private void controlBorderChildMenuShow(boolean show) {
		if (show) {
			rl_border_style.setAlpha(1f);
			rl_effect.setAlpha(1f);
			rl_effect_speed.setAlpha(1f);
			rl_border_style.setOnClickListener(new ProgramSetListener());
			rl_effect.setOnClickListener(new ProgramSetListener());
			effect_seekbar.setEnabled(true);
		} else {
			rl_border_style.setAlpha(0.5f);
			rl_effect.setAlpha(0.5f);
			rl_effect_speed.setAlpha(0.5f);
			rl_border_style.setOnClickListener(null);
			rl_effect.setOnClickListener(null);
			effect_seekbar.setEnabled(false);
		}
	}

	/**
	 * 重新布局program的宽高，适应不同边框
	 */
	private void relayoutProgramEdit(final boolean borderShow) {
		// Pads the edit view on all four sides by getBorderSize when the border shows, and by zero
		// otherwise. The width passed on for resizing the areas is getOriginalBorderSize over 6,
		// so an original size of 12 gives 2.
		final BorderEfectView borderEfectView = mContext.getMainEditViewGroup();
		borderEfectView.setBorderEnable(borderShow);
		int borderSize = borderEfectView.getBorderSize();
		if (borderShow) {
			borderEfectView.setPadding(borderSize, borderSize, borderSize,
					borderSize);
		} else {
			borderEfectView.setPadding(0, 0, 0, 0);
		}
		drawBorderEfectViewCompleting(borderEfectView, borderShow, borderEfectView.getOriginalBorderSize()/6);
	}
	
	private void drawBorderEfectViewCompleting(final BorderEfectView borderEfectView, final boolean borderShow,
			final int borderSize) {
		// One-shot layout listener. It removes itself first, so each relayout call resizes the
		// areas once, after the new padding has been laid out.
		ViewTreeObserver viewTreeObserver = borderEfectView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				borderEfectView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				mContext.getMainEditViewGroup().startEffect();
				calRelayoutProgramAreaForBorderEnbale(borderShow, borderSize);
			}
		});
	}
	
	private void calRelayoutProgramAreaForBorderEnbale(boolean borderShow,int borderSize){
		// 刷新区域
		List<CustomAreaLinearLayout> customAreaLinearLayouts = mContext
				.getCurrentAreaContainerList();
		// With one area, a shown border shrinks it only when reCalAreaBorder is set. A hidden
		// border always restores the ORIGINAL size.
		if (customAreaLinearLayouts.size() == 1) {
			CustomAreaLinearLayout customAreaLinearLayout = customAreaLinearLayouts
					.get(0);
			if (borderShow) {
				if (mContext.reCalAreaBorder) {
					customAreaLinearLayout.setAreaValueByBorderSize(
							CalAreaValueType.NORMAL, true, borderSize);
				}
			} else {
				customAreaLinearLayout.setAreaValueByBorderSize(
						CalAreaValueType.ORIGINAL, false, borderSize);
			}
		} else if (customAreaLinearLayouts.size() == 2) {
			CurrentAreaOrientation currentAreaOrientation = mContext
					.getAreaOrientation(mContext.getCurrentAreaType());
			CustomAreaLinearLayout customAreaLinearLayout_0 = customAreaLinearLayouts
					.get(0);
			CustomAreaLinearLayout customAreaLinearLayout_1 = customAreaLinearLayouts
					.get(1);
			ProgramArea programArea = null;
			// Picks the area whose size decides the split: the first text area, or the picture
			// area when the type is PICTURE_CLOCK_AREA. When neither exists, the first area is
			// used.
			programAreaTag: for (CustomAreaLinearLayout customAreaLinearLayout : customAreaLinearLayouts) {
				if (customAreaLinearLayout instanceof TextLinearLayout) {
					programArea = customAreaLinearLayout
							.getProgramArea();
					break programAreaTag;
				} else if (customAreaLinearLayout instanceof ImageLinearLayout
						&& mContext.getCurrentAreaType() == CurrentAreaType.PICTURE_CLOCK_AREA) {
					programArea = customAreaLinearLayout
							.getProgramArea();
					break programAreaTag;
				}
			}
			if (programArea == null) { // not text or picture program area
				programArea = customAreaLinearLayout_0.getProgramArea();
			}
			if (borderShow) { // 显示边框
				if (mContext.reCalAreaBorder) {
					switch (currentAreaOrientation) {
						case LEFT_ORIENTATION:
						case RIGHT_ORIENTATION:
							// Left/right split, with a minimum width of 16. For width 40 and
							// border 2, 36 is at least 16, so the first area takes both
							// deductions. For width 19, 15 and 17 give NORMAL. For width 17, 15 is
							// under 16, so the second area takes both deductions.
							if (programArea.width - borderSize * 2 >= 16) {
								customAreaLinearLayout_0
										.setAreaValueByBorderSize(
												CalAreaValueType.TWODEDUCT,
												true, borderSize);
								customAreaLinearLayout_1
										.setAreaValueByBorderSize(
												CalAreaValueType.NODEDUCT,
												true, borderSize);
							} else if (programArea.width - borderSize * 2 < 16
									& programArea.width - borderSize >= 16) {
								customAreaLinearLayout_0
										.setAreaValueByBorderSize(
												CalAreaValueType.NORMAL, true,
												borderSize);
								customAreaLinearLayout_1
										.setAreaValueByBorderSize(
												CalAreaValueType.NORMAL, true,
												borderSize);
							} else if (programArea.width - borderSize < 16) {
								customAreaLinearLayout_0
										.setAreaValueByBorderSize(
												CalAreaValueType.NODEDUCT,
												true, borderSize);
								customAreaLinearLayout_1
										.setAreaValueByBorderSize(
												CalAreaValueType.TWODEDUCT,
												true, borderSize);
							}
							break;
						case TOP_ORIENTATION:
						case BOTTOM_ORIENTATION:
							// Top/bottom split, using the same three cases but measured on height
							// with a minimum of 8. For height 20 and border 3, 14 is at least 8,
							// so the first area takes both deductions.
							if (programArea.height - borderSize * 2 >= 8) { // 上下文字区域可以去掉边框
								customAreaLinearLayout_0
										.setAreaValueByBorderSize(
												CalAreaValueType.TWODEDUCT,
												true, borderSize);
								customAreaLinearLayout_1
										.setAreaValueByBorderSize(
												CalAreaValueType.NODEDUCT,
												true, borderSize);
							} else if (programArea.height - borderSize * 2 < 8
									& programArea.height - borderSize >= 8) {
								customAreaLinearLayout_0
										.setAreaValueByBorderSize(
												CalAreaValueType.NORMAL, true,
												borderSize);
								customAreaLinearLayout_1
										.setAreaValueByBorderSize(
												CalAreaValueType.NORMAL, true,
												borderSize);
							} else if (programArea.height - borderSize < 8) {
								customAreaLinearLayout_0
										.setAreaValueByBorderSize(
												CalAreaValueType.NODEDUCT,
												true, borderSize);
								customAreaLinearLayout_1
										.setAreaValueByBorderSize(
												CalAreaValueType.TWODEDUCT,
												true, borderSize);
							}

							break;
					}
				}
			} else {
				customAreaLinearLayout_0.setAreaValueByBorderSize(
						CalAreaValueType.ORIGINAL, false, borderSize);
				customAreaLinearLayout_1.setAreaValueByBorderSize(
						CalAreaValueType.ORIGINAL, false, borderSize);
			}
		}
		// Listeners are notified even when the area count is neither 1 nor 2. They receive the
		// border width when the border shows and 0 when it is hidden. The activity's refresh
		// listeners run afterwards.
		if (programBorderChanges != null) {
			for (IProgramBorderChange programBorderChange : programBorderChanges) {
				programBorderChange.borderChange(borderShow, borderShow ? borderSize : 0);
			}
		}
		mContext.executeRefreshAreaListener();
	}
	
	/**
	 * Stops at the first entry with an equal filename. borderName must be non-null, and every
	 * entry needs a "filename".
	 */
	private void findBorderFromBorderList(String borderName){
		for (int i = 0; i < mBorderList.size(); i++) {
			Map<String, Object> item = mBorderList.get(i);
			if (borderName.equals(item.get("filename").toString())) {
				defaultBorderMap = item;
				defaultBorderPosition = i;
				break;
			}
		}
	}
	
	/**
	 * Appends without checking for duplicates. The list is cleared whenever the area style
	 * changes.
	 */
	public void setProgramBorderChange(IProgramBorderChange programBorderChange) {
		this.programBorderChanges.add(programBorderChange);
	}

	/**
	 * Each area must keep at least 16 in width and 8 in height after the border is removed on both
	 * sides. One area on a 64x16 screen with border 4 passes (56 and 8). With border 5 the height
	 * is 6, so it fails with a toast.
	 */
	private boolean canAddBorder(int borderWidth) {
		if (mContext.getCurrentAreaContainerList().size() == 1) {
			if (mContext.getScreenWidth() - borderWidth * 2 < 16) {
				Toast.makeText(mContext,
						mContext.getString(R.string.could_not_add_border),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (mContext.getScreenHeight() - borderWidth * 2 < 8) {
				Toast.makeText(mContext,
						mContext.getString(R.string.could_not_add_border),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			CurrentAreaOrientation currentAreaOrientation = mContext
					.getAreaOrientation(mContext.getCurrentAreaType());
			switch (currentAreaOrientation) {
				case LEFT_ORIENTATION:
				case RIGHT_ORIENTATION:
					// Side-by-side areas share the width, so 16 is needed per area. Two areas on a
					// width of 40 with border 5 leave 30, which is less than 32, so the border is
					// refused.
					if (mContext.getScreenWidth() - borderWidth * 2 < mContext
							.getCurrentAreaContainerList().size() * 16) {
						Toast.makeText(mContext,
								mContext.getString(R.string.could_not_add_border),
								Toast.LENGTH_SHORT).show();
						return false;
					}
					if (mContext.getScreenHeight() - borderWidth * 2 < 8) {
						Toast.makeText(mContext,
								mContext.getString(R.string.could_not_add_border),
								Toast.LENGTH_SHORT).show();
						return false;
					}

					break;
				case TOP_ORIENTATION:
				case BOTTOM_ORIENTATION:
					if (mContext.getScreenWidth() - borderWidth * 2 < 16) {
						Toast.makeText(mContext,
								mContext.getString(R.string.could_not_add_border),
								Toast.LENGTH_SHORT).show();
						return false;
					}
					// Stacked areas share the height, so 8 is needed per area. An orientation
					// outside the four cases passes the check.
					if (mContext.getScreenHeight() - borderWidth * 2 < mContext
							.getCurrentAreaContainerList().size() * 8) {
						Toast.makeText(mContext,
								mContext.getString(R.string.could_not_add_border),
								Toast.LENGTH_SHORT).show();
						return false;
					}

					break;
			}
		}
		return true;
	}
	
}
