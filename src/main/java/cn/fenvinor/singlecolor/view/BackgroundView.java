/*
 * Paints an area's background. render() hands the Background model, the size, the display scale
 * and the color level to a BackgroundDrawer, and onDraw stretches the drawer's bitmap over the
 * whole view. When the background is null or disabled, or no usable bitmap is available, the view
 * fills solid black instead. setModel and setSize must come before render, because render reads
 * both.
 */
package cn.fenvinor.singlecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.view.clock.BackgroundDrawer;

@SuppressLint("ViewConstructor")
public class BackgroundView extends View {


    private Background background;
    private Paint paint = new Paint();
    private Rect rect = new Rect();

    private BackgroundDrawer renderer;
    /**
     * Width and height are in model units as given to setSize, not pixels, and stay 0 until
     * setSize is called.
     */
    private int width;
    private int height;
    private DisplayParams scaleSource;

    public Background getModel() {
        return background;
    }

    public void setModel(Background model) {
        this.background = model;
    }

    public BackgroundView(Context context, @NonNull DisplayParams scaleSource) {
        super(context);
        this.scaleSource = scaleSource;
        renderer = new BackgroundDrawer();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean handleChange(Object object) {
        // Reference comparison: only this exact Background instance triggers a re-render.
        if (background == object) {
            render();
            return true;
        }
        return false;
    }

    public void render() {
        // With no model, render does nothing and onDraw falls back to the black fill.
        if (background == null) {
            return;
        }

        Log.d("BackgroundView", "onUpdateData::");
        float scale = scaleSource.getScale();
        int level = scaleSource.getColorLevel();
        // The drawer is updated here, and invalidate makes onDraw fetch the result.
        renderer.update(background, width, height, scale, level);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null && background.enable) {
            Bitmap bitmap = renderer.render();
            if (bitmap != null && !bitmap.isRecycled()) {
                rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
                // A null source rectangle takes the whole bitmap, which is stretched to the view
                // size whatever the bitmap's own dimensions are.
                canvas.drawBitmap(bitmap, null, rect, null);
            } else {
                drawFill(canvas);
            }
            // Calling invalidate from inside onDraw schedules another frame. An enabled background
            // therefore redraws continuously, and the drawer can return a new frame each time.
            invalidate();
        } else {
            drawFill(canvas);
        }
    }

    private void drawFill(Canvas canvas) {
        rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

}
