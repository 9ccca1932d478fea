/*
 * Reads and writes XML attributes through XmlPull. The save overloads turn values into strings and
 * write them as attributes without a namespace. The parse methods read those attributes back:
 * missing or unparseable numbers become zero and a missing boolean becomes false. Text is made
 * storable in one of two ways: by dropping the chars XML 1.0 forbids, or by escaping surrogates
 * and U+FFFE/U+FFFF as #hex#$ markers, which resolveIllegalXmlChar turns back into chars.
 */
package com.galtedex.fullcolorprogram.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {

    public static void save(XmlSerializer serializer, String tag, String text) {
        try {
            // Null text writes no attribute at all, so a later parse sees the attribute as
            // missing. Serializer errors, such as calling this outside a start tag, are printed
            // and swallowed.
            if (text != null) {
                serializer.attribute(null, tag, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Booleans are written as "true" or "false", which parseBoolean reads back unchanged.
     */
    public static void save(XmlSerializer serializer, String tag, boolean value) {
        String text = String.valueOf(value);
        save(serializer, tag, text);
    }

    public static void save(XmlSerializer serializer, String tag, int value) {
        String text = String.valueOf(value);
        save(serializer, tag, text);
    }

    public static void save(XmlSerializer serializer, String tag, long value) {
        String text = String.valueOf(value);
        save(serializer, tag, text);
    }

    public static void save(XmlSerializer serializer, String tag, float value) {
        String text = String.valueOf(value);
        save(serializer, tag, text);
    }

    public static void save(XmlSerializer serializer, String tag, double value) {
        String text = String.valueOf(value);
        save(serializer, tag, text);
    }

    public static String parseString(XmlPullParser xmlPullParser, String type) {
        // Returns null when the attribute is absent.
        return xmlPullParser.getAttributeValue(null, type);
    }

    public static boolean parseBoolean(XmlPullParser xmlPullParser, String type) {
        String tag = xmlPullParser.getAttributeValue(null, type);
        if (tag == null) {
            return false;
        }
        // Only "true", in any letter case, gives true. Any other text gives false.
        return Boolean.parseBoolean(tag);
    }

    public static int parseInt(XmlPullParser xmlPullParser, String type) {
        int num = 0;
        try {
            String tag = xmlPullParser.getAttributeValue(null, type);
            // A missing attribute makes Integer.parseInt(null) throw, as does text like "12a".
            // Both are caught, so the result is 0 and a stack trace is printed.
            num = Integer.parseInt(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    public static long parseLong(XmlPullParser xmlPullParser, String type) {
        long num = 0;
        try {
            String tag = xmlPullParser.getAttributeValue(null, type);
            num = Long.parseLong(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    public static float parseFloat(XmlPullParser xmlPullParser, String type) {
        float num = 0;
        try {
            String tag = xmlPullParser.getAttributeValue(null, type);
            // Float.parseFloat(null) throws a NullPointerException rather than a
            // NumberFormatException. The broad catch still turns it into 0.
            num = Float.parseFloat(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    public static double parseDouble(XmlPullParser xmlPullParser, String type) {
        double num = 0;
        try {
            String tag = xmlPullParser.getAttributeValue(null, type);
            num = Double.parseDouble(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 将XML属性值中的代理区字符及0xFFFE、0xFFFF替换为 #16进制#$ 形式，
     * 其余非法控制字符直接去除
     *
     * @param text 待转换内容
     * @return 转换后的内容，text为null时返回空字符串
     */
    public static String replaceIllegalXmlChar(String text) {
        StringBuilder sb = new StringBuilder();

        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // Keeps tab, LF, CR and every char from 0x20 up. The other control chars below
                // 0x20 are dropped.
                if (ch >= 0x09 && ch != 0x0B && ch != 0x0C && (ch <= 0x0D || ch >= 0x20)) {
                    // Surrogates D800–DFFF and FFFE/FFFF are kept but escaped. toHexString writes
                    // lowercase, so 0xFFFE becomes "#fffe#$". Both halves of a surrogate pair are
                    // escaped one by one.
                    if ((ch > 0xD7FF && ch < 0xE000) || ch == 0xFFFE || ch == 0xFFFF) {
                        sb.append("#").append(Integer.toHexString(ch)).append("#$");
                    } else {
                        sb.append(ch);
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * 将XML属性值中被替换为16进制的非法字符替换为字符
     *
     * @param text 待转换内容
     * @return 转换后的内容，text为空时返回null
     */
    public static String resolveIllegalXmlChar(String text) {
        String result = null;
        // Null or empty input returns null, whereas replaceIllegalXmlChar returns an empty string
        // for null.
        if (text != null && text.length() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // A marker is exactly seven chars: '#', four hex digits, '#', '$'. The check i + 6
                // < length keeps those index reads in range. For example, "a#fffe#$b" matches at
                // i=1.
                if (ch == '#' && i + 6 < text.length()
                        && text.charAt(i + 5) == '#'
                        && text.charAt(i + 6) == '$') {
                    String substring = text.substring(i + 1, i + 5);
                    if (isHexChar(substring)) {
                        int value = Integer.valueOf(substring, 16);
                        sb.append((char) value);
                        // Skips the rest of the marker. With the loop's i++, the example above
                        // resumes at i=8 on 'b', giving 'a', U+FFFE, 'b'.
                        i += 6;
                        continue;
                    }
                }
                sb.append(ch);
            }
            result = sb.toString();
        }

        return result;
    }

    /**
     * 判断字符串中是否都是16进制字符
     *
     * @param text
     * @return
     */
    public static boolean isHexChar(String text) {
        // Null or empty counts as not hex. This rules out an empty digit group.
        if (text == null || text.length() == 0) {
            return false;
        }

        for (int i = 0; i < text.length(); i++) {
            if (!isHexChar(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符是否为小写16进制字符
     *
     * @param ch
     * @return
     */
    public static boolean isHexChar(char ch) {
        // Only lowercase digits are accepted, which matches toHexString output. "#FFFE#$" is
        // therefore left as literal text.
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f');
    }


    /**
     * 去除XML中的非法字符
     *
     * @param str
     * @return 去除后的内容，str为null时返回空字符串
     */
    public static String trimIllegalXmlChar(String str) {
        StringBuilder sb = new StringBuilder();

        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                // Uses the same control-char filter as replaceIllegalXmlChar. Surrogates and
                // FFFE/FFFF are dropped here instead of escaped, so a char outside the BMP such as
                // an emoji disappears entirely.
                if (ch >= 0x09 && ch != 0x0B && ch != 0x0C && (ch <= 0x0D || ch >= 0x20)
                        && (ch <= 0xD7FF || ch >= 0xE000)
                        && ch != 0xFFFE && ch != 0xFFFF) {

                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

}
