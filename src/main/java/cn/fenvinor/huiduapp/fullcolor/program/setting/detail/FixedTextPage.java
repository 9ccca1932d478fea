/*
 * Edits the fixed-text settings of an effect: the text, its size, its color and whether it is
 * drawn in front. onEnter binds the page to the FixedTextCapable passed in and fills the widgets
 * from it, and edits are written straight back to that object as they happen. Size and color are
 * picked on child pages, an OptionListPage and a ColorGridPage, which are pushed with this page's
 * adapters and the current index. Their picks come back through onResult under request codes 71
 * and 72 and are turned from positions into values.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.view.ColorRoundRect;
import cn.fenvinor.view.CustomSwitch;

import cn.fenvinor.view.CustomCircular;
import com.galtedex.fullcolorprogram.view.widget.FixedTextCapable;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.List;
import java.util.Map;

public class FixedTextPage extends ChildSettingPage implements TextWatcher, View.OnClickListener, CustomSwitch.OnCheckedChangeListener {
    private Context context;
    private EditText editText;
    private CustomSwitch frontSwitch;
    private TextView fontSizeText;
    private CustomCircular fontColorPreview;
    private View frontLayout;

    /**
     * The object being edited. It is set in onEnter and written by every edit handler, and both
     * adapters read it to highlight the current value.
     */
    private FixedTextCapable effect;
    private OptionListPage fontSizePicker;
    private ColorGridPage colorPicker;

    private ColorAdapter colorAdapter;
    private FontSizeAdapter sizeAdapter;

    private List<Map<String, Object>> colors;
    /**
     * Side length in pixels of each color swatch, computed once in createView.
     */
    private int swatchSize;

    @Override
    public View createView(Context context, ViewGroup parent) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_fixed_text, parent, false);
        setContentView(view);
        editText = (EditText) view.findViewById(R.id.et_fixed_text);
        editText.addTextChangedListener(this);
        frontSwitch = (CustomSwitch) view.findViewById(R.id.show_front_switch);
        fontSizeText = (TextView) view.findViewById(R.id.txt_font_size);
        fontColorPreview = (CustomCircular) view.findViewById(R.id.font_color_preview);
        frontLayout = view.findViewById(R.id.layout_show_front);

        view.findViewById(R.id.llt_font_size).setOnClickListener(this);
        view.findViewById(R.id.llt_font_color).setOnClickListener(this);
        frontSwitch.setOnCheckedChangeListener(this);

        int width = this.context.getResources().getDisplayMetrics().widthPixels;
        int padding = DensityUtil.dip2px(this.context, 20) * 6;
        //颜色方块边长：半屏宽度减去间距后分成5列
        swatchSize = (width / 2 - padding) / 5;
        initAdapters();
        return super.createView(context, parent);
    }

    /**
     * 初始化各种Adapter
     */
    private void initAdapters() {
        fontSizePicker = new OptionListPage();
        fontSizePicker.setTitle(this.context.getResources().getString(R.string.fontsize));
        // Request codes tie each picker to its case in onResult: 71 for size here and 72 for color
        // below.
        fontSizePicker.setRequestCode(71);
        sizeAdapter = new FontSizeAdapter();

        colorPicker = new ColorGridPage();
        colorPicker.setTitle(this.context.getResources().getString(R.string.color_string));
        colorPicker.setRequestCode(72);
        // Called before ColorManager.colors is read, and its return value is unused. The field
        // below refers to the same list object and is not a copy.
        ColorManager.getInstance(this.context);
        colors = ColorManager.colors;
        colorAdapter = new ColorAdapter();
    }

    @Override
    public void onEnter(Object... args) {
        // The effect is assigned before setText because EditText.setText notifies the TextWatcher,
        // and afterTextChanged writes to the effect.
        this.effect = (FixedTextCapable) args[0];
        editText.setText(effect.getFixedText());
        fontSizeText.setText(String.valueOf(effect.getFixedTextSize()));
        fontColorPreview.setBackgroundColor(effect.getFixedTextColor());
        // The front switch only matters while the fixed text is visible. Otherwise its row is
        // hidden and the switch keeps its previous state.
        if (effect.isFixedTextVisible()) {
            frontLayout.setVisibility(View.VISIBLE);
            frontSwitch.setChecked(effect.isFixedTextFront());
        } else {
            frontLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(int requestCode, Object... results) {
        // Null or empty results are ignored and leave the setting unchanged.
        if (results == null || results.length == 0) {
            return;
        }
        switch (requestCode) {
            case 71:
                applySize((int) results[0]);
                break;
            case 72:
                applyColor((int) results[0]);
                break;
        }
    }

    private void applyColor(int index) {
        // Out-of-range positions are ignored. Each color entry stores its int value under the
        // "color" key.
        if (index < 0 || index >= colors.size()) {
            return;
        }
        int color = (int) colors.get(index).get("color");
        effect.setFixedTextColor(color);
        fontColorPreview.setBackgroundColor(color);
    }

    private void applySize(int index) {
        // A position maps to a size by adding 7, so position 5 gives size 12.
        int size = sizeAdapter.sizeAt(index);
        effect.setFixedTextSize(size);
        fontSizeText.setText(String.valueOf(size));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llt_font_size:
                // The current index lets the picker scroll to the value in use.
                fontSizePicker.setShowArgs(sizeAdapter, currentSizeIndex());
                push(fontSizePicker);
                break;
            case R.id.llt_font_color:
                colorPicker.setShowArgs(colorAdapter, currentColorIndex());
                push(colorPicker);
                break;
        }
    }

    /**
     * 字体大小的Adapter
     */
    private class FontSizeAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return sizeAt(position);
        }

        public Integer sizeAt(int position) {
            return position + 7;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // 66 rows cover sizes 7 through 72 inclusive.
            return 66;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_simple, null);
                textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            int size = sizeAt(position);
            textView.setText(String.valueOf(size));
            // The row matching the effect's current size gets the focused background. Because
            // views are recycled, every other row must be reset to the selector.
            if (effect.getFixedTextSize() == size) {
                convertView.setBackgroundResource(R.color.listview_focused);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_selector);
            }

            return convertView;
        }
    }

    private int currentSizeIndex() {
        // Inverse of sizeAt: size 12 gives index 5, and sizes below 7 fall back to the first row.
        int index = effect.getFixedTextSize() - 7;
        return index < 0 ? 0 : index;
    }

    private class ColorAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return colorItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return colors == null ? 0 : colors.size();
        }

        public Map<String, Object> colorItemAt(int position) {
            // Returns null when the list is absent, but getCount then reports zero, so no row asks
            // for it.
            return colors == null ? null : colors.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorRoundRect colorRoundRect = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_color, null);
                colorRoundRect = (ColorRoundRect) convertView.findViewById(R.id.colorRoundRect);
                colorRoundRect.setLayoutParams(new LinearLayout.LayoutParams(swatchSize, swatchSize));
                convertView.setTag(colorRoundRect);
            } else {
                colorRoundRect = (ColorRoundRect) convertView.getTag();
            }

            int colorInt = (int) colorItemAt(position).get("color");
            // As in the size list, the current color's cell gets the selector background and every
            // recycled cell is reset otherwise.
            if (effect.getFixedTextColor() == colorInt) {
                convertView.setBackgroundResource(R.drawable.color_selector_background);
            } else {
                convertView.setBackgroundColor(0x00);
            }
            colorRoundRect.setColorAndSize(colorInt, swatchSize, swatchSize);
            // A color value of 0 gets the transparent drawable as its swatch background, and any
            // other color clears that background.
            if (colorInt == 0)
                colorRoundRect.setBackgroundResource(R.drawable.transparent);
            else
                colorRoundRect.setBackgroundResource(0);
            return convertView;
        }
    }


    private int currentColorIndex() {
        int color = effect.getFixedTextColor();
        // Linear search for the effect's color. When no entry matches, the first cell is used as
        // the starting index.
        for (int i = 0; i < colors.size(); i++) {
            int c = (int) colors.get(i).get("color");
            if (c == color) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public void onCheckedChanged(CustomSwitch toggle, boolean isChecked) {
        // Writes the front flag only while the fixed text is visible, which matches onEnter hiding
        // the switch otherwise.
        if (toggle == frontSwitch && effect.isFixedTextVisible()) {
            effect.setFixedTextFront(isChecked);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including the setText in onEnter, writes the full text back to the effect.
        effect.setFixedText(s.toString());
    }
}
