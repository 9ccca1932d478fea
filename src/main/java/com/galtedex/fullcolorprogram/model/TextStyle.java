/*
 * Records one text span for a Text: its character range, the name of the span class it came from,
 * and the value that class needs (colour, size, Typeface style or alignment). These are persisted
 * as XML attributes. Every field is written on save whatever the style, so each element carries
 * all seven attributes.
 */
package com.galtedex.fullcolorprogram.model;

import android.text.Layout;
import android.text.Layout.Alignment;

import com.fenvinor.applibs.common.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TextStyle extends Node {
    public static final String TAG = "TextStyle";
    /**
     * start and end are character offsets into the owning Text's content, taken from the span's
     * start and end.
     */
    private int start;
    private int end;
    private int color;
    private int fontSize;
    private int fontStyle;
    /**
     * ALIGN_NORMAL is the value for styles that never set an alignment.
     */
    private Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * Empty by default, which getSpannable treats as no span.
     */
    private String style = "";

    public TextStyle() {
        super(TAG);
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // Each number is parsed without a null check, so a missing or non-numeric attribute throws
        // NumberFormatException. style is read as-is and may be null, which getSpannable also
        // skips.
        start = Integer.parseInt(parser.getAttributeValue(null, "start"));
        end = Integer.parseInt(parser.getAttributeValue(null, "end"));
        color = Integer.parseInt(parser.getAttributeValue(null, "color"));
        fontSize = Integer.parseInt(parser.getAttributeValue(null, "fontSize"));
        fontStyle = Integer.parseInt(parser.getAttributeValue(null, "fontStyle"));
        alignment = toLayoutAlignment(Integer.parseInt(parser.getAttributeValue(null,
                "alignment")));
        style = parser.getAttributeValue(null, "style");
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        serializer.attribute(null, "start", Integer.toString(start));
        serializer.attribute(null, "end", Integer.toString(end));
        serializer.attribute(null, "color", Integer.toString(color));
        serializer.attribute(null, "fontSize", Integer.toString(fontSize));
        serializer.attribute(null, "fontStyle", Integer.toString(fontStyle));
        // Alignment is stored by ordinal and mapped back by toLayoutAlignment.
        serializer.attribute(null, "alignment", Integer.toString(alignment.ordinal()));
        XmlUtils.save(serializer, "style", style);
    }

    /**
     * Finds the Alignment constant with the given ordinal, so 0 gives ALIGN_NORMAL. An ordinal
     * outside the enum, such as -1, also falls back to ALIGN_NORMAL instead of throwing.
     */
    private Alignment toLayoutAlignment(int value) {
        Alignment[] values = Alignment.values();
        for (Alignment alignment : values) {
            if (alignment.ordinal() == value) {
                return alignment;
            }
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
