/*
 * Tracks the wheel as a selected index plus a pixel offset for a partial turn. scrollBy adds drag
 * distances to offset and shifts selected each time offset passes half an item, so offset stays
 * within half an item height of zero. When the touch ends, settle animates offset back to 0 and,
 * if not interrupted, passes the selected text to both kinds of listener. onDraw paints the
 * selected item and its neighbours around the middle, shrinking and fading them with distance.
 */
package cn.fenvinor.view.dateview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless vertical wheel of texts (hours, minutes, seconds of the date-time pickers). The item in
 * the middle is the selected one; dragging turns the wheel, which wraps from the last item to the
 * first, and on release it settles on the nearest item and tells the listener.
 */
public class PickerView extends View {

    public interface PickerSelectListener {
        void onPickerSelect(PickerView view, String text);
    }

    public interface OnSelectListener {
        void onSelect(PickerView view, String text);
    }

    /**
     * Five rows share the view height, so one item is height / 5.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setData replaces null with an empty list. Every method that indexes it
     * checks for empty first.
     */
    private List<String> data = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;
    private boolean moved;
    private ValueAnimator settleAnimator;
    private PickerSelectListener pickerSelectListener;
    private OnSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        // New data starts at the first item, centred, and no listener is called.
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** Moves the wheel to the item at index, without telling the listener. */
    public void setSelected(int index) {
        if (data.isEmpty()) {
            return;
        }
        selected = wrap(index);
        offset = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        return selected;
    }

    public String getSelectedText() {
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setOnSelectListener(PickerSelectListener listener) {
        this.pickerSelectListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    private int wrap(int index) {
        int size = data.size();
        // The double modulo keeps negative indexes in range. With 60 items, -1 % 60 is -1, plus 60
        // is 59, and 59 % 60 is 59. size must be non-zero, which every caller checks.
        return ((index % size) + size) % size;
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    /** Turns the wheel by dy pixels; a whole item's height moves the selection by one. */
    void scrollBy(float dy) {
        if (data.isEmpty() || itemHeight() <= 0) {
            return;
        }
        float step = itemHeight();
        offset += dy;
        // A downward drag (positive dy) brings earlier items to the centre. With item height 40
        // and offset 25: 25 > 20, so selected moves back one and offset becomes -15. The loops
        // handle drags longer than one item.
        while (offset > step / 2) {
            selected = wrap(selected - 1);
            offset -= step;
        }
        while (offset < -step / 2) {
            selected = wrap(selected + 1);
            offset += step;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                moved = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap with no movement and no leftover offset is ignored. Any drag settles and
                // notifies, even one that ends exactly centred.
                if (moved || offset != 0) {
                    settle();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle() {
        // selected was already chosen by scrollBy, so settling only centres that item.
        settleAnimator = ValueAnimator.ofFloat(offset, 0);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            // One flag per animation. cancel() also triggers onAnimationEnd, so the flag stops a
            // touch that interrupts a settle from calling the listeners.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    notifySelected();
                }
            }
        });
        settleAnimator.start();
    }

    private void notifySelected() {
        if (data.isEmpty()) {
            return;
        }
        // Both listeners receive the same text, pickerSelectListener first.
        String text = data.get(selected);
        if (pickerSelectListener != null) {
            pickerSelectListener.onPickerSelect(this, text);
        }
        if (selectListener != null) {
            selectListener.onSelect(this, text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float step = itemHeight();
        float centerY = getHeight() / 2f;
        float maxSize = step * 0.6f;
        // i runs from -3 to 3, one row beyond the five visible on each side, so the edges stay
        // filled while offset moves by up to half an item.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            float y = centerY + i * step + offset;
            // distance is 0 at the centre and 1 at or beyond the edge. With height 200 (step 40,
            // centre 100), a row at y 180 gets 0.8, giving text size 24 × 0.68 = 16.32 and alpha
            // 112.
            float distance = Math.min(1f, Math.abs(y - centerY) / (centerY));
            paint.setTextSize(maxSize * (1f - 0.4f * distance));
            // i == 0 is always the selected slot, so it stays highlighted even mid-drag.
            paint.setColor(i == 0 ? Color.parseColor("#2E9BF0") : Color.parseColor("#666666"));
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on y.
            canvas.drawText(data.get(wrap(selected + i)), getWidth() / 2f,
                    y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
