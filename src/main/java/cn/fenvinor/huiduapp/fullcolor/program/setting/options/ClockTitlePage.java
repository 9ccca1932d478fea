/*
 * Edits the fixed title text and its color on a ClockAreaView. Each text change is written
 * straight to the view, while tapping the color row pushes a GridViewPage backed by ColorAdapter.
 * The grid's chosen position comes back through onResult under REQUEST_COLOR_CODE and is turned
 * into a color through the same adapter. clockAreaView is set in onEnter and used by the text
 * listener, the adapter and onResult.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.view.ColorRoundRect;

import cn.fenvinor.view.CustomCircular;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.List;
import java.util.Map;

public class ClockTitlePage extends ChildSettingPage implements
		View.OnClickListener, TextWatcher {
	/**
	 * Tags the grid page's result so onResult can tell it apart.
	 */
	private static final int REQUEST_COLOR_CODE = 0x60;
	private CustomCircular titleColor;
	private EditText mEditText;
	private Context mContext;
	private ClockAreaView clockAreaView;
	// 颜色列表
	private List<Map<String, Object>> mColorList;
	// 颜色
	private int colorViewSize;
	// 颜色
	private ColorAdapter mColorAdapter;

	private GridViewPage mGridViewPage;

	@Override
	public View createView(Context context, ViewGroup parent) {
		this.mContext = context;

		View view = LayoutInflater.from(context).inflate(
				R.layout.view_clock_title, null);
		setContentView(view);

		titleColor = view.findViewById(R.id.titleColor);

		mEditText = view.findViewById(R.id.clockTitle);
		mEditText.addTextChangedListener(this);

		view.findViewById(R.id.lltTitleColorSetting).setOnClickListener(this);

		ColorManager.getInstance(mContext);
		mColorList = ColorManager.colors;

		// Swatch size is derived from half the screen width minus six 20-dip gaps, split five
		// ways; for a 1080 px wide screen where dip2px gives 60, that is (540 - 360) / 5 = 36 px.
		int outerRadius = mContext.getResources().getDisplayMetrics().widthPixels / 2;

		int width = outerRadius
				- DensityUtil.dip2px(context, 20) * 6;
		colorViewSize = width / 5;

		mColorAdapter = new ColorAdapter();
		mGridViewPage = new GridViewPage();
		mGridViewPage.setTitle(mContext.getResources().getString(R.string.color_string));
		mGridViewPage.setShowArgs(mColorAdapter);
		mGridViewPage.setRequestCode(REQUEST_COLOR_CODE);
		mGridViewPage.setShowArgs(mColorAdapter);

		return super.createView(context, parent);
	}

	@Override
	public void onEnter(Object... objects) {
		if (objects != null && objects.length >= 1 && objects[0] != null
				&& objects[0] instanceof ClockAreaView) {
			// Assigned before setText below, because setText fires onTextChanged, which writes to
			// clockAreaView.
			clockAreaView = (ClockAreaView) objects[0];

			mEditText.setText(clockAreaView.getFixedText());
			titleColor.setBackgroundColor(clockAreaView.getFixedTextColor());
		}
	}

	@Override
	public void onClick(View view) {
		// The color row is the only view given this listener, so any click opens the color grid.
		push(mGridViewPage);
	}

	private class ColorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (mColorList == null) ? 0 : mColorList.size();
		}

		@Override
		public Map<String, Object> getItem(int i) {
			return (mColorList == null) ? null : mColorList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			ColorRoundRect arcView;

			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.item_color,
						null);

				arcView = view.findViewById(R.id.colorRoundRect);
				arcView.setLayoutParams(new LinearLayout.LayoutParams(
						colorViewSize, colorViewSize));

				// The tag holds the ColorRoundRect itself rather than a holder object.
				view.setTag(arcView);
			} else {
				arcView = (ColorRoundRect) view.getTag();
			}

			Map<String, Object> item = getItem(i);
			int color = (int) item.get("color");
			int clockViewColor = clockAreaView.getFixedTextColor();

			// The swatch equal to the view's current title color is framed; the else branch clears
			// the frame on recycled rows.
			if (clockViewColor == color) {
				view.setBackgroundResource(R.drawable.color_selector_background);
			} else {
				view.setBackgroundColor(0x00000000);
			}

			arcView.setParams(color, colorViewSize, colorViewSize);

			// Color 0 gets a transparent pattern behind the swatch; other colors remove any
			// background a recycled row kept.
			if (color == 0) {
				arcView.setBackgroundResource(R.drawable.transparent);
			} else {
				arcView.setBackgroundResource(0);
			}

			return view;
		}

	}

	@Override
	public void onResult(int requestCode, Object... objects) {
		if (objects == null || objects.length == 0) {
			return;
		}

		switch (requestCode) {
		case REQUEST_COLOR_CODE:

			if (objects[0] != null) {
				// The result is a grid position, mapped through the adapter so it indexes the same
				// color list the grid displayed.
				int position = (Integer) objects[0];
				int color = (int) mColorAdapter.getItem(position).get("color");

				clockAreaView.setFixedTextColor(color);
			}

			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Every keystroke writes the whole current text, so the view always mirrors the field.
		clockAreaView.setFixedText(charSequence.toString());
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}
}
