/*
 * Extends the base drawer item with section fields such as a remote id, a service, an unread count
 * and a verified flag. The matching getters return these fields and fall back to the base values
 * when a field is unset.
 */
package flipboard.model;

/**
 * Convenience base class for any {@link ContentDrawerListItem} that represents
 * a section.
 * 
 */
public abstract class ContentDrawerListItemSection extends ContentDrawerListItemBase {

    public Object remoteid;
    public String sectionTitle;
    public String imageURL;
    public String unreadRemoteid;
    public String service;
    public boolean _private;
    public boolean enumerated;
    public int unreadCount;
    public boolean verified;
    public String titleSuffix;
    public boolean showLogotypeImage;

    public String getSectionTitle() {
        // Falls back to title when no separate section title is set.
        return sectionTitle != null ? sectionTitle : title;
    }

    @Override
    public String getTitleSuffix() {
        return titleSuffix == null ? super.getTitleSuffix() : titleSuffix;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getIcon() {
        // A non-null imageURL takes precedence over the base icon field.
        return imageURL == null ? super.getIcon() : imageURL;
    }
}
