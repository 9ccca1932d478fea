package cn.fenvinor.simplecolorprogram.edit;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.Serializable;

/**
 * 时钟区域的时钟: analog (type 1) or digital (type 0), with the shown parts, their styles and
 * colours. The defaults are the ones the JSON loaders of ProgramFileHelper fall back to.
 */
public class Clock implements Serializable {
    /** The font sizes of the clock font library (assets clock_fonts/font9 .. font36). */
    private static final int MIN_FONT_SIZE = 9;
    private static final int MAX_FONT_SIZE = 36;

    public int fontSize = 12;
    /** 1: analog (classic) clock, 0: digital clock */
    public int type = 1;
    /** dial style of the analog clock */
    public int clockStyle = 0;
    public int vertical = 0;

    public int dateColor = Color.RED;
    public int hourColor = Color.RED;
    public int minuteColor = Color.RED;
    public int secondColor = Color.RED;
    public int timeColor = Color.RED;
    public int titleColor = Color.RED;
    public int weekColor = Color.RED;

    public int hourWidth = 2;
    public int minuteWidth = 1;
    public int secondWidth = 0;

    public boolean isSingleLine = true;
    public int marginLine = 1;
    public int datePositionX = 0;
    public int datePositionY = 0;
    public int weekPositionX = 0;
    public int weekPositionY = 0;

    public boolean showDate = true;
    public boolean showTime = true;
    public boolean showTitle = false;
    public boolean showWeek = true;
    public int dateStyle = 0;
    public int timeStyle = 0;
    public int weekStyle = 0;
    public String title = "";

    public ClockTimeZone clockTimeZone = new ClockTimeZone();

    /** 表盘 (dial) bitmap of the analog clock */
    public transient Bitmap dialPlate;
    /** 当前点阵显示的bitmap */
    public transient Bitmap latticeBitmap;

    /** Display names of the styles; the position is the style value. */
    public transient String[] dateStyles = {"YYYY/MM/DD", "MM/DD/YYYY", "DD/MM/YYYY", "Jan DD,YYYY", "DD January,YYYY", "YYYY年MM月DD日", "MM月DD日"};
    public transient String[] weekStyles = {"星期一", "Mon", "Monday"};
    public transient String[] timeStyles = {"HH:mm:ss", "HH:mm", "HH时mm分ss秒", "HH时mm分", "HH時mm分ss秒", "HH時mm分", "08:59 AM", "AM 08:59"};

    /** 时区: timeZoneOffset in seconds east of UTC; -86400 means the phone's own zone. */
    public class ClockTimeZone implements Serializable {
        public int timeZoneId = 0;
        public int timeZoneOffset = -86400;
    }

    public static int[] getClockFontSize() {
        int[] sizes = new int[MAX_FONT_SIZE - MIN_FONT_SIZE + 1];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = MIN_FONT_SIZE + i;
        }
        return sizes;
    }

    /** The position of fontSize in getClockFontSize(), 0 when it is not there. */
    public static int getFontSizePosition(int fontSize) {
        if (fontSize < MIN_FONT_SIZE || fontSize > MAX_FONT_SIZE) {
            return 0;
        }
        return fontSize - MIN_FONT_SIZE;
    }
}
