/*
 * Bitmap tiling and text measuring helpers. getBitmap cuts one tile from a source bitmap and joins
 * copies of it side by side through bitmapSplice. The other methods measure text width or bounds
 * with a Paint or with a TextView's paint.
 */
package com.fenvinor.applibs.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

public class TextDrawUtils {
    public static Bitmap getBitmap(Bitmap src,int x, int y,
                                   int myWidth, int myHeight,int width,int height) {
        Bitmap tempMap;
        // A zero tile size means no cropping, and the source is returned as it is.
        if (myWidth == 0 || myHeight == 0) {
            tempMap = src;
        } else {
            Bitmap unitMap = Bitmap.createBitmap(src, x, y, myWidth,
                    myHeight);
            // Integer division gives how many whole tiles fit in width. For example, width 250 and
            // myWidth 100 give 2 tiles and a result 200 pixels wide. A count of 0 or 1 returns the
            // single tile.
            int counts = width / myWidth;
            tempMap = unitMap;
            for (int i = 1; i < counts; i++) {
                // Each pass builds a new, wider bitmap from the previous result plus one more
                // tile.
                tempMap = bitmapSplice(tempMap, unitMap);
            }
        }
        return tempMap;
    }
    public static Bitmap bitmapSplice(Bitmap src, Bitmap dest) {
        int width = src.getWidth() + dest.getWidth();
        int height = Math.max(src.getHeight(), dest.getHeight());
        // The result is as wide as both inputs together and as tall as the taller one. ARGB_8888
        // keeps transparency, so the area beside the shorter input stays transparent.
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(dest, src.getWidth(), 0, null);
        return target;
    }

    public static float getSpannableWidth(TextView textView, CharSequence charSequence, int start, int end) {
        TextPaint textPaint = textView.getPaint();
        // Measures the characters from start to end with the TextView's own paint, so its current
        // text size and typeface apply.
        float width = Layout.getDesiredWidth(charSequence, start, end, textPaint);
        return width;
    }

    //通过返回值进行宽度的计算
    public static float roughlyGetTextWidth(Paint paint,String text){
        // measureText returns the advance width, which can differ from the ink bounds that
        // getTextRect reports.
        return paint.measureText(text);
    }
//通过返回Rect对象的方式获取文字边界
    public static Rect getTextRect(Paint paint,String text){
        Rect rect = new Rect();
        // The bounds are measured from the drawing origin on the baseline, so top is usually
        // negative.
        paint.getTextBounds(text,0,text.length(),rect);
        return rect;
    }

    /**
     * 获取文字宽度
     * @param p 字体画笔
     * @param str 字符串
     * @return 宽度
     */
    public static double getTextWidth(Paint p, String str){
        double iRet = 0.0d;
        if (str != null && str.length() > 0){
            int len = str.length();
            float[] widths = new float[len];
            p.getTextWidths(str, widths);
            // Each character width is rounded up before it is added, so the total can exceed
            // measureText. For example, widths 3.2 and 4.1 give 4 + 5 = 9. Null or empty text
            // returns 0.
            for (int j=0; j<len; j++){
                iRet += Math.ceil(widths[j]);
            }
        }
        return iRet;
    }
}
