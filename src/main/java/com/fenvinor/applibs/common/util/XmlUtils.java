/*
 * Reads and writes primitive and string values as XML attributes with no namespace, and cleans
 * strings of characters that XML 1.0 cannot carry. The save overloads turn each value into text
 * with String.valueOf and pass it to the String version. Each parse method reads the attribute
 * back and falls back to false or zero when it is missing or malformed, so a value saved by one
 * overload reads back through the matching parse method. replaceIllegalXmlChar and
 * resolveIllegalXmlChar form a pair: the first drops control characters and escapes the rest of
 * the invalid range, and the second restores the escaped ones. trimIllegalXmlChar drops them all
 * instead.
 */
package com.fenvinor.applibs.common.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 用于XML序列化和反序列化的工具类。
 */
public class XmlUtils {

    /**
     * A null value writes no attribute at all, so the reader later sees it as missing. Any
     * serializer failure, such as calling this outside an open start tag, is printed and
     * swallowed.
     */
    public static void save(XmlSerializer serializer, String key, String value) {
        if (value != null) {
            try {
                serializer.attribute(null, key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written as "true" or "false", which parseBoolean reads back.
     */
    public static void save(XmlSerializer serializer, String key, boolean value) {
        save(serializer, key, String.valueOf(value));
    }

    public static void save(XmlSerializer serializer, String key, int value) {
        save(serializer, key, String.valueOf(value));
    }

    public static void save(XmlSerializer serializer, String key, long value) {
        save(serializer, key, String.valueOf(value));
    }

    public static void save(XmlSerializer serializer, String key, float value) {
        save(serializer, key, String.valueOf(value));
    }

    public static void save(XmlSerializer serializer, String key, double value) {
        save(serializer, key, String.valueOf(value));
    }

    /**
     * Returns null when the attribute is absent.
     */
    public static String parseString(XmlPullParser parser, String key) {
        String value = parser.getAttributeValue(null, key);
        return value;
    }

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" gives true, while a missing attribute or any
     * other text gives false.
     */
    public static boolean parseBoolean(XmlPullParser parser, String key) {
        String value = parser.getAttributeValue(null, key);
        return value != null && Boolean.parseBoolean(value);
    }

    /**
     * A missing attribute makes Integer.parseInt throw on null, and text such as "12a" throws too;
     * both are caught and 0 comes back, so a stored 0 cannot be told apart from a failure. The
     * long, float and double versions below follow the same rule.
     */
    public static int parseInt(XmlPullParser parser, String key) {
        int value = 0;
        try {
            String text = parser.getAttributeValue(null, key);
            value = Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long parseLong(XmlPullParser parser, String key) {
        long value = 0;
        try {
            String text = parser.getAttributeValue(null, key);
            value = Long.parseLong(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static float parseFloat(XmlPullParser parser, String key) {
        float value = 0;
        try {
            String text = parser.getAttributeValue(null, key);
            value = Float.parseFloat(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static double parseDouble(XmlPullParser parser, String key) {
        double value = 0;
        try {
            String text = parser.getAttributeValue(null, key);
            value = Double.parseDouble(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * 如果存在XML非法字符，替换为特定的处理，
     * 用于解析时再还原。
     */
    public static String replaceIllegalXmlChar(String in) {
        // Tab, line feed and carriage return are kept; other code points below 0x20 are removed
        // and cannot be restored. 0xFFFE, 0xFFFF and each surrogate are written as '#', four
        // lowercase hex digits from Integer.toHexString, then "#$", so U+FFFE becomes "#fffe#$". A
        // supplementary character is held as two surrogates and becomes two escapes, for example
        // "#d83d#$#de00#$". A null input gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (in != null) {
            for (int i = 0; i < in.length(); i++) {
                char ch = in.charAt(i);

                if (ch < 9) {
                    // Skip illegal control characters 0x00 to 0x08.
                    continue;
                } else if (ch == 0x0B || ch == 0x0C) {
                    // Skip illegal control characters 0x0B to 0x0C.
                    continue;
                } else if (ch > 0x0D && ch < 0x20) {
                    // Skip illegal control characters 0x0E to 0x1F.
                    continue;
                } else if (ch <= 0xD7FF || ch >= 0xE000) {
                    if (ch == 0xFFFE || ch == 0xFFFF) {
                        // Escape FFFE and FFFF.
                        sb.append("#").append(Integer.toHexString(ch)).append("#$");
                    } else {
                        sb.append(ch);
                    }
                } else {
                    // Escape surrogate range D800 to DFFF.
                    sb.append("#").append(Integer.toHexString(ch)).append("#$");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Scans for the seven-character form '#', four lowercase hex digits, '#', '$' and turns each
     * match back into one char. Any such sequence is decoded, including one that was already in
     * the text before escaping. Unlike replaceIllegalXmlChar, a null or empty input gives null.
     */
    public static String resolveIllegalXmlChar(String in) {
        String out = null;
        if (in == null || in.length() == 0)  return null;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            char ch = in.charAt(i);

            String sub;
            // The check i + 6 < length ensures the whole seven-char window fits. Because of
            // short-circuit evaluation, the substring is only taken once both markers match.
            if (ch == '#' && i + 6 < in.length() &&
                    in.charAt(i + 5) == '#'  &&
                    in.charAt(i + 6) == '$'  &&
                    isHexChar(sub = in.substring(i + 1, i + 5))) {
                int value = Integer.valueOf(sub, 16);
                sb.append((char) value);
                // Together with the loop's i++, this moves past all seven characters, so
                // "a#fffe#$b" yields 'a', U+FFFE, 'b'.
                i += 6;
            } else {
                sb.append(ch);
            }
        }
        out = sb.toString();
        return out;
    }

    public static boolean isHexChar(String sub) {
        if (sub == null || sub.length() == 0) return false;
        for (int i = 0; i < sub.length(); i++) {
            if (!isHexChar(sub.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Only lowercase a to f count, matching what Integer.toHexString produces, so "#FFFE#$" stays
     * as literal text.
     */
    public static boolean isHexChar(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f');
    }

    /**
     * Applies the same character rules as replaceIllegalXmlChar but drops 0xFFFE, 0xFFFF and
     * surrogates instead of escaping them, so supplementary characters such as emoji are lost
     * entirely.
     */
    public static String trimIllegalXmlChar(String in) {
        StringBuilder sb = new StringBuilder();
        if (in != null) {
            for (int i = 0; i < in.length(); i++) {
                char ch = in.charAt(i);

                if (ch < 9) {
                    // Skip illegal control characters 0x00 to 0x08.
                    continue;
                } else if (ch == 0x0B || ch == 0x0C) {
                    // Skip illegal control characters 0x0B to 0x0C.
                    continue;
                } else if (ch > 0x0D && ch < 0x20) {
                    // Skip illegal control characters 0x0E to 0x1F.
                    continue;
                } else if (ch <= 0xD7FF || ch >= 0xE000) {
                    if (ch == 0xFFFE || ch == 0xFFFF) {
                        // Skip FFFE and FFFF.
                        continue;
                    } else {
                        sb.append(ch);
                    }
                } else {
                    // Skip surrogate range D800 to DFFF.
                    continue;
                }
            }
        }
        return sb.toString();
    }
}
