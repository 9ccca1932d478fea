/*
 * Holds a font's vertical extent as integer offsets from the baseline, with top negative above it,
 * and derives text height and baseline position from them.
 */
package cn.fenvinor.singlecolor.text;

import android.graphics.Paint;

/**
 * 字体信息
 */

public class HFontMetrics {
    public int top; // 用英文符号来表示的时候，top表示上方的间隙
    public int bottom;  // 用英文符号来表示的时候，bottom表示下方的间隙
    public HFontMetrics(int top, int bottom){
        this.top = top;
        this.bottom = bottom;
    }
    public HFontMetrics(Paint.FontMetrics metrics){
        // Adds 0.5, then truncates toward zero, so a top of -12.3 gives -11 and a bottom of 3.6
        // gives 4.
        top = (int)(metrics.top + 0.5f);
        bottom = (int)(metrics.bottom + 0.5f);
    }

    /**
     * 实际的文本高度
     */
    public int getTextHeight(){
        return bottom - top;
    }

    /**
     * 基线点距顶部的距离
     */
    public int getBaseline(){
        return -top;
    }
}
