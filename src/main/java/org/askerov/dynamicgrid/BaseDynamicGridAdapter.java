package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter of the draggable program grids: a list of items shown in columnCount columns, which the
 * grid reorders, adds to and removes from while an item is dragged. Each item keeps its id while
 * it moves.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    private final HashMap<Object, Integer> ids = new HashMap<>();
    private int nextId;
    private int columnCount;

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this(context, columnCount);
        for (Object item : items) {
            add(item);
        }
    }

    public Context getContext() {
        return context;
    }

    public List<Object> getItems() {
        return items;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Integer id = ids.get(items.get(position));
        return id == null ? position : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void add(Object item) {
        add(items.size(), item);
    }

    public void add(int position, Object item) {
        if (!ids.containsKey(item)) {
            ids.put(item, nextId++);
        }
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /** Removes the item at position (an int is an index here, not an item). */
    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }
}
