/*
 * Drop target divided into one or two areas, each holding one image and an integer type. putImage
 * picks an area by the window-space centre of a dropped rectangle, compared against areas that
 * getSplitAreas also builds in window coordinates. onDraw draws a border, the split line and each
 * image centred in its area in local coordinates. splitMode 1 splits the view into left and right
 * halves, 2 into top and bottom, and any other value leaves one whole area.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

//RectSplitView 分区项控件
public class RectSplitView extends View {
    private static final int SPLIT_MODE_VERTICAL = 1;
    private static final int SPLIT_MODE_HORIZONTAL = 2;
    private Paint linePaint = new Paint();
    /**
     * Indexed like the areas: 0 is left or top and 1 is right or bottom. Only index 0 is used with
     * a single area.
     */
    private Bitmap[] bitmaps = new Bitmap[2];
    /**
     * -1 marks an empty area. putImage and reset keep this array in step with bitmaps.
     */
    private int[] types = new int[]{-1, -1};
    private int[] splitOffsets = new int[]{0, 0};
    private int splitMode; //1 vertical 2 horizontal
    private int lineColor;

    public RectSplitView(Context context) {
        super(context);
    }

    public RectSplitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSplitMode(int splitMode) {
        // Existing images and types stay in their slots; in single-area mode slot 1 is simply not
        // drawn.
        this.splitMode = splitMode;
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /** Empties every area. */
    public void reset() {
        bitmaps = new Bitmap[2];
        types = new int[]{-1, -1};
        invalidate();
    }

    /**
     * Puts the dropped image, with its area type, into the area under the centre of windowRect
     * (window coordinates); a drop outside every area is ignored.
     */
    public void putImage(RectF windowRect, Bitmap bitmap, int type) {
        Rect[] areas = getSplitAreas();
        for (int i = 0; i < areas.length; i++) {
            // Rect.contains includes only the left and top edges, so a centre exactly on the split
            // line lands in the right or bottom area. Example: a view at window (0, 100) sized
            // 400x300 in vertical mode has areas (0,100,200,400) and (200,100,400,400), so a
            // centre of (250, 200) fills slot 1.
            if (areas[i].contains((int) windowRect.centerX(), (int) windowRect.centerY())) {
                // A later drop on the same area replaces its image and type.
                bitmaps[i] = bitmap;
                types[i] = type;
                invalidate();
                return;
            }
        }
    }

    /** Area type put into area index, -1 when it has none. */
    public int getType(int index) {
        // Out-of-range indexes also give -1, so callers can test both slots whatever the mode.
        return index >= 0 && index < types.length ? types[index] : -1;
    }

    private Rect[] getSplitAreas() {
        int[] position = new int[2];
        getLocationInWindow(position);
        int x = position[0];
        int y = position[1];

        int width = getWidth();
        int height = getHeight();

        if (splitMode == SPLIT_MODE_VERTICAL) {
            // Halves use integer division, so with an odd width the right area is one pixel wider.
            Rect leftRect = new Rect(x, y, x + width / 2, y + height);
            Rect rightRect = new Rect(x + width / 2, y, x + width, y + height);
            return new Rect[]{leftRect, rightRect};
        } else if (splitMode == SPLIT_MODE_HORIZONTAL){
            Rect topRect = new Rect(x, y, x + width, y + height / 2);
            Rect bottomRect = new Rect(x, y + height / 2, x + width, y + height);
            return new Rect[]{topRect, bottomRect};
        } else {
            Rect wholeRect = new Rect(x, y, x + width, y + height);
            return new Rect[]{wholeRect};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        linePaint.setColor(lineColor);
        // Each border line is 2 px wide and centred on the view edge, so half of it falls outside
        // the canvas.
        linePaint.setStrokeWidth(2);

        canvas.drawLine(0, 0, width, 0, linePaint);
        canvas.drawLine(width, 0, width, height, linePaint);
        canvas.drawLine(width, height, 0, height, linePaint);
        canvas.drawLine(0, height, 0, 0, linePaint);

        if (splitMode == SPLIT_MODE_VERTICAL) {
            canvas.drawLine(width / 2, 0, width / 2, height, linePaint);

            if (bitmaps[0] != null) {
                // Integer arithmetic happens before the float conversion. Width 400 and a 150 px
                // bitmap give (200 - 150) / 2 = 25, and the right half adds 200 for 225.
                float contentX = (width / 2 - bitmaps[0].getWidth()) / 2;
                float contentY = (height - bitmaps[0].getHeight()) / 2;
                canvas.drawBitmap(bitmaps[0], contentX, contentY, null);
            }

            if (bitmaps[1] != null) {
                float contentX = (width / 2 - bitmaps[1].getWidth()) / 2 + width / 2;
                float contentY = (height - bitmaps[1].getHeight()) / 2;
                canvas.drawBitmap(bitmaps[1], contentX, contentY, null);
            }
        } else if (splitMode == SPLIT_MODE_HORIZONTAL) {
            canvas.drawLine(0, height / 2, width, height / 2, linePaint);
            if (bitmaps[0] != null) {
                float contentX = (width - bitmaps[0].getWidth()) / 2;
                float contentY = (height / 2 - bitmaps[0].getHeight()) / 2;
                canvas.drawBitmap(bitmaps[0], contentX, contentY, null);
            }

            if (bitmaps[1] != null) {
                float contentX = (width - bitmaps[1].getWidth()) / 2;
                float contentY = (height / 2 - bitmaps[1].getHeight()) / 2 + height / 2;
                canvas.drawBitmap(bitmaps[1], contentX, contentY, null);
            }
        } else {
            if (bitmaps[0] != null) {
                float contentX = (width - bitmaps[0].getWidth()) / 2;
                float contentY = (height - bitmaps[0].getHeight()) / 2;
                canvas.drawBitmap(bitmaps[0], contentX, contentY, null);
            }
        }
    }
}
