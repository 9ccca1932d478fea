package cn.fenvinor.view.floattextview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

public class DriftAnimator {
    private ValueAnimator animator;
    private View view;

    private float baseSpeed = 0.2f;
    private float speed;
    private float offsetX;
    private float offsetY;
    private float dx;
    private float dy;

    private double angle;
    private float bound;

    /**
     * Drift animator binds a text view to act upon
     *
     * @param textView TextView to start drifting
     */
    public DriftAnimator(View textView) {
        view = textView;
        // The 0 to 1 value is never read. The animator only supplies a per-frame tick, and with
        // INFINITE and REVERSE a repeat callback every 5000 ms.
        animator = ValueAnimator.ofFloat(0.f, 1.f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                // Each frame moves speed pixels along a unit direction, so the drift rate depends
                // on the frame rate.
                float nxOffsetX = offsetX + speed * dx;
                float nxOffsetY = offsetY + speed * dy;
                float xOffsetABS = Math.abs(nxOffsetX);
                float yOffsetABS = Math.abs(nxOffsetY);
                float maxOffsetABS = Math.max(xOffsetABS, yOffsetABS);
                // A step that would leave the bound on an axis is skipped for that axis, and that
                // axis's direction flips.
                if (xOffsetABS > bound) {
                    nxOffsetX = offsetX;
                    dx = -dx;
                }
                if (yOffsetABS > bound) {
                    nxOffsetY = offsetY;
                    dy = -dy;
                }
                // In the outer 20% of the bound the speed drops linearly, from the full base speed
                // at 0.8·bound to 0.4 of it at the bound. With bound 32 and an offset of 28.8, the
                // speed is 0.2 × 0.7 = 0.14. It is not raised again when the view moves back
                // inward.
                if (maxOffsetABS > bound * 0.8) {
                    float offset = maxOffsetABS - bound * 0.8f;
                    speed = baseSpeed * ((1 - 0.6f * offset / (bound * 0.2f)));
                }
                offsetX = nxOffsetX;
                offsetY = nxOffsetY;
                view.setTranslationX(offsetX);
                view.setTranslationY(offsetY);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                updateVelocity();
                // Speed returns to base only here, when the animator starts.
                speed = baseSpeed;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                updateVelocity();
            }
        });
    }

    /**
     * pick a new drift direction, on start and on every repeat of the animator
     */
    public void updateVelocity() {
        changeAngle();
        dx = (float) (Math.cos(angle));
        dy = (float) (Math.sin(angle));
    }

    /**
     * change this text view's drifting direction every cycle of animatoring.
     * make it drift around forwards and backwards.
     */
    private void changeAngle() {
        // Within 0.1 rad of a pure axis direction (0, π/2, π or 3π/2), a fully random angle is
        // picked; otherwise the angle is nudged by up to 0.1π. The initial 0 therefore gets a
        // random direction on the first call.
        if (!(Math.abs(angle - 0) < 0.1) &&  // start at right
                !(Math.abs(angle - (Math.PI / 2)) < 0.1) &&
                !(Math.abs(angle - Math.PI) < 0.1) &&
                !(Math.abs(angle - (Math.PI * 1.5)) < 0.1)) {
            angle = (angle + Math.random() * Math.PI * 0.1) % (Math.PI * 2);
        } else {
            angle = Math.random() * Math.PI * 2;
        }
    }

    /**
     * set animation start delay
     * @param delay the delay in millis seconds before animation starts
     */
    public void setDelay(int delay) {
        this.animator.setStartDelay(delay);
    }

    /**
     * set animation running limit range
     * @param bound the max offset that this animator can drift
     */
    public void setBound(float bound) {
        this.bound = bound;
    }

    /**
     * start the animator after its delay
     */
    public void start() {
        this.animator.start();
    }

    /**
     * stop the running animator and keep the view where it has drifted to
     */
    public void stop() {
        this.animator.cancel();
        // The cancel comes first so no further update changes the offset before it is folded into
        // the margins.
        this.resetPosition();
    }

    /**
     * move the view's layout margins by the current drift offset
     * and then cancel the translation, so the view keeps its place.
     */
    private void resetPosition() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.view.getLayoutParams();
        // amend anchor position
        param.topMargin = (int) (param.topMargin + offsetY);
        param.leftMargin = (int) (param.leftMargin + offsetX);
        this.view.setLayoutParams(param);
        // reset translation
        view.setTranslationX(0);
        view.setTranslationY(0);
        offsetX = 0;
        offsetY = 0;
    }
}
