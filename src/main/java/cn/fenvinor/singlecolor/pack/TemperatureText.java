/*
 * Renders a temperature display's glyphs from a clock font chosen by the line count: a digit row
 * whose last three entries are a minus sign, a space and a dot, three unit symbols, and up to two
 * optional captions. digitBytes and unitBytes are replaced on each load, while the two caption
 * lists are appended to.
 */
package cn.fenvinor.singlecolor.pack;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TemperatureText extends TextBitmapEncoder {
	public int width = 0; //数字宽度
	public int height = 0; //单位高
	public int dotWidth = 0; //.字宽
	public int textOffset = 0;
	public int secondTextOffset = 0;
	public List<Byte> unitBytes = new ArrayList<Byte>();
	public List<Byte> digitBytes = new ArrayList<Byte>();
	public List<Byte> firstTextBytes = new ArrayList<Byte>();
	public List<Byte> secondTextBytes = new ArrayList<Byte>();

	public TemperatureText(Context context) {
		super(context);
	}

	public void load(int lineCount, String firstText, String secondText) {
		this.lineCount = lineCount;

		String[] units = unitSymbols();
		String[] digits = digitSymbols();

		ClockFontRenderer renderer = new ClockFontRenderer(context);
		byte[] fileData = renderer.loadFontData(this.lineCount);

		int len = renderer.readFileLength(fileData);
		int w = renderer.readGlyphDataOffset(fileData);
		this.dotWidth = renderer.readFlags(fileData);

		if (fileData == null) return;

		this.width = len;
		this.height = w;
		// Digits are rendered at width len and units at width w, the value kept in height.
		this.digitBytes = bitmapsToBytes(renderer.renderLines(digits, fileData, this.width, len, this.height, this.dotWidth, 0xffff0000));

		this.height = w;
		this.unitBytes = bitmapsToBytes(renderer.renderLines(units, fileData, this.height, len, this.height, this.dotWidth, 0xffff0000));

		// Both captions share one text height, and each is measured for its own width.
		int textHeight = measureTextHeight(this.lineCount);
		if (!TextUtils.isEmpty(firstText)) {
			this.textOffset = measureTextWidth(firstText, this.lineCount);
			byte[] bytes = renderTextBitmap(firstText, this.lineCount, this.textOffset, textHeight);
			for (byte b : bytes) {
				this.firstTextBytes.add(b);
			}
		}

		if (!TextUtils.isEmpty(secondText)) {
			this.secondTextOffset = measureTextWidth(secondText, this.lineCount);
			byte[] bytes = renderTextBitmap(secondText, this.lineCount, this.secondTextOffset, textHeight);
			for (byte b : bytes) {
				this.secondTextBytes.add(b);
			}
		}
	}

	private String[] unitSymbols() {
		return new String[] {
			"℃",
			"℉",
			"% "
		};
	}

	private String[] digitSymbols() {
		// Order sets each glyph's position in digitBytes: 0 to 9 map to themselves, followed by
		// minus, space and dot.
		return new String[] {
			"0",
			"1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
			"9",
			"-",
			" ",
			"."
		};
	}
}
