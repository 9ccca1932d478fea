/*
 * Shows a countdown or count-up timer against a target date and time held in a Time model,
 * optionally with a fixed caption. The outer widget's setters write the model and invalidate the
 * inner TimeTextView; the target date and time setters also parse them into a timestamp and pick
 * the count direction. While attached, the inner view runs a background thread that requests a
 * redraw about once a second. Each draw recomputes the day, hour, minute and second texts, scales
 * every font size by the ratio of the current width to the parent area's original width, and lays
 * the fields out on one centred line or on stacked rows, with unit labels or colons.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.model.Time;
import com.fenvinor.applibs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one TimeTextView child that does all drawing. The FixedTextCapable "fixed text" maps onto
 * the model's top text fields.
 */
public class TimeAreaView extends Widget<Time> implements FixedTextCapable {

    private TimeTextView timeView;

    public TimeAreaView(Context context) {
        super(context);
    }

    public TimeAreaView(Context context, Time model) {
        super(context, model);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);

        // The child reads this widget's model, so getModel() must already be set when
        // initAttributes runs. Both views then share one Time instance.
        timeView = new TimeTextView(context);
        timeView.setModel(getModel());
        addView(timeView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The cast assumes this widget sits directly inside an AreaView; any other parent throws
        // ClassCastException. The child's measureText divides by this parent's original width, so
        // the parent must be set before the first draw.
        AreaView parent = (AreaView) getParent();
        timeView.setParentArea(parent);
    }

    @Override
    public void pause() {
        // Pausing only stops the ticker from posting redraws. The thread keeps sleeping and
        // looping until the child is detached.
        timeView.setRefreshing(false);
    }

    @Override
    public void resume() {
        timeView.setRefreshing(true);
    }

    public void setSingleLine(boolean singleLine) {
        // The model stores the opposite flag, so single line true means multiLine false.
        getModel().setMultiLine(!singleLine);
        timeView.invalidate();
    }

    public boolean isSingleLine() {
        return !getModel().isMultiLine();
    }

    public void setSpace(int space) {
        getModel().setSpace(space);
        timeView.invalidate();
    }

    public int getSpace() {
        return getModel().getSpace();
    }

    public void setTimeFontSize(int timeFontSize) {
        getModel().setTimeFontSize(timeFontSize);
        timeView.invalidate();
    }

    public int getTimeFontSize() {
        return getModel().getTimeFontSize();
    }

    public void setTimeColor(int timeColor) {
        getModel().setTimeColor(timeColor);
        timeView.invalidate();
    }

    public int getTimeColor() {
        return getModel().getTimeColor();
    }
    public void setTimeUnitFontSize(int timeUnitFontSize) {
        getModel().setTimeUnitFontSize(timeUnitFontSize);
        timeView.invalidate();
    }

    public int getTimeUnitFontSize() {
        return getModel().getTimeUnitFontSize();
    }

    public void setTimeUnitColor(int timeUnitColor) {
        getModel().setTimeUnitColor(timeUnitColor);
        timeView.invalidate();
    }

    public int getTimeUnitColor() {
        return getModel().getTimeUnitColor();
    }

    public void setShowDay(boolean showDay) {
        getModel().setShowDay(showDay);
        timeView.invalidate();
    }

    public boolean isShowDay() {
        return getModel().isShowDay();
    }

    public void setShowHour(boolean showHour) {
        getModel().setShowHour(showHour);
        timeView.invalidate();
    }

    public boolean isShowHour() {
        return getModel().isShowHour();
    }

    public void setShowMinute(boolean showMinute) {
        getModel().setShowMinute(showMinute);
        timeView.invalidate();
    }

    public boolean isShowMinute() {
        return getModel().isShowMinute();
    }

    public void setShowSecond(boolean showSecond) {
        getModel().setShowSecond(showSecond);
        timeView.invalidate();
    }

    public boolean isShowSecond() {
        return getModel().isShowSecond();
    }

    public void setDisplayStyle(int displayStyle) {
        getModel().setDisplayStyle(displayStyle);
        timeView.invalidate();
    }

    public int getDisplayStyle() {
        return getModel().getDisplayStyle();
    }

    public void setTargetTime(String targetTime) {
        getModel().setTargetTime(targetTime);
        // Rebuilds the stored timestamp from the stored date plus this time. If the date is not
        // yet a valid value, parsing fails and the previous timestamp and mode stay.
        updateTargetTimeStamp();
    }

    public String getTargetTime() {
        return getModel().getTargetTime();
    }

    public void setTargetDate(String targetDate) {
        getModel().setTargetDate(targetDate);
        updateTargetTimeStamp();
    }

    public String getTargetDate() {
        return getModel().getTargetDate();
    }

    /**
     * Joins the model's date and time with a space and parses them as "yyyy/MM/dd HH:mm:ss" in the
     * default time zone. On a ParseException targetTime stays null, so the mode, timestamp and
     * display are left unchanged.
     */
    private void updateTargetTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date targetTime = null;
        try {
            targetTime = sdf.parse(getModel().getTargetDate() + " " + getModel().getTargetTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (targetTime != null) {
            long targetTimeStamp = targetTime.getTime();
            // 0 = count down to a future target, 1 = count up from a past target
            if (targetTimeStamp > System.currentTimeMillis()) {
                getModel().setTimeMode(0);
            } else {
                getModel().setTimeMode(1);
            }
            getModel().setTargetTimeStamp(targetTimeStamp);
            timeView.invalidate();
        }
    }

    public void setShowFixedText(boolean showFixedText) {
        getModel().setShowFixedText(showFixedText);
        timeView.invalidate();
    }

    public boolean isShowFixedText() {
        return getModel().isShowFixedText();
    }

    @Override
    public void setFixedText(String text) {
        getModel().setTopText(text);
        timeView.invalidate();
    }

    @Override
    public String getFixedText() {
        return getModel().getTopText();
    }

    @Override
    public void setFixedTextFront(boolean front) {
    }

    @Override
    public boolean isFixedTextVisible() {
        return false;
    }

    @Override
    public boolean isFixedTextFront() {
        return false;
    }

    @Override
    public void setFixedTextColor(int fixedTextColor) {
        getModel().setTopTextColor(fixedTextColor);
        timeView.invalidate();
    }

    @Override
    public int getFixedTextColor() {
        return getModel().getTopTextColor();
    }

    @Override
    public void setFixedTextSize(int fixedTextSize) {
        getModel().setTopTextFontSize(fixedTextSize);
        timeView.invalidate();
    }

    @Override
    public int getFixedTextSize() {
        return getModel().getTopTextFontSize();
    }

    /**
     * Draws the timer. Every size and width field below is recomputed at the start of each onDraw,
     * so they are only meaningful during a draw pass.
     */
    private class TimeTextView extends View {

        private Time model;
        private AreaView parentArea;

        /**
         * Ratio of the current canvas width to the parent area's original width; all model font
         * sizes and spacing are multiplied by it.
         */
        private float scale;
        private float scaledTopTextSize;
        private float timeTextSize;
        private float timeUnitTextSize;

        private float fixedTextWidth;
        private float dayWidth;
        private float hourWidth;
        private float minuteWidth;
        private float secondWidth;
        private float dayUnitWidth;
        private float hourUnitWidth;
        private float minuteUnitWidth;
        private float secondUnitWidth;
        private float colonWidth;

        private String dayText;
        private String hourText;
        private String minuteText;
        private String secondText;
        /**
         * True when fields carry unit labels, false when they are separated by colons instead.
         */
        private boolean withUnits;

        private Paint paint = new Paint();

        /**
         * Volatile because the ticker thread reads these while the UI thread writes them.
         */
        private volatile boolean running = false;
        private volatile Thread ticker;
        private boolean refreshing = true;

        /**
         * Placeholder labels; the constructor replaces all four with localized string resources.
         */
        private String dayUnit = "天";
        private String hourUnit = "时";
        private String minuteUnit = "分";
        private String secondUnit = "秒";
        private String colon = ":";

        public TimeTextView(Context context) {
            super(context);
            dayUnit = getContext().getString(R.string.days);
            hourUnit = getContext().getString(R.string.hours);
            minuteUnit = getContext().getString(R.string.minutes);
            secondUnit = getContext().getString(R.string.seconds);

        }

        public void setModel(Time model) {
            this.model = model;
        }

        public void setParentArea(AreaView parentArea) {
            this.parentArea = parentArea;
        }

        public void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Each attach starts a fresh ticker thread. Detaching clears running, which ends the
            // loop after its current sleep.
            running = true;
            startTicking();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            running = false;
        }

        private void startTicking() {
            ticker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checking identity means that when a new ticker replaces the field on
                    // re-attach, any older thread exits at its next check instead of posting as
                    // well.
                    while (running && ticker == Thread.currentThread()) {
                        SystemClock.sleep(1000);
                        if (refreshing) {
                            // postInvalidate is used because this runs off the UI thread; the
                            // redraw itself happens later on the UI thread.
                            postInvalidate();
                        }
                    }
                }
            });
            ticker.start();
        }

        /**
         * Turns the distance to or from the target into whole seconds, then splits it. A hidden
         * unit is not subtracted, so its amount folds into the next shown unit. Example: 93784 s
         * with all shown gives 1 day, 2 h, 3 min, 4 s; with days hidden, hours become 93784 / 3600
         * = 26 and minutes and seconds stay 3 and 4.
         */
        private void updateValues() {
            long targetTimeStamp = model.getTargetTimeStamp();
            long currentTimeStamp = System.currentTimeMillis();
            long time = 0;
            int timeMode = model.getTimeMode();
            if (timeMode == 1) {
                time = currentTimeStamp - targetTimeStamp;
            } else {
                time = targetTimeStamp - currentTimeStamp;
            }
            // A countdown past its target, or a count-up whose target is in the future, shows zero
            // rather than a negative value.
            if (time < 0) {
                time = 0;
            }
            // Integer division drops leftover milliseconds, so the display changes only on whole
            // seconds.
            time = time / 1000;

            long tmp = time;
            long day = tmp / (24 * 60 * 60);
            if (model.isShowDay()) {
                tmp = tmp % (24 * 60 * 60);
            }
            long hour = tmp / (60 * 60);
            if (model.isShowHour()) {
                tmp = tmp % (60 * 60);
            }
            long minute = tmp / 60;
            if (model.isShowMinute()) {
                tmp = tmp % 60;
            }
            long second = tmp;

            // Values are padded to at least two digits; larger values such as 123 days keep all
            // their digits.
            dayText = formatTwoDigits(day);
            hourText = formatTwoDigits(hour);
            minuteText = formatTwoDigits(minute);
            secondText = formatTwoDigits(second);
            // display style 3 shows colons instead of units
            withUnits = !(model.getDisplayStyle() == 3);
        }

        private void measureText(int totalWidth, int totalHeight) {
            // Example: original width 200 and canvas width 100 give scale 0.5, so a 20 font size
            // draws at 10.
            scale = ((float) totalWidth) / parentArea.getOriginalWidth();
            scaledTopTextSize = model.getTopTextFontSize() * scale;
            timeTextSize = model.getTimeFontSize() * scale;
            timeUnitTextSize = model.getTimeUnitFontSize() * scale;

            // fixedTextWidth is refreshed only for non-empty top text. onDraw uses it only when
            // the text is non-empty, so a stale value is never drawn.
            if (!TextUtils.isEmpty(model.getTopText())) {
                paint.setTextSize(scaledTopTextSize);

                fixedTextWidth = paint.measureText(model.getTopText());
            }
            paint.setTextSize(timeTextSize);
            dayWidth = paint.measureText(dayText);
            hourWidth = paint.measureText(hourText);
            minuteWidth = paint.measureText(minuteText);
            secondWidth = paint.measureText(secondText);

            // Unit widths are measured only in unit mode and colonWidth only in colon mode. Each
            // layout path reads just the widths of its own mode.
            if (withUnits) {
                paint.setTextSize(timeUnitTextSize);
                dayUnitWidth = paint.measureText(dayUnit);
                hourUnitWidth = paint.measureText(hourUnit);
                minuteUnitWidth = paint.measureText(minuteUnit);
                secondUnitWidth = paint.measureText(secondUnit);
            } else {
                // 测量冒号的宽度
                paint.setTextSize(timeUnitTextSize);
                colonWidth = paint.measureText(colon);
            }
        }

        /**
         * Left-pads a single character with "0": 7 becomes "07", while 12 and 123 are returned as
         * is.
         */
        private String formatTwoDigits(long value) {
            String str = String.valueOf(value);
            if (str.length() == 1) {
                return "0" + str;
            } else {
                return str;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int w = canvas.getWidth();
            int h = canvas.getHeight();
            // updateValues must run first, because measureText measures the freshly built field
            // strings.
            updateValues();
            measureText(w, h);

            boolean showFixedText = model.isShowFixedText() && !TextUtils.isEmpty(model.getTopText());
            float space = model.getSpace() * scale;

            // Multi-line puts the caption on the first row. With units it then shows a day/hour
            // row and a minute/second row; in colon mode all shown fields share one row.
            if (model.isMultiLine()) { // 多行显示
                // Each row is as tall as the larger of the two font sizes.
                float lineHeight = Math.max(timeTextSize, timeUnitTextSize);

                // Sums the height of the rows present, with one space between adjacent rows.
                // Example: caption 10, line height 20, space 4 and both unit rows give 10 + 4 + 20
                // + 4 + 20 = 58; on a 100 high canvas the block starts at 21.
                float textHeight = 0;
                if (showFixedText) {
                    textHeight += scaledTopTextSize;
                }
                if (withUnits) {
                    if (model.isShowDay() || model.isShowHour()) {
                        if (textHeight > 0) {
                            textHeight += space;
                        }
                        textHeight += lineHeight;
                    }
                    if (model.isShowMinute() || model.isShowSecond()) {
                        if (textHeight > 0) {
                            textHeight += space;
                        }
                        textHeight += lineHeight;
                    }
                } else {
                    if (model.isShowDay() || model.isShowHour() || model.isShowMinute() || model.isShowSecond()) {
                        if (textHeight > 0) {
                            textHeight += space;
                        }
                        textHeight += lineHeight;
                    }
                }

                float top = (h - textHeight) / 2;
                if (showFixedText) {
                    // The y passed to the draw helpers is the vertical centre of the row, not a
                    // baseline.
                    drawTopText(canvas, (w - fixedTextWidth) / 2, top + scaledTopTextSize / 2);
                    top += scaledTopTextSize + space;
                }
                if (withUnits) {
                    // each 4-bit slot of the mask holds one field to draw, in slot order
                    int mask = 0;
                    float xOffset = 0;
                    if (model.isShowDay()) {
                        // Shifting code 0x02 by 4 places it in slot 1; drawFields reads slots from
                        // low to high, so slot number sets the left-to-right order. Day plus hour
                        // gives mask 0x320.
                        mask |= (0x02 << 4 * 1);
                        xOffset += dayWidth + dayUnitWidth;
                    }
                    if (model.isShowHour()) {
                        mask |= (0x03 << 4 * 2);
                        xOffset += hourWidth + hourUnitWidth;
                    }
                    if (mask != 0) {
                        // Starts the row at half the leftover width, using the summed value and
                        // unit widths, so the row is centred.
                        drawFields(canvas, (w - xOffset) / 2, top + lineHeight / 2, mask);
                        top += (space + lineHeight);
                    }
                    mask = 0x00;
                    xOffset = 0;
                    if (model.isShowMinute()) {
                        mask |= (0x04 << 4 * 3);
                        xOffset += minuteWidth + minuteUnitWidth;
                    }
                    if (model.isShowSecond()) {
                        mask |= (0x05 << 4 * 4);
                        xOffset += secondWidth + secondUnitWidth;
                    }
                    if (mask != 0) {
                        drawFields(canvas, (w - xOffset) / 2, top + lineHeight / 2, mask);
                    }

                } else {
                    // Passes false because in multi-line mode the caption was already drawn on its
                    // own row above.
                    drawSingleLine(canvas, top + lineHeight / 2, false);
                }
            } else {
                // Integer division, so on an odd height the centre rounds down.
                float y = h / 2;
                if (withUnits) {
                    int mask = 0x00;
                    float xOffset = 0;
                    if (showFixedText) {
                        // The caption takes slot 0, so it always comes before every time field.
                        mask |= 0x01;
                        // The added space matches the gap drawFields leaves after the caption,
                        // keeping the centring exact.
                        xOffset += fixedTextWidth + space;
                    }
                    if (model.isShowDay()) {
                        mask |= (0x02 << 4 * 1);
                        xOffset += dayWidth + dayUnitWidth;
                    }
                    if (model.isShowHour()) {
                        mask |= (0x03 << 4 * 2);
                        xOffset += hourWidth + hourUnitWidth;
                    }
                    if (model.isShowMinute()) {
                        mask |= (0x04 << 4 * 3);
                        xOffset += minuteWidth + minuteUnitWidth;
                    }
                    if (model.isShowSecond()) {
                        mask |= (0x05 << 4 * 4);
                        xOffset += secondWidth + secondUnitWidth;
                    }

                    if (mask != 0) {
                        drawFields(canvas, (w - xOffset) / 2, y, mask);
                    }
                } else {
                    drawSingleLine(canvas, y, showFixedText);
                }
            }
        }


        /**
         * Walks the eight 4-bit slots of mask from lowest to highest and draws the field whose
         * code is in each one. Codes 1 to 5 mean caption, day, hour, minute and second, and empty
         * slots are skipped. Each draw returns its right edge, which becomes the next x.
         */
        private void drawFields(Canvas canvas, float x, float y, int mask) {
            for (int pos=0; pos<8; pos++) {
                int shift = 4 * pos;
                int flag = mask >> shift & 0x0F;
                if (flag == 0x00) {
                    continue;
                }

                switch (flag) {
                    case 0x01:
                        x = drawTopText(canvas, x, y) + model.getSpace() * scale;
                        break;
                    case 0x02:
                        x = drawTimeUnitPair(canvas, x, y, dayText, dayUnit);
                        break;
                    case 0x03:
                        x = drawTimeUnitPair(canvas, x, y, hourText, hourUnit);
                        break;
                    case 0x04:
                        x = drawTimeUnitPair(canvas, x, y, minuteText, minuteUnit);
                        break;
                    case 0x05:
                        x = drawTimeUnitPair(canvas, x, y, secondText, secondUnit);
                        break;
                }
            }
        }

        /**
         * Colon-mode layout. It first totals the width of the caption and gap, each shown value
         * and one colon between each adjacent pair, then starts drawing at half the leftover
         * canvas width.
         */
        private void drawSingleLine(Canvas canvas, float y, boolean showFixedText) {
            int required = 0;
            int spaceCount = 0;
            if (showFixedText) {
                // Each step casts the running total to int, so fractional widths are dropped and
                // the centring can shift slightly to the left.
                required = (int) ((int) fixedTextWidth + model.getSpace() * scale);
            }
            if (model.isShowDay()) {
                required = (int) (required + dayWidth);
                spaceCount++;
            }
            if (model.isShowHour()) {
                required = (int) (required + hourWidth);
                spaceCount++;
            }
            if (model.isShowMinute()) {
                required = (int) (required + minuteWidth);
                spaceCount++;
            }
            if (model.isShowSecond()) {
                required = (int) (required + secondWidth);
                spaceCount++;
            }
            if (spaceCount > 0) {
                // n shown values need n - 1 colons, for example three colons for day, hour, minute
                // and second.
                required = (int) (required + (spaceCount - 1) * colonWidth);
            }

            float x = (canvas.getWidth() - required) / 2.0F;

            if (showFixedText) {
                x = drawTopText(canvas, x, y) + model.getSpace() * scale;
            }
            // A colon goes before every shown value except the first one.
            boolean drawColon = false;
            if (model.isShowDay()) {
                x = drawTimeValue(canvas, x, y, dayText, false);
                drawColon = true;
            }
            if (model.isShowHour()) {
                x = drawTimeValue(canvas, x, y, hourText, drawColon);
                drawColon = true;
            }
            if (model.isShowMinute()) {
                x = drawTimeValue(canvas, x, y, minuteText, drawColon);
                drawColon = true;
            }
            if (model.isShowSecond()) {
                drawTimeValue(canvas, x, y, secondText, drawColon);
            }
        }

        private float drawTopText(Canvas canvas, float l, float y) {
            return drawText(canvas, model.getTopText(), scaledTopTextSize, model.getTopTextColor(), l, y);
        }

        /**
         * Draws the value in the time font and colour, then the unit label directly after it in
         * the unit font and colour. It returns the right edge of the unit.
         */
        private float drawTimeUnitPair(Canvas canvas, float l, float y, String time, String unit) {
            float v = drawText(canvas, time, timeTextSize, model.getTimeColor(), l, y);
            return drawText(canvas, unit, timeUnitTextSize, model.getTimeUnitColor(), v, y);
        }

        /**
         * The colon uses the unit font and colour and goes to the left of the value.
         */
        private float drawTimeValue(Canvas canvas, float l, float y, String time, boolean shouldDrawColon) {
            float v = l;
            if (shouldDrawColon) {
                v = drawText(canvas, colon, timeUnitTextSize, model.getTimeUnitColor(), l, y);
            }
            v = drawText(canvas, time, timeTextSize, model.getTimeColor(), v, y);
            return v;
        }

        /**
         * Sets size and colour on the shared paint and then draws. The baseline is y + (descent -
         * ascent) / 2 - descent, using integer metrics where ascent is negative. Example: ascent
         * -16 and descent 4 give a baseline of y + 6, so the glyph box spans y - 10 to y + 10.
         */
        private float drawText(Canvas canvas, String text, float textSize, int color, float l, float y) {
            paint.setTextSize(textSize);
            paint.setColor(color);

            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int descent = fontMetrics.descent;
            int ascent = fontMetrics.ascent;
            // y is the vertical centre of the text
            canvas.drawText(text, l, y + (descent - ascent) / 2 - descent, paint);

            // Returns the x right after the drawn text, so the next piece starts where this one
            // ends.
            return l + paint.measureText(text);
        }
    }

}
