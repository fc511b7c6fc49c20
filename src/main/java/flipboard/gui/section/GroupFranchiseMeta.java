/*
 * Holds a group's franchise labels and its page position within the franchise, tied to the
 * franchise FeedItem. Group.writeToParcel saves these in a nested Bundle, and fromBundle rebuilds
 * them by finding the section and item again; both page numbers stay -1 until set.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class GroupFranchiseMeta {
    public String subtitle;
    public int pageInFranchise = -1;
    public int totalPagesInFranchise = -1;
    String title;
    public String footerTitle;
    String remoteId;
    final FeedItem franchiseItem;

    public GroupFranchiseMeta(FeedItem franchiseItem) {
        this.franchiseItem = franchiseItem;
    }

    /**
     * Returns null when the section or the item can no longer be found; subtitle is not restored.
     */
    public static GroupFranchiseMeta fromBundle(Bundle bundle) {
        GroupFranchiseMeta result = null;
        String sectionId = bundle.getString("franchiseGroupItemSectionId");
        Section section = FlipboardManager.instance.user.getSectionByRemoteId(sectionId);
        if (section != null) {
            FeedItem franchiseItem = section.findItem(bundle.getString("franchiseGroupItemId"));
            if (franchiseItem != null) {
                result = new GroupFranchiseMeta(franchiseItem);
                result.pageInFranchise = bundle.getInt("pageInFranchise");
                result.totalPagesInFranchise = bundle.getInt("totalPagesInFranchise");
                result.remoteId = bundle.getString("remoteid");
                result.title = bundle.getString("title");
                result.footerTitle = bundle.getString("footerTitle");
            }
        }
        return result;
    }
}
