/*
 * Two-segment toggle with a high label on the left and a low label on the right, each taking half
 * the width. A tap restyles both segments through updateStyle and then tells the OnSwitchListener
 * which side was chosen. Low is the starting state. Calling updateStyle from outside shows a state
 * without notifying the listener.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

public class HDSwitch extends LinearLayout {



    private Context context;

    private TextView lowTextView;
    private TextView highTextView;

    private OnSwitchListener switchListener;


    public HDSwitch(Context context) {
        this(context, null);
    }

    public HDSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HDSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        setOrientation(HORIZONTAL);

        // initHighText must run first. initLowText inserts at index 1, which needs one child to be
        // present already.
        initHighText();
        initLowText();

        updateStyle(false);
    }

    private void initHighText() {

        highTextView = new TextView(context);
        highTextView.setText(context.getString(R.string.high));
        highTextView.setTextSize(13);
        highTextView.setGravity(Gravity.CENTER);
        highTextView.setOnClickListener(v -> onHighClick(v));

        // Width 0 with weight 1 on both segments splits the row evenly.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        addView(highTextView,0, lp);
    }


    /**
     * Tapping the side that is already selected still notifies the listener.
     */
    private void onHighClick(View v) {
        updateStyle(true);
        if(switchListener != null){
            switchListener.onHighSelected(this);
        }
    }


    private void initLowText() {
        lowTextView = new TextView(context);
        lowTextView.setText(context.getString(R.string.low));
        lowTextView.setTextSize(13);
        lowTextView.setGravity(Gravity.CENTER);
        lowTextView.setOnClickListener(v -> onLowClick(v));

        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        addView(lowTextView, 1, lp);
    }

    private void onLowClick(View v) {
        updateStyle(false);
        if(switchListener != null){
            switchListener.onLowSelected(this);
        }
    }



    /**
     * The selected side gets #FFFFFF text and the 3399ff drawable, and the other side gets #666666
     * text and the f2 drawable. Each side uses its own left or right variant of the drawable.
     */
    public void updateStyle(boolean isHigh){
        if(isHigh){
            highTextView.setTextColor(Color.parseColor("#FFFFFF"));
            highTextView.setBackgroundResource(R.drawable.bg_round_15_rectangle_left_3399ff_d7);

            lowTextView.setTextColor(Color.parseColor("#666666"));
            lowTextView.setBackgroundResource(R.drawable.bg_round_15_rectangle_right_f2_d7);

        }else {
            highTextView.setTextColor(Color.parseColor("#666666"));
            highTextView.setBackgroundResource(R.drawable.bg_round_15_rectangle_left_f2_d7);

            lowTextView.setTextColor(Color.parseColor("#FFFFFF"));
            lowTextView.setBackgroundResource(R.drawable.bg_round_15_rectangle_right_3399ff_d7);
        }
    }







    /**
     * Replaces any previous listener; null turns notifications off.
     */
    public void setSwitch(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }




    public interface OnSwitchListener{
        void  onHighSelected(View switchView);
        void onLowSelected(View switchView);
    }



}
