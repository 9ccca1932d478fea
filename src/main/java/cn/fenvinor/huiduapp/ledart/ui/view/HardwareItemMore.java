/*
 * Builds a tappable settings row in code: a single-line title that fills the free width, followed
 * by a dimmed right arrow. The title text comes from the first HardwareItemStyle attribute at
 * construction and can be replaced later through setTitle. A tap anywhere on the row goes to the
 * one registered OnMoreClickListener, and until one is set, taps do nothing.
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

public class HardwareItemMore extends LinearLayout {
    private Context mContext;
    private String mTitle = "";
    private TextView titleView;
    private ImageView arrowView;
    private OnMoreClickListener mClick;

    public HardwareItemMore(Context context) {
        this(context, null);
    }

    public HardwareItemMore(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemMore(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.HardwareItemStyle, 0, 0);
        try {
            // Index 0 is the first attribute of HardwareItemStyle; when the layout does not set
            // it, getString returns null and the title starts blank.
            mTitle = a.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }

        // Order matters: the title is added first, so the arrow, appended second, sits at its
        // right end.
        initTitle();
        initArrow();

        // The listener is read at tap time, so one registered after construction still receives
        // clicks.
        setOnClickListener(v -> {
            if (mClick != null) {
                mClick.onMoreClicked();
            }
        });
    }

    private void initTitle() {
        titleView = new TextView(mContext);
        titleView.setText(mTitle);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(13);
        titleView.setLines(1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width plus weight 1 lets the title take all the width the arrow and margins leave,
        // ellipsizing at the end when the text is longer.
        LayoutParams params = new LayoutParams(
                0, LayoutParams.WRAP_CONTENT
        );
        params.weight = 1;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = DensityUtil.dip2px(mContext, 25);
        params.rightMargin = DensityUtil.dip2px(mContext, 10);
        addView(titleView, params);
    }

    private void initArrow() {
        arrowView = new ImageView(mContext);
        arrowView.setImageResource(R.drawable.angle_right);
        arrowView.setAlpha(0.6f);
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(
                DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 16)
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dip2px(mContext, 30);
        addView(arrowView, params);
    }

    public void setTitle(String title) {
        // Null or empty input is ignored and the current title stays, so this method cannot clear
        // the title.
        if (TextUtils.isEmpty(title)) return;
        titleView.setText(title);
    }

    /**
     * Reads the displayed text, which reflects setTitle calls, not the attribute value kept in
     * mTitle.
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setOnHardwareItemMoreClickListener(OnMoreClickListener click) {
        mClick = click;
    }

    public interface OnMoreClickListener {
        void onMoreClicked();
    }

}
