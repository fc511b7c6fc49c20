/*
 * Shows an error toast naming a sidebar group type that occurred twice, together with the page
 * index taken from its render hints when the toast runs.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;
import flipboard.model.SidebarGroup$RenderHints;

final class SectionFragmentDuplicateSidebarToast implements Runnable {
    final FlipboardActivity activity;
    final String sidebarGroupType;
    final SidebarGroup$RenderHints renderHints;

    SectionFragmentDuplicateSidebarToast(FlipboardActivity activity, String sidebarGroupType, SidebarGroup$RenderHints renderHints) {
        this.activity = activity;
        this.sidebarGroupType = sidebarGroupType;
        this.renderHints = renderHints;
    }

    @Override
    public final void run() {
        // The page index is read from the render hints when this runs, not when the runnable was
        // created.
        FLToast.showError(this.activity, "Duplicate sidebarGroup type " + this.sidebarGroupType + " at pageIndex: " + this.renderHints.pageIndex);
    }
}
