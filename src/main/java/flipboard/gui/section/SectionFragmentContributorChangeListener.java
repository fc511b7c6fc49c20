/*
 * When a section's contributors change, rebinds the fragment's cover view to that section while
 * keeping the item it already shows; nothing happens if there is no cover view.
 */
package flipboard.gui.section;

import flipboard.service.Section;

class SectionFragmentContributorChangeListener implements ContributorsDialog$ContributorChangedListener {
    final SectionFragment fragment;

    SectionFragmentContributorChangeListener(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onContributorChanged(Section section) {
        if (this.fragment.coverItemView != null) {
            this.fragment.coverItemView.bind(section, this.fragment.coverItemView.getItem());
        }
    }
}
