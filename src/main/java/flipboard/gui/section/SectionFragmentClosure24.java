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
class SectionFragmentClosure24 implements Runnable {
    final List groups;
    final ArrayList items;
    final boolean fillAll;
    final ArrayList pendingItems;
    final boolean fillRemaining;
    final boolean allowFetch;
    final List pendingGroups;
    final int pageCount;
    final SectionFragment fragment;

    SectionFragmentClosure24(SectionFragment sectionFragment, int i, List list, ArrayList arrayList, boolean z, ArrayList arrayList2, boolean z2, boolean z3, List list2) {
        this.fragment = sectionFragment;
        this.pageCount = i;
        this.groups = list;
        this.items = arrayList;
        this.fillAll = z;
        this.pendingItems = arrayList2;
        this.fillRemaining = z2;
        this.allowFetch = z3;
        this.pendingGroups = list2;
    }

    @Override
    public void run() {
        SectionPage sectionPage = null;
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.fragment.D_2;
        if (flipboardActivity != null) {
            List arrayList = new ArrayList(this.pageCount);
            LinkedList linkedList = new LinkedList();
            if (this.groups.isEmpty()) {
                Group group;
                if (this.fragment.section.hasCoverItem()) {
                    this.fragment.sectionCoverItem = this.fragment.section.coverItem;
                    group = new Group(this.fragment.section, SectionFragment.getBackupTemplate(), this.fragment.sectionCoverItem, true);
                    this.items.remove(this.fragment.sectionCoverItem);
                    sectionPage = this.fragment.createPageForGroup(this.fragment.D_2, group);
                    if (this.fragment.section.shouldShowRefreshItem()) {
                        sectionPage.showRefreshItem();
                    }
                    sectionPage.bindSection(this.fragment.section);
                } else if (this.fragment.appCoverGroup != null) {
                    group = this.fragment.appCoverGroup;
                    sectionPage = this.fragment.createPageForGroup(flipboardActivity, group);
                } else {
                    group = null;
                }
                if (sectionPage != null) {
                    arrayList.add(group);
                    this.groups.add(group);
                    linkedList.add(sectionPage);
                }
            }
            for (int i2 = 0; (i2 < this.pageCount || this.fillAll) && !this.items.isEmpty(); i2++) {
                if (this.items.get(0) != null && ((FeedItem) this.items.get(0)).isGroup()) {
                    List groupsForItem = SectionFragment.access$4000(this.fragment, (FeedItem) this.items.get(0), this.groups);
                    if (!groupsForItem.isEmpty()) {
                        this.groups.addAll(groupsForItem);
                        arrayList.addAll(groupsForItem);
                        for (Group group : (List<Group>) groupsForItem) {
                            linkedList.add(this.fragment.createPageForGroup(flipboardActivity, group));
                        }
                        i2 += groupsForItem.size();
                    }
                    this.items.remove(0);
                } else {
                    Group createGroup = this.fragment.createGroup(this.items, this.groups, this.pendingItems, this.fragment.getViewWidth(), this.fragment.getViewHeight(), this.fragment.section.isEndOfFeed() || this.items.size() > 10);
                    if (createGroup == null) {
                        break;
                    }
                    arrayList.add(createGroup);
                    this.groups.add(createGroup);
                    linkedList.add(this.fragment.createPageForGroup(flipboardActivity, createGroup));
                }
            }
            FlipboardManager.instance.runOnUiThread(new SectionFragmentClosure24x1(this, arrayList, linkedList));
            return;
        }
        this.fragment.addingPages.set(false);
    }
}
