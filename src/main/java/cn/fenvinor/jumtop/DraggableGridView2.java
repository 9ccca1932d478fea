/*
 * Drags one grid cell at a time through a small state machine. The host wires setDraggingView,
 * setDeletePosition and the two listeners before startEditMode, which snapshots the cell into the
 * overlay and sets editMode. onTouchEvent then moves hoverBounds with the finger, reorders the
 * adapter through moveTo and arms edge timers through checkEdges. Up or cancel goes through
 * endDrag, which may animate the overlay back over the cell, and finishDrag, which hands the end
 * point to the drag listener or calls stopEditMode.
 */
package cn.fenvinor.jumtop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * One page of the program grid. After startEditMode (a long press) the pressed cell follows the
 * finger, drawn in the shared DraggingView; passing over another cell moves the item there;
 * holding it at the left or right edge asks for the neighbouring page; letting go ends the drag
 * with the window position, which the page compares with the delete area.
 */
public class DraggableGridView2 extends GridView {

    /**
     * onDragEnded receives raw screen coordinates, not coordinates in this view.
     */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);

        void onDragEnded(float x, float y);
    }

    /**
     * Fired when the finger has stayed in the left or right tenth of the grid for EDGE_DELAY; a
     * further move in the band arms it again.
     */
    public interface OnStopAtEdgeListener {
        void onStopAtLeft();

        void onStopAtRight();
    }

    private static final int EDGE_DELAY = 500;

    private DraggingView draggingView;
    private OnDragListener dragListener;
    private OnStopAtEdgeListener edgeListener;
    /**
     * Raw screen x that the release point is compared with in endDrag.
     */
    private int deletePosition;
    private boolean editMode;
    private boolean touchEnded;
    private int draggingPosition = INVALID_POSITION;
    /**
     * Hover cell rectangle in this grid's coordinates; the overlay shifts it by the offset set in
     * startEditMode.
     */
    private final Rect hoverBounds = new Rect();
    private float lastX;
    private float lastY;
    /**
     * False until the first move after a pick-up, so that move only records lastX and lastY
     * instead of jumping by a stale delta.
     */
    private boolean hasLast;
    /**
     * The pending edge callback, or null; at most one is posted at a time.
     */
    private Runnable edgeTask;

    public DraggableGridView2(Context context) {
        super(context);
    }

    public DraggableGridView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDraggingView(DraggingView draggingView) {
        this.draggingView = draggingView;
    }

    public void setDeletePosition(int deletePosition) {
        this.deletePosition = deletePosition;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setOnStopAtEdgeListener(OnStopAtEdgeListener listener) {
        this.edgeListener = listener;
    }

    /** Picks up the cell at position; it then follows the finger until it is let go. */
    public void startEditMode(int position) {
        // Children are indexed from the first visible row, so a position scrolled out of view
        // gives null and no drag starts.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        editMode = true;
        touchEnded = false;
        // the rest of the gesture drags the cell: the pager around the page may not take it
        getParent().requestDisallowInterceptTouchEvent(true);
        hasLast = false;
        draggingPosition = position;
        if (draggingView != null) {
            int[] grid = new int[2];
            int[] overlay = new int[2];
            getLocationInWindow(grid);
            draggingView.getLocationInWindow(overlay);
            // Translates grid coordinates into the overlay's: with the grid at (0, 200) in the
            // window and the overlay at (0, 0), the offset is (0, 200).
            draggingView.setOffset(grid[0] - overlay[0], grid[1] - overlay[1]);
            // Bitmap.createBitmap rejects zero sizes, hence the minimum of 1 for a cell not yet
            // measured.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, cell.getWidth()), Math.max(1, cell.getHeight()),
                    Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(bitmap));
            hoverBounds.set(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
            draggingView.setHoverCell(new BitmapDrawable(getResources(), bitmap));
            draggingView.setBounds(hoverBounds);
        }
        // INVISIBLE, not GONE, so the cell keeps its slot while the overlay draws its picture.
        cell.setVisibility(INVISIBLE);
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    /** Leaves edit mode and shows every cell again. */
    public void stopEditMode() {
        editMode = false;
        draggingPosition = INVALID_POSITION;
        cancelEdgeTask();
        if (draggingView != null) {
            draggingView.hideHoverCell();
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }

    /** Ignores the rest of the current gesture (the drag went on on another page). */
    public void endTouchEvents() {
        touchEnded = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnded) {
            // A new gesture clears the flag; every other event of the old gesture is consumed
            // unhandled.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchEnded = false;
            } else {
                return true;
            }
        }
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (hasLast) {
                    // Each step is truncated to whole pixels: a move from x 10.0 to 12.7 shifts
                    // the cell by 2.
                    hoverBounds.offset((int) (event.getX() - lastX), (int) (event.getY() - lastY));
                    if (draggingView != null) {
                        draggingView.setBounds(hoverBounds);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                hasLast = true;
                moveTo(pointToPosition((int) event.getX(), (int) event.getY()));
                checkEdges(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(event.getRawX(), event.getRawY());
                return true;
            default:
                return true;
        }
    }

    private void moveTo(int position) {
        BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
        // Skips gaps between cells, the item's own slot and slots past the adapter's end; the
        // adapter must be a BaseDynamicGridAdapter.
        if (position == INVALID_POSITION || position == draggingPosition || position >= adapter.getCount()) {
            return;
        }
        Object item = adapter.getItem(draggingPosition);
        // Removing then inserting shifts the items in between: dragging from 1 to 4 moves the
        // items at 2, 3 and 4 to 1, 2 and 3.
        adapter.remove(draggingPosition);
        adapter.add(position, item);
        int old = draggingPosition;
        draggingPosition = position;
        // Lays the children out at once so they match the new order before the new slot is hidden.
        layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i + getFirstVisiblePosition() == position ? INVISIBLE : VISIBLE);
        }
        if (dragListener != null) {
            dragListener.onDragPositionsChanged(old, position);
        }
    }

    private void checkEdges(float x) {
        // Each side band is a tenth of the width: on a 1000 px grid, x below 100 is left and above
        // 900 is right.
        final boolean left = x < getWidth() / 10f;
        final boolean right = x > getWidth() * 9 / 10f;
        if (!left && !right) {
            cancelEdgeTask();
            return;
        }
        // An armed timer keeps running while the finger stays in a band; no timer is armed without
        // a listener.
        if (edgeTask != null || edgeListener == null) {
            return;
        }
        edgeTask = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback so a following move in the band can arm a new timer;
                // left was fixed when this task was built.
                edgeTask = null;
                if (left) {
                    edgeListener.onStopAtLeft();
                } else {
                    edgeListener.onStopAtRight();
                }
            }
        };
        postDelayed(edgeTask, EDGE_DELAY);
    }

    private void cancelEdgeTask() {
        if (edgeTask != null) {
            removeCallbacks(edgeTask);
            edgeTask = null;
        }
    }

    private void endDrag(final float x, final float y) {
        cancelEdgeTask();
        editMode = false;
        // The snap-back animation runs only when the release x is at or left of deletePosition and
        // the cell is on screen; otherwise the drag ends at once.
        if (draggingView == null || x > deletePosition) {
            finishDrag(x, y);
            return;
        }
        View cell = getChildAt(draggingPosition - getFirstVisiblePosition());
        if (cell == null) {
            finishDrag(x, y);
            return;
        }
        // The overlay animates to the cell's current rectangle, and finishDrag waits for the
        // animation to end.
        draggingView.doingAnimation(true);
        draggingView.animateBounds(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                draggingView.doingAnimation(false);
                finishDrag(x, y);
            }
        }, new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()));
    }

    private void finishDrag(float x, float y) {
        // With a listener, stopEditMode is not called here, so the overlay and the hidden cell
        // remain until something calls it.
        if (dragListener != null) {
            dragListener.onDragEnded(x, y);
        } else {
            stopEditMode();
        }
    }
}
