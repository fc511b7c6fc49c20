/*
 * Callbacks that follow a search, each receiving the query string: start, category results, a page
 * of categories, single items, and failure with its error. Every callback except onItemFound also
 * receives a time value.
 */
package flipboard.service;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;

import java.util.List;

public interface Flap$SearchObserver {
    void onCategoriesFound(String query, List<SearchResultCategory> categories, long time);

    void onCategoryPage(String query, List<SearchResultCategory> categories, int page, long time);

    void onItemFound(String query, SearchResultItem item);

    void onSearchFailed(Throwable error, String query, long time);

    void onSearchStarted(String query, long time);
}
