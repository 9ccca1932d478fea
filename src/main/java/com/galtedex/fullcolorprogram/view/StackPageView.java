/*
 * A FrameLayout that keeps a stack of StackPage objects and shows only the top page's view.
 * pushPage deactivates the old top, adds the new page's view as a child if needed, and shows it.
 * popPage passes the popped page's results to the page below and shows that page again. showChild
 * switches child visibility with optional animations, and index -1 means no page is left and hides
 * the container.
 */
package com.galtedex.fullcolorprogram.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.Stack;

public class StackPageView extends FrameLayout {
	private Stack<StackPage> pageStack = new Stack<StackPage>();
	private Animation pushStackInAnimation;
	private Animation pushStackOutAnimation;

	private Animation popInAnimation;
	private Animation popOutAnimation;

	public StackPageView(Context context) {
		this(context, null);
	}

	public StackPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StackPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(false);
	}

	public void pushPage(StackPage page) {
		// Checked before the push: the first page gets a transparent background, and any page
		// stacked above another gets white.
		if (pageStack.empty()) {
			setBackgroundColor(Color.TRANSPARENT);
		} else {
			setBackgroundColor(Color.WHITE);
		}
		if (!pageStack.empty()) {
			pageStack.peek().setActive(false);
		}

		StackPage p = pageStack.push(page);

		View v = p.getView(getContext(), this);
		// A null view leaves the page on the stack with no visibility change.
		if (v == null)
			return;
		// Views are cached per page, so pushing a page again reuses its child instead of adding a
		// duplicate.
		int idx = indexOfChild(v);
		if (idx == -1) {
			addView(v);
			idx = indexOfChild(v);
		}
		p.setActive(true);
		showChild(idx, pushStackInAnimation, pushStackOutAnimation);
	}

	public void popPage() {
		if (pageStack.empty()) {
			return;
		}
		StackPage top = pageStack.pop();
		int idx;
		if (!pageStack.empty()) {
			StackPage p = pageStack.peek();
			Object[] args = top.getResultArgs();
			p.onResult(top.getRequestCode(), args);
			// getView also calls onEnter on the revealed page with its stored show args.
			View v = p.getView(getContext(), this);
			idx = indexOfChild(v);
			p.setActive(true);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
			idx = -1;
		}
		top.setActive(false);
		showChild(idx, popInAnimation, popOutAnimation);
	}

	public void clearPages() {
		if (pageStack.empty()) {
			return;
		}
		pageStack.clear();
		setBackgroundColor(Color.TRANSPARENT);
		// The pages are dropped without onResult or setActive calls, and every child is hidden
		// through index -1.
		showChild(-1, popInAnimation, popOutAnimation);
	}

	public boolean isEmpty() {
		return pageStack.empty();
	}

	public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		if (pageStack.empty()) {
			return false;
		}
		StackPage p = pageStack.peek();
		// Only the top page sees the result; false means no page handled it.
		return p != null ? p.onActivityResult(requestCode, resultCode, data) : false;
	}

	void showChild(int idx, Animation in, Animation out) {
		if(idx != -1) {
			setVisibility(View.VISIBLE);
		} else {
			// The listener checks the stack when the animation ends, so a page pushed during the
			// exit animation keeps the container visible.
			if(out != null) {
				// hide this view once the out animation has finished and no page is left
				out.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if(pageStack.empty()) {
							setVisibility(View.GONE);
						}
					}
				});
			} else {
				setVisibility(View.GONE);
			}
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			
			if (i == idx) {
				if (in != null) {
					child.startAnimation(in);
				}
				child.setVisibility(View.VISIBLE);
			} else {
				// Only a child that was showing plays the out animation; others just have any
				// leftover animation cleared.
				if (child.getVisibility() == View.VISIBLE && out != null) {
					child.startAnimation(out);
				} else {
					if (child.getAnimation() != null)
						child.clearAnimation();
				}
				child.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// The first child starts visible and later ones start GONE, so a newly added view stays
		// hidden until showChild selects it.
		if (getChildCount() == 1) {
			child.setVisibility(View.VISIBLE);
		} else {
			child.setVisibility(View.GONE);
		}
	}

	public Animation getPushStackInAnimation() {
		return pushStackInAnimation;
	}

	public void setPushStackInAnimation(Animation pushStackInAnimation) {
		this.pushStackInAnimation = pushStackInAnimation;
	}

	public Animation getPushStackOutAnimation() {
		return pushStackOutAnimation;
	}

	public void setPushStackOutAnimation(Animation pushStackOutAnimation) {
		this.pushStackOutAnimation = pushStackOutAnimation;
	}

	public Animation getPopInAnimation() {
		return popInAnimation;
	}

	public void setPopInAnimation(Animation popInAnimation) {
		this.popInAnimation = popInAnimation;
	}

	public Animation getPopOutAnimation() {
		return popOutAnimation;
	}

	public void setPopOutAnimation(Animation popOutAnimation) {
		this.popOutAnimation = popOutAnimation;
	}
}
