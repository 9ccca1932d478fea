/*
 * Animates a view's size, and optionally its left and top margins, over 200 ms. It uses
 * ObjectAnimator, which drives getter and setter pairs on small wrapper objects. Each call builds
 * and starts a new AnimatorSet. One shared listener gets onStart and onEnd for every animation.
 * The listener field is read only when those events fire, so replacing it also affects animations
 * already running.
 */
package cn.fenvinor.simplecolorprogram;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

public class CustomZoomAnimation {

	private OnZoomAnimation mOnZoomAnimation;

	public void setOnZoomAnimation(OnZoomAnimation onZoomAnimation) {
		this.mOnZoomAnimation = onZoomAnimation;
	}

	public interface OnZoomAnimation {
		public void onStart();

		public void onEnd();
	}

	public void setZoomAnimation(View view, int toW, int toH) {

		// With a single target value, ObjectAnimator reads the start value through the wrapper's
		// getter, so each property name needs a matching getX and setX pair. Layout sizes of
		// MATCH_PARENT or WRAP_CONTENT are negative constants, so animating from them starts at a
		// negative value.
		final ObjectAnimator oa = ObjectAnimator.ofInt(new WrapView(view), "width", new int[] { toW });
		final ObjectAnimator oa2 = ObjectAnimator.ofInt(new WrapView(view), "height", new int[] { toH });
		AnimatorSet as = new AnimatorSet();
		as.playTogether(oa, oa2);
		// Cancel does nothing here, but Animator still calls onAnimationEnd after a cancel, so
		// onEnd also runs for a cancelled zoom.
		as.setDuration(200);
		as.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (null != mOnZoomAnimation) {
					mOnZoomAnimation.onStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (null != mOnZoomAnimation) {
					mOnZoomAnimation.onEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		as.start();
	}

	/**
	 * The view's layout params must be MarginLayoutParams, or the margin getters and setters throw
	 * ClassCastException.
	 */
	public void setZoomAnimation(View view, int toW, int toH, int leftMargin,
			int topMargin) {

		final ObjectAnimator oa = ObjectAnimator.ofInt(new WrapView(view), "width", new int[] { toW });
		final ObjectAnimator oa2 = ObjectAnimator.ofInt(new WrapView(view), "height", new int[] { toH });
		final ObjectAnimator oa3 = ObjectAnimator.ofInt(new WrapView(view), "leftMargin", new int[] { leftMargin });
		final ObjectAnimator oa4 = ObjectAnimator.ofInt(new WrapView(view), "topMargin", new int[] { topMargin });
		final AnimatorSet as = new AnimatorSet();
		as.playTogether(oa, oa2, oa3, oa4);
		as.setDuration(200);
		as.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (null != mOnZoomAnimation) {
					mOnZoomAnimation.onStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (null != mOnZoomAnimation) {
					mOnZoomAnimation.onEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		as.start();
	}

	/**
	 * Resizes the control's area through its own getters and setters instead of through its layout
	 * params.
	 */
	public void setZoomAnimation2(CustomControlView view, int toW, int toH) {
		final ObjectAnimator oa = ObjectAnimator.ofInt(new WrapCustomControlView(view), "width", new int[] { toW });
		final ObjectAnimator oa2 = ObjectAnimator.ofInt(new WrapCustomControlView(view), "height", new int[] { toH });
		final AnimatorSet as = new AnimatorSet();
		as.playTogether(oa, oa2);
		as.setDuration(200);
		as.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (null != mOnZoomAnimation) {
					mOnZoomAnimation.onStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (null != mOnZoomAnimation) {
					mOnZoomAnimation.onEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		as.start();
	}

	/**
	 * Its getters read straight from the view's layout params, so separate wrappers for the same
	 * view stay consistent.
	 */
	private class WrapView {

		private View view;
		private int width;
		private int height;
		private int leftMargin;
		private int topMargin;

		public WrapView(View view) {
			this.view = view;
		}

		public int getWidth() {
			return view.getLayoutParams().width;
		}

		/**
		 * Writing the layout params alone does not resize the view; requestLayout on each frame
		 * applies the new value.
		 */
		public void setWidth(int width) {
			this.width = width;
			view.getLayoutParams().width = width;
			view.requestLayout();
		}

		public int getHeight() {
			return view.getLayoutParams().height;
		}

		public void setHeight(int height) {
			this.height = height;
			view.getLayoutParams().height = height;
			view.requestLayout();
		}

		public int getLeftMargin() {
			return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
		}

		public int getTopMargin() {
			return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
		}

		public void setLeftMargin(int leftMargin) {
			this.leftMargin = leftMargin;
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = leftMargin;
			view.requestLayout();
		}

		public void setTopMargin(int topMargin) {
			this.topMargin = topMargin;
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = topMargin;
			view.requestLayout();
		}

	}

	private class WrapCustomControlView {

		private CustomControlView view;
		private int width;
		private int height;

		public WrapCustomControlView(CustomControlView view) {
			this.view = view;
		}

		public int getWidth() {
			return view.getAreaWidth();
		}

		public void setWidth(int width) {
			view.setAreaWidth(width);
		}

		public int getHeight() {
			return view.getAreaHeight();
		}

		public void setHeight(int height) {
			view.setAreaHeight(height);
		}
	}

}
