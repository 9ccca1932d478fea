/*
 * Shows a five-column grid of choices inside a child setting page and reports which one is tapped.
 * onCreateView builds the grid and has to run before onInitView. onInitView attaches the caller's
 * BaseAdapter, optionally selects a starting index and calls setResults() with no position. A tap
 * then calls setResults(position) and exits the page.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.ChildSettingPage;
import cn.fenvinor.huiduapp.util.Tools;

public class GridViewPage extends ChildSettingPage implements AdapterView.OnItemClickListener {
    private GridView mGridView;
    @Override
    public View onCreateView(Context context, ViewGroup rootView) {
        mGridView = new GridView(context);
        setContentView(mGridView);
        // The grid fills its parent, with the same margin on all four sides, computed by
        // Tools.dipToPx from 10.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
        int margin = Tools.dipToPx(context, 10);
        params.leftMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        mGridView.setNumColumns(5);
        mGridView.setOnItemClickListener(this);
        mGridView.setLayoutParams(params);
        return super.onCreateView(context, rootView);
    }

    @Override
    public void onInitView(Object... params) {
        // Nothing happens unless the first argument is a BaseAdapter. The optional second argument
        // is the initial selection and has to be an Integer for the int cast to succeed.
        if ((params != null) && (params[0] != null) && (params[0] instanceof BaseAdapter)) {
            mGridView.setAdapter((BaseAdapter) params[0]);
            if ((params.length >= 2) && (params[1] != null)) {
                mGridView.setSelection((int) params[1]);
            }
            setResults();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is handed to setResults before exit() closes the page.
        setResults(position);
        this.exit();
    }
}
