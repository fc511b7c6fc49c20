/*
 * Supplies default behaviour for content drawer entries. Title, description and icon are public
 * fields, and most interface queries get fixed neutral answers such as null, zero or false.
 * Subclasses override selected getters, and folder status follows getChildren, which returns null
 * here.
 */
package flipboard.model;

import flipboard.io.Download;
import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * Convenience base class for any {@link ContentDrawerListItem}.
 * 
 */
public abstract class ContentDrawerListItemBase extends JsonSerializable implements ContentDrawerListItem {

    public String title;
    public String description;
    public String icon;
    /**
     * These transient fields are skipped by Java serialization and hold runtime state rather than
     * configured values.
     */
    public transient List<ContentDrawerListItem> children;
    public transient Download downloadHandle;
    public transient boolean invisible;
    public transient boolean clipRound = false;
    
    @Override
    public String getName() {
        return getTitle();
    }
    
    /**
     * setName and getName both go through the title, so a name set here is read back by getTitle.
     */
    public void setName(String name) {
        setTitle(name);
    }
    
    @Override
    public String getTitle() {
        return title == null ? null : title;
    }
    
    @Override
    public void setTitle(String title) {
        // String.valueOf turns a null argument into the text "null", so title is never null after
        // this call.
        this.title = String.valueOf(title); // Ensure not nil.
    }

    @Override
    public String getDescription() {
        return description == null ? null : description;
    }

    @Override
    public String getIcon() {
        return icon == null ? null : icon;
    }

    @Override
    public boolean isFolder() {
        // Because the base getChildren returns null, this is false unless a subclass returns a
        // list, even an empty one.
        return getChildren() != null;
    }

    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean hideImageURL() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void setIsInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }

    @Override
    public boolean canEdit() {
        // Editing is allowed by default.
        return true;
    }
}
