/*
 * Reacts to messages from the fragment's section by posting small runnables to the main thread.
 * END_UPDATE either hands changed items to the new-items processor or finishes loading.
 * NEW_COVER_ITEM rebuilds the cover, NEW_SIDEBAR_DATA reloads the sidebar and ACCEPT_INVITE passes
 * its argument to the invite handler; any other message is ignored.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Observer;
import flipboard.service.Section$Message;

class SectionFragmentSectionObserver implements Observer {
    final SectionFragment fragment;

    SectionFragmentSectionObserver(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void notify(Object parent, Object message, Object argument) {
        SectionFragment sectionFragment = this.fragment;
        if (message == Section$Message.END_UPDATE) {
            // On tablets the scrubber's loading state is cleared whether or not items changed.
            if (sectionFragment.isTablet) {
                sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentScrubberLoadFinisher(sectionFragment));
            }
            // For END_UPDATE the argument must be an FLObject. With changes, the refresh flag goes
            // to the new-items processor and the method returns, so the steps below are skipped.
            if (((FLObject) argument).getBoolean("changes")) {
                boolean refreshing = ((FLObject) argument).getBoolean("refresh");
                sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentNewItemsProcessor(sectionFragment, refreshing));
                return;
            }
            if (sectionFragment.loadingPage != null) {
                sectionFragment.loadingPage.onLoadFinished();
            }
            if (sectionFragment.section.isLive()) {
                FlipboardManager.instance.runOnMainThread(new SectionFragmentLiveUpdateScheduler(sectionFragment));
            }
            sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentFetchProgressDismisser(sectionFragment));
            return;
        }
        if (message == Section$Message.NEW_COVER_ITEM) {
            sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentCoverChangeRebuilder(sectionFragment));
            return;
        }
        if (message == Section$Message.NEW_SIDEBAR_DATA) {
            sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentSidebarReloader(sectionFragment));
            // Profile tracking runs right away on the notifying thread, not inside the posted
            // reload.
            sectionFragment.trackProfileView();
        } else if (message == Section$Message.ACCEPT_INVITE) {
            sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentInviteHandler(sectionFragment, argument));
        }
    }
}
