/*
 * Shows an AlertDialog listing every font known to TypefaceManager, with the currently selected
 * font moved to the top and given a distinct background. Only the two-argument constructor builds
 * the content: init() loads and reorders the font list first, then adds one clickable row per font
 * inside a fixed-height scroll view. Tapping a row looks up the Typeface by the row's name and
 * passes the name and typeface to the registered OnFacetypeChanged callback, then dismisses the
 * dialog.
 */
package cn.fenvinor.richeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 字体设置对话框.
 *
 */
public class TypefacePickerDialog extends AlertDialog {
	/**
	 * Scrollable area of fixed height that holds mContentLayout and sits inside mLinearLayout, the
	 * root view given to setView.
	 */
	private ScrollView mScrollView;
	private LinearLayout mLinearLayout;
	private LinearLayout mContentLayout;
	private Context mContext;

	/**
	 * Name of the currently selected font; rows whose map contains this key are moved first and
	 * highlighted.
	 */
	private String mFaceName;
	/**
	 * Each map is keyed by font name; only the first key of each map is read, and it becomes the
	 * row's label and click value.
	 */
	private List<Map<String, Typeface>> mFonts;
	private TypefaceManager mTypafaceManager;
	private OnFacetypeChanged mOnFacetypeChanged;

	/**
	 * Does not call init(), so a dialog built this way has no rows, title or content view.
	 */
	protected TypefacePickerDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Builds the whole view at once; fontName decides which row is moved to the top and
	 * highlighted.
	 */
	protected TypefacePickerDialog(Context context, String fontName) {
		super(context);
		mContext = context;
		mFaceName = fontName;
		init();
	}

	/**
	 * Read only when a row is clicked, so it can be set any time before the dialog is used; if it
	 * is null, a click only dismisses.
	 */
	public void setOnFacetypeChanged(OnFacetypeChanged onFacetypeChanged) {
		mOnFacetypeChanged = onFacetypeChanged;
	}

	private void init() {
		// 获取所有字体
		mTypafaceManager = TypefaceManager.getInstance(mContext);
		// Must run before the row loop, which iterates the reordered mFonts.
		loadFonts();
		// 对话框主布局
		mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mLinearLayout.setLayoutParams(params);
		mLinearLayout.setGravity(Gravity.CENTER);
		// 滚动视图
		mScrollView = new ScrollView(mContext);
		// The list area is held at 400 px tall however many fonts there are, so longer lists
		// scroll.
		LayoutParams scrollParams = new LayoutParams(
				LayoutParams.FILL_PARENT, 400);
		mScrollView.setLayoutParams(scrollParams);
		// 滚动视图的linearLayout --mContentLayout
		mContentLayout = new LinearLayout(mContext);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams SVParmes = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContentLayout.setLayoutParams(SVParmes);
		// 创建内容视图
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, 80);
		// Builds one 80 px row per font map, all sharing the same LayoutParams instance.
		for (int i = 0; i < mFonts.size(); i++) {
			LinearLayout subLinearLayout = new LinearLayout(mContext);
			subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			subLinearLayout.setLayoutParams(layoutParams);
			subLinearLayout.setBackgroundResource(R.drawable.facetype_selector);
			// Replaces the selector background set just above; after loadFonts the match is
			// normally row 0.
			if (mFonts.get(i).containsKey(mFaceName)) {// 当前选中字体背景
				subLinearLayout
						.setBackgroundResource(R.drawable.facetype_bottom_line_current);
			}
			subLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
			subLinearLayout.setPadding(10, 0, 0, 0);
			subLinearLayout.setClickable(true);

			// The label is whichever key the map's key set yields first.
			String fontName = String.valueOf(mFonts.get(i).keySet().toArray()[0]);
			// Only the name is captured; the Typeface is looked up when the row is clicked.
			subLinearLayout.setOnClickListener(new OnItemClickListener(fontName));
			// 添加字体名称
			TextView faceNameText = new TextView(mContext);
			faceNameText.setText(fontName);
			subLinearLayout.addView(faceNameText);
			mContentLayout.addView(subLinearLayout);
		}
		mScrollView.addView(mContentLayout);
		mLinearLayout.addView(mScrollView);
		setView(mLinearLayout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setTitle(R.string.fontsize);
		setTitle(mContext.getResources().getString(R.string.face_type));
		// 取消事件
		OnCancelListener listener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		};

		setOnCancelListener(listener);
	}

	/**
	 * 取出现有的所有字体,并将现在选中字体放在第一位.
	 */
	private void loadFonts() {
		// 获取字体
		mFonts = new ArrayList<Map<String, Typeface>>();
		// mFonts now refers to the manager's own allFonts list, so the reordering below changes
		// that shared list, not a private copy.
		mFonts = mTypafaceManager.allFonts;
		for (int i = 0; i < mFonts.size(); i++) {
			if (mFonts.get(i).containsKey(mFaceName)) {
				Map<String, Typeface> item = mFonts.get(i);
				// Removing then inserting at 0 shifts earlier items down by one, e.g. [A, B, C]
				// with C selected becomes [C, A, B]; break stops after the first match, and if
				// nothing matches the order is unchanged.
				mFonts.remove(i);
				mFonts.add(0, item);
				break;
			}
		}
	}

	/**
	 * 显示软键盘.
	 */
	private void showSoftInput() {
		// Toggles the soft keyboard 100 ms later on the Timer's background thread rather than
		// immediately.
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
		timer.schedule(timerTask, 100);
	}

	/**
	 * 条目点击事件.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		/**
		 * Font name bound to this row when the row is built.
		 */
		private String mSelectFaceName;
		private Typeface mTypeface;

		public OnItemClickListener(String faceName) {
			mSelectFaceName = faceName;
		}

		@Override
		public void onClick(View v) {
			if (mOnFacetypeChanged != null) {
				// The typeface is fetched only when a callback exists to receive it.
				mTypeface = mTypafaceManager.getTypefaceByFamilyName(
						mSelectFaceName, mContext);
				mOnFacetypeChanged.changed(mSelectFaceName, mTypeface);
			}

			// Runs whether or not a callback is registered, so every click closes the dialog.
			dismiss();
		}
	}

	public interface OnFacetypeChanged {
		public void changed(String fontName, Typeface typeface);
	}
}
