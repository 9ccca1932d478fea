/*
 * Draws an image-tiled border around the node's children and animates it. The border bitmap is
 * chosen by color mode and an index string from BorderEffectManager's lists, scaled to scale/6 and
 * set as a repeating shader, with stroke width borderSize × scale. dispatchDraw paints the four
 * edges before the children by drawing one top edge and rotating the canvas 90° about the center
 * each time. A thread started on attach posts redraws at an effect-dependent interval, and each
 * draw moves animationOffset. Subclasses supply getScale, which every size and timing value
 * depends on.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.text.BorderEffectManager;

import java.util.List;
import java.util.Map;

/** 模拟自定义边框 */
public abstract class BorderLayout<T extends BorderNode> extends NodeView<T> {
	private int borderSize = 0;
	/**
	 * For ROTATE this is a pixel shift of the tile pattern along each edge; for TWINKLE it
	 * alternates between 0 (hidden) and 1 (shown).
	 */
	int animationOffset = 0;
	/**
	 * Sleep between TWINKLE frames in ms; it stays at 500 until updateBorderTiming sees the
	 * TWINKLE effect.
	 */
	private int twinkleInterval = 500;

	private BorderEffectManager borderResources;
	private Bitmap sourceBitmap;
	private Bitmap scaledBitmap;
	private Matrix shaderMatrix = new Matrix();
	private Paint borderPaint = new Paint();
	private BitmapShader borderShader;
	private int rotateStep; // 旋转时每次重绘的偏移步长
	private boolean paused; // 暂停边框重绘

	public BorderLayout(Context context) {
		super(context);
		initBorder(context, null);
	}

	public BorderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBorder(context, attrs);
	}
	
	public BorderLayout(Context context, T model) {
		super(context, model);
		initBorder(context, null);
	}

	protected void initBorder(Context context, AttributeSet attrs) {
		borderResources = BorderEffectManager.getInstance(context);
		loadBorderImage(((BorderNode)model).getBorderType(), ((BorderNode)model).getBorderValue());
		updateShader();
		setWillNotDraw(false);
	}

	private void updateShader() {
		float scale = getScale();
		if(((BorderNode)model).isBorderEnable() && sourceBitmap != null) {
			// Example: a 60×24 source at scale 1.5 gives 60×1.5/6 = 15 and 24×1.5/6 = 6; adding
			// 0.5 rounds to nearest.
			int targetWidth = (int) ((sourceBitmap.getWidth() * scale / 6f) + 0.5);
			int targetHeight = (int) ((sourceBitmap.getHeight() * scale / 6f) + 0.5);
			// Returning here keeps the previous scaled bitmap and shader, and also skips the
			// timing update.
			if(targetWidth <= 0 || targetHeight <= 0) {
				return;
			}
			if(scaledBitmap != null && !scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
			scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, true);
			// When the target size equals the source, createScaledBitmap returns the source
			// itself, and the copy keeps the next recycle from destroying the shared source
			// bitmap.
			if(sourceBitmap == scaledBitmap) {
				scaledBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), false);
			}
			borderShader = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			borderPaint.setShader(borderShader);
			borderPaint.setStrokeWidth(borderSize * scale);
		}
		// Runs even when the border is disabled or no bitmap is loaded, so timing follows the
		// model's effect and speed.
		updateBorderTiming();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader();
	}
	
	protected void loadBorderImage(ColorMode mode, String value) {
		if(value == null || value.equals(""))
			return;
		// The value is a list index, and a non-numeric string throws NumberFormatException.
		int index = Integer.parseInt(value);
		List<Map<String, Object>> plist = null;
		switch (mode) {
		case PURITY:
			plist = borderResources.pBorders;
			break;
		case MOTLEY:
			plist = borderResources.mBorders;
			break;
		case TRICOLOR:
			plist = borderResources.tBorders;
			break;
		}
		// An index past the list end, or a mode with no list, leaves the previous bitmap and size
		// in place.
		if(plist == null || plist.size() < (1 + index))
			return;
		Map<String, Object> item = plist.get(index);
		sourceBitmap = (Bitmap) item.get("value");
		// The tile's height becomes the border thickness and is written back to the model.
		borderSize = (Integer) item.get("height");
		((BorderNode)model).setBorderSize(borderSize);
	}
		
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		running = true;
		// Each attach starts a new redraw thread. It leaves its loop after its current sleep once
		// detach clears running or a later attach replaces it.
		animationThread = new Thread(animationRunnable);
		animationThread.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		running = false;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// This is the stroke width last set by updateShader, borderSize × scale.
		float borderWidth = borderPaint.getStrokeWidth();
		if(((BorderNode)model).isBorderEnable() && borderShader != null) {
			switch (((BorderNode)model).getBorderEffect()) {
			case ROTATE:
				// ROTATE advances by rotateStep on every draw and wraps to 0 once the shift
				// reaches width × 1000.
				animationOffset += rotateStep;
				if(animationOffset >= getWidth() * 1000)
					animationOffset = 0;
				break;
			case TWINKLE:
				// |0−1| = 1 and |1−1| = 0, so TWINKLE flips between shown and hidden on each draw.
				animationOffset = Math.abs(animationOffset - 1);
				break;
			}
			canvas.save();
			// Centering lets every edge be drawn as the top edge. After an odd number of 90° turns
			// that edge spans the height, which is why width and height swap for i = 1 and 3. The
			// line at y = (−h + stroke)/2 keeps the whole stroke inside the view.
			canvas.translate(getWidth() / 2f, getHeight() / 2f);
			for(int i = 0; i < 4; i++) {
				switch (((BorderNode)model).getBorderEffect()) {
				case STATIC:
					if(i == 0 || i == 2) { // 上下
						shaderMatrix.setTranslate(0, -getHeight() / 2f);
						borderShader.setLocalMatrix(shaderMatrix);
						canvas.drawLine(-getWidth() / 2f, (-getHeight() + borderWidth) / 2f,
								getWidth() / 2f, (-getHeight() + borderWidth) / 2f, borderPaint);
					} else { // 左右
						shaderMatrix.setTranslate(0, -getWidth() / 2f);
						borderShader.setLocalMatrix(shaderMatrix);
						canvas.drawLine(-getHeight() / 2f, (-getWidth() + borderWidth) / 2f,
								getHeight() / 2f, (-getWidth() + borderWidth) / 2f, borderPaint);
					}
					break;
				case ROTATE:
					if(i == 0 || i == 2) { // 上下
						// Shifting the shader along the edge by animationOffset makes the pattern
						// appear to travel around the frame, because each edge is drawn in its own
						// rotated frame.
						shaderMatrix.setTranslate(animationOffset, -getHeight() / 2f);
						borderShader.setLocalMatrix(shaderMatrix);
						canvas.drawLine(-getWidth() / 2f, (-getHeight() + borderWidth) / 2f,
								getWidth() / 2f, (-getHeight() + borderWidth) / 2f, borderPaint);
					} else { // 左右
						shaderMatrix.setTranslate(animationOffset, -getWidth() / 2f);
						borderShader.setLocalMatrix(shaderMatrix);
						canvas.drawLine(-getHeight() / 2f, (-getWidth() + borderWidth) / 2f,
								getHeight() / 2f, (-getWidth() + borderWidth) / 2f, borderPaint);
					}
					break;
				case TWINKLE:
					// With offset 0 no edge is drawn, which produces the blink.
					if(animationOffset == 1) // 只绘开的
						if(i == 0 || i == 2) { // 上下
							shaderMatrix.setTranslate(0, -getHeight() / 2f);
							borderShader.setLocalMatrix(shaderMatrix);
							canvas.drawLine(-getWidth() / 2f, (-getHeight() + borderWidth) / 2f,
									getWidth() / 2f, (-getHeight() + borderWidth) / 2f, borderPaint);
						} else { // 左右
							shaderMatrix.setTranslate(0, -getWidth() / 2f);
							borderShader.setLocalMatrix(shaderMatrix);
							canvas.drawLine(-getHeight() / 2f, (-getWidth() + borderWidth) / 2f,
									getHeight() / 2f, (-getWidth() + borderWidth) / 2f, borderPaint);
						}
					break;
				}
				canvas.rotate(90);
			}
			canvas.restore();
		}
		// Drawing children after the border lets content paint over it.
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * The shader is rebuilt only on enable. Disabling just clears the flag, which dispatchDraw
	 * checks.
	 */
	public void setBorderEnable(boolean enable) {
		((BorderNode)model).setBorderEnable(enable);
		if(enable) {
			updateShader();
		}
		animationOffset = 0;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each layout pass restarts the animation from offset 0.
		animationOffset = 0;
	}
	
	public void setBorderSpeed(int borderSpeed) {
		((BorderNode)model).setBorderSpeed(borderSpeed);
		updateBorderTiming();
	}
	
	public void setBorderEffect(BorderEffect borderEffect) {
		((BorderNode)model).setBorderEffect(borderEffect);
		animationOffset = 0;
		updateBorderTiming();
		invalidate();
	}
	
	/**
	 * Only stores the mode; the bitmap is reloaded with it on the next setBorderValue.
	 */
	public void setBorderType(ColorMode borderType) {
		((BorderNode)model).setBorderType(borderType);
	}
	
	public void setBorderValue(String borderValue) {
		((BorderNode)model).setBorderValue(borderValue);
		loadBorderImage(((BorderNode)model).getBorderType(), ((BorderNode)model).getBorderValue());
		updateShader();
		invalidate();
	}

	protected abstract float getScale();
	
	public int getBorderSpeed() {
		return ((BorderNode)model).getBorderSpeed();
	}
	
	/**
	 * Example: borderSize 8 at scale 1.5 gives 12 px.
	 */
	public int getBorderSize() {
		if(((BorderNode)model).isBorderEnable()) {
			return (int) ((borderSize * getScale()) + 0.5); 
		} else {
			return 0;
		}
	}
	
	public int getOriginalBorderSize() {
		if(((BorderNode)model).isBorderEnable()) {
			return borderSize; 
		} else {
			return 0;
		}
	}
	
	/** 根据边框速度计算旋转步长和闪烁间隔(ms) */
	private void updateBorderTiming() {
		// Example: speed 10 gives scrollSpeed 1 and an interval of 2.5 × 33 = 82.5 ms. rotateStep
		// is then 6400/82.5/25 ≈ 3.1 × scale, or 3 px at scale 1, and TWINKLE would get 82 ms.
		if(((BorderNode)model).getBorderEffect() == BorderEffect.ROTATE) {
			int scrollSpeed = 11 - ((BorderNode)model).getBorderSpeed();
			rotateStep = (int) (6400.0 / (scrollSpeed * 2.5 * 33.0) / 25.0 * getScale() + 0.5);
		} else if(((BorderNode)model).getBorderEffect() == BorderEffect.TWINKLE) {
			int scrollSpeed = 11 - ((BorderNode)model).getBorderSpeed();
			twinkleInterval = (int) (scrollSpeed * 2.5 * 33.0); // ms
		}
	}
	
	private final int defaultDelay = 40;
	private boolean running = false;
	private volatile Thread animationThread;
	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			while(running && Thread.currentThread() == animationThread) {
				try {
					// The sleep depends on the effect: 40 ms for ROTATE, twinkleInterval for
					// TWINKLE, 500 ms otherwise. postInvalidate queues dispatchDraw on the UI
					// thread, and that draw is what advances the offset.
					if(((BorderNode)getModel()).isBorderEnable()) {
						if(((BorderNode)getModel()).getBorderEffect() == BorderEffect.ROTATE) {
							Thread.sleep(defaultDelay); // 旋转的时候最快
						} else if(((BorderNode)getModel()).getBorderEffect() == BorderEffect.TWINKLE) {
							Thread.sleep(twinkleInterval);
						} else {
							Thread.sleep(500);
						}
						// Pausing only skips redraw requests, and the thread keeps looping.
						if(!paused) {
							postInvalidate();
						}
					} else {
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}
	};
	
	public boolean isBorderEnable() {
		return ((BorderNode)model).isBorderEnable();
	}
	
	public BorderEffect getBorderEffect() {
		return ((BorderNode)model).getBorderEffect();
	}
	
	public ColorMode getBorderType() {
		return ((BorderNode)model).getBorderType();
	}
	
	public String getBorderValue() {
		return ((BorderNode)model).getBorderValue();
	}
	
	public void pauseAnimation() {
		paused = true;
	}
	
	public void resumeAnimation() {
		paused = false;
	}
}
