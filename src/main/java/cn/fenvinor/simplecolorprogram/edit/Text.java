/*
 * One block of text in a text area. Font family, effects and TextContent are serialized. The
 * Typeface, the per-line bitmaps and the Spannable are transient, so they read back as null after
 * deserialization, including the list.
 */
package cn.fenvinor.simplecolorprogram.edit;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;

import cn.fenvinor.richeditor.TextContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Text implements Serializable {

	public String fontFamily = "仿宋";

	/**字体和字号*/
	public transient Typeface typeface;

	/**
	 * 每段字的特技效果
	 */
	public Effects effects = new Effects();

	/**
	 * 对应的文字的数据
	 * @see cn.fenvinor.richeditor.TextContent.Line
	 * cn.fenvinor.richeditor.TextContent.Block
	 */
	public TextContent textContent = new TextContent();

    /**
     * 文字绘制的bitmap列表，因为每行一个bitmap，应该是一个list保持行的顺序
     */
    public transient List<Bitmap> latticeBitmaps = new ArrayList<Bitmap>();

    public transient Spannable content;

}
