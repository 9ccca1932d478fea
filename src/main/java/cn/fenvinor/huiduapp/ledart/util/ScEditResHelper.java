/*
 * Builds the option lists that an LED program editor's pickers show, and converts between stored
 * values and picker positions. The options cover border images, border and background effects,
 * text effects, speeds, stay times, fonts, colors, time zones and clock formats. Most lists are
 * rebuilt on every call, either from app resources read through the application singleton or from
 * fixed loops, and the caller owns the new list. The index helpers call the matching list builder
 * and scan it in order, so each builder's order and its lookup helper must change together. When a
 * value is missing, each index helper falls back to a fixed position.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.graphics.Typeface;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.singlecolor.model.Program;

import com.galtedex.fullcolorprogram.util.TimeZoneUtils;
import com.fenvinor.applibs.common.util.BordersManager;
import com.fenvinor.applibs.common.util.ColorManager;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and hold no state of their own, so each call reads resources or shared
 * manager lists afresh.
 */
public class ScEditResHelper {

    /**
     * Get the P border
     */
    public static List<Map<String, Object>> getSingleColorBorders() {
        // The instance returned here is not kept; the call is only made before the static field is
        // read. The list returned is the manager's shared static list itself, not a new one, so a
        // caller that changes it changes it for every later reader.
        BordersManager.getInstance(FenvinorApplication.getApp());
        List<Map<String, Object>> list = BordersManager.borders_p;
        return list;
    }

    /**
     * Get the M border
     */
    public static List<Map<String, Object>> getDoubleColorBorders() {
        // Same pattern as the P list, reading the shared static M list after obtaining the
        // manager.
        BordersManager.getInstance(FenvinorApplication.getApp());
        List<Map<String, Object>> list = BordersManager.borders_m;
        return list;
    }

    /**
     * Get the T border
     */
    public static List<Map<String, Object>> getThirdColorBorders() {
        // Same pattern as the P list, reading the shared static T list after obtaining the
        // manager.
        BordersManager.getInstance(FenvinorApplication.getApp());
        List<Map<String, Object>> list = BordersManager.borders_t;
        return list;
    }

    /**
     * Get the border list according to the current color level
     *
     * @param currentColorLevel Color type
     * @return Border List
     */
    public static List<Map<String, Object>> getBorderListsCurrentColorLevel(int currentColorLevel) {
        List<Map<String, Object>> list;

        // Level 0 maps to P, 1 to M and 2 to T. Any other level, such as -1 or 3, falls back to
        // the P list instead of failing.
        switch (currentColorLevel) {
            case 0:
                list = getSingleColorBorders();
                break;
            case 1:
                list = getDoubleColorBorders();
                break;
            case 2:
                list = getThirdColorBorders();
                break;

            default:
                list = getSingleColorBorders();
                break;
        }
        return list;
    }

    /**
     * Query the index of fullPath
     */
    public static int findBorderIndexByBorderPath(String path) {
        // Stays -1 whenever parsing fails. A null path, an empty path or a last character that is
        // not a digit all throw inside the try and end up here.
        int index = -1;
        try {
            // For "borders/m/M1_0.png", str[0] is "borders/m/M1" and its last character gives 1.
            // Only that one character is read, so "M12_0" would yield 2. A path with no underscore
            // keeps the whole string, whose last character is usually a letter, so the result is
            // -1.
            String[] str = path.split("_");
            String fullPathFileName = str[0];
            String indexString = fullPathFileName.substring(fullPathFileName.length() - 1, fullPathFileName.length());
            index = Integer.parseInt(indexString);
        } catch (Exception e) {
        }
        return index;
    }

    /**
     * Find the path that matches index in the border
     */
    public static String findBorderPathByIndex(List<Map<String, Object>> list, int index) {
        // Scans in list order and returns the first entry whose parsed index matches. Each entry's
        // "fullPath" value must be a String, because the cast is outside any try. An entry whose
        // path fails to parse only matches index -1.
        for (int i = 0; i < list.size(); i++) {
            String path = (String) list.get(i).get("fullPath");
            int storeIndex = findBorderIndexByBorderPath(path);
            if (storeIndex == index) {
                return path;
            }
        }
        // Used when nothing matches, whatever color level the list came from. Parsing this
        // fallback path gives index 1.
        return "borders/m/M1_0.png";
    }

    /**
     * Get all border effects
     *
     * @return List
     */
    public static List<Map<String, Object>> getBorderEffects() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Names and values are paired by position, so the value array must be at least as long as
        // the name array or the loop throws ArrayIndexOutOfBoundsException. Each map holds a
        // String under "name" and a boxed Integer under "value".
        String[] names = FenvinorApplication.getApp().getResources()
                .getStringArray(R.array.border_effects_name);
        int[] values = FenvinorApplication.getApp().getResources().getIntArray(R.array.border_effects_value);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("value", values[i]);
            list.add(map);
        }

        return list;
    }

    /**
     * Border animation speed value
     */
    public static List<Integer> getBorderEffectSpeedValueList() {
        List<Integer> list = new ArrayList<Integer>();
        // Gives the nine values 1 to 9. Each value sits at position value - 1.
        for (int i = 1; i <= 9; i++) {
            list.add(i);
        }
        return list;
    }

    // /////////////////////////// ///////////////////////////////
    //
    // Background picture & animation
    //
    // /////////////////////////// ///////////////////////////////

    /**
     * Background picture animation speed value
     */
    public static List<Integer> getBackgroundEffectSpeedValueList() {
        List<Integer> list = new ArrayList<Integer>();
        // Gives the twenty values 1 to 20. Each value sits at position value - 1.
        for (int i = 1; i <= 20; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Get the background picture based on the effect value
     */
    public static List<Integer> getBackgroundImageList(int effect) {
        List<Integer> list = new ArrayList<Integer>();
        // Effects 0–8, 14 and 15 get all seven shapes. Effects 9–11 get five, leaving out line and
        // slash. Effects 12, 13 and 16–21 offer only the random image. Any other effect returns an
        // empty list, so a picker built from it has no choices.
        switch (effect) {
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
            default:
                break;
        }
        return list;
    }

    /**
     * Get the background picture according to the type defined by SDK
     */
    public static int getResByBackgroundImageType(int imageType) {

        // The random image is the starting value, so an unknown type such as 7 or -1 shows the
        // same image as type 0.
        int backgroundImageRes = R.drawable.image_type_random;
        switch (imageType) {
            case 0:
                backgroundImageRes = R.drawable.image_type_random;
                break;
            case 1:
                backgroundImageRes = R.drawable.image_type_line;
                break;
            case 2:
                backgroundImageRes = R.drawable.image_type_slash;
                break;
            case 3:
                backgroundImageRes = R.drawable.image_type_rectangle;
                break;
            case 4:
                backgroundImageRes = R.drawable.image_type_prismatic;
                break;
            case 5:
                backgroundImageRes = R.drawable.image_type_circle;
                break;
            case 6:
                backgroundImageRes = R.drawable.image_type_triangle;
                break;
        }
        return backgroundImageRes;
    }

    /**
     * Get the background type defined by SDK according to the background picture
     */
    public static int getBackgroundImageTypeByRes(int backgroundRes) {
        int backgroundType = 0;
        // Reverses getResByBackgroundImageType: for each type t from 0 to 6, passing the image for
        // t back in gives t again. The random image and any unknown id both give 0. The case
        // labels require the drawable ids to be compile-time constants.
        switch (backgroundRes) {
            case R.drawable.image_type_line:
                backgroundType = 1;
                break;
            case R.drawable.image_type_slash:
                backgroundType = 2;
                break;
            case R.drawable.image_type_rectangle:
                backgroundType = 3;
                break;
            case R.drawable.image_type_prismatic:
                backgroundType = 4;
                break;
            case R.drawable.image_type_circle:
                backgroundType = 5;
                break;
            case R.drawable.image_type_triangle:
                backgroundType = 6;
                break;
            default:
                break;
        }
        return backgroundType;
    }

    /**
     * Get the background picture animation based on the resource id
     */
    public static List<String> getBackgroundEffectList() {
        List<String> list = new ArrayList<String>();

        // Builds 22 labels at positions 0–21, the same range of effect values that
        // getBackgroundImageList handles. Inserting or reordering entries shifts every later
        // effect value.
        list.add(FenvinorApplication.getApp().getString(R.string.Random));
        list.add(FenvinorApplication.getApp().getString(R.string.effect_border_static));
        list.add(FenvinorApplication.getApp().getString(R.string.left));
        list.add(FenvinorApplication.getApp().getString(R.string.right));
        list.add(FenvinorApplication.getApp().getString(R.string.up));
        list.add(FenvinorApplication.getApp().getString(R.string.down));
        list.add(FenvinorApplication.getApp().getString(R.string.left_right));
        list.add(FenvinorApplication.getApp().getString(R.string.open_middle));
        list.add(FenvinorApplication.getApp().getString(R.string.close_middle));
        list.add(FenvinorApplication.getApp().getString(R.string.zoom_in));
        list.add(FenvinorApplication.getApp().getString(R.string.zoom_out));
        list.add(FenvinorApplication.getApp().getString(R.string.breath));
        list.add(FenvinorApplication.getApp().getString(R.string.cross));
        list.add(FenvinorApplication.getApp().getString(R.string.equalizer));
        list.add(FenvinorApplication.getApp().getString(R.string.reflex));
        list.add(FenvinorApplication.getApp().getString(R.string.flicker));
        list.add(FenvinorApplication.getApp().getString(R.string.Solid_color));
        list.add(FenvinorApplication.getApp().getString(R.string.ribbon_open_closing));
        list.add(FenvinorApplication.getApp().getString(R.string.Circular_expansion));
        list.add(FenvinorApplication.getApp().getString(R.string.Diamond_expansion));
        list.add(FenvinorApplication.getApp().getString(R.string.Cross_line));
        list.add(FenvinorApplication.getApp().getString(R.string.Curve_transformation));

        return list;
    }

    /**
     * Query the specified string of the program week
     */
    public static String getProgramWeekExtraInfo(Program program) {
        // Returns an empty string for a null program or one with no play days set.
        String str = "";
        if (program != null) {
            StringBuilder builder = new StringBuilder();
            // A separator follows every selected day except Sunday. For example, Monday and
            // Wednesday alone build "label1、label3、", which is then trimmed.
            if (program.playOnMonday) {
                builder.append(FenvinorApplication.getApp().getString(R.string.week_simple_1));
                builder.append("、");
            }
            if (program.playOnTuesday) {
                builder.append(FenvinorApplication.getApp().getString(R.string.week_simple_2));
                builder.append("、");
            }
            if (program.playOnWednesday) {
                builder.append(FenvinorApplication.getApp().getString(R.string.week_simple_3));
                builder.append("、");
            }
            if (program.playOnThursday) {
                builder.append(FenvinorApplication.getApp().getString(R.string.week_simple_4));
                builder.append("、");
            }
            if (program.playOnFriday) {
                builder.append(FenvinorApplication.getApp().getString(R.string.week_simple_5));
                builder.append("、");
            }
            if (program.playOnSaturday) {
                builder.append(FenvinorApplication.getApp().getString(R.string.week_simple_6));
                builder.append("、");
            }
            if (program.playOnSunday) {
                builder.append(FenvinorApplication.getApp().getString(R.string.week_simple_7));
            }

            str = builder.toString();
            // A trailing separator is present only when Sunday is off and some other day is on. At
            // most one separator trails, so cutting at the last one leaves the day labels intact.
            if (str.endsWith("、")) {
                str = str.substring(0, str.lastIndexOf("、"));
            }
        }
        return str;
    }

    /**
     * Gets all available fonts
     */
    public static List<FontTypefaceModel> getFontType() {
        // Delegates to the shared typeface manager and returns whatever list it gives.
        List<FontTypefaceModel> localFontsList = TypefaceManager.getInstance(FenvinorApplication.getApp()).getAllFonts();
        return localFontsList;
    }

    /**
     * Get color filter
     */
    public static List<ColorModel> getFilterColorList(int colorLevel, int grayLevel) {
        // Each color map must hold a non-null "colorValue", or toString() throws a
        // NullPointerException. Every model starts unselected and keeps the whole source map
        // alongside the string color.
        List<Map<String, Object>> colorsLists = ColorManager.getInstance(FenvinorApplication.getApp())
                .getContentColors(colorLevel, grayLevel);

        List<ColorModel> colorsList = new ArrayList<ColorModel>();

        for (int i = 0; i < colorsLists.size(); i++) {
            Map<String, Object> map = colorsLists.get(i);
            ColorModel model = new ColorModel();
            model.setSelectState(false);
            model.setColor(map.get("colorValue").toString());
            model.setDatas(map);
            colorsList.add(model);
        }

        return colorsList;
    }

    // /////////////////////////// ///////////////////////////////
    //
    // Text effects
    //
    // /////////////////////////// ///////////////////////////////

    /**
     * Text effects
     */
    public static List<Map<String, Object>> getTextEffects() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Continuous (multi-line) effects come first, so a single-line effect's position in the
        // combined list is shifted by the number of continuous effects.
        List<Map<String, Object>> effectsList1 = getContinueEffects();
        List<Map<String, Object>> effectsList2 = getSingleEffects();
        list.addAll(effectsList1);
        list.addAll(effectsList2);
        return list;
    }

    /**
     * Text font size
     */
    public static List<Integer> getTextFontSize() {
        List<Integer> list = new ArrayList<Integer>();
        // The counter is increased before it is added. Values 1–6 are skipped, 7–100 are added in
        // steps of 1, and from 100 on it steps by 10: 110, 120, up to 400. When i reaches 400 the
        // loop stops, giving 94 + 30 = 124 sizes.
        for (int i = 0; i < 400; ) {
            if (i < 100) {
                i += 1;
                if (i < 7) {
                    continue;
                }
            } else {
                i += 10;
            }
            list.add(i);
        }
        return list;
    }

    /**
     * Get the text rotation value
     * <p/>
     * 0 - Do not rotate 1 - 90 degrees 2 - 180 degrees 3 - 270 degrees
     */
    public static List<String> getTextRotationList() {
        List<String> list = new ArrayList<String>();
        list.add(FenvinorApplication.getApp().getString(R.string.text_no_rotation));
        list.add(FenvinorApplication.getApp().getString(R.string.text_90_degree));
        list.add(FenvinorApplication.getApp().getString(R.string.text_180_degree));
        list.add(FenvinorApplication.getApp().getString(R.string.text_270_degree));
        return list;

    }

    /**
     * Get the text spacing value
     */
    public static List<String> getTextLetterSpaceList() {
        List<String> list = new ArrayList<String>();
        // Gives 109 strings from "-9" to "99". A spacing value sits at position value + 9, so 0 is
        // at position 9.
        for (int i = -9; i <= 99; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Get the text line spacing value
     */
    public static List<String> getTextLineSpaceList() {
        List<String> list = new ArrayList<String>();
        // Same range and layout as the letter spacing list: a value v sits at position v + 9.
        for (int i = -9; i <= 99; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Get all effects single line
     */
    public static List<Map<String, Object>> getSingleEffects() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Pairs names and values by position, so the value array must not be shorter than the name
        // array.
        String[] names = FenvinorApplication.getApp().getResources().getStringArray(R.array.effects_name);
        int[] values = FenvinorApplication.getApp().getResources().getIntArray(R.array.effects_value);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("value", values[i]);
            list.add(map);
        }

        return list;
    }

    /**
     * Get all effects multi-line
     */
    public static List<Map<String, Object>> getContinueEffects() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Reads the second resource pair with the same position pairing and map keys as the
        // single-line effects.
        String[] names = FenvinorApplication.getApp().getResources().getStringArray(R.array.effects_name2);
        int[] values = FenvinorApplication.getApp().getResources().getIntArray(R.array.effects_value2);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("value", values[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Text animation speed value
     */
    public static List<Integer> getEffectSpeedValueList() {
        List<Integer> list = new ArrayList<Integer>();
        // Builds 1–10 (10 values), then 15 to 100 in steps of 5 (18 values), then 120, 140, 160
        // and 180 (4 values). The loop ends at 199, so 200 is never added. Six fixed values
        // follow, for 38 entries in all. getEffectSpeedIndex depends on this exact order.
        for (int i = 1; i < 200; i++) {
            if (i <= 10) {
                list.add(i);
            } else if (i > 10 && i <= 100) {
                if (i % 5 == 0) {
                    list.add(i);
                }
            } else if (i > 100 && i < 200) {
                if (i % 20 == 0) {
                    list.add(i);
                }
            }
        }
        list.add(300);
        list.add(500);
        list.add(800);
        list.add(1000);
        list.add(1500);
        list.add(2000);
        return list;
    }

    /**
     * Text animation speed value
     */
    public static List<String> getEffectSpeedValueLists() {
        // String twin of getEffectSpeedValueList with the same order, so a position found from the
        // numeric list selects the matching label here.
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
     * Text Stay speed
     */
    public static List<Integer> getEffectStopTimeValueList() {
        List<Integer> list = new ArrayList<Integer>();
        // Gives 0–9 and then nine fixed values up to 255, for 19 entries. Position 3 holds the
        // value 3.
        for (int i = 0; i < 10; i++) {
            list.add(i);
        }
        list.add(15);
        list.add(20);
        list.add(30);
        list.add(50);
        list.add(80);
        list.add(100);
        list.add(150);
        list.add(200);
        list.add(255);
        return list;
    }

    /**
     * Text Stay speed
     */
    public static List<String> getEffectStopTimeValueLists() {
        // String twin of the stay time list, kept in the same order so positions match.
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
     * Picture playback times
     */
    public static List<String> getGifPlayCountValueLists() {
        List<String> list = new ArrayList<String>();
        // Gives "1" to "10". A count n sits at position n - 1.
        for (int i = 1; i <= 10; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Get the time zone
     */
    public static List<Map<String, Object>> getTimeZoneList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String[] namelist = FenvinorApplication.getApp().getResources().getStringArray(R.array.timezone_name);
        int[] valuelist = FenvinorApplication.getApp().getResources().getIntArray(R.array.timezone_value);

        String[] name;
        for (int i = 0; i < namelist.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // An entry such as "A;B" splits into name "B" and subName "A". An entry with no ";" or
            // with more than one uses its first part for both.
            name = namelist[i].split(";");
            map.put("name", name.length == 2 ? name[1] : name[0]);
            // Values are paired with names by position, so the value array must be at least as
            // long as the name array.
            map.put("value", valuelist[i]);

            if (i == 0) {
                // Directly replace the current time zone in the subName of 0
                name[0] = "(UTC" + TimeZoneUtils.getCurrentTimeZone() + ")";
                // Entry 0 also takes the device's live offset as its value instead of the resource
                // value. The int cast keeps every "value" a boxed Integer, which
                // getTimeZoneValueByTimeZoneId casts it back to.
                map.put("value", (int) DateUtils.getTimeZoneOffset());
            }
            map.put("subName", name[0]);
            // The id always equals the entry's list position, and the lookup methods below depend
            // on this.
            map.put("id", i);
            list.add(map);
        }

        return list;
    }

    /**
     * Get clock font size
     */
    public static List<FontSizeModel> getClockFontSize() {
        List<FontSizeModel> list = new ArrayList<FontSizeModel>();
        // Gives 28 sizes from 9 to 36. A size s sits at position s - 9.
        for (int i = 9; i <= 36; i++) {
            FontSizeModel fontSizeModel = new FontSizeModel();
            fontSizeModel.setItemType(ItemType.FONT_SIZE);
            fontSizeModel.setSelectState(false);
            fontSizeModel.setSize(i);
            list.add(fontSizeModel);
        }
        return list;
    }

    /**
     * Get the traditional clock style
     */
    public static List<Map<String, Object>> getClassicClockStyle() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        String[] namelist = FenvinorApplication.getApp().getResources().getStringArray(R.array.classic_clock_style_name);
        // Names and values are paired by position, as in the other resource-backed lists.
        int[] valuelist = FenvinorApplication.getApp().getResources().getIntArray(R.array.classic_clock_style_value);

        for (int i = 0; i < namelist.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", namelist[i]);
            map.put("value", valuelist[i]);
            list.add(map);
        }

        return list;
    }

    /**
     * Time style
     */
    public static List<String> getClockTimeType() {
        List<String> list = new ArrayList<String>();
        // Position 0 is the "not showing" label, followed by eight fixed patterns at positions
        // 1–8. This is why getClockTimeIndex adds 1.
        list.add(FenvinorApplication.getApp().getString(R.string.not_showing));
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
     * Date style
     */
    public static List<String> getClockDateType() {
        List<String> list = new ArrayList<String>();
        // Position 0 means hidden and seven patterns follow at positions 1–7, matching the +1 in
        // getClockDateIndex.
        list.add(FenvinorApplication.getApp().getString(R.string.not_showing));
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
     * Week style
     */
    public static List<String> getClockWeekType() {
        List<String> list = new ArrayList<String>();
        // Position 0 means hidden and three week formats follow at positions 1–3, matching the +1
        // in getClockWeekIndex.
        list.add(FenvinorApplication.getApp().getString(R.string.not_showing));
        list.add("星期一");
        list.add("Mon");
        list.add("Monday");
        return list;
    }

    /**
     * Display type
     */
    public static List<String> getClockSingleLineType() {
        List<String> list = new ArrayList<String>();
        // Unlike the other clock lists, this one has no hidden entry, so a stored type is used
        // directly as the position.
        list.add(FenvinorApplication.getApp().getString(R.string.single_line));
        list.add(FenvinorApplication.getApp().getString(R.string.multi_line_show));
        list.add(FenvinorApplication.getApp().getString(R.string.double_line_show));
        return list;
    }

    /**
     * Affternoon style
     */
    public static List<String> getClockAmPmType() {
        List<String> list = new ArrayList<String>();
        // Two entries: position 0 hides the marker and position 1 shows it.
        list.add(FenvinorApplication.getApp().getString(R.string.not_showing));
        list.add("AM PM");
        return list;
    }

    /**
     * Clock font spacing
     */
    public static List<Integer> getClockSpaceValueList() {
        List<Integer> list = new ArrayList<Integer>();
        // Gives 0 to 10, so each spacing value equals its own position.
        for (int i = 0; i <= 10; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Clock font spacing
     */
    public static List<String> getClockSpaceValueLists() {
        List<String> list = new ArrayList<String>();
        // String twin of getClockSpaceValueList with the same positions.
        for (int i = 0; i <= 10; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    // //////////////////////// Process data extension ///////////////////////

    /**
     * Query the index of the text animation speed value
     */
    public static int getEffectSpeedIndex(int effectSpeedValue) {
        // Rebuilds the 38-entry list and returns the first matching position. For example, 25
        // gives 12, because positions 0–9 hold 1–10 and positions 10, 11 and 12 hold 15, 20 and
        // 25.
        List<Integer> effectSpeedValueList = getEffectSpeedValueList();

        for (int i = 0; i < effectSpeedValueList.size(); i++) {
            if (effectSpeedValueList.get(i).intValue() == effectSpeedValue) {
                return i;
            }
        }
        // If the value cannot be correctly found, the default index is 9
        return 9;
    }

    /**
     * Query the value of the text residence speed index
     */
    public static int getEffectStopTimeIndex(int effectStopTimeValue) {
        // For example, 30 gives 12, because positions 0–9 hold 0–9 and then 15, 20 and 30 follow.
        // A value that is not listed, such as 40, falls back to position 3, which holds the value
        // 3.
        List<Integer> list = getEffectStopTimeValueList();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).intValue() == effectStopTimeValue) {
                return i;
            }
        }
        // If you cannot find the correct value, the default index is 3
        return 3;
    }

    /**
     * Query the index of the time zone number
     */
    public static int getTimeZoneIndex(int timeZoneId) {
        // Ids equal positions, so this returns timeZoneId itself when it lies within the list and
        // 0 otherwise. The comparison is done on the string forms of the two ids.
        List<Map<String, Object>> list = getTimeZoneList();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            if (String.valueOf(timeZoneId).equals(map.get("id").toString())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Query the index of various sizes of clock font
     */
    public static int getClockFontSizeIndex(int clockFontSize) {
        // This amounts to clockFontSize - 9 for sizes 9 to 36. Any other size returns 0, which is
        // the position of size 9.
        List<FontSizeModel> list = getClockFontSize();

        for (int i = 0; i < list.size(); i++) {
            FontSizeModel fontSizeModel = list.get(i);
            if (clockFontSize == fontSizeModel.getSize()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Watch the index of the classic model
     */
    public static int getClassicClockIndex(int clockStyle) {
        List<Map<String, Object>> list = getClassicClockStyle();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            // The cast requires the resource-built Integer stored under "value". Returns the first
            // match, or 0 when the style is not listed.
            int value = (Integer) map.get("value");
            if (clockStyle == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Time style index
     */
    public static int getClockTimeIndex(boolean isShow, int timeType) {
        // The +1 skips the hidden entry at position 0 of getClockTimeType. No upper bound is
        // checked, so a type past the end only fails later, when getTimeTypeByIndex reads the
        // list.
        if (!isShow) {
            // Hidden returns 0
            return 0;
        } else {
            return timeType + 1;
        }
    }

    /**
     * Date style index
     */
    public static int getClockDateIndex(boolean isShow, int dateType) {
        // The +1 skips the hidden entry in getClockDateType. Out-of-range types are not checked
        // here.
        if (!isShow) {
            // Hidden returns 0
            return 0;
        } else {
            return dateType + 1;
        }
    }

    /**
     * Week style index
     */
    public static int getClockWeekIndex(boolean isShow, int weekType) {
        // The +1 skips the hidden entry in getClockWeekType. Out-of-range types are not checked
        // here.
        if (!isShow) {
            // Hidden returns 0
            return 0;
        } else {
            return weekType + 1;
        }
    }

    /**
     * Query the information expressed by the time zone by the index of the time zone
     */
    public static String getTimeZoneInfoByTimeZoneId(int timeZoneId) {
        List<Map<String, Object>> list = getTimeZoneList();
        String timeZone = "";
        // Id 0 reads entry 0 directly, whose subName was built from the current zone. The result
        // is subName followed by name, such as "(UTC…)" plus the label. An id with no entry,
        // including a negative one, returns "".
        if (timeZoneId == 0) {
            Map<String, Object> map = list.get(0);
            timeZone = map.get("subName").toString() + map.get("name").toString();
        } else {
            for (int i = 1; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                // Unboxing the Integer makes this a numeric comparison, not a reference one.
                if ((Integer) map.get("id") == timeZoneId) {
                    timeZone = map.get("subName").toString() + map.get("name").toString();
                }
            }
        }
        return timeZone;
    }

    /**
     * Query the time zone value by the index of the time zone
     */
    public static long getTimeZoneValueByTimeZoneId(int timeZoneId) {
        long timeZoneValue = 0;

        List<Map<String, Object>> timeZoneLists = getTimeZoneList();

        // The scan does not stop at a match, but ids are unique, so at most one entry matches. Id
        // 0 yields the device's live offset. An unknown id leaves the result at 0.
        for (int i = 0; i < timeZoneLists.size(); i++) {
            Map<String, Object> map = timeZoneLists.get(i);
            if (((Integer) map.get("id")) == timeZoneId) {
                timeZoneValue = ((Integer) map.get("value"));
            }
        }

        return timeZoneValue;
    }

    /**
     * Get fonts by font name
     */
    public static Typeface getTypefaceByFontName(String fontName) {
        // Delegates the font lookup to the shared typeface manager.
        TypefaceManager manager = TypefaceManager.getInstance(FenvinorApplication.getApp());
        Typeface typeface = manager.getTypeface(fontName);
        return typeface;
    }

    /**
     * The index must lie within the style list, or list.get throws IndexOutOfBoundsException. No
     * fallback is applied.
     */
    public static String getClassicClockStyleByIndex(int index) {
        List<Map<String, Object>> list = getClassicClockStyle();
        return list.get(index).get("name").toString();
    }

    /**
     * Accepts the positions produced by getClockTimeIndex. 0 gives the "not showing" label and 1
     * gives "HH:mm:ss".
     */
    public static String getTimeTypeByIndex(int timeType) {
        List<String> list = getClockTimeType();
        return list.get(timeType);
    }

    /**
     * Reads from the date pattern list, where 0 is the hidden label. An index outside 0–7 throws.
     */
    public static String getDataTypeByIndex(int dataType) {
        List<String> list = getClockDateType();
        return list.get(dataType);
    }

    /**
     * Reads from the week list, where 0 is the hidden label. An index outside 0–3 throws.
     */
    public static String getWeekTypeByIndex(int weekType) {
        List<String> list = getClockWeekType();
        return list.get(weekType);
    }

    /**
     * Reads from the list with no hidden entry, so only 0–2 are valid.
     */
    public static String getSingleLineTypeByIndex(int singleLineType) {
        List<String> list = getClockSingleLineType();
        return list.get(singleLineType);
    }

    /**
     * Only 0 (hidden) and 1 (shown) are valid.
     */
    public static String getAmPmTypeByIndex(int amPmType) {
        List<String> list = getClockAmPmType();
        return list.get(amPmType);
    }

    /**
     * Determine if it is a continuous animation effect
     */
    public static boolean checkInstanceOfContinueEffect(int effect) {
        // Only the three values 202, 203 and 204 count as continuous. Every other value, including
        // all single-line effects, returns false.
        if (effect == 202 || effect == 203 || effect == 204) {
            // Multi-line continuous animation effect
            return true;
        }

        return false;
    }
}
