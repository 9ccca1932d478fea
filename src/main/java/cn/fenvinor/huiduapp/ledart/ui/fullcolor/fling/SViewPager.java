package cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager that keeps the view of the page on screen, which its adapter sets when a page becomes
 * current (the photo or video view of that page).
 */
public class SViewPager extends ViewPager {
    public View currentView;

    public SViewPager(Context context) {
        super(context);
    }

    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
