/*
 * Shows a vertical RecyclerView of cards but paints them itself as bitmaps. The top visible child
 * and the one after it are drawn into offscreen bitmaps, and dispatchDraw paints scaled, centered
 * copies instead of the real children. updateState refreshes those bitmaps, the top card's offset
 * and whether neighbours exist; it runs on scroll callbacks, layout passes, adapter changes and a
 * delayed task after each touch release. updateSnapPosition works out which card the list settles
 * on and reports it to the OnItemSelectedListener. A small list of released bitmaps lets
 * equal-sized snapshots be reused instead of allocated again.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.fenvinor.view.recycleview.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CardListView extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private CustomRecyclerView recyclerView;
    /**
     * Top of the first still-visible child relative to the list. 0 means a card sits exactly at
     * the top; negative values mean it is part-way scrolled off.
     */
    private int offsetY = 0;
    /**
     * Adapter position of that child; -1 before the first update.
     */
    private int currentPosition = -1;
    private int snapPosition = -1;
    /**
     * Snapshot of the top card; dispatchDraw paints nothing while it is null.
     */
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    /**
     * Holds up to four released bitmaps for reuse by obtainBitmap.
     */
    private List<Bitmap> bitmapCache;
    private boolean hasPrevious;
    private boolean hasNext;
    private Paint paint;
    private Rect drawRect;
    private ScrollListener scrollListener;
    private GlobalLayoutListener layoutListener;
    /**
     * True from touch down until 500 ms after release; while it is set, adapter changes only drop
     * the snapshots.
     */
    private boolean scrolling;
    private OnItemSelectedListener itemSelectedListener;

    public CardListView(@NonNull Context context) {
        super(context);
        paint = new Paint();
        drawRect = new Rect();
        setup(context);
    }

    public CardListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        drawRect = new Rect();
        setup(context);
    }

    /**
     * The recycler fills the frame at first and gets a fling scale of 0.4 and a LinearSnapHelper.
     * The global layout listener later shrinks it to one card's height.
     */
    private void setup(Context context) {
        bitmapCache = new ArrayList<>();
        recyclerView = new CustomRecyclerView(context);
        recyclerView.setFlingScale(0.4f);
        FrameLayout.LayoutParams rcviewParams
                = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        addView(recyclerView, rcviewParams);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        scrollListener = new ScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        layoutListener = new GlobalLayoutListener();
        ViewTreeObserver observer = recyclerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Re-registers the listeners dropped in onDetachedFromWindow so the view works again after
     * reattaching. On first attach both already exist, so nothing is added.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null == recyclerView) {
            return;
        }
        if (null == layoutListener) {
            layoutListener = new GlobalLayoutListener();
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        if (null == scrollListener) {
            scrollListener = new ScrollListener();
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null == recyclerView) {
            return;
        }
        ViewTreeObserver observer = getViewTreeObserver();
        if (null != layoutListener) {
            if (null != observer) {
                observer.removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }
        }

        if (null != scrollListener) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
    }

    public void setOnItemChangedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * The observer is registered before the adapter is installed, so data changes refresh the
     * snapshots.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(new AdapterChangeObserver());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Jumps without animation and reports the position at once, without waiting for the snap
     * logic.
     */
    public void setSelectedItem(int position) {
        recyclerView.scrollToPosition(position);
        if (null != itemSelectedListener) {
            itemSelectedListener.onItemSelected(position);
        }
    }

    /**
     * Keeps at most four bitmaps. When four are already held, the oldest is dropped before the new
     * one is added. Null is ignored.
     */
    private void cacheBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        if (bitmapCache.size() > 3) {
            bitmapCache.remove(0);
        }
        bitmapCache.add(bitmap);
    }

    /**
     * Removes from the cache the first bitmap with exactly the requested size and returns it; if
     * none matches, allocates a new ARGB_8888 bitmap. Reused bitmaps are not cleared here.
     */
    private Bitmap obtainBitmap(int width, int height) {
        Bitmap bitmap = null;
        for (int i = 0; i < bitmapCache.size(); i++) {
            bitmap = bitmapCache.get(i);
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = null;
                continue;
            } else {
                bitmapCache.remove(i);
                break;
            }
        }

        if (null == bitmap) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

    /**
     * Returns the first child whose bottom lies below the list's top edge (top + height > 0), the
     * first card still partly visible. With tops -300 and 0 and height 300, the second child is
     * picked. If no child qualifies, the last one is returned; with no children, null.
     */
    private View findTopChild(RecyclerView recyclerView) {
        View child = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            child = recyclerView.getChildAt(i);
            if (null == child) {
                break;
            }

            if (child.getTop() + child.getHeight() > 0) {
                break;
            }
        }

        return child;
    }

    /**
     * Hands both snapshots to the cache and clears them, so the next updateState renders them
     * again.
     */
    private void recycleBitmaps() {
        cacheBitmap(currentBitmap);
        currentBitmap = null;
        cacheBitmap(nextBitmap);
        nextBitmap = null;
    }

    /**
     * Snapshots are redrawn only when missing, which happens after the top card's adapter position
     * changes or after recycleBitmaps. While the same card stays on top, its snapshots are only
     * shifted by offsetY.
     */
    private void updateState() {
        if (null == recyclerView) {
            return;
        }

        View child = findTopChild(recyclerView);
        if (null == child) {
            return;
        }

        offsetY = child.getTop();
        final int pos = recyclerView.getChildAdapterPosition(child);
        if (pos != currentPosition) {
            recycleBitmaps();
        }
        currentPosition = pos;
        if (null == currentBitmap) {
            currentBitmap = obtainBitmap(child.getWidth(), child.getHeight());
            Canvas canvas = new Canvas(currentBitmap);
            child.draw(canvas);
        }

        if (null == nextBitmap) {
            int index = recyclerView.indexOfChild(child);
            // At the end of the list getChildAt returns null, so nextBitmap stays null.
            View nextChild = recyclerView.getChildAt(index + 1);
            if (null != nextChild) {
                nextBitmap = obtainBitmap(nextChild.getWidth(), nextChild.getHeight());
                Canvas canvas = new Canvas(nextBitmap);
                nextChild.draw(canvas);
            }
        }

        // With a card flush at the top (offsetY 0), a next card exists if currentPosition + 1 <
        // count. Mid-scroll, currentPosition + 1 is already shown as nextBitmap, so one more card
        // is needed. With 5 items and currentPosition 3 mid-scroll, 3 + 2 < 5 fails.
        hasPrevious = currentPosition > 0;
        int count = 0;
        if (recyclerView.getAdapter() != null) {
            count = recyclerView.getAdapter().getItemCount();
        }
        if (offsetY == 0) {
            hasNext = (currentPosition + 1 < count);
        } else {
            hasNext = (currentPosition + 2 < count);
        }

        invalidate();
    }

    /**
     * The test top + height > height / 2 means more than half of the top card is still visible;
     * then that card is the snap target, otherwise the one after it. With height 400: top -150
     * leaves 250 > 200 and keeps pos; top -250 leaves 150 and picks pos + 1. A child with no
     * adapter position (-1) is skipped.
     */
    private void updateSnapPosition() {
        if (null == recyclerView) {
            return;
        }

        View child = findTopChild(recyclerView);
        if (null == child) {
            return;
        }

        final int pos = recyclerView.getChildAdapterPosition(child);
        if (pos == -1) {
            return;
        }

        if (child.getTop() + child.getHeight() > child.getHeight() / 2) {
            snapPosition = pos;
        } else {
            snapPosition = pos + 1;
        }

        if (null != itemSelectedListener) {
            itemSelectedListener.onItemSelected(snapPosition);
        }
    }

    /**
     * On release or cancel, the refresh is posted 500 ms later; only then is scrolling cleared and
     * state and snap recomputed. Those cases fall through into default and are dispatched
     * normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrolling = true;
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrolling = false;
                        updateState();
                        updateSnapPosition();
                    }
                }, 500);
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Never calls super, so the recycler's real children are never drawn, only the bitmaps;
     * nothing appears until the first updateState captures a snapshot.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (null == currentBitmap) {
            return;
        }

        if (offsetY == 0) {
            drawFlat(canvas);
        } else {
            drawTransition(canvas);
        }
    }

    /**
     * Hints at adjacent cards by drawing the current snapshot at 90% size and half alpha, shifted
     * by 20% of its height: above for the previous card, below for the next. A 500px card is
     * shifted 100px. These hints are drawn first, so the main card covers them.
     */
    private void drawNeighbors(Canvas canvas) {
        Bitmap bitmap = currentBitmap;

        final int scaledUp = (int) (bitmap.getHeight() * 0.2f);
        if (hasPrevious) {
            drawScaled(canvas, bitmap, -scaledUp, 0.5f, 0.90f);
        }
        if (hasNext) {
            drawScaled(canvas, bitmap, scaledUp, 0.5f, 0.90f);
        }
    }

    private void drawFlat(Canvas canvas) {
        drawNeighbors(canvas);
        drawScaled(canvas, currentBitmap, 0, 1.0f, 1.0f);
    }

    /**
     * fraction is the visible share of the top card: offsetY -100 with height 400 gives 300/400 =
     * 0.75, clamped to 0..1. Above 0.5, the next card moves from its hint spot (20% of a height
     * below centre, 90% size) to half a height below while growing to full size, and the current
     * card is drawn over it at its real offset. Below 0.5, the current card moves from half a
     * height above centre back to 20% above while shrinking to 90%, and the next card is drawn
     * over it at its real position.
     */
    private void drawTransition(Canvas canvas) {
        drawNeighbors(canvas);
        float fraction = (offsetY + currentBitmap.getHeight()) / ((float) currentBitmap.getHeight());
        if (fraction > 1.0f) {
            fraction = 1.0f;
        }
        if (fraction < 0.0f) {
            fraction = 0.0f;
        }
        if (fraction > 0.5) {
            if (null != nextBitmap) {
                float localFraction = (1 - fraction) * 2;
                final int finalScale = (int) (currentBitmap.getHeight() * 0.2f);
                int dest = finalScale + (int) (((currentBitmap.getHeight() / 2) - finalScale) * localFraction);
                drawScaled(canvas, nextBitmap, dest, 1.0f, (0.9f + 0.1f * localFraction));
            }
            if (null != currentBitmap) {
                drawScaled(canvas, currentBitmap, offsetY, 1.0f, 1.0f);
            }
        } else {
            if (null != currentBitmap) {
                float localFraction = fraction * 2;
                final int finalScale = (int) (-currentBitmap.getHeight() * 0.2f);
                final int halfOffset = -currentBitmap.getHeight() / 2;
                int dest = (int) (halfOffset + (finalScale - halfOffset) * (1 - localFraction));
                drawScaled(canvas, currentBitmap, dest, 1.0f, (0.9f + 0.1f * localFraction));
            }
            if (null != nextBitmap) {
                drawScaled(canvas, nextBitmap, offsetY + currentBitmap.getHeight(), 1.0f, 1.0f);
            }
        }
    }

    /**
     * Scales the bitmap about the canvas centre, then shifts it vertically by offsetY. A 400x300
     * bitmap at scale 0.9 on a 500x400 canvas becomes 360x270 at left 70 and top 65 + offsetY;
     * alpha 0.5 becomes 127.
     */
    private void drawScaled(Canvas canvas, Bitmap bitmap, int offsetY, float alpha, float scaleValue) {
        final int scaledWidth = (int) (bitmap.getWidth() * scaleValue);
        final int scaledHeight = (int) (bitmap.getHeight() * scaleValue);
        final int offsetX = (canvas.getWidth() - scaledWidth) / 2;
        final int top = (canvas.getHeight() - scaledHeight) / 2 + offsetY;
        paint.setAlpha((int) (255 * alpha));
        drawRect.set(offsetX, top, scaledWidth + offsetX, scaledHeight + top);
        canvas.drawBitmap(bitmap, null, drawRect, paint);
    }

    /**
     * Shrinks the recycler to its first child's height and centres it, so one card's height shows.
     * The resulting layout change triggers another pass, and once the heights agree each pass only
     * refreshes the snapshots.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (null == recyclerView || recyclerView.getChildCount() == 0) {
                return;
            }

            int childHeight = recyclerView.getChildAt(0).getHeight();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            if (params.height != childHeight) {
                params.height = childHeight;
                params.gravity = Gravity.CENTER;
                recyclerView.setLayoutParams(params);
            } else {
                updateState();
            }
        }
    }

    /**
     * The idle state recomputes the snap target, and every vertical scroll step refreshes the
     * offset and snapshots that drive the transition drawing.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    updateSnapPosition();
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy != 0) {
                updateState();
            }
        }
    }

    private class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {

        /**
         * Only the whole-data change callback is handled. Old snapshots are always dropped; during
         * a touch, rendering them again waits for the delayed post-release refresh.
         */
        @Override
        public void onChanged() {
            recycleBitmaps();
            if (scrolling) {
                Log.d("CardListView", "onChanged::Scrolling.");
            } else {
                updateState();
                updateSnapPosition();
            }
        }
    }
}
