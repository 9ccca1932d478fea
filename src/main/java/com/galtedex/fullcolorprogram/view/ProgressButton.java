/*
 * Draws a centred text button with a stadium-shaped outline: a grey full track, with blue progress
 * traced clockwise from the top centre. onMeasure fixes the radius and the cumulative segment
 * lengths. onDraw moves the origin to the centre and draws the track, then drawProgress uses
 * getStage to draw finished segments plus a partial one. setProgress only stores the value and
 * posts a message; the handler reapplies the text and invalidates, so redrawing runs on the
 * handler's Looper thread.
 */
package com.galtedex.fullcolorprogram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ProgressButton extends TextView {

	public ProgressButton(Context context) {
		this(context, null);
	}
	public ProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
		setMaxProgress(100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The outline is 4r wide and 2r tall, so r is capped by half the height and a quarter of
		// the width; for 200x60 that gives min(30, 50) = 30.
		radius = Math.min(getMeasuredHeight() / 2, getMeasuredWidth() / 4);
		// Pulling r in by 2 keeps the outer half of the 4-pixel stroke inside the view, so 30
		// becomes 28.
		radius -= 2;
		// Centred at (radius, 0), this rect holds the right-hand end cap, and rightArcRect,
		// centred at (-radius, 0), the left one.
		leftArcRect = new RectF(0, -radius, radius * 2, radius);
		rightArcRect = new RectF(-radius * 2, -radius, 0, radius);
		computeSegments(radius);
	}

	double perimeter;
	float radius;

	RectF leftArcRect;

	RectF rightArcRect;

	protected void onDraw(Canvas canvas) {
		
		// save/restore undoes the translation before super.onDraw, so the text is laid out in
		// normal coordinates on top of the outline.
		canvas.save();
		canvas.translate(getWidth()/2, getHeight()/2);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(unfinishedColor);
		canvas.drawRoundRect(new RectF(-2 * radius, -radius,  2 * radius,  radius), radius, radius, paint);

		paint.setColor(progressColor);
		paint.setStrokeWidth(4);
		drawProgress(progress, canvas, paint);

		canvas.restore();
		
		super.onDraw(canvas);
	}

	private int progress;
	private int unfinishedColor = Color.parseColor("#AFAFAF");
	private int progressColor = Color.parseColor("#2EAEFF");
	private int maxProgress = 1;
	private Paint paint = new Paint();

	public void setProgress(int progress) {
		this.progress = progress;
		handler.sendEmptyMessage(0);
	}
	String text;
	public void setText(String s) {
		this.text = s;
		super.setText(s);
	}
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	/**
	 * A Handler made with no Looper argument binds to the constructing thread's Looper, which is
	 * where handleMessage runs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) {
				if (text != null) {
					setText(text);
				}
				invalidate();
			}
		}
	};
	// Cumulative lengths of the outline: top line, right arc, bottom line, left arc, closing top line
	private void computeSegments(double r) {
		perimeter = 0;
		segmentEnds[0] = r;
		// With r = 28 the ends are 28, 115.96, 171.96, 259.92 and 287.92, the last being the
		// perimeter 4r + 2πr.
		segmentEnds[1] = segmentEnds[0] + Math.PI * r;
		segmentEnds[2] = segmentEnds[1] + r * 2;
		segmentEnds[3] = segmentEnds[2] + Math.PI * r;
		segmentEnds[4] = segmentEnds[3] + r;

		perimeter = segmentEnds[4];
	}

	private double[] segmentEnds = new double[5];

	private ProgressStage getStage(int progress) {
		ProgressStage stage = ProgressStage.ONE;
		// Progress is taken as a fraction of maxProgress of the perimeter. Past the last segment
		// end, nothing matches and the stage stays ONE.
		double percentRate = (perimeter * progress) / maxProgress;
		for (int i = 0; i < segmentEnds.length; i++) {
			if (percentRate <= segmentEnds[i]) {
				stage = ProgressStage.values()[i];
				break;
			}
		}
		return stage;
	}

	enum ProgressStage {
		ONE, TWO, THREE, FOUR, FIVE
	}

	private void drawProgress(int progress, Canvas canvas, Paint paint) {
		ProgressStage stage = getStage(progress);
		
		// Float division, so 50 of 100 gives 0.5 and ppt = 143.96 for r = 28.
		double ptOfLevel = (float) progress / maxProgress;
		double ppt = perimeter * ptOfLevel;
		if (stage == ProgressStage.ONE) {
			canvas.drawLine(0, -radius, (float) ppt, -radius, paint);
		}
		if (stage == ProgressStage.TWO) {
			canvas.drawLine(0, -radius, radius, -radius, paint);
			ppt -= segmentEnds[0];
			// A full circle is 2πr long, so a remaining length of πr maps to a 180° sweep; sweeps
			// are clockwise from the top.
			canvas.drawArc(leftArcRect, -90, (float) (ppt / (radius * Math.PI * 2)) * 360, false, paint);
		}
		if (stage == ProgressStage.THREE) {
			canvas.drawLine(0, -radius, radius, -radius, paint);
			canvas.drawArc(leftArcRect, -90, 180, false, paint);
			float last = (float) (ppt - segmentEnds[1]);
			// The bottom line runs right to left, so 'last' is subtracted from x; at ppt 143.96,
			// last = 28 and the line ends at x = 0.
			canvas.drawLine(radius, radius, radius - last, radius, paint);
		}
		if (stage == ProgressStage.FOUR) {
			canvas.drawLine(0, -radius, radius, -radius, paint);
			canvas.drawArc(leftArcRect, -90, 180, false, paint);
			canvas.drawLine(radius, radius, -radius, radius, paint);
			ppt -= segmentEnds[2];
			canvas.drawArc(rightArcRect, 90, (float) (ppt / (radius * Math.PI * 2)) * 360, false, paint);
		}
		if (stage == ProgressStage.FIVE) {
			canvas.drawLine(0, -radius, radius, -radius, paint);
			canvas.drawArc(leftArcRect, -90, 180, false, paint);
			canvas.drawLine(radius, radius, -radius, radius, paint);
			canvas.drawArc(rightArcRect, 90, 180, false, paint);
			float last = (float) (ppt - segmentEnds[3]);
			// The closing line starts at the top-left corner (-radius, -radius) and moves right
			// toward the centre.
			canvas.drawLine(-radius, -radius, last - radius, -radius, paint);
		}
	}
}
