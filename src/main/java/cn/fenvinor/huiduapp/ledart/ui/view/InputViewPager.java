/*
 * A ViewPager whose swiping can be turned off. When swiping is disabled it neither intercepts nor
 * handles touch events, so drags reach the child pages instead of turning pages.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InputViewPager extends ViewPager {

    /**
     * Despite its name, true means swiping is allowed; true is the default, and
     * setCanScroll(false) turns swiping off.
     */
    private boolean noScroll = true;

    public InputViewPager(Context context) {
        super(context);
    }

    public InputViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!noScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

}
