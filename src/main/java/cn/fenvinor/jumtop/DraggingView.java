/*
 * Draws one floating bitmap over the view's content and positions or animates it inside rectangles
 * shifted by a fixed offset. setHoverCell supplies the image and makes the view visible. setOffset
 * stores the shift, which is added whenever setBounds or animateBounds is called, so it must be
 * set before them. setBounds places the image, and animateBounds slides it to a target rectangle.
 * hideHoverCell drops the image and hides the view. dispatchDraw clips to the last setBounds
 * rectangle unless doingAnimation(true) widens the clip to the whole view.
 */
package cn.fenvinor.jumtop;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class DraggingView extends View {
    /**
     * Last rectangle given to setBounds, already shifted by the offset, which dispatchDraw uses as
     * its clip; animateBounds never updates these fields.
     */
    private int mLeft;
    private int mRight;
    private int mTop;
    private int mBottom;

    private BitmapDrawable mHoverCell;

    private int offsetX;
    private int offsetY;

    private boolean fullScreenDraw;

    public DraggingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggingView(Context context) {
        super(context);
        init();
    }

    /**
     * The view stays hidden until setHoverCell supplies something to draw.
     */
    private void init() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            // The animator moves the drawable's bounds without changing mLeft through mBottom, so
            // without the full-view clip an animating image would be cut off at its old rectangle.
            if(!fullScreenDraw)
                canvas.clipRect(mLeft, mTop, mRight, mBottom);
            else
                canvas.clipRect(0, 0, getWidth(), getHeight());

            mHoverCell.draw(canvas);
        }
    }

    public void doingAnimation(boolean doing) {
        fullScreenDraw = doing;
    }

    public void setHoverCell(BitmapDrawable drawable) {
        setVisibility(VISIBLE);
        mHoverCell = drawable;
        invalidate();
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setBounds(Rect rect) {
        mLeft = rect.left + offsetX;
        mTop = rect.top + offsetY;
        mRight = rect.right + offsetX;
        mBottom = rect.bottom + offsetY;

        // This dereferences mHoverCell, so setHoverCell must come first or this throws.
        mHoverCell.setBounds(mLeft, mTop, mRight, mBottom);
        invalidate();
    }

    /**
     * Blends two rectangles edge by edge; for a left edge going from 10 to 30 at fraction 0.25,
     * interpolate gives 10 + 0.25 * 20 = 15, and the int cast drops any fractional part.
     */
    TypeEvaluator<Rect> mBoundEvaluator = new TypeEvaluator<Rect>() {
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            return new Rect(interpolate(startValue.left, endValue.left, fraction),
                    interpolate(startValue.top, endValue.top, fraction),
                    interpolate(startValue.right, endValue.right, fraction),
                    interpolate(startValue.bottom, endValue.bottom, fraction));
        }

        public int interpolate(int start, int end, float fraction) {
            return (int)(start + fraction * (end - start));
        }
    };


    public void animateBounds(Animator.AnimatorListener listener, Rect rect) {
        Rect r = new Rect(
                rect.left + offsetX,
                rect.top + offsetY,
                rect.right + offsetX,
                rect.bottom + offsetY
        );

        // With a single target value the animator takes the drawable's current bounds as the start
        // and sets the blended Rect on it every frame.
        ObjectAnimator hoverViewAnimator = ObjectAnimator.ofObject(mHoverCell, "bounds", mBoundEvaluator, r);
        hoverViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame asks this view to redraw so the moved drawable shows up.
                invalidate();
            }
        });
        hoverViewAnimator.addListener(listener);
        hoverViewAnimator.start();
    }

    public void hideHoverCell() {
        mHoverCell = null;
        setVisibility(INVISIBLE);
    }
}
