/*
 * Base list adapter over a list of explorer items; count, item and id come straight from the list,
 * and subclasses build the rows.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

class JsonExplorerActivity$GenericListAdapter<E> extends BaseAdapter {
    JsonExplorerActivity activity;
    List<E> items;

    public JsonExplorerActivity$GenericListAdapter(JsonExplorerActivity activity, List<E> items) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
        // list is kept as passed.
        this.items = items == null ? new ArrayList<E>() : items;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public E getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
