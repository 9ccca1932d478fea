/*
 * Builds a two-tab settings page for one text area: the first tab holds a rich text editor with
 * its toolbar, the second holds the playback effect options. onEnter binds a TextAreaView model
 * and copies its state into the widgets. Switch toggles, list picks returned through onResult,
 * full-screen edits returned through onActivityResult and the inline editor callbacks all write
 * back into that same model. Effect rows push a shared ListViewPage or HoldTimePage tagged with a
 * request code, and onResult uses that code to decide which model property the returned index
 * sets.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.HoldTimePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.ListViewPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.SpecialEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.FrameEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.IndexedEnumAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.GradientEffectAdapter;
import cn.fenvinor.huiduapp.ledart.ui.RichEditActivity;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.richeditor.RichTextChangeListener;
import cn.fenvinor.view.richeditor.RichEditToolBar;
import cn.fenvinor.view.richeditor.RichTextView;

import com.galtedex.fullcolorprogram.constant.TransitionEffect;
import com.galtedex.fullcolorprogram.constant.SpeedLevel;
import com.galtedex.fullcolorprogram.constant.ShowEffect;
import com.galtedex.fullcolorprogram.constant.TextScrollEffect;
import com.galtedex.fullcolorprogram.view.widget.TextAreaView;
import com.galtedex.fullcolorprogram.constant.AlignMode;
import com.fenvinor.applibs.common.util.ColorManager;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextSettingPage extends TabViewSettingPage implements
		CustomSwitch.OnCheckedChangeListener, View.OnClickListener, RichTextChangeListener {
	
	private static final String TAG = "TextSettingPage";
	/**
	 * Codes 1 to 5 tag the pushed option pages and come back through onResult, while 100 tags the
	 * RichEditActivity launch and comes back through onActivityResult.
	 */
	private static final int REQUEST_CODE_TEXT_EFFECT = 1;
	private static final int REQUEST_CODE_TEXT_CLEAR_EFFECT = 2;
	private static final int REQUEST_CODE_TEXT_SPEED = 3;
	private static final int REQUEST_CODE_TEXT_STOP = 4;
	private static final int REQUEST_CODE_SINGLE_TEXT_EFFECT = 5;
	private static final int REQUEST_CODE_TEXT_EDIT = 100;
	/**
	 * The array length sets the tab count, and its entries label the tabs: index 0 is the text
	 * tab, index 1 the effects tab.
	 */
	private int[] titles = { R.string.text, R.string.effects };
	/**
	 * Kept as an Activity because enterTextEdit needs startActivityForResult and
	 * overridePendingTransition.
	 */
	private Activity mContext;
	private View mTextSettingPage;
	private View mEffectSettingPage;
	private RichTextView mEditText;
	private TextAreaView mTextAreaView;
	// 单行
	private LinearLayout lltSingleLine;
	private CustomSwitch textSingleLineSwitch;

	// 多行
	private LinearLayout lltShowSetting;
	private TextView txtEffectsName;
	private LinearLayout lltClearSetting;
	private TextView txtClearScreenName;
	private LinearLayout lltSpeedSetting;
	private TextView txtSpeedName;
	private LinearLayout lltStopSetting;
	private TextView txtStopName;
	private CustomSwitch effectsSwitch;

	private LinearLayout lltNoEffect;
	private LinearLayout lltHeadTail;
	private CustomSwitch headTailSwitch;
	// 单行时显示
	private LinearLayout lltSingleEffect;
	private TextView textEffectsName2;

	/**
	 * This one list page is reused for the speed, show, clear and single-line effect choices and
	 * is reconfigured before each push.
	 */
	private ListViewPage mListViewPage;
	private HoldTimePage mHoldTimePage;

	/**
	 * Each adapter keeps the highlighted selection for its list and maps a returned row index back
	 * to an enum value in onResult.
	 */
	private FrameEffectAdapter mShowEffectsAdapter;
	private SpecialEffectAdapter mClearEffectsAdapter;
	private IndexedEnumAdapter mSpeedAdapter;
	private GradientEffectAdapter mSingleEffectsAdapter;
 
	@Override
	public View createView(Context context, ViewGroup container) {
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException here.
		this.mContext = (Activity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		mTextSettingPage = inflater.inflate(R.layout.view_text_setting, null);
		mEffectSettingPage = inflater
				.inflate(R.layout.view_effect_setting, null);
		initTextSettingPage(mTextSettingPage);
		initEffectSettingPage(mEffectSettingPage);
		// getTabView returns the two inflated pages, so both are built before control passes to
		// the superclass.
		return super.createView(context, container);
	}

	private void initTextSettingPage(View textSettingPage) {
		mEditText = (RichTextView) textSettingPage
				.findViewById(R.id.rich_edit_text);
		// Inline edits reach the model through the RichTextChangeListener callbacks near the end
		// of this class.
		mEditText.setOnRichTextChangedListener(this);
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the full-screen editor instead of editing in place.
				enterTextEdit();
			}
		});

		// 初始化工具条
		RichEditToolBar toolBar = (RichEditToolBar) textSettingPage
				.findViewById(R.id.rich_edit_tool_bar);
		toolBar.setDropMenuFocusable(true);
		initToolBar(toolBar);

		// The toolbar is attached only after initToolBar has filled its size, color and font
		// lists.
		mEditText.setController(toolBar);
	}

	private void enterTextEdit() {
		Intent intent = new Intent(mContext, RichEditActivity.class);
		// These four extra keys are the same ones onActivityResult reads back from the returned
		// Intent.
		intent.putExtra("textContent", mEditText.getContent());
		intent.putExtra("fontName", mEditText.getFontName());
		intent.putExtra("verticalAlign", mEditText.getVerticalAlignment());
		intent.putExtra("autoSize", mEditText.isAutoSize());
		mContext.startActivityForResult(intent, REQUEST_CODE_TEXT_EDIT);
		mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void initEffectSettingPage(View effectSettingPage) {
		// 单行设置
		lltSingleLine = (LinearLayout) effectSettingPage.findViewById(R.id.llt_single_line);
		textSingleLineSwitch = (CustomSwitch) effectSettingPage.findViewById(R.id.single_line_switch);
		textSingleLineSwitch.setOnCheckedChangeListener(this);

		lltShowSetting = (LinearLayout) effectSettingPage
				.findViewById(R.id.lltShowSetting);
		lltShowSetting.setOnClickListener(this);
		txtEffectsName = (TextView) effectSettingPage
				.findViewById(R.id.txtEffectsName);

		lltClearSetting = (LinearLayout) effectSettingPage
				.findViewById(R.id.lltClearSetting);
		lltClearSetting.setOnClickListener(this);
		txtClearScreenName = (TextView) effectSettingPage
				.findViewById(R.id.txtClearScreenName);

		lltSpeedSetting = (LinearLayout) effectSettingPage
				.findViewById(R.id.lltSpeedSetting);
		lltSpeedSetting.setOnClickListener(this);
		txtSpeedName = (TextView) effectSettingPage
				.findViewById(R.id.txtSpeedName);

		lltStopSetting = (LinearLayout) effectSettingPage
				.findViewById(R.id.lltStopSetting);
		lltStopSetting.setOnClickListener(this);
		txtStopName = (TextView) effectSettingPage
				.findViewById(R.id.txtStopName);

		effectsSwitch = (CustomSwitch) effectSettingPage
				.findViewById(R.id.no_effects_switch);
		effectsSwitch.setOnCheckedChangeListener(this);

		lltNoEffect = (LinearLayout) effectSettingPage
				.findViewById(R.id.lltNoEffect);
		lltHeadTail = (LinearLayout) effectSettingPage
				.findViewById(R.id.lltHeadTail);

		// 单行设置
		lltSingleEffect = (LinearLayout) effectSettingPage
				.findViewById(R.id.lltSingleEffect);
		lltSingleEffect.setOnClickListener(this);
		textEffectsName2 = (TextView) effectSettingPage
				.findViewById(R.id.textEffectsName2);

		headTailSwitch = (CustomSwitch) effectSettingPage
				.findViewById(R.id.head_tail_switch);
		headTailSwitch.setOnCheckedChangeListener(this);

		// 设置界面复用
		this.mListViewPage = new ListViewPage();
		this.mHoldTimePage = new HoldTimePage();

		// 自动生成设置数据
		mShowEffectsAdapter = new FrameEffectAdapter(mContext,
				ShowEffect.values());
		mClearEffectsAdapter = new SpecialEffectAdapter(mContext,
				TransitionEffect.values());
		mSingleEffectsAdapter = new GradientEffectAdapter(mContext,
				TextScrollEffect.values());
		// Unlike the three effect adapters, the speed adapter gets no value array here.
		mSpeedAdapter = new IndexedEnumAdapter(mContext);
		
		
	}

	 
	@Override
	public void onEnter(Object... params) {
		// Anything other than a TextAreaView in the first slot is ignored, and the previously
		// bound model, possibly null, stays in use.
		if (params != null && params[0] != null
				&& params[0] instanceof TextAreaView) {
			this.mTextAreaView = (TextAreaView) params[0];
			bindDataFromModel();
		}
	}

	private void bindDataFromModel() {
		// 设置文本框
		mEditText.setRichText(mTextAreaView.getSpannable(), getVerticalAlign(),
				mTextAreaView.getFontFamily(), mTextAreaView.getLineCount() > 0);

		textSingleLineSwitch.setChecked(mTextAreaView.isSingleLine());
		// The switch means "no effects", so it is checked when effects are disabled.
		effectsSwitch.setChecked(!mTextAreaView.isEffectEnable());

		// In single-line mode the speed row stays usable whatever the effect flag says; in
		// multi-line mode the flag dims or enables the show, clear and speed rows together.
		if (mTextAreaView.isSingleLine()) {
			lltSpeedSetting.setAlpha(1.0f);
			lltSpeedSetting.setClickable(true);
		}else {
			setEffectViewEnable(mTextAreaView.isEffectEnable());
		}

		headTailSwitch.setChecked(mTextAreaView.isHeadTail());

		txtEffectsName
				.setText(mTextAreaView.getInEffectType().getLabelRes());
		txtClearScreenName
				.setText(mTextAreaView.getOutEffectType().getLabelRes());
		txtStopName.setText(String.valueOf(mTextAreaView.getHoldTime()));
		// The speed label is one-based: ordinal 0 shows "1", ordinal 2 shows "3".
		txtSpeedName.setText(String.valueOf(mTextAreaView.getEffectSpeed()
				.ordinal() + 1));
		textEffectsName2
				.setText(mTextAreaView.getTextEffectType().getLabelRes());

		// Syncing the adapters here lets each list page open with the model's current choice
		// highlighted.
		mSpeedAdapter.setSelected(mTextAreaView.getEffectSpeed());
		mClearEffectsAdapter.setSelectedEffect(mTextAreaView
				.getOutEffectType());
		mShowEffectsAdapter.setSelectedEffect(mTextAreaView
				.getInEffectType());
		mSingleEffectsAdapter.setSelectedEffect(mTextAreaView
				.getTextEffectType());

		updateEffectView(mTextAreaView.isSingleLine());
	}
	
	/**
	 * A disabled row is dimmed to 40% alpha and stops taking clicks; the stop row is left
	 * untouched either way.
	 */
	private void setEffectViewEnable(boolean effectEnable){
		if (effectEnable) {
			lltShowSetting.setAlpha(1.0f);
			lltClearSetting.setAlpha(1.0f);
			lltSpeedSetting.setAlpha(1.0f);
			lltShowSetting.setClickable(true);
			lltClearSetting.setClickable(true);
			lltSpeedSetting.setClickable(true);
		} else {
			lltShowSetting.setAlpha(0.4f);
			lltClearSetting.setAlpha(0.4f);
			lltSpeedSetting.setAlpha(0.4f);
			lltShowSetting.setClickable(false);
			lltClearSetting.setClickable(false);
			lltSpeedSetting.setClickable(false);
		}
	}

	/**
	 * The speed row is not changed here, so it stays visible in both modes; the head/tail row is
	 * hidden in both branches.
	 */
	private void updateEffectView(boolean isSingleLine) {
		if (isSingleLine) {
			lltHeadTail.setVisibility(View.GONE);
			lltSingleEffect.setVisibility(View.VISIBLE);

			lltShowSetting.setVisibility(View.GONE);
			lltClearSetting.setVisibility(View.GONE);
			lltStopSetting.setVisibility(View.GONE);
			lltNoEffect.setVisibility(View.GONE);
		} else { 
			lltHeadTail.setVisibility(View.GONE); 
			lltSingleEffect.setVisibility(View.GONE);
			
			lltShowSetting.setVisibility(View.VISIBLE);
			lltClearSetting.setVisibility(View.VISIBLE);
			lltStopSetting.setVisibility(View.VISIBLE);
			lltNoEffect.setVisibility(View.VISIBLE);
			 
		}
	}

	@Override
	public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
		switch (obj.getId()) {
		case R.id.single_line_switch:
			// 初始化特效设置
			mTextAreaView.setEffectSpeed(SpeedLevel.SPEED_1);
			mSpeedAdapter.setSelected(mTextAreaView.getEffectSpeed());
			txtSpeedName.setText(String.valueOf(mTextAreaView.getEffectSpeed()
					.ordinal() + 1));
			mTextAreaView.setSingleLine(isChecked);
			this.updateEffectView(isChecked);
			if(isChecked){
				lltSpeedSetting.setAlpha(1.0f);
				lltSpeedSetting.setClickable(true);
			}else {
				setEffectViewEnable(mTextAreaView.isEffectEnable());
			}
			break;

		case R.id.head_tail_switch:
			mTextAreaView.setIsHeadTail(isChecked);
			break;
		case R.id.no_effects_switch:

			// Checked means "no effects", so the model flag and the row state both take the
			// inverse of isChecked.
			mTextAreaView.setEffectEnable(!isChecked);
			setEffectViewEnable(!isChecked);
			// The show and clear labels are reloaded from the model so they match after the
			// toggle.
			txtEffectsName
					.setText(mTextAreaView.getInEffectType().getLabelRes());
			txtClearScreenName
					.setText(mTextAreaView.getOutEffectType().getLabelRes());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lltSpeedSetting:
			// Each list row first syncs its adapter with the model, then passes the current
			// ordinal as the initial selection; the pick comes back through onResult under the
			// given request code.
			mSpeedAdapter.setSelected(mTextAreaView.getEffectSpeed());
			ListViewPage spdPage = getListViewPage(R.string.common_speed,
					REQUEST_CODE_TEXT_SPEED, mSpeedAdapter, mTextAreaView
							.getEffectSpeed().ordinal());
			this.push(spdPage);
			break;
		case R.id.lltSingleEffect:
			mSingleEffectsAdapter.setSelectedEffect(mTextAreaView
					.getTextEffectType());
			ListViewPage singEffectPage = getListViewPage(R.string.show,
					REQUEST_CODE_SINGLE_TEXT_EFFECT, mSingleEffectsAdapter,
					mTextAreaView.getTextEffectType().ordinal());
			this.push(singEffectPage);

			break;
		case R.id.lltShowSetting:
			mShowEffectsAdapter.setSelectedEffect(mTextAreaView
					.getInEffectType());
			ListViewPage page = getListViewPage(R.string.show,
					REQUEST_CODE_TEXT_EFFECT, mShowEffectsAdapter,
					mTextAreaView.getInEffectType().ordinal());
			this.push(page);
			break;
		case R.id.lltClearSetting:
			mClearEffectsAdapter.setSelectedEffect(mTextAreaView
					.getOutEffectType());
			ListViewPage pageClearEffect = getListViewPage(
					R.string.clear_screen, REQUEST_CODE_TEXT_CLEAR_EFFECT,
					mClearEffectsAdapter, mTextAreaView.getOutEffectType()
							.ordinal());
			this.push(pageClearEffect); 
			break;
		case R.id.lltStopSetting:
			// The hold page receives the model itself rather than an index, and its result is
			// taken as the hold time in onResult.
			this.mHoldTimePage.setTitle(this.mContext
					.getString(R.string.stop_setting));
			this.mHoldTimePage.setRequestCode(REQUEST_CODE_TEXT_STOP);
			this.mHoldTimePage.setShowArgs(mTextAreaView);
			this.push(mHoldTimePage);
			break;
		}
	}

	/**
	 * Returns the same shared instance on every call with its title, code and adapter overwritten,
	 * so only the most recently configured list survives.
	 */
	private ListViewPage getListViewPage(int title, int requestCode,
			BaseAdapter adapter, int selection) {
		// mListViewPage在外部初始化
		if (this.mListViewPage == null) {
			this.mListViewPage = new ListViewPage();
		}
		this.mListViewPage.setTitle(this.mContext.getResources().getString(
				title));
		this.mListViewPage.setRequestCode(requestCode);
		this.mListViewPage.setShowArgs(adapter, selection);
		return this.mListViewPage;
	}

	@Override
	public void onResult(int requestCode, Object... results) {
		// A null or empty result changes nothing and also skips super.onResult.
		if (results == null || results.length == 0) {
			return;
		}

		// results[0] must be an Integer: a row index for the list pages, or the hold time value
		// for the stop page.
		int index = (Integer) results[0];

		switch (requestCode) {
		case REQUEST_CODE_TEXT_EFFECT:// 进入时效果
			ShowEffect InEffectsType = mShowEffectsAdapter.getEffect(index);
			mTextAreaView.setInEffectType(InEffectsType);
			this.mShowEffectsAdapter.setSelectedEffect(InEffectsType);
			txtEffectsName.setText(InEffectsType.getLabelRes());
			break;
		case REQUEST_CODE_TEXT_CLEAR_EFFECT:// 退出时效果
			TransitionEffect OutEffectsType = mClearEffectsAdapter.getEffect(index);
			mTextAreaView.setOutEffectType(OutEffectsType);
			txtClearScreenName.setText(OutEffectsType.getLabelRes());
			mClearEffectsAdapter.setSelectedEffect(OutEffectsType);
			break;
		case REQUEST_CODE_TEXT_SPEED:// 速度
			// The row index is turned into a SpeedLevel by the adapter, then the label shows it
			// one-based, e.g. ordinal 1 shows "2".
			SpeedLevel soeed = mSpeedAdapter.getValue(index);
			mTextAreaView.setEffectSpeed(soeed);
			mSpeedAdapter.setSelected(soeed);
			txtSpeedName.setText(String.valueOf(soeed.ordinal() + 1));
			break;
		case REQUEST_CODE_TEXT_STOP:// 停留
			mTextAreaView.setHoldTime(index);
			txtStopName.setText(String.valueOf(index));
			break;
		case REQUEST_CODE_SINGLE_TEXT_EFFECT:// 文本效果
			// An index past the last row, e.g. 7 when the adapter has 7 items (0 to 6), returns
			// here before super.onResult runs.
			if (index > mSingleEffectsAdapter.getCount() - 1) {
				return;
			}
			TextScrollEffect effectsType = mSingleEffectsAdapter.getEffect(index);
			mTextAreaView.setTextEffectType(effectsType);
			mSingleEffectsAdapter.setSelectedEffect(effectsType);
			textEffectsName2.setText(effectsType.getLabelRes());
			break;
		}

		// Every handled code, and any code not listed above, is still forwarded to the superclass.
		super.onResult(requestCode, results);
	}

	@Override
	protected int getTabViewCount() {
		return this.titles.length;
	}

	@Override
	protected View getTabView(int index) {
		// Any index other than 0 returns the effects page.
		return index == 0 ? mTextSettingPage : mEffectSettingPage;
	}

	@Override
	protected CharSequence getTabViewTitle(int position, Resources res) {
		return res.getString(this.titles[position]);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the request code and a non-null Intent are checked before the edited values are
		// applied.
		if (requestCode == REQUEST_CODE_TEXT_EDIT && data != null) {
			CharSequence content = data
					.getCharSequenceExtra("textContent");
			String fontName = data.getStringExtra("fontName");
			String verticalAlign = data.getStringExtra("verticalAlign");
			boolean autoSize = data.getBooleanExtra("autoSize", false);

			// The editor view is updated even when no model is bound; the model is updated only if
			// onEnter has supplied one.
			mEditText.setRichText(content, verticalAlign, fontName, autoSize);
			if(mTextAreaView != null) { 
				// Wrapping the content in a new SpannableStringBuilder gives the model its own
				// copy of the text and spans rather than the editor's instance.
				mTextAreaView.setSpannable(new SpannableStringBuilder(content));
				// Auto size is stored as line count 1 and fixed size as -1, which
				// bindDataFromModel reads back as lineCount > 0.
				mTextAreaView.setLineCount(autoSize ? 1 : -1);
				mTextAreaView.setFontFamily(fontName);
				mTextAreaView.setVerticalAlignStyle(parseVerticalAlign(verticalAlign));
			}
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onContentChanged(Spannable text) {
		if (mTextAreaView != null) {
			// The model gets a separate copy, so later edits to the editor's Spannable don't alter
			// it directly.
			mTextAreaView.setSpannable(new SpannableStringBuilder(text));
		}
	}

	@Override
	public void onSizeMixedChanged(boolean autoSize) {
		if (mTextAreaView != null) {
			mTextAreaView.setLineCount(autoSize ? 1 : -1);
		}
	}

	@Override
	public void onFontNameChanged(String fontName) {
		if (mTextAreaView != null) {
			mTextAreaView.setFontFamily(fontName);
		}
	}

	@Override
	public void onVerticalAlignmentChanged(String align) {
		if (mTextAreaView != null) {
			mTextAreaView.setVerticalAlignStyle(parseVerticalAlign(align));
		}
	}

	/**
	 * Maps the model's enum to the editor's alignment strings; any other value, including null,
	 * falls back to "middle".
	 */
	private String getVerticalAlign() {
		AlignMode verticalAlignStyle = mTextAreaView.getVerticalAlignStyle();
		if (verticalAlignStyle == AlignMode.ALIGN_TOP) {
			return "top";
		} else if (verticalAlignStyle == AlignMode.ALIGN_CENTER) {
			return "middle";
		} else if (verticalAlignStyle == AlignMode.ALIGN_BOTTOM) {
			return "bottom";
		} else {
			return "middle";
		}
	}

	/**
	 * Inverse of getVerticalAlign, where unknown or null strings become ALIGN_CENTER, so the
	 * default round-trips as the same middle alignment.
	 */
	private AlignMode parseVerticalAlign(String align) {
		if ("top".equals(align)) {
			return AlignMode.ALIGN_TOP;
		} else if ("middle".equals(align)) {
			return AlignMode.ALIGN_CENTER;
		} else if ("bottom".equals(align)) {
			return AlignMode.ALIGN_BOTTOM;
		} else {
			return AlignMode.ALIGN_CENTER;
		}
	}

	private void initToolBar(RichEditToolBar toolBar) {
		// font size
		ArrayList<String> fontSizeList = new ArrayList<String>();
		// The first size entry is a localized "auto" label, in Chinese only when the locale
		// language is "zh".
		String autoLabel = "Auto";
		if ("zh".equals(mContext.getResources().getConfiguration().locale.getLanguage())) {
			autoLabel = "自动";
		}
		fontSizeList.add(autoLabel);
		// Sizes step by 1 from 5 to 99 and then by 10 from 100 to 400, which gives 95 plus 31
		// numeric entries after the auto label, 127 entries in all.
		for (int fontSize = 5; fontSize <= 400; ) {
			fontSizeList.add(String.valueOf(fontSize));
			if (fontSize < 100) {
				fontSize++;
			} else {
				fontSize += 10;
			}
		}
		toolBar.setFontSizeList(fontSizeList);

		// font color
		ArrayList<String> fontColorList = new ArrayList<String>();
		List<Map<String, Object>> listColorData = ColorManager.getInstance(mContext).getAllColors();
		for (int colorIndex = 0; colorIndex < listColorData.size(); colorIndex++) {
			Map<String, Object>colorData = listColorData.get(colorIndex);
			// Each color map's "colorValue" entry is cast to String; a map without that key adds
			// null to the list.
			fontColorList.add((String)colorData.get("colorValue"));
		}
		toolBar.setFontColorList(fontColorList);

		// font name
		List<FontTypefaceModel> allFonts = TypefaceManager.getInstance(mContext).getAllFonts();
		ArrayList<String> fontNameList = new ArrayList<String>();
		for (int fontIndex = 0; fontIndex < allFonts.size(); fontIndex++) {
			FontTypefaceModel fontTypefaceModel = allFonts.get(fontIndex);
			// Fonts that are not local are skipped, so the toolbar lists only local fonts.
			if (!fontTypefaceModel.isLocalFont()) {
				// 只显示本地字体
				continue;
			}
			fontNameList.add(fontTypefaceModel.getFontName());
		}
		toolBar.setFontNameList(fontNameList);
	}
}
