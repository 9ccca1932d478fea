/*
 * Editable frame for one area, with four corner handles, four edge-midpoint handles and a movable
 * interior. hitTest stores the handle nearest the touch in activeHandle. onDrag then moves the
 * matching edges of a private copy of the area's bounds, clamped to the view minus the border and
 * to the area's minimum size, and writes the result into the area's layout params on every move.
 * draw highlights the active handle, and onDragEnd clears it.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * Description: 非分屏模式下的自由拖动框
 */

public class FreeDragShape extends DragShape {

    /**
     * These are the handle identifiers kept in activeHandle. none means no handle is grabbed.
     * center is 0, so draw's positive check skips the highlight when the whole box is being moved.
     */
    private final int none = -1;
    private final int center = 0;
    private final int topLeft = 1;
    private final int top = 2;
    private final int topRight = 3;
    private final int right = 4;
    private final int bottomRight = 5;
    private final int bottom = 6;
    private final int bottomLeft = 7;
    private final int left = 8;

    /**
     * Bounds are in program-view coordinates and are kept apart from the area so that drags can be
     * clamped before they are applied.
     */
    private float left1;
    private float top1;
    private float right1;
    private float bottom1;

    private float minWidth;
    private float minHeight;
    private AreaView area;
    private int activeHandle;

    public FreeDragShape(AreaView area) {
        this.area = area;
        updateBounds();
    }

    /**
     * Runs from the constructor before the view size is known, and again from setOffset and
     * setSize. The clamp against the real width and height only takes effect once setSize has run;
     * earlier results are overwritten by that call.
     */
    @Override
    public void updateBounds() {
        left1 = area.getLeft();
        right1 = area.getRight();
        top1 = area.getTop();
        bottom1 = area.getBottom();
        if (left1 < borderSize) {
            left1 = borderSize;
        }
        if (top1 < borderSize) {
            top1 = borderSize;
        }
        if (right1 > width - borderSize) {
            right1 = width - borderSize;
        }
        if (bottom1 > height - borderSize) {
            bottom1 = height - borderSize;
        }

        minWidth = area.getMinWidth();
        minHeight = area.getMinHeight();
    }

    /**
     * Each handle's hit zone reaches handle2 outward and handle1 inward from its anchor. Among the
     * zones that contain the touch, the nearest anchor wins, and ties go to the earlier check.
     * Example: with handleSize 60 and a box from (100,100) to (400,400), a touch at (120,110) is
     * about 22 from the corner and about 191 from the center, so topLeft wins.
     */
    @Override
    public boolean hitTest(float x, float y) {
        // Resetting first means a miss leaves no stale handle for onDrag.
        activeHandle = none;
        float x1 = left1 + offsetX;
        float y1 = top1 + offsetY;
        float x2 = right1 + offsetX;
        float y2 = bottom1 + offsetY;

        float midX = (x1 + x2) / 2.0f;
        float midY = (y1 + y2) / 2.0f;

        float handle1 = handleSize;
        float handle2 = handleSize * 2.0f;
        float minDistance = Float.MAX_VALUE;  // 计算最小距离

        // 左上位置手柄点击判断
        if (x > (x1 - handle2) && x < (x1 + handle1)
                && y > (y1 - handle2) && y < (y1 + handle1)) {
            float distance = distance(x, y, x1, y1);
            if (distance < minDistance) {
                activeHandle = topLeft;
                minDistance = distance;
            }
        }

        // 右上位置的手柄点击判断
        if (x > (x2 - handle1) && x < (x2 + handle2)
                && y > (y1 - handle2) && y < (y1 + handle1)) {
            float distance = distance(x, y, x2, y1);
            if (distance < minDistance) {
                activeHandle = topRight;
                minDistance = distance;
            }
        }

        // 右下位置的手柄点击判断
        if (x > (x2 - handle1) && x < (x2 + handle2)
                && y > (y2 - handle1) && y < (y2 + handle2)) {
            float distance = distance(x, y, x2, y2);
            if (distance < minDistance) {
                activeHandle = bottomRight;
                minDistance = distance;
            }
        }

        // 左下位置的手柄点击判断
        if (x > (x1 - handle2) && x < (x1 + handle1)
                && y > (y2 - handle1) && y < (y2 + handle2)) {
            float distance = distance(x, y, x1, y2);
            if (distance < minDistance) {
                activeHandle = bottomLeft;
                minDistance = distance;
            }
        }

        // Edge-midpoint handles are tested only when that side is longer than 100, which matches
        // the handles draw shows.
        final float MIN_ASPECT_SIZE = 100f;
        if ((x2 - x1) > MIN_ASPECT_SIZE) {
            // 上中位置的手柄点击判断
            if (x > x1 && x < x2
                    && y > (y1 - handle2) && y < (y1 + handle1)) {
                float distance = distance(x, y, midX, y1);
                if (distance < minDistance) {
                    activeHandle = top;
                    minDistance = distance;
                }
            }

            // 下中位置手柄的点击判断
            if (x > x1 && x < x2
                    && y > (y2 - handle1) && y < (y2 + handle2)) {
                float distance = distance(x, y, midX, y2);
                if (distance < minDistance) {
                    activeHandle = bottom;
                    minDistance = distance;
                }
            }
        }

        if ((y2 - y1) > MIN_ASPECT_SIZE) {
            // 左中点击判断
            if (y > y1 && y < y2
                    && x > (x1 - handle2) && x < (x1 + handle1)) {
                float distance = distance(x, y, x1, midY);
                if (distance < minDistance) {
                    activeHandle = left;
                    minDistance = distance;
                }
            }

            // 右中点击判断
            if (y > y1 && y < y2
                    && x > (x2 - handle1) && x < (x2 + handle2)) {
                float distance = distance(x, y, x2, midY);
                if (distance < minDistance) {
                    activeHandle = right;
                    minDistance = distance;
                }
            }
        }

        // 中点击判断（移动位置）
        if (x > x1 && x < x2 && y > y1 && y < y2) {
            // The center zone is the whole interior. Measuring to the midpoint lets the handle
            // zones win near the edges.
            float distance = distance(x, y, midX, midY);
            if (distance < minDistance) {
                activeHandle = center;
                minDistance = distance;
            }
        }

        Log.d("FreeDragHandle", "onTouchDown::min distance of valid point: " + minDistance);

        return activeHandle != none;
    }

    @Override
    public void onDragStart() {
        area.refreshWidget();
    }

    @Override
    public void onDrag(float deltaX, float deltaY) {
        // Deltas are screen movements since the last touch event. Corners move two edges,
        // midpoints move one, and center shifts the whole box. Layout params are rewritten after
        // every move, even when activeHandle is none.
        switch (activeHandle) {
            case center:
                moveBox(deltaX, deltaY);
                break;
            case topLeft:
                moveLeft(deltaX);
                moveTop(deltaY);
                break;
            case topRight:
                moveRight(deltaX);
                moveTop(deltaY);
                break;
            case bottomRight:
                moveRight(deltaX);
                moveBottom(deltaY);
                break;
            case bottomLeft:
                moveLeft(deltaX);
                moveBottom(deltaY);
                break;
            case top:
                moveTop(deltaY);
                break;
            case right:
                moveRight(deltaX);
                break;
            case bottom:
                moveBottom(deltaY);
                break;
            case left:
                moveLeft(deltaX);
                break;
            default:
                break;
        }
        applyLayoutParams();
    }

    @Override
    public void onDragEnd() {
        // Tells the area its size is settled once the drag stops. Clearing the handle afterwards
        // removes the highlight from the next draw.
        area.refreshSize();
        activeHandle = none;
    }


    @Override
    public void draw(Canvas canvas) {
        float x1 = left1 + offsetX;
        float y1 = top1 + offsetY;
        float x2 = right1 + offsetX;
        float y2 = bottom1 + offsetY;
        float midX = (x2 + x1) / 2f;
        float midY = (y2 + y1) / 2f;

        drawEdge(canvas, x1, y1, x2, y1);
        drawEdge(canvas, x2, y1, x2, y2);
        drawEdge(canvas, x2, y2, x1, y2);
        drawEdge(canvas, x1, y2, x1, y1);

        drawCircleHandle(canvas, x1, y1);
        drawCircleHandle(canvas, x2, y1);
        drawCircleHandle(canvas, x2, y2);
        drawCircleHandle(canvas, x1, y2);

        final float MIN_ASPECT_SIZE = 100f;
        // The midpoint handles appear only for sides longer than 100, the same threshold hitTest
        // uses.
        if ((x2 - x1) > MIN_ASPECT_SIZE) {
            drawSquareHandle(canvas, midX, y1);
            drawSquareHandle(canvas, midX, y2);
        }

        if ((y2 - y1) > MIN_ASPECT_SIZE) {
            drawSquareHandle(canvas, x1, midY);
            drawSquareHandle(canvas, x2, midY);
        }

        // Highlights the grabbed handle with a circle of radius 100 in handleColor. The center
        // case never reaches this point because its value is 0.
        if (activeHandle > 0) {
            float cx = 0;
            float cy = 0;
            switch (activeHandle) {
                case topLeft:
                    cx = x1;
                    cy = y1;
                    break;
                case top:
                    cx = midX;
                    cy = y1;
                    break;
                case topRight:
                    cx = x2;
                    cy = y1;
                    break;
                case right:
                    cx = x2;
                    cy = midY;
                    break;
                case bottomRight:
                    cx = x2;
                    cy = y2;
                    break;
                case bottom:
                    cx = midX;
                    cy = y2;
                    break;
                case bottomLeft:
                    cx = x1;
                    cy = y2;
                    break;
                case left:
                    cx = x1;
                    cy = midY;
                    break;
            }

            paint.setColor(handleColor);
            canvas.drawCircle(cx, cy, 100f, paint);
        }
    }

    /**
     * The border clamp runs before the minimum-width clamp, so the minimum width wins when both
     * apply. Example: left 100, right 300, minWidth 50 and delta +200 give 300, which is clamped
     * to 250.
     */
    private void moveLeft(float deltaX) {
        left1 += deltaX;
        if (left1 < borderSize) {
            left1 = borderSize;
        }
        if (left1 > right1 - minWidth) {
            left1 = right1 - minWidth;
        }
    }

    private void moveTop(float deltaY) {
        top1 += deltaY;
        if (top1 < borderSize) {
            top1 = borderSize;
        }
        if (top1 > bottom1 - minHeight) {
            top1 = bottom1 - minHeight;
        }
    }

    /**
     * The order is reversed here: the minimum-width clamp runs first and the view edge second, so
     * the edge wins when both apply.
     */
    private void moveRight(float deltaX) {
        right1 += deltaX;
        if (right1 < left1 + minWidth) {
            right1 = left1 + minWidth;
        }
        if (right1 > width - borderSize) {
            right1 = width - borderSize;
        }
    }

    /**
     * Uses the same clamp order as moveRight: minimum height first, then the view edge.
     */
    private void moveBottom(float deltaY) {
        bottom1 += deltaY;
        if (bottom1 < top1 + minHeight) {
            bottom1 = top1 + minHeight;
        }
        if (bottom1 > height - borderSize) {
            bottom1 = height - borderSize;
        }
    }

    /**
     * Moves both edges together and restores the saved size after a clamp, so the box slides
     * instead of shrinking. Example: with width 1000 and border 10, a box at 800–950 moved by +100
     * has its right edge clamped to 990 and its left edge set to 840.
     */
    private void moveBox(float deltaX, float deltaY) {
        float boxWidth = right1 - left1;
        float boxHeight = bottom1 - top1;
        left1 += deltaX;
        right1 += deltaX;
        if (left1 < borderSize) {
            left1 = borderSize;
            right1 = left1 + boxWidth;
        }
        if (right1 > width - borderSize) {
            right1 = width - borderSize;
            left1 = right1 - boxWidth;
        }

        top1 += deltaY;
        bottom1 += deltaY;
        if (top1 < borderSize) {
            top1 = borderSize;
            bottom1 = top1 + boxHeight;
        }
        if (bottom1 > height - borderSize) {
            bottom1 = height - borderSize;
            top1 = bottom1 - boxHeight;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, so left 12.6 becomes margin 13.
     * Width and height are rounded from the difference of the float edges. The cast requires the
     * area's parent to give it margin layout params.
     */
    private void applyLayoutParams() {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) area.getLayoutParams();
        params.leftMargin = (int) (left1 + 0.5f);
        params.topMargin = (int) (top1 + 0.5f);
        params.width = (int) (right1 - left1 + 0.5f);
        params.height = (int) (bottom1 - top1 + 0.5f);
        area.syncAreaRect();
        area.requestLayout();
    }

}
