/*
 * Edits the font size and color of one text part of a temperature, humidity or timer area view,
 * plus the Fahrenheit switch for temperature. onEnter receives the area view and a SETTING_TYPE_*
 * code, and that code routes every later read and write to the matching getter or setter. Tapping
 * the size or color row pushes a list or grid sub-page loaded with an adapter and the current
 * index. The chosen position comes back through onResult under its request code and is turned into
 * a size or a color from the shared color list. Switch changes are written to the view at once.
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
import com.galtedex.fullcolorprogram.view.widget.HumidAreaView;
import com.galtedex.fullcolorprogram.view.widget.TempAreaView;
import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.List;
import java.util.Map;

public class TextStylePage extends ChildSettingPage implements View.OnClickListener, CustomSwitch.OnCheckedChangeListener {

    /**
     * Codes passed as the second onEnter argument; they choose which area view is edited and which
     * text part of it (number or unit for the timer).
     */
    public static final int SETTING_TYPE_TEMPRATURE = 101;
    public static final int SETTING_TYPE_HUMIDITY = 102;
    public static final int SETTING_TYPE_TIMER_NUMBER = 103;
    public static final int SETTING_TYPE_TIMER_UNIT = 104;

    /**
     * Request codes tag sub-page results, so onResult knows whether a position is a font-size row
     * or a color cell.
     */
    private static final int REQUEST_CODE_SIZE = 71;
    private static final int REQUEST_CODE_COLOR = 72;

    private Context mContext;
    private LinearLayout mLltSwitchItem;
    private LinearLayout mLltFontSize;
    private LinearLayout mLltFontColor;
    private CustomSwitch mCustomSwitch;
    private TextView mTxtSwitchWhat;
    private TextView mTxtFontSize;
    private CustomCircular mCircleView;

    private ListViewPage mListViewPage;
    private FontSizeAdapter mFontSizeAdapter;

    private GridViewPage mGridViewPage;
    private ColorAdapter mColorAdapter;
    /**
     * Color entries from ColorManager. Each map holds an Integer under "color", which setColor,
     * getCurrentColorIndex and the adapter read.
     */
    private List<Map<String, Object>> mColorList;

    private TempAreaView mTempAreaView;
    private TimeAreaView mTimeAreaView;
    private HumidAreaView mHumidAreaView;

    /**
     * Pixel side of each color cell, computed once in createView.
     */
    private int colorViewSize;
    /**
     * Set by onEnter. Every getter and setter switch below depends on it; with an unknown code
     * they do nothing or return 0.
     */
    private int mSettingType;

    @Override
    public View createView(Context context, ViewGroup container) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_text_style, container, false);
        setContentView(v);
        mContext = context;
        mLltSwitchItem = (LinearLayout) v.findViewById(R.id.llt_switch_item);
        mLltFontSize = (LinearLayout) v.findViewById(R.id.llt_font_size);
        mLltFontColor = (LinearLayout) v.findViewById(R.id.llt_font_color);
        mCustomSwitch = (CustomSwitch) v.findViewById(R.id.custom_switch);
        mTxtSwitchWhat = (TextView) v.findViewById(R.id.txt_switch_what);
        mTxtFontSize = (TextView) v.findViewById(R.id.txt_font_size);
        mCircleView = (CustomCircular) v.findViewById(R.id.font_color_preview);

        mLltFontSize.setOnClickListener(this);
        mLltFontColor.setOnClickListener(this);

        mCustomSwitch.setOnCheckedChangeListener(this);

        int screenWitdh = mContext.getResources().getDisplayMetrics().widthPixels;
        // Cell size is half the screen width minus six 20dp units (converted by
        // DensityUtil.dip2px), split five ways. With a 1080px width and dip2px returning 60: (540
        // - 360) / 5 = 36px.
        int width = DensityUtil.dip2px(mContext, 20.0F) * 6;
        colorViewSize = (screenWitdh / 2 - width) / 5;

        initSubPages();
        return super.createView(context, container);
    }

    /**
     * Builds both sub-pages and their adapters once per view creation; onClick reuses them each
     * time.
     */
    private void initSubPages(){
        mListViewPage = new ListViewPage();
        mListViewPage.setTitle(mContext.getResources().getString(R.string.fontsize));
        mListViewPage.setRequestCode(REQUEST_CODE_SIZE);
        mFontSizeAdapter = new FontSizeAdapter();


        mGridViewPage = new GridViewPage();
        mGridViewPage.setTitle(mContext.getResources().getString(R.string.color_string));
        mGridViewPage.setRequestCode(REQUEST_CODE_COLOR);
        // getInstance is called with the context before the static colors list is read; its return
        // value is not kept.
        ColorManager.getInstance(mContext);
        mColorList = ColorManager.colors;
        mColorAdapter = new ColorAdapter();
    }

    @Override
    public void onEnter(Object... params) {
        // Expects params[0] to be the area view type that matches the code in params[1], since
        // each case casts it to that type.
        mSettingType = (Integer) params[1];
        // The switch row is hidden first and shown only for temperature, because the page is
        // reused across types.
        mLltSwitchItem.setVisibility(View.GONE);
        switch (mSettingType) {
            case SETTING_TYPE_TEMPRATURE:
                mTempAreaView = (TempAreaView) params[0];
                mLltSwitchItem.setVisibility(View.VISIBLE);
                mTxtSwitchWhat.setText(mContext.getString(R.string.use_fahrenheit));
                mCustomSwitch.setChecked(mTempAreaView.isFahrenheit());
                mTxtFontSize.setText(String.valueOf(mTempAreaView.getTempFontSize()));
                mCircleView.setBackgroundColor(mTempAreaView.getTempColor());
                break;
            case SETTING_TYPE_HUMIDITY:
                mHumidAreaView = (HumidAreaView) params[0];
                mTxtFontSize.setText(String.valueOf(mHumidAreaView.getHumidFontSize()));
                mCircleView.setBackgroundColor(mHumidAreaView.getHumidColor());
                break;
            case SETTING_TYPE_TIMER_NUMBER:
                mTimeAreaView = (TimeAreaView) params[0];
                mTxtFontSize.setText(String.valueOf(mTimeAreaView.getTimeFontSize()));
                mCircleView.setBackgroundColor(mTimeAreaView.getTimeColor());
                break;
            case SETTING_TYPE_TIMER_UNIT:
                mTimeAreaView = (TimeAreaView) params[0];
                mTxtFontSize.setText(String.valueOf(mTimeAreaView.getTimeUnitFontSize()));
                mCircleView.setBackgroundColor(mTimeAreaView.getTimeUnitColor());
                break;
        }
    }

    @Override
    public void onResult(int requestCode, Object... results) {
        // A null or empty result, such as the one ListViewPage sets before a row is tapped,
        // changes nothing.
        if(results == null || results.length == 0)
            return;
        switch (requestCode) {
            case REQUEST_CODE_SIZE:
                // results[0] is the list position, not the size; setFontSize maps it through the
                // adapter.
                setFontSize((Integer) results[0]);
                break;
            case REQUEST_CODE_COLOR:
                // The color result is also a position in mColorList; setColor bounds-checks it.
                setColor((Integer)results[0]);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llt_font_size:
                // The current index is passed so the sub-page can start at the current value.
                mListViewPage.setShowArgs(mFontSizeAdapter, getCurrentFontSizeIndex());
                push(mListViewPage);
                break;
            case R.id.llt_font_color:
                mGridViewPage.setShowArgs(mColorAdapter, getCurrentColorIndex());
                push(mGridViewPage);
                break;
        }
    }

    private void setFontSize(int position) {
        // Position maps to size as position + 7: row 5 gives size 12.
        int size = mFontSizeAdapter.getItem(position);
        switch (mSettingType) {
            case SETTING_TYPE_TEMPRATURE:
                mTempAreaView.setTempFontSize(size);
                break;
            case SETTING_TYPE_HUMIDITY:
                mHumidAreaView.setHumidFontSize(size);
                break;
            case SETTING_TYPE_TIMER_NUMBER:
                mTimeAreaView.setTimeFontSize(size);
                break;
            case SETTING_TYPE_TIMER_UNIT:
                mTimeAreaView.setTimeUnitFontSize(size);
                break;
        }
    }

    private void setColor(int position) {
        // Positions outside the color list are ignored, so nothing changes for them.
        if(position < 0 || position >= mColorList.size())
            return;
        int color = (Integer) mColorList.get(position).get("color");
        switch (mSettingType) {
            case SETTING_TYPE_TEMPRATURE:
                mTempAreaView.setTempColor(color);
                break;
            case SETTING_TYPE_HUMIDITY:
                mHumidAreaView.setHumidColor(color);
                break;
            case SETTING_TYPE_TIMER_NUMBER:
                mTimeAreaView.setTimeColor(color);
                break;
            case SETTING_TYPE_TIMER_UNIT:
                mTimeAreaView.setTimeUnitColor(color);
                break;
        }
    }

    private int getCurrentTextSize() {
        int size = 0;
        switch (mSettingType) {
            case SETTING_TYPE_TEMPRATURE:
                size = mTempAreaView.getTempFontSize();
                break;
            case SETTING_TYPE_HUMIDITY:
                size = mHumidAreaView.getHumidFontSize();
                break;
            case SETTING_TYPE_TIMER_NUMBER:
                size = mTimeAreaView.getTimeFontSize();
                break;
            case SETTING_TYPE_TIMER_UNIT:
                size = mTimeAreaView.getTimeUnitFontSize();
                break;
        }
        return size;
    }

    private int getCurrentTextColor() {
        int color = 0;
        switch (mSettingType) {
            case SETTING_TYPE_TEMPRATURE:
                color = mTempAreaView.getTempColor();
                break;
            case SETTING_TYPE_HUMIDITY:
                color = mHumidAreaView.getHumidColor();
                break;
            case SETTING_TYPE_TIMER_NUMBER:
                color = mTimeAreaView.getTimeColor();
                break;
            case SETTING_TYPE_TIMER_UNIT:
                color = mTimeAreaView.getTimeUnitColor();
                break;
        }
        return color;
    }

    private int getCurrentFontSizeIndex() {
        // Inverse of FontSizeAdapter.getItem: size 12 gives row 5. Sizes below 7, including the 0
        // returned for an unknown type, give row 0.
        int index = getCurrentTextSize() - 7;
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    private int getCurrentColorIndex() {
        int color = getCurrentTextColor();
        int index = 0;
        // Linear search for the first entry whose color equals the current one; with no match, row
        // 0 is returned.
        for (int i = 0; i <mColorList.size(); i ++) {
            int colorTemp = (Integer) mColorList.get(i).get("color");
            if(colorTemp == color)
                return i;
        }
        return index;
    }

    @Override
    public void onCheckedChanged(CustomSwitch switchButton, boolean isChecked) {
        // Only temperature shows a switch, so other types ignore it.
        switch (mSettingType) {
            case SETTING_TYPE_TEMPRATURE:
                mTempAreaView.setFahrenheit(isChecked);
                break;
        }
    }

    /**
     * Grid adapter over mColorList. Each cell shows its color, and the cell holding the current
     * text color gets the selected background.
     */
    private class ColorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mColorList == null) ? 0 : mColorList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return (mColorList == null) ? null : mColorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorRoundRect colorRoundRect;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_color, null);
                colorRoundRect = (ColorRoundRect) convertView.findViewById(R.id.colorRoundRect);
                // The size is applied only when the cell is first inflated; recycled cells keep
                // these params.
                colorRoundRect.setLayoutParams(new LinearLayout.LayoutParams(colorViewSize, colorViewSize));
                convertView.setTag(colorRoundRect);
            } else {
                colorRoundRect = (ColorRoundRect) convertView.getTag();
            }

            int color = (Integer) getItem(position).get("color");
            int viewColor =  getCurrentTextColor();
            // The background is set in both branches because a recycled cell may still carry the
            // previous highlight.
            if (viewColor == color)
                convertView
                        .setBackgroundResource(R.drawable.color_selector_background);
            else
                convertView.setBackgroundColor(Color.TRANSPARENT);
            colorRoundRect.setParams(color, colorViewSize, colorViewSize);
            // A color int of 0 is fully transparent in Android's ARGB format, so that cell gets
            // the transparent drawable. Every other cell has its background resource cleared.
            if (color == 0)
                colorRoundRect.setBackgroundResource(R.drawable.transparent);
            else
                colorRoundRect.setBackgroundResource(0);
            return convertView;
        }
    }

    /**
     * Offers 66 sizes, 7 through 72; the row index is what the list page returns.
     */
    private class FontSizeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 66;
        }

        @Override
        public Integer getItem(int position) {
            return position + 7;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple, null);
                textView = (TextView)convertView.findViewById(R.id.textView);
                convertView.setTag(textView);
            } else
                textView = (TextView)convertView.getTag();

            int fontSize = getItem(position);
            textView.setText(String.valueOf(fontSize));
            // The row equal to the current size gets the focused color, and the others get the
            // selector.
            if(getCurrentTextSize() == fontSize)
                convertView.setBackgroundResource(R.color.listview_focused);
            else
                convertView.setBackgroundResource(R.drawable.listview_selector);
            return convertView;
        }
    }
}
