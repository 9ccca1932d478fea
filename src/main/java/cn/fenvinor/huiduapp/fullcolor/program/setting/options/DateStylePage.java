/*
 * Edits the styling of one part of a clock area: time, date, week, lunar or AM/PM. The request
 * code this page was opened with picks the part. onEnter takes the ClockAreaView from its first
 * argument, shows only the rows that part supports, and loads the part's format names, current
 * format label and color preview. Tapping the format or color row pushes a shared list or grid
 * page with an adapter and the current index. The picked position returns through onResult, and
 * setFormat or setColor routes it to the ClockAreaView setter for the same part, while the two
 * switches call setTime24 and setWeekFront directly.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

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
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.galtedex.fullcolorprogram.model.Clock;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.List;
import java.util.Map;

public class DateStylePage extends ChildSettingPage implements View.OnClickListener,
        CustomSwitch.OnCheckedChangeListener {

    /**
     * Codes a caller sets on this page to choose which clock part it edits; every getRequestCode
     * switch in this class branches on them.
     */
    public static final int REQUEST_TIME_CODE = 64;
    public static final int REQUEST_DATE_CODE = 65;
    public static final int REQUEST_WEEK_CODE = 66;
    public static final int REQUEST_LUNAR_CODE = 67;
    public static final int REQUEST_AMPM_CODE = 68;

    /**
     * Request code given to the format list page and matched in onResult so the picked position
     * goes to setFormat.
     */
    private static final int REQUEST_FORMAT_CODE = 68;

    /**
     * Request code given to the color grid page; onResult sends its picked position to setColor.
     */
    private static final int REQUEST_COLOR_CODE = 69;

    private View timeSettingView;
    private View weekSettingView;
    private View formatSettingView;
    private ClockAreaView clockAreaView;
    private Context mContext;
    /**
     * Format names for the current part, chosen in onEnter; an index into this array is the format
     * value stored on the ClockAreaView, and FormatAdapter lists it.
     */
    private String[] formats;
    private FormatAdapter mFormatAdapter;
    private ColorAdapter mColorAdapter;
    private GridViewPage mGridViewPage;
    private ListViewPage mListViewPage;
    /**
     * Shared color table from ColorManager; each entry is a map whose "color" key holds an Integer
     * color value.
     */
    private List<Map<String, Object>> mColorList;
    private TextView txtSelectFormatName;
    private CustomCircular mCircleView;
    /**
     * Side length in pixels of each square color cell, computed once in createView.
     */
    private int colorViewSize;
    private CustomSwitch timeSwitch;
    private CustomSwitch weekSwitch;

    @Override
    public View createView(Context context, ViewGroup root) {
        // Kept for the adapters, which inflate their rows after createView has returned.
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_data_style, null);
        setContentView(view);
        timeSettingView = view.findViewById(R.id.layout_time);
        weekSettingView = view.findViewById(R.id.layout_week);
        formatSettingView = view.findViewById(R.id.lltSelectFormat);
        mCircleView = (CustomCircular) view.findViewById(R.id.format_color);
        txtSelectFormatName = (TextView) view.findViewById(R.id.txtSelectFormatName);

        timeSwitch = (CustomSwitch) view.findViewById(R.id.timeSwitch);
        timeSwitch.setOnCheckedChangeListener(this);

        weekSwitch = (CustomSwitch) view.findViewById(R.id.weekSwitch);
        weekSwitch.setOnCheckedChangeListener(this);

        view.findViewById(R.id.lltSelectFormat).setOnClickListener(this);
        view.findViewById(R.id.clock_style_color).setOnClickListener(this);
        // Called before the static colors field is read; its return value is not used.
        ColorManager.getInstance(mContext);
        mColorList = ColorManager.colors;

        // Cell size is half the screen width less six 20dp margins, split over five columns with
        // integer division: for a 1080px screen where 20dp is 60px, (540 - 360) / 5 = 36px.
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int margin = DensityUtil.dip2px(context, 20F) * 6;
        colorViewSize = (int) ((screenWidth / 2 - margin) / 5);

        mColorAdapter = new ColorAdapter();

        // Both picker pages are built once and reused for every part; only their show arguments
        // change on each tap.
        mGridViewPage = new GridViewPage();
        mGridViewPage.setTitle(mContext.getResources().getString(R.string.color_string));
        mGridViewPage.setRequestCode(REQUEST_COLOR_CODE);


        mListViewPage = new ListViewPage();
        mListViewPage.setTitle(mContext.getResources().getString(R.string.clock_setting_format));
        mListViewPage.setRequestCode(REQUEST_FORMAT_CODE);
        mFormatAdapter = new FormatAdapter();
        return super.createView(context, root);
    }

    @Override
    public void onEnter(Object... arguments) {
        // A ClockAreaView first argument becomes the edited view, and the time switch is set from
        // its isTime24 flag.
        if (arguments != null && arguments.length >= 1) {
            if (arguments[0] != null && arguments[0] instanceof ClockAreaView) {
                this.clockAreaView = (ClockAreaView) arguments[0];
                Clock mClock = clockAreaView.getModel();
                boolean isTime24 = mClock.isTime24();
                timeSwitch.setChecked(isTime24);
            }
        }
        // Each case sets which of the time, week and format rows are visible. Parts with formats
        // also swap in their name list and show the stored format index as text, so a stored index
        // outside that list throws here.
        switch (this.getRequestCode()) {
            case REQUEST_TIME_CODE:
                timeSettingView.setVisibility(View.VISIBLE);
                weekSettingView.setVisibility(View.GONE);
                formatSettingView.setVisibility(View.VISIBLE);

                formats = com.galtedex.fullcolorprogram.text.ClockFormats.timeFormatsUpper;
                txtSelectFormatName.setText(formats[clockAreaView.getTimeFormat()]);
                mCircleView.setBackgroundColor(clockAreaView.getTimeColor());
                break;
            case REQUEST_DATE_CODE:
                timeSettingView.setVisibility(View.GONE);
                weekSettingView.setVisibility(View.GONE);
                formatSettingView.setVisibility(View.VISIBLE);
                formats = com.galtedex.fullcolorprogram.text.ClockFormats.dateFormatsUpper;
                txtSelectFormatName.setText(formats[clockAreaView.getDateFormat()]);
                mCircleView.setBackgroundColor(clockAreaView.getDateColor());

                break;
            case REQUEST_WEEK_CODE:
                timeSettingView.setVisibility(View.GONE);
                weekSettingView.setVisibility(View.VISIBLE);
                formatSettingView.setVisibility(View.VISIBLE);
                formats = com.galtedex.fullcolorprogram.text.ClockFormats.weekNames;
                txtSelectFormatName.setText(formats[clockAreaView.getWeekFormat()]);
                mCircleView.setBackgroundColor(clockAreaView.getWeekColor());
                weekSwitch.setChecked(clockAreaView.isWeekFront());
                break;
            // Lunar and AM/PM have no format row, so only the color preview is set.
            case REQUEST_LUNAR_CODE:
                timeSettingView.setVisibility(View.GONE);
                weekSettingView.setVisibility(View.GONE);
                formatSettingView.setVisibility(View.GONE);
                mCircleView.setBackgroundColor(clockAreaView.getLunarColor());
                break;
            case REQUEST_AMPM_CODE:
                timeSettingView.setVisibility(View.GONE);
                weekSettingView.setVisibility(View.GONE);
                formatSettingView.setVisibility(View.GONE);
                mCircleView.setBackgroundColor(clockAreaView.getAmPmColor());
                break;
        }
        // Refreshes the format list so it reflects the formats array chosen above.
        mFormatAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // Each row passes the current value's index so the picker opens at it; the chosen position
        // comes back through onResult.
        switch (v.getId()) {
            case R.id.lltSelectFormat:
                mListViewPage.setShowArgs(mFormatAdapter, getCurrentFormat());
                push(mListViewPage);
                break;
            case R.id.clock_style_color:
                mGridViewPage.setShowArgs(mColorAdapter, getCurrentColorIndex(getCurrentColor()));
                push(mGridViewPage);

                break;
        }

    }

    /**
     * Linear search of mColorList for an exact color match; returns 0 when nothing matches, so an
     * unknown color opens the grid at its first cell. Example: with red, green, blue listed and
     * green current, the result is 1.
     */
    private int getCurrentColorIndex(int color) {
        int index = 0;
        for (int i = 0; i < mColorList.size(); i++) {
            Map<String, Object> map = mColorList.get(i);
            int colorTemp = (Integer) map.get("color");
            if (colorTemp == color) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
        // Switch changes go straight to the ClockAreaView; there is no confirm step.
        if (obj == timeSwitch) {
            clockAreaView.setTime24(isChecked);
        } else if (obj == weekSwitch) {
            clockAreaView.setWeekFront(isChecked);
        }
    }

    @Override
    public void onResult(int requestCode, Object... results) {
        // Empty results or a null first value are ignored; otherwise results[0] is the Integer
        // position picked on the list or grid page.
        if (results != null && results.length != 0) {
            switch (requestCode) {
                case REQUEST_FORMAT_CODE:
                    if (results[0] != null) {
                        int position = (Integer) results[0];
                        setFormat(position);
                    }
                    break;
                case REQUEST_COLOR_CODE:
                    if (results[0] != null) {
                        int position = (Integer) results[0];
                        setColor(position);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the color at the picked grid position and stores it on the part matching this page's
     * request code; an unmatched code stores nothing.
     */
    public void setColor(int position) {
        Map<String, Object> map = (Map<String, Object>) mColorAdapter.getItem(position);
        int color = (Integer) map.get("color");
        switch (this.getRequestCode()) {
            case REQUEST_TIME_CODE:
                clockAreaView.setTimeColor(color);
                break;
            case REQUEST_DATE_CODE:
                clockAreaView.setDateColor(color);
                break;
            case REQUEST_WEEK_CODE:
                clockAreaView.setWeekColor(color);
                break;
            case REQUEST_LUNAR_CODE:
                clockAreaView.setLunarColor(color);
                break;
            case REQUEST_AMPM_CODE:
                clockAreaView.setAmPmColor(color);
                break;
        }
    }

    /**
     * Returns the stored color of the current part, or -1 when the request code matches none of
     * the five parts.
     */
    public int getCurrentColor() {
        int currColor = -1;
        switch (this.getRequestCode()) {
            case REQUEST_TIME_CODE:
                currColor = clockAreaView.getTimeColor();
                break;
            case REQUEST_DATE_CODE:
                currColor = clockAreaView.getDateColor();
                break;
            case REQUEST_WEEK_CODE:
                currColor = clockAreaView.getWeekColor();
                break;
            case REQUEST_LUNAR_CODE:
                currColor = clockAreaView.getLunarColor();
                break;
            case REQUEST_AMPM_CODE:
                currColor = clockAreaView.getAmPmColor();
                break;
        }
        return currColor;
    }


    /**
     * Only time, date and week store a format; the label is updated from formats at the given
     * position for every code.
     */
    public void setFormat(int position) {
        switch (this.getRequestCode()) {
            case REQUEST_TIME_CODE:
                clockAreaView.setTimeFormat(position);
                break;
            case REQUEST_DATE_CODE:
                clockAreaView.setDateFormat(position);
                break;
            case REQUEST_WEEK_CODE:
                clockAreaView.setWeekFormat(position);
                break;
        }
        txtSelectFormatName.setText(formats[position]);
    }


    /**
     * Counterpart of setFormat: reads the stored format index for time, date or week, and returns
     * 0 for any other part.
     */
    private int getCurrentFormat() {
        int currFormat = 0;
        switch (this.getRequestCode()) {
            case REQUEST_TIME_CODE:
                currFormat = clockAreaView.getTimeFormat();
                break;
            case REQUEST_DATE_CODE:
                currFormat = clockAreaView.getDateFormat();
                break;
            case REQUEST_WEEK_CODE:
                currFormat = clockAreaView.getWeekFormat();
                break;
        }
        return currFormat;
    }


    /**
     * Grid adapter over mColorList. Each cell is a square colorViewSize swatch, and the cell
     * holding the current part's color gets the highlight background.
     */
    private class ColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mColorList == null ? 0 : mColorList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return mColorList == null ? null : mColorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their swatch as the tag, so findViewById and the size setup run
            // only when a cell is first inflated.
            ColorRoundRect txtColor = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_color, null);
                txtColor = (ColorRoundRect) convertView.findViewById(R.id.colorRoundRect);
                txtColor.setLayoutParams(new LinearLayout.LayoutParams(colorViewSize, colorViewSize));
                convertView.setTag(txtColor);
            } else {
                txtColor = (ColorRoundRect) convertView.getTag();
            }

            Map<String, Object> map = getItem(position);
            int color = (Integer) map.get("color");
            // getCurrentColor is read for every cell, so the highlight follows the stored color
            // each time the grid redraws.
            int colorCurr = getCurrentColor();
            if (colorCurr == color) {
                convertView.setBackgroundResource(R.drawable.color_selector_background);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            txtColor.setParams(color, colorViewSize, colorViewSize);
            // A color value of 0 is shown on the transparent drawable; any other color clears the
            // background resource so a recycled cell does not keep that drawable.
            if (color == 0) {
                txtColor.setBackgroundResource(R.drawable.transparent);
            } else {
                txtColor.setBackgroundResource(0);
            }
            return convertView;
        }
    }


    /**
     * List adapter over formats; the row whose position equals the stored format index gets the
     * focused color.
     */
    class FormatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return formats == null ? 0 : formats.length;
        }

        @Override
        public String getItem(int position) {
            return formats == null ? null : formats[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtSimple = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple, null);
                txtSimple = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(txtSimple);
            } else {
                txtSimple = (TextView) convertView.getTag();
            }
            // Read for every row, so a row recycled from another position has its highlight reset.
            int format = getCurrentFormat();
            if (format == position) {
                convertView.setBackgroundResource(R.color.listview_focused);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_selector);
            }
            String str = getItem(position);
            if (str != null) {
                txtSimple.setText(str);
            }
            return convertView;
        }
    }
}
