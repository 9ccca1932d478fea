/*
 * Edits a fixed-text setting on the IFixedTextSetting passed as onEnter's first argument: its
 * text, font size and color, and whether it is shown in front. The edit box and the switch write
 * to that setting as they change. The size and color rows push a shared list or grid page with the
 * current index. The picked position comes back through onResult, is turned into a size or a
 * color, stored on the setting and shown in that row. onEnter must run before any edit, since
 * every handler uses mSetting.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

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
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.view.ColorRoundRect;
import cn.fenvinor.view.CustomSwitch;

import cn.fenvinor.view.CustomCircular;
import com.galtedex.fullcolorprogram.view.widget.IFixedTextSetting;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.List;
import java.util.Map;

public class FixedTextPage extends ChildSettingPage implements View.OnClickListener,
        CustomSwitch.OnCheckedChangeListener, TextWatcher {

    private IFixedTextSetting mSetting;
    private Context mContext;
    private EditText mEditText;
    private CustomSwitch mShowFrontSwitch;
    private TextView mTxtFontSize;
    private CustomCircular mFontColorProview;
    private ColorAdapter mColorAdapter;
    private GridViewPage mGridViewPage;
    private ListViewPage mListViewPage;
    private FontSizeAdapter mFontSizeAdapter;
    private List<Map<String, Object>> mColorList;
    private View mLayoutShowFront;

    /**
     * Request codes for the font-size list and the color grid; onResult routes results by them.
     */
    private static final int REQUEST_CODE_SIZE = 71;
    private static final int REQUEST_CODE_COLOR = 72;
    /**
     * Side of each color cell in pixels: half the screen width minus six 20dp margins, divided by
     * five with integer division.
     */
    private int colorViewSize;

    @Override
    public View createView(Context context, ViewGroup root) {
        mContext = context;
        // Inflated with root for its layout parameters but not attached to it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_fixed_text, root, false);
        setContentView(view);
        mEditText = (EditText) view.findViewById(R.id.et_fixed_text);
        mEditText.addTextChangedListener(this);
        mShowFrontSwitch = (CustomSwitch) view.findViewById(R.id.show_front_switch);
        mTxtFontSize = (TextView) view.findViewById(R.id.txt_font_size);
        mFontColorProview = (CustomCircular) view.findViewById(R.id.font_color_preview);
        mLayoutShowFront = view.findViewById(R.id.layout_show_front);
        view.findViewById(R.id.llt_font_size).setOnClickListener(this);
        view.findViewById(R.id.llt_font_color).setOnClickListener(this);
        mShowFrontSwitch.setOnCheckedChangeListener(this);

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int margin = DensityUtil.dip2px(mContext, 20F) * 6;
        colorViewSize = (int) ((screenWidth / 2 - margin) / 5);
        initSubPages();
        return super.createView(context, root);
    }

    /**
     * Builds both picker pages and their adapters once; they are reused on each tap.
     */
    private void initSubPages() {
        mListViewPage = new ListViewPage();
        mListViewPage.setTitle(mContext.getResources().getString(R.string.fontsize));
        mListViewPage.setRequestCode(REQUEST_CODE_SIZE);
        mFontSizeAdapter = new FontSizeAdapter();


        mGridViewPage = new GridViewPage();
        mGridViewPage.setTitle(mContext.getResources().getString(R.string.color_string));
        mGridViewPage.setRequestCode(REQUEST_CODE_COLOR);
        ColorManager.getInstance(mContext);
        mColorList = ColorManager.colors;
        mColorAdapter = new ColorAdapter();
    }

    @Override
    public void onEnter(Object... arguments) {
        // The first argument is cast without a check, so it must be an IFixedTextSetting. Setting
        // the edit text fires afterTextChanged, which writes the same text back to the setting.
        mSetting = (IFixedTextSetting) arguments[0];
        mEditText.setText(mSetting.getFixedText());
        mTxtFontSize.setText(String.valueOf(mSetting.getFixedTextSize()));
        mFontColorProview.setBackgroundColor(mSetting.getFixedTextColor());
        // The show-front row appears only when the setting allows swapping areas; otherwise it
        // stays hidden and the switch is not synced.
        if (mSetting.canSwapArea()) {
            mLayoutShowFront.setVisibility(View.VISIBLE);
            mShowFrontSwitch.setChecked(mSetting.isFixedTextFront());
        } else {
            mLayoutShowFront.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResult(int requestCode, Object... results) {
        // Empty results do nothing; otherwise results[0] is the Integer position picked on the
        // sub-page.
        if (results == null || 0 == results.length) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SIZE:
                setFontSize((Integer) results[0]);
                break;

            case REQUEST_CODE_COLOR:
                setColor((Integer) results[0]);
                break;
            default:
                break;
        }
    }

    private void setColor(int position){
        // Positions outside the color list are ignored and the color stays unchanged.
        if(position<0||position>=mColorList.size()){
            return;
        }
        Map<String,Object> map = mColorList.get(position);
        int color = (Integer)map.get("color");
        mSetting.setFixedTextColor(color);
        mFontColorProview.setBackgroundColor(color);
    }

    private void setFontSize(int position) {
        // The position maps to a size through the adapter: position 5 gives 12.
        int size = mFontSizeAdapter.getItem(position);
        mSetting.setFixedTextSize(size);
        mTxtFontSize.setText(String.valueOf(size));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llt_font_size:
                mListViewPage.setShowArgs(mFontSizeAdapter, getCurrentFontSizeIndex());
                push(mListViewPage);
                break;
            case R.id.llt_font_color:
                mGridViewPage.setShowArgs(mColorAdapter, getCurrentColorIndex());
                push(mGridViewPage);
                break;
        }
    }

    /**
     * Inverse of FontSizeAdapter.getItem: size 12 gives index 5, and sizes below 7 clamp to index
     * 0.
     */
    private int getCurrentFontSizeIndex() {
        int currFontSize = mSetting.getFixedTextSize() - 7;
        if (currFontSize < 0) {
            currFontSize = 0;
        }
        return currFontSize;
    }

    /**
     * Linear search for the stored color in mColorList; returns 0 when no entry matches, so the
     * grid opens at its first cell.
     */
    private int getCurrentColorIndex() {
        int index = 0;
        int color = mSetting.getFixedTextColor();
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
        // The canSwapArea check matches onEnter, which hides this switch when swapping is not
        // allowed.
        if (obj == mShowFrontSwitch && mSetting.canSwapArea()) {
            mSetting.setFixedTextFront(isChecked);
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
        // Runs after every change and stores the full text, so the setting follows the edit box.
        mSetting.setFixedText(s.toString());
    }


    // Font sizes 7 to 72
    private class FontSizeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 66 entries: position p shows size p + 7, so positions 0 to 65 cover sizes 7 to 72.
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
            TextView txtSimple = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple, null);
                txtSimple = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(txtSimple);
            } else {
                txtSimple = (TextView) convertView.getTag();
            }
            int fontSize = getItem(position);
            txtSimple.setText(String.valueOf(fontSize));
            // The row for the stored size is highlighted, and other rows get the normal selector,
            // which also resets recycled rows.
            if (mSetting.getFixedTextSize() == fontSize) {
                convertView.setBackgroundResource(R.color.listview_focused);
            } else {
                convertView.setBackgroundResource(R.drawable.listview_selector);
            }

            return convertView;
        }


    }

    /**
     * Color grid adapter; recycled cells keep their swatch as the tag, and the cell whose color
     * equals the setting's fixed text color gets the highlight background.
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
            int colorCurr = mSetting.getFixedTextColor();
            if (colorCurr == color) {
                convertView.setBackgroundResource(R.drawable.color_selector_background);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            txtColor.setParams(color, colorViewSize, colorViewSize);
            // Color 0 is shown on the transparent drawable; other colors clear it so recycled
            // cells drop it.
            if (color == 0) {
                txtColor.setBackgroundResource(R.drawable.transparent);
            } else {
                txtColor.setBackgroundResource(0);
            }
            return convertView;
        }
    }

}
