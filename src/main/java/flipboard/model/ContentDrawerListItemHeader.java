package flipboard.model;

/**
 * A header row in a content drawer list: a title, and the category that it heads.
 */
public class ContentDrawerListItemHeader extends ContentDrawerListItemBase {

    public String category;

    public ContentDrawerListItemHeader(String title, String category) {
        this.title = title;
        this.category = category;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_HEADER;
    }
}
