/*
 * Renders the digits 0 to 9 and "." from size-specific font data into numberBytes, using
 * ClockFontRenderer. If content is non-empty, it also renders that string through the inherited
 * TextBitmapEncoder methods into textBytes. The public fields hold the results of the last render
 * call.
 */
package cn.fenvinor.singlecolor.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CountLayout extends TextBitmapEncoder {
	
	public int height = 0;
	public int	textWidth = 0;
	public int spacing = 0;
	public int digitWidth = 0;
	public List<Byte> numberBytes = new ArrayList<Byte>();
	public List<Byte> textBytes = new ArrayList<Byte>();
	
	public CountLayout(Context c) {
		super(c);
	}
	
	public void render(int fontSize, String content) {
		// The inherited lineCount field holds the font size here. Both the font data lookup and
		// the text measuring read it.
		this.lineCount = fontSize;
		
		String[] numbers = this.digitStrings();
		
		ClockFontRenderer creater = new ClockFontRenderer(this.context);
		byte[] data = creater.loadFontData(this.lineCount);
		int w = creater.readFileLength(data);
		int h = creater.readGlyphDataOffset(data);
		spacing = creater.readFlags(data);

		// With null data, render returns before any rendering, leaving numberBytes and textBytes
		// unchanged.
		if(data == null){
			return;
		}

		// height takes the readFileLength value, which is also passed as the width argument for
		// each digit cell.
		this.height = w;
		int textColor = (Color.RED & 0x00FFFFFF) | (0xFF << 24);
		// 1、渲染数字
		List<Bitmap> numberBitmaps = creater.renderLines(numbers, data, this.height, w, h, this.spacing, textColor);
		numberBytes = bitmapsToBytes(numberBitmaps);

		//2、渲染文本
		if(!TextUtils.isEmpty(content)){
			// digitWidth receives the measured text height, not a width, and is passed as the last
			// argument of renderTextBitmap.
			this.digitWidth = this.measureTextHeight(this.lineCount);
			this.textWidth = measureTextWidth(content,this.lineCount);
			byte[] bytes = this.renderTextBitmap(content, this.lineCount,textWidth, this.digitWidth);
			for (byte b : bytes) {
				// textBytes is appended to and never cleared, so calling render again adds another
				// copy.
				textBytes.add(b);
			}
		}
	}
	
	private String[] digitStrings() {
		// 11 entries; "." is cell 10.
		String[] res = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "."};
		return res;
	}

}
