/*
 * Draws a movable, resizable rectangle over the view and turns touch gestures into changes to it.
 * On a single-finger press, getTouchRegion sorts the point into a move, edge or corner region.
 * Each later move past a 10 px threshold passes raw-coordinate deltas to applyTouchMove, which
 * checks a matching can* gate and then calls a move or resize method; that method clamps to
 * minSize and, when limiting is on, to the active area, then invalidates. onDraw paints the
 * rectangle, a mask around it and corner handles, or only a full mask while two fingers are down.
 * Two-finger gestures leave the rectangle unchanged and only report distance changes through
 * ZoomListener.
 */
package com.galtedex.fullcolorprogram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ControlView extends View implements View.OnTouchListener {
    /**
     * 绘图区域坐标及长宽设置
     */
    private int posX = 0;
    private int posY = 0;


    /**
     * Refreshed from the canvas on every non-zoom draw; the mask strips in drawCropArea stretch to
     * these sizes.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * 宽、高
     */
    private int width = 300;
    /**
     * Together with posX/posY this is the control rectangle in view pixels; each resize method
     * keeps the edges opposite the dragged handle where they were.
     */
    private int height = 150;


    /**
     * 绘图区域长宽比
     */
    private float aspectRatio;

    /**
     * 限制区域
     */
    private int activeAreaX = 0;
    /**
     * Uses the same view coordinates as posX/posY. Setting these neither clamps the current
     * rectangle nor redraws, so a new area applies from the next drag step.
     */
    private int activeAreaY = 0;
    private int activeAreaWidth = 0;
    private int activeAreaHeight = 0;

    /**
     * 是否限制在 activeArea 之内，false-随意 true-不可突破限制区域
     */
    private boolean limitActiveArea = true;


    /**
     * 禁止触摸状态
     */
    private boolean touchDisabled;

    /**
     * 颜色
     */
    private int centerColor = Color.parseColor("#00000000");
    /**
     * otherColor fills everything outside the rectangle, and the whole view while zooming;
     * borderColor draws the corner handles, and highlightColor redraws the handles tied to the
     * touched region.
     */
    private int otherColor = Color.parseColor("#66000000");
    private int borderColor = Color.parseColor("#d0ffffff");
    private int highlightColor = Color.parseColor("#009cff");

    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture; it selects the action in
     * applyTouchMove and the highlighted handles, and is reset to NULL on release, cancel and
     * setDisableForTime.
     */
    private TouchRegion touchRegion = TouchRegion.NULL;

    /**
     * 所能达到的最小值
     */
    private int minSize = 40;


    /**
     * 拐角长度
     */
    private int cornerSize = 20;

    /**
     * 指针个数
     */
    private int pointerCount;

    /**
     * 是否为单指按下
     */
    private boolean pressed;

    /**
     * 按压点
     */
    private int downX;
    /**
     * downX/downY are the press point in view coordinates and stay fixed for the gesture, feeding
     * the threshold, tap and can* tests; downRawX/downRawY are screen coordinates re-based after
     * every single-finger move, so each delta covers one step only.
     */
    private int downY;
    private int downRawX;
    private int downRawY;


    /**
     * 是否可以移动
     */
    private boolean canMove = true;
    /**
     * canMove gates moving and every resize that shifts posX or posY; canZoom gates all resizes.
     * Changing either does not redraw.
     */
    private boolean canZoom = true;

    /**
     * 是否处于双指缩放状态
     */
    private boolean zooming;

    /**
     * 双指缩放时的两指间距
     */
    private int pinchDistance;


    /**
     * 点击取消
     */
    private CancelListener cancelListener;

    /**
     * 双指缩放监听
     */
    private ZoomListener zoomListener;

    /**
     * 单指控制监听
     */
    private ControlListener controlListener;

    /**
     * 点击区域
     */
    public enum TouchRegion {
        /**
         * NULL means the press matched no region, either outside the 80 px margin around the
         * rectangle or exactly on a band border.
         */
        MOVE,
        ZOOM_LEFT,
        ZOOM_LEFT_TOP,
        ZOOM_LEFT_BOTTOM,
        ZOOM_TOP,
        ZOOM_RIGHT,
        ZOOM_RIGHT_TOP,
        ZOOM_RIGHT_BOTTOM,
        ZOOM_BOTTOM,
        NULL;
    }

    /**
     * A non-static inner class, so code outside ControlView needs an enclosing instance (view.new
     * RectParams(...)) to create one. Values are copied in and out, so a held instance never
     * tracks the view.
     */
    @SuppressWarnings("unused")
    public class RectParams {
        public int posX;
        public int posY;
        public int width;
        public int height;
        public int minSize;

        public RectParams() {
        }

        /**
         * Argument order is x, y, width, height, then minSize.
         */
        public RectParams(int x, int y, int pixWidth, int pixHeith, int min) {
            posX = x;
            posY = y;
            width = pixWidth;
            height = pixHeith;
            minSize = min;
        }

        @Override
        public String toString() {
            return "RectParams{" +
                    "posX=" + posX +
                    ", posY=" + posY +
                    ", width=" + width +
                    ", height=" + height +
                    ", minSize=" + minSize +
                    '}';
        }
    }

    /**
     * onCancel fires on an ACTION_UP that moved under 5 px on both axes from a press that hit no
     * region.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * 双指缩放监听
     */
    public interface ZoomListener {
        /**
         * detaZoom is the change in pixel distance between pointers 0 and 1 since the previous
         * two-finger move; it is positive when they spread.
         */
        void onZoom(int detaZoom);

        /**
         * Called each time a pointer goes down while two or more are counted, so a third finger
         * calls it again.
         */
        void onZoomStart();

        /**
         * Called when a pointer goes up and leaves one or none counted.
         */
        void onZoomEnd();
    }

    /**
     * 单指监听
     */
    public interface ControlListener {
        /**
         * Called on ACTION_DOWN only when the press hits a region; p is a fresh snapshot.
         */
        void onControlStart(RectParams p);

        /**
         * Called after every single-finger move past the 10 px threshold, even when the can* gate
         * left the rectangle unchanged.
         */
        void onControlChanged(RectParams p);

        /**
         * Called on every ACTION_UP and ACTION_CANCEL, including gestures that never produced
         * onControlStart.
         */
        void onControlEnd(RectParams p);
    }

    public ControlView(Context c) {
        super(c);
        initView();
    }

    public ControlView(Context c, AttributeSet attr) {
        super(c, attr);
        initView();
    }

    /**
     * Because the view is clickable and onTouch returns false, View's own onTouchEvent runs after
     * the listener and consumes the stream, so MOVE and UP events keep arriving.
     */
    private void initView() {
        setClickable(true);
        setOnTouchListener(this);
    }

    /**
     * 设置点击取消监听
     *
     * @param l 单击取消监听
     */
    public void setOnCancelListener(CancelListener l) {
        cancelListener = l;
    }

    /**
     * 设置缩放监听
     *
     * @param l 双指缩放监听
     */

    public void setOnZoomListener(ZoomListener l) {
        zoomListener = l;
    }

    /**
     * 设置控制监听
     *
     * @param l 单指移动监听
     */

    public void setOnControlListener(ControlListener l) {
        controlListener = l;
    }


    /**
     * 设置控制区域
     *
     * @param p 控制区域位置
     */
    public void setRectParams(RectParams p) {
        // A null argument is ignored. Values are copied as given: neither minSize nor the active
        // area is applied here, so an out-of-range rectangle stays until a drag clamps it.
        if (p != null) {
            posX = p.posX;
            posY = p.posY;
            width = p.width;
            height = p.height;

            minSize = p.minSize;
            // Float division, so a zero height gives infinity (or NaN when width is also zero)
            // instead of throwing.
            aspectRatio = (width / (float) height);
            invalidate();
        }
    }

    /**
     * 返回改变后的参数
     *
     * @return 当前显示区域
     */
    public RectParams getRectParams() {
        // Builds a new object on each call, so listeners can keep or edit it without touching the
        // view.
        return new RectParams(posX, posY, width, height, minSize);
    }

    /**
     * 活动区域控制（圈定之后 移动和缩放 将受这个区域限制）
     */
    public void setActiveAreaX(int x) {
        // None of the active-area setters redraw or re-clamp the rectangle.
        activeAreaX = x;
    }

    public void setActiveAreaY(int y) {
        activeAreaY = y;
    }

    public void setActiveAreaWidth(int w) {
        activeAreaWidth = w;
    }

    public void setActiveAreaHeight(int h) {
        activeAreaHeight = h;
    }

    /**
     * When false, moves and resizes keep only the minSize floor.
     */
    public void setIsActiveAreaLimit(boolean isLimit) {
        limitActiveArea = isLimit;
    }

    // --------------------------------属性----------------------------------
    public void setCenterColor(int color) {
        // Colour setters invalidate so the change shows at once.
        centerColor = color;
        invalidate();
    }

    public void setOtherColor(int color) {
        otherColor = color;
        invalidate();
    }

    public void setCanMove(boolean canMove) {
        // Checked only when the next drag step is applied in applyTouchMove.
        this.canMove = canMove;
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    public boolean getCanMove() {
        return canMove;
    }

    public boolean getCanZoom() {
        return canZoom;
    }


    /**
     * 主绘图
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While two fingers are down, only the mask is drawn: no rectangle and no handles.
        if (zooming) {
            drawMask(canvas);
        } else {
            drawCropArea(canvas, posX, posY, width, height);
        }
    }

    /**
     * 绘制遮罩层（双指缩放时）
     *
     * @param canvas 画布
     */
    private void drawMask(Canvas canvas) {
        // Covers the whole canvas in otherColor.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(otherColor);

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    /**
     * 绘制控制区域及其周围的遮罩
     *
     * @param canvas 画布
     * @param x      左上角x坐标
     * @param y      左上角y坐标
     * @param width  宽
     * @param height 高
     */
    private void drawCropArea(Canvas canvas, int x, int y, int width, int height) {
        // Records the canvas size for the mask strips below.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        int x2 = x + width;
        int y2 = y + height;

        // center
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerColor);
        // The center is filled with centerColor first; the four mask strips below leave it
        // uncovered.
        canvas.drawRect(new Rect(x, y, x2, y2), paint);

        // frame
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(otherColor);
        // Left and right strips span the full height, and top and bottom strips fill the gap
        // between them. Example: canvas 1080x1920 and rectangle (100,200,300,150) give strips x
        // 0..100, x 400..1080, then x 100..400 over y 0..200 and y 350..1920.
        canvas.drawRect(new Rect(0, 0, x, viewHeight), paint2);
        canvas.drawRect(new Rect(x2, 0, viewWidth, viewHeight), paint2);
        canvas.drawRect(new Rect(x, 0, x2, y), paint2);
        canvas.drawRect(new Rect(x, y2, x2, viewHeight), paint2);

        // Handles are drawn after the mask so they sit on top of it.
        drawHandles(canvas, x, y, width, height);
    }


    /**
     * 绘制操作点
     *
     * @param canvas 画布
     * @param x      拐点x坐标
     * @param y      拐点y坐标
     * @param width  总宽
     * @param height 总高
     */
    private void drawHandles(Canvas canvas, int x, int y, int width, int height) {
        int x2 = x + width;
        int y2 = y + height;

        // Only stroke width matters for drawLine, so every handle arm is 5 px thick.
        Paint handlePaint = new Paint();
        handlePaint.setColor(borderColor);
        handlePaint.setStrokeWidth(5);

        // 四角控制点绘制
        drawTopLeftHandle(canvas, x, y, handlePaint);
        drawBottomLeftHandle(canvas, x, y2, handlePaint);
        drawTopRightHandle(canvas, x2, y, handlePaint);
        drawBottomRightHandle(canvas, x2, y2, handlePaint);


        // 根据操作点 绘制高光点
        switch (touchRegion) {
            case MOVE:
                handlePaint.setColor(highlightColor);
                drawTopLeftHandle(canvas, x, y, handlePaint);
                drawBottomLeftHandle(canvas, x, y2, handlePaint);
                drawTopRightHandle(canvas, x2, y, handlePaint);
                drawBottomRightHandle(canvas, x2, y2, handlePaint);
                break;
            case ZOOM_LEFT:
                handlePaint.setColor(highlightColor);
                drawTopLeftHandle(canvas, x, y, handlePaint);
                drawBottomLeftHandle(canvas, x, y2, handlePaint);
                break;
            case ZOOM_LEFT_TOP:
                handlePaint.setColor(highlightColor);
                drawTopLeftHandle(canvas, x, y, handlePaint);
                break;
            case ZOOM_LEFT_BOTTOM:
                handlePaint.setColor(highlightColor);
                drawBottomLeftHandle(canvas, x, y2, handlePaint);
                break;
            case ZOOM_TOP:
                handlePaint.setColor(highlightColor);
                drawTopLeftHandle(canvas, x, y, handlePaint);
                drawTopRightHandle(canvas, x2, y, handlePaint);
                break;
            case ZOOM_RIGHT:
                handlePaint.setColor(highlightColor);
                drawTopRightHandle(canvas, x2, y, handlePaint);
                drawBottomRightHandle(canvas, x2, y2, handlePaint);
                break;
            case ZOOM_RIGHT_BOTTOM:
                handlePaint.setColor(highlightColor);
                drawBottomRightHandle(canvas, x2, y2, handlePaint);
                break;
            case ZOOM_RIGHT_TOP:
                handlePaint.setColor(highlightColor);
                drawTopRightHandle(canvas, x2, y, handlePaint);
                break;
            case ZOOM_BOTTOM:
                handlePaint.setColor(highlightColor);
                drawBottomLeftHandle(canvas, x, y2, handlePaint);
                drawBottomRightHandle(canvas, x2, y2, handlePaint);
                break;
            default:
                break;
        }

    }

    /**
     * 绘制左上角拐点
     *
     * @param canvas 画布
     * @param x      x坐标
     * @param y      y坐标
     * @param paint  画笔
     */
    private void drawTopLeftHandle(Canvas canvas, int x, int y, Paint paint) {
        // The arms sit 5 px outside the corner and reach cornerSize inward. With x 100, y 200 and
        // cornerSize 20: horizontal (93,195)-(120,195), vertical (95,198)-(95,220).
        int hx = x - 5;
        int hy = y - 5;
        canvas.drawLine(hx - 2, hy, x + cornerSize, hy, paint);
        canvas.drawLine(hx, hy + 3, hx, y + cornerSize, paint);
    }

    /**
     * 绘制左下角拐点
     *
     * @param canvas 画布
     * @param x      x坐标
     * @param y      y坐标
     * @param paint  画笔
     */
    private void drawBottomLeftHandle(Canvas canvas, int x, int y, Paint paint) {
        // Mirror of the top-left handle: arms lie 5 px left of and below the corner, each running
        // cornerSize along an edge.
        int hx = x - 5;
        int hy = y + 5;
        canvas.drawLine(hx, y - cornerSize, hx, hy - 3, paint);
        canvas.drawLine(hx - 2, hy - 1, x + cornerSize, hy - 1, paint);
    }

    /**
     * 绘制右上角拐点
     *
     * @param canvas 画布
     * @param x      x坐标
     * @param y      y坐标
     * @param paint  画笔
     */
    private void drawTopRightHandle(Canvas canvas, int x, int y, Paint paint) {
        // Arms lie 5 px right of and above the corner; the small 1–3 px offsets move the line ends
        // so the two arms meet.
        int hx = x + 5;
        int hy = y - 5;
        canvas.drawLine(x - cornerSize, hy, hx - 3, hy, paint);
        canvas.drawLine(hx - 1, hy - 2, hx - 1, y + cornerSize, paint);
    }

    /**
     * 绘制右下角拐点
     *
     * @param canvas 画布
     * @param x      x坐标
     * @param y      y坐标
     * @param paint  画笔
     */
    private void drawBottomRightHandle(Canvas canvas, int x, int y, Paint paint) {
        // Arms lie 5 px right of and below the corner, reaching cornerSize up and left.
        int hx = x + 5;
        int hy = y + 5;
        canvas.drawLine(hx - 1, y - cornerSize, hx - 1, hy + 2, paint);
        canvas.drawLine(x - cornerSize, hy - 1, hx - 3, hy - 1, paint);
    }


    /**
     * 两点（双指）的距离
     *
     * @param event 触摸事件
     * @return 两点的距离
     */
    private int getPointerDistance(MotionEvent event) {
        // Uses pointer indices 0 and 1 only and truncates to int. Example: (0,0) and (30,40) give
        // 50.
        float xDistance = event.getX(0) - event.getX(1);
        float yDistance = event.getY(0) - event.getY(1);

        return (int) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
    }


    /**
     * 在一段时间内不相应触摸
     *
     * @param time 禁用时长（毫秒）
     */
    public void setDisableForTime(long time) {
        // While set, onTouch drops every event, pointer counting included.
        touchDisabled = true;

        // Each call posts its own runnable on the view's handler, so with overlapping calls the
        // first runnable to run clears the flag.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                touchDisabled = false;
            }
        }, time);

        // 更新界面
        touchRegion = TouchRegion.NULL;
        invalidate();
    }

    /**
     * 触摸操作
     *
     * @param view  视图
     * @param event 触摸事件
     * @return 始终返回 false
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false here still lets View's own onTouchEvent handle the event.
        if (touchDisabled) {
            return false;
        }
        // ACTION_MASK removes the pointer-index bits, so POINTER_DOWN/UP match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // 第一个点被按下
            case MotionEvent.ACTION_DOWN:
                // 指针个数
                pointerCount = 1;
                // 按下
                pressed = true;
                // 触摸点坐标
                downX = (int) event.getX();
                downY = (int) event.getY();
                // 触摸点绝对坐标
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                // 获取触摸区域
                touchRegion = getTouchRegion(downX, downY);
                // Only a press that hits a region redraws its highlight and starts control.
                if (!touchRegion.equals(TouchRegion.NULL)) {
                    // 更新界面
                    invalidate();
                    if (controlListener != null) {
                        // 监听：单指触摸监听类型：点击开始
                        controlListener.onControlStart(getRectParams());
                    }
                }

                break;

            // A gesture taken away (CANCEL) ends like a release, but is never a tap.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 触退
                pointerCount = 0;
                pressed = false;

                // A release after a hit only clears the highlight. A press that missed counts as a
                // tap when it is UP and stayed within 5 px of downX/downY.
                if (!touchRegion.equals(TouchRegion.NULL)) {
                    touchRegion = TouchRegion.NULL;
                    // 更新界面
                    invalidate();
                } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                        && Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5) {
                    if (cancelListener != null) {
                        // 监听：点击监听停止，当点击幅度<5时激发
                        cancelListener.onCancel();
                    }
                }

                // Fires even when no region was hit.
                if (controlListener != null) {
                    // 监听：单指触摸监听类型：点击结束
                    controlListener.onControlEnd(getRectParams());
                }
                break;

            // Single-finger moves need pressed, which only ACTION_DOWN sets; once a second finger
            // has gone down, moves do nothing until the next ACTION_DOWN.
            case MotionEvent.ACTION_MOVE:
                // 触动
                if (pointerCount == 1 && pressed) {
                    // 单指实现控制点移动效果
                    int detaX = (int) event.getRawX() - downRawX;
                    int detaY = (int) event.getRawY() - downRawY;
                    // The 10 px test compares against the fixed press point, not the last step.
                    // Example: press at view x 100, first move to 105 (delta 5, not applied, base
                    // re-set), next to 112 (offset 12): only the last delta of 7 is applied.
                    if (!touchRegion.equals(TouchRegion.NULL) && (Math.abs((int) event.getX() - downX) > 10 || Math.abs((int) event.getY() - downY) > 10)) {
                        applyTouchMove(detaX, detaY, event.getX(), event.getY());
                        if (controlListener != null) {
                            // 监听：单指触摸监听类型：点击移动
                            controlListener.onControlChanged(getRectParams());
                        }
                    }
                    // The base is re-set even when the step was not applied, so steps inside the
                    // threshold are dropped.
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                } else if (pointerCount >= 2) {
                    // 双指实现缩放效果
                    int tempDistance = getPointerDistance(event);
                    // The change since the last event, after which the stored distance is updated
                    // so the next delta is incremental.
                    int detaZoom = tempDistance - pinchDistance;
                    pinchDistance = tempDistance;
                    if (zoomListener != null) {
                        // 监听：双指缩放监听类型：缩放变化
                        zoomListener.onZoom(detaZoom);
                    }
                }
                break;

            // Clearing pressed stops single-finger control for the rest of the gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount += 1;
                pressed = false;
                // Re-measured on each new pointer so the first onZoom delta does not jump.
                pinchDistance = getPointerDistance(event);
                if (pointerCount >= 2) {
                    zooming = true;
                    if (zoomListener != null) {
                        // 双指触摸监听类型：缩放开始
                        zoomListener.onZoomStart();
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Checked before the decrement: with 2 counted, 2 - 1 = 1 ends zooming and the
                // full-mask draw.
                if (pointerCount - 1 <= 1) {
                    zooming = false;
                    if (zoomListener != null) {
                        // 双指触摸监听类型：缩放结束
                        zoomListener.onZoomEnd();
                    }
                }
                pointerCount -= 1;
                // pressed stays false, so the remaining finger cannot drag the rectangle.
                pressed = false;
                break;
            default:
                break;
        }
        // Always false; event consumption is left to View's own handling.
        return false;
    }


    /**
     * 满足条件执行移动或缩放
     *
     * @param detaX  x方向位移
     * @param detaY  y方向位移
     * @param touchX 触摸点x坐标
     * @param touchY 触摸点y坐标
     */
    private void applyTouchMove(int detaX, int detaY, float touchX, float touchY) {
        // Regions whose resize shifts posX or posY (any left or top edge) also need canMove;
        // right, bottom and bottom-right only need canZoom.
        switch (touchRegion) {
            case MOVE:
                // 满足canMove与canMoveTo同时成立 才执行移动
                if (canMove && canMoveTo(detaX, detaY, touchX, touchY)) {
                    moveBy(detaX, detaY);
                }
                break;
            case ZOOM_LEFT:
                if (canMove && canZoom) {
                    if (canResizeLeft(detaX, touchX))
                        resizeLeft(detaX);
                }
                break;
            case ZOOM_LEFT_TOP:
                if (canMove && canZoom) {
                    if (canResizeLeftTop(detaX, detaY, touchX, touchY))
                        resizeLeftTop(detaX, detaY);
                }
                break;
            case ZOOM_LEFT_BOTTOM:
                if (canMove && canZoom) {
                    if (canResizeLeftBottom(detaX, detaY, touchX, touchY))
                        resizeLeftBottom(detaX, detaY);
                }
                break;
            case ZOOM_TOP:
                if (canMove && canZoom) {
                    if (canResizeTop(detaY, touchY))
                        resizeTop(detaY);
                }
                break;
            case ZOOM_RIGHT:
                if (canZoom) {
                    if (canResizeRight(detaX, touchX))
                        resizeRight(detaX);
                }
                break;
            case ZOOM_RIGHT_TOP:
                if (canMove && canZoom) {
                    if (canResizeRightTop(detaX, detaY, touchX, touchY))
                        resizeRightTop(detaX, detaY);
                }
                break;
            case ZOOM_RIGHT_BOTTOM:
                if (canZoom) {
                    if (canResizeRightBottom(detaX, detaY, touchX, touchY))
                        resizeRightBottom(detaX, detaY);
                }
                break;
            case ZOOM_BOTTOM:
                if (canZoom) {
                    if (canResizeBottom(detaY, touchY))
                        resizeBottom(detaY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Translates, then clamps posX to [activeAreaX, activeAreaX + activeAreaWidth - width] and
     * posY likewise. Example: area (0,0,1000,800), width 300, posX 650 moved by +80 gives 730,
     * clamped to 700.
     */
    private void moveBy(int detaX, int detaY) {
        posX += detaX;
        posY += detaY;
        if (limitActiveArea) {
            if (posX < activeAreaX)
                posX = activeAreaX;

            // The upper bound is applied last, so if the rectangle is wider than the area it wins
            // and posX ends left of activeAreaX.
            if (posX > activeAreaX + activeAreaWidth - width)
                posX = activeAreaX + activeAreaWidth - width;

            if (posY < activeAreaY)
                posY = activeAreaY;

            if (posY > activeAreaY + activeAreaHeight - height)
                posY = activeAreaY + activeAreaHeight - height;
        }

        invalidate();
    }

    /**
     * 向下缩放
     * @param detaY 高度放大值
     */
    private void resizeBottom(int detaY) {
        // Top edge stays fixed; height grows by detaY, with a floor of minSize, then is capped by
        // the area height and by the room below posY.
        height += detaY;
        // 下边 限制最小高度
        if (height < minSize)
            height = minSize;

        if (limitActiveArea) {
            if (height > activeAreaHeight)
                height = activeAreaHeight;

            // Example: area y 0..800, posY 600, height 150, detaY +100 gives 250, capped to 800 -
            // 600 = 200.
            if (height > activeAreaY + activeAreaHeight - posY)
                height = activeAreaY + activeAreaHeight - posY;
        }

        invalidate();
    }

    /**
     * 向下缩放
     * @param detaY  高度放大值
     * @param touchY 触摸点y坐标
     * @return 是否执行向下缩放
     */
    private boolean canResizeBottom(int detaY, float touchY) {
        // Refuses a step that pushes an edge already at a limit further: shrinking at minSize, or
        // growing when the height equals the area height or already reaches the area's bottom.
        if ((height == minSize && detaY < 0)
                || (limitActiveArea && height == activeAreaHeight && detaY > 0)
                || (limitActiveArea && height == activeAreaY + activeAreaHeight - posY && detaY > 0)) {
            return false;
        }

        // With the height pinned at a limit, the step is allowed when one of these position or
        // direction tests holds. Example: posY 200, minSize 40, press at y 300 then drag up to the
        // minimum; moving down to 230 fails touchY >= 300 and touchY > 280, so it is refused; at
        // 285 growth resumes.
        if ((height == minSize && (touchY >= downY || detaY < 0 || touchY > posY + minSize + 40))
                || (limitActiveArea && height == activeAreaY + activeAreaHeight - posY && (touchY <= downY || detaY > 0 || touchY < height + posY + 40)))
            return true;


        // Pinned cases that matched no test above are refused; unpinned heights always pass.
        if (height == minSize || (limitActiveArea && (height == activeAreaY + activeAreaHeight - posY))) {
            return false;
        }

        return true;
    }

    /**
     * 向左缩放
     * @param detaX  宽度放大值
     */
    private void resizeLeft(int detaX) {
        // The right edge (posX + width) stays fixed in every branch: detaX is rewritten to match
        // the clamped width before posX moves. Example: posX 100, width 300, detaX -50 gives width
        // 350, posX 50; with activeAreaX 80 this becomes width 320, posX 80, right edge still 400.
        int newWidth = width - detaX;
        if (newWidth < minSize) {
            detaX = width - minSize;
            newWidth = minSize;
        }
        if (limitActiveArea) {
            if (newWidth > activeAreaWidth) {
                detaX = width - activeAreaWidth;
                width = activeAreaWidth;
            } else {
                width = newWidth;
            }
        } else {
            width = newWidth;
        }

        // When limited, a posX left of the area is trimmed off the width, keeping the right edge
        // in place.
        posX += detaX;
        if (limitActiveArea && posX < activeAreaX) {
            // 防止移至界外
            width -= (activeAreaX - posX);
            posX = activeAreaX;
        }
        invalidate();
    }

    /**
     * 向左缩放
     * @param detaX  宽度放大值
     * @param touchX 触摸点x坐标
     * @return 是否执行向左缩放
     */
    private boolean canResizeLeft(int detaX, float touchX) {
        // Refuses shrinking at minSize, and growing when the width fills the area or the left edge
        // already sits on activeAreaX.
        if ((width == minSize && detaX > 0)
                || (limitActiveArea && width == activeAreaWidth && detaX < 0)
                || (limitActiveArea && posX == activeAreaX && detaX < 0)) {
            return false;
        }

        // At a limit the step passes only on these tests. Example with minSize 40: press at x 100,
        // left edge shrunk to posX 360; the finger at 380 fails touchX <= 100 and touchX < 360, so
        // it is refused; at 355 it passes.
        if ((width == minSize && (touchX <= downX || detaX > 0 || touchX < posX - minSize + 40))
                || (limitActiveArea && posX == activeAreaX && (touchX >= downX || detaX < 0 || touchX > posX - 40)))
            return true;


        if (width == minSize || (limitActiveArea && posX == activeAreaX))
            return false;

        return true;
    }

    /**
     * 右侧缩放
     * @param detaX  宽度放大值
     */
    private void resizeRight(int detaX) {
        // Left edge stays fixed; width grows by detaX with a minSize floor, then is capped by the
        // area width and by the room right of posX.
        width += detaX;
        if (width < minSize)
            width = minSize;

        if (limitActiveArea) {
            if (width > activeAreaWidth)
                width = activeAreaWidth;

            // Example: area x 0..1000, posX 800, width 150, detaX +100 gives 250, capped to 200.
            if (width > activeAreaX + activeAreaWidth - posX)
                width = activeAreaX + activeAreaWidth - posX;
        }

        invalidate();
    }

    /**
     * 右侧缩放
     * @param detaX  宽度放大值
     * @param touchX 触摸点x坐标
     * @return 是否执行右侧缩放
     */
    private boolean canResizeRight(int detaX, float touchX) {
        // Refuses shrinking at minSize, and growing once the right edge reaches the area's right
        // side or the width fills it.
        if ((width == minSize && detaX < 0)
                || (limitActiveArea && width == activeAreaWidth && detaX > 0)
                || (limitActiveArea && width == activeAreaX + activeAreaWidth - posX && detaX > 0)) {
            return false;
        }

        // Example at minimum: posX 100, minSize 40, press at x 300; the finger must come back to x
        // 300 or beyond 180 before growth resumes.
        if ((width == minSize && (touchX >= downX || detaX < 0 || touchX > posX + minSize + 40))
                || (limitActiveArea && width == activeAreaX + activeAreaWidth - posX && (touchX <= downX || detaX > 0 || touchX < posX + width + 40)))
            return true;


        if (width == minSize || (limitActiveArea && width == activeAreaX + activeAreaWidth - posX))
            return false;

        return true;
    }

    /**
     * 向上缩放
     * @param detaY  高度放大值
     */
    private void resizeTop(int detaY) {
        // Same scheme as resizeLeft on the vertical axis: the bottom edge (posY + height) stays
        // fixed while posY follows the clamped height.
        int newHeight = height - detaY;
        if (newHeight < minSize) {
            detaY = height - minSize;
            newHeight = minSize;
        }
        if (limitActiveArea) {
            if (newHeight > activeAreaHeight) {
                detaY = height - activeAreaHeight;
                height = activeAreaHeight;
            } else {
                height = newHeight;
            }
        } else {
            height = newHeight;
        }

        // Overflow above activeAreaY is taken off the height so the bottom edge does not move.
        posY += detaY;
        if (limitActiveArea && posY < activeAreaY) {
            // 防止移至界外
            height -= (activeAreaY - posY);
            posY = activeAreaY;
        }
        invalidate();
    }

    /**
     * 向上缩放
     * @param detaY  高度放大值
     * @param touchY 触摸点y坐标
     * @return 是否执行向上缩放
     */
    private boolean canResizeTop(int detaY, float touchY) {
        // Refuses shrinking at minSize, and growing when the height fills the area or the top edge
        // already sits on activeAreaY.
        if ((height == minSize && detaY > 0)
                || (limitActiveArea && height == activeAreaHeight && detaY < 0)
                || (limitActiveArea && posY == activeAreaY && detaY < 0)) {
            return false;
        }

        // At minimum the finger must be at or above the press point or at or above posY - minSize
        // + 40, which is posY itself when minSize is 40.
        if ((height == minSize && (touchY <= downY || detaY > 0 || touchY <= posY - minSize + 40))
                || (limitActiveArea && posY == activeAreaY && (touchY >= downY || detaY < 0 || touchY > posY - minSize + 40)))
            return true;


        if (height == minSize || (limitActiveArea && posY == activeAreaY))
            return false;

        return true;
    }

    /**
     * 左下缩放
     * @param detaX  宽度放大值
     * @param detaY  高度放大值
     */
    private void resizeLeftBottom(int detaX, int detaY) {
        // The left half follows resizeLeft and the bottom half follows resizeBottom, so the right
        // and top edges stay fixed.
        int newWidth = width - detaX;
        if (newWidth < minSize) {
            detaX = width - minSize;
            newWidth = minSize;
        }
        if (limitActiveArea) {
            if (newWidth > activeAreaWidth) {
                detaX = width - activeAreaWidth;
                width = activeAreaWidth;
            } else {
                width = newWidth;
            }
        } else {
            width = newWidth;
        }

        // posX moves before the height caps are computed, but those caps depend only on posY.
        posX += detaX;
        height += detaY;
        // 下边 限制最小高度
        if (height < minSize)
            height = minSize;

        if (limitActiveArea) {
            if (height > activeAreaHeight)
                height = activeAreaHeight;

            if (height > activeAreaY + activeAreaHeight - posY)
                height = activeAreaY + activeAreaHeight - posY;

            // The left-edge overflow is trimmed here, inside the limit block, after the height is
            // settled.
            if (posX < activeAreaX) {
                // 防止移至界外
                width -= (activeAreaX - posX);
                posX = activeAreaX;
            }
        }

        invalidate();
    }

    /**
     * 左下缩放
     * @param detaX  宽度放大值
     * @param detaY  高度放大值
     * @param touchX 触摸点x坐标
     * @param touchY 触摸点y坐标
     * @return 是否执行左下缩放
     */
    private boolean canResizeLeftBottom(int detaX, int detaY, float touchX, float touchY) {
        // Only refused at once when both axes sit at the same limit and the step pushes both
        // further.
        if ((width == minSize && detaX > 0 && height == minSize && detaY < 0)
                || (limitActiveArea && width == activeAreaWidth && detaX < 0 && height == activeAreaHeight && detaY > 0)
                || (limitActiveArea && posX == activeAreaX && detaX < 0 && height == activeAreaY + activeAreaHeight - posY && detaY > 0)) {
            return false;
        }

        // Both axes at minimum: the finger must be back on the grow side of the press point on
        // both axes, or past the listed bands on both.
        if ((width == minSize && height == minSize) && ((touchX <= downX && touchY >= downY) || (detaX > 0 && detaY < 0) || (touchX < posX - minSize + 40 && touchY > posY + minSize + 40)))
            return true;


        // Same idea at the bottom-left of the active area, with both axes pinned there.
        if ((limitActiveArea && posX == activeAreaX && height == activeAreaY + activeAreaHeight - posY) &&
                ((touchX >= downX && touchY <= downY) || (detaX < 0 && detaY > 0) || (touchX < posX - minSize + 40 && touchY < height + posY + 40)))
            return true;


        // Both pinned with no passing test means refused; if only one axis is pinned the gate
        // passes and the resize clamps handle that axis.
        if (width == minSize && height == minSize)
            return false;

        if (limitActiveArea && posX == activeAreaX && height == activeAreaY + activeAreaHeight - posY)
            return false;

        return true;
    }

    /**
     * 右下缩放
     * @param detaX  宽度放大值
     * @param detaY  高度放大值
     */
    private void resizeRightBottom(int detaX, int detaY) {
        // Top-left corner stays fixed; each axis gets the minSize floor, then the two area caps.
        width += detaX;
        // 右边 限制最小宽度
        if (width < minSize)
            width = minSize;

        height += detaY;
        // 下边 限制最小高度
        if (height < minSize)
            height = minSize;

        if (limitActiveArea) {
            if (width > activeAreaWidth)
                width = activeAreaWidth;

            if (width > activeAreaX + activeAreaWidth - posX)
                width = activeAreaX + activeAreaWidth - posX;

            if (height > activeAreaHeight)
                height = activeAreaHeight;

            if (height > activeAreaY + activeAreaHeight - posY)
                height = activeAreaY + activeAreaHeight - posY;
        }

        invalidate();
    }

    /**
     * 右下缩放
     * @param detaX  宽度放大值
     * @param detaY  高度放大值
     * @param touchX 触摸点x坐标
     * @param touchY 触摸点y坐标
     * @return 是否执行右下缩放
     */
    private boolean canResizeRightBottom(int detaX, int detaY, float touchX, float touchY) {
        // Refused at once only when both axes are pinned at the same limit and the step pushes
        // both outward or both inward.
        if ((width == minSize && detaX < 0 && height == minSize && detaY < 0)
                || (limitActiveArea && width == activeAreaWidth && detaX > 0 && height == activeAreaHeight && detaY > 0)
                || (limitActiveArea && width == activeAreaX + activeAreaWidth - posX && detaX > 0 && height == activeAreaY + activeAreaHeight - posY && detaY > 0)) {
            return false;
        }

        // Example at minimum: posX 100, posY 200, minSize 40, press at (300,300); growth resumes
        // once the finger is at or past (300,300) or beyond (180,280) on both axes.
        if ((width == minSize && height == minSize) && ((touchX >= downX && touchY >= downY) || (detaX < 0 && detaY < 0) || (touchX > posX + minSize + 40 && touchY > posY + minSize + 40)))
            return true;


        // At the area's bottom-right corner, shrinking is allowed once the finger is back inside
        // the press point or within 40 px past the edges.
        if ((limitActiveArea && width == activeAreaX + activeAreaWidth - posX && height == activeAreaY + activeAreaHeight - posY) &&
                ((touchX <= downX && touchY <= downY) || (detaX > 0 && detaY > 0) || (touchX < posX + width + 40 && touchY < height + posY + 40)))
            return true;


        // Pinned on both axes with no passing test means refused; all other cases pass.
        if (width == minSize && height == minSize)
            return false;

        if (limitActiveArea && width == activeAreaX + activeAreaWidth - posX && height == activeAreaY + activeAreaHeight - posY)
            return false;

        return true;
    }

    /**
     * 左上缩放
     * @param detaX  宽度放大值
     * @param detaY  高度放大值
     */
    private void resizeLeftTop(int detaX, int detaY) {
        // The horizontal part copies resizeLeft and the vertical part copies resizeTop, so the
        // bottom-right corner stays fixed.
        int newWidth = width - detaX;
        if (newWidth < minSize) {
            detaX = width - minSize;
            newWidth = minSize;
        }
        if (limitActiveArea) {
            if (newWidth > activeAreaWidth) {
                detaX = width - activeAreaWidth;
                width = activeAreaWidth;
            } else {
                width = newWidth;
            }
        } else {
            width = newWidth;
        }

        posX += detaX;
        if (limitActiveArea && posX < activeAreaX) {
            // 防止移至界外
            width -= (activeAreaX - posX);
            posX = activeAreaX;
        }

        // The height is handled only after posX and width are final; the two axes are independent.
        int newHeight = height - detaY;
        if (newHeight < minSize) {
            detaY = height - minSize;
            newHeight = minSize;
        }
        if (limitActiveArea) {
            if (newHeight > activeAreaHeight) {
                detaY = height - activeAreaHeight;
                height = activeAreaHeight;
            } else {
                height = newHeight;
            }
        } else {
            height = newHeight;
        }

        posY += detaY;
        if (limitActiveArea && posY < activeAreaY) {
            // 防止移至界外
            height -= (activeAreaY - posY);
            posY = activeAreaY;
        }

        invalidate();
    }

    /**
     * 左上缩放
     * @param detaX  宽度放大值
     * @param detaY  高度放大值
     * @param touchX 触摸点x坐标
     * @param touchY 触摸点y坐标
     * @return 是否执行左上缩放
     */
    private boolean canResizeLeftTop(int detaX, int detaY, float touchX, float touchY) {
        // Refused at once only when both axes sit at minimum and shrink, or both are pinned at the
        // area's top-left or full size and grow.
        if ((width == minSize && detaX > 0 && height == minSize && detaY > 0)
                || (limitActiveArea && width == activeAreaWidth && detaX < 0 && height == activeAreaHeight && detaY < 0)
                || (limitActiveArea && posX == activeAreaX && detaX < 0 && posY == activeAreaY && detaY < 0)) {
            return false;
        }

        // At minimum on both axes, the finger must return up-left of the press point on both axes
        // or pass the listed bands on both.
        if ((width == minSize && height == minSize) && ((touchX <= downX && touchY <= downY) || (detaX > 0 && detaY > 0) || (touchX < posX - minSize + 40 && touchY <= posY - minSize + 40)))
            return true;


        // At the area's top-left corner the reverse tests apply before shrinking is allowed.
        if ((limitActiveArea && posX == activeAreaX && posY == activeAreaY) &&
                ((touchX >= downX && touchY >= downY) || (detaX < 0 && detaY < 0) || (touchX > posX - minSize + 40 && touchY > posY - minSize + 40)))
            return true;


        // Both axes pinned with no passing test means refused; one pinned axis is left to the
        // clamps in resizeLeftTop.
        if (width == minSize && height == minSize)
            return false;

        if (limitActiveArea && posX == activeAreaX && posY == activeAreaY)
            return false;

        return true;
    }

    /**
     * 右上缩放
     * @param detaX  宽度放大值
     * @param detaY  高度放大值
     */
    private void resizeRightTop(int detaX, int detaY) {
        // The top edge moves as in resizeTop, then the width grows as in resizeRight, so the left
        // and bottom edges stay fixed.
        int newHeight = height - detaY;
        if (newHeight < minSize) {
            detaY = height - minSize;
            newHeight = minSize;
        }
        if (limitActiveArea) {
            if (newHeight > activeAreaHeight) {
                detaY = height - activeAreaHeight;
                height = activeAreaHeight;
            } else {
                height = newHeight;
            }
        } else {
            height = newHeight;
        }

        posY += detaY;
        if (limitActiveArea && posY < activeAreaY) {
            // 防止移至界外
            height -= (activeAreaY - posY);
            posY = activeAreaY;
        }

        // The width caps use posX, which this method never changes.
        width += detaX;
        if (width < minSize)
            width = minSize;

        if (limitActiveArea) {
            if (width > activeAreaWidth)
                width = activeAreaWidth;

            if (width > activeAreaX + activeAreaWidth - posX)
                width = activeAreaX + activeAreaWidth - posX;
        }

        invalidate();
    }

    /**
     * 右上缩放
     * @param detaX  宽度放大值
     * @param detaY  高度放大值
     * @param touchX 触摸点x坐标
     * @param touchY 触摸点y坐标
     * @return 是否执行右上缩放
     */
    private boolean canResizeRightTop(int detaX, int detaY, float touchX, float touchY) {
        // Refused at once only when both axes are pinned at the same limit and the step pushes
        // both further.
        if ((width == minSize && detaX < 0 && height == minSize && detaY > 0)
                || (limitActiveArea && width == activeAreaWidth && detaX > 0 && height == activeAreaHeight && detaY < 0)
                || (limitActiveArea && width == activeAreaX + activeAreaWidth - posX && detaX > 0 && posY == activeAreaY && detaY < 0)) {
            return false;
        }

        // At minimum, growth needs the finger right of and above the press point, or past the
        // bands on both axes.
        if ((width == minSize && height == minSize) && ((touchX >= downX && touchY <= downY) || (detaX < 0 && detaY > 0) || (touchX > posX + minSize + 40 && touchY <= posY - minSize + 40)))
            return true;


        // At the area's top-right corner, shrinking needs the finger back left of and below the
        // press point, or within the bands.
        if ((limitActiveArea && width == activeAreaX + activeAreaWidth - posX && posY == activeAreaY) &&
                ((touchX <= downX && touchY >= downY) || (detaX > 0 && detaY < 0) || (touchX < posX + width + 40 && touchY > posY - minSize + 40)))
            return true;


        // Pinned on both axes with no passing test means refused; otherwise the gate passes.
        if (width == minSize && height == minSize)
            return false;

        if (limitActiveArea && width == activeAreaX + activeAreaWidth - posX && posY == activeAreaY)
            return false;

        return true;
    }

    /**
     * 可移动到
     * @param detaX  x方向位移
     * @param detaY  y方向位移
     * @param touchX 触摸点x坐标
     * @param touchY 触摸点y坐标
     * @return 是否允许移动到
     */
    private boolean canMoveTo(int detaX, int detaY, float touchX, float touchY) {
        // Only applies when limiting is on; otherwise any move passes and moveBy does not clamp.
        if (limitActiveArea) {
            // Refuses a diagonal push into the top-left corner or the bottom-right corner when
            // already there.
            if ((posX == activeAreaX && detaX < 0 && posY == activeAreaY && detaY < 0)
                    || (posX == activeAreaX + activeAreaWidth - width && detaX > 0 && posY == activeAreaY + activeAreaHeight - height && detaY > 0)) {
                return false;
            }
            // Away from every border the move passes. Touching the right or bottom border, the
            // finger must stay within 40 px past those edges. Example: area (0,0,1000,800), width
            // 300, height 150, posX 700: touchX must be at most 1040.
            if (posX != activeAreaX && posY != activeAreaY) {
                if (posX != activeAreaX + activeAreaWidth - width && posY != activeAreaY + activeAreaHeight - height) {
                    return true;
                }
                // 贴住右/下边界时，触摸点需在控制区域附近
                return touchX <= posX + width + 40 && touchY <= posY + height + 40;
            }
            // 贴住左/上边界时，触摸点需在控制区域附近
            return touchX >= posX - 40 && touchY >= posY - 40;
        }

        return true;
    }

    /**
     * Hit test with an 80 px reach outside the rectangle. Example: rectangle (100,200,300,150),
     * cornerSize 20: MOVE covers x 120..380 and y 220..330; (105,210) gives ZOOM_LEFT_TOP,
     * (250,180) gives ZOOM_TOP, (410,300) gives ZOOM_RIGHT, and (600,300) gives NULL.
     */
    private TouchRegion getTouchRegion(int downX, int downY) {
        int left = cornerSize;
        int right = cornerSize;
        int top = cornerSize;
        int bottom = cornerSize;

        // When a side is at most 2 * cornerSize (40 by default), its inner margins drop to 0: MOVE
        // then spans that whole side, and the handle bands on that axis lie only outside the
        // rectangle.
        if (width <= (cornerSize * 2)) {
            left = right = 0;
        }
        if (height <= (cornerSize * 2)) {
            top = bottom = 0;
        }

        TouchRegion result = TouchRegion.NULL;
        // Outside this 80 px frame nothing matches and the result stays NULL.
        if (downX >= posX - 80 && downY >= posY - 80 && downX <= posX + 80 + width && downY <= posY + 80 + height) {
            // Only reachable when both sides are below minSize, for example from setRectParams,
            // which does not enforce the minimum.
            if (width < minSize && height < minSize && downX >= posX - minSize && downY >= posY - minSize && downX <= posX + width + minSize && downY <= posY + height + minSize) {
                // 控制区域过小时整体视为移动
                result = TouchRegion.MOVE;
            } else if (downX >= posX + left && downY >= posY + top && downX <= posX + width - right && downY <= posY + height - bottom) {
                // Press inside the rectangle, minus the cornerSize margins, moves it.
                result = TouchRegion.MOVE;
            } else if (downX > posX - 80 && downY > posY - 80 && downX < posX + left && downY < posY + top) {
                result = TouchRegion.ZOOM_LEFT_TOP;
            } else if (downX > posX - 80 && downY > posY + top && downX < posX + left && downY < posY + height - bottom) {
                result = TouchRegion.ZOOM_LEFT;
            } else if (downX > posX - 80 && downY > posY + height - bottom && downX < posX + left && downY < posY + height + 80) {
                result = TouchRegion.ZOOM_LEFT_BOTTOM;
            } else if (downX > posX + left && downY > posY - 80 && downX < posX + width - right && downY < posY + top) {
                result = TouchRegion.ZOOM_TOP;
            } else if (downX > posX + left && downY > posY + height - 80 && downX < posX + width - right && downY < posY + height + 80) {
                // Checks run in order and the first match wins, so this band's wider upper bound
                // only catches points that no earlier test claimed.
                result = TouchRegion.ZOOM_BOTTOM;
            } else if (downX > posX + width - right && downY > posY - 80 && downX < posX + width + 80 && downY < posY + top) {
                result = TouchRegion.ZOOM_RIGHT_TOP;
            } else if (downX > posX + width - right && downY > posY + top && downX < posX + width + 80 && downY < posY + height - bottom) {
                result = TouchRegion.ZOOM_RIGHT;
            } else if (downX > posX + width - right && downY > posY + height - bottom && downX < posX + width + 80 && downY < posY + height + 80) {
                result = TouchRegion.ZOOM_RIGHT_BOTTOM;
            }
        }

        // Bands use strict comparisons, so a point exactly on a border, such as x equal to posX +
        // left above the rectangle, stays NULL.
        return result;
    }
}
