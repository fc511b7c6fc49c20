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
    final List groups;
    final ArrayList items;
    final boolean loadAllItems;
    final ArrayList pendingItems;
    final boolean isRefresh;
    final boolean showAds;
    final List newGroups;
    final int pageCount;
    final SectionFragment sectionFragment;

    SectionFragmentPageGrouper(SectionFragment sectionFragment, int i, List list, ArrayList arrayList, boolean z, ArrayList arrayList2, boolean z2, boolean z3, List list2) {
        this.sectionFragment = sectionFragment;
        this.pageCount = i;
        this.groups = list;
        this.items = arrayList;
        this.loadAllItems = z;
        this.pendingItems = arrayList2;
        this.isRefresh = z2;
        this.showAds = z3;
        this.newGroups = list2;
    }

    @Override
    public void run() {
        SectionPage sectionPage = null;
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.sectionFragment.getActivity();
        if (flipboardActivity != null) {
            List arrayList = new ArrayList(this.pageCount);
            LinkedList linkedList = new LinkedList();
            if (this.groups.isEmpty()) {
                Group group;
                if (this.sectionFragment.section.hasSectionCover()) {
                    this.sectionFragment.sectionCoverItem = this.sectionFragment.section.coverItem;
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
                if (sectionPage != null) {
                    arrayList.add(group);
                    this.groups.add(group);
                    linkedList.add(sectionPage);
                }
            }
            for (int i2 = 0; (i2 < this.pageCount || this.loadAllItems) && !this.items.isEmpty(); i2++) {
                if (this.items.get(0) != null && ((FeedItem) this.items.get(0)).isGroup()) {
                    List groupsForItem = this.sectionFragment.createFranchiseGroups((FeedItem) this.items.get(0), this.groups);
                    if (!groupsForItem.isEmpty()) {
                        this.groups.addAll(groupsForItem);
                        arrayList.addAll(groupsForItem);
                        for (Group group : (List<Group>) groupsForItem) {
                            linkedList.add(this.sectionFragment.createPageForGroup(flipboardActivity, group));
                        }
                        i2 += groupsForItem.size();
                    }
                    this.items.remove(0);
                } else {
                    Group createGroup = this.sectionFragment.createGroup(this.items, this.groups, this.pendingItems, this.sectionFragment.getViewWidth(), this.sectionFragment.getViewHeight(), this.sectionFragment.section.isEndOfFeed() || this.items.size() > 10);
                    if (createGroup == null) {
                        break;
                    }
                    arrayList.add(createGroup);
                    this.groups.add(createGroup);
                    linkedList.add(this.sectionFragment.createPageForGroup(flipboardActivity, createGroup));
                }
            }
            FlipboardManager.instance.runOnMainThread(new SectionFragmentGroupedPagesAdder(this, arrayList, linkedList));
            return;
        }
        this.sectionFragment.addingPages.set(false);
    }
}
