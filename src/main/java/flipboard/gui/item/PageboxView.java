package flipboard.gui.item;

import flipboard.model.SidebarGroup;

/**
 * An item view that shows a pagebox: a group of items given by a sidebar group.
 */
public interface PageboxView extends ItemView {
    void setPagebox(SidebarGroup pagebox);
}
