/*
 * Shows a centered grid of color swatches taken from the shared simple-color table, keeping only
 * entries whose color and gray levels fit the limits given to the constructor. The constructor
 * stores the starting color as both the old and the new selection, then builds the whole view once
 * through initView. The adapter outlines whichever swatch equals the current new color. A tap or a
 * call to setColor changes that color and refreshes the grid, but only a tap calls the listener.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenvinor.applibs.common.util.ColorManager;
import cn.fenvinor.view.ColorRoundRect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClockColorListView extends LinearLayout {
	private Context mContext;
	private View mContentView;
	private int mMarginWidth;
	private int mWidthAndHeight;
	private int mSpacing;
	private OnColorChangedListener mOnColorChangedListener;
	private BaseAdapter mColorAdapter;
	private int mWindowWidth;
	private List<Map<String, Object>> mColorList;
	private int mNewColor, mOldColor;
	/**
	 * Upper limits: a table entry is kept only if both its "colorlevel" and "graylevel" are at or
	 * below these.
	 */
	private int mColorLevel, mGrayLevel;
	
	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}
	
	public void setOnColorChangedListener(
			OnColorChangedListener onColorChangedListener) {
		this.mOnColorChangedListener = onColorChangedListener;
	}
	
	/**
	 * Unlike a tap, this only moves the highlight and never calls the listener; the adapter
	 * already exists once the constructor has returned.
	 */
	public void setColor(int color) {
		mNewColor = color;
		if(mColorAdapter != null) {
			mColorAdapter.notifyDataSetChanged();
		}
	}

	public ClockColorListView(Context context, int oldColor, int colorLevel, int grayLevel) {
		super(context);
		mContext = context;
		mOldColor = oldColor;
		mNewColor = oldColor;
		mColorLevel = colorLevel;
		mGrayLevel = grayLevel;
		initView();
	}
	
	private void initView() {
		// Sizes given in dp are turned into pixels and rounded by adding 0.5 before truncating; at
		// density 2.0, 5 gives 10, 36 gives 72 and 10 gives 20.
		float density = mContext.getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowWidth = wm.getDefaultDisplay().getWidth();
		mMarginWidth = (int) (5 * density + 0.5);
		mWidthAndHeight = (int) (36 * density + 0.5);
		mSpacing = (int) (10 * density + 0.5);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mContentView = inflater.inflate(R.layout.clock_color_list, null);
		// The return value is ignored; the call is made only for its effect, before the static
		// simpleColors list is read.
		ColorManager.getInstance(mContext);
		final List<Map<String, Object>> colorList = ColorManager.simpleColors;
		mColorList = new ArrayList<Map<String, Object>>();
		// Every map must hold Integer values under "colorlevel" and "graylevel"; a missing key
		// unboxes null and throws NullPointerException. With limits 2 and 1, an entry with levels
		// 2 and 0 is kept, but one with levels 3 and 0 is dropped.
		for (Map<String, Object> map : colorList) {
        	int colorLevel = (Integer) map.get("colorlevel");
            int grayLevel = (Integer) map.get("graylevel");
            if (colorLevel <= mColorLevel && grayLevel <= mGrayLevel) {
            	mColorList.add(map);
            }
		}

		final GridView ItemList = (GridView) mContentView.findViewById(R.id.clockColors);
		ItemList.setVerticalSpacing(mSpacing);
		ItemList.setGravity(Gravity.CENTER);
		mColorAdapter = new ColorAdapter();
		ItemList.setAdapter(mColorAdapter);
		ItemList.setOnItemClickListener(new OnItemClickListener());
		
		setGravity(Gravity.CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mContentView);
	}
	
	private class ColorAdapter extends BaseAdapter {

		public ColorAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mColorList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mColorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view = null;
			ColorRoundRect txtColor = null;
			// A recycled view was built by the first branch, so its child at index 0 is always the
			// swatch.
			if(null == convertView) {
				view = new LinearLayout(mContext);
				view.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				view.setPadding(mMarginWidth, mMarginWidth, mMarginWidth, 
						mMarginWidth);
				view.setGravity(Gravity.CENTER);
				txtColor = new ColorRoundRect(mContext);
				txtColor.setLayoutParams(new AbsListView.LayoutParams(
						mWidthAndHeight, mWidthAndHeight));
				view.addView(txtColor);
			} else {
				view = (LinearLayout)convertView;
				txtColor = (ColorRoundRect) view.getChildAt(0);
			}
			// The highlight uses an exact int match, so a color absent from the filtered list
			// leaves no swatch outlined.
			int color = (Integer)getItem(position).get("color");
			if(mNewColor == color) {
				view.setBackgroundResource(R.drawable.color_selector_background);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			txtColor.setParams(color, mWidthAndHeight, mWidthAndHeight);
			// A transparent swatch gets the transparent drawable as its background; any other
			// color resets it to 0 so a recycled view loses that background.
			if (color == Color.TRANSPARENT) {
				txtColor.setBackgroundResource(R.drawable.transparent);
			} else {
				txtColor.setBackgroundResource(0);
			}
			return view;
		}
		
	};
	
	private class OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes the filtered list, the same list the adapter shows.
			Map<String, Object> selMap = mColorList.get(position);
			mNewColor = (Integer) selMap.get("color");
			mColorAdapter.notifyDataSetChanged();
			if (mOnColorChangedListener != null) {
				mOnColorChangedListener.onColorChanged(mNewColor);
			}
		}
	}
}
