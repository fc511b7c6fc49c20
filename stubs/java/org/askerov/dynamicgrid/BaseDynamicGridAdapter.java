// Stand-in for the DynamicGrid library (org.askerov.dynamicgrid), a small working replacement: the
// adapter that holds the grid's items in order and moves one when it is dragged.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context context;
    private int columnCount;
    private final ArrayList<Object> items = new ArrayList<Object>();
    private final HashMap<Object, Integer> idMap = new HashMap<Object, Integer>();
    private int nextId;

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    public void set(List<?> items) {
        this.items.clear();
        this.idMap.clear();
        for (Object item : items) {
            addStableId(item);
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    public void add(Object item) {
        addStableId(item);
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, Object item) {
        addStableId(item);
        items.add(position, item);
        notifyDataSetChanged();
    }

    private void addStableId(Object item) {
        idMap.put(item, nextId++);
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
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        Integer id = idMap.get(items.get(position));
        return id == null ? -1 : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public Context getContext() {
        return context;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    /** Whether the item at this position may be dragged. */
    public boolean canReorder(int position) {
        return true;
    }

    /** Moves the item at originalPosition to newPosition. */
    public void reorderItems(int originalPosition, int newPosition) {
        if (newPosition < getCount()) {
            items.add(newPosition, items.remove(originalPosition));
            notifyDataSetChanged();
        }
    }
}
