/*
 * A ViewPager whose touch paging can be switched off with setIsCanScoll. When it is off, the pager
 * neither intercepts touches from its children nor handles them itself, so swipes still reach the
 * pages but never change the page.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private boolean isCanScoll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setIsCanScoll(boolean isCanScoll){
		this.isCanScoll = isCanScoll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isCanScoll){
			return super.onTouchEvent(event);
		}else{
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isCanScoll) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}
}
