/*
 * Drawer header row for search results that adds a service, a Top or Sub level and category fields
 * to the title and subtitle held by the superclass.
 */
package flipboard.model;

/**
 * Model that represents a search result header item
 */
@SuppressWarnings({"unused", "UnusedDeclaration"})
public class SearchResultHeader extends ContentDrawerListItemHeader {

    public String service;

    public SearchResultHeader$HeaderType type;

    public String categoryList;

    public String categoryTitle;

    public SearchResultHeader(SearchResultHeader$HeaderType t, String list, String categoryTitle, String title, String subtitle, String service) {
        super(title, subtitle);
        this.service = service;
        this.type = t;
        this.categoryList = list;
        this.categoryTitle = categoryTitle;
    }

    @Override
    public int getItemType() {
        // Fixed item type code for this row kind; SectionListItem reports 8.
        return 14;
    }
}
