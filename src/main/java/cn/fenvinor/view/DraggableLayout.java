/*
 * Lets the user drag any non-group view inside this layout by touch, with a bitmap copy of the
 * view following the finger. A down event picks the first non-group child under the finger, and
 * startDrag takes a snapshot of it, hides the real view and turns on dragging. While dragging,
 * onInterceptTouchEvent keeps the gesture here, each move shifts the copy by the finger's delta,
 * and dispatchDraw paints the copy over the children. Up or cancel shows the view again and calls
 * the listener, whose onDragEnd can still read getDragRect and getDragImage.
 */
package cn.fenvinor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DraggableLayout extends FrameLayout {

    /**
     * Previous event position in this layout's coordinates. It is updated after every event, so
     * the first move after a down measures from the down point.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Top-left of the dragged copy in window coordinates, starting at the target's own window
     * position.
     */
    private float dragX;
    private float dragY;
    private View dragTarget;
    private boolean dragging;
    private Bitmap dragImage;

    /**
     * This layout's window position, taken at drag start and subtracted in dispatchDraw to turn
     * dragX and dragY into local drawing coordinates.
     */
    private float originX;
    private float originY;
    private OnDragListener dragListener;

    public DraggableLayout(@NonNull Context context) {
        super(context);
    }

    public DraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    private void startDrag() {
        int[] position = new int[2];
        dragTarget.getLocationInWindow(position);
        dragX = position[0];
        dragY = position[1];

        getLocationInWindow(position);
        originX = position[0];
        originY = position[1];

        // The snapshot has the target's current look and size. INVISIBLE below keeps the target's
        // layout space, so siblings do not shift while the copy moves.
        dragImage = Bitmap.createBitmap(dragTarget.getWidth(), dragTarget.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dragImage);
        dragTarget.draw(canvas);

        dragging = true;
        invalidate();
        dragTarget.setVisibility(INVISIBLE);
        if (dragListener != null) {
            dragListener.onDragStart(dragTarget);
        }
    }

    private void endDrag() {
        // dragImage and dragTarget are kept after the drag, so the listener and later getters can
        // still use them.
        dragging = false;
        invalidate();
        if (dragTarget == null) {
            return;
        }
        dragTarget.setVisibility(VISIBLE);
        if (dragListener != null) {
            dragListener.onDragEnd(dragTarget);
        }
    }

    /**
     * Window-space bounds of the copy, the same space RectSplitView.putImage takes. For example,
     * dragX 100, dragY 200 and a 50x40 image give (100, 200, 150, 240). A drag must have started
     * so that dragImage exists.
     */
    public RectF getDragRect() {
        return new RectF(dragX, dragY, dragX + dragImage.getWidth(), dragY + dragImage.getHeight());
    }

    public Bitmap getDragImage() {
        return dragImage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, every event is taken away from the children so that moves and the final
        // up reach onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragTarget = findViewAt(x, y);
                if (dragTarget != null) {
                    startDrag();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    dragX += dx;
                    dragY += dy;
                    invalidate();
                }
                break;
        }

        lastTouchX = x;
        lastTouchY = y;

        // Returns true for every action, so this layout keeps getting the rest of the gesture even
        // when no view was hit.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The copy is drawn after the children so it sits on top. For example, window origin (0,
        // 75) with dragX 100 and dragY 200 draws it at (100, 125) here.
        super.dispatchDraw(canvas);

        if (dragging && dragImage != null) {
            canvas.drawBitmap(dragImage, dragX - originX, dragY - originY, null);
        }
    }

    private View findViewAt(float x, float y) {
        // Touch coordinates are local, but the children are tested in window coordinates, so the
        // layout's window offset is added first.
        int[] windowPoint = new int[2];
        getLocationInWindow(windowPoint);
        x += windowPoint[0];
        y += windowPoint[1];
        return findChildViewAt(this, x, y);
    }

    /**
     * Depth-first search in child order. It returns the first non-group view whose window bounds
     * strictly contain the point, so points exactly on an edge miss and a group itself is never
     * returned.
     */
    private View findChildViewAt(ViewGroup parent, float x, float y) {
        View target = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                target = findChildViewAt((ViewGroup) child, x, y);
            } else {
                int[] location = new int[2];
                child.getLocationInWindow(location);
                if (x > location[0] && x < (location[0] + child.getWidth())
                        && y > location[1] && y < (location[1] + child.getHeight())) {
                    target = child;
                }
            }

            if (target != null) {
                break;
            }
        }
        return target;
    }

    public interface OnDragListener {
        void onDragStart(View view);

        void onDragEnd(View view);
    }
}
