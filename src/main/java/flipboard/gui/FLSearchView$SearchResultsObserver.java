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
    public final void onCategoriesFound(String s, List<SearchResultCategory> list, long l)
    {
        searchView.postInput(FLSearchView$Input.SEARCH_RESULTS, this, s, list);
    }

    @Override
    public final void onCategoryPage(String s, List<SearchResultCategory> list, int n, long l)
    {
        searchView.postInput(FLSearchView$Input.SEARCH_RESULTS, this, s, list, Integer.valueOf(n));
    }

    @Override
    public final void onItemFound(String s, SearchResultItem searchresultitem)
    {
        searchView.postInput(FLSearchView$Input.SEARCH_ONE_RESULT, this, s, searchresultitem);
    }

    @Override
    public final void onSearchFailed(Throwable throwable, String s, long l)
    {
        FLSearchView.LOG.warn("search error: %s", throwable);
        searchView.postInput(FLSearchView$Input.SEARCH_COMPLETE, this, s, Long.valueOf(l), throwable);
    }

    @Override
    public final void onSearchStarted(String s, long l)
    {
        searchView.postInput(FLSearchView$Input.SEARCH_COMPLETE, this, s, Long.valueOf(l));
    }
}
