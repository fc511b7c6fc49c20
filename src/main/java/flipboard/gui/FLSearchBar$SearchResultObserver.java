/*
 * Receives search result lists or errors from FLSearchBar, each with a timestamp.
 */
package flipboard.gui;

import flipboard.model.SearchResultCategory;

import java.util.List;

public interface FLSearchBar$SearchResultObserver {
    void onResults(List<SearchResultCategory> results, boolean local, long timestamp);
    void onError(long timestamp);
}
