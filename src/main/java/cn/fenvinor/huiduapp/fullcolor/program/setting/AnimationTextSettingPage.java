/*
 * Edits one animated-text element across three tabs: a rich text editor, an effects page, and a
 * border page backed by AreaBorderSettingView. onEnter receives the AnimationTextView and its
 * BorderLayout and loads the model into the widgets. Each editor, switch or picker change then
 * writes back into the model and calls refreshRenderers so the preview redraws. Choices that need
 * a sub-page push a reused picker page tagged with a request code, and onResult dispatches on that
 * code to update both the model and the row's icon or label. createView must run before onEnter,
 * since onEnter and refreshViews use the widgets and pages it builds.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.resource.AnimationResources;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.HoldTimePage2;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.PageGridPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.AnimationStyleAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.BorderEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.IndexedEnumAdapter;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.richeditor.AnimationTextEditToolBar;
import cn.fenvinor.view.richeditor.RichEditTextLite;

import com.bumptech.glide.Glide;
import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.SpeedLevel;
import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.view.widget.AnimationTextView;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.fenvinor.applibs.common.util.ColorManager;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnimationTextSettingPage extends TabbedSettingPage implements View.OnClickListener,
		AreaBorderSettingView.AreaBorderSettingItemClickListener,
		CustomSwitch.OnCheckedChangeListener, RichEditTextLite.OnRichTextChangedListener {
	/**
	 * Tab titles in page order; their count is the tab count, and index i matches the view
	 * getPageView(i) returns.
	 */
	private int[] titles = {R.string.text, R.string.effect, R.string.border_setting};
	private Activity activity;
	private View textPage;
	private View effectPage;
	private AreaBorderSettingView borderSettingView;
	private RichEditTextLite richEditText;

	private AnimationTextView animationTextView;
	private AnimationResources animationResources;

	//effect dialogs
	private PageGridPage styleDialog;
	/**
	 * Single list page reused for both the speed list (request 5) and the border effect list
	 * (request 8); buildListDialog overwrites its title, code and adapter on each open.
	 */
	private OptionListPage listDialog;
	private BorderSettingPage borderTypeDialog;
	private HoldTimePage2 stopTimeDialog;

	//effect adapters

	private AnimationStyleAdapter styleAdapter;
	private IndexedEnumAdapter speedAdapter;
	/**
	 * Border container handed in by onEnter; it stays null until then, and the border callbacks
	 * use it without a null check.
	 */
	private BorderLayout<? extends BorderNode> borderLayout;
	private BorderEffectAdapter borderEffectAdapter;


	//views
	private CustomSwitch hollowSwitch;
	private LinearLayout animationStyleLayout;
	private LinearLayout neonEffectLayout;
	private LinearLayout colorfulStyleLayout;
	private LinearLayout speedLayout;
	private LinearLayout stopLayout;
	private ImageView animationStyleImage;
	private ImageView neonBackgroundImage;
	private TextView noNeonLabel;
	private ImageView colorfulStyleImage;
	private TextView noColorfulLabel;
	private TextView speedText;
	private TextView stopTimeText;

	@Override
	public View createView(Context context, ViewGroup container) {
		// The context must be an Activity; it is kept for Glide, string lookups and the adapters.
		activity = (Activity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		textPage = inflater.inflate(R.layout.view_animation_text_setting, null);
		effectPage = inflater.inflate(R.layout.view_animation_effect_setting, null);
		bindEditor(textPage);
		bindEffectViews(effectPage);

		borderSettingView = new AreaBorderSettingView(activity);
		borderSettingView.setAreaBorderSettingItemClickListener(this);
		borderTypeDialog = new BorderSettingPage();
		borderTypeDialog.setTitle(activity.getString(R.string.border_type));
		// Request code 7 routes the border type result to refreshPreview in onResult.
		borderTypeDialog.setRequestCode(7);

		// The three page views are built first so getPageView has non-null views to hand to the
		// tabbed base.
		return super.createView(context, container);
	}

	private void bindEditor(View contentView) {
		richEditText = (RichEditTextLite) contentView.findViewById(R.id.rich_edit_text);
		richEditText.setOnRichTextChangedListener(this);
		AnimationTextEditToolBar toolBar = (AnimationTextEditToolBar) contentView.findViewById(R.id.rich_edit_tool_bar);
		toolBar.setDropMenuFocusable(true);
		initFontLists(toolBar);
		richEditText.bindToolBar(toolBar);
	}

	private void bindEffectViews(View contentView) {
		hollowSwitch = (CustomSwitch) contentView.findViewById(R.id.use_hollow_switch);
		hollowSwitch.setOnCheckedChangeListener(this);

		animationStyleLayout = (LinearLayout) contentView.findViewById(R.id.animationStyleSetting);
		animationStyleLayout.setOnClickListener(this);
		neonEffectLayout = (LinearLayout) contentView.findViewById(R.id.neonEffectSetting);
		neonEffectLayout.setOnClickListener(this);
		colorfulStyleLayout = (LinearLayout) contentView.findViewById(R.id.colorfulStyleSetting);
		colorfulStyleLayout.setOnClickListener(this);
		speedLayout = (LinearLayout) contentView.findViewById(R.id.lltSpeedSetting);
		speedLayout.setOnClickListener(this);
		stopLayout = (LinearLayout) contentView.findViewById(R.id.lltStopSetting);
		stopLayout.setOnClickListener(this);
		animationStyleImage = (ImageView) contentView.findViewById(R.id.animation_style_img);
		neonBackgroundImage = (ImageView) contentView.findViewById(R.id.neon_background_img);
		noNeonLabel = (TextView) contentView.findViewById(R.id.no_neon_lab);
		colorfulStyleImage = (ImageView) contentView.findViewById(R.id.colorful_style_img);
		noColorfulLabel = (TextView) contentView.findViewById(R.id.no_colorful_lab);
		speedText = (TextView) contentView.findViewById(R.id.txtSpeedName);
		stopTimeText = (TextView) contentView.findViewById(R.id.txtStopName);

		// Shared icon and item source for the style, neon and colorful rows and their pickers.
		animationResources = AnimationResources.getInstance(activity);
		// One style adapter serves all three grid pickers; onClick swaps its data before each
		// push.
		styleAdapter = new AnimationStyleAdapter(activity);
		styleDialog = new PageGridPage();

		speedAdapter = new IndexedEnumAdapter(activity);
		listDialog = new OptionListPage();

		stopTimeDialog = new HoldTimePage2();
	}

	@Override
	public void onEnter(Object... args) {
		// args[0] is expected to be the AnimationTextView and args[1] its BorderLayout; a null
		// array leaves the page as it was, and each slot is applied only when it holds the
		// expected type.
		if (args == null) {
			return;
		}
		if (args[0] != null && args[0] instanceof AnimationTextView) {
			animationTextView = (AnimationTextView) args[0];
			refreshViews();
		}
		// A new BorderEffectAdapter is built for each border layout passed in, so the effect list
		// is tied to this element's layout.
		if (args[1] != null && args[1] instanceof BorderLayout) {
			borderLayout = (BorderLayout<? extends BorderNode>) args[1];
			borderEffectAdapter = new BorderEffectAdapter(activity, borderLayout);
			borderSettingView.setBorderLayout(borderLayout);

		}
	}

	/**
	 * Copies the model into both tabs: editor content and style first, then the hollow, effect,
	 * neon, colorful, speed and hold time rows.
	 */
	private void refreshViews() {
		AnimationText animationText = animationTextView.getModel();

		//text page view
		String text = animationText.getContent();
		// A null content becomes the empty string before it reaches the editor.
		text = text == null ? "" : text;

		richEditText.setText(text);
		richEditText.setFontName(animationText.getFontName());
		// Size, color and styles are applied as the editor's selected-text attributes; syncToolBar
		// then makes the toolbar show them.
		richEditText.setSizeForSelectedText(animationText.getFontSize());
		richEditText.setColorForSelectedText(animationText.getTextColor());
		richEditText.setBoldForSelectedText(animationText.isBold());
		richEditText.setItalicForSelectedText(animationText.isItalic());
		richEditText.setUnderlineForSelectedText(animationText.isUnderline());
		richEditText.syncToolBar();

		//effect page view
		hollowSwitch.setChecked(animationTextView.animationText.isHollow());
		Glide.with(activity).load(animationResources.getEffectIcon(animationText.getEffectType())).into(animationStyleImage);

		boolean hasBg = animationText.isNeonBackground();
		noNeonLabel.setVisibility(hasBg ? View.INVISIBLE : View.VISIBLE);
		// Icon lists keep position 0 for "none", so stored type N is shown with icon N + 1; e.g.
		// background type 2 loads neon icon 3. The icon is loaded even when it is hidden.
		Glide.with(activity).load(animationResources.getNeonIcon(animationText.getBackgroundType() + 1)).into(neonBackgroundImage);
		neonBackgroundImage.setVisibility(hasBg ? View.VISIBLE : View.INVISIBLE);

		boolean hasColor = animationText.isColorfulStyle();
		noColorfulLabel.setVisibility(hasColor ? View.INVISIBLE : View.VISIBLE);
		Glide.with(activity).load(animationResources.getColorfulIcon(animationText.getColorfulType() + 1)).into(colorfulStyleImage);
		colorfulStyleImage.setVisibility(hasColor ? View.VISIBLE : View.INVISIBLE);

		speedAdapter.setSelected(animationText.getEffectSpeed());
		// Speed is shown one-based: the SpeedLevel with ordinal 0 reads "1".
		speedText.setText(String.valueOf(animationText.getEffectSpeed().ordinal() + 1));
		stopTimeText.setText(String.valueOf(animationText.getHoldTime()));


	}

	// only local fonts, without the built-in system typefaces
	private void initFontLists(AnimationTextEditToolBar toolBar) {
		TypefaceManager fm = TypefaceManager.getInstance(activity);
		List<FontTypefaceModel> fl = fm.getAllFonts();
		ArrayList<String> fonts = new ArrayList<>();
		for (int i = 0; i < fl.size(); i++) {
			FontTypefaceModel f = fl.get(i);
			if (f.isLocalFont()) {
				String fontName = f.getFontName();
				if (!fontName.equals("SANS_SERIF") && !fontName.equals("MONOSPACE") && !fontName.equals("SERIF")) {
					fonts.add(fontName);
				}
			}
		}
		toolBar.setFontNameList(fonts);

		ArrayList<String> fontSize = new ArrayList<>();
		// Sizes 9 through 100 inclusive, 92 entries, as strings for the drop menu.
		for (int i = 9; i <= 100; i++) {
			fontSize.add(String.valueOf(i));
		}
		toolBar.setFontSizeList(fontSize);
		ColorManager cm = ColorManager.getInstance(activity);
		ArrayList<String> colors = new ArrayList<>();
		List<Map<String, Object>> colorMaps = cm.colors;
		for (int i = 0; i < colorMaps.size(); i++) {
			Map<String, Object> c = colorMaps.get(i);
			// Each color map contributes its "colorValue" entry, cast to String, in ColorManager's
			// list order.
			colors.add((String) c.get("colorValue"));
		}
		toolBar.setFontColorList(colors);
	}


	@Override
	public void onResult(int requestCode, Object... objects) {
		// Every result carries the picked position as an Integer in objects[0]; an empty or null
		// result is ignored.
		if (objects == null || objects.length == 0) {
			return;
		}
		int selected = (Integer) objects[0];
		// Codes match those set in onClick and createView: 1 style, 2 neon, 3 colorful, 5 speed, 7
		// border type, 8 border effect; any other code changes nothing.
		switch (requestCode) {
			case 1:
				Glide.with(activity).load(animationResources.getEffectIcon(selected)).into(animationStyleImage);
				animationTextView.animationText.setEffectType(selected);
				animationTextView.refreshRenderers();
				break;
			case 2:
				// Position 0 is "none": it hides the icon, shows the label and switches neon off
				// while keeping the old background type. Any other position N stores type N - 1,
				// e.g. 3 becomes type 2.
				if (selected == 0) {
					neonBackgroundImage.setVisibility(View.INVISIBLE);
					noNeonLabel.setVisibility(View.VISIBLE);
					animationTextView.animationText.setNeonBackground(false);
				} else {
					neonBackgroundImage.setVisibility(View.VISIBLE);
					noNeonLabel.setVisibility(View.INVISIBLE);
					Glide.with(activity).load(animationResources.getNeonIcon(selected)).into(neonBackgroundImage);
					animationTextView.animationText.setBackgroundType(selected - 1);
					animationTextView.animationText.setNeonBackground(true);
				}
				animationTextView.refreshRenderers();
				break;
			case 3:
				// Same layout as the neon case: 0 turns colorful style off, N stores colorful type
				// N - 1.
				if (selected == 0) {
					colorfulStyleImage.setVisibility(View.INVISIBLE);
					noColorfulLabel.setVisibility(View.VISIBLE);
					animationTextView.animationText.setColorfulStyle(false);
				} else {
					colorfulStyleImage.setVisibility(View.VISIBLE);
					noColorfulLabel.setVisibility(View.INVISIBLE);
					Glide.with(activity).load(animationResources.getColorfulIcon(selected)).into(colorfulStyleImage);
					animationTextView.animationText.setColorfulType(selected - 1);
					animationTextView.animationText.setColorfulStyle(true);
				}
				animationTextView.refreshRenderers();
				break;
			case 5:
				// The list position is mapped back to a SpeedLevel through the adapter, and the
				// adapter's selection is updated so the next list opens on it.
				SpeedLevel level = speedAdapter.getValue(selected);
				speedAdapter.setSelected(level);
				speedText.setText(String.valueOf(level.ordinal() + 1));
				animationTextView.animationText.setEffectSpeed(level);
				animationTextView.refreshRenderers();
				break;
			case 7:
				// Only the preview image is redrawn for this code; no border field is written
				// here.
				borderSettingView.refreshPreview();
				break;
			case 8:
				// The position is taken as a BorderEffect ordinal; the border view stores it on
				// the layout and updates its label.
				BorderEffect effect = BorderEffect.fromOrdinal(selected);
				borderSettingView.setBorderEffect(effect);
				break;

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.animationStyleSetting:
				// The current effect type is passed straight through as the grid's selected
				// position; unlike the neon and colorful rows there is no + 1 offset.
				styleAdapter.setData(animationResources.effectItems, animationTextView.animationText.getEffectType());
				push(buildStyleDialog(R.string.animation_style, 1, styleAdapter, 3));
				break;
			case R.id.neonEffectSetting:
                // Selection is 0 when neon is off, otherwise background type + 1, matching
                // onResult case 2.
                int neonPos =  0;
				if (animationTextView.animationText.isNeonBackground()) {
					neonPos = animationTextView.animationText.getBackgroundType() + 1;
				}
				styleAdapter.setData(animationResources.neonItems, neonPos);
				push(buildStyleDialog(R.string.neon_background_style, 2, styleAdapter, 3));
				break;
			case R.id.colorfulStyleSetting:
                int colorfulPos = 0;
				if (animationTextView.animationText.isColorfulStyle()) {
					colorfulPos = animationTextView.animationText.getColorfulType() + 1;
				}
				styleAdapter.setData(animationResources.colorfulItems, colorfulPos);
				push(buildStyleDialog(R.string.colorful_style, 3, styleAdapter, 3));
				break;
			case R.id.lltSpeedSetting:
				// Opens on the adapter's selected speed, which refreshViews and onResult keep in
				// step with the model.
				push(buildListDialog(R.string.common_speed, 5, speedAdapter, speedAdapter.getSelected().ordinal()));
				break;
			case R.id.lltStopSetting:
				stopTimeDialog.setTitle(activity.getString(R.string.stop_setting));
				// The hold time page uses request code 6 and receives the AnimationTextView itself
				// as its argument.
				stopTimeDialog.setRequestCode(6);
				stopTimeDialog.setShowArgs(animationTextView);
				push(stopTimeDialog);
				stopTimeDialog.setType(0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CustomSwitch cs, boolean isChecked) {
		// Only the hollow switch is registered with this listener.
		if (cs.getId() == R.id.use_hollow_switch) {
			animationTextView.animationText.setHollow(isChecked);
			animationTextView.refreshRenderers();
		}

	}

	/**
	 * Reuses the single list page, recreating it only if it is null, and overwrites title, request
	 * code, adapter and initial index on every call.
	 */
	private OptionListPage buildListDialog(int titleId, int requestCode, BaseAdapter adapter, int index) {
		if (listDialog == null) {
			listDialog = new OptionListPage();
		}
		listDialog.setTitle(activity.getResources().getString(titleId));
		listDialog.setRequestCode(requestCode);
		listDialog.setShowArgs(adapter, index);
		return listDialog;
	}

	/**
	 * Grid counterpart of buildListDialog, with the same reuse and overwrite rules; each call in
	 * this class passes 3 as index.
	 */
	private PageGridPage buildStyleDialog(int titleId, int requestCode, AnimationStyleAdapter adapter, int index) {
		if (styleDialog == null) {
			styleDialog = new PageGridPage();
		}
		styleDialog.setTitle(activity.getResources().getString(titleId));
		styleDialog.setRequestCode(requestCode);
		styleDialog.setShowArgs(adapter, index);
		return styleDialog;
	}



	@Override
	protected int getPageCount() {
		return titles.length;
	}

	@Override
	protected View getPageView(int i) {
		// Index 0 is the text tab, 1 the effect tab, and any other index the border view.
		return i == 0 ? textPage : i == 1 ? effectPage : borderSettingView;
	}

	@Override
	protected CharSequence getPageTitleText(int i, Resources resources) {
		int resId = titles[i];
		return resources.getString(resId);
	}

	@Override
	public void onBorderSettingClick() {
		// The layout's border value string is parsed with Integer.valueOf and passed with the
		// layout; the page reports back under request code 7.
		borderTypeDialog.setShowArgs(borderLayout, Integer.valueOf(borderLayout.getBorderValue()));
		push(borderTypeDialog);
	}

	@Override
	public void onEffectsSettingClick() {
		// Request 8 lists border effects, opening on the current effect's ordinal.
		push(buildListDialog(R.string.effects, 8, borderEffectAdapter, borderLayout.getBorderEffect().ordinal()));
	}


	/* rich text edit tool bar listeners*/
	/**
	 * @param text new value;
	 */
	@Override
	public void onTextChanged2(String text) {
		// Each editor callback does nothing until onEnter has supplied a view with a model;
		// otherwise it writes one model field and redraws.
		if (animationTextView == null) {
			return;
		}
		AnimationText model = animationTextView.getModel();
		if (model == null) {
			return;
		}
		// The whole text string replaces the model content.
		model.setContent(text);
		animationTextView.refreshRenderers();
	}

	/**
	 * @param fontName font name applied to selection area
	 */
	@Override
	public void onFontNameChanged(String fontName) {
		if (animationTextView == null) {
			return;
		}
		AnimationText model = animationTextView.getModel();
		if (model == null) {
			return;
		}
		model.setFontName(fontName);
		animationTextView.refreshRenderers();

	}

	/**
	 * @param value font size applied to selection area, between 9~100;
	 */
	@Override
	public void onFontSizeChanged(int value) {
		if (animationTextView == null) {
			return;
		}
		AnimationText model = animationTextView.getModel();
		if (model == null) {
			return;
		}
		model.setFontSize(value);
		animationTextView.refreshRenderers();

	}

	/**
	 * @param color color value applied to selection area
	 */
	@Override
	public void onColorChanged(int color) {
		if (animationTextView == null) {
			return;
		}
		AnimationText model = animationTextView.getModel();
		if (model == null) {
			return;
		}
		model.setTextColor(color);
		animationTextView.refreshRenderers();

	}

	/**
	 * @param isBold      new bold state, or null to leave it unchanged
	 * @param isItalic    new italic state, or null to leave it unchanged
	 * @param isUnderline new underline state, or null to leave it unchanged
	 */
	@Override
	public void onStyleChanged(Boolean isBold, Boolean isItalic, Boolean isUnderline) {
		if (animationTextView == null) {
			return;
		}
		AnimationText model = animationTextView.getModel();
		if (model == null) {
			return;
		}
		if (isBold != null) {
			model.setBold(isBold);
		}
		if (isItalic != null) {
			model.setItalic(isItalic);
		}
		if (isUnderline != null) {
			model.setUnderline(isUnderline);
		}
		animationTextView.refreshRenderers();
	}
}
