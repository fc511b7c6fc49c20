/*
 * Runnable that processes the section's items as they are when it runs, not when it was created.
 * It passes on the captured refresh flag.
 */
package flipboard.gui.section;

class SectionFragmentNewItemsProcessor implements Runnable {
    final boolean fromRefresh;
    final SectionFragment fragment;

    SectionFragmentNewItemsProcessor(SectionFragment sectionFragment, boolean fromRefresh) {
        this.fragment = sectionFragment;
        this.fromRefresh = fromRefresh;
    }

    @Override
    public void run() {
        this.fragment.processNewItems(this.fragment.section.items, this.fromRefresh);
    }
}
