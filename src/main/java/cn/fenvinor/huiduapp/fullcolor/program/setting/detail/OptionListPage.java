/*
 * Shows a single-column list filled by a caller-supplied adapter and returns the tapped row's
 * position as its result. It is the list counterpart of ColorGridPage. onEnter installs the
 * adapter from the first argument, optionally scrolls to the index in the second, and sets empty
 * result arguments until a row is tapped.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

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

/**
 * 选项列表页面
 */
public class OptionListPage extends ChildSettingPage implements View.OnTouchListener, AdapterView.OnItemClickListener {
    private ListView listView;

    @Override
    public View createView(Context context, ViewGroup parent) {
        listView = new ListView(context);
        setContentView(listView);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // One-pixel dividers are drawn in the list border color.
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.listview_border)));
        listView.setDividerHeight(1);
        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... args) {
        if (args == null || args[0] == null || !(args[0] instanceof BaseAdapter)) {
            return;
        }

        listView.setAdapter((BaseAdapter) args[0]);
        if (args.length >= 2 && args[1] != null) {
            listView.setSelection((Integer) args[1]);
        }
        setResultArgs();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for two or more pointers consumes multi-finger touches, so they neither
        // scroll nor select.
        return event.getPointerCount() >= 2;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setResultArgs(position);
        pop();
    }
}
