/*
 * The entry points share one pipeline: applyPaint copies the layout's style into a TextPaint,
 * breakLines wraps the coloured content greedily, and render picks the line list for the effect,
 * splits it into pages and hands each drawn bitmap to a consumer. countPages and measureHeight
 * reuse the same measuring, so their numbers agree with what render draws. Lines carry
 * per-character ForegroundColorSpans built from fontColors, and drawPage draws one character at a
 * time and reads each colour back from those spans.
 */
package cn.fenvinor.singlecolor.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import cn.fenvinor.cpplibs.util.TextMetrics;
import cn.fenvinor.cpplibs.util.TextRenderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Draws a TextLayout into LED-sized bitmaps. Effect 0 pages the broken lines into width x height
 * pages; effect 1 (continuous left/right) draws one strip as wide as the text on one line; effect 2
 * (continuous up) draws one strip as tall as all lines. A rotation of 90 or 270 lays the text out
 * in the swapped box and turns the result. Line height is the ink height of the font
 * (TextRenderUtils), the same measure TextLayout fits single-line text with.
 */
public class TextRenderer {

    private TextRenderer() {
    }

    public static void applyPaint(TextPaint paint, TextLayout layout) {
        // With anti-aliasing off, glyph pixels are fully on or off for the LED grid; the -0.25
        // skew gives italics without an italic typeface.
        paint.setAntiAlias(false);
        paint.setTypeface(layout.typeface);
        paint.setTextSize(layout.fontSize);
        paint.setColor(layout.fontColor);
        paint.setFakeBoldText(layout.bold);
        paint.setTextSkewX(layout.italic ? -0.25f : 0f);
        paint.setUnderlineText(layout.underline);
    }

    public static List<CharSequence> breakLines(TextLayout layout, int width, int height) {
        TextPaint paint = new TextPaint();
        applyPaint(paint, layout);
        // For 90 or 270 degrees the text runs along the box's height, so the height becomes the
        // wrap width.
        if (isTurned(layout)) {
            width = height;
        }
        List<CharSequence> lines = new ArrayList<>();
        CharSequence text = colored(layout);
        int start = 0;
        // The <= lets a trailing newline add one empty last line, and empty content still yields
        // one empty line, so the list is never empty.
        while (start <= text.length()) {
            int end = start;
            int lastSpace = -1;
            float x = 0;
            while (end < text.length() && text.charAt(end) != '\n') {
                float w = charWidth(paint, layout, text.charAt(end));
                // The end > start check forces at least one character onto each line, even a
                // character wider than width.
                if (x + w > width && end > start) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                x += w;
                end++;
            }
            // On an overflow break, the line is cut just after the last space beyond its first
            // character. Example with 6 px per character and width 33: "ab cd ef" overflows at the
            // second space (x would reach 36), lastSpace is 2, so the line is "ab " and the next
            // one starts at "cd ef".
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace + 1;
            }
            lines.add(text.subSequence(start, end));
            // A newline is consumed and belongs to neither line.
            if (end < text.length() && text.charAt(end) == '\n') {
                end++;
            } else if (end >= text.length()) {
                break;
            }
            start = end;
        }
        return lines;
    }

    public static int measureHeight(TextLayout layout, int width, int height) {
        TextPaint paint = new TextPaint();
        applyPaint(paint, layout);
        int lineHeight = metrics(layout, paint).getHeight();
        // A continuous left/right strip is always one line high.
        if (layout.effect == 1) {
            return lineHeight;
        }
        // Effect 0 prefers the layout's precomputed lines, as render does, so the height matches
        // the drawn pages.
        List<CharSequence> lines = layout.effect == 0 && !layout.lines.isEmpty()
                ? layout.lines : breakLines(layout, width, height);
        return blockHeight(lines.size(), lineHeight, layout.lineSpacing);
    }

    public static int countPages(TextLayout layout, int width, int height) {
        int[] pages = {0};
        // Counts pages by drawing every one and discarding the bitmaps.
        render(layout, width, height, -1, bitmap -> pages[0]++);
        return pages[0];
    }

    /**
     * Hands each page to the consumer: all of them for index -1, else only page index. Returns
     * false when there is nothing to draw or the index is past the last page.
     */
    public static boolean render(TextLayout layout, int width, int height, int index, Consumer<Bitmap> consumer) {
        if (layout.content == null || layout.content.isEmpty() || width <= 0 || height <= 0) {
            return false;
        }
        boolean turned = isTurned(layout);
        // Drawing happens in the unturned box; rotate at the end turns the result back to width x
        // height.
        int w = turned ? height : width;
        int h = turned ? width : height;
        TextPaint paint = new TextPaint();
        applyPaint(paint, layout);
        TextMetrics metrics = metrics(layout, paint);
        int lineHeight = metrics.getHeight();
        List<CharSequence> lines;
        if (layout.effect == 1) {
            lines = new ArrayList<>();
            // Newlines become spaces so the whole content fits one strip line; replace keeps the
            // length, so fontColors indexes still line up.
            lines.add(recolor(layout, layout.content.replace('\n', ' ')));
            // The strip widens to the measured text width but never shrinks below the box.
            w = Math.max(w, (int) Math.ceil(lineWidth(paint, layout, lines.get(0))));
        } else {
            lines = layout.effect == 0 && !layout.lines.isEmpty() ? layout.lines : breakLines(layout, width, height);
            if (layout.effect == 2) {
                // The upward strip grows to the full block height so all lines fit in one bitmap.
                h = Math.max(h, blockHeight(lines.size(), lineHeight, layout.lineSpacing));
            }
        }
        // Each page counts the spacing after every line but the last. Example: h 32 and lineHeight
        // 16 give 2 lines per page with spacing 0, but 34 / 18 = 1 with spacing 2; 5 lines at 2
        // per page make 3 pages. The other effects put all lines on one page.
        int perPage = layout.effect == 0
                ? Math.max(1, (h + layout.lineSpacing) / (lineHeight + layout.lineSpacing)) : lines.size();
        int pages = (lines.size() + perPage - 1) / perPage;
        // Index -1 never trips this check, so it reaches the loop and draws every page.
        if (index >= pages) {
            return false;
        }
        for (int page = 0; page < pages; page++) {
            if (index >= 0 && page != index) {
                continue;
            }
            List<CharSequence> pageLines = lines.subList(page * perPage, Math.min(lines.size(), (page + 1) * perPage));
            Bitmap bitmap = drawPage(layout, paint, metrics, pageLines, w, h);
            // Only 90, 180 and 270 degrees are turned; any other value passes through unrotated.
            consumer.accept(turned || layout.rotate == 180 ? rotate(bitmap, layout.rotate) : bitmap);
        }
        return true;
    }

    private static Bitmap drawPage(TextLayout layout, TextPaint paint, TextMetrics metrics,
                                   List<CharSequence> lines, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(layout.bgColor);
        Canvas canvas = new Canvas(bitmap);
        int lineHeight = metrics.getHeight();
        int block = blockHeight(lines.size(), lineHeight, layout.lineSpacing);
        int vertical = layout.align & TextAlign.VERTICAL_MASK;
        // The line block is aligned as a whole; a block taller than h gets a negative top and is
        // clipped.
        int top = vertical == TextAlign.ALIGN_BOTTOM ? h - block
                : vertical == TextAlign.ALIGN_TOP ? 0 : (h - block) / 2;
        int horizontal = layout.align & TextAlign.HORIZONTAL_MASK;
        for (CharSequence line : lines) {
            float lineWidth = lineWidth(paint, layout, line);
            // Horizontal alignment is done per line, using the same letter-spaced width as
            // breakLines, which includes the spacing after the last character.
            float x = horizontal == TextAlign.ALIGN_LEFT ? 0
                    : horizontal == TextAlign.ALIGN_RIGHT ? w - lineWidth : (w - lineWidth) / 2;
            float baseline = top + metrics.getBaseline();
            for (int i = 0; i < line.length(); i++) {
                String c = String.valueOf(line.charAt(i));
                // Each character is drawn on its own so it can take its own colour; the paint
                // keeps the last colour set afterwards.
                paint.setColor(colorAt(layout, line, i));
                canvas.drawText(c, x, baseline, paint);
                x += charWidth(paint, layout, line.charAt(i));
            }
            top += lineHeight + layout.lineSpacing;
        }
        return bitmap;
    }

    private static boolean isTurned(TextLayout layout) {
        return layout.rotate == 90 || layout.rotate == 270;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    private static TextMetrics metrics(TextLayout layout, TextPaint paint) {
        return TextRenderUtils.createTextMetrics(layout.content, paint);
    }

    private static int blockHeight(int lines, int lineHeight, int lineSpacing) {
        // Spacing goes only between lines: 3 lines of 16 with spacing 2 give 52, and zero or fewer
        // lines give 0.
        return lines <= 0 ? 0 : lines * lineHeight + (lines - 1) * lineSpacing;
    }

    private static float charWidth(TextPaint paint, TextLayout layout, char c) {
        // letterSpacing is added after every character, the last one included.
        return paint.measureText(String.valueOf(c)) + layout.letterSpacing;
    }

    private static float lineWidth(TextPaint paint, TextLayout layout, CharSequence line) {
        float width = 0;
        for (int i = 0; i < line.length(); i++) {
            width += charWidth(paint, layout, line.charAt(i));
        }
        return width;
    }

    /**
     * The content with a colour span per character taken from fontColors.
     */
    private static CharSequence colored(TextLayout layout) {
        return recolor(layout, layout.content);
    }

    private static CharSequence recolor(TextLayout layout, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (layout.fontColors != null) {
            // Characters past the end of fontColors get no span and draw in fontColor through
            // colorAt.
            for (int i = 0; i < builder.length() && i < layout.fontColors.length; i++) {
                builder.setSpan(new ForegroundColorSpan(layout.fontColors[i]), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    private static int colorAt(TextLayout layout, CharSequence line, int i) {
        if (line instanceof Spanned) {
            // A line from breakLines is a subSequence of the spanned builder and keeps its spans;
            // lines without spans draw in fontColor.
            ForegroundColorSpan[] spans = ((Spanned) line).getSpans(i, i + 1, ForegroundColorSpan.class);
            if (spans.length > 0) {
                return spans[0].getForegroundColor();
            }
        }
        return layout.fontColor;
    }
}
