/*
 * Runnable whose only job is to call the fragment's scheduleLiveUpdate when run.
 */
package flipboard.gui.section;

class SectionFragmentLiveUpdateScheduler implements Runnable {
    final SectionFragment fragment;

    SectionFragmentLiveUpdateScheduler(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.scheduleLiveUpdate();
    }
}
