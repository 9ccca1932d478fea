/*
 * Text helpers: one trims trailing newlines, and the other draws text into a scratch bitmap and
 * scans it for the rows its glyphs really occupy, falling back to the font's own metrics when
 * allocation or the scan fails.
 */
package cn.fenvinor.singlecolor.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import cn.fenvinor.cpplibs.util.HBitmapUtils;

public class HTextUtils {

    public static String trimEndNewLine(String text){
        if (text == null || text.length() == 0){
            text = "";
        }else {
            // 去掉末尾的换行
            int length = text.length();
            // Only '\n' is stripped, so "a\n\n" becomes "a", a string of only newlines becomes
            // empty, and '\r' stays.
            while (length > 0 && text.charAt(length - 1) == '\n'){
                --length;
            }
            if (length < text.length()){
                text = text.substring(0, length);
            }
        }
        return text;
    }

    /**
     * 对文本区域的高度进行修正，否则会导致居中显示的时候有偏差
     */
    public static HFontMetrics calculateTextRealMetrics(String text, Paint paint){
        if (text != null){
            // Spaces and newlines are dropped so the measurement covers only characters that draw
            // something.
            text = text.replace(" ", "");
            text = text.replace("\n", "");
        }
        if (TextUtils.isEmpty(text)){
            // With nothing left to draw, a fixed sample string stands in so the scan still
            // reflects the font.
            text = "\u56edlgEQ";
        }
        // 准备数据
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textWidth = paint.measureText(text);
        // Margins are 10% of this height clamped to 10..100 pixels, so a 50-pixel font gets 10
        // above and below, and the width is clamped to 10..1024.
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // 上下扩展的宽度：取高度的10%
        int extendH = (int)Math.min(Math.max(textHeight * 0.10d, 10), 100);
        // 文本宽度
        int bmpWidth = (int)Math.min(Math.max(textWidth, 10), 1024);
        // 文本高度(上和下各加extendH像素)
        int bmpHeight = (int)(textHeight + extendH * 2);
        Bitmap bitmap = null;
        try{
            bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        HFontMetrics result;
        if (null == bitmap)
        {
            result = new HFontMetrics(fontMetrics);
        }
        else
        {
            int baseline = (int)(-fontMetrics.top + extendH);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(text, 0, baseline, paint);
            // 查找区域
            int[] yy = HBitmapUtils.getTopAndBottom(bitmap);
            int realHeight = yy[1] - yy[0];
            // A scanned height under 40% of the font height, or one filling the whole bitmap,
            // counts as a failed scan.
            if (realHeight < textHeight * 0.4f || realHeight >= bmpHeight)
            {
                // 高度异常，应该是算错了，或者查找出错了
                result = new HFontMetrics(fontMetrics);
            }
            else
            {
                // Subtracting the baseline makes the rows baseline-relative like FontMetrics, so
                // rows above it become negative.
                yy[0] -= baseline;
                yy[1] -= baseline;
                result = new HFontMetrics(yy[0], yy[1]);
            }
        }
        return result;
    }


}
