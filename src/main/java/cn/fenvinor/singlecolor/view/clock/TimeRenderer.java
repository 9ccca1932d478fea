/*
 * Renders a Time widget into a bitmap owned by this renderer. The span shown is a countdown to a
 * target, a count-up from it, or a fixed duration, all taken from stamp fields. It is broken into
 * days, hours, minutes, seconds and hundredths, and written with Chinese units, English units or
 * separators, with an optional title on a second line. updateLayout sizes the bitmap and then
 * computes and measures the text. refresh redoes only the compute and measure steps against the
 * current clock. draw clears the bitmap and places the value and title. displayText and the widths
 * carry state from computing to drawing, so a new value appears only after refresh or
 * updateLayout.
 */
package cn.fenvinor.singlecolor.view.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.singlecolor.model.widget.Time;

import com.fenvinor.applibs.common.file.DateUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 时间模板的渲染
 */
public class TimeRenderer {

    private Time time;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int width;
    private int height;

    // 标题宽度
    private float titleWidth;
    // 内容宽度
    private float valueWidth;

    private String daysText;
    private String hoursText;
    private String minutesText;
    private String secondsText;
    private String millisText;

    /**
     * These default to the Chinese units. computeElapsed overwrites them for timeStyle 0 or 1, and
     * style 2 ignores them in favour of separators.
     */
    private String dayUnit = "天";
    private String hourUnit = "时";
    private String minuteUnit = "分";
    private String secondUnit = "秒";

    private String displayText;

    public TimeRenderer() {
        paint = new Paint();
    }

    public void setTime(Time time) {
        this.time = time;
    }

    /**
     * Requires setTime first; unlike updateLayout it does not check for a null time.
     */
    public void refresh() {
        computeElapsed();
        measureText();
    }

    public void draw() {
        if (time == null || bitmap == null || canvas == null) {
            return;
        }
        // 清空画布
        bitmap.eraseColor(Color.TRANSPARENT);

        float fontSize = time.fontSize;
        // By default the value's top is at 0 and the title sits one line plus 2 px below it.
        float valueY = 0;
        // 标题
        float titleY = fontSize + 2;
        // 样式2时内容与标题整体垂直居中
        if (time.timeStyle == 2) {
            // Style 2 centres the two-line block: height 40 and font 16 give valueY 3 and titleY
            // 21.
            valueY = (float) ((height - 2 - fontSize * 2) / 2.0);
            titleY = valueY + fontSize + 2;
        }
        layoutText(valueY, titleY);
    }

    private void layoutText(float valueY, float titleY) {
        float valueX = 0;
        float titleX = 0;
        // alignType 1 right-aligns and 2 centres; other values leave both lines at x 0. Only
        // titleX is clamped afterwards.
        if (time.alignType == 1) {
            valueX = width - valueWidth;
            titleX = width - titleWidth;
        } else if (time.alignType == 2) {
            // 居中
            valueX = (float) ((width - valueWidth) / 2.0);
            titleX = (float) ((width - titleWidth) / 2.0);
        }
        // 水平坐标的校正,不能是负数
        titleX = titleX < 0 ? 0 : titleX;

        // 记录标题位置
        time.titlePositionX = (int) titleX;
        time.titlePositionY = (int) titleY;

        // 绘制内容
        drawText(canvas, displayText, time.timeColor, valueX, valueY);
        // A zero width means the title was empty when measured, so only the value is drawn.
        if (titleWidth != 0) {
            drawText(canvas, time.timeTitle, time.timeTitleColor, titleX, titleY);
        }
    }

    private void drawText(Canvas canvas, String text, int color, float x, float y) {
        paint.setColor(color);
        // 获取字体度量
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // descent = 从基线到下方的最大距离
        // ascent = 从基线到上方的最大距离(负值)
        y = y - fontMetrics.ascent;
        Log.d(EventBus.TAG, "drawText: +++baseLine" + y);
        canvas.drawText(text, x, y, paint);
    }

    private void computeElapsed() {
        // 目标时间(毫秒)
        long targetMs = (time.dateStamp + time.timeStamp) * 1000L;
        // 校正后的当前时间(毫秒)
        long nowMs = System.currentTimeMillis() + DateUtils.getTimeZoneOffset() * 1000L;
        long diff;
        // Type 0 is time remaining to the target, type 1 is time since it, and any other type is a
        // fixed duration that ignores the current clock.
        if (time.type == 0) {
            // 倒计时
            diff = targetMs - nowMs;
        } else if (time.type == 1) {
            // 正计时
            diff = nowMs - targetMs;
        } else {
            // 固定时长
            long effectiveTimeMs = (time.effectiveDateStamp + time.effectiveTimeStamp) * 1000L;
            diff = effectiveTimeMs;
        }

        // 不会小于0
        diff = diff < 0 ? 0 : diff;

        // 总秒数
        long seconds = diff / 1000;
        // 剩余的毫秒
        long millis = diff - 1L * seconds * 1000;

        // 算出天数
        long days = seconds / 86400L;
        // Without accumulation the parts wrap normally: 90061 s gives 1 day, 1 h, 1 min and 1 s,
        // with hours below 24.
        if (!time.timeAccumulation) {
            // 秒数对一天取余, 不超过一天
            seconds = seconds % 86400L;
        }

        long hours;
        long minutes;
        if (!time.timeAccumulation) {
            // 不累计: 只显示一天内的小时
            hours = seconds / 3600L;
            seconds = seconds % 3600L;
        } else {
            // 累计配置下:算出累计的小时
            hours = seconds / 3600L;
            if (time.showDay) {
                // 显示天数: 小时去掉整天的部分
                hours -= days * 24L;
            }
        }

        if (!time.timeAccumulation) {
            minutes = seconds / 60L;
            seconds = seconds % 60L;
        } else {
            minutes = seconds / 60L;
            if (time.showHour) {
                // 显示了小时
                if (time.showDay) {
                    // 同时显示了天
                    minutes = minutes - days * 24L * 60L - hours * 60L;
                } else {
                    // 只显示了小时,没有显示天
                    minutes -= hours * 60L;
                }
            } else {
                //没有显示小时
                if (time.showDay) {
                    minutes -= days * 24L * 60L;
                }
            }
        }

        // Seconds likewise subtract the shown larger units from the total: day, hour and minute
        // shown give 90061 - 86400 - 3600 - 60 = 1; minute only gives 90061 - 90060 = 1.
        if (time.timeAccumulation) {
            // 显示累计的处理
            if (time.showMinute) {
                // 显示分钟的处理
                if (time.showHour) {
                    // 显示小时的处理
                    if (time.showDay) {
                        // 显示天的处理
                        seconds = seconds - days * 86400L - hours * 3600L - minutes * 60L;
                    } else {
                        // 没有显示天的处理
                        seconds = seconds - hours * 3600L - minutes * 60L;
                    }
                } else {
                    // 没有显示小时且显示分钟的处理
                    if (time.showDay) {
                        seconds = seconds - days * 86400L - minutes * 60L;
                    } else {
                        seconds -= minutes * 60L;
                    }
                }
            } else {
                // 没有显示分钟的处理
                if (time.showHour) {
                    // 显示小时的处理
                    if (time.showDay) {
                        // 同时显示天
                        seconds = seconds - days * 86400L - hours * 3600L;
                    } else {
                        //  只显示小时
                        seconds -= hours * 3600L;
                    }
                } else {
                    // 没有显示小时
                    if (time.showDay) {
                        // 只显示天
                        seconds -= days * 86400L;
                    }
                }
            }
        }

        // 毫秒显示处理
        millis -= 10;
        millis = millis > 0 ? millis : 0;
        millis = millis / 10;

        // 拼接文本
        daysText = padTwoDigits(days);
        hoursText = padTwoDigits(hours);
        minutesText = padTwoDigits(minutes);
        secondsText = padTwoDigits(seconds);
        millisText = padTwoDigits(millis);

        // 如果是中式
        if (time.timeStyle == 0) {
            dayUnit = "天";
            hourUnit = "时";
            minuteUnit = "分";
            secondUnit = "秒";
        } else if (time.timeStyle == 1) {
            dayUnit = "Day";
            hourUnit = "Hour";
            minuteUnit = "Minute";
            secondUnit = "Second";
        }

        // 显示
        buildDisplayText();
    }

    /**
     * Appends each enabled part followed by its unit, or by ':' in style 2. Seconds with ms
     * become, for example, "01秒98" in style 0 and "01.98" in style 2.
     */
    private void buildDisplayText() {
        StringBuilder timeStringBuilder = new StringBuilder();
        // 是否采用:隔开 timeStyle 0:中文单位 1:英文单位 2:冒号分隔
        boolean isUseColon = time.timeStyle == 2;

        if (time.showDay) {
            timeStringBuilder.append(daysText);
            timeStringBuilder.append(isUseColon? ":" : dayUnit);
        }
        if (time.showHour) {
            timeStringBuilder.append(hoursText);
            timeStringBuilder.append(isUseColon? ":" : hourUnit);
        }
        if (time.showMinute) {
            timeStringBuilder.append(minutesText);
            timeStringBuilder.append(isUseColon? ":" : minuteUnit);
        }
        if (time.showSecond) {
            timeStringBuilder.append(secondsText);
            // 是否展示毫秒
            if (time.showMs) {
                timeStringBuilder.append(isUseColon? "." : secondUnit);
                timeStringBuilder.append(millisText);
            } else {
                timeStringBuilder.append(isUseColon? "" : secondUnit);
            }
        }
        // A trailing ':' remains when seconds are hidden in style 2; removing it turns "01:01:"
        // into "01:01".
        if (isUseColon && timeStringBuilder.length() > 0
                && timeStringBuilder.charAt(timeStringBuilder.length() - 1) == ':') {
            timeStringBuilder.setLength(timeStringBuilder.length() - 1);
        }
        displayText = timeStringBuilder.toString();
    }

    /**
     * Sets the same typeface and size used by drawText, so the widths feed layoutText's alignment
     * correctly.
     */
    private void measureText() {
        if (time.typeface != null) {
            paint.setTypeface(time.typeface);
        }
        paint.setTextSize(time.fontSize);

        if (!TextUtils.isEmpty(time.timeTitle)) {
            titleWidth = paint.measureText(time.timeTitle);
        } else {
            titleWidth = 0;
        }

        // displayText is empty when no part is enabled, giving a value width of 0.
        if (!TextUtils.isEmpty(displayText)) {
            valueWidth = paint.measureText(displayText);
        } else {
            valueWidth = 0;
        }
    }


    /**
     * Pads only single-digit strings: 7 gives "07", and 123 stays "123".
     */
    private String padTwoDigits(long value) {
        String result = String.valueOf(value);
        if (result.length() == 1) {
            result = "0" + result;
        }
        return result;
    }

    public void updateLayout(int width, int height) {
        if (time == null) return;
        // Zero or negative sizes are ignored, leaving the old bitmap and text untouched.
        if (width <= 0 || height <= 0) return;
        // 布局的宽高+bitmap的宽高
        this.width = width;
        this.height = height;
        // The bitmap and canvas are replaced only on a size change; draw clears the contents each
        // pass.
        if (this.bitmap == null || this.bitmap.getWidth() != this.width || this.bitmap.getHeight() != this.height) {
            this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
        }
        // 计算时间文本
        computeElapsed();

        // 测量宽高
        measureText();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
