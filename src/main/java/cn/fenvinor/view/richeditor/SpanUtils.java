package cn.fenvinor.view.richeditor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the style of a range of rich text for the editors' toolbars. A style counts as on only
 * when it covers every character of the range; a collapsed caret reads the character before it
 * (the one new text takes its style from), or the spans at 0 of an empty text.
 */
public class SpanUtils {

    /** Text colour of text without a colour span: the editors start new text in red. */
    private static final int DEFAULT_TEXT_COLOR = Color.RED;

    private SpanUtils() {
    }

    /** "left", "center" or "right" from the text's alignment span, null when it has none. */
    public static String getHorizontalAlignment(Spanned text) {
        if (text == null) {
            return null;
        }
        AlignmentSpan.Standard[] spans = text.getSpans(0, text.length(), AlignmentSpan.Standard.class);
        if (spans.length == 0) {
            return null;
        }
        Layout.Alignment alignment = spans[spans.length - 1].getAlignment();
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            return "left";
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            return "right";
        }
        return "center";
    }

    public static boolean isBold(Spannable text, int start, int end) {
        return isStyled(text, start, end, Typeface.BOLD);
    }

    public static boolean isItalic(Spannable text, int start, int end) {
        return isStyled(text, start, end, Typeface.ITALIC);
    }

    public static boolean isUnderline(Spannable text, int start, int end) {
        int[] range = range(text, start, end);
        return covers(text.getSpans(range[0], range[1], UnderlineSpan.class), text, range);
    }

    private static boolean isStyled(Spannable text, int start, int end, int style) {
        int[] range = range(text, start, end);
        List<StyleSpan> matching = new ArrayList<>();
        for (StyleSpan span : text.getSpans(range[0], range[1], StyleSpan.class)) {
            if ((span.getStyle() & style) != 0) {
                matching.add(span);
            }
        }
        return covers(matching.toArray(), text, range);
    }

    /** Size in dp when the whole range has one size, else -1 (mixed or not set). */
    public static int getFontSize(Spannable text, int start, int end) {
        int[] range = range(text, start, end);
        Integer size = null;
        int last = Math.max(range[0], range[1] - 1);
        for (int i = range[0]; i <= last; i++) {
            AbsoluteSizeSpan span = spanAt(text, i, range, AbsoluteSizeSpan.class);
            if (span == null || (size != null && size != span.getSize())) {
                return -1;
            }
            size = span.getSize();
        }
        return size == null ? -1 : size;
    }

    public static int getTextSize(Spannable text, int start, int end) {
        return getFontSize(text, start, end);
    }

    /** Colour of the first character of the range. */
    public static int getForegroundColor(Spannable text, int start, int end) {
        int[] range = range(text, start, end);
        ForegroundColorSpan span = spanAt(text, range[0], range, ForegroundColorSpan.class);
        return span == null ? DEFAULT_TEXT_COLOR : span.getForegroundColor();
    }

    public static int getTextColor(Spannable text, int start, int end) {
        return getForegroundColor(text, start, end);
    }

    /** Background colour of the first character of the range, transparent when none. */
    public static int getBackgroundColor(Spannable text, int start, int end) {
        int[] range = range(text, start, end);
        BackgroundColorSpan span = spanAt(text, range[0], range, BackgroundColorSpan.class);
        return span == null ? Color.TRANSPARENT : span.getBackgroundColor();
    }

    /** The characters to read: the selection, or the one before a collapsed caret. */
    private static int[] range(Spannable text, int start, int end) {
        int length = text.length();
        int s = Math.max(0, Math.min(Math.min(start, end), length));
        int e = Math.max(0, Math.min(Math.max(start, end), length));
        if (s == e && s > 0) {
            s--;
        }
        return new int[]{s, e};
    }

    /** The last-set span of the type over character i (or over 0 of an empty range). */
    private static <T> T spanAt(Spannable text, int i, int[] range, Class<T> type) {
        T found = null;
        for (T span : text.getSpans(range[0], range[1], type)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            boolean over = range[0] == range[1] ? spanStart <= i && spanEnd >= i : spanStart <= i && spanEnd > i;
            if (over) {
                found = span;
            }
        }
        return found;
    }

    /** Whether the spans together cover every character of the range. */
    private static boolean covers(Object[] spans, final Spannable text, int[] range) {
        if (range[0] == range[1]) {
            for (Object span : spans) {
                if (text.getSpanStart(span) <= range[0] && text.getSpanEnd(span) >= range[0]) {
                    return true;
                }
            }
            return false;
        }
        Object[] sorted = spans.clone();
        Arrays.sort(sorted, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        int reached = range[0];
        for (Object span : sorted) {
            if (text.getSpanStart(span) > reached) {
                break;
            }
            reached = Math.max(reached, text.getSpanEnd(span));
        }
        return reached >= range[1];
    }
}
