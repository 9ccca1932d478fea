/*
 * Row view for one color channel: a radio icon, a name read from the HardwareItemStyle attribute,
 * and up to four color squares depending on the color mode. Nothing is laid out until setColorMode
 * clears the row and builds the radio, name and squares. Tapping the row reports a row click.
 * Tapping a square reports a channel index to the OnColorChannelListener: black 0, red 1, green 2,
 * blue 3. The caller shows state back through setSelectedState and setSelectedColorChannel.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.DensityUtil;

public class HardwareItemColorChannel extends LinearLayout {

    private Context context;

    /**
     * Read once in the constructor. setColorMode uses it each time it builds the name text.
     */
    private String channelName = "";

    /**
     * This and the views below stay null until setColorMode creates them.
     */
    private ImageView radioIcon;

    private TextView nameText;

    private ImageView redIcon;

    private ImageView greenIcon;

    private ImageView blueIcon;

    private ImageView blackIcon;


    private OnColorChannelListener listener;


    public HardwareItemColorChannel(Context context) {
        this(context, null);
    }

    public HardwareItemColorChannel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemColorChannel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;



        // Index 0 is the first attribute of the HardwareItemStyle styleable. A missing attribute
        // gives null, which the name text shows as empty.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HardwareItemStyle, 0, 0);
        try {

            channelName = ta.getString(0);

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Recycled in finally so the TypedArray is returned even when reading fails.
            ta.recycle();
        }


        // The whole row is clickable. The squares have their own listeners, so a tap on a square
        // reports a channel instead of a row click.
        setOnClickListener(v -> onChannelClick(v));
    }




    private void onChannelClick(View v) {

        if(listener != null){
            listener.onHardwareItemColorChannelClick(this);
        }
    }


    /**
     * A 16dp radio icon, vertically centered, 25dp from the left edge.
     */
    private void initRadioIcon() {

        radioIcon = new ImageView(context);
        radioIcon.setImageResource(R.drawable.circle_radio_unchecked);
        radioIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams lp = new LayoutParams(DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 16));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = DensityUtil.dip2px(context, 25);
        addView(radioIcon, lp);
    }


    /**
     * The name sits in its own container with weight 1, which takes whatever width the radio and
     * squares leave. The single line then ends in an ellipsis instead of pushing the squares out.
     */
    private void initNameText() {
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.leftMargin = DensityUtil.dip2px(context, 15);
        lp.rightMargin = DensityUtil.dip2px(context, 15);
        addView(linearLayout, lp);



        nameText = new TextView(context);
        nameText.setText(channelName);
        nameText.setTextColor(Color.parseColor("#333333"));
        nameText.setTextSize(13);
        nameText.setLines(1);
        nameText.setGravity(Gravity.CENTER_VERTICAL);
        nameText.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(nameText, 0, lp2);

    }

    /**
     * The color fill is the image and the border is the background. The 4dp padding keeps the
     * border visible around the fill, and setSelectedColorChannel swaps only the background.
     */
    private void initRedIcon() {
        redIcon = new ImageView(context);
        redIcon.setImageResource(R.drawable.bg_rectangle_ff0000);
        redIcon.setBackgroundResource(R.drawable.bg_rectangle_e4_transparent);
        int p = DensityUtil.dip2px(context, 4);
        redIcon.setPadding(p, p ,p ,p);
        LayoutParams lp = new LayoutParams(DensityUtil.dip2px(context, 24), DensityUtil.dip2px(context, 24));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = DensityUtil.dip2px(context, 10);
        addView(redIcon, lp);
        redIcon.setOnClickListener(v -> onRedClick(v));
    }

    /**
     * Red reports channel 1, the same value that highlights it in setSelectedColorChannel.
     */
    private void onRedClick(View v) {
        if(listener != null){
            listener.onColorChannelSelected(this, 1);
        }
    }

    private void initGreenIcon() {
        greenIcon = new ImageView(context);
        greenIcon.setImageResource(R.drawable.bg_rectangle_00ff00);
        greenIcon.setBackgroundResource(R.drawable.bg_rectangle_e4_transparent);
        int p = DensityUtil.dip2px(context, 4);
        greenIcon.setPadding(p, p ,p ,p);
        LayoutParams lp = new LayoutParams(DensityUtil.dip2px(context, 24), DensityUtil.dip2px(context, 24));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = DensityUtil.dip2px(context, 10);
        addView(greenIcon, lp);
        greenIcon.setOnClickListener(v -> onGreenClick(v));
    }

    private void onGreenClick(View v) {
        if(listener != null){
            listener.onColorChannelSelected(this, 2);
        }
    }

    private void initBlueIcon() {
        blueIcon = new ImageView(context);
        blueIcon.setImageResource(R.drawable.bg_rectangle_0000ff);
        blueIcon.setBackgroundResource(R.drawable.bg_rectangle_e4_transparent);
        int p = DensityUtil.dip2px(context, 4);
        blueIcon.setPadding(p, p ,p ,p);
        LayoutParams lp = new LayoutParams(DensityUtil.dip2px(context, 24), DensityUtil.dip2px(context, 24));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = DensityUtil.dip2px(context, 10);
        addView(blueIcon, lp);
        blueIcon.setOnClickListener(v -> onBlueClick(v));
    }

    private void onBlueClick(View v) {
        if(listener != null){
            listener.onColorChannelSelected(this, 3);
        }
    }

    /**
     * Black gets a 20dp right margin instead of 10dp because it is the last square in mode 2.
     */
    private void initBlackIcon() {
        blackIcon = new ImageView(context);
        blackIcon.setImageResource(R.drawable.bg_rectangle_000000);
        blackIcon.setBackgroundResource(R.drawable.bg_rectangle_e4_transparent);
        int p = DensityUtil.dip2px(context, 4);
        blackIcon.setPadding(p, p ,p ,p);
        LayoutParams lp = new LayoutParams(DensityUtil.dip2px(context, 24), DensityUtil.dip2px(context, 24));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = DensityUtil.dip2px(context, 20);
        addView(blackIcon, lp);
        blackIcon.setOnClickListener(v -> onBlackClick(v));
    }

    /**
     * Black reports channel 0, the same value that highlights it in setSelectedColorChannel.
     */
    private void onBlackClick(View v) {
        if(listener != null){
            listener.onColorChannelSelected(this, 0);
        }
    }



    /**
     * radioIcon exists only after setColorMode, so call this after it.
     */
    public void setSelectedState(boolean isSelected){
        radioIcon.setImageResource(isSelected ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
    }

    /**
     * Resets all four borders, then highlights the one square that matches the index, using the
     * numbering the click handlers report. Any other index leaves none highlighted. The null
     * checks cover squares that were never created; for example, on a row only ever set to mode 1,
     * index 3 highlights nothing.
     */
    public void setSelectedColorChannel(int selectIndex){

        if(redIcon != null)
            redIcon.setBackgroundResource(R.drawable.bg_rectangle_e4_transparent);

        if(greenIcon != null)
            greenIcon.setBackgroundResource(R.drawable.bg_rectangle_e4_transparent);

        if(blueIcon != null)
            blueIcon.setBackgroundResource(R.drawable.bg_rectangle_e4_transparent);


        if(blackIcon != null)
            blackIcon.setBackgroundResource(R.drawable.bg_rectangle_e4_transparent);


        if(selectIndex == 0){
            if(blackIcon != null)
                blackIcon.setBackgroundResource(R.drawable.bg_rectangle_ff0000_transparent);
        }else if(selectIndex == 1){
            if(redIcon != null)
            redIcon.setBackgroundResource(R.drawable.bg_rectangle_ff0000_transparent);

        }else if(selectIndex == 2){
            if(greenIcon != null)
            greenIcon.setBackgroundResource(R.drawable.bg_rectangle_ff0000_transparent);

        }else if(selectIndex == 3){
            if(blueIcon != null)
            blueIcon.setBackgroundResource(R.drawable.bg_rectangle_ff0000_transparent);
        }
    }


    /**
     * Must be called before the row shows anything. Mode 1 adds red and green, and mode 2 adds
     * red, green, blue and black in that order. Any other value leaves only the radio and the
     * name. A rebuild drops earlier state: the radio starts unchecked and the new squares start
     * with the plain border.
     */
    public void setColorMode(int colorMode) {

        Log.d("ColorChannel", "generateColorChannelByColorMode: "  + colorMode);
        removeAllViews();

        initRadioIcon();

        initNameText();

        if(colorMode == 1){    //  双色
            initRedIcon();
            initGreenIcon();
        }else if(colorMode == 2){  //  全彩
            initRedIcon();
            initGreenIcon();
            initBlueIcon();
            initBlackIcon();
        }
    }



    /**
     * Replaces any previous listener. The click handlers read it at click time, so it can be set
     * before or after setColorMode.
     */
    public void setOnHardwareItemColorChannelListener(OnColorChannelListener listener){
        this.listener = listener;
    }


    public interface OnColorChannelListener{
        void onHardwareItemColorChannelClick(View channelView);
        void onColorChannelSelected(View channelView, int channelIndex);
    }




}
