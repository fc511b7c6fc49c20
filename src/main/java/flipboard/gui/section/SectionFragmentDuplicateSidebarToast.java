package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;
import flipboard.model.SidebarGroup$RenderHints;

final class SectionFragmentDuplicateSidebarToast implements Runnable {
    final FlipboardActivity activity;
    final String sidebarGroupType;
    final SidebarGroup$RenderHints renderHints;

    SectionFragmentDuplicateSidebarToast(FlipboardActivity flipboardActivity, String str, SidebarGroup$RenderHints sidebarGroup$RenderHints) {
        this.activity = flipboardActivity;
        this.sidebarGroupType = str;
        this.renderHints = sidebarGroup$RenderHints;
    }

    @Override
    public final void run() {
        FLToast.showError(this.activity, "Duplicate sidebarGroup type " + this.sidebarGroupType + " at pageIndex: " + this.renderHints.pageIndex);
    }
}
