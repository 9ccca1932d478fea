/*
 * Dark translucent panel showing a percentage label over a bar along the bottom edge. The bar's
 * length is the progress fraction of the width. setProgress clamps the value, builds the label and
 * measures it once, so onDraw only positions the text and the bar.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LinearPercentProgressView extends View {
    private float progress;
    private String label;
    private int barHeight;
    private Paint textPaint;
    private Paint barPaint;
    private RectF barRect;
    private Rect textBounds;

    public LinearPercentProgressView(Context context) {
        this(context, null);
    }

    public LinearPercentProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearPercentProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(Color.parseColor("#B2000000"));

        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // 5 dp rounded to the nearest pixel; for example, density 2.0 gives 10.
        barHeight = (int) (5 * density + 0.5f);

        barPaint = new Paint();
        barPaint.setColor(Color.parseColor("#FF3399FF"));
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeJoin(Paint.Join.MITER);
        barPaint.setStrokeCap(Paint.Cap.BUTT);

        textPaint = new Paint();
        textPaint.setTextSize(13 * scaledDensity);
        textPaint.setColor(Color.WHITE);

        barRect = new RectF();
        textBounds = new Rect();
    }

    public void setProgress(float progress) {
        this.progress = progress;

        this.progress = progress;
        // Clamped to 0.1..1, so once set the bar is at least a tenth of the width. For example,
        // 0.05 shows 10% and 1.3 shows 100%.
        if (this.progress < 0.1) {
            this.progress = 0.1f;
        }
        if (this.progress > 1) {
            this.progress = 1.0f;
        }

        // The percentage is truncated, so 0.456 reads 45%.
        label = String.valueOf((int)(100 * this.progress)) + "%";

        textPaint.getTextBounds(label, 0, label.length(), textBounds);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Centred horizontally from the measured text width. The baseline sits half the text
        // height below the vertical middle, which roughly centres the glyphs.
        int left = (width - textBounds.width()) / 2;
        int top = (textBounds.height() + height) / 2;
        // Before the first setProgress there is no label and progress is 0, so only the background
        // shows.
        if (label != null) {
            canvas.drawText(label, left, top, textPaint);
        }

        barRect.set(0, height - barHeight, width * progress, height);
        canvas.drawRect(barRect, barPaint);
    }
}
