/*
 * Custom view that draws a dashed, rounded-corner outline around its full bounds and then one, two
 * or three evenly spaced horizontal lines inside it, all in one color. The constructor reads the
 * color, line count, horizontal inset and line width from the LineButton XML attributes once, and
 * onDraw reuses those fields on every draw.
 */
package com.galtedex.fullcolorprogram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.R;

public class BorderLineButton extends View {

	int mNumber;
	int mColor;
	float mOffsetX, mLineWidth;
	public BorderLineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttrs(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(mColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		// Dashes are 6 px drawn and 2 px skipped, starting 1 px into the pattern, and this effect
		// also applies to the inner lines.
		paint.setPathEffect(new DashPathEffect(new float[]{6,2}, 1));
		Path path = new Path();  
		RectF r = new RectF(0, 0, getWidth(), getHeight());  
		path.addRoundRect(r, 5, 5, Path.Direction.CCW);  
		canvas.drawPath(path, paint);
		// The outline keeps the fixed 3 px stroke because it is drawn before the width changes;
		// only the inner lines use mLineWidth.
		paint.setStrokeWidth(mLineWidth);
		// A value of 1 gives one middle line and 2 gives lines at thirds; any other value,
		// including 0 or 3, gives lines at quarters. The heights use integer division, so a 91 px
		// view puts the middle line at 45.
		if(mNumber == 1) {
			canvas.drawLine(mOffsetX, getHeight()/2, getWidth()-mOffsetX , getHeight()/2, paint);
		} else if(mNumber == 2) {
			canvas.drawLine(mOffsetX, getHeight()/3, getWidth()-mOffsetX, getHeight()/3, paint);
			canvas.drawLine(mOffsetX, getHeight()*2/3, getWidth()-mOffsetX, getHeight()*2/3,paint);
		} else {
			canvas.drawLine(mOffsetX, getHeight()/4, getWidth()-mOffsetX, getHeight()/4, paint);
			canvas.drawLine(mOffsetX, getHeight()/2, getWidth()-mOffsetX, getHeight()/2, paint);
			canvas.drawLine(mOffsetX, getHeight()*3/4, getWidth()-mOffsetX, getHeight()*3/4, paint);
		}
	}

	private void getAttrs(Context context, AttributeSet attrs) {
		// 获取xml attrs 中的自定义属性的数组
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.LineButton);
		
		// getDimension returns pixels, so the fallback inset of 2 and width of 3 are raw pixels,
		// and the fallback color is opaque white.
		mColor = t.getColor(R.styleable.LineButton_lineColor, 0xFFFFFFFF);
		mNumber = t.getInt(R.styleable.LineButton_number, 1);
		mOffsetX = t.getDimension(R.styleable.LineButton_lineoffSetX, 2);
		mLineWidth = t.getDimension(R.styleable.LineButton_lineWidth, 3);
		t.recycle();
	}
	/**
	 * Rounds to the nearest pixel: at density 2, 1.3 dp gives 2.6 + 0.5 = 3.1, which becomes 3.
	 */
	private static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
