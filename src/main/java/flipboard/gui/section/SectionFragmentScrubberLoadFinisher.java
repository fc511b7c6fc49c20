/*
 * Runs on the main thread after a tablet section update ends, turning off the scrubber's loading
 * state and showing branding for one specific service id.
 */
package flipboard.gui.section;

class SectionFragmentScrubberLoadFinisher implements Runnable {
    final SectionFragment fragment;

    SectionFragmentScrubberLoadFinisher(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void run() {
        this.fragment.scrubber.setLoading(false);
        // Sections with no service id skip branding.
        if (this.fragment.section.tocSection.service != null && this.fragment.section.tocSection.service.equals("nytimes")) {
            this.fragment.scrubber.showServiceBranding();
        }
    }
}
