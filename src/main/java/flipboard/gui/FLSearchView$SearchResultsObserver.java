/*
 * Turns each search callback into an input posted to the search view. Every input starts with this
 * observer and the query as its first two arguments, followed by the data for that callback.
 */
package flipboard.gui;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.Flap$SearchObserver;

import java.util.List;

class FLSearchView$SearchResultsObserver implements Flap$SearchObserver
{
    final FLSearchView searchView;

    FLSearchView$SearchResultsObserver(FLSearchView searchView)
    {
        this.searchView = searchView;
    }

    @Override
    public final void onCategoriesFound(String query, List<SearchResultCategory> categories, long time)
    {
        // Full category lists and single pages both use SEARCH_RESULTS; a page passes the page
        // number as an extra, fifth argument.
        searchView.postInput(FLSearchView$Input.SEARCH_RESULTS, this, query, categories);
    }

    @Override
    public final void onCategoryPage(String query, List<SearchResultCategory> categories, int page, long time)
    {
        searchView.postInput(FLSearchView$Input.SEARCH_RESULTS, this, query, categories, Integer.valueOf(page));
    }

    @Override
    public final void onItemFound(String query, SearchResultItem item)
    {
        searchView.postInput(FLSearchView$Input.SEARCH_ONE_RESULT, this, query, item);
    }

    @Override
    public final void onSearchFailed(Throwable error, String query, long time)
    {
        // The error is logged here and also passed on as the last argument, after the query and
        // the time.
        FLSearchView.LOG.warn("search error: %s", error);
        searchView.postInput(FLSearchView$Input.SEARCH_COMPLETE, this, query, Long.valueOf(time), error);
    }

    /**
     * A search start is also posted as SEARCH_COMPLETE, with the query and time but no error, so
     * it differs from a failure only by that missing last argument.
     */
    @Override
    public final void onSearchStarted(String query, long time)
    {
        searchView.postInput(FLSearchView$Input.SEARCH_COMPLETE, this, query, Long.valueOf(time));
    }
}
