/*
 * Holds a text area's string with a parallel per-character colour array, packed alignment flags
 * and style fields. The span methods convert between that array and a SpannableStringBuilder with
 * one ForegroundColorSpan per character. The align accessors each edit one half of the packed
 * value and keep the other half.
 */
package cn.fenvinor.singlecolor.model.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.text.TextAlign;

/**
 * Text of a text area. fontColors holds one colour per character of content (null: all
 * fontColor). align keeps the horizontal flag in the low byte and the vertical one in the next
 * (TextAlign). lineCount 1 fits the text to one line, 0 keeps fontSize.
 */
public class Text extends Node {

    public String content = "";
    public String fontName = "宋体";
    public int fontSize = 12;
    public int fontColor = Color.RED;
    public int[] fontColors;
    public int bgColor = Color.TRANSPARENT;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public int align = TextAlign.ALIGN_CENTER | TextAlign.ALIGN_MIDDLE;
    public int lineCount;
    public int rotate;
    public int letterSpacing;
    public int lineSpacing;
    public Effects effects = new Effects();

    public Text() {
    }

    public int getHorizontalAlign() {
        return align & TextAlign.HORIZONTAL_MASK;
    }

    /**
     * Clearing the horizontal bits first keeps the vertical flag; any bits of value outside
     * HORIZONTAL_MASK are dropped.
     */
    public void setHorizontalAlign(int value) {
        align = (align & TextAlign.VERTICAL_MASK) | (value & TextAlign.HORIZONTAL_MASK);
    }

    public int getVerticalAlign() {
        return align & TextAlign.VERTICAL_MASK;
    }

    /**
     * Same masking as setHorizontalAlign, with the two masks swapped.
     */
    public void setVerticalAlign(int value) {
        align = (align & TextAlign.HORIZONTAL_MASK) | (value & TextAlign.VERTICAL_MASK);
    }

    /**
     * The content with one colour span per character.
     */
    public CharSequence getAttributeText() {
        // A null content yields an empty builder with no spans.
        String str = content == null ? "" : content;
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        for (int i = 0; i < str.length(); i++) {
            // getCharColor falls back to fontColor when fontColors is null or shorter than the
            // content.
            builder.setSpan(new ForegroundColorSpan(getCharColor(i)), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Takes the characters and their colour spans; characters without a span get fontColor.
     */
    public void setAttributeText(CharSequence text) {
        content = text == null ? "" : text.toString();
        int[] colors = new int[content.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = fontColor;
        }
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            // Span ranges are clamped to the content; where spans overlap, the one returned later
            // by getSpans wins because it is written last.
            for (ForegroundColorSpan span : spanned.getSpans(0, colors.length, ForegroundColorSpan.class)) {
                int end = Math.min(spanned.getSpanEnd(span), colors.length);
                for (int i = Math.max(spanned.getSpanStart(span), 0); i < end; i++) {
                    colors[i] = span.getForegroundColor();
                }
            }
        }
        fontColors = colors;
    }

    public void setTextColor(int color) {
        fontColor = color;
        fontColors = null;
    }

    public void setTextColor(int color, int start, int end) {
        // The array is rebuilt at the current content length, and indexes outside start..end keep
        // their present colour through getCharColor. Example: content "abcd" with fontColors null,
        // then setTextColor(BLUE, 1, 3), gives {fontColor, BLUE, BLUE, fontColor}.
        int length = content == null ? 0 : content.length();
        int[] colors = new int[length];
        for (int i = 0; i < length; i++) {
            colors[i] = (i >= start && i < end) ? color : getCharColor(i);
        }
        fontColors = colors;
    }

    public int getCharColor(int index) {
        // An index past the array, such as after the content grew, reads fontColor instead of
        // throwing.
        return fontColors != null && index < fontColors.length ? fontColors[index] : fontColor;
    }

    public void setDefaultContent(Context context) {
        // Only a "zh" locale language picks the Chinese placeholder; every other language gets the
        // English one.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        content = "zh".equals(language) ? "请输入" : "Please enter";
    }
}
