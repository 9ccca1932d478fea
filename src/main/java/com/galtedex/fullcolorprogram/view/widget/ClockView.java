/*
 * Renders a clock model as either an analog dial (scale marks, optional hour numbers, text lines
 * and rotating hands) or as digital text lines laid out in a single row or a centered column.
 * setModel fixes the calendar's time zone. updateSize runs from onSizeChanged and from the ticker
 * thread; it derives the radius, hand rectangles, mark shapes and a scale factor relative to the
 * parent area's original size, then resetTexts rebuilds the ordered text map and updateTime fills
 * it. Attaching to a window starts a background thread that refreshes the time once a second and
 * posts redraws. onDraw reads the shared fields hours, minutes, seconds, texts and calendar, so
 * setArea and setModel must be called before the first size change.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.text.ClockFormats;
import com.galtedex.fullcolorprogram.text.LunarUtils;
import com.galtedex.fullcolorprogram.model.Clock;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ClockView extends View {

    private Clock clock;
    /**
     * Hand positions in dial units: hours is fractional in 0–12, minutes is fractional in 0–60,
     * and seconds holds whole seconds.
     */
    private float hours, minutes, seconds, radius;
    /**
     * Hand shapes in dial-local coordinates: each is radius/15 wide and runs from the center (y =
     * 0) toward negative y, so an unrotated hand points to 12 o'clock.
     */
    private Rect hourHandRect, minuteHandRect, secondHandRect;
    private Paint paint = new Paint();
    private Paint scalePaint = new Paint();
    private Calendar calendar = Calendar.getInstance();
    /**
     * Insertion order is the drawing order in both digital layouts; the analog dial only looks
     * values up by key.
     */
    private LinkedHashMap<String, String> texts = new LinkedHashMap<String, String>();
    
    /**
     * Ratio of the current radius to the radius implied by the area's original size; it scales
     * font size, spacing and the size thresholds used in onDraw.
     */
    private float scale = 1;
    private String[] dateWeekOrder = new String[] { "date", "week" };
    private String[] weekDateOrder = new String[] { "week", "date" };
    /**
     * Both flags are volatile because the UI thread writes them and the ticker thread reads them
     * in its loop condition.
     */
    private volatile boolean attached;
    private volatile Thread ticker;
    private Rect textBounds = new Rect();
    private AreaView area;//父容器
	private boolean needUpdate = true;
	/**
	 * Mark shapes sit on the positive x axis at the dial edge; canvas rotation in onDraw moves
	 * them around the face.
	 */
	private RectF minuteScaleRect = new RectF();
	private RectF hourScaleRect = new RectF();
	/**
	 * Counts ticker-driven size refreshes; only the first three ticks re-read the view size.
	 */
	private int refreshCount = 0;
	private boolean disableAnimation;

    public ClockView(Context context) {
        this(context, null, 0);
    }

    public ClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both paints draw without anti-aliasing.
     */
    public ClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(false);
        scalePaint.setAntiAlias(false);
    }
    
    public void setDisableAnimation(boolean disableAnimation) {
    	this.disableAnimation = disableAnimation;
	}
    
    public void setArea(AreaView area) {
		this.area = area;
	}

    public void setModel(Clock model) {
        this.clock = model;
        updateTimeZone();
    }
    /**
     * A time zone id of 0 selects the device default. Otherwise an offset string such as "+08:00"
     * becomes the zone "GMT+08:00", and a null or non-matching string falls back to UTC. clock
     * must already be set.
     */
    public void updateTimeZone() {
    	
    	TimeZone timeZone = null;
    	if (clock.getTimeZoneId() == 0) {
    		timeZone = TimeZone.getDefault();
		} else {
			String timeZoneStr = clock.gettimeZone();
			if (timeZoneStr != null && timeZoneStr.matches("[+-]\\d{2}[:]\\d{2}")) {
				timeZone = TimeZone.getTimeZone("GMT" + clock.gettimeZone());
			} else {
				timeZone = TimeZone.getTimeZone("UTC");
			}
		} 
    	calendar.setTimeZone(timeZone);
	}

    /**
     * Zero width or height means "use the current view size", which is how the ticker calls it.
     */
    public void updateSize(int w, int h) {
        if (w == 0 || h == 0) {
            w = this.getWidth();
            h = this.getHeight();
        }
        // Example with a 540×600 view: radius 270, hands span x −9..9 with lengths 168, 202 and
        // 236 after int truncation, and the stroke width is 3.
        this.radius = Math.min(w, h) / 2F;
        hourHandRect = new Rect(-(int) (radius / 30), (int) (-radius * 5 / 8), (int) (radius / 30), 0);
        minuteHandRect = new Rect(-(int) (radius / 30), (int) (-radius * 6 / 8), (int) (radius / 30), 0);
        secondHandRect = new Rect(-(int) (radius / 30), (int) (-radius * 7 / 8), (int) (radius / 30), 0);
        float strokeWidth = radius * 6F / 540;
        paint.setStrokeWidth(strokeWidth);
        // area must be set before this runs. If its original size is 540×540, originalRadius is
        // 270 and scale is 1.
        float originalRadius = Math.min(area.getOriginalWidth(), area.getOriginalHeight()) / 2F;
        scale = radius / originalRadius;
        
        resetTexts();
        
        // With radius 270 the minute mark oval spans x 260..270 and y −5..5; the hour mark oval is
        // twice that size, spanning x 250..270 and y −10..10.
        minuteScaleRect.left = radius - radius * 20f / 540;
        minuteScaleRect.top = - radius * 10f / 540;
        minuteScaleRect.right = radius;
        minuteScaleRect.bottom = radius * 10f / 540;
        hourScaleRect.left = radius - radius * 2f * 20f / 540;
        hourScaleRect.top = - radius * 2f * 10f / 540;
        hourScaleRect.right = radius;
        hourScaleRect.bottom = radius * 2f * 10f / 540;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize(w, h);
    }
    
    /**
     * Replaces texts with a new map of empty values. Its key order follows isWeekFront, with title
     * first and then week before date or date before week. updateTime then fills in the values.
     */
    protected void resetTexts() {
        paint.setTextSize(clock.getFontSize() * scale);
        scalePaint.setStrokeWidth(radius * 1.0f / 37f);
        
        texts = new LinkedHashMap<String, String>();
        if (clock.isWeekFront()) {
        	texts.put("title", clock.getFixedText());
            texts.put("week", "");
            texts.put("date", "");
            texts.put("time", "");
            texts.put("lunar", "");
        } else {
        	texts.put("title", clock.getFixedText());
            texts.put("date", "");
            texts.put("week", "");
            texts.put("time", "");
            texts.put("lunar", "");
        }
        updateTime();
    }

    /**
     * "time" is visible only for a digital clock whose time display is enabled; any unrecognized
     * key is invisible.
     */
    protected boolean isItemVisible(String key) {
        boolean visible = false;
        switch (key) {
        case "title":
        	visible = clock.isFixedTextVisible();
            break;
        case "time":
        	if (clock.getClockType() == Clock.ClockType.DIGITAL_CLOCK
            		&& clock.isTimeVisible()) {
    			visible = true;
            }
            break;
        case "date":
            visible = clock.isDateVisible();
            break;
        case "week":
            visible = clock.isWeekVisible();
            break;
        case "lunar":
            visible = clock.isLunarVisible();
            break;
        }
        return visible;
    }
    
    /**
     * Always returns true, so the drawing loops that test the result never skip a visible item.
     */
    protected boolean setItemColor(String key) {
        switch (key) {
        case "title":
        	paint.setColor(clock.getFixedTextColor());
        	break;
        case "time":
        	paint.setColor(clock.getTimeColor());
            break;
        case "date":
        	paint.setColor(clock.getDateColor());
            break;
        case "week":
        	paint.setColor(clock.getWeekColor());
            break;
        case "lunar":
        	paint.setColor(clock.getLunarColor());
            break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
        }
        // A fresh thread starts on every attach; an older one stops because the ticker field no
        // longer refers to it.
        startTicker();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            attached = false;
        }
    }

    /**
     * Adds the model's time adjustment in seconds. It uses the 12-hour HOUR field, so at 15:30:45
     * hour is 3, minutes is 30.75 and hours is 3 + 30.75/60 = 3.5125.
     */
    protected void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis() + clock.getTimeAdjust() * 1000);
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        minutes = minute + second / 60f;
        hours = hour + minutes / 60f;
        seconds = second;
        needUpdate = true;
        formatTexts(calendar);
    }
    
    /** 格式化文本 */
    protected void formatTexts(Calendar calendar) {
    	// The time text is formatted only for digital clocks; date, week, lunar and title are
    	// refreshed for both clock types.
    	if (needUpdate) {
    		if (clock.getClockType() == Clock.ClockType.DIGITAL_CLOCK) {
    			String timePattern = ClockFormats.timeFormatsLower[clock.getTimeFormat()];
    			// In 12-hour mode HH becomes hh, and the suffix is chosen from the 24-hour field,
    			// so 15:05 yields "03:05 PM" if the pattern is HH:mm.
    			if(!clock.isTime24()){
    				timePattern = timePattern.replace("HH", "hh");
    				if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
    					texts.put("time", DateFormat.format(timePattern, calendar).toString() +" PM");
    				} else {
    					texts.put("time", DateFormat.format(timePattern, calendar).toString() +" AM");
    				}
    			} else {
    				String text = DateFormat.format(timePattern, calendar).toString();
    				// If the formatted output still begins with the letters HH, they are replaced
    				// by the unpadded hour of day, e.g. 9 rather than 09.
    				if (text.startsWith("HH")) {
    					String replace = text.replace("HH", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
    					texts.put("time", replace);
    				} else {
    					texts.put("time", DateFormat.format(timePattern, calendar).toString());
    				}
    			}
			}
    		// The pattern tables are indexed directly by the model's format numbers, so each
    		// number must be a valid index.
    		String datePattern = ClockFormats.dateFormatsLower[clock.getDateFormat()];
            String dateStr = DateFormat.format(datePattern, calendar).toString();
            // MONTH is zero-based, matching monthNamesShort indexes; the name replaces the "XXX"
            // placeholder in the formatted date.
            String month = ClockFormats.monthNamesShort[calendar.get(Calendar.MONTH)];
            String dateFormat = dateStr.replace("XXX", month);
            texts.put("date", dateFormat);
            String weekFormatPattern = ClockFormats.weekPatterns[clock.getWeekFormat()];
            texts.put("week", ClockFormats.getWeekDayName(weekFormatPattern, calendar));
            texts.put("lunar", LunarUtils.getLunarDate(calendar));
            
            texts.put("title", clock.getFixedText());
    	}
    }
   
    /**
     * Each iteration sleeps first, so the first update arrives about one second after attaching.
     * With animation disabled the loop keeps running but stops refreshing and redrawing.
     * updateSize is also called from this thread.
     */
    private void startTicker() {

        ticker = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop ends within a second of onDetachedFromWindow clearing attached, or when
                // a later attach starts another thread.
                while (attached && ticker == Thread.currentThread()) {
                    SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
                    if (refreshCount <= 2) {
                    	updateSize(0, 0);
                    	refreshCount++;
					}
                    if (!disableAnimation) {
                    	updateTime();
                    	postInvalidate();
					}
                }
            }
        });;
        ticker.start();
    }
    
    /**
     * Keeps the current values but rebuilds the map with week before date when preShow is true and
     * date before week otherwise; this only changes the digital layout order.
     */
    public void setPreShow(boolean preShow) {
    	if (preShow) {
    		LinkedHashMap<String, String> temp = texts;
    		texts = new LinkedHashMap<String, String>();
    		texts.put("title", temp.get("title"));
    		texts.put("week", temp.get("week"));
    		texts.put("date", temp.get("date"));
    		texts.put("time", temp.get("time"));
    		texts.put("lunar", temp.get("lunar"));
    	} else {
    		LinkedHashMap<String, String> temp = texts;
    		texts = new LinkedHashMap<String, String>();
    		texts.put("title", temp.get("title"));
    		texts.put("date", temp.get("date"));
    		texts.put("week", temp.get("week"));
    		texts.put("time", temp.get("time"));
    		texts.put("lunar", temp.get("lunar"));
    	}
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        int contentWidth = getWidth();
        int contentHeight = getHeight();
        c.clipRect(0, 0, contentWidth, contentHeight);
        // Everything below is offset one pixel right and one pixel up.
        c.translate(1, -1);
        boolean needUpdate = this.needUpdate;
		if (needUpdate) {
			paint.setTextSize(clock.getFontSize() * scale);
		}
        if (clock.getClockType() == Clock.ClockType.ANALOG_CLOCK) {
        	float space = clock.getSpace() * scale;
        	if (needUpdate) {
        		int hourColor = clock.getHourScaleColor();
        		int minuteColor = clock.getMinuteScaleColor();
        		/* Draw scale */
        		paint.setColor(Color.WHITE);
        		c.save();
        		// The origin moves to the view center, and the −90° rotation puts the positive x
        		// axis at 12 o'clock. Each pass draws a mark on that axis and then rotates 6°,
        		// giving 60 positions.
        		float cx = contentWidth * 1f / 2, cy = contentHeight * 1f / 2;
        		c.translate(cx, cy);
        		c.rotate(- 90F, 0, 0);
        		scalePaint.setColor(hourColor);
        		paint.setColor(minuteColor);
        		for (int i = 0; i < 360; i += 6F) {
        			if (i % 6 == 0) {
        				// Every fifth position (i a multiple of 30) is an hour mark: an oval when
        				// numbers are shown and the dial is larger than 40·scale, otherwise a
        				// line. For example, with radius 270 and scale 1 the line runs from x 250
        				// to 270.
        				if (i % 30 == 0) {
        					if (clock.isShowNumber()) {
            					if (radius > scale * 40) {
            						c.drawOval(hourScaleRect, scalePaint);
            					}
            				} else {
            					float stopX;
            					if (radius <= scale * 100) {
            						stopX = radius - 4 * radius * 20f / 540;
            					} else {
            						stopX = radius - 2 * radius * 20f / 540;
            					}
            					c.drawLine(stopX, 0, radius, 0, scalePaint);
            				}
        				} else {
        					// Minute scale type 0 or 3 draws an oval and resets the type to 0,
        					// while type 2 draws a 20/540-radius line. On dials at or below
        					// 40·scale nothing is drawn and the type is set to 3.
        					if (radius > scale * 40) {
            					if (clock.getMinuteScaleType() == 0 
            							|| clock.getMinuteScaleType() == 3) {
            						c.drawOval(minuteScaleRect, paint);
            						clock.setMinuteScaleType(0);
            					} else if (clock.getMinuteScaleType() == 2) {
            						float x = 20f, stopX = radius - radius * x / 540;
            						c.drawLine(stopX, 0, radius, 0, paint);
            					}
            				} else {
            					clock.setMinuteScaleType(3);
            				}
        				}
        			}
        			c.rotate(6F, 0, 0);
                }
        		c.restore();
        		// A second save and translate without the rotation, so text is upright. The title
        		// baseline sits at −2r/5 and AM/PM sits at −r/5 above the center.
        		c.save();
        		c.translate(cx, cy);
        		/*
        		 * 绘制标题
        		 */
        		if (clock.isFixedTextVisible()) {
        			String text = texts.get("title");
        			if (text == null) {
						text = "";
					}
        			float width = paint.measureText(text);
        			setItemColor("title");
        			c.drawText(text, -width / 2, -2 * radius / 5, paint);
        		}
        		/*
            	 * 绘制上下午
            	 */
        		if (clock.isAmpmVisible()) {
        			paint.setColor(clock.getAmpmColor());
        			if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
        				c.drawText("PM", -paint.measureText("PM") / 2, -radius * 1 / 5, paint);
        			} else {
        				c.drawText("AM", -paint.measureText("AM") / 2, -radius * 1 / 5, paint);
        			}
        		}
        		float lineSpace = radius / 300 * 0;
        		
        		Paint.FontMetrics metrics = paint.getFontMetrics();
				// Text below the center starts at 4r/13; for example r = 260 gives 80. The lunar
				// line is lifted by space, then each drawn line advances the start by its font
				// height.
				float dataStartY = radius * 2f / 13 * 2;
        		if (isItemVisible("lunar")) {
                	setItemColor("lunar");
                	String text = texts.get("lunar");
                	if (!TextUtils.isEmpty(text)) {
                		float width = paint.measureText(text);
                		float x = -width / 2, y = dataStartY - space;
                		c.drawText(text, x, y, paint);
                		metrics = paint.getFontMetrics();
                		dataStartY += metrics.descent - metrics.ascent + lineSpace;
                	}
                }
        		String[] _dateWeekOrder;
        		if (!clock.isWeekFront()) {
        			_dateWeekOrder = dateWeekOrder;
        		} else {
        			_dateWeekOrder = weekDateOrder;
        		}
				for (String key : _dateWeekOrder) {
					if (isItemVisible(key)) {
						setItemColor(key);
						String text = texts.get(key);
						if (!TextUtils.isEmpty(text)) {
							float width = paint.measureText(text);
							float x = -width / 2, y = dataStartY;
							c.drawText(text, x, y, paint);
							metrics = paint.getFontMetrics();
							// Date and week lines advance by the font height plus space minus
							// 3.5·scale.
							dataStartY += metrics.descent - metrics.ascent + space - scale * 35f / 10 + lineSpace;
						}
					}
				}
				
				paint.setColor(clock.getHourScaleColor());
				if (clock.isShowNumber()) {
					if (radius > scale * 40) {
						// The labels start at "3" because angle 0 here is the positive x axis (3
						// o'clock), and positive angles turn clockwise since y grows downward.
						String[] numbers = new String[] {"3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "1", "2"};
						for (int i = 0; i < 12; i++) {
							float width = paint.measureText(numbers[i]);
							metrics = paint.getFontMetrics();
							// top − bottom is negative, so size equals the text width, which then
							// offsets the label half a width left and down.
							float size = Math.max(width, metrics.top - metrics.bottom);
							float x = (float) (4 * radius / 5 * Math.cos(Math.toRadians(i * 30)) - size / 2);
							float y = (float) (4 * radius / 5 * Math.sin(Math.toRadians(i * 30)) + size / 2);
							c.drawText(numbers[i], x, y, paint);
						}
						// The draw writes back to the model: with numbers shown the hour scale
						// type becomes 3, and on small dials numbers are switched off and the type
						// becomes 0.
						clock.setHourScaleType(3);
					} else {
						clock.setShowNumber(false);
						clock.setHourScaleType(0);
					}
				}
				
        		c.restore();
        	}
        	
        	/*
        	 * 绘制时针
        	 */
        	paint.setColor(clock.getHourHandColor());
        	/* Draw hour */
            c.save();
            float cx = contentWidth * 1f / 2, cy = contentHeight * 1f / 2;
            c.translate(cx, cy);
            // Because the hand rectangles point to 12 o'clock at rotation 0, hours 3.5125 gives
            // 105.375°.
            c.rotate(hours / 12F * 360F, 0, 0);
            c.drawRect(hourHandRect, paint);
            c.restore();
            /*
        	 * 绘制分针
        	 */
            paint.setColor(clock.getMinuteHandColor());
            c.save();
            c.translate(cx, cy);
            c.rotate(minutes / 60F * 360F, 0, 0);
            c.drawRect(minuteHandRect, paint);
            c.restore();
            /*
        	 * 绘制秒针
        	 */
            paint.setColor(clock.getSecondHandColor());
            c.save();
            c.translate(cx, cy);
            c.rotate(seconds / 60F * 360F, 0, 0);
            c.drawRect(secondHandRect, paint);
            c.restore();
            // The hub circle uses the second-hand color left on paint.
            c.drawCircle(cx, cy, radius / 25F, paint);
		} else {
            // 显示为text
            
            if (clock.isShowSingleLine()) {
            	float horizontalSpace = clock.getSpace() * scale;
            	int width = getWidth();
            	c.translate(width * 1f / 2, getHeight() * 1f / 2);
            	// width is an int, so width/300 truncates before the ×8: a 600-pixel view gives
            	// 16, but any view narrower than 300 gives 0.
            	float lineSpace = width / 300 * 8;
            	float x = 0;
            	for (Map.Entry<String, String> entry : texts.entrySet()) {
            		String text = entry.getValue();
            		String key = entry.getKey();
            		if (!TextUtils.isEmpty(text) && isItemVisible(key)) {
            			float _width = paint.measureText(text);
            			x += _width + horizontalSpace + lineSpace;
            		}
            	}
            	x = -(x - lineSpace) / 2;
            	for (Map.Entry<String, String> entry : texts.entrySet()) {
            		String text = entry.getValue();
            		String key = entry.getKey();
            		if (!TextUtils.isEmpty(text) && isItemVisible(key)) {
            			if (setItemColor(key)) {
            				paint.getTextBounds(text, 0, text.length(), textBounds);
            				// Vertically centers each string on y = 0 using its own bounds; for
            				// example, top −30 and bottom 6 give a baseline of 18 − 6 = 12.
            				float centerStartY = (textBounds.bottom - textBounds.top) * 1f / 2 - textBounds.bottom;
            				c.drawText(text, x, centerStartY, paint);
            				float _width = paint.measureText(text);
            				x += _width + horizontalSpace + lineSpace;
            			}
            		}
            	}
            } else {
            	// The multi-line layout first totals the height of the visible lines, each counted
            	// as text size plus 90% of the scaled spacing, then draws the lines downward from
            	// a start chosen so the block is centered.
            	float verticalSpace = clock.getSpace() * scale * 90f / 100;
            	float width = getWidth();
            	float height = getHeight();
            	Rect bounds = new Rect();
            	c.translate(width * 1f / 2, height * 1f / 2);
            	float lineSpace = height / 300 * 0;
            	float y = 0;
            	for (Map.Entry<String, String> entry : texts.entrySet()) {
            		String text = entry.getValue();
            		String key = entry.getKey();
            		if (!TextUtils.isEmpty(text) && isItemVisible(key)) {
            			if (setItemColor(key)) {
            				paint.getFontMetrics();
            				paint.getTextBounds(text, 0, text.length(), bounds);
            				float _height = paint.getTextSize();
            				y += _height + lineSpace + verticalSpace;
            			}
            		}
            	}
            	y = y - lineSpace;
            	boolean first = true;
            	for (Map.Entry<String, String> entry : texts.entrySet()) {
            		String text = entry.getValue();
            		String key = entry.getKey();
            		if (!TextUtils.isEmpty(text) && isItemVisible(key)) {
            			if (setItemColor(key)) {
            				float _width = paint.measureText(text);
            				paint.getFontMetrics();
            				paint.getTextBounds(text, 0, text.length(), bounds);
            				float _height = paint.getTextSize() + verticalSpace;
            				if (first) {
            					first = false;
            					// Center the whole block vertically around the first line
            					y = -y / 2 + _height / 2 + (bounds.bottom - bounds.top) * 1f / 2 - bounds.bottom;
            				}
            				float x = -_width / 2;
            				c.drawText(text, x, y, paint);
            				y += _height + lineSpace;
            			}
            		}
            	}
            }
        }
	}

}
