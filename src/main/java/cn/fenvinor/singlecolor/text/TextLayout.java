/*
 * Copies a Text widget's styling into public fields at construction. layout then resolves the
 * typeface, fits the font size for single-line text, breaks static text into lines, and measures
 * the total height through TextRenderer. The constructor must run before layout; lines and height
 * are the outputs.
 */
package cn.fenvinor.singlecolor.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import cn.fenvinor.cpplibs.util.TextRenderUtils;
import cn.fenvinor.singlecolor.consts.ContinuousEffectType;
import cn.fenvinor.singlecolor.model.widget.Text;

import com.fenvinor.applibs.common.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TextLayout {
	
	public int effect;
	public String content;
	public String fontName;
	public Typeface typeface;
	public float fontSize;
	public int fontColor;
	public int[] fontColors;
	public int bgColor;
	public boolean bold;
	public boolean italic;
	public boolean underline;
	public int align;
	public int lineCount;
	public int rotate;
	public int letterSpacing;
	public int lineSpacing;
	public boolean transparent;
	public UUID uuid;
	
	// output
	public List<CharSequence> lines;
	public int height;

	public TextLayout(Text text, boolean transparent, boolean monochrome) {
		// Left or right scrolling maps to 1 and upward scrolling to 2; everything else maps to 0.
		// Only effect 0 gets line breaking in layout.
		if (text.effects.effect == ContinuousEffectType.MOVE_LEFT || text.effects.effect == ContinuousEffectType.MOVE_RIGHT) {
			this.effect = 1;
		}
		else if (text.effects.effect == ContinuousEffectType.MOVE_UP) {
			this.effect = 2;
		}
		else {
			this.effect = 0;
		}
		this.content = text.content;
		this.fontName = text.fontName;
		this.fontSize = text.fontSize;
		// Monochrome forces white text and drops the per-character colour array.
		this.fontColor = monochrome ? Color.WHITE : text.fontColor;
		this.fontColors = monochrome ? null : text.fontColors;
		// The widget's background is kept only when the argument is true; otherwise it is fully
		// transparent. The transparent field stores the negation of the argument.
		this.bgColor = transparent ? text.bgColor : Color.TRANSPARENT;
		this.bold = text.bold;
		this.italic = text.italic;
		this.underline = text.underline;
		this.align = text.align;
		this.lineCount = text.lineCount;
		this.rotate = text.rotate;
		this.letterSpacing = text.letterSpacing;
		this.lineSpacing = text.lineSpacing;
		this.transparent = !transparent;
		this.lines = new ArrayList<CharSequence>();
		this.height = 0;
	}
	
	public void layout(Context context, int width, int height) {
		this.typeface = TypefaceManager.getInstance(context).getTypeface(this.fontName);
		// A new random UUID is assigned on every layout call.
		this.uuid = UUID.randomUUID();
		
		// For single-line text, the font size is fitted so the measured text height matches the
		// box height. The height is passed as fitTextSize's targetWidth.
		if (this.lineCount == 1) {
			TextPaint paint = new TextPaint();
			TextRenderer.applyPaint(paint, this);
			this.fontSize = fitTextSize(content, paint, height);
		}
		
		if (this.effect == 0) {
			this.lines = TextRenderer.breakLines(this, width, height);
		}
		
		this.height = TextRenderer.measureHeight(this, width, height);
	}
	
	// binary search for the text size whose measured size is closest to the target
	private static int fitTextSize(String text, Paint paint, int targetWidth) {
		int minSize = 0;
		int maxSize = 400;

		int lastSize = -1;
		while (minSize <= maxSize) {
			int size = (minSize + maxSize) >> 1;
			lastSize = size;
			paint.setTextSize(size);
			// The measured quantity is the text's height from TextRenderUtils metrics, despite the
			// variable name.
			int width = TextRenderUtils.createTextMetrics(text, paint).getHeight();
			if (Math.abs(width - targetWidth) < 2) {
				break;
			}
			else if (width < targetWidth) {
				minSize = size + 1;
			}
			else {
				maxSize = size - 1;
			}
		}
		return lastSize;
	}

}
