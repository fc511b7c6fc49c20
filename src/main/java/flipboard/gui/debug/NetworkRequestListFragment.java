/*
 * Lists logged network requests from the shared NetworkManager, newest first. The API log is shown
 * at first, and the options menu switches between it and the other-request log. Each load copies
 * and reverses the chosen log. It then installs a new adapter, a click listener and a long-click
 * listener, all built on that one copy.
 */
package flipboard.gui.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.RequestLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkRequestListFragment extends FlipboardFragment {

    private ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        listView = (ListView) View.inflate(context, R.layout.debug_network_list_fragment, null);
        // The API request log is the default on each view creation, whichever log was picked
        // before.
        loadEntries(NetworkManager.sharedInstance.apiRequestLog);
        // Without this, onCreateOptionsMenu is not called and the log switch never appears.
        setHasOptionsMenu(true);
        return listView;
    }

    private void loadEntries(List<RequestLogEntry> entries) {
        // Newest entries first
        List entriesCopy = new ArrayList<>(entries);
        // Reversing the copy leaves the manager's own log in its order; for example, a log of [a,
        // b, c] shows as c, b, a, and position 0 is c. Requests logged later only appear after
        // another load.
        Collections.reverse(entriesCopy);

        NetworkRequestListFragment$EntryAdapter adapter = new NetworkRequestListFragment$EntryAdapter(this, entriesCopy);
        this.listView.setAdapter(adapter);

        // The adapter and both listeners get the same reversed list, so a clicked position names
        // the same entry the row displays.
        this.listView.setOnItemClickListener(new NetworkRequestListFragment$EntryClick(this, entriesCopy));
        this.listView.setOnItemLongClickListener(new NetworkRequestListFragment$CopyUrlLongClick(this, entriesCopy));
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.debug_network_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.debug_action_apirequests:
                loadEntries(NetworkManager.sharedInstance.apiRequestLog);
                break;
            case R.id.debug_action_otherrequests:
                loadEntries(NetworkManager.sharedInstance.otherRequestLog);
                break;
        }
        // True is returned for every item, including ids not handled above, so each selection
        // counts as consumed.
        return true;
    }
}
