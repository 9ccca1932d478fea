/*
 * Builds a two-tab settings page that edits a ClockAreaView in place. createView inflates both
 * tabs and wires each control to this object as a click or switch listener. onEnter receives the
 * view to edit and copies its state into the controls. After that, switch changes and clock-type
 * clicks write straight back to the view, and the other rows push a sub-page that carries the view
 * or one of its values along with a request code. onResult then maps each reply, by its request
 * code, back onto the view. The handlers after createView all read clockAreaView, so onEnter must
 * have supplied one first.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.ClockTitlePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.DateStylePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.ListViewPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.NumberSelectPage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.util.TimeZoneUtils;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.galtedex.fullcolorprogram.model.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockSettingPage extends TabViewSettingPage implements View.OnClickListener, CustomSwitch.OnCheckedChangeListener {
    /**
     * Each pushed sub-page is tagged with one of these codes so onResult can tell which reply it
     * received. The date-style pages use the literal codes 64 to 68 instead, and none of those
     * share a value with these.
     */
    private static final int REQUEST_CODE_TIME_ZONE  = 1;
    private static final int REQUEST_CODE_FONT_SIZE  = 2;
    private static final int REQUEST_CODE_TITLE = 3;

    private static final int REQUEST_FONT_INTERVSL = 4;

    /**
     * There are two tabs. Index 0 holds the clock-type, time zone, font size and title rows, and
     * index 1 holds the per-element style switches.
     */
    private View[] tabViews;
    private ViewFlipper[] viewFlippers;
    private ViewGroup layoutShowNumber;
    private ViewGroup layoutSingleLine;
    private ViewGroup layoutTime;
    private ViewGroup layoutDate;
    private ViewGroup layoutWeek;
    private ViewGroup layoutLunar;
    private ViewGroup layoutAmpm;
    private CustomSwitch mSingleLineSwitch;
    private CustomSwitch mNumberSwitch;
    private CustomSwitch mTimeSwitch;
    private CustomSwitch mDateSwitch;
    private CustomSwitch mWeekSwitch;
    private CustomSwitch mLunarSwitch;
    private CustomSwitch mAmpmSwitch;
    private CustomSwitch mTitleSwitch;

    private TextView txtFontSize;
    private TextView txtTimezone;

    /**
     * This is set at the top of createView, before the adapters are built, because
     * TimeZoneAdapter's constructor reads string resources through it.
     */
    private Context mContext;

    private FontSizeAdapter mFontSizeAdapter;
    private TimeZoneAdapter mTimezoneAdapter;

    private ClockAreaView clockAreaView;

    private int[] titles = {R.string.clock, R.string.style_setting};

    /**
     * Shows the character spacing. It is written only by onEnter when a new view arrives and by
     * onResult for the interval code.
     */
    private TextView current_font;
    private ViewGroup clock_style_interval;

    @Override
    public View createView(Context context, ViewGroup root) {
    	mContext = context;
    	tabViews = new View[2];
    	
    	LayoutInflater layoutInflater = LayoutInflater.from(context);
    	tabViews[0] = layoutInflater.inflate(R.layout.view_clock_setting,null);
        tabViews[1] = layoutInflater.inflate(R.layout.view_clock_style_setting,null);
        
        mTitleSwitch = (CustomSwitch) tabViews[0].findViewById(R.id.UseTitleSwitch);
        mTitleSwitch.setOnCheckedChangeListener(this);
        tabViews[0].findViewById(R.id.lltClockTimezone).setOnClickListener(this);
        tabViews[0].findViewById(R.id.lltFontSize).setOnClickListener(this);
        tabViews[0].findViewById(R.id.lltTitleSetting).setOnClickListener(this);
        
        txtFontSize = (TextView) tabViews[0].findViewById(R.id.txtFontSizeName);
        txtTimezone = (TextView) tabViews[0].findViewById(R.id.txtTimezone);
        
        viewFlippers = new ViewFlipper[2];
        // These two flippers are the clock-type choices. setClockStyle moves both to child 0 for
        // analog or child 1 for digital, so they always show the same child index.
        viewFlippers[0] = (ViewFlipper) tabViews[0].findViewById(R.id.clock1);
        viewFlippers[0].setOnClickListener(this);
        viewFlippers[1] = (ViewFlipper) tabViews[0].findViewById(R.id.clock2);
        viewFlippers[1].setOnClickListener(this);

        
        mNumberSwitch = (CustomSwitch)tabViews[1].findViewById(R.id.showNumberSwitch);
        mSingleLineSwitch = (CustomSwitch)tabViews[1].findViewById(R.id.singleLineShow);
        mDateSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.dateSwitch);
        mTimeSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.timeSwitch);
        mWeekSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.weekSwitch);
        mLunarSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.lunarSwitch);
        mAmpmSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.ampmSwitch);
        
        mNumberSwitch.setOnCheckedChangeListener(this);
        mSingleLineSwitch.setOnCheckedChangeListener(this);
        mDateSwitch.setOnCheckedChangeListener(this);
        mTimeSwitch.setOnCheckedChangeListener(this);
        mWeekSwitch.setOnCheckedChangeListener(this);
        mLunarSwitch.setOnCheckedChangeListener(this);
        mAmpmSwitch.setOnCheckedChangeListener(this);
        
        // setClockStyle shows or hides these rows according to the clock type.
        layoutShowNumber = (ViewGroup)tabViews[1].findViewById(R.id.layout_analog);
        layoutSingleLine = (ViewGroup)tabViews[1].findViewById(R.id.layout_digital);
        layoutTime = (ViewGroup)tabViews[1].findViewById(R.id.clock_style_time);
        layoutDate = (ViewGroup)tabViews[1].findViewById(R.id.clock_style_date);
        layoutWeek = (ViewGroup)tabViews[1].findViewById(R.id.clock_style_week);
        layoutLunar = (ViewGroup)tabViews[1].findViewById(R.id.clock_style_lunar);
        layoutAmpm = (ViewGroup)tabViews[1].findViewById(R.id.clock_style_ampm);
        layoutTime.setOnClickListener(this);
        layoutDate.setOnClickListener(this);
        layoutWeek.setOnClickListener(this);
        layoutLunar.setOnClickListener(this);
        layoutAmpm.setOnClickListener(this);
        
        clock_style_interval = (ViewGroup)tabViews[1].findViewById(R.id.clock_style_interval);
        current_font = (TextView) tabViews[1].findViewById(R.id.current_font);
        clock_style_interval.setOnClickListener(this);
        
        // Built last so that mContext is already set when TimeZoneAdapter loads its list in its
        // constructor.
        mFontSizeAdapter = new FontSizeAdapter();
        mTimezoneAdapter = new TimeZoneAdapter();

        // Both tabs must exist before this call. getTabViewCount and getTabView read tabViews.
        return super.createView(context, root);
    }
    
    @Override
    public void onEnter(Object... arguments) {
    	// If the argument is missing or is not a ClockAreaView, the previously stored view is kept
    	// and the spacing text is left unchanged. Everything below refreshes from clockAreaView
    	// either way.
    	if (arguments != null && arguments.length >= 1 && arguments[0] != null &&
    			arguments[0] instanceof ClockAreaView) {
    		clockAreaView = (ClockAreaView) arguments[0];
    		current_font.setText(clockAreaView.getSpace()+"");
    	}
    	 // Passing isInit as true forces the layout update even though the requested type equals
    	 // the view's current type.
    	 setClockStyle(clockAreaView.getClockType(),true);
    	txtFontSize.setText(String.valueOf(clockAreaView.getFontSize()));
    	mTitleSwitch.setChecked(clockAreaView.isFixedTextVisible());
    	
    	mNumberSwitch.setChecked(clockAreaView.isShowNumber());
        mSingleLineSwitch.setChecked(clockAreaView.isShowSingleLine());
    	mDateSwitch.setChecked(clockAreaView.isDateVisible());
        mWeekSwitch.setChecked(clockAreaView.isWeekVisible());
        mTimeSwitch.setChecked(clockAreaView.isTimeVisible());
        mLunarSwitch.setChecked(clockAreaView.isLunarVisible()); 
        mAmpmSwitch.setChecked(clockAreaView.isAmpmVisible());
        
        // The model's time-zone id is used directly as a list position, the same position onResult
        // stores through setTimeZoneId.
        Map<String, Object> item = mTimezoneAdapter.getItem(clockAreaView.getModel().getTimeZoneId());
    	txtTimezone.setText((String)item.get("name"));
    }

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        // setDateWeekShow must run before setClockStyle. It compares against the view's
	        // current type, and setClockStyle overwrites that type; after that the comparison
	        // would always match, and date and week would not be reset.
	        case R.id.clock1:
	            setDateWeekShow(Clock.ClockType.ANALOG_CLOCK);
	            setClockStyle(Clock.ClockType.ANALOG_CLOCK, false);
	            break;
	 
	        case R.id.clock2:
	        	setDateWeekShow(Clock.ClockType.DIGITAL_CLOCK);
	            setClockStyle(Clock.ClockType.DIGITAL_CLOCK, false);
	            break;
	        case R.id.lltClockTimezone:
	        	push(getTimeZoneSettingPage());
	        	break;
	        case R.id.lltFontSize:
	        	push(getFontSizeSettingPage());
	        	break;
	        case R.id.lltTitleSetting:
	        	push(getClockTitlePage());
	        	break;
	        case R.id.clock_style_time:
	        	// Each style row opens the same DateStylePage with its own literal request code
	        	// (64 to 68). onResult has no case for these codes, so they reach only
	        	// super.onResult.
	        	push(getDateStylePage(mContext.getString(R.string.time), 
						64));
				break;
	        case R.id.clock_style_ampm:
	        	push(getDateStylePage("AM/PM", 
	        			68));
				break;
	        case R.id.clock_style_date:
	        	push(getDateStylePage(mContext.getString(R.string.date), 
						65));
				break;
	        case R.id.clock_style_week:
	        	push(getDateStylePage(mContext.getString(R.string.week), 
						66));
				break;
	        case R.id.clock_style_lunar:
				push(getDateStylePage(
							mContext.getString(R.string.clock_lunar), 
							67));
				break;
	        case R.id.clock_style_interval:
				// The spacing reply comes back under REQUEST_FONT_INTERVSL and is applied in
				// onResult.
				push(getFontIntervalStylePage(
						R.string.clock_interval, REQUEST_FONT_INTERVSL));
				break;
	        default:
	            break;
	    }
		
	}
	
	private ListViewPage getTimeZoneSettingPage(){
		ListViewPage mListViewPage = new ListViewPage();
		mListViewPage.setTitle(mContext.getResources()
				.getString(R.string.timezone_setting));
		mListViewPage.setRequestCode(REQUEST_CODE_TIME_ZONE);
			
		// The current id also serves as the highlighted position, the same rule
		// TimeZoneAdapter.getView applies.
		mListViewPage.setShowArgs(mTimezoneAdapter,clockAreaView.getTimeZoneId());
		return mListViewPage;
	}
	
	private ListViewPage getFontSizeSettingPage(){
		// Positions and sizes map one to one, since FontSizeAdapter item p is p + 7. For example,
		// a size of 12 opens with position 5 selected, and onResult maps the reply back through
		// getItem.
		ListViewPage mListViewPage = new ListViewPage();
		mListViewPage.setTitle(mContext.getResources().getString(R.string.fontsize));
		mListViewPage.setRequestCode(REQUEST_CODE_FONT_SIZE);
		// font size list starts at 7, so the selected position is size - 7
		mListViewPage.setShowArgs(mFontSizeAdapter, clockAreaView.getFontSize() - 7);
		return mListViewPage;
	}
	
	private ClockTitlePage getClockTitlePage(){
		ClockTitlePage mClockTitlePage = new ClockTitlePage();
		mClockTitlePage.setTitle(mContext.getString(R.string.clock_title));
		mClockTitlePage.setRequestCode(REQUEST_CODE_TITLE);
		
		// The title page receives the view itself rather than a single value.
		mClockTitlePage.setShowArgs(clockAreaView);
		return mClockTitlePage;
	}
	
	private DateStylePage getDateStylePage(String title,int requestCode){
		DateStylePage mDateStylePage = new DateStylePage();
		mDateStylePage.setTitle(title);
		mDateStylePage.setRequestCode(requestCode);
		
		mDateStylePage.setShowArgs(clockAreaView);
		return mDateStylePage;
	}
	
	private NumberSelectPage getFontIntervalStylePage(int titleResId,int requestCode){
		NumberSelectPage mNumberSelectPage = new NumberSelectPage();
		mNumberSelectPage.setTitle(mContext.getResources().getString(titleResId));
		mNumberSelectPage.setRequestCode(requestCode);
		
		// Offers spacing values from 0 to 99, starting at the view's current spacing.
		mNumberSelectPage.setShowArgs(0, 99, clockAreaView.getSpace());
		return mNumberSelectPage;
	}
	
	/**
	 * Lists the time zones from the timezone_name string array, loaded once at construction. Each
	 * item is a map holding name, subname and id, where id is the item's list index.
	 */
	class TimeZoneAdapter extends BaseAdapter {
    	
        private List<Map<String, Object>> mTimeZoneList;
		
        public TimeZoneAdapter(){
        	loadTimezoneData();
        }
        
        @Override
		public int getCount() {
            return mTimeZoneList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return mTimeZoneList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	TimeZoneHolder holder;
            // Holder reuse: a freshly inflated row caches its two text views in its tag, and a
            // recycled row reads them back from there.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_time_zone, null);
                holder = new TimeZoneHolder();
                holder.txtZoneName = (TextView) convertView
                        .findViewById(R.id.textView);
                holder.txtZoneValue = (TextView) convertView
                        .findViewById(R.id.textView2);
                convertView.setTag(holder);
                
            } else {
                holder = (TimeZoneHolder) convertView.getTag();
            }
                
            Map<String, Object> item = getItem(position);
            holder.txtZoneName.setText(item.get("name").toString());
            holder.txtZoneValue.setText(item.get("subname").toString());
            
            int id = (Integer)item.get("id");
            // Highlights the row whose position equals the model's time-zone id. Every other row
            // gets the normal selector background, which recycled rows need so that an old
            // highlight is cleared.
            if(((Clock)clockAreaView.getModel()).getTimeZoneId()==position)
                convertView.setBackgroundResource(R.color.listview_focused);
            else
                convertView.setBackgroundResource(R.drawable.listview_selector);
            return convertView;
        }
        
        private void loadTimezoneData(){
            mTimeZoneList = new ArrayList<>();
            String[] timeZoneNames = mContext.getResources()
                    .getStringArray(R.array.timezone_name);
            for (int i = 0; i < timeZoneNames.length; i++) {

                Map<String, Object> item = new HashMap<>();
                // each entry is "subname;name"
                String[] name = timeZoneNames[i].split(";");
                item.put("name", name[1]);
                // The first entry's subname is replaced by the device's current offset in the same
                // "(UTC...)" form, so onResult can parse it the same way as every other row.
                if(i==0){
                    name[0] = "(UTC" + TimeZoneUtils.getCurrentTimeZone() + ")";
                }
                item.put("subname", name[0]);
                item.put("id", i);
                mTimeZoneList.add(item);
            }
        }
 
    }
	
	class TimeZoneHolder {
        TextView txtZoneName;
        TextView txtZoneValue;
    }

    /**
     * A fixed list of 66 sizes, 7 through 72: position 0 is 7 and position 65 is 72.
     */
    class FontSizeAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return 66;
        }

        @Override
        public Integer getItem(int position) {
            return position + 7;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple, null);
                textView = (TextView) convertView.findViewById(R.id.textView);
                // The tag holds the TextView itself rather than a holder object.
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            int fontSize = getItem(position);
            textView.setText(String.valueOf(fontSize));

            // Every row gets a background set, so recycled rows do not keep a stale highlight and
            // only the current size stays marked.
            if (clockAreaView.getFontSize() == fontSize) {
                convertView.setBackgroundResource(R.color.listview_focused);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_selector);
            }

            return convertView;
        }
    }

    /**
     * Runs only when the type actually changes, unless isInit is set, and the view's type is
     * updated only inside that branch. Analog shows the numbers and AM/PM rows and hides
     * single-line and time. Digital does the reverse. Date, week and lunar stay visible for both
     * types.
     */
    private void setClockStyle(Clock.ClockType clockType,boolean isInit) {
        if (clockAreaView.getClockType() != clockType || isInit) {
            if (clockType == Clock.ClockType.ANALOG_CLOCK) {
                viewFlippers[0].setDisplayedChild(0);
                viewFlippers[1].setDisplayedChild(0);
                
                layoutShowNumber.setVisibility(View.VISIBLE);
                layoutSingleLine.setVisibility(View.GONE);
                layoutTime.setVisibility(View.GONE);
                layoutDate.setVisibility(View.VISIBLE);
                layoutWeek.setVisibility(View.VISIBLE);
                layoutLunar.setVisibility(View.VISIBLE);
                layoutAmpm.setVisibility(View.VISIBLE);
            } else {
            	viewFlippers[0].setDisplayedChild(1);
            	viewFlippers[1].setDisplayedChild(1);
            	
            	layoutShowNumber.setVisibility(View.GONE);
            	layoutSingleLine.setVisibility(View.VISIBLE);
            	layoutTime.setVisibility(View.VISIBLE);
            	layoutDate.setVisibility(View.VISIBLE);
            	layoutWeek.setVisibility(View.VISIBLE);
            	layoutLunar.setVisibility(View.VISIBLE);
            	layoutAmpm.setVisibility(View.GONE);
            }
            clockAreaView.setClockType(clockType);
        }
    }
    
    /**
     * On a real type change, turns date and week off for analog and on for digital, both in the
     * switches and on the view. Picking the type that is already current changes nothing.
     */
    private void setDateWeekShow(Clock.ClockType clockType) {
        if (clockAreaView.getClockType() != clockType) {
            if (clockType == Clock.ClockType.ANALOG_CLOCK) {
                mDateSwitch.setChecked(false);
                mWeekSwitch.setChecked(false);
                clockAreaView.setDateVisible(false);
                clockAreaView.setWeekVisible(false);
            } else {
            	mDateSwitch.setChecked(true);
                mWeekSwitch.setChecked(true);
                clockAreaView.setDateVisible(true);
                clockAreaView.setWeekVisible(true);
            }
        }
    }
	
	@Override
    public void onResult(int requestCode,Object... results) {
		// An empty reply is ignored entirely, including the super call.
		if(results == null || results.length == 0)
			return;
		switch (requestCode) {
		case REQUEST_CODE_TIME_ZONE:
			if (results[0] != null) {
				int position = (Integer)results[0];
				// For example, a subname of "(UTC+08:00)" yields "+08:00". That string is stored
				// together with the list position, which onEnter and getView later read back.
				String subname = (String)mTimezoneAdapter.getItem(position).get("subname");
				// strip the leading "(UTC" and the closing parenthesis
				String timeZone = subname.substring(4,subname.indexOf(")"));
				clockAreaView.setTimeZoneId(timeZone,position);
			}
			break;
		case REQUEST_CODE_FONT_SIZE:
			if (results[0] != null) {
				int position = (Integer)results[0];
				// Converts the list position back into a size; for example, position 5 gives 12.
				int fontSize = (Integer)mFontSizeAdapter.getItem(position);
				clockAreaView.setFontSize(fontSize);
			}
			break;
		case REQUEST_FONT_INTERVSL:
			if(results[0] != null){
				int interval = (Integer)results[0];
				// This reply is the spacing value itself, not a list position.
				current_font.setText(String.valueOf(interval));
				clockAreaView.setSpace(interval);
			}
			break;
		default:
			break;
		}
		// Runs for every non-empty reply, including codes this switch does not handle, such as
		// those from the title and date-style pages.
		super.onResult(requestCode, results);
	}

	@Override
	protected int getTabViewCount() {
		return tabViews.length;
	}

	@Override
	protected View getTabView(int position) {
		return tabViews[position];
	}

	@Override
	protected CharSequence getTabViewTitle(int position,Resources mResources) {
		// position indexes titles in step with tabViews: 0 is the clock tab and 1 is the style
		// tab.
		return mResources.getString(titles[position]);
	}

	@Override
	public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
		 // Each switch is matched by identity and forwards its new state to one setter on the
		 // view. The clock-type choice is not a switch; it goes through onClick.
		 if (obj == mTimeSwitch) {
			 clockAreaView.setTimeVisible(isChecked);
	     } 
		 else if (obj == mWeekSwitch) {
			 clockAreaView.setWeekVisible(isChecked);
	     } 
		 else if (obj == mDateSwitch) {
			 clockAreaView.setDateVisible(isChecked);
	     } 
		 else if (obj == mLunarSwitch) {
			 clockAreaView.setLunarVisible(isChecked);
	     } 
		 else if (obj == mTitleSwitch) {
			 clockAreaView.setFixedTextVisible(isChecked);
	     } 
		 else if (obj == mNumberSwitch) {
			 clockAreaView.setShowNumber(isChecked);
		 }
		 else if (obj == mSingleLineSwitch) {
			 clockAreaView.setShowSingleLine(isChecked);
		 }
		 else if (obj == mAmpmSwitch) {
			 clockAreaView.setAmPmEnable(isChecked);
		 }
		
	}
}
