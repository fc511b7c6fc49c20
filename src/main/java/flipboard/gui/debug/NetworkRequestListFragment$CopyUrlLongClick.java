/*
 * Long-press handler for the debug request list. It finds the entry at the pressed position in the
 * list it was built with, copies that entry's URL to the clipboard and confirms with a short
 * toast.
 */
package flipboard.gui.debug;

import android.view.View;
import android.widget.AdapterView;

import flipboard.gui.FLToast;
import flipboard.model.RequestLogEntry;
import flipboard.util.SharedAndroidUtil;

import java.util.List;

class NetworkRequestListFragment$CopyUrlLongClick implements AdapterView.OnItemLongClickListener {
    final NetworkRequestListFragment fragment;
    final List entries;

    NetworkRequestListFragment$CopyUrlLongClick(NetworkRequestListFragment fragment, List list) {
        this.fragment = fragment;
        this.entries = list;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RequestLogEntry entry = (RequestLogEntry) entries.get(position);
        SharedAndroidUtil.copyToClipboard(fragment.getActivity(), entry.url);
        FLToast.makeText(fragment.getActivity(), "URL copied to clipboard.", FLToast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
