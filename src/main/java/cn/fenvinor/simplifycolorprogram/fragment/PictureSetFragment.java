/*
 * Edits the picture area of a program: up to five thumbnails in imagesLocalList are kept in step,
 * index for index, with imageArea.images, whose entries carry the enlarged lattice bitmaps. A
 * gallery pick adds or replaces an image, a long press turns on delete badges, and the effect
 * type, speed, stop time and clear switch are all written into one Effects object. Orientation and
 * size controls pass through the activity. After each change, playImageEffect binds that Effects
 * object to every image, saves the program JSON and restarts the preview. On first creation,
 * thumbnails decode in a background task, and the lattices are built after the area container's
 * next layout.
 */
package cn.fenvinor.simplifycolorprogram.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.imagelattice.HScale;
import cn.fenvinor.simplecolorprogram.ProgramFileHelper;
import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.Effects;
import cn.fenvinor.simplecolorprogram.edit.Image;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplifycolorprogram.IOnRefreshAreaListener;
import cn.fenvinor.simplifycolorprogram.IProgramBorderChange;
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity.SendProgramListener;
import cn.fenvinor.simplifycolorprogram.adapter.EffectListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.EffectValueViewAdapter;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaOrientation;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaType;
import cn.fenvinor.simplifycolorprogram.entity.ImageModel;
import cn.fenvinor.simplifycolorprogram.view.ImageEffectView;
import cn.fenvinor.simplifycolorprogram.view.basic.CustomAreaLinearLayout;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.ImageCompress;
import com.galtedex.fullcolorprogram.text.UriUtils;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.common.util.MemoryUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PictureSetFragment extends BaseFragment  implements OnClickListener, OnLongClickListener, IOnRefreshAreaListener,SendProgramListener, IProgramBorderChange{
	/**
	 * Set from the area orientation: 0 for top, 1 for right, 2 for bottom and 3 for left. The code
	 * shown here only writes it and never reads it.
	 */
	int direction = 1;

	private View view;
	String mTitle;
	
	private HorizontalScrollView hscollImage;
	 
	private LinearLayout linearImage;
	private RelativeLayout relativeAddImage;
	
	private static final int SELECT_PIC_KITKAT = 100;
	private static final int SELECT_PIC = 101;
	//select one image replace old image
	private static final int SELECT_REPLACE = 102;
	
	// local images, maximum is five
	public List<ImageModel> imagesLocalList = Collections.synchronizedList(new ArrayList<ImageModel>());
	
	/**
	 * Caps two things: how many picks onActivityResult accepts, and whether updateLocalImages
	 * shows the add button.
	 */
	private final int ImagesMaxCount = 5;
	
	private RelativeLayout.LayoutParams addImageParams;
	
	private LinearLayout linearShowEffect;
	private RelativeLayout relativeShowEffect;
	private TextView textShowEffect;
	
	private RelativeLayout relativeHeight;
	private TextView textHeight;
	private SeekBar seekBarHeight;
	
	private RelativeLayout relativeWidth;
	private TextView textWidth;
	private SeekBar seekBarWidth;
	
	private SeekBar seekBarSpeed;
	private TextView textSpeed;
	
	private SeekBar seekBarTime;
	private TextView textTime;
	
	private ListView listView;
	
	private EffectListViewAdapter effectListViewAdapter;
	private EffectValueViewAdapter effectValueViewAdapter;
	
	private OnItemClickListener effectItemClickListener;
	
	/**
	 * Built in initData from two resource arrays, with a "name" and a "value" per entry. Position
	 * 0 stands for singleEffects 200, and any position p above 0 stands for singleEffects p - 1.
	 */
	private List<Map<String, Object>> effectsList;
	
	private CustomSwitch switchClean;
	
	/**
	 * Position tag of the thumbnail tapped for replacement. It holds that position across the
	 * picker round trip so SELECT_REPLACE knows which image to swap. It is -1 until a thumbnail is
	 * tapped.
	 */
	private int currentSelectImgIndex = -1;
	
	private LinearLayout linearLayoutWidth;
	private FrameLayout frameLayout;
	private ImageView imgLayoutIndicator;
	
	CurrentAreaOrientation currentAreaOrientation;
	
	/**
	 * 50dp in pixels. It sets the thumbnail frame size and the target size for every sampled
	 * decode.
	 */
	private int imageCommonSize;
	private int imageCommonMrgRight;
	
	/**
	 * True while the strip shows delete badges. It is set on each redraw, and sendProgramBefore
	 * reads it to leave that mode.
	 */
	private boolean imgLongShow = false;
	
	/**
	 * Seek bar progress is an index into these lists, not the value itself. getProgress and the
	 * list lookups convert between the two.
	 */
	private List<Integer> mEffectsSpeedList = Utils.getEffecSpeedValueList();
	private List<Integer> mEffectsStopTimeList = Utils.getEffectStopTimeValueList();

	private LinearLayout linearLoading;
	
	private ImageEffectView effectView;
	
	private Program program;
	
	private ImageArea imageArea;
	
	private Effects effects;
	
	private SingleColorScreen screen;
	
	/**
	 * Maximum progress of the size seek bars. Height is progress + 8 and width is progress + 16.
	 */
	private int maxAdjustHeight;
	private int maxAdjustWidth;
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SimplifyColorProgramActivity) {
			((SimplifyColorProgramActivity) activity).setSendProgramListener(this);
		}
	}
	
	/**
	 * onCreateView can run again for the same fragment. With this flag, later calls return the
	 * first inflated view, and its state and listeners are kept instead of rebuilt.
	 */
	private boolean initialized = false;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(!initialized) {
			initialized = true;
			view = inflater.inflate(R.layout.fragment_simplify_picture_set, null);
			// Order matters here. initView reads effects and imageCommonSize set by initData, and
			// loadLocalImages uses views found by initView.
			initData();
			initView(view);
			loadLocalImages();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mContext.getCurrentAreaType() == CurrentAreaType.PICTURE_AREA) {
			controllChangeLayoutViewShow(false);
		} else if (mContext.getCurrentAreaType() == CurrentAreaType.TEXT_PICTURE_AREA) {
			controllChangeLayoutViewShow(true);
				mContext.mProgramSetFragment.setProgramBorderChange(this);
			
		} else if (mContext.getCurrentAreaType() == CurrentAreaType.PICTURE_CLOCK_AREA) {
			controllChangeLayoutViewShow(false);
		}
	}
	
	
	/**
	 * Finds the first image area and takes its effect settings. program.programAreas must hold an
	 * AREA_TYPE_IMAGE entry, because imageArea is used right after the loop. When images exist,
	 * effects is the first image's own Effects object, so edits here change that object directly.
	 */
	private void initData() {
		mContext.setOnRefreshAreaListener(this);
		
		screen = mContext.screen;
		program = mContext.program;
		// the first area of type 0 is the picture area
		for (ProgramArea programArea : program.programAreas) {
			if (programArea.type == ProgramArea.AREA_TYPE_IMAGE) {
				imageArea = (ImageArea) programArea;
				break;
			}
		}
		
		if (imageArea.images.size() > 0 ) {
			effects = imageArea.images.get(0).effects;
		}else {
			// Defaults for an area with no images yet: singleEffects 0 (list entry 1), speed 10, a
			// stop of 3, and no clearing.
			effects = new Effects();
			effects.isClear = false;
			effects.isStartEnd = false;
			effects.singleEffects = 0;
			effects.speed = 10;
			effects.stopSecond = 3;
		}
		
		imageCommonSize = DensityUtil.dip2px(mContext, 50);
		imageCommonMrgRight = DensityUtil.dip2px(mContext, 5);
		
		effectsList = new ArrayList<Map<String, Object>>();		
		String[] effectName = mContext.getResources().getStringArray(R.array.effects_name);
		int[] effectValue = mContext.getResources().getIntArray(R.array.effects_value);	
		Map<String, Object> effectsMap;
		// Indexes effectValue by the length of the name array, so the value array must be at least
		// as long as the name array.
		for (int i = 0; i < effectName.length; i++) {
			effectsMap = new HashMap<String, Object>();
			effectsMap.put("value", effectValue[i]
			 );
			effectsMap.put("name", effectName[i]);
			effectsList.add(effectsMap);
		}
	}
	
	/**
	 * relativeAddImage is inflated on its own and placed into the strip here. updateLocalImages
	 * later detaches it and re-adds it. linearShowEffect is a detached panel that the listeners
	 * put into the activity's container when a picker opens.
	 */
	private void initView(View view) {
		hscollImage = (HorizontalScrollView) view.findViewById(R.id.hscollImage);
	
		linearImage = (LinearLayout) view.findViewById(R.id.linearImage);		
		linearLoading = (LinearLayout) view.findViewById(R.id.linearLoading);
		//add image button
		relativeAddImage = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.picture_add_image, null);
		addImageParams = new RelativeLayout.LayoutParams(imageCommonSize, imageCommonSize);
		addImageParams.setMargins(0,0,DensityUtil.dip2px(mContext, 15), 0);
		relativeAddImage.setLayoutParams(addImageParams);
		linearImage.addView(relativeAddImage);	
		
		relativeShowEffect = (RelativeLayout) view.findViewById(R.id.relativeShowEffect);
		textShowEffect = (TextView) view.findViewById(R.id.textShowEffect);
		
		seekBarSpeed = (SeekBar) view.findViewById(R.id.seekBar);
		textSpeed = (TextView) view.findViewById(R.id.text_Effect_speed_value);	
		textSpeed.setText(String.valueOf(effects.speed));
		
		seekBarTime = (SeekBar) view.findViewById(R.id.seekBar_fortime);
		textTime = (TextView) view.findViewById(R.id.text_stop_time_valune);
		textTime.setText(String.valueOf(effects.stopSecond));
		
		switchClean = (CustomSwitch) view.findViewById(R.id.switch_clean);
		
		linearLayoutWidth = (LinearLayout) view.findViewById(R.id.linear_layout_width);
		//switch layout
		frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
		imgLayoutIndicator = (ImageView) view.findViewById(R.id.img_layout_indicator);
		//controll size
		relativeWidth = (RelativeLayout) view.findViewById(R.id.relative_width);
		relativeHeight = (RelativeLayout) view.findViewById(R.id.relative_height);
		
		seekBarWidth = (SeekBar) view.findViewById(R.id.seekBar_forwidth);
		seekBarHeight = (SeekBar) view.findViewById(R.id.seekBar_forHeight);
		textWidth = (TextView) view.findViewById(R.id.text_width_valune);
		textHeight = (TextView) view.findViewById(R.id.text_height_valune);
		
		linearShowEffect = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_simplify_two_stage, null);
		listView = (ListView) linearShowEffect.findViewById(R.id.listview_select);
		// One ListView serves the effect, speed and stop-time pickers. Each opener swaps in its
		// own adapter and item listener before showing the panel.
		effectListViewAdapter = new EffectListViewAdapter(mContext, effectsList, new int[]{0, 1});
		listView.setAdapter(effectListViewAdapter);
		
		initViewValue();
		
		setListener();
	}
	
	/**
	 * Copies the current settings into the views. singleEffects 200 shows list entry 0, and
	 * singleEffects 3 shows entry 4. A speed or stop time that is not in its list puts the seek
	 * bar at 0, because getProgress returns 0 for an absent value.
	 */
	private void initViewValue() {
		
		if (effects.singleEffects == 200) {
			textShowEffect.setText(effectsList.get(0).get("name").toString());
		}else {
			textShowEffect.setText(effectsList.get(effects.singleEffects + 1).get("name").toString());
		}
		
		seekBarSpeed.setMax(mEffectsSpeedList.size() - 1);
		seekBarSpeed.setProgress(getProgress(mEffectsSpeedList, effects.speed));
		
		seekBarTime.setMax(mEffectsStopTimeList.size() - 1);
		seekBarTime.setProgress(getProgress(mEffectsStopTimeList, effects.stopSecond));
		
		switchClean.setChecked(effects.isClear);
		
		currentAreaOrientation = mContext.getAreaOrientation(mContext.getCurrentAreaType());
		switch(currentAreaOrientation) {
		
		case  LEFT_ORIENTATION:		
			direction = 3;	
			imgLayoutIndicator.setImageResource(R.drawable.left);
			controllAdjustAreaSizeViewShow(true);
			break;
		case TOP_ORIENTATION:
			direction = 0;
			imgLayoutIndicator.setImageResource(R.drawable.layout_top);
			controllAdjustAreaSizeViewShow(false);
			break;
			
		case RIGHT_ORIENTATION:
			direction = 1;
			imgLayoutIndicator.setImageResource(R.drawable.layout_right);
			controllAdjustAreaSizeViewShow(true);
			break;
			
		case BOTTOM_ORIENTATION:
			direction = 2;
			imgLayoutIndicator.setImageResource(R.drawable.layout_bottom);
			controllAdjustAreaSizeViewShow(false);
			break;
		}
		
		// Example: a screen width of 128 with two area containers gives a maximum of 128 - 32 =
		// 96. A width ratio of 64 sets the progress to 48 and the label to 64.
		maxAdjustWidth = mContext.getScreenWidth() - mContext.getCurrentAreaContainerList().size() * 16;
		seekBarWidth.setMax(maxAdjustWidth);
		seekBarWidth.setProgress(mContext.getWidthRatio() - 16);
		textWidth.setText(String.valueOf(mContext.getWidthRatio()));
		
		// Same scheme as the width, with 8 per container and an offset of 8. A screen height of 32
		// with one container gives a maximum of 24.
		maxAdjustHeight = mContext.getScreenHeight()  - mContext.getCurrentAreaContainerList().size() * 8;
		seekBarHeight.setMax(maxAdjustHeight);
		seekBarHeight.setProgress(mContext.getHeightRatio() - 8);
		textHeight.setText(String.valueOf(mContext.getHeightRatio()));
		
	}
	
	@Override
	public void borderChange(boolean borderShow, int borderSize) {
		maxAdjustHeight = mContext.getScreenHeight()  - mContext.getCurrentAreaContainerList().size() * 8 - borderSize * 2;
		seekBarHeight.setMax(maxAdjustHeight);
		seekBarHeight.setProgress(imageArea.height - 8);
		textHeight.setText(String.valueOf(imageArea.height));
		
		maxAdjustWidth = mContext.getScreenWidth() - mContext.getCurrentAreaContainerList().size() * 16 - borderSize * 2;
		seekBarWidth.setMax(maxAdjustWidth);
		seekBarWidth.setProgress(imageArea.width - 16);
		textWidth.setText(String.valueOf(imageArea.width));
		
	}


	private void setListener() {
		
		relativeAddImage.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {
				
				// Both request codes get the same handling in onActivityResult. Only the code
				// chosen differs by platform level.
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					startActivityForResult(intent, SELECT_PIC_KITKAT);
				}
				else {
					startActivityForResult(intent, SELECT_PIC);
				}
			}
		});
		
		relativeShowEffect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the current effect's list position by comparing the text form of each
				// "value" with singleEffects. If nothing matches, currentEffect ends equal to the
				// list size.
				int currentEffect = 0;
				for (Map<String, Object> effectsMap : effectsList) {
					if (effectsMap.get("value").toString().equals(String.valueOf(effects.singleEffects))) {
						break;
					}
					currentEffect += 1;
				}
				// The adapter and the item listener are put back here because the speed and
				// stop-time openers replace both on the shared ListView.
				listView.setAdapter(effectListViewAdapter);
				listView.setOnItemClickListener(effectItemClickListener);
				effectListViewAdapter.setmSelecteIndex(currentEffect);
				listView.setSelection(currentEffect);
				
				mContext.container.removeAllViews();
				mContext.container.addView(linearShowEffect);
				mContext.show_twoStage();
			}
		});
		
		// The listener is also stored in effectItemClickListener so the effect opener can
		// reinstall it later. Position 0 maps to 200, and position 4 maps to singleEffects 3.
		listView.setOnItemClickListener(effectItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					mContext.container.removeAllViews();
					mContext.hide_twoStage();				
				if (position == 0) {
					effects.singleEffects = 200;
				} else {
					effects.singleEffects = position - 1;
				}
								
				textShowEffect.setText(effectsList.get(position).get("name").toString());
				playImageEffect();
			}
		});
		
		textSpeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getItemIndex returns the list size when the speed is absent, so no row is then
				// marked as selected.
				int index = getItemIndex(mEffectsSpeedList, effects.speed);
				effectValueViewAdapter = new EffectValueViewAdapter(mContext, mEffectsSpeedList, null, index);
				listView.setAdapter(effectValueViewAdapter);
				listView.setSelection(index);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {							
							// Updates the model, the label and the seek bar from the same list
							// value, so all three stay in agreement.
							int value = mEffectsSpeedList.get(position);
							effects.speed = value;
							textSpeed.setText(String.valueOf(value));						
							int progrees = getProgress(mEffectsSpeedList, value);
							seekBarSpeed.setProgress(progrees);						
							mContext.hide_twoStage();
							playImageEffect();
					}
				});
				mContext.container.removeAllViews();
				mContext.container.addView(linearShowEffect);
				mContext.show_twoStage();
			}
		});
		
		seekBarSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
					// The change is committed only when the drag ends. Progress is an index, so
					// progress 2 takes the third speed in the list.
					int result = mEffectsSpeedList.get(seekBar.getProgress());
					effects.speed = result;
					textSpeed.setText(String.valueOf(result));
					playImageEffect();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		
		textTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same picker flow as speed, applied to the stop-time list and effects.stopSecond.
				int index = getItemIndex(mEffectsStopTimeList, effects.stopSecond);
				effectValueViewAdapter = new EffectValueViewAdapter(mContext, mEffectsStopTimeList, null, index);
				listView.setAdapter(effectValueViewAdapter);
				listView.setSelection(index);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
							int value =  mEffectsStopTimeList.get(position);					
							textTime.setText(String.valueOf(value));
							effects.stopSecond = value;
							int progress = getProgress(mEffectsStopTimeList, value);
							seekBarTime.setProgress(progress);
							mContext.hide_twoStage();
							playImageEffect();
					}
				});
				mContext.container.removeAllViews();
				mContext.container.addView(linearShowEffect);
				mContext.show_twoStage();
			}
		});
		
		seekBarTime.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Commits the stop time only when the drag ends, by looking up the list value at
				// the progress index.
				int result = mEffectsStopTimeList.get(seekBar.getProgress());
				effects.stopSecond = result;
				textTime.setText(String.valueOf(result));				
				playImageEffect();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				

			}
		});
		
		switchClean.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
				// effects.isClear ends equal to isChecked, then the preview replays with the new
				// setting.
				if (isChecked) {
					effects.isClear = true;					
				} else {
					effects.isClear = false;				
				}
				playImageEffect();
			}
		});
		
		
		frameLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap moves the orientation one step: left to top, top to right, right to
				// bottom, bottom to left. The border counts only when shown, as the editor border
				// size divided by six.
				CurrentAreaOrientation currentAreaOrientation = mContext.getAreaOrientation(mContext.getCurrentAreaType());
				int borderSize = 0;
				if (program.border.showBorder) {
					borderSize = mContext.getMainEditViewGroup().getBorderSize() / 6;
				}
				
				switch(currentAreaOrientation) {
					case LEFT_ORIENTATION:
						// A vertical layout needs at least 16 of screen height after two borders.
						// Example: height 20 with border 3 gives 14, so the tap returns early and
						// nothing replays.
						if((mContext.getScreenHeight() - 2 * borderSize) >= 16) {
							direction = 0;
							imgLayoutIndicator.setImageResource(R.drawable.layout_top);
							controllAdjustAreaSizeViewShow(false);
							mContext.changeAreaVerticalOrientaition();
							// Reuses the last computed maximum and reads imageArea.height after
							// the activity call, so the bar shows the size in effect after the
							// switch.
							seekBarHeight.setMax(maxAdjustHeight);
							seekBarHeight.setProgress(imageArea.height - 8);
							textHeight.setText(String.valueOf(imageArea.height));
						} else {
							return;
						}			
						break;
						
					case TOP_ORIENTATION:
						// A horizontal layout needs at least 32 of screen width after two borders,
						// or the tap does nothing.
						if((mContext.getScreenWidth() - 2 * borderSize) >= 32) {
							direction = 1;
							imgLayoutIndicator.setImageResource(R.drawable.layout_right);
							controllAdjustAreaSizeViewShow(true);
							mContext.changeAreaHorizontalOrientaition();
							seekBarWidth.setMax(maxAdjustWidth);
							seekBarWidth.setProgress(imageArea.width - 16);
							textWidth.setText(String.valueOf(imageArea.width));
						} else {
							return;
						}
						break;
						
					case RIGHT_ORIENTATION:
						if((mContext.getScreenHeight() - 2 * borderSize) >= 16) {
							direction = 2;
							imgLayoutIndicator.setImageResource(R.drawable.layout_bottom);
							controllAdjustAreaSizeViewShow(false);
							mContext.changeAreaVerticalOrientaition();
							seekBarHeight.setMax(maxAdjustHeight);
							seekBarHeight.setProgress(imageArea.height - 8);
							textHeight.setText(String.valueOf(imageArea.height));
						} else {
							return;
						}		
						break;
					case BOTTOM_ORIENTATION:
						if((mContext.getScreenWidth() - 2 * borderSize) >= 32) {
							direction = 3;
							imgLayoutIndicator.setImageResource(R.drawable.left);
							controllAdjustAreaSizeViewShow(true);
							mContext.changeAreaHorizontalOrientaition();
							seekBarWidth.setMax(maxAdjustWidth);
							seekBarWidth.setProgress(imageArea.width - 16);
							textWidth.setText(String.valueOf(imageArea.width));
						} else {
							return;
						}
						break;
				}
				playImageEffect();
			}
		});
		
		seekBarWidth.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The area width is progress + 16, so progress 48 sets a width of 64. The size is
				// applied only when the drag ends.
				if (seekBar.getProgress() <= maxAdjustWidth) {
					mContext.changeAreaHorizontalSize(seekBar.getProgress() + 16);
					playImageEffect();
				}				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the label follows the drag live. The area itself changes in
				// onStopTrackingTouch.
				if (progress <= maxAdjustWidth) {
					textWidth.setText(String.valueOf(progress + 16));				
				}
			}
		});
		
		seekBarHeight.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The area height is progress + 8, so progress 24 sets a height of 32.
				if (seekBar.getProgress() <= maxAdjustHeight) {
					mContext.changeAreaVerticalSize(seekBar.getProgress() + 8);
					playImageEffect();
				}				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress <= maxAdjustHeight) {
					textHeight.setText(String.valueOf(progress + 8));
				}
			}
		});
			
	}
	
	@Override
	public void onClick(View v) {
		synchronized (imagesLocalList) {
			if(v instanceof ImageView && v.getTag() != null) {
				ImageModel imageModel = (ImageModel) v.getTag();
				Iterator<ImageModel> iterator = imagesLocalList.iterator();
				while(iterator.hasNext()) {
					ImageModel item = iterator.next();
					// Matches by identity, removes the model and recycles its thumbnail. The Image
					// at the same index is then removed and its lattice recycled.
					if(imageModel == item) {
						iterator.remove();
						imageModel.getBitmap().recycle();
						break;
					}
				}
				
				Image image = imageArea.images.remove(imageModel.getIndex());
				image.latticeBitmap.recycle();
				
				// Renumbers the models so each index again equals its position and
				// imageArea.images. Example: deleting index 1 of three leaves indices 0 and 2,
				// which become 0 and 1.
				for (int i = 0; i < imagesLocalList.size(); i++) {
					ImageModel item = imagesLocalList.get(i);
					item.setIndex(i);
				}
				// Redraws in normal mode, so one deletion also hides the remaining badges.
				updateLocalImages(false);
				
				playImageEffect();
				
				return;
			}
			
			if (v instanceof FrameLayout && v.getTag() != null) {
				// Stores the tapped position, because the picker's result arrives later in
				// onActivityResult under SELECT_REPLACE.
				currentSelectImgIndex = (Integer) v.getTag();
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELECT_REPLACE);
			}
			
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(v instanceof FrameLayout) {
			updateLocalImages(true);
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker gives no data and is ignored. resultCode is not consulted.
		if(data != null) {
			Bitmap bitmap = decodeSampledBitmapFromUri(data.getData(), imageCommonSize, imageCommonSize);

			if (bitmap == null) {
				// A decode that returns null shows the R.string.not_permission toast and changes
				// nothing.
				Toast.makeText(mContext, getResources().getString(R.string.not_permission), Toast.LENGTH_LONG).show();
			} else {
				switch (requestCode) {
				case SELECT_PIC_KITKAT:
				case SELECT_PIC: {
					try {
						// A new image is added only below the cap. The new model's index equals
						// the current count, so it is appended, and updateNodeImages inserts its
						// Image at that same index.
						int counts = imagesLocalList.size();
						if(counts < ImagesMaxCount) {
							ImageModel imageModel = new ImageModel(counts, bitmap);
							imagesLocalList.add(imageModel);						
							updateLocalImages(false);						
							updateNodeImages(data);					
							addEffectViewToContainer();
							playImageEffect();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// If a step failed after the model was added but before its Image was, the
						// extra model is dropped so the two lists stay the same length.
						if (imagesLocalList.size() > imageArea.images.size()) {
							imagesLocalList.remove(imagesLocalList.size() - 1);
							updateLocalImages(false);
						}
					}
					break;
				}
				case SELECT_REPLACE: {
					// Swaps the thumbnail of the model with the stored index and recycles the old
					// one. The lattice is then rebuilt in place at the same position.
					for (ImageModel imageModel : imagesLocalList) {
						if (imageModel.getIndex() == currentSelectImgIndex) {
							Bitmap oldBitmap = imageModel.getBitmap();
							oldBitmap.recycle();
							imageModel.setBitmap(bitmap);
							break;
						}
					}
					updateLocalImages(false);
					updateNodeImagesByPosition(currentSelectImgIndex, data, bitmap);
				
					addEffectViewToContainer();
					
					playImageEffect();
					break;
				}

				}
			}
		}
	}
	
	/**
	 * Rebuilds the strip from scratch. Each model becomes a frame of imageCommonSize with a right
	 * margin and a tag equal to its position. In badge mode the frame takes no taps, so only its
	 * badge deletes; otherwise a tap opens the replace picker. With an empty list the strip's
	 * visibility is left as it was.
	 */
	private void updateLocalImages(boolean longShow) {
		if(linearImage != null) {
			linearImage.removeAllViews();
		}
		if(imagesLocalList != null) {
			imgLongShow = longShow;
			for (int i = 0; i < imagesLocalList.size(); i++) {
				controllImagesViewShow(true);
				ImageModel imageModel = imagesLocalList.get(i);
				Bitmap bitmap = imageModel.getBitmap();
				
				FrameLayout.LayoutParams imageParams = null;
				
				FrameLayout fltMain = new FrameLayout(mContext);
				LinearLayout.LayoutParams fltParams = new LinearLayout.LayoutParams(imageCommonSize, imageCommonSize);
				fltParams.setMargins(0, 0, imageCommonMrgRight, 0);
				fltMain.setLayoutParams(fltParams);
				
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				imageParams.gravity = Gravity.CENTER;
				imageView.setImageBitmap(bitmap);
				fltMain.addView(imageView, imageParams);
				
				//show delete button
				if (longShow) {
					FrameLayout fltTag = new FrameLayout(mContext);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 30), DensityUtil.dip2px(mContext, 30));
					params.gravity = Gravity.TOP|Gravity.RIGHT;
					
					ImageView imgTag = new ImageView(mContext);
					imageParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15));
					imageParams.gravity = Gravity.TOP|Gravity.RIGHT;
					imageParams.setMargins(0, DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3), 0);
					imgTag.setImageResource(R.drawable.delete_btn);
					fltTag.addView(imgTag, imageParams);
					
					fltMain.addView(fltTag, params);
					imgTag.setTag(imageModel);
					imgTag.setOnClickListener(this);
					fltMain.setOnClickListener(null);
				}else {
					fltMain.setOnClickListener(this);
				}
				fltMain.setOnLongClickListener(this);
				fltMain.setTag(i);
				linearImage.addView(fltMain);
			}
				// removeAllViews also detached relativeAddImage, so it can be re-added here and
				// always sits last. Adding it while it still had a parent would throw. It is
				// hidden in badge mode and at five images.
				if(!longShow && imagesLocalList.size() < ImagesMaxCount) {
					linearImage.addView(relativeAddImage);
				}
		}
	}
	
	/**
	 * Builds the Image for the model just appended. The lattice is made by shrinking the thumbnail
	 * to the container size divided by mScale, then enlarging it with HScale.ScalePicture onto a
	 * black rect of the container size. Example: a 256x64 container at mScale 4 gives a 64x16
	 * intermediate. Nothing is added when there is no container.
	 */
	private void updateNodeImages(final Intent data) {
		synchronized (imagesLocalList) {
			final ImageModel imageModel = imagesLocalList.get(imagesLocalList.size() - 1);

				Image image = new Image();
				image.imagePath = UriUtils.getPath(data.getData(), mContext);
				image.imageUriPath = data.getData().toString();
				image.effects = effects;
				
				LinearLayout linearLayout = getLinearLayoutArea();
				if (linearLayout != null) {
					
					int width = linearLayout.getWidth();
					int height = linearLayout.getHeight();
					Rect rect = new Rect(0, 0, width, height);
					Bitmap bit = Bitmap.createScaledBitmap(imageModel.getBitmap(), (int) (width / mContext.mScale), (int) (height / mContext.mScale), true);
					Bitmap bitmap = null;
					try {
						bitmap =HScale.ScalePicture(bit, (int) mContext.mScale, rect, Color.BLACK);
					} catch (IOException e) {
						// When ScalePicture fails, the shrunk copy is used as the lattice.
						bitmap = bit;
					}
					image.latticeBitmap = bitmap;
					
					imageArea.images.add(imageModel.getIndex(), image);
				}

		}
	}
	
	private void updateNodeImagesByPosition(final int position, final Intent data, final Bitmap bitmap) {
		// Same lattice build as updateNodeImages, but it replaces the bitmap of the existing Image
		// and recycles the old one. position must be a valid index into imageArea.images.
		synchronized (imageArea.images) {
			
				Image image = imageArea.images.get(position);
				image.imagePath = UriUtils.getPath(data.getData(), mContext);
				image.imageUriPath = data.getData().toString();
				image.effects = effects;
				
				LinearLayout linearLayout = getLinearLayoutArea();
				if (linearLayout != null) {
					
					int width = linearLayout.getWidth();
					int height = linearLayout.getHeight();
					Rect rect = new Rect(0, 0, width, height);
					Bitmap bit = Bitmap.createScaledBitmap(bitmap, (int) (width / mContext.mScale), (int) (height / mContext.mScale), true);
					Bitmap newBitmap = null;
					try {
						newBitmap =HScale.ScalePicture(bit, (int) mContext.mScale, rect, Color.BLACK);
					} catch (IOException e) {
						newBitmap = bit;
					}
					Bitmap oldBitmap = image.latticeBitmap;
					oldBitmap.recycle();
					image.latticeBitmap = newBitmap;
				}

		}
	}
	
	/**
	 * A single ImageEffectView is created lazily and reused. Each call clears the container and
	 * reattaches the view. With no container the view is created but not attached.
	 */
	private void addEffectViewToContainer() {
		LinearLayout linearLayout = getLinearLayoutArea();
		if (effectView == null) {
			effectView = new ImageEffectView(mContext);
			effectView.setScaleType(ScaleType.FIT_XY);
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (linearLayout != null) {
			linearLayout.removeAllViews();
			linearLayout.addView(effectView, layoutParams);
		}
	}
	
	/**
	 * Runs after every edit. It shares effects with all images, then saves the program JSON, and
	 * only then updates the preview. With no images it empties the container and stops the view.
	 * Otherwise it feeds the lattice list, the area width and the scale, then starts the effect.
	 * If effectView is null the save still happens.
	 */
	private void playImageEffect() {
		bindImageAreaValue();
		ProgramFileHelper.saveOrdinaryProgramJsonFile(mContext, screen, mContext.filePath,mContext.programUUID);
		if (imageArea.images.size() <= 0) {
			if (effectView != null) {
				LinearLayout linearLayout = getLinearLayoutArea();
				if (linearLayout != null) {
					linearLayout.removeAllViews();
				}	
				effectView.stopEffect();
				effectView.setImageBitmap(null);
				effectView.setImagesList(null);
			}
		} else if (effectView != null) {
			effectView.setImageBitmap(imageArea.images.get(0).latticeBitmap);
			effectView.setImagesList(imageArea.images);
			effectView.setAreaWidth(imageArea.width);
			effectView.setCurrentScale((int) mContext.mScale);
			effectView.startEffect();
		}
	}
	
	/**
	 * Rebuilds every lattice from the thumbnails before replaying. stop() uses it after a size or
	 * scale change.
	 */
	public void resetPlayEffect() {
		getLatticeBitmap();
		playImageEffect();
	}

	private void loadLocalImages() {
		// The list field starts empty, so the first call always runs the background load. The
		// other branch only redraws models that already exist.
		if (imagesLocalList != null && imagesLocalList.size() <= 0) {
			new LoadImageTask().execute();
		} else {
			controllImagesViewShow(false);
			updateLocalImages(false);
		}

	}
	
	private class LoadImageTask extends AsyncTask<Void, Void, Boolean>{
		
		/**
		 * Filled on the worker thread. They are applied to the shared lists only in onPostExecute,
		 * on the UI thread.
		 */
		private final List<ImageModel> loadedModels = new ArrayList<ImageModel>();
		private final List<Image> droppedImages = new ArrayList<Image>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			controllImagesViewShow(false);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread and only collects results; onPostExecute applies them.
			// Entries whose file no longer exists or does not decode as an image are dropped,
			// and imageIndex is reset to 0. The counter i advances only for thumbnails that decode.
			int i = 0;
			boolean hasChange = false;
			// imageArea.images is only read here. Dropped entries are collected and removed later
			// on the UI thread.
			Iterator<Image> imageIterator = imageArea.images.iterator();
			while(imageIterator.hasNext()) {
				Image image = imageIterator.next();
				File file = new File(image.imagePath);
				if (!file.exists()) {
					droppedImages.add(image);
					hasChange = true;
					continue;
				}
				Bitmap bitmap = decodeSampledBitmapFromUri(Uri.parse(image.imageUriPath), imageCommonSize, imageCommonSize);
				if (bitmap == null) {
					// Without a readable URI (it may be empty) the file itself is read.
					bitmap = decodeSampledBitmapFromUri(Uri.fromFile(file), imageCommonSize, imageCommonSize);
				}
				if(bitmap != null) {
					// Indices stay contiguous over the images that remain. Example: images A, B, C
					// with B's file gone give models 0 for A and 1 for C, and after removeAll the
					// images are [A, C].
					ImageModel imageModel = new ImageModel(i, bitmap);
					loadedModels.add(imageModel);	
					i += 1;
				} else {
					droppedImages.add(image);
					hasChange = true;
				}
			}
			return hasChange;
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
			imagesLocalList.clear();
			imagesLocalList.addAll(loadedModels);
			if (result) {
				imageArea.images.removeAll(droppedImages);
				imageArea.imageIndex = 0;
			}
			drawImageAreaCompleting();
			controllImagesViewShow(true);
		}	
	}
	
	/**
	 * The thumbnail strip and the loading indicator are shown one at a time.
	 */
	private void controllImagesViewShow(boolean show) {
		if (show) {
			hscollImage.setVisibility(View.VISIBLE);
			linearLoading.setVisibility(View.GONE);
		} else {
			hscollImage.setVisibility(View.GONE);
			linearLoading.setVisibility(View.VISIBLE);
		}
	}
	
	private void controllChangeLayoutViewShow(boolean show) {
		if (show) {
			linearLayoutWidth.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the row's space in the layout, unlike GONE.
			linearLayoutWidth.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Only one size control is visible at a time: width for left and right layouts, height for top
	 * and bottom.
	 */
	private void controllAdjustAreaSizeViewShow(boolean adjustWidth) {
		if (adjustWidth) {
			relativeWidth.setVisibility(View.VISIBLE);
			relativeHeight.setVisibility(View.GONE);
		} else {
			relativeWidth.setVisibility(View.GONE);
			relativeHeight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first position whose value equals value; the Integer is unboxed, so values are
	 * compared, not references. An absent value returns the list size, so [5, 10, 15] with 12
	 * gives 3.
	 */
	private int getItemIndex(List<Integer> list, int value) {
		int index = 0;
		for (Integer integer : list) {
			if (integer == value) {
				return index;
			} else 
			index++;
		}
		return index;
	}
	
	/**
	 * Like getItemIndex, but an absent value gives 0, which is always a valid seek bar progress.
	 */
	private int getProgress(List<Integer> list, int value) {
 		for(int i = 0; i < list.size(); i++) {
 			if (list.get(i) == value) {
 				return i;
 			}
 		}
 		return 0;
 	}
	
	@Override
	public String getTitle() {
		// The title can be requested while mContext is still null, so in that case the context is
		// taken from getActivity().
		if (mContext  == null) {
			mContext = (SimplifyColorProgramActivity) getActivity();
			mTitle = mContext.getString(R.string.picture_setting);
		} else {
			mTitle = mContext.getString(R.string.picture_setting);
		}
		return mTitle;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		recyleImagesLocalList();
		recyleImageAreaImages();
		if (effectView != null) {
			effectView.stopAnimation();
			if (effectView.getMutableBitmapList() != null) {
				for(int i = 0; i < effectView.getMutableBitmapList().size(); i++) {
					effectView.getMutableBitmapList().get(i).recycle();
				}
			}
			effectView = null;
		}
	}
	
	private void recyleImagesLocalList() {
		if (imagesLocalList != null) {
			for (int i = 0; i < imagesLocalList.size(); i++) {
				if (imagesLocalList.get(i).getBitmap() != null) {
					imagesLocalList.get(i).getBitmap().recycle();
				}
			}
			imagesLocalList.clear();
		}
	}
	
	private void recyleImageAreaImages() {
		if (imageArea != null && imageArea.images != null) {
			for (int i = 0; i < imageArea.images.size(); i++) {
				if (imageArea.images.get(i).latticeBitmap != null) {
					imageArea.images.get(i).latticeBitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Picks the container by area type: index 0 for picture and picture-clock, index 1 for
	 * text-picture, which needs at least two containers. Returns null for an empty list or any
	 * other type.
	 */
	private LinearLayout getLinearLayoutArea () {
		LinearLayout linearLayout = null;
		if (mContext.getCurrentAreaContainerList() != null && mContext.getCurrentAreaContainerList().size() > 0) {
			if (mContext.getCurrentAreaType() == CurrentAreaType.PICTURE_AREA) {
				linearLayout = mContext.getCurrentAreaContainerList().get(0);
			} else if (mContext.getCurrentAreaType() == CurrentAreaType.TEXT_PICTURE_AREA) {
				linearLayout = mContext.getCurrentAreaContainerList().get(1);
			} else if (mContext.getCurrentAreaType() == CurrentAreaType.PICTURE_CLOCK_AREA) {
				linearLayout = mContext.getCurrentAreaContainerList().get(0);
			}
		}
		return linearLayout;
	}
	
	/**
	 * Rebuilds each lattice at the area size: the thumbnail is scaled to width x height, then
	 * ScalePicture fills a rect of that size times mScale. imagesLocalList must not be longer than
	 * imageArea.images.
	 */
	private void getLatticeBitmap() {
		List<Bitmap> oldBitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < imageArea.images.size(); i++) {
			oldBitmaps.add(imageArea.images.get(i).latticeBitmap);
		}

		for (int i = 0; i < imagesLocalList.size(); i++) {
			ImageModel imageModel = imagesLocalList.get(i);
			
			// Checks width x height x 4 bytes, so a 128x32 area asks for 16384. On failure the
			// loop stops, and the remaining images keep their old lattices.
			if (!HScale.isMemoryEnough(imageArea.width * imageArea.height * 4)) {
				LogUtils.d("PictureSetFragment", "getLatticeBitmap::Out of Memory!");
				break;
			}
			
			// These checks only log. The scaling below still runs.
			if ((int)mContext.mScale <= 0) {
				LogUtils.d("PictureSetFragment", "mScale = " + mContext.mScale);
			}
			
			if (imageArea.width <= 0 || imageArea.height <= 0) {
				LogUtils.d("PictureSetFragment", "mScale = " + mContext.mScale);
			}
			
			Bitmap bit = Bitmap.createScaledBitmap(imageModel.getBitmap(), imageArea.width, imageArea.height, true);
			Bitmap newBitmap;
			try {
				Rect rect = new Rect(0, 0, (int)(imageArea.width * mContext.mScale), (int)(imageArea.height * mContext.mScale));
				newBitmap = HScale.ScalePicture(bit, (int) mContext.mScale, rect, Color.BLACK);
			} catch (IOException e) {
				// If scaling fails the scaled copy becomes the lattice bitmap, so the thumbnail
				// is not shared with imagesLocalList.
				newBitmap = bit;
			}
			imageArea.images.get(i).latticeBitmap = newBitmap;
		}

		// Recycles only the old bitmaps that were actually replaced and are not yet recycled. An
		// image skipped by the memory break has the same old and new bitmap, so it is kept.
		for (int i = 0; i < oldBitmaps.size(); i++) {
			Bitmap oldBitmap = oldBitmaps.get(i);
			Bitmap newBitmap = imageArea.images.get(i).latticeBitmap;		
			if (oldBitmap != null && oldBitmap != newBitmap && !oldBitmap.isRecycled()) {
				oldBitmap.recycle();
			}
		}
	}
	
	private void bindImageAreaValue() {
		// Every image points at one Effects object, so the effect settings apply to the whole
		// area.
		if (imageArea.images.size() > 0) {
			for (int i = 0; i < imageArea.images.size(); i++) {
				Image image = imageArea.images.get(i);
				image.effects = effects;
				
			}
		}
	}
	
	private void drawImageAreaCompleting() {
		// getLinearLayoutArea is called once and the listener is tied to that container. The
		// listener removes itself first, so the work below runs on one layout pass only. It then
		// redraws the thumbnails, rebuilds the lattices, attaches the preview and plays.
		final LinearLayout linearLayout = getLinearLayoutArea();
		if (linearLayout != null) {
			ViewTreeObserver vto = linearLayout.getViewTreeObserver();  
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
			    @SuppressWarnings("deprecation")  
			    @Override
			    public void onGlobalLayout() {  
			        linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
			        updateLocalImages(false);
			        getLatticeBitmap();    
					addEffectViewToContainer();				
					playImageEffect();
			    }  

		});
	}
	}
	
	private Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
			
		 String path = null;
		 // A content URI resolves its path through the "_data" column, and a null cursor returns
		 // null at once. A file URI uses its own path. Any other scheme leaves path null, and
		 // decodeFile then yields null.
		 if ("content".equalsIgnoreCase(uri.getScheme())) {
             Cursor cursor = mContext.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
             if (cursor == null) return null;
             try {
                 if (cursor.moveToNext()) {
                     int columnIndex = cursor.getColumnIndex("_data");
                     path = cursor.getString(columnIndex);
                 }
             } finally {
                 cursor.close();
             }
         }
         if ("file".equalsIgnoreCase(uri.getScheme())) {
        	 path = uri.getPath();
         }
         final BitmapFactory.Options options = new BitmapFactory.Options();        
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(path, options);
         final int height = options.outHeight;
         final int width = options.outWidth;
         int inSampleSize = 1;
         // inSampleSize doubles while both halves, divided by it, still reach the request.
         // Example: 4000x3000 with a request of 150 gives halves 2000x1500. The loop stops at 16,
         // since 2000/16 = 125 is below 150, so the decode is about 250x187.
         if (height > reqHeight || width > reqWidth) {
             final int halfHeight = height / 2;
             final int halfWidth = width / 2;
             while ((halfHeight / inSampleSize) >= reqHeight
            		 && (halfWidth / inSampleSize) >= reqWidth) {
                 inSampleSize *= 2;
             }
         }
         
         options.inSampleSize = inSampleSize;
         options.inJustDecodeBounds = false;
         Bitmap bm = BitmapFactory.decodeFile(path, options);
         // Without a path there is no EXIF data to read, so the decode result is returned as it
         // is.
         if (path == null) {
             return bm;
         }
         
         try {
              ExifInterface exif = new ExifInterface(path);
              int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
              int angle = 0;
              
              // Only the three rotation tags change the angle. Mirrored or missing tags leave the
              // bitmap unrotated.
              if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
               angle = 90;
              } 
              else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
               angle = 180;
              } 
              else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
               angle = 270;
              }
              
              if (angle != 0 && bm != null) {
               Matrix mat = new Matrix();
               mat.setRotate(angle, bm.getWidth() / 2.0F, bm.getHeight() / 2.0F);
               // Rotating about the centre into a new bitmap swaps width and height for 90 and 270
               // degrees.
               bm = Bitmap.createBitmap(bm,0,0,bm.getWidth(), bm.getHeight(), mat, true);
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
         return bm;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void stop() {
		for (CustomAreaLinearLayout customAreaLinearLayout : mContext.getCurrentAreaContainerList()) {
			if (customAreaLinearLayout.getProgramType() == ProgramArea.AREA_TYPE_IMAGE) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customAreaLinearLayout.getLayoutParams();
				layoutParams.width = (int) (imageArea.width * mContext.mScale);
				layoutParams.height = (int) (imageArea.height * mContext.mScale);
				customAreaLinearLayout.setLayoutParams(layoutParams);
				customAreaLinearLayout.setCurrentScale(mContext.mScale);
				resetPlayEffect();
				break;
			}
		}
	}

	@Override
	public void sendProgramBefore() {
		if(imgLongShow) {
			updateLocalImages(false);
		}
	}
}
