/*
 * ViewPager whose swipe paging can be switched off with setIsCanScoll; swiping is enabled by
 * default.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager
 * 可禁止滑动
 * 
 */
public class CustomViewPager extends ViewPager {
	
	/**
	 * 是否响应滑动事件
	 * 默认为是
	 */
	private boolean mIsCanScoll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 是否可以响应滑动事件
	 * 
	 * @param isCanScoll 若果为true，则可以相应滑动事件
	 */
	public void setIsCanScoll(boolean isCanScoll){
		mIsCanScoll = isCanScoll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When swiping is disabled, returning false consumes no touch, so the pager never scrolls
		// from gestures.
		return mIsCanScoll ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while disabled keeps the pager from taking gestures away from its child
		// views.
		return mIsCanScoll ? super.onInterceptTouchEvent(ev) : false;
	}
}
