/*
 * Draws and toggles a two-state switch. A click runs performClick, which calls toggle and then
 * setChecked; setChecked stores the state, redraws and calls the listener only when the value
 * actually changes. onDraw fits the track inside the padding and moves the thumb to the end that
 * matches the state. A disabled switch draws its track faded.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch of the settings rows: a rounded track with a round thumb, toggled by a tap.
 * setChecked tells the listener of a change, as the settings screens rely on.
 */
public class CustomSwitch extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CustomSwitch view, boolean isChecked);
	}

	private static final int COLOR_ON = Color.parseColor("#2E9BF0");
	private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean checked;
	private OnCheckedChangeListener listener;

	public CustomSwitch(Context context) {
		this(context, null);
	}

	public CustomSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Being clickable lets taps reach performClick, which does the toggling.
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Calling with the current value neither redraws nor calls the listener, so listeners
		// never see a repeated value.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		invalidate();
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}

	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean performClick() {
		toggle();
		// The base performClick runs after toggle, so click listeners and accessibility see the
		// new state.
		return super.performClick();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50 by 28 dp; resolveSize lets an exact or smaller parent size win.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		// Track height is capped at width / 1.6. Example: content 100 px wide and 80 px tall gives
		// h 62.5, with 8.75 px left above and below.
		float h = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), w / 1.6f);
		float left = getPaddingLeft();
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
		float radius = h / 2;
		track.set(left, top, left + w, top + h);
		paint.setColor(checked ? COLOR_ON : COLOR_OFF);
		paint.setAlpha(isEnabled() ? 255 : 100);
		canvas.drawRoundRect(track, radius, radius, paint);
		// The thumb centre sits one radius in from the end that matches the state. It is drawn 2
		// dp smaller than the track radius, leaving a coloured rim.
		float cx = checked ? track.right - radius : track.left + radius;
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		canvas.drawCircle(cx, track.centerY(), radius - 2 * getResources().getDisplayMetrics().density, paint);
	}
}
