/*
 * Lets the user choose a hardware configuration file for a single-colour card, adjust its hardware
 * settings, and return the result to the calling screen. onCreate reads the caller's extras and
 * builds the file list, checking the row whose position matches fileIndex. Tapping another row
 * parses that asset file through the card service into setHardWareSettingViewModel. A bottom
 * dialog, built on first use, shows whichever model is current and writes polarity, switch and
 * slider edits into setHardWareSettingViewModel. In finish, hardwareChangedFlag decides which
 * model goes back with the module size, file path, id and index as a RESULT_OK result.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.common.SPHelper;
import cn.fenvinor.huiduapp.util.FileUtils;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.FilterMenuDialog;

import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareFile;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScreenSetHardwareActivity extends FragmentActivity{
	
	private Activity mActivity;
	
	/**
	 * Module size sent back to the caller. It comes from entries 11 and 12 of the parsed hardware
	 * array, or is 8 by 8 when no file has been parsed or parsing failed.
	 */
	private int moduleWidth,moduleHeight;
	private ScreenSettingViewModel screenSettingViewModel;
	/**
	 * Settings as received from the caller. The dialog shows them, and finish returns them, while
	 * hardwareChangedFlag is still false.
	 */
	private ScreenSettingViewModel.HardWareSettingViewModel getHardWareSettingViewModel;
	/**
	 * Working copy the user edits. It starts as a copy of the received settings and is overwritten
	 * from the asset file whenever a new list row is picked.
	 */
	private ScreenSettingViewModel.HardWareSettingViewModel setHardWareSettingViewModel;
	
	private Intent setIntent = new Intent();
	private boolean mSmartSeting = false; //smart device--true, common device--false
	/**
	 * Asset file name and list identifiers returned to the caller. fileIndex is also parsed as the
	 * position of the row to pre-check, so it must hold a decimal integer by the time
	 * readHardwareFiles runs.
	 */
	private String strFilePath;
	private String fileId = "2";
	private String fileIndex = "5";
	private final String defaultFileId = "2";
	private final String defaultFileIndex = "5";
	
	/**
	 * Default asset names used when the caller passes no file path; mSmartSeting decides which one
	 * is picked.
	 */
	private String strFPGAPath = "FPGA-06-05_fpga.hds";
	private final String strNoFPGAPath = "FPGA-06-05_nofpga.hds";
	
	private LayoutInflater inflater;
	private ListView screenListview;
	private BaseAdapter mSimpleAdapter;
	private FilterMenuDialog dialog;
	private View moreScreenSetView; 
	private SPHelper spHelper = null;
	/**
	 * Set by any user edit, even just starting to drag a slider, and never cleared. It switches
	 * both the dialog and the returned result from the received settings to
	 * setHardWareSettingViewModel.
	 */
	private boolean hardwareChangedFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StatusBarUtils.setStatusBarDarkIcon(this, true);
		super.onCreate(savedInstanceState);
	
		// initData must run first because it builds hardwareFileLists, which initView hands to the
		// adapter. initView must come before initViewEvents, which needs screenListview.
		initData();
		initView();
		initViewEvents();
		
	}
	private List<HardwareFile> hardwareFileLists;
	
	private void initData(){
		mActivity = this;
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Intent getIntent = getIntent();
		// The card service parses asset files later. mDevice is looked up by the uuid extra and
		// may be null, in which case mSmartSeting stays false.
		this.card = ServiceManager.getInstance().GetCard();
		this.mDevice = (SimpleColorCard) CardManager.getInstance().getCard(getIntent.getStringExtra("uuid"));
		spHelper = new SPHelper();
		//receive data from the previous page.
		Serializable screenDataModel = getIntent.getSerializableExtra("screenSettingViewModel");
		if(screenDataModel instanceof ScreenSettingViewModel)
		{
			this.screenSettingViewModel = (ScreenSettingViewModel)screenDataModel;		
		}
		screenDataModel = getIntent.getSerializableExtra("hardWareSettingViewModel");
		if(screenDataModel instanceof ScreenSettingViewModel.HardWareSettingViewModel)
		{
			this.getHardWareSettingViewModel = (ScreenSettingViewModel.HardWareSettingViewModel)screenDataModel;		
		}
		
		if(mDevice != null){
			mSmartSeting = mDevice.getModel().getSmartSeting();
		}
		
		strFilePath = getIntent.getStringExtra("strFilePath");
		fileId = getIntent.getStringExtra("fileId");
		fileIndex = getIntent.getStringExtra("fileIndex");
		model = getIntent.getStringExtra("modelName");
	
		
		// Without a file path, the default asset for the device kind is used, and a missing id or
		// index falls back to "2" and "5". When a path is given, fileId and fileIndex are kept
		// exactly as passed.
		if(strFilePath == null || "".equals(strFilePath) ){
			if(mSmartSeting){
				strFilePath = strFPGAPath;
			}else{
				strFilePath = strNoFPGAPath;
			}
			
			if(TextUtils.isEmpty(fileId)){
				fileId = defaultFileId;
			}
			if(TextUtils.isEmpty(fileIndex)){
				fileIndex = defaultFileIndex;
			}
		}
	
		// Each option array backs one slider. The slider's progress is an index into its array, so
		// the array lengths set the slider maxima in onClickMore.
		icTypeArray = new String[]{getString(R.string.default_default),"ICN2038S"};
		lineRemoveArray = new int[]{0,10,20,30,40,50,60,70,80,90,100};
		memorySizeArray  = new String[]{"2M","8M"};
		priorityTypeArray  = new String[]{getString(R.string.balanced),getString(R.string.brightness_priority),getString(R.string.speed_priority)};
		scanFrequenceArray  = new String[]{getString(R.string.auto),"200Hz","180Hz","160Hz","140Hz","120Hz","100Hz","80Hz","60Hz"};
		clockFrequenceArray  = new String[]{"25MHz","20.8MHz","17.86MHz","15.625MHz","13.9MHz","12.5MHz","11.36MHz","10.4MHz",
										    "9.6MHz","8.3MHz","7.8125MHz","6.25MHz","5MHz","4MHz","3.125MHz"};
		
		// Start the editable model as a copy of the received one. hardware is still null here, so
		// the module size starts at 8 by 8.
		setHardWareSettingViewModel = new ScreenSettingViewModel.HardWareSettingViewModel();
		setHardWareSettingViewModelValue(false);
		readHardwareFiles();
	}
	
	private void initView(){
		setContentView(R.layout.screen_set_hardware);
		SystemBarHelper.integrationStatusBar(this);
		screenListview = (ListView) findViewById(R.id.screen_List_id);
		mSimpleAdapter = new ListViewAdapter(this,hardwareFileLists);
		screenListview.setAdapter(mSimpleAdapter);
	}
	
	private void initViewEvents(){	
		screenListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Tapping the row that is already checked does nothing. Otherwise exactly one row,
				// the tapped one, ends up checked, and the flag marks the result as changed.
				HardwareFile filesStr = hardwareFileLists.get(position);
				if(! filesStr.getCheckedFlag()){
					hardwareChangedFlag = true;
					for(int index = 0;index < hardwareFileLists.size();index++){
						 filesStr = hardwareFileLists.get(index);
						 if(index == position){
							 filesStr.setCheckedFlag(true);	
							 // The asset path depends on the device kind. fileIndex is looked up
							 // again from that path so the returned index follows the chosen file.
							 strFilePath = mSmartSeting?filesStr.getFileFPGAPath():filesStr.getFileNoFPGAPath();
							 fileIndex = FileUtils.getInstance().getFileIndexByAllFiles(strFilePath, mActivity.getApplicationContext());							 
							 // Reparse the chosen file into setHardWareSettingViewModel. This
							 // replaces any slider or polarity edits made before the row was
							 // picked.
							 setHardWareSettingViewModelValue(true);
						 }else{
							 filesStr.setCheckedFlag(false);								 
						 }		
					}
					// The adapter holds this same list instance, so refreshing it redraws the new
					// checked state.
					mSimpleAdapter.notifyDataSetChanged();
				}				
			}
		});
	}

	private void readHardwareFiles(){
		
		// Throws NumberFormatException when fileIndex is not a decimal integer, so the caller's
		// extras or the defaults above must supply one.
		int fileIndexInt = Integer.parseInt(fileIndex);
		hardwareFileLists = new ArrayList<HardwareFile>();
		
		ArrayList<HashMap<String,Object>> filesName = FileUtils.getInstance().ListViewData(this);
		
		// Each map from FileUtils gives the display name, two asset paths and an image key. The
		// row at position fileIndex starts checked: for example, fileIndex "5" checks the sixth
		// row, and an index past the end leaves no row checked.
		for(int index = 0;index<filesName.size();index++){
			HashMap<String,Object> strFilesName = filesName.get(index);
			HardwareFile filesStr;
			if(fileIndexInt == index){
				filesStr = new HardwareFile(strFilesName.get("ItemText").toString(), strFilesName.get("ItemFilePath").toString(),strFilesName.get("ItemFilePath2").toString(),strFilesName.get("img").toString(),true);
			}else{
				filesStr = new HardwareFile(strFilesName.get("ItemText").toString(), strFilesName.get("ItemFilePath").toString(),strFilesName.get("ItemFilePath2").toString(),strFilesName.get("img").toString(),false);
			}	
			hardwareFileLists.add(filesStr);
		}
			
	}
	
	/**
	 * Only a view with id Screen_right builds and loads the dialog. The dialog is then shown
	 * anchored to the bottom centre of the window.
	 */
	public void onClickMore(View v){
		
		if(v.getId() == R.id.Screen_right){
			
			// Dialog views and their listeners are created only once; later taps reuse them and
			// just reload the values.
			if(dialog == null){
				moreScreenSetView = inflater.inflate(R.layout.screen_set_gardware_more,null);
				dialog = new FilterMenuDialog(this, moreScreenSetView,R.style.Bright_setting_dialog_Animation, null, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
				
				hardware_img_data = (ImageView)moreScreenSetView.findViewById(R.id.hardware_img1);		
				hardware_img_oe = (ImageView)moreScreenSetView.findViewById(R.id.hardware_img2);
				hardware_img_lock = (ImageView)moreScreenSetView.findViewById(R.id.hardware_img3);
				hardware_img_clk = (ImageView)moreScreenSetView.findViewById(R.id.hardware_img4);
				
				
				hardware_txt_data = (TextView)moreScreenSetView.findViewById(R.id.hardware_txt1_1);		
				hardware_txt_oe = (TextView)moreScreenSetView.findViewById(R.id.hardware_txt2_2);
				hardware_txt_lock = (TextView)moreScreenSetView.findViewById(R.id.hardware_txt3_3);
				hardware_txt_clk = (TextView)moreScreenSetView.findViewById(R.id.hardware_txt4_4);
				
				switch138 = (CustomSwitch)moreScreenSetView.findViewById(R.id.screen_switch);
				seekBarIC = (SeekBar)moreScreenSetView.findViewById(R.id.seekbar_ic);
				seekBarLine = (SeekBar)moreScreenSetView.findViewById(R.id.seekbar_line);
				seekBarMemory = (SeekBar)moreScreenSetView.findViewById(R.id.seekbar_memory);
				seekBarPriority = (SeekBar)moreScreenSetView.findViewById(R.id.seekbar_priority);
				seekBarScan = (SeekBar)moreScreenSetView.findViewById(R.id.seekbar_scan_frequence);
				seekBarClock = (SeekBar)moreScreenSetView.findViewById(R.id.Screen_SeekBar);
				
				tv_ICType = (TextView)moreScreenSetView.findViewById(R.id.tv_ic);
				tv_LineRemove = (TextView)moreScreenSetView.findViewById(R.id.tv_line);
				tv_MemorySize = (TextView)moreScreenSetView.findViewById(R.id.tv_memoy_size);
				tv_PriorityType = (TextView)moreScreenSetView.findViewById(R.id.tv_priority);
				tv_ScanFrequence = (TextView)moreScreenSetView.findViewById(R.id.tv_scan_frequence);
				tv_clockFrequency = (TextView)moreScreenSetView.findViewById(R.id.text_clock_rate_valune);
				
				// Maxima are length minus one so every progress value is a valid array index. For
				// example, the 11-entry line array gives a range of 0 to 10.
				seekBarIC.setMax(icTypeArray.length-1);
				seekBarLine.setMax(lineRemoveArray.length-1);
				seekBarMemory.setMax(memorySizeArray.length-1);
				seekBarPriority.setMax(priorityTypeArray.length-1);
				seekBarScan.setMax(scanFrequenceArray.length-1);
				seekBarClock.setMax(clockFrequenceArray.length-1);			
				
				initMoreViewEvents();
			}
			
			// Show the edited model once anything has changed, otherwise the values received from
			// the caller.
			if(hardwareChangedFlag ){
				loadHardWareData(setHardWareSettingViewModel);
			}else{
				loadHardWareData(getHardWareSettingViewModel);
			}
		
			
		}
		
		dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
	}
	
	/**
	 * Runs once per dialog. Each polarity row toggles one field of setHardWareSettingViewModel and
	 * redraws its icon and text. Each slider updates its label while moving, flags a change when
	 * touched, and writes to the model only when the touch ends.
	 */
	private final void initMoreViewEvents(){
		
	
		moreScreenSetView.findViewById(R.id.hardware_Layout1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				boolean status = false;
				hardwareChangedFlag = true;
				// Anything other than high, including null, becomes high, and high becomes low.
				// status true means the row now shows high polarity.
				if(setHardWareSettingViewModel.getDataPolarity() == DataProperty.HighPolarity){
					setHardWareSettingViewModel.setDataPolarity(DataProperty.LowPolarity);
					status = false;
				}else{
					setHardWareSettingViewModel.setDataPolarity(DataProperty.HighPolarity);	
					status = true;
				}
			
				setHardWareItemValue(hardware_txt_data,hardware_img_data,status);
			}
		});
		
		moreScreenSetView.findViewById(R.id.hardware_Layout2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				boolean status = false;
				hardwareChangedFlag = true;
				if(setHardWareSettingViewModel.getOEPolarity() == DataProperty.HighPolarity){
					setHardWareSettingViewModel.setOEPolarity(DataProperty.LowPolarity);
					status = false;
				}else{
					setHardWareSettingViewModel.setOEPolarity(DataProperty.HighPolarity);	
					status = true;
				}
				setHardWareItemValue(hardware_txt_oe,hardware_img_oe,status);
			}
		});
		
		moreScreenSetView.findViewById(R.id.hardware_Layout3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				boolean status = false;
				hardwareChangedFlag = true;
				if(setHardWareSettingViewModel.getLockMemeryPolarity() == DataProperty.HighPolarity){
					setHardWareSettingViewModel.setLockMemeryPolarity(DataProperty.LowPolarity);
					status = false;
				}else{
					setHardWareSettingViewModel.setLockMemeryPolarity(DataProperty.HighPolarity);	
					status = true;
				}
				setHardWareItemValue(hardware_txt_lock,hardware_img_lock,status);
			}
		});
		
		moreScreenSetView.findViewById(R.id.hardware_Layout4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				boolean status = false;
				hardwareChangedFlag = true;
				if(setHardWareSettingViewModel.getCLKPolarity() == DataProperty.HighPolarity){
					setHardWareSettingViewModel.setCLKPolarity(DataProperty.LowPolarity);
					status = false;
				}else{
					setHardWareSettingViewModel.setCLKPolarity(DataProperty.HighPolarity);	
					status = true;
				}
				setHardWareItemValue(hardware_txt_clk,hardware_img_clk,status);
			}
		});
		
		// The 138 switch writes straight to the model on every change, not only on user drags.
		switch138.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch switchView,boolean isChecked) {
            	hardwareChangedFlag = true;
            	setHardWareSettingViewModel.setUsing138(isChecked);
            }
        });
		seekBarIC.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// IC type, memory size, priority and scan rate are stored as the slider index
				// itself.
				setHardWareSettingViewModel.setIcType(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				hardwareChangedFlag = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
				// Only the label follows the thumb. The model is written in onStopTrackingTouch,
				// so a value is saved only after a touch ends.
				tv_ICType.setText(icTypeArray[progress]);
			}
		});
		
		seekBarLine.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Line removal stores the value, not the index: progress 3 saves 30.
				setHardWareSettingViewModel.setLineRemove(lineRemoveArray[seekBar.getProgress()]);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				hardwareChangedFlag = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				tv_LineRemove.setText(String.valueOf(lineRemoveArray[progress]));
			}
		});
		
		seekBarMemory.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setHardWareSettingViewModel.setMemorySize(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				hardwareChangedFlag = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					tv_MemorySize.setText(memorySizeArray[progress]);
			}
		});
		
		seekBarPriority.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setHardWareSettingViewModel.setPriorityType(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				hardwareChangedFlag = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_PriorityType.setText(priorityTypeArray[progress]);
			}
		});
			
		seekBarScan.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setHardWareSettingViewModel.setScanFrequence(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				hardwareChangedFlag = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_ScanFrequence.setText(scanFrequenceArray[progress]);
			}
		});
		
		seekBarClock.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// the model stores the clock frequency 1-based
				setHardWareSettingViewModel.setClockFrequence(seekBar.getProgress()+1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				hardwareChangedFlag = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					tv_clockFrequency.setText(clockFrequenceArray[progress]);
			}
		});
		
		
		// When a model name is supplied on a smart device, the lock-memory row and the priority
		// and line-removal sliders can no longer be edited in the dialog.
		if(!TextUtils.isEmpty(model) && mSmartSeting){
			
			moreScreenSetView.findViewById(R.id.hardware_Layout3).setOnClickListener(null);
			moreScreenSetView.findViewById(R.id.hardware_Layout3).setEnabled(false);
			moreScreenSetView.findViewById(R.id.hardware_Layout3).setAlpha(0.3f);
			
			seekBarPriority.setClickable(false);
			seekBarLine.setClickable(false);
			seekBarPriority.setEnabled(false);
			seekBarLine.setEnabled(false);
			
		}
		
	}
	
	private TextView hardware_txt_data;
	private TextView hardware_txt_oe;
	private TextView hardware_txt_lock;
	private TextView hardware_txt_clk;
	
	private CustomSwitch switch138;
	private SeekBar seekBarIC;
	private SeekBar seekBarLine;
	private SeekBar seekBarMemory;
	private SeekBar seekBarPriority;
	private SeekBar seekBarScan;
	private SeekBar seekBarClock;
	
	private TextView tv_ICType;
	private TextView tv_LineRemove;
	private TextView tv_MemorySize;
	private TextView tv_PriorityType;
	private TextView tv_ScanFrequence;
	
	private TextView tv_clockFrequency;
	
    private ImageView hardware_img_data;		
	private ImageView hardware_img_oe;
	private ImageView hardware_img_lock;
	private ImageView hardware_img_clk;

	private String[] icTypeArray;
	private int[] lineRemoveArray;
	private String[] memorySizeArray;
	private String[] priorityTypeArray;
	private String[] scanFrequenceArray;
	private String[] clockFrequenceArray;
	
	/**
	 * Copies one model into the dialog widgets. The IC type, memory, priority and scan values are
	 * used directly as array indices, so they must lie in 0..1, 0..1, 0..2 and 0..8 respectively.
	 */
	private void loadHardWareData(ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel){
		int icTypeIndex = hardWareSettingViewModel.getIcType();
		int lineRemove = hardWareSettingViewModel.getLineRemove();
		int memorySizeIndex = hardWareSettingViewModel.getMemorySize();
		int priorityTypeIndex = hardWareSettingViewModel.getPriorityType();
		int scanFrequeceIndex = hardWareSettingViewModel.getScanFrequence();
		int clockFrequenceIndex = hardWareSettingViewModel.getClockFrequence();
		
		 // out-of-range clock frequency falls back to a per-device default
		 if(clockFrequenceIndex < 1 || clockFrequenceIndex > clockFrequenceArray.length){
			// Valid stored values are 1 to 15. For example, a stored 0 on a smart device becomes 6
			// and shows clockFrequenceArray[5], 12.5MHz, while other devices fall back to 1 and
			// show 25MHz.
			if(mSmartSeting){
				clockFrequenceIndex = 6;
			}else{
				clockFrequenceIndex =  1;
			}			
		}
		
		setHardWareItemValue(hardware_txt_data,hardware_img_data,(hardWareSettingViewModel.getDataPolarity() == DataProperty.HighPolarity)?true:false);
		
		
		setHardWareItemValue(hardware_txt_oe,hardware_img_oe,(hardWareSettingViewModel.getOEPolarity() == DataProperty.HighPolarity)?true:false);
		
		
		setHardWareItemValue(hardware_txt_lock,hardware_img_lock,(hardWareSettingViewModel.getLockMemeryPolarity() == DataProperty.HighPolarity)?true:false);
		
		
		setHardWareItemValue(hardware_txt_clk,hardware_img_clk,(hardWareSettingViewModel.getCLKPolarity() == DataProperty.HighPolarity)?true:false);
		
		
		switch138.setChecked(hardWareSettingViewModel.getisUsing138());
		
		tv_ICType.setText(icTypeArray[icTypeIndex]);
		seekBarIC.setProgress(icTypeIndex);
		
		// The label shows the raw value, while the slider position is looked up. 80 maps to index
		// 8; a value missing from the array, such as 35, puts the slider at 0 though the label
		// still reads 35.
		tv_LineRemove.setText(String.valueOf(lineRemove));
		seekBarLine.setProgress(getIndexByValueFromArray(lineRemove,lineRemoveArray));

		tv_MemorySize.setText(memorySizeArray[memorySizeIndex]);
		seekBarMemory.setProgress(memorySizeIndex);
		
		tv_PriorityType.setText(priorityTypeArray[priorityTypeIndex]);
		seekBarPriority.setProgress(priorityTypeIndex);
		
		tv_ScanFrequence.setText(scanFrequenceArray[scanFrequeceIndex]);
		seekBarScan.setProgress(scanFrequeceIndex);
		
		// Convert the 1-based stored clock value back to a 0-based array index and slider
		// position.
		tv_clockFrequency.setText(clockFrequenceArray[clockFrequenceIndex-1]);
		seekBarClock.setProgress(clockFrequenceIndex-1);		
	}

	/**
	 * true shows the high-polarity image and text, false the low-polarity ones.
	 */
	private void setHardWareItemValue(TextView txt, ImageView img,boolean isOk){
		if(isOk){
			img.setImageResource(R.drawable.qiaoxingtu);
			txt.setText(R.string.hardware_HighPolarity);
		}else{
			img.setImageResource(R.drawable.dixingtu);
			txt.setText(R.string.hardware_LowPolarity);
		}
	}
	
	/**
	 * Returns the index of the first element equal to value, or 0 when none matches or the array
	 * is empty.
	 */
	private int getIndexByValueFromArray(int value , int[] array){
		int key = 0;
		for(int index = 0;index< array.length;index++){
			if(array[index] == value){
				key = index;
				break;
			}		
		}	
		return key;
	}
	private ICard card;
	private String model;
	private int[] hardware;
	/**
	 * With flag true, parses the asset named by strFilePath into fresh hardware values. With flag
	 * false, copies the received model. Both branches leave moduleWidth and moduleHeight set.
	 */
	private void setHardWareSettingViewModelValue(boolean flag){
		if(flag){
			try{
				byte[] bytes;
				// The asset is read as a classpath resource under /assets/, and try-with-resources
				// closes the stream even if the byte conversion throws.
				try (InputStream in = this.getClass().getResourceAsStream("/assets/"+strFilePath)) {
					bytes = FileUtils.InputStreamToByte(in);
				}
				// The card returns an int array. Entries 0 to 3 are the four polarities and entry
				// 4 is the 138 switch, each 1 for high or on. Entries 5 to 10 are the IC type,
				// line removal, memory, priority, scan and clock values, and 11 and 12 are the
				// module width and height.
				hardware = card.getHardWareSetting(bytes,mSmartSeting);
				
				setHardWareSettingViewModel.setDataPolarity((hardware[0] == 1)?DataProperty.HighPolarity:DataProperty.LowPolarity);
				setHardWareSettingViewModel.setOEPolarity((hardware[1] == 1)?DataProperty.HighPolarity:DataProperty.LowPolarity);
				setHardWareSettingViewModel.setLockMemeryPolarity((hardware[2] == 1)?DataProperty.HighPolarity:DataProperty.LowPolarity);
				setHardWareSettingViewModel.setCLKPolarity((hardware[3] == 1)?DataProperty.HighPolarity:DataProperty.LowPolarity);
				setHardWareSettingViewModel.setUsing138((hardware[4] == 1)?true:false);
				setHardWareSettingViewModel.setIcType(hardware[5]);
				setHardWareSettingViewModel.setLineRemove(hardware[6]);
				setHardWareSettingViewModel.setMemorySize(hardware[7]);
				setHardWareSettingViewModel.setPriorityType(hardware[8]);
				setHardWareSettingViewModel.setScanFrequence(hardware[9]);
				setHardWareSettingViewModel.setClockFrequence(hardware[10]);
				
				moduleWidth = hardware[11];
				moduleHeight = hardware[12];
				fileId = String.valueOf(13);
				}catch(Exception e){
					// Any exception, such as a short result array or a null card, replaces the
					// model with a fixed default object, sets an 8 by 8 module and restores fileId
					// "2". The stack trace is only printed.
					e.printStackTrace();						
					setHardWareSettingViewModel = new ScreenSettingViewModel.HardWareSettingViewModel(DataProperty.LowPolarity, DataProperty.HighPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, true, 1, 80, 1, 1, 1,0);
					moduleWidth = 8;
					moduleHeight = 8;
					fileId = defaultFileId;
				}
		}else{
			// Requires the caller to have passed hardWareSettingViewModel. A new object is built,
			// so edits to setHardWareSettingViewModel never alter the received one. The fifth
			// argument is always low polarity rather than a copied value. Module size comes from
			// the last parsed file, or 8 by 8 if none.
			setHardWareSettingViewModel = new ScreenSettingViewModel.HardWareSettingViewModel(getHardWareSettingViewModel.getDataPolarity(), getHardWareSettingViewModel.getOEPolarity(), getHardWareSettingViewModel.getLockMemeryPolarity(), getHardWareSettingViewModel.getCLKPolarity(), DataProperty.LowPolarity, getHardWareSettingViewModel.getisUsing138(), getHardWareSettingViewModel.getClockFrequence(), getHardWareSettingViewModel.getLineRemove(), getHardWareSettingViewModel.getScanFrequence(), getHardWareSettingViewModel.getMemorySize(), getHardWareSettingViewModel.getPriorityType(), getHardWareSettingViewModel.getIcType());
			if(hardware != null){
				moduleWidth = hardware[11];
				moduleHeight = hardware[12];
			}else{
				moduleWidth = 8;
				moduleHeight = 8;
			}			
		}	
	}
	
	private SimpleColorCard mDevice;
	/**
	 * Draws the hardware file rows from the list it shares with the activity. Each getView
	 * inflates a fresh row and ignores the recycled view, and the widget fields only hold the row
	 * currently being built.
	 */
	class ListViewAdapter extends BaseAdapter{
		private LayoutInflater   mInflater;
		private LinearLayout ll_ItemView;
		private TextView textView;
		private ImageView imgFileType,imgSelectStatus;
		private List<HardwareFile> datas;
		
		public ListViewAdapter(Context context,List<HardwareFile> arrays){
			mInflater = LayoutInflater.from(context);
			datas = arrays;
		}
				
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int i) {
			return datas.get(i);
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			
			ll_ItemView = (LinearLayout)mInflater.inflate(R.layout.screen_listview_item, null);
			textView = (TextView)ll_ItemView.findViewById(R.id.strid);
			imgFileType = (ImageView)ll_ItemView.findViewById(R.id.fileimg);
			imgSelectStatus = (ImageView)ll_ItemView.findViewById(R.id.img);
						
		
			HardwareFile filesName = datas.get(position);		
			String strText = filesName.getFileName();			
			
			textView.setText(strText.toString());
			
			String strImg = filesName.getStrImgSrc();
			// The type icon is set only when the image key is non-blank and SPHelper maps it to a
			// non-zero resource; otherwise the layout's own image stays.
			if(!"".equals(strImg.trim())
			  && spHelper.getScreenImageFile(strImg) != 0){
				imgFileType.setImageResource(spHelper.getScreenImageFile(strImg));
			}
			
			// Checked rows get a blue title and the selected marker, others a grey title and the
			// unselected marker.
			if(filesName.getCheckedFlag()){
				textView.setTextColor(Color.parseColor("#0099ff"));
				imgSelectStatus.setImageResource(R.drawable.item_inselect);
			}else{
				textView.setTextColor(Color.parseColor("#666666"));
				imgSelectStatus.setImageResource(R.drawable.item_unselect);
			}
			return ll_ItemView;
		}
	}
	
	/**
	 * Packs the module size, file path, file id and index, and the chosen model into the result,
	 * always with RESULT_OK.
	 */
	private void setIntentValue(ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel){
		
		setIntent.putExtra("moduleWidth", moduleWidth);
		setIntent.putExtra("moduleHeight", moduleHeight);
		setIntent.putExtra("strFilePath", strFilePath);
		setIntent.putExtra("fileId", fileId);
		setIntent.putExtra("fileIndex", fileIndex);
		setIntent.putExtra("hardWareSettingViewModel", hardWareSettingViewModel);
		setResult(Activity.RESULT_OK, setIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		Log.d("Fenvinor-Screen", "onBackPressed");
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		// The result must be set before super.finish or the caller would not receive it. Because
		// finish picks the model, both the close handler and the back key, whose default handling
		// finishes the activity, deliver a result.
		if(hardwareChangedFlag){
			setIntentValue(setHardWareSettingViewModel);
		}else{
			setIntentValue(getHardWareSettingViewModel);
		}
		
		super.finish();
		Log.d("Fenvinor-Screen", "finish");
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
	}
	
	/**
	 * Closing goes through finish, so the result is set exactly as for the back key.
	 */
	public void onClickClose(View v){	
		finish();
	}
	
}
