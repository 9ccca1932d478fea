/*
 * Draws a rectangle with 8px rounded corners, filled with a chosen color and outlined by a 1px
 * grey stroke. The shape's size comes from setColorAndSize, or from setParams, which forwards to
 * it. That size is 100x100 by default and does not follow the view's measured size. Each call
 * triggers a redraw.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundRect extends View {

	public ColorRoundRect(Context context) {
		this(context, null);
	}
	
	public ColorRoundRect(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public ColorRoundRect(Context context, AttributeSet attrs, int defstyle){
		super(context, attrs, defstyle);
	}
	
	/**
	 * ARGB value, opaque black by default.
	 */
	private int color = 0xff000000;
	private int width = 100;
	private int height = 100;

	public void setColorAndSize(int color, int width, int height) {
		this.color = color;
		this.width = width;
		this.height = height;

		invalidate();
	}

	public void setParams(int color, int width, int height) {
		setColorAndSize(color, width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		/**
		 * draw round background
		 */
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		
		Path prePath = new Path();
		// The fill and the border use the same rectangle anchored at (0,0), so the border traces
		// the fill's edge.
		prePath.addRoundRect(new RectF(0, 0, width, height), 8, 8, Path.Direction.CCW);
		canvas.drawPath(prePath, paint);
		
		/**
		 * draw round border
		 */
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#999999"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f);
		
		prePath = new Path();
		prePath.addRoundRect(new RectF(0, 0, width, height), 8, 8, Path.Direction.CCW);
		canvas.drawPath(prePath, paint);		
	}
}
