/*
 * Renders a clock panel of date, weekday and time strings as font bitmaps, either side by side or
 * stacked, centred inside a Bit_Width by Bit_Heigh box. Setters only store options. Each onDraw
 * reads the clock again, rebuilds the key order and format patterns, fills the text map, then
 * measures and draws each shown entry. getDiatalClockBitmap runs the same drawing into an
 * off-screen bitmap, and saveBitmap writes such a bitmap to external storage as PNG. Because
 * onDraw ends up calling invalidate, the view keeps scheduling new frames, so the shown time stays
 * current.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvinor.richeditor.TypefaceManager;
import cn.fenvinor.simplecolorprogram.edit.FontsLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DigitalClockView extends View{

	private Calendar mCalendar;
	private Paint mPaint;
    private String weekStr;
    /**
     * Maps the keys date, week, time and lunar to their text. Iteration order is drawing order.
     * Entries with an empty value are skipped when measuring and drawing.
     */
    private LinkedHashMap<String, String> mPanelText;
    private FontsLibrary mFontsLibrary;
    /**
     * Offset in milliseconds added to System.currentTimeMillis() before formatting. As an int it
     * covers only about ±24 days.
     */
    private int timeMillins = 0;
    /**
     * Layout box for onDraw and the size of the exported bitmap, independent of the view's
     * measured size.
     */
    private int Bit_Width = 256;
	private int Bit_Heigh = 128;
	private String dateFormat = null;
	private String timeFormat = null;
	private int dateStyle = 0,weekStyle = 0,timeStyle = 0,fontSize = 12;
	private Boolean dateSelect = true,weekSelect = true,timeSelect = true,singleLine = true;
	/**
	 * Extra gap after each item. Single-line drawing replaces it with the width of "0" at the
	 * current text size, so a set_Space value matters only for stacked lines drawn before any
	 * single-line pass.
	 */
	private int spaceInt = 1;
	private int dateColor = Color.RED,weekColor = Color.RED,timeColor = Color.RED;
	/**
	 * When true, initTextStyle puts week ahead of date in the drawing order.
	 */
	private boolean exChange = false;
	private Typeface typeface = Typeface.SANS_SERIF;

	public DigitalClockView(Context context) {
		super(context);
		// Each constructor loads the same named font family before initTime, so mPaint has a
		// typeface when onDraw runs.
		typeface = TypefaceManager.getInstance(context).getTypefaceByFamilyName("宋体",context);
		initTime();
	}
	
	public DigitalClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		typeface = TypefaceManager.getInstance(context).getTypefaceByFamilyName("宋体",context);
		initTime();
	}

	public DigitalClockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		typeface = TypefaceManager.getInstance(context).getTypefaceByFamilyName("宋体",context);
		initTime();
	}
		
	/**
	 * Creates the paint, calendar, font library and the four-key text map in date, week, time,
	 * lunar order, then derives the initial format patterns from the default styles.
	 */
	private void initTime() {
		mPaint = new Paint();
		if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        mCalendar.setTimeInMillis(System.currentTimeMillis() + timeMillins);
		mFontsLibrary = new FontsLibrary(getContext());
		mPanelText = new LinkedHashMap<String, String>();
		mPanelText.put("date", "");
		mPanelText.put("week", "");
		mPanelText.put("time", "");
		mPanelText.put("lunar", "");
		initFormat();
	}
	
	private void initFormat() {
		setWeekFormat(weekStyle);
		setDateFormat(dateStyle);
		setTimeFormat(timeStyle);
	}
	
	public void setBit_Width(int bit_Width) {
		Bit_Width = bit_Width;
	}
	
	public void setBit_Heigh(int bit_Heigh) {
		Bit_Heigh = bit_Heigh;
	}
	
	/**
	 * Only read when the calendar is next set, at the start of onDraw.
	 */
	public void setTimeMillis(int timemillins) {
		timeMillins = timemillins;
	}
	
	/**
	 * Style indexes are turned into patterns by initFormat, which onDraw runs on every draw, so a
	 * new style shows on the next frame.
	 */
	public void setDateStyle(int datestyle) {
		this.dateStyle = datestyle;
	}
	
	public void setWeekStyle(int weekstyle) {
		this.weekStyle = weekstyle;
	}
	
	public void setTimeStyle(int timestyle) {
		this.timeStyle = timestyle;
	}
	
	public void setFontSize(int fontsize) {
		this.fontSize = fontsize;
	}
	
	public void setDateSelect(Boolean dateselect) {
		this.dateSelect = dateselect;
	}
	
	public void setWeekSelect(Boolean weekselect) {
		this.weekSelect = weekselect;
	}
	
	public void setTimeSelect(Boolean timeselect) {
		this.timeSelect = timeselect;
	}
	
	public void setIsSingleLine(Boolean issingle) {
		this.singleLine = issingle;
	}
	
	/**
	 * Single-line drawing overwrites this value, so it only affects stacked layout.
	 */
	public void set_Space(int space) {
		this.spaceInt = space;
	}
	
	public void setDateColor(int datecolor) {
		this.dateColor = datecolor;
	}
	
	public void setWeekColor(int weekcolor) {
		this.weekColor = weekcolor;
	}
	
	public void setTimeColor(int timecolor) {
		this.timeColor = timecolor;
	}
	
	public void setExChange(Boolean isexchange) {
		this.exChange = isexchange;
	}
	
	/**
	 * Draws the view's content into a new ARGB bitmap of the Bit_Width by Bit_Heigh box, on a
	 * black background.
	 */
	public Bitmap getDiatalClockBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(Bit_Width, Bit_Heigh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        // drawPaint fills the whole canvas whatever the stroke style, giving the black background.
        c.drawPaint(p);
        // draw() reaches onDraw, which translates this canvas to the bitmap's centre and lays out
        // the panel.
        draw(c);
        return bitmap;
	}
	
	/**
	 * Replaces a fixed-name PNG in the external storage root. Failures are only printed, so
	 * callers get no signal.
	 */
	public void saveBitmap(Bitmap btMap) {
		File sdRoot = Environment.getExternalStorageDirectory();
		File file = new File(sdRoot, "80_0.png");
		if (file.exists()) {
			file.delete();
		}		
		if (!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			btMap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Order matters. The calendar is updated first, initTextStyle reorders the keys,
		// initFormat picks patterns and the weekday string, and initTextShow then formats the
		// current time into the reordered map.
		mCalendar.setTimeInMillis(System.currentTimeMillis() + timeMillins);
		initTextStyle();
		initFormat();
		initTextShow();
		int keyColor = Color.RED;
		mPaint.setTypeface(typeface);		
		Bitmap bitmap;
		if(singleLine) {
			int width = Bit_Width;
			int height = Bit_Heigh;
			int drawCenterX = width / 2;
			// From here on, (0,0) is the centre of the box, so items are placed at negative
			// half-sizes.
			canvas.translate(width / 2, height / 2);
			// Clamps fontSize to 9..36 and stores the result back into the field. This applies
			// only to the single-line layout.
			if(fontSize <= 9) {
				fontSize = 9;
			} else if (fontSize >= 36){
				fontSize = 36;
			}
			mPaint.setTextSize(fontSize);
			// Integer division happens first. A width of 256 gives 256/300 = 0, so there is no
			// gap, while a width of 600 gives 2*8 = 16.
			float spaceX = width / 300 * 8;
			float widthSum = 0;
			// Replaces any configured spacing with the measured width of one digit at the current
			// size.
			spaceInt = (int) mPaint.measureText("0");
			// Measure the total width of all visible items to center them horizontally
			for (Map.Entry<String, String> entry : (mPanelText.entrySet())) {
				String value = entry.getValue();
				String key = entry.getKey();
				if (!value.equals("")) {
					if (isKeyUse(key)) {
						widthSum = widthSum + mFontsLibrary.getFontBitmap(value, fontSize, Color.RED).getWidth() + spaceX;
						widthSum += spaceInt;
					}
				}
			}
				// Removes the trailing spaceX after the last item. The trailing spaceInt stays in
				// the sum.
				widthSum = widthSum - spaceX;
				// Left edge that centres the row. For widths 60 and 80 with spaceX 0 and spaceInt
				// 7, widthSum is 67+87 = 154, so drawX is -77.
				int drawX = (int) (-widthSum / 2f);
				// A row wider than the box is pinned to the left edge and overflows on the right.
				if (Bit_Width <= widthSum ) {
					drawX = - Bit_Width / 2;
				}
				for (Map.Entry<String, String> entry : (mPanelText.entrySet())) {
					String value = entry.getValue();
					String key = entry.getKey();
					if (!value.equals("")) {
						if (isKeyUse(key)) {
						// setKeyColor always returns true, so this check only serves to set the
						// paint colour.
						if(setKeyColor(mPaint, key)) {
							if(key.equals("time")) {
								mPaint.setColor(timeColor);
								keyColor = timeColor;
							} else if (key.equals("date")) {
								mPaint.setColor(dateColor);
								keyColor = dateColor;
							} else if (key.equals("week")) {
								mPaint.setColor(weekColor);
								keyColor = weekColor;
							}
							bitmap = mFontsLibrary.getFontBitmap(value, fontSize, keyColor);							
							// Each bitmap is centred vertically on the box's middle line.
							canvas.drawBitmap(bitmap, drawX, -bitmap.getHeight()/2, mPaint);
							drawX = (int)(drawX + bitmap.getWidth() + spaceX);
							drawX += spaceInt;
						}
					}
				}
			}
		} else {
			// Stacked layout: one line per shown entry, centred horizontally, with the block
			// centred vertically. fontSize is not clamped here.
			int width = Bit_Width;
			int height = Bit_Heigh;
			Rect rect = new Rect();
			int lineCount = height / 2;
			canvas.translate(width / 2, height / 2);
			mPaint.setTextSize(fontSize);
			// Integer division times 0 always gives 0, so lines are separated only by spaceInt.
			float spaceY = height / 100 * 0;
			float heightSum = 0;
			// Measure the total height of all visible lines to center them vertically
			for (Map.Entry<String, String> entry : (mPanelText.entrySet())) {
				String value = entry.getValue();
				String key = entry.getKey();
				if (!value.equals("")) {
					if (isKeyUse(key) && setKeyColor(mPaint, key)) {
						heightSum += mFontsLibrary.getFontBitmap(value, fontSize, keyColor).getHeight() + spaceY;
					}
				}
			}
			heightSum = heightSum - spaceY;
			mPaint.getTextBounds("中", 0, 1, rect);
			float txtY = (-heightSum/2 - rect.top * 1.2f);
			float drawY = -heightSum/2;
			// A block taller than the box is pinned to the top edge.
			if (Bit_Heigh <= heightSum ) {
				drawY = - Bit_Heigh / 2;
			}
			for (Map.Entry<String, String> entry : (mPanelText.entrySet())) {
				String value = entry.getValue();
				String key = entry.getKey();
				// Picks the colour for this key. Any other key keeps the colour from the previous
				// entry.
				if (key.equals("time")) {
					keyColor = timeColor;
				} else if (key.equals("date")) {
					keyColor = dateColor;
				} else if (key.equals("week")) {
					keyColor = weekColor;
				}
				if (!value.equals("")) {
					if (isKeyUse(key) && setKeyColor(mPaint, key)) {
						bitmap = mFontsLibrary.getFontBitmap(value, fontSize, keyColor);
						// Lines wider than the box start at its left edge. Narrower ones are
						// centred.
						if(Bit_Width <=  bitmap.getWidth()) {
							canvas.drawBitmap(bitmap, -Bit_Width/2, drawY, mPaint);
						} else {
							canvas.drawBitmap(bitmap, -bitmap.getWidth()/2, drawY, mPaint);
						}
						drawY = drawY + bitmap.getHeight() + spaceY;
						drawY += spaceInt;
					}
				}
			}
		}
	}
	
	/**
	 * Sets the paint colour for time, date or week and leaves it unchanged for other keys. It
	 * always returns true.
	 */
	private boolean setKeyColor(Paint p, String key) {
		boolean mY = true;
		switch (key) {
			case "time":
				p.setColor(timeColor);
				break;
			case "date":
				p.setColor(dateColor);
				break;
			case "week":
				p.setColor(weekColor);
				break;
		}
		return mY;
	}
	
	/**
	 * Only time, date and week can be enabled. lunar and any other key give false, so they are
	 * never drawn.
	 */
	private boolean isKeyUse(String key) {
		boolean mY = false;
		switch (key) {
			case "time":
				mY = timeSelect;
				break;
			case "date":
				mY = dateSelect;
				break;
			case "week":
				mY = weekSelect;
				break;
		}
		return mY;
	}
	
	/**
	 * Map insertion order is the drawing order, and exChange puts week before date. Both branches
	 * rebuild the map, so turning exChange off brings date back to the front.
	 */
	private void initTextStyle() {
		if(exChange) {
			LinkedHashMap<String, String> mpanelText = mPanelText;
			mPanelText = new LinkedHashMap<String, String>();
			mPanelText.put("week", mpanelText.get("week"));
			mPanelText.put("date", mpanelText.get("date"));
			mPanelText.put("time", mpanelText.get("time"));
			mPanelText.put("lunar", mpanelText.get("lunar"));
		} else {
			LinkedHashMap<String, String> mpanelText = mPanelText;
			mPanelText = new LinkedHashMap<String, String>();
			mPanelText.put("date", mpanelText.get("date"));
			mPanelText.put("week", mpanelText.get("week"));
			mPanelText.put("time", mpanelText.get("time"));
			mPanelText.put("lunar", mpanelText.get("lunar"));
		}
		// invalidate() from inside onDraw asks for another frame, which keeps the clock redrawing.
		notifyDataSetChanged();
	}
	
	private void initTextShow() {
		// The English locale fixes month names for MMM and MMMM, and the AM/PM markers for aa,
		// whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
		SimpleDateFormat sdt = new SimpleDateFormat(timeFormat, Locale.ENGLISH);
		//初始化添加显示的字体
		mPanelText.put("date", sdf.format(mCalendar.getTime()).toString());
		// weekStr is set by setWeekFormat during initFormat. It does not come from the date
		// pattern.
		mPanelText.put("week", weekStr);
		mPanelText.put("time", sdt.format(mCalendar.getTime()).toString());
	}
		
	public void notifyDataSetChanged() {
		invalidate();
	}

	/**
	 * Maps style indexes 0 to 16 to SimpleDateFormat patterns. Unknown indexes fall back to
	 * yyyy/MM/dd. For example, style 3 formats a date as "Mar 05,2024".
	 */
	private void setDateFormat(int dateformat) {
		switch (dateformat) {
			case 0:
				dateFormat = "yyyy/MM/dd";
				break;
			case 1:
				dateFormat = "MM/dd/yyyy";
				break;
			case 2:
				dateFormat = "dd/MM/yyyy";
				break;
			case 3:
				dateFormat = "MMM dd,yyyy";
				break;
			case 4:
				dateFormat = "dd MMMM,yyyy";
				break;
			case 5:
				dateFormat = "yyyy年MM月dd日";
				break;
			case 6:
				dateFormat = "MM月dd日";
				break;
			case 7:
				dateFormat = "yyyy/MM/dd";
				break;
			case 8:
				dateFormat = "yyyy";
				break;
			case 9:
				dateFormat = "MM";
				break;
			case 10:
				dateFormat = "dd";
				break;
			case 11:
				dateFormat = "yyyy-MM-dd";
				break;
			case 12:
				dateFormat = "MM-dd-yyyy";
				break;
			case 13:
				dateFormat = "dd-MM-yyyy";
				break;
			case 14:
				dateFormat = "yyyy.MM.dd";
				break;
			case 15:
				dateFormat = "MM.dd.yyyy";
				break;
			case 16:
				dateFormat = "dd.MM.yyyy ";
				break;
			default:
				dateFormat = "yyyy/MM/dd";
				break;
		}
	}
	
	/**
	 * Style 0 gives Chinese weekday names, 1 gives three-letter English names and 2 gives full
	 * English names. Any other style leaves weekStr as it was.
	 */
	private void setWeekFormat(int weekInt) {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the inner cases.
		int mWay = mCalendar.get(Calendar.DAY_OF_WEEK);
		switch (weekInt) {			
			case 0:
				switch (mWay) {
	                case 1:
	                	weekStr = "星期天";
	                    break;
	                case 2:
	                    weekStr = "星期一";
	                    break;
	                case 3:
	                	weekStr = "星期二";
	                    break;
	                case 4:
	                    weekStr = "星期三";
	                    break;
	                case 5:
	                    weekStr = "星期四";
	                    break;
	                case 6:
	                    weekStr = "星期五";
	                    break;
	                case 7:
	                    weekStr = "星期六";
	                    break;
				}
				break;
			case 1:
				switch (mWay) {
                case 1:
                	weekStr = "Sun";
                    break;
                case 2:
                    weekStr = "Mon";
                    break;
                case 3:
                	weekStr = "Tue";
                    break;
                case 4:
                    weekStr = "Wed";
                    break;
                case 5:
                    weekStr = "Thu";
                    break;
                case 6:
                    weekStr = "Fri";
                    break;
                case 7:
                    weekStr = "Sat";
                    break;
                default:
                    weekStr = "";
	                }
				break;
			case 2:
				switch (mWay) {
                case 1:
                	weekStr = "Sunday";
                    break;
                case 2:
                    weekStr = "Monday";
                    break;
                case 3:
                	weekStr = "Tuesday";
                    break;
                case 4:
                    weekStr = "Wednesday";
                    break;
                case 5:
                    weekStr = "Thursday";
                    break;
                case 6:
                    weekStr = "Friday";
                    break;
                case 7:
                    weekStr = "Saturday";
                    break;
                default:
                    weekStr = "";
	                }
				break;
		}
	}
	
	/**
	 * Maps styles 0 to 7 to time patterns. Any other value keeps the previous pattern.
	 */
	private void setTimeFormat(int timeFormat) {
		switch (timeFormat) {
			case 0:
				this.timeFormat = "HH:mm:ss";
				break;
			case 1:
				this.timeFormat = "HH:mm";
				break;
			case 2:
				this.timeFormat = "HH时mm分ss秒";
				break;
			case 3:
				this.timeFormat = "HH时mm分";
				break;
			case 4:
				this.timeFormat = "HH時mm分ss秒";
				break;
			case 5:
				this.timeFormat = "HH時mm分";
				break;
			case 6:				
				this.timeFormat = "HH:mm aa";
				break;
			case 7:
				this.timeFormat = "aa HH:mm";
				break;
		}
	}
}
