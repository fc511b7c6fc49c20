/*
 * Handles the result of a cover reset request. On success it clears the section item's cover image
 * and makes a copy of that item the section's cover. It swaps the copy in where the old cover
 * stood in the item list, saves the section and announces NEW_COVER_ITEM, then notifies a
 * FeedActivity host on the main thread. A failure leaves the section unchanged.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

class SectionFragmentCoverResetObserver implements Flap$TypedResultObserver {
    final SectionFragment fragment;

    SectionFragmentCoverResetObserver(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void notifySuccess(Object result) {
        int nextIndex = 0;
        Log log = ShareHelper.log;
        Object[] logArgs = new Object[1];
        logArgs[0] = (FLObject) result;
        Section section = this.fragment.section;
        FeedItem sectionItem = this.fragment.section.sectionItem;
        // Kept so the old cover's slot can still be found after setCoverItem replaces it.
        FeedItem oldCoverItem = section.coverItem;
        // Cleared on the live section item before copying, so both that item and the new cover
        // lack the image.
        sectionItem.coverImage = null;
        section.setCoverItem(sectionItem.copy());
        // Linear search by equals that replaces only the first match; e.g. [A, old, B] becomes [A,
        // new, B], and if no item equals the old cover the list is unchanged.
        while (true) {
            int index = nextIndex;
            if (index < section.items.size()) {
                if (section.items.get(index).equals(oldCoverItem)) {
                    section.items.remove(index);
                    section.items.add(index, section.coverItem);
                    log = ShareHelper.log;
                    logArgs = new Object[1];
                    logArgs[0] = Integer.valueOf(index);
                    break;
                }
                nextIndex = index + 1;
            } else {
                break;
            }
        }
        // The section is marked updated and saved before observers hear about the new cover.
        section.markUpdated(true);
        section.saveChanges();
        section.notifyObservers(Section$Message.NEW_COVER_ITEM, section.coverItem);
        if (this.fragment.getActivity() instanceof FeedActivity) {
            this.fragment.flipboardManager.runOnMainThread(new SectionFragmentCoverResetNotifier(this));
        }
    }

    @Override
    public void notifyFailure(String error) {
        Log log = ShareHelper.log;
        Object[] logArgs = new Object[1];
        logArgs[0] = error;
    }
}
