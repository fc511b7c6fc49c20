/*
 * Rx action that appends a list of content drawer items to the activity's list adapter, then
 * notifies the adapter so the list redraws.
 */
package flipboard.activities;

import flipboard.model.ContentDrawerListItem;

import java.util.List;

import rx.functions.Action1;

class SubsectionActivity$AppendSidebarItems implements Action1 {
    final SubsectionActivity activity;

    SubsectionActivity$AppendSidebarItems(SubsectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object sidebarItems) {
        // The emitted Object must be a List of ContentDrawerListItem; the cast is not checked
        // here.
        List<ContentDrawerListItem> subsectionItems = (List<ContentDrawerListItem>) sidebarItems;
        activity.listAdapter.appendItems(subsectionItems);
        activity.listAdapter.notifyDataSetChanged();
    }
}
