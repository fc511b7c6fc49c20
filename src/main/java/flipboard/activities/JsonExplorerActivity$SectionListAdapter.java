/*
 * Fills a list row for one section with its cover image or table-of-contents image, its display
 * title, and how many items it has loaded.
 */
package flipboard.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

class JsonExplorerActivity$SectionListAdapter extends JsonExplorerActivity$GenericListAdapter<Section> {
    public JsonExplorerActivity$SectionListAdapter(JsonExplorerActivity activity, List<Section> items) {
        super(activity, items);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        JsonExplorerActivity$ViewHolder holder;
        // Same holder reuse as the other explorer adapters: inflate and cache the child views
        // once, then read them back from the tag.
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

        Section section = items.get(position);

        // The cover item's image is preferred; when there is no cover item, the image comes from
        // the section's tocSection instead.
        FeedItem section_fi = section.coverItem;
        if (section_fi != null) {
            holder.icon.setImage(section_fi.getImage());
        } else {
            holder.icon.setImage(section.tocSection.getImage());
        }
        holder.title.setText(section.getDisplayTitle());
        int numItems = section.getItems().size();
        // An empty section shows a prompt because opening it as a SECTION screen starts a fetch.
        // Otherwise the count is shown, so 12 items gives "12 items loaded".
        if (numItems == 0) {
            holder.subtitle.setText("Select to fetch new items");
        } else {
            holder.subtitle.setText(numItems + " items loaded");
        }

        return convertView;
    }
}
