/*
 * Base fragment for pages that slide one view out while another slides in. The host context must
 * implement ScProgramView and becomes the delegate. onCreate reads the display width in pixels,
 * which sets how far the views travel. slideViews runs two 200 ms x animations and, 200 ms after
 * the incoming one starts, posts a reset that snaps both views to their end positions and hides
 * the one that left. Each instance also carries a random long id, returned by getRandomId.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScProgramView;

import java.util.Random;

public class SlideFragment extends Fragment {


    /**
     * Created together with the fragment, so it is bound to the Looper of the thread that
     * constructs it; it runs the delayed resets.
     */
    protected final Handler handler = new Handler();

    /**
     * Drawn once per instance and never saved, so a recreated fragment gets a new value.
     */
    private final long randomId = new Random().nextLong();

    protected ScProgramView delegate;
    protected int screenWidth = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScProgramView) {
            delegate = (ScProgramView) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mScProgramDelegate");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the application context, so the width is known before the fragment has a view.
        screenWidth = FenvinorApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }


    public long getRandomId() {
        return randomId;
    }

    protected void slideViews(int dismissed, View srcView, View dstView) {
        // Only 1 takes the left slide, and any other value takes the right slide. With screenWidth
        // 1080, the left slide moves srcView from 0 to -1080 and dstView from 1080 to 0.
        if (dismissed == 1) {
            // 左滑
            ObjectAnimator.ofFloat(srcView, "x", 0, -screenWidth).setDuration(200).start();
            ObjectAnimator dstAnimator = ObjectAnimator.ofFloat(dstView, "x", screenWidth , 0);
            dstAnimator.setDuration(200).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    srcView.setVisibility(View.VISIBLE);
                    dstView.setVisibility(View.VISIBLE);
                    // The delay equals the animation duration and onAnimationEnd is empty, so this
                    // posted reset is what sets the views' final state.
                    handler.postDelayed(() -> resetViews(srcView, dstView), 200);
                }

                private void resetViews(View srcView, View dstView) {
                    // Final state of the left slide: src sits off-screen to the left and is
                    // hidden, while dst is at 0 and shown.
                    srcView.setX(-screenWidth);
                    dstView.setX(0);
                    srcView.setVisibility(View.INVISIBLE);
                    dstView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            dstAnimator.start();


        } else {
            // 右滑
            ObjectAnimator.ofFloat(srcView, "x", -screenWidth, 0).setDuration(200).start();
            // The right slide reverses the motion: srcView returns from -screenWidth to 0 while
            // dstView leaves from 0 to screenWidth.
            ObjectAnimator dstAnimator = ObjectAnimator.ofFloat(dstView, "x", 0, screenWidth);
            dstAnimator.setDuration(200).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    srcView.setVisibility(View.VISIBLE);
                    dstView.setVisibility(View.VISIBLE);
                    handler.postDelayed(() -> resetViews(srcView, dstView), 200);
                }

                private void resetViews(View srcView, View dstView) {
                    // Final state of the right slide: src is shown at 0, while dst is parked at
                    // screenWidth and hidden.
                    srcView.setX(0);
                    dstView.setX(screenWidth);
                    srcView.setVisibility(View.VISIBLE);
                    dstView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            dstAnimator.start();

        }
    }
}
