/*
 * Finds where text really sits vertically by drawing it into a scratch ARGB_8888 bitmap with
 * padding above and below, asking HBitmapUtils.getTopAndBottom for the rows it covers, and turning
 * those rows into a TextMetrics. createTextMetrics works from a Paint and a sample string reduced
 * by normalizeText, while createLayoutMetrics draws a whole Layout. Both fall back to font-metric
 * or layout values when the bitmap cannot be created, and createTextMetrics also falls back when
 * the measured height looks implausible.
 */
package cn.fenvinor.cpplibs.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;

public class TextRenderUtils {

    /**
     * 将输入的字符串去换行符、去重复字符
     *
     * @param text 需要格式化的字符串
     * @return 格式化后的字符串
     */
    private static String normalizeText(String text) {
        // Null becomes empty, which later selects the default sample string.
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < text.length(); ++index) {
            char c = text.charAt(index);
            if (c == '\n' || c == '\r') {
                continue;
            }
            // Only the first occurrence of each char is kept, so the set of glyphs, and with it
            // their vertical extent, stays the same while the sample shrinks; for example "aab\nb"
            // becomes "ab".
            if (containsChar(builder, c)) {
                continue;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private static boolean containsChar(StringBuilder builder, char c) {
        for (int index = 0; index < builder.length(); ++index) {
            if (builder.charAt(index) == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据Paint计算文字竖向位置
     *
     * @param text  文字内容
     * @param paint Paint
     * @return 用于控制文字位置的相关参数
     */
    public static TextMetrics createTextMetrics(String text, Paint paint) {
        text = normalizeText(text);
        if (TextUtils.isEmpty(text)) {
            text = "园Qlg067";
        } else {
            // A sample wider than 1024 px would be clipped by the bitmap width cap, so it is
            // replaced by a fixed sample with the same mix of ASCII and non-ASCII characters.
            if (paint.measureText(text) > 1024) {
                // 需要知道是仅ASCII字符、仅非ASCII字符还是两者都有
                boolean hasAscii = false, hasNonAscii = false;
                for (int index = 0; index < text.length(); ++index) {
                    if (text.charAt(index) < 0x80) {
                        hasAscii = true;
                    } else {
                        hasNonAscii = true;
                    }
                }
                if (hasAscii && !hasNonAscii) {
                    text = "afjltyQE067";
                } else if (!hasAscii && hasNonAscii) {
                    text = "星河数码电子工坊";
                } else {
                    text = "园Qlg067";
                }
            }
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float renderWidth = paint.measureText(text);
        float renderHeight = metrics.bottom - metrics.top;
        // Padding is 10% of the font height, clamped to 10 to 100 px; a height of 36 gives 3.6,
        // which is raised to 10, and a height of 2000 gives 200, which is capped at 100.
        int padding = (int) Math.min(Math.max(renderHeight * 0.1, 10), 100);
        int bmpWidth = (int) Math.min(Math.max(renderWidth, 10), 1024);
        int bmpHeight = (int) (renderHeight + 2 * padding);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            // 如果创建失败; 那只能使用系统数值了
            return new TextMetrics(metrics);
        }

        // 在bitmap上绘制文字
        int baseline = (int) (-metrics.top + padding);
        Canvas canvas = new Canvas(bitmap);
        // The baseline sits padding px below the font's top, so ascenders land inside the padded
        // area instead of above row 0.
        canvas.drawText(text, 0, baseline, paint);
        // 计算可用的topY和bottomY
        int[] topAndBottom = HBitmapUtils.getTopAndBottom(bitmap);
        // 现在已知文字的真实范围
        int realTextHeight = topAndBottom[1] - topAndBottom[0];
        // A scan under 40% of the font height (for example a blank bitmap) or one filling the
        // whole bitmap is treated as failed.
        if (realTextHeight < renderHeight * 0.4F
                || realTextHeight >= bmpHeight) {
            return new TextMetrics(metrics);
        }
        // 转换为相对baseline的坐标
        topAndBottom[0] -= baseline;
        topAndBottom[1] -= baseline;
        return new TextMetrics(metrics, topAndBottom[0], topAndBottom[1]);
    }

    /**
     * 填充布局并计算点阵中文字
     *
     * @param layout 文字布局容器
     * @return 用于控制文字位置的相关参数
     */
    public static TextMetrics createLayoutMetrics(Layout layout, float width) {
        int bmpWidth = (int) Math.min(Math.max(width, 10), 1024);
        int bmpHeight = layout.getHeight();
        int padding = (int) Math.min(Math.max(bmpHeight * 0.1, 10), 100);

        // 创建上下留白的bitmap
        Bitmap bitmap = null;
        try {
            // The bitmap is the layout height plus padding above and below, so ink that spills
            // past the layout bounds is still captured.
            bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight + 2 * padding, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            // 如果创建失败; 那只能使用系统数值了
            return new TextMetrics(0, bmpHeight);
        }

        // 在bitmap上绘制布局
        Canvas canvas = new Canvas(bitmap);
        // Shifting down by padding places layout row 0 at bitmap row padding.
        canvas.translate(0, padding);
        layout.draw(canvas);
        // 计算可用的topY和bottomY
        int[] topAndBottom = HBitmapUtils.getTopAndBottom(bitmap);
        // 文本顶部偏移和文本真实高度
        int intTop = padding - topAndBottom[0];
        // The +1 counts both end rows, so rows 14 to 58 give a height of 45.
        int intBottom = topAndBottom[1] - topAndBottom[0] + 1;
        return new TextMetrics(intTop, intBottom);
    }
}
