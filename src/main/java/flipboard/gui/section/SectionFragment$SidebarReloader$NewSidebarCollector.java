/*
 * Rx function in the sidebar reload stream. Each incoming sidebar that no existing page already
 * shows as its pagebox is added to the fragment's pending sidebarGroups. It then returns a copy of
 * the whole pending list for the next step.
 */
package flipboard.gui.section;

import flipboard.model.SidebarGroup;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

class SectionFragment$SidebarReloader$NewSidebarCollector implements Func1 {
    final SectionFragmentSidebarReloader closure;

    SectionFragment$SidebarReloader$NewSidebarCollector(SectionFragmentSidebarReloader closure) {
        this.closure = closure;
    }

    @Override
    public final Object call(Object sectionSidebars) {
        // Each sidebar is compared with every group, and the inner loop stops at the first match.
        // Identity is decided by samePage, not by equals.
        for (SidebarGroup sidebar : (List<SidebarGroup>) sectionSidebars) {
            boolean sideBarAlreadyInGroups = false;
            for (int i = 0; i < this.closure.fragment.groups.size() && !sideBarAlreadyInGroups; i++) {
                Group group = this.closure.fragment.groups.get(i);
                if (group.pagebox != null && group.pagebox.samePage(sidebar)) {
                    sideBarAlreadyInGroups = true;
                }
            }
            if (!sideBarAlreadyInGroups) {
                // The pending list itself isn't searched, so a sidebar that arrives twice before
                // it is placed is added twice.
                this.closure.fragment.sidebarGroups.add(sidebar);
            }
        }
        // Returning a copy means later changes to the fragment's sidebarGroups don't alter the
        // list handed downstream.
        return new ArrayList(this.closure.fragment.sidebarGroups);
    }
}
