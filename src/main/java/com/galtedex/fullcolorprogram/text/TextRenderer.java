/*
 * Lays out styled text with Android's DynamicLayout and rasterizes it into bitmaps for a view of
 * width by height. When a line count is given, computeTextSize binary-searches the font size so
 * that many lines fill the height, and per-span sizes are then stripped. splitLines cuts the
 * laid-out text into pages no taller than height, while buildLayout searches for the narrowest
 * width that keeps text on one line for scrolling. The shared TextPaint and cachedTextSize carry
 * typeface and size from one call to the next, so results depend on earlier calls. Finished
 * bitmaps go to a BitmapCallback or, in drawLine, onto a caller's bitmap.
 */
package com.galtedex.fullcolorprogram.text;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.URLSpan;

import com.galtedex.fullcolorprogram.constant.TextScrollEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * 多样化文字渲染引擎，文字的排版、布局、滚动特效均在该类实现。
 */
public class TextRenderer {
    /**
     * Receives each finished bitmap; the render methods invoke it directly before they return,
     * once per page in renderLines.
     */
    public interface BitmapCallback {
        void onRendered(Bitmap bitmap);
    }


    /**
     * Shared by every method, so a typeface or size set in one call stays in effect for later
     * calls that pass a null face or skip sizing.
     */
    private TextPaint paint = new TextPaint();
    /**
     * Zero means no size has been computed yet. The sameLine paths reuse a positive value unless
     * autoSize is set, while the render methods overwrite it whenever maxLines is positive.
     */
    private int cachedTextSize = 0;
    private int backgroundColor = Color.BLACK;

    /**
     * Returns the number of height-tall pages splitLines produces, not the number of text lines,
     * or 0 for empty text or a zero dimension. Without sameLine the paint keeps whatever size an
     * earlier call left.
     */
    public int countLines(CharSequence text, Typeface font, int width, int height, int spacing, boolean sameLine, int maxLines, boolean autoSize) {
        if (text == null || "".contentEquals(text)) {
            return 0;
        }

        if (width == 0 || height == 0) return 0;

        if (paint == null) {
            paint = new TextPaint();
        }

        if (font != null) {
            paint.setTypeface(font);
        }

        CharSequence t = text;

        if (sameLine) {
            // use maxLines to calculate the textSize, reusing the cached one unless forced
            if (autoSize || cachedTextSize <= 0) {
                cachedTextSize = computeTextSize(maxLines, height, font);
            }
            paint.setTextSize(cachedTextSize);
            // Absolute size spans would override the fitted paint size, so they are dropped to
            // keep every line at that size.
            t = stripSizeSpans(t);
        }


        return splitLines(t, width, height).size();
    }

    /**
     * Prepares text for single-line horizontal display by removing links, size spans (when
     * sameLine) and all newlines, then asks buildLayout for the narrowest one-line width. Returns
     * null for empty text, a zero dimension, or when buildLayout finds no width.
     */
    public DynamicLayout createLayout(CharSequence text, Typeface face, int width, int height, boolean sameLine, int maxLines, boolean autoSize, boolean ellipsize) {

        if (text == null || "".equals(text)) {
            return null;
        }

        if (width == 0 || height == 0) {
            return null;
        }

        if (paint == null) {
            paint = new TextPaint();
        }

        if (face != null) {
            paint.setTypeface(face);
        }

        CharSequence t = text;
        t = stripUrlSpans(t);

        if (sameLine) {
            // use maxLines to calculate the textSize, reusing the cached one unless forced
            if (autoSize || cachedTextSize <= 0) {
                cachedTextSize = computeTextSize(maxLines, height, face);
            }
            paint.setTextSize(cachedTextSize);
            t = stripSizeSpans(t);
        }
        // A newline forces a line break at any width, so without this step buildLayout's widening
        // loop could never reach a single line.
        t = removeNewlines(t);

        return buildLayout(t, width, true);

    }

    /**
     * Draws one page of the text, as split by splitLines, onto the caller's banner after filling
     * it with the background color.
     */
    public void drawLine(int lineNum, CharSequence text, Typeface face, int width, int height, int align, boolean sameLine, int maxLines, boolean autoSize, Bitmap banner) {

        if (text == null || "".contentEquals(text)) {
            return;
        }

        if (width == 0 || height == 0) return;

        if (paint == null) {
            paint = new TextPaint();
        }

        if (face != null) {
            paint.setTypeface(face);
        }

        CharSequence t = text;

        if (sameLine) {
            // use maxLines to calculate the textSize, reusing the cached one unless forced
            if (autoSize || cachedTextSize <= 0) {
                cachedTextSize = computeTextSize(maxLines, height, face);
            }
            paint.setTextSize(cachedTextSize);
            t = stripSizeSpans(t);
        }

        List<CharSequence> lines = splitLines(t, width, height);

        // lineNum must lie between 0 and the page count minus one, or List.get throws. A trailing
        // newline is trimmed only when the page is longer than one character, so a page that is
        // just a newline keeps it.
        CharSequence line = lines.get(lineNum);

        // remove any tailing newline in the CharSequence
        if (line.length() > 1 && line.charAt(line.length() - 1) == '\n') {
            line = line.subSequence(0, line.length() - 1);
        }

        DynamicLayout layout = new DynamicLayout(line, paint, width, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        int h = height;
        if (layout.getHeight() > h) {
            h = layout.getHeight();
        }


        Canvas c = new Canvas(banner);

        // Scaling maps the logical width-by-height area onto the banner's pixels. For example, a
        // 128x32 banner with width 64 and height 16 gives a scale of 2 on both axes.
        float scaleW = (float) banner.getWidth() / width;
        float scaleH = (float) banner.getHeight() / height;
        c.scale(scaleW, scaleH, 0, 0);

        c.drawColor(backgroundColor);

        int movebitmap = 0;

        // Here h equals height, so align 1 centres the layout and align 2 puts it at the bottom.
        // Height 32 and layout height 20 with align 1 shift it down by 6; any other align keeps it
        // at the top.
        if (h <= height) {
            if (align == 1) {
                movebitmap = (h - layout.getHeight()) / 2;
            } else if (align == 2) {
                movebitmap = h - layout.getHeight();
            }
            c.translate(0, movebitmap);
        } else {// viewSize 的高度大于 banner 的高度，根据对齐方式取出 drawLine 中显示出来的部分
            // The page is taller than the view, so the canvas moves up to show its middle slice
            // (align 1) or bottom slice (align 2). A layout of 50 in a height of 32 with align 1
            // moves up by 9.
            if (align == 1) {
                movebitmap = (h - height) / 2;
            } else if (align == 2) {
                movebitmap = h - height;
            }
            c.translate(0, -movebitmap);
        }


        layout.draw(c);
    }

    /**
     * Returns the text without AbsoluteSizeSpan, so the paint's text size applies to every
     * character.
     */
    private CharSequence stripSizeSpans(CharSequence text) {
        Spannable s = new SpannableString(text);
        AbsoluteSizeSpan[] spans = s.getSpans(0, s.length(), AbsoluteSizeSpan.class);
        for (AbsoluteSizeSpan span : spans) {
            s.removeSpan(span);
        }
        return s;
    }

    /**
     * Removes URL spans from the text.
     */
    private CharSequence stripUrlSpans(CharSequence text) {
        Spannable s = new SpannableString(text);
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            s.removeSpan(span);
        }
        return s;
    }

    /**
     * Binary-searches font sizes 0 to 2000 for the largest one whose ascent-to-descent height fits
     * the per-line budget e. That budget is height minus the leading between lines, divided by the
     * line count. With height 32, two lines and zero leading, e is 16, so the result is the
     * largest size whose text height is at most 16.
     */
    private int computeTextSize(int lines, int height, Typeface face) {
        Paint p = new Paint();
        if (face != null) {
            p.setTypeface(face);
        }
        int lo = 0;
        int hi = 2000;

        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            p.setTextSize(mid);
            FontMetrics metrics = p.getFontMetrics();
            double textHeight = metrics.descent - metrics.ascent;
            float lineSpacing = metrics.leading;
            double e;
            e = height - lineSpacing * (lines - 1);
            e /= (double) lines * 1;
            // When mid fits with room to spare, mid+1 is probed. If it overflows, mid is the
            // answer; if it fits exactly, mid+1 is; otherwise the search continues upward.
            if (textHeight < e) {
                lo = mid + 1;
                p.setTextSize(lo);
                FontMetrics metrics2 = p.getFontMetrics();
                textHeight = metrics2.descent - metrics2.ascent;
                lineSpacing = metrics2.leading;
                e = height - lineSpacing * (lines - 1);
                e /= (double) lines * 1;
                if (textHeight > e) {
                    // makes it too big, go back
                    return mid;
                } else if (textHeight == e) {
                    return mid + 1;
                }
            } else if (textHeight > e) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Reached only when the search ends without a match, for example when sizes 2000 and 2001
        // both fit.
        return 1;
    }

    /**
     * Lays the whole text out at width and groups consecutive lines into pages whose height fits
     * within height, returning each page as a subsequence of text.
     */
    private List<CharSequence> splitLines(CharSequence text, int width, int height) {
        List<CharSequence> result = new ArrayList<CharSequence>();

        DynamicLayout layout = new DynamicLayout(text, paint, width, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        int lineCount = layout.getLineCount();

        int target = 0;
        for (int i = 0; i < lineCount; i = target + 1) {
            int targetBottom = layout.getLineTop(i) + height;
            target = layout.getLineForVertical(targetBottom);
            // A line taller than height makes the target the start line itself. Stepping forward,
            // then back past the overshoot, leaves that line as its own page, so the loop always
            // advances.
            if (target == i) {
                target = target + 1;
            }
            // Beyond the last line, the last line's bottom and end stand in for the target's.
            int bottom = target >= lineCount ? layout.getLineBottom(target - 1) : layout.getLineBottom(target);
            if (bottom > targetBottom)
                target = target - 1;
            CharSequence line = text.subSequence(layout.getLineStart(i), target >= lineCount ? layout.getLineEnd(target - 1) : layout.getLineEnd(target));
            result.add(line);
        }


        return result;
    }

    /**
     * With multiLine set, returns a layout at the narrowest width found that keeps text on one
     * line, or null when that width is 2 or below or shrinks to 0. Without it, returns a layout
     * widened in whole multiples of width until it holds one line.
     */
    private DynamicLayout buildLayout(CharSequence text, int width, boolean multiLine) {
        if (multiLine) {
            // a single character is measured doubled and laid out at half that width
            if (text.length() == 1) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(text);
                builder.append(text);
                DynamicLayout dynamicLayout = buildLayout(builder, width, true);
                if (dynamicLayout == null) return null;
                return new DynamicLayout(
                        text, paint, dynamicLayout.getWidth() / 2, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            }
        }
        DynamicLayout layout = new DynamicLayout(text, paint, width, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        int lines = layout.getLineCount();
        if (multiLine) {
            text = stripAlignmentSpans(text);
            int target = width;
            // Widening goes in steps of width: text needing 250 pixels with a width of 100 stops
            // at 300.
            while (lines > 1) {
                target += width;
                layout = new DynamicLayout(text, paint, target, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
                lines = layout.getLineCount();
            }
            target = layout.getWidth();

            // In the coarse pass, the code tries removing target/column; if the text still fits on
            // one line the shrink is kept, otherwise column grows for a finer step. The pass ends
            // once column reaches 19 or the step drops to 0 or 1. From 300, removing 150 wraps
            // 250-pixel text, so column becomes 3, and removing 100 then leaves 200.
            int column = 2;
            int newTarget = target / column;
            while (true) { // look for the smallest size that can
                // fit in the current number of columns
                Layout l = new DynamicLayout(text, paint, target - newTarget, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
                if (l.getLineCount() > 1) {
                    column++;
                    newTarget = target / column;
                } else {
                    target = target - newTarget;
                    newTarget = target / column;
                }
                if (!(column < 19 && newTarget != 0 && newTarget != 1)) {
                    break;
                }
            }

            // now shrink it until the text wraps, then use the last width that fit
            if (target > 2) {
                // In the fine pass, the width shrinks one pixel at a time for at most width steps.
                // The first width that wraps stops it, and target+1 is then the last width that
                // fit.
                for (int step = 0; step < width; step++) {
                    if (--target <= 0) {
                        // nothing left to shrink, give up.
                        return null;
                    }
                    Layout l = new DynamicLayout(text, paint, target, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
                    if (l.getLineCount() > 1) {
                        break;
                    }
                }
                return new DynamicLayout(text, paint, target + 1, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            } else {

                return null;
            }
        } else {
            int target = width;
            while (lines > 1) {
                target += width;
                layout = new DynamicLayout(text, paint, target, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
                lines = layout.getLineCount();
            }
            return layout;
        }
    }

    /**
     * Deletes newline characters one at a time through a SpannableStringBuilder, so spans on the
     * remaining characters stay attached; each pass rescans the whole string.
     */
    private CharSequence removeNewlines(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        while (true) {
            int i = builder.toString().indexOf("\n");
            if (i >= 0 && i < builder.length()) {
                builder.delete(i, i + 1);
            } else {
                return builder;
            }
        }
    }

    /**
     * Returns the text without AlignmentSpan, so buildLayout's trial layouts use only their own
     * normal alignment.
     */
    private CharSequence stripAlignmentSpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        AlignmentSpan[] spans = builder.getSpans(0, builder.length(), AlignmentSpan.class);
        for (AlignmentSpan span : spans) {
            builder.removeSpan(span);
        }
        return builder;
    }

    /**
     * Sets the fill color for every later drawLine, renderWithTransition and renderLines call; it
     * defaults to black.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Renders the text into one bitmap for scrolling and passes it to callback. Returns false for
     * empty text, a zero dimension or a failed bitmap allocation, and in those cases callback is
     * not called.
     */
    public boolean renderWithTransition(CharSequence text, Typeface face, int width, int height,
                                        int align, int maxLines, boolean sameLine,
                                        TextScrollEffect transistion, BitmapCallback callback) {
        if (text == null || "".equals(text)) {
            return false;
        }

        if (width == 0 || height == 0) {
            return false;
        }

        if (paint == null) {
            paint = new TextPaint();
        }

        if (face != null) {
            paint.setTypeface(face);
        }

        CharSequence t = text;
        t = stripUrlSpans(t);

        // Unlike the sameLine paths, a positive maxLines always recomputes the size and overwrites
        // cachedTextSize; otherwise the paint keeps its previous size.
        if (maxLines > 0) {
            // we have a fixed max lines, so use it to calculate the textSize
            cachedTextSize = computeTextSize(maxLines, height, face);
            paint.setTextSize(cachedTextSize);
            t = stripSizeSpans(t);
        }

        int horizontalInset = 0;
        DynamicLayout layout;
        t = removeNewlines(t);
        // For right translation, the layout is the view width plus the one-line width and is drawn
        // one view width in, so the bitmap starts with a blank, view-wide gap before the text.
        if (transistion == TextScrollEffect.TRANSLATION_RIGHT_TEXT_HEDA_TAIL && !sameLine) {
            DynamicLayout ly = buildLayout(t, width, true);
            // the text starts one full view width to the right
            horizontalInset = width;
            layout = new DynamicLayout(t, paint,
                    width + (ly == null ? 0 : ly.getWidth()),
                    Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        } else if (transistion == TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL && !sameLine) {
            // Left translation uses the same total width but draws the text at the left edge,
            // leaving the blank gap after it.
            DynamicLayout ly = buildLayout(t, width, true);
            layout = new DynamicLayout(t, paint,
                    width + (ly == null ? 0 : ly.getWidth()),
                    Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        } else {
            // When sameLine is set, the narrowest one-line width is used, falling back to the
            // widened layout if that search gives null. Without sameLine the widened layout is
            // used directly.
            layout = buildLayout(t, width, sameLine);
            if (layout == null) {
                layout = buildLayout(t, width, false);
            }
        }

        // From here on, width is the bitmap width, so the bitmap is as wide as the laid-out text.
        width = layout.getWidth();
        int h = height;
        if (layout.getHeight() > height) {
            h = layout.getHeight();
        }

        int movebitmap = 0;

        Bitmap banner;

        // Catching Throwable also covers allocation errors such as OutOfMemoryError for very wide
        // text.
        try {
            banner = Bitmap.createBitmap(width, h, Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;

        }

        Canvas c = new Canvas(banner);
        c.drawColor(backgroundColor);
        if (h <= height) {
            int v = 0;
            if (align == 1) {
                v = (h - layout.getHeight()) / 2;
            } else if (align == 2) {
                v = h - layout.getHeight();
            }
            c.translate(0, v);
        } else {
            // Taller content is drawn unshifted; a height-tall slice starting at movebitmap is
            // then cut from it instead.
            if (align == 1) {
                movebitmap = (h - height) / 2;
            } else if (align == 2) {
                movebitmap = h - height;
            }
        }
        c.translate(horizontalInset, 0);
        layout.draw(c);

        Bitmap moveb;
        // Crops a height-tall window at movebitmap, so the callback gets a bitmap exactly height
        // tall.
        if (h >= height) {
            try {
                moveb = Bitmap.createBitmap(banner, 0,
                        movebitmap,
                        width, height);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        } else {
            moveb = banner;
        }
        callback.onRendered(moveb);
        return true;
    }

    /**
     * Renders each page from splitLines into its own width-by-height bitmap and passes the pages
     * to callback in order. Returns false at the first failed allocation, after any earlier pages
     * have already been delivered.
     */
    public boolean renderLines(CharSequence text, Typeface face, int width,
                               int height, int align, int maxLines,
                               BitmapCallback callback) {
        if (text == null || "".equals(text)) {
            return false;
        }

        if (width == 0 || height == 0) {
            return false;
        }

        if (paint == null) {
            paint = new TextPaint();
        }

        if (face != null) {
            paint.setTypeface(face);
        }

        CharSequence t = text;
        if (maxLines > 0) {
            // we have a fixed max lines, so use it to calculate the textSize
            cachedTextSize = computeTextSize(maxLines, height, face);
            paint.setTextSize(cachedTextSize);
            t = stripSizeSpans(t);
        }

        List<CharSequence> lines = splitLines(t, width, height);

        // As in drawLine, a trailing newline is trimmed only from pages longer than one character.
        for (CharSequence line : lines) {
            // remove any tailing newline in the CharSequence
            if (line.length() > 1 && line.charAt(line.length() - 1) == '\n') {
                line = line.subSequence(0, line.length() - 1);
            }

            DynamicLayout layout = new DynamicLayout(line, paint, width, Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

            int h = height;
            if (layout.getHeight() > h) {
                h = layout.getHeight();
            }

            Bitmap banner;
            try {
                banner = Bitmap.createBitmap(width, h, Config.ARGB_8888);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;

            }

            Canvas c = new Canvas(banner);
            c.drawColor(backgroundColor);

            // Shorter pages are shifted for alignment before drawing; taller pages are drawn at
            // the top and cropped below.
            if (h <= height) {
                int v = 0;
                if (align == 1) {
                    v = (h - layout.getHeight()) / 2;
                } else if (align == 2) {
                    v = h - layout.getHeight();
                }
                c.translate(0, v);
            }

            layout.draw(c);

            Bitmap moveb;
            int movebitmap = 0;

            // For a page taller than height, the crop takes its middle (align 1) or bottom (align
            // 2); otherwise the crop starts at 0.
            if (h > height) {
                if (align == 1) {
                    movebitmap = (h - height) / 2;
                } else if (align == 2) {
                    movebitmap = h - height;
                }
            }

            try {
                moveb = Bitmap.createBitmap(banner, 0,
                        movebitmap,
                        width, height);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
            callback.onRendered(moveb);
        }

        return true;
    }
}
