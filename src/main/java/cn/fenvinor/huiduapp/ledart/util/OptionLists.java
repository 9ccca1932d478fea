/*
 * Builds the option lists that the app's pickers show, and converts between a picked value and its
 * list position. Most lists are new ArrayLists built on each call from string and integer
 * resources read through the application context, from fixed labels, or from number ranges.
 * Resource-backed entries are maps keyed "name" and "value", paired by array position. The
 * border-effect and typeface lists are the exception: they come straight from BordersManager and
 * TypefaceManager. The position and name lookups rebuild their source list on every call, and the
 * index getters read directly from a freshly built list.
 */
package cn.fenvinor.huiduapp.ledart.util;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.widget.Time;

import com.galtedex.fullcolorprogram.text.TimeZoneFormatter;
import com.fenvinor.applibs.common.util.ColorManager;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.BordersManager;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields of its own, so calls can come in any order and share no
 * state through this class.
 */
public class OptionLists {
    public static List<Map<String, Object>> getFirstEffects() {
        // The returned instance is dropped. The call is kept ahead of the static field read on the
        // next line, and the same pattern repeats in the two getters below.
        BordersManager.getInstance(FenvinorApplication.getAppContext());
        return BordersManager.borders_p;
    }

    public static List<Map<String, Object>> getSecondEffects() {
        BordersManager.getInstance(FenvinorApplication.getAppContext());
        return BordersManager.borders_m;
    }

    public static List<Map<String, Object>> getThirdEffects() {
        BordersManager.getInstance(FenvinorApplication.getAppContext());
        return BordersManager.borders_t;
    }

    /**
     * Type 0, 1 and 2 pick the first, second and third border lists. Any other value, such as -1
     * or 3, reaches the default branch and still yields the first list.
     */
    public static List<Map<String, Object>> getEffectsByType(int type) {
        switch (type) {
            case 0:
                return getFirstEffects();
            case 1:
                return getSecondEffects();
            case 2:
                return getThirdEffects();
            default:
                break;
        }
        return getFirstEffects();
    }

    /**
     * Takes the text before the first "_" and reads only its last character as a digit. For
     * example, "borders/m/M1_0.png" gives "borders/m/M1", then "1", then 1. A null path, an empty
     * prefix or a non-digit character all throw inside the try and give -1, so the result is -1 or
     * 0 to 9.
     */
    public static int parseBorderIndex(String borderPath) {
        int borderIndex;
        try {
            String name = borderPath.split("_")[0];
            borderIndex = Integer.parseInt(name.substring(name.length() - 1, name.length()));
        } catch (Exception e) {
            return -1;
        }
        return borderIndex;
    }

    /**
     * Returns the first entry whose "fullPath" parses to borderIndex, in list order. An empty list
     * or no match returns the fixed default path.
     */
    public static String findBorderPath(List<Map<String, Object>> effects, int borderIndex) {
        String def = "borders/m/M1_0.png";
        for (int j = 0; j < effects.size(); j++) {
            String fullPath = (String) effects.get(j).get("fullPath");
            if (parseBorderIndex(fullPath) == borderIndex) {
                return fullPath;
            }
        }
        return def;
    }

    /**
     * Pairs names[i] with values[i] by position. The loop runs over the names array, so the value
     * array must be at least as long or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static List<Map<String, Object>> getBorderEffects() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String[] names = FenvinorApplication.getAppContext().getResources().getStringArray(R.array.border_effects_name);
        int[] values = FenvinorApplication.getAppContext().getResources().getIntArray(R.array.border_effects_value);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("value", values[i]);
            list.add(map);
        }

        return list;
    }

    /**
     * Boxes the nine constants 1 to 9 in ascending order into a new list.
     */
    public static List<Integer> getOneToNine() {
        Integer[] Values = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < Values.length; i++) {
            list.add(Values[i]);
        }
        return list;
    }

    /**
     * Twenty entries, 1 to 20, in ascending order.
     */
    public static List<Integer> getOneToTwenty() {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 1; i <= 20; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Ten entries, 1 to 10, in ascending order.
     */
    public static List<Integer> getOneToTen() {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Groups effect values by the drawables offered for them: random only, all seven shapes, or
     * five shapes without line and slash. Unlisted values, such as 22 or -1, give an empty list.
     * In the five-shape group, list position is not the image type index (rectangle sits at
     * position 1 but maps to 3), so convert with getImageTypeIndex rather than using the position.
     */
    @SuppressWarnings("UnnecessaryDefault")
    public static List<Integer> getImageTypes(int effectValue) {
        List<Integer> list = new ArrayList<Integer>();
        switch (effectValue) {
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                list.add(R.drawable.image_type_random);
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 14:
            case 15:
                list.add(R.drawable.image_type_random);
                list.add(R.drawable.image_type_line);
                list.add(R.drawable.image_type_slash);
                list.add(R.drawable.image_type_rectangle);
                list.add(R.drawable.image_type_prismatic);
                list.add(R.drawable.image_type_circle);
                list.add(R.drawable.image_type_triangle);
                break;
            case 9:
            case 10:
            case 11:
                list.add(R.drawable.image_type_random);
                list.add(R.drawable.image_type_rectangle);
                list.add(R.drawable.image_type_prismatic);
                list.add(R.drawable.image_type_circle);
                list.add(R.drawable.image_type_triangle);
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Produces 22 localized labels in a fixed order, at positions 0 to 21, which is the same range
     * getImageTypes switches on. Changing the order shifts every position.
     */
    public static List<String> getEffectNames() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.Random));
        list.add(FenvinorApplication.getAppContext().getString(R.string.effect_border_static));
        list.add(FenvinorApplication.getAppContext().getString(R.string.left));
        list.add(FenvinorApplication.getAppContext().getString(R.string.right));
        list.add(FenvinorApplication.getAppContext().getString(R.string.up));
        list.add(FenvinorApplication.getAppContext().getString(R.string.down));
        list.add(FenvinorApplication.getAppContext().getString(R.string.left_right));
        list.add(FenvinorApplication.getAppContext().getString(R.string.open_middle));
        list.add(FenvinorApplication.getAppContext().getString(R.string.close_middle));
        list.add(FenvinorApplication.getAppContext().getString(R.string.zoom_in));
        list.add(FenvinorApplication.getAppContext().getString(R.string.zoom_out));
        list.add(FenvinorApplication.getAppContext().getString(R.string.breath));
        list.add(FenvinorApplication.getAppContext().getString(R.string.cross));
        list.add(FenvinorApplication.getAppContext().getString(R.string.equalizer));
        list.add(FenvinorApplication.getAppContext().getString(R.string.reflex));
        list.add(FenvinorApplication.getAppContext().getString(R.string.flicker));
        list.add(FenvinorApplication.getAppContext().getString(R.string.Solid_color));
        list.add(FenvinorApplication.getAppContext().getString(R.string.ribbon_open_closing));
        list.add(FenvinorApplication.getAppContext().getString(R.string.Circular_expansion));
        list.add(FenvinorApplication.getAppContext().getString(R.string.Diamond_expansion));
        list.add(FenvinorApplication.getAppContext().getString(R.string.Cross_line));
        list.add(FenvinorApplication.getAppContext().getString(R.string.Curve_transformation));
        return list;
    }

    /**
     * Null gives "". Enabled days are appended from Monday to Sunday, each followed by "、" except
     * Sunday. For example, Monday and Wednesday give "<Mon>、<Wed>、", which is then trimmed. No
     * enabled days gives "".
     */
    public static String getPlayDaysText(Program program) {
        if (program == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (program.playOnMonday) {
            sb.append(
                    FenvinorApplication.getAppContext().getString(R.string.week_simple_1));
            sb.append("、");
        }
        if (program.playOnTuesday) {
            sb.append(
                    FenvinorApplication.getAppContext().getString(R.string.week_simple_2));
            sb.append("、");
        }
        if (program.playOnWednesday) {
            sb.append(
                    FenvinorApplication.getAppContext().getString(R.string.week_simple_3));
            sb.append("、");
        }
        if (program.playOnThursday) {
            sb.append(
                    FenvinorApplication.getAppContext().getString(R.string.week_simple_4));
            sb.append("、");
        }
        if (program.playOnFriday) {
            sb.append(
                    FenvinorApplication.getAppContext().getString(R.string.week_simple_5));
            sb.append("、");
        }
        if (program.playOnSaturday) {
            sb.append(
                    FenvinorApplication.getAppContext().getString(R.string.week_simple_6));
            sb.append("、");
        }
        if (program.playOnSunday) {
            sb.append(
                    FenvinorApplication.getAppContext().getString(R.string.week_simple_7));
        }

        String s = sb.toString();
        // Strips the separator left by the last enabled weekday. Because the text ends with "、",
        // lastIndexOf finds that trailing one. When Sunday is enabled the text already ends in a
        // day name and nothing is cut.
        if (s.endsWith("、")) {
            s = s.substring(0, s.lastIndexOf("、"));
        }
        return s;
    }

    /**
     * Null gives "". Units are appended in fixed order (day, hour, minute, second, ms), each
     * followed by ",". For example, showHour and showSecond give "<hours>,<seconds>," and then
     * "<hours>,<seconds>". Only the "ms" label is a literal and not a localized resource.
     */
    public static String getTimeUnitsText(Time time) {
        if (time == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (time.showDay) {
            sb.append(FenvinorApplication.getAppContext().getString(R.string.days));
            sb.append(",");
        }
        if (time.showHour) {
            sb.append(FenvinorApplication.getAppContext().getString(R.string.hours));
            sb.append(",");
        }
        if (time.showMinute) {
            sb.append(FenvinorApplication.getAppContext().getString(R.string.minutes));
            sb.append(",");
        }
        if (time.showSecond) {
            sb.append(FenvinorApplication.getAppContext().getString(R.string.seconds));
            sb.append(",");
        }
        if (time.showMs) {
            sb.append("ms");
            sb.append(",");
        }

        String s = sb.toString();
        // Drops the comma after the last shown unit. If no unit is shown the text is empty and
        // stays "".
        if (s.endsWith(",")) {
            s = s.substring(0, s.lastIndexOf(","));
        }

        return s;
    }

    /**
     * Returns the manager's list as it comes back, without wrapping it in a new list.
     */
    public static List<FontTypefaceModel> getTypefaces() {
        return TypefaceManager.getInstance(FenvinorApplication.getAppContext()).getAllFonts();
    }

    /**
     * Wraps each color map from the manager in an unselected ColorModel. The model keeps the map
     * itself as its data and the text of its "colorValue". A map without "colorValue" throws
     * NullPointerException at toString.
     */
    public static List<ColorModel> getColorModels(int colorLevel, int grayLevel) {
        List<Map<String, Object>> list = ColorManager.getInstance(FenvinorApplication.getAppContext()).getContentColors(colorLevel, grayLevel);
        List<ColorModel> listColors = new ArrayList<ColorModel>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            ColorModel colorModel = new ColorModel();
            colorModel.setSelectState(false);
            colorModel.setColor(map.get("colorValue").toString());
            colorModel.setDatas(map);
            listColors.add(colorModel);
        }
        return listColors;
    }

    /**
     * Group two comes first, then the main effects. If group two has n entries, main effect k sits
     * at position n + k.
     */
    public static List<Map<String, Object>> getCombinedEffects() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> list2 = getEffectsGroupTwo();
        List<Map<String, Object>> list3 = getEffects();
        list.addAll(list2);
        list.addAll(list3);
        return list;
    }

    /**
     * Steps by 1 from 9 to 99 (91 values), then by 10 from 100 to 400 (31 values), for 122 sizes.
     * The switch happens once i reaches 100, so 99 is followed by 100 and then 110.
     */
    public static List<Integer> getFontSizeValues() {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 9; i <= 400; ) {
            list.add(i);
            if (i < 100) {
                i++;
            } else {
                i += 10;
            }
        }
        return list;
    }

    /**
     * Four labels whose positions 0 to 3 follow the no-rotation, 90, 180 and 270 degree order.
     */
    public static List<String> getRotationTexts() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.text_no_rotation));
        list.add(FenvinorApplication.getAppContext().getString(R.string.text_90_degree));
        list.add(FenvinorApplication.getAppContext().getString(R.string.text_180_degree));
        list.add(FenvinorApplication.getAppContext().getString(R.string.text_270_degree));
        return list;
    }

    /**
     * Gives 109 strings, "-9" to "99". Negative numbers keep their minus sign, and positive
     * numbers carry no plus sign.
     */
    public static List<String> getSignedNumbers() {
        List<String> list = new ArrayList<String>();
        for (int i = -9; i <= 99; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Builds the same 109 strings, "-9" to "99", as getSignedNumbers.
     */
    public static List<String> getSignedNumbersList() {
        List<String> list = new ArrayList<>();
        for (int i = -9; i <= 99; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Each entry pairs names[i] with values[i] from the effects arrays. The value array must be at
     * least as long as the name array.
     */
    public static List<Map<String, Object>> getEffects() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String[] names = FenvinorApplication.getAppContext().getResources().getStringArray(R.array.effects_name);
        int[] values = FenvinorApplication.getAppContext().getResources().getIntArray(R.array.effects_value);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("value", values[i]);
            list.add(map);
        }

        return list;
    }

    /**
     * Follows the same pairing rule as getEffects but reads the second pair of effect arrays.
     * getCombinedEffects places these entries ahead of the main ones.
     */
    public static List<Map<String, Object>> getEffectsGroupTwo() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String[] names = FenvinorApplication.getAppContext().getResources().getStringArray(R.array.effects_name2);
        int[] values = FenvinorApplication.getAppContext().getResources().getIntArray(R.array.effects_value2);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("value", values[i]);
            list.add(map);
        }

        return list;
    }

    /**
     * Gives 1 to 10 (10 values), then multiples of 5 from 15 to 100 (18), then multiples of 20
     * from 120 to 180 (4), then six fixed steps up to 2000, for 38 entries. 200 is skipped because
     * the loop stops below 200, so 180 is followed directly by 300.
     */
    public static List<String> getEffectSpeeds() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i < 200; i++) {
            if (i <= 10) {
                list.add(String.valueOf(i));
            } else if (i > 10 && i <= 100) {
                if (i % 5 == 0) {
                    list.add(String.valueOf(i));
                }
            } else if (i > 100 && i < 200) {
                if (i % 20 == 0) {
                    list.add(String.valueOf(i));
                }
            }
        }
        list.add(String.valueOf(300));
        list.add(String.valueOf(500));
        list.add(String.valueOf(800));
        list.add(String.valueOf(1000));
        list.add(String.valueOf(1500));
        list.add(String.valueOf(2000));
        return list;
    }

    /**
     * Gives "0" to "9" and then nine fixed values up to "255", for 19 entries in ascending order.
     */
    public static List<String> getHoldTimes() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            list.add(String.valueOf(i));
        }
        list.add(String.valueOf(15));
        list.add(String.valueOf(20));
        list.add(String.valueOf(30));
        list.add(String.valueOf(50));
        list.add(String.valueOf(80));
        list.add(String.valueOf(100));
        list.add(String.valueOf(150));
        list.add(String.valueOf(200));
        list.add(String.valueOf(255));
        return list;
    }

    /**
     * Gives ten strings, "1" to "10", in ascending order.
     */
    public static List<String> getOneToTenStrings() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Builds one map per timezone with "name", "subName", "value" and "id", and id always equals
     * the list position. A name with exactly two ";" parts, like "A;B", gives name B and subName
     * A. Any other count, like "C", uses the first part for both.
     */
    public static List<Map<String, Object>> getTimezones() {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] names = FenvinorApplication.getAppContext().getResources().getStringArray(R.array.timezone_name);
        int[] values = FenvinorApplication.getAppContext().getResources().getIntArray(R.array.timezone_value);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<>();

            String[] v = names[i].split(";");

            if (v.length != 2) {
                map.put("name", v[0]);
            } else {
                map.put("name", v[1]);
            }

            map.put("value", values[i]);
            if (i == 0)//自动
            {
                // Overwrites v[0] before "subName" is stored below, so entry 0 shows the live
                // default offset instead of its resource text. Moving this after the put would
                // lose it.
                v[0] = "(UTC" + TimeZoneFormatter.getDefaultOffset() + ")";
                // Replaces the resource value for entry 0 with the current offset from DateUtils,
                // narrowed from long to int.
                map.put("value", (int) DateUtils.getTimeZoneOffset());
            }
            map.put("subName", v[0]);
            map.put("id", i);
            list.add(map);
        }
        return list;
    }

    /**
     * Gives 28 unselected FONT_SIZE models with sizes 9 to 36. Position p holds size p + 9.
     */
    public static List<FontSizeModel> getFontSizeModels() {
        List<FontSizeModel> list = new ArrayList<>();
        for (int i = 9; i <= 36; i++) {
            FontSizeModel fontSize = new FontSizeModel();
            fontSize.setItemType(ItemType.FONT_SIZE);
            fontSize.setSelectState(false);
            fontSize.setSize(i);
            list.add(fontSize);
        }
        return list;
    }

    /**
     * Pairs each style name with its style value by array position. getClassicClockStylePosition
     * and getClassicClockStyleName rely on this order.
     */
    public static List<Map<String, Object>> getClassicClockStyles() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String[] styleNames = FenvinorApplication.getAppContext().getResources().getStringArray(R.array.classic_clock_style_name);
        int[] styleValues = FenvinorApplication.getAppContext().getResources().getIntArray(R.array.classic_clock_style_value);
        for (int i = 0; i < styleNames.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", styleNames[i]);
            map.put("value", styleValues[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Position 0 is the localized "not showing" label. Positions 1 to 8 are literal format texts,
     * so a chosen index greater than 0 refers to a pattern.
     */
    public static List<String> getTimeFormats() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.not_showing));
        list.add("HH:mm:ss");
        list.add("HH:mm");
        list.add("HH时mm分ss秒");
        list.add("HH时mm分");
        list.add("HH時mm分ss秒");
        list.add("HH時mm分");
        list.add("08:59 AM");
        list.add("AM 08:59");
        return list;
    }

    /**
     * Position 0 is the "not showing" label, followed by seven literal date layouts, for 8
     * entries.
     */
    public static List<String> getDateFormats() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.not_showing));
        list.add("YYYY/MM/DD");
        list.add("MM/DD/YYYY");
        list.add("DD/MM/YYYY");
        list.add("Jan DD,YYYY");
        list.add("DD January,YYYY");
        list.add("YYYY年MM月DD日");
        list.add("MM月DD日");
        return list;
    }

    /**
     * Position 0 is the "not showing" label, then three weekday samples, for 4 entries.
     */
    public static List<String> getWeekFormats() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.not_showing));
        list.add("星期一");
        list.add("Mon");
        list.add("Monday");
        return list;
    }

    /**
     * Gives three modes. The double-line label is at position 2 here but at position 1 in
     * getTwoLineModes, so positions from the two lists must not be mixed.
     */
    public static List<String> getLineModes() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.single_line));
        list.add(FenvinorApplication.getAppContext().getString(R.string.multi_line_show));
        list.add(FenvinorApplication.getAppContext().getString(R.string.double_line_show));
        return list;
    }

    /**
     * Gives eleven strings, "0" to "10" inclusive.
     */
    public static List<String> getZeroToTen() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i <= 10; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Three localized sensor labels: temperature, humidity, and the combined one.
     */
    public static List<String> getSensorTypes() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.temprature));
        list.add(FenvinorApplication.getAppContext().getString(R.string.humidity));
        list.add(FenvinorApplication.getAppContext().getString(R.string.temp_humidity));
        return list;
    }

    /**
     * Gives 21 strings from -10 to 10. Only positive numbers get a "+": 3 becomes "+3", 0 stays
     * "0", and -3 keeps its own sign.
     */
    public static List<String> getSignedOffsets() {
        List<String> list = new ArrayList<String>();
        for (int i = -10; i < 11; i++) {
            String s = String.valueOf(i);
            if (i > 0) {
                s = "+" + s;
            }
            list.add(s);
        }
        return list;
    }

    /**
     * Uses the same 9 to 36 range as getFontSizeModels, so position p in both lists stands for
     * size p + 9.
     */
    public static List<String> getFontSizeStrings() {
        List<String> list = new ArrayList<String>();
        for (int i = 9; i <= 36; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Three localized labels in left, right, center order.
     */
    public static List<String> getAlignTypes() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.align_type_left));
        list.add(FenvinorApplication.getAppContext().getString(R.string.align_type_right));
        list.add(FenvinorApplication.getAppContext().getString(R.string.align_type_center));
        return list;
    }

    /**
     * Gives two modes, single and double line, at positions 0 and 1.
     */
    public static List<String> getTwoLineModes() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.single_line));
        list.add(FenvinorApplication.getAppContext().getString(R.string.double_line_show));
        return list;
    }

    /**
     * Four localized counting modes. Their positions follow the order listed.
     */
    public static List<String> getCountModes() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.count_down));
        list.add(FenvinorApplication.getAppContext().getString(R.string.count_up));
        list.add(FenvinorApplication.getAppContext().getString(R.string.button_count_down));
        list.add(FenvinorApplication.getAppContext().getString(R.string.button_count_up));
        return list;
    }

    public static List<String> getLanguages() {
        List<String> list = new ArrayList<String>();
        list.add("简体中文");
        list.add("English");
        list.add(":");
        return list;
    }

    /**
     * Gives two localized sort labels, ascending at position 0 and descending at position 1.
     */
    public static List<String> getSortOrders() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getAppContext().getString(R.string.small_to_large));
        list.add(FenvinorApplication.getAppContext().getString(R.string.large_to_small));
        return list;
    }

    /**
     * Gives four strings, "0" to "3".
     */
    public static List<String> getZeroToThree() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * "id" equals list position, so this returns timeZoneId for 0 ≤ timeZoneId < size and 0 for
     * anything else. Each call rereads the resources.
     */
    public static int getTimezonePosition(int timeZoneId) {
        List<Map<String, Object>> list = getTimezones();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            if (String.valueOf(timeZoneId).equals(map.get("id").toString())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps a size to its position in getFontSizeModels, so 9 gives 0 and 36 gives 27. A size
     * outside 9 to 36, such as 40, also gives 0, the same as 9.
     */
    public static int getFontSizePosition(int fontSize) {
        List<FontSizeModel> list = getFontSizeModels();
        for (int i = 0; i < list.size(); i++) {
            if (fontSize == list.get(i).getSize()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Matches on each entry's "value" and returns the first matching position. An unknown style
     * gives 0, which is the first style's position.
     */
    public static int getClassicClockStylePosition(int clockStyle) {
        List<Map<String, Object>> list = getClassicClockStyles();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            if (clockStyle == Integer.parseInt(map.get("value").toString())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Id 0 joins the first entry's computed UTC text with its name. Other ids are scanned from
     * 1, and an id that is not found gives "".
     */
    public static String getTimezoneName(int timeZoneId) {
        List<Map<String, Object>> list = getTimezones();
        String s = "";
        if (timeZoneId == 0)//自动
        {
            Map<String, Object> map = list.get(0);
            // Needs at least one timezone entry, or list.get(0) throws.
            s = map.get("subName").toString() + map.get("name").toString();
        } else {
            Map<String, Object> map;
            // Without a break the last match would win, but ids are distinct positions, so at most
            // one entry matches.
            for (int i = 1; i < list.size(); i++) {
                map = list.get(i);
                if (Integer.parseInt(map.get("id").toString()) == timeZoneId) {
                    s = map.get("subName").toString() + map.get("name").toString();
                }
            }
        }
        return s;
    }

    /**
     * Returns the "value" of the entry whose id matches, widened to long. Id 0 gives the live
     * offset set in getTimezones, and an unknown id gives 0.
     */
    public static long getTimezoneValue(int timeZoneId) {
        List<Map<String, Object>> list = getTimezones();
        long value = 0;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            if (Integer.parseInt(map.get("id").toString()) == timeZoneId) {
                value = Integer.parseInt(map.get("value").toString());
            }
        }
        return value;
    }

    /**
     * Rebuilds the style list and reads position index. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public static String getClassicClockStyleName(int index) {
        @SuppressWarnings({"ConstantConditions"}) Map<String, Object> map = getClassicClockStyles().get(index);
        return map.get("name").toString();
    }

    /**
     * Index 0 gives the "not showing" label, not a pattern. Out-of-range indexes throw.
     */
    public static String getTimeFormat(int index) {
        return getTimeFormats().get(index);
    }

    /**
     * Index 0 gives the "not showing" label. Indexes 1 to 7 give the literal date layouts.
     */
    public static String getDateFormat(int index) {
        return getDateFormats().get(index);
    }

    /**
     * Index 0 gives the "not showing" label. Indexes 1 to 3 give the weekday samples.
     */
    public static String getWeekFormat(int index) {
        return getWeekFormats().get(index);
    }

    /**
     * Uses the three-entry mode list, so index 2 is the double-line label.
     */
    public static String getLineMode(int index) {
        return getLineModes().get(index);
    }

    /**
     * Reserves 0 for "off" and shifts a chosen position up by one. For example, checked with index
     * 2 gives 3, and unchecked gives 0 whatever the index.
     */
    public static int toIndexIfChecked(boolean checked, int index) {
        if (!checked) {
            return 0;
        }
        return index + 1;
    }

    /**
     * Follows the same rule as toIndexIfChecked: not selected gives 0, selected gives index + 1.
     */
    public static int toIndexIfSelected(boolean selected, int index) {
        if (!selected) {
            return 0;
        }
        return index + 1;
    }

    /**
     * Maps type 0 to 6 to its drawable. Any other value falls back to the random drawable, the
     * same as 0.
     */
    public static int getImageTypeResource(int imageType) {
        switch (imageType) {
            case 0:
                return R.drawable.image_type_random;
            case 1:
                return R.drawable.image_type_line;
            case 2:
                return R.drawable.image_type_slash;
            case 3:
                return R.drawable.image_type_rectangle;
            case 4:
                return R.drawable.image_type_prismatic;
            case 5:
                return R.drawable.image_type_circle;
            case 6:
                return R.drawable.image_type_triangle;
            default:
                return R.drawable.image_type_random;
        }
    }

    /**
     * Follows the same rule as toIndexIfChecked: not visible gives 0, visible gives index + 1.
     */
    public static int toIndexIfVisible(boolean visible, int index) {
        if (!visible) {
            return 0;
        }
        return index + 1;
    }

    /**
     * Reverses getImageTypeResource, so getImageTypeIndex(getImageTypeResource(n)) equals n for 0
     * to 6. Any drawable id not listed gives 0.
     */
    public static int getImageTypeIndex(int imageRes) {
        switch (imageRes) {
            case R.drawable.image_type_circle:
                return 5;
            case R.drawable.image_type_line:
                return 1;
            case R.drawable.image_type_prismatic:
                return 4;
            case R.drawable.image_type_random:
                return 0;
            case R.drawable.image_type_rectangle:
                return 3;
            case R.drawable.image_type_slash:
                return 2;
            case R.drawable.image_type_triangle:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * True only for 202, 203 and 204. Every other value, including the 0 to 21 range from
     * getEffectNames, gives false.
     */
    public static boolean isContinuousEffect(int effect) {
        return effect == 202 ||
                effect == 203 ||
                effect == 204;
    }
}
