/*
 * Item click handler for the debug request list. It puts the tapped entry into a new detail
 * fragment and swaps that fragment into the drawer layout container. The transaction goes on the
 * back stack, so Back returns to the list.
 */
package flipboard.gui.debug;

import android.view.View;
import android.widget.AdapterView;

import flipboard.app.R;
import flipboard.model.RequestLogEntry;

import java.util.List;

class NetworkRequestListFragment$EntryClick implements AdapterView.OnItemClickListener {
    final NetworkRequestListFragment fragment;
    final List entries;

    NetworkRequestListFragment$EntryClick(NetworkRequestListFragment fragment, List list) {
        this.fragment = fragment;
        this.entries = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter displays.
        RequestLogEntry entry = (RequestLogEntry) entries.get(position);
        NetworkRequestFragment entryFragment = new NetworkRequestFragment();
        entryFragment.entry = entry;
        fragment.getFragmentManager().beginTransaction()
                .replace(R.id.drawer_layout, entryFragment)
                .addToBackStack("single log entry")
                .commit();
    }
}
