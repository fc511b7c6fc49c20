/*
 * Main-thread step that fills a content drawer with one page of a service's sections. It adds an
 * optional account row first, then sets the page key for the next page, then adds each item in
 * order.
 */
package flipboard.gui.personal;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.Account;

import java.util.List;

class ServiceListFragment$SubsectionsObserver$ShowItems implements Runnable {
    final ServiceListFragment$SubsectionsObserver outer;
    final Account account;
    final String pageKey;
    final List items;

    ServiceListFragment$SubsectionsObserver$ShowItems(final ServiceListFragment$SubsectionsObserver outer, final Account account, final String pageKey, final List items) {
        this.outer = outer;
        this.account = account;
        this.pageKey = pageKey;
        this.items = items;
    }

    @Override
    public void run() {
        if (this.account != null) {
            this.outer.view.adapter.addItem(this.account);
        }
        this.outer.view.setPageKey(this.pageKey);
        // The raw list is cast per element, so every entry must be a ContentDrawerListItem or a
        // ClassCastException is thrown here.
        for (final ContentDrawerListItem contentDrawerListItem : (List<ContentDrawerListItem>) items) {
            this.outer.view.adapter.addItem(contentDrawerListItem);
        }
    }
}
