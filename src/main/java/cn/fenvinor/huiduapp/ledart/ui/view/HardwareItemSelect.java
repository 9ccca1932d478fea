/*
 * Builds a radio-style settings row: a title held in an inner weighted container, then a
 * fixed-size round icon on the right that starts unchecked. The title comes from the first
 * HardwareItemStyle attribute at construction. Tapping the row passes the row itself to the
 * registered OnSelectListener but does not change the icon. The checked look is set only through
 * setSelectedState, so a caller grouping several rows can uncheck the others.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.DensityUtil;

public class HardwareItemSelect extends LinearLayout {
    private Context mContext;
    private String mTitle = "";
    private TextView titleView;
    private ImageView radioIcon;
    private OnSelectListener mListener;

    public HardwareItemSelect(Context context) {
        this(context, null);
    }

    public HardwareItemSelect(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemSelect(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.HardwareItemStyle, 0, 0);
        try {
            // This is null when the attribute is absent, and toString then prints mTitle='null'.
            mTitle = a.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }

        initTitle();
        initRadio();

        // Passing the row reference lets one listener shared by several rows tell which row was
        // tapped.
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelected(this);
            }
        });
    }

    private void initTitle() {
        // The wrapper takes the leftover width through weight 1, with margins of 25 on both sides,
        // and holds the title at wrap size, vertically centred.
        LinearLayout layout = new LinearLayout(mContext);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutParams.leftMargin = DensityUtil.dip2px(mContext, 25);
        layoutParams.rightMargin = DensityUtil.dip2px(mContext, 25);
        // Index 0 keeps the title container ahead of the icon that initRadio appends.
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

    private void initRadio() {
        radioIcon = new ImageView(mContext);
        radioIcon.setImageResource(R.drawable.circle_radio_unchecked);
        radioIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(
                DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16)
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dip2px(mContext, 20);
        addView(radioIcon, params);
    }

    public void setSelectedState(boolean isSelected) {
        // Only swaps the drawable; no listener is notified.
        radioIcon.setImageResource(isSelected ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
    }

    public void setOnHardwareItemSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Override
    public String toString() {
        // Reports the title read from the attributes at construction.
        return "HardwareItemSelect{" +
                "mTitle='" + mTitle + '\'' +
                '}';
    }

    public interface OnSelectListener {
        void onSelected(HardwareItemSelect item);
    }
}
