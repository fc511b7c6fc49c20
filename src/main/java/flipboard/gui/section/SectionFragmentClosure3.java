package flipboard.gui.section;

class SectionFragmentClosure3 implements Runnable {
    final SectionFragment fragment;

    SectionFragmentClosure3(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void run() {
        this.fragment.scrubber.setLoading(false);
        if (this.fragment.section.tocSection.service != null && this.fragment.section.tocSection.service.equals("nytimes")) {
            this.fragment.scrubber.showServiceBranding();
        }
    }
}
