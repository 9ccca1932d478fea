/*
 * Holds one text item as an XML node: its string, line and font settings, vertical alignment and
 * effect type, plus TextStyle children that record rich-text spans. setSpannable breaks an Android
 * Spannable into one TextStyle per span and keeps the plain string in content. getSpannable
 * reverses this, rebuilding spans from the children over content. onSave writes the settings as
 * attributes, with content Base64-encoded and enums stored by ordinal, and onElementStart reads
 * them back. TextStyle children are admitted through isChildNode and newChildNode. playType,
 * byCount, byTime and fileList live in memory only, since neither save nor load touches them.
 */
package com.galtedex.fullcolorprogram.xml.project;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;

import com.galtedex.fullcolorprogram.effect.TextEffectType;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.base.EffectNode;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Text extends EffectNode {

	public static final String TAG = "Text";

	/**
	 * Plain text of the item; it is null until set or loaded, and while it is null getSpannable
	 * returns null.
	 */
	private String content;
	/**
	 * 是否支持换行显示
	 */
	private boolean singleLine = false;
	/**
	 * 多行时，支持的最大行数
	 */
	private int lineCount =1;
	/**
	 * 垂直对齐方式
	 */
	private VerticalAlignStyle verticalAlignStyle = VerticalAlignStyle.ALIGN_CENTER;
	
	/**
	 * 控制支持文字的头、尾
	 */
	private boolean headTail = true;

	/**
	 * 文字字体
	 */
	private String fontFamily = "仿宋";

	
	private PlayType playType = PlayType.COUNT;
	
	// 文字播放次数
	private int byCount = 1;
	
	// 文字播放时间
	private int byTime = 300;

	/**
	 * Saved by ordinal, so reordering the TextEffectType constants changes what previously saved
	 * files load as.
	 */
	private TextEffectType textEffectType = TextEffectType.TRANSLATION_LEFT_TEXT_HEDA_TAIL;
	
	private List<HDFileInfo> fileList;
	
	public Text() {
		super(TAG);
	}

	/**
	 * Only elements named TextStyle become children of this node.
	 */
	@Override
	protected boolean isChildNode(String tag) {
		return TextStyle.TAG.equals(tag);
	}

	/**
	 * Returns a TextStyle whatever the tag; any filtering by name happens in isChildNode alone.
	 */
	@Override
	protected Node newChildNode(String tag) {
		return new TextStyle();
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		// A null content writes no attribute, so a later load leaves content null. Base64 over the
		// platform default charset keeps line breaks and markup characters out of the raw
		// attribute, and the decode in onElementStart uses the same charset.
		if (content != null) {
			serializer.attribute(null, "content",
					Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
		}
		serializer.attribute(null, "singleLine", Boolean.toString(singleLine));
		serializer.attribute(null, "headTail", Boolean.toString(headTail));
		serializer.attribute(null, "lineCount", Integer.toString(lineCount));
		// Stored as the ordinal, so ALIGN_CENTER is written as 1 and mapped back by
		// VerticalAlignStyle.toVerticalAlignStyle.
		serializer.attribute(null, "verticalAlignStyle",Integer.toString(verticalAlignStyle.ordinal()));
		
		serializer.attribute(null, "fontFamily", fontFamily);
		serializer.attribute(null, "textEffectType", Integer.toString(textEffectType.ordinal()));

	}

	@Override
	protected void onElementStart(XmlPullParser parser) {
		super.onElementStart(parser);

		String base64 = parser.getAttributeValue(null, "content");
		if (base64 != null) {
			content = new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
		}
		// Boolean.parseBoolean yields false for a missing attribute, so an element without
		// headTail loads as false rather than the default true.
		singleLine = Boolean.parseBoolean(parser.getAttributeValue(null, "singleLine"));
		headTail = Boolean.parseBoolean(parser.getAttributeValue(null, "headTail"));
		// Integer.parseInt throws NumberFormatException if lineCount is absent, so every saved
		// Text must carry it.
		lineCount = Integer.parseInt(parser.getAttributeValue(null, "lineCount"));
		
		String verticalAlignStyleStr = parser.getAttributeValue(null,"verticalAlignStyle");		
		// When the attribute is absent the default ALIGN_CENTER is kept; an unknown ordinal
		// becomes ALIGN_TOP.
		if (verticalAlignStyleStr != null) {
			verticalAlignStyle = VerticalAlignStyle.toVerticalAlignStyle(Integer.parseInt(verticalAlignStyleStr));
		}
		
		// A missing fontFamily attribute leaves this field null instead of the default font name.
		fontFamily = parser.getAttributeValue(null, "fontFamily");
		
		String textEffectTypeStr =parser.getAttributeValue(null,"textEffectType");		
		if (textEffectTypeStr != null) {
			textEffectType = TextEffectType.toTextEffectType(Integer.parseInt(textEffectTypeStr));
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

	public VerticalAlignStyle getVerticalAlignStyle() {
		return verticalAlignStyle;
	}

	public void setVerticalAlignStyle(VerticalAlignStyle verticalAlignStyle) {
		this.verticalAlignStyle = verticalAlignStyle;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public Spannable getSpannable() {
		// Returns null when there is no content; otherwise each call builds a new builder, so
		// edits to the result don't reach this node until passed to setSpannable.
		Spannable result = null;
		if (content != null) {
			result = new SpannableStringBuilder(content);
			for (int i = 0; i < getChildCount(); i++) {
				// The cast relies on every child being a TextStyle, as newChildNode and
				// setSpannable create.
				TextStyle textStyle = (TextStyle) getChildAt(i);

				String style = textStyle.getStyle();
				
				// Entries with no style name carry no span and are skipped.
				if (style == null || "".equals(style)) {
					continue;
				}
				
				// Names are compared with each span class's simple name, the same string
				// setSpannable stores, so a child with style ForegroundColorSpan rebuilds a
				// foreground colour span. Alignment always covers the whole text, ignoring the
				// saved start and end.
				if (AlignmentSpan.Standard.class.getSimpleName().equals(style)) {
					result.setSpan(new AlignmentSpan.Standard(textStyle.getAlignment()), 0, result.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				if (ForegroundColorSpan.class.getSimpleName().equals(style)) {
					// EXCLUSIVE_INCLUSIVE lets text typed at the span's end extend it, while text
					// inserted at its start stays outside. With content Hello, start 0 and end 3,
					// the span colours Hel.
					result.setSpan(new ForegroundColorSpan(textStyle.getColor()),textStyle.getStart(), textStyle.getEnd(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if (BackgroundColorSpan.class.getSimpleName().equals(style)) {
					result.setSpan(new BackgroundColorSpan(textStyle.getColor()),textStyle.getStart(), textStyle.getEnd(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if (AbsoluteSizeSpan.class.getSimpleName().equals(style)) {
					// The true flag makes fontSize a size in dip rather than pixels.
					result.setSpan(new AbsoluteSizeSpan(textStyle.getFontSize(),true), textStyle.getStart(),textStyle.getEnd(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if (StyleSpan.class.getSimpleName().equals(style)) {
					result.setSpan(new StyleSpan(textStyle.getFontStyle()), textStyle.getStart(), textStyle.getEnd(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if (UnderlineSpan.class.getSimpleName().equals(style)) {
					result.setSpan(new UnderlineSpan(), textStyle.getStart(),textStyle.getEnd(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}
		return result;
	}

	public void setHeadTail(boolean headTail) {
		this.headTail = headTail;
	}

	public boolean isHeadTail() {
		return headTail;
	}

	public PlayType getPlayType() {
		return playType;
	}

	public void setPlayType(PlayType playType) {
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

	public TextEffectType getTextEffectType() {
		return textEffectType;
	}

	public void setTextEffectType(TextEffectType textEffectType) {
		this.textEffectType = textEffectType;
	}

	public List<HDFileInfo> getFileList() {
		return fileList;
	}

	public void setFileList(List<HDFileInfo> fileList) {
		this.fileList = fileList;
	}

	public void setSpannable(Spannable spannable) {
		// Old children are dropped first, so repeated calls replace the styles instead of stacking
		// them.
		if (getChildCount() > 0) {
			removeAllNode();
		}

		// A null or empty input leaves no children and an empty content. getSpannable then returns
		// an empty, unstyled text rather than null.
		if (spannable != null && spannable.length() > 0) {
			
			content = spannable.toString();
			
			// Spans are collected one class at a time, so children are ordered by kind (alignment,
			// foreground, background, size, style, underline) rather than by position, and
			// getSpannable reapplies them in that order.
			AlignmentSpan.Standard[] alignmentSpan = spannable.getSpans(0, spannable.length(), AlignmentSpan.Standard.class);
			for (AlignmentSpan span : alignmentSpan) {
				TextStyle textStyle = new TextStyle();
				textStyle.setStart(spannable.getSpanStart(span));
				textStyle.setEnd(spannable.getSpanEnd(span));
				// The stored simple class name is the key getSpannable matches to choose the span
				// kind.
				textStyle.setStyle(span.getClass().getSimpleName());
				textStyle.setAlignment(span.getAlignment());

				addChild(textStyle);
			}
			
			ForegroundColorSpan[] foregroundColorSpans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
			for (ForegroundColorSpan span : foregroundColorSpans) {
				TextStyle textStyle = new TextStyle();
				textStyle.setStart(spannable.getSpanStart(span));
				textStyle.setEnd(spannable.getSpanEnd(span));
				textStyle.setStyle(span.getClass().getSimpleName());
				textStyle.setColor(span.getForegroundColor());

				addChild(textStyle);
			}
			
			BackgroundColorSpan[] backgroundColorSpans = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
			for (BackgroundColorSpan span : backgroundColorSpans) {
				TextStyle textStyle = new TextStyle();
				textStyle.setStart(spannable.getSpanStart(span));
				textStyle.setEnd(spannable.getSpanEnd(span));
				textStyle.setStyle(span.getClass().getSimpleName());
				textStyle.setColor(span.getBackgroundColor());

				addChild(textStyle);
			}
			
			AbsoluteSizeSpan[] absoluteSizeSpans = spannable.getSpans(0, spannable.length(), AbsoluteSizeSpan.class);
			for (AbsoluteSizeSpan span : absoluteSizeSpans) {
				TextStyle textStyle = new TextStyle();
				textStyle.setStart(spannable.getSpanStart(span));
				textStyle.setEnd(spannable.getSpanEnd(span));
				textStyle.setStyle(span.getClass().getSimpleName());
				textStyle.setFontSize(span.getSize());

				addChild(textStyle);
			}
			
			StyleSpan[] styleSpans = spannable.getSpans(0, spannable.length(), StyleSpan.class);
			for (StyleSpan span : styleSpans) {
				TextStyle textStyle = new TextStyle();
				textStyle.setStart(spannable.getSpanStart(span));
				textStyle.setEnd(spannable.getSpanEnd(span));
				textStyle.setStyle(span.getClass().getSimpleName());
				textStyle.setFontStyle(span.getStyle());

				addChild(textStyle);
			}
			
			
			UnderlineSpan[] underlineSpans = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
			for (UnderlineSpan span : underlineSpans) {
				TextStyle textStyle = new TextStyle();
				textStyle.setStart(spannable.getSpanStart(span));
				textStyle.setEnd(spannable.getSpanEnd(span));
				// Underline has no parameters, so only the range and the name are recorded.
				textStyle.setStyle(span.getClass().getSimpleName());

				addChild(textStyle);
			}
		}else {
			content = "";
		}
	}

}
