/*
 * Turns text and style settings into bitmaps one frame at a time. render picks a layout from
 * params.type: 0 cuts one horizontal strip into frameWidth-wide frames, 1 stacks characters in a
 * column cut into frameHeight-tall frames, and 2 and 3 wrap the text into lines and return one
 * bitmap per character of the requested line. When the frame index is out of range, as -1 always
 * is, a layout writes its frame count into params.frameCount and returns null, and getFrameCount
 * relies on this to measure. Every layout first drops newlines with normalizeText and configures a
 * fresh Paint with applyPaint.
 */
package com.galtedex.fullcolorprogram.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.fenvinor.cpplibs.util.HBitmapUtils;
import cn.fenvinor.cpplibs.util.TextMetrics;
import cn.fenvinor.cpplibs.util.TextRenderUtils;

import java.util.ArrayList;
import java.util.List;

public class TextBitmapRenderer {

    /**
     * For a type outside 0-3 nothing is measured, and whatever frameCount params already held is
     * returned.
     */
    public static int getFrameCount(TextParams params) {
        render(params, -1);
        return params.frameCount;
    }

    /**
     * Returns null for an unknown type or an out-of-range index, and for types 0 and 1 also when
     * the bitmap cannot be allocated; for types 2 and 3, individual array slots can be null.
     */
    public static Bitmap[] render(TextParams params, int frameIndex) {
        if (params.type == 0) {
            Bitmap bitmap = renderHorizontal(params, frameIndex);
            if (bitmap != null) {
                return new Bitmap[]{bitmap};
            }
        } else if (params.type == 1) {
            Bitmap bitmap = renderVertical(params, frameIndex);
            if (bitmap != null) {
                return new Bitmap[]{bitmap};
            }
        } else if (params.type == 2) {
            return renderWrapped(params, frameIndex, false);
        } else if (params.type == 3) {
            return renderWrapped(params, frameIndex, true);
        }
        return null;
    }

    private static Bitmap renderHorizontal(TextParams params, int frameIndex) {
        String text = normalizeText(params.text);
        Paint paint = new Paint();
        applyPaint(paint, params);

        // Spacing is added after every character, including the last one.
        float textWidth = paint.measureText(text) + params.spacing * text.length();
        if (params.italic && text.length() > 0) {
            // Italic adds 30% of the last character's width to leave room for its slanted
            // overhang.
            textWidth += paint.measureText(text, text.length() - 1, text.length()) * 0.3f;
        }

        // Example: a textWidth of 250 with a frameWidth of 100 gives 3 frames; empty text gives 0,
        // so every index counts as out of range.
        int frameCount = (int) Math.ceil(textWidth / params.frameWidth);
        if (frameIndex < 0 || frameIndex >= frameCount) {
            params.frameCount = frameCount;
            return null;
        }

        int startLeft = frameIndex * params.frameWidth;
        // Only the last frame is trimmed: in that example, frame 2 starts at 200 and is ceil(250 -
        // 200) = 50 pixels wide.
        int frameWidth = startLeft + params.frameWidth > textWidth ? (int) Math.ceil(textWidth - startLeft) : params.frameWidth;
        int frameHeight = params.frameHeight;

        Bitmap bitmap = createBitmap(frameWidth, frameHeight);
        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Shifting the canvas left lets the loop draw in whole-strip coordinates, so only this
        // frame's slice lands in the bitmap.
        canvas.translate(0 - startLeft, 0);
        TextMetrics metrics = TextRenderUtils.createTextMetrics(text, paint);
        int textHeight = metrics.getHeight();
        float baseline = metrics.getBaseline();
        float top = (canvas.getHeight() - textHeight) / 2.0f;

        float left = 0;
        for (int i = 0; i < text.length(); i++) {
            // Stops once a character would start past the right edge of this frame; characters
            // left of the frame are still drawn and fall outside the bitmap.
            if ((left - startLeft) > frameWidth) break;
            canvas.drawText(text, i, i + 1, left, top + baseline, paint);
            // The next x comes from measuring the whole prefix, not from summing single glyphs;
            // for example, after 3 characters with spacing 2, the prefix width plus 6.
            left = paint.measureText(text, 0, i + 1) + params.spacing * (i + 1);
        }

        return bitmap;
    }

    private static Bitmap renderVertical(TextParams params, int frameIndex) {
        String text = normalizeText(params.text);
        Paint paint = new Paint();
        applyPaint(paint, params);

        TextMetrics metrics = TextRenderUtils.createTextMetrics(text, paint);
        // Here textWidth is the size of one character cell along the column: the metric height
        // plus 2 pixels.
        int textWidth = metrics.getHeight() + 2;
        float textXStart = metrics.getBaseline() + 1;
        // Example: a 30-pixel cell, spacing 2 and 5 characters give 160; with frameHeight 100 that
        // is 2 frames, and the second is truncated to 60 tall.
        float textHeight = (textWidth + params.spacing) * text.length();
        int frameCount = (int) Math.ceil(textHeight / params.frameHeight);
        if (frameIndex < 0 || frameIndex >= frameCount) {
            params.frameCount = frameCount;
            return null;
        }

        int startTop = frameIndex * params.frameHeight;
        int frameWidth = params.frameWidth;
        int frameHeight = startTop + params.frameHeight > textHeight ? (int) (textHeight - startTop) : params.frameHeight;
        Bitmap bitmap = createBitmap(frameWidth, frameHeight);
        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.translate(0, 0 - startTop);

        // Centers the cell horizontally in the frame.
        float left = (canvas.getWidth() - textWidth) / 2.0f;
        float baseline = 0;
        for (int i = 0; i < text.length(); i++) {
            // Stops once a character would start below this frame's bottom edge.
            if ((baseline - startTop) > params.frameHeight) break;
            canvas.drawText(text, i, i + 1, left, baseline + textXStart, paint);
            baseline += textWidth + params.spacing;
        }

        return bitmap;
    }

    private static  Bitmap[] renderWrapped(TextParams params, int frameIndex, boolean vertical) {
        String text = normalizeText(params.text);
        Paint paint = new Paint();
        applyPaint(paint, params);

        // frameWidth is the wrap limit for both orientations, and each wrapped line becomes one
        // frame.
        List<String> lines = wrapLines(paint, text, params.frameWidth, params.italic, vertical);
        int frameCount = lines.size();
        if (frameIndex < 0 || frameIndex >= frameCount) {
            params.frameCount = frameCount;
            return null;
        }

        String line = lines.get(frameIndex);
        Bitmap[] bitmaps = new Bitmap[line.length()];
        // Metrics come from the whole text, so every character bitmap in every line shares one
        // height and baseline.
        TextMetrics textMetrics = TextRenderUtils.createTextMetrics(text, paint);
        int textHeight = textMetrics.getHeight();
        int baseLine = textMetrics.getBaseline();
        for (int i = 0; i < line.length(); i++) {
            bitmaps[i] = renderChar(paint, line, i, textHeight, baseLine, params.italic);
        }

        return bitmaps;
    }

    /**
     * Greedy wrapping, where each character's width comes from computeCharWidth. Horizontally, a
     * character that pushes the running total over the limit ends the line before it and is
     * measured again as the first character of the next line; a character wider than the limit on
     * its own becomes its own line. Example: widths 40, 40, 40 with limit 100 give "ab", then "c".
     * In vertical mode the same scan runs from the end, so the list holds the last chunk of the
     * text first.
     */
    private static List<String> wrapLines(Paint paint, String text, int frameWidth, boolean italic, boolean vertical) {
        ArrayList<String> list = new ArrayList<>();
        if (vertical) {
            int lastPos = text.length();
            float rightWidth = 0;
            for (int i = text.length(); i > 0; i--) {
                float width = paint.measureText(text, i - 1, i);
                width = computeCharWidth(width, italic);
                rightWidth += width;
                if (rightWidth > frameWidth) {
                    if (lastPos == i) {
                        list.add(text.substring(i - 1, lastPos));
                        rightWidth = 0;
                        lastPos = i - 1;
                    } else {
                        list.add(text.substring(i, lastPos));
                        lastPos = i;
                        rightWidth = 0;
                        // Adding 1 cancels the loop's decrement, so character i-1 is measured
                        // again at the start of the new chunk.
                        i += 1;
                    }
                }
            }
            if (lastPos > 0) {
                list.add(text.substring(0, lastPos));
            }
        } else {
            int lastPos = 0;
            float leftWidth = 0;
            for (int i = 0; i < text.length(); i++) {
                float width = paint.measureText(text, i, i + 1);
                width = computeCharWidth(width, italic);
                leftWidth += width;
                if (leftWidth > frameWidth) {
                    if (lastPos == i) {
                        list.add(text.substring(lastPos, i + 1));
                        leftWidth = 0;
                        lastPos = i + 1;
                    } else {
                        list.add(text.substring(lastPos, i));
                        lastPos = i;
                        leftWidth = 0;
                        // Subtracting 1 cancels the loop's increment, so the character that
                        // overflowed is measured again at the start of the new line.
                        i -= 1;
                    }
                }
            }
            if (lastPos < text.length()) {
                list.add(text.substring(lastPos, text.length()));
            }
        }
        return list;
    }

    /**
     * Rounds the width, then adds 30% of it (truncated) for italic or 1 pixel otherwise; for
     * example, 20.4 becomes 20, then 26 if italic or 21 if not.
     */
    private static int computeCharWidth(float charWidth, boolean italic) {
        int width = Math.round(charWidth);
        if (italic) {
            width += (int) (width * 0.3f);
        } else {
            width += 1;
        }
        return width;
    }

    private static Bitmap renderChar(Paint paint, String text, int index, int textHeight, int baseLine, boolean italic) {
        float charWidth = paint.measureText(text, index, index + 1);
        // A glyph measured at zero width still gets a cell, sized by the text height.
        if (charWidth <= 0) {
            charWidth = textHeight;
        }
        // The scratch bitmap is twice the glyph size and the glyph is offset by half its width,
        // leaving room for skew, bold or stroke overhang before it is cropped.
        Bitmap bitmap = createBitmap((int) (charWidth * 2), textHeight * 2);
        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.drawText(text, index, index + 1, charWidth / 2.0f, textHeight / 2 + baseLine, paint);

        // Center the drawn character by its visible bounds in the final bitmap
        int finalWidth = computeCharWidth(charWidth, italic);
        int finalHeight = textHeight + 2;
        Bitmap result = createBitmap(finalWidth, finalHeight);
        if (result == null) {
            return null;
        }

        Rect rect = HBitmapUtils.getRealRect(bitmap);
        // Centers the rect's horizontal span in the final width; for example, finalWidth 21 and a
        // rect from 10 to 30 give (int) ((21 - 20) / 2.0 - 10) = -9.
        int left = (int) ((((float) finalWidth) - (rect.right - rect.left)) / 2.0f - rect.left);
        // Vertical placement centers the whole scratch bitmap, not the rect: with textHeight 30
        // the scratch is 60 tall and the result 32, so top = -14.
        int top = (finalHeight - bitmap.getHeight()) / 2;
        canvas.setBitmap(result);
        canvas.drawBitmap(bitmap, left, top, null);
        return result;
    }

    private static String normalizeText(String text) {
        // Null text becomes empty, which gives zero frames in every layout.
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '\n') {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    private static void applyPaint(Paint paint, TextParams params) {
        paint.setTypeface(params.typeface);
        // Text size never goes below 12.
        paint.setTextSize(Math.max(params.textSize, 12));
        paint.setColor(params.color);
        paint.setUnderlineText(params.underline);
        // Fake bold and skew are applied only when the typeface lacks that style, so
        // params.typeface must be set before rendering.
        if (params.bold && !params.typeface.isBold()) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        if (params.italic && !params.typeface.isItalic()) {
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0);
        }
        if (params.stroke) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Any Throwable, such as a zero width on an empty frame or running out of memory, becomes
     * null; callers treat null as a failed frame.
     */
    private static Bitmap createBitmap(int width, int height) {
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
