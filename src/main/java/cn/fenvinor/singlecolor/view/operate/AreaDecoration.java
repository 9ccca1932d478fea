/*
 * Base for overlays drawn over an area while it is being edited. It stores geometry shared by its
 * subclasses: scale, border size, container size and a drawing offset. Whenever the offset or
 * container size changes it calls the subclass's onRectUpdated, so a new border size is only
 * picked up at the next such call. The drawing helpers share one Paint and set its colour (and,
 * for dashes, its stroke width) on every call, so callers must not rely on earlier paint settings.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

public abstract class AreaDecoration {
    protected float mScale;
    protected float mBorderSize;
    protected float mContainerW;
    protected float mContainerH;
    protected float mXOffset;
    protected float mYOffset;
    protected Paint mPaint = new Paint();

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setBorderSize(float borderSize) {
        mBorderSize = borderSize;
    }

    public void setOffset(float xOffset, float yOffset) {
        mXOffset = xOffset;
        mYOffset = yOffset;
        onRectUpdated();
    }

    public void setContainerSize(float width, float height) {
        mContainerW = width;
        mContainerH = height;
        onRectUpdated();
    }

    public abstract void onRectUpdated();

    public abstract void onDraw(Canvas canvas);

    /**
     * Round handle: a white disc of radius 20 with a blue disc of radius 16 on top, leaving a
     * 4-pixel white ring.
     */
    protected void drawCirclePoint(Canvas canvas, float x, float y) {
        mPaint.setAntiAlias(true);
        float radius = 20f;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, mPaint);
        radius = (float)(radius * 0.8);
        mPaint.setColor(0xFF3399FF);
        canvas.drawCircle(x, y, radius, mPaint);
    }

    /**
     * Square handle 36 pixels across with a blue square 80% of that size inside. The rounded
     * version needs the float-coordinate drawRoundRect from API 21, so older versions get sharp
     * corners.
     */
    protected void drawRectPoint(Canvas canvas, float x, float y) {
        mPaint.setAntiAlias(true);
        float length = 18f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(x - length, y - length, x + length, y + length, 3, 3, mPaint);
            mPaint.setColor(0xFF3399FF);
            length = length * 0.8f;
            canvas.drawRoundRect(x - length, y - length, x + length, y + length, 3, 3, mPaint);

        } else {
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(x - length, y - length, x + length, y + length, mPaint);
            length = length * (float)0.8;
            mPaint.setColor(0xFF3399FF);
            canvas.drawRect(x - length, y - length, x + length, y + length, mPaint);
        }
    }

    /**
     * Only axis-aligned lines are drawn; a line whose ends differ in both x and y draws nothing.
     */
    protected void drawDashLine(Canvas canvas, float startX, float startY,
				     float stopX, float stopY) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFF00CCFF);
        mPaint.setStrokeWidth(3);
        if (startY == stopY) {
            // 水平虚线
            drawHorizontalDashLine(canvas, startX, stopX, startY);

        } else if (startX == stopX) {
            // 垂直虚线
            drawVerticalDashLine(canvas, startY, stopY, startX);
        }
    }

    /**
     * Each dash is 12 units long, and the loop then skips 8 more, so dashes cover 0–12, 20–32,
     * 40–52 and so on from start. The last dash is cut at the line's length, and when stop is left
     * of start the same offsets are subtracted instead of added.
     */
    private void drawHorizontalDashLine(Canvas canvas, float start, float stop,
			     float pos) {
        final float len = 8.0f;
        final float space = 12.0f;
        float length = Math.abs(stop - start);
        float start1;
        float stop1;
        for (float i = 0; i < length; i += len) {
            start1 = i;
            stop1 = i + space;
            if (stop1 > length) {
                stop1 = length;
            }
            if (start < stop) {
                canvas.drawLine(start + start1, pos, start + stop1, pos, mPaint);
            } else {
                canvas.drawLine(start - start1, pos, start - stop1, pos, mPaint);
            }
            i = stop1;
        }
    }

    /**
     * Same dash pattern as the horizontal version, laid along y at column pos.
     */
    private void drawVerticalDashLine(Canvas canvas, float start, float stop,
			     float pos) {
        final float len = 8.0f;
        final float space = 12.0f;
        float length = Math.abs(stop - start);
        float start1;
        float stop1;
        for (float i = 0; i < length; i += len) {
            start1 = i;
            stop1 = i + space;
            if (stop1 > length) {
                stop1 = length;
            }
            if (start < stop) {
                canvas.drawLine(pos, start + start1, pos, start + stop1, mPaint);
            } else {
                canvas.drawLine(pos, start - start1, pos, start - stop1, mPaint);
            }
            i = stop1;
        }
    }

    protected float distanceOf(float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

}
