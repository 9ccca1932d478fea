/*
 * Renders a clock into ARGB bitmaps sized by the caller, either as an analog dial with hands or as
 * a digital text layout, using settings read from a Clock model. Calls must run in the order
 * setModel, onUpdateData, onTimeChanged, onDraw. onUpdateData allocates the bitmaps and copies
 * colours, sizes, typeface, time offset and layout type onto the paints and fields. onTimeChanged
 * formats the time, date and weekday strings from one shared Calendar, and onDraw paints them. Two
 * bitmaps are kept: the complete image, and a dial-only image that only the analog layouts draw
 * into. The two drawStatic methods run the whole sequence once and return one of the drawer's
 * reused bitmaps.
 */
package cn.fenvinor.singlecolor.view.draw;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.fenvinor.singlecolor.model.widget.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * All draw state lives in instance fields shared across the methods, so an instance renders one
 * Clock at a time and each call sees what the previous call left behind.
 */
public class ClockDrawer {
    /**
     * Shared by onTimeChanged and the three style methods; its instant is set only in
     * onTimeChanged, so the formatted strings reflect whatever instant that call stored.
     */
    private Calendar mCalendar;
    private Paint mClassicClockPaint;
    private TextPaint mAmPmPaint;
    private TextPaint mDatePaint;
    private TextPaint mTimePaint;
    private TextPaint mWeekPaint;
    private TextPaint mTitlePaint;
    /**
     * Lines of the double-line digital layout; both lists are cleared and refilled on every
     * drawDoubleDigitalClock call.
     */
    private List<TextDrawHelper> mFirstLineDrawHelpers;
    private List<TextDrawHelper> mSecondLineDrawHelpers;
    /**
     * Rebuilt on every drawDigitalClock call in display order; the single, multi and double layout
     * methods read it.
     */
    private List<TextDrawHelper> mTextDrawHelpers;

    private Clock mClock;
    /**
     * Full image: the dial, hands, title, AM/PM, date and week for analog types, or the text for
     * digital types. It is reallocated in onUpdateData only when the size changes and is erased at
     * the start of each onDraw.
     */
    private Bitmap mCompleteBitmap;
    private Canvas mCompleteCanvas;
    /**
     * Dial-only image. Analog types draw the scale and title into it as well; digital types leave
     * it erased and transparent.
     */
    private Bitmap mDialBitmap;
    private Canvas mDialCanvas;

    /**
     * Milliseconds added to the current time in onTimeChanged, copied from the model in
     * onUpdateData.
     */
    private long mAdjustTimeOffset;

    /**
     * Hand positions for drawClockScale: the hour is 0–11 from Calendar.HOUR, and minutes and
     * seconds are 0–59.
     */
    private int mHour;
    private int mMinutes;
    private int mSeconds;

    /**
     * Centre of the last drawn canvas, recomputed from the canvas size by drawClockScale and
     * drawDigitalClock.
     */
    private int mCenterPointerX;
    private int mCenterPointerY;
    private int mRadius;
    /**
     * Pixel unit used as the text paint stroke width and in the six o'clock numeral inset.
     */
    private int mUnitPixels = 1;
    private int mSecondPointerLength;
    private int mMinutePointerLength;
    private int mHourPointerLength;

    /**
     * Radius of the centre dot and of each five-minute dot in the default dial (integer halving
     * gives 1 px for the other dots), and the half-width of each hand's base.
     */
    private int mDefaultRadius = 2;
    /**
     * Tick lengths for the degree dials, set in drawClockScale to a tenth and a twentieth of the
     * radius.
     */
    private int mLengthClockDegree;
    private int mShortClockDegree;
    /**
     * Stroke width of the dial paint; numeral radii subtract it so the text clears the outline.
     */
    private int mClockScaleWidth = 1;

    private int mDefaultDegrees = 6;//360°/60

    /**
     * The strings start empty, so drawing before onTimeChanged measures and draws empty text
     * rather than null.
     */
    private String mTxtTitle = "";
    private String mTxtAmPm = "";
    private String mTxtTime = "";
    private String mTxtWeek = "";
    private String mTxtDate = "";

    /**
     * Set in drawDigitalClock: widths come from measureText, and heights are the distance from the
     * baseline to the font's top.
     */
    private int mTimeWidth;
    private int mDateWidth;
    private int mWeekWidth;

    private int mTimeHeight;
    private int mDateHeight;
    private int mWeekHeight;
    private int mRealWidth;
    private int mRealHeight;
    private int mInteger;
    private int mRemainder;
    /**
     * Pixel gap placed between neighbouring digital items, horizontally or vertically, copied from
     * the model's space value.
     */
    private int mClockSpace;

    /**
     * Chosen in onUpdateData from the model's type and style numbers; it keeps its previous value
     * when those numbers match no branch.
     */
    private DrawType mDrawType = DrawType.DEFAULT;

    /**
     * Labels indexed from 0 for hour 1, so index i - 1 gives the label for hour i.
     */
    private static final String[] numberText = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    private static final String[] romanText = {"Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ", "Ⅶ", "Ⅷ", "Ⅸ", "Ⅹ", "Ⅺ", "Ⅻ"};

    /**
     * Paints and calendar are ready after construction, but nothing can be drawn until setModel
     * and onUpdateData have run.
     */
    public ClockDrawer() {
        init();
    }

    /**
     * Only stores the reference; nothing is recomputed until onUpdateData runs.
     */
    public void setModel(Clock clock) {
        mClock = clock;
    }

    /**
     * Moves the calendar to the adjusted instant, caches the hand positions and rebuilds the time,
     * date and week strings; a model must be set because the style methods read it.
     */
    public void onTimeChanged() {
        // Both offsets are read before setTimeInMillis, so they describe the calendar's previous
        // instant. Subtracting them and adding mAdjustTimeOffset makes the local fields read as
        // UTC shifted by the model offset. With an adjustment of 3,600,000 ms and a UTC time of
        // 10:00, the fields read 11:00 whatever the local zone.
        int ZoneOffset = mCalendar.get(Calendar.ZONE_OFFSET);
        int DstOffset = mCalendar.get(Calendar.DST_OFFSET);
        mCalendar.setTimeInMillis(System.currentTimeMillis() - (ZoneOffset + DstOffset) + mAdjustTimeOffset);
        // AM/PM now comes from the adjusted instant, replacing the value set in onUpdateData.
        mTxtAmPm = mCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        int tempHour = mCalendar.get(Calendar.HOUR);
        int tempMinute = mCalendar.get(Calendar.MINUTE);
        int tempSecond = mCalendar.get(Calendar.SECOND);
        mSeconds = tempSecond;
        // Seconds stay below 60, so the added fraction is under one and the cast keeps the whole
        // minute: 14 min 45 s gives 14. The hour likewise keeps Calendar.HOUR (0–11), so the hour
        // hand moves in whole-hour steps.
        mMinutes = (int) (tempMinute + tempSecond / 60.0f);
        mHour = (int) (tempHour + mMinutes / 60.0f);

        // The style methods read the calendar again rather than these cached fields, so they
        // format the same adjusted instant.
        updateTimeStyle();
        updateDateStyle();
        updateWeekStyle();

    }

    public Clock getClock() {
        return mClock;
    }

    /**
     * Repaints the frame from the strings and hand positions left by onTimeChanged. It returns
     * without drawing until a model and the bitmaps exist, which onUpdateData provides.
     */
    public void onDraw() {
        if (mClock == null || mCompleteBitmap == null || mCompleteCanvas == null) {
            return;
        }
        // Both buffers are cleared so transparent areas stay transparent instead of keeping the
        // last frame.
        mCompleteBitmap.eraseColor(Color.TRANSPARENT);
        if (mDialBitmap != null && mDialCanvas != null) {
            mDialBitmap.eraseColor(Color.TRANSPARENT);
        }
        // The first seven types are analog and also paint the dial bitmap; the last three are
        // digital and touch only the complete bitmap.
        switch (mDrawType) {
            case DEFAULT:
            case CIRCLE_NUMBER:
            case CIRCLE_ROMAN:
            case NUMBER:
            case ROMAN:
            case DEGREE_NUMBER:
            case DEGREE_ROMAN:
                drawClockScale(mCompleteCanvas, mCompleteCanvas.getWidth(), mCompleteCanvas.getHeight());
                break;
            case SINGLE_LINE_NUMERIC_CLOCK:
            case MULTI_LINE_NUMERIC_CLOCK:
            case DOUBLE_LINE_NUMERIC_CLOCK:
                drawDigitalClock(mCompleteCanvas, mCompleteCanvas.getWidth(), mCompleteCanvas.getHeight());
                break;
        }

    }

    /**
     * Returns the drawer's own buffer, not a copy; the next onDraw erases and repaints it, and
     * onUpdateData replaces it when the size changes.
     */
    public Bitmap getCompleteBitmap() {
        return mCompleteBitmap;
    }

    /**
     * Applies the model's settings for the given pixel size. It returns early with no model or a
     * non-positive size, leaving earlier buffers and paints as they were.
     */
    public void onUpdateData(int width, int height) {
        if (mClock == null)
            return;
        if (width <= 0 || height <= 0)
            return;
        mRealWidth = width;
        mRealHeight = height;

        // Each bitmap and its canvas are created together and recreated only on a size change, so
        // repeated updates at one size reuse the same memory.
        if (mDialBitmap == null || mDialBitmap.getWidth() != mRealWidth || mDialBitmap.getHeight() != mRealHeight) {
            mDialBitmap = Bitmap.createBitmap(mRealWidth, mRealHeight, Config.ARGB_8888);
            mDialCanvas = new Canvas(mDialBitmap);
        }
        if (mCompleteBitmap == null || mCompleteBitmap.getWidth() != mRealWidth || mCompleteBitmap.getHeight() != mRealHeight) {
            mCompleteBitmap = Bitmap.createBitmap(mRealWidth, mRealHeight, Config.ARGB_8888);
            mCompleteCanvas = new Canvas(mCompleteBitmap);
        }

        // 1: classic clock, 0: numeric clock
        if (mClock.type == 1) {
            // Type 1 picks one of the seven analog types from clockStyle, and type 0 picks a
            // digital layout from lineCount; any other type keeps the previous draw type.
            handleClassicClockDraw();
        } else if (mClock.type == 0) {
            handleNumericClockDraw();
        }

        //设置时间差
        mAdjustTimeOffset = mClock.timeZoneOffset * 1000;
        // mAdjustTimeOffset is the model offset times 1000, which onTimeChanged adds to
        // milliseconds. A null or empty title becomes an empty string, so the title text passed to
        // drawText is never null.
        mTxtTitle = TextUtils.isEmpty(mClock.title) ? "" : mClock.title;
        // This holds the calendar's state at this point until onTimeChanged refreshes it from
        // the adjusted time.
        mTxtAmPm = mCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        //设置颜色
        mTitlePaint.setColor(mClock.titleColor);
        // These paints are the same objects that TextDrawHelper instances reference, so new
        // colours take effect on the next draw without rebuilding anything.
        mAmPmPaint.setColor(mClock.ampmColor);

        mTimePaint.setColor(mClock.timeColor);
        mDatePaint.setColor(mClock.dateColor);
        mWeekPaint.setColor(mClock.weekColor);

        //设置大小
        mClassicClockPaint.setTextSize(mClock.fontSize);
        // One font size serves every text paint and the dial numerals, so numeral radii and
        // digital line heights all scale with it.
        mTitlePaint.setTextSize(mClock.fontSize);
        mAmPmPaint.setTextSize(mClock.fontSize);

        mTimePaint.setTextSize(mClock.fontSize);
        mDatePaint.setTextSize(mClock.fontSize);
        mWeekPaint.setTextSize(mClock.fontSize);

        //数字钟间距
        mClockSpace = mClock.space;
        mInteger = mClock.space / 2;
        mRemainder = mClock.space % 2;
        //字体
        Typeface typeface = mClock.typeface;
        // A null typeface leaves each paint with whatever typeface it last had.
        if (typeface != null) {
            mClassicClockPaint.setTypeface(typeface);

            mTitlePaint.setTypeface(typeface);
            mAmPmPaint.setTypeface(typeface);

            mTimePaint.setTypeface(typeface);
            mDatePaint.setTypeface(typeface);
            mWeekPaint.setTypeface(typeface);
        }
    }

    /**
     * 获得一张静态时钟的截图
     */
    public Bitmap drawStaticCompleteBitmap(Clock clock, int width, int height) {
        // Order matters: onUpdateData needs the model, onTimeChanged needs the model's styles and
        // the offset that onUpdateData copied, and onDraw needs both the bitmaps and the strings.
        setModel(clock);
        onUpdateData(width, height);
        onTimeChanged();
        onDraw();

        // The result stays owned by the drawer and is overwritten by the next draw on this
        // instance.
        return mCompleteBitmap;
    }

    /**
     * 获得一张表盘刻度截图(表盘刻度包括短刻度，长刻度，小文字刻度，大文字刻度)
     */
    public Bitmap drawStaticDialBitmap(Clock clock, int width, int height) {
        setModel(clock);
        onUpdateData(width, height);
        onTimeChanged();
        onDraw();
        // Digital layouts never draw into the dial bitmap, so for them this returns a transparent
        // image.
        return mDialBitmap;
    }

    private void init() {
        // Calendar.getInstance uses the default time zone and locale; onTimeChanged relies on the
        // zone and DST offsets it reports.
        mCalendar = Calendar.getInstance();
        mClassicClockPaint = new Paint();
        // Stroke width 1 matches mClockScaleWidth, which the numeral radii subtract to keep text
        // inside the outline.
        mClassicClockPaint.setStrokeWidth(mClockScaleWidth);
        mClassicClockPaint.setStyle(Paint.Style.STROKE);

        mClassicClockPaint.setAntiAlias(false);
        mClassicClockPaint.setDither(true);
        mClassicClockPaint.setColor(Color.RED);

        mTitlePaint = new TextPaint();
        mTitlePaint.setStrokeWidth(mUnitPixels);

        mTitlePaint.setDither(true);
        mTitlePaint.setAntiAlias(false);
        mTitlePaint.setColor(Color.RED);
        // Size 25 and red hold until onUpdateData applies the model's font size and colours.
        mTitlePaint.setTextSize(25);

        // Each text paint is copied from the title paint, so all start with its dither,
        // anti-alias, colour and size settings but can change independently afterwards.
        mAmPmPaint = new TextPaint(mTitlePaint);
        mDatePaint = new TextPaint(mTitlePaint);

        mTimePaint = new TextPaint(mTitlePaint);
        mWeekPaint = new TextPaint(mTitlePaint);

        mFirstLineDrawHelpers = new ArrayList<>();
        mSecondLineDrawHelpers = new ArrayList<>();
    }


    /**
     * Builds mTxtTime from the calendar fields, zero-padding each part to two digits; a timeStyle
     * outside 0–7 yields an empty string.
     */
    private void updateTimeStyle() {
        boolean amFlag = true;
        int tempHour;
        // Styles 6 and 7 use the 12-hour HOUR field, 0–11, with 0 shown as 12 for noon and
        // midnight, e.g. "12:05 PM". Other styles use 0–23.
        if (mClock.timeStyle == 6 || mClock.timeStyle == 7) {
            amFlag = mCalendar.get(Calendar.AM_PM) == Calendar.AM;
            tempHour = mCalendar.get(Calendar.HOUR);
            if (tempHour == 0) {
                tempHour = 12;
            }
        } else {
            // HOUR_OF_DAY gives 0–23, so style 0 at 9:05:03 in the evening gives "21:05:03".
            tempHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        }

        int tempMinute = mCalendar.get(Calendar.MINUTE);
        int tempSecond = mCalendar.get(Calendar.SECOND);
        String second;
        String minute;
        String hour;
        // Values 0–9 get a leading zero, so 7 becomes "07"; two-digit values pass through
        // unchanged.
        if (tempSecond >= 0 && tempSecond <= 9) {
            second = "0" + tempSecond;
        } else {
            second = "" + tempSecond;
        }
        if (tempMinute >= 0 && tempMinute <= 9) {
            minute = "0" + tempMinute;
        } else {
            minute = "" + tempMinute;
        }
        if (tempHour >= 0 && tempHour <= 9) {
            hour = "0" + tempHour;
        } else {
            hour = "" + tempHour;
        }
        String result = "";
        // Styles 0–1 use colons, 2–3 and 4–5 use the two hour-character variants, and 6–7 put
        // AM/PM after or before the time; styles 1, 3 and 5 drop the seconds.
        switch (mClock.timeStyle) {
            case 0:

                result = hour + ":" + minute + ":" + second;
                break;
            case 1:
                result = hour + ":" + minute;
                break;
            case 2:

                result = hour + "时" + minute + "分" + second + "秒";
                break;
            case 3:
                result = hour + "时" + minute + "分";
                break;
            case 4:
                result = hour + "時" + minute + "分" + second + "秒";
                break;
            case 5:
                result = hour + "時" + minute + "分";
                break;
            case 6:
                if (amFlag) {
                    result = hour + ":" + minute + " AM";
                } else {
                    result = hour + ":" + minute + " PM";
                }

                break;
            case 7:
                if (amFlag) {
                    result = "AM " + hour + ":" + minute;
                } else {
                    result = "PM " + hour + ":" + minute;
                }

                break;
        }
        mTxtTime = result;
    }

    /**
     * Builds mTxtDate; Calendar.MONTH is 0-based, so one is added to give 1–12 for padding and for
     * the English month lookups. A dateStyle outside 0–6 yields an empty string.
     */
    private void updateDateStyle() {
        int year = mCalendar.get(Calendar.YEAR);
        int tempMonth = mCalendar.get(Calendar.MONTH) + 1;
        int tempDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        String result = "";
        String day;
        String month;

        if (tempMonth >= 0 && tempMonth <= 9) {
            month = "0" + tempMonth;
        } else {
            month = "" + tempMonth;
        }
        if (tempDay >= 0 && tempDay <= 9) {
            day = "0" + tempDay;
        } else {
            day = "" + tempDay;
        }
        // Style 0 orders year/month/day, 1 month/day/year and 2 day/month/year; 3 and 4 use short
        // and full English month names, so month 3 and day 7 give "Mar 07," followed by the year
        // in style 3.
        switch (mClock.dateStyle) {
            case 0:
                result = year + "/" + month + "/" + day;
                break;
            case 1:
                result = month + "/" + day + "/" + year;
                break;
            case 2:
                result = day + "/" + month + "/" + year;
                break;
            case 3:
                result = getEnglishSimplifyMonth(tempMonth) + " " + day + "," + year;
                break;
            case 4:
                result = day + " " + getEnglishMonth(tempMonth) + "," + year;
                break;
            case 5:

                result = year + "年" + month + "月" + day + "日";
                break;

            case 6:
                result = month + "月" + day + "日";
                break;
        }
        mTxtDate = result;
    }

    /**
     * Maps the weekday to Chinese (style 0), short English (1) or full English (2); any other
     * weekStyle leaves the string empty.
     */
    private void updateWeekStyle() {
        String result = "";
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                if (mClock.weekStyle == 0) {
                    result = "星期日";
                } else if (mClock.weekStyle == 1) {
                    result = "Sun";
                } else if (mClock.weekStyle == 2) {
                    result = "Sunday";
                }
                break;
            case Calendar.MONDAY:
                if (mClock.weekStyle == 0) {
                    result = "星期一";
                } else if (mClock.weekStyle == 1) {
                    result = "Mon";
                } else if (mClock.weekStyle == 2) {
                    result = "Monday";
                }
                break;
            case Calendar.TUESDAY:
                if (mClock.weekStyle == 0) {
                    result = "星期二";
                } else if (mClock.weekStyle == 1) {
                    result = "Tue";
                } else if (mClock.weekStyle == 2) {
                    result = "Tuesday";
                }
                break;
            case Calendar.WEDNESDAY:
                if (mClock.weekStyle == 0) {
                    result = "星期三";
                } else if (mClock.weekStyle == 1) {
                    result = "Wed";
                } else if (mClock.weekStyle == 2) {
                    result = "Wednesday";
                }
                break;
            case Calendar.THURSDAY:
                if (mClock.weekStyle == 0) {
                    result = "星期四";
                } else if (mClock.weekStyle == 1) {
                    result = "Thur";
                } else if (mClock.weekStyle == 2) {
                    result = "Thursday";
                }
                break;
            // 6 and 7 are the values of Calendar.FRIDAY and Calendar.SATURDAY, so these cases
            // match just like the named ones above.
            case 6:
                if (mClock.weekStyle == 0) {
                    result = "星期五";
                } else if (mClock.weekStyle == 1) {
                    result = "Fri";
                } else if (mClock.weekStyle == 2) {
                    result = "Friday";
                }
                break;
            case 7:
                if (mClock.weekStyle == 0) {
                    result = "星期六";
                } else if (mClock.weekStyle == 1) {
                    result = "Sat";
                } else if (mClock.weekStyle == 2) {
                    result = "Saturday";
                }
                break;
        }
        mTxtWeek = result;
    }

    /**
     * 获取月份对应的英文月份
     *
     * @return String
     */
    private String getEnglishMonth(int month) {
        // Expects a 1-based month; values outside 1–12 return an empty string.
        String result = "";
        // month is 1-based, Calendar month constants are 0-based
        switch (month - 1) {
            case Calendar.JANUARY:
                result = "January";
                break;

            case Calendar.FEBRUARY:
                result = "February";
                break;

            case Calendar.MARCH:
                result = "March";
                break;

            case Calendar.APRIL:
                result = "April";
                break;

            case Calendar.MAY:
                result = "May";
                break;

            case Calendar.JUNE:
                result = "June";
                break;

            case Calendar.JULY:
                result = "July";
                break;

            case Calendar.AUGUST:
                result = "August";
                break;

            case Calendar.SEPTEMBER:
                result = "September";
                break;

            case Calendar.OCTOBER:
                result = "October";
                break;

            case Calendar.NOVEMBER:
                result = "November";
                break;

            case Calendar.DECEMBER:
                result = "December";
                break;
        }

        return result;
    }

    /**
     * 获取月份对应的英文月份简化
     *
     * @return String
     */
    private String getEnglishSimplifyMonth(int month) {
        // Same 1-based input as getEnglishMonth; values outside 1–12 return an empty string.
        String result = "";
        // month is 1-based, Calendar month constants are 0-based
        switch (month - 1) {
            case Calendar.JANUARY:
                result = "Jan";
                break;

            case Calendar.FEBRUARY:
                result = "Feb";
                break;

            case Calendar.MARCH:

                result = "Mar";
                break;

            case Calendar.APRIL:
                result = "Apr";
                break;

            case Calendar.MAY:
                result = "May";
                break;

            case Calendar.JUNE:
                result = "Jun";
                break;

            case Calendar.JULY:
                result = "Jul";
                break;

            case Calendar.AUGUST:
                result = "Aug";
                break;

            case Calendar.SEPTEMBER:
                result = "Sep";
                break;

            case Calendar.OCTOBER:
                result = "Oct";
                break;

            case Calendar.NOVEMBER:
                result = "Nov";
                break;

            case Calendar.DECEMBER:
                result = "Dec";
                break;
        }

        return result;
    }

    /**
     * Tight pixel bounds of the glyphs actually drawn, unlike the advance width from measureText;
     * the dial layouts centre numerals and place text with these bounds.
     */
    private Rect getTextSize(Paint textPaint, String text) {
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private double getTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * FontMetrics.top is negative above the baseline, so its negation is the height from the
     * baseline to the font's tallest reach. The digital layouts draw each string with its baseline
     * this far below the top of its row, so the glyphs stay inside the row.
     */
    private double getTextHeightByBaseLine(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return -fm.top;
    }

    /**
     * Advance width, used to space digital items horizontally and to centre them.
     */
    private float getTextWidth(Paint textPaint, String text) {
        return textPaint.measureText(text);
    }

    /**
     * Sizes everything from the smaller canvas side: a 200×300 canvas gives radius 100 and centre
     * (100,150), ticks of 10 and 5, and hands of 70, 50 and 30. The dial goes on both canvases,
     * and the hands, AM/PM, date and week go only on the complete one.
     */
    private void drawClockScale(Canvas canvas, int width, int height) {
        int mIntMinSize = Math.min(width, height);
        mRadius = mIntMinSize / 2;
        mCenterPointerX = width / 2;
        mCenterPointerY = height / 2;

        mLengthClockDegree = mRadius * 1 / 10;
        mShortClockDegree = mRadius * 1 / 20;

        mSecondPointerLength = mRadius * 7 / 10;
        mMinutePointerLength = mRadius * 5 / 10;
        mHourPointerLength = mRadius * 3 / 10;
        // Each dial is drawn twice with the same centre; mDialCanvas is present here because
        // onUpdateData creates it together with mCompleteCanvas.
        switch (mDrawType) {
            case DEFAULT:
                drawDefaultClockScale(canvas);
                drawDefaultClockScale(mDialCanvas);
                break;
            case CIRCLE_NUMBER:
                drawCircleNumberClockScale(canvas);
                drawCircleNumberClockScale(mDialCanvas);
                break;
            case CIRCLE_ROMAN:
                drawCircleNumberClockScale(canvas);
                drawCircleNumberClockScale(mDialCanvas);
                break;
            case NUMBER:
                drawNumberClockScale(canvas);
                drawNumberClockScale(mDialCanvas);
                break;
            case ROMAN:
                drawNumberClockScale(canvas);
                drawNumberClockScale(mDialCanvas);
                break;
            case DEGREE_NUMBER:
                drawCircleDegreeNumberClockScale(canvas);
                drawCircleDegreeNumberClockScale(mDialCanvas);
                break;
            case DEGREE_ROMAN:
                drawCircleDegreeNumberClockScale(canvas);
                drawCircleDegreeNumberClockScale(mDialCanvas);
                break;
            default:
                drawDefaultClockScale(canvas);
                drawDefaultClockScale(mDialCanvas);
                break;
        }

        // The dial methods switch the shared paint between STROKE and FILL, so FILL is set here
        // for the centre dot and solid hands.
        mClassicClockPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mCenterPointerX, mCenterPointerY, mDefaultRadius, mClassicClockPaint);

        // Degrees clockwise from twelve: 30 per hour and 6 per minute or second, so hour 3 and
        // minute 15 both give 90.
        float hourDegree = mHour * 30;
        float minuteDegree = mMinutes * 6;
        float secondDegree = mSeconds * 6;

        // Both canvases move their origin to the centre so hand paths and text can use
        // centre-relative coordinates; the dial canvas is undone with a plain restore at the end.
        int sc = canvas.save();
        canvas.translate(mCenterPointerX, mCenterPointerY);
        mDialCanvas.save();
        mDialCanvas.translate(mCenterPointerX, mCenterPointerY);

        int count1 = canvas.save();
        // Each hand is a triangle whose base runs from -mDefaultRadius to +mDefaultRadius at the
        // centre, with its tip straight up. Rotating the canvas about the origin aims it, and
        // restoreToCount undoes the rotation before the next hand.
        Path path1 = new Path();
        path1.moveTo(-mDefaultRadius, 0);
        path1.lineTo(0, -mHourPointerLength);
        path1.lineTo(mDefaultRadius, 0);
        canvas.rotate(hourDegree, 0, 0);
        canvas.drawPath(path1, mClassicClockPaint);
        canvas.restoreToCount(count1);

        int count2 = canvas.save();
        Path path2 = new Path();
        path2.moveTo(-mDefaultRadius, 0);
        path2.lineTo(0, -mMinutePointerLength);
        path2.lineTo(mDefaultRadius, 0);
        canvas.rotate(minuteDegree, 0, 0);
        canvas.drawPath(path2, mClassicClockPaint);
        canvas.restoreToCount(count2);

        int count3 = canvas.save();
        Path path3 = new Path();
        path3.moveTo(-mDefaultRadius, 0);
        path3.lineTo(0, -mSecondPointerLength);
        path3.lineTo(mDefaultRadius, 0);
        canvas.rotate(secondDegree, 0, 0);
        canvas.drawPath(path3, mClassicClockPaint);
        canvas.restoreToCount(count3);

        // cos 60° is one half, so text sits half a radius from the centre: radius 100 puts the
        // title and AM/PM around y −50 and starts the date and week at y +50.
        int distance = (int) (mRadius * Math.cos(Math.toRadians(60.0)));
        mTitlePaint.setTextAlign(Align.CENTER);
        mAmPmPaint.setTextAlign(Align.CENTER);
        // The AM/PM bounds also set the title's offsets, so the title moves with the AM/PM text
        // height even when AM/PM is hidden.
        Rect textSize = getTextSize(mAmPmPaint, mTxtAmPm);
        // With both shown, the title sits above the AM/PM line, and the complete canvas lifts it 3
        // px further than the dial canvas does. AM/PM, date and week go only on the complete
        // canvas, so the dial bitmap holds at most the scale and title.
        if (mClock.showTitle && mClock.showAmPm) {
            canvas.drawText(mTxtTitle, 0, -(distance + textSize.height() / 2 + 3), mTitlePaint);
            mDialCanvas.drawText(mTxtTitle, 0, -(distance + textSize.height() / 2), mTitlePaint);
            canvas.drawText(mTxtAmPm, 0, -(distance - textSize.height() / 2), mAmPmPaint);
            // The positions are written back into the shared model. The y value is the AM/PM text
            // height only when the title and AM/PM both show, is zero when just one shows, and is
            // left as it was when neither shows.
            mClock.ampmPositionY = textSize.height();
        } else if (mClock.showTitle && !mClock.showAmPm) {
            canvas.drawText(mTxtTitle, 0, -(distance - textSize.height() / 2), mTitlePaint);
            mDialCanvas.drawText(mTxtTitle, 0, -(distance - textSize.height() / 2), mTitlePaint);
            mClock.ampmPositionY = 0;
        } else if (!mClock.showTitle && mClock.showAmPm) {
            canvas.drawText(mTxtAmPm, 0, -(distance - textSize.height() / 2), mAmPmPaint);
            mClock.ampmPositionY = 0;
        }
        // Set on every analog draw to a quarter of the AM/PM text width, negated.
        mClock.ampmPositionX = -textSize.width() / 4;

        mDatePaint.setTextAlign(Align.CENTER);
        Rect dateTextSize = getTextSize(mDatePaint, mTxtDate);
        mWeekPaint.setTextAlign(Align.CENTER);
        Rect weekTextSize = getTextSize(mWeekPaint, mTxtWeek);
        // The date's baseline sits at the band start and the week's one week-text height below it;
        // an item shown alone is lowered by half its own height instead.
        if (mClock.showDate && mClock.showWeek) {
            canvas.drawText(mTxtDate, 0, distance, mDatePaint);
            canvas.drawText(mTxtWeek, 0, distance + weekTextSize.height(), mWeekPaint);
        } else if (mClock.showDate && !mClock.showWeek) {
            canvas.drawText(mTxtDate, 0, distance + dateTextSize.height() / 2, mDatePaint);
        } else if (!mClock.showDate && mClock.showWeek) {
            canvas.drawText(mTxtWeek, 0, distance + weekTextSize.height() / 2, mWeekPaint);
        }
        // Returns the complete canvas to its state before the centre translate, while the dial
        // canvas pops its matching save.
        canvas.restoreToCount(sc);
        mDialCanvas.restore();
    }

    /**
     * Places 60 dots around the rim, rotating the canvas 6° about the centre after each one. Every
     * fifth dot has radius mDefaultRadius and the rest half that, each inset so it touches the
     * edge. The save/restore pair returns the canvas to its unrotated state.
     */
    private void drawDefaultClockScale(Canvas canvas) {
        canvas.save();
        for (int i = 0; i < 60; i++) {
            if (i % 5 == 0) {
                mClassicClockPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterPointerX, mCenterPointerY - (mRadius - mDefaultRadius), mDefaultRadius, mClassicClockPaint);
            } else {
                mClassicClockPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterPointerX, mCenterPointerY - (mRadius - mDefaultRadius), mDefaultRadius / 2, mClassicClockPaint);
            }
            canvas.rotate(mDefaultDegrees, mCenterPointerX, mCenterPointerY);
        }
        canvas.restore();
    }

    /**
     * Draws the outline circle, then twelve numerals inside it: Arabic for CIRCLE_NUMBER and Roman
     * otherwise.
     */
    private void drawCircleNumberClockScale(Canvas canvas) {
        mClassicClockPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mCenterPointerX, mCenterPointerY, mRadius, mClassicClockPaint);
        canvas.save();

        canvas.translate(mCenterPointerX, mCenterPointerY);
        mClassicClockPaint.setStyle(Paint.Style.FILL);
        for (int i = 1; i <= 12; i++) {
            String text;
            if (mDrawType == DrawType.CIRCLE_NUMBER) {
                text = numberText[i - 1];
            } else {
                text = romanText[i - 1];
            }
            Rect rect = getTextSize(mClassicClockPaint, text);
            // Anchor radius is the dial radius less the stroke width and half the text box's
            // diagonal, so the box stays inside the outline. For radius 100 and a 10×14 box,
            // sqrt(25 + 49) ≈ 8.6 gives (int)(100 − 1 − 8.6) = 90.
            int detalRadius = (int) (mRadius - mClockScaleWidth - (Math.sqrt(rect.width() / 2 * rect.width() / 2 + rect.height() / 2 * rect.height() / 2)));
            // Each quadrant branch rebases the angle and turns it into x/y so that the text, drawn
            // from its left edge and baseline, is centred on the anchor. For numeral 3 with the
            // values above, x = 90·sin 90° − 5 = 85 and y = −(90·cos 90° − 7) = 7.
            if (1 <= i && i <= 3) {
                canvas.drawText(text, (int) (detalRadius * Math.sin(Math.toRadians(i * 30)) - rect.width() / 2),
                        -(int) (detalRadius * Math.cos(Math.toRadians(i * 30)) - rect.height() / 2), mClassicClockPaint);
            } else if (3 < i && i <= 6) {
                // Six o'clock uses only the text height and a 2 px gap, so with radius 100 and a
                // 14 px tall box its anchor is 91 instead of 90.
                if (i == 6) {
                    detalRadius = mRadius - rect.height() / 2 - mUnitPixels * 2;
                }
                canvas.drawText(text, (int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 90)) - rect.width() / 2),
                        (int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 90)) + rect.height() / 2), mClassicClockPaint);
            } else if (6 < i && i <= 9) {
                canvas.drawText(text, -(int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 180)) + rect.width() / 2),
                        (int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 180)) + rect.height() / 2), mClassicClockPaint);
            } else {
                canvas.drawText(text, -(int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 270)) + rect.width() / 2),
                        -(int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 270)) - rect.height() / 2), mClassicClockPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Same numeral placement, but without an outline or stroke inset, so the text boxes reach the
     * rim: radius 100 and a 10×14 box give an anchor radius of 91.
     */
    private void drawNumberClockScale(Canvas canvas) {
        mClassicClockPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(mCenterPointerX, mCenterPointerY);
        for (int i = 1; i <= 12; i++) {
            String text;
            if (mDrawType == DrawType.NUMBER) {
                text = numberText[i - 1];
            } else {
                text = romanText[i - 1];
            }

            Rect rect = getTextSize(mClassicClockPaint, text);
            int detalRadius = (int) (mRadius - (Math.sqrt(rect.width() / 2 * rect.width() / 2 + rect.height() / 2 * rect.height() / 2)));
            if (1 <= i && i <= 3) {
                canvas.drawText(text, (int) (detalRadius * Math.sin(Math.toRadians(i * 30)) - rect.width() / 2),
                        -(int) (detalRadius * Math.cos(Math.toRadians(i * 30)) - rect.height() / 2), mClassicClockPaint);
            } else if (3 < i && i <= 6) {
                canvas.drawText(text, (int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 90)) - rect.width() / 2),
                        (int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 90)) + rect.height() / 2), mClassicClockPaint);
            } else if (6 < i && i <= 9) {
                canvas.drawText(text, -(int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 180)) + rect.width() / 2),
                        (int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 180)) + rect.height() / 2), mClassicClockPaint);
            } else {
                canvas.drawText(text, -(int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 270)) + rect.width() / 2),
                        -(int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 270)) - rect.height() / 2), mClassicClockPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Draws the outline, twelve ticks, then twelve numerals pulled in past the ticks, Arabic for
     * DEGREE_NUMBER and Roman otherwise.
     */
    private void drawCircleDegreeNumberClockScale(Canvas canvas) {
        mClassicClockPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mCenterPointerX, mCenterPointerY, mRadius, mClassicClockPaint);
        canvas.save();
        canvas.translate(mCenterPointerX, mCenterPointerY);
        // Ticks start at (0, mRadius), the bottom of the dial, and the canvas turns 30° clockwise
        // each step. So i = 0, 3, 6 and 9 land at six, nine, twelve and three o'clock and get the
        // long tick.
        for (int i = 0; i < 12; i++) {
            if (i == 0 || i == 3 || i == 6 || i == 9) {
                canvas.drawLine(0, mRadius, 0, mRadius - mLengthClockDegree, mClassicClockPaint);
            } else {
                canvas.drawLine(0, mRadius, 0, mRadius - mShortClockDegree, mClassicClockPaint);
            }
            canvas.rotate(30, 0, 0);
        }
        canvas.restore();

        mClassicClockPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(mCenterPointerX, mCenterPointerY);
        for (int i = 1; i <= 12; i++) {
            String text;
            if (mDrawType == DrawType.DEGREE_NUMBER) {
                text = numberText[i - 1];
            } else {
                text = romanText[i - 1];
            }
            Rect rect = getTextSize(mClassicClockPaint, text);
            // The anchor radius also subtracts the short tick length: radius 100 with a 10×14 box
            // gives (int)(100 − 1 − 8.6 − 5) = 85.
            int detalRadius = (int) ((mRadius - mClockScaleWidth - (Math.sqrt(rect.width() / 2 * rect.width() / 2 + rect.height() / 2 * rect.height() / 2)) - mShortClockDegree));
            if (1 <= i && i <= 3) {
                // Numerals at the long ticks move in by the extra tick length, 10 − 5 = 5 for
                // radius 100, which gives 80 for the 3.
                if (i == 3) detalRadius -= (mLengthClockDegree - mShortClockDegree);
                canvas.drawText(text, (int) (detalRadius * Math.sin(Math.toRadians(i * 30)) - rect.width() / 2),
                        -(int) (detalRadius * Math.cos(Math.toRadians(i * 30)) - rect.height() / 2), mClassicClockPaint);
            } else if (3 < i && i <= 6) {
                if (i == 6) detalRadius -= (mLengthClockDegree - mShortClockDegree);
                canvas.drawText(text, (int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 90)) - rect.width() / 2),
                        (int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 90)) + rect.height() / 2), mClassicClockPaint);
            } else if (6 < i && i <= 9) {
                if (i == 9) detalRadius -= (mLengthClockDegree - mShortClockDegree);
                canvas.drawText(text, -(int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 180)) + rect.width() / 2),
                        (int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 180)) + rect.height() / 2), mClassicClockPaint);
            } else {
                if (i == 12) detalRadius -= (mLengthClockDegree - mShortClockDegree);
                canvas.drawText(text, -(int) (detalRadius * Math.cos(Math.toRadians(i * 30 - 270)) + rect.width() / 2),
                        -(int) (detalRadius * Math.sin(Math.toRadians(i * 30 - 270)) - rect.height() / 2), mClassicClockPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Measures the three strings with their paints, builds the ordered item list for the chosen
     * layout, and hands it to the layout method.
     */
    private void drawDigitalClock(Canvas canvas, int width, int height) {

        mCenterPointerX = width / 2;
        mCenterPointerY = height / 2;
        mTimeWidth = (int) getTextWidth(mTimePaint, mTxtTime);
        mDateWidth = (int) getTextWidth(mDatePaint, mTxtDate);
        mWeekWidth = (int) getTextWidth(mWeekPaint, mTxtWeek);
        mTimeHeight = (int) getTextHeightByBaseLine(mTimePaint);
        mDateHeight = (int) getTextHeightByBaseLine(mDatePaint);
        mWeekHeight = (int) getTextHeightByBaseLine(mWeekPaint);

        int totalTextWidth = 0;
        int totalTextHeight = 0;
        // The date, when shown, is always first; the double layout then adds time and week, while
        // the single and multi layouts add week before time.
        mTextDrawHelpers = new ArrayList<>();
        if (mClock.showDate) {
            totalTextWidth += mDateWidth;
            totalTextHeight += mDateHeight;
            TextDrawHelper drawHelper = new TextDrawHelper(mTxtDate, mDateWidth, mDateHeight, mDatePaint, TextDrawType.Date);
            mTextDrawHelpers.add(drawHelper);
        }
        if (mDrawType == DrawType.DOUBLE_LINE_NUMERIC_CLOCK) {
            if (mClock.showTime) {
                totalTextWidth += mTimeWidth;
                totalTextHeight += mTimeHeight;
                TextDrawHelper drawHelper = new TextDrawHelper(mTxtTime, mTimeWidth, mTimeHeight, mTimePaint, TextDrawType.Time);

                mTextDrawHelpers.add(drawHelper);
            }
            if (mClock.showWeek) {
                totalTextWidth += mWeekWidth;
                totalTextHeight += mWeekHeight;

                TextDrawHelper drawHelper = new TextDrawHelper(mTxtWeek, mWeekWidth, mWeekHeight, mWeekPaint, TextDrawType.Week);
                mTextDrawHelpers.add(drawHelper);
            }
        } else if (mDrawType == DrawType.SINGLE_LINE_NUMERIC_CLOCK) {
            if (mClock.showWeek) {
                totalTextWidth += mWeekWidth;
                totalTextHeight = Math.max(totalTextHeight, mWeekHeight);

                TextDrawHelper drawHelper = new TextDrawHelper(mTxtWeek, mWeekWidth, mWeekHeight, mWeekPaint, TextDrawType.Week);
                mTextDrawHelpers.add(drawHelper);
            }
            if (mClock.showTime) {
                totalTextWidth += mTimeWidth;
                totalTextHeight = Math.max(totalTextHeight, mTimeHeight);
                TextDrawHelper drawHelper = new TextDrawHelper(mTxtTime, mTimeWidth, mTimeHeight, mTimePaint, TextDrawType.Time);
                mTextDrawHelpers.add(drawHelper);

            }
        } else if (mDrawType == DrawType.MULTI_LINE_NUMERIC_CLOCK) {
            if (mClock.showWeek) {
                totalTextWidth = Math.max(totalTextWidth, mWeekWidth);
                totalTextHeight += mWeekHeight;
                TextDrawHelper drawHelper = new TextDrawHelper(mTxtWeek, mWeekWidth, mWeekHeight, mWeekPaint, TextDrawType.Week);
                mTextDrawHelpers.add(drawHelper);
            }
            if (mClock.showTime) {
                totalTextWidth = Math.max(totalTextWidth, mTimeWidth);
                totalTextHeight += mTimeHeight;
                TextDrawHelper drawHelper = new TextDrawHelper(mTxtTime, mTimeWidth, mTimeHeight, mTimePaint, TextDrawType.Time);
                mTextDrawHelpers.add(drawHelper);


            }
        }
        // When date and week both show in the single or multi layouts they sit at indexes 0 and 1,
        // so the swap puts the week before the date.
        if (mClock.showDate && mClock.showWeek && mClock.changePosition && (mDrawType == DrawType.MULTI_LINE_NUMERIC_CLOCK || mDrawType == DrawType.SINGLE_LINE_NUMERIC_CLOCK)) {
            Collections.swap(mTextDrawHelpers, 0, 1);
        }
        switch (mDrawType) {
            case SINGLE_LINE_NUMERIC_CLOCK:
                drawSingleLineDigitalClock(canvas, width, height, totalTextWidth);
                break;
            case MULTI_LINE_NUMERIC_CLOCK:
                drawMultiLineDigitalClock(canvas, width, height, totalTextHeight);
                break;
            case DOUBLE_LINE_NUMERIC_CLOCK:
                drawDoubleDigitalClock(canvas, width, height);
                break;
            default:
                drawSingleLineDigitalClock(canvas, width, height, totalTextWidth);
                break;
        }
    }

    /**
     * Lays items left to right with mClockSpace between them and centres the row. Widths 100 and
     * 80 with a gap of 10 make a 190 px row, shifted (300 − 190) / 2 = 55 px in a 300 px canvas; a
     * row wider than the canvas starts at the left edge.
     */
    private void drawSingleLineDigitalClock(Canvas canvas, int width, int height, int drawWidth) {
        canvas.save();
        canvas.translate(0, 0);

        int w = 0;
        int h = 0;
        for (int i = 0; i < mTextDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mTextDrawHelpers.get(i);
            w += drawString.getWidth();
            if (i != mTextDrawHelpers.size() - 1) {
                w += mClockSpace;
            }
            // Row height is the tallest item's baseline-to-top distance, used for vertical
            // centring.
            h = Math.max(h, drawString.getHeight());
        }
        if (width > w) {
            canvas.translate((width - w) / 2, 0);
        }
        if (height > h) {
            canvas.translate(0, (height - h) / 2);
        }
        for (int i = 0; i < mTextDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mTextDrawHelpers.get(i);
            Paint paint = drawString.getPaint();
            paint.setTextAlign(Align.LEFT);
            // Each baseline sits at the item's own height, so items top-align within the row.
            // Forcing LEFT matters because the analog path sets CENTER on the date and week paints
            // and nothing else resets it.
            canvas.drawText(drawString.getText(), 0, drawString.getHeight(), paint);
            if (i != mTextDrawHelpers.size() - 1) {
                // Advances past this item and its gap; these moves accumulate until the final
                // restore.
                canvas.translate(drawString.getWidth() + mClockSpace, 0);
            }
        }


        canvas.restore();
    }

    /**
     * Stacks items top to bottom with mClockSpace between rows, centring the stack vertically and
     * each row horizontally on its own.
     */
    private void drawMultiLineDigitalClock(Canvas canvas, int width, int height, int drawHeight) {
        canvas.save();
        canvas.translate(0, 0);


        int h = 0;
        for (int i = 0; i < mTextDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mTextDrawHelpers.get(i);
            h += drawString.getHeight();
            if (i != mTextDrawHelpers.size() - 1) {
                h += mClockSpace;
            }
        }
        if (height > h) {
            canvas.translate(0, (height - h) / 2);
        }
        for (int i = 0; i < mTextDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mTextDrawHelpers.get(i);
            Paint paint = drawString.getPaint();
            paint.setTextAlign(Align.LEFT);

            // The per-row horizontal shift is undone with restoreToCount so the next row is
            // centred from the left edge again, while the vertical advance below accumulates.
            int count = canvas.save();
            if (width > drawString.getWidth()) {
                canvas.translate((width - drawString.getWidth()) / 2, 0);
            }
            canvas.drawText(drawString.getText(), 0, drawString.getHeight(), paint);
            canvas.restoreToCount(count);
            if (i != mTextDrawHelpers.size() - 1) {
                canvas.translate(0, drawString.getHeight() + mClockSpace);
            }
        }


        canvas.restore();
    }

    /**
     * Splits items by type: the date alone on the first line, and time and week side by side on
     * the second, each line centred horizontally.
     */
    private void drawDoubleDigitalClock(Canvas canvas, int width, int height) {
        int h = 0;
        int w = 0;
        mFirstLineDrawHelpers.clear();
        mSecondLineDrawHelpers.clear();
        for (int i = 0; i < mTextDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mTextDrawHelpers.get(i);
            if (drawString.getTextDrawType() == TextDrawType.Date) {
                mFirstLineDrawHelpers.add(drawString);
            } else {
                mSecondLineDrawHelpers.add(drawString);
            }
        }

        for (int i = 0; i < mFirstLineDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mFirstLineDrawHelpers.get(i);
            h += drawString.getHeight();
        }
        for (int i = 0; i < mSecondLineDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mSecondLineDrawHelpers.get(i);
            w += drawString.getWidth();
            if (i != mSecondLineDrawHelpers.size() - 1) {
                w += mClockSpace;
            }
        }
        // Block height counts the first line's height, the second line's first item height and one
        // gap; the gap is counted even when there is no first line.
        if (mSecondLineDrawHelpers.size() > 0) {
            h += mSecondLineDrawHelpers.get(0).getHeight() + mClockSpace;
        }

        canvas.save();
        canvas.translate(0, 0);

        if (height > h) {
            canvas.translate(0, (height - h) / 2);
        }
        for (int i = 0; i < mFirstLineDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mFirstLineDrawHelpers.get(i);
            int count = canvas.save();
            if (width > drawString.getWidth()) {
                canvas.translate((width - drawString.getWidth()) / 2, 0);
            }
            Paint paint = drawString.getPaint();
            paint.setTextAlign(Align.LEFT);
            canvas.drawText(drawString.getText(), 0, drawString.getHeight(), paint);
            canvas.restoreToCount(count);
        }
        if (mFirstLineDrawHelpers.size() > 0) {
            // Moves down one line plus the gap only when a first line was drawn; otherwise the
            // second line starts at the top of the block.
            canvas.translate(0, mFirstLineDrawHelpers.get(0).getHeight() + mClockSpace);
        }

        // This horizontal shift applies only to the second line, since each first-line item undid
        // its own shift with restoreToCount.
        if (width > w) {
            canvas.translate((width - w) / 2, 0);
        }

        for (int i = 0; i < mSecondLineDrawHelpers.size(); i++) {
            TextDrawHelper drawString = mSecondLineDrawHelpers.get(i);
            Paint paint = drawString.getPaint();
            paint.setTextAlign(Align.LEFT);
            canvas.drawText(drawString.getText(), 0, drawString.getHeight(), paint);
            if (i != mSecondLineDrawHelpers.size() - 1) {
                canvas.translate(drawString.getWidth() + mClockSpace, 0);
            }
        }
        canvas.restore();
    }

    /**
     * clockStyle 0–6 maps to the seven analog types in DrawType order; other values keep the
     * previous type.
     */
    private void handleClassicClockDraw() {
        if (mClock.clockStyle == 0) {
            mDrawType = DrawType.DEFAULT;
        } else if (mClock.clockStyle == 1) {
            mDrawType = DrawType.CIRCLE_NUMBER;
        } else if (mClock.clockStyle == 2) {
            mDrawType = DrawType.CIRCLE_ROMAN;
        } else if (mClock.clockStyle == 3) {
            mDrawType = DrawType.NUMBER;
        } else if (mClock.clockStyle == 4) {
            mDrawType = DrawType.ROMAN;
        } else if (mClock.clockStyle == 5) {
            mDrawType = DrawType.DEGREE_NUMBER;
        } else if (mClock.clockStyle == 6) {
            mDrawType = DrawType.DEGREE_ROMAN;
        }
    }

    /**
     * lineCount 0, 1 and 2 choose the single, multi and double layouts; other values keep the
     * previous type.
     */
    private void handleNumericClockDraw() {
        if (mClock.lineCount == 0) {
            mDrawType = DrawType.SINGLE_LINE_NUMERIC_CLOCK;
        } else if (mClock.lineCount == 1) {
            mDrawType = DrawType.MULTI_LINE_NUMERIC_CLOCK;
        } else if (mClock.lineCount == 2) {
            mDrawType = DrawType.DOUBLE_LINE_NUMERIC_CLOCK;
        }
    }

    /**
     * Tags each text item; only the double layout reads the tag, to put Date on the first line.
     */
    enum TextDrawType {
        Week,
        Date,
        Time
    }

    /**
     * Measured text item holding the string, its width, its baseline-to-top height and the paint
     * to draw it with. The paint is one of the drawer's own paints, so alignment set through
     * getPaint changes that shared paint.
     */
    class TextDrawHelper {
        private TextDrawType mTextDrawType;
        private String text = "";
        private int width;
        private int height;
        private Paint paint;


        public TextDrawHelper(String text, int width, int height, Paint paint, TextDrawType textDrawType) {
            this.text = text;
            this.width = width;
            this.height = height;
            this.paint = paint;
            this.mTextDrawType = textDrawType;
        }

        public TextDrawType getTextDrawType() {
            return mTextDrawType;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public Paint getPaint() {
            return paint;
        }

        public String getText() {
            return text;
        }

    }

    /**
     * The first seven values are analog dial styles handled by drawClockScale; the last three are
     * digital layouts handled by drawDigitalClock.
     */
    enum DrawType {
        DEFAULT,
        CIRCLE_NUMBER,
        CIRCLE_ROMAN,
        NUMBER,
        ROMAN,
        DEGREE_NUMBER,
        DEGREE_ROMAN,
        SINGLE_LINE_NUMERIC_CLOCK,
        MULTI_LINE_NUMERIC_CLOCK,
        DOUBLE_LINE_NUMERIC_CLOCK
    }
}
