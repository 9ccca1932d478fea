/*
 * Shows a caller-supplied BaseAdapter in a full-page ListView, returns the tapped row's position
 * as the page result, then pops itself. The arguments are the adapter first and an optional
 * Integer row to scroll to.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;

public class ListViewPage extends ChildSettingPage implements AdapterView.OnItemClickListener, View.OnTouchListener {
	
	private ListView mListView;
	
	@Override
	public View createView(Context context, ViewGroup container) {
		mListView = new ListView(context);
		setContentView(mListView);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(this);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.listview_border)));
		mListView.setDividerHeight(1);
		return super.createView(context, container);
	}
	
	@Override
	public void onEnter(Object... params) {
		if (params != null && params[0]!=null && params[0] instanceof BaseAdapter) {
			mListView.setAdapter((BaseAdapter)params[0]);
			
			if(params.length>=2 && params[1] != null)
				mListView.setSelection((Integer) params[1]);
			
			// Sets a result with no values before any row is picked; TextStylePage.onResult
			// returns early on an empty result.
			setResultArgs();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes touches with two or more pointers, so multi-finger gestures
		// neither scroll nor select rows.
		return event.getPointerCount() >= 2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result is the position, not the item; callers map it back through their own adapter.
		setResultArgs(position);
		pop();
	}

}
