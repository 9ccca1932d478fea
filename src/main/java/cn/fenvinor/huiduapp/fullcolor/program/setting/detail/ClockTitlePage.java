/*
 * Edits the fixed title text on a clock area and the colour of that text. onEnter takes the
 * ClockAreaView and fills the text box and colour preview from it. Every text change is written
 * straight back to the area through the TextWatcher. Tapping the colour row pushes a ColorGridPage
 * built once in createView, and its result (code 96) is a palette index that is turned into a
 * colour and stored as the title colour.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.view.ColorRoundRect;

import cn.fenvinor.view.CustomCircular;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.List;
import java.util.Map;

public class ClockTitlePage extends ChildSettingPage implements TextWatcher, View.OnClickListener {

    private Context context;
    private ClockAreaView clock;

    private CustomCircular titleColor;
    private EditText titleInput;

    private ColorGridPage colorPicker;
    private ColorListAdapter colorAdapter;
    private List<Map<String, Object>> colors;
    private int colorSize;

    @Override
    public View createView(Context context, ViewGroup container) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_clock_title, null);
        setContentView(view);

        titleColor = (CustomCircular) view.findViewById(R.id.titleColor);

        titleInput = (EditText) view.findViewById(R.id.clockTitle);
        titleInput.addTextChangedListener(this);

        view.findViewById(R.id.lltTitleColorSetting).setOnClickListener(this);


        // Called before the static colors list is read; the returned instance is not kept.
        ColorManager.getInstance(this.context);
        colors = ColorManager.colors;

        // Swatch side is half the screen width minus six 20 dp gaps, divided by five.
        int COLORS_SPACING = DensityUtil.dip2px(context, 20f);
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        int paddingWidth = screenWidth / 2 - COLORS_SPACING * 6;

        colorSize = paddingWidth / 5;

        colorAdapter = new ColorListAdapter();

        colorPicker = new ColorGridPage();
        colorPicker.setTitle(this.context.getResources().getString(R.string.color_string));
        colorPicker.setShowArgs(colorAdapter);
        // 96 marks this picker's result in onResult.
        colorPicker.setRequestCode(96);
        colorPicker.setShowArgs(colorAdapter);

        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... args) {
        // Ignored unless a ClockAreaView is passed, so clock keeps any earlier value.
        if (args == null || args.length < 1) return;
        if (args[0] == null || !(args[0] instanceof ClockAreaView)) return;
        clock = (ClockAreaView) args[0];

        // setText fires onTextChanged, which writes the same text back, so clock must be assigned
        // before this call.
        titleInput.setText(clock.getFixedText());
        titleColor.setBackgroundColor(clock.getFixedTextColor());
    }

    @Override
    public void onClick(View v) {
        // Every click registered here opens the picker, and only the colour row is registered.
        push(colorPicker);
    }

    @Override
    public void onResult(int id, Object... args) {
        if (args == null || args.length == 0) return;
        switch (id) {
            // 颜色选择页面返回的颜色序号
            case 96:
                if (args[0] == null) return;
                int index = (int) args[0];
                // The index points into the shared colour list, and its "color" entry is the value
                // stored.
                int color = (int) colorAdapter.getColorAt(index).get("color");
                clock.setFixedTextColor(color);
                break;
        }

    }

    /**
     * Required by TextWatcher; only onTextChanged acts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke updates the clock text at once; there is no separate save step.
        clock.setFixedText(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private class ColorListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return colors == null ? 0 : colors.size();
        }

        public Map<String, Object> getColorAt(int i) {
            return colors == null ? null : colors.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getColorAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ColorRoundRect colorRoundRect;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_color, null);
                colorRoundRect = (ColorRoundRect) view.findViewById(R.id.colorRoundRect);

                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(colorSize, colorSize);
                colorRoundRect.setLayoutParams(layoutParams);
                view.setTag(colorRoundRect);
            } else {
                colorRoundRect = (ColorRoundRect) view.getTag();
            }
            Map<String, Object> map = getColorAt(i);

            int color = (int) map.get("color");

            // The swatch equal to the clock's current title colour gets the selection background.
            if (clock.getFixedTextColor() == color) {
                view.setBackgroundResource(R.drawable.color_selector_background);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            colorRoundRect.setColorAndSize(color, colorSize, colorSize);

            if (color == Color.TRANSPARENT) {
                colorRoundRect.setBackgroundResource(R.drawable.transparent);
            } else {
                colorRoundRect.setBackgroundResource(0);
            }

            return view;
        }
    }

}
