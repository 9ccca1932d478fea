/*
 * Records one rich-text span of a Text node as an XML element: its character range, the span kind
 * in style, and the one parameter that kind uses (color, fontSize, fontStyle or alignment). onSave
 * writes every field as an attribute and onElementStart parses each one back. Alignment is kept as
 * a Layout.Alignment ordinal.
 */
package com.galtedex.fullcolorprogram.xml.project;

import android.text.Layout.Alignment;

import com.galtedex.fullcolorprogram.xml.Node;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TextStyle extends Node {

	public static final String TAG = "TextStyle";
	/**
	 * 开始位置
	 */
	private int start;
	/**
	 * 结束位置
	 */
	private int end;
	/**
	 * 颜色
	 */
	private int color;
	/**
	 * 字体大小
	 */
	private int fontSize;
	/**
	 * 字体的格式设置
	 */
	private int fontStyle;
	/**
	 * 对齐方式
	 */
	private Alignment alignment = Alignment.ALIGN_NORMAL;

	/**
	 * 样式类型名称
	 */
	private String style = "";

	public TextStyle() {
		super(TAG);
	}

	@Override
	protected void onElementStart(XmlPullParser parser) {
		super.onElementStart(parser);
		// Each numeric attribute goes through Integer.parseInt, which throws NumberFormatException
		// when one is missing. An element must therefore carry all of them, even for span kinds
		// that don't use them.
		start = Integer.parseInt(parser.getAttributeValue(null, "start"));
		end = Integer.parseInt(parser.getAttributeValue(null, "end"));
		color = Integer.parseInt(parser.getAttributeValue(null, "color"));
		fontSize = Integer.parseInt(parser.getAttributeValue(null, "fontSize"));
		fontStyle = Integer.parseInt(parser.getAttributeValue(null, "fontStyle"));
		
		alignment =toLayoutAlignment( Integer.parseInt(parser.getAttributeValue(null, "alignment")));
		// Left null if the attribute is absent; Text.getSpannable skips such entries.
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
		// The ordinal ties saved files to the order of the Layout.Alignment constants.
		serializer.attribute(null, "alignment", Integer.toString(alignment.ordinal()));
		serializer.attribute(null, "style", style);
	}
	
	/**
	 * Linear search by ordinal: 2 gives ALIGN_CENTER, and any index outside the enum falls back to
	 * ALIGN_NORMAL.
	 */
	private Alignment toLayoutAlignment(int index){
		Alignment[] values = Alignment.values();
		
		for (Alignment alignment : values) {
			
			if (alignment.ordinal() == index) {
				return alignment;
			}
		}
		
		return Alignment.ALIGN_NORMAL;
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
