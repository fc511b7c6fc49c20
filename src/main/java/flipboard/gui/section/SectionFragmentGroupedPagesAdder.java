/*
 * Runs on the main thread and splices the groups and pages built by the page grouper into the
 * section fragment and its flip view. On a refresh the new groups go at the front, after a leading
 * profile page if there is one; otherwise they are appended at the end. Each inserted group's
 * items are removed from the grouper's ungrouped list. While a flip animation is running, it
 * inserts at most one page per pass and reposts itself every 200 ms, then inserts the rest once no
 * flip is running. Afterwards it clears the adding-pages flag, restores the position, shows any
 * pending flip hint and tries an ad page, and it may append a refresh page or finish the loading
 * page.
 */
package flipboard.gui.section;

import flipboard.app.R;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.util.Log;

import java.util.LinkedList;
import java.util.List;

class SectionFragmentGroupedPagesAdder implements Runnable {
    final LinkedList newPages;
    final List theGroups;
    final SectionFragmentPageGrouper parent;

    SectionFragmentGroupedPagesAdder(SectionFragmentPageGrouper parent, List groups, LinkedList pages) {
        this.parent = parent;
        this.theGroups = groups;
        this.newPages = pages;
    }

    @Override
    public void run() {
        // A refresh puts the new pages in front, so insertion starts at 0. Otherwise they follow
        // the existing groups; for example, with 7 groups the first new one lands at index 7.
        int startingIndex = this.parent.refresh ? 0 : this.parent.sectionFragment.groups.size();
        // A refresh must not push a leading profile page off the front, so insertion starts right
        // after it, at index 1.
        if (!this.parent.sectionFragment.groups.isEmpty() && this.parent.sectionFragment.groups.get(0).allItemsOfType("synthetic-client-profile-page") && this.parent.refresh) {
            startingIndex = 1;
        }
        FlipTransitionViews flipViews = this.parent.sectionFragment.getFlipViews();
        // With no flip view there is nothing to add pages to, so the else branch only clears the
        // fragment's adding-pages flag.
        if (flipViews != null) {
            if (!this.theGroups.isEmpty()) {
                if (flipViews.getRunningFlips() > 0) {
                    // Only the first new page is added while a flip runs; the rest are retried shortly
                    if (flipViews.getCurrentViewIndex() == flipViews.getNumberOfPages() - 1) {
                        addPage(flipViews, startingIndex, (SectionPage) this.newPages.removeFirst());
                        Group firstNewGroup = (Group) this.theGroups.remove(0);
                        this.parent.sectionFragment.insertGroup(startingIndex, firstNewGroup);
                        removeGroupItems(firstNewGroup);
                        this.parent.sectionFragment.setScrubberPageCount(this.parent.sectionFragment.groups.size());
                        // A front insertion moves the reader's page one place to the right, so the
                        // current index and the scrubber follow it.
                        if (this.parent.refresh) {
                            this.parent.sectionFragment.currentViewIndex++;
                            this.parent.sectionFragment.setScrubberPosition(this.parent.sectionFragment.currentViewIndex);
                        }
                        // The containers' drawn state is stale after an insertion, so every one is
                        // invalidated and a texture check is posted.
                        for (FlippingContainer container : flipViews.getFlippableViews()) {
                            container.markInvalidated();
                        }
                        flipViews.postTextureCheck(200);
                    }
                    FlipboardManager.instance.postDelayedOnMainThread(200L, this);
                    return;
                }
                this.parent.sectionFragment.hideLoadingPage();
                // Groups and pages are consumed in step. Each removeFirst pairs with the group at
                // the same position, because the grouper filled both lists in the same order.
                // startingIndex advances so the groups keep their order.
                for (Group group : (List<Group>) this.theGroups) {
                    addPage(flipViews, startingIndex, (SectionPage) this.newPages.removeFirst());
                    this.parent.sectionFragment.insertGroup(startingIndex, group);
                    removeGroupItems(group);
                    startingIndex++;
                }
                this.parent.sectionFragment.setScrubberPageCount(this.parent.sectionFragment.groups.size());
                // On a refresh the current index moves past the inserted pages, unless the section
                // is live and the insertion ended after the current page. Example: the reader is
                // on index 2 and 3 groups are inserted from 0, so startingIndex ends at 3. A live
                // section keeps index 2, and a non-live one moves to 5.
                if (this.parent.refresh && (!this.parent.sectionFragment.section.isLive() || startingIndex <= this.parent.sectionFragment.currentViewIndex)) {
                    this.parent.sectionFragment.currentViewIndex += this.theGroups.size();
                    this.parent.sectionFragment.setScrubberPosition(this.parent.sectionFragment.currentViewIndex);
                }
                for (FlippingContainer container : flipViews.getFlippableViews()) {
                    container.markInvalidated();
                }
                flipViews.postTextureCheck(0);
                ((SectionTabletView) flipViews).onPagesChanged();
            }
            // The flag is cleared whether or not any groups were added. If its old value was
            // already false, a warning is logged and nothing else happens.
            if (!this.parent.sectionFragment.addingPages.getAndSet(false)) {
                Log.mainLog.warn("Oops: just done updating, but according to the boolean we weren't updating at all.", new Object[0]);
            }
            this.parent.sectionFragment.checkPageCountMatch("adding pages");
            this.parent.sectionFragment.restoreSavedPosition();
            // isRefresh, which is separate from refresh, decides whether to go back to the first
            // page, either animated or by setting the index directly.
            if (this.parent.isRefresh) {
                if (this.parent.animateFlipToFirst) {
                    flipViews.flipToFirstPage();
                } else {
                    flipViews.setCurrentViewIndex(0);
                }
                this.parent.sectionFragment.selectPage(0);
            }
            // A pending flip hint is shown once as a toast and submitted as a hint usage event.
            // The hint type is reset to none afterwards in every case.
            if (this.parent.sectionFragment.flipHintType == SectionFragment$FLipHintType.flipToast || this.parent.sectionFragment.flipHintType == SectionFragment$FLipHintType.flipOrTapToast) {
                UsageEvent hintEvent = new UsageEvent(UsageEvent.EventAction.hint, UsageEvent.EventCategory.general);
                switch (this.parent.sectionFragment.flipHintType) {
                    case flipToast:
                        this.parent.sectionFragment.getFlipboardActivity().getToast().show(0, this.parent.sectionFragment.getString(R.string.flip_hint_toast));
                        hintEvent.set(UsageEvent.CommonEventData.type, "flipHintToast");
                        break;
                    case flipOrTapToast:
                        this.parent.sectionFragment.getFlipboardActivity().getToast().show(0, this.parent.sectionFragment.getString(R.string.flip_or_tap_hint_toast));
                        hintEvent.set(UsageEvent.CommonEventData.type, "flipOrTapHintToast");
                        break;
                    default:
                        break;
                }
                hintEvent.submit();
            }
            this.parent.sectionFragment.flipHintType = SectionFragment$FLipHintType.none;
            // Once the page set has changed, the default ad manager gets a chance to place an ad
            // page, and more items are requested if needed.
            this.parent.sectionFragment.tryCreateAndInsertAdPage(this.parent.sectionFragment.adManager);
            this.parent.sectionFragment.loadMoreIfNeeded();
            // The refresh page is added at most once, because initialPagesLoaded latches to true.
            // It also needs either more items, or a pending page change at the end of the feed
            // with no ungrouped items left. In addition, the last flippable view must already have
            // a child.
            if ((this.parent.sectionFragment.section.hasMoreItems || (this.parent.sectionFragment.pageChangePending && this.parent.sectionFragment.section.isEndOfFeed() && this.parent.sectionFragment.ungroupedItems.isEmpty())) && this.parent.sectionFragment.tabletViews != null && this.parent.sectionFragment.tabletViews.getFlippableViews() != null && this.parent.sectionFragment.tabletViews.getFlippableViews().get(this.parent.sectionFragment.tabletViews.getFlippableViews().size() - 1).getChild() != null && !this.parent.sectionFragment.initialPagesLoaded) {
                this.parent.sectionFragment.initialPagesLoaded = true;
                // The synthetic refresh item gets its own group in the backup template. That group
                // is added to the fragment, and its page is added to the flip view at index -1.
                FeedItem refreshItem = new FeedItem();
                refreshItem.type = "synthetic-action-refresh";
                refreshItem.id = "synthetic-action-refresh";
                Group refreshGroup = new Group(this.parent.sectionFragment.section, SectionFragment.getBackupTemplate(), refreshItem, false);
                this.parent.sectionFragment.addGroup(refreshGroup);
                SectionPage refreshPage = this.parent.sectionFragment.createPageForGroup(this.parent.sectionFragment.tabletViews.getContext(), refreshGroup);
                refreshPage.applyStyle();
                refreshPage.setScrubber(this.parent.sectionFragment.scrubber);
                this.parent.sectionFragment.tabletViews.addFlippableView(-1, refreshPage);
            }
            // With no groups, the loading page is told loading finished. The exception is a
            // profile feed while magazines are enabled: the method returns early there and leaves
            // the loading page as it is.
            if (this.parent.sectionFragment.groups.isEmpty() && this.parent.sectionFragment.loadingPage != null) {
                if ("profile".equals(this.parent.sectionFragment.section.tocSection.feedType)) {
                    FlipboardManager flipboardManager = FlipboardManager.instance;
                    if (!FlipboardManager.isMagazineDisabled()) {
                        return;
                    }
                }
                this.parent.sectionFragment.loadingPage.onLoadFinished();
            }
        } else {
            this.parent.sectionFragment.addingPages.set(false);
        }
    }

    /**
     * Must run on the UI thread. A franchise group removes only its franchise item from the
     * grouper's ungrouped items. Otherwise each "list" item removes the items it refers to, and
     * every other item removes itself. A group's pagebox is also dropped from the sidebar groups.
     */
    private void removeGroupItems(Group g) {
        FlipboardManager.checkUIThread("SectionFragment:removeItemsForGroup");
        if (g.franchiseMeta == null || g.franchiseMeta.franchiseItem == null) {
            for (FeedItem item : g.items) {
                if ("list".equals(item.type)) {
                    this.parent.ungroupedItems.removeAll(item.referredByItems);
                } else {
                    this.parent.ungroupedItems.remove(item);
                }
            }
        } else {
            this.parent.ungroupedItems.remove(g.franchiseMeta.franchiseItem);
        }
        if (g.pagebox != null) {
            this.parent.sectionFragment.sidebarGroups.remove(g.pagebox);
        }
    }

    /**
     * Prepares a page and adds it to the flip view at index i, and only the page at index 0 of a
     * topic section gets topic mode. The scrubber, third-party flag, style and items are all set
     * before the page is added.
     */
    private void addPage(FlipTransitionViews flipViews, int i, SectionPage page) {
        if (this.parent.sectionFragment.section.isTopic() && i == 0) {
            page.setTopicMode();
        }
        page.setScrubber(this.parent.sectionFragment.scrubber);
        page.setIsOpenedFromThirdParty(this.parent.sectionFragment.openedFromThirdParty);
        page.applyStyle();
        page.applyItems();
        flipViews.addFlippableView(i, page);
    }
}
