/*
 * A JSON-mapped link to a section, typed for example as magazine, profile or topic, which can be
 * built from a live Section, from a feed item or by copying. Identity is the type and remoteid
 * compared without case, so links differing only in letter case count as one in sets and maps.
 * getImage prefers an explicit imageURL over the nested Image, while setImage writes only the
 * nested image's medium URL. linkColor and bold are transient, so serialization and copy() both
 * leave them out.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class FeedSectionLink extends JsonSerializable {
    public String type;
    public String service;
    public String remoteid;
    public String title;
    public String description;
    public String referringText;
    public String imageURL;
    public String sourceURL;
    public Image image;
    public String userID;
    public boolean _private;
    public String linkType;
    public String username;
    public boolean isFollowingAuthor;
    public boolean showFollowAction;
    public String subhead;
    public transient int linkColor;
    public transient boolean bold;
    public String feedType;

    public FeedSectionLink() {
    }

    /**
     * Reads from the section's table-of-contents entry, while the follow state and the display
     * title come from the Section itself.
     */
    public FeedSectionLink(Section section, String type) {
        this.remoteid = section.tocSection.remoteid;
        this.title = section.getDisplayTitle();
        this.setImage(section.tocSection.getImage());
        this._private = section.tocSection._private;
        this.isFollowingAuthor = section.isFollowing();
        this.userID = section.tocSection.userid;
        this.description = section.tocSection.description != null ? section.tocSection.description : null;
        this.type = type;
        this.service = section.tocSection.service;
    }

    /**
     * The follow state is looked up among the current user's sections by this link's remoteid, so
     * remoteid has to be assigned first. If no section matches, isFollowingAuthor stays false.
     */
    public FeedSectionLink(FeedItem item) {
        this.remoteid = item.remoteid;
        this.title = item.getTitle();
        if (item.getImage() != null)
            this.setImage(item.getImage().getImage());
        this._private = item._private;

        Section section = FlipboardManager.instance.user.getSectionByRemoteId(this.remoteid);
        if (section != null)
            this.isFollowingAuthor = section.isFollowing();

        this.userID = item.userid;
        this.description = item.getDescription();
        this.type = item.feedType;
        this.service = item.getService();
    }

    /**
     * A field-by-field shallow copy: the Image object is shared with the original, and the
     * transient linkColor and bold stay at their defaults.
     */
    public FeedSectionLink copy() {
        FeedSectionLink newLink = new FeedSectionLink();
        newLink.type = this.type;
        newLink.service = this.service;
        newLink.remoteid = this.remoteid;
        newLink.title = this.title;
        newLink.referringText = this.referringText;
        newLink.imageURL = this.imageURL;
        newLink.sourceURL = this.sourceURL;
        newLink.linkType = this.linkType;
        newLink._private = this._private;
        newLink.username = this.username;
        newLink.userID = this.userID;
        newLink.image = this.image;
        newLink.description = this.description;
        newLink.isFollowingAuthor = this.isFollowingAuthor;
        newLink.showFollowAction = this.showFollowAction;
        newLink.subhead = this.subhead;
        newLink.feedType = this.feedType;
        return newLink;
    }

    /**
     * Hides a link that points at the section already being shown; a link with a null remoteid is
     * never shown.
     */
    public boolean canShowSection(String currentRemoteId) {
        return this.remoteid != null && !this.remoteid.equals(currentRemoteId);
    }

    public boolean isMagazine() {
        return type != null && type.equals("magazine");
    }

    public boolean isProfile() {
        return type != null && type.equals("profile");
    }

    public boolean isTopic() {
        return type != null && type.equals("topic");
    }

    /**
     * Creates an Image on demand and sets only its medium URL, so other sizes keep any earlier
     * values. getImage still returns imageURL first when that is set.
     */
    public void setImage(String newImage) {
        if (this.image == null) {
            this.image = new Image();
        }
        this.image.mediumURL = newImage;
    }

    public String getImage() {
        if (this.imageURL != null) {
            return this.imageURL;
        }
        if (this.image != null) {
            return this.image.getImage();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeedSectionLink)) return false;

        FeedSectionLink that = (FeedSectionLink) o;
        // This object's type and remoteid must both be non-null, and both compare without case, so
        // ("Magazine", "ABC") equals ("magazine", "abc").
        return this.type != null && this.remoteid != null && this.type.equalsIgnoreCase(that.type) && this.remoteid.equalsIgnoreCase(that.remoteid);

    }

    @Override
    public int hashCode() {
        // Built from case-folded hashes so that it agrees with equals: links that differ only in
        // letter case hash the same.
        return 31 * ignoreCaseHash(this.type) + ignoreCaseHash(this.remoteid);
    }

    private static int ignoreCaseHash(String s) {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Folding to upper case and then to lower case matches the per-character rule of
            // equalsIgnoreCase, so strings it treats as equal get the same hash. For example, "Ab"
            // gives h = 97, then 31*97 + 98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
