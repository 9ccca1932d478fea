/*
 * Shows a five-column grid filled by a caller-supplied adapter and returns the tapped cell's
 * position as its result. createView builds the grid with equal margins on every side. onEnter
 * installs the adapter from the first argument, optionally scrolls to the index in the second, and
 * sets empty result arguments until a cell is tapped.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import com.fenvinor.applibs.common.DensityUtil;

/**
 * 颜色选择页面
 */
public class ColorGridPage extends ChildSettingPage implements View.OnTouchListener, AdapterView.OnItemClickListener {

    private GridView gridView;

    @Override
    public View createView(Context context, ViewGroup parent) {
        gridView = new GridView(context);
        setContentView(gridView);

        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        int padding = DensityUtil.dip2px(context, 10);
        param.leftMargin = padding;
        param.topMargin = padding;
        param.rightMargin = padding;
        param.bottomMargin = padding;
        gridView.setNumColumns(5);

        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(this);
        gridView.setLayoutParams(param);
        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... args) {
        // Without a BaseAdapter as the first argument, the page keeps whatever adapter it had and
        // leaves the result arguments untouched.
        if (args == null || args[0] == null || !(args[0] instanceof BaseAdapter)) {
            return;
        }

        gridView.setAdapter((BaseAdapter) args[0]);
        if (args.length >= 2 && args[1] != null) {
            gridView.setSelection((Integer) args[1]);
        }
        setResultArgs();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for two or more pointers consumes multi-finger touches, so the grid
        // ignores them.
        return event.getPointerCount() >= 2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result is the raw adapter position. The caller maps it back to its own data, as
        // FixedTextPage.applyColor does with a bounds check.
        setResultArgs(position);
        pop();
    }
}
