/*
 * Calls the fragment's stale-page trimming when run, so the trim can be posted as a runnable.
 */
package flipboard.gui.section;

class SectionFragmentStalePageTrimmer implements Runnable {
    final SectionFragment sectionFragment;

    SectionFragmentStalePageTrimmer(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void run() {
        sectionFragment.trimStalePages();
    }
}
