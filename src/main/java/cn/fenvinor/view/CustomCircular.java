package cn.fenvinor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a filled circle in a chosen color with a thin light-grey ring around it. One radius value
 * sets the size, and onDraw uses it as the diameter. setLayoutParams derives that value from the
 * requested width and height.
 */
public class CustomCircular extends View {
	private Context context;
	private int color = 0xffff0000;
	private int radius = 0;

	public CustomCircular(Context context) {
		super(context);
		this.context = context;
	}

	public CustomCircular(Context context, AttributeSet atts) {
		super(context, atts);
		this.context = context;
	}

	/**
	 * set color
	 * 
	 * @param color
	 */
	@Override
	public void setBackgroundColor(int color) {
		this.color = color;
		this.invalidate();
	}

	/**
	 * set radius
	 * 
	 * @param radius
	 */
	public void setRadius(int radius) {
		this.radius = radius;
		this.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		/**
		 * draw circular background
		 */
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		// With radius 40, the fill is centred at (20,20) with radius 17 and the ring below uses
		// radius 19, leaving a small gap between them.
		canvas.drawCircle(radius / 2, radius / 2, (radius - 6) / 2, paint);

		/**
		 * draw circular border
		 */
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f);
		paint.setColor(Color.parseColor("#cccccc"));
		canvas.drawCircle(radius / 2, radius / 2, (radius - 2) / 2, paint);

	}

	/**
	 * change circular layoutParams
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Positive sizes give the smaller side (60x40 gives 40). MATCH_PARENT, WRAP_CONTENT or 0
		// fall back to 20dp rounded to pixels, which is 60px at density 3, and that value is
		// written into both sides of the passed params.
		if(params.width > 0 && params.height > 0){
			radius = Math.min(params.width, params.height);
		}else{
			radius = (int) (20 * context.getResources().getDisplayMetrics().density +0.5);
			params.width = params.height = radius;
		}
		super.setLayoutParams(params);
	}
}
