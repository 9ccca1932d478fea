/*
 * Covers its area with a translucent black layer (alpha 208 of 255) and cuts fully transparent
 * holes for each registered Rect. addRect stores a rect and invalidates so the hole shows on the
 * next draw. clearRects empties the list without invalidating, so old holes stay on screen until
 * something else triggers a redraw.
 */
package com.galtedex.fullcolorprogram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TransportView extends View {
	private Paint paint = new Paint();
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	protected List<Rect> rects;

	public TransportView(Context context) {
		this(context, null, 0);
	}

	public TransportView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TransportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawARGB(208, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The CLEAR xfermode makes drawRect erase pixels to transparent instead of painting over
		// the dark layer.
		paint.setXfermode(clearMode);

		if (rects != null) {
			for (Rect rect : rects) {
				canvas.drawRect(rect, paint);
			}
		}

	}

	public void addRect(Rect rect) {
		if (rects == null) {
			rects = new ArrayList<Rect>();
		}
		// Rect.equals compares coordinates, so a rect with the same bounds as an existing one is
		// not added again.
		if (!rects.contains(rect)) {
			rects.add(rect);
		}
		invalidate();
	}

	public void clearRects() {
		if (rects != null) {
			rects.clear();
		}
	}
}
