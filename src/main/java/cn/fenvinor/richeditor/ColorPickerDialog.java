/*
 * Shows a grid of color swatches in an AlertDialog and reports the picked color through
 * OnColorChangedListener. The constructor converts sizes from dp to px and calls init. init picks
 * ColorManager's full or simple palette, filters it by color and gray level into mColors, builds a
 * five-column GridView backed by ColorAdapter and shows the dialog at once. Tapping a swatch only
 * updates mNewColor and redraws the highlight; the listener fires only when the positive button is
 * pressed. mColors is shared by the adapter, the click handler and setShowColorLess, so every
 * change to it must be followed by notifyDataSetChanged.
 */
package cn.fenvinor.richeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.fenvinor.view.ColorRoundRect;
import com.fenvinor.applibs.common.util.ColorManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ColorPickerDialog extends AlertDialog {
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private ColorManager mColorManager;
	// 可选颜色集合
	private List<Map<String, Object>> mColors;
	private List<Map<String, Object>> mAllColors;
	private OnColorChangedListener mOnColorChangedListener;
	private Context mContext;
	private String mTitle;
	private int mOldColor;
	/**
	 * Starts equal to the old color, so the current color is highlighted when the grid first
	 * draws; each swatch tap updates it.
	 */
	private int mNewColor;
	private int mWidthAndHeight;
	private int mPadding;
	private int mSpacing;
	private BaseAdapter mBaseAdapter;
	private int mColorLevel;
	private int mGrayLevel;
	private int mWindowWidth;

	public ColorPickerDialog(Context context, int oldColor, int colorLevel, int grayLevel) {
		super(context);
		mOldColor = oldColor;
		mNewColor = oldColor;
		mContext = context;
		mColorLevel = colorLevel;
		mGrayLevel = grayLevel;
		float density = context.getResources().getDisplayMetrics().density;
		//dp转px（转为为double存在误差，需要加上0.5）
		mWidthAndHeight = (int) (36 * density + 0.5);
		mPadding = (int) (5 * density + 0.5);
		mSpacing = (int) (10 * density + 0.5);
		mWindowWidth = (int) (343 * density + 0.5);
		// init shows the dialog, so constructing the object displays it, and later setters act on
		// an already-built grid.
		init();
	}

	/** 设置对话框的标题 **/
	public void setDialogTitle(String title) {
		mTitle = title;
		setTitle(mTitle);
	}

	/** 设置旧颜色值 **/
	public void setOldColor(int color) {
		// Only stores the value; the highlight follows mNewColor, which this does not change.
		this.mOldColor = color;
	}

	/**
	 * Only stores the level; mColors was already filtered in init during construction, so the
	 * visible grid does not change.
	 */
	public void setColorLevel(int colorLevel) {
		this.mColorLevel = colorLevel;
	}

	public void setgrayLevel(int grayLevel) {
		this.mGrayLevel = grayLevel;
	}

	/**
	 * 设置是否显示无颜色
	 * 
	 * @param isShowColorLess
	 *            :true显示，false不显示
	 */
	public void setShowColorLess(boolean isShowColorLess) {
		// Appends a swatch with color 0 (fully transparent) at the end; calling with true twice
		// adds two such entries.
		if (isShowColorLess) {
			Map<String, Object> hashtable = new Hashtable<String, Object>();
			hashtable.put("color_value", "#00000000");
			hashtable.put("color", 0);
			mColors.add(hashtable);
		} else {
			// Removes every entry whose color is 0 through the iterator, so removal inside the
			// loop does not throw ConcurrentModificationException.
			Iterator<Map<String, Object>> iterator = mColors.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> map = iterator.next();
				int color = (Integer) map.get("color");
				if (color == 0) {
					iterator.remove();
				}
			}
		}
		mBaseAdapter.notifyDataSetChanged();
	}

	/** 获取新颜色值 **/
	public int getNewColor() {
		return mNewColor;
	}

	/** 获取新颜色值（格式如：#ff000000） **/
	public String getNewColorValue() {
		// Masks off alpha and forces ff: 0x80FF0000 becomes 0xFF0000 and prints as #ffff0000, and
		// a transparent 0 yields #ff000000.
		return String.format("#ff%06x", (mNewColor & 0xFFFFFF));
	}

	/** 设置颜色改变事件监听器 **/
	public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
		mOnColorChangedListener = onColorChangedListener;
	}

	/** 初始化相关值 **/
	private void init() {
		mColorManager = ColorManager.getInstance(mContext);
		// 如果为官方调色板全部值
		if (mColorLevel == 2 && mGrayLevel == 8) {
			mAllColors = mColorManager.colors;
		} else {
			mAllColors = mColorManager.simpleColors;
		}
		// 默认显示符合检测的颜色
		mColors = getContentColors(mAllColors, mColorLevel, mGrayLevel);

		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		contentView.setPadding(mPadding, mPadding, mPadding, mPadding);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(Color.TRANSPARENT);

		// 设置内容
		GridView gridView = new GridView(mContext);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(5);
		gridView.setVerticalSpacing(mSpacing);
		this.mBaseAdapter = new ColorAdapter();
		gridView.setAdapter(mBaseAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener());
		contentView.addView(gridView);
		// 添加进去
		this.setView(contentView);
		// mTitle is still null here because init runs from the constructor before setDialogTitle
		// can be called, so the default resource title is set first.
		if (mTitle == null || "".equals(mTitle))
			mTitle = mContext.getResources().getString(R.string.color_select);
		setTitle(mTitle);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Receives mNewColor, which still equals the old color if no swatch was tapped.
				if (mOnColorChangedListener != null) {
					mOnColorChangedListener.onColorChanged(mNewColor);
				}
				dismiss();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// show() must come before the window width is set and before getButton, which returns the
		// buttons only after the dialog has been shown.
		show();
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.width = mWindowWidth;
		getWindow().setAttributes(attr);
		// 设置按钮的大小写
		getButton(DialogInterface.BUTTON_POSITIVE).setTransformationMethod(null);
		getButton(DialogInterface.BUTTON_NEGATIVE).setTransformationMethod(null);
	}

	/** 提取符合条件的颜色值集合 **/
	private List<Map<String, Object>> getContentColors(List<Map<String, Object>> allColors, int colorLevel, int grayLevel) {
		List<Map<String, Object>> colorList = new ArrayList<Map<String, Object>>();
		if (allColors != null && allColors.size() > 0) {
			for (Map<String, Object> hashMap : allColors) {
				int colorlevel = (Integer) hashMap.get("colorlevel");
				int graylevel = (Integer) hashMap.get("graylevel");
				if (colorLevel >= colorlevel && grayLevel >= graylevel) {
					colorList.add(hashMap);
				}
			}
		}
		// If nothing passes the filter, falls back to black and white so the grid is never empty.
		if (colorList.size() <= 0) {
			Map<String, Object> hashtable = new Hashtable<String, Object>();
			hashtable.put("colorvalue", "#000000");
			hashtable.put("color", 0xFF000000);
			colorList.add(hashtable);
			Map<String, Object> hashtable1 = new Hashtable<String, Object>();
			hashtable1.put("colorvalue", "#ffffff");
			hashtable1.put("color", 0xFFffffff);
			colorList.add(hashtable1);
		}
		return colorList;
	}
	
	/** 延时切换软键盘 **/
	private void showSoftInput() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
            	InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

	private class OnItemClickListener implements AdapterView.OnItemClickListener {

		private GridView mGridView;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mColors directly, matching the adapter's getItem.
			Map<String, Object> hashtable = mColors.get(position);
			mNewColor = (Integer) hashtable.get("color");
			// Redraws all cells so the highlight moves to the tapped swatch.
			mBaseAdapter.notifyDataSetChanged();
		}

	}

	private class ColorAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public ColorAdapter() {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mColors.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mColors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout linearLayout;
			ColorRoundRect txtColor;
			// 创建显示区域
			if (convertView == null) {
				linearLayout = new LinearLayout(mContext);
				linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setPadding(mPadding, mPadding, mPadding, mPadding);

				txtColor = new ColorRoundRect(mContext);
				txtColor.setLayoutParams(new AbsListView.LayoutParams(mWidthAndHeight, mWidthAndHeight));
				linearLayout.addView(txtColor);
			} else {
				linearLayout = (LinearLayout) convertView;
				txtColor = (ColorRoundRect) linearLayout.getChildAt(0);
			}

			// 判断下显示区域的背景以做选中指示
			int color = (Integer) getItem(position).get("color");
			// Matches by value, not by position, so every swatch whose color equals mNewColor is
			// marked.
			if (mNewColor == color) {
				linearLayout.setBackgroundResource(R.drawable.color_selector_background);
			} else {
				linearLayout.setBackgroundColor(Color.TRANSPARENT);
			}

			txtColor.setParams(color, mWidthAndHeight, mWidthAndHeight);
			// 如果为无颜色设置背景
			if (color == 0) {
				txtColor.setBackgroundResource(R.drawable.transparent);
			} else {
				txtColor.setBackgroundResource(0);
			}
			return linearLayout;
		}
	}
}
