/*
 * Helper routines for card setup screens: parsing a stored JSON card list into a CardConfig,
 * mapping color and gray mode names and codes, reading text from app assets or a file path, and
 * looking up screen size limits in the simple_color_models.json and full_color_models.json assets.
 * Asset text is cached per file name in the instance's map, so repeated lookups on one SPHelper
 * reuse the same string without reopening the asset. getColorEm and getGrayEm turn modes into the
 * numbers the size calculations use. GetDeviceDate sorts device type views with the reflective
 * SortList comparator before turning them into row maps.
 */
package cn.fenvinor.huiduapp.common;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.model.CreateProgramWH;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPHelper {
    /**
     * Cache of asset text keyed by file name; getFromAssets fills it, and it lasts as long as this
     * instance.
     */
    private Map map = new HashMap();

    public SPHelper() {
    }

    /**
     * Scans a JSON array of card objects and builds a CardConfig from the first one whose cardId
     * equals mUUID, using the current time as its date. Height, width and cardType must be numeric
     * strings. colorMode goes through ColorMode, so an unknown name becomes RGB, but grayMode must
     * be an exact GrayMode constant name. No match, or any parse or lookup failure, gives null.
     */
    public CardConfig CardlistJson(String Jsons, String mUUID) {
        CardConfig c = null;
        try {
            JSONArray array = new JSONArray(Jsons);
            for (int i = 0; i < array.length(); i++) {
                JSONObject ObjJson = array.getJSONObject(i);
                if (ObjJson.getString("cardId").equals(mUUID)) {
                    return new CardConfig(
                            ObjJson.getString("cardId"),
                            ObjJson.getString("cardName"),
                            ObjJson.getString("ip"),
                            Integer.parseInt(ObjJson.getString("height")),
                            Integer.parseInt(ObjJson.getString("width")),
                            ObjJson.getString("modelName"),
                            new Date(),
                            Integer.parseInt(ObjJson.getString("cardType")),
                            ColorMode(ObjJson.getString("colorMode")),
                            Enum.valueOf(SimpleColorCard.GrayMode.class, ObjJson.getString("grayMode")),
                            ObjJson.getString("isOnline"),
                            ObjJson.getInt("runState")
                    );
                }
            }
            return null;
        } catch (Exception ex) {
        }

        return c;
    }


    /**
     * Maps a gray mode name to its constant; any unlisted name falls back to OneBit, and a null
     * name throws from the switch.
     */
    public SimpleColorCard.GrayMode GrayMode(String str) {
        SimpleColorCard.GrayMode m;
        switch (str) {
            case "OneBit":
                m = SimpleColorCard.GrayMode.OneBit;
                break;
            case "TwoBit":
                m = SimpleColorCard.GrayMode.TwoBit;
                break;
            case "ThreeBit":
                m = SimpleColorCard.GrayMode.ThreeBit;
                break;
            case "FourBit":
                m = SimpleColorCard.GrayMode.FourBit;
                break;
            case "FiveBit":
                m = SimpleColorCard.GrayMode.FiveBit;
                break;
            case "SixBit":
                m = SimpleColorCard.GrayMode.SixBit;
                break;
            case "SevenBit":
                m = SimpleColorCard.GrayMode.SevenBit;
                break;
            case "EightBit":
                m = SimpleColorCard.GrayMode.EightBit;
                break;
            default:
                m = SimpleColorCard.GrayMode.OneBit;
                break;
        }
        return m;
    }

    /**
     * Maps a color mode name to its constant; unknown names fall back to RGB, and a null name
     * throws from the switch.
     */
    public SimpleColorCard.ColorMode ColorMode(String str) {
        SimpleColorCard.ColorMode k;
        switch (str) {
            case "RGB":
                k = SimpleColorCard.ColorMode.RGB;
                break;
            case "DOUBLE":
                k = SimpleColorCard.ColorMode.DOUBLE;
                break;
            case "SINGLE":
                k = SimpleColorCard.ColorMode.SINGLE;
                break;
            default:
                k = SimpleColorCard.ColorMode.RGB;
                break;
        }
        return k;
    }

    /**
     * 根据颜色模式，获取屏的色彩数
     *
     * @param colorMode
     * @return
     */
    public int getColorEm(SimpleColorCard.ColorMode colorMode) {
        // The codes 0, 1 and 2 are compared against colorModle entries in
        // simple_color_models.json. They also give the divisor colorType + 1 in the second
        // getScreenParame, so RGB divides the pixel budget by 3.
        int colorType = 0;
        switch (colorMode) {
            case SINGLE:
                colorType = 0;
                break;
            case DOUBLE:
                colorType = 1;
                break;
            case RGB:
                colorType = 2;
                break;
        }
        return colorType;
    }

    /**
     * 根据灰度模式获取灰阶数
     *
     * @param grayMode
     * @return
     */
    public int getGrayEm(SimpleColorCard.GrayMode grayMode) {
        // Returns the gray mode's bit count, 1 to 8, which the second getScreenParame uses as a
        // divisor of both pixels and width.
        int grayType = 1;
        switch (grayMode) {
            case OneBit:
                grayType = 1;
                break;
            case TwoBit:
                grayType = 2;
                break;
            case ThreeBit:
                grayType = 3;
                break;
            case FourBit:
                grayType = 4;
                break;
            case FiveBit:
                grayType = 5;
                break;
            case SixBit:
                grayType = 6;
                break;
            case SevenBit:
                grayType = 7;
                break;
            case EightBit:
                grayType = 8;
                break;
        }
        return grayType;
    }


    public String getFromAssets(String fileName, Context _context) {
        try {
            String Result = "";
            // 按文件名缓存已读取的内容
            if (map.containsKey(fileName)) {
                Result = (String) map.get(fileName);
            }
            if ("".equals(Result) || Result.length() <= 0) {
                InputStreamReader inputReader = new InputStreamReader(_context.getResources().getAssets().open(fileName));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                Result = "";
                try {
                    // readLine drops line breaks, so a multi-line asset comes back as one line
                    // with no separators.
                    while ((line = bufReader.readLine()) != null) {
                        Result += line;
                    }
                } finally {
                    bufReader.close();
                }

                if (!map.containsKey(fileName)) {
                    map.put(fileName, Result);
                }

                return Result;
            } else {
                return Result;
            }

        } catch (Exception e) {
            // Any failure, such as a missing asset, is printed and gives an empty string; the JSON
            // callers then fail to parse it and return their own null or default.
            e.printStackTrace();
        }
        return "";
    }

    public String readSDFile(String fileName) {
        StringBuffer sb = new StringBuffer();
        // The name is prefixed with two slashes, so it resolves from the file system root.
        File file = new File("//" + fileName);
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            int c;
            while ((c = fis.read()) != -1) {
                // Each byte is cast to one char, with no charset decoding.
                sb.append((char) c);
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //EditText 设置只能输入数字 类型
    public void setEditTextType(EditText txt) {
        // Only the ten digits are accepted, so minus signs and decimal points cannot be typed.
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance("0123456789");
        txt.setKeyListener(digitsKeyListener);
    }


    /**
     * Sorts lists in place by getStype in descending string order, then builds row maps. With
     * isxianshi equal to 1, it keeps only types whose second character is 6, such as A60x.
     * Otherwise it keeps every type except exactly D1 and D3.
     */
    public ArrayList<HashMap<String, Object>> GetDeviceDate(int isxianshi, List<DeviceTypeView> lists) {
        SortList<DeviceTypeView> sortList = new SortList<DeviceTypeView>();
        sortList.Sort(lists, "getStype", "desc");
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (isxianshi == 1) {
            for (int i = 0; i < lists.size(); i++) {
                String s = lists.get(i).getStype();
                if (s.length() > 1) {
                    String d = s.substring(1, 2);
                    if ("6".equals(d)) {
                        list.add(getMap(lists.get(i)));
                    }
                }
            }
        } else {
            for (int i = 0; i < lists.size(); i++) {
                if (!"D1".equals(lists.get(i).getStype()) && !"D3".equals(lists.get(i).getStype())) {
                    list.add(getMap(lists.get(i)));
                }
            }
        }
        return list;
    }

    /**
     * The color key is always present and holds null when the view has no color; sweight and
     * sheight come from getMwidth and getMheight.
     */
    private HashMap<String, Object> getMap(DeviceTypeView Modle) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", Modle.getId());
        map.put("ItemText", Modle.getStype());
        map.put("Width", Modle.getWidth());
        map.put("Height", Modle.getHeight());
        map.put("sweight", Modle.getMwidth());
        map.put("sheight", Modle.getMheight());
        if (Modle.getColor() != null) {
            map.put("color", Modle.getColor());
        } else {
            map.put("color", null);
        }

        return map;

    }

    /**
     * 获取屏的 颜色对应的参数  选中模型 颜色 获取该模型的宽 和 高
     *
     * @param _context
     * @param modelId  大屏模型
     * @param d        颜色 R or  D
     * @return
     */
    public DeviceSizeColor getScreenParame(Context _context, int modelId, SimpleColorCard.ColorMode d) {
        // Finds the model entry whose id equals modelId, then the first of its sizeRange entries
        // whose colorModle equals the color code. It returns that entry's code with its max width
        // and height; no match or any JSON error gives null.
        int colorType = getColorEm(d);
        try {
            String Txt = getFromAssets("simple_color_models.json", _context);
            JSONArray json = new JSONArray(Txt);
            for (int i = 0; i < json.length(); i++) {
                JSONArray sizeRange = ((JSONObject) json.get(i)).getJSONArray("sizeRange");
                int cardModelId = ((JSONObject) json.get(i)).getInt("id");
                if (cardModelId == modelId) {
                    for (int j = 0; j < sizeRange.length(); j++) {
                        JSONObject maxs = ((JSONObject) sizeRange.get(j)).getJSONObject("max");
                        if (colorType == ((JSONObject) sizeRange.get(j)).getInt("colorModle")) {
                            return new DeviceSizeColor(
                                    ((JSONObject) sizeRange.get(j)).getInt("colorModle"),
                                    maxs.getInt("width"),
                                    maxs.getInt("height"));
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 获取屏可选择高度的 最大宽度
     *
     * @param _context
     * @param modelId         卡型号
     * @param colorMode       颜色 R or D
     * @param grayMode        灰度
     * @param selectHeight 用户自己输入高度  计算该高度下，最大宽度是否超出
     * @return
     */
    public SimpleDeviceSizeColor getScreenParame(Context _context, int modelId, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode, int selectHeight) {
        // Computes the widest screen allowed for a chosen height. Example: pixels 98304, max 1024
        // by 128, DOUBLE (code 1), TwoBit (2), selectHeight 64. currentHeight stays 128,
        // currentPixels = 98304 / (2 * 2) = 24576, currentMaxWidth = 1024 / 2 = 512, and calWidth
        // = 24576 / 64 = 384. That is under 512, so the result is 384 wide with height 128.
        int colorType = getColorEm(colorMode);
        int grayType = getGrayEm(grayMode);
        try {
            String Txt = getFromAssets("simple_color_models.json", _context);
            JSONArray json = new JSONArray(Txt);
            for (int i = 0; i < json.length(); i++) {
                int cardModelId = ((JSONObject) json.get(i)).getInt("id");
                if (cardModelId == modelId) {
                    int pixels = ((JSONObject) json.get(i)).getInt("pixels");
                    int SupportFlag = ((JSONObject) json.get(i)).getInt("SupportFlag");
                    JSONObject maxs = ((JSONObject) json.get(i)).getJSONObject("max");
                    int width = maxs.getInt("width");
                    int height = maxs.getInt("height");
                    String binaryString = Integer.toBinaryString(SupportFlag);
                    // The second-lowest bit of SupportFlag sets isThreeColor; for example, 6 is
                    // 110, whose next-to-last digit is 1. A flag of 0 or 1 yields a one-digit
                    // string, so the index is negative, the exception is caught and the method
                    // returns null.
                    String s = binaryString.charAt(binaryString.length() - 2) + "";
                    boolean isThreeColor = false;
                    if ("1".equals(s)) {
                        isThreeColor = true;
                    }
                    int currentHeight = height;
                    if (colorType == 2) {//全彩(RGB)时高度减半
                        currentHeight /= 2;
                    }
                    // The chosen height is capped at the allowed height, and the result carries
                    // that cap rather than the chosen height. A chosen height of 0 divides by zero
                    // below, which returns null through the catch.
                    if (selectHeight >= currentHeight) {
                        selectHeight = currentHeight;
                    }
                    int currentPixels = pixels / ((colorType + 1) * grayType);
                    int currentMaxWidth = width / grayType;
                    int calWidth = currentPixels / selectHeight;
                    if (calWidth > currentMaxWidth) {
                        calWidth = currentMaxWidth;
                    }
                    return new SimpleDeviceSizeColor(
                            calWidth,
                            currentHeight,
                            isThreeColor);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据卡型号ID获取灰度属性
     *
     * @param context
     * @param modelId 卡id
     * @return 该卡最大灰度， 该卡默认灰度
     */
    public int[] getSupportMaxGrayLevel(Context context, int modelId) {
        // Defaults to max 1 and default 1 when the model is missing or the asset fails. The loop
        // does not stop at a match, so with duplicate ids the last entry wins, and an error after
        // a match keeps the values already set.
        int[] grayLevelArray = new int[]{1, 1};
        String modelJson;
        try {
            modelJson = getFromAssets("simple_color_models.json", context);
            JSONArray json = new JSONArray(modelJson);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = (JSONObject) json.get(i);
                int cardModelId = obj.getInt("id");
                if (cardModelId == modelId) {
                    grayLevelArray[0] = obj.getInt("MaxGray");
                    grayLevelArray[1] = obj.getInt("DefaultGray");
                }
            }
        } catch (Exception e) {

        }
        return grayLevelArray;
    }

    /**
     * 返回不大于max且能被mult整除的最大正数，没有时返回0
     */
    public int multipleInt(int max, int mult) {
        // Counts down from max: max 100 with mult 16 gives 96. A max at or below 0 gives 0, and a
        // mult of 0 throws ArithmeticException.
        for (int i = max; i > 0; i--) {
            if (i % mult == 0) {
                return i;
            }
        }
        return 0;
    }

    public int getScreenImageFile(String img) { // 根据屏类型名获取对应的图片资源
        // Names other than indoor and car give 0 instead of a drawable id.
        int ImageFile = 0;
        switch (img) {
            case "indoor":
                ImageFile = R.drawable.indoor;
                break;
            case "car":
                ImageFile = R.drawable.car;
                break;
        }
        return ImageFile;
    }

    //获取封装sdk 所需要的型号名
    public String getModelNameByProgramType(String type) {
        // Unknown type names give the four-letter string null, not a null reference; a null type
        // throws.
        String ret = "null";
        if (type.equals("Cx")) {
            ret = "auto";
        } else if (type.equals("Cxi")) {
            ret = "auto";
        } else if (type.equals("Dx")) {
            ret = "auto";
        } else if (type.equals("A60x")) {
            ret = "A603";
        } else if (type.equals("AX0")) {
            ret = "A30+";
        } else if (type.equals("Dx0")) {
            ret = "D30";
        } else if (type.equals("Cx0")) {
            ret = "C30";
        } else if (type.equals("Lx0")) {
            ret = "L10";
        }

        return ret;
    }

    /**
     * 获取创建节目 宽 高  最大宽高
     *
     * @param _context
     * @param type     型号名
     * @return
     */
    public CreateProgramWH getCreateProgramWH(Context _context, String type) {
        List<CreateProgramWH> list = new ArrayList<CreateProgramWH>();
        CreateProgramWH obj = null;
        try {
            // The whole list is built first, so a malformed entry anywhere makes the call return
            // null.
            String Txt = getFromAssets("full_color_models.json", _context);
            JSONArray json = new JSONArray(Txt);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obja = (JSONObject) json.get(i);
                String name = obja.getString("name");
                JSONObject maxs = obja.getJSONObject("max");
                int width = maxs.getInt("width");
                int height = maxs.getInt("height");
                int Swidth = obja.getInt("Swidth");
                int Sheight = obja.getInt("Sheight");
                CreateProgramWH createProgramWH = new CreateProgramWH(name, width, height,Swidth,Sheight);
                list.add(createProgramWH);
            }
            if (list != null) {
                // For auto, the first loop pass returns a 2048 by 2048 default unless that first
                // entry is itself named auto. An empty asset list returns null even for auto, and
                // so does any other unmatched name.
                for (CreateProgramWH WH : list) {
                    if (type.equals(WH.getModelName())) {
                        return WH;
                    } else if (type.equals("auto")) {
                        return new CreateProgramWH(null, 2048, 2048,2048,2048); // 如果是自动的返回  null 2048 2048
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return obj;
    }

    /**
     * 排序对象
     */
    class SortList<E> {
        @SuppressWarnings({"unchecked"})
        public void Sort(List<E> list, final String method, final String sort) {
            // Calls the named no-argument method on both elements through reflection and compares
            // the results' toString values as text, so numbers sort as strings (10 before 9). desc
            // swaps the operands, and a reflection failure is printed and counts the pair as
            // equal.
            Collections.sort(list, new Comparator() {
                public int compare(Object a, Object b) {
                    int ret = 0;
                    try {
                        Method m1 = a.getClass().getMethod(method);
                        Method m2 = b.getClass().getMethod(method);
                        if (sort != null && "desc".equals(sort)) {
                            //倒序
                            ret = m2.invoke(b).toString().compareTo(
                                    m1.invoke(a).toString());
                        } else {
                            //正序
                            ret = m1.invoke(a).toString().compareTo(
                                    m2.invoke(b).toString());
                        }
                    } catch (NoSuchMethodException ne) {
                        System.out.println(ne);
                    } catch (IllegalAccessException ie) {
                        System.out.println(ie);
                    } catch (InvocationTargetException it) {
                        System.out.println(it);
                    }
                    return ret;
                }
            });
        }
    }

}
