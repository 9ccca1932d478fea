/*
 * Keeps three entries, each with an hour and minute, a percentage and an enable flag, and lists
 * them in a ListView through an inner adapter. Tapping a row opens a dialog in which a time picker
 * and a seek bar edit that entry in place; cancelling the dialog redraws the list. Each getView
 * checks its entry against all three: two enabled entries at the same minute of the day conflict,
 * which gives the row an animated icon and sets conflictError. notifyDataSetChanged clears that
 * flag before each redraw. The conflict dialogs take the window positions of visible rows and add
 * one rect per highlighted row.
 */
package cn.fenvinor.huiduapp.fullcolor.card;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.RoundDialog;
import cn.fenvinor.view.SettingRow;

import com.galtedex.fullcolorprogram.view.TransportView;
import com.fenvinor.applibs.common.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FcBrightnessTimeFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Shared by every instance; "HH:mm" gives 24-hour text such as 07:05.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	/**
	 * Both arrays hold three entries and set the starting state: each slot at 00:00 and 100%.
	 */
	private static final String[] defaultTimeArray = new String[]{"00:00","00:00","00:00"};
	private static final int[] defaultLightArray = new int[]{100,100,100};
	private BrightnessTimeAdapter mAdapter;
	private ListView mListView;
	private TimeBrightness[] timeBrightness ;
	private boolean conflictError = false;
	private int screenWidth;
	private int screenHeight;
	private RoundDialog roundDialog;
	private FilterMenuDialog filterMenuDialog;

	public TimeBrightness[] getTimeBrightness() {
		return timeBrightness;
	}

	/**
	 * Parses each "HH:mm" default, e.g. "00:00" becomes hour 0 and minute 0. All three start
	 * enabled, so with equal times each entry conflicts with the other two on the first draw.
	 */
	public FcBrightnessTimeFragment(){
		timeBrightness = new TimeBrightness[3];
		for(int i=0;i<defaultTimeArray.length;i++){
			Time time = new Time();
			String[] timeString = defaultTimeArray[i].split(":");
			time.hour = Integer.parseInt(timeString[0]);
			time.minute =Integer.parseInt(timeString[1]);
			timeBrightness[i]  = new TimeBrightness(i,time,defaultLightArray[i]);
			timeBrightness[i].enable = true;
		}

	}

	/**
	 * True when the last redraw found a conflict; it covers only rows getView drew since the last
	 * notifyDataSetChanged.
	 */
	public boolean getConflictError(){
		return conflictError;
	}

	/**
	 * Screen size is read here, before any dialog is built; its width becomes the width of each
	 * highlight rect.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fc_brightness_time, container, false);
		mAdapter = new BrightnessTimeAdapter(inflater);
		mListView = (ListView) view.findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		Log.i("timeFragment","onCreateView");
		return view;
	}
	/**
	 * Redraws the list after outside code changes the array from getTimeBrightness; before
	 * onCreateView there is no adapter and nothing happens.
	 */
	public void upDateTimeData(){
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TimeBrightness brightness = mAdapter.getItem(position);
		showBrightnessSettingDlg(brightness);
	}

	/**
	 * Edits the tapped entry object directly, so changes stay even if the dialog is cancelled; the
	 * cancel listener only redraws the list so the new values and any conflicts show.
	 */
	private void showBrightnessSettingDlg(final TimeBrightness brightness){
		if(brightness!=null){
			View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_brightness_setting, null);
			roundDialog = new RoundDialog(getActivity(), contentView, R.style.round_dialog, R.style.round_dialog_BottomToTop);
			roundDialog.setOffSize(0, 0);
			roundDialog.setPositionToLayoutParams(Gravity.BOTTOM, true, false);
			roundDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mAdapter.notifyDataSetChanged();
				}
			});
			final TextView textView  = (TextView)contentView.findViewById(R.id.tv_brightness_value);
			textView.setText(brightness.brightness+"%");
			final TextView tvTime = (TextView) contentView.findViewById(R.id.tv_time);
			tvTime.setText(sdf.format(brightness.time.getCalendar().getTime()));
			SettingRow timeSetting = (SettingRow)contentView.findViewById(R.id.setting_time);
			timeSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens at the entry's time in 24-hour mode, and a chosen time is
					// written into the entry at once.
					TimePickerDialog timePickerDialog=new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							brightness.time.hour = hourOfDay;
							brightness.time.minute = minute;
							tvTime.setText(sdf.format(brightness.time.getCalendar().getTime()));
						}
					}, brightness.time.hour,brightness.time.minute,true);
						timePickerDialog.setCancelable(true);
					//点空白区域隐藏dialog
				    timePickerDialog.setCanceledOnTouchOutside(true);
					timePickerDialog.show();
					// The buttons exist only after show(); a null transformation drops any text
					// transformation, such as all caps, from their labels.
					Button btnOK = timePickerDialog.getButton(Dialog.BUTTON_POSITIVE);
					btnOK.setTransformationMethod(null);
					Button btnCancel = timePickerDialog.getButton(Dialog.BUTTON_NEGATIVE);
					btnCancel.setTransformationMethod(null);

				}
			});
			// Same mapping as the list: progress 0..99 stands for 1%..100%, e.g. 60% sets progress
			// 59.
			SeekBar seekBar = (SeekBar)contentView.findViewById(R.id.seekBrightness);
			seekBar.setMax(99);
			seekBar.setProgress(brightness.brightness-1);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						textView.setText(progress + 1 + "%");
						brightness.brightness = progress+1;
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			Rect rect = new Rect();
			//getWindowVisibleDisplayFrame方法可以获取屏幕的显示区域，即应用程序自身绘图区域（不包含手机顶部通知栏的高度）
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

			int decorExistHeight = getActivity().getWindow().getDecorView().getHeight();

			roundDialog.show();
		}
	}

	/**
	 * Compares one entry with all three; an entry never conflicts with itself, so a match needs
	 * another enabled entry at the same minute.
	 */
	private boolean isConflict(TimeBrightness brightness){
		for(int i=0;i<timeBrightness.length;i++){
			if(brightness.isConflict(timeBrightness[i])){
				return true;
			}
		}
		return false;
	}

	//显示有冲突的列表
	private void showConflictHit(TimeBrightness brightness){
		// Highlights the tapped row and every visible row that conflicts with it. The tapped row
		// must be on screen, as it is when its icon was just clicked, since getChildAt only holds
		// visible rows.
		ViewGroup contentView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_conflicthit_time_hit, null);
		FilterMenuDialog filterMenuDialog =new FilterMenuDialog(getActivity(),contentView,R.style.Program_operation_dialog_Animation,contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView icon= (ImageView)contentView.findViewById(R.id.icon);  //动画
		final AnimationDrawable animationDrawable  =(AnimationDrawable)icon.getBackground();
		// The icon animation runs while the dialog is open; the dismiss listener stops it.
		animationDrawable.start();
		filterMenuDialog.setOnDialogDismissListener(new FilterMenuDialog.OnDialogDismissListener() {
			@Override
			public void onDialogDismiss() {
				animationDrawable.stop();
			}
		});

		TransportView transportView = (TransportView)contentView.findViewById(R.id.transportView);
		// getChildAt counts visible children, so the first visible position is taken off the index.
		View item = mListView.getChildAt(brightness.index - mListView.getFirstVisiblePosition());
		int[] location = DensityUtil.getLocationInWindow(item);
		// Each rect spans the full screen width and runs from the row's top down by the row height
		// plus one divider; e.g. a row at y 400, 120 high, with a 2 px divider gives top 400 and
		// bottom 522.
		Rect rect = new Rect(0,location[1],screenWidth,location[1]+item.getHeight()+mListView.getDividerHeight());
		transportView.addRect(rect);
		// Only visible positions are scanned, so conflicting rows scrolled off screen get no rect;
		// the tapped entry itself is skipped by isConflict, having been added above.
		for(int i = mListView.getFirstVisiblePosition();i<=mListView.getLastVisiblePosition();i++){
			if(brightness.isConflict(timeBrightness[i])){
				item = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
				location = DensityUtil.getLocationInWindow(item);
				rect = new Rect(0,location[1],screenWidth,location[1]+item.getHeight()+mListView.getDividerHeight());
				transportView.addRect(rect);
			}
		}
		filterMenuDialog.showAtLocation(this.getView(), Gravity.BOTTOM, 0,0);
	}

	/**
	 * Unlike showConflictHit, this reads the isConflict flag that getView left in each visible
	 * row's holder, so it shows the last draw rather than checking the entries again.
	 */
	public void showAllConflictHit(){
		ViewGroup contentView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_conflicthit_time_hit, null);
		FilterMenuDialog filterMenuDialog =new FilterMenuDialog(getActivity(),contentView,R.style.Program_operation_dialog_Animation,contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView icon= (ImageView)contentView.findViewById(R.id.icon);  //动画
		final AnimationDrawable animationDrawable  =(AnimationDrawable)icon.getBackground();
		animationDrawable.start();
		filterMenuDialog.setOnDialogDismissListener(new FilterMenuDialog.OnDialogDismissListener() {
			@Override
			public void onDialogDismiss() {
				animationDrawable.stop();
			}
		});
		TransportView transportView = (TransportView)contentView.findViewById(R.id.transportView);
		View item = null;
		for(int i = mListView.getFirstVisiblePosition();i<=mListView.getLastVisiblePosition();i++){
			item = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
			ViewHolder holder =(ViewHolder)item.getTag();
			if(holder.isConflict){
				item = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
				int[] location = DensityUtil.getLocationInWindow(item); //获取item在屏幕中的位置，其中0是x,1是y
				Rect rect = new Rect(0,location[1],screenWidth,location[1]+item.getHeight()+mListView.getDividerHeight());
				transportView.addRect(rect);
			}
		}
		filterMenuDialog.showAtLocation(this.getView(), Gravity.BOTTOM, 0,0);
	}

	public static class Time{
		public int hour;
		public int minute;

		/**
		 * Uses today's date with the stored hour and minute and seconds set to zero; callers
		 * format only hour and minute.
		 */
		public Calendar getCalendar() {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY,hour);
			calendar.set(Calendar.MINUTE,minute);
			calendar.set(Calendar.SECOND,0);
			return calendar;
		}


		//得到小时数加上分钟数为分钟值
		public int getAllMinutes(){
			// E.g. 07:30 gives 7*60+30 = 450.
			return hour*60+minute;
		}
	}

	public static class TimeBrightness{
		public int index; //记录在listView中的索引
		public Time time;
		public int brightness;
		/**
		 * Starts false here; the fragment's constructor enables all three entries.
		 */
		public boolean enable = false;

		public TimeBrightness(int index,Time time, int brightness) {
			this.index = index;
			this.time = time;
			this.brightness = brightness;
		}

		/**
		 * Entries conflict only when they are different objects, both enabled, and at the same
		 * minute of the day; e.g. 08:15 and 08:15 both give 495.
		 */
		public boolean isConflict(TimeBrightness timeBrightness){
			if(timeBrightness==null||this==timeBrightness){
				return false;
			}
			if(!enable||!timeBrightness.enable){
				return false;
			}
			int thisTime = time.hour*60+time.minute;
			int compareTime = timeBrightness.time.hour*60+timeBrightness.time.minute;
			if(thisTime==compareTime){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * One per row view, kept as its tag; isConflict stores the result of the last getView for
	 * showAllConflictHit.
	 */
	class ViewHolder{
		ViewGroup iconClick;
		ImageView icon;
		TextView tvTime;
		TextView tvBrightness;

		CustomSwitch swBtn;
		boolean isConflict;
	}

	class BrightnessTimeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public BrightnessTimeAdapter(LayoutInflater inflater){
			this.mInflater = inflater;
		}

		@Override
		public int getCount() {
			return timeBrightness==null?0:timeBrightness.length;
		}

		@Override
		public TimeBrightness getItem(int position) {
			return timeBrightness==null?null:timeBrightness[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clearing the flag here means the getView calls that follow set it again only if a drawn
		 * row still conflicts.
		 */
		@Override
		public void notifyDataSetChanged() {
			//界面刷新就直接重新计算
			conflictError = false;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Entries are read straight from the array by position, which matches each entry's
			// index field.
			TimeBrightness brightness = timeBrightness[position];
			if (convertView == null) {
				if (mInflater != null) {
					convertView = mInflater.inflate(R.layout.item_brightness_time_range, null);
					holder = new ViewHolder();
					holder.icon = (ImageView)convertView.findViewById(R.id.icon);
					holder.iconClick = (ViewGroup)convertView.findViewById(R.id.layout_icon);
					// Listeners are set once per new row view and find their entry through tags,
					// so a recycled view acts on whatever entry getView tagged it with last.
					holder.iconClick.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TimeBrightness brightness = (TimeBrightness)v.getTag();
							if (isConflict(brightness)) {
								showConflictHit(brightness);
							}
						}
					});
					holder.tvTime =(TextView) convertView.findViewById(R.id.tv_time);
					holder.tvBrightness = (TextView) convertView.findViewById(R.id.tv_brightness_value);
					holder.swBtn = (CustomSwitch) convertView.findViewById(R.id.switch_enable);
					holder.swBtn.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
							TimeBrightness brightness = (TimeBrightness)switchView.getTag();
							// Turning a switch can change conflicts in other rows too, so the
							// whole list is redrawn.
							brightness.enable = isChecked;
							if(!isChecked){
								((View)switchView.getParent()).setAlpha(0.8f);
								((View)switchView.getParent()).setClickable(false);
							}else{
								((View)switchView.getParent()).setAlpha(1.0f);
								((View)switchView.getParent()).setClickable(true);
							}
							//检测冲突
							mAdapter.notifyDataSetChanged();
						}
					});
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if(brightness.enable){
				((View)holder.swBtn.getParent()).setAlpha(1.0f);
				((View)holder.swBtn.getParent()).setClickable(false);

			}else{
				((View)holder.swBtn.getParent()).setAlpha(0.8f);
				((View)holder.swBtn.getParent()).setClickable(true);
			}
			// Checked against all three entries, not only the visible ones.
			boolean isConflict = isConflict(brightness);
			holder.icon.setImageResource(isConflict?R.drawable.brightness_fail_highlight:R.drawable.brightness_pass);
			Drawable drawable = holder.icon.getBackground();
			if(isConflict){
				// The first conflict sets the animated background; on a recycled view an existing
				// animation is started again only if it has stopped.
				if(drawable==null){
					holder.icon.setBackgroundResource(R.drawable.brightness_fail_bg);
					AnimationDrawable animationDrawable  =(AnimationDrawable)holder.icon.getBackground();
					animationDrawable.start();
				}else if(drawable instanceof AnimationDrawable){
					AnimationDrawable animationDrawable  =(AnimationDrawable)drawable;
					if(!animationDrawable.isRunning()){
						animationDrawable.start();
					}
				}
				holder.icon.setAlpha(1.0f);
				holder.isConflict = true;
				conflictError = true;
			}else{
				// A row without conflict stops any animation, clears the background so a later
				// conflict sets it up again, and dims the icon to 0.2 alpha.
				if(drawable!=null &&(drawable instanceof AnimationDrawable)){
					AnimationDrawable animationDrawable  =(AnimationDrawable)drawable;
					animationDrawable.stop();
				}
				holder.icon.setBackgroundDrawable(null);
				holder.icon.setAlpha(0.2f);
				holder.isConflict = false;
			}
			// The icon's click listener reads this tag to find the row's entry.
			holder.iconClick.setTag(brightness);
			holder.tvBrightness.setText(brightness.brightness+"%");
			holder.tvTime.setText(sdf.format(brightness.time.getCalendar().getTime()));
			// The tag is set first: setChecked tells the switch's listener, which reads it.
			holder.swBtn.setTag(brightness);
			holder.swBtn.setChecked(brightness.enable);
			return convertView;
		}
	}
}
