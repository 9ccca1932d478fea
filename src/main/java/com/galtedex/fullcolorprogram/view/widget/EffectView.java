/*
 * Plays a repeating cycle of entrance effect, held frame and exit effect over a source bitmap that
 * fills the area. Every setter writes the model and then calls refreshEffect. refreshEffect
 * recomputes the three durations and restarts the cycle at the entrance. The inner EffectArea
 * child does all drawing. Each onDraw advances the shared progress and animState fields by the
 * clock time since the previous frame, draws the matching effect through a clip, translation or
 * alpha, and requests another frame while animating is true. Subclasses assign contentBitmap and
 * can override canStartInEffect and onEffectFinished.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.constant.TransitionEffect;
import com.galtedex.fullcolorprogram.constant.SpeedLevel;
import com.galtedex.fullcolorprogram.constant.ShowEffect;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.EffectNode;

/**
 * 可以展示特殊效果的View。
 *
 */
public class EffectView<T extends EffectNode> extends Widget<T> {

	/** 效果绘制区域。 */
	private EffectArea effectArea;

	/** 当前是否正在做某个效果。 */
	private boolean animating;

	/** 动画状态：-1等于出场效果，0等于静帧，1等于入场效果。 */
	private int animState;

	/** 当前动画的进度，入场时从1减到0，静帧和出场时从0增到1。 */
	private float progress;

	/** 当前入场效果。 */
	private ShowEffect inEffectType;

	/** 当前出场效果。 */
	private TransitionEffect outEffectType;

	/** 全屏的源图片。 */
	protected Bitmap contentBitmap;

	/** 上一帧绘制的时刻。 */
	private long lastFrameTime;

	/** 入场效果持续的时间（毫秒）。 */
	private int inDuration;

	/** 出场效果持续的时间（毫秒）。 */
	private int outDuration;

	/** 效果之间静帧的持续时间（毫秒）。 */
	private int holdDuration;

	Paint paint = new Paint();

	/**
	 * Destination rectangle reused by drawContentBitmap; it is fully reset on every call, so
	 * nothing carries over between frames.
	 */
	private RectF bitmapRect = new RectF();

	/** 绘制源图片内容时，是否保持原长宽比。如果true，会照原图片长宽比两边留黑边；如果false，会强制拉伸成View的大小。 */
	protected boolean keepAspect = false;

	public EffectView(Context context) {
		super(context);
	}

	public EffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EffectView(Context context, T model) {
		super(context, model);
	}

	@Override
	protected void initAttributes(Context context, AttributeSet attrs) {
		super.initAttributes(context, attrs);
		// refreshEffect calls effectArea.invalidate(), so the child must exist before any setter
		// or resize triggers a refresh; adding it as a child is what makes its onDraw run at all.
		effectArea = new EffectArea(context);
		addView(effectArea);
	}

	/** @return 是否启用动画。 */
	public boolean isEffectEnable() {
		return model.isEffectEnable();
	}

	public void setEffectEnable(boolean enable) {
		model.setEffectEnable(enable);
		// Disabling forces the instant types, which refreshEffect turns into 10 ms entrance and
		// exit phases; enabling again keeps whatever types are already stored.
		if (!enable) {
			model.setInEffectType(ShowEffect.DISPLAY);
			model.setOutEffectType(TransitionEffect.CLEAN_NOW);
		}
		refreshEffect();
	}

	public void setOutEffectType(TransitionEffect type) {
		model.setOutEffectType(type);
		refreshEffect();
	}

	public void setInEffectType(ShowEffect type) {
		model.setInEffectType(type);
		refreshEffect();
	}

	public TransitionEffect getOutEffectType() {
		return model.getOutEffectType();
	}

	public ShowEffect getInEffectType() {
		return model.getInEffectType();
	}

	public int getHoldTime() {
		return model.getHoldTime();
	}

	public void setHoldTime(int seconds) {
		// Takes seconds; refreshEffect multiplies by 1000 and restarts the cycle from the
		// entrance.
		model.setHoldTime(seconds);
		refreshEffect();
	}

	public SpeedLevel getEffectSpeed() {
		return model.getEffectSpeed();
	}

	public void setEffectSpeed(SpeedLevel speed) {
		model.setEffectSpeed(speed);
		refreshEffect();
	}

	/** 根据节点的设置重新计算效果的参数，并从入场效果开始播放。 */
	public void refreshEffect() {
		// Copies the model's types into the fields onDraw reads; a RANDOM type stays RANDOM here
		// until resolveRandomEffects replaces it on the first entrance frame.
		this.inEffectType = model.getInEffectType();
		this.outEffectType = model.getOutEffectType();

		// Durations scale with the parent area's width, or 256 with no parent; the parent is cast
		// to Area, so a parent of any other type throws ClassCastException.
		int canvasWidth = model.getParent() != null ? ((Area) model.getParent()).getWidth() : 256;
		// 效果持续时间（毫秒）= 区域宽度 * 速度系数 * 8
		if (inEffectType == ShowEffect.DISPLAY) {
			inDuration = 10;
		} else {
			// Example: width 256 with a multiplier of 0.5 gives 256 * 0.5 * 8 = 1024 ms. The
			// instant types get a fixed 10 ms instead, which keeps a nonzero divisor for onDraw.
			inDuration = (int) (canvasWidth * model.getInSpeed().getMultiplier() * 8);
		}
		if (outEffectType == TransitionEffect.CLEAN_NOW) {
			outDuration = 10;
		} else {
			outDuration = (int) (canvasWidth * model.getOutSpeed().getMultiplier() * 8);
		}
		// Anything under 100 ms, including a hold of 0 seconds, is raised to 100 ms so the held
		// phase has a nonzero divisor.
		this.holdDuration = model.getHoldTime() * 1000;
		if (holdDuration < 100) {
			holdDuration = 100;
		}
		// Restart at the entrance with progress exactly 1, which makes the next entrance frame
		// resolve random effects before it draws.
		animating = true;
		animState = 1;
		progress = 1f;
		effectArea.invalidate();
	}

	protected void stopAnimation() {
		animating = false;
	}

	public boolean isAnimating() {
		return animating;
	}

	/** @return 静帧结束且出场效果为不清屏时，是否进入出场效果。默认为false。 */
	protected boolean canStartInEffect() {
		return false;
	}

	/** 确定当前是什么动画。确保如果是随机效果，动画进出场之间保持一致。 */
	protected void resolveRandomEffects() {
		// A fading exit leaves this alpha at 0, so it is reset before every new entrance,
		// whichever effect follows.
		effectArea.setAlpha(1.0f);
		// Picks go to the fields only and the model keeps RANDOM, so each cycle draws a fresh pair
		// that stays fixed for that cycle's entrance and exit.
		if (model.getOutEffectType() == TransitionEffect.RANDOM) {
			outEffectType = TransitionEffect.pickRandom();
		}
		if (model.getInEffectType() == ShowEffect.RANDOM) {
			inEffectType = ShowEffect.pickRandom();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	/**
	 * 出场效果结束时调用。
	 */
	protected void onEffectFinished() {

	}

	protected void setAreaVisible(boolean visible) {
		// While GONE the child is not drawn, so the cycle pauses at its current progress; a gap
		// over 3 seconds is later treated as 0 by onDraw's clamp.
		effectArea.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * 绘制节目内容的区域。
	 */
	public class EffectArea extends View {

		public EffectArea(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Any resize restarts the whole cycle from the entrance and recomputes the durations.
			refreshEffect();
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Attaching also restarts, which sets animating so the invalidate loop at the end of
			// onDraw starts running.
			refreshEffect();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// 两帧间隔超过3秒或为负时按0处理
			long currentTime = SystemClock.elapsedRealtime();
			// lastFrameTime starts at 0, so on the first frame the delta is normally the whole
			// uptime, which the clamp below turns into 0.
			long millis = currentTime - lastFrameTime;
			if (millis > 3000 || millis < 0) {
				millis = 0;
			}
			if (animState == 1) {
				// 入场
				if (progress == 1f) {
					// 确保入场效果和出场效果保持一致
					resolveRandomEffects();
				}
				// Example: a 16 ms frame with inDuration 1024 lowers progress by 0.015625, so
				// about 64 frames take it from 1 to 0.
				progress -= (float) millis / inDuration;
				// Clamping to exactly 0 is what lets the == 0 test below end the phase, with the
				// last entrance frame drawn fully shown.
				if (progress < 0) {
					progress = 0;
				}
				drawInEffect(canvas, inEffectType, progress);
				if (progress == 0) {
					animState = 0;
					progress = 0;
				}
			} else if (animState == -1) {
				// 出场
				progress += (float) millis / outDuration;
				// Clamping to exactly 1 lets the == 1 test below end the exit.
				if (progress > 1) {
					progress = 1;
				}
				drawOutEffect(canvas, outEffectType, progress);
				if (progress == 1) {
					// The next frame sees progress == 1 in the entrance state and resolves random
					// effects again, so the cycle repeats until stopAnimation clears animating.
					animState = 1;
					progress = 1;
					onEffectFinished();
				}
			} else {
				// 静止
				progress += (float) millis / holdDuration;
				if (progress > 1) {
					progress = 1;
				}
				drawContentBitmap(canvas, contentBitmap);
				// 检查时钟，判断下一步动画
				if (progress == 1) {
					// With NOT_CLEAN, once the hold time is over the frame stays held until
					// canStartInEffect returns true; the default returns false, so the content
					// stays while frames keep being requested.
					if (outEffectType == TransitionEffect.NOT_CLEAN) {
						if (canStartInEffect()) {
							animState = -1;
							progress = 0;
						}
					} else {
						animState = -1;
						progress = 0;
					}
				}
			}
			// Stored after drawing, so the next delta also covers the time this frame took.
			lastFrameTime = currentTime;

			// This is the only place that schedules the next frame; once animating is false,
			// drawing stops after this frame and progress keeps its value.
			if (animating) {
				invalidate();
			}
		}

		/** 绘制源图片内容，keepAspect为true时保持原长宽比。不会改动源图片本身。 */
		private void drawContentBitmap(Canvas canvas, Bitmap b) {
			// With no bitmap nothing is drawn, but the effect timing still advances.
			if (b != null) {
				if (keepAspect) {
					// Example: a 400x100 bitmap (ratio 4) on a 200x100 canvas (ratio 2) is wider,
					// so it fits the width: w 200, h 50, t 25, leaving 25 px bars above and below.
					float ratio = (float) b.getWidth() / b.getHeight();
					float viewRatio = (float) canvas.getWidth() / canvas.getHeight();
					float w;
					float h;
					float l;
					float t;
					if (ratio > viewRatio) {
						w = canvas.getWidth();
						h = w / ratio;
						l = 0;
						t = (canvas.getHeight() - h) / 2;
					} else {
						h = canvas.getHeight();
						w = h * ratio;
						l = (canvas.getWidth() - w) / 2;
						t = 0;
					}
					bitmapRect.set(l, t, l + w, t + h);
				} else {
					bitmapRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
				}
				// A null source rectangle scales the whole bitmap into bitmapRect; a null paint
				// draws with default settings.
				canvas.drawBitmap(b, null, bitmapRect, null);
			}
		}

		/**
		 * 入场效果。
		 *
		 * @param type 入场效果
		 * @param offset 完整入场动画的偏移量，1表示尚未入场，0表示已完全显示
		 */
		private void drawInEffect(Canvas canvas, ShowEffect type, float offset) {
			// getLeft and getTop give this view's position within its parent, and every clip below
			// is measured from them.
			int areaLeft = getLeft();
			int areaTop = getTop();
			int areaHeight = getHeight();
			int areaWidth = getWidth();
			// Saving first and restoring to this count undoes every translate and clip made below
			// before the method returns.
			int saveCount = canvas.getSaveCount();
			canvas.save();
			switch (type) {
				case TRANSLATION_LEFT:
					// 从右向左飞入
					int dx = (int) (areaWidth * offset);
					canvas.translate(dx, 0);
					break;
				case TRANSLATION_RIGHT:
					// 从左向右飞入
					dx = (int) (areaWidth * offset);
					canvas.translate(-dx, 0);
					break;
				case TRANSLATION_UP:
					// 从下向上飞入
					int dy = (int) (areaHeight * offset);
					canvas.translate(0, dy);
					break;
				case TRANSLATION_DOWN:
					// 从上向下飞入
					dy = (int) (areaHeight * offset);
					canvas.translate(0, -dy);
					break;
				case OVERLAP_LEFT:
					// 从右向左逐帧显示
					canvas.clipRect(areaLeft + areaWidth * offset, areaTop, areaLeft + areaWidth, areaTop + areaHeight);
					break;
				case OVERLAP_RIGHT:
					// 从左向右逐帧显示
					canvas.clipRect(areaLeft, areaTop, areaLeft + areaWidth * (1 - offset), areaTop + areaHeight);
					break;
				case OVERLAP_UP:
					// 从下向上逐帧显示
					canvas.clipRect(areaLeft, areaTop + areaHeight * offset, areaLeft + areaWidth, areaTop + areaHeight);
					break;
				case OVERLAP_DOWN:
					// 从上向下逐帧显示
					canvas.clipRect(areaLeft, areaTop, areaLeft + areaWidth, areaTop + areaHeight * (1 - offset));
					break;
				case OVERLAP_LEFT_UP:
					// 从左上角向右下角逐渐显示
					canvas.clipPath(createBottomRightCornerPath(areaLeft, areaTop, areaWidth, areaHeight, 1 - offset));
					break;
				case OVERLAP_LEFT_DOWN:
					// 从左下角向右上角逐渐显示
					canvas.clipPath(createTopRightCornerPath(areaLeft, areaTop, areaWidth, areaHeight, 1 - offset));
					break;
				case OVERLAP_RIGHT_UP:
					// 从右上角向左下角逐渐显示
					canvas.clipPath(createBottomLeftCornerPath(areaLeft, areaTop, areaWidth, areaHeight, 1 - offset));
					break;
				case OVERLAP_RIGHT_DOWN:
					// 从右下角向左上角逐渐显示
					canvas.clipPath(createTopLeftCornerPath(areaLeft, areaTop, areaWidth, areaHeight, 1 - offset));
					break;
				case OPEN_LEFT_RIGHT:
					// 中央向左右扩张
					float extraW = areaWidth * (1 - offset) / 2;
					float centerX = areaLeft + areaWidth / 2;
					canvas.clipRect(centerX - extraW, areaTop, centerX + extraW, areaTop + areaHeight);
					break;
				case OPEN_UP_DOWN:
					// 中央向上下扩张
					float extraH = areaHeight * (1 - offset) / 2;
					float centerY = areaTop + areaHeight / 2;
					canvas.clipRect(areaLeft, centerY - extraH, areaLeft + areaWidth, centerY + extraH);
					break;
				case CLOSE_LEFT_RIGHT:
					// 向中间合拢
					extraW = areaWidth / 2 * (1 - offset);
					canvas.clipRect(areaLeft + extraW, areaTop, areaLeft + areaWidth - extraW, areaTop + areaHeight,
							Region.Op.DIFFERENCE);
					break;
				case CLOSE_UP_DOWN:
					// 上下向中间合拢
					extraH = areaHeight / 2 * (1 - offset);
					canvas.clipRect(areaLeft, areaTop + extraH, areaLeft + areaWidth, areaTop + areaHeight - extraH,
							Region.Op.DIFFERENCE);
					break;
				case FADE_IN_OUT:
					// 渐变
					setAlpha(1 - offset);
					break;
				case BLINDS_HORIZONTAL:
					// After clipping to the area, each of the 8 slats loses its trailing offset
					// fraction; width 160 gives 20 px slats, and at offset 0.75 only the first 5
					// px of each slat show.
					float segmentWidth = areaWidth / 8f;
					canvas.clipRect(areaLeft, areaTop, areaLeft + areaWidth, areaTop + areaHeight);
					for (int i = 0; i < 8; i++) {
						canvas.clipRect(areaLeft + segmentWidth * (i + (1 - offset)), areaTop,
								areaLeft + segmentWidth * (i + 1), areaTop + areaHeight, Region.Op.DIFFERENCE);
					}
					break;
				case BLINDS_VERTICAL:
					// Same as the horizontal blinds, with 8 rows of height / 8 instead of columns.
					float segmentHeight = areaHeight / 8f;
					canvas.clipRect(areaLeft, areaTop, areaLeft + areaWidth, areaTop + areaHeight);
					for (int i = 0; i < 8; i++) {
						canvas.clipRect(areaLeft, areaTop + segmentHeight * (i + (1 - offset)),
								areaLeft + areaWidth, areaTop + segmentHeight * (i + 1), Region.Op.DIFFERENCE);
					}
					break;
				default:
					// 直接切入
					canvas.translate(0, 0);
			}
			drawContentBitmap(canvas, contentBitmap);
			canvas.restoreToCount(saveCount);
		}

		/**
		 * 出场效果。
		 *
		 * @param type 出场效果
		 * @param offset 完整出场动画的偏移量，0表示刚开始出场，1表示已完全离开
		 */
		private void drawOutEffect(Canvas canvas, TransitionEffect type, float offset) {
			int areaLeft = getLeft();
			int areaTop = getTop();
			int areaHeight = getHeight();
			int areaWidth = getWidth();
			int saveCount = canvas.getSaveCount();
			canvas.save();
			switch (type) {
				// CLEAN_NOW draws the content unchanged for its 10 ms exit, and then the next
				// entrance replaces it.
				case CLEAN_NOW:
					break;
				case TRANSLATION_LEFT:
					// 向左出场
					int dx = (int) (areaWidth * offset);
					canvas.translate(-dx, 0);
					break;
				case TRANSLATION_RIGHT:
					// 向右出场
					dx = (int) (areaWidth * offset);
					canvas.translate(dx, 0);
					break;
				case TRANSLATION_UP:
					// 向上出场
					int dy = (int) (areaHeight * offset);
					canvas.translate(0, -dy);
					break;
				case TRANSLATION_DOWN:
					// 向下出场
					dy = (int) (areaHeight * offset);
					canvas.translate(0, dy);
					break;
				case OVERLAP_LEFT:
					// 向左逐帧隐藏
					canvas.clipRect(areaLeft, areaTop, areaLeft + areaWidth * (1 - offset), areaTop + areaHeight);
					break;
				case OVERLAP_RIGHT:
					// 向右逐帧隐藏
					canvas.clipRect(areaLeft + areaWidth * offset, areaTop, areaLeft + areaWidth, areaTop + areaHeight);
					break;
				case OVERLAP_UP:
					// 向上逐帧隐藏
					canvas.clipRect(areaLeft, areaTop, areaLeft + areaWidth, areaTop + areaHeight * (1 - offset));
					break;
				case OVERLAP_DOWN:
					// 向下逐帧隐藏
					canvas.clipRect(areaLeft, areaTop + areaHeight * offset, areaLeft + areaWidth, areaTop + areaHeight);
					break;
				case OVERLAP_LEFT_UP:
					// 从左上角向右下角逐渐隐藏
					canvas.clipPath(createTopLeftCornerPath(areaLeft, areaTop, areaWidth, areaHeight, 1 - offset));
					break;
				case OVERLAP_LEFT_DOWN:
					// 从左下角向右上角逐渐隐藏
					canvas.clipPath(createBottomLeftCornerPath(areaLeft, areaTop, areaWidth, areaHeight, 1 - offset));
					break;
				case OVERLAP_RIGHT_UP:
					// 从右上角向左下角逐渐隐藏
					canvas.clipPath(createTopRightCornerPath(areaLeft, areaTop, areaWidth, areaHeight, 1 - offset));
					break;
				case OVERLAP_RIGHT_DOWN:
					// 从右下角向左上角逐渐隐藏
					canvas.clipPath(createBottomRightCornerPath(areaLeft, areaTop, areaWidth, areaHeight, 1 - offset));
					break;
				case OPEN_LEFT_RIGHT:
					// 中央向左右扩张
					float extraW = areaWidth * offset / 2;
					float centerX = areaLeft + areaWidth / 2;
					canvas.clipRect(centerX - extraW, areaTop, centerX + extraW, areaTop + areaHeight,
							Region.Op.DIFFERENCE);
					break;
				case OPEN_UP_DOWN:
					// 中央向上下扩张
					float extraH = areaHeight * offset / 2;
					float centerY = areaTop + areaHeight / 2;
					canvas.clipRect(areaLeft, centerY - extraH, areaLeft + areaWidth, centerY + extraH,
							Region.Op.DIFFERENCE);
					break;
				case CLOSE_LEFT_RIGHT:
					// 向中间合拢
					extraW = areaWidth * (1 - offset) / 2;
					centerX = areaLeft + areaWidth / 2;
					canvas.clipRect(centerX - extraW, areaTop, centerX + extraW, areaTop + areaHeight);
					break;
				case CLOSE_UP_DOWN:
					// 上下向中间合拢
					extraH = areaHeight * (1 - offset) / 2;
					centerY = areaTop + areaHeight / 2;
					canvas.clipRect(areaLeft, centerY - extraH, areaLeft + areaWidth, centerY + extraH);
					break;
				case FADE_IN_OUT:
					// 渐变
					setAlpha(1 - offset);
					break;
				case BLINDS_HORIZONTAL:
					// Each slat loses its leading offset fraction; 20 px slats at offset 0.25 hide
					// the first 5 px of each.
					float segmentWidth = areaWidth / 8f;
					for (int i = 0; i < 8; i++) {
						canvas.clipRect(areaLeft + segmentWidth * i, areaTop, areaLeft + segmentWidth * (i + offset),
								areaTop + areaHeight, Region.Op.DIFFERENCE);
					}
					break;
				case BLINDS_VERTICAL:
					float segmentHeight = areaHeight / 8f;
					for (int i = 0; i < 8; i++) {
						canvas.clipRect(areaLeft, areaTop + segmentHeight * i, areaLeft + areaWidth, areaTop
								+ segmentHeight * (i + offset), Region.Op.DIFFERENCE);
					}
					break;
				default:
					// 直接切出
					canvas.translate(0, 0);
			}
			drawContentBitmap(canvas, contentBitmap);
			canvas.restoreToCount(saveCount);
		}

		/** 裁剪区域：offset从0到1时，由左上角向右下角扩展至整个区域。 */
		private Path createBottomRightCornerPath(float left, float top, int width, int height, float offset) {
			Path cornerPath = new Path();
			// Up to the midpoint the shape is a top-left triangle whose legs are 2 * offset of
			// each side; past it, it is the full area minus a bottom-right triangle with legs 2 *
			// (1 - offset). Offset 0.25 gives a half-size triangle, offset 0 collapses it to a
			// point so the clip shows nothing, and offset 1 shows everything.
			if (offset > 0.5) {
				float offsetPath = 1 - offset;
				float right = left + width;
				float bottom = top + height;
				cornerPath.moveTo(left, top);
				cornerPath.lineTo(right, top);
				cornerPath.lineTo(right, bottom - height * offsetPath * 2);
				cornerPath.lineTo(right - width * offsetPath * 2, bottom);
				cornerPath.lineTo(left, bottom);
				cornerPath.close();
			} else {
				float offsetPath = 0.5f - offset;
				cornerPath.moveTo(left, top);
				cornerPath.lineTo(left + width - width * offsetPath * 2, top);
				cornerPath.lineTo(left, top + height - height * offsetPath * 2);
				cornerPath.close();
			}
			return cornerPath;
		}

		/** 裁剪区域：offset从0到1时，由左下角向右上角扩展至整个区域。 */
		private Path createTopRightCornerPath(float left, float top, int width, int height, float offset) {
			Path cornerPath = new Path();
			// Mirrors the bottom-right path: a bottom-left triangle with legs 2 * offset, then
			// past 0.5 the full area minus a top-right triangle with legs 2 * (1 - offset).
			if (offset > 0.5) {
				float offsetPath = 1 - offset;
				float right = left + width;
				cornerPath.moveTo(right - width * offsetPath * 2, top);
				cornerPath.lineTo(left, top);
				cornerPath.lineTo(left, top + height);
				cornerPath.lineTo(right, top + height);
				cornerPath.lineTo(right, top + height * offsetPath * 2);
				cornerPath.close();
			} else {
				float offsetPath = 0.5f - offset;
				cornerPath.moveTo(left + width - width * offsetPath * 2, top + height);
				cornerPath.lineTo(left, top + height);
				cornerPath.lineTo(left, top + height * offsetPath * 2);
				cornerPath.close();
			}
			return cornerPath;
		}

		/** 裁剪区域：offset从0到1时，由右上角向左下角扩展至整个区域。 */
		private Path createBottomLeftCornerPath(float left, float top, int width, int height, float offset) {
			Path cornerPath = new Path();
			// Same construction with a top-right triangle first, then the full area minus a
			// bottom-left triangle with legs 2 * (1 - offset).
			if (offset > 0.5) {
				float offsetPath = 1 - offset;
				float right = left + width;
				float bottom = top + height;
				cornerPath.moveTo(left + width * offsetPath * 2, bottom);
				cornerPath.lineTo(right, bottom);
				cornerPath.lineTo(right, top);
				cornerPath.lineTo(left, top);
				cornerPath.lineTo(left, bottom - height * offsetPath * 2);
				cornerPath.close();
			} else {
				float offsetPath = 0.5f - offset;
				float right = left + width;
				cornerPath.moveTo(right, top + height - height * offsetPath * 2);
				cornerPath.lineTo(right, top);
				cornerPath.lineTo(left + width * offsetPath * 2, top);
				cornerPath.close();
			}
			return cornerPath;
		}

		/** 裁剪区域：offset从0到1时，由右下角向左上角扩展至整个区域。 */
		private Path createTopLeftCornerPath(float left, float top, int width, int height, float offset) {
			Path cornerPath = new Path();
			// Same construction with a bottom-right triangle first, then the full area minus a
			// top-left triangle with legs 2 * (1 - offset).
			if (offset > 0.5) {
				float offsetPath = 1 - offset;
				cornerPath.moveTo(left + width * offsetPath * 2, top);
				cornerPath.lineTo(left + width, top);
				cornerPath.lineTo(left + width, top + height);
				cornerPath.lineTo(left, top + height);
				cornerPath.lineTo(left, top + height * offsetPath * 2);
				cornerPath.close();
			} else {
				float offsetPath = 0.5f - offset;
				float right = left + width;
				float bottom = top + height;
				cornerPath.moveTo(right, top + height * offsetPath * 2);
				cornerPath.lineTo(right, bottom);
				cornerPath.lineTo(left + width * offsetPath * 2, bottom);
				cornerPath.close();
			}
			return cornerPath;
		}
	}
}
