/*
 * Defines the contract that every content drawer entry fulfils: naming, description and icon,
 * folder and child access, visibility, editing rights, and a numeric kind returned by getItemType.
 */
package flipboard.model;

import java.util.List;

/**
 * Generic content drawer item.
 * 
 */
public interface ContentDrawerListItem {

    /**
     * Kind constants returned by getItemType; ConfigService, for example, returns
     * ITEM_TYPE_CONFIG_SERVICE.
     */
    int ITEM_TYPE_HEADER = 1;
    int ITEM_TYPE_ACCOUNT = 2;
    int ITEM_TYPE_CONFIG_FOLDER = 3;
    int ITEM_TYPE_CONFIG_SECTION = 4;
    int ITEM_TYPE_CONFIG_SERVICE = 5;
    int ITEM_TYPE_CONFIG_SERVICES = 6;
    int ITEM_TYPE_SEARCH_RESULT = 7;
    int ITEM_TYPE_ITEM = 8;
    int ITEM_TYPE_COLLAPSED = 9;
    int ITEM_TYPE_GUIDESWITCH = 10;
    int ITEM_TYPE_NOTIFICATION = 11;
    int ITEM_TYPE_LOAD_MORE = 12;
    int ITEM_TYPE_SEARCH_RESULT_HEADER = 14;

    String getService();

    String getName();

    void setTitle(String title);

    String getTitle();

    String getDescription();

    String getIcon();

    boolean isFolder();

    String getTitleSuffix();

    boolean isVerified();

    int getUnreadCount();

    boolean isDisabled();

    boolean hideImageURL();

    boolean isInvisible();

    void setIsInvisible(boolean invisible);

    List<ContentDrawerListItem> getChildren();

    boolean canEdit();

    int getItemType();
}
