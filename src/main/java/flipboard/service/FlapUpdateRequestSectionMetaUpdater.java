/*
 * Copies the section metadata carried by a feed item onto a TocSection as a User state change;
 * apply's result says whether saved state changed. Only the title, feed type, user id and
 * enumerated flag count as changes. The other fields are copied without affecting the result.
 */
package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.model.FeedSection;
import flipboard.model.TocSection;
import flipboard.util.JavaUtil;

// Takes what a metadata item tells of a followed section into its descriptor; true when something changed.
class FlapUpdateRequestSectionMetaUpdater implements User$StateChanger {
    final Flap$UpdateRequest request;
    final TocSection section;
    final FeedItem item;
    final Flap$SectionInfo sectionInfo;

    FlapUpdateRequestSectionMetaUpdater(Flap$UpdateRequest request, TocSection section, FeedItem item, Flap$SectionInfo sectionInfo) {
        this.request = request;
        this.section = section;
        this.item = item;
        this.sectionInfo = sectionInfo;
    }

    @Override
    public boolean apply() {
        FeedSection meta = item.section;
        // This comparison runs before any copy, because the copies below would make the values
        // equal.
        boolean changed = !JavaUtil.equalsNullSafe(section.title, meta.title) || !JavaUtil.equalsNullSafe(section.feedType, meta.feedType)
                || !JavaUtil.equalsNullSafe(section.userid, meta.userid) || section.enumerated != meta.enumerated;
        if (meta.title != null) {
            section.title = meta.title;
        }
        // Unlike the title, feedType and userid are overwritten even when the metadata holds null.
        section.feedType = meta.feedType;
        section.userid = meta.userid;
        section.enumerated = meta.enumerated;
        section.showLogotypeImage = meta.showLogotypeImage;
        section.magazineTarget = meta.magazineTarget;
        if (meta.brick != null) {
            section.brick = meta.brick;
        }
        // An image already on the section is kept over the one from the metadata.
        if (meta.image != null && section.image == null) {
            section.image = meta.image;
        }
        if (meta.description != null) {
            section.description = meta.description;
        }
        // A section that is not followed still gets the copies, but apply reports no change; for
        // example, a new title on an unfollowed section returns false.
        return changed && sectionInfo.isFollowed;
    }
}
