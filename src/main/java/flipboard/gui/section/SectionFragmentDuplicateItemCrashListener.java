/*
 * Adds to the crash report description the fragment's group count at report time and two flags
 * saying whether a duplicate item was seen among grouped and among ungrouped items.
 */
package flipboard.gui.section;

import flipboard.service.FlCrashListener;

class SectionFragmentDuplicateItemCrashListener extends FlCrashListener {
    final SectionFragment sectionFragment;
    final boolean duplicateInGrouped;
    final boolean duplicateInUngrouped;

    SectionFragmentDuplicateItemCrashListener(SectionFragment sectionFragment, boolean duplicateInGrouped, boolean duplicateInUngrouped) {
        this.sectionFragment = sectionFragment;
        this.duplicateInGrouped = duplicateInGrouped;
        this.duplicateInUngrouped = duplicateInUngrouped;
    }

    @Override
    public final String getDescription() {
        // E.g. 12 groups with a duplicate only in grouped items appends "Number of groups: 12",
        // "Duplicate in grouped: true" and "Duplicate in ungrouped: false" on separate lines.
        return new StringBuilder(super.getDescription()).append("\n\n Number of groups: ").append(this.sectionFragment.groups.size()).append("\nDuplicate in grouped: ").append(this.duplicateInGrouped).append("\nDuplicate in ungrouped: ").append(this.duplicateInUngrouped).toString();
    }
}
