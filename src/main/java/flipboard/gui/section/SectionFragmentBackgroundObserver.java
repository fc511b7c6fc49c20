/*
 * Ends the fragment's session with the background navigation reason when the app reports it went
 * to the background; any other message is ignored.
 */
package flipboard.gui.section;

import flipboard.usage.UsageEvent;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

class SectionFragmentBackgroundObserver implements Observer {
    final SectionFragment sectionFragment;

    SectionFragmentBackgroundObserver(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void notify(Object flipboardManager, Object message, Object argument) {
        if (message == AppStateHelper.Message.BACKGROUNDED) {
            this.sectionFragment.endSession(UsageEvent.SectionNavFrom.background);
        }
    }
}
