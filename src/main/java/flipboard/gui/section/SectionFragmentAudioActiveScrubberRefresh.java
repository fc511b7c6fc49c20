/*
 * Asks the observer's section fragment to refresh its scrubber; the audio observer posts it to the
 * main thread when audio becomes active.
 */
package flipboard.gui.section;

class SectionFragmentAudioActiveScrubberRefresh implements Runnable {
    final SectionFragmentAudioObserver parent;

    SectionFragmentAudioActiveScrubberRefresh(SectionFragmentAudioObserver parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.fragment.refreshScrubber();
    }
}
