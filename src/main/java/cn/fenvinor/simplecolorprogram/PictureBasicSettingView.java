/*
 * Provides the picture settings panel for one image area of a program. It shows a strip of
 * thumbnails of the area's images and, for the image currently displayed, its effect, speed, stop
 * time and clear flag. The constructor inflates the layout and starts LoadImageTask, which decodes
 * thumbnails off the UI thread, drops images whose files are gone, and then wires the strip, the
 * operation grid and their buttons. Tapping a settings row slides in a sub-panel and turns off
 * swiping on the host pager; the back button reverses both. Edits are written into the displayed
 * image's Effects and saved through the hosting ProgramActivity, whose fields are read by casting
 * the context. The move and delete methods change mImageList and mImageArea.images at the same
 * positions so the two lists stay aligned index for index.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.simplecolorprogram.edit.Effects;
import cn.fenvinor.simplecolorprogram.edit.Image;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.CustomViewPager;

import com.fenvinor.applibs.common.util.ImageCompress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Added to its host as a full-size vertical LinearLayout holding the inflated panel; the header,
 * back button and pager it drives belong to the parent view passed in.
 */
public class PictureBasicSettingView extends LinearLayout {
	/**
	 * Result code handed to OnImageAddListener.imageAdd when the user asks for a new image;
	 * addImage sends it only while fewer than 10 thumbnails are loaded.
	 */
	public static final int PIC_ADD = 10010;

	/**
	 * Implemented by the host to start adding an image; it receives PIC_ADD and this view, whose
	 * public reLoadImages appends a decoded bitmap to the strip.
	 */
	public interface OnImageAddListener {
		public void imageAdd(int resultCode, PictureBasicSettingView view);
	}

	private Context mContext;
	/**
	 * Parent screen whose header, sub-header, back button and pager this panel shows, hides and
	 * rewires; without it the constructor stops right after inflating.
	 */
	private View mParentView;
	/**
	 * Set to this at the end of the constructor and passed to the add-image listener from inside
	 * the inner classes.
	 */
	private PictureBasicSettingView mPictureBasicSettingView;
	private View mContentView;
	private ImageArea mImageArea;
	private CustomAreaView mCustomAreaView;

	private LinearLayout mLltBasicMain;
	private LinearLayout mLltEffectsSetting;
	private LinearLayout mLltSpeedSetting;
	private LinearLayout mLltStopSetting;
	private LinearLayout mLltClearSetting;
	private CustomSwitch mClear;
	private LinearLayout mLltStopList;
	private LinearLayout mLltSpeedList;
	private LinearLayout mLltEffectsList;
	private LinearLayout mLltImageList;
	private LinearLayout mLltHead;
	private ListView mListEffects;
	private TextView mTxtStopValue;
	private SeekBar mSeekStop;
	private TextView mTxtSpeedValue;
	private SeekBar mSeekSpeed;
	private BaseAdapter mEffectsAdapter;
	/**
	 * One map per effect with keys "value" and "name", in resource order; looked up by value to
	 * name the current effect and by position when a row is tapped.
	 */
	private List<Map<String, Object>> mEffectsList;
	/**
	 * Position of the displayed image's effect in mEffectsList; it equals the list size when the
	 * value has no match.
	 */
	private int mEffectsPosition;
	private CustomViewPager mCustomViewPager;
	private TextView mTxtHeadTitle;
	private TextView mTxtSpeed;
	private LinearLayout mLltSubHead;
	private ImageView mStopSubstract;
	private ImageView mStopAdd;
	private ImageView mSpeedSubtract;
	private ImageView mSpeedAdd;
	private ImageView mImgGoBack;
	private Animation mNextShow;
	private Animation mNextHidden;
	private Animation mPrevShow;
	private Animation mPrevHidden;
	/**
	 * Thumbnail entries with keys "id" and "bitmap"; position i is meant to describe
	 * mImageArea.images at position i.
	 */
	private List<Map<String, Object>> mImageList;
	private BaseAdapter mImagesAdapter;
	private GridView mGvImages;
	private FrameLayout mImageNew;
	private FrameLayout mImageMoveUp;
	private FrameLayout mImageMoveDown;
	private FrameLayout mImageDelete;
	private ImageView mImageAdd;
	/**
	 * Entries chosen in multi-select mode; membership is tested with map equality, so it compares
	 * id and bitmap.
	 */
	private List<Map<String, Object>> mSelectItems;
	/**
	 * True after a long press on the grid until the selection empties or is cleared; switches the
	 * grid between single and multiple selection.
	 */
	private boolean mMoreSelectStatus = false;
	/**
	 * Grid position selected in single-select mode, or -1 for none; move and delete act on it.
	 */
	private int mImageIndex = -1;
	private LinearLayout mListImage;
	/**
	 * Window size in pixels; used as the maximum decode bounds for thumbnails and to size grid
	 * cells.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	/**
	 * Strip thumbnail side and the left margin between thumbnails, both in pixels.
	 */
	private int mImageWidth;
	private int mImageMargin;
	/**
	 * Effect, speed and stop of the displayed image, kept so the sub-panels open at these values
	 * and the effect list can highlight the current row.
	 */
	private int mOldEffects;
	private int mOldSpeed;
	private int mOldStop;
	private float mScale;
	/**
	 * Effect row height and horizontal padding, in pixels.
	 */
	private int mItemHeight;
	private int mItemMargin;

	public PictureBasicSettingView(Context context, ProgramArea area,
			View parentView, CustomAreaView customAreaView) {
		super(context);
		mContext = context;
		mParentView = parentView;
		mImageArea = (ImageArea) area;
		mCustomAreaView = customAreaView;
		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflate = LayoutInflater.from(mContext);
		mContentView = inflate.inflate(R.layout.pictrue_basic_setting, null);
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.addView(mContentView);

		// With no parent view or area the panel stays an inflated but inert layout: none of the
		// fields below is set and no task starts.
		if (mParentView == null || mImageArea == null) {
			return;
		}
		// Dimensions are dp values rounded to pixels; at density 2.0 the item height is (int)
		// 100.5 = 100 px, the item margin 30, the thumbnail margin 20 and the thumbnail width 120.
		mScale = context.getResources().getDisplayMetrics().density;
		mItemHeight = (int) (50 * mScale + 0.5);
		mItemMargin = (int) (15 * mScale + 0.5);
		mImageMargin = (int) (10 * mScale + 0.5);
		mImageWidth = (int) (60 * mScale + 0.5);

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowWidth = wm.getDefaultDisplay().getWidth();
		mWindowHeight = wm.getDefaultDisplay().getHeight();

		initView();

		mPictureBasicSettingView = this;
	}

	/**
	 * Loads the slide animations, looks up controls in this panel and in the parent, wires the
	 * effect and speed rows, fills the effect table and the labels for the displayed image, then
	 * hides the strip behind a loading view until LoadImageTask finishes. The stop row gets its
	 * listener in checkSingleEffects, because some effects disable it.
	 */
	private void initView() {
		mNextShow = AnimationUtils.loadAnimation(mContext, R.anim.next_show);
		mNextHidden = AnimationUtils
				.loadAnimation(mContext, R.anim.next_hidden);
		mPrevShow = AnimationUtils.loadAnimation(mContext, R.anim.prev_show);
		mPrevHidden = AnimationUtils.loadAnimation(mContext, R.anim.prev_hidden);
		mLltBasicMain = (LinearLayout) mContentView
				.findViewById(R.id.lltBasicMain);
		mLltHead = (LinearLayout) mParentView.findViewById(R.id.lltHead);
		mLltSubHead = (LinearLayout) mParentView.findViewById(R.id.lltSubHead);
		mImgGoBack = (ImageView) mParentView.findViewById(R.id.imgGoBack);
		mTxtHeadTitle = (TextView) mParentView.findViewById(R.id.txtHeadTitle);
		mCustomViewPager = (CustomViewPager) mParentView
				.findViewById(R.id.viewPage);
		mLltEffectsSetting = (LinearLayout) mContentView
				.findViewById(R.id.lltEffectsSetting);
		mLltEffectsSetting.setOnClickListener(new OnSettingClickListener(
				SETTING_TYPE.EFFECTS));
		mLltSpeedSetting = (LinearLayout) mContentView
				.findViewById(R.id.lltSpeedSetting);
		mLltSpeedSetting.setOnClickListener(new OnSettingClickListener(
				SETTING_TYPE.SPEED));
		mLltStopSetting = (LinearLayout) mContentView
				.findViewById(R.id.lltStopSetting);

		mClear = (CustomSwitch) mContentView.findViewById(R.id.switchClear);
		mLltClearSetting = (LinearLayout) mContentView
				.findViewById(R.id.lltClearSetting);

		// The effect table must be filled before loadImageSettingInfo, which looks up the effect
		// name in it.
		loadEffectsData();
		loadImageSettingInfo(mImageArea.imageIndex);
		// The list is created before the task starts, because the task fills it when it finishes.
		mImageList = new ArrayList<Map<String, Object>>();

		// The strip stays hidden and the loading view visible until onPostExecute swaps them back.
		mContentView.findViewById(R.id.hsclImage).setVisibility(View.GONE);
		mContentView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		LoadImageTask loadImageTask = new LoadImageTask();
		loadImageTask.execute();
	}

	/**
	 * Shows the settings of the image at index, makes it the displayed image, appends its
	 * thumbnail entry, then rebuilds the strip, scrolls to it and refreshes the grid; a null
	 * bitmap changes nothing. The entry goes to the end of mImageList whatever index is, so the
	 * lists line up only when index is the last position.
	 */
	public void reLoadImages(Bitmap bitmap, final int index) {
		if (bitmap != null) {
			// Labels are loaded before imageIndex changes; loadImageSettingInfo reads the index
			// argument, not the field.
			loadImageSettingInfo(index);
			mImageArea.imageIndex = index;

			Map<String, Object> item = new HashMap<String, Object>();
			item.put("id", index);
			item.put("bitmap", bitmap);
			mImageList.add(item);

			initImages();
			reposition(index);
			mImagesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the horizontal thumbnail strip from mImageList. Each thumbnail is a fixed-size
	 * frame holding the picture and a frame with the selected tag at its top right, opaque only
	 * for the displayed image. Taps go to OnImageClickListener, which relies on this child
	 * structure to find the tag. For the displayed image the area preview is redrawn as well.
	 */
	private void initImages() {
		mListImage = (LinearLayout) mContentView.findViewById(R.id.listImage);
		mListImage.removeAllViews();
		int i = 0;
		for (Map<String, Object> item : mImageList) {
			Bitmap bitmap = (Bitmap) item.get("bitmap");

			// FrameLayout
			FrameLayout fltMain = new FrameLayout(mContext);
			LayoutParams fltMainLp = new LayoutParams(mImageWidth, mImageWidth);
			// Only a left margin is set, so the strip starts with one margin and has no margin
			// after the last thumbnail.
			fltMainLp.setMargins(mImageMargin, 0, 0, 0);
			fltMain.setLayoutParams(fltMainLp);

			// ImageView
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imgLp.gravity = Gravity.CENTER;
			imageView.setImageBitmap(bitmap);
			fltMain.addView(imageView);

			FrameLayout fltTag = new FrameLayout(mContext);
			FrameLayout.LayoutParams selectedTagLp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			selectedTagLp.gravity = Gravity.TOP | Gravity.RIGHT;
			ImageView imgTag = new ImageView(mContext);
			FrameLayout.LayoutParams imgTagLp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imgTagLp.gravity = Gravity.TOP | Gravity.RIGHT;
			imgTag.setImageResource(R.drawable.selected);

			fltTag.addView(imgTag, imgTagLp);
			fltMain.addView(fltTag, selectedTagLp);

			fltMain.setOnClickListener(new OnImageClickListener(bitmap));
			mListImage.addView(fltMain);

			// The strip position is compared with the area's index, which holds only while
			// mImageList and the area's images stay aligned.
			if (mImageArea.imageIndex == i) {
				imgTag.setAlpha(1.0f);
				ImagesSetting.reSetImageView(mContext, mImageArea,
						((ProgramActivity) mContext).mScale, mCustomAreaView);
			} else {
				imgTag.setAlpha(0.0f);
			}
			i++;
		}
	}

	/**
	 * Fills the effect, speed and stop labels from the image at index and records the values in
	 * the mOld fields; an index past the end leaves labels and fields untouched. With no effect
	 * value match the label is blank and mEffectsPosition becomes the table size.
	 */
	private void loadImageSettingInfo(int index) {
		String effectsName = "";

		if (mImageArea.images.size() > index) {
			Effects effects = mImageArea.images.get(index).effects;

			int curEffects = effects.singleEffects;
			mOldEffects = curEffects;
			int j = 0;
			for (Map<String, Object> item : mEffectsList) {
				int value = (Integer) item.get("value");
				if (curEffects == value) {
					effectsName = item.get("name").toString();
					break;
				}
				j++;
			}
			mEffectsPosition = j;
			((TextView) mContentView.findViewById(R.id.txtEffectsName))
					.setText(effectsName);

			int curSpeed = effects.speed;
			mOldSpeed = curSpeed;
			String strCurSpeed = String.valueOf(curSpeed);
			// Speed runs from 1 to 2000 in this panel; only the two ends get a fastest or slowest
			// suffix after the number.
			if (curSpeed == 1) {
				strCurSpeed += " ("
						+ mContext.getResources().getString(R.string.fastest)
						+ ")";
			} else if (curSpeed == 2000) {
				strCurSpeed += " ("
						+ mContext.getResources().getString(R.string.slowest)
						+ ")";
			}
			((TextView) mContentView.findViewById(R.id.txtSpeedName))
					.setText(strCurSpeed);

			int curStop = effects.stopSecond;
			mOldStop = curStop;
			String strCurStop = curStop
					+ mContext.getResources().getString(R.string.second);
			((TextView) mContentView.findViewById(R.id.txtStopName))
					.setText(strCurStop);

			// Also sets whether the stop row and clear switch are usable for this effect.
			checkSingleEffects(effects);
		}
	}

	/**
	 * For effect values 202, 203 and 204 the stop row and clear switch are dimmed to half opacity
	 * and made inert, showing the stored clear flag without letting it change. Any other value
	 * restores both and attaches a switch listener that writes the flag to the displayed image and
	 * saves the program file.
	 */
	private void checkSingleEffects(Effects effects) {
		if (effects.singleEffects == 202 || effects.singleEffects == 203
				|| effects.singleEffects == 204) {
			mLltStopSetting.setAlpha(0.5f);
			mLltStopSetting.setOnClickListener(null);
			mLltClearSetting.setAlpha(0.5f);
			mClear.setEnabled(false);
			mClear.setChecked(effects.isClear);
			mClear.setOnCheckedChangeListener(null);
		} else {
			mLltStopSetting.setAlpha(1.0f);
			mLltStopSetting.setOnClickListener(new OnSettingClickListener(
					SETTING_TYPE.STOP));
			mLltClearSetting.setAlpha(1.0f);
			mClear.setEnabled(true);
			// The old listener is detached and the switch set to the stored flag before the new
			// listener is attached, so this does not write to the model or save.
			mClear.setOnCheckedChangeListener(null);
			mClear.setChecked(effects.isClear);
			mClear.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CustomSwitch view,
						boolean isChecked) {
					mImageArea.images.get(mImageArea.imageIndex).effects.isClear = isChecked;
					ProgramFileHelper.saveProgramJsonFile(mContext,
							((ProgramActivity) mContext).screen,
							((ProgramActivity) mContext).filePath,
							((ProgramActivity) mContext).programUUID);
				}
			});
		}
	}

	/**
	 * Scrolls the thumbnail strip so the thumbnail at index comes into view. The work is posted
	 * with a 100 ms delay on the calling thread's looper, so the strip width is read when the
	 * runnable runs rather than at the call.
	 */
	private void reposition(final int index) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				HorizontalScrollView hsclImage = (HorizontalScrollView) mContentView
						.findViewById(R.id.hsclImage);
				int visibleWidth = hsclImage.getWidth();
				// At density 2.0 (thumbnail 120 px, margin 20 px), index 5 gives 5 * 120 + 4
				// * 20 = 680 px. The strip scrolls only when that is past the visible width.
				int distanceWidth = index * mImageWidth + (index - 1)
						* (mImageMargin);
				// Nothing scrolls while the offset fits in the visible width; otherwise scrollTo
				// places that offset at the strip's left edge.
				if (distanceWidth > visibleWidth) {
					hsclImage.scrollTo(distanceWidth, 0);
				}
			}
		};

		Handler handler = new Handler();
		handler.postDelayed(runnable, 100);
	}

	/**
	 * Opens the image-operation panel with no selection: it clears any earlier selection, wires
	 * the new-image button and leaves move and delete dimmed until grid taps select something. It
	 * is reachable only after LoadImageTask has finished, since that task wires the button that
	 * opens it and creates the grid adapter used here.
	 */
	private void loadImageOperation() {
		mSelectItems = new ArrayList<Map<String, Object>>();
		mImageIndex = -1;
		mMoreSelectStatus = false;
		mImagesAdapter.notifyDataSetChanged();

		mImageMoveUp = (FrameLayout) mContentView.findViewById(R.id.imageMoveUp);
		mImageMoveDown = (FrameLayout) mContentView
				.findViewById(R.id.imageMoveDown);
		mImageDelete = (FrameLayout) mContentView.findViewById(R.id.imageDelete);
		mImageNew = (FrameLayout) mContentView.findViewById(R.id.imageNew);
		mImageNew.setOnClickListener(new OnImageOperationClickListener(
				SETTING_TYPE.IMAGE_NEW));
		showImageOperation();
		disableOperation();
	}

	/**
	 * The show methods swap the main panel and header for the sub-header, slide their panel in and
	 * point the back button at the matching hide method through OnBackClickListener; the hide
	 * methods play the reverse animations.
	 */
	private void showImageOperation() {
		hiddenBasic();
		mTxtHeadTitle.setText(mContext.getResources().getString(
				R.string.image_operation_title));
		mLltImageList.startAnimation(mNextShow);
		mLltImageList.setVisibility(View.VISIBLE);
		mImgGoBack.setOnClickListener(new OnBackClickListener(
				SETTING_TYPE.IMAGE_OPERATION));
	}

	private void hiddenImageOperation() {
		showBasic();
		mLltImageList.startAnimation(mPrevHidden);
		mLltImageList.setVisibility(View.GONE);
	}

	/**
	 * Creates the effect adapter each time the effect row is tapped, scrolls the list to one row
	 * above the current effect, then slides the list in.
	 */
	private void loadEffects() {
		mLltEffectsList = (LinearLayout) mContentView
				.findViewById(R.id.lltEffectsList);
		mListEffects = (ListView) mContentView.findViewById(R.id.listEffects);
		mListEffects.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mEffectsAdapter = new EffectsAdapter();
		mListEffects.setAdapter(mEffectsAdapter);
		mListEffects.setOnItemClickListener(new OnEffectsItemsClickListener());
		mListEffects.setSelection(mEffectsPosition - 1);
		showEffects();

	}

	/**
	 * The name and value arrays are paired by index; the name array's length drives the loop, so
	 * the value array must be at least as long.
	 */
	private void loadEffectsData() {
		mEffectsList = new ArrayList<Map<String, Object>>();
		String[] textEffects = mContext.getResources().getStringArray(
				R.array.effects_name);
		int[] intEffects = mContext.getResources().getIntArray(
				R.array.effects_value);
		for (int i = 0, j = textEffects.length; i < j; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("value", intEffects[i]);
			item.put("name", textEffects[i]);
			mEffectsList.add(item);
		}
	}

	/**
	 * showBasic and hiddenBasic toggle the main panel and header against the sub-header, used by
	 * every sub-panel's show and hide.
	 */
	private void showBasic() {
		mLltBasicMain.startAnimation(mPrevShow);
		mLltBasicMain.setVisibility(View.VISIBLE);
		mLltHead.startAnimation(mPrevShow);
		mLltHead.setVisibility(View.VISIBLE);
		mLltSubHead.startAnimation(mPrevHidden);
		mLltSubHead.setVisibility(View.GONE);
	}

	private void hiddenBasic() {
		mLltBasicMain.startAnimation(mNextHidden);
		mLltBasicMain.setVisibility(View.GONE);
		mLltHead.startAnimation(mNextHidden);
		mLltHead.setVisibility(View.GONE);
		mLltSubHead.startAnimation(mNextShow);
		mLltSubHead.setVisibility(View.VISIBLE);
	}

	private void showEffects() {
		hiddenBasic();
		mTxtHeadTitle.setText(mContext.getResources().getString(
				R.string.effects_title));
		mLltEffectsList.startAnimation(mNextShow);
		mLltEffectsList.setVisibility(View.VISIBLE);
		mImgGoBack.setOnClickListener(new OnBackClickListener(
				SETTING_TYPE.EFFECTS));
	}

	private void hiddenEffects() {
		showBasic();
		mLltEffectsList.startAnimation(mPrevHidden);
		mLltEffectsList.setVisibility(View.GONE);
	}

	/**
	 * Opens the speed panel at the displayed image's speed. The seek bar maps progress 0..1999 to
	 * speed 1..2000; its progress is set before the change listener is attached, so opening the
	 * panel neither rewrites the model nor saves.
	 */
	private void loadSpeed() {
		mLltSpeedList = (LinearLayout) mContentView
				.findViewById(R.id.lltSpeedList);
		mTxtSpeedValue = (TextView) mContentView.findViewById(R.id.txtSpeedValue);
		mSpeedSubtract = (ImageView) mContentView
				.findViewById(R.id.speedSubtract);
		mSpeedSubtract.setOnClickListener(new OnSpeedChangedClickListener(-1));
		mSpeedAdd = (ImageView) mContentView.findViewById(R.id.speedAdd);
		mSpeedAdd.setOnClickListener(new OnSpeedChangedClickListener(1));
		mSeekSpeed = (SeekBar) mContentView.findViewById(R.id.seekSpeed);
		mSeekSpeed.setMax(1999);
		mSeekSpeed.setProgress(mOldSpeed - 1);
		mTxtSpeedValue.setText(String.valueOf(mOldSpeed));
		mSeekSpeed.setOnSeekBarChangeListener(new OnSpeedSeekBarChangedListener());
		mTxtSpeed = (TextView) mContentView.findViewById(R.id.txtSpeed);
		mTxtSpeed.setVisibility(View.GONE);
		// The suffix view is hidden first and shown only when the speed sits at one of the two
		// ends.
		if (mOldSpeed == 1) {
			mTxtSpeed.setVisibility(View.VISIBLE);
			mTxtSpeed.setText(" ("
					+ mContext.getResources().getString(R.string.fastest) + ")");
		}
		if (mOldSpeed == 2000) {
			mTxtSpeed.setVisibility(View.VISIBLE);
			mTxtSpeed.setText(" ("
					+ mContext.getResources().getString(R.string.slowest) + ")");
		}
		showSpeed();

	}

	private void showSpeed() {
		mTxtHeadTitle.setText(mContext.getResources().getString(
				R.string.speed_setting));
		hiddenBasic();
		mLltSpeedList.startAnimation(mNextShow);
		mLltSpeedList.setVisibility(View.VISIBLE);
		mImgGoBack.setOnClickListener(new OnBackClickListener(
				SETTING_TYPE.SPEED));
	}

	private void hiddenSpeed() {
		showBasic();
		mLltSpeedList.startAnimation(mPrevHidden);
		mLltSpeedList.setVisibility(View.GONE);
	}

	/**
	 * Opens the stop panel at the displayed image's stop time, 0..255 seconds, where progress
	 * equals seconds. As with speed, the progress is set before the listener is attached.
	 */
	private void loadStop() {
		mLltStopList = (LinearLayout) mContentView.findViewById(R.id.lltStopList);
		mTxtStopValue = (TextView) mContentView.findViewById(R.id.txtStopValue);
		mStopSubstract = (ImageView) mContentView.findViewById(R.id.stopSubtract);
		mStopSubstract.setOnClickListener(new OnStopChangedClickListener(-1));
		mStopAdd = (ImageView) mContentView.findViewById(R.id.stopAdd);
		mStopAdd.setOnClickListener(new OnStopChangedClickListener(1));
		mSeekStop = (SeekBar) mContentView.findViewById(R.id.seekStop);
		mSeekStop.setMax(255);
		mSeekStop.setProgress(mOldStop);
		mTxtStopValue.setText(String.valueOf(mOldStop));
		mSeekStop.setOnSeekBarChangeListener(new OnStopSeekBarChangedListener());
		showStop();
	}

	private void showStop() {
		mTxtHeadTitle.setText(mContext.getResources().getString(
				R.string.stop_setting));
		hiddenBasic();
		mLltStopList.startAnimation(mNextShow);
		mLltStopList.setVisibility(View.VISIBLE);
		mImgGoBack.setOnClickListener(new OnBackClickListener(
				SETTING_TYPE.STOP));
	}

	private void hiddenStop() {
		showBasic();
		mLltStopList.startAnimation(mPrevHidden);
		mLltStopList.setVisibility(View.GONE);
	}

	/**
	 * Used in multi-select mode to enable delete alone; move stays dimmed because it works on the
	 * single selection.
	 */
	private void enableOperation(View view, SETTING_TYPE type) {
		view.setAlpha(1.0f);
		view.setOnClickListener(new OnImageOperationClickListener(type));
	}

	/**
	 * Restores full opacity and listeners on move up, move down and delete, for a single
	 * selection.
	 */
	private void enableOperation() {
		mImageMoveUp.setAlpha(1.0f);
		mImageMoveUp
				.setOnClickListener(new OnImageOperationClickListener(
						SETTING_TYPE.IMAGE_MOVE_UP));
		mImageMoveDown.setAlpha(1.0f);
		mImageMoveDown
				.setOnClickListener(new OnImageOperationClickListener(
						SETTING_TYPE.IMAGE_MOVE_DOWN));
		mImageDelete.setAlpha(1.0f);
		mImageDelete.setOnClickListener(new OnImageOperationClickListener(
				SETTING_TYPE.IMAGE_DELETE));
	}

	private void disableOperation(View view) {
		view.setAlpha(0.3f);
		view.setOnClickListener(null);
	}

	/**
	 * Dims move and delete to 0.3 opacity and removes their listeners so taps do nothing; the
	 * new-image button is left as it is.
	 */
	private void disableOperation() {
		mImageMoveUp.setAlpha(0.3f);
		mImageMoveUp.setOnClickListener(null);
		mImageMoveDown.setAlpha(0.3f);
		mImageMoveDown.setOnClickListener(null);
		mImageDelete.setAlpha(0.3f);
		mImageDelete.setOnClickListener(null);
	}

	/**
	 * Removes the single selected image at mImageIndex from both lists and saves. If the displayed
	 * image is at or after the removed one, the display moves to the previous position, floored at
	 * 0: with the display on 3 and position 1 removed, it becomes 0.
	 */
	private void deleteOneImage() {
		if (mImageArea.imageIndex >= mImageIndex) {
			int index = mImageIndex - 1;
			if (index < 0) {
				index = 0;
			}
			mImageArea.imageIndex = index;
		}
		mImageList.remove(mImageIndex);
		mImageArea.images.remove(mImageIndex);
		ProgramFileHelper.saveProgramJsonFile(mContext,
				((ProgramActivity) mContext).screen,
				((ProgramActivity) mContext).filePath,
				((ProgramActivity) mContext).programUUID);
	}

	/**
	 * Removes each multi-selected image. The entry is found by map equality, and the same position
	 * is removed from the area's images to keep the lists aligned. After each removal at or before
	 * the displayed index, the display falls back one before the removed position, floored at 0.
	 * One save follows all removals.
	 */
	private void deleteOneOrMoveImage() {
		for (Map<String, Object> selectItem : mSelectItems) {
			for (int i = 0, j = mImageList.size(); i < j; i++) {
				Map<String, Object> item = mImageList.get(i);
				if (selectItem.equals(item)) {
					mImageList.remove(i);
					mImageArea.images.remove(i);
					if (mImageArea.imageIndex >= i) {
						int index = i - 1;
						if (index < 0) {
							index = 0;
						}
						mImageArea.imageIndex = index;
					}
					// The break is needed: the inner bound j was taken before the removal, so
					// continuing would index past the shortened list.
					break;
				}
			}
		}
		ProgramFileHelper.saveProgramJsonFile(mContext,
				((ProgramActivity) mContext).screen,
				((ProgramActivity) mContext).filePath,
				((ProgramActivity) mContext).programUUID);
	}

	/**
	 * Refuses with a toast when the delete would leave no image: in multi-select when every
	 * thumbnail is selected or only one exists, otherwise when the area holds one image. After
	 * deleting it clears the selection, redraws the area preview, rebuilds the strip and refreshes
	 * the grid.
	 */
	private void deleteImage() {
		if (mMoreSelectStatus) {
			if (mImageList.size() == mSelectItems.size()
					|| mImageList.size() <= 1) {
				Toast.makeText(
						mContext,
						getResources().getString(R.string.less_than_one),
						Toast.LENGTH_SHORT).show();
				return;
			}
			deleteOneOrMoveImage();
		} else {
			if (mImageArea.images.size() <= 1) {
				Toast.makeText(
						mContext,
						getResources().getString(R.string.less_than_one),
						Toast.LENGTH_SHORT).show();
				return;
			}
			deleteOneImage();
		}
		clearSelectImages();
		setBackgroundImage();
		initImages();
		mImagesAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the selected image one step up or down in both lists, refusing at the ends with a
	 * toast. The displayed index follows only when the moved image was the displayed one, and the
	 * selection follows the image: with 4 images and position 2 selected, move down takes it to 3
	 * and a second move down shows the last-item toast.
	 */
	private void moveImage(SETTING_TYPE type) {
		if (mImageIndex != -1) {
			int index = mImageIndex;

			if (type.equals(SETTING_TYPE.IMAGE_MOVE_DOWN)) {
				if (mImageIndex == mImageList.size() - 1) {
					Toast.makeText(
							mContext,
							getResources().getString(R.string.is_last_item),
							Toast.LENGTH_SHORT).show();
					return;
				}
				index++;
			} else if (type.equals(SETTING_TYPE.IMAGE_MOVE_UP)) {
				if (mImageIndex == 0) {
					Toast.makeText(
							mContext,
							getResources().getString(R.string.is_first_item),
							Toast.LENGTH_SHORT).show();
					return;
				}
				index--;
			}

			Image curArea = mImageArea.images.get(mImageIndex);
			mImageArea.images.remove(mImageIndex);
			mImageArea.images.add(index, curArea);

			if (mImageArea.imageIndex == mImageIndex) {
				mImageArea.imageIndex = index;
			}

			Map<String, Object> curItem = mImageList.get(mImageIndex);
			mImageList.remove(mImageIndex);
			mImageList.add(index, curItem);
			mImageIndex = index;
			initImages();
			mImagesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Redraws the area preview from the area's current images and index at the activity's scale.
	 */
	private void setBackgroundImage() {
		ImagesSetting.reSetImageView(mContext, mImageArea,
				((ProgramActivity) mContext).mScale, mCustomAreaView);
	}

	/**
	 * Caps the strip at 10 thumbnails with a toast; below that the request goes to the listener,
	 * and nothing happens when none is set.
	 */
	private void addImage() {
		if (mImageList.size() >= 10) {
			Toast.makeText(mContext,
					getResources().getString(R.string.more_than_ten),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mOnImageAddListener != null) {
				mOnImageAddListener.imageAdd(PIC_ADD, mPictureBasicSettingView);
			}
		}
	}

	/**
	 * Ends both selection modes and dims move and delete; mSelectItems must already exist, which
	 * loadImageOperation guarantees.
	 */
	private void clearSelectImages() {
		mSelectItems.clear();
		mMoreSelectStatus = false;
		mImageIndex = -1;
		disableOperation();
	}

	/**
	 * Supplies one row per effect, built in code: a weighted name on the left and a star on the
	 * right. Recycled rows are recognised by their children's simple class names, so the row must
	 * keep a plain TextView and ImageView for reuse to find them.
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
			TextView txtName = null;
			ImageView imgStar = null;

			if (convertView == null) {
				linearLayout = new LinearLayout(mContext);
				linearLayout.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				txtName = new TextView(mContext);
				txtName.setTextColor(Color.parseColor("#333333"));
				LinearLayout.LayoutParams txtNameLp = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT);
				txtNameLp.weight = 1.0f;
				txtName.setLayoutParams(txtNameLp);
				linearLayout.addView(txtName);

				imgStar = new ImageView(mContext);
				imgStar.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				imgStar.setImageResource(R.drawable.star);
				linearLayout.addView(imgStar);
			} else {
				linearLayout = (LinearLayout) convertView;
				for (int i = 0, j = linearLayout.getChildCount(); i < j; i++) {
					View child = linearLayout.getChildAt(i);
					if (child.getClass().getSimpleName().toLowerCase()
							.equals("textview")) {
						txtName = (TextView) child;
					} else if (child.getClass().getSimpleName().toLowerCase()
							.equals("imageview")) {
						imgStar = (ImageView) child;
					}
				}
			}

			Map<String, Object> item = getItem(position);
			txtName.setText(item.get("name").toString());
			int value = (Integer) item.get("value");
			// The current effect gets the focused background; other rows get the selector
			// drawable.
			if (value == mOldEffects) {
				linearLayout
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.listview_focused));
			} else {
				linearLayout
						.setBackgroundResource(R.drawable.listview_selector);
			}
			// The star is opaque only for effect values 0, 200, 202 and 203 and transparent for
			// all others.
			if (value == 0 || value == 200 || value == 202 || value == 203) {
				imgStar.setAlpha(1.0f);

			} else {
				imgStar.setAlpha(0.0f);
			}

			linearLayout.setPadding(mItemMargin, 0, mItemMargin, 0);

			return linearLayout;
		}

	}

	/**
	 * Applies the tapped effect to the displayed image, updates its label and the stop and clear
	 * availability, closes the list, re-enables pager swiping, records the position and saves.
	 */
	private class OnEffectsItemsClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mImageArea.images.size() > mImageArea.imageIndex) {
				Image image = mImageArea.images.get(mImageArea.imageIndex);

				image.effects.singleEffects = (Integer) mEffectsList.get(
						position).get("value");
				((TextView) mContentView.findViewById(R.id.txtEffectsName))
						.setText(mEffectsList.get(position).get("name")
								.toString());
				mOldEffects = (Integer) mEffectsList.get(position).get("value");
				checkSingleEffects(image.effects);
			}
			// The list closes and the file is saved even when the displayed index is past the end
			// and nothing was changed.
			hiddenEffects();
			mCustomViewPager.setIsCanScoll(true);
			mEffectsPosition = position;
			ProgramFileHelper.saveProgramJsonFile(mContext,
					((ProgramActivity) mContext).screen,
					((ProgramActivity) mContext).filePath,
					((ProgramActivity) mContext).programUUID);
		}

	}

	/**
	 * Selects which panel a settings, back or operation listener acts on; the first four name
	 * panels, the rest image operations.
	 */
	private enum SETTING_TYPE {
		EFFECTS, SPEED, STOP, IMAGE_OPERATION, IMAGE_MOVE_UP, IMAGE_MOVE_DOWN, IMAGE_DELETE, IMAGE_NEW
	}

	/**
	 * Opens the panel for its type and then turns off swiping on the host pager;
	 * OnBackClickListener turns it back on.
	 */
	private class OnSettingClickListener implements View.OnClickListener {
		private SETTING_TYPE mType;

		public OnSettingClickListener(SETTING_TYPE type) {
			mType = type;
		}

		@Override
		public void onClick(View view) {
			switch (mType) {
			case EFFECTS:
				loadEffects();
				break;
			case SPEED:
				loadSpeed();
				break;
			case STOP:
				loadStop();
				break;
			case IMAGE_OPERATION:
				loadImageOperation();
				break;
			}

			mCustomViewPager.setIsCanScoll(false);
		}
	}

	private class OnBackClickListener implements View.OnClickListener {
		private SETTING_TYPE mType;

		public OnBackClickListener(SETTING_TYPE type) {
			mType = type;
		}

		@Override
		public void onClick(View view) {
			switch (mType) {
			case EFFECTS:
				hiddenEffects();
				break;
			case SPEED:
				hiddenSpeed();
				break;
			case STOP:
				hiddenStop();
				break;
			case IMAGE_OPERATION:
				hiddenImageOperation();
				break;
			}

			mCustomViewPager.setIsCanScoll(true);
		}
	}

	/**
	 * Steps the speed by mParam, -1 or +1, starting from the number shown in the value text and
	 * clamped to 1..2000, so at 2000 a +1 stays 2000. It updates the labels, seek bar and
	 * displayed image, then saves at once.
	 */
	private class OnSpeedChangedClickListener implements View.OnClickListener {
		private int mParam;

		public OnSpeedChangedClickListener(int param) {
			mParam = param;
		}

		@Override
		public void onClick(View view) {
			// The value text is parsed as an integer, so it must hold only the number; the fastest
			// or slowest suffix lives in mTxtSpeed.
			int curValue = Integer.valueOf(mTxtSpeedValue.getText().toString());
			int resultValue = curValue + mParam;
			if (resultValue < 1) {
				resultValue = 1;
			}
			if (resultValue > 2000) {
				resultValue = 2000;
			}
			mTxtSpeedValue.setText(String.valueOf(resultValue));
			// When the value changes, this also fires OnSpeedSeekBarChangedListener, which writes
			// the same speed without saving.
			mSeekSpeed.setProgress(resultValue - 1);
			String strValue = String.valueOf(resultValue);
			mTxtSpeed.setVisibility(View.GONE);
			if (resultValue == 1) {
				strValue += " ("
						+ mContext.getResources().getString(R.string.fastest)
						+ ")";
				mTxtSpeed.setVisibility(View.VISIBLE);
				mTxtSpeed.setText(" ("
						+ mContext.getResources().getString(R.string.fastest)
						+ ")");
			} else if (resultValue == 2000) {
				strValue += " ("
						+ mContext.getResources().getString(R.string.slowest)
						+ ")";
				mTxtSpeed.setVisibility(View.VISIBLE);
				mTxtSpeed.setText(" ("
						+ mContext.getResources().getString(R.string.slowest)
						+ ")");
			}
			((TextView) mContentView.findViewById(R.id.txtSpeedName))
					.setText(strValue);

			if (mImageArea.images.size() > mImageArea.imageIndex) {
				mImageArea.images.get(mImageArea.imageIndex).effects.speed = resultValue;
			}
			mOldSpeed = resultValue;
			ProgramFileHelper.saveProgramJsonFile(mContext,
					((ProgramActivity) mContext).screen,
					((ProgramActivity) mContext).filePath,
					((ProgramActivity) mContext).programUUID);
		}
	}

	/**
	 * Mirrors the seek position, progress + 1, into the labels and the displayed image on each
	 * change, including programmatic ones; the program file is saved only when a touch drag ends.
	 */
	private class OnSpeedSeekBarChangedListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int resultValue = progress + 1;
			mTxtSpeedValue.setText(String.valueOf(resultValue));

			String strValue = String.valueOf(resultValue);
			mTxtSpeed.setVisibility(View.GONE);
			if (resultValue == 1) {
				strValue += " ("
						+ mContext.getResources().getString(R.string.fastest)
						+ ")";
				mTxtSpeed.setVisibility(View.VISIBLE);
				mTxtSpeed.setText(" ("
						+ mContext.getResources().getString(R.string.fastest)
						+ ")");
			} else if (resultValue == 2000) {
				strValue += " ("
						+ mContext.getResources().getString(R.string.slowest)
						+ ")";
				mTxtSpeed.setVisibility(View.VISIBLE);
				mTxtSpeed.setText(" ("
						+ mContext.getResources().getString(R.string.slowest)
						+ ")");
			}
			((TextView) mContentView.findViewById(R.id.txtSpeedName))
					.setText(strValue);

			if (mImageArea.images.size() > mImageArea.imageIndex) {
				mImageArea.images.get(mImageArea.imageIndex).effects.speed = resultValue;
			}
			mOldSpeed = resultValue;

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBa) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			ProgramFileHelper.saveProgramJsonFile(mContext,
					((ProgramActivity) mContext).screen,
					((ProgramActivity) mContext).filePath,
					((ProgramActivity) mContext).programUUID);
		}

	}

	/**
	 * Steps the stop time by mParam, clamped to 0..255 seconds, updates labels, seek bar and the
	 * displayed image, and saves at once.
	 */
	private class OnStopChangedClickListener implements View.OnClickListener {
		private int mParam;

		public OnStopChangedClickListener(int param) {
			mParam = param;
		}

		@Override
		public void onClick(View view) {
			int curValue = Integer.valueOf(mTxtStopValue.getText().toString());
			int resultValue = curValue + mParam;
			if (resultValue < 0) {
				resultValue = 0;
			}
			if (resultValue > 255) {
				resultValue = 255;
			}
			mTxtStopValue.setText(String.valueOf(resultValue));
			// As with speed, this may fire OnStopSeekBarChangedListener, which writes the same
			// value without saving.
			mSeekStop.setProgress(resultValue);
			String strValue = resultValue
					+ mContext.getResources().getString(R.string.second);
			((TextView) mContentView.findViewById(R.id.txtStopName))
					.setText(strValue);
			if (mImageArea.images.size() > mImageArea.imageIndex) {
				mImageArea.images.get(mImageArea.imageIndex).effects.stopSecond = resultValue;
			}
			mOldStop = resultValue;
			ProgramFileHelper.saveProgramJsonFile(mContext,
					((ProgramActivity) mContext).screen,
					((ProgramActivity) mContext).filePath,
					((ProgramActivity) mContext).programUUID);
		}
	}

	/**
	 * Writes the seek progress directly as stop seconds on each change; saving waits for the end
	 * of a touch drag.
	 */
	private class OnStopSeekBarChangedListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mTxtStopValue.setText(String.valueOf(progress));
			String strValue = progress
					+ mContext.getResources().getString(R.string.second);
			((TextView) mContentView.findViewById(R.id.txtStopName))
					.setText(strValue);
			if (mImageArea.images.size() > mImageArea.imageIndex) {
				mImageArea.images.get(mImageArea.imageIndex).effects.stopSecond = progress;
			}
			mOldStop = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBa) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			ProgramFileHelper.saveProgramJsonFile(mContext,
					((ProgramActivity) mContext).screen,
					((ProgramActivity) mContext).filePath,
					((ProgramActivity) mContext).programUUID);
		}

	}

	/**
	 * Drops images whose file no longer exists and decodes the rest into thumbnails. It returns
	 * true when anything was dropped. The background thread works on a copy made when the task is
	 * created and only collects results; onPostExecute applies them on the UI thread.
	 */
	private class LoadImageTask extends AsyncTask<Void, Void, Boolean> {
		private final List<Image> mImages = new ArrayList<Image>(mImageArea.images);
		/**
		 * Images to remove and thumbnail entries built in the background, both applied by
		 * onPostExecute.
		 */
		private final List<Image> mDropped = new ArrayList<Image>();
		private final List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean reSettingImage = false;
			// One options object serves every image; each pass overwrites its paths and
			// window-sized bounds before decoding.
			ImageCompress compress = new ImageCompress();
			ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
			int i = 0;
			Iterator<Image> iterator = mImages.iterator();
			while (iterator.hasNext()) {
				Image image = iterator.next();
				File file = new File(image.imagePath);
				if (!file.exists()) {
					mDropped.add(image);
					reSettingImage = true;
					continue;
				}
				Map<String, Object> item = new HashMap<String, Object>();
				options.filePath = image.imagePath;
				options.uriPath = image.imageUriPath;
				options.maxWidth = mWindowWidth;
				options.maxHeight = mWindowHeight;

				Bitmap bitmap = compress.compressFromUri(mContext, options);

				// The id counts only kept images: with files 0 and 2 present and 1 missing, the
				// ids are 0 and 1, matching positions once the missing image is removed.
				item.put("id", i);
				item.put("bitmap", bitmap);
				mItems.add(item);
				i++;
			}

			return reSettingImage;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The list object is kept and only its contents replaced, so the field seen by the
			// adapters and the strip is unchanged.
			mImageList.clear();
			mImageList.addAll(mItems);
			// Only when images were dropped do the labels and area preview need refreshing for the
			// new index 0: after a removal the displayed index falls back to the first image.
			if (result) {
				mImageArea.images.removeAll(mDropped);
				mImageArea.imageIndex = 0;
				loadImageSettingInfo(mImageArea.imageIndex);
				if (mCustomAreaView != null) {
					ImagesSetting.reSetImageView(mContext, mImageArea,
							((ProgramActivity) mContext).mScale,
							mCustomAreaView);
				}
			}
			// Each run rewires the add and operation buttons and creates a new grid adapter, so a
			// reload triggered by a missing file resets them too.
			mContentView.findViewById(R.id.hsclImage).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.loading).setVisibility(View.GONE);
			mImageAdd = (ImageView) mContentView.findViewById(R.id.imageAdd);
			mImageAdd.setOnClickListener(new OnImageAddClickListener());
			mContentView.findViewById(R.id.moreOperation).setOnClickListener(
					new OnSettingClickListener(SETTING_TYPE.IMAGE_OPERATION));
			mLltImageList = (LinearLayout) mContentView
					.findViewById(R.id.lltImageList);
			mGvImages = (GridView) mContentView.findViewById(R.id.gvImages);
			mImagesAdapter = new ImagesAdapter();
			mGvImages.setAdapter(mImagesAdapter);
			mGvImages.setOnItemClickListener(new OnImageItemClickListener());
			mGvImages.setOnItemLongClickListener(new OnImageItemLongClickListener());
			initImages();
		}

	}

	/**
	 * Feeds the operation grid from mImageList with recycled ViewHolder rows. Each cell's image
	 * height is a quarter of half the window width less 4 dp: on a 1080 px screen at density 2.0
	 * that is (540 - 8) / 4 = 133 px. The overlay marks members of mSelectItems in multi-select
	 * mode, otherwise only mImageIndex.
	 */
	private class ImagesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflate = LayoutInflater.from(mContext);
				convertView = inflate
						.inflate(R.layout.pictrue_list_item, null);
				holder.imageItem = (ImageView) convertView.findViewById(R.id.imageItem);
				holder.fltSlt = (FrameLayout) convertView.findViewById(R.id.fltSlt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> item = getItem(position);
			Bitmap bitmap = (Bitmap) item.get("bitmap");

			int height = (mWindowWidth / 2 - (int) (4 * mScale + 0.5)) / 4;
			ViewGroup.LayoutParams lp = holder.imageItem.getLayoutParams();
			lp.height = height;
			holder.imageItem.setLayoutParams(lp);

			holder.imageItem.setImageBitmap(bitmap);

			if (mMoreSelectStatus) {
				if (mSelectItems.contains(item)) {
					holder.fltSlt.setVisibility(View.VISIBLE);
				} else {
					holder.fltSlt.setVisibility(View.GONE);
				}
			} else {
				if (position == mImageIndex && mImageIndex > -1) {
					holder.fltSlt.setVisibility(View.VISIBLE);
				} else {
					holder.fltSlt.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches the row's picture and selection overlay so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		public ImageView imageItem;
		public FrameLayout fltSlt;
	}

	private class OnImageAddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			addImage();
		}
	}

	/**
	 * Enters multi-select mode once, with a 50 ms vibration (pattern 0 then 50, no repeat) and
	 * move and delete dimmed; returning false leaves the press unconsumed.
	 */
	private class OnImageItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!mMoreSelectStatus) {
				mMoreSelectStatus = true;
				Vibrator vibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(new long[] { 0, 50 }, -1);
				disableOperation();
			}

			return false;
		}
	}

	/**
	 * In multi-select mode toggles the tapped entry's membership; an empty selection ends the
	 * mode, otherwise only delete is enabled. In single mode a tap selects the position, or clears
	 * it when already selected, enabling or dimming move and delete to match.
	 */
	private class OnImageItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mMoreSelectStatus) {
				Map<String, Object> item = mImageList.get(position);
				if (mSelectItems.contains(item)) {
					mSelectItems.remove(item);
				} else {
					mSelectItems.add(item);
				}
				if (mSelectItems == null || mSelectItems.size() <= 0) {
					clearSelectImages();
				} else {
					enableOperation(mImageDelete, SETTING_TYPE.IMAGE_DELETE);
				}
			} else {
				if (mImageIndex == position) {
					mImageIndex = -1;
				} else {
					mImageIndex = position;
				}

				if (mImageIndex == -1) {
					disableOperation();
				} else {
					enableOperation();
				}
			}
			
			// If the tapped image's file has vanished, the list is emptied and thumbnails reload;
			// LoadImageTask then drops missing entries and resets the displayed index to 0.
			if (position < mImageArea.images.size()) {
				File file = new File(mImageArea.images.get(position).imagePath);
				if (!file.exists()) {
					mImageList.clear();
					LoadImageTask loadImageTask = new LoadImageTask();
					loadImageTask.execute();
				}
			}
			
			mImagesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Routes operation buttons to move, delete or add; adding first clears any selection.
	 */
	private class OnImageOperationClickListener implements View.OnClickListener {

		private SETTING_TYPE mType;

		public OnImageOperationClickListener(SETTING_TYPE type) {
			mType = type;
		}

		@Override
		public void onClick(View view) {
			switch (mType) {
			case IMAGE_MOVE_UP:
				moveImage(SETTING_TYPE.IMAGE_MOVE_UP);
				break;
			case IMAGE_MOVE_DOWN:
				moveImage(SETTING_TYPE.IMAGE_MOVE_DOWN);
				break;
			case IMAGE_DELETE:
				deleteImage();
				break;
			case IMAGE_NEW:
				clearSelectImages();
				addImage();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Handles a tap on a strip thumbnail: finds its position by comparing the clicked view with
	 * the strip's children, makes that tag opaque and the others transparent, then shows that
	 * image's settings and preview. The tag is the first child of the frame whose class name
	 * contains "framelayout", matching what initImages builds.
	 */
	public class OnImageClickListener implements View.OnClickListener {

		private Bitmap mBitmap;

		public OnImageClickListener(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		@Override
		public void onClick(View view) {
			int selectedIndex = 0;
			for (int i = 0, j = mListImage.getChildCount(); i < j; i++) {
				FrameLayout fltMain = (FrameLayout) mListImage.getChildAt(i);
				if (view.equals(fltMain)) {
					selectedIndex = i;
					for (int k = 0, l = fltMain.getChildCount(); k < l; k++) {
						View child = fltMain.getChildAt(k);
						if (child.getClass().getSimpleName().toLowerCase()
								.contains("framelayout")) {
							ImageView imgTag = (ImageView) ((FrameLayout) child)
									.getChildAt(0);
							imgTag.setAlpha(1.0f);
						}
					}
				} else {
					for (int k = 0, l = fltMain.getChildCount(); k < l; k++) {
						View child = fltMain.getChildAt(k);
						if (child.getClass().getSimpleName().toLowerCase()
								.contains("framelayout")) {
							ImageView imgTag = (ImageView) ((FrameLayout) child)
									.getChildAt(0);
							imgTag.setAlpha(0.0f);
						}
					}
				}
			}

			// If the file is gone the thumbnails reload and the display falls back to position 0,
			// the same index LoadImageTask sets.
			if (selectedIndex < mImageArea.images.size()) {
				File file = new File(mImageArea.images.get(selectedIndex).imagePath);
				if (!file.exists()) {
					mImageList.clear();
					LoadImageTask loadImageTask = new LoadImageTask();
					loadImageTask.execute();
					selectedIndex = 0;
				}
			}
			
			mImageArea.imageIndex = selectedIndex;

			loadImageSettingInfo(mImageArea.imageIndex);

			if (mCustomAreaView != null) {
				ImagesSetting.reSetImageView(mContext, mImageArea,
						((ProgramActivity) mContext).mScale, mCustomAreaView);
			}
		}
	}

	/**
	 * Receives add requests from addImage; set by the host through the setter below.
	 */
	private OnImageAddListener mOnImageAddListener;

	public void setOnImageAddListener(OnImageAddListener onImageAddListener) {
		mOnImageAddListener = onImageAddListener;
	}
}
