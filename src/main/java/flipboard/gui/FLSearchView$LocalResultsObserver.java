/*
 * Forwards local search results to the search view as a LOCAL_SEARCH_COMPLETE input, passing
 * itself as the first argument, followed by the result list and the set of result remote ids.
 */
package flipboard.gui;

import flipboard.model.SearchResultItem;
import flipboard.service.FLSearchManager;

import java.util.HashSet;
import java.util.List;

class FLSearchView$LocalResultsObserver implements FLSearchManager.LocalSearchObserver
{
    final FLSearchView searchView;

    FLSearchView$LocalResultsObserver(FLSearchView searchView)
    {
        this.searchView = searchView;
    }

    @Override
    public final void onResults(List<SearchResultItem> searchResults, HashSet<String> resultRemoteIdSet)
    {
        searchView.postInput(FLSearchView$Input.LOCAL_SEARCH_COMPLETE, this, searchResults, resultRemoteIdSet);
    }
}
