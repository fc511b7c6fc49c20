/*
 * Receives a section list for one service and shows it in a content drawer. A non-empty result is
 * handed to the main thread, which adds its items and page key. An empty or null list, or a
 * failure, shows the drawer's empty message instead.
 */
package flipboard.gui.personal;

import flipboard.service.Flap$SectionListObserver;
import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

import java.util.List;

class ServiceListFragment$SubsectionsObserver implements Flap$SectionListObserver {
    final ServiceListFragment fragment;
    final ContentDrawerView view;
    final ConfigService service;
    
    ServiceListFragment$SubsectionsObserver(final ServiceListFragment fragment, final ContentDrawerView view, final ConfigService service) {
        super();
        this.fragment = fragment;
        this.view = view;
        this.service = service;
    }
    
    @Override
    public void notifySuccess(final SectionListResult result) {
        final SectionListResult sectionListResult = result;
        final List<ContentDrawerListItem> items = sectionListResult.getItems();
        if (items != null && !items.isEmpty()) {
            // Only the service with id flipboard gets the user's own account added as the first
            // row; other services get none. service.id must be non-null.
            if (this.service.id.equals("flipboard")) {
                this.showItems(items, sectionListResult.pageKey, FlipboardManager.instance.user.getAccount("flipboard"));
                return;
            }
            this.showItems(items, sectionListResult.pageKey, null);
        }
        else {
            // showEmptyMessage runs on the calling thread, unlike showItems, which posts its work
            // to the main thread.
            this.view.showEmptyMessage();
        }
    }
    
    @Override
    public void notifyFailure(String message) {
        this.view.showEmptyMessage();
    }
    
    private void showItems(final List<ContentDrawerListItem> list, final String pageKey, final Account account) {
        FlipboardManager.instance.runOnMainThread(new ServiceListFragment$SubsectionsObserver$ShowItems(this, account, pageKey, list));
    }
}
