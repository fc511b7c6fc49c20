/*
 * Fills a list row with a feed item's image, title and creation date and time, reusing the row's
 * cached child views when Android passes back a recycled view.
 */
package flipboard.activities;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.FeedItem;

import java.util.List;

class JsonExplorerActivity$FeedItemListAdapter extends JsonExplorerActivity$GenericListAdapter<FeedItem> {
    public JsonExplorerActivity$FeedItemListAdapter(JsonExplorerActivity activity, List<FeedItem> feedItems) {
        super(activity, feedItems);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        JsonExplorerActivity$ViewHolder holder;
        // A new row is inflated and its three child views are cached in a holder on the view's
        // tag. A recycled row reads the holder back, so each row looks up its children only once.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_standard, null);

            holder = new JsonExplorerActivity$ViewHolder();
            holder.icon = (FLImageView) convertView.findViewById(R.id.vh_icon);
            holder.title = (FLTextIntf) convertView.findViewById(R.id.vh_text);
            holder.subtitle = (FLTextIntf) convertView.findViewById(R.id.vh_subtext);
            convertView.setTag(holder);
        } else {
            holder = (JsonExplorerActivity$ViewHolder) convertView.getTag();
        }

        FeedItem item = items.get(position);

        holder.icon.setImage(item.getImage());
        holder.title.setText(item.getTitle());
        // dateCreated is treated as seconds while DateUtils takes milliseconds, so 1500000000
        // becomes 1500000000000. The long literal makes the multiply run in long arithmetic.
        long timestampInMilliseconds = item.dateCreated * 1000L;
        // Flag 0 gives the default date text and FORMAT_SHOW_TIME gives the time; the two are
        // joined into the subtitle.
        String date = DateUtils.formatDateTime(activity, timestampInMilliseconds, 0);
        String time = DateUtils.formatDateTime(activity, timestampInMilliseconds, DateUtils.FORMAT_SHOW_TIME);
        holder.subtitle.setText("created " + date + " at " + time);

        return convertView;
    }
}
