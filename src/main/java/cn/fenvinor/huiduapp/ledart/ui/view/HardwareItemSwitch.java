/*
 * Builds a settings row with a title on the left and an HDSwitch on the right, and turns the
 * switch's two callbacks into one boolean event. The row registers itself as the switch's
 * OnSwitchListener. onHighSelected reports true and onLowSelected reports false, and each passes
 * the row as the view to OnSwitchListener.onSwitchToggled. setChecked sets the switch's look from
 * code through updateStyle.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.DensityUtil;

public class HardwareItemSwitch extends LinearLayout implements HDSwitch.OnSwitchListener {
    private Context mContext;
    private String mTitle = "";
    private OnSwitchListener mListener;
    private TextView titleView;
    private HDSwitch switchView;

    public HardwareItemSwitch(Context context) {
        this(context, null);
    }

    public HardwareItemSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.HardwareItemStyle, 0, 0);
        try {
            mTitle = a.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }

        // initTitle must run first because initSwitch inserts at child index 1, which needs the
        // title container already at index 0; otherwise addView throws IndexOutOfBoundsException.
        initTitle();
        initSwitch();
    }

    private void initTitle() {
        LinearLayout layout = new LinearLayout(mContext);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutParams.leftMargin = DensityUtil.dip2px(mContext, 25);
        layoutParams.rightMargin = DensityUtil.dip2px(mContext, 25);
        addView(layout, 0, layoutParams);

        titleView = new TextView(mContext);
        titleView.setText(mTitle);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(13);
        titleView.setLines(1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(titleView, 0, params);
    }

    private void initSwitch() {
        switchView = new HDSwitch(mContext);
        // Registers this row to receive the switch's high and low selection callbacks.
        switchView.setSwitch(this);
        LayoutParams params = new LayoutParams(
                DensityUtil.dip2px(mContext, 90), DensityUtil.dip2px(mContext, 24)
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dip2px(mContext, 25);
        // Index 1 places the switch after the weighted title container, so the title takes the
        // remaining width.
        addView(switchView, 1, params);
    }

    @Override
    public void onHighSelected(View v) {
        if (mListener != null) {
            mListener.onSwitchToggled(this, true);
        }
    }

    @Override
    public void onLowSelected(View v) {
        // The low side maps to unchecked; with no listener set, the event is dropped.
        if (mListener != null) {
            mListener.onSwitchToggled(this, false);
        }
    }

    public void setChecked(boolean isChecked) {
        // Delegates to the switch's updateStyle; this class sends no onSwitchToggled of its own
        // here.
        switchView.updateStyle(isChecked);
    }

    public void setOnHardwareItemSwitchListener(OnSwitchListener listener) {
        mListener = listener;
    }

    @Override
    public String toString() {
        return "HardwareItemSwitch{" +
                "mTitle='" + mTitle + '\'' +
                '}';
    }

    public interface OnSwitchListener {
        void onSwitchToggled(View v, boolean isChecked);
    }
}
