/*
 * A content-drawer folder whose children are its config sections, reported with item type 3.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

public class ConfigFolder extends ContentDrawerListItemBase {
    public int minVersion;
    public String language;
    public String remoteid;
    public String groupid;
    public boolean showInline;

    public List<ConfigSection> sections;
    public String categoryTitle;

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // Built once from sections and cached in the inherited children field, so later changes to
        // sections do not show; null sections give an empty list.
        if (children == null) {
            children = new ArrayList<ContentDrawerListItem>();
            if (sections != null) {
                children.addAll(sections);
            }
        }
        return children;
    }
}
