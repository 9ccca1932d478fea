/*
 * Fills one page of a grid with exactly 15 cells, numbering the first count of them and leaving
 * the rest as empty placeholders. set switches the page and count, and refreshes the grid only
 * when one of them changes.
 */
package cn.fenvinor.jumtop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.askerov.dynamicgrid.R;

public class IndexAdapter extends BaseAdapter {
    private int pageIndex;
    private int count;
    private Context context;

    /**
     * Leaves pageIndex and count at 0, so every cell is empty until set is called.
     */
    public IndexAdapter(Context context) {
        this.context = context;
    }
    public IndexAdapter(int pageIndex, int count, Context context) {
        this.pageIndex = pageIndex;
        this.count = count;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The size never changes, so a short page is padded with empty cells and a count above 15
        // shows only 15.
        return 15;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(position < count) {
            // convertView is ignored, so every call inflates a fresh view.
            view = View.inflate(context, R.layout.text_index, null);
            TextView textView = (TextView) view.findViewById(R.id.grid_index);
            // Numbers run on across pages: with pageIndex 2, position 0 shows 2 * 15 + 0 + 1 = 31.
            textView.setText(String.valueOf(pageIndex * 15 + position + 1));
        }
        else
            view = View.inflate(context, R.layout.empty_grid_item, null);

        return view;
    }

    public void set(int pageIndex, int count) {
        // Unchanged values return early, so the grid is not rebuilt needlessly.
        if(this.pageIndex == pageIndex && this.count == count)
            return;
        this.pageIndex = pageIndex;
        this.count = count;
        notifyDataSetChanged();
    }
}
