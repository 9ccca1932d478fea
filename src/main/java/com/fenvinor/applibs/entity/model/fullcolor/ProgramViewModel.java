/*
 * Holds the settings of one program as a Serializable object: play mode and count, an optional
 * schedule window, border, background and music, week-day and date filters, and a list of display
 * areas. The nested classes are inner (non-static) classes, so each Area, Border, Background,
 * BackgroundMusic, WeekBy or DayBy must be created from an enclosing ProgramViewModel instance and
 * carries a hidden reference to it that is serialized along with it. The two nested enums are
 * implicitly static and supply the Border defaults.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import com.fenvinor.applibs.entity.model.ProgramModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProgramViewModel extends ProgramModel implements Serializable {
    /**
     * Field defaults take effect only through the no-arg constructor; the full constructor assigns
     * all thirteen fields and overwrites them.
     */
    private boolean isPlayByTime = true;
    private int playTimes = 1;
    private int playtime = 0;
    private boolean isScheduleTime = false;
    /**
     * Left null by the no-arg constructor, as are border, musicList and background.
     */
    private Calendar startTime;
    private Calendar endTime;
    private Border border;
    private List<BackgroundMusic> musicList;
    private Background background;
    /**
     * Capacity 7 only presizes the list; it starts empty.
     */
    private List<WeekBy> weekByList = new ArrayList<>(7);
    private List<DayBy> dayByList = new ArrayList<>();
    private boolean isNoLimit = true;
    private List<Area> areas;

    public ProgramViewModel() {
        // Areas start as an empty list sized for one entry.
        this.areas = new ArrayList<>(1);
    }

    public ProgramViewModel(
            boolean isPlayByTime,
            int playtimes,
            int playtime,
            boolean isScheduleTime,
            Calendar startTime,
            Calendar endTime,
            Border border,
            List<BackgroundMusic> musics,
            Background background,
            List<WeekBy> weekByList,
            List<DayBy> dayByList,
            boolean isNoLimit,
            List<Area> areaList
    ) {
        this.isPlayByTime = isPlayByTime;
        this.playTimes = playtimes;
        this.playtime = playtime;
        this.isScheduleTime = isScheduleTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.border = border;
        // Lists are stored by reference, so later changes through the caller's lists show up here,
        // and a null argument replaces the default empty lists.
        this.musicList = musics;
        this.background = background;
        this.weekByList = weekByList;
        this.dayByList = dayByList;
        this.isNoLimit = isNoLimit;
        this.areas = areaList;
    }

    public boolean getIsPlayByTime() {
        return isPlayByTime;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public int getPlaytime() {
        return playtime;
    }

    public boolean getIsScheduleTime() {
        return isScheduleTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public Border getBorder() {
        return border;
    }

    /**
     * Getters hand out the stored lists themselves, not copies.
     */
    public List<BackgroundMusic> getMusicList() {
        return musicList;
    }

    public Background getBackground() {
        return background;
    }

    public List<WeekBy> getWeekByList() {
        return weekByList;
    }

    public List<DayBy> getDayByList() {
        return dayByList;
    }

    public boolean getIsNoLimit() {
        return isNoLimit;
    }

    public List<Area> getAreas() {
        return areas;
    }

    /**
     * Position and size are plain ints with no bounds check, so negative or oversized values are
     * stored as given.
     */
    public class Area implements Serializable {
        private int startX = 0;
        private int startY = 0;
        private int width = 32;
        private int height = 32;
        private int displayTime;
        private int alpha;
        private Border border;
        private boolean isLockArea = false;

        public Area(int startX, int startY, int width, int height, boolean isLockArea,
                    Border border, int alpha, int displayTime) {
            this.startX = startX;
            this.startY = startY;
            this.border = border;
            this.alpha = alpha;
            this.displayTime = displayTime;
            this.width = width;
            this.height = height;
            this.isLockArea = isLockArea;
        }
        /**
         * This shorter form leaves width and height at 32 and isLockArea false, giving a 32 by 32
         * area at (startX, startY).
         */
        public Area(int startX, int startY, Border border, int alpha, int displayTime) {
            this.startX = startX;
            this.startY = startY;
            this.border = border;
            this.alpha = alpha;
            this.displayTime = displayTime;
        }

        public int getStartX() {
            return startX;
        }

        public int getStartY() {
            return startY;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getDisplayTime() {
            return displayTime;
        }

        public int getAlpha() {
            return alpha;
        }

        public Border getBorder() {
            return border;
        }

        public boolean getIsLockArea() {
            return isLockArea;
        }
    }

    /**
     * Defaults describe a border that is not in use: isUsingBorder false, Rotatlly, Anthocyanin,
     * index 0 and speed 0.
     */
    public class Border implements Serializable {
        private boolean isUsingBorder = false;
        private SpecialType specialType = SpecialType.Rotatlly;
        private ColorBaseType colorBaseType = ColorBaseType.Anthocyanin;
        private int bordorIndex = 0;
        private int speed;
    }

    public class Background implements Serializable {
        private int color;
        private String imagePath;
        private int alpha;

        /**
         * The color form leaves imagePath null; the image form below leaves color at 0.
         */
        public Background(int color, int alpha) {
            this.color = color;
            this.alpha = alpha;
        }
        public Background(String imagePath, int alpha) {
            this.imagePath = imagePath;
            this.alpha = alpha;
        }

        public int getColor() {
            return color;
        }

        public String getImagePath() {
            return imagePath;
        }

        public int getAlpha() {
            return alpha;
        }
    }

    public class BackgroundMusic implements Serializable  {
        private String filePath;
        private int volume;

        /**
         * Path and volume are stored as given, without checks.
         */
        public BackgroundMusic(String path, int v) {
            filePath = path;
            volume = v;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getVolume() {
            return volume;
        }
    }

    public class WeekBy implements Serializable {
        private boolean isEnable;
        private String weekDay;

        /**
         * weekDay is a free string; nothing here ties it to a calendar day.
         */
        public WeekBy(boolean isEnable, String weekDay) {
            this.isEnable = isEnable;
            this.weekDay = weekDay;
        }

        public boolean getIsEnable() {
            return isEnable;
        }

        public String getWeekDay() {
            return weekDay;
        }
    }

    public class DayBy implements Serializable {
        private boolean isEnable;
        private int month;
        private int day;

        /**
         * month and day are stored unchecked, so an impossible date such as month 13 is accepted.
         */
        public DayBy(boolean isEnable, int month, int day) {
            this.isEnable = isEnable;
            this.month = month;
            this.day = day;
        }

        public boolean getIsEnable() {
            return isEnable;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }

    /**
     * Nested enums are implicitly static, so unlike the classes above they need no
     * ProgramViewModel instance.
     */
    public enum SpecialType {
        Rotatlly,
        Sparklly,
        Staticlly
    }

    public enum ColorBaseType {
        Anthocyanin,
        ThreePrimaryColors,
        SolidColor
    }
}
