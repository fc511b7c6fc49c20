/*
 * Uses the page shown by the flip view to find the current group, then acts on the dialog index.
 * Choices 0 to 5 do the following in order: open a JSON explorer for the item, regroup the page's
 * items, print layout scores, force a relayout of the page, offer a post layout submenu, and show
 * all items. Any other index opens share options for the item.
 */
package flipboard.gui.section;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.JsonExplorerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Handles the option picked in an item's debug options dialog.
class SectionFragmentItemDebugOptionClick implements DialogInterface.OnClickListener {
    final View view;
    final SectionFragment fragment;
    final FlipTransitionBase transitionBase;

    SectionFragmentItemDebugOptionClick(SectionFragment fragment, FlipTransitionBase transitionBase, View view) {
        this.fragment = fragment;
        this.transitionBase = transitionBase;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The group is looked up by the flip view's current index, so groups and pages must be in
        // step for the right group to be found.
        int pageIndex = this.transitionBase.getCurrentViewIndex();
        Group group = this.fragment.groups.get(pageIndex);
        Intent intent;
        if (which == 0) {
            intent = new Intent(this.fragment.getActivity(), JsonExplorerActivity.class);
            // The explorer receives the item id and the section's remote id so it can locate the
            // item.
            intent.putExtra("feedItemId", ((ItemView) this.view).getItem().id);
            intent.putExtra("sectionId", this.fragment.section.tocSection.remoteid);
            this.fragment.startActivity(intent);
        } else if (which == 1) {
            // Regrouping uses only the groups before this page as context; on page 3, for example,
            // that is groups 0 to 2. The sidebar list is the page's pagebox alone, or empty if it
            // has none. Items are copied, so changes createGroup makes to the list do not reach
            // group.items.
            List prevGroups = pageIndex > 0 ? this.fragment.groups.subList(0, pageIndex) : Collections.emptyList();
            List nextGroups = Collections.EMPTY_LIST;
            List coverPages;
            if (group.pagebox != null) {
                coverPages = Collections.singletonList(group.pagebox);
            } else {
                coverPages = nextGroups;
            }
            this.fragment.createGroup(new ArrayList(group.items), prevGroups, coverPages, this.fragment.getViewWidth(), this.fragment.getViewHeight(), true);
        } else if (which == 2) {
            // The item comes from the view's tag, and its position in the group selects the
            // matching template area. Its score there is printed next to its score in the first
            // area of the backup template, both computed for the flip view's size. An item not in
            // the group prints nothing.
            FeedItem item = (FeedItem) this.view.getTag();
            int index = group.items.indexOf(item);
            if (index >= 0) {
                System.out.println("current score: " + Group.scoreItem(this.transitionBase.getWidth(), this.transitionBase.getHeight(), group.template.getAreas(true).get(index), this.fragment.section, item, true, null));
                System.out.println("1up score: " + Group.scoreItem(this.transitionBase.getWidth(), this.transitionBase.getHeight(), SectionFragment.getBackupTemplate().getAreas(true).get(0), this.fragment.section, item, true, null));
            }
        } else if (which == 3) {
            // The page and every child view are forced to lay out again, then a new layout pass
            // and a redraw are requested.
            ViewGroup currentView = (ViewGroup) this.transitionBase.getCurrentView();
            currentView.forceLayout();
            AndroidUtil.forEachChildView(currentView, new SectionFragmentForceLayoutCallback(this));
            currentView.requestLayout();
            currentView.invalidate();
        } else if (which == 4) {
            // The layout submenu is offered only for post items on a phone. The debug dialog is
            // dismissed first, and the six labels match indexes 0 to 5 in the post layout click
            // listener.
            if ((this.view instanceof PostItemView) && FlipboardApplication.instance.isPhone()) {
                dialog.dismiss();
                new FLAlertDialog$Builder(this.fragment.getActivity()).setItems(new String[]{"Image top", "Image right", "Image right (full height)", "Full bleed", "No Image", "Reset"}, new SectionFragmentPostLayoutOptionClick(this)).showDialog();
                return;
            }
            FLToast.showError(this.fragment.getFlipboardActivity(), "Sorry, only works for post items and phone");
        } else if (which == 5) {
            this.fragment.showAllItems();
        } else {
            // Any other index opens share options for the view's item, so the view must be an
            // ItemView.
            FlipboardActivity flipboardActivity = (FlipboardActivity) this.fragment.getActivity();
            Section section = this.fragment.section;
            ItemView itemView = (ItemView) this.view;
            FeedItem item = itemView.getItem();
            UsageEvent.FlipItemNavFrom flipItemNavFrom = UsageEvent.FlipItemNavFrom.layout;
            SocialHelper.showItemShareOptions(flipboardActivity, section, item);
        }
    }
}
