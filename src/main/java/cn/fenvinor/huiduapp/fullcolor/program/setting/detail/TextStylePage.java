/*
 * Edits the font size and font color of a temperature, humidity or time area view, plus the
 * Fahrenheit option for temperature. The area is picked by a type code passed to onEnter: 101
 * temperature, 102 humidity, 103 time text, 104 time unit text. Tapping the size or color row
 * pushes a shared OptionListPage or ColorGridPage with an adapter and the current position. The
 * picker's result comes back through onResult under request code 71 or 72 and is written straight
 * to the area view. getFontSize and getColor read the live value for the current type, and both
 * adapters call them on every row to highlight the current choice.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.view.ColorRoundRect;
import cn.fenvinor.view.CustomSwitch;

import cn.fenvinor.view.CustomCircular;
import com.galtedex.fullcolorprogram.view.widget.HumidAreaView;
import com.galtedex.fullcolorprogram.view.widget.TempAreaView;
import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.List;
import java.util.Map;

/**
 * @类名或描述： 温度、湿度、时间区域的字号与颜色设置界面
 */
public class TextStylePage extends ChildSettingPage implements View.OnClickListener, CustomSwitch.OnCheckedChangeListener {

    private Context context;
    private TextView txtFontSize;
    private CustomCircular fontColorPreview;
    private OptionListPage fontSizePage;
    private ColorGridPage fontColorPage;

    private ColorAdapter colorAdapter;
    private FontSizeAdapter fontSizeAdapter;
    private List<Map<String, Object>> colorList;
    private TempAreaView tempAreaView;
    private HumidAreaView humidAreaView;
    private TimeAreaView timeAreaView;

    private LinearLayout llt_switch_item;
    private LinearLayout llt_font_size;
    private LinearLayout llt_font_color;

    private CustomSwitch customSwitch;
    private TextView txt_switch_what;

    /**
     * Side length in pixels of one color swatch, computed once in createView.
     */
    private int itemSize;
    /**
     * Area code from onEnter, 101 to 104; every apply and read switch uses it, and any other code
     * makes them do nothing or return 0.
     */
    private int type;

    @Override
    public View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_text_style, container, false);
        setContentView(view);
        this.context = context;
        llt_switch_item = (LinearLayout) view.findViewById(R.id.llt_switch_item);
        llt_font_size = (LinearLayout) view.findViewById(R.id.llt_font_size);
        llt_font_color = (LinearLayout) view.findViewById(R.id.llt_font_color);
        customSwitch = (CustomSwitch) view.findViewById(R.id.custom_switch);
        txt_switch_what = (TextView) view.findViewById(R.id.txt_switch_what);
        txtFontSize = (TextView) view.findViewById(R.id.txt_font_size);
        fontColorPreview = (CustomCircular) view.findViewById(R.id.font_color_preview);
        llt_font_size.setOnClickListener(this);
        llt_font_color.setOnClickListener(this);
        customSwitch.setOnCheckedChangeListener(this);
        /**
        计算一个色块的宽度
        */
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        int margin = DensityUtil.dip2px(this.context, 20.0F) * 6;
        // Half the screen width less six 20dp margins, split over five swatches; for example, a
        // 1080-pixel screen with dip2px returning 60 gives (540 - 360) / 5 = 36.
        itemSize = (screenWidth / 2 - margin) / 5;
        initPickers();
        return super.createView(context, container);
    }

    private void initPickers() {
        fontSizePage = new OptionListPage();
        fontSizePage.setTitle(context.getResources().getString(R.string.fontsize));
        // Request codes 71 and 72 are the ids onResult switches on to tell a size result from a
        // color result.
        fontSizePage.setRequestCode(71);
        fontSizeAdapter = new FontSizeAdapter();

        fontColorPage = new ColorGridPage();
        fontColorPage.setTitle(context.getResources().getString(R.string.color_string));
        fontColorPage.setRequestCode(72);
        ColorManager.getInstance(context);
        // The getInstance return value is unused; the call comes before reading the static colors
        // list, which both the color adapter and applyColor index into.
        colorList = ColorManager.colors;
        colorAdapter = new ColorAdapter();
    }

    @Override
    public void onEnter(Object... args) {
        // args[1] must be the area code and args[0] the matching area view; both are cast without
        // checks.
        type = (int) args[1];
        // Hidden first so the Fahrenheit row shows only in the temperature case, even when this
        // page is entered again after a temperature entry.
        llt_switch_item.setVisibility(View.GONE);
        switch (type) {
            case 101:
                tempAreaView = (TempAreaView) args[0];
                llt_switch_item.setVisibility(View.VISIBLE);
                txt_switch_what.setText(context.getString(R.string.use_fahrenheit));
                // The switch, size label and color preview all start from the view's current
                // values.
                customSwitch.setChecked(tempAreaView.isFahrenheit());
                txtFontSize.setText(String.valueOf(tempAreaView.getTempFontSize()));
                fontColorPreview.setBackgroundColor(tempAreaView.getTempColor());
                break;
            case 102:
                humidAreaView= (HumidAreaView) args[0];
                txtFontSize.setText(String.valueOf(humidAreaView.getHumidFontSize()));
                fontColorPreview.setBackgroundColor(humidAreaView.getHumidColor());
                break;
            case 103:
                timeAreaView = (TimeAreaView) args[0];
                txtFontSize.setText(String.valueOf(timeAreaView.getTimeFontSize()));
                fontColorPreview.setBackgroundColor(timeAreaView.getTimeColor());
                break;
            case 104:
                timeAreaView = (TimeAreaView) args[0];
                txtFontSize.setText(String.valueOf(timeAreaView.getTimeUnitFontSize()));
                fontColorPreview.setBackgroundColor(timeAreaView.getTimeUnitColor());
                break;
        }
    }

    @Override
    public void onResult(int id, Object... args) {
        // Results without arguments are ignored; otherwise the first argument is taken as a list
        // position.
        if (args == null || args.length == 0) return;
        switch (id) {
            case 71:
                applyFontSize((int) args[0]);
                break;
            case 72:
                applyColor((int) args[0]);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llt_font_size:
                // The picker gets the adapter together with the list position of the current
                // value.
                fontSizePage.setShowArgs(fontSizeAdapter, getFontSizeIndex());
                push(fontSizePage);
                break;
            case R.id.llt_font_color:
                fontColorPage.setShowArgs(colorAdapter, getColorIndex());
                push(fontColorPage);
                break;
        }
    }

    private void applyFontSize(int index) {
        int fontSize = fontSizeAdapter.valueForPosition(index);
        switch (type) {
            case 101:
                tempAreaView.setTempFontSize(fontSize);
                break;
            case 102:
                humidAreaView.setHumidFontSize(fontSize);
                break;
            case 103:
                timeAreaView.setTimeFontSize(fontSize);
                break;
            case 104:
                timeAreaView.setTimeUnitFontSize(fontSize);
                break;
        }
    }

    private void applyColor(int index) {
        // Positions outside the color list are ignored, leaving the view's color unchanged.
        if (index < 0 || index >= colorList.size()) {
            return;
        }
        // Each color entry is a map whose color key holds the color int.
        int color = (int) colorList.get(index).get("color");
        switch (type) {
            case 101:
                tempAreaView.setTempColor(color);
                break;
            case 102:
                humidAreaView.setHumidColor(color);
                break;
            case 103:
                timeAreaView.setTimeColor(color);
                break;
            case 104:
                timeAreaView.setTimeUnitColor(color);
                break;
        }
    }

    private int getFontSize() {
        int fontSize = 0;
        switch (type) {
            case 101:
                fontSize = tempAreaView.getTempFontSize();
                break;
            case 102:
                fontSize = humidAreaView.getHumidFontSize();
                break;
            case 103:
                fontSize = timeAreaView.getTimeFontSize();
                break;
            case 104:
                fontSize = timeAreaView.getTimeUnitFontSize();
                break;
        }
        return fontSize;
    }

    private int getColor() {
        int color = 0;
        switch (type) {
            case 101:
                color = tempAreaView.getTempColor();
                break;
            case 102:
                color = humidAreaView.getHumidColor();
                break;
            case 103:
                color = timeAreaView.getTimeColor();
                break;
            case 104:
                color = timeAreaView.getTimeUnitColor();
                break;
        }
        return color;
    }

    /**
     * 得到当前控件所使用的字号对应的索引
     */
    private int getFontSizeIndex() {
        int index = 0;
        int size = getFontSize();
        // Inverse of valueForPosition: size 12 gives index 5, and any size below 7 falls back to
        // index 0.
        index = size - 7;
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * 得到当前控件所使用的字符颜色对应的索引
     */
    private int getColorIndex() {
        int index = 0;
        int color = getColor();
        // Linear search for the first entry equal to the current color; if none matches, index 0
        // is returned.
        for (int i = 0; i < colorList.size(); i++) {
            if ((int) colorList.get(i).get("color") == color) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Lists font sizes 7 to 72 for the size picker; applyFontSize uses valueForPosition to turn a
     * picked position back into a size.
     */
    private class FontSizeAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return valueForPosition(position);
        }

        public Integer valueForPosition(int position) {
            return position + 7;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (null == convertView) {
                // New rows keep their TextView in the tag, so recycled rows skip the lookup.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_simple, null);
                textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            int num = valueForPosition(position);
            textView.setText(String.valueOf(num));
            // Compared against the live size on each bind, so the highlight follows the area view
            // after a change.
            if (getFontSize() == num) {
                convertView.setBackgroundResource(R.color.listview_focused);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_selector);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // 66 rows, positions 0 to 65.
            return 37 + 29;
        }
    }

    /**
     * Feeds the color grid from the shared color list, sizing each swatch to itemSize and
     * outlining the one equal to the area view's current color.
     */
    private class ColorAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getColorItem(position);
        }

        @Override
        public int getCount() {
            return colorList == null ? 0 : colorList.size();
        }

        public Map<String, Object> getColorItem(int position) {
            return colorList == null ? null : colorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorRoundRect colorRoundRect;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_color, null);
                colorRoundRect = (ColorRoundRect) convertView.findViewById(R.id.colorRoundRect);
                colorRoundRect.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                convertView.setTag(colorRoundRect);
            } else {
                colorRoundRect = (ColorRoundRect) convertView.getTag();
            }
            int color = (Integer) getColorItem(position).get("color");
            if (getColor() == color) {
                convertView.setBackgroundResource(R.drawable.color_selector_background);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            colorRoundRect.setColorAndSize(color, itemSize, itemSize);
            // The value 0 is Color.TRANSPARENT, so that swatch gets a drawable behind it to show
            // transparency; other swatches clear any drawable left over from a recycled row.
            if (color == 0) {
                colorRoundRect.setBackgroundResource(R.drawable.transparent);
            } else {
                colorRoundRect.setBackgroundResource(0);
            }
            return convertView;
        }
    }

    @Override
    public void onCheckedChanged(CustomSwitch customSwitch, boolean isChecked) {
        // Only the temperature view has a Fahrenheit setting; the switch row is hidden for the
        // other codes.
        if (type == 101) {
            tempAreaView.setFahrenheit(isChecked);
        }
    }
}
