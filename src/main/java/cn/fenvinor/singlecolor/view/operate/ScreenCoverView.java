/*
 * Touch layer over the program view that turns touches into panning, pinch zooming, dragging of an
 * area's edit frame, or taps that select an area. It keeps the window offset between itself and
 * the program view and passes it to the current decoration shape, so the shape draws in the right
 * place. Gestures are routed to the listeners and to the active DragShape. mode decides what is
 * drawn and whether a drag can start. setProgramView must come before any selection, because
 * decorations read the program view's border size.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.view.AreaView;
import cn.fenvinor.singlecolor.view.ProgramView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 屏幕双指缩放/单指拖动/拖动/点击(选中区域)覆盖层
 */

public class ScreenCoverView extends View {

    /**
     * Position of the program view relative to this overlay. It is added to program coordinates
     * for drawing and subtracted from touch coordinates for hit-testing.
     */
    private float offsetX;  // 偏移X
    private float offsetY;

    /**
     * Pointer-0 coordinates from the previous event, used to turn each move into a delta.
     */
    private float lastX;  // 最后一次移动时的座标
    private float lastY;
    private float downX;
    private float downY;
    private float pinchDistance; // 两指的距离（用于双指放大缩小）
    private float scale; // 放大缩小比例
    private float viewWidth; // 显示屏的宽度
    private float viewHeight;

    private boolean zooming;  // 双指放大/缩小动作开始
    private boolean dragging;  // 拖动动作已开始

    private List<CoverShape> shapes = new ArrayList<>();
    private DragShape dragShape;  // 用于拖动时用户选框的绘制

    private ProgramView programView;
    private AreaView areaView; // 当前选中的区域
    /**
     * Mode 3 comes from beginAreaEdit and mode 4 from selecting the already selected area. Only
     * mode 4 falls back to the outline when a tap misses every area.
     */
    private int mode;  // 1=无选中 2=显示选中框 3/4=显示拖动框

    private OnMoveListener moveListener;  // 单指滑动回调
    private OnDragListener dragListener;
    private OnZoomListener zoomListener;
    private OnAreaClickListener areaClickListener;

    public ScreenCoverView(Context context) {
        super(context);
    }

    public ScreenCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnAreaClickListener(OnAreaClickListener l) {
        this.areaClickListener = l;
    }

    public void setScale(float scale) {
        this.scale = scale;
        for (CoverShape shape : shapes) {
            shape.setScale(scale);
        }
    }

    public void setProgramView(ProgramView view) {
        this.programView = view;
        updateOffsets();
    }

    /**
     * 开始编辑拖动（跟随）区域
     *
     * @param findArea 拖动的区域
     */
    public void beginAreaEdit(final AreaView findArea) {
        // areaView is not changed here, so a later tap works against whichever area was selected
        // before.
        mode = 3;
        DragShape shape = createAreaShape(findArea);
        setAreaDecoration(shape);
    }

    /**
     * 切换到选中区域状态
     */
    public void selectArea(AreaView area) {
        // A first selection shows the outline, and selecting the same area again opens the drag
        // frame. Example: tapping A gives mode 2, tapping A again gives mode 4, and tapping B then
        // gives mode 2 for B.
        if (areaView == area) {
            mode = 4;
            setAreaDecoration(createAreaShape(area));
        } else {
            mode = 2;
            setAreaDecoration(new AreaOutlineShape(area));
        }
        this.areaView = area;
    }

    public void clearSelection() {
        mode = 1;
        areaView = null;
        dragShape = null;
        shapes.clear();
        invalidate();
    }

    /**
     * Keeps areaView and drops only the drag frame.
     */
    public void showAreaOutline() {
        dragShape = null;
        shapes.clear();
        if (null != areaView) {
            setAreaDecoration(new AreaOutlineShape(areaView));
            mode = 2;
        } else {
            mode = 1;
        }
    }

    private DragShape createAreaShape(AreaView area) {
        final Program node = programView.getModel();
        List<AreaView> childViews = programView.getAreaViews();
        // 区域数不为两个时不能使用分屏的拖动框
        if (childViews.size() != 2) {
            // This writes to the shared model, so the split mode stays reset after this call.
            node.splitMode = 0;
        }

        DragShape shape;
        switch (node.splitMode) {
            case 1:
                shape = new FirstSplitDragShape(childViews.get(0), childViews.get(1), area);
                break;
            case 2:
                shape = new SecondSplitDragShape(childViews.get(0), childViews.get(1), area);
                break;
            default:
                shape = new FreeDragShape(area);
                break;
        }
        // Handle size is scaled by screen density; for example, density 3 gives a handleSize of
        // 60.
        shape.setHandleSize(getResources().getDisplayMetrics().density);
        return shape;
    }

    private void setAreaDecoration(CoverShape coverShape) {
        // Setter order matters here: setSize comes last so the shape's final updateBounds sees the
        // view size.
        shapes.clear();
        coverShape.setScale(scale);
        coverShape.setBorderSize(programView.getBorderSize());
        coverShape.setOffset(offsetX, offsetY);
        coverShape.setSize(viewWidth, viewHeight);
        shapes.add(coverShape);
        invalidate();
    }

    private void updateOffsets() {
        if (programView == null) {
            return;
        }
        // Both views are measured in window coordinates. For example, a program view at (40,100)
        // and an overlay at (0,80) give an offset of (40,20). The view size read here is also what
        // shapes clamp against.
        int location[] = new int[2];
        programView.getLocationInWindow(location);
        int coverLocation[] = new int[2];
        getLocationInWindow(coverLocation);
        offsetX = location[0] - coverLocation[0];
        offsetY = location[1] - coverLocation[1];
        viewWidth = programView.getWidth();
        viewHeight = programView.getHeight();
    }

    /**
     * Call this after the program view moves or resizes; unlike applyOffset, it re-reads positions
     * and sizes from the views.
     */
    public void refreshLayout() {
        updateOffsets();
        for (CoverShape shape : shapes) {
            shape.setBorderSize(programView.getBorderSize());
            shape.setOffset(offsetX, offsetY);
            shape.setSize(viewWidth, viewHeight);
        }
        invalidate();
    }

    /**
     * Pushes the current offset to the shapes without re-reading it from the views; panView uses
     * it after each move.
     */
    public void applyOffset() {
        for (CoverShape shape : shapes) {
            shape.setOffset(offsetX, offsetY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Decorations stay hidden for the whole pinch, until the gesture ends with ACTION_UP.
        if (zooming) {
            return;
        }
        if (mode == 1) {  // 显示模式不需要绘制覆盖蒙层
            return;
        }
        for (CoverShape shape : shapes) {
            shape.draw(canvas);
        }
    }

    /**
     * Always returns true so this view keeps receiving the gesture. Only pointer 0 is tracked for
     * position, and lastX/lastY are updated after every event, so each move delta is measured from
     * the previous event.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final float x = event.getX(0);
        final float y = event.getY(0);

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:   // 第二个点按下
                // A second finger ends any drag in progress before zooming starts. Further fingers
                // only reset the reference distance.
                pinchDistance = getPinchDistance(event);
                if (!zooming) {
                    if (dragging) {
                        dragging = false;
                        notifyDragEnd();
                    }
                    zooming = true;
                    notifyZoomStart();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;

                // hitTest also records the grabbed handle inside the shape, and onDrag relies on
                // that.
                dragShape = findDragShapeAt(x, y);
                if (dragShape != null) {
                    dragging = true;
                    notifyDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaX = x - lastX;
                final float deltaY = y - lastY;
                if (zooming) {
                    // The zoom delta is the change in finger spread since the last move. It is
                    // positive when the fingers separate; for example, 300 to 320 reports 20.
                    if (event.getPointerCount() > 1) {
                        float newDistance = getPinchDistance(event);
                        notifyZoom(newDistance - pinchDistance);
                        pinchDistance = newDistance;
                    }
                } else if (dragging) {
                    notifyDragMove(deltaX, deltaY);
                } else {  // 正常移动模式
                    panView(deltaX, deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap needs under 10 pixels of travel from down to up and no drag or zoom in the
                // gesture. ACTION_CANCEL goes through the same check.
                boolean click = (Math.abs(x - downX) < 10)
                        && (Math.abs(y - downY) < 10);
                if (dragging) {
                    dragging = false;
                    notifyDragEnd();
                    click = false;
                }
                if (zooming) {
                    zooming = false;
                    notifyZoomEnd();
                    click = false;
                }
                if (click) {
                    onTap(x, y);
                }
                // Cleared only here, after notifyDragEnd has used it.
                dragShape = null;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private float getPinchDistance(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    private void onTap(float x, float y) {
        final AreaView areaView = findAreaAt(x, y);
        if (null != areaView) {
            notifyAreaClicked(areaView);
        } else if (mode == 4) {
            showAreaOutline();
        }
    }

    /**
     * 查找指定位置的子视图
     */
    private AreaView findAreaAt(float x, float y) {
        if (programView == null) {
            return null;
        }
        // Converts to program coordinates and rejects points outside the program view. Area edges
        // are compared strictly, so a point exactly on an edge matches nothing. When areas
        // overlap, findTopAreaView chooses among the matches.
        x -= offsetX;
        y -= offsetY;
        if (x < 0 || y < 0 || x > viewWidth || y > viewHeight) {
            return null;
        }

        List<AreaView> foundViews = new ArrayList<>();
        List<AreaView> children = programView.getAreaViews();
        for (int i = 0; i < children.size(); i++) {
            final AreaView child = children.get(i);
            if (x > child.getLeft() && x < child.getRight()
                    && y > child.getTop() && y < child.getBottom()) {
                foundViews.add(child);
            }
        }

        return programView.findTopAreaView(foundViews);
    }

    /**
     * 判断拖动位置是否有拖动框
     */
    private DragShape findDragShapeAt(float x, float y) {
        // A drag can start only while a drag frame is shown. The first shape whose hitTest
        // succeeds is returned.
        if (mode == 3 || mode == 4) {
            for (int i = 0; i < shapes.size(); i++) {
                final CoverShape shape = shapes.get(i);
                if (shape instanceof DragShape) {
                    boolean hit = ((DragShape) shape).hitTest(x, y);
                    if (hit) {
                        return (DragShape) shape;
                    }
                }
            }
        }
        return null;
    }

    private void panView(float deltaX, float deltaY) {
        if (moveListener != null) {
            // The listener's return values, not the raw deltas, are added to the offset, so the
            // listener decides how much of each move is applied.
            offsetX += moveListener.onHorizontalMove(deltaX);
            offsetY += moveListener.onVerticalMove(deltaY);
            applyOffset();
        }
    }

    private void notifyAreaClicked(AreaView view) {
        if (areaClickListener != null) {
            areaClickListener.onAreaClick(view);
        }
    }

    /**
     * The shape is notified before the listener in start, move and end. This means the area's
     * layout is already updated when the listener runs.
     */
    private void notifyDragStart() {
        if (null != dragShape) {
            dragShape.onDragStart();
        }
        if (null != dragListener) {
            dragListener.onDragStart();
        }
    }

    private void notifyDragMove(float deltaX, float deltaY) {
        if (null != dragShape) {
            dragShape.onDrag(deltaX, deltaY);
        }
        if (null != dragListener) {
            dragListener.onDragMove();
        }
    }

    private void notifyDragEnd() {
        if (null != dragShape) {
            dragShape.onDragEnd();
        }
        if (null != dragListener) {
            dragListener.onDragEnd();
        }
    }

    private void notifyZoomStart() {
        if (zoomListener != null) {
            zoomListener.onZoomStart();
        }
    }

    private void notifyZoom(float delta) {
        if (zoomListener != null) {
            zoomListener.onZoomChange(delta);
        }
    }

    private void notifyZoomEnd() {
        if (zoomListener != null) {
            zoomListener.onZoomEnd();
        }
    }

    public interface OnDragListener {
        void onDragStart();

        void onDragMove();

        void onDragEnd();
    }

    public interface OnZoomListener {
        void onZoomStart();

        void onZoomChange(float zoomDelta);

        void onZoomEnd();
    }

    public interface OnAreaClickListener {
        void onAreaClick(AreaView areaView);
    }

    public interface OnMoveListener {
        float onHorizontalMove(float deltaX);

        float onVerticalMove(float deltaY);
    }

}
