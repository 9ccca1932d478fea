/*
 * Shows an adapter supplied by the caller as a five-column grid and returns the tapped position.
 * onEnter takes the adapter and an optional start index. A tap sets the position as the result and
 * pops the page, and the calling pages read it as results[0] in onResult. Touches with more than
 * one finger are consumed.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import com.fenvinor.applibs.common.DensityUtil;

public class GridViewPage extends ChildSettingPage implements AdapterView.OnItemClickListener, View.OnTouchListener {

    private GridView mGridView;

    @Override
    public View createView(Context context, ViewGroup root) {
        mGridView = new GridView(context);
        setContentView(mGridView);
        ViewGroup.MarginLayoutParams marginLayoutParams =
                new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                        ViewGroup.MarginLayoutParams.MATCH_PARENT);
        // The same 10dp margin is applied on all four sides.
        int gridViewMargin = DensityUtil.dip2px(context, 10F);
        marginLayoutParams.leftMargin = gridViewMargin;
        marginLayoutParams.topMargin = gridViewMargin;
        marginLayoutParams.rightMargin = gridViewMargin;
        marginLayoutParams.bottomMargin = gridViewMargin;
        mGridView.setNumColumns(5);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnTouchListener(this);
        mGridView.setLayoutParams(marginLayoutParams);
        return super.createView(context, root);
    }

    @Override
    public void onEnter(Object... arguments) {
        // Only a BaseAdapter first argument is used; a second argument, when present, is the index
        // to scroll to.
        if (arguments != null && arguments[0] != null && arguments[0] instanceof BaseAdapter) {
            BaseAdapter adapter = (BaseAdapter) arguments[0];
            mGridView.setAdapter(adapter);
            if (arguments.length >= 2 && arguments[1] != null) {
                mGridView.setSelection((Integer) arguments[1]);
            }
            // Sets the result with no values on entry, before any tap.
            setResultArgs();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result is set before pop so it is in place when the page closes.
        setResultArgs(position);
        pop();
    }

    // Consume multi-touch gestures
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes events with two or more pointers; single-finger events return
        // false, so scrolling and item taps work as usual.
        int pointerCount = event.getPointerCount();
        if (pointerCount >= 2) {
            return true;
        }
        return false;
    }


}
