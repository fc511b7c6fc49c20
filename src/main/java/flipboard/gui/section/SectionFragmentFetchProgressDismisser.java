/*
 * Wraps the fragment's fetch progress dismissal in a runnable so it can be queued.
 */
package flipboard.gui.section;

class SectionFragmentFetchProgressDismisser implements Runnable {
    final SectionFragment fragment;

    SectionFragmentFetchProgressDismisser(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.dismissFetchProgress();
    }
}
