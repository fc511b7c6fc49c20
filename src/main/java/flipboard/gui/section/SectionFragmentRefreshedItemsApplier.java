/*
 * Runnable that processes refreshed items with the refresh flag set, clears the section's
 * refreshing state, and then shows a short "Refreshed" toast if the fragment still has an
 * activity. The refreshing state is cleared even when no activity is attached.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;

import java.util.List;

class SectionFragmentRefreshedItemsApplier implements Runnable {
    final List items;
    final SectionFragment fragment;

    SectionFragmentRefreshedItemsApplier(SectionFragment sectionFragment, List items) {
        this.fragment = sectionFragment;
        this.items = items;
    }

    @Override
    public void run() {
        this.fragment.processNewItems(this.items, true);
        this.fragment.section.setRefreshing(false);
        FlipboardActivity attachedActivity = this.fragment.getFlipboardActivity();
        if (attachedActivity != null) {
            FLToast.makeText(attachedActivity, "Refreshed", FLToast.LENGTH_SHORT).show();
        }
    }
}
