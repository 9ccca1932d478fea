/*
 * Stacks its children as full-size vertical pages that the user drags between with a finger,
 * snapping to a whole page on release. onInterceptTouchEvent decides per gesture whether the drag
 * belongs to this view or to the current page's scrollable content. Once this view has claimed the
 * gesture, onTouchEvent moves every child by one shared offset through moveBy, and the release
 * runs snapToPage, which picks a page and animates there with animateTo. offset mirrors the
 * children's common translationY, and stopSnap resyncs it when a running snap is cut short. The
 * page listener is told the chosen page on each release.
 */
package cn.fenvinor.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

public class VerticalFlipView extends FrameLayout {

    /**
     * Common translationY of all children, kept in [-(childCount-1)*height, 0]; page n rests at
     * -n*height.
     */
    private float offset;
    /**
     * 0 means not yet decided, 1 means this view drags the pages, and 2 means the gesture is left
     * to the children. It is reset on every ACTION_DOWN.
     */
    private int touchState = 0;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Index of the page last snapped to; it also picks which child is asked whether it can scroll.
     */
    private int currentPage;
    private OnPageChangedListener pageChangedListener;
    private AnimatorSet snapAnimator;

    public interface OnPageChangedListener {
        void onPageChanged(int page);
    }

    public VerticalFlipView(@NonNull Context context) {
        super(context);
    }

    public VerticalFlipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each child gets this view's size and a top margin of h*i, so with h = 1000 child 2
        // starts at 2000 and comes into view only through translationY.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.width = w;
            params.height = h;
            params.setMargins(0, h * i, 0, 0);
            view.setLayoutParams(params);
        }
    }

    /**
     * 上下拖动翻页，手指抬起后对齐到整页
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopSnap();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves by the change since the previous event. lastY was set on DOWN in
                // onInterceptTouchEvent, so the first move is measured from the touch-down point.
                moveBy(y - lastY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                snapToPage();
                break;
        }
        lastX = x;
        lastY = y;
        // Returning true keeps the rest of the gesture coming here, including when no child took
        // the DOWN.
        return true;
    }

    private void moveBy(float delta) {
        int height = getHeight();
        int childCount = getChildCount();
        // Lowest offset, where the last page fills the view: with 3 pages of 1000 px it is -2000.
        float min = -height * (childCount - 1);
        if (offset == 0 && delta > 0) { //第一页不响应向下滑动
            return;
        }
        if (offset == min && delta < 0) { //最后一页不响应向上滑动
            return;
        }
        offset += delta;
        if (offset > 0) {
            offset = 0;
        }
        if (offset < min) {
            offset = min;
        }
        // All children share one offset, so their margins keep them stacked while they move
        // together.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setTranslationY(offset);
        }
    }

    /**
     * 手指抬起后动画切换到指定页
     */
    private void snapToPage() {
        // Rest offset of the current page. distance is how far the drag sits from it, positive
        // when dragged down toward the previous page.
        float target = -currentPage * getHeight();
        float distance = offset - target;
        // The threshold is a quarter of the height. With height 1000, currentPage 1 and offset
        // -1300, distance is -300, which exceeds 250, so page 2 is chosen; at -1200 the page
        // springs back to 1.
        int dismiss = getHeight() / 4;
        int page;
        // Because offset is clamped, a drag on the first page gives a distance of 0 or less and a
        // drag on the last page gives 0 or more, so the chosen page stays within the children.
        if (Math.abs(distance) < dismiss) {
            //距离小于阈值，回弹到当前页
            page = currentPage;
        } else {
            //距离大于阈值，根据滑动方向，切换到上一页或下一页
            if (distance > 0) {
                page = currentPage - 1;
            } else {
                page = currentPage + 1;
            }
        }
        // The listener below is called on every release, even when the page stays the same.
        animateTo(-page * getHeight());
        currentPage = page;
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(currentPage);
        }
    }

    /**
     * 动画滑动到指定位置
     */
    private void animateTo(float target) {
        int childCount = getChildCount();
        // One animator per child, all running from the current offset to the same target and
        // played together, so the pages stay aligned.
        Animator[] animators = new Animator[childCount];
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            animators[i] = ObjectAnimator.ofFloat(child,
                    "translationY", offset, target);
        }
        // The duration in ms is a third of the distance, clamped to 16..300: 300 px takes 100 ms,
        // and 1200 px is capped at 300 ms.
        int duration = (int) (Math.abs(target - offset) / 3.0f);
        if (duration < 16) {
            duration = 16;
        }
        if (duration > 300) {
            duration = 300;
        }
        // A previous snap is cancelled so that two sets never drive translationY at once.
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.start();
        snapAnimator = set;
        // offset jumps to the target right away; a new drag that starts mid-animation cancels it
        // and continues from where the pages stopped.
        offset = target;
    }

    /**
     * Stops a running snap when this view takes over a gesture, whose release snaps again; a tap
     * that goes to a child leaves the snap running.
     */
    private void stopSnap() {
        if (snapAnimator != null && snapAnimator.isRunning() && getChildCount() > 0) {
            snapAnimator.cancel();
            // Child 0's translationY shows where the cancelled animation left every child, since
            // all share one value.
            offset = getChildAt(0).getTranslationY();
        }
    }

    /**
     * 根据滑动方向和当前页子View能否继续滚动，
     * 判断是否由本View拦截并处理后续事件序列
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Records the start of each gesture; lastX and lastY are reset here so that
                // onTouchEvent deltas start from it.
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Decided once per gesture; later moves return the stored choice.
                if (touchState == 0) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    //滑动未达到阈值，不判断
                    if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                        return false;
                    }
                    //水平方向移动距离大于垂直方向，不需要判断
                    if (Math.abs(dy) < Math.abs(dx)) {
                        touchState = 2;
                        return false;
                    }
                    //判断是否让子View处理后续事件
                    int direction = dy > 0 ? -1 : 1;
                    View child = getChildAt(currentPage);
                    if (child != null && canChildScroll(child, direction)) {
                        //不拦截，事件交给子View处理
                        touchState = 2;
                        return false;
                    } else {
                        //此时不允许子View处理事件，事件由父View处理
                        touchState = 1;
                        // Taking over stops a running snap, so the drag starts from where the
                        // pages actually are.
                        stopSnap();
                    }
                }
            // ACTION_MOVE falls through to here, so a move that claims the gesture returns true
            // below.
            default:
                break;
        }
        // True only once state 1 is reached, which routes the rest of the gesture to onTouchEvent.
        return touchState == 1;
    }

    /**
     * 判断子View是否可以滑动
     */
    private boolean canChildScroll(View child, int direction) {
        if (child == null) {
            return false;
        }
        // A FrameLayout counts as scrollable if it or, recursively, its first child can scroll. A
        // null first child ends the recursion with false.
        if (child instanceof FrameLayout) {
            //如果是FrameLayout，取其第一个子View进行判断
            FrameLayout layout = (FrameLayout) child;
            return layout.canScrollVertically(direction)
                    || canChildScroll(layout.getChildAt(0), direction);
        } else if (child instanceof ListView) {
            // ListViews are asked through ListViewCompat.canScrollList with the same direction
            // sign.
            return ListViewCompat.canScrollList((ListView) child, direction);
        }
        //其它类型View回退到API提供的方法进行判断
        return child.canScrollVertically(direction);
    }
}
