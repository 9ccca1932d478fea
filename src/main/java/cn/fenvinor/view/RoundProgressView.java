/*
 * Draws a circular percentage gauge inside the largest square that fits the view, centred
 * horizontally. Each onDraw recomputes that square and then paints, in order, a translucent
 * backing disk, a full track ring, a progress arc over the track, a filled centre disk, and
 * finally the integer percentage with a smaller "%" sign, so each layer covers the one before. The
 * arc and the text both scale by progress / max, which start at 0.5 and 1, and setProgress stores
 * a new value and requests a redraw.
 */
package cn.fenvinor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;

public class RoundProgressView extends View {
    private Paint paint = new Paint();
    private float progress = 0.5f;
    private float max = 1;
    private int viewWidth;
    private int viewHeight;
    private int offsetX;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.S");

    // 圆环背景颜色
    private int backgroundColor = Color.argb(60, 192, 192, 192);
    // 圆环中间颜色
    private int centerColor = Color.argb(255, 255, 255, 255);
    // 使用此颜色绘制进度
    private int progressColor = Color.argb(255, 255, 255, 0);
    // 使用此颜色绘制没有进度部分
    private int trackColor = Color.argb(100, 255, 255, 255);
    // 圆环线条宽度
    private int strokeWidth = 5;
    // 进度条渐变颜色
    private int[] gradientColors = new int[]{
            0xffffffff,
            0xffff0000,
    };

    /**
     * 进度文字的颜色
     */
    private int textColor = Color.rgb(0x76, 0xB5, 0x42);
    /**
     * 字体的大小
     */
    private float textSize = 65;

    public RoundProgressView(Context context) {
        super(context);
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        System.currentTimeMillis();
        super.onDraw(canvas);

        // Fits a square of the shorter side: a 600 x 400 view gives offsetX = 100 and side 400, so
        // all drawing spans x 100..500.
        viewWidth = getWidth();
        viewHeight = getHeight();
        offsetX = 0;
        if (viewWidth > viewHeight) {
            //   将视图横向居中
            offsetX = (viewWidth - viewHeight) / 2;
            viewWidth = viewHeight;
        } else {
            viewHeight = viewWidth;
        }
        paint.setAntiAlias(true); // 设置画笔的锯齿效果

        // 画背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawArc(new RectF(new Rect(offsetX, 0, viewWidth + offsetX, viewHeight)), 0, 360, true, paint);

        // The ring's box runs from one sixth to five sixths of the side; with side 400, integer
        // division gives marginLine 66, so after the offset the box is 166..430 by 66..330.
        int marginLine = viewWidth / 6;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(trackColor);
        /**
         * 画最外层的大圆环
         */
        // 这里是绘制圆环，并且设置圆环为镂空
        paint.setStyle(Paint.Style.STROKE);
        RectF r = new RectF(new Rect(marginLine + offsetX, marginLine, marginLine * 5 + offsetX, marginLine * 5));
        canvas.drawArc(r, 0, 360, false, paint);    // 绘制圆环
        paint.setColor(progressColor); // 设置进度是progressColor
        // Start angle 90 is the bottom of the circle, since Android angles run clockwise from
        // three o'clock; the sweep is progress / max of 360, so progress 0.5 with max 1 sweeps 180
        // degrees and ends at the top.
        canvas.drawArc(r, 90, progress * 360 / max, false, paint); // 根据进度画圆弧

        /**
         * 画圆圈
         */
        int centerLine = viewWidth / 4;
        paint.setStyle(Paint.Style.FILL); // 实心
        paint.setColor(centerColor); // 中间的颜色是定义好的
        // The centre disk covers the middle half of the square, from one quarter to three quarters
        // of the side, and hides the inner part of the ring area.
        canvas.drawArc(new RectF(new Rect(offsetX + centerLine, centerLine, offsetX + centerLine * 3, centerLine * 3)), 0, 360, false, paint);
        // 画内圈的颜色和字体
        paint.reset();
        paint.setTextSize(textSize); // 设置字体的大小
        paint.setColor(textColor); // 设置字体的颜色
        paint.setStyle(Paint.Style.FILL); // 选用填充方式
        paint.setTextAlign(Paint.Align.CENTER); // 绘制从中心开始
        // Truncates rather than rounds: progress 0.456 with max 1 gives 45.
        int tempProgress = (int) (progress * 100 / max); // 将进度转为整型
        String text = "" + tempProgress; // 先定义字符串
        if (tempProgress != 0 && tempProgress <= 100) {
            // Adding a third of the text size to the baseline roughly centres the digits
            // vertically; nothing is drawn at 0 or above 100.
            canvas.drawText(text, viewWidth / 2 + offsetX, viewHeight / 2 + (textSize / 3), paint);  // 绘制百分比的进度数
        }

        // The width is measured while the paint still has the full text size, which is why this
        // comes before the size change; the "%" then sits 5 px right of the digits' right edge and
        // an eighth of the text size above centre.
        float textWidth = paint.measureText(text);
        paint.setTextSize(textSize / 2);
        if (tempProgress != 0 && tempProgress <= 100) {
            canvas.drawText("%", viewWidth / 2 + offsetX + textWidth / 2 + 5, viewHeight / 2 - (textSize / 8), paint);
        }

        paint.setTextSize(textSize /2); // 设置字体的大小
    }

    public void setMax(float max) {
        // Unlike setProgress this does not invalidate, so a new max shows only on the next redraw;
        // set it before setProgress.
        this.max = max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }
}
