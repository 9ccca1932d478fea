/*
 * Holds a text item's content and its rich-text styling, and converts between an Android Spannable
 * and a flat list of TextStyle child nodes so both can be written to and read from XML.
 * setSpannable breaks a Spannable into one TextStyle child per span, and getSpannable builds a
 * fresh SpannableStringBuilder from content and those children. onSave and onElementStart persist
 * the scalar settings as attributes, with content Base64-encoded and the enums stored by ordinal.
 * TextStyle children are recognised and created through isChildNode and newChildNode. setSpannable
 * replaces content and children together, so the stored offsets index into the text they were
 * taken from unless setContent later replaces it.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;

import com.galtedex.fullcolorprogram.constant.AlignMode;
import com.galtedex.fullcolorprogram.constant.ScheduleMode;
import com.galtedex.fullcolorprogram.constant.TextScrollEffect;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import com.fenvinor.applibs.common.util.XmlUtils;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Text extends EffectNode {
    public static final String TAG = "Text";
    /**
     * Plain text without span data; null until set or loaded, and set to an empty string rather
     * than null when setSpannable receives nothing.
     */
    private String content;
    private boolean singleLine = false;
    private int lineCount = 1;
    private AlignMode verticalAlignStyle = AlignMode.ALIGN_CENTER;
    private boolean headTail = true;
    /**
     * Default font name, written through XmlUtils.save; loading replaces it with whatever the
     * attribute holds, including null if the attribute is absent.
     */
    private String fontFamily = "仿宋";
    /**
     * playType, byCount and byTime are kept only in memory: neither onSave nor onElementStart
     * reads or writes them, so a newly constructed and loaded Text keeps these defaults.
     */
    private ScheduleMode playType = ScheduleMode.COUNT;
    private int byCount = 1;
    private int byTime = 300;
    private TextScrollEffect textEffectType = TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL;

    /**
     * Not written by onSave or read by onElementStart; it is set and read only through its
     * accessors.
     */
    private List<HDFileInfo> fileList;

    public Text() {
        super(TAG);
    }

    /**
     * The context is not used, so this gives the same result as the public constructor.
     */
    public static Text newInstance(Context context) {
        return new Text();
    }

    @Override
    protected boolean isChildNode(String name) {
        // Accepts only the TextStyle tag; null and empty names are rejected before the comparison.
        return !(name == null || name.equals("")) && TextStyle.TAG.equals(name);
    }

    @Override
    protected Node newChildNode(String name) {
        // Ignores the name, so every child created here is a TextStyle, which the cast in
        // getSpannable relies on.
        return new TextStyle();
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        // Parent attributes are written first; the order does not matter on reading because each
        // attribute is looked up by name.
        super.onSave(serializer);
        // content is skipped when null, so a reload leaves it null; the text goes through Base64
        // so line breaks and characters not allowed in attribute values survive the round trip.
        if (null != content) {
            // Example: "Hi" becomes the bytes 0x48 0x69 and then "SGk=", plus the line terminator
            // that Base64.DEFAULT appends. The platform default charset is used both here and in
            // the decode in onElementStart.
            String encodeStr = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
            serializer.attribute(null, "content", encodeStr);
        }
        serializer.attribute(null, "singleLine", Boolean.toString(singleLine));
        serializer.attribute(null, "headTail", Boolean.toString(headTail));
        serializer.attribute(null, "lineCount", Integer.toString(lineCount));
        // Stored by ordinal, so reordering the AlignMode or TextScrollEffect constants changes the
        // meaning of files already saved.
        serializer.attribute(null, "verticalAlignStyle", Integer.toString(verticalAlignStyle.ordinal()));
        XmlUtils.save(serializer, "fontFamily", fontFamily);
        serializer.attribute(null, "textEffectType", Integer.toString(textEffectType.ordinal()));
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        String encodeStr = parser.getAttributeValue(null, "content");
        if (null != encodeStr) {
            content = new String(Base64.decode(encodeStr.getBytes(), Base64.DEFAULT));
        }
        // A missing boolean attribute parses as false, so headTail loses its true default when the
        // element lacks it.
        singleLine = Boolean.parseBoolean(parser.getAttributeValue(null, "singleLine"));
        headTail = Boolean.parseBoolean(parser.getAttributeValue(null, "headTail"));
        // lineCount has no null check: Integer.parseInt throws NumberFormatException if the
        // attribute is absent or not a number.
        lineCount = Integer.parseInt(parser.getAttributeValue(null, "lineCount"));
        String tempAlign = parser.getAttributeValue(null, "verticalAlignStyle");
        // An absent alignment or effect attribute keeps the current value instead of resetting it.
        if (tempAlign != null) {
            verticalAlignStyle = AlignMode.fromOrdinal(Integer.parseInt(tempAlign));
        }
        fontFamily = parser.getAttributeValue(null, "fontFamily");
        String tempEffect = parser.getAttributeValue(null, "textEffectType");
        if (tempEffect != null) {
            textEffectType = TextScrollEffect.fromOrdinal(Integer.parseInt(tempEffect));
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public AlignMode getVerticalAlignStyle() {
        return verticalAlignStyle;
    }

    public void setVerticalAlignStyle(AlignMode verticalAlignStyle) {
        this.verticalAlignStyle = verticalAlignStyle;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * Returns null only when content is null; empty content yields an empty builder. Each call
     * builds a new object, so edits to the result are not stored until it is passed to
     * setSpannable.
     */
    public Spannable getSpannable() {
        if (content == null) {
            return null;
        }
        Spannable spannable = new SpannableStringBuilder(content);
        // Children are applied in list order, and the cast assumes every child is a TextStyle.
        for (int i = 0; i < getChildCount(); i++) {
            TextStyle textStyle = (TextStyle) getChildAt(i);
            String className = textStyle.getStyle();
            // A child with no style name adds no span.
            if (className == null || "".equals(className)) {
                continue;
            }
            // The name is the simple class name recorded by setSpannable, so
            // AlignmentSpan.Standard matches "Standard". Alignment ignores the stored start and
            // end and covers the whole text, with inclusive flags so text typed at either edge
            // stays aligned.
            if (AlignmentSpan.Standard.class.getSimpleName().equals(className)) {
                spannable.setSpan(new AlignmentSpan.Standard(textStyle.getAlignment()), 0, spannable.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Ranged spans use EXCLUSIVE_INCLUSIVE: text typed at a span's end extends it, and
            // text typed at its start does not. Example: content "Hello" with a
            // ForegroundColorSpan child at start 0 and end 3 colours "Hel".
            if (ForegroundColorSpan.class.getSimpleName().equals(className)) {
                spannable.setSpan(new ForegroundColorSpan(textStyle.getColor()), textStyle.getStart(),
                        textStyle.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (BackgroundColorSpan.class.getSimpleName().equals(className)) {
                spannable.setSpan(new BackgroundColorSpan(textStyle.getColor()), textStyle.getStart(),
                        textStyle.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (AbsoluteSizeSpan.class.getSimpleName().equals(className)) {
                // The size is rebuilt with dip set to true, so the number is read as
                // density-independent pixels.
                spannable.setSpan(new AbsoluteSizeSpan(textStyle.getFontSize(), true), textStyle.getStart(),
                        textStyle.getEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // fontStyle holds the Typeface style int captured from the StyleSpan, such as bold or
            // italic.
            if (StyleSpan.class.getSimpleName().equals(className)) {
                spannable.setSpan(new StyleSpan(textStyle.getFontStyle()), textStyle.getStart(), textStyle.getEnd(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (UnderlineSpan.class.getSimpleName().equals(className)) {
                spannable.setSpan(new UnderlineSpan(), textStyle.getStart(), textStyle.getEnd(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannable;
    }

    public void setHeadTail(boolean headTail) {
        this.headTail = headTail;
    }

    public boolean isHeadTail() {
        return headTail;
    }

    public ScheduleMode getPlayType() {
        return playType;
    }

    public void setPlayType(ScheduleMode playType) {
        this.playType = playType;
    }

    public int getByCount() {
        return byCount;
    }

    public void setByCount(int byCount) {
        this.byCount = byCount;
    }

    public int getByTime() {
        return byTime;
    }

    public void setByTime(int byTime) {
        this.byTime = byTime;
    }

    public TextScrollEffect getTextEffectType() {
        return textEffectType;
    }

    public void setTextEffectType(TextScrollEffect textEffectType) {
        this.textEffectType = textEffectType;
    }

    public List<HDFileInfo> getFileList() {
        return fileList;
    }

    public void setFileList(List<HDFileInfo> fileList) {
        this.fileList = fileList;
    }

    /**
     * Rebuilds content and the TextStyle children from the given text, replacing the whole style
     * list so repeated calls do not pile up children. A null or empty input leaves no children and
     * sets content to an empty string, not null.
     */
    public void setSpannable(Spannable spannable) {
        // remove all original text style.
        if (getChildCount() > 0) {
            removeAllNode();
        }

        if (spannable == null || spannable.length() <= 0) {
            this.content = "";
            return;
        }
        this.content = spannable.toString();
        // getSpans over 0 to len returns every span of each type that overlaps the text. Children
        // are grouped by span type in the order below, not by position in the text. Each child
        // records the runtime class's simple name, which must match a name checked in getSpannable
        // for that span to be restored.
        int len = spannable.length();

        AlignmentSpan[] alignmentSpans = spannable.getSpans(0, len, AlignmentSpan.Standard.class);
        for (AlignmentSpan span : alignmentSpans) {
            TextStyle textStyle = new TextStyle();
            // Alignment spans record their range, but getSpannable later applies them to the whole
            // text.
            textStyle.setStart(spannable.getSpanStart(span));
            textStyle.setEnd(spannable.getSpanEnd(span));
            textStyle.setStyle(span.getClass().getSimpleName());
            textStyle.setAlignment(span.getAlignment());
            addChild(textStyle);
        }

        ForegroundColorSpan[] foreSpans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : foreSpans) {
            TextStyle textStyle = new TextStyle();
            textStyle.setStart(spannable.getSpanStart(span));
            textStyle.setEnd(spannable.getSpanEnd(span));
            textStyle.setStyle(span.getClass().getSimpleName());
            // Colours are ARGB ints stored unchanged.
            textStyle.setColor(span.getForegroundColor());
            addChild(textStyle);
        }

        BackgroundColorSpan[] backSpans = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : backSpans) {
            TextStyle textStyle = new TextStyle();
            textStyle.setStart(spannable.getSpanStart(span));
            textStyle.setEnd(spannable.getSpanEnd(span));
            textStyle.setStyle(span.getClass().getSimpleName());
            textStyle.setColor(span.getBackgroundColor());
            addChild(textStyle);
        }

        AbsoluteSizeSpan[] sizeSpans = spannable.getSpans(0, spannable.length(), AbsoluteSizeSpan.class);
        for (AbsoluteSizeSpan span : sizeSpans) {
            TextStyle textStyle = new TextStyle();
            textStyle.setStart(spannable.getSpanStart(span));
            textStyle.setEnd(spannable.getSpanEnd(span));
            textStyle.setStyle(span.getClass().getSimpleName());
            // Only the size number is kept; getSpannable recreates the span with dip set to true.
            textStyle.setFontSize(span.getSize());
            addChild(textStyle);
        }

        StyleSpan[] boldSpans = spannable.getSpans(0, spannable.length(), StyleSpan.class);
        for (StyleSpan span : boldSpans) {
            TextStyle textStyle = new TextStyle();
            textStyle.setStart(spannable.getSpanStart(span));
            textStyle.setEnd(spannable.getSpanEnd(span));
            textStyle.setStyle(span.getClass().getSimpleName());
            textStyle.setFontStyle(span.getStyle());
            addChild(textStyle);
        }

        // Underline needs no extra value, only its range and name.
        UnderlineSpan[] underSpans = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
        for (UnderlineSpan span : underSpans) {
            TextStyle textStyle = new TextStyle();
            textStyle.setStart(spannable.getSpanStart(span));
            textStyle.setEnd(spannable.getSpanEnd(span));
            textStyle.setStyle(span.getClass().getSimpleName());
            addChild(textStyle);
        }
    }

}
