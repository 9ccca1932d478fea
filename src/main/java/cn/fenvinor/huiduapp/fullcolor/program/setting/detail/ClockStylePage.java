/*
 * Edits the style of one part of a clock area, chosen by this page's request code: 64 time, 65
 * date, 66 week, 67 lunar, 68 am/pm. onEnter takes the ClockAreaView, shows or hides the time,
 * week and format rows for that part, and fills in its current format name and colour. Tapping
 * format or colour pushes a reused OptionListPage (result code 68) or ColorGridPage (result code
 * 69) with an adapter and the current index. Their picks come back through onResult, which writes
 * them onto the clock area for the same part, while the two switches write 24-hour mode and week
 * placement directly.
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

import com.galtedex.fullcolorprogram.text.ClockFormats;
import cn.fenvinor.view.CustomCircular;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.List;
import java.util.Map;

public class ClockStylePage extends ChildSettingPage implements View.OnClickListener, CustomSwitch.OnCheckedChangeListener {

    private Context context;
    private ClockAreaView clockArea;

    private View layoutTime;
    private View layoutWeek;

    private CustomSwitch timeSwitch;
    private CustomSwitch weekSwitch;

    private View layoutFormat;
    private CustomCircular colorPreview;//颜色预览
    private TextView formatName;//对应的格式名称

    /**
     * Child page for choosing a format, reused on every entry; its pick returns through onResult
     * with id 68.
     */
    private OptionListPage formatPage;
    private ClockFormatAdapter formatAdapter;
    /**
     * Format names for the current part; set in onEnter for codes 64 to 66 and left as they were
     * for 67 and 68, where the format row is hidden.
     */
    private String[] formatNames;

    private ColorGridPage colorPage;
    private ClockColorAdapter colorAdapter;
    /**
     * Shared colour list from ColorManager; each map holds an int under "color".
     */
    private List<Map<String, Object>> colors;
    /**
     * Side in pixels of each colour swatch, computed once in createView.
     */
    private int colorSize;

    @Override
    public View createView(Context context, ViewGroup container) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.view_data_style, null);
        setContentView(view);

        layoutTime = view.findViewById(R.id.layout_time);
        layoutWeek = view.findViewById(R.id.layout_week);

        layoutFormat = view.findViewById(R.id.lltSelectFormat);

        colorPreview = (CustomCircular) view.findViewById(R.id.format_color);
        formatName = (TextView) view.findViewById(R.id.txtSelectFormatName);

        timeSwitch = (CustomSwitch) view.findViewById(R.id.timeSwitch);
        timeSwitch.setOnCheckedChangeListener(this);

        weekSwitch = (CustomSwitch) view.findViewById(R.id.weekSwitch);
        weekSwitch.setOnCheckedChangeListener(this);

        view.findViewById(R.id.lltSelectFormat).setOnClickListener(this);
        view.findViewById(R.id.clock_style_color).setOnClickListener(this);

        // Called before the static colors list is read; the returned instance is not kept.
        ColorManager.getInstance(this.context);
        colors = ColorManager.colors;

        // Swatch side is half the screen width minus six 20 dp gaps, split into five. On a 1080 px
        // wide screen where 20 dp is 60 px, that gives (540 - 360) / 5 = 36 px.
        int COLORS_SPACING = DensityUtil.dip2px(context, 20f);
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        int paddingWidth = screenWidth / 2 - COLORS_SPACING * 6;

        colorSize = paddingWidth / 5;

        colorAdapter = new ClockColorAdapter();

        colorPage = new ColorGridPage();
        colorPage.setTitle(this.context.getResources().getString(R.string.color_string));
        // 69 marks colour results in onResult.
        colorPage.setRequestCode(69);

        formatPage = new OptionListPage();
        formatPage.setTitle(this.context.getResources().getString(R.string.clock_setting_format));
        // 68 marks format results in onResult.
        formatPage.setRequestCode(68);

        formatAdapter = new ClockFormatAdapter();


        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... args) {
        // The switch below reads clockArea, so the page relies on an area having been passed on
        // this entry or an earlier one.
        if (args != null && args.length >= 1 && args[0] != null && args[0] instanceof ClockAreaView) {
            clockArea = (ClockAreaView) args[0];
            boolean is24 = clockArea.getModel().isTime24();
            timeSwitch.setChecked(is24);
        }

        // 页面编号: 64 时间, 65 日期, 66 星期, 67 农历, 68 上下午
        switch (getRequestCode()) {
            case 64:
                layoutTime.setVisibility(View.VISIBLE);
                layoutWeek.setVisibility(View.GONE);

                layoutFormat.setVisibility(View.VISIBLE);
                formatNames = ClockFormats.timeFormatsUpper;
                // The stored format is used directly as an index into formatNames, so it must lie
                // within that array.
                formatName.setText(formatNames[clockArea.getTimeFormat()]);

                colorPreview.setBackgroundColor(clockArea.getTimeColor());
                break;

            case 65:
                layoutTime.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.GONE);

                layoutFormat.setVisibility(View.VISIBLE);
                formatNames = ClockFormats.dateFormatsUpper;
                formatName.setText(formatNames[clockArea.getDateFormat()]);

                colorPreview.setBackgroundColor(clockArea.getDateColor());
                break;

            case 66:
                layoutTime.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.VISIBLE);

                layoutFormat.setVisibility(View.VISIBLE);
                formatNames = ClockFormats.weekNames;
                formatName.setText(formatNames[clockArea.getWeekFormat()]);

                colorPreview.setBackgroundColor(clockArea.getWeekColor());
                // The week placement switch is shown and synced only for the week part.
                weekSwitch.setChecked(clockArea.isWeekFront());
                break;

            case 67:
                layoutTime.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.GONE);

                // Lunar and am/pm have no format choice, so formatNames keeps its previous value.
                layoutFormat.setVisibility(View.GONE);

                colorPreview.setBackgroundColor(clockArea.getLunarColor());
                break;

            case 68:
                layoutTime.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.GONE);

                layoutFormat.setVisibility(View.GONE);

                colorPreview.setBackgroundColor(clockArea.getAmPmColor());
                break;
        }

        // Refreshes the format list so its highlighted row follows the newly shown part.
        formatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltSelectFormat:
                // Passes the adapter and the current format index so the option page can list and
                // mark the current choice.
                formatPage.setShowArgs(formatAdapter, getCurrentFormat());
                push(formatPage);

                break;

            case R.id.clock_style_color:
                // The colour page gets the index of the current colour in the shared list, or 0
                // when it is not there.
                int colorIndex = findColorIndex(getCurrentColor());
                colorPage.setShowArgs(colorAdapter, colorIndex);
                push(colorPage);
                break;
        }
    }

    /**
     * Linear search of the shared colours by exact int value that returns the first match. A
     * colour not in the palette gives 0, making the first swatch the starting choice.
     */
    private int findColorIndex(int target) {
        for (int i = 0; i < colors.size(); i++) {
            int color = (int) colors.get(i).get("color");
            if (color == target) return i;
        }
        return 0;
    }

    @Override
    public void onCheckedChanged(CustomSwitch view, boolean isChecked) {
        // The two switches are told apart by identity, and each writes straight to the clock area.
        if (view == timeSwitch) {
            clockArea.setTime24(isChecked);
        } else if (view == weekSwitch) {
            clockArea.setWeekFront(isChecked);
        }
    }

    @Override
    public void onResult(int id, Object... args) {
        // Results without arguments are ignored; args[0] is expected to be a boxed int index.
        if (args == null || args.length == 0) return;
        switch (id) {
            // 格式选择页面返回的序号
            case 68:
                if (args[0] == null) return;
                // A non-Integer argument throws ClassCastException in this unboxing cast.
                int formatIndex = (int) args[0];
                applyFormat(formatIndex);
                break;

            // 颜色选择页面返回的序号
            case 69:
                if (args[0] == null) return;
                int colorIndex = (int) args[0];
                applyColor(colorIndex);
                break;
        }

    }

    /**
     * Looks up the colour at the returned index and writes it to the part chosen by the request
     * code; a code outside 64 to 68 changes nothing.
     */
    public void applyColor(int index) {
        int color = (int) colorAdapter.getColorAt(index).get("color");
        switch (getRequestCode()) {
            case 64:
                clockArea.setTimeColor(color);
                break;

            case 65:
                clockArea.setDateColor(color);
                break;

            case 66:
                clockArea.setWeekColor(color);
                break;

            case 67:
                clockArea.setLunarColor(color);
                break;

            case 68:
                clockArea.setAmPmColor(color);
                break;
        }
    }

    /**
     * Reads the colour of the part chosen by the request code; any other code returns -1, which as
     * an ARGB int is opaque white.
     */
    public int getCurrentColor() {
        int currentColor = -1;
        switch (getRequestCode()) {
            case 64:
                currentColor = clockArea.getTimeColor();
                break;

            case 65:
                currentColor = clockArea.getDateColor();
                break;

            case 66:
                currentColor = clockArea.getWeekColor();
                break;

            case 67:
                currentColor = clockArea.getLunarColor();
                break;

            case 68:
                currentColor = clockArea.getAmPmColor();
                break;
        }

        return currentColor;
    }

    /**
     * Only time, date and week have formats, so for other codes only the label changes. The label
     * reads formatNames at the same index, so the index must lie within it.
     */
    public void applyFormat(int index) {
        switch (getRequestCode()) {
            case 64:
                clockArea.setTimeFormat(index);
                break;
            case 65:
                clockArea.setDateFormat(index);
                break;
            case 66:
                clockArea.setWeekFormat(index);
                break;
        }
        formatName.setText(formatNames[index]);
    }

    /**
     * Returns 0 for codes that have no format.
     */
    private int getCurrentFormat() {
        int currentFormat = 0;
        switch (getRequestCode()) {
            case 64:
                currentFormat = clockArea.getTimeFormat();
                break;
            case 65:
                currentFormat = clockArea.getDateFormat();
                break;
            case 66:
                currentFormat = clockArea.getWeekFormat();
                break;
        }

        return currentFormat;
    }

    /**
     * Grid adapter over the shared colours, handed to the colour page.
     */
    private class ClockColorAdapter extends BaseAdapter {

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
        public View getView(int position, View view, ViewGroup parent) {
            ColorRoundRect colorRoundRect;
            // The recycled view's tag holds the swatch, whose size is fixed only when the view is
            // first created.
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
            Map<String, Object> map = getColorAt(position);

            int color = (int) map.get("color");

            // The current colour is re-read for each cell, so the highlighted cell follows the
            // clock area's colour for this part.
            int currentColor = getCurrentColor();
            if (currentColor==color) {
                view.setBackgroundResource(R.drawable.color_selector_background);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            colorRoundRect.setColorAndSize(color, colorSize, colorSize);

            // Transparent cells get the transparent drawable as background, while other colours
            // clear it with resource id 0.
            if (color == Color.TRANSPARENT) {
                colorRoundRect.setBackgroundResource(R.drawable.transparent);
            } else {
                colorRoundRect.setBackgroundResource(0);
            }

            return view;
        }
    }

    /**
     * List adapter that re-reads formatNames on every call, so after onEnter swaps the array the
     * same adapter shows the new part's names once notified.
     */
    class ClockFormatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return formatNames == null ? 0 : formatNames.length;
        }

        public String getFormatAt(int i) {
            return formatNames == null ? null : formatNames[i];
        }

        @Override
        public Object getItem(int i) {
            return getFormatAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView label;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_simple, null);
                label = (TextView) view.findViewById(R.id.textView);
                view.setTag(label);
            } else {
                label = (TextView) view.getTag();
            }

            // Only the row equal to the part's current format gets the focused background.
            if (getCurrentFormat()!=position) {
                view.setBackgroundResource(R.drawable.listview_selector);
            } else {
                view.setBackgroundResource(R.color.listview_focused);
            }

            String str = getFormatAt(position);
            if (str != null) {
                label.setText(str);
            }
            return view;
        }
    }

}
