/*
 * Watches finger moves while the list is at its top and grows a zero-height header by half the
 * distance. On release, the header either settles at the refresh height and fires onRefresh, or
 * collapses. The refreshing and loading flags block repeat callbacks until stopRefresh and
 * stopLoadMore clear them. The footer is attached in setAdapter. Touch handling only observes
 * events, and every event still reaches ListView's own scrolling.
 */
package cn.fenvinor.view.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh: dragging the list down past its top by more than the refresh
 * height and letting go calls onRefresh until stopRefresh; a tap on the footer calls onLoadMore
 * until stopLoadMore. Both can be switched off.
 */
public class RefreshListView extends ListView {
    /**
     * Turned into pixels through the display density in refreshHeight; at density 2 this is 120
     * px.
     */
    private static final int REFRESH_HEIGHT_DP = 60;

    public interface RefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private RefreshListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime = "";
    /**
     * -1 means no finger is down, so the first move after that reports no distance.
     */
    private float lastY = -1;
    /**
     * Current header height in pixels, never negative; above 0 means a pull is under way.
     */
    private int pulled;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = label(context);
        header.setHeight(0);
        // Not selectable, and at height 0 nothing shows until pulled.
        addHeaderView(header, null, false);
        footer = label(context);
        footer.setText("…");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private static TextView label(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFF999999);
        text.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer is added once, after the caller's own headers
        if (getFooterViewsCount() == 0) {
            addFooterView(footer, null, false);
            // Visibility follows whatever setPullLoadEnable set before the adapter arrived.
            footer.setVisibility(pullLoadEnabled ? VISIBLE : GONE);
        }
        super.setAdapter(adapter);
    }

    public void setRefreshListViewListener(RefreshListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // Turning pull-to-refresh off collapses a header that is mid-pull; the refreshing flag is
        // left as it is.
        if (!enable) {
            showHeader(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time == null ? "" : time;
        header.setText(refreshTime);
    }

    public void stopRefresh() {
        refreshing = false;
        showHeader(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("…");
    }

    private void startLoadMore() {
        // Repeated footer taps fire onLoadMore once until stopLoadMore clears the flag.
        if (pullLoadEnabled && !loading && listener != null) {
            loading = true;
            footer.setText("⟳");
            listener.onLoadMore();
        }
    }

    private void showHeader(int height) {
        pulled = Math.max(0, height);
        header.setHeight(pulled);
        // The arrow prefix shows that letting go now would start a refresh.
        header.setText(pulled >= refreshHeight() ? "↻ " + refreshTime : refreshTime);
    }

    private int refreshHeight() {
        return (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullRefreshEnabled && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
                    lastY = ev.getRawY();
                    // Grows only at the list's top; once pulled, upward moves shrink the header,
                    // and showHeader clamps it at 0.
                    if (getFirstVisiblePosition() == 0 && (pulled > 0 || dy > 0)) {
                        // half the finger's way, so a pull needs twice the header's height
                        showHeader(pulled + (int) (dy / 2));
                    }
                    break;
                // Up, cancel and any other action end the gesture.
                default:
                    lastY = -1;
                    if (pulled > 0) {
                        // Without a listener, a full pull collapses instead of entering the
                        // refreshing state.
                        if (pulled >= refreshHeight() && listener != null) {
                            refreshing = true;
                            showHeader(refreshHeight());
                            listener.onRefresh();
                        } else {
                            showHeader(0);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
