/*
 * Lets the user move or resize an AreaView by dragging one of nine points: the centre, the four
 * corners or the four side midpoints. It keeps its own copy of the view's edges, clamped to stay a
 * border size inside the container. onTouchDown records which point is nearest the press. Each
 * onDragging call moves the matching edges by the drag delta within the minimum-size and container
 * limits, then writes the rounded result into the view's margin layout params. onDragEnd clears
 * the chosen point. onDraw and onTouchDown both work on the edges shifted by the drawing offset,
 * while the drag math uses the unshifted edges.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

public class FreeDragHandle extends AreaDragHandle {
    private AreaView mAreaView;

    /**
     * Edges in the view's parent coordinates, without the drawing offset. They drive the drag and
     * are copied to the layout params after each move.
     */
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;

    /**
     * Smallest size a resize may leave, read from the view in onRectUpdated.
     */
    private float mMinWidth;
    private float mMinHeight;

    /**
     * Identifiers of the point being dragged. INVALID means none, and values above CENTER are edge
     * handles that get a highlight in onDraw.
     */
    private final int TOUCH_POINT_INVALID = -1;
    private final int TOUCH_POINT_CENTER = 0;
    private final int TOUCH_POINT_LEFT_TOP = 1;
    private final int TOUCH_POINT_TOP = 2;
    private final int TOUCH_POINT_RIGHT_TOP = 3;
    private final int TOUCH_POINT_RIGHT = 4;
    private final int TOUCH_POINT_RIGHT_BOTTOM = 5;
    private final int TOUCH_POINT_BOTTOM = 6;
    private final int TOUCH_POINT_LEFT_BOTTOM = 7;
    private final int TOUCH_POINT_LEFT = 8;

    /**
     * Set by onTouchDown, read by onDraw and onDragging, and set back to INVALID by onDragEnd.
     */
    private int mTouchIndex;

    public FreeDragHandle(AreaView areaView) {
        mAreaView = areaView;
        onRectUpdated();
    }

    /**
     * Only the left and top edges are raised to the border size, and only the right and bottom
     * edges are lowered to the container size minus the border. The minimum size is not applied
     * here.
     */
    @Override
    public void onRectUpdated() {
        mLeft = mAreaView.getLeft();
        mRight = mAreaView.getRight();
        mTop = mAreaView.getTop();
        mBottom = mAreaView.getBottom();
        if (mLeft < mBorderSize) {
            mLeft = mBorderSize;
        }

        if (mTop < mBorderSize) {
            mTop = mBorderSize;
        }

        if (mRight > mContainerW - mBorderSize) {
            mRight = mContainerW - mBorderSize;
        }

        if (mBottom > mContainerH - mBorderSize) {
            mBottom = mContainerH - mBorderSize;
        }

        mMinWidth = mAreaView.getMinWidth();
        mMinHeight = mAreaView.getMinHeight();

    }

    @Override
    public void onDraw(Canvas canvas) {
        float left = mLeft + mXOffset;
        float top = mTop + mYOffset;
        float right = mRight + mXOffset;
        float bottom = mBottom + mYOffset;
        float hCenter = (left + right) / 2;
        float vCenter = (top + bottom) / 2;

        // 绘制区域虚线框
        drawDashLine(canvas, left, top, right, top);
        drawDashLine(canvas, right, top, right, bottom);
        drawDashLine(canvas, right, bottom, left, bottom);
        drawDashLine(canvas, left, bottom, left, top);

        // 绘制四个角上的点
        drawCirclePoint(canvas, left, top);
        drawCirclePoint(canvas, right, top);
        drawCirclePoint(canvas, right, bottom);
        drawCirclePoint(canvas, left, bottom);

        // 绘制矩形边框中间点
        if ((right - left) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            // Drawn only when the side is longer than 100 pixels, the same condition onTouchDown
            // uses for midpoint hits.
            drawRectPoint(canvas, hCenter, top);
            drawRectPoint(canvas, hCenter, bottom);
        }

        if ((bottom - top) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            drawRectPoint(canvas, left, vCenter);
            drawRectPoint(canvas, right, vCenter);
        }

        // 绘制按住状态下的点
        if (mTouchIndex > TOUCH_POINT_CENTER) {
            float tx = 0;
            float ty = 0;
            switch (mTouchIndex) {
                case TOUCH_POINT_LEFT_TOP:
                    tx = left;
                    ty = top;
                    break;
                case TOUCH_POINT_TOP:
                    tx = hCenter;
                    ty = top;
                    break;
                case TOUCH_POINT_RIGHT_TOP:
                    tx = right;
                    ty = top;
                    break;
                case TOUCH_POINT_RIGHT:
                    tx = right;
                    ty = vCenter;
                    break;
                case TOUCH_POINT_RIGHT_BOTTOM:
                    tx = right;
                    ty = bottom;
                    break;
                case TOUCH_POINT_BOTTOM:
                    tx = hCenter;
                    ty = bottom;
                    break;
                case TOUCH_POINT_LEFT_BOTTOM:
                    tx = left;
                    ty = bottom;
                    break;
                case TOUCH_POINT_LEFT:
                    tx = left;
                    ty = vCenter;
                    break;
            }

            // A translucent white disc of radius 100 marks the held handle. The centre point is
            // never highlighted, because of the check above.
            mPaint.setColor(mTouchPointColor);
            canvas.drawCircle(tx, ty, 100, mPaint);
        }

    }

    /**
     * Every candidate point has a hit box reaching twice the touch range outward from the edge and
     * one range inward. Among the boxes that contain the press, the point with the smallest
     * straight-line distance wins. On a tie the point tested first is kept, because the comparison
     * is strict. Example with range 50 and edges 0, 0, 400, 300: a press at (10, 150) is in the
     * left-midpoint box at distance 10 and in the centre box at about 190, so LEFT is chosen.
     */
    @Override
    public boolean onTouchDown(float downX, float downY) {
        mTouchIndex = TOUCH_POINT_INVALID;
        float left = mLeft + mXOffset;
        float top = mTop + mYOffset;
        float right = mRight + mXOffset;
        float bottom = mBottom + mYOffset;
        float hCenter = (left + right) / 2;
        float vCenter = (top + bottom) / 2;
        float range = mTouchRange;
        float expandedRange = mTouchRange * 2;

        // 没有检测到坐标点附近的点击时, 最小点击操作操作距离
        float minDistance = Float.MAX_VALUE;
        float distance;

        // 检测是否接近左上角坐标点
        if (downX > left - expandedRange && downX < left + range
                && downY > top - expandedRange && downY < top + range) {
            distance = distanceOf(downX, downY, left, top);
            if (distance < minDistance) {
                minDistance = distance;
                mTouchIndex = TOUCH_POINT_LEFT_TOP;
            }
        }

        // 检测是否接近右上角坐标点
        if (downX > right - range && downX < right + expandedRange
                && downY > top - expandedRange && downY < top + range) {
            distance = distanceOf(downX, downY, right, top);
            if (distance < minDistance) {
                minDistance = distance;
                mTouchIndex = TOUCH_POINT_RIGHT_TOP;
            }
        }

        // 检测是否接近右下角坐标点
        if (downX > right - range && downX < right + expandedRange
                && downY > bottom - range && downY < bottom + expandedRange) {
            distance = distanceOf(downX, downY, right, bottom);
            if (distance < minDistance) {
                minDistance = distance;
                mTouchIndex = TOUCH_POINT_RIGHT_BOTTOM;
            }
        }

        // 检测是否接近左下角坐标点
        if (downX > left - expandedRange && downX < left + range
                && downY > bottom - range && downY < bottom + expandedRange) {
            distance = distanceOf(downX, downY, left, bottom);
            if (distance < minDistance) {
                minDistance = distance;
                mTouchIndex = TOUCH_POINT_LEFT_BOTTOM;
            }
        }

        // Side boxes span the whole side between the corners, but the distance is still measured
        // to the midpoint, so a press near a corner usually picks the corner. For example, in the
        // rectangle above a press at (30, 10) is about 31.6 from the top-left corner and about 170
        // from the top midpoint.
        if ((right - left) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            // 检测是否接近上边框中间坐标点
            if (downX > left && downX < right
                    && downY > top - expandedRange && downY < top + range) {
                distance = distanceOf(downX, downY, hCenter, top);
                if (distance < minDistance) {
                    minDistance = distance;
                    mTouchIndex = TOUCH_POINT_TOP;
                }
            }

            // 检测是否接近下边框中间坐标点
            if (downX > left && downX < right
                    && downY > bottom - range && downY < bottom + expandedRange) {
                distance = distanceOf(downX, downY, hCenter, bottom);
                if (distance < minDistance) {
                    minDistance = distance;
                    mTouchIndex = TOUCH_POINT_BOTTOM;
                }
            }
        }

        if ((bottom - top) > MIN_LENGTH_TO_SHOW_MIDDLE_POINT) {
            // 检测是否接近左边框中间坐标点
            if (downY > top && downY < bottom
                    && downX > left - expandedRange && downX < left + range) {
                distance = distanceOf(downX, downY, left, vCenter);
                if (distance < minDistance) {
                    minDistance = distance;
                    mTouchIndex = TOUCH_POINT_LEFT;
                }
            }

            // 检测是否接近右边框中间坐标点
            if (downY > top && downY < bottom
                    && downX > right - range && downX < right + expandedRange) {
                distance = distanceOf(downX, downY, right, vCenter);
                if (distance < minDistance) {
                    minDistance = distance;
                    mTouchIndex = TOUCH_POINT_RIGHT;
                }
            }
        }

        // 检测是否接近中心坐标点
        if (downX > left && downX < right && downY > top && downY < bottom) {
            // The centre is a candidate only for presses strictly inside the rectangle, and it is
            // tested last, so near an edge a closer edge handle wins.
            distance = distanceOf(downX, downY, hCenter, vCenter);
            if (distance < minDistance) {
                minDistance = distance;
                mTouchIndex = TOUCH_POINT_CENTER;
            }
        }

        Log.d("FreeDragHandle", "onTouchDown::min distance of valid point: " + minDistance);
        return (mTouchIndex != TOUCH_POINT_INVALID);
    }

    @Override
    public void onDragStart() {
        mAreaView.refreshWidget();
    }

    /**
     * The offsets are added to the current edges on every call, so they must be the movement since
     * the previous call, not since the drag began. Corner points move two edges. The layout params
     * are updated after every call, even when no point is selected.
     */
    @Override
    public void onDragging(float offsetX, float offsetY) {
        switch (mTouchIndex) {
            case TOUCH_POINT_CENTER:
                moveArea(offsetX, offsetY);
                break;

            case TOUCH_POINT_LEFT_TOP:
                moveLeftBorder(offsetX);
                moveTopBorder(offsetY);
                break;

            case TOUCH_POINT_TOP:
                moveTopBorder(offsetY);
                break;

            case TOUCH_POINT_RIGHT_TOP:
                moveRightBorder(offsetX);
                moveTopBorder(offsetY);
                break;

            case TOUCH_POINT_RIGHT:
                moveRightBorder(offsetX);
                break;

            case TOUCH_POINT_RIGHT_BOTTOM:
                moveRightBorder(offsetX);
                moveBottomBorder(offsetY);
                break;

            case TOUCH_POINT_BOTTOM:
                moveBottomBorder(offsetY);
                break;

            case TOUCH_POINT_LEFT_BOTTOM:
                moveLeftBorder(offsetX);
                moveBottomBorder(offsetY);
                break;

            case TOUCH_POINT_LEFT:
                moveLeftBorder(offsetX);
                break;

            default:
                break;
        }

        syncAreaRect();
    }

    @Override
    public void onDragEnd() {
        // Resetting to INVALID stops a later onDragging from moving anything and removes the
        // highlight until the next onTouchDown.
        mAreaView.refreshSize();
        mTouchIndex = TOUCH_POINT_INVALID;
    }

    /**
     * The border limit is applied before the minimum width, so when both apply the minimum width
     * wins. Example: left 100, right 300, minimum width 50 and offset +180 give 280, which is
     * pulled back to 250.
     */
    private void moveLeftBorder(float offsetX) {
        mLeft += offsetX;
        if (mLeft < mBorderSize) {
            mLeft = mBorderSize;
        }
        if (mLeft > mRight - mMinWidth) {
            mLeft = mRight - mMinWidth;
        }
    }

    /**
     * Same order as for the left edge, using the minimum height.
     */
    private void moveTopBorder(float offsetY) {
        mTop += offsetY;
        if (mTop < mBorderSize) {
            mTop = mBorderSize;
        }
        if (mTop > mBottom - mMinHeight) {
            mTop = mBottom - mMinHeight;
        }
    }

    /**
     * Here the container limit is applied last, so it wins over the minimum width.
     */
    private void moveRightBorder(float offsetX) {
        mRight += offsetX;
        if (mRight < mLeft + mMinWidth) {
            mRight = mLeft + mMinWidth;
        }
        if (mRight > mContainerW - mBorderSize) {
            mRight = mContainerW - mBorderSize;
        }
    }

    /**
     * The container limit is applied last, as for the right edge.
     */
    private void moveBottomBorder(float offsetY) {
        mBottom += offsetY;
        if (mBottom < mTop + mMinHeight) {
            mBottom = mTop + mMinHeight;
        }
        if (mBottom > mContainerH - mBorderSize) {
            mBottom = mContainerH - mBorderSize;
        }
    }

    /**
     * Width and height are taken before the move, so a clamp shifts the rectangle without resizing
     * it. Example: container width 800, border 4, edges 700 and 780 and offset +30 give a right
     * edge of 810. That is clamped to 796, which puts the left edge at 716.
     */
    private void moveArea(float offsetX, float offsetY) {
        final float width = mRight - mLeft;
        final float height = mBottom - mTop;

        // 限制X轴移动范围
        mLeft += offsetX;
        mRight += offsetX;
        if (mLeft < mBorderSize) {
            mLeft = mBorderSize;
            mRight = mLeft + width;
        }
        if (mRight > mContainerW - mBorderSize) {
            mRight = mContainerW - mBorderSize;
            mLeft = mRight - width;
        }

        // 限制Y轴移动范围
        mTop += offsetY;
        mBottom += offsetY;
        if (mTop < mBorderSize) {
            mTop = mBorderSize;
            mBottom = mTop + height;
        }
        if (mBottom > mContainerH - mBorderSize) {
            mBottom = mContainerH - mBorderSize;
            mTop = mBottom - height;
        }
    }

    /**
     * Adding 0.5 before the int cast rounds values that are not negative to the nearest integer;
     * for example, 12.6 becomes 13. Width and height are rounded from the float differences, not
     * from the rounded edges. The cast assumes the view's params are MarginLayoutParams. The view
     * is then synced and laid out again so the new margins take effect.
     */
    private void syncAreaRect() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mAreaView.getLayoutParams();
        layoutParams.topMargin = (int)(mTop + 0.5f);
        layoutParams.leftMargin = (int)(mLeft + 0.5f);
        layoutParams.width = (int)(mRight - mLeft + 0.5f);
        layoutParams.height = (int)(mBottom - mTop + 0.5f);

        mAreaView.syncAreaRect();
        mAreaView.requestLayout();
    }

}
