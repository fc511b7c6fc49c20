/*
 * Collects one update request's results for a section. Section data goes into meta and schedules a
 * save, sidebar items go to handleSidebarItem, and other items build up in newItems. When
 * onItemLoaded arrives, the collected items replace or, for a load-more, extend the section's
 * items. The section is then marked updated, its toc item picked again and saved, and observers
 * are told of a changed cover and the end of the update.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

// Gathers what one feed update brings for its section and puts it in place when the section's stream ends.
class Section$UpdateObserver implements Flap$UpdateObserver {
    final Section section;
    /**
     * True when this request loads items after those the section already has, and false for a
     * refresh.
     */
    final boolean more;
    final List<FeedItem> newItems = new ArrayList<>();

    Section$UpdateObserver(Section section, boolean more) {
        this.section = section;
        this.more = more;
    }

    @Override
    public void onItemChanged(FeedItem item, boolean more) {
        // Meta fields are copied, and a save scheduled, only when the item carries section data.
        section.sectionItem = item;
        if (item.section != null) {
            section.meta.magazineVisibility = item.section.magazineVisibility;
            section.meta.partnerId = item.section.partnerId;
            section.meta.ecommerceCheckoutURL = item.section.ecommerceCheckoutURL;
            section.scheduleSave();
        }
    }

    @Override
    public void onItemUpdated(FeedItem item, boolean cached) {
        if ("sidebar".equals(item.type)) {
            section.handleSidebarItem(item, this);
        } else {
            newItems.add(item);
        }
    }

    @Override
    public void onItemLoaded(FeedItem item) {
        List<FeedItem> items = newItems;
        // Example: with 20 items held and 10 new, a load-more installs a 30-item copy, while a
        // refresh installs just the 10.
        if (more && section.items != null) {
            items = new ArrayList<>(section.items);
            items.addAll(newItems);
        }
        // a load-more that brings nothing has reached the end of the feed
        section.hasMoreItems = more && newItems.isEmpty();
        // The cover is kept from before replaceItems, so NEW_COVER_ITEM goes out only when the
        // replacement changed it, compared by identity.
        FeedItem oldCover = section.coverItem;
        section.replaceItems(items);
        section.hasUpdatedFromServer = true;
        section.markUpdated(true);
        section.pickTocItem(null);
        section.saveChanges();
        if (section.coverItem != oldCover) {
            section.notifyObservers(Section$Message.NEW_COVER_ITEM, section.coverItem);
        }
        section.setRefreshing(false);
        // While sidebar data is still updating, END_UPDATE is not sent from here.
        if (!section.sidebarUpdating) {
            section.notifyObservers(Section$Message.END_UPDATE, buildEndState());
        }
    }

    @Override
    public void onError(Exception e) {
        // A failed update clears the refreshing state before observers get the exception.
        section.setRefreshing(false);
        section.notifyObservers(Section$Message.EXCEPTION, e);
    }

    FLObject buildEndState() {
        FLObject state = new FLObject();
        // refresh is true unless this was a load-more. changes is true when any non-sidebar item
        // arrived.
        state.put("refresh", !more);
        state.put("changes", !newItems.isEmpty());
        return state;
    }
}
