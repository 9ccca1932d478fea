package cn.fenvinor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a progress arc in one stroke color, starting at the top (-90 degrees) and sweeping
 * clockwise by sweepAngle. Color, stroke width and angle can be set from XML and through setters
 * that each trigger a redraw. The arc's bounding box comes from the width and height fields, which
 * setLayoutParams makes square, not from the measured size.
 */
public class CustomProcessView extends View {
	private Context context;
	private int strokeColor = 0xff00ff00;
	private float strokeWidth = 5f;
	/**
	 * 360 draws a full ring; 90 draws the quarter from 12 to 3 o'clock.
	 */
	private float sweepAngle = 360f;
	private Paint paint = new Paint();
	/**
	 * Both stay 0 until setLayoutParams or the setters assign them.
	 */
	private int width;
	private int height;

	public CustomProcessView(Context context) {
		super(context);
		this.context = context;
	}

	public CustomProcessView(Context context, AttributeSet atts) {
		super(context, atts);
		this.context = context;
		this.readAttributes(atts);
	}

	/**
	 * set stroke color
	 * 
	 * @param strokeColor
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		this.invalidate();
	}

	/**
	 * set stroke width
	 * 
	 * @param strokeWidth
	 */
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.invalidate();
	}

	/**
	 * set width
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
		this.invalidate();
	}

	/**
	 * set height
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
		this.invalidate();
	}

	/**
	 * set angle scale
	 * 
	 * @param sweepAngle
	 */
	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
		this.invalidate();
	}
	
	/**
	 * get angle scale
	 */
	public float getSweepAngle() {
		return this.sweepAngle;
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(this.strokeColor);
		paint.setStrokeWidth(this.strokeWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		
		Path pah = new Path();
		// The box is inset by the stroke width on every side; at 100x100 with stroke 5 it spans 5
		// to 95.
		pah.addArc(new RectF(this.strokeWidth, this.strokeWidth,
				this.width - this.strokeWidth, this.height - this.strokeWidth), -90,
				this.sweepAngle);
		canvas.drawPath(pah, paint);

	}

	/**
	 * Reads only attributes present in XML. Stroke width and sweep are read as plain floats, not
	 * dimensions, so they carry no unit conversion.
	 */
	private void readAttributes(AttributeSet atts) {
		try {
			TypedArray array = this.context.getTheme().obtainStyledAttributes(
					atts, R.styleable.CustomProcessView, 0, 0);
			
			for(int i = 0; i < array.getIndexCount(); i++){
				int attr = array.getIndex(i);
				if(attr == R.styleable.CustomProcessView_stroke_color){
					this.strokeColor = array.getColor(attr, 0xff00ff00);
				}
				if(attr == R.styleable.CustomProcessView_stroke_width){
					this.strokeWidth = array.getFloat(attr, 5f);
				}
				
				if(attr == R.styleable.CustomProcessView_sweep_angle){
					this.sweepAngle = array.getFloat(attr, 360f);
				}
			}
			
			array.recycle();
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/**
	 * change process layoutParams
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Forces a square of the larger side, so 60x40 becomes 60x60; non-positive sizes fall back
		// to 20dp on each side. The passed params object is changed in place before it is applied.
		if(params.width > 0 && params.height > 0){
			this.width = Math.max(params.width, params.height);
			this.height = Math.max(params.width, params.height);
		}else{
			this.width = (int) (20 * this.context.getResources().getDisplayMetrics().density +0.5);
			this.height = (int) (20 * this.context.getResources().getDisplayMetrics().density +0.5);
		}
		params.width = this.width;
		params.height = this.height;
		super.setLayoutParams(params);
	}
}
