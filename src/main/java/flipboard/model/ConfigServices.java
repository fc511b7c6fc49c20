package flipboard.model;

import java.util.List;

/**
 * The services that can be signed in to (services.json); shown in the content drawer as a folder.
 */
public class ConfigServices extends ContentDrawerListItemBase {
    public List<ConfigService> services;
    /** The read-later services, listed apart in services.json. */
    public List<ConfigService> readLaterServices;

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return children;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_CONFIG_SERVICES;
    }
}
