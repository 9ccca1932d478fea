/*
 * Base for decorations drawn over the program view. It holds the paint, the offset that maps
 * program coordinates into overlay coordinates, the border size and the view size, and it offers
 * helpers for dashed edges and handle markers. Subclasses keep their own bounds in program
 * coordinates and recompute them in updateBounds. setOffset and setSize call updateBounds after
 * storing their values, so a change to either refreshes the bounds before the next draw.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

/**
 * 显示到屏幕上的线/矩形
 */
public abstract class CoverShape {

    protected Paint paint = new Paint();
    protected float offsetX;
    protected float offsetY;
    protected float scale;
    protected float borderSize;
    protected float width;
    protected float height;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        updateBounds();
    }

    public void setSize(float w, float h) {
        width = w;
        height = h;
        updateBounds();
    }

    /**
     * Draws a disc of radius 20, then a second disc at 0.8 of that radius on top, leaving a ring
     * of the first color.
     */
    protected void drawCircleHandle(Canvas canvas, float x, float y) {
        paint.setAntiAlias(true);
        paint.setColor(0xff_ff_ff_ff);
        canvas.drawCircle(x, y, 20f, paint);

        paint.setColor(0xff_33_99_ff);
        canvas.drawCircle(x, y, (float) (20d * 0.8), paint);
    }

    /**
     * Uses the same ring scheme as the circle handle: a square of half-size 18 with an inner
     * square of half-size 14.400001. Corners are rounded only where the API level allows.
     */
    protected void drawSquareHandle(Canvas canvas, float x, float y) {
        paint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= 21) {  // 版本支持时绘制圆角矩形
            paint.setColor(0xff_ff_ff_ff);
            canvas.drawRoundRect(x - 18f, y - 18f, x + 18f, y + 18f,
                    3f, 3f, paint);

            paint.setColor(0xff_33_99_ff);
            canvas.drawRoundRect(x - 14.400001f, y - 14.400001f, x + 14.400001f, y + 14.400001f,
                    3f, 3f, paint);
        } else {
            paint.setColor(0xff_ff_ff_ff);
            canvas.drawRect(x - 18f, y - 18f, x + 18f, y + 18f, paint);

            paint.setColor(0xff_33_99_ff);
            canvas.drawRect(x - 14.400001f, y - 14.400001f, x + 14.400001f, y + 14.400001f, paint);
        }
    }

    /**
     * Only axis-aligned edges are drawn; a segment whose ends differ in both x and y matches
     * neither branch and draws nothing. The paint is set here because the handle helpers change
     * its color.
     */
    protected void drawEdge(Canvas canvas, float x1, float y1, float x2, float y2) {
        paint.setAntiAlias(true);
        paint.setColor(0xff_00_cc_ff);
        paint.setStrokeWidth(3f);

        if (y1 == y2) {
            drawDashedHorizontal(canvas, x1, x2, y1);
        } else if (x1 == x2) {
            drawDashedVertical(canvas, y1, y2, x1);
        }
    }

    private void drawDashedHorizontal(Canvas canvas, float x1, float x2, float y) {
        float WIDTH = 12f, STEP = 8f;
        float length = Math.abs(x2 - x1);
        // Dashes are 12 long with gaps of 8, so a new dash starts every 20. For a 50-long edge,
        // dashes cover 0–12, 20–32 and 40–50, the last one clipped to the edge length. The walk
        // goes from x1 toward x2 in either direction.
        for (float offset = 0f; offset < length; offset = offset + STEP + WIDTH) {
            float length2 = offset + WIDTH;
            if (length2 > length) {
                length2 = length;
            }
            if (x1 < x2) {
                canvas.drawLine(x1 + offset, y, x1 + length2, y, paint);
            } else {
                canvas.drawLine(x1 - offset, y, x1 - length2, y, paint);
            }
        }
    }

    private void drawDashedVertical(Canvas canvas, float y1, float y2, float x) {
        float WIDTH = 12f, STEP = 8.0f;
        float length = Math.abs(y2 - y1);
        for (float offset = 0f; offset < length; offset = offset + STEP + WIDTH) {
            float length2 = offset + WIDTH;
            if (length2 > length) {
                length2 = length;
            }
            if (y1 < y2) {
                canvas.drawLine(x, y1 + offset, x, y1 + length2, paint);
            } else {
                canvas.drawLine(x, y1 - offset, x, y1 - length2, paint);
            }
        }
    }

    protected float distance(float x1, float y1, float x2, float y2) {
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    public abstract void updateBounds();

    public abstract void draw(Canvas canvas);

}
