/*
 * Describes a brick tile: image URLs in three sizes plus a deprecated one, its pixel size, per-row
 * layout, display flags and a linked section.
 */
package flipboard.model;

import flipboard.io.Download;
import flipboard.json.JsonSerializable;

public class ConfigBrick extends JsonSerializable {
    @Deprecated
    public String imageURL;
    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public int width;
    public int height;

    public int perRow;
    public boolean showAuthor;
    public boolean showTitle;

    public transient Download downloadHandle;
    public boolean showAddButton;

    public ConfigSection section;

    public boolean isDualBrick() {
        return false;
    }

    /**
     * Returns the largest non-null URL and falls back to imageURL, which may also be null.
     */
    public String getImageURL() {
        if (largeURL != null)
            return largeURL;
        else if (mediumURL != null)
            return mediumURL;
        else if (smallURL != null)
            return smallURL;
        else
            return imageURL;
    }

    public boolean isTripleBrick() {
        return false;
    }
}
