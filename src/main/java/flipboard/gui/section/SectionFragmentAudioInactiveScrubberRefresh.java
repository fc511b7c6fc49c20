/*
 * Asks the observer's section fragment to refresh its scrubber; the audio observer posts it to the
 * main thread when audio becomes inactive.
 */
package flipboard.gui.section;

class SectionFragmentAudioInactiveScrubberRefresh implements Runnable {
    final SectionFragmentAudioObserver parent;

    SectionFragmentAudioInactiveScrubberRefresh(SectionFragmentAudioObserver parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.fragment.refreshScrubber();
    }
}
