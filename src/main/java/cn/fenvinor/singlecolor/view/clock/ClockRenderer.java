/*
 * Draws a clock widget into two ARGB bitmaps sized to the widget, either as an analog dial with
 * hands or as a digital text layout. renderClock runs the steps in their required order. setClock
 * stores the model, and setSize allocates the bitmaps and copies style, colours, font size,
 * spacing and typeface into the paints. updateTime reads the clock time and rebuilds the time,
 * date and weekday strings, and render draws. Analog styles draw the dial and title on both
 * bitmaps, and the hands, centre dot, AM/PM, date and weekday on the hands bitmap only. Digital
 * styles lay out measured text items on the hands bitmap. Style, geometry, strings and paints live
 * in shared fields, so each step depends on the ones before it.
 */
package cn.fenvinor.singlecolor.view.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.fenvinor.singlecolor.model.widget.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every setting and the last frame in fields, so calling renderClock with another clock
 * replaces them.
 */
public class ClockRenderer {

    // Dial numerals
    private static final String[] ARABIC_NUMERALS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    private static final String[] ROMAN_NUMERALS = {"Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ", "Ⅶ", "Ⅷ", "Ⅸ", "Ⅹ", "Ⅺ", "Ⅻ"};
    // Display style
    private DisplayStyle style = DisplayStyle.DEFAULT;


    // Drawing tools
    private TextPaint titlePaint, ampmPaint, datePaint, timePaint, weekPaint;
    /**
     * Draws the dial, ticks, hands and centre dot, and also the dial numerals, which is why
     * setSize gives it the clock font size and typeface too.
     */
    private Paint handPaint;

    // String
    private int textStrokeWidth = 1;
    /**
     * Filled by setSize and updateTime; they stay empty strings until then, so measuring them
     * earlier yields zero width.
     */
    private String title = "", ampm = "", timeText = "", weekText = "", dateText = "";
    /**
     * Null until the first layoutDigital call, which rebuilds it in display order; the digital
     * draw methods read it, so they can only run after that.
     */
    private List<TextItem> items;
    /**
     * Reusable buckets that drawDoubleLine clears and refills to split the date row from the
     * second row.
     */
    private List<TextItem> dateItems, otherItems;

    // Digital clock
    private int timeWidth, dateWidth, weekWidth;
    /**
     * Font top distances from getAscent; each is used both as a digital line's height and as its
     * baseline offset.
     */
    private int timeAscent, dateAscent, weekAscent;

    /**
     * Copied from clock.space in setSize. Example: space 7 gives itemSpacing 7, halfSpacing 3 and
     * spaceRemainder 1.
     */
    private int itemSpacing, halfSpacing, spaceRemainder;

    /**
     * handHalfWidth is half the base width of each hand and the radius of the centre dot and of
     * the major tick dots; tickAngle is 360/60 degrees per minute tick.
     */
    private int handHalfWidth = 2, strokeWidth = 1, tickAngle = 6;
    /**
     * The analog geometry is recomputed by drawAnalog from the canvas size on every draw; width
     * and height come from setSize.
     */
    private int width, height, radius, centerX, centerY, minuteHandLength, hourHandLength, secondHandLength;
    /**
     * Used by drawDegreeDial both for the tick lines and to pull the numerals inward.
     */
    private int majorTickLength, minorTickLength;


    /**
     * Set by updateTime; hour is 0 to 11 from Calendar.HOUR, and all three become hand angles in
     * drawAnalog.
     */
    private int hour, minute, second;

    /**
     * Created once in initPaints with the default time zone; updateTime moves it to the displayed
     * instant, and the text builders read its fields.
     */
    private Calendar calendar;

    /**
     * Supplies every style, colour and visibility flag; drawAnalog also writes ampmPositionX and
     * ampmPositionY back into it.
     */
    private Clock clock;

    /**
     * The clock's offset from UTC in milliseconds, set from clock.timeZoneOffset by setSize.
     */
    private long timeZoneOffsetMillis;

    /**
     * Receives the dial and title in analog styles, and is what renderClock returns.
     */
    private Bitmap faceBitmap;
    /**
     * Receives the full analog drawing or the digital layout; both bitmaps share the size given to
     * setSize.
     */
    private Bitmap handsBitmap;
    /**
     * These wrap the bitmaps above and are replaced together with their bitmap whenever the size
     * changes.
     */
    private Canvas faceCanvas;
    private Canvas handsCanvas;

    public ClockRenderer() {
        // initPaints also creates the calendar and item lists that setSize and updateTime use, so
        // it has to run before any other call.
        initPaints();
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * Precondition: a clock must be set, because the text builders read its style fields. setSize
     * must have run first for timeZoneOffsetMillis to apply.
     */
    public void updateTime() {
        // The zone and DST offsets are read from the calendar's previous instant, before
        // setTimeInMillis moves it.
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        // Shifts the instant so the default-zone fields show UTC plus the clock's offset. Example:
        // default zone UTC+8 without DST, clock offset 3600 s, UTC 12:00 (local 20:00):
        // subtracting 8 h and adding 1 h leaves the fields reading 13:00.
        calendar.setTimeInMillis(System.currentTimeMillis() - (zoneOffset + dstOffset) + timeZoneOffsetMillis);
        ampm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        int oHour = calendar.get(Calendar.HOUR);
        second = calendar.get(Calendar.SECOND);
        // For SECOND values 0 to 59 the added term truncates to 0, so minute equals the calendar
        // minute. Likewise hour stays the whole Calendar.HOUR value, and the hour hand moves in
        // 30-degree steps.
        minute = calendar.get(Calendar.MINUTE) + (int) (second / 60.0f);

        hour = oHour + (int) (minute / 60.0f);

        // All three builders read the calendar just set, so they must follow setTimeInMillis.
        updateTimeText();
        updateDateText();
        updateWeekText();

    }

    public Clock getClock() {
        return clock;
    }


    /**
     * Draws in whichever style setSize chose. It returns without drawing until a clock is set and
     * setSize has created the bitmaps.
     */
    public void render() {
        if (clock == null) {
            return;
        }
        if (handsBitmap == null || handsCanvas == null) {
            return;
        }
        // Both bitmaps are cleared to transparent each frame, because the draw methods only paint
        // new content on top.
        handsBitmap.eraseColor(0);
        if (faceBitmap != null && faceCanvas != null) {
            faceBitmap.eraseColor(0);
        }
        // Analog styles pass the hands canvas to drawAnalog, which also draws on faceCanvas.
        // Digital styles draw on the hands canvas only.
        switch (style) {
            case DEFAULT:
            case CIRCLE_NUMBER:
            case CIRCLE_ROMAN:
            case NUMBER:
            case ROMAN:
            case DEGREE_NUMBER:
            case DEGREE_ROMAN:
                drawAnalog(handsCanvas, handsCanvas.getWidth(), handsCanvas.getHeight());
                break;
            case SINGLE_LINE_NUMERIC_CLOCK:
            case MULTI_LINE_NUMERIC_CLOCK:
            case DOUBLE_LINE_NUMERIC_CLOCK:
                layoutDigital(handsCanvas, handsCanvas.getWidth(), handsCanvas.getHeight());
                break;
        }
    }

    public Bitmap getHandsBitmap() {
        return handsBitmap;
    }

    /**
     * Ignores the call when no clock is set or either side is not positive, keeping the earlier
     * bitmaps and settings.
     */
    public void setSize(int w, int h) {
        if (clock == null || w <= 0 || h <= 0) {
            return;
        }
        width = w;
        height = h;
        // Bitmaps are reallocated only when the size changes, so repeated calls at one size reuse
        // the same bitmaps, which render erases.
        if (faceBitmap == null || faceBitmap.getWidth() != width || faceBitmap.getHeight() != height) {
            faceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            faceCanvas = new Canvas(faceBitmap);
        }
        if (handsBitmap == null || handsBitmap.getWidth() != width || handsBitmap.getHeight() != height) {
            handsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            handsCanvas = new Canvas(handsBitmap);
        }

        // Select display style
        if (clock.type == 1) {
            // clock.type 1 picks an analog style and 0 a digital one. Any other type, or an
            // unmapped sub-style, keeps the previous style (DEFAULT at first).
            resolveClockStyle();
        } else if (clock.type == 0) {
            resolveLineStyle();
        }
        // Multiplied by 1000 to get milliseconds, because updateTime adds it to an
        // epoch-millisecond value.
        timeZoneOffsetMillis = clock.timeZoneOffset * 1000;
        title = TextUtils.isEmpty(clock.title) ? "" : clock.title;
        // In renderClock this runs before updateTime, which sets AM/PM again from the instant
        // drawn this frame.
        ampm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        // Colours and text sizes reach the paints only here, so edits to the model take effect on
        // the next setSize.
        titlePaint.setColor(clock.titleColor);
        ampmPaint.setColor(clock.ampmColor);
        timePaint.setColor(clock.timeColor);
        datePaint.setColor(clock.dateColor);
        weekPaint.setColor(clock.weekColor);

        // handPaint gets the same size because it draws the dial numerals.
        handPaint.setTextSize(clock.fontSize);
        titlePaint.setTextSize(clock.fontSize);
        ampmPaint.setTextSize(clock.fontSize);
        timePaint.setTextSize(clock.fontSize);
        datePaint.setTextSize(clock.fontSize);
        weekPaint.setTextSize(clock.fontSize);


        itemSpacing = clock.space;
        halfSpacing = clock.space / 2;
        spaceRemainder = clock.space % 2;

        // A null typeface leaves each paint's current typeface, so one set earlier stays until it
        // is replaced.
        if (clock.typeface != null) {
            handPaint.setTypeface(clock.typeface);
            titlePaint.setTypeface(clock.typeface);
            ampmPaint.setTypeface(clock.typeface);
            timePaint.setTypeface(clock.typeface);
            datePaint.setTypeface(clock.typeface);
            weekPaint.setTypeface(clock.typeface);
        }
    }

    /**
     * Runs the four steps in their required order and returns the face bitmap; the hands bitmap is
     * read with getHandsBitmap. With a non-positive size, the old bitmaps are drawn and returned,
     * or null if none exist yet.
     */
    public Bitmap renderClock(Clock clock, int width, int height) {
        setClock(clock);
        setSize(width, height);
        updateTime();
        render();
        return faceBitmap;
    }


    private void initPaints() {
        // Created here, before setSize reads AM_PM from it.
        calendar = Calendar.getInstance();

        // Stroke paint
        handPaint = new Paint();
        // Stroke width 1 gives single-pixel outlines for the dial circle and degree ticks; each
        // draw method switches the style between STROKE and FILL as it needs.
        handPaint.setStrokeWidth(strokeWidth);
        handPaint.setStyle(Paint.Style.STROKE);
        // Anti-aliasing is off on all paints, so edges are drawn without blended pixels.
        handPaint.setAntiAlias(false);
        handPaint.setDither(true);
        handPaint.setColor(Color.RED);

        titlePaint = new TextPaint();
        titlePaint.setStrokeWidth(textStrokeWidth);
        titlePaint.setDither(true);
        titlePaint.setAntiAlias(false);
        titlePaint.setColor(Color.RED);
        titlePaint.setTextSize(25);
        // The four TextPaints copy titlePaint's settings at this point, so any setting meant for
        // all of them must be made on titlePaint before these copies.
        ampmPaint = new TextPaint(titlePaint);
        datePaint = new TextPaint(titlePaint);
        timePaint = new TextPaint(titlePaint);
        weekPaint = new TextPaint(titlePaint);
        dateItems = new ArrayList<>();
        otherItems = new ArrayList<>();
    }


    /**
     * Styles 0 to 5 use the 24-hour HOUR_OF_DAY; 6 and 7 use the 12-hour value with an AM or PM
     * label. An unknown style leaves the text empty.
     */
    private void updateTimeText() {
        boolean is12HourFormat = false;
        int hour;
        // HOUR runs 0–11, so 0 is shown as 12 for noon and midnight. is12HourFormat is true only
        // in the AM half and selects the AM label.
        if (clock.timeStyle == 6 || clock.timeStyle == 7) {
            is12HourFormat = calendar.get(Calendar.AM_PM) == Calendar.AM;
            hour = calendar.get(Calendar.HOUR);
            if (hour == 0) {
                hour = 12;
            }
        } else {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        // These locals shadow the fields, and their values come straight from the calendar.
        int minutes = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);


        // Values 0 to 9 get a leading zero. Example: 9:05:07 gives "09:05:07" in style 0, and
        // 19:05 gives "07:05 PM" in style 6.
        String s = second >= 0 && second <= 9 ? "0" + second : second + "";
        String m = minutes >= 0 && minutes <= 9 ? "0" + minutes : minutes + "";
        String h = hour >= 0 && hour <= 9 ? "0" + hour : hour + "";

        String text = "";
        // Styles 2 and 3 use the simplified hour character, and 4 and 5 the traditional one.
        // Styles 1, 3, 5, 6 and 7 omit seconds.
        switch (clock.timeStyle) {
            case 0:
                text = h + ":" + m + ":" + s;
                break;
            case 1:
                text = h + ":" + m;
                break;
            case 2:
                text = h + "时" + m + "分" + s + "秒";
                break;
            case 3:
                text = h + "时" + m + "分";
                break;
            case 4:
                text = h + "時" + m + "分" + s + "秒";
                break;
            case 5:
                text = h + "時" + m + "分";
                break;
            case 6:
                text = is12HourFormat ? h + ":" + m + " AM" : h + ":" + m + " PM";
                break;
            case 7:
                text = is12HourFormat ? "AM " + h + ":" + m : "PM " + h + ":" + m;
                break;
        }
        timeText = text;
    }

    private void updateDateText() {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence the + 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String text = "";
        String m = month >= 0 && month <= 9 ? "0" + month : month + "";
        String d = day >= 0 && day <= 9 ? "0" + day : day + "";
        // Month and day are padded to two digits and the year is printed as is; an unknown
        // dateStyle gives empty text. Example: month 3 and day 5 give "03" and "05". Style 3 joins
        // the short month name, a space, the day, then a comma and the year with no space after
        // the comma.
        switch (clock.dateStyle) {
            case 0:
                text = year + "/" + m + "/" + d;
                break;
            case 1:
                text = m + "/" + d + "/" + year;
                break;
            case 2:
                text = d + "/" + m + "/" + year;
                break;
            case 3:
                text = getMonthShortName(month) + " " + d + "," + year;
                break;
            case 4:
                text = d + " " + getMonthName(month) + "," + year;
                break;
            case 5:
                text = year + "年" + m + "月" + d + "日";
                break;
            case 6:
                text = m + "月" + d + "日";
                break;
        }

        dateText = text;
    }

    private void updateWeekText() {
        // weekStyle 0 gives the Chinese name, 1 the short English name and 2 the full English
        // name; any other value leaves the text empty.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String text = "";
        switch (day) {
            case Calendar.SUNDAY:
                if (clock.weekStyle == 0) {
                    text = "星期日";
                } else if (clock.weekStyle == 1) {
                    text = "Sun";
                } else if (clock.weekStyle == 2) {
                    text = "Sunday";
                }
                break;
            case Calendar.MONDAY:
                if (clock.weekStyle == 0) {
                    text = "星期一";
                } else if (clock.weekStyle == 1) {
                    text = "Mon";
                } else if (clock.weekStyle == 2) {
                    text = "Monday";
                }
                break;
            case Calendar.TUESDAY:
                if (clock.weekStyle == 0) {
                    text = "星期二";
                } else if (clock.weekStyle == 1) {
                    text = "Tue";
                } else if (clock.weekStyle == 2) {
                    text = "Tuesday";
                }
                break;
            case Calendar.WEDNESDAY:
                if (clock.weekStyle == 0) {
                    text = "星期三";
                } else if (clock.weekStyle == 1) {
                    text = "Wed";
                } else if (clock.weekStyle == 2) {
                    text = "Wednesday";
                }
                break;
            case Calendar.THURSDAY:

                if (clock.weekStyle == 0) {
                    text = "星期四";
                } else if (clock.weekStyle == 1) {
                    // This short form has four letters where the other short names have three, so
                    // its measured width differs.
                    text = "Thur";
                } else if (clock.weekStyle == 2) {
                    text = "Thursday";
                }
                break;
            case Calendar.FRIDAY:

                if (clock.weekStyle == 0) {
                    text = "星期五";
                } else if (clock.weekStyle == 1) {
                    text = "Fri";
                } else if (clock.weekStyle == 2) {
                    text = "Friday";
                }
                break;
            case Calendar.SATURDAY:
                if (clock.weekStyle == 0) {
                    text = "星期六";
                } else if (clock.weekStyle == 1) {
                    text = "Sat";
                } else if (clock.weekStyle == 2) {
                    text = "Saturday";
                }
                break;
        }
        weekText = text;
    }

    private Rect measureTextBounds(Paint paint, String text) {
        Rect bounds = new Rect();
        // Gives the tight pixel box around the drawn glyphs. Its height suits vertical centring
        // around a point, unlike the advance width from measureTextWidth.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Distance from the baseline to the top of the paint's font.
     */
    private double getAscent(Paint paint) {
        // FontMetrics.top is negative above the baseline, so negating it gives a positive
        // distance. Because top covers the font's tallest extent, text whose baseline sits this
        // far below a line stays below that line.
        return -paint.getFontMetrics().top;
    }

    /**
     * Measure the width of the text drawn with the paint.
     */
    private float measureTextWidth(Paint paint, String text) {
        // measureText returns the advance width, which includes spacing around the glyphs and can
        // differ from the width of measureTextBounds.
        return paint.measureText(text);
    }


    // -------------------------draw analog clock ----------------------------
    private void drawAnalog(Canvas canvas, int w, int h) {
        // Geometry follows the smaller side: radius is half of it and every length is a fixed
        // fraction of radius. Example: a 200×240 canvas gives radius 100, major tick 10, minor
        // tick 5, second hand 70, minute hand 50 and hour hand 30.
        radius = Math.min(w, h) / 2;
        centerX = w / 2;
        centerY = h / 2;
        majorTickLength = 1 * radius / 10;
        minorTickLength = 1 * radius / 20;
        secondHandLength = 7 * radius / 10;
        minuteHandLength = 5 * radius / 10;
        hourHandLength = 3 * radius / 10;
        // Each dial is drawn twice, on the hands canvas and on the face canvas, before either
        // canvas is translated, so the dial methods start from untransformed coordinates.
        switch (style) {
            case DEFAULT:
                drawTicks(canvas);
                drawTicks(faceCanvas);
                break;
            // The circle, plain and degree variants each share one method for Arabic and Roman
            // labels; the method picks the array from style.
            case CIRCLE_NUMBER:
                drawCircleNumerals(canvas);
                drawCircleNumerals(faceCanvas);
                break;
            case CIRCLE_ROMAN:
                drawCircleNumerals(canvas);
                drawCircleNumerals(faceCanvas);
                break;
            case NUMBER:
                drawNumerals(canvas);
                drawNumerals(faceCanvas);
                break;
            case ROMAN:
                drawNumerals(canvas);
                drawNumerals(faceCanvas);
                break;
            case DEGREE_NUMBER:
                drawDegreeDial(canvas);
                drawDegreeDial(faceCanvas);
                break;
            case DEGREE_ROMAN:
                drawDegreeDial(canvas);
                drawDegreeDial(faceCanvas);
                break;
            default:
                drawTicks(canvas);
                drawTicks(faceCanvas);
                break;

        }

        // Draw center point
        handPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, handHalfWidth, handPaint);

        // The hands canvas save count is kept in amt and restored at the end; faceCanvas gets its
        // own single save/restore pair.
        int amt = canvas.save();
        // From here the origin is the dial centre, so the hand paths and text use coordinates
        // relative to it.
        canvas.translate(centerX, centerY);

        faceCanvas.save();
        faceCanvas.translate(centerX, centerY);

        //draw hour
        int hourChangeCount = canvas.save();
        // Each hand is a filled triangle whose base is 2·handHalfWidth wide at the centre and
        // whose tip points straight up; it is then rotated clockwise. Example: hour 3 gives 90
        // degrees, pointing to 3 o'clock.
        Path hoursHand = new Path();
        hoursHand.moveTo(-handHalfWidth, 0);
        hoursHand.lineTo(0, -hourHandLength);
        hoursHand.lineTo(handHalfWidth, 0);
        canvas.rotate(hour * 30, 0, 0);
        canvas.drawPath(hoursHand, handPaint);
        // Restoring after each hand undoes its rotation, so the next hand starts from 12 o'clock.
        canvas.restoreToCount(hourChangeCount);

        // draw minute
        int minuteChangeCount = canvas.save();
        Path minuteHand = new Path();
        minuteHand.moveTo(-handHalfWidth, 0);
        minuteHand.lineTo(0, -minuteHandLength);
        minuteHand.lineTo(handHalfWidth, 0);
        // 6 degrees per minute: minute 15 gives 90 degrees.
        canvas.rotate(minute * 6, 0, 0);
        canvas.drawPath(minuteHand, handPaint);
        canvas.restoreToCount(minuteChangeCount);

        // draw second
        int secondChangeCount = canvas.save();
        Path secondHand = new Path();
        secondHand.moveTo(-handHalfWidth, 0);
        secondHand.lineTo(0, -secondHandLength);
        secondHand.lineTo(handHalfWidth, 0);
        canvas.rotate(second * 6, 0, 0);
        canvas.drawPath(secondHand, handPaint);
        canvas.restoreToCount(secondChangeCount);


        // Half the radius: radius 100 gives textY 50. The title and AM/PM sit about this far above
        // the centre, and the date and weekday about this far below.
        int textY = (int) (radius * Math.cos(Math.toRadians(60)));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        ampmPaint.setTextAlign(Paint.Align.CENTER);
        // The AM/PM bounds position the text above the centre, including the title when AM/PM is
        // hidden.
        Rect ampmRect = measureTextBounds(ampmPaint, ampm);

        // Example with textY 50 and AM/PM height 20: the title baseline is at −63 on the hands
        // canvas and −60 on the face canvas, and AM/PM is at −40. AM/PM is drawn on the hands
        // canvas only.
        if (clock.showTitle && clock.showAmPm) {
            canvas.drawText(title, 0, -((textY + ampmRect.height() / 2) + 3), titlePaint);
            faceCanvas.drawText(title, 0, -((textY + ampmRect.height() / 2)), titlePaint);

            canvas.drawText(ampm, 0, -(textY - (ampmRect.height() / 2)), ampmPaint);
            // The AM/PM offsets are written into the model. With neither title nor AM/PM shown,
            // ampmPositionY keeps its last value, while ampmPositionX below is set in every case.
            clock.ampmPositionY = ampmRect.height();
        } else if (clock.showTitle && !clock.showAmPm) {
            canvas.drawText(title, 0, -(textY - (ampmRect.height() / 2)), titlePaint);
            faceCanvas.drawText(title, 0, -(textY - (ampmRect.height() / 2)), titlePaint);
            clock.ampmPositionY = 0;
        } else if (!clock.showTitle && clock.showAmPm) {
            canvas.drawText(ampm, 0, -(textY - (ampmRect.height() / 2)), ampmPaint);
            clock.ampmPositionY = 0;
        }
        clock.ampmPositionX = -(ampmRect.width() / 4);

        // Centre alignment is set on the date and week paints here, and the digital layouts set
        // LEFT on the same paint objects, so each path sets alignment before it draws.
        datePaint.setTextAlign(Paint.Align.CENTER);
        Rect dateRect = measureTextBounds(datePaint, dateText);

        weekPaint.setTextAlign(Paint.Align.CENTER);
        Rect weekRect = measureTextBounds(weekPaint, weekText);
        // The date and weekday go on the hands canvas only. With both shown, the date baseline is
        // at textY and the weekday baseline one weekday height lower; with only one shown, its
        // baseline drops by half its height.
        if (clock.showDate && clock.showWeek) {
            canvas.drawText(dateText, 0, textY, datePaint);
            canvas.drawText(weekText, 0, textY + weekRect.height(), weekPaint);
        } else if (clock.showDate && !clock.showWeek) {
            canvas.drawText(dateText, 0, textY + dateRect.height() / 2, datePaint);
        } else if (!clock.showDate && clock.showWeek) {
            canvas.drawText(weekText, 0, textY + weekRect.height() / 2, weekPaint);
        }
        canvas.restoreToCount(amt);
        faceCanvas.restore();
    }


    private void drawTicks(Canvas canvas) {
        // Draws a dot just inside the rim at 12 o'clock, then turns the canvas 6 degrees about the
        // centre, so dot i lands at minute i. Every fifth dot has radius handHalfWidth (2) and the
        // rest half of that (1, by integer division).
        canvas.save();
        // 60 ticks, a larger dot every 5
        int totalTicks = 60;
        for (int i = 0; i < totalTicks; i++) {
            if (i % 5 == 0) {
                //  0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55
                handPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY - (radius - handHalfWidth), handHalfWidth, handPaint);
            } else {
                handPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY - (radius - handHalfWidth), handHalfWidth / 2, handPaint);
            }
            canvas.rotate(tickAngle, centerX, centerY);
        }
        // After 60 steps the rotation totals 360 degrees; restore still returns the canvas to its
        // earlier matrix.
        canvas.restore();
    }

    private void drawCircleNumerals(Canvas canvas) {
        // The outline is drawn with STROKE, then FILL is set for the labels. handPaint keeps the
        // default LEFT alignment, so x is the left edge of each label.
        handPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius, handPaint);
        canvas.save();
        canvas.translate(centerX, centerY);
        handPaint.setStyle(Paint.Style.FILL);
        for (int i = 1; i <= 12; i++) {
            String text;
            if (style == DisplayStyle.CIRCLE_NUMBER) {
                text = ARABIC_NUMERALS[i - 1];
            } else {
                text = ROMAN_NUMERALS[i - 1];
            }
            Rect rect = measureTextBounds(handPaint, text);
            // dis pulls each label in by the stroke width and about half its bounds diagonal,
            // computed in integer steps, so the box stays inside the circle. Example: radius 100
            // and a 20×20 label give sqrt(100 + 100) ≈ 14.1, so dis = (int)(100 − 1 − 14.1) = 84.
            int dis = (int) (radius - strokeWidth - Math.sqrt(rect.width() / 2 * rect.width() / 2 + rect.height() / 2 * rect.height() / 2));
            // All four quadrant branches reduce, up to integer truncation, to x = dis·sin θ − w/2
            // and baseline y = −dis·cos θ + h/2, where θ = i·30 degrees clockwise from 12; this
            // centres the label box on that point. Example: i = 3 gives x = dis − w/2 and y = h/2.
            if (1 <= i && i <= 3) {
                int x = (int) (dis * Math.sin(Math.toRadians(i * 30)) - (rect.width() / 2));
                int y = -(int) (dis * Math.cos(Math.toRadians(i * 30)) - (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else if (3 < i && i <= 6) {
                // Label 6 is placed by its half height instead of its half diagonal, since only
                // its height faces the rim there. Example: radius 100, height 20 and
                // textStrokeWidth 1 give 88 instead of 84.
                if (i == 6) {
                    dis = radius - rect.height() / 2 - textStrokeWidth * 2;
                }
                int x = (int) (dis * Math.cos(Math.toRadians((i * 30) - 90)) - (rect.width() / 2));
                int y = (int) (dis * Math.sin(Math.toRadians((i * 30) - 90)) + (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else if (6 < i && i <= 9) {
                int x = -(int) (dis * Math.sin(Math.toRadians((i * 30) - 180)) + (rect.width() / 2));
                int y = (int) (dis * Math.cos(Math.toRadians((i * 30) - 180)) + (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else {
                int x = -(int) (dis * Math.cos(Math.toRadians((i * 30) - 270)) + (rect.width() / 2));
                int y = -(int) (dis * Math.sin(Math.toRadians((i * 30) - 270)) - (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            }
        }

        canvas.restore();
    }

    private void drawNumerals(Canvas canvas) {
        // Uses the same placement as drawCircleNumerals without an outline circle, so dis
        // subtracts only the half diagonal, and label 6 gets no special case.
        handPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(centerX, centerY);

        for (int i = 1; i <= 12; i++) {
            String text;
            if (style == DisplayStyle.NUMBER) {
                text = ARABIC_NUMERALS[i - 1];
            } else {
                text = ROMAN_NUMERALS[i - 1];
            }
            Rect rect = measureTextBounds(handPaint, text);
            // Example: radius 100 and a 20×20 label give dis = (int)(100 − 14.1) = 85.
            int dis = (int) (radius - Math.sqrt(rect.width() / 2
                    * rect.width() / 2 + rect.height() / 2 * rect.height() / 2));
            if (1 <= i && i <= 3) {
                int x = (int) (dis * Math.sin(Math.toRadians(i * 30)) - (rect.width() / 2));
                int y = -(int) (dis * Math.cos(Math.toRadians(i * 30)) - (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else if (3 < i && i <= 6) {
                int x = (int) (dis * Math.cos(Math.toRadians((i * 30) - 90)) - (rect.width() / 2));
                int y = (int) (dis * Math.sin(Math.toRadians((i * 30) - 90))
                        + (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else if (6 < i && i <= 9) {
                int x = -(int) (dis * Math.sin(Math.toRadians((i * 30) - 180))
                        + (rect.width() / 2));
                int y = (int) (dis * Math.cos(Math.toRadians((i * 30) - 180))
                        + (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else {
                int x = -(int) (dis * Math.cos(Math.toRadians((i * 30) - 270))
                        + (rect.width() / 2));
                int y = -(int) (dis * Math.sin(Math.toRadians((i * 30) - 270))
                        - (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            }
        }
        canvas.restore();
    }


    private void drawDegreeDial(Canvas canvas) {
        // Draws the outline circle and 12 radial ticks, then the numerals inside the ticks.
        handPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius, handPaint);
        canvas.save();
        canvas.translate(centerX, centerY);
        // Each tick runs inward from (0, radius), the 6 o'clock point, and the canvas turns 30
        // degrees clockwise after each one. So i = 0, 3, 6 and 9 land at 6, 9, 12 and 3 o'clock,
        // and those get the major length.
        for (int i = 0; i < 12; i++) {
            if (i == 0 || i == 3 || i == 6 || i == 9) {
                canvas.drawLine(0, radius, 0, radius - majorTickLength, handPaint);
            } else {
                canvas.drawLine(0, radius, 0, radius - minorTickLength, handPaint);
            }
            canvas.rotate(30, 0, 0);
        }
        // Restored before the numeral pass, so the numerals start from an unrotated, untranslated
        // canvas and translate again.
        canvas.restore();
        handPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(centerX, centerY);
        for (int i = 1; i <= 12; i++) {
            String text;
            if (style == DisplayStyle.DEGREE_NUMBER) {
                text = ARABIC_NUMERALS[i - 1];
            } else {
                text = ROMAN_NUMERALS[i - 1];
            }
            Rect rect = measureTextBounds(handPaint, text);
            // dis also clears the minor tick. Example: radius 100, a 20×20 label and minor tick 5
            // give (int)(100 − 1 − 14.1 − 5) = 79.
            int dis = (int) (radius - strokeWidth - Math.sqrt(rect.width() / 2 * rect.width() / 2 + rect.height() / 2 * rect.height() / 2) - minorTickLength);
            if (1 <= i && i <= 3) {
                // Labels 3, 6, 9 and 12 face the major ticks, so each moves in by the extra major
                // length; with ticks of 10 and 5, dis becomes 74.
                if (i == 3) {
                    dis = dis - (majorTickLength - minorTickLength);
                }
                int x = (int) (dis * Math.sin(Math.toRadians(i * 30)) - (rect.width() / 2));
                int y = -(int) (dis * Math.cos(Math.toRadians(i * 30)) - (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else if (3 < i && i <= 6) {
                if (i == 6) {
                    dis = dis - (majorTickLength - minorTickLength);
                }
                int x = (int) (dis * Math.cos(Math.toRadians((i * 30) - 90)) - (rect.width() / 2));
                int y = (int) (dis * Math.sin(Math.toRadians((i * 30) - 90))
                        + (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else if (6 < i && i <= 9) {
                if (i == 9) {
                    dis = dis - (majorTickLength - minorTickLength);
                }
                int x = -(int) (dis * Math.sin(Math.toRadians((i * 30) - 180))
                        + (rect.width() / 2));
                int y = (int) (dis * Math.cos(Math.toRadians((i * 30) - 180))
                        + (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            } else {
                if (i == 12) {
                    dis = dis - (majorTickLength - minorTickLength);
                }
                int x = -(int) (dis * Math.cos(Math.toRadians((i * 30) - 270))
                        + (rect.width() / 2));
                int y = -(int) (dis * Math.sin(Math.toRadians((i * 30) - 270))
                        - (rect.height() / 2));
                canvas.drawText(text, x, y, handPaint);
            }
        }
        canvas.restore();
    }


    private void layoutDigital(Canvas canvas, int w, int h) {
        // Measures the three strings, wraps the visible ones in TextItems in display order and
        // hands the list to the style's draw method, which centres from w and h.
        centerX = w / 2;
        centerY = h / 2;
        // Widths are advance widths and heights are font top distances, both truncated to int.
        timeWidth = (int) measureTextWidth(timePaint, timeText);
        dateWidth = (int) measureTextWidth(datePaint, dateText);
        weekWidth = (int) measureTextWidth(weekPaint, weekText);
        timeAscent = (int) getAscent(timePaint);
        dateAscent = (int) getAscent(datePaint);
        weekAscent = (int) getAscent(weekPaint);
        items = new ArrayList<>();

        int contentWidth = 0;
        int contentHeight = 0;
        // When shown, the date is always the first item, ahead of any style-specific item.
        if (clock.showDate) {
            int width = dateWidth + 0;
            contentWidth += width;
            int height = dateAscent + 0;
            contentHeight += height;
            TextItem item = new TextItem(dateText, width, height, datePaint, ItemType2.Date);
            items.add(item);
        }

        // After the date, double line adds time then weekday, which drawDoubleLine puts on its
        // second row; single and multi line add weekday then time.
        if (style == DisplayStyle.DOUBLE_LINE_NUMERIC_CLOCK) {
            if (clock.showTime) {
                int width = timeWidth;
                contentWidth += width;
                int height = timeAscent;
                contentHeight += height;
                TextItem item = new TextItem(timeText, width, height, timePaint, ItemType2.Time);
                items.add(item);
            }

            if (clock.showWeek) {
                int width = weekWidth;
                contentWidth += width;
                int height = weekAscent;
                contentHeight += height;
                TextItem item = new TextItem(weekText, width, height, weekPaint, ItemType2.Week);
                items.add(item);
            }

        } else if (style == DisplayStyle.SINGLE_LINE_NUMERIC_CLOCK) {
            // contentWidth and contentHeight sum or take the max of items without spacing; the
            // draw methods work out their own totals with spacing.
            if (clock.showWeek) {
                int width = weekWidth;
                contentWidth += width;
                contentHeight = Math.max(contentHeight, weekAscent);
                TextItem item = new TextItem(weekText, width, weekAscent, weekPaint, ItemType2.Week);
                items.add(item);
            }

            if (clock.showTime) {
                int width = timeWidth;
                contentWidth += width;
                contentHeight = Math.max(contentHeight, timeAscent);
                TextItem item = new TextItem(timeText, width, timeAscent, timePaint, ItemType2.Time);
                items.add(item);
            }
        } else if (style == DisplayStyle.MULTI_LINE_NUMERIC_CLOCK) {
            if (clock.showWeek) {
                contentWidth = Math.max(contentWidth, weekWidth);
                int height = weekAscent;
                contentHeight += height;
                TextItem item = new TextItem(weekText, weekWidth, height, weekPaint, ItemType2.Week);
                items.add(item);
            }

            if (clock.showTime) {
                contentWidth = Math.max(contentWidth, timeWidth);
                int height = timeAscent;
                contentHeight += height;
                TextItem item = new TextItem(timeText, timeWidth, height, timePaint, ItemType2.Time);
                items.add(item);
            }
        }
        // With both date and weekday shown in single or multi line, items 0 and 1 are the date and
        // weekday, so changePosition swaps exactly those two; double line ignores the flag.
        if (clock.showDate && clock.showWeek) {
            if (clock.changePosition) {
                if (style == DisplayStyle.MULTI_LINE_NUMERIC_CLOCK || style == DisplayStyle.SINGLE_LINE_NUMERIC_CLOCK) {
                    Collections.swap(items, 0, 1);
                }
            }
        }
        switch (style) {
            case SINGLE_LINE_NUMERIC_CLOCK:
                drawSingleLine(canvas, w, h, contentWidth);
                break;
            case MULTI_LINE_NUMERIC_CLOCK:
                drawMultiLine(canvas, w, h, contentHeight);
                break;
            case DOUBLE_LINE_NUMERIC_CLOCK:
                drawDoubleLine(canvas, w, h);
                break;
            default:
                drawSingleLine(canvas, w, h, contentWidth);
                break;
        }
    }

    private void drawSingleLine(Canvas canvas, int w, int h, int totalWidth) {
        // Lays the items left to right on one row, centred in w and h when they fit; otherwise the
        // row starts at the canvas edge on that axis.
        canvas.save();
        canvas.translate(0, 0);
        int totalWidthV = 0;
        int totalHeightV = 0;
        // Width is the sum of item widths plus itemSpacing between neighbours, and height is the
        // tallest item. Example: w 300, widths 80 and 100, spacing 10: the total is 190, so the
        // row shifts right by 55.
        for (int i = 0; i < items.size(); i++) {
            totalWidthV += items.get(i).getWidth();
            if (i != items.size() - 1) {
                totalWidthV += itemSpacing;
            }
            totalHeightV = Math.max(totalHeightV, items.get(i).getHeight());
        }

        if (w > totalWidthV) {
            int x = (int) ((w - totalWidthV) / 2);
            canvas.translate(x, 0);
        }
        if (h > totalHeightV) {
            int y = (int) ((h - totalHeightV) / 2);
            canvas.translate(0, y);
        }
        for (int i = 0; i < items.size(); i++) {
            TextItem item = items.get(i);
            Paint paint = item.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            // The baseline sits at the item's height below the row top, so each item's font top
            // meets the row top.
            canvas.drawText(item.getText(), 0, item.getHeight(), paint);

            // Translations accumulate, moving the origin past the item and the gap; the final
            // restore undoes them.
            if (i != items.size() - 1) {
                int x = item.getWidth() + itemSpacing;
                canvas.translate(x, 0);
            }
        }
        canvas.restore();
    }

    private void drawMultiLine(Canvas canvas, int w, int h, int totalHeight) {
        // Stacks the items as lines, each centred on its own width, and centres the block
        // vertically when it fits.
        canvas.save();
        canvas.translate(0, 0);
        int totalHeightV = 0;
        // Example: h 200, heights 30 and 30, spacing 10: the total is 70, so the block starts at y
        // 65.
        for (int i = 0; i < items.size(); i++) {
            totalHeightV += items.get(i).getHeight();
            if (i != items.size() - 1) {
                totalHeightV += itemSpacing;
            }
        }
        if (h > totalHeightV) {
            int y = (int) ((h - totalHeightV) / 2);
            canvas.translate(0, y);
        }
        for (int i = 0; i < items.size(); i++) {
            TextItem item = items.get(i);
            Paint paint = item.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            // The per-line save keeps the horizontal centring shift from carrying into the next
            // line, while the vertical step below outlives the restore.
            int amt = canvas.save();

            if (w > item.getWidth()) {
                int x = (int) ((w - item.getWidth()) / 2);
                canvas.translate(x, 0);
            }

            canvas.drawText(item.getText(), 0, item.getHeight(), paint);
            canvas.restoreToCount(amt);
            if (i != items.size() - 1) {
                int y = item.getHeight() + itemSpacing;
                canvas.translate(0, y);
            }
        }
        canvas.restore();
    }

    private void drawDoubleLine(Canvas canvas, int w, int h) {
        // Splits the items into a date row and a second row with the rest, then centres the two
        // rows as one block.
        dateItems.clear();
        otherItems.clear();
        // layoutDigital adds at most one date item, so dateItems ends up with zero or one entry.
        for (int i = 0; i < items.size(); i++) {
            TextItem item = items.get(i);
            if (item.getType() == ItemType2.Date) {
                dateItems.add(item);
            } else {
                otherItems.add(item);
            }
        }

        int totalWidthV = 0;
        int totalHeightV = 0;

        // Block height is the date height plus, when a second row exists, its first item's height
        // and one itemSpacing, even when there is no date row.
        for (int index = 0; index < dateItems.size(); index++) {
            totalHeightV += dateItems.get(index).getHeight();
        }
        for (int index = 0; index < otherItems.size(); index++) {
            totalWidthV += otherItems.get(index).getWidth();
            if (index != otherItems.size() - 1) {
                totalWidthV += itemSpacing;
            }
        }

        if (otherItems.size() > 0) {
            totalHeightV += otherItems.get(0).getHeight() + itemSpacing;
        }

        canvas.save();
        canvas.translate(0, 0);
        // Example: h 200, date and time heights 30, spacing 10: the total is 70, so the block
        // starts at y 65.
        if (h > totalHeightV) {
            int y = (int) ((h - totalHeightV) / 2);
            canvas.translate(0, y);
        }

        for (int index = 0; index < dateItems.size(); index++) {
            TextItem item = dateItems.get(index);
            // The date line is centred on its own width, and the save keeps that shift out of the
            // second row.
            int amt = canvas.save();
            if (w > item.getWidth()) {
                int x = (int) ((w - item.getWidth()) / 2);
                canvas.translate(x, 0);
            }
            item.getPaint().setTextAlign(Paint.Align.LEFT);
            canvas.drawText(item.getText(), 0, item.getHeight(), item.getPaint());
            canvas.restoreToCount(amt);
        }

        // Moves down one date height plus spacing; without a date, the second row starts at the
        // block top.
        if (dateItems.size() > 0) {
            int y = dateItems.get(0).getHeight() + itemSpacing;
            canvas.translate(0, y);
        }

        // The second row is centred as a whole, as in drawSingleLine, using the item widths plus
        // spacing between neighbours.
        if (w > totalWidthV) {
            int x = (int) ((w - totalWidthV) / 2);
            canvas.translate(x, 0);
        }

        for (int i = 0; i < otherItems.size(); i++) {
            TextItem item = otherItems.get(i);
            Paint paint = item.getPaint();
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(item.getText(), 0, item.getHeight(), paint);
            if (i != otherItems.size() - 1) {
                int x = item.getWidth() + itemSpacing;
                canvas.translate(x, 0);
            }
        }
        canvas.restore();
    }


    private void resolveClockStyle() {
        // Maps clockStyle 0 to 6 onto the analog styles in declaration order; any other value
        // leaves style as it was.
        if (clock.clockStyle == 0) {
            style = DisplayStyle.DEFAULT;
        } else if (clock.clockStyle == 1) {
            style = DisplayStyle.CIRCLE_NUMBER;
        } else if (clock.clockStyle == 2) {
            style = DisplayStyle.CIRCLE_ROMAN;
        } else if (clock.clockStyle == 3) {
            style = DisplayStyle.NUMBER;
        } else if (clock.clockStyle == 4) {
            style = DisplayStyle.ROMAN;
        } else if (clock.clockStyle == 5) {
            style = DisplayStyle.DEGREE_NUMBER;
        } else if (clock.clockStyle == 6) {
            style = DisplayStyle.DEGREE_ROMAN;
        }
    }

    private void resolveLineStyle() {
        // lineCount 0, 1 and 2 select single, multi and double line; any other value keeps the
        // current style.
        if (clock.lineCount == 0) {
            style = DisplayStyle.SINGLE_LINE_NUMERIC_CLOCK;
        } else if (clock.lineCount == 1) {
            style = DisplayStyle.MULTI_LINE_NUMERIC_CLOCK;
        } else if (clock.lineCount == 2) {
            style = DisplayStyle.DOUBLE_LINE_NUMERIC_CLOCK;
        }
    }

    private String getMonthName(int m) {
        String month = "";
        // m is 1-based, as built in updateDateText, while the Calendar month constants are
        // 0-based, hence m − 1. An out-of-range m gives an empty string.
        switch (m - 1) {
            case Calendar.JANUARY:
                month = "January";
                break;
            case Calendar.FEBRUARY:
                month = "February";
                break;
            case Calendar.MARCH:
                month = "March";
                break;
            case Calendar.APRIL:
                month = "April";
                break;
            case Calendar.MAY:
                month = "May";
                break;
            case Calendar.JUNE:
                month = "June";
                break;
            case Calendar.JULY:
                month = "July";
                break;
            case Calendar.AUGUST:
                month = "August";
                break;
            case Calendar.SEPTEMBER:
                month = "September";
                break;
            case Calendar.OCTOBER:
                month = "October";
                break;
            case Calendar.NOVEMBER:
                month = "November";
                break;
            case Calendar.DECEMBER:
                month = "December";
                break;
        }
        return month;
    }

    private String getMonthShortName(int m) {
        String month = "";
        // Uses the same 1-based mapping as getMonthName, with the short forms.
        switch (m - 1) {
            case Calendar.JANUARY:
                month = "Jan";
                break;
            case Calendar.FEBRUARY:
                month = "Feb";
                break;
            case Calendar.MARCH:
                month = "Mar";
                break;
            case Calendar.APRIL:
                month = "Apr";
                break;
            case Calendar.MAY:
                month = "May";
                break;
            case Calendar.JUNE:
                month = "Jun";
                break;
            case Calendar.JULY:
                month = "Jul";
                break;
            case Calendar.AUGUST:
                month = "Aug";
                break;
            case Calendar.SEPTEMBER:
                month = "Sep";
                break;
            case Calendar.OCTOBER:
                month = "Oct";
                break;
            case Calendar.NOVEMBER:
                month = "Nov";
                break;
            case Calendar.DECEMBER:
                month = "Dec";
                break;
        }
        return month;
    }

    /**
     * The seven values up to DEGREE_ROMAN are analog dials and the last three are digital layouts;
     * render and drawAnalog switch on this split.
     */
    enum DisplayStyle {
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


    /**
     * One measured piece of digital text. It holds the renderer's paint by reference, so alignment
     * set through getPaint changes the shared paint. Its height is the font top distance and also
     * serves as the baseline offset.
     */
    class TextItem {
        private int width;
        private int height;
        private Paint paint;
        private String text = "";
        private ItemType2 type;

        public TextItem(String t, int w, int h, Paint p, ItemType2 type) {
            text = t;
            width = w;
            height = h;
            paint = p;
            this.type = type;
        }

        public ItemType2 getType() {
            return type;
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
     * Tags the text items; drawDoubleLine uses Date to split the first row from the rest.
     */
    enum ItemType2 {
        Week, Date, Time
    }

}
