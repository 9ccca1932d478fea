/*
 * Builds a single-tab settings page for a HumidAreaView. createView wires the fixed-text, style
 * and spacing rows and two switches to this object. onEnter copies the given view's state into the
 * controls, and switch changes write straight back to that view. Each row pushes a sub-page that
 * carries either the view or its spacing, and onResult applies only the reply from the spacing
 * sub-page.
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
import com.galtedex.fullcolorprogram.view.widget.HumidAreaView;

public class HumiditySettingPage extends TabViewSettingPage implements
		View.OnClickListener, CustomSwitch.OnCheckedChangeListener {
	/**
	 * A request code is pushed with each sub-page, but onResult matches only REQUEST_CODE_SPCAE.
	 */
	private static final int REQUEST_CODE_FIXED_TEXT = 0x1;
	private static final int REQUEST_CODE_HUMID_STYLE = 0x02;
	private static final int REQUEST_CODE_SPCAE = 0x03;
	
	private Context mContext;
	
	private HumidAreaView mHumidAreaView;

	private View mPageOne;
	private CustomSwitch mFixedTextSwitch;
	private TextView mTxtFixedText;
	private TextView mTxtSpace;
	private CustomSwitch mSingleLineSwitch;

	@Override
	public View createView(Context context, ViewGroup root) {
		mContext = context;
		// Inflated against root for its layout parameters, without attaching it to root.
		mPageOne = LayoutInflater.from(context).inflate(
				R.layout.view_humidity_setting, root, false);
		
		mPageOne.findViewById(R.id.llt_fixed_text).setOnClickListener(this);
		mPageOne.findViewById(R.id.llt_humidity_style).setOnClickListener(this);
		mPageOne.findViewById(R.id.llt_space_setting).setOnClickListener(this);
		mTxtFixedText = (TextView) mPageOne.findViewById(R.id.txt_fixed_text);
		mTxtSpace = (TextView) mPageOne.findViewById(R.id.txt_space);
		mSingleLineSwitch = (CustomSwitch) mPageOne.findViewById(R.id.single_line_switch);
		mFixedTextSwitch = (CustomSwitch) mPageOne.findViewById(R.id.fixed_text_switch);
		mSingleLineSwitch.setOnCheckedChangeListener(this);
		mFixedTextSwitch.setOnCheckedChangeListener(this);
		return super.createView(context, root);
	}

	@Override
	public void onEnter(Object... arguments) {
		// Only a HumidAreaView argument refreshes the controls. Otherwise the earlier view and the
		// values already shown stay as they are.
		if (arguments != null && arguments.length > 0
				&& arguments[0] instanceof HumidAreaView) {
			mHumidAreaView = (HumidAreaView) arguments[0];
			mSingleLineSwitch.setChecked(mHumidAreaView.isSingleLine());
			mFixedTextSwitch.setChecked(mHumidAreaView.isShowFixedText());
			mTxtFixedText.setText(mHumidAreaView.getFixedText());
			mTxtSpace.setText(String.valueOf(mHumidAreaView.getSpace()));
		}
	}

	@Override
	public void onResult(int requestCode, Object... results) {
		if (results == null || results.length < 1)
			return;
		switch (requestCode) {
		case REQUEST_CODE_SPCAE:
			// The reply is the spacing value itself, within the 0 to 99 range that
			// getSpaceSettingPage offers.
			int space = (Integer) results[0];
			mHumidAreaView.setSpace(space);
			break;
		default:
			break;
		}
	}

	@Override
	protected int getTabViewCount() {
		// There is only one tab, so getTabView and getTabViewTitle ignore position.
		return 1;
	}

	@Override
	protected View getTabView(int position) {
		return mPageOne;
	}

	@Override
	protected CharSequence getTabViewTitle(int position, Resources mResources) {
		return mContext.getString(R.string.humidity);
	}

	@Override
	public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
		// Each switch is matched by identity and forwards its new state to one setter on the view.
		if (obj == mFixedTextSwitch) {
			mHumidAreaView.setShowFixedText(isChecked);
		} 
		else if (obj == mSingleLineSwitch) {
			mHumidAreaView.setSingleLine(isChecked);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llt_fixed_text:
			push(getFixedTextPage());
			break;
		case R.id.llt_humidity_style:
			push(getTextStylePage());
			break;
		case R.id.llt_space_setting:
			push(getSpaceSettingPage());
			break;
		default:
			break;
		}
	}

	private StackPage getFixedTextPage() {
		final FixedTextPage fixedTextPage = new FixedTextPage();
		fixedTextPage.setTitle(mContext.getString(R.string.fixed_text));
		fixedTextPage.setRequestCode(REQUEST_CODE_FIXED_TEXT);
		fixedTextPage.setShowArgs(mHumidAreaView);
		return fixedTextPage;
	}

	private StackPage getTextStylePage() {
		TextStylePage textStylePage = new TextStylePage();
		textStylePage.setTitle(mContext.getString(R.string.humidity_style));
		textStylePage.setRequestCode(REQUEST_CODE_HUMID_STYLE);
		textStylePage.setShowArgs(mHumidAreaView, 102);
		return textStylePage;
	}
	
	private StackPage getSpaceSettingPage(){
		NumberSelectPage numberSelectPage = new NumberSelectPage();
		numberSelectPage.setTitle(mContext.getString(
				R.string.clock_interval));
		numberSelectPage.setRequestCode(REQUEST_CODE_SPCAE);
		// Offers 0 to 99, starting at the view's current spacing. The reply comes back under
		// REQUEST_CODE_SPCAE.
		numberSelectPage.setShowArgs(0, 99, mHumidAreaView.getSpace());
		return numberSelectPage;
	}

}
