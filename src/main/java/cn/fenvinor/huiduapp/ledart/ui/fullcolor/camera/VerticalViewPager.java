/*
 * Lays every page out in one column at the pager's full size and moves between pages by scrolling
 * the pager itself. onTouchEvent follows the finger; on release, setCurrentItem picks a page and a
 * Scroller animates to it through computeScroll. onInterceptTouchEvent takes the gesture from the
 * children once it passes the touch slop. currentItem is the shared state: layout, the drag bounds
 * and the release decision all measure from it.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pager whose pages lie one above the other; a drag or fling up shows the next page, down the
 * previous one. Its adapter is a PagerAdapter2, whose pages it adds all at once.
 */
public class VerticalViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private PagerAdapter2 adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private float downY;
    private int downScrollY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum, so only a firm flick turns a page on its own; slower
        // releases fall back to the half-page rule.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapter2 adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                // Old pages are released with a null object, since this pager keeps no per-page
                // objects.
                this.adapter.destroyItem(this, i, null);
            }
        }
        this.adapter = adapter;
        currentItem = 0;
        // Back to the top before the new pages are added.
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.startUpdate(this);
            for (int i = 0; i < adapter.getCount(); i++) {
                // Every page is created now and none lazily, so all of an adapter's pages exist at
                // once.
                adapter.instantiateItem(this, i);
            }
            adapter.finishUpdate(this);
        }
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamped into range: with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        // Animates from the current scroll to the page top over 250 ms: with height 1000, scrollY
        // 1300 and item 1, dy is -300, a snap back.
        scroller.startScroll(0, getScrollY(), 0, item * getHeight() - getScrollY(), 250);
        invalidate();
        // Fires only on a real change, though the snap animation runs either way.
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The adapter adds each page at index 0, so the last child is page 0.
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getChildCount() - 1 - i;
            // With 3 children, child 0 gets position 2 and spans 2*height to 3*height.
            getChildAt(i).layout(0, position * height, r - l, position * height + height);
        }
        // Re-applied on each layout so that a height change keeps the current page aligned.
        scrollTo(0, currentItem * height);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // Keeps redrawing until the Scroller reports that it has finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downScrollY = getScrollY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Vertical movement past the slop, up or down, makes the pager take the gesture
                // from its children.
                dragging = Math.abs(event.getY() - downY) > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int height = getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downScrollY = getScrollY();
                // Returning true claims the gesture, so the MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int max = (adapter.getCount() - 1) * height;
                // Moving the finger up scrolls down: with downScrollY 0, a 300 px upward drag
                // gives scrollY 300, clamped to 0..(count-1)*height.
                scrollTo(0, Math.max(0, Math.min(max, downScrollY + (int) (downY - event.getY()))));
                if (listener != null && height > 0) {
                    // scrollY 1300 with height 1000 reports page 1, offset 0.3 and 300 px.
                    listener.onPageScrolled(getScrollY() / height, (getScrollY() % height) / (float) height, getScrollY() % height);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int target = currentItem;
                // A negative velocity is an upward flick. Without a flick, being more than half a
                // page past the current page also advances: currentItem 1, height 1000, scrollY
                // 1501 goes to 2.
                if (velocity < -minFlingVelocity || getScrollY() > currentItem * height + height / 2) {
                    target = currentItem + 1;
                } else if (velocity > minFlingVelocity || getScrollY() < currentItem * height - height / 2) {
                    target = currentItem - 1;
                }
                // A target of -1 or count is clamped by setCurrentItem, so the edge pages snap
                // back.
                setCurrentItem(target);
                return true;
        }
        return false;
    }
}
