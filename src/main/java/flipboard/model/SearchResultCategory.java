/*
 * Plain model of one search result category: its titles, a more-results value and the items it
 * contains.
 */
package flipboard.model;

import java.util.List;

/**
 * Represents a single search result category
 */

@SuppressWarnings({"unused", "UnusedDeclaration"})
public class SearchResultCategory {
    public String categoryTitle;

    public String category;

    public String moreResult;

    public List<SearchResultItem> searchResultItems;
}
