/*
 * Tells the hosting FeedActivity that the section's item changed; the cover reset observer posts
 * this only after seeing a FeedActivity host.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;

class SectionFragmentCoverResetNotifier implements Runnable {
    final SectionFragmentCoverResetObserver parent;

    SectionFragmentCoverResetNotifier(SectionFragmentCoverResetObserver parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ((FeedActivity) this.parent.fragment.getActivity()).onFeedItemChanged(this.parent.fragment.section.sectionItem);
    }
}
