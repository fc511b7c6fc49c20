package flipboard.gui.section;

import flipboard.activities.FeedActivity;

class SectionFragmentClosure35x1 implements Runnable {
    final SectionFragmentClosure35 parent;

    SectionFragmentClosure35x1(SectionFragmentClosure35 sectionFragmentClosure35) {
        this.parent = sectionFragmentClosure35;
    }

    @Override
    public void run() {
        ((FeedActivity) this.parent.fragment.getActivity()).onFeedItemChanged(this.parent.fragment.section.sectionItem);
    }
}
