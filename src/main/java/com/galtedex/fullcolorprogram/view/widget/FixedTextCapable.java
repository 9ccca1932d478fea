/*
 * Contract for views that show a fixed text, covering its content, size, color, whether it is
 * drawn in front, and a visibility query.
 */
package com.galtedex.fullcolorprogram.view.widget;

public interface FixedTextCapable {
	String getFixedText();

	void setFixedText(String fixedText);
	
	boolean isFixedTextFront();
	void setFixedTextFront(boolean front);
	
	boolean isFixedTextVisible();
	
	int getFixedTextSize();
	void setFixedTextSize(int size);
	
	int getFixedTextColor();
	void setFixedTextColor(int color);
}
