package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;
import flipboard.model.SidebarGroup$RenderHints;

final class SectionFragmentClosure25 implements Runnable {
    final FlipboardActivity activity;
    final String sidebarGroupType;
    final SidebarGroup$RenderHints renderHints;

    SectionFragmentClosure25(FlipboardActivity flipboardActivity, String str, SidebarGroup$RenderHints sidebarGroup$RenderHints) {
        this.activity = flipboardActivity;
        this.sidebarGroupType = str;
        this.renderHints = sidebarGroup$RenderHints;
    }

    @Override
    public final void run() {
        FLToast.showError(this.activity, "Duplicate sidebarGroup type " + this.sidebarGroupType + " at pageIndex: " + this.renderHints.pageIndex);
    }
}
