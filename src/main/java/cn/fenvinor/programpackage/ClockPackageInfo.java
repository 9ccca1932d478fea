/*
 * Builds the byte block that describes one clock program area: a fixed-layout header of clock
 * settings, colors, font metrics and offsets, followed by pre-rendered glyph bitmaps and an
 * optional dial image. getClockContentParams creates a ClockResource, which renders month,
 * weekday, digit, Chinese character and AM/PM strings through FontLibraryHelper into bitmap bytes.
 * The header reserves zero placeholders for the head length and for each data offset. It patches
 * them once the header is complete and as each data block is appended. Colors are reduced to the
 * area's gray and color depth by getColor. The method also writes marginLine and the date and week
 * Y positions back into the ClockArea it is given.
 */
package cn.fenvinor.programpackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ClockPackageInfo {
    /**
     * Width and height of the area; they size the analog radius and are the target size when the
     * dial plate bitmap is scaled.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Passed with mAreaWidth to ProgramBitmapHelper.reDrawImage when the dial plate is encoded.
     */
    private int mXPos;
    private int mColorLevel;
    private int mGrayLevel;
    private int mAreaWidth;

    public ClockPackageInfo(int width, int height, int xpos, int colorLevel, int grayLevel, int areaWidth) {
        mWidth = width;
        mHeight = height;
        mXPos = xpos;
        mColorLevel = colorLevel;
        mGrayLevel = grayLevel;
        mAreaWidth = areaWidth;
    }

    /**
     * Returns header bytes followed by data bytes. datasOffset is added to every offset patched
     * into the header, so each offset is the block's own index plus datasOffset.
     */
    public List<Byte> getClockContentParams(Context context,
                                            ClockArea clockArea, int datasOffset) {
        List<Byte> contentParams = new ArrayList<Byte>();
        // If fontSize is above 36 or the font library fails to load, every width stays 0 and every
        // glyph list stays empty, so the header carries zero widths and several data offsets end
        // up equal.
        ClockResource clockResource = new ClockResource(clockArea.clock.fontSize);
        clockResource.init(context, clockArea.clock.dateStyle, clockArea.clock.weekStyle);

        int monthWidth = clockResource.monthWidth;
        int weekWidth = clockResource.weekWidth;
        int numericWidth = clockResource.numericWidth;
        int chineseWidth = clockResource.chineseWidth;
        int fontHeight = clockResource.fontHeight;
        int ampmWidth = clockResource.ampmWidth;
        List<Byte> monthBytes = clockResource.monthBytes;
        List<Byte> weekBytes = clockResource.weekBytes;
        List<Byte> numberBytes = clockResource.numberBytes;
        List<Byte> chineseBytes = clockResource.chineseBytes;
        List<Byte> ampmBytes = clockResource.ampmBytes;

        // For type 0 the caller's marginLine is overwritten: one digit width on a single line,
        // otherwise 2.
        if (clockArea.clock.type == 0) {
            if (clockArea.clock.isSingleLine)
                clockArea.clock.marginLine = numericWidth;
            else
                clockArea.clock.marginLine = 2;
        }

        // For type 1, when both date and week are shown, the date sits at the top and the week one
        // font height below. When only one is shown it is placed at half the font height, for
        // example 8 for a 16-pixel font.
        if (clockArea.clock.type == 1) {
            if (clockArea.clock.showDate && clockArea.clock.showWeek) {
                clockArea.clock.datePositionY = 0;
                clockArea.clock.weekPositionY = fontHeight;
            } else if (clockArea.clock.showDate) {
                clockArea.clock.datePositionY = fontHeight / 2;
            } else if (clockArea.clock.showWeek) {
                clockArea.clock.weekPositionY = fontHeight / 2;
            }
        }

        // head length, filled in later
        contentParams.add((byte) 0);
        // These two bytes are overwritten after the header is complete with its total size.
        contentParams.add((byte) 0);
        contentParams.add((byte) ProgramPackageParams.SC_CONTENT_TYPE_CLOCK);// program type: clock

        contentParams.add((byte) clockArea.clock.type);

        // time zone offset relative to the device's time zone
        TimeZone tz = TimeZone.getDefault();
        // getOffset gives milliseconds for the current instant, daylight saving included, so
        // dividing by 1000 yields seconds, e.g. 28800 for UTC+8.
        int curTzOffset = tz.getOffset(Calendar.getInstance().
                getTimeInMillis()) / 1000;
        int areaTzOffset = clockArea.clock.clockTimeZone.timeZoneOffset;
        // An area offset of -86400, or one equal to the device's, is sent as two zero bytes; both
        // branches write exactly two bytes so later fields keep their positions.
        if (areaTzOffset == -86400 ||
                areaTzOffset == curTzOffset) {
            byte[] tryByteSign = Utils.intToByteArray(0, 2);
            for (byte b : tryByteSign) {
                contentParams.add(b);
            }
        } else {
            // The difference is split into whole hours and leftover minutes. An area at 32400 on a
            // device at 28800 gives 3600, so hour 1 and minute 0. Integer division truncates
            // toward zero, so -5400 gives hour -1 and minute -30, with both parts carrying the
            // same sign.
            areaTzOffset = areaTzOffset - curTzOffset;
            contentParams
                    .add(Utils.intToByteArray(areaTzOffset / 3600, 1)[0]);// hour offset
            contentParams
                    .add(Utils
                            .intToByteArray((areaTzOffset - areaTzOffset/ 3600 * 3600)/ 60,
                                    1)[0]);// min offset
        }

        if (clockArea.clock.showDate) {
            contentParams.add((byte) clockArea.clock.dateStyle);// date type
        } else {
            // -1 is stored as the byte 0xFF to mark the date as hidden; the week and time fields
            // below use the same marker.
            contentParams.add((byte) -1);// not show date
        }

        if (clockArea.clock.showWeek) {
            contentParams.add((byte) clockArea.clock.weekStyle);// week type
        } else {
            contentParams.add((byte) -1);// not show week
        }

        if (clockArea.clock.showTime) {
            contentParams.add((byte) clockArea.clock.timeStyle);// clock style
        } else {
            contentParams.add((byte) -1);// not show time
        }

        // isSingle line
        if (clockArea.clock.isSingleLine)
            contentParams.add((byte) 0);
        else
            contentParams.add((byte) 1);

        // The cast keeps only the low 8 bits, so a marginLine above 255 wraps.
        contentParams.add((byte) clockArea.clock.marginLine);

        contentParams.add((byte) 0);// secendLineMarginLeft

        // The analog fields are written for every type so the header length is fixed; for types
        // other than 1 they stay zero. A 64x48 area gives radius 24.
        int clockRadius = 0;
        if (clockArea.clock.type == 1)
            clockRadius = Math.min(mWidth, mHeight) / 2;
        byte[] clockRadiusBytes = Utils.intToByteArray(clockRadius, 2);
        for (byte b : clockRadiusBytes) {
            contentParams.add(b);
        }

        int hourWitdh = 0;
        if (clockArea.clock.type == 1)
            hourWitdh = clockArea.clock.hourWidth;
        contentParams.add((byte) hourWitdh);

        int hourColor = 0;
        // The alpha byte is masked off before the color is reduced to the device depth.
        if (clockArea.clock.type == 1)
            hourColor = getColor((clockArea.clock.hourColor & 0x00FFFFFF),
                    mGrayLevel, mColorLevel);
        byte[] hourColorBytes = Utils.intToByteArray(hourColor, 4);
        for (byte b : hourColorBytes) {
            contentParams.add(b);
        }

        int minuteWidth = 0;
        if (clockArea.clock.type == 1)
            minuteWidth = clockArea.clock.minuteWidth;
        contentParams.add((byte) minuteWidth);

        int minuteColor = 0;
        if (clockArea.clock.type == 1)
            minuteColor = getColor(
                    (clockArea.clock.minuteColor & 0x00FFFFFF), mGrayLevel,
                    mColorLevel);
        byte[] mimuteColorBytes = Utils.intToByteArray(minuteColor, 4);
        for (byte b : mimuteColorBytes) {
            contentParams.add(b);
        }

        int secendWidth = 0;
        if (clockArea.clock.type == 1)
            secendWidth = clockArea.clock.secondWidth;
        contentParams.add((byte) secendWidth);

        int secendColor = 0;
        if (clockArea.clock.type == 1)
            secendColor = getColor(
                    (clockArea.clock.secondColor & 0x00FFFFFF), mGrayLevel,
                    mColorLevel);
        byte[] secendColorBytes = Utils.intToByteArray(secendColor, 4);
        for (byte b : secendColorBytes) {
            contentParams.add(b);
        }

        // Font height and the per-digit and per-Chinese-character cell widths come from
        // ClockResource; they are 0 when rendering did not happen.
        byte[] fontHeightBytes = Utils.intToByteArray(fontHeight, 2);
        for (byte b : fontHeightBytes) {
            contentParams.add(b);
        }

        byte[] numericWidthBytes = Utils.intToByteArray(numericWidth, 2);
        for (byte b : numericWidthBytes) {
            contentParams.add(b);
        }

        byte[] chineseWidthBytes = Utils.intToByteArray(chineseWidth, 2);
        for (byte b : chineseWidthBytes) {
            contentParams.add(b);
        }

        // Index of a 4-byte placeholder that is patched with the month data offset once the month
        // glyphs are appended.
        int monthOffsetPos = contentParams.size();
        for (int i = 0; i < 4; i++) {
            contentParams.add((byte) 0);
        }

        byte[] monthWidthBytes = Utils.intToByteArray(monthWidth, 2);
        for (byte b : monthWidthBytes) {
            contentParams.add(b);
        }

        int weekOffsetPos = contentParams.size();
        for (int i = 0; i < 4; i++) {
            contentParams.add((byte) 0);
        }
        byte[] weekWidthBytes = Utils.intToByteArray(weekWidth, 2);
        for (byte b : weekWidthBytes) {
            contentParams.add(b);
        }

        byte[] ampmWidthBytes = Utils.intToByteArray(ampmWidth, 2);
        for (byte b : ampmWidthBytes) {
            contentParams.add(b);
        }

        // Unlike month and week, the AM/PM width comes before its offset placeholder.
        int ampmOffsetPos = contentParams.size();
        for (int i = 0; i < 4; i++) {
            contentParams.add((byte) 0);
        }

        // Time, date and week colors are written for every clock type, unlike the hand colors.
        byte[] timeColorBytes = Utils.intToByteArray(
                getColor((clockArea.clock.timeColor & 0x00FFFFFF),
                        mGrayLevel, mColorLevel), 4);
        for (byte b : timeColorBytes) {
            contentParams.add(b);
        }

        byte[] dateColorBytes = Utils.intToByteArray(
                getColor((clockArea.clock.dateColor & 0x00FFFFFF),
                        mGrayLevel, mColorLevel), 4);
        for (byte b : dateColorBytes) {
            contentParams.add(b);
        }

        byte[] weekColorBytes = Utils.intToByteArray(
                getColor((clockArea.clock.weekColor & 0x00FFFFFF),
                        mGrayLevel, mColorLevel), 4);
        for (byte b : weekColorBytes) {
            contentParams.add(b);
        }

        // Three more placeholders, for digit glyphs, Chinese glyphs and the dial image, patched in
        // that order below.
        int numberOffsetPos = contentParams.size();
        for (int i = 0; i < 4; i++) {
            contentParams.add((byte) 0);
        }

        int chineseOffsetPos = contentParams.size();
        for (int i = 0; i < 4; i++) {
            contentParams.add((byte) 0);
        }

        int backgroundImageOffsetPos = contentParams.size();
        for (int i = 0; i < 4; i++) {
            contentParams.add((byte) 0);
        }

        byte[] datePositionXBytes = Utils.intToByteArray(clockArea.clock.datePositionX, 2);
        for (byte b : datePositionXBytes) {
            contentParams.add(b);
        }
        byte[] datePositionYBytes = Utils.intToByteArray(clockArea.clock.datePositionY, 2);
        for (byte b : datePositionYBytes) {
            contentParams.add(b);
        }
        byte[] weekPositionXBytes = Utils.intToByteArray(clockArea.clock.weekPositionX, 2);
        for (byte b : weekPositionXBytes) {
            contentParams.add(b);
        }
        byte[] weekPositionYBytes = Utils.intToByteArray(clockArea.clock.weekPositionY, 2);
        for (byte b : weekPositionYBytes) {
            contentParams.add(b);
        }
        //智能秒
        contentParams.add((byte) 0x00);

        //Alpha Color
        for (int i = 0; i < 4; i++) {
            // Reserved fields are written as zero bytes so the header keeps its full length.
            contentParams.add((byte) 0x00);
        }

        //冒号显示
        for (int i = 0; i < 2; i++) {
            contentParams.add((byte) 0x00);
        }

        //时分秒宽度
        for (int i = 0; i < 2; i++) {
            contentParams.add((byte) 0x00);
        }

        //set first two bytes (head length)
        byte[] headBytes = Utils.intToByteArray(contentParams.size(), 2);
        // The head length must be taken here, before any data is appended, so it counts only the
        // header.
        for (int i = 0; i < 2; i++) {
            contentParams.set(i, headBytes[i]);
        }

        //add data
        int dataOffset = contentParams.size() + datasOffset;
        for (Byte b : monthBytes) {
            contentParams.add(b);
        }
        byte[] monthOffset = Utils.intToByteArray(dataOffset, 4);
        for (int i = monthOffsetPos; i < monthOffsetPos + 4; i++) {
            contentParams.set(i, monthOffset[i - monthOffsetPos]);
        }

        dataOffset = contentParams.size() + datasOffset;
        for (Byte b : weekBytes) {
            contentParams.add(b);
        }
        byte[] weekOffset = Utils.intToByteArray(dataOffset, 4);
        for (int i = weekOffsetPos; i < weekOffsetPos + 4; i++) {
            contentParams.set(i, weekOffset[i - weekOffsetPos]);
        }

        dataOffset = contentParams.size() + datasOffset;
        // AM/PM glyphs are appended only for time styles 6 and 7. The offset is still patched;
        // without them it equals the start of the digit data.
        if (clockArea.clock.timeStyle == 6 || clockArea.clock.timeStyle == 7) {
            for (Byte b : ampmBytes) {
                contentParams.add(b);
            }
        }
        byte[] ampmOffset = Utils.intToByteArray(dataOffset, 4);
        for (int i = ampmOffsetPos; i < ampmOffsetPos + 4; i++) {
            contentParams.set(i, ampmOffset[i - ampmOffsetPos]);
        }

        dataOffset = contentParams.size() + datasOffset;
        for (Byte b : numberBytes) {
            contentParams.add(b);
        }
        byte[] numberOffset = Utils.intToByteArray(dataOffset, 4);
        for (int i = numberOffsetPos; i < numberOffsetPos + 4; i++) {
            contentParams.set(i, numberOffset[i - numberOffsetPos]);
        }

        dataOffset = contentParams.size() + datasOffset;
        for (Byte b : chineseBytes) {
            contentParams.add(b);
        }
        byte[] chineseOffset = Utils.intToByteArray(dataOffset, 4);
        for (int i = chineseOffsetPos; i < chineseOffsetPos + 4; i++) {
            contentParams.set(i, chineseOffset[i - chineseOffsetPos]);
        }

        // This offset is written even when no dial is drawn, and then points at the end of the
        // block.
        int imageDataOffset = contentParams.size() + datasOffset;
        //reDraw dial plate
        if (clockArea.clock.dialPlate != null && clockArea.clock.type == 1) {
            // The dial is only encoded for type 1 with a bitmap set. It is stretched to the full
            // area size without keeping its aspect ratio, then encoded at the area's gray and
            // color levels.
            Bitmap bitmap = Bitmap.createScaledBitmap(clockArea.clock.dialPlate, mWidth, mHeight, true);
            ProgramBitmapHelper bitmapHelper = new ProgramBitmapHelper();
            byte[] bytes = bitmapHelper.reDrawImage(bitmap, mGrayLevel,
                    mColorLevel, mXPos, 32, mAreaWidth);
            for (byte b : bytes) {
                contentParams.add(b);
            }
        }
        byte[] imageOffset = Utils.intToByteArray(imageDataOffset, 4);
        for (int i = backgroundImageOffsetPos; i < backgroundImageOffsetPos + 4; i++) {
            contentParams.set(i, imageOffset[i - backgroundImageOffsetPos]);
        }
        return contentParams;
    }

    /**
     * Color.rgb(0,0,0) carries a full alpha byte, so the result keeps alpha 0xFF in the top byte.
     * A grayLevel outside 1..8 returns plain black.
     */
    private int getColor(int colorTemp, int grayLevel, int colorLevel) {
        int color = Color.rgb(0, 0, 0);// default black
        if (grayLevel <= 0 || grayLevel >= 9) {
            return color;
        }

        // Each channel is cut to grayLevel bits and packed as red low, green shifted by grayLevel,
        // blue by twice that. With grayLevel 4, nColorZoom is 16, and rgb(200,100,50) becomes r
        // 12, g 6, b 3. At colorLevel 2 that packs to 0x36C. The cases fall through, so level 1
        // packs green and red, level 0 red only, and any other level leaves black.
        int nColorZoom = 256 / ((int) (Math.pow(2.0, grayLevel)));
        int r = Color.red(colorTemp) / nColorZoom;
        int g = Color.green(colorTemp) / nColorZoom;
        int b = Color.blue(colorTemp) / nColorZoom;

        // higher color levels add the blue and green components on top of red
        switch (colorLevel) {
            case 2:
                color |= (b << (grayLevel * 2));
            case 1:
                color |= (g << (grayLevel));
            case 0:
                color |= r;
                break;
            default:
                break;
        }

        return color;
    }

    /**
     * An inner class whose public fields stay at 0 or empty until init succeeds;
     * getClockContentParams reads them straight after init.
     */
    public class ClockResource {
        private int mFontSize;
        public int fontHeight = 0;
        public int monthWidth = 0;
        public int weekWidth = 0;
        public int numericWidth = 0;
        public int chineseWidth = 0;
        public int ampmWidth = 0;
        public List<Byte> monthBytes = new ArrayList<Byte>();
        public List<Byte> weekBytes = new ArrayList<Byte>();
        public List<Byte> numberBytes = new ArrayList<Byte>();
        public List<Byte> chineseBytes = new ArrayList<Byte>();
        public List<Byte> ampmBytes = new ArrayList<Byte>();

        public ClockResource(int fontSize) {
            mFontSize = fontSize;
        }

        /**
         * Builds all string sets first, then renders each one into fixed-width cells, drawn in
         * opaque red, with widths derived from the font's single-character width. For example,
         * singleWidth 8 with dateStyle 4 gives 80-pixel month cells. A dateStyle other than 3 or
         * 4, or a weekStyle outside 0 to 2, leaves that width at 0 and its list empty.
         */
        public void init(Context context, int dateStyle, int weekStyle) {
            String[] months = getMonths(dateStyle);
            String[] weeks = getWeeks(weekStyle);
            String[] numbers = getNumbers();
            String[] chinese = getChinese();
            String[] strsAMPM = getAMPMs();

            // only font sizes up to 36 use the font library
            if (mFontSize <= 36) {
                FontLibraryHelper fontsLibrary = new FontLibraryHelper();
                fontsLibrary.setFontSize(context, mFontSize);
                if (fontsLibrary.isSuccess) {
                    int singleWidth = fontsLibrary.getSingleWidth();
                    this.chineseWidth = fontsLibrary.getChineseWidth();
                    this.fontHeight = fontsLibrary.getHeight();

                    if (dateStyle == 3) {
                        this.monthWidth = singleWidth * 4;
                        monthBytes = getData(fontsLibrary.getBitmaps(months, monthWidth, 0xFFFF0000));
                    } else if (dateStyle == 4) {
                        this.monthWidth = singleWidth * 10;
                        monthBytes = getData(fontsLibrary.getBitmaps(months, monthWidth, 0xFFFF0000));
                    }

                    if (weekStyle == 0) {
                        // Chinese weekday names are three characters each, hence three Chinese
                        // cell widths.
                        this.weekWidth = chineseWidth * 3;
                        weekBytes = getData(fontsLibrary.getBitmaps(weeks, weekWidth, 0xFFFF0000));
                    } else if (weekStyle == 1) {
                        this.weekWidth = singleWidth * 3;
                        weekBytes = getData(fontsLibrary.getBitmaps(weeks, weekWidth, 0xFFFF0000));
                    } else if (weekStyle == 2) {
                        this.weekWidth = singleWidth * 9;
                        weekBytes = getData(fontsLibrary.getBitmaps(weeks, weekWidth, 0xFFFF0000));
                    }

                    chineseBytes = getData(fontsLibrary.getBitmaps(chinese, chineseWidth, 0xFFFF0000));

                    this.numericWidth = singleWidth;
                    numberBytes = getData(fontsLibrary.getBitmaps(numbers, numericWidth, 0xFFFF0000));

                    // AM and PM are two characters each, hence two single widths.
                    this.ampmWidth = singleWidth * 2;
                    ampmBytes = getData(fontsLibrary.getBitmaps(strsAMPM, ampmWidth, 0xFFFF0000));
                }
            }
        }

        /**
         * Encodes each glyph bitmap at grayLevel 1 and colorLevel 0, using the bitmap's own width,
         * and concatenates the results in string order.
         */
        private List<Byte> getData(List<Bitmap> bitmaps){
            List<Byte> monthData = new ArrayList<>();
            ProgramBitmapHelper bitmapHelper = new ProgramBitmapHelper();
            for (Bitmap bitmap : bitmaps) {
                byte[] bytes = bitmapHelper.reDrawImage(bitmap, 1, 0,
                        0, 8, bitmap.getWidth());
                for (byte b : bytes) {
                    monthData.add(b);
                }
            }
            return monthData;
        }

        /**
         * Abbreviations carry a trailing space so each is 4 characters, matching singleWidth * 4.
         * Full names carry a leading space, and the longest, " September", is 10 characters,
         * matching singleWidth * 10.
         */
        private String[] getMonths(int datetype) {
            List<String> setStrings = new ArrayList<String>();
            if (3 == datetype) {
                setStrings.add("Jan ");
                setStrings.add("Feb ");
                setStrings.add("Mar ");
                setStrings.add("Apr ");
                setStrings.add("May ");
                setStrings.add("Jun ");
                setStrings.add("Jul ");
                setStrings.add("Aug ");
                setStrings.add("Sep ");
                setStrings.add("Oct ");
                setStrings.add("Nov ");
                setStrings.add("Dec ");
            } else if (4 == datetype) {
                setStrings.add(" January");
                setStrings.add(" February");
                setStrings.add(" March");
                setStrings.add(" April");
                setStrings.add(" May");
                setStrings.add(" June");
                setStrings.add(" July");
                setStrings.add(" August");
                setStrings.add(" September");
                setStrings.add(" October");
                setStrings.add(" November");
                setStrings.add(" December");
            }

            String[] strings = new String[setStrings.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = setStrings.get(i);
            }
            return strings;
        }

        /**
         * Weeks start on Sunday. The longest English name, "Wednesday", is 9 characters, matching
         * singleWidth * 9 for style 2.
         */
        private String[] getWeeks(int weekType) {
            List<String> setStrings = new ArrayList<String>();
            switch (weekType) {
                case 0:
                    setStrings.add("星期天");
                    setStrings.add("星期一");
                    setStrings.add("星期二");
                    setStrings.add("星期三");
                    setStrings.add("星期四");
                    setStrings.add("星期五");
                    setStrings.add("星期六");
                    break;
                case 1:
                    setStrings.add("Sun");
                    setStrings.add("Mon");
                    setStrings.add("Tue");
                    setStrings.add("Wed");
                    setStrings.add("Thu");
                    setStrings.add("Fri");
                    setStrings.add("Sat");
                    break;
                case 2:
                    setStrings.add("Sunday");
                    setStrings.add("Monday");
                    setStrings.add("Tuesday");
                    setStrings.add("Wednesday");
                    setStrings.add("Thursday");
                    setStrings.add("Friday");
                    setStrings.add("Saturday");
                    break;
            }
            String[] strings = new String[setStrings.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = setStrings.get(i);
            }
            return strings;
        }

        /**
         * Digits 0-9 come first, followed by the separators, all rendered at numericWidth.
         */
        private String[] getNumbers() {
            return new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/", ":", ",", "-", "."};
        }

        /**
         * Rendered at chineseWidth in this order; the list ends with a second form of the hour
         * character.
         */
        private String[] getChinese() {
            return new String[]{"年", "月", "日", "时", "分", "秒", "時"};
        }

        private String[] getAMPMs() {
            return new String[]{"AM", "PM"};
        }
    }
}
