/*
 * A ListView that listens to its own scrolling so that it acts as a snapping wheel. When scrolling
 * stops, the top row is either reported as settled or smoothly scrolled until its top aligns with
 * the list top. fadeAndFindCenter sets each visible row's alpha from its distance to the list's
 * vertical middle and returns the index, among the visible children, of the row in that middle. On
 * a settled stop the listener gets that index plus the first visible position, which is an adapter
 * position.
 */
package cn.fenvinor.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 自定义ListView，增加滚动回弹、渐变透明度效果
 */
public class CustomListView extends ListView
        implements AbsListView.OnScrollListener {

    private OnScrollEndListener scrollEndListener;
    /**
     * First visible position at the last fade, so onScroll fades again only when the rows shift by
     * a whole item.
     */
    private int lastFirstVisible;

    public interface OnScrollEndListener {
        void onScrollEnd(AbsListView view, int center);
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        scrollEndListener = listener;
    }

    public CustomListView(Context context) {
        super(context);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // The list is its own scroll listener; a later setOnScrollListener call would replace it
        // and stop the snapping and fading.
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            //当不滚动时
            int first = view.getFirstVisiblePosition();
            View child = view.getChildAt(0);
            float y = child.getY();
            float h = child.getHeight();
            // Aligned means the first row's top or bottom is within 5 px of the list top; only
            // then is the centre reported.
            if (Math.abs(y) < 5 || Math.abs(y + h) < 5) {
                //子项已对齐，判断居中行位置
                int center = fadeAndFindCenter();
                if (scrollEndListener != null) {
                    scrollEndListener.onScrollEnd(view, first + center);
                }
            } else {
                //根据滑动距离，判断是弹回当前行还是滚动到下一行
                if (y > -h / 2) {
                    smoothScrollToPositionFromTop(first, 0);
                } else {
                    smoothScrollToPositionFromTop(first + 1, 0);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount) {
        if (lastFirstVisible != firstVisibleItem) {
            lastFirstVisible = firstVisibleItem;
            fadeAndFindCenter();
        }
    }

    /**
     * 根据子项与列表中心的距离调整透明度，并返回中心行
     */
    public int fadeAndFindCenter() {
        // Middle of the list in px; each row is compared by the distance from its own middle to
        // it.
        int origin = getHeight() / 2;
        int child = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int half = view.getHeight() / 2;
            float distance = Math.abs(origin - view.getY() - half);
            // Tiers are in half-heights. With rows 100 px tall, a distance of 30 gives 1.0, 120
            // gives 0.6, 200 gives 0.3, and 260 hides the row.
            if (distance < half) {
                view.setAlpha(1.0f);
                child = i;
            } else if (distance < half * 3) {
                view.setAlpha(0.6f);
            } else if (distance < half * 5) {
                view.setAlpha(0.3f);
            } else {
                view.setAlpha(0.0f);
            }
        }
        // Index among the visible children, or 0 if no row came within half a height of the
        // middle; if several did, the last one wins.
        return child;
    }

}
