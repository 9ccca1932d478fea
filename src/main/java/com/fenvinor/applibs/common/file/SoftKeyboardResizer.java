/*
 * Keeps an activity's content root sized to the visible window while the on-screen keyboard takes
 * space. assist attaches an instance to the first child of the content frame. Its global layout
 * listener records that child's first height, then on each layout compares the visible frame
 * height with the last one. When the height changed, it rewrites the layout-params height and
 * requests a new layout.
 */
package com.fenvinor.applibs.common.file;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 解决软键盘遮挡内容视图的问题
 */
public class SoftKeyboardResizer {

    public static void assist(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private View contentView;
    private int fullHeight;
    private int statusBarOffset;
    private FrameLayout.LayoutParams contentLayoutParams;
    private boolean firstLayout = true;
    private int visibleHeight;

    private SoftKeyboardResizer(Activity activity) {
        // Requires the content frame to hold at least one child, which is the view that gets
        // resized.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }
                resizeChildOfContent();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

    }

    private void resizeChildOfContent() {
        int usableHeight = this.computeUsableHeight();
        if (usableHeight != this.visibleHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeight;
            // The keyboard counts as shown when more than a quarter of the root height is hidden.
            // For example, with a 1920 root and 1000 visible, the difference is 920, which is
            // above 480, so the height becomes 1000 plus statusBarOffset.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.contentLayoutParams.height = usableHeightSansKeyboard - heightDifference + this.statusBarOffset;
                } else {
                    this.contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                }
            } else {
                // Otherwise the height goes back to the one recorded on the first layout.
                this.contentLayoutParams.height = this.fullHeight;
            }

            this.contentView.requestLayout();
            // Storing the height means later layouts with the same visible height skip the resize,
            // so requestLayout is not triggered again and again.
            this.visibleHeight = usableHeight;
        }
    }


    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

}
