/*
 * Builds a settings panel for the border of the program now being edited, and writes every choice
 * straight into that program's Border object. The constructor finds that program and inflates the
 * layout. initView then fills in the border thumbnail, effect name and speed, and enables or dims
 * the controls to match the on/off switch. Tapping the effects or border row slides the main panel
 * out and a list in; picking an item updates the Border, and the back arrow slides the list out
 * again. Changing the switch or the border image also asks ProgramSetting to rebuild the program
 * and its areas inside the given RelativeLayout.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.simplecolorprogram.edit.Border;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.view.CustomSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramBorderSettingView extends LinearLayout {

	private LinearLayout mLltBasicMain;
	private LinearLayout mLltHead;
	private LinearLayout mLltSubHead;

	private ImageView mImgGoBack;
	private TextView mTxtHeadTitle;

	private CustomSwitch mSwitchUse; // 是否使用边框
	private LinearLayout mLltEffectsSetting; // 特效设置
	private LinearLayout mLltSpeedSetting; // 速度设置
	private LinearLayout mLltBorderSetting; // 边框类型设置
	private SeekBar mSeekSpeed; // 速度选择器

	private View mContentView;
	/**
	 * Screen that owns the programs; its editProgramID picks which program this panel edits, and
	 * its width and height bound the border size.
	 */
	private SingleColorScreen mScreen;
	/**
	 * Program being edited; each listener changes mProgram.border in place instead of working on a
	 * copy.
	 */
	private Program mProgram;

	private Context mContext;
	/**
	 * Each item holds an Integer under "value" and a String under "name", both taken from matching
	 * resource arrays.
	 */
	private List<Map<String, Object>> mEffectsList; // 特效列表数据
	/**
	 * Points at one of BordersManager's shared static lists, not a copy. Items are read by the
	 * keys "filename", "path", "resource", "value" (a Bitmap) and "height".
	 */
	private List<Map<String, Object>> mBorderList; // 边框列表数据

	private LinearLayout mLltEffectsList;
	private ListView mListEffects;
	private BaseAdapter mEffectsAdapter; // 特效列表数据适配器

	private LinearLayout mLltBorderList;
	private ListView mListBorder;
	private BaseAdapter mBorderAdapter; // 边框数据适配器
	private ImageView mBtnP;
	private ImageView mBtnM;
	private ImageView mBtnT;

	/**
	 * Slide animations: the "next" pair runs when a sub-list opens and the "prev" pair runs when
	 * it closes.
	 */
	private Animation mNextShow;
	private Animation mNextHidden;
	private Animation mPrevShow;
	private Animation mPrevHidden;

	/**
	 * Display density, used to turn dp sizes into pixels.
	 */
	private float mScreenScale;
	private int mItemHeight;
	private int mItemMargin;

	private BordersManager mBordersManager;
	private ProgramSetting mProgramSetting;

	/**
	 * Container passed on to ProgramSetting so it can redraw the program after a border change.
	 */
	private RelativeLayout mContent;

	public ProgramBorderSettingView(Context context, SingleColorScreen screen,
			RelativeLayout _content) {
		super(context);
		mContext = context;
		mScreen = screen;

		// Returns early and leaves the view empty, so initView never runs and every view field
		// stays null.
		if (mScreen == null || mScreen.programs == null) {
			return;
		}

		// Finds the program whose programID equals editProgramID. If none matches, mProgram stays
		// null and the controls are never set up.
		for (Program program : mScreen.programs) {
			if (program.programID == mScreen.editProgramID) {
				mProgram = program;
				break;
			}
		}

		mProgramSetting = ProgramSetting.getInstance();

		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no parent, so the root's XML layout params are dropped; they are set to
		// fill the parent right after.
		mContentView = inflater.inflate(R.layout.program_border_setting, null);

		mContentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(mContentView);
		mContent = _content;

		if (mScreen != null && mProgram != null) {
			mScreenScale = context.getResources().getDisplayMetrics().density;
			// dp to px with rounding: at density 1.5, 50 dp gives 75.5, which is cut to 75 px.
			mItemHeight = (int) (50 * mScreenScale + 0.5);
			mItemMargin = (int) (15 * mScreenScale + 0.5);

			initView();
		}
	}

	private void initView() {
		mNextShow = AnimationUtils.loadAnimation(mContext, R.anim.next_show);
		mNextHidden = AnimationUtils.loadAnimation(mContext, R.anim.next_hidden);
		mPrevShow = AnimationUtils.loadAnimation(mContext, R.anim.prev_show);
		mPrevHidden = AnimationUtils
				.loadAnimation(mContext, R.anim.prev_hidden);

		mBordersManager = BordersManager.getInstance(mContext);

		mLltBasicMain = (LinearLayout) mContentView
				.findViewById(R.id.lltBasicMain);
		mLltHead = (LinearLayout) mContentView.findViewById(R.id.lltHead);
		mLltSubHead = (LinearLayout) mContentView
				.findViewById(R.id.lltSubHead);

		mImgGoBack = (ImageView) mContentView.findViewById(R.id.imgGoBack);
		mTxtHeadTitle = (TextView) mContentView
				.findViewById(R.id.txtHeadTitle);

		mLltEffectsSetting = (LinearLayout) mContentView
				.findViewById(R.id.lltEffectsSetting);
		mLltSpeedSetting = (LinearLayout) mContentView
				.findViewById(R.id.lltSpeedSetting);
		mLltBorderSetting = (LinearLayout) mContentView
				.findViewById(R.id.lltBorderSetting);

		mSwitchUse = (CustomSwitch) mContentView.findViewById(R.id.switchUse);
		mSwitchUse.setOnCheckedChangeListener(new OnUseCheckedChangedListener());

		mSeekSpeed = (SeekBar) mContentView.findViewById(R.id.seekSpeed);

		// Must run before loadBorderSettingInfo, because loadEffectsInfo walks mEffectsList to
		// find the effect's name.
		loadEffectsData();
		loadBorderSettingInfo();

		// Runs after loadBorderSettingInfo because getBorderBitmap sets the switch from
		// border.showBorder, so the controls are enabled or dimmed to match the saved state.
		setViewEnable(mSwitchUse.isChecked());
	}

	// 显示边框设置信息
	private void loadBorderSettingInfo() {
		loadBorderTypeInfo();
		loadEffectsInfo();
		loadSpeedInfo();
	}

	// 显示边框
	private void loadBorderTypeInfo() {
		// A null result, from a non-asset source or a failed read, leaves the thumbnail's size and
		// background unchanged.
		Bitmap bitmapBorder = getBorderBitmap();
		if (bitmapBorder != null) {
			ImageView borderType = (ImageView) mContentView
					.findViewById(R.id.borderType);

			// The thumbnail is 64 dp wide, and its height is one third of the bitmap's height in
			// dp. At density 2 with a 48 px tall bitmap: width 128 px, height 48/3 = 16, times 2 =
			// 32 px.
			int w = (int) (64 * mScreenScale + 0.5);
			int h = (int) (bitmapBorder.getHeight() / 3 * mScreenScale + 0.5);

			ViewGroup.LayoutParams layoutParams = borderType.getLayoutParams();
			layoutParams.width = w;
			layoutParams.height = h;
			borderType.setLayoutParams(layoutParams);

			Drawable drawable = new BitmapDrawable(bitmapBorder);
			borderType.setBackgroundDrawable(drawable);
		}
	}

	// 获取边框图片
	private Bitmap getBorderBitmap() {
		Bitmap bitmapBorder = null;

		// The file is found by joining path and fileName with "/", for example "borders/p" plus
		// "a.png".
		Border b = mProgram.border;
		String pathName = b.path + "/" + b.fileName;
		// Besides loading the bitmap, this also syncs the on/off switch with border.showBorder
		// each time the thumbnail is refreshed.
		mSwitchUse.setChecked(b.showBorder);

		// Only ASSETS borders are decoded here; any other resource type returns null. An
		// IOException is ignored and also gives null.
		switch (b.resource) {
		case ASSETS: {
			try {
				InputStream stream = mContext.getAssets().open(pathName);
				bitmapBorder = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (IOException e) {
			}

			break;
		}
		default:
			break;
		}
		return bitmapBorder;
	}

	// 加载边框特效
	private void loadEffectsInfo() {
		Border b = mProgram.border;
		int effects = b.effects;
		String effectsName = "";
		// No break: if two entries share a value, the last one's name is shown. If none matches,
		// the label is set to an empty string.
		for (Map<String, Object> item : mEffectsList) {
			int value = ((Integer) item.get("value")).intValue();
			if (value == effects) {
				effectsName = item.get("name").toString();
			}
		}
		TextView txtEffectsName = (TextView) mContentView
				.findViewById(R.id.txtEffectsName);
		txtEffectsName.setText(effectsName);
	}

	// 加载边框播放速度
	private void loadSpeedInfo() {
		int progress = mProgram.border.speed;
		// Speed is stored starting at 1 while the SeekBar starts at 0, so speed 3 shows as
		// progress 2 and the listener adds 1 back.
		mSeekSpeed.setProgress(progress - 1);
		mSeekSpeed
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Writes the speed straight to the border on every change, whether from
						// the user or from code, including the setProgress call above if it
						// changes the value.
						mProgram.border.speed = progress + 1;
					}
				});
	}

	/**
	 * Reverses hiddenBasic: main panel and header slide back in, and the sub-header slides out.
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
	 * Moves from the main panel to a sub-list: main panel and header slide out, and the sub-header
	 * with the back arrow and title slides in.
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
	 * Runs on each tap of the effects row, building a new adapter each time before showing the
	 * list.
	 */
	private void loadEffects() {
		mLltEffectsList = (LinearLayout) mContentView
				.findViewById(R.id.lltEffectsList);
		mListEffects = (ListView) mContentView.findViewById(R.id.listEffects);

		mEffectsAdapter = new EffectsAdapter();
		mListEffects.setAdapter(mEffectsAdapter);
		mListEffects.setOnItemClickListener(new OnEffectsItemsClickListener());

		showEffects();
	}

	// 加载特效数据
	private void loadEffectsData() {
		mEffectsList = new ArrayList<Map<String, Object>>();
		String[] borderEffectsName = mContext.getResources().getStringArray(
				R.array.border_effects_name);
		int[] borderEffectsValue = mContext.getResources().getIntArray(
				R.array.border_effects_value);
		// Names and values are paired by index, so both resource arrays must have the same order.
		// A values array shorter than the names array would throw.
		for (int i = 0; i < borderEffectsName.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("value", borderEffectsValue[i]);
			item.put("name", borderEffectsName[i]);
			mEffectsList.add(item);
		}
	}

	private void showEffects() {
		hiddenBasic();
		mTxtHeadTitle.setText(mContext.getResources().getString(
				R.string.effects_title));
		mLltEffectsList.startAnimation(mNextShow);
		mLltEffectsList.setVisibility(View.VISIBLE);
		// Each show method swaps in a back listener for its own list, so the one back arrow always
		// closes whichever list is open.
		mImgGoBack
				.setOnClickListener(new OnBackClickListener(SETTING_TYPE.EFFECTS));
	}

	private void hiddenEffects() {
		showBasic();
		mLltEffectsList.startAnimation(mPrevHidden);
		mLltEffectsList.setVisibility(View.GONE);
	}

	/**
	 * 加载边框
	 */
	private void loadBorder() {
		mLltBorderList = (LinearLayout) mContentView
				.findViewById(R.id.lltBorderList);
		mListBorder = (ListView) mContentView.findViewById(R.id.listBorder);
		// Lowercases the stored folder and strips the "borders/" prefix to get the type key, for
		// example "Borders/P" becomes "p".
		String filePath = mProgram.border.path.toLowerCase().replace(
				"borders/", "");

		mBtnP = (ImageView) mContentView.findViewById(R.id.btnP); // P类型边框
		mBtnM = (ImageView) mContentView.findViewById(R.id.btnM); // M类型边框
		mBtnT = (ImageView) mContentView.findViewById(R.id.btnT); // T类型边框

		getBordersByPath(filePath);

		mBorderAdapter = new BorderAdapter();
		mListBorder.setAdapter(mBorderAdapter);

		mListBorder.setOnItemClickListener(new OnBorderItemsClickListener());

		// P类型边框
		mBtnP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBordersByPath("p");
				mBorderAdapter.notifyDataSetChanged();
			}
		});

		// M类型边框
		mBtnM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBordersByPath("m");
				mBorderAdapter.notifyDataSetChanged();
			}
		});

		// T类型边框
		mBtnT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBordersByPath("t");
				mBorderAdapter.notifyDataSetChanged();
			}
		});

		// 初始化边框列表
		String fileName = mProgram.border.fileName;
		// Finds the row of the current file by name only. position stays -1 when no row matches.
		int position = -1;
		for (int i = 0; i < mBorderList.size(); i++) {
			Map<String, Object> item = mBorderList.get(i);
			String filename = item.get("filename").toString();
			if (filename.equals(fileName)) {
				position = i;
				break;
			}
		}
		// Scrolls so the row above the current border is at the top, keeping the current one in
		// view just below it.
		mListBorder.setSelection(position - 1); // 滚动条定位

		showBorder();
	}

	/**
	 * 获取边框列表数据
	 */
	private void getBordersByPath(String type) {
		// Points mBorderList at the matching shared list, with an empty list if that one is null,
		// and lights up only the chosen type button. Any other type leaves mBorderList and the
		// button images as they were.
		if (type.equals("p")) {
			mBorderList = BordersManager.borders_p;
			if (mBorderList == null) {
				mBorderList = new ArrayList<Map<String, Object>>();
			}
			mBtnP.setImageResource(R.drawable.border_type_single_color_on);
			mBtnM.setImageResource(R.drawable.border_type_double_color_off);
			mBtnT.setImageResource(R.drawable.border_type_full_color_off);
		} else if (type.equals("m")) {
			mBorderList = BordersManager.borders_m;
			if (mBorderList == null) {
				mBorderList = new ArrayList<Map<String, Object>>();
			}
			mBtnP.setImageResource(R.drawable.border_type_single_color_off);
			mBtnM.setImageResource(R.drawable.border_type_double_color_on);
			mBtnT.setImageResource(R.drawable.border_type_full_color_off);
		} else if (type.equals("t")) {
			mBorderList = BordersManager.borders_t;
			if (mBorderList == null) {
				mBorderList = new ArrayList<Map<String, Object>>();
			}
			mBtnP.setImageResource(R.drawable.border_type_single_color_off);
			mBtnM.setImageResource(R.drawable.border_type_double_color_off);
			mBtnT.setImageResource(R.drawable.border_type_full_color_on);
		}
	}

	// 边框列表
	private class BorderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads whatever list mBorderList points at now, so after a type button swaps the
			// list, notifyDataSetChanged is enough to redraw.
			return mBorderList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mBorderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgBorder = null;
			TextView txtBorderType = null;
			LinearLayout lltParent = null;

			// A new row is a horizontal LinearLayout: a weight-1 LinearLayout holding the
			// ImageView, then a TextView on the right.
			if (convertView == null) {
				lltParent = new LinearLayout(mContext);
				lltParent.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
				lltParent.setOrientation(LinearLayout.HORIZONTAL);
				lltParent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				LinearLayout lltImage = new LinearLayout(mContext);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				lltImage.setLayoutParams(layoutParams);
				lltImage.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				imgBorder = new ImageView(mContext);
				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				imgBorder.setLayoutParams(imgParams);
				imgBorder.setAlpha(0.8f);
				imgBorder.setScaleType(ImageView.ScaleType.FIT_XY);
				lltImage.addView(imgBorder);

				lltParent.addView(lltImage);

				txtBorderType = new TextView(mContext);
				LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				txtBorderType.setLayoutParams(txtParams);
				txtBorderType.setTextColor(Color.parseColor("#999999"));
				lltParent.addView(txtBorderType);
			} else {
				// A recycled row's children are found by their class's simple name, lowercased.
				// The image is always the first child of the inner LinearLayout.
				lltParent = (LinearLayout) convertView;
				for (int i = 0; i < lltParent.getChildCount(); i++) {
					View childView = lltParent.getChildAt(i);
					if (childView.getClass().getSimpleName().toLowerCase()
							.equals("textview")) {
						txtBorderType = (TextView) childView;
					} else if (childView.getClass().getSimpleName()
							.toLowerCase().equals("linearlayout")) {
						LinearLayout lltImgChild = (LinearLayout) childView;
						imgBorder = (ImageView) lltImgChild.getChildAt(0);
					}
				}
			}

			Map<String, Object> item = getItem(position);
			String fileName = item.get("filename").toString();
			String path = item.get("path").toString();
			Bitmap bitmapBorder = (Bitmap) item.get("value");
			int height = (Integer) item.get("height");
			// The label shows height divided by 6, using integer division: a 48 px bitmap shows
			// "8", and a 50 px one also shows "8".
			txtBorderType.setText(String.valueOf(height / 6));

			int w = (int) (64 * mScreenScale + 0.5);
			int h = (int) (height / 3 * mScreenScale + 0.5);
			// Uses the same size rule as the main thumbnail and makes a new scaled bitmap from the
			// stored one each time the row is drawn.
			bitmapBorder = Bitmap.createScaledBitmap(bitmapBorder, w, h, true);
			imgBorder.setImageBitmap(bitmapBorder);

			// A row is highlighted only when both fileName and path match the program's border,
			// since names can repeat across type folders.
			if (mProgram.border.fileName.equals(fileName)
					&& mProgram.border.path.equals(path)) {
				lltParent.setBackgroundColor(mContext.getResources().getColor(
						R.color.listview_focused)); // 设置边框选中后高亮效果
			} else {
				lltParent.setBackgroundResource(R.drawable.listview_selector);
			}

			lltParent.setPadding(mItemMargin, 0, mItemMargin, 0);

			return lltParent;
		}

	}

	private class OnBorderItemsClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> item = (Map<String, Object>) mBorderAdapter
					.getItem(position);
			String fileName = item.get("filename").toString();
			Border.BORDER_RESOURCE resource = (Border.BORDER_RESOURCE) item
					.get("resource");
			String path = item.get("path").toString();

			// Loads the bitmap again from its source instead of using the list's cached one, and
			// then checks it against the screen size.
			Bitmap bitmapBorder = BorderSetting.getBorderBitmap(mContext,
					resource, path, fileName);
			boolean hasAdd = canAddBorder(bitmapBorder.getHeight());
			if (hasAdd) {
				hiddenBorder();
				// Border fields are set before reSetProgram so the rebuild uses the new image. The
				// list closes first, and the thumbnail is refreshed last.
				mProgram.border.fileName = fileName;
				mProgram.border.path = path;
				mProgram.border.resource = resource;
				mProgram.border.borderBitmap = bitmapBorder;
				mProgramSetting.reSetProgram(mScreen, mContent, getContext());
				mProgramSetting.reSetProgramAreas(mScreen, mContent,
						getContext());
				loadBorderTypeInfo();
			} else {
				// If the border is too thick, the Border is left unchanged and the list stays
				// open.
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.could_not_add_border),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void showBorder() {
		hiddenBasic();
		mTxtHeadTitle.setText(mContext.getResources().getString(
				R.string.border_setting_title));
		mLltBorderList.startAnimation(mNextShow);
		mLltBorderList.setVisibility(View.VISIBLE);
		mImgGoBack
				.setOnClickListener(new OnBackClickListener(SETTING_TYPE.BORDER));
	}

	private void hiddenBorder() {
		showBasic();
		mLltBorderList.startAnimation(mPrevHidden);
		mLltBorderList.setVisibility(View.GONE);
	}

	private class OnSettingClickListener implements OnClickListener {
		private SETTING_TYPE mType;

		public OnSettingClickListener(SETTING_TYPE type) {
			mType = type;
		}

		@Override
		public void onClick(View v) {
			// Each tap rebuilds the chosen list and slides it in. While the border is switched
			// off, setViewEnable removes these listeners.
			switch (mType) {
			case EFFECTS:
				loadEffects();
				break;
			case BORDER:
				loadBorder();
				break;
			default:
				break;
			}
		}
	}

	private enum SETTING_TYPE {
		EFFECTS, BORDER
	}

	private class OnBackClickListener implements OnClickListener {
		private SETTING_TYPE mType;

		public OnBackClickListener(SETTING_TYPE type) {
			mType = type;
		}

		@Override
		public void onClick(View v) {
			switch (mType) {
			case EFFECTS:
				hiddenEffects();
				break;
			case BORDER:
				hiddenBorder();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies the on/off switch to the border. Turning it on is allowed only if the border image
	 * fits, and turning it off always succeeds.
	 */
	private class OnUseCheckedChangedListener implements
			CustomSwitch.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CustomSwitch buttonView, boolean isChecked) {
			// Loads the bitmap only if it is missing, because the fit check below needs its
			// height.
			if (mProgram.border.borderBitmap == null) {
				Bitmap bitmapBorder = BorderSetting.getBorderBitmap(mContext,
						mProgram.border.resource, mProgram.border.path,
						mProgram.border.fileName);
				mProgram.border.borderBitmap = bitmapBorder;
			}
			if (isChecked) {
				boolean hasAdd = canAddBorder(mProgram.border.borderBitmap
						.getHeight());
				if (hasAdd) {
					mProgram.border.showBorder = isChecked;
					mProgramSetting
							.reSetProgram(mScreen, mContent, getContext());
					mProgramSetting.reSetProgramAreas(mScreen, mContent,
							getContext());
					setViewEnable(isChecked);
				} else {
					// Unchecks the switch and leaves border.showBorder as it was, so a refused
					// change does not rebuild the program.
					mSwitchUse.setChecked(false);
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.could_not_add_border),
							Toast.LENGTH_LONG).show();
				}
			} else {
				mProgram.border.showBorder = isChecked;
				mProgramSetting.reSetProgram(mScreen, mContent, getContext());
				mProgramSetting.reSetProgramAreas(mScreen, mContent,
						getContext());
				setViewEnable(isChecked);
			}
		}

	}

	/**
	 * 判断边框是否能添加到节目中
	 * 
	 * @param height
	 *            边框宽度（边框图片高度）
	 */
	private boolean canAddBorder(int height) {
		// The image height is the border thickness, used on both sides. On a 64x32 screen a height
		// of 16 leaves 32 by 0, which fails the 8 minimum; a height of 8 leaves 48 by 16, which
		// passes.
		boolean state = false;

		int screenWidth = mScreen.screenWidth;
		int screenHeight = mScreen.screenHeight;

		if ((screenWidth - height * 2) >= 16 // 去掉左右边框后宽度至少16
				&& (screenHeight - height * 2) >= 8) { // 去掉上下边框后高度至少8
			state = true;
		}

		return state;
	}

	private void setViewEnable(boolean enable) {
		// Turning on attaches new tap listeners to the effects and border rows and enables the
		// speed bar. Turning off removes the listeners, disables the bar, and dims all three rows
		// to half opacity.
		if (enable) {
			mLltEffectsSetting.setOnClickListener(new OnSettingClickListener(
					SETTING_TYPE.EFFECTS));
			mLltBorderSetting.setOnClickListener(new OnSettingClickListener(
					SETTING_TYPE.BORDER));
			mSeekSpeed.setEnabled(true);
			mLltEffectsSetting.setAlpha(1.0f);
			mLltSpeedSetting.setAlpha(1.0f);
			mLltBorderSetting.setAlpha(1.0f);
		} else {
			mLltEffectsSetting.setOnClickListener(null);
			mLltBorderSetting.setOnClickListener(null);
			mSeekSpeed.setEnabled(false);
			mLltEffectsSetting.setAlpha(0.5f);
			mLltSpeedSetting.setAlpha(0.5f);
			mLltBorderSetting.setAlpha(0.5f);
		}
	}

	// 特效列表数据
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
			TextView txtEffectsName = null;
			LinearLayout lltParent = null;

			// A new row is a LinearLayout with a single TextView, so a recycled row's first child
			// is always that label.
			if (convertView == null) {
				lltParent = new LinearLayout(mContext);
				lltParent.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
				lltParent.setOrientation(LinearLayout.HORIZONTAL);
				lltParent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				txtEffectsName = new TextView(mContext);
				txtEffectsName.setTextColor(Color.parseColor("#333333"));
				txtEffectsName.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				lltParent.addView(txtEffectsName);
			} else {
				lltParent = (LinearLayout) convertView;
				txtEffectsName = (TextView) lltParent.getChildAt(0);
			}

			Map<String, Object> item = getItem(position);
			txtEffectsName.setText(item.get("name").toString());

			int effects = (Integer) item.get("value");
			// Highlights the row whose value equals the border's current effect.
			if (effects == mProgram.border.effects) {
				lltParent.setBackgroundColor(mContext.getResources().getColor(
						R.color.listview_focused)); // 设置选中后高亮效果
			} else {
				lltParent.setBackgroundResource(R.drawable.listview_selector);
			}

			lltParent.setPadding(mItemMargin, 0, mItemMargin, 0);

			return lltParent;
		}

	}

	private class OnEffectsItemsClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> item = (Map<String, Object>) mEffectsAdapter
					.getItem(position);
			// Saves the chosen value, refreshes the effect name on the main panel, and then slides
			// the list out.
			mProgram.border.effects = (Integer) item.get("value");
			loadEffectsInfo();
			hiddenEffects();
		}

	}

}
