/*
 * Rx function that flattens a list of sidebar groups into one list of drawer rows. For each render
 * hint of type "sidebar" on a group that has items, it adds a header row with the group title when
 * the title is non-empty, then the group's feed items that have a title. Each item's image is
 * hidden unless that hint shows images.
 */
package flipboard.activities;

import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Func1;

class SubsectionActivity$SidebarGroupsToItems implements Func1 {
    final SubsectionActivity activity;

    SubsectionActivity$SidebarGroupsToItems(SubsectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call(Object sectionListItemsObjects) {
        List<SidebarGroup> items = (List<SidebarGroup>) sectionListItemsObjects;
        // 20 is only the starting capacity; the list grows as needed.
        ArrayList listItems = new ArrayList(20);
        Iterator groupIterator = items.iterator();
        SidebarGroup group;
        SidebarGroup$RenderHints hints;
        while (groupIterator.hasNext()) {
            group = (SidebarGroup) groupIterator.next();
            // A group is added once for each of its "sidebar" hints; a group with no such hint, or
            // with no items, adds nothing.
            Iterator hintIterator = group.renderHints.iterator();
            while (hintIterator.hasNext()) {
                hints = (SidebarGroup$RenderHints) hintIterator.next();
                if (hints.type.equals("sidebar") && !group.getItems().isEmpty()) {
                    if (group.title != null && group.title.length() > 0) {
                        ContentDrawerListItemHeader header = new ContentDrawerListItemHeader(group.title, null);
                        listItems.add(header);
                    }
                    Iterator itemIterator = group.getItems().iterator();
                    while (itemIterator.hasNext()) {
                        FeedItem feedItem = (FeedItem) itemIterator.next();
                        // Items with a null title are left out of the list, yet still get the
                        // image flag set below.
                        if (feedItem.title != null) {
                            listItems.add(feedItem);
                        }
                        // Example: with showImages false, setHideImageUrl(true) is called for
                        // every item in the group.
                        feedItem.setHideImageUrl(!hints.showImages);
                    }
                }
            }
        }
        return listItems;
    }
}
