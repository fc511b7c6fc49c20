package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a section list from the content server (/sectionList, a service's subsections, share lists).
 */
public class SectionListResult extends FlapObjectResult {
    public List<SectionListItem> results;
    public String pageKey;

    public List<ContentDrawerListItem> getItems() {
        return results == null ? null : addInlineChildren(results);
    }

    /**
     * An item marked showInline is listed as a header with its title, followed by its own items.
     */
    public static List<ContentDrawerListItem> addInlineChildren(List<SectionListItem> items) {
        List<ContentDrawerListItem> list = new ArrayList<ContentDrawerListItem>(items.size());
        for (SectionListItem item : items) {
            if (item.showInline && item.items != null) {
                list.add(new ContentDrawerListItemHeader(item.getTitle(), null));
                list.addAll(addInlineChildren(item.items));
            } else {
                list.add(item);
            }
        }
        return list;
    }
}
