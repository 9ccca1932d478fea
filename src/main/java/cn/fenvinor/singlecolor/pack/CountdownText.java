/*
 * Renders the digit and unit glyphs of a countdown, plus an optional caption, into byte lists
 * using a clock font chosen by the line count. mode picks the unit set: 0 gives four CJK
 * characters, 1 the words Day to Second, 2 three colons and a final dot or space; setShowDecimal
 * must be called before load to affect that last symbol. load appends to unitBytes, digits first
 * and units after, and to textBytes, so a second call adds to the earlier output.
 */
package cn.fenvinor.singlecolor.pack;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CountdownText extends TextBitmapEncoder {
	public int glyphWidth = 0; //Unicode键盘字体宽
	public int textWidth = 0; //文本控件的字体宽
	public int dayX = 0;
	public int hourX = 0;
	public int minuteX = 0;
	public int secondX = 0;
	public int digitWidth = 0;
	public int textOffset = 0;
	public List<Byte> unitBytes = new ArrayList<Byte>();
	public List<Byte> textBytes = new ArrayList<Byte>();
	public boolean showDecimal = false;

	public CountdownText(Context context) {
		super(context);
	}

	public void setShowDecimal(Boolean b) {
		this.showDecimal = b;
	}

	public void load(int lineCount, int mode, String text) {
		this.lineCount = lineCount;
		String[] digits = digitSymbols();
		String[] units = unitSymbols(mode);
		List<Byte> digitBytes = new ArrayList<Byte>();
		// This local list shadows the field of the same name until the two are merged after
		// rendering.
		List<Byte> unitBytes = new ArrayList<Byte>();
		// Glyphs are only rendered for line counts up to 36; above that both local lists stay
		// empty and unitBytes gains nothing.
		if (this.lineCount <= 36) {
			ClockFontRenderer renderer = new ClockFontRenderer(context);

			byte[] fileData = renderer.loadFontData(this.lineCount);

			int len = renderer.readFileLength(fileData);
			int w = renderer.readGlyphDataOffset(fileData);
			this.glyphWidth = renderer.readFlags(fileData);

			if (fileData == null) return;

			this.digitWidth = len;
			digitBytes = bitmapsToBytes(renderer.renderLines(digits, fileData, len, len, w, this.glyphWidth, 0xffff0000));

			if (mode == 0) {
				this.dayX = w;
				this.hourX = w;
				this.minuteX = w;
				this.secondX = w;
				unitBytes = bitmapsToBytes(renderer.renderLines(units, fileData, w, len, w, this.glyphWidth, 0xffff0000));
			} else if (mode == 1) {
				// Each English word is rendered separately at its own width; for len 12 that gives
				// 36, 48, 72 and 72.
				this.dayX = len * 3;
				this.hourX = len * 4;
				this.minuteX = len * 6;
				this.secondX = len * 6;
				unitBytes = bitmapsToBytes(renderer.renderLines(new String[]{"Day"}, fileData, this.dayX, len, w, this.glyphWidth, 0xffff0000));
				unitBytes.addAll(bitmapsToBytes(renderer.renderLines(new String[]{"Hour"}, fileData, this.hourX, len, w, this.glyphWidth, 0xffff0000)));
				unitBytes.addAll(bitmapsToBytes(renderer.renderLines(new String[]{"Minute"}, fileData, this.minuteX, len, w, this.glyphWidth, 0xffff0000)));
				unitBytes.addAll(bitmapsToBytes(renderer.renderLines(new String[]{"Second"}, fileData, this.secondX, len, w, this.glyphWidth, 0xffff0000)));
			} else {
				// Mode 2 and any other mode land here; for modes above 2 unitSymbols returns an
				// empty array.
				this.dayX = len;
				this.hourX = len;
				this.minuteX = len;
				this.secondX = len;
				unitBytes = bitmapsToBytes(renderer.renderLines(units, fileData, len, len, w, this.glyphWidth, 0xffff0000));
			}
		}

		this.unitBytes.addAll(digitBytes);
		this.unitBytes.addAll(unitBytes);

		// The caption is rendered only for non-empty text; otherwise textWidth and textOffset keep
		// their previous values.
		if (!TextUtils.isEmpty(text)) {
			this.textWidth = measureTextHeight(this.lineCount);
			this.textOffset = measureTextWidth(text, this.lineCount);

			byte[] bytes = renderTextBitmap(text, this.lineCount, this.textOffset, this.textWidth);
			for (byte b : bytes) {
				textBytes.add(b);
			}
		}
	}

	private String[] digitSymbols() {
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
			"9"
		};
	}

	private String[] unitSymbols(int mode) {
		List<String> units = new ArrayList<>();
		switch (mode) {
			case 0:
				units.add("天");
				units.add("时");
				units.add("分");
				units.add("秒");
				break;
			case 1:
				units.add("Day");
				units.add("Hour");
				units.add("Minute");
				units.add("Second");
				break;
			case 2:
				units.add(":");
				units.add(":");
				units.add(":");
				if (this.showDecimal) {
					units.add(".");
				} else {
					units.add(" ");
				}
				break;
		}
		String[] vals = new String[units.size()];
		for (int i = 0; i < vals.length; i++) {
			vals[i] = units.get(i);
		}
		return vals;
	}
}
