/*
 * Renders the top-level explorer menu, with one row per display type: the explored feed item, its
 * section, and the entry into the list of all sections. Each row takes its data from the
 * activity's exploredItem and section fields or from the user's section list; the adapter's item
 * only picks which of these to draw.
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
import flipboard.service.FlipboardManager;

import java.util.List;

class JsonExplorerActivity$TopLevelAdapter extends JsonExplorerActivity$GenericListAdapter<JsonExplorerActivity$DisplayType> {
    public JsonExplorerActivity$TopLevelAdapter(JsonExplorerActivity activity, List<JsonExplorerActivity$DisplayType> items) {
        super(activity, items);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        JsonExplorerActivity$ViewHolder holder;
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

        JsonExplorerActivity$DisplayType type = getItem(position);

        // onCreate's top-level list only ever holds ITEM, SECTION and ALL_SECTIONS, so TOP has no
        // case here.
        switch (type) {
            case ITEM:
                // onCreate adds ITEM only when exploredItem is non-null, so it can be dereferenced
                // here.
                holder.icon.setImage(activity.exploredItem.getImage());
                holder.title.setText(activity.exploredItem.getTitle());
                // Seconds are turned into milliseconds, just as in the feed item adapter.
                long timestampInMilliseconds = activity.exploredItem.dateCreated * 1000L;
                String date = DateUtils.formatDateTime(activity, timestampInMilliseconds, 0);
                String time = DateUtils.formatDateTime(activity, timestampInMilliseconds, DateUtils.FORMAT_SHOW_TIME);
                holder.subtitle.setText("created " + date + " at " + time);
                break;
            case SECTION:
                // SECTION is added only when section is non-null. The cover item's image is
                // preferred, with the tocSection image used when there is no cover item.
                FeedItem section_fi = activity.section.coverItem;
                if (section_fi != null) {
                    holder.icon.setImage(section_fi.getImage());
                } else {
                    holder.icon.setImage(activity.section.tocSection.getImage());
                }
                holder.title.setText(activity.section.getDisplayTitle());
                // Unlike the section list adapter, a zero count here shows "0 items loaded" with
                // no fetch prompt.
                holder.subtitle.setText(activity.section.getItems().size() + " items loaded");
                break;
            case ALL_SECTIONS:
                holder.title.setText("All Sections");
                // The user's sections are counted each time the row is bound, so a change appears
                // when the row is next drawn.
                int numSections = FlipboardManager.instance.user.sections.size();
                holder.subtitle.setText(numSections + " Sections");
                // This row has no image of its own, so a bundled overflow icon is set as its
                // placeholder.
                holder.icon.setPlaceholder(activity.getResources().getDrawable(R.drawable.icon_overflow));
                break;
        }

        return convertView;
    }
}
