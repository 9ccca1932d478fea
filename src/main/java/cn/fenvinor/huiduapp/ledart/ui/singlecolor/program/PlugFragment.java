/*
 * Base fragment for single-color program pages. It requires a host that implements
 * IScProgramDelegate, caches the display width in onCreate, and slides a main view and a sub view
 * horizontally to switch between them.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.IScProgramDelegate;
import android.animation.AnimatorListenerAdapter;

public class PlugFragment extends Fragment {

    // 单色控制
    protected IScProgramDelegate mScProgramDelegate;
    // 组件Scroll的Handler
    protected final Handler mAnimHandle = new Handler();
    /**
     * Display width in pixels, read once in onCreate; used as the slide distance.
     */
    protected int mScreenW;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IScProgramDelegate) {
            mScProgramDelegate = (IScProgramDelegate) context;
        } else {
            // Attaching to a host without IScProgramDelegate fails immediately.
            throw new RuntimeException(context.toString() + " must implement mScProgramDelegate");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenW = FenvinorApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;

    }

    /**
     * mainView 与 subView 左右动画切换
     *
     * @param pageIndex 1 切换到 subView, 其他值切换回 mainView
     * @param mainView  主页面
     * @param subView   子页面
     **/
    protected void pageSwitchingByPageIndex(int pageIndex, final View mainView, final View subView) {

        // Example with mScreenW 1080: the main view slides from x 0 to -1080 while the sub view
        // slides from 1080 to 0, both over 200 ms.
        if (pageIndex == 1) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mainView, "x", 0, -mScreenW).setDuration(200);
            objectAnimator.start();
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(subView, "x", mScreenW, 0).setDuration(200);
            objectAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Both views stay visible while sliding. The delayed runnable, timed to the
                    // 200 ms duration, snaps both to their final x and hides the view that ended
                    // off-screen.
                    mainView.setVisibility(View.VISIBLE);
                    subView.setVisibility(View.VISIBLE);
                    mAnimHandle.postDelayed(() -> {
                        mainView.setX(-mScreenW);
                        subView.setX(0);
                        mainView.setVisibility(View.INVISIBLE);
                        subView.setVisibility(View.VISIBLE);
                    }, 200L);
                }
            });
            objectAnimator2.start();
        } else {
            // Reverse slide: the main view returns from -mScreenW to 0 and the sub view leaves to
            // mScreenW.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mainView, "x", -mScreenW, 0).setDuration(200);
            objectAnimator.start();
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(subView, "x", 0, mScreenW).setDuration(200);
            objectAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mainView.setVisibility(View.VISIBLE);
                    subView.setVisibility(View.VISIBLE);
                    // After 200 ms, the same snap-and-hide step leaves only the main view visible.
                    mAnimHandle.postDelayed(() -> {
                        mainView.setX(0);
                        subView.setX(mScreenW);
                        mainView.setVisibility(View.VISIBLE);
                        subView.setVisibility(View.INVISIBLE);
                    }, 200L);
                }
            });
            objectAnimator2.start();
        }

    }
}
