/*
 * Rx action at the end of the sidebar reload stream. It takes the list of sidebar groups it
 * receives and hands it to the fragment's insertPageboxPages with the type "pageboxGrid". There,
 * only sidebars whose hints carry that type become pages.
 */
package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

class SectionFragment$SidebarReloader$GridPageboxInserter implements Action1 {
    final SectionFragmentSidebarReloader closure;

    SectionFragment$SidebarReloader$GridPageboxInserter(SectionFragmentSidebarReloader closure) {
        this.closure = closure;
    }

    @Override
    public void call(Object sidebarGroups) {
        List groups = (List) sidebarGroups;
        this.closure.fragment.insertPageboxPages(groups, "pageboxGrid");
    }
}
