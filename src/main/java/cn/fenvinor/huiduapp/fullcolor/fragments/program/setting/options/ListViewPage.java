/*
 * Shows a single-column list of choices in a child setting page and reports the tapped position.
 * onInitView needs a BaseAdapter as its first argument, takes an optional starting selection
 * second and calls setResults() with no argument. A tap calls setResults(position) and then exits
 * the page.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.ChildSettingPage;

public class ListViewPage extends ChildSettingPage implements AdapterView.OnItemClickListener {
    private ListView mListView;
    @Override
    public View onCreateView(Context context, ViewGroup rootView) {
        mListView = new ListView(context);
        setContentView(mListView);
        mListView.setOnItemClickListener(this);
        return super.onCreateView(context, rootView);
    }

    @Override
    public void onInitView(Object... params) {
        // Arguments that do not start with a BaseAdapter are ignored. A non-null second argument
        // has to be an Integer for the int cast.
        if ((params != null) && (params[0] != null) && (params[0] instanceof BaseAdapter)) {
            mListView.setAdapter((BaseAdapter) params[0]);
            if ((params.length >= 2) && (params[1] != null)) {
                mListView.setSelection((int) params[1]);
            }
            setResults();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResults(position);
        this.exit();
    }
}
