/*
 * Drawer section entry that can nest other entries; its children are built lazily from items
 * through SectionListResult.addInlineChildren.
 */
package flipboard.model;

import java.util.List;

public class SectionListItem extends ContentDrawerListItemSection {

    public String type;

    public String pageKey;

    public Author author;

    public List<SectionListItem> items;

    public Image image;

    public ConfigBrick brick;

    public String categoryid;

    public boolean showInline;

    public boolean _default;

    public boolean imageURLHiddenInList;

    public boolean disabled;

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // Built once and cached, so later changes to items are not reflected; when items is null,
        // whatever children already holds is returned.
        if (this.children == null && this.items != null) {
            this.children = SectionListResult.addInlineChildren(this.items);
        }
        return this.children;
    }

    @Override
    public boolean isFolder() {
        // A pageKey alone makes this a folder, even when the superclass check says it is not one.
        return super.isFolder() || this.pageKey != null;
    }

    @Override
    public int getItemType() {
        return 8;
    }
    @Override
    public boolean isDisabled() {
        return disabled;
    }
    @Override
    public boolean hideImageURL() {
        return imageURLHiddenInList;
    }
}
