/*
 * Lays out a horizontal row of fixed-size text chips, one per string, and styles one of them as
 * selected. The constructor adds no children, so nothing shows until setItems runs, and each call
 * rebuilds every chip. Tapping a chip only reports its view and index to the registered
 * OnCheckedChangedListener. The highlight moves only when selectItem is called, so the caller must
 * call it to show a new choice.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import android.content.Context;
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

import java.util.List;

public class HardwareItemRadioGroup extends LinearLayout {
    private Context mContext;
    private OnCheckedChangedListener mListener;
    private List<String> items;

    public HardwareItemRadioGroup(Context context) {
        this(context, null);
    }

    public HardwareItemRadioGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemRadioGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * select is compared against each index, so a negative or too-large value leaves every chip
     * unselected (for example, select 3 with two items). A null list throws NullPointerException
     * after the old chips have already been removed.
     */
    public void setItems(List<String> items, int select) {
        this.items = items;
        // Old chips are dropped first, so repeated calls replace the row rather than append to it.
        removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(mContext);
            item.setText(items.get(i));
            item.setTextSize(12);
            item.setLines(1);
            item.setGravity(Gravity.CENTER);
            item.setEllipsize(TextUtils.TruncateAt.END);
            if (i == select) {
                item.setTextColor(Color.parseColor("#FFFFFF"));
                item.setBackgroundResource(R.drawable.bg_round_5_rectangle_3399ff);
            } else {
                item.setTextColor(Color.parseColor("#333333"));
                item.setBackgroundResource(R.drawable.bg_round_5_rectangle_ff_d7);
            }
            // Copies the loop index into a variable the lambda can capture, since i itself keeps
            // changing.
            int position = i;
            item.setOnClickListener(v -> onItemClicked(item, position, v));

            LayoutParams params = new LayoutParams(
                    DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 24)
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            // Only the first chip gets the wider inset of 25 from the row edge; later chips get 10
            // as spacing between neighbours.
            if (i == 0) {
                params.leftMargin = DensityUtil.dip2px(mContext, 25);
            } else {
                params.leftMargin = DensityUtil.dip2px(mContext, 10);
            }
            addView(item, params);
        }
    }

    private void onItemClicked(TextView item, int position, View v) {
        if (mListener != null) {
            mListener.onItemChecked(item, position);
        }
    }

    /**
     * Restyles every TextView child: the one at position gets the selected colours and all others
     * the plain ones. A negative position, or one at or past the child count, clears the
     * selection. No listener is called.
     */
    public void selectItem(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                TextView item = (TextView) child;
                if (position < 0) {
                    item.setTextColor(Color.parseColor("#333333"));
                    item.setBackgroundResource(R.drawable.bg_round_5_rectangle_ff_d7);
                } else if (i == position) {
                    item.setTextColor(Color.parseColor("#FFFFFF"));
                    item.setBackgroundResource(R.drawable.bg_round_5_rectangle_3399ff);
                } else {
                    item.setTextColor(Color.parseColor("#333333"));
                    item.setBackgroundResource(R.drawable.bg_round_5_rectangle_ff_d7);
                }

            }
        }
    }

    public void setOnCheckedChanged(OnCheckedChangedListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangedListener {
        void onItemChecked(TextView view, int position);
    }
}
