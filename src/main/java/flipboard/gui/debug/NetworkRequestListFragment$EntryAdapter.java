/*
 * Adapter for the debug request log that shows each entry of the shared list as a row holding its
 * URL and a relative start time. Rows use a view holder: a new row is inflated and tagged with its
 * holder once, and recycled rows read that holder back from the tag instead of searching the
 * layout again.
 */
package flipboard.gui.debug;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.model.RequestLogEntry;
import flipboard.util.JavaUtil;

import java.util.List;

class NetworkRequestListFragment$EntryAdapter extends BaseAdapter {
    final NetworkRequestListFragment fragment;
    final List entries;

    NetworkRequestListFragment$EntryAdapter(NetworkRequestListFragment fragment, List list) {
        this.fragment = fragment;
        this.entries = list;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    private RequestLogEntry getEntry(int position) {
        return (RequestLogEntry) entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the slot, not the entry, when the list changes.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkRequestListFragment$Holder holder;
        // Only fresh rows get the one-time setup of text size and a visible time view; recycled
        // rows keep it and only receive new text below.
        if (convertView == null) {
            convertView = View.inflate(fragment.getActivity(), R.layout.debug_network_list_item, null);
            holder = new NetworkRequestListFragment$Holder((byte) 0);
            convertView.setTag(holder);
            holder.urlView = (FLLabelTextView) convertView.findViewById(R.id.url_view);
            holder.urlView.setTextSize(14);
            holder.timeView = (FLLabelTextView) convertView.findViewById(R.id.time_view);
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder = (NetworkRequestListFragment$Holder) convertView.getTag();
        }

        RequestLogEntry entry = getEntry(position);
        holder.urlView.setText(entry.url);
        holder.timeView.setText(JavaUtil.formatRelativeTime(fragment.getActivity(), entry.startTimeUTC));
        return convertView;
    }
}
