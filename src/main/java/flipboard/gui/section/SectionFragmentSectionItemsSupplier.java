/*
 * Supplies a section's items on demand; each call reads the fragment's current section, so a later
 * change to the section is picked up.
 */
package flipboard.gui.section;

import rx.functions.Func0;

class SectionFragmentSectionItemsSupplier implements Func0 {
    final SectionFragment sectionFragment;

    SectionFragmentSectionItemsSupplier(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public Object call() {
        return this.sectionFragment.section.getItems();
    }
}
