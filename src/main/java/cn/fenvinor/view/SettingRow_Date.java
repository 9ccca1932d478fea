/*
 * Builds the same settings row as the plain variant, but from its own layout and with a
 * description that can hold a longer value. The constructor inflates the layout, finds the views,
 * limits the description to one line of about ten ems, and only then reads the attributes, because
 * the setters use those cached views. It reads the same SettingRow attribute set, so both rows
 * take identical XML attributes. setEnabled recolors the texts and dims the arrow, and
 * dispatchDraw adds a bottom divider.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingRow_Date extends FrameLayout {


    private TextView titleView;
    private TextView describeView;

    private ImageView arrowIcon;

    private boolean showAngleRight = false;

    public SettingRow_Date(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_row_date, this, true);

        titleView = (TextView) findViewById(R.id.txt_title);
        describeView = (TextView) findViewById(R.id.txt_describe);
        // Caps the description at 10 ems on one line, ending longer text with an ellipsis, so it
        // cannot push the title aside.
        describeView.setMaxEms(10);
        describeView.setSingleLine(true);
        describeView.setEllipsize(TextUtils.TruncateAt.END);

        // arrowIcon stays null in edit mode, so every later access repeats this guard.
        if (!isInEditMode()) {
            arrowIcon = (ImageView) findViewById(R.id.icon_right);
        }

        loadAttributes(context, attrs);
    }

    public SettingRow_Date(Context context) {
        this(context, null);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Uses the SettingRow styleable rather than one of its own.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingRow);

        if (typedArray.hasValue(R.styleable.SettingRow_major_title)) {
            setMajorTitle(typedArray.getString(R.styleable.SettingRow_major_title));
        }

        if (typedArray.hasValue(R.styleable.SettingRow_minor_title)) {
            setMinorTitle(typedArray.getString(R.styleable.SettingRow_minor_title));
        } else {
            // A row without minor_title shows only its title, because GONE frees the description's
            // space.
            describeView.setVisibility(GONE);
        }

        showAngleRight = typedArray.getBoolean(R.styleable.SettingRow_show_angle_right, true);

        if (!isInEditMode()) {
            // INVISIBLE hides the arrow but still reserves its space.
            arrowIcon.setVisibility(showAngleRight ? VISIBLE : INVISIBLE);
        }

        // Applied last so the colors and alpha reach views that already exist, with true as the
        // default.
        setEnabled(typedArray.getBoolean(R.styleable.SettingRow_enabled, true));
    }

    public void setMajorTitle(String text) {
        titleView.setText(text);
    }

    public TextView getMinorTitle() {
        return describeView;
    }

    public TextView getMajorTitle() {
        return titleView;
    }

    public void setMinorTitle(String text) {
        describeView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            titleView.setTextColor(getResources().getColor(R.color.setting_row_title_enabled));
            describeView.setTextColor(getResources().getColor(R.color.setting_row_describe_enabled));

        } else {
            titleView.setTextColor(getResources().getColor(R.color.setting_row_disabled));
            describeView.setTextColor(getResources().getColor(R.color.setting_row_disabled));
        }

        // The arrow alpha is 0.3 when enabled and 0.1 when disabled.
        if (!isInEditMode())
            arrowIcon.setAlpha(enabled ? 0.3f : 0.1f);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // The divider is drawn after the children, at y = getHeight() - 1. For a height of 60 that
        // is y = 59, spanning x = 0 to width - 1.
        super.dispatchDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#e0e0e0"));

        // Divider line along the bottom edge
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);

    }
}
