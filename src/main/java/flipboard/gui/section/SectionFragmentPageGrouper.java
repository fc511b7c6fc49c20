/*
 * Fills the page budget from the front of the items list, growing the shared groups list and
 * collecting only the newly added groups and their pages. A section with no groups first gets a
 * cover page, built from the section cover item or the app cover group. Group-type items expand
 * into franchise groups, and other items are handed to createGroup with the whole remaining list.
 * If the fragment has no activity, nothing is built and the adding-pages flag is cleared.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds groups and pages for the pending items, then hands them to the UI thread.
 */
class SectionFragmentPageGrouper implements Runnable {
    /**
     * The section's existing groups. New groups are appended here as well as to the added list, so
     * later createGroup calls receive them as context.
     */
    final List groups;
    final ArrayList items;
    final boolean refresh;
    final ArrayList sidebars;
    final boolean isRefresh;
    final boolean animateFlipToFirst;
    /**
     * Passed through to the pages adder, which removes each inserted group's items from this list.
     */
    final List ungroupedItems;
    /**
     * Page budget for a non-refresh pass; a refresh ignores it.
     */
    final int pageCount;
    final SectionFragment sectionFragment;

    SectionFragmentPageGrouper(SectionFragment sectionFragment, int pageCount, List existingGroups, ArrayList items, boolean refresh, ArrayList sidebars, boolean isRefresh, boolean animateFlipToFirst, List ungroupedItems) {
        this.sectionFragment = sectionFragment;
        this.pageCount = pageCount;
        this.groups = existingGroups;
        this.items = items;
        this.refresh = refresh;
        this.sidebars = sidebars;
        this.isRefresh = isRefresh;
        this.animateFlipToFirst = animateFlipToFirst;
        this.ungroupedItems = ungroupedItems;
    }

    @Override
    public void run() {
        SectionPage sectionPage = null;
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.sectionFragment.getActivity();
        if (flipboardActivity != null) {
            List addedGroups = new ArrayList(this.pageCount);
            LinkedList addedPages = new LinkedList();
            if (this.groups.isEmpty()) {
                Group group;
                if (this.sectionFragment.section.hasSectionCover()) {
                    this.sectionFragment.sectionCoverItem = this.sectionFragment.section.coverItem;
                    // The cover item gets its own group in the backup template. It is removed from
                    // items so the loop below does not group it again. The page shows a refresh
                    // item when the section asks for one.
                    group = new Group(this.sectionFragment.section, SectionFragment.getBackupTemplate(), this.sectionFragment.sectionCoverItem, true);
                    this.items.remove(this.sectionFragment.sectionCoverItem);
                    sectionPage = this.sectionFragment.createPageForGroup(this.sectionFragment.getActivity(), group);
                    if (this.sectionFragment.section.shouldShowRefreshItem()) {
                        sectionPage.showRefreshItem();
                    }
                    sectionPage.bindSection(this.sectionFragment.section);
                } else if (this.sectionFragment.appCoverGroup != null) {
                    group = this.sectionFragment.appCoverGroup;
                    sectionPage = this.sectionFragment.createPageForGroup(flipboardActivity, group);
                } else {
                    group = null;
                }
                // Cover group and page are recorded only when a cover page was built. With neither
                // kind of cover, the section starts with ordinary groups.
                if (sectionPage != null) {
                    addedGroups.add(group);
                    this.groups.add(group);
                    addedPages.add(sectionPage);
                }
            }
            // A refresh continues until items run out or createGroup returns null; otherwise the
            // pass stops once pagesAdded reaches pageCount. Franchise groups add their count plus
            // the loop step. For example, with pageCount 3 and a first item yielding 2 groups,
            // pagesAdded reaches 3 and the loop ends.
            for (int pagesAdded = 0; (pagesAdded < this.pageCount || this.refresh) && !this.items.isEmpty(); pagesAdded++) {
                // A null head item is not treated as a group, so it goes to createGroup.
                if (this.items.get(0) != null && ((FeedItem) this.items.get(0)).isGroup()) {
                    List groupsForItem = this.sectionFragment.createFranchiseGroups((FeedItem) this.items.get(0), this.groups);
                    if (!groupsForItem.isEmpty()) {
                        this.groups.addAll(groupsForItem);
                        addedGroups.addAll(groupsForItem);
                        for (Group group : (List<Group>) groupsForItem) {
                            addedPages.add(this.sectionFragment.createPageForGroup(flipboardActivity, group));
                        }
                        pagesAdded += groupsForItem.size();
                    }
                    // The group item is removed even when it yields no groups, so the loop always
                    // moves past it.
                    this.items.remove(0);
                } else {
                    // The last argument is true at the end of the feed or when more than 10 items
                    // remain. Mid-feed, for example, 11 pending items pass true and 10 pass false.
                    Group nextGroup = this.sectionFragment.createGroup(this.items, this.groups, this.sidebars, this.sectionFragment.getViewWidth(), this.sectionFragment.getViewHeight(), this.sectionFragment.section.isEndOfFeed() || this.items.size() > 10);
                    // A null group ends the pass, and whatever was built so far is still handed
                    // on.
                    if (nextGroup == null) {
                        break;
                    }
                    addedGroups.add(nextGroup);
                    this.groups.add(nextGroup);
                    addedPages.add(this.sectionFragment.createPageForGroup(flipboardActivity, nextGroup));
                }
            }
            // Groups and pages are handed over in the same order, which the adder relies on when
            // pairing them.
            FlipboardManager.instance.runOnMainThread(new SectionFragmentGroupedPagesAdder(this, addedGroups, addedPages));
            return;
        }
        this.sectionFragment.addingPages.set(false);
    }
}
