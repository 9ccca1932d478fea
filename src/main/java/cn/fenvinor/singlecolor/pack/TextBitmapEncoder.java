/*
 * Renders text in one typeface into 1-bit, row-packed byte arrays through BitmapPacker.encodeRows.
 * Text is drawn in red on a transparent canvas, because encodeRows with RGB 0 and colorDepth 1
 * reads only the red channel. It sets a bit wherever red is at least 128. Widths are padded to a
 * multiple of 8 before packing.
 */
package cn.fenvinor.singlecolor.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;

import com.fenvinor.applibs.common.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

public class TextBitmapEncoder {

    public Context context;
    private Typeface typeface;
    public int lineCount;

    public TextBitmapEncoder(Context context) {
        this.context = context;
        typeface = TypefaceManager.getInstance(context).getTypeface("宋体");
    }

    protected int measureTextHeight(int textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);//抗锯齿（让字体边缘光滑）
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height is descent minus ascent, rounded to the nearest pixel.
        return (int) (fm.descent - fm.ascent + 0.5);
    }

    protected int measureTextWidth(String text, int textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);//抗锯齿（让字体边缘光滑）
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return (int) (paint.measureText(text) + 0.5);
    }

    /**
     * Concatenates each bitmap's packed bytes, in list order, into one boxed list.
     */
    protected List<Byte> bitmapsToBytes(List<Bitmap> list) {
        List<Byte> bytes = new ArrayList<>();

        for (Bitmap bitmap : list) {
            byte[] data = bitmapToBytes(bitmap);
            for (byte b : data) {
                bytes.add(b);
            }

        }
        return bytes;
    }

    /**
     * Returns an empty array for a non-positive size. Otherwise the result holds height rows of
     * ceil(width/8) bytes each.
     */
    protected byte[] renderTextBitmap(String text, int textSize, int width, int height) {
        if (width <= 0 || height <= 0) {
            return new byte[]{};
        }
        SpannableString ss = new SpannableString(text);
        // Horizontal centering comes from this span; the layout's own alignment stays
        // ALIGN_NORMAL.
        AlignmentSpan alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        ss.setSpan(alignmentSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.RED);

        DynamicLayout myStaticLayout =
                new DynamicLayout(ss, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

        int yN = 0;
        int canvasHeight = height;
        int canvasWidth = width;

        // Text taller than the target gets a canvas of its full height, and the middle height rows
        // are cut out. For example, a 50-row layout with height 32 gives yN = 9, keeping rows 9 to
        // 40.
        if (myStaticLayout.getHeight() > height) {
            canvasHeight = myStaticLayout.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        if (canvasHeight <= height) {
            // Shorter text is shifted down by half the spare rows to center it vertically.
            canvas.translate(0, (canvasHeight - myStaticLayout.getHeight()) / 2);
        } else {
            yN = (canvasHeight - height) / 2;
        }
        myStaticLayout.draw(canvas);
        bitmap = Bitmap.createBitmap(bitmap, 0, yN, canvasWidth, height);
        return bitmapToBytes(bitmap);
    }

    private byte[] bitmapToBytes(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int m = 8;
        // A width of 20 is padded to 24; the extra columns stay transparent, so their bits are 0.
        if (w % 8 != 0) {
            w += m - (w % m);
        }
        if (w != bitmap.getWidth()) {
            Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = newBitmap;
        }
        return BitmapPacker.encodeRows(bitmap, 0, 1, null);
    }
}
