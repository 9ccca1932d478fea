/*
 * Makes a view drift around its laid-out spot by changing its translation on each frame of an
 * endless five-second animator, whose animated value is never read. Each start and repeat picks a
 * new heading through setDirection. Each axis is held within mRange, and speed drops once the
 * larger offset passes 80% of it. cancel moves the reached offset into the RelativeLayout margins
 * so the view stays where it stopped.
 */
package cn.fenvinor.view.floattextview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

public class FloatAnimation {

    private double mRadian;
    private float mTranslationX;
    private float mTranslationY;

    private float mSpeed;
    private float mOriginalSpeed = 0.2f;
    private float mRange;

    private View mView;
    private ValueAnimator mAnimator;

    public FloatAnimation(View view) {
        mView = view;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setDuration(5000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Moves mSpeed along the unit heading (dx, dy) each frame.
                float translationX = mTranslationX + mSpeed * dx;
                float translationY = mTranslationY + mSpeed * dy;

                float absTx = Math.abs(translationX);
                float absTy = Math.abs(translationY);

                // 进入减速区域
                float distance = Math.max(absTx, absTy);
                // A step past the range on an axis is dropped, and that axis's direction is
                // reversed.
                if (absTx > mRange) {
                    translationX = mTranslationX;
                    dx = -dx;
                }
                if (absTy > mRange) {
                    translationY = mTranslationY;
                    dy = -dy;
                }
                if (distance > mRange * 0.8) {
                    float temp = distance - mRange * 0.8f;
                    // With range 100 and distance 90, temp is 10 and speed becomes 0.2 × (1 − 0.6
                    // × 10 / 20) = 0.14; at distance 100 it is 0.08. Speed is only lowered here
                    // and returns to mOriginalSpeed at the next start.
                    mSpeed = mOriginalSpeed * (1f - 0.6f * temp / (mRange * 0.2f));
                }

                mTranslationX = translationX;
                mTranslationY = translationY;
                mView.setTranslationX(mTranslationX);
                mView.setTranslationY(mTranslationY);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setDirection();
                mSpeed = mOriginalSpeed;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                setDirection();
            }
        });
    }

    private float dx;
    private float dy;

    public void setDirection() {
        setRadian();
        dx = (float) Math.cos(mRadian);
        dy = (float) Math.sin(mRadian);
    }

    private void setRadian() {
        double pi = Math.PI;
        // 进行一次矫正
        if (Math.abs(mRadian - 0) < 0.1 || Math.abs(mRadian - 0.5 * pi) < 0.1
        || Math.abs(mRadian - 1 * pi) < 0.1 || Math.abs(mRadian - 1.5 * pi) < 0.1) {
            // A heading within 0.1 rad of an axis is replaced by a fully random angle.
            mRadian = Math.random() * pi * 2;
        } else {
            // Otherwise the heading turns by up to 0.1π and wraps into [0, 2π), e.g. 1.0 + 0.2
            // gives 1.2.
            mRadian = (mRadian + Math.random() * pi * 0.1) % (pi * 2);
        }
    }

    public void setStartDelay(int delay) {
        mAnimator.setStartDelay(delay);
    }

    public void setRange(float range) {
        mRange = range;
    }

    public View getView() {
        return mView;
    }

    public void start() {
        mAnimator.start();
    }

    public void cancel() {
        mAnimator.cancel();
        reLocate();
    }

    private void reLocate() {
        // The view's layout params must be RelativeLayout params, or this cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        // The int cast drops the fractional part of the offset.
        params.topMargin = (int) (params.topMargin + mTranslationY);
        params.leftMargin = (int) (params.leftMargin + mTranslationX);
        mView.setLayoutParams(params);
        // Translation is cleared so the offset now in the margins is not applied twice.
        mView.setTranslationX(0f);
        mView.setTranslationY(0f);
        mTranslationX = 0f;
        mTranslationY = 0f;
    }
}
