/*
 * Static helpers grouped in one class: name tables and date and time pattern strings, a weekday
 * name lookup, recursive file deletion, MD5 and colour hex formatting, a generic superclass type
 * lookup, and bitmap scaling. The only shared state is the static arrays. getWeekDayName reads the
 * three weekday arrays, which are indexed by Calendar.DAY_OF_WEEK minus one with Sunday first. The
 * methods are independent of each other and need no call order.
 */
package com.galtedex.fullcolorprogram.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Calendar;

public class ClockFormats {
    public static String[] weekDaysChinese = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    public static String[] weekDaysEnglish = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public static String[] weekDaysShort = new String[]{"Sun.", "Mon.", "Tues.", "Wed.", "Thur.", "Fri.", "Sat."};
    public static String[] monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    public static String[] monthNamesShort = new String[]{"Jan.", "Feb.", "Mar.", "Apr.", "May", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."};
    /**
     * The Upper and Lower arrays are parallel by position: entry i of one pairs with entry i of
     * the other, for example YYYY/MM/DD with yyyy/MM/dd. The same holds for the two time arrays.
     */
    public static final String[] dateFormatsUpper = new String[]{"YYYY/MM/DD", "MM/DD/YYYY", "DD/MM/YYYY", "Jan DD,YYYY", "DD Jan,YYYY", "YYYY年MM月DD日", "MM月DD日"};
    public static final String[] dateFormatsLower = new String[]{"yyyy/MM/dd", "MM/dd/yyyy", "dd/MM/yyyy", "XXX dd,yyyy", "dd XXX,yyyy", "yyyy年MM月dd日", "MM月dd日"};
    /**
     * weekNames[i] is the Monday output that getWeekDayName gives for weekPatterns[i]: EEEE
     * selects the Chinese table, EEE the English one and EE the short one.
     */
    public static final String[] weekNames = new String[]{"星期一", "Monday", "Mon."};
    public static final String[] weekPatterns = new String[]{"EEEE", "EEE", "EE"};
    public static final String[] timeFormatsUpper = new String[]{"HH:MM:SS", "HH:MM", "HH时MM分SS秒", "HH时MM分"};
    public static final String[] timeFormatsLower = new String[]{"HH:mm:ss", "HH:mm", "HH时mm分ss秒", "HH时mm分"};

    public ClockFormats() {
    }

    /**
     * Deletes everything inside the directory but keeps the directory itself, and ignores failures
     * on single children. A non-directory argument is left untouched.
     */
    public static void deleteDirectoryContents(File directory) {
        if (directory.isDirectory()) {
            String[] children = directory.list();

            for(int i = 0; i < children.length; ++i) {
                deleteRecursively(new File(directory, children[i]));
            }
        }

    }

    /**
     * Children are removed before their parent because File.delete removes only empty directories.
     * The first failure stops the walk and returns false, leaving the rest in place.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();

            for(int i = 0; i < children.length; ++i) {
                if (!deleteRecursively(new File(file, children[i]))) {
                    return false;
                }
            }
        }

        return file.delete();
    }

    /**
     * Returns the 16-byte MD5 digest as 32 lowercase hex characters. Any exception is swallowed,
     * and whatever was appended so far is returned.
     */
    public static String md5Hex(byte[] data) {
        StringBuilder builder = new StringBuilder();

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data, 0, data.length);
            byte[] digest = md5.digest();
            int length = digest.length;

            for(int i = 0; i < length; ++i) {
                byte value = digest[i];
                // & 255 turns the signed byte into 0..255, so -1 becomes ff. A single digit such
                // as a is padded to 0a, so every byte takes two characters.
                String hex = Integer.toHexString(value & 255);
                if (hex.length() == 1) {
                    builder.append("0");
                }

                builder.append(hex);
            }
        } catch (Exception e) {
            ;
        }

        return builder.toString();
    }

    /**
     * Alpha is dropped and each channel is padded to two uppercase digits. For example, Color.RED
     * gives #FF0000 and 0xFF0A0B0C gives #0A0B0C.
     */
    public static String colorToHex(int color) {
        StringBuilder builder = new StringBuilder();
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        if (red.length() == 1) {
            red = "0" + red;
        }

        if (green.length() == 1) {
            green = "0" + green;
        }

        if (blue.length() == 1) {
            blue = "0" + blue;
        }

        builder.append("#").append(red.toUpperCase()).append(green.toUpperCase()).append(blue.toUpperCase());
        return builder.toString();
    }

    public static String getWeekDayName(String pattern, Calendar calendar) {
        byte index = -1;
        // The hashCode switch narrows the choice and equals confirms it. Any other pattern leaves
        // index at -1 and falls back to the Chinese table. Example: on a Sunday, DAY_OF_WEEK is 1,
        // so EEE returns weekDaysEnglish[0], Sunday.
        switch(pattern.hashCode()) {
        case 2124096:
            if (pattern.equals("EEEE")) {
                index = 0;
            }
            break;
        case 68517:
            if (pattern.equals("EEE")) {
                index = 1;
            }
            break;
        case 2208:
            if (pattern.equals("EE")) {
                index = 2;
            }
        }

        String name;
        switch(index) {
        case 0:
            name = weekDaysChinese[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            break;
        case 1:
            name = weekDaysEnglish[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            break;
        case 2:
            name = weekDaysShort[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            break;
        default:
            name = weekDaysChinese[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        }

        return name;
    }

    public static Class<?> getSuperclassTypeArgument(Class<?> clazz) {
        return getSuperclassTypeArgument(clazz, 0);
    }

    /**
     * Returns Object.class when the superclass is not parameterized, and throws
     * IndexOutOfBoundsException for an index outside the type arguments. A type argument that is
     * not a plain class, such as a type variable, makes the cast throw ClassCastException.
     */
    public static Class<?> getSuperclassTypeArgument(Class<?> clazz, int index) {
        Type genericSuperclass = clazz.getGenericSuperclass();
        if (!(genericSuperclass instanceof ParameterizedType)) {
            return Object.class;
        } else {
            Type[] typeArguments = ((ParameterizedType)genericSuperclass).getActualTypeArguments();
            if (index < typeArguments.length && index >= 0) {
                return (Class)typeArguments[index];
            } else {
                throw new IndexOutOfBoundsException("Index: " + index + ", Size of Parameterized Type: " + typeArguments.length);
            }
        }
    }

    /**
     * Stretches the whole source to exactly width x height with no aspect-ratio correction, into a
     * new ARGB_8888 bitmap. FILTER_BITMAP_FLAG smooths the scaling.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        Rect sourceRect = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect targetRect = new Rect(0, 0, width, height);
        // Bitmap.createBitmap rejects a width or height of zero or less with
        // IllegalArgumentException.
        Bitmap result = Bitmap.createBitmap(targetRect.width(), targetRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, sourceRect, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // The last factor is capped at 6 before it is squared.
    public static float calculateScaleFactor(int first, int second, int factor) {
        if (factor > 6) {
            factor = 6;
        }

        // Example: first 64, second 32 and factor 2 give 64*32*2*2 = 8192, then 524288 / 8192 =
        // 64, so the result is 8. A zero argument makes the divisor 0.0, and the result is
        // infinity.
        return (float)Math.sqrt(524288.0D / (first * second * factor * factor));
    }
}
