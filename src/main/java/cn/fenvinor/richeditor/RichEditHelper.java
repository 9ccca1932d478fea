/*
 * Converts between an editable Spannable and a serializable TextContent record by flattening six
 * span types (alignment, foreground color, background color, absolute size, style and underline)
 * into TextStyle entries and rebuilding spans from them. convertToTextContent reads each span's
 * range and its one parameter. convertToSpannable reads the entries back through the same
 * class-name keys. The two methods depend on each other's key strings and on which TextStyle field
 * each span type uses.
 */
package cn.fenvinor.richeditor;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

import cn.fenvinor.richeditor.TextContent.TextStyle;

public class RichEditHelper {

    /**
     * 转换Spannable到TextContent
     * Convert Spannable to TextContent
     */
    public static TextContent convertToTextContent(Spannable content) {
        // The returned object is never null; for null or empty input it keeps a null content and
        // the empty list TextContent starts with.
        TextContent mTextContent = new TextContent();
        if (content != null && content.length() > 0) {
            mTextContent.content = content.toString();
            List<TextStyle> styleList = new ArrayList<TextStyle>();

            // Each span type is scanned over the whole text in a fixed order (alignment,
            // foreground, background, size, style, underline), so the list groups records by type
            // rather than by position.
            AlignmentSpan.Standard[] alignSpans =content.getSpans(0, content.length(), AlignmentSpan.Standard.class);
            for (AlignmentSpan.Standard alignSpan : alignSpans) {
                TextStyle textStyle = mTextContent.new TextStyle();
                textStyle.start = content.getSpanStart(alignSpan);
                textStyle.end = content.getSpanEnd(alignSpan);
                // The key is the span class's simple name, which for AlignmentSpan.Standard is
                // just Standard; convertToSpannable matches records with the same getSimpleName
                // calls, so renaming a key on one side breaks the round trip.
                textStyle.style = alignSpan.getClass().getSimpleName();
                textStyle.alignment = alignSpan.getAlignment();
                styleList.add(textStyle);
            }

            ForegroundColorSpan[] colorSpans = content.getSpans(0, content.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan colorSpan : colorSpans) {
                TextStyle textStyle = mTextContent.new TextStyle();
                textStyle.start = content.getSpanStart(colorSpan);
                textStyle.end = content.getSpanEnd(colorSpan);
                textStyle.style = colorSpan.getClass().getSimpleName();
                textStyle.color = colorSpan.getForegroundColor();
                styleList.add(textStyle);
            }

            BackgroundColorSpan[] backgroundSpans = content.getSpans(0, content.length(), BackgroundColorSpan.class);
            for (BackgroundColorSpan backgroundSpan : backgroundSpans) {
                TextStyle textStyle = mTextContent.new TextStyle();
                textStyle.start = content.getSpanStart(backgroundSpan);
                textStyle.end = content.getSpanEnd(backgroundSpan);
                textStyle.style = backgroundSpan.getClass().getSimpleName();
                // Foreground and background records share the color field; only the style key
                // tells them apart when rebuilding.
                textStyle.color = backgroundSpan.getBackgroundColor();
                styleList.add(textStyle);
            }

            AbsoluteSizeSpan[] sizeSpans = content.getSpans(0, content.length(), AbsoluteSizeSpan.class);
            for (AbsoluteSizeSpan sizeSpan : sizeSpans) {
                TextStyle textStyle = mTextContent.new TextStyle();
                textStyle.start = content.getSpanStart(sizeSpan);
                textStyle.end = content.getSpanEnd(sizeSpan);
                textStyle.style = sizeSpan.getClass().getSimpleName();
                textStyle.fontSize = sizeSpan.getSize();
                styleList.add(textStyle);
            }

            StyleSpan[] styleSpans = content.getSpans(0, content.length(), StyleSpan.class);
            for (StyleSpan styleSpan : styleSpans) {
                TextStyle textStyle = mTextContent.new TextStyle();
                textStyle.start = content.getSpanStart(styleSpan);
                textStyle.end = content.getSpanEnd(styleSpan);
                textStyle.style = styleSpan.getClass().getSimpleName();
                textStyle.fontStyle = styleSpan.getStyle();
                styleList.add(textStyle);
            }

            UnderlineSpan[] underlineSpans = content.getSpans(0, content.length(), UnderlineSpan.class);
            for (UnderlineSpan underlineSpan : underlineSpans) {
                TextStyle textStyle = mTextContent.new TextStyle();
                textStyle.start = content.getSpanStart(underlineSpan);
                textStyle.end = content.getSpanEnd(underlineSpan);
                textStyle.style = underlineSpan.getClass().getSimpleName();
                // Underline records carry just the range; the value fields stay at their defaults.
                styleList.add(textStyle);
            }

            mTextContent.textStyleList = styleList;
        }
        return mTextContent;
    }

    /**
     * 转换TextContent为Spannable
     */
    public static Spannable convertToSpannable (TextContent textContent) {
        // Stays null when textContent is null, so callers get null back rather than an empty
        // Spannable.
        Spannable spn = null;
        if (textContent != null) {
            spn = new SpannableStringBuilder(textContent.content != null ? textContent.content : "");
            for (TextStyle style : textContent.textStyleList) {
                if (style.style != null && !"".equals(style.style)) {
                    if (AlignmentSpan.Standard.class.getSimpleName().equals(style.style)) {
                        // Alignment ignores the stored start and end and spans the whole builder,
                        // which already holds all of content, so it always covers the full text.
                        spn.setSpan(new AlignmentSpan.Standard(style.alignment), 0, spn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // Styles starting at 0 use inclusive-inclusive so text typed before the first
                    // character picks them up; others use exclusive-inclusive, so with a color
                    // span over 3..8 a character inserted at 3 is not colored but one inserted at
                    // 8 is.
                    int flag= Spannable.SPAN_INCLUSIVE_INCLUSIVE;
                    if(style.start != 0){
                        flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
                    }
                    if (ForegroundColorSpan.class.getSimpleName().equals(style.style)) {
                        spn.setSpan(new ForegroundColorSpan(style.color), style.start, style.end, flag);
                    }
                    if (BackgroundColorSpan.class.getSimpleName().equals(style.style)) {
                        spn.setSpan(new BackgroundColorSpan(style.color), style.start, style.end, flag);
                    }
                    if (AbsoluteSizeSpan.class.getSimpleName().equals(style.style)) {
                        // The true argument makes the stored size a dip value.
                        spn.setSpan(new AbsoluteSizeSpan(style.fontSize, true), style.start, style.end, flag);
                    }

                    if (StyleSpan.class.getSimpleName().equals(style.style)) {
                        spn.setSpan(new StyleSpan(style.fontStyle), style.start, style.end, flag);
                    }
                    if (UnderlineSpan.class.getSimpleName().equals(style.style)) {
                        spn.setSpan(new UnderlineSpan(), style.start, style.end, flag);
                    }
                }
            }
        }
        return spn;
    }

}
