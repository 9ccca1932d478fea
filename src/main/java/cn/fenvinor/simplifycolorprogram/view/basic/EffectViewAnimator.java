/*
 * A ValueAnimator that listens to itself. On every frame it asks its image effect view to redraw,
 * passing itself in so the view can read progress and speed. The view is held weakly, so frames
 * arriving after the view is gone do nothing. setSpeed only changes the duration while a view is
 * attached.
 */
package cn.fenvinor.simplifycolorprogram.view.basic;

import android.animation.ValueAnimator;
import android.util.Log;

import cn.fenvinor.simplifycolorprogram.view.ImageEffectView;

import java.lang.ref.WeakReference;

public class EffectViewAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Milliseconds per speed unit, used for the clean duration.
     */
    public static final int TIME_UNIT = 1000;
    protected WeakReference<ImageEffectView> mView;
    private int speed;

    public EffectViewAnimator(ImageEffectView view) {
        mView = new WeakReference<>(view);
        addUpdateListener(this);
    }

    public void setView(ImageEffectView view) {
        ImageEffectView lastView = getView();
        // Switching to a different view cancels a running animation first, so no further frame
        // reaches the old view. Passing the same view does nothing. Passing null clears the
        // reference, which getView reports as null.
        if (lastView != view) {
            if (isStarted()) {
                cancel();
            }
            mView = (view == null) ? null : new WeakReference<>(view);
        }
    }

    public ImageEffectView getView() {
        return (mView == null) ? null : mView.get();
    }

    public int getSpeed() {
        return (this.speed);
    }

    public void setSpeed(int animationSpeed, int currentWidthRatio, int currentProgramWidth, boolean showOrClean) {
        this.speed = animationSpeed;
        ImageEffectView view = getView();
        // With no view attached, the speed is still stored but the duration keeps its previous
        // value.
        if (view != null) {
            long duration;
            if (showOrClean) { //显示
                // For show, duration is ratio × width × speed: 2 × 100 × 5 gives 1000 ms. For
                // clean, width is ignored and speed 3 gives 3000 ms. setDuration throws on a
                // negative result.
                duration = (currentWidthRatio * currentProgramWidth) * animationSpeed;
            } else {  //消失
                duration = TIME_UNIT * (animationSpeed);
            }
            setDuration(duration);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ImageEffectView view = getView();
        // The animator must be given float values, for example through setFloatValues. Int or
        // object values make this cast fail.
        float progress = (Float) animation.getAnimatedValue();
        if (view != null) {
            view.renderEffect(this);
        }
    }

    /**
     * Logs to the HD_progress tag when (int)(progress*10) is between 0 and 10. That covers
     * progress above -0.1 and below 1.1: 0.57 lands in bucket 5 and is logged, while 1.2 is not.
     */
    private void printProgress(float progress) {
        if ((int) (progress * 10) == 0) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 1) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 2) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 3) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 4) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 5) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 6) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 7) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 8) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 9) {
            Log.d("HD_progress", progress + "");
        } else if ((int) (progress * 10) == 10) {
            Log.d("HD_progress", progress + "");
        }
    }
}
