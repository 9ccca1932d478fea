/*
 * Edits the settings of a TempAreaView handed in through onEnter. Two switches write the
 * single-line and fixed-text flags straight to it. Three rows push child pages for fixed text,
 * temperature style and spacing, each tagged with a request code. Only spacing results are applied
 * back in onResult. The one settings view is shown as the lone tab of the base tab page.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.FixedTextPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.NumberSelectPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.TextStylePage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.view.StackPage;
import com.galtedex.fullcolorprogram.view.widget.TempAreaView;

/**
 * 温度设置界面
 */
public class TemperatureSettingPage extends TabViewSettingPage implements CustomSwitch.OnCheckedChangeListener ,
View.OnClickListener{

    private TempAreaView mTempAreaView;

    private CustomSwitch mSingleLineSwitch;
    private CustomSwitch mFixedTextSwitch;
    private TextView mTxtFixedText;
    private TextView mTxtSpace;

    /**
     * Request codes given to the pushed child pages; onResult switches on them to tell which page
     * answered.
     */
    private static final int REQUEST_CODE_FIXED_TEXT = 1;
    private static final int REQUEST_CODE_TEMP_STYLE = 2;
    private static final int REQUEST_CODE_SPCAE = 3;

    private Context mContext;

    private View mPageOne;

    @Override
    public View createView(Context context, ViewGroup root) {
        mContext = context;
        // Inflated against the root for its layout params but not attached; the base adapter adds
        // it to the pager when the tab is instantiated.
        mPageOne = LayoutInflater.from(context).inflate(R.layout.view_temprature_setting, root, false);
        mPageOne.findViewById(R.id.llt_fixed_text).setOnClickListener(this);
        mPageOne.findViewById(R.id.llt_temprature_style).setOnClickListener(this);
        mPageOne.findViewById(R.id.llt_space_setting).setOnClickListener(this);
        mTxtFixedText = (TextView) mPageOne.findViewById(R.id.txt_fixed_text);
        mTxtSpace = (TextView) mPageOne.findViewById(R.id.txt_space);
        mSingleLineSwitch = (CustomSwitch) mPageOne.findViewById(R.id.single_line_switch);
        mFixedTextSwitch = (CustomSwitch) mPageOne.findViewById(R.id.fixed_text_switch);
        mSingleLineSwitch.setOnCheckedChangeListener(this);
        mFixedTextSwitch.setOnCheckedChangeListener(this);
        // The page view is built before this call because the base createView attaches the
        // adapter, and the adapter's getTabView returns mPageOne.
        return super.createView(context, root);
    }

    @Override
    public void onEnter(Object... arguments) {
        // A missing argument, or one of any other type, leaves the controls and mTempAreaView
        // unchanged.
        if (arguments != null && arguments.length > 0 && arguments[0] instanceof TempAreaView) {
            mTempAreaView = (TempAreaView) arguments[0];

            mSingleLineSwitch.setChecked(mTempAreaView.isSingleLine());
            mFixedTextSwitch.setChecked(mTempAreaView.isShowFixedText());
            mTxtFixedText.setText(mTempAreaView.getFixedText());
            mTxtSpace.setText(String.valueOf(mTempAreaView.getSpace()));
        }
    }

    @Override
    public void onResult(int requestCode, Object... results) {
        // Null or empty results are dropped before results[0] is read.
        if (results == null || results.length < 1) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SPCAE:
                // The first result is unboxed as an int, so a returned 12 sets the space to 12.
                // Results carrying the other request codes fall to default and change nothing
                // here.
                int index = (int) results[0];
                mTempAreaView.setSpace(index);
                break;
            default:
                break;

        }
    }

    @Override
    protected int getTabViewCount() {
        return 1;
    }

    @Override
    protected View getTabView(int position) {
        return mPageOne;
    }

    @Override
    protected CharSequence getTabViewTitle(int position, Resources mResources) {
        // The title comes from the stored context; the Resources argument is not used.
        return mContext.getString(R.string.temprature);
    }


    @Override
    public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
        // Each switch is matched by reference and writes its flag to the area view at once, with
        // no confirm step.
        if (obj == mFixedTextSwitch) {
            mTempAreaView.setShowFixedText(isChecked);
        } else if (obj == mSingleLineSwitch) {
            mTempAreaView.setSingleLine(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row pushes its editor page onto the page stack; clicks from any other id do
        // nothing.
        switch (v.getId()) {
            case R.id.llt_fixed_text:
                push(getFixedTextPage());
                break;
            case R.id.llt_space_setting:
                push(getSpaceSettingPage());
                break;
            case R.id.llt_temprature_style:
                push(getTextStylePage());
                break;
        }
    }

    private StackPage getFixedTextPage() {
        FixedTextPage fixedTextPage = new FixedTextPage();
        fixedTextPage.setTitle(mContext.getString(R.string.fixed_text));
        fixedTextPage.setRequestCode(REQUEST_CODE_FIXED_TEXT);
        // The child page gets the area view itself as its argument.
        fixedTextPage.setShowArgs(mTempAreaView);
        return fixedTextPage;
    }

    private StackPage getTextStylePage() {
        TextStylePage textStylePage = new TextStylePage();
        textStylePage.setTitle(mContext.getString(R.string.temprature_style));
        textStylePage.setRequestCode(REQUEST_CODE_TEMP_STYLE);
        // 101: 温度样式类型
        textStylePage.setShowArgs(mTempAreaView, 101);
        return textStylePage;
    }

    private StackPage getSpaceSettingPage() {
        NumberSelectPage numberSelectPage = new NumberSelectPage();
        numberSelectPage.setTitle(mContext.getString(R.string.clock_interval));
        numberSelectPage.setRequestCode(REQUEST_CODE_SPCAE);
        // The picker gets 0, 99 and the current space. The chosen value comes back through
        // onResult under REQUEST_CODE_SPCAE and becomes the new space.
        numberSelectPage.setShowArgs(0, 99, mTempAreaView.getSpace());
        return numberSelectPage;
    }
}
